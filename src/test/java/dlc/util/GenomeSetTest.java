/*
 * Tests GenomeSet holding GenomicBlocks on chr1: subsets that keep only whole blocks inside a
 * range, overlap queries with and without overlapping blocks allowed, neighbour lookups, ordered
 * iteration with removal, and ordering of positions above the int range. The set helper adds
 * blocks on '+' from start and end pairs.
 */
package dlc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class GenomeSetTest {

    private static GenomeSet<GenomicBlock> set(boolean canOverlap, long... bounds) {
        GenomeSet<GenomicBlock> set = new GenomeSet<GenomicBlock>(canOverlap);
        for (int i = 0; i < bounds.length; i += 2) {
            set.add("chr1", '+', new GenomicBlock(bounds[i], bounds[i + 1]));
        }
        return set;
    }

    private static String span(GenomicBlock block) {
        return block.getStartPosition() + ".." + block.getEndPosition();
    }

    private static List<String> spans(Iterable<GenomicBlock> blocks) {
        List<String> spans = new ArrayList<String>();
        for (GenomicBlock block : blocks) {
            spans.add(span(block));
        }
        return spans;
    }

    @Test
    public void subSetKeepsOnlyObjectsInsideTheRange() {
        GenomeSet<GenomicBlock> set = set(true, 10, 20, 15, 25, 30, 40);
        // A block counts only if it lies wholly inside the range: 15..25 drops out when the end
        // becomes 24, and the empty '-' strand gives null.
        assertEquals(List.of("10..20", "15..25"), spans(set.getSubSet("chr1", '+', 10, 25)));
        assertEquals(List.of("10..20"), spans(set.getSubSet("chr1", '+', 10, 24)));
        assertNull(set.getSubSet("chr1", '-', 10, 25));
    }

    @Test
    public void overlapSetFindsEveryOverlappingObject() {
        GenomeSet<GenomicBlock> overlapping = set(true, 1, 100, 40, 45, 60, 70, 200, 210);
        // getOverlapSet takes no strand. With overlapping allowed, 1..100, which starts far before
        // 50, is still found, 40..45 ends before 50 and is left out, and 60..70 touches at 60, so
        // both ends count.
        assertEquals(List.of("1..100", "60..70"), spans(overlapping.getOverlapSet("chr1", 50, 60)));
        assertNull(overlapping.getOverlapSet("chr1", 150, 160));

        GenomeSet<GenomicBlock> disjoint = set(false, 10, 20, 30, 40, 50, 60);
        // In the disjoint set, 30..40 and 50..60 both touch 35..50, while the gap 41..49 meets no
        // block.
        assertEquals(List.of("30..40", "50..60"), spans(disjoint.getOverlapSet("chr1", 35, 50)));
        assertNull(disjoint.getOverlapSet("chr1", 41, 49));
    }

    @Test
    public void findsHigherAndLowerObjects() {
        GenomeSet<GenomicBlock> set = set(false, 10, 20, 30, 40, 50, 60);
        // Neighbours are looked up by block, not by position: 50..60 follows 30..40, 10..20
        // precedes it, and the last block has no higher one.
        assertEquals("50..60", span(set.getHigherObject("chr1", new GenomicBlock(30, 40))));
        assertEquals("10..20", span(set.getLowerObject("chr1", new GenomicBlock(30, 40))));
        assertNull(set.getHigherObject("chr1", new GenomicBlock(50, 60)));
    }

    @Test
    public void iteratesByChromosomeThenStrandThenPosition() {
        GenomeSet<GenomicBlock> set = new GenomeSet<GenomicBlock>();
        set.add("chr2", '+', new GenomicBlock(5, 6));
        set.add("chr1", '-', new GenomicBlock(7, 8));
        set.add("chr1", '+', new GenomicBlock(9, 10));
        set.add("chr1", '+', new GenomicBlock(1, 2));
        assertEquals(List.of("1..2", "9..10", "7..8", "5..6"), spans(set));
        set.remove("chr1", '-', new GenomicBlock(7, 8));
        assertEquals(List.of("1..2", "9..10", "5..6"), spans(set));
        // Removing the only '-' block leaves no first or last object on that strand; the same
        // holds after removing it again through the iterator.
        assertNull(set.getFirstObject("chr1", '-'));
        assertNull(set.getLastObject("chr1", '-'));
        set.add("chr1", '-', new GenomicBlock(7, 8));
        for (Iterator<GenomicBlock> it = set.iterator(); it.hasNext();) {
            if (it.next().getStartPosition() == 7) {
                it.remove();
            }
        }
        assertNull(set.getFirstObject("chr1", '-'));
    }

    @Test
    public void ordersPositionsBeyondTheIntRange() {
        // 3000000000 exceeds Integer.MAX_VALUE yet sorts after 1..2, so start positions are
        // compared as longs.
        assertEquals(List.of("1..2", "3000000000..3000000001"), spans(set(true, 3000000000L, 3000000001L, 1, 2)));
    }
}
