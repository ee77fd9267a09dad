/*
 * Unpacks a tar archive from a resettable input stream into a target folder and gunzips any entry
 * whose name ends in .gz. extractStream takes the archive length from available() and passes it to
 * extractArchive, which walks the 512-byte header blocks. The readName, readSize and readType
 * helpers and extractFile each skip forward from the stream's reset position and call reset
 * afterwards, so every offset counts from that position. Failures are reported through a false
 * return and the shared static lastError.
 */
package com.sydalio.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import localization.sydalio.StringBuilders;
import localization.AppLog;

public class TarExtractor {

	/**
	 * Static, so all extractions share it; extractFile sets NO_MEMORY_LEFT when gunzip fails, and
	 * extractStream sets PARSING_ERROR on other failures without overwriting NO_MEMORY_LEFT.
	 */
	public static ErrorCode lastError = ErrorCode.NO_ERROR;

	public enum ErrorCode {
		NO_MEMORY_LEFT,
		PARSING_ERROR,
		NO_ERROR
	}

	private static final int blockSize = 512;
	private static final int archiveFileLimit = 2048;
	/**
	 * Chunk size for copying entry data: 2048 * 25 = 51200 bytes.
	 */
	private static final int parsingBlockSize = archiveFileLimit * 25;

	public static byte[] readBlock(InputStream stream, int start, int length) throws IOException {
		// The one extra byte stays zero, so the NUL scans in readName and readSize always stop
		// inside the array.
		byte[] block = new byte[length + 1];
		Arrays.fill(block, (byte) 0);
		stream.skip(start);
		stream.read(block, 0, length);
		stream.reset();
		return block;
	}

	public static String readName(InputStream stream, int start) throws IOException {
		int length = 0;
		int offset = 0;
		// The name field is the first 100 bytes of the header, cut at the first zero byte.
		byte[] block = readBlock(stream, start + offset, 100 /* length */);
		final Charset charset = Charset.forName("UTF-8");
		while (length < block.length && block[length] != 0) length++;
		return new String(block, offset, length, charset);
	}

	public static int readSize(InputStream stream, int start) throws IOException, NumberFormatException {
		int length = 0;
		int offset = 124;
		byte[] block = readBlock(stream, start + offset, 12 /* length */);
		final Charset charset = Charset.forName("UTF-8");
		while (length < block.length && block[length] != 0) length++;
		// The size field is 12 bytes at header offset 124, written in octal: "00000001750" parses
		// to 1000. A non-octal field throws NumberFormatException.
		return Integer.parseInt(new String(block, 0, length, charset).trim(), 8);
	}

	public static byte readType(InputStream stream, int start) throws IOException {
		byte buffer = 0;
		// The type flag is the single byte at header offset 156.
		stream.skip(start + 156 /* offset */);
		buffer = (byte) stream.read();
		stream.reset();
		return buffer;
	}

	private static boolean isWithinTarget(String targetPath, String path) throws IOException {
		// Both paths are canonicalized, so .. segments and symbolic links are resolved before the
		// comparison.
		String base = new File(targetPath + File.separator).getCanonicalPath();
		String resolved = new File(path).getCanonicalPath();
		// Comparing against base plus a separator stops a sibling such as /data/out2 from matching
		// the base /data/out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return resolved.equals(base) || resolved.startsWith(prefix);
	}

	public static void gunzip(final File archive) throws IOException {
		FileInputStream fin = new FileInputStream(archive);
		GZIPInputStream gzin = new GZIPInputStream(fin);
		String newFileName = archive.getAbsolutePath();
		// The output path drops the last extension, so a.json.gz becomes a.json.
		newFileName = newFileName.substring(0, newFileName.lastIndexOf("."));
		byte[] buffer = new byte[archiveFileLimit * 25];
		int offset;
		FileOutputStream out = new FileOutputStream(newFileName);
		while ((offset = gzin.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, offset);
		}
		out.close();
		gzin.close();
	}

	public static void extractFile(InputStream stream, final int start, int length, final String name) throws IOException {
		File extractionFile = new File(name);
		// Any existing file is replaced; if createNewFile still fails, nothing is written.
		if (extractionFile.exists()) {
			extractionFile.delete();
		}
		if (extractionFile.createNewFile()) {
			FileOutputStream out = new FileOutputStream(extractionFile);

			int offset = start;
			// Copies the data in 51200-byte chunks, and each read skips from the reset position to
			// the running offset. For example, a length of 120000 gives two full chunks and a
			// final read of 17600 bytes.
			while (length > parsingBlockSize) {
				byte[] buffer = new byte[parsingBlockSize];
				stream.skip(offset);
				stream.read(buffer, 0, parsingBlockSize);
				stream.reset();
				out.write(buffer);
				length -= parsingBlockSize;
				offset += parsingBlockSize;
			}
			byte[] buffer = new byte[length];
			stream.skip(offset);
			stream.read(buffer, 0, length);
			stream.reset();
			out.write(buffer);
			out.close();

			if (name.endsWith(".gz")) {
				try {
					gunzip(extractionFile);
				} catch (IOException e) {
					lastError = ErrorCode.NO_MEMORY_LEFT;
					// Rethrown so that extractStream reports failure while lastError keeps
					// NO_MEMORY_LEFT.
					throw e;
				}

				// remove the .gz once it has been unpacked
				extractionFile.delete();
			}
		}
	}

	public static boolean extractArchive(String targetPath, InputStream stream, int length, Context context, boolean keepExisting) throws IOException, NumberFormatException {
		int block = 0;
		byte type;
		int size;
		// block is a byte offset into the stream. jump counts the 512-byte blocks to advance and
		// starts at 1, for the header itself.
		while (block < length) {
			type = readType(stream, block);
			int jump = 1;
			//Unsupported Types: Link(1), Symbolic Link(2), character Special(3), Block Special(4), FIFO(6), Reserved(7)
			switch (type) {
				case '0':
					String entryName = readName(stream, block);
					if (entryName.startsWith("./")) entryName = entryName.substring(2);
					String name = StringBuilders.of(targetPath).append(File.separator).append(entryName).toString();
					size = readSize(stream, block);
					if (!isWithinTarget(targetPath, name)) {
						AppLog.error("Error 107 - Archive entry outside target folder - %s", name);
						// The entry's data blocks are still skipped, so the next header stays
						// aligned.
						if (size > 0) jump += (int) ((double) (size - 1) / (double) blockSize) + 1;
						break;
					}
					if (size == 0) {
						AppLog.error("Error 104 - Archive empty_file - %s", name);
						File file = new File(name);
						file.createNewFile();
					} else {
						// Adds the data blocks, rounded up. For size 1000, 999/512 = 1 plus 1
						// gives 2, so jump is 3 and block advances 1536 bytes.
						jump += (int) ((double) (size - 1) / (double) blockSize) + 1;
						boolean skipExtraction = false;
						// With keepExisting, an entry inside a subfolder is skipped if its file
						// already exists. A .gz entry is also skipped when its unpacked file
						// exists or isLanguageDeleted holds for the base name before its first
						// dot; for target/de/strings.json.gz that base name is strings.
						if (keepExisting && entryName.contains("/")) {
							skipExtraction = new File(name).exists();
							if (name.endsWith(".gz")) {
								File extractionFile = new File(name.substring(0, name.lastIndexOf(".")));
								skipExtraction = skipExtraction || extractionFile.exists();
								String baseName = extractionFile.getName();
								int dot = baseName.indexOf('.');
								if (SettingsCache.isLanguageDeleted(context, dot < 0 ? baseName : baseName.substring(0, dot))) {
									skipExtraction = true;
								}
							}
						} else if (entryName.startsWith(".")) skipExtraction = true;
						// When the keepExisting branch does not apply (keepExisting is off or the
						// entry is top-level), a name starting with a dot is not extracted.
						if (!skipExtraction) {
							// The entry's data starts right after its 512-byte header.
							TarExtractor.extractFile(stream, block + blockSize /* offset */, size /* length */, name /* name */);
						}
					}
					break;
				case '7'://reserved
				case '6'://Fifo
				case '4'://block device
				case '3'://character device
				case '2'://symbolic link
				case '1'://link
				case 'g'://global extended header
					AppLog.error("Error 105 - Archive unsupported block");
					// Unsupported entries are skipped by their size rounded up to whole blocks
					// plus the header; a size of 0 gives a jump of 1.
					jump = (int) (Math.ceil((double) readSize(stream, block) / (double) blockSize) + 1);
					break;
				case 'x'://extended header
					// Skips the extended header and exactly one data block; the header's contents
					// are not applied.
					jump = 2;
					break;
				case '5':
					String dirName = readName(stream, block);
					// entries for the archive root itself are skipped
					if (dirName.contentEquals("./") || dirName.contentEquals(".")) break;
					if (dirName.startsWith("./")) dirName = dirName.substring(2);
					String dirPath = StringBuilders.of(targetPath).append(File.separator).append(dirName).toString();
					if (!isWithinTarget(targetPath, dirPath)) {
						AppLog.error("Error 107 - Archive entry outside target folder - %s", dirPath);
						break;
					}
					File dir = new File(dirPath);
					// With keepExisting, an existing nested directory is left as it is; otherwise
					// mkdirs creates the path and any missing parents.
					boolean skipCreation = keepExisting && dirName.contains("/") && dir.isDirectory() && dir.exists();
					if (!skipCreation) dir.mkdirs();
					break;
				case 0:
					// A zero type byte, as in the zero blocks at the end of a tar archive,
					// advances one block.
					break;
				default:
					AppLog.error("Error 106 - Archive invalid block type %c", type);
					// An unknown type stops parsing at once; files already written stay on disk.
					return false;
			}
			block += jump * blockSize;
		}
		return true;
	}

	public static void deleteRecursive(final String path, final boolean dirIncluded) {
		File fileOrDirectory = new File(path);
		// Children are deleted recursively, with each subdirectory's contents removed first. When
		// dirIncluded is true, only the top directory itself is kept.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child.getAbsolutePath(), false);
		if (!dirIncluded) fileOrDirectory.delete();
	}

	/**
	 * extract
	 *
	 * @param targetPath   path to write the extracted files
	 * @param stream       tar input stream; it must support reset
	 * @param context      the context of the request
	 * @param keepExisting whether existing entries in subfolders are kept
	 * @return true if the stream was parsed without any error, otherwise false
	 */
	public static boolean extractStream(String targetPath, InputStream stream, Context context, boolean keepExisting) {
		boolean success = false;
		long length;
		try {
			// available() is taken as the full archive length, so the stream must report its
			// entire remaining size at this point.
			length = stream.available();
		} catch (IOException e) {
			lastError = ErrorCode.PARSING_ERROR;
			AppLog.error("Error 101 - File does not exist: %s", e.getLocalizedMessage(), e);
			return false;
		}
		if (length > Integer.MAX_VALUE) {
			AppLog.error("Error 102 - File Too Big. Max Allowed: %f", Integer.MAX_VALUE / 1024d);
			return false;
		}
		try {
			success = extractArchive(targetPath, stream, (int) length, context, keepExisting);
		} catch (Exception e) {
			// A NO_MEMORY_LEFT set by a failed gunzip is kept rather than overwritten.
			if (lastError != ErrorCode.NO_MEMORY_LEFT) lastError = ErrorCode.PARSING_ERROR;
			AppLog.error("Error 103 - Archive Error: %s", e.getLocalizedMessage(), e);
		}
		return success;
	}
}
