/*
 * Callbacks for one video's download events; getId identifies the listener when unregistering.
 */
package com.jalrazo.besttube.download;

public interface OnDownloadListener {
	public void onComplete(int size);

	public void onError(String errMsg);

	public void onUpdate(int percent);

	public void onConnected();

	public void onWait();

	public int getId();
}
