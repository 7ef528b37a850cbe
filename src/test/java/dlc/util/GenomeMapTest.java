/*
 * Exercises GenomeMap's range and neighbour queries on one strand holding positions 10, 20 and 30,
 * then its iteration order and removal across chromosomes and strands.
 */
package dlc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GenomeMapTest {

    private static GenomeMap<String> map() {
        GenomeMap<String> map = new GenomeMap<String>();
        map.put("chr1", '+', 10, "a");
        map.put("chr1", '+', 20, "b");
        map.put("chr1", '+', 30, "c");
        return map;
    }

    @Test
    public void subSetAndSubMapIncludeBothEnds() {
        GenomeMap<String> map = map();
        assertEquals(List.of("a", "b"), map.getSubSet("chr1", '+', 10, 20));
        // A range with no stored position gives null, not an empty list.
        assertNull(map.getSubSet("chr1", '+', 11, 19));
        assertEquals(Map.of(20L, "b", 30L, "c"), map.getSubMap("chr1", '+', 20, 30));
        assertNull(map.getSubMap("chr1", '+', 31, 40));
    }

    @Test
    public void findsHigherAndLowerPositions() {
        GenomeMap<String> map = map();
        // higherPosition and lowerPosition are strict: from 20 the next is 30, and beyond 30 or
        // below 10 there is none.
        assertEquals(Long.valueOf(30), map.higherPosition("chr1", '+', 20));
        assertEquals(Long.valueOf(20), map.lowerPosition("chr1", '+', 30));
        assertEquals(Long.valueOf(10), map.lowerPosition("chr1", '+', 11));
        assertNull(map.higherPosition("chr1", '+', 30));
        assertNull(map.lowerPosition("chr1", '+', 10));
    }

    @Test
    public void iteratesInOrderAndRemovesThroughTheIterator() {
        GenomeMap<String> map = new GenomeMap<String>();
        map.put("chr2", '+', 1, "x");
        map.put("chr1", '-', 5, "y");
        map.put("chr1", '+', 7, "z");
        map.put("chr1", '+', 3, "w");
        List<String> seen = new ArrayList<String>();
        for (Iterator<String> it = map.iterator(); it.hasNext();) {
            String value = it.next();
            seen.add(value);
            if (value.equals("y")) {
                // Removal through the iterator also removes from the map, taking its size from 4
                // to 3.
                it.remove();
            }
        }
        // Order is chromosome, then '+' before '-', then ascending position, whatever the
        // insertion order.
        assertEquals(List.of("w", "z", "y", "x"), seen);
        assertEquals(3, map.size());
        assertNull(map.get("chr1", '-', 5));
        // The emptied strand is gone, so the map iterates again and has no first object there.
        seen.clear();
        map.forEach(seen::add);
        assertEquals(List.of("w", "z", "x"), seen);
        assertNull(map.getFirstObject("chr1", '-'));
    }
}
