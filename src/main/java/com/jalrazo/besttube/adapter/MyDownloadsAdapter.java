/*
 * Shows stored downloads from a database cursor and keeps in-progress rows live by attaching a
 * listener to the DownloadService. bindView rereads status and size from the database, clears the
 * row and unregisters the listener it held, then fills it by status. Pending rows register a
 * RowDownloadListener whose id is kept in the row's hidden listener_id text, finished rows show
 * path and size, and failed rows show a message. When a listener sees completion or an error, it
 * updates the row, unregisters itself, requeries the cursor and refreshes the list.
 */
package com.jalrazo.besttube.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrazo.besttube.C;
import com.jalrazo.besttube.R;
import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.download.OnDownloadListener;
import com.jalrazo.common.D;
import com.jalrazo.common.FileCommon;
import com.jalrazo.common.UniqueGenerator;

public class MyDownloadsAdapter extends CursorAdapter {
    private final LayoutInflater mInflater;
    private DbAdapter dbAdapter;

    private Context context;
    /**
     * Receives registerListener and unregisterListener calls keyed by video id and listener id.
     */
    public DownloadService _downloader;
    /**
     * Kept so listener callbacks can requery it after a download ends.
     */
    private Cursor _cursor;
    
	/**
	 * Only this constructor sets dbAdapter, which bindView reads through getNewData.
	 */
	public MyDownloadsAdapter(Context context, DbAdapter dbAdapter, Cursor c, DownloadService downloader, boolean autoRequery) {
		super(context, c, autoRequery);
		this.context = context;
        mInflater = LayoutInflater.from(context);
        _downloader = downloader;
        _cursor = c;
        this.dbAdapter = dbAdapter;
    }
	
	public MyDownloadsAdapter(Context context, Cursor c, DownloadService downloader) {
		super(context, c);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		_downloader = downloader;
		_cursor = c;
	}

    /**
     * Undoes the last binding of a reused row. listener_id holds text like abc:5, which is split
     * into abc and listener 5 to unregister; empty text splits into one part and unregisters
     * nothing.
     */
    private void clearView(View v){
        TextView listenerIdView = (TextView) v.findViewById(R.id.listener_id);
        String[] ss = listenerIdView.getText().toString().split(":");
        if (ss.length == 2) {
        	_downloader.unregisterListener(ss[0], Integer.parseInt(ss[1]));
        }
        
        TextView statusView = (TextView) v.findViewById(R.id.video_status);
        statusView.setText("");
        TextView sourceView = (TextView) v.findViewById(R.id.video_source);
        sourceView.setText("");
        TextView sizeView = (TextView) v.findViewById(R.id.video_size);
        sizeView.setText("");
        TextView proTextView = (TextView) v.findViewById(R.id.pro_text);
        proTextView.setVisibility(View.GONE);
        proTextView.setText("");
    }
    
    /**
     * Rereads status and size for id from the database, since the bound cursor row can lag behind
     * the download. Without a database (the three-argument constructor), a cursor or a row, the
     * values passed in are kept.
     */
    private TempHolder getNewData(int oldStatus, String id, int oldSize){
    	Cursor c = dbAdapter == null ? null : dbAdapter.fetchVideos(id);
    	TempHolder holder = new TempHolder();
    	holder.status = oldStatus;
    	holder.size = oldSize;
    	
    	if (c != null) {
    		try {
    			if (c.getCount() > 0) {
    				holder.status = c.getInt(c.getColumnIndex("status"));
    				holder.size = c.getInt(c.getColumnIndex("size"));
    			}    			
    		} finally {
    			if (c != null) {
        			c.close();        			
        		}
    		}
		}
    	return holder;
    }
    
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The columns vid, status, size, title, duration and rating are read by name, so the
		// cursor must carry all of them.
		String id = cursor.getString(cursor.getColumnIndex("vid"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        
        // The database value wins over the cursor row: a cursor still showing an update status
        // while the stored status is complete binds the row as complete.
        TempHolder stored = getNewData(status, id, size);
        status = stored.status;
        size = stored.size;
        
        // Runs before any new listener is registered, so the listener left by this view's previous
        // row stops writing into views that now show another video.
        clearView(view);
        
        TextView proTextView = (TextView) view.findViewById(R.id.pro_text);
        TextView statusView = (TextView) view.findViewById(R.id.video_status);
        TextView listenerIdView = (TextView) view.findViewById(R.id.listener_id);
        TextView videoSource = (TextView) view.findViewById(R.id.video_source);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);  
        // When this preference is on, the file path is shown for every status; otherwise only the
        // complete case shows it.
        boolean isShowDirectory = prefs.getBoolean(C.KEY_DOWNLOAD_PLAY, false);
        if (isShowDirectory) {
        	videoSource.setText(C.getVideoPath(id));
        	videoSource.setVisibility(View.VISIBLE);  
        }
        // Statuses outside the listed cases fall to default and leave the row as clearView left
        // it.
        switch(status) {
        case C.FILE_DOWNLOAD_READY:
        case C.FILE_DOWNLOAD_CONNECT:
        case C.FILE_DOWNLOAD_UPDATE:
        	proTextView.setVisibility(View.VISIBLE);
        	RowDownloadListener listener = new RowDownloadListener(view, proTextView, statusView,  id);
        	_downloader.registerListener(id, listener);
        	// All three pending statuses show the ready code; later codes come from the listener's
        	// callbacks.
        	statusView.setText(String.valueOf(C.FILE_DOWNLOAD_READY));
        	// Stored as "vid:listenerId" so clearView can unregister it later
        	listenerIdView.setText(id + ":" + String.valueOf(listener.getId()));
            break;
            
        case C.FILE_DOWNLOAD_COMPLETE:
        	if (!isShowDirectory) {
            	videoSource.setText(C.getVideoPath(id));
            	videoSource.setVisibility(View.VISIBLE); 
            }
        	
            proTextView.setVisibility(View.GONE);
            statusView.setText(String.valueOf(C.FILE_DOWNLOAD_COMPLETE));
            TextView sizeView = (TextView) view.findViewById(R.id.video_size);
            // Size comes from the stored value, formatted by FileCommon with the C.SIZE suffix
            // appended.
            sizeView.setText(FileCommon.get(size) + C.SIZE);
            break;
            
        case C.FILE_DOWNLOAD_ERROR:
        	proTextView.setVisibility(View.VISIBLE);
        	proTextView.setText(R.string.download_failed);
        	statusView.setText(String.valueOf(C.FILE_DOWNLOAD_ERROR));
            break;

        default:
        	break;

        }
        
        String title = 
                cursor.getString(cursor.getColumnIndex("title"));
        TextView titleView = (TextView) view.findViewById(R.id.video_title);
        titleView.setText(title);

        int duration = 
                cursor.getInt(cursor.getColumnIndex("duration"));
        TextView durationView = (TextView) view.findViewById(R.id.video_duration);
        durationView.setText(D.convertSecond(duration));

        float rating = 
                cursor.getFloat(cursor.getColumnIndex("rating"));
        RatingBar ratingView = (RatingBar)view.findViewById(R.id.video_rating);
        ratingView.setRating(rating);

        ImageView thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        // The thumbnail is read from a local file path for the video id, not from the network.
        Drawable d = Drawable.createFromPath(C.getThumbnailPath(id));  
        thumbnail.setImageDrawable(d);
        
        
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates the layout; bindView fills it each time the row is shown.
		return mInflater.inflate(R.layout.download_video,
                parent, false);
	}
	
	/**
	 * Row-bound callbacks from the DownloadService; each one writes only to the views it was built
	 * with.
	 */
	private class RowDownloadListener implements OnDownloadListener{
        private View view;
        private String vid;
        private TextView proTextView;
        private TextView statusView;
        private int id;
        
        public RowDownloadListener(View _view, TextView _proTextView, TextView _statusView, String _vid) {
            view = _view;
            proTextView = _proTextView;
            statusView = _statusView;
            vid = _vid;
            // A fresh id from UniqueGenerator pairs with vid, so this listener can be unregistered
            // on its own.
            id = UniqueGenerator.instance().get();
        }
        
        public void onComplete(int filesize) {
            proTextView.setVisibility(View.GONE);
            TextView videoSource = (TextView) view.findViewById(R.id.video_source);
            videoSource.setText(C.getVideoPath(vid));
            videoSource.setVisibility(View.VISIBLE);
            statusView.setText(String.valueOf(C.FILE_DOWNLOAD_COMPLETE));
            TextView videoSize = (TextView) view.findViewById(R.id.video_size);
            videoSize.setText(FileCommon.get(filesize) + C.SIZE);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
            Drawable d = Drawable.createFromPath(C.getThumbnailPath(vid));  
            thumbnail.setImageDrawable(d);
            
            // After writing the final state into the row, the listener detaches itself and the
            // cursor is requeried, so the next bind reads the stored complete status.
            _downloader.unregisterListener(vid, getId());
            _cursor.requery();
            MyDownloadsAdapter.this.notifyDataSetChanged();
        }

        public void onError(String error) {
        	// pro_text is already visible from bindView's pending case, so the error text shows in
        	// place of the percentage.
        	proTextView.setText(error);
        	statusView.setText(String.valueOf(C.FILE_DOWNLOAD_ERROR));
        	_downloader.unregisterListener(vid, getId());
        	_cursor.requery();
        	MyDownloadsAdapter.this.notifyDataSetChanged();
        }

        public void onUpdate(int percent) {
            // Only the progress text changes; the status code stays as last set.
            proTextView.setText(percent + "%");
        }

        public void onConnected() {
        	statusView.setText(String.valueOf(C.FILE_DOWNLOAD_CONNECT));
        }
        
        public void onWait() {
        	proTextView.setText(C.WAITING);
        	statusView.setText(String.valueOf(C.FILE_DOWNLOAD_WAIT));
        }

		public int getId() {
			return id;
		}
    }
	
	/**
	 * Plain pair of status and size returned by getNewData.
	 */
	public static class TempHolder {
		int size;
		int status;
	}
}
