/*
 * Collects file helpers used by the app: shrinking a photo in place, reading and copying streams,
 * and moving text or raw resources between the app's resources, internal storage and an "iTalkApp"
 * folder in external app storage. Failures are logged or printed and turned into null or a silent
 * return rather than thrown.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	private static final Logger log = LoggerFactory.getLogger("FileUtils");
	
	/**
	 * Rewrites the given photo file in place as a downsampled JPEG and returns the same File, or
	 * null when decoding or writing fails.
	 */
	public static File compressImage(File sourcePhotofile) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image bounds into outWidth and outHeight without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			options.inSampleSize = 6;

			FileInputStream fis = new FileInputStream(sourcePhotofile);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// Grow the scale until half of either dimension would drop below 75 pixels
			float scale = 1.0F;
			// For bounds of 600 by 400, scale goes 1, 1.5, 2.25, 3.375 and stops there because 400
			// / 3.375 / 2 is about 59, below 75.
			while ((options.outWidth / scale / 2.0F >= 75.0F) && (options.outHeight / scale / 2.0F >= 75.0F)) {
				scale = (float) (scale * 1.5);
			}

			BitmapFactory.Options o = new BitmapFactory.Options();
			// The float scale is truncated, so 3.375 becomes a sample size of 3.
			o.inSampleSize = (int) scale;

			fis = new FileInputStream(sourcePhotofile);
			Bitmap bitMap = BitmapFactory.decodeStream(fis, null, o);

			fis.close();

			// A false result is only logged; the method goes on to overwrite the file.
			boolean createNewFile = sourcePhotofile.createNewFile();
			if (!createNewFile) {
				com.pelberen.sdk.common.logging.Logger.error(log,"Create a new image file failed");
			}

			// A null bitmap means the second decode failed, and the method returns null without
			// writing.
			if (bitMap == null) {
				return null;
			}

			final FileOutputStream fos = new FileOutputStream(sourcePhotofile);
			try {
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			return null;
		}
		return sourcePhotofile;
	}

	/**
	 * Reads the whole stream as text, appending "\n" after every line, so the result always ends
	 * with a newline when the stream is non-empty and CRLF endings become "\n"; an empty stream
	 * gives "" and a read error gives null.
	 */
	public static String readStream(InputStream is) { 
	  BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
	  StringBuilder sb = new StringBuilder(); 
	  String line = null; 
	  try { 
	    while ((line = reader.readLine()) != null) { 
	      sb.append(line).append("\n"); 
	    } 
	    reader.close();
	  } catch (IOException e) {
	    return null; 
	  }
	  return sb.toString(); 
	}

	/**
	 * Copies in 1024-byte blocks until end of stream; it closes neither stream, so the caller owns
	 * both.
	 */
	public static void copyStream(InputStream in, OutputStream out) {
		byte[] buffer = new byte[1024];

		try {
			while (true) {
				int read = in.read(buffer);
				if (read == -1)
					break;
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// The error is logged but not rethrown, so the caller cannot tell a partial copy from
			// a complete one.
			com.pelberen.sdk.common.logging.Logger.errorWithThrowable(log,"copyStream(): Error:", e);
		}
	}
	
	/**
	 * Returns the text of a file in the app's external "iTalkApp" folder, or null when the file is
	 * missing or cannot be read.
	 */
	public static String readExternalFile(Context ctx, String name){
		File folder = new File(ctx.getExternalFilesDir(null), "iTalkApp");
		File file = new File(folder, name);
		//read text from file
                String text = null;
                FileInputStream is;
                try {
                        is = new FileInputStream(file);
                        text = readStream(is);
                        is.close();
                } catch (IOException e) {
                        e.printStackTrace();
                }

		return text;
	}

	/**
	 * Save a raw resource to a path relative to the app internal storage.
	 * @param ctx Context used to open the resource
	 * @param raw_file_id Raw file id to copy from (R.raw.some_file)
	 * @param dest_file_path Path to save the file at
	 * @return Absolute path to the file, null if the streams could not be opened.
	 */
	public static String saveRawFileToInternalStorage(Context ctx, int raw_file_id, String dest_file_path) {
		// Stays null when opening the resource or the output file throws.
		String result = null;

		InputStream fis = null;
		OutputStream fos = null;

		try {
			// open for reading
			File file = new File(ctx.getFilesDir(), dest_file_path);
			fis = ctx.getResources().openRawResource(raw_file_id);
			fos = new FileOutputStream(file);
			// copyStream logs its own read or write errors and returns normally, so the path below
			// is still set after a failed copy.
			copyStream(fis, fos);

			// return path to the copied file
			result = file.getAbsolutePath();

		} catch (Exception ex){
			com.pelberen.sdk.common.logging.Logger.error(log,"Error when trying to saveRawFileToFS: " + ex.getMessage());
		} finally {
			// close streams
			try {
				// The output stream is closed first; both closes share one try block, so an
				// exception from the first skips the second.
				fos.close();
				fis.close();

			} catch (Exception e) {
				com.pelberen.sdk.common.logging.Logger.error(log,"Error when trying to close streams: " + e.getMessage());
			}
		}

		com.pelberen.sdk.common.logging.Logger.debug(log,"saveRawFileToInternalStorage: path = " + result);
		return result;

	}
	
	/**
	 * Writes data to the named file in the external "iTalkApp" folder, replacing any existing
	 * content.
	 */
	public static void writeExternalFile(String filename, String data, Context ctx){
		File folder = new File(ctx.getExternalFilesDir(null), "iTalkApp");
		if(!folder.exists()){
			// mkdir creates only this last folder level, not missing parents.
			folder.mkdir();
		}
		 
		try {
			File file = new File(folder, filename);
			FileWriter writer = new FileWriter(file);
			writer.append(data);
			writer.flush(); 
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
