package dlc.util;

/**
 * This class describes a generic genomic object.
 * 
 */
public class GenomicBlock implements Comparable<GenomicBlock> {

    /**
     * Both positions are inclusive; contains and overlaps treat the end as part of the block.
     */
    private long _startPosition, _endPosition;

    /**
     * Constructor.
     * 
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     */
    public GenomicBlock(long startPosition, long endPosition) {
        _startPosition = startPosition;
        _endPosition = endPosition;
    }

    public GenomicBlock() {
        // Both positions default to -1 when none are given.
        this(-1, -1);
    }

    /**
     * Returns the starting or smallest position of this GenomicBlock object.
     * 
     * @return long
     */
    public long getStartPosition() {
        return _startPosition;
    }

    /**
     * Returns the stopping or largest position of this GenomicBlock object.
     * 
     * @return long
     */
    public long getEndPosition() {
        return _endPosition;
    }

    /**
     * Lets you set the starting position of this block.
     * 
     * @param startPosition
     *            long
     */
    public void setStartPosition(long startPosition) {
        _startPosition = startPosition;
    }

    /**
     * Lets you set the ending position of this block.
     * 
     * @param endPosition
     *            long
     */
    public void setEndPosition(long endPosition) {
        _endPosition = endPosition;
    }

    /**
     * Returns true if a point is contained within the region occupied by the
     * block.
     * 
     * @param position
     *            long
     * @return boolean
     */
    public boolean contains(long position) {
        if (_startPosition <= position && position <= _endPosition) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if two points (i.e., start and end positions) overlap with
     * this block at all.
     * 
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     * @return boolean
     */
    public boolean overlaps(long startPosition, long endPosition) {

        // Inclusive test in both directions: block 10..20 overlaps 20..30 and 0..50, but not
        // 21..30.
        if ((_startPosition <= startPosition && startPosition <= _endPosition)
                || (_startPosition <= endPosition && endPosition <= _endPosition)
                || (startPosition <= _startPosition && _startPosition <= endPosition)
                || (startPosition <= _endPosition && _endPosition <= endPosition)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if two blocks overlap at all.
     * 
     * @param block2
     *            block
     * @return boolean
     */
    public boolean overlaps(GenomicBlock block2) {
        return overlaps(block2.getStartPosition(), block2.getEndPosition());
    }

    @Override
    public int hashCode() {
        // Start and end get different multipliers, and the high 32 bits are folded into the low
        // ones so both halves of the long affect the int. Equal blocks get equal hashes, matching
        // equals.
        long temp = _startPosition * 31L + _endPosition * 29L;
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null)
            return false;
        else if (otherObject == this)
            return true;
        else if (getClass() != otherObject.getClass())
            return false;
        else {
            GenomicBlock otherBlock = (GenomicBlock) otherObject;

            if ((otherBlock.getStartPosition() == getStartPosition())
                    && otherBlock.getEndPosition() == getEndPosition())
                return true;
            else
                return false;
        }
    }

    @Override
    /**
     * Returns an integer representing comparison of two block objects based on
     * start position, then end position.
     * 
     * @param otherBlock
     *            GenomicBlock
     * @return int
     */
    public int compareTo(GenomicBlock otherBlock) {
        // Orders by start, then by end. GenomeSet's TreeSets use this order, so two blocks with
        // the same start and end count as one element there.
        if (getStartPosition() == otherBlock.getStartPosition()) {
            return Long.compare(getEndPosition(), otherBlock.getEndPosition());
        }

        return Long.compare(getStartPosition(), otherBlock.getStartPosition());
    }

}
