/*
 * Declares what a bound client can do with downloads: start or stop one video's download, and
 * attach or detach progress listeners keyed by the video id, with listeners removed by their own
 * id.
 */
package com.jalrazo.besttube.download;

import com.jalrazo.besttube.info.VideoInfo;

public interface DownloadService {
	public static int READY = 0;
	public static int SDCARD_NOT_AVAILIABLE = 1;
	public static int NETWORK_NOT_AVAILIABLE = 2;

	public int startDownload(final VideoInfo video);

	public void stopDownload(final VideoInfo video);

	/**
	 * 注册监听事件
	 * 
	 * @param vid
	 * @param onDownloadListener
	 */
	public void registerListener(String vid, OnDownloadListener onDownloadListener);

	/**
	 * @param vid
	 *          监听的vid
	 * @param id
	 *          监听器的id
	 */
	public void unregisterListener(String vid, int id);

}
