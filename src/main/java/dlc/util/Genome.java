package dlc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Nested sorted maps: chromosome, then strand as a Boolean, then location. Iteration follows
 * natural key order at every level.
 */
public class Genome<locationObject,genomeObject> {
    
    protected TreeMap<String,TreeMap<Boolean,TreeMap<locationObject,genomeObject>>> _genome = new TreeMap<String,TreeMap<Boolean,TreeMap<locationObject,genomeObject>>>();
    
    
    // Constructor
    public Genome() {
    }
    
    
    // Place a value in the Genome at a particular chromosome, strand, and specific location
    public void put (String chromosome, char strand, locationObject location, genomeObject value) {
    
        if (_genome.containsKey(chromosome)) {
            // Strand '+' is stored under true and every other character under false, so '-' and
            // '.' land in the same map.
            if (_genome.get(chromosome).containsKey(strand=='+')) {
                _genome.get(chromosome).get(strand=='+').put(location, value);
            } else {
                // Each strand map is created holding an entry, so firstKey and lastKey on it find
                // one.
                TreeMap<locationObject,genomeObject> tmpTreeMap = new TreeMap<locationObject,genomeObject>();
                tmpTreeMap.put(location, value);
                _genome.get(chromosome).put(strand=='+', tmpTreeMap);
            }
        } else {
            TreeMap<Boolean,TreeMap<locationObject,genomeObject>> tmpTreeMapA = new TreeMap<Boolean,TreeMap<locationObject,genomeObject>>();
            TreeMap<locationObject,genomeObject> tmpTreeMapB = new TreeMap<locationObject,genomeObject>();
            tmpTreeMapB.put(location, value);
            tmpTreeMapA.put(strand=='+', tmpTreeMapB);
            _genome.put(chromosome, tmpTreeMapA);
        }
        
    }
    
    
    // Retrieve a value from the Genome at a particular chromosome, strand, and specific location
    public genomeObject get (String chromosome, char strand, long location) {
        
        // The long location is boxed to Long for the lookup, so it matches only when
        // locationObject keys are Long.
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+') && _genome.get(chromosome).get(strand=='+').containsKey(location)) {
            return _genome.get(chromosome).get(strand=='+').get(location);
        } else {
            return null;
        }
        
    }
    
    
    // Retrieve an ArrayList of the values in the Genome at a particular chromosome, strand, and specific location
    public ArrayList<genomeObject> getRange (String chromosome, char strand, long startLocation, long endLocation) {

        ArrayList<genomeObject> resultList = new ArrayList<genomeObject>();
        
        // One entry per integer location, inclusive at both ends, with null where nothing is
        // stored. Start 10 and end 12 give three entries, and a start above the end gives an empty
        // list.
        for (long location=startLocation; location<=endLocation; location++)
        {
            resultList.add(get(chromosome, strand, location));
        }
        
        return resultList;
        
    }
    
    
    // Retrieve the first (earliest) location along a particular chromosome and strand
    public locationObject firstLocation (String chromosome, char strand) {
        
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {
            return _genome.get(chromosome).get(strand=='+').firstKey();
        } else {
            return null;
        }
        
    }
    
    
    // Retrieve the last (latest) location along a particular chromosome and strand
    public locationObject lastLocation (String chromosome, char strand) {
        
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {
            return _genome.get(chromosome).get(strand=='+').lastKey();
        } else {
            return null;
        }
        
    }

    
    // Retrieve the full Set of chromosomes in the Genome
    public Set<String> getChromosomeSet () {

        // This is a live view of the map's keys: later puts show through, and removing from it
        // removes the chromosome.
        return _genome.keySet();
        
    }
    

    // Retrieve the full Set of strands along a particular chromosome
    public Set<Character> getStrandSet (String chromosome) {
        
        if (_genome.containsKey(chromosome)) {
        
            // The false key is reported as '-', whatever character was passed to put. The set is a
            // fresh copy.
            HashMap<Character,Boolean> result = new HashMap<Character,Boolean>();
        
            if (_genome.get(chromosome).containsKey(true)) {
                result.put('+',true);
            }
        
            if (_genome.get(chromosome).containsKey(false)) {
                result.put('-',true);
            }
        
            return result.keySet();
            
        } else {
            return null;
        }
        
    }
    
    
    // Retrieve the full Set of locations along a particular chromosome and strand
    public Set<locationObject> getLocationSet (String chromosome, char strand) {
        
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {
            // This is a live view of the keys, so changes to this Genome show through.
            return _genome.get(chromosome).get(strand=='+').keySet();
        } else {
            return null;
        }
        
    }
    
    
    // Retrieve the full Set of locations along a particular chromosome and strand within the specified range
    public Set<locationObject> getLocationRangeSet (String chromosome, char strand, locationObject startLocation, locationObject endLocation) {

        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {
            // Both ends are inclusive and the result is a live view. TreeMap throws
            // IllegalArgumentException when the start lies above the end.
            return _genome.get(chromosome).get(strand=='+').subMap(startLocation, true, endLocation, true).keySet();
        } else {
            return null;
        }

    }


    // Return a boolean indicating if the Genome contains information for the specified chromosome
    public boolean containsChromosome (String chromosome) {
        
        return _genome.containsKey(chromosome);
        
    }
    
    
    // Return a boolean indicating if the Genome contains information for the specified location
    public boolean containsLocation (String chromosome, char strand, locationObject location) {
        
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+') && _genome.get(chromosome).get(strand=='+').containsKey(location)) {
            return true;
        } else {
            return false;
        }
        
    }


    // Returns the location right after (to the right of) the one specified
    public locationObject higherLocation (String chromosome, char strand, locationObject location) {
    
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {

            // Returns the nearest key strictly greater than location, or null when none is higher.
            return _genome.get(chromosome).get(strand=='+').higherKey(location);
        
        } else {
            return null;
        }

    }


    // Returns the location right before (to the left of) the one specified
    public locationObject lowerLocation (String chromosome, char strand, locationObject location) {
        
        if (_genome.containsKey(chromosome) && _genome.get(chromosome).containsKey(strand=='+')) {
            
            // Returns the nearest key strictly less than location, or null when none is lower.
            return _genome.get(chromosome).get(strand=='+').lowerKey(location);
            
        } else {
            return null;
        }

    }
    
    
    public long size ()
    {
        // Counts stored entries across all chromosomes and both strand keys.
        long size = 0;
        
        Iterator<String> chromIt = _genome.keySet().iterator();
        
        while (chromIt.hasNext())
        {
            String currentChromosome = chromIt.next();
            
            Iterator<Boolean> strandIt = _genome.get(currentChromosome).keySet().iterator();
            
            while (strandIt.hasNext())
            {
                size += _genome.get(currentChromosome).get(strandIt.next()).size();
            }
        }
        
        return size;
    }
    
}
