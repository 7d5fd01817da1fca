/*
 * Lists one row per feed title. Each row shows its title at once; when a latest video exists for
 * that position, the video's title, duration and thumbnail are filled in on a later turn of the UI
 * thread's message loop. feeds and titles are parallel arrays indexed by position, and the count
 * follows titles.
 */
package com.jalrazo.besttube.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.besttube.R;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.D;
import com.jalrazo.common.http.AsyncImageLoader;

public class FeedAdapter extends BaseAdapter {
	/**
	 * Stays empty when no videos are given, so the bounds check in getView's runnable sends null
	 * for every row.
	 */
	private VideoInfo[] lastedVideos = new VideoInfo[0];
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	private String[] feeds;
	private String[] titles;
	private Context context;
    private final LayoutInflater inflater;

	public FeedAdapter(Context c, String[] feeds, String[] titles,
			VideoInfo[] videos) {
		context = c;
	    inflater = LayoutInflater.from(context);
		this.titles = titles;
		this.feeds = feeds;
		if (videos != null) {
			this.lastedVideos = videos;
		}
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return lastedVideos[position];
	}
	
	public String getFeed(int position) {
		return feeds[position];
	}

	public String getFeedTitle(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every call inflates a fresh row.
		View view = inflater.inflate(R.layout.row, parent, false);
		TextView feedTitle = (TextView) view.findViewById(R.id.feed_title);
		feedTitle.setText(titles[position]);
		final ImageView thumbnail = (ImageView) view.findViewById(R.id.lastest_thumbnail);
		
		AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				thumbnail.setImageDrawable(imageDrawable);           
			}
		};

		// Bound to the looper of the thread calling getView, so handleMessage runs there and may
		// touch the row's views; a null obj leaves the video fields as inflated.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					VideoInfo video = (VideoInfo)msg.obj;
					TextView videoTitle = (TextView) view.findViewById(R.id.video_title);
					videoTitle.setText(video.title);
					TextView duration = (TextView) view.findViewById(R.id.duration);
					duration.setText(D.convertSecond(video.duration));
					
					imageLoader.loadDrawable(video.thumbnail, imageCallback);
				}
			}
		};
		
		Runnable runnable = new Runnable() {
			public void run() {
				// A feed may have no latest video yet
				Message msg = handler.obtainMessage(0,
						position < lastedVideos.length ? lastedVideos[position] : null);
				handler.sendMessage(msg);
			}
		};
		
		// The runnable only sends a message, so the video fields are filled after getView has
		// already returned the row.
		handler.post(runnable);
		return view;
	}

}
