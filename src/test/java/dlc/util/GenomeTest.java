/*
 * Shows that Genome keeps '+' apart and stores every other strand character under '-', both for
 * lookups and for the strand set it reports.
 */
package dlc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

public class GenomeTest {

    @Test
    public void keepsPlusApartAndEveryOtherStrandTogether() {
        Genome<Long, String> genome = new Genome<Long, String>();
        genome.put("chr1", '-', 5L, "minus");
        genome.put("chr1", '.', 6L, "dot");
        genome.put("chr1", '+', 5L, "plus");
        assertEquals("plus", genome.get("chr1", '+', 5));
        // '.' finds the value put under '-' at 5.
        assertEquals("minus", genome.get("chr1", '.', 5));
        assertNull(genome.get("chr1", '+', 6));
        // getRange gives one entry for each position from 4 to 6, both ends included, with null
        // where nothing is stored.
        assertEquals(Arrays.asList(null, "minus", "dot"), genome.getRange("chr1", '-', 4, 6));
    }

    @Test
    public void reportsEveryOtherStrandAsMinus() {
        Genome<Long, String> genome = new Genome<Long, String>();
        genome.put("chr1", '.', 1L, "dot");
        assertEquals(Set.of('-'), genome.getStrandSet("chr1"));
        genome.put("chr1", '+', 1L, "plus");
        assertEquals(Set.of('+', '-'), genome.getStrandSet("chr1"));
    }
}
