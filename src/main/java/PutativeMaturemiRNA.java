/**
 * A mature miRNA or its star, as offsets into the precursor's sequence. Both ends are inclusive.
 */
public class PutativeMaturemiRNA
{
    private int _startPosition = 0;
    private int _endPosition = 0;
    public PutativeMaturemiRNA(int startPosition, int endPosition)
    {
        _startPosition = startPosition;
        _endPosition = endPosition;
    }
    public int getStartPosition()
    {
        return _startPosition;
    }
    public int getEndPosition()
    {
        return _endPosition;
    }
    /**
     * Inclusive at both ends, as GenomicBlock.overlaps: 10..20 overlaps 20..30, but not 21..30.
     */
    public boolean overlaps(PutativeMaturemiRNA otherMature)
    {
        return _startPosition <= otherMature.getEndPosition() && otherMature.getStartPosition() <= _endPosition;
    }
    @Override
    public boolean equals(Object otherObject)
    {
        if(otherObject == null || getClass() != otherObject.getClass())
        {
            return false;
        }
        PutativeMaturemiRNA otherMature = (PutativeMaturemiRNA)otherObject;
        return _startPosition == otherMature.getStartPosition() && _endPosition == otherMature.getEndPosition();
    }
    @Override
    public int hashCode()
    {
        return _startPosition * 31 + _endPosition;
    }
}
