/**
 * Holds an RNAfold bracket structure with its energy, plus a table built once in the constructor
 * that maps each paired position to its partner; positions not in a pair keep 0. findStarForMature
 * uses that table to project a mature interval across the stem onto a star interval and rejects
 * stars that fail its shape checks.
 */
public class RNAfoldStructure
{
    private String _foldStructure = "";
    private double _foldEnergy = 0;
    private int[] _pairedNucleotides;
    public RNAfoldStructure(String foldStructure, double foldEnergy)
    {
        _foldStructure = foldStructure;
        _foldEnergy = foldEnergy;
        _pairedNucleotides = new int[_foldStructure.length()];
        // Works as a stack of open '(' positions with currentLocation as its top; slot 0 is never
        // filled. For "((..))" it pairs 1 with 4, then 0 with 5.
        int[] tempPairs = new int[_foldStructure.length()];
        int currentLocation=0;
        for(int i=0;i<_foldStructure.length();i++)
        {
            if(_foldStructure.charAt(i) == ')')
            {
                _pairedNucleotides[i] = tempPairs[currentLocation];
                _pairedNucleotides[tempPairs[currentLocation]] = i;
                currentLocation--;
            }
            else if(_foldStructure.charAt(i) == '(')
            {
                currentLocation++;
                tempPairs[currentLocation] = i;
            }
        }
    }
    public String getFoldStructure()
    {
        return _foldStructure;
    }
    public double getFoldEnergy()
    {
        return _foldEnergy;
    }
    /**
     * Records the partners of the mature's first and last paired bases, the unpaired bases before
     * the first one, and the unpaired bases after the last one; after is reset whenever a paired
     * base appears.
     */
    public PutativeMaturemiRNA findStarForMature(PutativeMaturemiRNA currentMature) 
        throws Exception
    {
        int firstNuc = 0;
        int lastNuc = 0;
        int before = 0;
        int after = 0;
        if(currentMature.getStartPosition() >=0 && currentMature.getEndPosition() < _foldStructure.length())
        {
            for(int i = currentMature.getStartPosition();i<=currentMature.getEndPosition();i++)
            {
                if(_pairedNucleotides[i] > 0 && firstNuc == 0)
                {
                    firstNuc = _pairedNucleotides[i];
                }
                else if(_pairedNucleotides[i] > 0 && firstNuc > 0)
                {
                    lastNuc = _pairedNucleotides[i];
                    after=0;
                }
                else if(firstNuc == 0)
                {
                    before++;
                }
                else if(firstNuc > 0)
                {
                    after++;
                }
            }
            int begin = 0;
            int end = 0;
            // Partners in a stem run backward, so usually firstNuc > lastNuc and the else branch
            // applies. For a mature at 10..31 whose bases 10..29 pair with 90 down to 71, with 30
            // and 31 unpaired, before is 0 and after is 2, which gives a star at 71..92.
            if(firstNuc < lastNuc)
            {
                begin = firstNuc-before-2;
                end = lastNuc+after-2;
            }
            else
            {
                begin = lastNuc-after+2;
                end = firstNuc+before+2;
            }
            // Each rejection throws with its reason; null is returned only when the mature lies
            // outside the fold.
            if(begin >= 0 && end < _foldStructure.length())
            {
                if(begin >= 2 && currentMature.getStartPosition() >= 2)
                {
                    String starStructure = _foldStructure.substring(begin,end+1);
                    if(starStructure.contains(")") && starStructure.contains("("))
                    {
                        throw new Exception("Star contained a hairpin!!");
                    }
                    else if((begin >= currentMature.getStartPosition() && begin <= currentMature.getEndPosition()) ||
                       (end >= currentMature.getStartPosition() && end <= currentMature.getEndPosition()))
                    {
                        throw new Exception("Mature and Star Overlapped!!");
                    }
                    else if((end-begin+1) < 0.5*(currentMature.getEndPosition()-currentMature.getStartPosition()+1) ||
                            (end-begin+1) > 1.5*(currentMature.getEndPosition()-currentMature.getStartPosition()+1))
                    {
                        throw new Exception("Star was either too long or too short!!");
                    }
                    else
                    {
                        return new PutativeMaturemiRNA(begin,end);
                    }
                }
                else
                {
                    throw new Exception("Mature or Star was too close to the 5' end!!");
                }
            }
            else
            {
                throw new Exception("Star was found to be outside of the foldback");
            }
        }
        return null;
    }
}
