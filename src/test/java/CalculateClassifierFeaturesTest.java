/*
 * Runs the whole program on the test genome, BAM and candidate list with the RNAfold stub,
 * capturing standard output and standard error. It checks both streams exactly: two feature rows,
 * and one error line for the candidate on a chromosome absent from the genome.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CalculateClassifierFeaturesTest
{
    @Test
    public void printsOneRowForEachCandidateWithAStarAndReportsTheOthers()
        throws Exception
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Autoflushing capture streams replace the process-wide ones, and the finally block
        // restores the originals even if main throws, so later tests print normally.
        System.setOut(new PrintStream(rows, true));
        System.setErr(new PrintStream(errors, true));
        try
        {
            String data = "src/test/resources/";
            CalculateClassifierFeatures.main(new String[] {"stubs/RNAfold", data + "genome.2bit", data + "reads.bam",
                                                           data + "candidates.txt", "true", "1"});
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        // mirA (+) is trimmed to 89..144 and mirB (-) to 285..335; the reads outside, with a
        // deletion or with a mismatch are left out.
        assertEquals("mirA,0.13333333333333333,0.8333333333333334,0.1,0.25,C,A,T,A,0.44642857142857145,22,22,"
                     + "0.2727272727272727,0.2727272727272727,0,1.0,0.0,0.0\n"
                     + "mirB,0.13333333333333333,1.0,0.0,0.25,A,C,T,A,0.5882352941176471,22,22,"
                     + "0.36363636363636365,0.7272727272727273,0,1.0,0.0,0.0\n", rows.toString());
        // mirC fails at the sequence lookup, so it is never folded, and this is the only line
        // printed for it.
        assertEquals("mirC: chrX is not found in the .2bit file\n", errors.toString());
    }
}
