package dlc.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Example of GenomeMap, AlignedRead and TSS. Reads tab-separated lines (chromosome, strand,
 * position, count), keeps one AlignedRead a position, then builds one TSS for each chromosome and
 * strand, trims it and prints chromosome, strand, start, end, mode, mode count, read count and
 * shape.
 */
public class TSSExample {

    public static void main(String[] args) throws Exception {
        GenomeMap<AlignedRead> reads = new GenomeMap<AlignedRead>();
        BufferedReader input = new BufferedReader(new FileReader(args[0]));
        String line;
        while ((line = input.readLine()) != null) {
            String[] fields = line.split("\t");
            char strand = fields[1].charAt(0);
            int position = Integer.parseInt(fields[2]);
            int count = Integer.parseInt(fields[3]);
            if (reads.containsPosition(fields[0], strand, position)) {
                reads.get(fields[0], strand, position).addToCount(count);
            } else {
                reads.put(fields[0], strand, position, new AlignedRead(fields[0], strand, position, count));
            }
        }
        input.close();

        for (String chromosome : reads.getChromosomeSet()) {
            for (char strand : reads.getStrandSet(chromosome)) {
                int first = reads.firstPosition(chromosome, strand).intValue();
                TSS tss = new TSS(chromosome, strand, first, first);
                for (long position : reads.getPositionSet(chromosome, strand)) {
                    tss.addRead(reads.get(chromosome, strand, position));
                    tss.extendEnd((int) position);
                }
                tss.trim();
                tss.calculateShape();
                System.out.println(tss.getChromosome() + "\t" + tss.getStrand() + "\t" + tss.getStart() + "\t"
                        + tss.getEnd() + "\t" + tss.getMode() + "\t" + tss.getModeCount() + "\t" + tss.getCount()
                        + "\t" + tss.getShape());
            }
        }
    }
}
