import dlc.util.GenomicBlock;

/**
 * One aligned read span in genomic coordinates, with the number of reads seen on it.
 */
public class MaturemiRNA extends GenomicBlock
{
    private int _readCount = 0;
    /**
     * Stays true until a read of this span without a mismatch is seen.
     */
    private boolean _allReadsContainMismatches = true;
    public MaturemiRNA(int startPosition, int endPosition)
    {
        super(startPosition, endPosition);
    }
    public void incrementReadCount(int readCount)
    {
        _readCount += readCount;
    }
    public int getReadCount()
    {
        return _readCount;
    }
    public void alterIfAllReadsContainMismatches(boolean allReadsContainMismatches)
    {
        _allReadsContainMismatches = allReadsContainMismatches;
    }
    public boolean allReadsContainMismatches()
    {
        return _allReadsContainMismatches;
    }
}
