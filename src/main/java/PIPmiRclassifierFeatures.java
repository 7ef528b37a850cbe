/**
 * The classifier features of one candidate precursor, printed by toString as one comma-separated
 * row in the order calculateClassifierFeatures sets them, then the two probabilities.
 */
public class PIPmiRclassifierFeatures
{
    /**
     * Each feature keeps its initial value until its setter is called, and toString prints
     * whatever is held, so an unset numeric feature appears as 0 or 0.0 in the row.
     */
    private double _ratioOfOppositeStrandToCorrectStrand = 0;
    private double _ratioMatureAndStarToPrecursor = 0;
    private double _ratioOverhangToMature = 0;
    private double _miRstarTomiRRatio = 0;
    /**
     * The four nucleotide fields start as 'N', which is what the row shows for any of them whose
     * setter is never called.
     */
    private char _fivePrimeNucleotideMature = 'N';
    private char _threePrimeNucleotideMature = 'N';
    private char _nucleotide10 = 'N';
    private char _nucleotide11 = 'N';
    private double _normalizedFreeEnergy = 0;
    private int _miRlength = 0;
    private int _miRstarLength = 0;
    private double _GCcontentFirstHalf = 0;
    private double _GCcontentSecondHalf = 0;
    private int _longestStretchOfConsecutiveMismatches = 0;
    private double _percentMatchesBetweenMiRandStar = 0;
    /**
     * The two probabilities close every row; all rows the tests expect end in 0.0 for both.
     */
    private double _probabilityPositive = 0;
    private double _probabilityNegative = 0;
    public void setRatioOfOppositeStrandToCorrectStrand(double ratio)
    {
        _ratioOfOppositeStrandToCorrectStrand = ratio;
    }
    public void setRatioMatureAndStarToPrecursor(double ratio)
    {
        _ratioMatureAndStarToPrecursor = ratio;
    }
    public void setRatioOverhangToMature(double ratio)
    {
        _ratioOverhangToMature = ratio;
    }
    public void setmiRstarTomiRRatio(double ratio)
    {
        _miRstarTomiRRatio = ratio;
    }
    public void setFivePrimeNucleotideMature(char nucleotide)
    {
        _fivePrimeNucleotideMature = nucleotide;
    }
    public void setThreePrimeNucleotideMature(char nucleotide)
    {
        _threePrimeNucleotideMature = nucleotide;
    }
    public void setNucleotide10(char nucleotide)
    {
        _nucleotide10 = nucleotide;
    }
    public void setNucleotide11(char nucleotide)
    {
        _nucleotide11 = nucleotide;
    }
    public void setNormalizedFreeEnergy(double energy)
    {
        _normalizedFreeEnergy = energy;
    }
    public void setmiRlength(int length)
    {
        _miRlength = length;
    }
    public void setmiRstarLength(int length)
    {
        _miRstarLength = length;
    }
    public void setGCcontentFirstHalf(double content)
    {
        _GCcontentFirstHalf = content;
    }
    public void setGCcontentSecondHalf(double content)
    {
        _GCcontentSecondHalf = content;
    }
    public void setLongestStretchOfConsecutiveMismatches(int stretch)
    {
        _longestStretchOfConsecutiveMismatches = stretch;
    }
    public void setPercentMatchesBetweenMiRandStar(double percent)
    {
        _percentMatchesBetweenMiRandStar = percent;
    }
    public void setProbabilityPositive(double probability)
    {
        _probabilityPositive = probability;
    }
    public void setProbabilityNegative(double probability)
    {
        _probabilityNegative = probability;
    }
    @Override
    public String toString()
    {
        // Writes 17 columns and no name column. Doubles use Java's default conversion and print at
        // full precision, as in 0.13333333333333333 or 1.0. Ints and chars print bare. Changing
        // this order changes the column layout of every printed row.
        return _ratioOfOppositeStrandToCorrectStrand + "," + _ratioMatureAndStarToPrecursor + "," +
               _ratioOverhangToMature + "," + _miRstarTomiRRatio + "," +
               _fivePrimeNucleotideMature + "," + _threePrimeNucleotideMature + "," +
               _nucleotide10 + "," + _nucleotide11 + "," + _normalizedFreeEnergy + "," +
               _miRlength + "," + _miRstarLength + "," + _GCcontentFirstHalf + "," +
               _GCcontentSecondHalf + "," + _longestStretchOfConsecutiveMismatches + "," +
               _percentMatchesBetweenMiRandStar + "," + _probabilityPositive + "," + _probabilityNegative;
    }
}
