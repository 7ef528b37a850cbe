/*
 * Stores objects in a three-level sorted index of chromosome name, then strand character, then
 * long position, with a TreeMap at each level so keys come back in ascending order. put builds a
 * missing chromosome or strand level only together with its first entry, so a strand map never
 * starts empty. Lookups first check that the chromosome and strand exist and return null or false
 * when a level is absent, and overloads without a strand use '+'. The inner iterator walks
 * chromosomes, then strands, then positions in that sorted order and stops on the size counted
 * when it was created.
 */
package dlc.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class GenomeMap<genomeObject> implements Iterable<genomeObject> {

    /**
     * Chromosomes sort as strings, strands by character code so '+' comes before '-', and
     * positions numerically.
     */
    private TreeMap<String,TreeMap<Character,TreeMap<Long,genomeObject>>> _genome;

    public GenomeMap() {
        _genome = new TreeMap<String,TreeMap<Character,TreeMap<Long,genomeObject>>>();
    }

    /**
     * An object already stored at the same chromosome, strand and position is replaced, because
     * TreeMap.put overwrites the value of an existing key.
     */
    public void put(String chromosome, char strand, long position, genomeObject object) {

        // chromosome and strand already exist so place the object
        if(containsChromosomeAndStrand(chromosome, strand)) {
            _genome.get(chromosome).get(strand).put(position, object);
        }
        // make a new strand
        else if(containsChromosome(chromosome)) {
            _genome.get(chromosome).put(strand, newStrand(position, object));
        }
        else { // make a new chromosome
            _genome.put(chromosome, newChromosome(strand, position, object));
        }
    }

    public void put(String chromosome, long position, genomeObject object) {
        put(chromosome, '+', position, object);
    }


    /**
     * The new strand level holds its first entry from the start, which getFirstObject,
     * getLastObject and the iterator rely on to find at least one key.
     */
    private TreeMap<Long,genomeObject> newStrand(long position, genomeObject object) {
        TreeMap<Long,genomeObject> resultMap = new TreeMap<Long,genomeObject>();
        resultMap.put(position, object);
        return resultMap;
    }


    private TreeMap<Character,TreeMap<Long,genomeObject>> newChromosome(char strand, long position, genomeObject object) {
        TreeMap<Character,TreeMap<Long,genomeObject>> resultMap = new TreeMap<Character,TreeMap<Long,genomeObject>>();
        resultMap.put(strand, newStrand(position, object));
        return resultMap;
    }

    /**
     * firstEntry is not null here, because strand maps are only created holding an entry and the
     * iterator's remove drops a strand once it is emptied.
     */
    public genomeObject getFirstObject(String chromosome, char strand) {
	if(containsChromosomeAndStrand(chromosome,strand)) {
	    return _genome.get(chromosome).get(strand).firstEntry().getValue();
	}
	return null;
    }

    public genomeObject getFirstObject(String chromosome) {
	return getFirstObject(chromosome,'+');
    }

    public genomeObject getLastObject(String chromosome, char strand) {
	if(containsChromosomeAndStrand(chromosome,strand)) {
	    return _genome.get(chromosome).get(strand).lastEntry().getValue();
	}
	return null;
    }

    public genomeObject getLastObject(String chromosome) {
	return getLastObject(chromosome,'+');
    }

    /**
     * A null result means either that the position is absent or that null was stored there.
     */
    public genomeObject get(String chromosome, char strand, long position) {
        if(containsPosition(chromosome, strand, position)) {
            return _genome.get(chromosome).get(strand).get(position);
        }
        return null;
    }

    /**
     * Both ends of the range are inclusive: with positions 5, 10 and 20 stored, a range of 5 to 10
     * returns the objects at 5 and 10, in that order. Null is returned instead of an empty list
     * when nothing falls in the range or the strand is absent, and TreeMap.subMap throws
     * IllegalArgumentException when startPosition is greater than endPosition.
     */
    public ArrayList<genomeObject> getSubSet(String chromosome, char strand, long startPosition, long endPosition) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            ArrayList<genomeObject> resultList = new ArrayList<genomeObject>();
            Iterator<Long> posIt = _genome.get(chromosome).get(strand).subMap(startPosition, true, endPosition, true).keySet().iterator();
            while(posIt.hasNext()) {
                resultList.add(_genome.get(chromosome).get(strand).get(posIt.next()));
            }

            if(resultList.size()>0)
                return resultList;
            return null;
        }
        return null;
    }

    public ArrayList<genomeObject> getSubSet(String chromosome, long startPosition, long endPosition) {
        return getSubSet(chromosome, '+', startPosition, endPosition);
    }

    public TreeMap<Long,genomeObject> getSubMap(String chromosome, char strand, long startPosition, long endPosition) {
	if(containsChromosomeAndStrand(chromosome, strand)) {
	    TreeMap<Long,genomeObject> resultMap = new TreeMap<Long,genomeObject>();
	    // The entries are copied into a new map, so adding or removing keys in the result leaves
	    // this GenomeMap unchanged.
	    resultMap.putAll(_genome.get(chromosome).get(strand).subMap(startPosition, true, endPosition, true));
	    if(resultMap.size()>0) {
		return resultMap;
	    }
	    return null;
	}
	return null;
    }

    public TreeMap<Long,genomeObject> getSubMap(String chromosome, long startPosition, long endPosition) {
	return getSubMap(chromosome, '+', startPosition, endPosition);
    }

    /**
     * Sums the number of positions over every chromosome and strand, walking all levels again on
     * each call.
     */
    public long size() {
        long resultSize = 0;
        Iterator<String> chromIt = getChromosomeSet().iterator();
	Iterator<Character> strandIt;
        while(chromIt.hasNext()) {
            String chromosome=chromIt.next();
            strandIt = getStrandSet(chromosome).iterator();
            while(strandIt.hasNext()) {
                resultSize += getPositionSet(chromosome, strandIt.next()).size();
            }
        }
        return resultSize;
    }

    public Long firstPosition(String chromosome, char strand) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).firstKey();
        }
        return null;
    }

    public Long firstPosition(String chromosome) {
        return firstPosition(chromosome, '+');
    }

    public Long lastPosition(String chromosome, char strand) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).lastKey();
        }
        return null;
    }

    public Long lastPosition(String chromosome) {
        return lastPosition(chromosome, '+');
    }

    public Long higherPosition(String chromosome, char strand, long position) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            // Nearest stored position strictly above the given one, or null when there is none.
            return _genome.get(chromosome).get(strand).higherKey(position);
        }
        return null;
    }

    public Long higherPosition(String chromosome, long position) {
        return higherPosition(chromosome, '+', position);
    }

    public Long lowerPosition(String chromosome, char strand, long position) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            // Nearest stored position strictly below the given one, or null when there is none.
            return _genome.get(chromosome).get(strand).lowerKey(position);
        }
        return null;
    }

    public Long lowerPosition(String chromosome, long position) {
        return lowerPosition(chromosome, '+', position);
    }

    /**
     * This is the backing key-set view, so removing a name through it also removes that chromosome
     * and all its strands.
     */
    public Set<String> getChromosomeSet() {
        return _genome.keySet();
    }

    public Set<Character> getStrandSet(String chromosome) {
        if(containsChromosome(chromosome)) {
            return _genome.get(chromosome).keySet();
        }
        return null;
    }

    public Set<Long> getPositionSet(String chromosome, char strand) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).keySet();
        }
        return null;
    }

    public Set<Long> getPositionSet(String chromosome) {
        return getPositionSet(chromosome, '+');
    }

    public boolean containsChromosome(String chromosome) {
        return _genome.containsKey(chromosome);
    }

    public boolean containsChromosomeAndStrand(String chromosome, char strand) {
        if(containsChromosome(chromosome) && _genome.get(chromosome).containsKey(strand)) {
            return true;
        }
        return false;
    }

    public boolean containsPosition(String chromosome, char strand, long position) {
        if(containsChromosomeAndStrand(chromosome, strand)) {
            return _genome.get(chromosome).get(strand).containsKey(position);
        }
        return false;
    }

    public boolean containsPosition(String chromosome, long position) {
        return containsPosition(chromosome, '+', position);
    }

    /**
     * Same result as containsPosition, kept under a second name.
     */
    public boolean containsLocation(String chromosome, char strand, long position) {
	return containsPosition(chromosome,strand,position);
    }

    public boolean containsLocation(String chromosome, long position) {
	return containsPosition(chromosome,'+',position);
    }

    // Iterable<genomeObject> methods
    @Override
    public Iterator<genomeObject> iterator() {
        return new GenomeMapIterator();
    }

    /**
     * The end of iteration is decided by comparing counter with the size snapshot, not by asking
     * the nested iterators whether they have more.
     */
    class GenomeMapIterator implements Iterator<genomeObject> {

	long size;
	long counter;
	String chromosome;
	char strand;
	long position;
	Iterator<String> chromIt;
        Iterator<Character> strandIt;
        Iterator<Long> posIt;


	GenomeMapIterator() {
	    // size is fixed here, so entries added through put after this point do not extend the
	    // iteration.
	    size = size();
	    counter=0;
	    chromIt = getChromosomeSet().iterator();
	    // With an empty map the nested iterators are left unset and only the chromosome iterator
	    // is created.
	    if(size>0) {
		chromosome = chromIt.next();
		strandIt = getStrandSet(chromosome).iterator();
		strand = strandIt.next();		
		posIt = getPositionSet(chromosome, strand).iterator();
	    }
	}

	@Override
	public genomeObject next() {
	    // Counted before the lookup, so hasNext already reflects the object this call returns.
	    counter++;	// increment count of how many objects iterated through
	    // current strand is done so get next strand
	    if(!posIt.hasNext()) {
		// current chromosome is done so get next chromsome
		if(!strandIt.hasNext()) {
		    chromosome = chromIt.next();
		    strandIt = getStrandSet(chromosome).iterator();
		}
		strand = strandIt.next();
		posIt = getPositionSet(chromosome, strand).iterator();
	    }
	    // The value is looked up again by its key through get rather than read from an entry.
	    return get(chromosome,strand,posIt.next());
	}

	@Override
	public void remove() {
	    // Removes the entry from the backing map through the key-set iterator, then the strand and
	    // chromosome it empties, so every strand map still holds a position. Size and counter stay
	    // as they were, so hasNext still ends on the original count.
	    posIt.remove();
	    if(getPositionSet(chromosome, strand).isEmpty()) {
		strandIt.remove();
		if(getStrandSet(chromosome).isEmpty()) {
		    chromIt.remove();
		}
	    }
	}

	@Override 
	public boolean hasNext() {
	    // With a size of 3, this returns true before the first, second and third calls to next and
	    // false after the third.
	    if(counter < size) {
		return true;
	    }
	    return false;
	}
    }

}
