/*
 * Static file helpers built on java.io.File: creating directories, opening a file for appending,
 * reading a length, copying with integer status codes, checking existence, deleting, and replacing
 * punctuation in file names. Each method builds a fresh File from its path string, so the methods
 * share no state and need no call order.
 */
package com.jalrazo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class F {
	static public final int COPY_SUCCESS = 0;
	static public final int COPY_TARGET_FOUND = 2;
	static public final int COPY_SOURCE_NOTFOUND = 1;
	static public final int COPY_EXCEPTION = 9;

	static public boolean tryCheckOrCreatePath(String path) {
		boolean succ = true;
		File f = new File(path);
		// A path that already exists returns true without being checked as a directory; otherwise
		// the result is whether mkdirs created it along with any missing parents.
		if (!f.exists())
			succ = f.mkdirs();
		return succ;
	}

	// create the file if it is missing and open it for appending
	static public FileOutputStream createOrGetFile(String filepath)
			throws IOException {
		File savefile = new File(filepath);
		FileOutputStream fout = null;
		if (savefile.exists())
			fout = new FileOutputStream(savefile, true);
		else {
			savefile.createNewFile();
			fout = new FileOutputStream(filepath, true);
		}
		return fout;
	}
	
	static public long getFileLength(String filepath) {
		File file = new File(filepath);
		if (file.exists()) 
			return file.length();
		else
			return 0;
	}
	
	// set overwrite to true if you really want to overwrite the existed target file
	static public int copy(String source, String target, boolean overwrite) {
		int code = COPY_SUCCESS;
		File f_source = new File(source);
		File f_target = new File(target);
		// The source is checked before the overwrite guard, so a missing source reports
		// COPY_SOURCE_NOTFOUND even when the target exists; the target stream is then opened with
		// append false, which truncates it.
		if (!f_source.exists())
			code = COPY_SOURCE_NOTFOUND;
		else if(f_target.exists() && !overwrite)
			code = COPY_TARGET_FOUND;
		else {
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(f_source);
				fos = new FileOutputStream(f_target, false);

				byte[] buf = new byte[1024 * 2];
				int count;
				while ((count = fis.read(buf)) != -1) {
					fos.write(buf, 0, count);
				}
			} catch (Exception e) {
				code = COPY_EXCEPTION;
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
					code = COPY_EXCEPTION;
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	static public boolean checkExist(String filepath) {
		File file = new File(filepath);
		return file != null & file.exists();
	}

	static public void deleteFile(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	static public String replaceFilename(String filename){
		String result = "";
		if(filename != null){
			// Each listed character becomes an underscore, e.g. "a/b:c?" gives "a_b_c_"; null
			// input yields an empty string.
			result = filename.replaceAll("[|;,\\*\\[\\]!@#$\\?\\(\\)<>:/\\\"'`~=+&^]", "_");
		}
		return result;
	}
}
