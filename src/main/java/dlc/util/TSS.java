/*
 * Collects aligned reads for one candidate start site, summing their counts and tracking the
 * position with the most reads as the mode. Calls are expected in the order addRead for each read,
 * then trim, then calculateShape: trim narrows the span and computes the count near the mode,
 * which calculateShape uses to label the peak.
 */
package dlc.util;

import java.util.ArrayList;
import java.util.Iterator;

public class TSS {
    protected String _chromosome = "";
    protected Character _strand = '\0';
    protected int _startLocation = 0;
    protected int _endLocation = 0;
    protected int _readCount = 0;
    protected int _mode = 0;  //  position of max reads
    protected int _modeCount = 0;  //  number of reads at position mode
    /**
     * Filled only by trim, from kept reads within two positions of the mode.
     */
    protected int _modeCountPlusMinus2 = 0;
    protected String _shape = "";
    protected ArrayList<AlignedRead> _reads = new ArrayList<AlignedRead>(50);

    public TSS(String chromosome, char strand, int start, int end) {
        _chromosome = chromosome;
        _strand = strand;
        _mode = _startLocation = start;
        _endLocation = end;
    }

    public int getCount() {
        return _readCount;
    }

    void addRead(AlignedRead currentRead) {
        _reads.add(currentRead);
        _readCount += currentRead.getCount();

        // Only a strictly larger count moves the mode, so on a tie the read added first keeps it.
        if (currentRead.getCount() > _modeCount) {
            _modeCount = currentRead.getCount();
            _mode = currentRead.getPosition();
        }
    }

    void extendEnd(int location) {
        _endLocation = location;
    }

    int getStart() {
        return _startLocation;
    }

    int getEnd() {
        return _endLocation;
    }

    int getMode() {
        return _mode;
    }

    int getModeCount() {
        return _modeCount;
    }

    char getStrand() {
        return _strand;
    }

    String getChromosome() {
        return _chromosome;
    }

    String getShape() {
        return _shape;
    }

    /**
     * Tries every window from read i to read j in list order, taking its width as the position
     * difference. A window wins when it is narrower and holds at least 95% of the total count, or
     * is exactly as wide and holds more. Example: reads at 100 (count 90), 105 (5) and 130 (5),
     * total 100: window 100..105 has width 5 and count 95, so the span becomes 100..105 with count
     * 95 and the read at 130 is dropped.
     */
    void trim() {
        int start = 0;
        int end = 0;
        int minDistance = 200000000; // arbitrary large number
        int bestCount = 0;
        int currentSize;
        int currentCount;

        for (int i = 0; i < _reads.size(); i++) {

            for (int j = i; j < _reads.size(); j++) {
                currentCount = 0;
                currentSize = _reads.get(j).getPosition() - _reads.get(i).getPosition(); // calculate distance between two reads

                if (currentSize <= minDistance) {
                    for (int k = i; k <= j; k++) {
                        currentCount += _reads.get(k).getCount();
                    }

                    if (currentCount > bestCount && currentSize == minDistance) {
                        start = _reads.get(i).getPosition();
                        end = _reads.get(j).getPosition();
                        bestCount = currentCount;
                        minDistance = end - start;
                    }

                    //  keep within minimum distance, with at least 95% of total
                    if (currentSize < minDistance && currentCount >= 0.95 * _readCount) {
                        bestCount = currentCount;
                        start = _reads.get(i).getPosition();
                        end = _reads.get(j).getPosition();
                        minDistance = currentSize;
                    }
                }
            }
        }

        _startLocation = start;
        _endLocation = end;
        _readCount = bestCount;

        for (Iterator<AlignedRead> listIt = _reads.iterator(); listIt.hasNext(); ) {
            AlignedRead currentRead = listIt.next();

            //  discard reads outside the trimmed boundaries
            if (currentRead.getPosition() < _startLocation || currentRead.getPosition() > _endLocation) {
                listIt.remove();
                continue;
            }

            // In that example only the read at 100 lies within 98..102, so this total is 90.
            if (currentRead.getPosition() >= _mode - 2 && currentRead.getPosition() <= _mode + 2) {
                _modeCountPlusMinus2 += currentRead.getCount();
            }


        }

        if (_mode < _startLocation || _mode > _endLocation) {
            System.out.println("We have a problem with " + Integer.toString(bestCount));
        }
    }

    /**
     * Peaks with at least half of the trimmed count within two bases of the mode are narrow when
     * the span is at most 25 wide, broad otherwise; the rest are weak. In the example 90 is at
     * least 47.5 and the width is 5, giving NarrowPeak.
     */
    void calculateShape() {
        //  calculate shape of each peak
        if (_modeCountPlusMinus2 >= 0.5 * _readCount) {
            if ((_endLocation - _startLocation) > 25) {
                _shape = "BroadWithPeak";
            } else {
                _shape = "NarrowPeak";
            }
        } else {
            _shape = "WeakPeak";
        }

    }
}
