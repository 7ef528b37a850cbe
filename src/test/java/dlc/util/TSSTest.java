package dlc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TSSTest {

    /**
     * Builds a TSS from reads in position order (position, count pairs), then trims it and
     * calculates its shape.
     */
    private static TSS trimmed(int... reads) {
        TSS tss = new TSS("chr1", '+', reads[0], reads[0]);
        for (int i = 0; i < reads.length; i += 2) {
            tss.addRead(new AlignedRead("chr1", '+', reads[i], reads[i + 1]));
            tss.extendEnd(reads[i]);
        }
        tss.trim();
        tss.calculateShape();
        return tss;
    }

    private static String summary(TSS tss) {
        return tss.getStart() + ".." + tss.getEnd() + " mode " + tss.getMode() + " " + tss.getCount() + " "
                + tss.getShape();
    }

    @Test
    public void trimsToTheNarrowestSpanHoldingNinetyFivePercent() {
        assertEquals("101..103 mode 102 70 NarrowPeak", summary(trimmed(100, 1, 101, 10, 102, 50, 103, 10, 150, 1)));
    }

    @Test
    public void shapesFollowTheWidthAndTheCountNearTheMode() {
        assertEquals("100..130 mode 100 100 BroadWithPeak", summary(trimmed(100, 60, 130, 40)));
        assertEquals("10..16 mode 16 100 WeakPeak", summary(trimmed(10, 30, 13, 30, 16, 40)));
        // The read at 98 lies near the mode but outside the trimmed span, so it does not count.
        assertEquals("100..110 mode 100 61 WeakPeak", summary(trimmed(98, 2, 100, 30, 105, 16, 110, 15)));
    }
}
