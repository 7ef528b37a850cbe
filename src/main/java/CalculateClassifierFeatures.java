/*
 * Turns a candidate list into feature rows in two passes. The first loop fetches each candidate's
 * sequence from the 2bit genome and sets its mature as offsets into that sequence. It then queues
 * the candidate for folding on a thread pool and stores it, with its input fields, at the same
 * index of two parallel lists. Only after the pool has drained does the second loop trim, query
 * the BAM for reads and compute features, so no fold result is read before it exists.
 */
import dlc.util.TwoBitParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecordIterator;

/**
 * Program start. Reads candidate precursors (name, chromosome, strand, start, end, mature start,
 * mature end; tab-separated, 1-based inclusive genomic coordinates), folds them all on a thread
 * pool, then in input order trims each to its hairpin and prints its classifier features as one
 * CSV row. A candidate that fails is reported on standard error and the next one follows.
 */
public class CalculateClassifierFeatures
{
    public static void main(String[] args)
        throws Exception
    {
        // All six arguments are positional; with fewer than six the program exits with status 1
        // before opening any file.
        if(args.length < 6)
        {
            System.err.println("CalculateClassifierFeatures <RNAfold> <genome.2bit> <reads.bam> <candidates> <readsAreCollapsed> <minimumNumberOfReadsForMature>");
            System.exit(1);
        }
        TwoBitParser genome = new TwoBitParser(args[1]);
        SAMFileReader reader = new SAMFileReader(new File(args[2]));
        boolean readsAreCollapsed = Boolean.parseBoolean(args[4]);
        int minimumNumberOfReadsForMature = Integer.parseInt(args[5]);
        ArrayList<PutativePremiRNA> candidates = new ArrayList<PutativePremiRNA>();
        ArrayList<String[]> candidateFields = new ArrayList<String[]>();
        // One folding thread for each available processor; candidates are queued while the file is
        // still being read.
        ExecutorService foldingPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        BufferedReader candidateReader = new BufferedReader(new FileReader(args[3]));
        String line;
        while((line = candidateReader.readLine()) != null)
        {
            String[] fields = line.split("\t");
            char strand = fields[2].charAt(0);
            long start = Long.parseLong(fields[3]);
            long end = Long.parseLong(fields[4]);
            long matureStart = Long.parseLong(fields[5]);
            long matureEnd = Long.parseLong(fields[6]);
            PutativePremiRNA candidate = new PutativePremiRNA(start, end);
            candidate.setName(fields[0]);
            candidate.setRNAfoldLocation(args[0]);
            try
            {
                // A failed lookup, such as a chromosome absent from the 2bit file, skips the
                // candidate before it joins either list, so both lists keep the same indices.
                candidate.setSequence(genome.getSequence(fields[1], strand, start, end));
            }
            catch(Exception e)
            {
                System.err.println(fields[0] + ": " + e.getMessage());
                continue;
            }
            // Offsets into the sequence, converted as calculateClassifierFeatures converts reads.
            if(strand == '+')
            {
                // On '+' offsets count forward from start: start 1000 and mature 1004..1025 give
                // offsets 4..25.
                candidate.setMature((int)(matureStart - start), (int)(matureEnd - start));
            }
            else
            {
                // On '-' the sequence runs from end downward, so offsets count back from end and
                // the mature's genomic end becomes its first offset: end 1057 and mature
                // 1032..1053 give offsets 4..25.
                candidate.setMature((int)(end - matureEnd), (int)(end - matureStart));
            }
            candidates.add(candidate);
            candidateFields.add(fields);
            foldingPool.execute(candidate);
        }
        candidateReader.close();
        foldingPool.shutdown();
        // Blocks until every queued fold has run; the loop below reads fold results and must not
        // start earlier.
        foldingPool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        for(int i = 0; i < candidates.size(); i++)
        {
            PutativePremiRNA candidate = candidates.get(i);
            String chromosome = candidateFields.get(i)[1];
            char strand = candidateFields.get(i)[2].charAt(0);
            try
            {
                // A candidate with a star is trimmed first; the second check then reports and
                // skips any candidate still without a star at that point, including one that never
                // had one.
                if(candidate.getMaturemiRNAstar() != null)
                {
                    candidate.trimToJustHairpin(strand);
                }
                if(candidate.getMaturemiRNAstar() == null)
                {
                    System.err.println(candidate.getName() + ": no star found");
                    continue;
                }
                // The query uses the candidate's positions after trimming, so only reads
                // overlapping the hairpin are fetched; the casts require positions that fit in an
                // int.
                SAMRecordIterator records = reader.queryOverlapping(chromosome, (int)candidate.getStartPosition(), (int)candidate.getEndPosition());
                try
                {
                    candidate.calculateClassifierFeatures(records, readsAreCollapsed, strand, minimumNumberOfReadsForMature);
                }
                finally
                {
                    // Closed even when feature calculation throws, so the next candidate can open
                    // a new query on the same reader.
                    records.close();
                }
                System.out.println(candidate);
            }
            catch(Exception e)
            {
                // Any failure in trimming or feature calculation, such as NotEnoughReads, is
                // reported under the candidate's name, and the loop goes on to the next candidate.
                System.err.println(candidate.getName() + ": " + e.getMessage());
            }
        }
        reader.close();
        genome.close();
    }
}
