/*
 * Builds one candidate with a hand-written fold in place of running RNAfold and feeds it synthetic
 * SAM records. It checks the feature row, the NotEnoughReads refusal and how run reports a folding
 * program that cannot be started. Each read name ends in a count after the dash, and the test
 * comment's tallies (12+3, 5, 4, 1) match those counts with readsAreCollapsed set to true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMSequenceRecord;

import org.junit.Test;

public class PutativePremiRNATest
{
    /**
     * A 22-pair stem: the mature at offsets 4..25 pairs with 32..53, so its star is 34..55.
     */
    private static final String FOLD = "...." + "(".repeat(22) + "......" + ")".repeat(22) + "....";
    /**
     * 58 bases, as many as the block 1000..1057 holds: the second 22-base block is the reverse
     * complement of the first, so the 22 pairs in FOLD are all valid.
     */
    private static final String SEQUENCE = "CCAA" + "TGAGGTAGTAGGTTGTATAGTT" + "GAAAAC" + "AACTATACAACCTACTACCTCA" + "CCAA";

    private static SAMRecord read(String name, int start, String cigar, String mismatches, boolean negativeStrand)
    {
        SAMFileHeader header = new SAMFileHeader();
        header.addSequence(new SAMSequenceRecord("chr1", 2000));
        SAMRecord record = new SAMRecord(header);
        record.setReadName(name);
        record.setReferenceName("chr1");
        record.setAlignmentStart(start);
        record.setCigarString(cigar);
        record.setReadNegativeStrandFlag(negativeStrand);
        // The MD tag holds the mismatch string: 3A6 marks one mismatched base, and ^A marks a
        // deleted reference base that matches the D in the CIGAR 10M1D11M.
        record.setAttribute("MD", mismatches);
        return record;
    }

    /**
     * The block 1000..1057 on '+': the mature at 1004..1025 and its star at 1034..1055.
     */
    private static PutativePremiRNA candidate()
        throws Exception
    {
        PutativePremiRNA candidate = new PutativePremiRNA(1000, 1057);
        candidate.setName("mir");
        candidate.setSequence(SEQUENCE);
        candidate.setFoldStructure(new RNAfoldStructure(FOLD, -0.5));
        candidate.setMature(4, 25);
        candidate.setMatureStar();
        return candidate;
    }

    private static Iterator<SAMRecord> reads()
    {
        // Alignment starts share the candidate's coordinates: 1004 is offset 4, the mature's first
        // base, and 1034 is offset 34, the star's first base.
        return Arrays.asList(
                read("r1-12", 1004, "22M", "22", false),
                read("r2-3", 1004, "22M", "22", false),
                read("r3-5", 1034, "22M", "22", false),
                read("r4-4", 1006, "22M", "22", false),
                read("r5-1", 1000, "10M", "10", false),
                read("r6-7", 1040, "10M", "3A6", false),
                read("r7-2", 1010, "22M", "22", true),
                read("r8-9", 1004, "10M1D11M", "10^A11", false)).iterator();
    }

    @Test
    public void countsReadsAroundTheMatureAndStar()
        throws Exception
    {
        // Perfect mature 12+3, star 5, close enough 4 (20 of 22 bases), overhang 1 (6 of 22), so
        // 25 on the strand; the mismatched span and the read with a deletion are left out, and 2
        // lie on the opposite strand.
        PutativePremiRNA candidate = candidate();
        // The threshold 15 equals the 12+3 perfect mature reads, so this call just passes; 16 in
        // the next test is one too many.
        candidate.calculateClassifierFeatures(reads(), true, '+', 15);
        assertEquals("mir,0.08,0.8,0.06666666666666667,0.3333333333333333,T,T,G,G,0.5,22,22,"
                     + "0.45454545454545453,0.2727272727272727,0,1.0,0.0,0.0", candidate.toString());
    }

    @Test
    public void refusesACandidateWithTooFewPerfectMatureReads()
        throws Exception
    {
        try
        {
            candidate().calculateClassifierFeatures(reads(), true, '+', 16);
            fail("expected NotEnoughReads");
        }
        catch(Exception e)
        {
            assertEquals("NotEnoughReads", e.getMessage());
        }
    }

    @Test
    public void reportsAFoldingFailureToItsCaller()
        throws Exception
    {
        PutativePremiRNA candidate = candidate();
        candidate.setRNAfoldLocation("no-such-RNAfold");
        try
        {
            // run is called directly, not through a pool, so the folding failure reaches the test
            // as a RuntimeException whose cause is an IOException.
            candidate.run();
            fail("expected the folding failure");
        }
        catch(RuntimeException e)
        {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
