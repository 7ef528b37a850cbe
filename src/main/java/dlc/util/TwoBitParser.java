/*
 * Reads bases from a .2bit file, where each byte packs four bases at two bits each. The
 * constructor walks the header, the chromosome index and each chromosome's record, keeping its
 * length, its N and masked blocks as zero-based inclusive GenomicBlocks, and the file offset of
 * its packed bases. getSequence decodes a one-based range, overwrites N blocks, optionally
 * lowercases masked ones and reverse-complements for the minus strand; a cursor shared between
 * calls lets a later request further along the same chromosome skip the seek back to its start.
 */
package dlc.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TwoBitParser {

	/**
	 * Maps each strand to the base for each 2-bit code; the minus table holds complements, and
	 * getSequence reverses the result afterwards.
	 */
	private static final Map<Character, Character[]> _nucleotides;

	static {
		Map<Character, Character[]> initMap = new HashMap<Character, Character[]>();
		Character[] watsonNucleotides = { 'T', 'C', 'A', 'G' };
		initMap.put('+', watsonNucleotides);
		Character[] crickNucleotides = { 'A', 'G', 'T', 'C' };
		initMap.put('-', crickNucleotides);
		_nucleotides = Collections.unmodifiableMap(initMap);
	}

	// If this variable is true, then repeat regions are returned with
	// lowercase nucleotides.
	// If this variable is false (which is the default), then repeat regions
	// are returned like any other region.
	private boolean _maskRepeatRegions = false;

	private RandomAccessFile _inputFile;

	private HashMap<String, Long> _chromosomeLocations = new HashMap<String, Long>(
			26, 0.99f);
	private HashMap<String, Long> _chromosomeStartPositions = new HashMap<String, Long>(
			26, 0.99f);
	private HashMap<String, Long> _chromosomeLengths = new HashMap<String, Long>(
			26, 0.99f);

	/**
	 * Both sets forbid overlap, so their overlap queries scan down from the range end and stop at
	 * the first miss.
	 */
	private GenomeSet<GenomicBlock> _nBlockGenomeSet = new GenomeSet<GenomicBlock>(
			false);
	private GenomeSet<GenomicBlock> _maskedGenomeSet = new GenomeSet<GenomicBlock>(
			false);

	/**
	 * Cursor kept between getSequence calls; the base position is always a multiple of four and
	 * matches the file offset.
	 */
	private String _currentChromosome = "";
	private long _currentFilePosition = 0;
	private long _currentSequencePosition = 0;

	public TwoBitParser(String fileLocation, boolean maskRepeatRegions)
			throws IOException {
		_maskRepeatRegions = maskRepeatRegions;
		_inputFile = new RandomAccessFile(new File(fileLocation), "r");

		// reads in header
		readFourBytes();
		readFourBytes();
		// Only the third header word, the sequence count, is kept.
		long chromosomeCount = readFourBytes();
		readFourBytes();

		// reads in chromosome locations
		for (long i = 0; i < chromosomeCount; i++) {
			// Each index entry is a one-byte name length, the name, then the four-byte offset of
			// that chromosome's record.
			int nameLength = _inputFile.read();
			StringBuffer chromosomeName = new StringBuffer(nameLength);
			for (int j = 0; j < nameLength; j++) {
				chromosomeName.append((char) _inputFile.read());
			}
			_chromosomeLocations.put(chromosomeName.toString(),
					readFourBytes());

		}

		// fills in some more information about chromosomes
		for (Iterator<String> chromIt = _chromosomeLocations.keySet()
				.iterator(); chromIt.hasNext();) {
			String currentChromosome = chromIt.next();
			_inputFile.seek(_chromosomeLocations.get(currentChromosome));
			_chromosomeLengths.put(currentChromosome, readFourBytes());

			long blockCount = readFourBytes();
			long[] blockStarts = new long[(int) blockCount];
			for (int i = 0; i < blockCount; i++) {
				blockStarts[i] = readFourBytes();
			}

			// All sizes follow all starts, so each size is read as its block is built; start 10
			// with size 5 gives block 10..14.
			for (int i = 0; i < blockCount; i++) {
				_nBlockGenomeSet.add(
						currentChromosome,
						new GenomicBlock(blockStarts[i], blockStarts[i]
								+ readFourBytes() - 1));
			}

			blockCount = readFourBytes();
			blockStarts = new long[(int) blockCount];

			for (int i = 0; i < blockCount; i++) {
				blockStarts[i] = readFourBytes();

			}

			for (int i = 0; i < blockCount; i++) {
				_maskedGenomeSet.add(
						currentChromosome,
						new GenomicBlock(blockStarts[i], blockStarts[i]
								+ readFourBytes() - 1));

			}

			// The packed bases follow this reserved word.
			readFourBytes(); // ignored
			_chromosomeStartPositions.put(currentChromosome,
					_inputFile.getFilePointer());
		}
	}

	public TwoBitParser(String fileLocation) throws IOException {
		this(fileLocation, false);
	}

	public String getSequence(String chromosome, Character strand,
			long startPosition, long endPosition) throws Exception {
		// It's a lot easier to do everything in zero-based coordinates.
		startPosition--;
		endPosition--;

		if (_chromosomeStartPositions.containsKey(chromosome)) {
			if (endPosition >= startPosition && startPosition >= 0
					&& endPosition < _chromosomeLengths.get(chromosome)) {
				if (strand == '+' || strand == '-') {
					// The cursor is reused only on the same chromosome when not moving backwards;
					// otherwise it rewinds to the chromosome's first packed byte.
					if (chromosome.equals(_currentChromosome)
							&& startPosition >= _currentSequencePosition) {
					} else {
						_currentChromosome = chromosome;
						_inputFile
								.seek(_chromosomeStartPositions.get(chromosome));
						_currentFilePosition = _inputFile.getFilePointer();
						_currentSequencePosition = 0;
					}

					StringBuffer resultSequence = new StringBuffer(
							(int) (endPosition - startPosition + 1));

					// Skips whole bytes from the cursor, then sets it to the first base of the
					// byte holding startPosition. Example: cursor 0 and startPosition 10 seek two
					// bytes ahead and set the cursor to 8; that byte yields bases 8 to 11, of
					// which 10 and 11 are kept.
					_inputFile.seek(_currentFilePosition + (long) Math.floor(1.0
							* (startPosition - _currentSequencePosition) / 4));
					_currentSequencePosition = startPosition
							- (startPosition % 4);

					while (true) {
						int currentByte = _inputFile.read();

						// The first base of a byte sits in its top two bits, hence shifts of 6, 4,
						// 2 and 0.
						for (int i = 0; i < 8; i += 2) {
							if (_currentSequencePosition >= startPosition
									&& _currentSequencePosition <= endPosition) {
								resultSequence.append(_nucleotides.get(strand)[(currentByte >> (6 - i) & 3)]);
							}
							_currentSequencePosition++;
						}
						// Stopping after the byte holding endPosition leaves the cursor at the
						// next multiple of four.
						if (_currentSequencePosition > endPosition) {
							break;
						}
					}
					_currentFilePosition = _inputFile.getFilePointer();

					// overwrites bases with Ns
					if (_nBlockGenomeSet.getOverlapSet(chromosome,
							startPosition, endPosition) != null) {
						for (Iterator<GenomicBlock> nBlockIt = _nBlockGenomeSet
								.getOverlapSet(chromosome, startPosition,
										endPosition).iterator(); nBlockIt
								.hasNext();) {
							GenomicBlock currentBlock = nBlockIt.next();
							// Each block is clipped to the request and that slice filled with Ns;
							// block 5..20 against request 10..14 replaces result indices 0 to 4
							// with five Ns.
							resultSequence
									.replace(
											(int) (Math.max(currentBlock
													.getStartPosition(),
													startPosition) - startPosition),
											(int) (Math.min(currentBlock
													.getEndPosition(),
													endPosition)
													- startPosition + 1),
											stringOfNs(Math.min(
													currentBlock
															.getEndPosition(),
													endPosition)
															- startPosition
															- (Math
																	.max(currentBlock
																			.getStartPosition(),
																			startPosition) - startPosition) + 1));
						}
					}

					// lowercases repeat regions
					if (_maskRepeatRegions
							&& _maskedGenomeSet.getOverlapSet(chromosome,
									startPosition, endPosition) != null) {
						// Runs after the N step, so Ns inside repeats become lowercase.
						for (Iterator<GenomicBlock> maskedBlockIt = _maskedGenomeSet
								.getOverlapSet(chromosome, startPosition,
										endPosition).iterator(); maskedBlockIt
								.hasNext();) {
							GenomicBlock currentBlock = maskedBlockIt.next();
							resultSequence
									.replace(
											(int) (Math.max(currentBlock
													.getStartPosition(),
													startPosition) - startPosition),
											(int) (Math.min(currentBlock
													.getEndPosition(),
													endPosition)
													- startPosition + 1),
											resultSequence
													.substring(
															(int) (Math.max(
																	currentBlock
																			.getStartPosition(),
																	startPosition) - startPosition),
															(int) (Math
																	.min(currentBlock
																			.getEndPosition(),
																			endPosition)
																	- startPosition + 1))
													.toLowerCase());
						}
					}

					if (strand == '-') {
						resultSequence = resultSequence.reverse();
					}

					return resultSequence.toString();

				} else {
					throw new Exception("Invalid strand character!");
				}
			} else {
				throw new Exception(
						"Improper start and/or end coordinates");
			}
		} else {
			throw new Exception(chromosome
					+ " is not found in the .2bit file");
		}
	}

	private String stringOfNs(long length) {
		StringBuffer resultString = new StringBuffer();
		for (long i = 0; i < length; i++) {
			resultString.append('N');
		}
		return resultString.toString();
	}

	public void close() throws IOException {
		_inputFile.close();
	}

	private long readFourBytes() throws IOException {
		// Little-endian: the first byte is lowest, and the top byte is widened to long so values
		// from 2^31 up stay positive.
		return _inputFile.read() + (_inputFile.read() << 8)
				+ (_inputFile.read() << 16) + ((long) _inputFile.read() << 24);
	}

}
