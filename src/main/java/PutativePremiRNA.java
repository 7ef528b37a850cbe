/*
 * Models one candidate miRNA precursor as a genomic interval with a sequence, a mature interval
 * given as offsets into that sequence, and a star interval derived from the fold. run() pipes the
 * sequence to an external RNAfold binary, keeps the first output line whose energy is in braces
 * with a "d=" term, and stores that structure with its energy divided by sequence length. It then
 * derives the star from the mature. calculateClassifierFeatures clusters aligned reads by strand
 * and exact interval, scores them against the mature and star, and fills the feature object with
 * read-, sequence- and fold-based values. This needs the mature, the star and the fold to be set
 * first. trimToJustHairpin cuts the sequence down to the two arms and folds again.
 */
import dlc.util.GenomeSet;
import dlc.util.GenomicBlock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.samtools.SAMRecord;

public class PutativePremiRNA extends GenomicBlock implements Runnable
{
    private String _sequence = "";
    private String _name = "";
    /**
     * Static, so calling the setter on any instance changes the RNAfold path used by every
     * instance.
     */
    private static String _rnaFoldLocation = "";

    /**
     * Placeholder with energy 0 until run() parses a real fold; setMatureStar relies on energy
     * below 0 to tell a real fold from this one.
     */
    private RNAfoldStructure _foldStructure = new RNAfoldStructure("",0);
    private PutativeMaturemiRNA _miR = null;
    private PutativeMaturemiRNA _miRstar = null;

    /**
     * Matches a line such as "((...)) { -12.30 d=1.2}": group 1 is the bracket string and group 2
     * the energy digits after an optional sign, which is dropped here and re-added as '-' in
     * run().
     */
    private final Pattern mfeOutputLine = Pattern.compile("^(.+)\\s+\\{\\s*\\W{0,1}(\\d*.\\d*)\\sd=.+\\}$");

    private PIPmiRclassifierFeatures _classifierFeatures = new PIPmiRclassifierFeatures();

    public void setRNAfoldLocation(String location)
    {
        _rnaFoldLocation = location;
    }
    public PutativePremiRNA(long startPosition, long endPosition)
    {
        super(startPosition, endPosition);
    }
    public void setSequence(String sequence)
    {
        _sequence = sequence;
    }
    public String getSequence()
    {
        return _sequence;
    }
    public void setName(String name)
    {
        _name = name;
    }
    public String getName()
    {
        return _name;
    }
    /**
     * Offsets are positions within _sequence, not genomic coordinates.
     */
    public void setMature(int startPosition, int endPosition)
    {
        _miR = new PutativeMaturemiRNA(startPosition, endPosition);
    }
    public void setMature(PutativeMaturemiRNA maturemiRNA)
    {
        _miR = maturemiRNA;
    }
    public PutativeMaturemiRNA getMaturemiRNA()
    {
        return _miR;
    }
    public PutativeMaturemiRNA getMaturemiRNAstar()
    {
        return _miRstar;
    }
    /**
     * Does nothing unless a mature is set and a fold with negative energy exists; exceptions from
     * findStarForMature (hairpin, overlap, bad length, too close to the 5' end) reach the caller.
     */
    public void setMatureStar()
        throws Exception
    {
        if(_miR != null && getFoldEnergy() < 0)
        {
            _miRstar = _foldStructure.findStarForMature(_miR);
        }
    }
    @Override
    public String toString()
    {
        return _name + "," + _classifierFeatures.toString();
    }
    public void setProbabilityPositive(double probability)
    {
        _classifierFeatures.setProbabilityPositive(probability);
    }
    public void setProbabilityNegative(double probability)
    {
        _classifierFeatures.setProbabilityNegative(probability);
    }
    public void setFoldStructure(RNAfoldStructure foldStructure)
    {
        _foldStructure = foldStructure;
    }
    public RNAfoldStructure getFoldStructure()
    {
        return _foldStructure;
    }
    public double getFoldEnergy()
    {
        return _foldStructure.getFoldEnergy();
    }
    public String getFoldSequence()
    {
        return _foldStructure.getFoldStructure();
    }
    public PIPmiRclassifierFeatures getClassifierFeatures()
    {
        return _classifierFeatures;
    }
    /**
     * Needs _miR, _miRstar, _sequence and the fold already in place, with the mature offsets
     * indexing both the sequence and the fold string. Throws "NotEnoughReads" when fewer than
     * minimumNumberOfReadsForMature reads match the mature exactly.
     */
    public void calculateClassifierFeatures(Iterator<SAMRecord> samIt,
                                            boolean readsAreCollapsed,
                                            char strand,
                                            int minimumNumberOfReadsForMature)
        throws Exception
    {
        GenomeSet<MaturemiRNA> matureSet = new GenomeSet<MaturemiRNA>();
        while(samIt.hasNext())
        {
            SAMRecord currentRecord = samIt.next();
            // Only a flag value of exactly 4 is skipped. Kept records must carry an MD tag, since
            // its string is used directly.
            if(currentRecord.getFlags() != 4)
            {
                String mismatchString = currentRecord.getStringAttribute("MD");
                // Reads whose MD string shows a deletion ('^'), or that begin before the block
                // start, are ignored.
                if(!mismatchString.contains("^") && currentRecord.getAlignmentStart() >= this.getStartPosition())
                {
                    char readStrand = '+';
                    if(currentRecord.getReadNegativeStrandFlag())
                    {
                        readStrand = '-';
                    }
                    MaturemiRNA currentMature = new MaturemiRNA(currentRecord.getAlignmentStart(), currentRecord.getAlignmentEnd());
                    // An interval already seen is fetched, so read counts and the mismatch mark
                    // build up on one cluster.
                    if(matureSet.containsObject(currentRecord.getReferenceName(),readStrand,currentMature))
                    {
                        currentMature = matureSet.get(currentRecord.getReferenceName(),readStrand,currentMature);
                    }
                    // The pattern needs digits followed by non-digits, so an MD with no mismatch
                    // (such as "22") fails to match and clears the cluster's all-mismatch mark;
                    // one perfect read is enough to keep the cluster.
                    Matcher match = mismatchPattern.matcher(mismatchString);
                    if(!match.find())
                    {
                        currentMature.alterIfAllReadsContainMismatches(false);
                    }
                    int readCount = 1;
                    if(readsAreCollapsed)
                    {
                        // Collapsed reads carry their count after the first '-' in the name, so
                        // "read7-35" adds 35.
                        readCount = Integer.parseInt(currentRecord.getReadName().split("-")[1]);
                    }
                    currentMature.incrementReadCount(readCount);
                    matureSet.add(currentRecord.getReferenceName(),readStrand,currentMature);
                }
            }
        }
        int perfectMature=0;
        int perfectStar=0;
        int closeEnoughMature=0;
        int closeEnoughStar=0;
        int overhangMature=0;
        int overhangStar=0;
        int oppositeStrand=0;
        int correctStrand=0;
        for(String currentChromosome : matureSet.getChromosomeSet())
        {
            for(char currentStrand : matureSet.getStrandSet(currentChromosome))
            {
                for(MaturemiRNA currentMature : matureSet.getObjectSet(currentChromosome,currentStrand))
                {
                    // Clusters made only of reads with mismatches are left out of every count.
                    if(!currentMature.allReadsContainMismatches())
                    {
                        if(currentStrand != strand)
                        {
                            oppositeStrand += currentMature.getReadCount();
                        }
                        else
                        {
                            correctStrand += currentMature.getReadCount();
                            PutativeMaturemiRNA currentPutativeMature;
                            // Converts to sequence offsets; on the minus strand they count back
                            // from the block end. With block 1000..1100 and a read at 1010..1030,
                            // '+' gives 10..30 and '-' gives 70..90.
                            if(strand == '+')
                            {
                                currentPutativeMature = new PutativeMaturemiRNA(
                                        (int)(currentMature.getStartPosition() - getStartPosition()),
                                        (int)(currentMature.getEndPosition() - getStartPosition()));
                            }
                            else
                            {
                                currentPutativeMature = new PutativeMaturemiRNA(
                                        (int)(getEndPosition() - currentMature.getEndPosition()),
                                        (int)(getEndPosition() - currentMature.getStartPosition()));
                            }
                            // Bins are tried in order, so a cluster equal to the mature is never
                            // also counted as star or overlap.
                            if(currentPutativeMature.equals(_miR))
                            {
                                perfectMature += currentMature.getReadCount();
                            }
                            else if(currentPutativeMature.equals(_miRstar))
                            {
                                perfectStar += currentMature.getReadCount();
                            }
                            else if(currentPutativeMature.overlaps(_miR))
                            {
                                int amountOverlap = Math.min(currentPutativeMature.getEndPosition(),_miR.getEndPosition()) -
                                                    Math.max(currentPutativeMature.getStartPosition(), _miR.getStartPosition()) + 1;
                                // The overlap is measured as a fraction of the mature length. For
                                // a mature at 10..31 (22 nt), a read at 12..33 overlaps by 20
                                // bases (0.91) and counts as close enough. A read at 16..40
                                // overlaps by 16 (0.73) and counts as overhang.
                                if((amountOverlap/(double)(_miR.getEndPosition() - _miR.getStartPosition() + 1))>=0.80)
                                {
                                    closeEnoughMature += currentMature.getReadCount();
                                }
                                else
                                {
                                    overhangMature += currentMature.getReadCount();
                                }
                            }
                            else if(currentPutativeMature.overlaps(_miRstar))
                            {
                                int amountOverlap = Math.min(currentPutativeMature.getEndPosition(),_miRstar.getEndPosition()) -
                                                    Math.max(currentPutativeMature.getStartPosition(), _miRstar.getStartPosition()) + 1;
                                if((amountOverlap/(double)(_miRstar.getEndPosition() - _miRstar.getStartPosition() + 1))>=0.80)
                                {
                                    closeEnoughStar += currentMature.getReadCount();
                                }
                                else
                                {
                                    overhangStar += currentMature.getReadCount();
                                }
                            }
                        }
                    }
                }
            }
        }
        // With a minimum of at least 1, this also keeps perfectMature and correctStrand, which
        // includes it, above zero for the divisions below.
        if(perfectMature < minimumNumberOfReadsForMature)
        {
            throw new Exception("NotEnoughReads");
        }
        //classifier features calculated inside the sam records
        _classifierFeatures.setRatioOfOppositeStrandToCorrectStrand(Math.min(oppositeStrand/(double)correctStrand,1));
        _classifierFeatures.setRatioMatureAndStarToPrecursor(Math.min((perfectMature+perfectStar)/(double)correctStrand,1));
        _classifierFeatures.setRatioOverhangToMature(Math.min(overhangMature/(double)perfectMature,1));
        _classifierFeatures.setmiRstarTomiRRatio(Math.min(perfectStar/(double)perfectMature,1));
        //classifier features calculated off the sequence
        _classifierFeatures.setFivePrimeNucleotideMature(_sequence.charAt(_miR.getStartPosition()));
        _classifierFeatures.setThreePrimeNucleotideMature(_sequence.charAt(_miR.getEndPosition()));
        _classifierFeatures.setNucleotide10(_sequence.charAt(_miR.getStartPosition()+10));
        _classifierFeatures.setNucleotide11(_sequence.charAt(_miR.getStartPosition()+11));
        //classifier features calculated off the fold structure
        _classifierFeatures.setNormalizedFreeEnergy(Math.abs(_foldStructure.getFoldEnergy()));
        _classifierFeatures.setmiRlength(_miR.getEndPosition()-_miR.getStartPosition()+1);
        _classifierFeatures.setmiRstarLength(_miRstar.getEndPosition()-_miRstar.getStartPosition()+1);
        double GCperc = 0;
        double totalSpace =0;
        // Half the length is rounded down: a 22-nt mature takes 11 bases from each end, while a
        // 21-nt one takes 10 and leaves the middle base out of both halves. Only upper-case 'C'
        // and 'G' count.
        for(int location = _miR.getStartPosition(); location < _miR.getStartPosition()+(int)(Math.floor(_miR.getEndPosition()-_miR.getStartPosition()+1)/2); location++)
        {
            if(_sequence.charAt(location) == 'C' || _sequence.charAt(location) == 'G')
            {
                GCperc += 1;
            }
            totalSpace++;
        }
        GCperc /= totalSpace;
        _classifierFeatures.setGCcontentFirstHalf(GCperc);
        totalSpace = GCperc = 0;
        // Starts so that this half has as many bases as the first one and ends on the mature's
        // last base.
        for(int location = _miR.getEndPosition()-(int)(Math.floor(_miR.getEndPosition()-_miR.getStartPosition()+1)/2)+1; location <= _miR.getEndPosition(); location++)
        {
            if(_sequence.charAt(location) == 'C' || _sequence.charAt(location) == 'G')
            {
                GCperc += 1;
            }
            totalSpace++;
        }
        GCperc /= totalSpace;
        _classifierFeatures.setGCcontentSecondHalf(GCperc);
        // Longest run of unpaired ('.') positions inside the mature. The fold must index the same
        // sequence as the mature offsets. With no unpaired base the result is 0.
        int longestStretch = 0;
        int currentStretch = 0;
        boolean started = false;
        for(int i=_miR.getStartPosition(); i<=_miR.getEndPosition() ;i++)
        {
            if (_foldStructure.getFoldStructure().charAt(i) == '.')
            {
                if (started)
                {
                    currentStretch++;
                    if (currentStretch > longestStretch)
                    {
                        longestStretch = currentStretch;
                    }
                }
                else
                {
                    // A new run counts its first base at once, so a lone '.' gives a stretch of 1.
                    currentStretch = 1;
                    started = true;
                    if (currentStretch > longestStretch)
                    {
                        longestStretch = currentStretch;
                    }
                }
            }
            else
            {
                started = false;
            }
        }
        if(started)
        {
            if(currentStretch > longestStretch)
            {
                longestStretch = currentStretch;
            }
        }
        _classifierFeatures.setLongestStretchOfConsecutiveMismatches(longestStretch);
        // Starts at the mature length and drops one per unpaired position; 22 nt with 4 dots gives
        // 18/22, about 0.82.
        double numMatches = _miR.getEndPosition()-_miR.getStartPosition()+1;
        for(int position=_miR.getStartPosition(); position<=_miR.getEndPosition(); position++)
        {
            if(_foldStructure.getFoldStructure().charAt(position) == '.')
            {
                numMatches--;
            }
        }
        _classifierFeatures.setPercentMatchesBetweenMiRandStar(numMatches/(_miR.getEndPosition()-_miR.getStartPosition()+1));
    }

    private static final Pattern mismatchPattern = Pattern.compile("(\\d+)(\\D+)");

    /**
     * Replaces _foldStructure and _miRstar for the current sequence. If the star search throws,
     * the star stays as it was; if the mature lies outside the fold, the star becomes null.
     */
    @Override
    public void run()
    {
        try
        {
            String[] rnaFoldCommand = {_rnaFoldLocation,"-p","-d2","-noLP","-noPS"};
            Process rnaFoldProcess = Runtime.getRuntime().exec(rnaFoldCommand);
            //the sequence is handed to RNAfold on standard input, not through a shell
            OutputStream input = rnaFoldProcess.getOutputStream();
            // Closing stdin after the one line ends RNAfold's input, so the process can finish and
            // waitFor returns.
            input.write((_sequence+"\n").getBytes());
            input.close();
            rnaFoldProcess.waitFor();
            BufferedReader output = new BufferedReader(new InputStreamReader(rnaFoldProcess.getInputStream()));
            String line;
            while ((line = output.readLine()) != null)
            {
                Matcher mfeMatcher = mfeOutputLine.matcher(line);
                if (mfeMatcher.matches())
                {
                    // For "{-25.40 d=3.1}" on a 100-nt sequence this gives -0.254. If no line
                    // matches, the previous fold stays.
                    _foldStructure = new RNAfoldStructure(mfeMatcher.group(1), Double.parseDouble("-"+mfeMatcher.group(2))/_sequence.length());
                    break;
                }
            }
            output.close();
            rnaFoldProcess.destroy();
            try
            {
                _miRstar = _foldStructure.findStarForMature(_miR);
            }
            catch(Exception e)
            {
                //just means we didnt find a star
            }
        }
        catch(Exception e)
        {
            System.err.println("Error Folding :\n"+_sequence+"\n"+_foldStructure+"\n"+e);
            // Fails this task alone; the other candidates go on.
            throw new RuntimeException(e);
        }
    }
    /**
     * Needs both mature and star. Keeps two bases before the earlier arm through the end of the
     * later arm. With mature 30..51, star 70..91 and block 1000..1199 on '+', start is 28 and end
     * 91, so the mature becomes 2..23, 64 bases remain and the block becomes 1028..1091. The
     * margin keeps a 5'-arm mature at offset 2, which findStarForMature requires.
     */
    public void trimToJustHairpin(char strand)
    {
        int start = Math.min(_miR.getStartPosition(),_miRstar.getStartPosition())-2;
        int end = Math.max(_miR.getEndPosition(), _miRstar.getEndPosition());
        setMature(_miR.getStartPosition()-start,_miR.getEndPosition()-start);
        _miRstar = null;
        _sequence = _sequence.substring(start,end+1);
        if(strand == '+')
        {
            setStartPosition(getStartPosition()+start);
            // Uses the start set on the line above, so these two calls must stay in this order.
            setEndPosition(getStartPosition() + end - start);
        }
        else
        {
            // On the minus strand, offsets count from the block end, so the end moves first and
            // the start is derived from it. The same example gives 1108..1171.
            setEndPosition(getEndPosition()-start);
            setStartPosition(getEndPosition()-end+start);
        }
        // Folding again recomputes the star from the new offsets.
        run();
    }
}
