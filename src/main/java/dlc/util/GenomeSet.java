package dlc.util;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class represents sets that resemble genomic composition. It can be
 * thought of as three nested sets; the first set contains Strings representing
 * chromosome labels; the second, nested sets contain Characters recognized as
 * '+' or '-' to represent strand; the third and last nested sets could contain
 * any objects extending GenomicBlock as elements, and can be specified to only
 * permit non-overlapping objects.
 * 
 * Some error checking is not performed. It is up to the user to make sure that
 * the methods implemented here are used properly.
 * 
 */
public class GenomeSet<genomeObject extends GenomicBlock> implements
        Iterable<genomeObject> {

    /**
     * Walks every object in chromosome order, then strand order, then object order. It stops after
     * the number of objects counted when it was created, not when the live sets run out.
     */
    class GenomeSetIterator implements Iterator<genomeObject> {
        long size;
        long counter;

        String chromosome;
        char strand;
        Iterator<String> chromIt;
        Iterator<Character> strandIt;
        Iterator<genomeObject> objectIt;

        /**
         * When the set is empty, objectIt stays null and hasNext is false from the start, so next
         * must not be called.
         */
        GenomeSetIterator() {
            size = size();
            counter = 0;

            chromosome = "";
            strand = '\0';

            chromIt = getChromosomeSet().iterator();
            if (size > 0) {
                chromosome = chromIt.next();

                strandIt = getStrandSet(chromosome).iterator();
                strand = strandIt.next();

                objectIt = getObjectSet(chromosome, strand).iterator();
            }
        }

        @Override
        public genomeObject next() {
            // counter is raised before moving on, so hasNext compares objects already handed out
            // with the size taken at construction.
            counter++;

            // Once the current object set is used up, this moves to the next strand, or to the
            // first strand of the next chromosome. It advances only one step, so the set it lands
            // on is expected to hold at least one object.
            if (!objectIt.hasNext()) {
                if (!strandIt.hasNext()) {
                    chromosome = chromIt.next();
                    strandIt = getStrandSet(chromosome).iterator();
                }
                strand = strandIt.next();
                objectIt = getObjectSet(chromosome, strand).iterator();
            }

            return objectIt.next();
        }

        @Override
        public void remove() {
            // A strand or chromosome left empty is dropped, so every set next lands on holds an
            // object.
            objectIt.remove();
            if (getObjectSet(chromosome, strand).isEmpty()) {
                strandIt.remove();
                if (getStrandSet(chromosome).isEmpty()) {
                    chromIt.remove();
                }
            }
        }

        @Override
        public boolean hasNext() {
            if (counter < size)
                return true;

            return false;
        }
    }

    /**
     * Chromosome to strand to objects, each level sorted. Chromosomes follow String order, strands
     * follow char value so '+' comes before '-', and objects follow their compareTo.
     */
    private TreeMap<String, TreeMap<Character, TreeSet<genomeObject>>> _genome = new TreeMap<String, TreeMap<Character, TreeSet<genomeObject>>>();
    /**
     * Chooses which search getOverlapSet uses. add never checks it, so with false the caller must
     * keep the objects on each strand disjoint.
     */
    private boolean _genomeObjectsCanOverlap;

    /**
     * Constructor.
     * 
     * @param genomeObjectsCanOverlap
     *            Specifies whether the objects being added to the GenomeSet can
     *            overlap or not.
     */
    public GenomeSet(boolean genomeObjectsCanOverlap) {
        _genomeObjectsCanOverlap = genomeObjectsCanOverlap;
    }

    public GenomeSet() {
        _genomeObjectsCanOverlap = true;
    }

    /**
     * Adds a genomeObject to the GenomeSet lying on a given chromosome and
     * strand.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     */
    @SuppressWarnings("unchecked")
    public void add(String chromosome, char strand, genomeObject object) {
        // The TreeSet keeps one element per compareTo value, so adding an object that compares
        // equal to a stored one is ignored.
        if (_genome.containsKey(chromosome)) {
            if (_genome.get(chromosome).containsKey(strand)) {
                _genome.get(chromosome).get(strand).add(object);
            } else {
                _genome.get(chromosome).put(strand, newStrand(object));
            }
        } else {
            TreeMap<Character, TreeSet<genomeObject>> tempMap = new TreeMap<Character, TreeSet<genomeObject>>();
            tempMap.put(strand, newStrand(object));
            _genome.put(chromosome, tempMap);
        }
    }

    /**
     * Adds a genomeObject to the GenomeSet lying on the forward strand of a
     * given chromosome.
     * 
     * @param chromosome
     *            String
     * @param object
     *            genomeObject
     */
    public void add(String chromosome, genomeObject object) {
        // Every overload that takes no strand uses '+'.
        add(chromosome, '+', object);
    }

    /**
     * Creates the sorted set for a strand seen for the first time, already holding its first
     * object.
     */
    @SuppressWarnings("unchecked")
    private TreeSet<genomeObject> newStrand(genomeObject object) {
        TreeSet<genomeObject> tempSet = new TreeSet<genomeObject>();
        tempSet.add(object);
        return tempSet;
    }

    /**
     * Returns a reference to the genomeObject provided as a parameter; it will
     * only return an object if it is contained in the GenomeSet.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     * @return genomeObject
     */
    @SuppressWarnings("unchecked")
    public genomeObject get(String chromosome, char strand, genomeObject object) {
        // The inclusive subSet from object to object picks out the stored element that compares
        // equal. The caller gets the instance held here, not its own argument.
        if (containsObject(chromosome, strand, object)) {
            return _genome.get(chromosome).get(strand)
                    .subSet(object, true, object, true).first();
        } else {
            return null;
        }
    }

    /**
     * Returns the first genomeObject in a GenomeSet contained in a given strand
     * and chromosome
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @return genomeObject
     */
    public genomeObject getFirstObject(String chromosome, char strand) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).first();
        } else {
            return null;
        }
    }

    /**
     * Returns the first genomeObject contained on a specific chromosome.
     * 
     * @param chromosome
     *            String
     * @return genomeObject
     */
    public genomeObject getFirstObject(String chromosome) {
        return getFirstObject(chromosome, '+');
    }

    /**
     * Returns the last genomeObject in a GenomeSet contained in a given strand
     * and chromosome.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @return genomeObject
     */
    public genomeObject getLastObject(String chromosome, char strand) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).last();
        } else {
            return null;
        }
    }

    /**
     * Returns the last object contained on a specific chromosome.
     * 
     * @param chromosome
     *            String
     * @return genomeObject
     */
    public genomeObject getLastObject(String chromosome) {
        return getLastObject(chromosome, '+');
    }

    /**
     * Returns a SortedSet of genomeObjects contained on a given strand and
     * chromosome, between a start and end position. Notice that all objects in
     * the returned set will fit entirely within the start and end positions
     * specified as parameters.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     * @return SortedSet<genomeObject>
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public SortedSet<genomeObject> getSubSet(String chromosome, char strand,
            long startPosition, long endPosition) {
        // The bounds (start, start) and (end, end) select by start position under compareTo, and
        // the loop below drops objects whose end runs past endPosition. Example: with 10 and 20,
        // block 15..25 passes the bound and is then dropped, while 12..18 stays. The raw TreeSet
        // cast is there because the bounds are plain GenomicBlocks.
        if (containsChromosomeAndStrand(chromosome, strand)) {
            // copied so that filtering does not remove objects from the GenomeSet
            SortedSet<genomeObject> resultsSet = new TreeSet<genomeObject>(
                    ((TreeSet) _genome
                    .get(chromosome)
                    .get(strand))
                    .subSet(new GenomicBlock(startPosition, startPosition),
                            true,
                            new GenomicBlock(endPosition, endPosition), true));

            Iterator<genomeObject> setIt = resultsSet.iterator();
            while (setIt.hasNext()) {
                genomeObject currentObject = setIt.next();
                if (currentObject.getEndPosition() > endPosition) {
                    setIt.remove();
                }
            }

            return resultsSet;
        } else {
            // null means the chromosome or strand is absent; an empty set means nothing fits
            // inside the range.
            return null;
        }
    }

    /**
     * Returns a SortedSet of genomeObjects contained on the forward strand and
     * chromosome, between a start and end position. Notice that all objects in
     * the returned set will fit entirely within the start and end positions
     * specified as parameters.
     * 
     * @param chromosome
     *            String
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     * @return SortedSet<genomeObject>
     */
    public SortedSet<genomeObject> getSubSet(String chromosome,
            long startPosition, long endPosition) {
        return getSubSet(chromosome, '+', startPosition, endPosition);
    }

    /**
     * Returns a SortedSet of genomeObjects contained on a given strand and
     * chromosome, between a start and end position. Notice that all objects in
     * the returned set will overlap the start and end positions in some manner.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     * @return SortedSet<genomeObject>
     */
    public SortedSet<genomeObject> getOverlapSet(String chromosome, char strand,
            long startPosition, long endPosition) {
        // Returns null both for an absent chromosome or strand and for no overlap, never an empty
        // set.
        if (containsChromosomeAndStrand(chromosome, strand)) {
            if (_genomeObjectsCanOverlap) {
                return getOverlapSetObjectsOverlap(chromosome, strand,
                        startPosition, endPosition);
            } else {
                return getOverlapSetObjectsDoNotOverlap(chromosome, strand,
                        startPosition, endPosition);
            }
        } else {
            return null;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private SortedSet<genomeObject> getOverlapSetObjectsOverlap(
            String chromosome, char strand, long startPosition, long endPosition) {
        SortedSet<genomeObject> resultSet = new TreeSet<genomeObject>();
        // Scans every object starting at or before endPosition, from the lowest. With overlapping
        // objects, a long block that starts early can still reach the range.
        Iterator<genomeObject> objectIt = ((TreeSet) _genome.get(chromosome).get(strand))
                .headSet(new GenomicBlock(endPosition + 1, endPosition + 1), false)
                .iterator();

        while (objectIt.hasNext()) {
            genomeObject currentObject = objectIt.next();
            // The query range is built as a GenomicBlock and cast; overlaps only reads its start
            // and end.
            if (overlaps(currentObject, (genomeObject) new GenomicBlock(startPosition,
                    endPosition))) {
                resultSet.add(currentObject);
            }
        }

        if (resultSet.size() > 0)
            return resultSet;
        else
            return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private SortedSet<genomeObject> getOverlapSetObjectsDoNotOverlap(
            String chromosome, char strand, long startPosition, long endPosition) {
        SortedSet<genomeObject> resultSet = new TreeSet<genomeObject>();
        // Walks down from the last object starting at or before the end; stops at the first miss.
        // This only finds everything when objects do not overlap. In that case ends rise with
        // starts, so once one object ends before startPosition, all lower ones do too.
        Iterator<genomeObject> objectIt = ((TreeSet) _genome.get(chromosome).get(strand))
                .headSet(new GenomicBlock(endPosition + 1, endPosition + 1), false)
                .descendingIterator();

        while (objectIt.hasNext()) {
            genomeObject currentObject = objectIt.next();
            if (overlaps(currentObject, (genomeObject) new GenomicBlock(startPosition,
                    endPosition))) {
                resultSet.add(currentObject);
            } else {
                break;
            }
        }

        if (resultSet.size() > 0)
            return resultSet;
        else
            return null;
    }

    /**
     * Returns a SortedSet of genomeObjects contained on the forward strand and
     * chromosome, between a start and end position. Notice that all objects in
     * the returned set will overlap the start and end positions in some manner.
     * 
     * @param chromosome
     *            String
     * @param startPosition
     *            long
     * @param endPosition
     *            long
     * @return SortedSet<genomeObject>
     */
    public SortedSet<genomeObject> getOverlapSet(String chromosome,
            long startPosition, long endPosition) {
        return getOverlapSet(chromosome, '+', startPosition, endPosition);
    }

    /**
     * Returns a SortedSet of genomeObjects contained on a given strand and
     * chromosome whose start and end position overlaps the same position passed
     * to this method as an argument.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param position
     *            long
     * @return SortedSet<genomeObject>
     */
    public SortedSet<genomeObject> getOverlapSet(String chromosome, char strand,
            long position) {
        return getOverlapSet(chromosome, strand, position, position);
    }

    /**
     * Returns a SortedSet of genomeObjects contained on the forward strand and
     * chromosome whose start and end position overlaps the same position passed
     * to this method as an argument.
     * 
     * @param chromosome
     *            String
     * @param position
     *            long
     * @return SortedSet<genomeObject>
     */
    public SortedSet<genomeObject> getOverlapSet(String chromosome, long position) {
        return getOverlapSet(chromosome, '+', position);
    }

    /**
     * Returns the genomeObject object with the next higher starting position. A
     * null result is returned if there is no corresponding object.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     * @return genomeObject
     */
    public genomeObject getHigherObject(String chromosome, char strand,
            genomeObject object) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).higher(object);
        } else {
            return null;
        }
    }

    /**
     * Returns the genomeObject object on the forward strand with the next
     * higher starting position. A null result is returned if there is no
     * corresponding object.
     * 
     * @param chromosome
     *            String
     * @param object
     *            genomeObject
     * @return genomeObject
     */
    public genomeObject getHigherObject(String chromosome, genomeObject object) {
        return getHigherObject(chromosome, '+', object);
    }

    /**
     * Returns the genomeObject object with the next lower starting position. A
     * null result is returned if there is no corresponding object.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     * @return genomeObject
     */
    public genomeObject getLowerObject(String chromosome, char strand,
            genomeObject object) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).lower(object);
        } else {
            return null;
        }
    }

    /**
     * Returns the genomeObject object on the forward strand with the next lower
     * starting position. A null result is returned if there is no corresponding
     * object.
     * 
     * @param chromosome
     *            String
     * @param object
     *            genomeObject
     * @return genomeObject
     */
    public genomeObject getLowerObject(String chromosome, genomeObject object) {
        return getLowerObject(chromosome, '+', object);
    }

    /**
     * Endpoints are inclusive: 1..5 and 5..9 overlap, while 1..4 and 5..9 do not. The four tests
     * are symmetric, so argument order does not matter.
     */
    private boolean overlaps(genomeObject object1, genomeObject object2) {
        if (object1.getStartPosition() >= object2.getStartPosition()
                && object1.getStartPosition() <= object2.getEndPosition()
                || object1.getEndPosition() >= object2.getStartPosition()
                && object1.getEndPosition() <= object2.getEndPosition()
                || object2.getStartPosition() >= object1.getStartPosition()
                && object2.getStartPosition() <= object1.getEndPosition()
                || object2.getEndPosition() >= object1.getStartPosition()
                && object2.getEndPosition() <= object1.getEndPosition()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the parameter is a chromosome represented in the
     * GenomeSet.
     * 
     * @param chromosome
     *            String
     * @return boolean
     */
    public boolean containsChromosome(String chromosome) {
        return _genome.containsKey(chromosome);
    }

    /**
     * Returns true if the chromosome and the strand on it are represented in
     * the GenomeSet.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @return boolean
     */
    public boolean containsChromosomeAndStrand(String chromosome, char strand) {
        if (containsChromosome(chromosome)
                && _genome.get(chromosome).containsKey(strand)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the object is a genomic object located on the specified
     * chromosome and strand.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     * @return boolean
     */
    public boolean containsObject(String chromosome, char strand,
            genomeObject object) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).contains(object);
        } else {
            return false;
        }
    }

    /**
     * Returns true if the object is a genomic object located on the specified
     * chromosome and the forward strand.
     * 
     * @param chromosome
     *            String
     * @param object
     *            genomeObject
     * @return boolean
     */
    public boolean containsObject(String chromosome, genomeObject object) {
        return containsObject(chromosome, '+', object);
    }

    /**
     * Returns true if the position is contained between the start and end
     * positions of a genomic object located on the specified chromosome and
     * strand.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param position
     *            Long
     * @return boolean
     */
    public boolean overlapsObject(String chromosome, char strand, Long position) {
        SortedSet<genomeObject> overlapSet = getOverlapSet(chromosome, strand, position);
        // getOverlapSet returns null rather than an empty set, so the null check carries the
        // result.
        if (overlapSet != null && overlapSet.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the position is contained between the start and end
     * positions of a genomic object located on the specified chromosome and the
     * forward strand.
     * 
     * @param chromosome
     *            String
     * @param position
     *            Long
     * @return boolean
     */
    public boolean overlapsObject(String chromosome, Long position) {
        return overlapsObject(chromosome, '+', position);
    }

    /**
     * Returns the number of elements in the GenomeSet.
     * 
     * @return long
     */
    public long size() {
        // Recounted on every call by visiting every strand of every chromosome. Empty strand sets
        // add zero.
        long size = 0;
        Iterator<String> chromIt = getChromosomeSet().iterator();
        while (chromIt.hasNext()) {
            String currentChromosome = chromIt.next();
            Iterator<Character> strandIt = getStrandSet(currentChromosome)
                    .iterator();
            while (strandIt.hasNext()) {
                size = size
                        + getObjectSet(currentChromosome, strandIt.next())
                                .size();
            }
        }
        return size;
    }

    /**
     * Returns a set of Strings that represents all the chromosomes in the
     * GenomeSet.
     * 
     * @return Set<String>
     */
    public Set<String> getChromosomeSet() {
        // This is the map's live key view, so removing from it removes chromosomes from the
        // GenomeSet.
        return _genome.keySet();
    }

    /**
     * Returns a set of Characters specifying the strands existing on a
     * particular chromosome in the GenomeSet.
     * 
     * @param chromosome
     *            String
     * @return Set<Character>
     */
    public Set<Character> getStrandSet(String chromosome) {
        if (containsChromosome(chromosome)) {
            return _genome.get(chromosome).keySet();
        } else {
            return null;
        }
    }

    /**
     * Returns a set of genomicObjects located on a said strand of said
     * chromosome.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @return TreeSet<genomeObject>
     */
    public TreeSet<genomeObject> getObjectSet(String chromosome, char strand) {
        if (containsChromosomeAndStrand(chromosome, strand)) {
            // Returns the stored set itself, so changes made through it change the GenomeSet.
            return _genome.get(chromosome).get(strand);
        } else {
            return null;
        }
    }

    /**
     * Returns a set (on the forward strand) of genomicObjects located on said
     * chromosome.
     * 
     * @param chromosome
     *            String
     * @return TreeSet<genomeObject>
     */
    public TreeSet<genomeObject> getObjectSet(String chromosome) {
        return getObjectSet(chromosome, '+');
    }

    /**
     * Returns true if the objects can overlap somehow; false otherwise.
     * 
     * @return boolean
     */
    public boolean objectsCanOverlap() {
        return _genomeObjectsCanOverlap;
    }

    /**
     * Removes the object with this particular strand and chromosome from the
     * GenomeSet.
     * 
     * @param chromosome
     *            String
     * @param strand
     *            char
     * @param object
     *            genomeObject
     */
    public void remove(String chromosome, char strand, genomeObject object) {
        // A strand whose set becomes empty is dropped, and so is a chromosome left with no strand,
        // so getFirstObject and getLastObject then return null. The two puts store back the same
        // references.
        if (containsObject(chromosome, strand, object)) {
            TreeSet<genomeObject> strandMap = _genome.get(chromosome).get(
                    strand);
            strandMap.remove(object);

            TreeMap<Character, TreeSet<genomeObject>> chromosomeMap = _genome
                    .get(chromosome);
            chromosomeMap.put(strand, strandMap);

            _genome.put(chromosome, chromosomeMap);
            if (strandMap.isEmpty()) {
                chromosomeMap.remove(strand);
                if (chromosomeMap.isEmpty()) {
                    _genome.remove(chromosome);
                }
            }
        }
    }

    /**
     * Removes the object with this particular chromosome from the GenomeSet
     * (the forward strand).
     * 
     * @param chromosome
     *            String
     * @param object
     *            genomeObject
     */
    public void remove(String chromosome, genomeObject object) {
        remove(chromosome, '+', object);
    }

    @Override
    /**
     * Returns a GenomeSetIterator.
     */
    public Iterator<genomeObject> iterator() {
        return new GenomeSetIterator();
    }

}
