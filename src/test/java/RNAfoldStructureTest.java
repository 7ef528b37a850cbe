/*
 * Checks findStarForMature on hand-written dot-bracket strings: the star on either arm of a
 * 22-pair stem, each message that refuses a star, and null for a mature lying past the fold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RNAfoldStructureTest
{
    private static String repeat(char c, int times)
    {
        return String.valueOf(c).repeat(times);
    }

    /**
     * A 22-pair stem: '(' at 4..25, loop 26..31, ')' at 32..53, then the given number of dots.
     */
    private static String stem(int trailingDots)
    {
        return repeat('.', 4) + repeat('(', 22) + repeat('.', 6) + repeat(')', 22) + repeat('.', trailingDots);
    }

    private static PutativeMaturemiRNA star(String fold, int start, int end)
        throws Exception
    {
        return new RNAfoldStructure(fold, -1).findStarForMature(new PutativeMaturemiRNA(start, end));
    }

    private static void assertRefused(String message, String fold, int start, int end)
    {
        try
        {
            star(fold, start, end);
            fail("expected: " + message);
        }
        catch(Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void findsTheStarWithItsTwoNucleotideOverhangOnEitherArm()
        throws Exception
    {
        // Mature 4..25 pairs with 32..53; the star is that span shifted by 2 to 34..55, and asking
        // from the other arm gives 4..25 back.
        assertEquals(new PutativeMaturemiRNA(34, 55), star(stem(4), 4, 25));
        assertEquals(new PutativeMaturemiRNA(4, 25), star(stem(4), 34, 55));
    }

    @Test
    public void refusesStarsThatCannotBe()
    {
        assertRefused("Star contained a hairpin!!", stem(0) + "((....))", 4, 25);
        assertRefused("Mature and Star Overlapped!!", ".." + repeat('(', 6) + repeat('.', 10) + repeat(')', 6) + "..", 2, 15);
        String shortPartner = "....((((" + repeat('.', 14) + "((((......))))))))....";
        assertRefused("Star was either too long or too short!!", shortPartner, 4, 25);
        String nearStart = "." + repeat('(', 10) + "....." + repeat(')', 10) + ".....";
        assertRefused("Mature or Star was too close to the 5' end!!", nearStart, 16, 27);
        // stem(1) is 55 characters, 0..54, so the shifted star end 55 lies past the fold and is
        // refused.
        assertRefused("Star was found to be outside of the foldback", stem(1), 4, 25);
    }

    @Test
    public void returnsNullForAMatureOutsideTheFold()
        throws Exception
    {
        // Offsets 50..71 run past the 58-character fold, which gives null rather than an
        // exception.
        assertNull(star(stem(4), 50, 71));
    }
}
