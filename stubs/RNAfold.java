import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for RNAfold (ViennaRNA); it is not the real folder and has no thermodynamic model.
 * It reads one sequence a line from standard input, ignores its options, and folds each sequence
 * with a small dynamic programme: G-C, A-U and G-U pairs (T read as U), no lonely pairs, a score
 * for each stacked pair from the weights of its two pairs, a penalty for opening each helix, and
 * at least 3 unpaired bases closing a hairpin. It prints the sequence, then the best structure as
 * RNAfold prints its centroid: "structure { energy d=0.00}", the energy derived from the score.
 */
public class RNAfold
{
    private static final int HELIX_PENALTY = 20;
    private static final int IMPOSSIBLE = Integer.MIN_VALUE / 4;

    private final String _sequence;
    /**
     * _stacked[i][j]: best score of i..j with i paired to j and i+1 paired to j-1.
     */
    private final int[][] _stacked;
    /**
     * _best[i][j]: best score of i..j with no constraint; 0 for an empty range.
     */
    private final int[][] _best;

    public static void main(String[] args)
        throws Exception
    {
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = input.readLine()) != null)
        {
            RNAfold fold = new RNAfold(line.trim());
            System.out.println(line.trim());
            System.out.println(fold.structure() + " { " + String.format(Locale.ROOT, "%.2f", fold.energy()) + " d=0.00}");
        }
    }

    public RNAfold(String sequence)
    {
        _sequence = sequence.toUpperCase().replace('T', 'U');
        int length = _sequence.length();
        _stacked = new int[length + 1][length + 1];
        _best = new int[length + 1][length + 1];
        for(int span = 1; span < length; span++)
        {
            for(int i = 0; i + span < length; i++)
            {
                int j = i + span;
                _stacked[i][j] = IMPOSSIBLE;
                if(span >= 6 && weight(i, j) > 0 && weight(i + 1, j - 1) > 0)
                {
                    _stacked[i][j] = weight(i, j) + weight(i + 1, j - 1) + Math.max(_stacked[i + 1][j - 1], innermost(i + 1, j - 1));
                }
                _best[i][j] = _best[i][j - 1];
                for(int k = i; k < j; k++)
                {
                    _best[i][j] = Math.max(_best[i][j], outside(i, k) + _stacked[k][j] - HELIX_PENALTY);
                }
            }
        }
    }

    /**
     * G-C weighs most, then A-U, then G-U; 0 for bases that cannot pair.
     */
    private int weight(int i, int j)
    {
        String pair = "" + _sequence.charAt(i) + _sequence.charAt(j);
        if(pair.equals("GC") || pair.equals("CG"))
        {
            return 3;
        }
        if(pair.equals("AU") || pair.equals("UA"))
        {
            return 2;
        }
        if(pair.equals("GU") || pair.equals("UG"))
        {
            return 1;
        }
        return 0;
    }

    /**
     * Score inside i paired to j when i+1 and j-1 do not stack on it: a hairpin loop of at least
     * 3 bases, or a loop holding further helices.
     */
    private int innermost(int i, int j)
    {
        return j - i - 1 >= 3 ? _best[i + 1][j - 1] : IMPOSSIBLE;
    }

    private int outside(int i, int k)
    {
        return k > i ? _best[i][k - 1] : 0;
    }

    public double energy()
    {
        return _sequence.length() < 2 || _best[0][_sequence.length() - 1] == 0 ? 0 : -_best[0][_sequence.length() - 1] / 3.0;
    }

    public String structure()
    {
        char[] structure = new char[_sequence.length()];
        Arrays.fill(structure, '.');
        if(_sequence.length() > 1)
        {
            traceBest(0, _sequence.length() - 1, structure);
        }
        return new String(structure);
    }

    private void traceBest(int i, int j, char[] structure)
    {
        while(j > i && _best[i][j] != 0)
        {
            if(_best[i][j] == _best[i][j - 1])
            {
                j--;
                continue;
            }
            for(int k = i; k < j; k++)
            {
                if(_best[i][j] == outside(i, k) + _stacked[k][j] - HELIX_PENALTY)
                {
                    traceStacked(k, j, structure);
                    j = k - 1;
                    break;
                }
            }
        }
    }

    private void traceStacked(int i, int j, char[] structure)
    {
        while(true)
        {
            structure[i] = '(';
            structure[j] = ')';
            if(_stacked[i][j] - weight(i, j) - weight(i + 1, j - 1) == _stacked[i + 1][j - 1])
            {
                i++;
                j--;
                continue;
            }
            structure[i + 1] = '(';
            structure[j - 1] = ')';
            traceBest(i + 2, j - 2, structure);
            return;
        }
    }
}
