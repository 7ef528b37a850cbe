/*
 * Records a read site by chromosome, strand and position with a count, while a class-wide static
 * total adds every count passed to any instance through the constructor or addToCount, so
 * getTotalCount returns the same sum from every instance.
 */
package dlc.util;

public class AlignedRead {
    
    protected String   _chromosome;
    protected char     _strand;
    protected int      _position;
    protected int      _count      = 0;

    protected static int _totalCount = 0;
    

    // Constructor
    public AlignedRead (String chromosome, Character strand, int position, int count) {
        _chromosome        = chromosome;
        _strand            = strand;
        _position          = position;
        _count             = count;

	_totalCount += _count;
    }


    String getChromosome () {
        return _chromosome;
    }


    char getStrand () {
        return _strand;
    }


    int getPosition () {
        return _position;
    }


    void addToCount (int count) {
        _count += count;
	_totalCount += count;
    }


    int getCount () {
	return _count;
    }


    int getTotalCount () {
	return _totalCount;
    }
    
}
