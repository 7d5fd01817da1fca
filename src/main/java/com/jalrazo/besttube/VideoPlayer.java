/*
 * Plays one video full screen from the MEDIA extra, which holds either an http URL or a local
 * path, and closes the activity when playback completes. An ad banner sits above the video. It is
 * hidden for streamed URLs and for paths the database marks as clicked; otherwise clicking the
 * banner records the path and hides it. A streamed URL shows a cancelable loading dialog until the
 * player is prepared. The database adapter lives from onCreate until onDestroy.
 */
package com.jalrazo.besttube;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrazo.besttube.dao.DbAdapter;
import com.admob.android.ads.AdView;

public class VideoPlayer extends Activity {

	private static final String TAG = "VideoPlayer";
	
	private static final int LOADING = 1;
	
	/**
	 * Intent extra key for the media source; VideosActivity puts either a row's local file path or
	 * the video's uri under it.
	 */
	public static final String MEDIA = "media";
	
	private DbAdapter dbAdapter;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Intent si = getIntent();
		Bundle extras = si.getExtras();
		final String path = extras == null ? null : extras.getString(MEDIA);
		boolean httpFlag = path != null && path.startsWith("http://");
		
		dbAdapter = new DbAdapter(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player);
		
		final AdView adView = (AdView) findViewById(R.id.ad);
		
		final View adLayout = findViewById(R.id.ad_layout);
		
		final TextView adText = (TextView) findViewById(R.id.ad_click_text);
		
		if (path != null)
		{
			// httpFlag is tested first, so the database is consulted only for local paths; with a
			// null path the banner stays visible and gets no click listener.
			if (httpFlag || dbAdapter.checkAdStatus(path) == C.AdVideos.STATUS_CLICKED)
			{
				adLayout.setVisibility(View.GONE);
			}
			else
			{
				adView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						dbAdapter.insertAdVideo(path);
						adLayout.setVisibility(View.GONE);
					}
				});
			}
		}

		// The hint text disappears ten seconds after creation, whether or not the ad was clicked.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				adText.setVisibility(View.GONE);
			}

		}, 10000);

		final VideoView videoView = (VideoView) findViewById(R.id.surface_view);
		if (httpFlag)
		{
			videoView.setVideoURI(Uri.parse(path));
			showDialog(LOADING);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// removeDialog rather than dismiss discards the managed dialog, so a later
					// showDialog builds a fresh one.
					removeDialog(LOADING);
				}
			});
		}
		else if (path != null)
		{
			videoView.setVideoPath(path);
		}
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading3));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		return pd;
	}
	
	private void closeDatabase() {
		if (dbAdapter != null) {
			dbAdapter.close();
			
			// Nulling the field makes a second call a no-op.
			dbAdapter = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		closeDatabase();
	}
}
