/*
 * Copies whatever a web address answers into a file at a given path, reading 4 KB at a time under
 * connect and read timeouts. On any failure the stack trace is printed and the path is passed to
 * F.deleteFile, and both streams are closed either way.
 */
package com.jalrazo.common;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Web helpers.
 */
public class G {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 40000;

	/**
	 * Fetches the image at url into the file at path. A failed fetch leaves no file behind.
	 */
	public static void loadWebImage(String url, String path) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			input = connection.getInputStream();
			output = new FileOutputStream(path);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			F.deleteFile(path);
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
