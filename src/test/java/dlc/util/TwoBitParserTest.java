/*
 * Reads the test 2bit file through TwoBitParser and checks sequences on both strands, N blocks,
 * repeat masking, requests that move back after moving forward, and the messages for bad requests;
 * coordinates are 1-based and inclusive.
 */
package dlc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TwoBitParserTest {

    // chr2 holds ACGTNNACGTAC: an N block at 5..6 and a repeat at 9..12.
    private static final String GENOME = "src/test/resources/genome.2bit";

    @Test
    public void readsBothStrandsNBlocksAndRepeats() throws Exception {
        TwoBitParser parser = new TwoBitParser(GENOME);
        assertEquals("ACG", parser.getSequence("chr2", '+', 1, 3));
        // '-' gives the reverse complement of the same range: ACG becomes CGT.
        assertEquals("CGT", parser.getSequence("chr2", '-', 1, 3));
        assertEquals("GTNNAC", parser.getSequence("chr2", '+', 3, 8));
        assertEquals("ACGTN", parser.getSequence("chr2", '+', 1, 5));
        assertEquals("ACGTAC", parser.getSequence("chr2", '+', 7, 12));
        parser.close();

        TwoBitParser masking = new TwoBitParser(GENOME, true);
        // With masking on, the repeat at 9..12 comes out in lower case; without it, everything is
        // upper case.
        assertEquals("ACgtac", masking.getSequence("chr2", '+', 7, 12));
        // On '-' the case travels with each base: ACgtac reverse-complements to gtacGT.
        assertEquals("gtacGT", masking.getSequence("chr2", '-', 7, 12));
        masking.close();
    }

    @Test
    public void goesOnForwardAndRewinds() throws Exception {
        TwoBitParser parser = new TwoBitParser(GENOME);
        assertEquals("AC", parser.getSequence("chr2", '+', 1, 2));
        assertEquals("GTAC", parser.getSequence("chr2", '+', 9, 12));
        // A range earlier than the previous request still returns the right bases.
        assertEquals("CGT", parser.getSequence("chr2", '+', 2, 4));
        assertEquals("ACGT", parser.getSequence("chr2", '+', 7, 10));
        parser.close();
    }

    private static void assertRefused(String message, String chromosome, char strand, long start, long end)
            throws Exception {
        TwoBitParser parser = new TwoBitParser(GENOME);
        try {
            parser.getSequence(chromosome, strand, start, end);
            fail("expected: " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
        parser.close();
    }

    @Test
    public void refusesWhatIsNotInTheFile() throws Exception {
        assertRefused("chrZ is not found in the .2bit file", "chrZ", '+', 1, 3);
        assertRefused("Improper start and/or end coordinates", "chr2", '+', 0, 3);
        // End 13 is one past chr2's 12 bases; start 0 and a start after the end are refused with
        // the same message.
        assertRefused("Improper start and/or end coordinates", "chr2", '+', 9, 13);
        assertRefused("Improper start and/or end coordinates", "chr2", '+', 5, 4);
        // Only '+' and '-' are accepted here, whereas Genome stores '.' under '-'.
        assertRefused("Invalid strand character!", "chr2", '.', 1, 3);
    }
}
