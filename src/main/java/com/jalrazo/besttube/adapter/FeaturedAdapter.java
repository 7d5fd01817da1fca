/*
 * Backs a gallery with a growing list of videos, pulling the next page of the recently featured
 * feed whenever the last item is bound. getView either returns a row view stored through
 * cachedRowView or inflates a new one, filling its thumbnail from a temp file or from a
 * ThumbnailTask that downloads it first. AppendTask fetches maxResult videos at startIndex,
 * appends them on the UI thread and advances startIndex. The appending flag keeps only one such
 * task running at a time.
 */
package com.jalrazo.besttube.adapter;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrazo.besttube.BestTubeActivity;
import com.jalrazo.besttube.C;
import com.jalrazo.besttube.R;
import com.jalrazo.besttube.TubeAPI;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.F;
import com.jalrazo.common.G;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedAdapter extends BaseAdapter {
	/**
	 * Both defaults are replaced by the constructor's arguments.
	 */
	private int maxResult = C.FEATURED_VIDEO_PAGECOUNT;
	private int startIndex = maxResult + 1;
	private List<VideoInfo> videos;
	/**
	 * Background resource read from the Gallery1 style at index 0, or 0 when the theme sets none;
	 * it is applied to each newly inflated row.
	 */
	private int mGalleryItemBackground;
	private BestTubeActivity mContext;
    private final LayoutInflater inflater;
    /**
     * Row views keyed by video id, filled and emptied from outside; a stored view is returned as
     * is instead of inflating a new one.
     */
    private Map<String, View> cachedRows;
	/** Set while an AppendTask runs, so a last row built again starts no second one. */
	private boolean appending = false;

	public FeaturedAdapter(BestTubeActivity c, VideoInfo[] videos,
			int startIndex, int maxResult) {
		mContext = c;

		TypedArray a = mContext
				.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = a.getResourceId(0, 0);
		// The TypedArray is recycled right after its one read, as the platform requires.
		a.recycle();

		// The items are copied into this adapter's own list, so appends never touch the caller's
		// array; a null array starts an empty list.
		this.videos = new ArrayList<VideoInfo>();
		if (videos != null) {
			this.videos.addAll(Arrays.asList(videos));
		}
		this.startIndex = startIndex;
		this.maxResult = maxResult;

	    inflater = LayoutInflater.from(mContext);
	    
	    cachedRows = new HashMap<String, View>();
	}

	public int getCount() {
		return videos.size();
	}

	public Object getItem(int position) {
		return videos.get(position);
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
	
	public void append(VideoInfo video) {
		videos.add(video);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding the last position asks for the next page: with 10 videos, drawing position 9
		// starts the task.
		if(position == this.getCount() - 1 && !appending){
			appending = true;
			new AppendTask().execute();
		}
		
		VideoInfo video = videos.get(position);
		View view = null;
		if (!cachedRows.containsKey(video.id)){
			// convertView is not reused; each row not stored in cachedRows is inflated anew.
			view = inflater.inflate(R.layout.gallery_video, parent, false);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);

			// A thumbnail not cached yet is fetched off the UI thread and shown once it is there.
			if (!F.checkExist(C.getTempThumbPath(video.id))) {
				new ThumbnailTask(thumbnail, video).execute();
			} else {
				Drawable d = Drawable.createFromPath(C.getTempThumbPath(video.id));
				thumbnail.setImageDrawable(d);
			}

			view.setBackgroundResource(mGalleryItemBackground);
		}else {
	    	view = cachedRows.get(video.id);
	    }
		return view;
	}

	class ThumbnailTask extends AsyncTask<Void, Void, Drawable> {
		private final ImageView thumbnail;
		private final VideoInfo video;

		ThumbnailTask(ImageView thumbnail, VideoInfo video) {
			this.thumbnail = thumbnail;
			this.video = video;
		}

		protected Drawable doInBackground(Void... unused) {
			// Checked again here, so a file written by an earlier task for the same video is not
			// downloaded twice.
			if (!F.checkExist(C.getTempThumbPath(video.id))) {
				G.loadWebImage(video.thumbnail, C.getTempThumbPath(video.id));
			}
			return Drawable.createFromPath(C.getTempThumbPath(video.id));
		}

		protected void onPostExecute(Drawable d) {
			thumbnail.setImageDrawable(d);
		}
	}

	class AppendTask extends AsyncTask<Void, Void, VideoInfo[]> {
		@Override
		protected void onPreExecute () {
			mContext.setProgressBarIndeterminateVisibility(true);

		}

		protected VideoInfo[] doInBackground(Void... unuse) {
			return TubeAPI.getStandardFeeds(C.FEED_RECENTLY_FEATURE, C.DEFAULT_TIMEFILTER,
					startIndex, maxResult);
		}

		/**
		 * The page was fetched in the background. The progress indicator turned on in onPreExecute
		 * is turned off whatever the result.
		 */
		protected void onPostExecute(VideoInfo[] morevideos) {
			mContext.setProgressBarIndeterminateVisibility(false);
			// The flag is cleared before the length check, so an empty page still lets a later
			// bind of the last row try again.
			appending = false;
			if (morevideos.length > 0) {
				videos.addAll(Arrays.asList(morevideos));
				// The index moves past every video received. With startIndex 7, six results move
				// it to 13 and four to 11, so no video is asked for twice.
				startIndex = startIndex + morevideos.length;
				notifyDataSetChanged();
			}
		}
	}
}
