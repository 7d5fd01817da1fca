/*
 * Demo activity that starts one download through DownloadManagerAsync to a file on external
 * storage and shows its start, percent progress, completion or error as text in a single TextView.
 */
package com.jalrazo.common.http;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrazo.besttube.R;

public class DownloadDemoActitity extends Activity implements
		DownloadManagerAsync.OnDownloadCompleteListener,
		DownloadManagerAsync.OnDownloadUpdateListener,
		DownloadManagerAsync.OnDownloadErrorListener {
	TextView txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		DownloadManagerAsync manager = new DownloadManagerAsync();
		// The activity registers itself for all three events before download is called, and each
		// handler replaces the TextView text with a status message.
		manager.setOnDownloadCompleteListener(this);
		manager.setOnDownloadUpdateListener(this);
		manager.setOnDownloadErrorListener(this);

		manager.download("http://files.demo-site.example/sample/Android.rar",
				"/sdcard/Android.rar");

		txt = (TextView) findViewById(R.id.video_duration);
		txt.setText("开始下载");
	}

	public void onDownloadComplete(DownloadManagerAsync dlasync, Object result) {
		txt.setText("下载完成");
	}

	public void onDownloadUpdate(DownloadManagerAsync dlasync, int progress) {
		txt.setText("下载进度：" + String.valueOf(progress) + "%");
	}

	public void onDownloadError(DownloadManagerAsync dlasync, Exception e) {
		txt.setText("下载出错");
	}
}
