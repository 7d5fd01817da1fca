/*
 * Pages search results into a list that ends in a loading row while more results may exist.
 * Results come from a feed, a keyword search or a category search, depending on searchType, and
 * are fetched maxResult at a time from startIndex. Binding the loading row starts an AppendTask.
 * When it ends, the page joins the list, keepOnAppending decides whether a loading row stays, and
 * the view that showed the spinner is rebound to the item now at its position. Item thumbnails
 * load through AsyncImageLoader from a message posted to the UI thread.
 */
package com.jalrazo.besttube.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrazo.besttube.C;
import com.jalrazo.besttube.R;
import com.jalrazo.besttube.TubeAPI;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.D;
import com.jalrazo.common.http.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideosAdapter extends BaseAdapter {
	public static final int SEARCH_TYPE_FEED = 0;
	public static final int SEARCH_TYPE_KEYWORD = 1;
	public static final int SEARCH_TYPE_CATEGORY = 2;

	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Written in AppendTask's onPostExecute and read in getCount, both on the UI thread.
	 */
	private AtomicBoolean keepOnAppending = new AtomicBoolean(true);
	private final int maxResult = C.DEFAULT_PAGECOUNT;
	/**
	 * One-based index of the next result to ask for; advanced only after a full page.
	 */
	private int startIndex = 1;
	private List<VideoInfo> videos;
	private Context context;
	private String feed;
	private String keyword;
	private String category;
	private String timefilter;
	private int searchType;

	/**
	 * The loading row's view and position while an AppendTask runs, null and -1 otherwise; a
	 * non-null pendingView also stops a second task from starting.
	 */
	private View pendingView = null;
	private int pendingPosition = -1;
    private final LayoutInflater inflater;
    private Map<String, View> cachedRows;

	public VideosAdapter(Context c, String value, String timefilter,
			int searchType) {
		context = c;
	    inflater = LayoutInflater.from(context);
		
		this.searchType = searchType;
		this.timefilter = timefilter;
		// The value lands in the field for this searchType; the other two stay null.
		if (searchType == SEARCH_TYPE_FEED) {
			this.feed = value;
		} else if (SEARCH_TYPE_KEYWORD == searchType) {
			this.keyword = value;
		} else if (SEARCH_TYPE_CATEGORY == searchType) {
			this.category = value;
		}
		videos = new ArrayList<VideoInfo>();
	    cachedRows = new HashMap<String, View>();
	}

	public int getCount() {
		// One extra position for the loading row while more results may come: 20 videos give a
		// count of 21.
		return keepOnAppending.get() ? videos.size() + 1 : videos.size();
	}

	public Object getItem(int position) {
		// The loading row's position maps to null.
		return position < videos.size() ? videos.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void cachedRowView(String vid, View view) {
		cachedRows.put(vid, view);
	}
	
	public void removeCachedRowView(String vid) {
		cachedRows.remove(vid);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from the layout that holds both an item part and a loading
		// part.
		View view = inflater.inflate(R.layout.video, parent, false);
		// While appending is on, only the last position is the loading row; if a task is already
		// pending, the fresh view is returned without binding and no second task starts.
		if (position + 1 == getCount() && keepOnAppending.get()) {
			if(pendingView == null) {
				bindLoadingView(view);
				pendingView = view;
				pendingPosition = position;
				new AppendTask().execute();
			} 
		} else {
		    if (videos != null && videos.size() != 0) {
		    	VideoInfo video = videos.get(position);
		    	if (!cachedRows.containsKey(video.id)){
		    		bindItemView(view, video);
		    	}else {
		    		view = cachedRows.get(video.id);
		    	}
		    }
		    
		}
		return view;
	}

	public void bindItemView(View view, final VideoInfo info) {
		// The loading part is hidden first, since the same layout serves for the spinner row.
		unbindLoadingView(view);
	    
		TextView title = (TextView) view.findViewById(R.id.video_title);
		title.setText(info.title);

		TextView description = (TextView) view
				.findViewById(R.id.video_description);
		description.setText(info.description);

		TextView duration = (TextView) view.findViewById(R.id.video_duration);
		duration.setText(D.convertSecond(info.duration));

		TextView viewCountView = (TextView) view.findViewById(R.id.video_count);
		viewCountView.setText(String.format("%,d", info.viewCount)
				+ C.VIEWS);

		RatingBar rating = (RatingBar) view.findViewById(R.id.video_rating);
		rating.setRating(info.rating);

		final ImageView thumbnail = (ImageView) view
				.findViewById(R.id.video_thumbnail);

		AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				thumbnail.setImageDrawable(imageDrawable);           
			}
		};
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					String imgUrl = (String)msg.obj;
					imageLoader.loadDrawable(imgUrl, imageCallback);
				}
			}
		};
		
		Runnable runnable = new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(0, info.thumbnail);
				handler.sendMessage(msg);
			}
		};
		
		// Thumbnail loading is posted rather than started here, so it begins after the row has
		// been returned.
		handler.post(runnable);
	}
	
	public void bindEmptyItemView(View view) {
	}

	public void bindLoadingView(View view) {
		view.findViewById(R.id.video_item).setVisibility(View.GONE);
		view.findViewById(R.id.video_loading).setVisibility(View.VISIBLE);
	}

	public void unbindLoadingView(View view) {
		view.findViewById(R.id.video_item).setVisibility(View.VISIBLE);
		view.findViewById(R.id.video_loading).setVisibility(View.GONE);
	}

	/**
	 * After an append, the old loading position holds the first new video: with 20 videos the
	 * spinner sat at 20, and a page of 20 puts a video there. With no new videos, the item part is
	 * shown empty.
	 */
	public void rebindLoadingView(int position, View view) {
		if (videos.size() > position) {
			VideoInfo video = videos.get(position);
			bindItemView(view, video);
		} else {
			bindEmptyItemView(view);
		}
		view.findViewById(R.id.video_item).setVisibility(View.VISIBLE);
		view.findViewById(R.id.video_loading).setVisibility(View.GONE);
	}

	/**
	 * Runs off the UI thread and adds results only to page, leaving the shared list to the UI
	 * thread. It returns true only for a full page: with a page size of 10, 10 results move
	 * startIndex from 1 to 11 and keep appending, while 7 or 0 stop it.
	 */
	private boolean cacheInBackground(List<VideoInfo> page) {
		VideoInfo[] morevideos = null;
		if (searchType == SEARCH_TYPE_FEED) {
			morevideos = TubeAPI.getStandardFeeds(feed, timefilter,
					startIndex, maxResult);
		} else if (SEARCH_TYPE_KEYWORD == searchType) {
			morevideos = TubeAPI.search(C.ORDERBY_VIEWCOUNT,
					keyword, timefilter, startIndex, maxResult);
		} else if (SEARCH_TYPE_CATEGORY == searchType) {
			morevideos = TubeAPI.searchByCategory(null,
					category, timefilter, startIndex, maxResult);
		}
        
		if (morevideos.length > 0) {
			page.addAll(Arrays.asList(morevideos));
			if (morevideos.length == maxResult) {
				startIndex = startIndex + maxResult;
				return true;
			} 
		} 
		return false;
	}
	
	class AppendTask extends AsyncTask<Void, Void, Boolean> {
		/** The page fetched in the background; the list takes it on the UI thread. */
		private final List<VideoInfo> page = new ArrayList<VideoInfo>();

		protected Boolean doInBackground(Void... unuse) {
			return cacheInBackground(page);
		}

		protected void onPostExecute(Boolean isKeep) {
			// The data and the count change together with the refresh, so the list sees both.
			videos.addAll(page);
			keepOnAppending.set(isKeep);
			VideosAdapter.this.notifyDataSetChanged();
			VideosAdapter.this.rebindLoadingView(pendingPosition,
					pendingView);
			pendingView = null;
			pendingPosition = -1;
		}
	}
}
