package com.jalrazo.common.http;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one address into a file off the UI thread. Progress, completion and errors reach the
 * listeners on the UI thread.
 */
public class DownloadManagerAsync {
	private static final int TIMEOUT = 40000;

	public interface OnDownloadCompleteListener {
		/**
		 * result is the written File.
		 */
		public void onDownloadComplete(DownloadManagerAsync dlasync, Object result);
	}

	public interface OnDownloadUpdateListener {
		public void onDownloadUpdate(DownloadManagerAsync dlasync, int progress);
	}

	public interface OnDownloadErrorListener {
		public void onDownloadError(DownloadManagerAsync dlasync, Exception e);
	}

	private OnDownloadCompleteListener onDownloadCompleteListener;
	private OnDownloadUpdateListener onDownloadUpdateListener;
	private OnDownloadErrorListener onDownloadErrorListener;

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
		onDownloadCompleteListener = listener;
	}

	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		onDownloadUpdateListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		onDownloadErrorListener = listener;
	}

	public void download(final String address, final String path) {
		new AsyncTask<Void, Integer, Object>() {
			/**
			 * Returns the written File, or the Exception that stopped the download.
			 */
			@Override
			protected Object doInBackground(Void... unused) {
				InputStream input = null;
				FileOutputStream output = null;
				try {
					URLConnection connection = new URL(address).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					input = connection.getInputStream();
					long total = connection.getContentLength();
					output = new FileOutputStream(path);
					byte[] buffer = new byte[4096];
					long done = 0;
					int percent = 0;
					int len;
					while ((len = input.read(buffer)) != -1) {
						output.write(buffer, 0, len);
						done += len;
						// Progress is reported only when the whole percent rises, and only when
						// the length is known.
						if (total > 0 && done * 100 / total > percent) {
							percent = (int) (done * 100 / total);
							publishProgress(percent);
						}
					}
					// An answer that ends before its length is an error, not a file.
					if (total > 0 && done < total) {
						throw new IOException("The connection closed early");
					}
					return new File(path);
				} catch (Exception e) {
					return e;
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

			@Override
			protected void onProgressUpdate(Integer... progress) {
				if (onDownloadUpdateListener != null) {
					onDownloadUpdateListener.onDownloadUpdate(DownloadManagerAsync.this, progress[0]);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					if (onDownloadErrorListener != null) {
						onDownloadErrorListener.onDownloadError(DownloadManagerAsync.this,
								(Exception) result);
					}
				} else if (onDownloadCompleteListener != null) {
					onDownloadCompleteListener.onDownloadComplete(DownloadManagerAsync.this, result);
				}
			}
		}.execute();
	}
}
