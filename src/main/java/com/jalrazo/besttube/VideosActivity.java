/*
 * Lists videos for one of three launch actions (a keyword search, a feed or a category) and lets
 * the user re-query with another time filter, open a detail dialog for a row, preview the video or
 * download it through a bound DownloadService. The action and extras fill the shared fields title,
 * searchValue, type and timefilter. Every rebuild of the VideosAdapter reads these fields: at
 * launch, on an empty-view retry and on a filter change. Tapping a row stores the video and its
 * row view and shows the managed detail dialog. That dialog's download button either plays the
 * row's local file or starts a download, attaching a RowDownloadListener that writes progress into
 * that row. The chosen time filter is remembered per action in this activity's private
 * preferences.
 */
package com.jalrazo.besttube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.besttube.adapter.VideosAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.download.OnDownloadListener;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.StringUtils;
import com.jalrazo.common.UniqueGenerator;

import java.text.MessageFormat;

public class VideosActivity extends Activity {

	private static final String TAG = "VideosActivity";

	/**
	 * Managed dialog ids: each dialog is built once in onCreateDialog and refreshed in
	 * onPrepareDialog before every show.
	 */
	private static final int DIALOG_DETAIL = 0;
	
	private static final int DIALOG_TIMEFILTER = 1;
	
	private static final String STATE_DETAIL_VIDEO = "detail.info";
	
	private static final String STATE_DETAIL_VIEW = "detail.view";
	
	private VideosAdapter adapter;

	private int type;
	
	private String title;
	
	private String action;
	
	private ListView list;
	
	/**
	 * Index into both filterValues and filterLabels, so the two resource arrays must list the same
	 * filters in the same order.
	 */
	private int timefilter;
	
	private String searchValue;
	
	private String[] filterValues;

	private String[] filterLabels;

	/**
	 * Null until the service binds and again after it disconnects; every use has to check it.
	 */
	private DownloadService downloader;

	/**
	 * Video whose detail dialog is shown; set on row tap and restored after recreation.
	 */
	private VideoInfo detailVideo;

	/**
	 * Row view that was tapped, used by the download button to show progress in that row; it is
	 * not restored after recreation.
	 */
	private View selectedRowView;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast needs the binder handed out by the service to be the DownloadService
			// itself.
			downloader = (DownloadService) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloader = null;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos);
		
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy.
		bindService(new Intent("com.jalrazo.besttube.download.DownloadService"),
				serviceConnection, Context.BIND_AUTO_CREATE);

		filterLabels = getResources()
				.getStringArray(R.array.timefilter_labels);
		filterValues = getResources().getStringArray(
				R.array.timefilter_values);
		
		list = (ListView) findViewById(R.id.video_list);
		View emptyView = findViewById(R.id.empty);
		list.setEmptyView(emptyView);
		// Tapping the empty view rebuilds the adapter from the current search value, filter and type,
		// which acts as a retry.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter = new VideosAdapter(VideosActivity.this, searchValue,
						filterValues[timefilter], type);
				list.setAdapter(adapter);
			}
		});
		
		Intent intent = getIntent();
		action = intent.getAction();
		
		// Get the intent, verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(action)) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Saving recent queries is on unless the user turned the option off.
			boolean savingKeywords = prefs.getBoolean(
					C.KEY_SEARCH_OPTION, true);
			if (savingKeywords) {
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
						this, "com.jalrazo.besttube.keywords",
						SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				suggestions.saveRecentQuery(query, null);
			}
			String titleTemplate = getResources()
					.getText(R.string.search_title).toString();
			// MessageFormat substitutes the query as argument 0 of the resource template.
			String title = MessageFormat.format(titleTemplate, query);
			
			// Each action reads its own stored filter: keyword and category searches default to
			// all time, and feeds default to today.
			timefilter = getTimeFilter(action, C.TIMEFILTER_ALLTIME);
			setTitle(getTitleLabel(title, filterLabels[timefilter]));
			
			// The qualifier is needed because the local variable title shadows the field.
			VideosActivity.this.title = title;
			VideosActivity.this.searchValue = query;
			VideosActivity.this.type = VideosAdapter.SEARCH_TYPE_KEYWORD;
			
			adapter = new VideosAdapter(VideosActivity.this, query,
					filterValues[timefilter], VideosActivity.this.type);
			list.setAdapter(adapter);
		}
		else if (C.ACTION_SEARCH_FEED.equals(action)) {
			Bundle extras = getIntent().getExtras();
			// Without extras no field is set and no adapter is attached, so the list shows its
			// empty view and a retry uses null searchValue with the default timefilter 0.
			if (extras != null) {
				String feedTitle = extras.getString("feedTitle");
				
				timefilter = getTimeFilter(action, C.TIMEFILTER_TODAY);
				setTitle(getTitleLabel(feedTitle, filterLabels[timefilter]));
				
				String feed = extras.getString("feed");
				
				VideosActivity.this.title = feedTitle;
				VideosActivity.this.searchValue = feed;
				VideosActivity.this.type = VideosAdapter.SEARCH_TYPE_FEED;
				
				adapter = new VideosAdapter(VideosActivity.this, feed,
						filterValues[timefilter], VideosAdapter.SEARCH_TYPE_FEED);
				list.setAdapter(adapter);
			}
		}
		else if (C.ACTION_SEARCH_CATEGORY.equals(action)) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String category = extras.getString("value");
				String categoryName = extras.getString("label");
				
				timefilter = getTimeFilter(action, C.TIMEFILTER_ALLTIME);
				setTitle(getTitleLabel(categoryName, filterLabels[timefilter]));
				
				VideosActivity.this.title = categoryName;
				VideosActivity.this.searchValue = category;
				VideosActivity.this.type = VideosAdapter.SEARCH_TYPE_CATEGORY;
				
				adapter = new VideosAdapter(VideosActivity.this, category,
						filterValues[timefilter], VideosAdapter.SEARCH_TYPE_CATEGORY);
				list.setAdapter(adapter);
			}
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// A position for which the adapter returns null opens nothing.
				if (item != null) {
					detailVideo = (VideoInfo) item;
					selectedRowView = view;
					
					showDialog(DIALOG_DETAIL);
				}
			}
			
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.videos_menu, menu);
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the search UI with no initial query and no app data, local to this app rather than
		// global search.
		this.startSearch(null, false, null,
				false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Ids not listed here return false, so the framework can keep handling the item.
		switch (item.getItemId()) {
			case R.id.menu_home: {
				
				Intent intent = new Intent(VideosActivity.this, BestTubeActivity.class);
				startActivity(intent);
				
				handled = true;
				break;
			}
			case R.id.menu_feed: {
				
				Intent intentFeeds = new Intent(VideosActivity.this, FeedsActivity.class);
				startActivity(intentFeeds);
				
				handled = true;
				break;
			}
			case R.id.menu_downloaded: {
				
				Intent intent = new Intent(VideosActivity.this, MyDownloadsActivity.class);
				startActivity(intent);
				
				handled = true;
				break;
			}
			case R.id.menu_category: {
				
				Intent intentCategories = new Intent(VideosActivity.this, CategoriesActivity.class);
				startActivity(intentCategories);
				
				handled = true;
				break;
			}
			case R.id.menu_search: {
				onSearchRequested();
				
				handled = true;
				break;
			}
			case R.id.menu_timefilter: {
				showDialog(DIALOG_TIMEFILTER);
				
				handled = true;
				break;
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DETAIL: {
			AlertDialog alertDialog = (AlertDialog) dialog;
			
			// Because the detail dialog is created only once, its views are refilled here;
			// otherwise every later tap would still show the first video. The views are reached
			// through the window because the content was set through the builder.
			alertDialog.setTitle(detailVideo.title);
			
			Window win = alertDialog.getWindow();
			
			TextView authorView = (TextView) win.findViewById(R.id.author);
			authorView.setText(detailVideo.publisher);
			
			TextView viewCountView = (TextView) win.findViewById(R.id.viewcount);
			// "%,d" adds grouping separators for the default locale, so 1234567 becomes
			// "1,234,567" where commas group digits, and C.VIEWS is appended.
			viewCountView.setText(String.format("%,d", detailVideo.viewCount) + C.VIEWS);
			
			RatingBar ratingView = (RatingBar) win.findViewById(R.id.rating);
			ratingView.setRating(detailVideo.rating);
			
			TextView uriView = (TextView) win.findViewById(R.id.uri);
			uriView.setText(detailVideo.webUri);
			
			TextView publishDateView = (TextView) win.findViewById(R.id.publishdate);
			publishDateView.setText(detailVideo.publishDate);
			
			TextView detailView = (TextView) win.findViewById(R.id.description);
			detailView.setText(detailVideo.description);

			break;
		}
		case DIALOG_TIMEFILTER: {
			ListView lv = (ListView) dialog.findViewById(R.id.timefilter_list);
			// Clearing and re-checking makes the list show the stored filter even if the dialog
			// was last closed without a choice.
			lv.clearChoices();
			lv.setItemChecked(timefilter, true);
			break;
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		
		case DIALOG_DETAIL: {
			
			// With no selected video nothing is built and null is returned for this id.
			if (detailVideo != null) {
				LayoutInflater factory = LayoutInflater.from(this);
				View view = factory.inflate(R.layout.detail, null);
				
				TextView authorView = (TextView) view.findViewById(R.id.author);
				authorView.setText(detailVideo.publisher);
				
				TextView viewCountView = (TextView) view.findViewById(R.id.viewcount);
				viewCountView.setText(String.format("%,d", detailVideo.viewCount) + C.VIEWS);
				
				RatingBar ratingView = (RatingBar) view.findViewById(R.id.rating);
				ratingView.setRating(detailVideo.rating);
				
				TextView uriView = (TextView) view.findViewById(R.id.uri);
				uriView.setText(detailVideo.webUri);
				
				TextView publishDateView = (TextView) view.findViewById(R.id.publishdate);
				publishDateView.setText(detailVideo.publishDate);
				
				TextView detailView = (TextView) view.findViewById(R.id.description);
				detailView.setText(detailVideo.description);
				
				dialog = new AlertDialog.Builder(VideosActivity.this)
			.setIcon(R.drawable.ic_dialog_info)
			.setTitle(detailVideo.title)
			.setView(view)
			.setPositiveButton(R.string.detail_download,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							VideoInfo selectedVideo = detailVideo;
							
							if (selectedRowView != null) {
								// Hands the row view to the adapter under the video id before any
								// download state is shown in it.
								adapter.cachedRowView(selectedVideo.id, selectedRowView);
								
								final TextView videoSourceView = (TextView) selectedRowView.findViewById(R.id.video_source);
								final View progressView = selectedRowView.findViewById(R.id.pro_layout);
								final TextView proTextView = (TextView) selectedRowView.findViewById(R.id.pro_text);
								
								String videoSource = videoSourceView.getText().toString();
								
								// A non-blank source, such as the path written when a download
								// completes, is played directly instead of downloaded again.
								if (!StringUtils.isBlank(videoSource)) {
									Intent intent = new Intent(VideosActivity.this,
											VideoPlayer.class);
									intent.putExtra(VideoPlayer.MEDIA, videoSource);
									startActivity(intent);
								}
								else
								{
									// Before the service binds, or after it disconnects, nothing starts.
									if (downloader == null) {
										return;
									}
									// FILE_NEVER_DOWNLOAD adds a start toast to the same
									// progress-and-listener setup that READY and CONNECT get.
									// FILE_DOWNLOAD_COMPLETE shows "100%" and writes the local
									// path so the next tap plays it. Any other returned state
									// leaves the row unchanged.
									int state = downloader.startDownload(selectedVideo);
									switch (state) {
										case C.FILE_NEVER_DOWNLOAD: {
											String msg = getString(R.string.start_download_tip,
													selectedVideo.title);
											Toast.makeText(VideosActivity.this, msg, Toast.LENGTH_LONG).show();
											
											progressView.setVisibility(View.VISIBLE);
											downloader.registerListener(selectedVideo.id,
													new RowDownloadListener(videoSourceView, proTextView, selectedVideo.id));
											break;
										}
										case C.FILE_DOWNLOAD_READY:
										case C.FILE_DOWNLOAD_CONNECT: {
											progressView.setVisibility(View.VISIBLE);
											downloader.registerListener(selectedVideo.id,
													new RowDownloadListener(videoSourceView, proTextView, selectedVideo.id));
											break;
										}
										case C.FILE_DOWNLOAD_COMPLETE: {
											String msg = getString(R.string.already_downloaded);
											Toast.makeText(VideosActivity.this, msg, Toast.LENGTH_LONG).show();
											
											progressView.setVisibility(View.VISIBLE);
											proTextView.setText("100%");
											videoSourceView.setText(C.getVideoPath(selectedVideo.id));
											break;
										}
									}
								}
							}
							else if (downloader != null)
							{
								// Without a row view, as after recreation, the download still
								// starts but no progress is shown and no listener is registered.
								downloader.startDownload(selectedVideo);
							}
						}
					})
					.setNeutralButton(R.string.detail_preview, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
	                    	Intent intent = new Intent(VideosActivity.this, VideoPlayer.class);
	                    	intent.putExtra(VideoPlayer.MEDIA, detailVideo.uri);
	                    	startActivity(intent);
						}
					})
			.setNegativeButton(R.string.detail_close, new DialogInterface.OnClickListener() {
                // The close button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .create();
			}
			
			break;
		}
		
		case DIALOG_TIMEFILTER: {
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.timefilter, null);
			ListView listView = (ListView) view.findViewById(R.id.timefilter_list);
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_list_item_single_choice,
					filterLabels);
			listView.setAdapter(typeAdapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(timefilter, true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The tapped position becomes the filter index for storage, title, adapter
					// rebuild and the dialog's checked row.
					timefilter = position;
					setTimeFilter(action, position);
					
					setTitle(getTitleLabel(title, filterLabels[position]));
					
					adapter = new VideosAdapter(VideosActivity.this, searchValue,
							filterValues[position], type);
					list.setAdapter(adapter);

					dismissDialog(DIALOG_TIMEFILTER);
				}
			});
			
			dialog = new AlertDialog.Builder(VideosActivity.this).setIcon(
					R.drawable.ic_dialog_menu_generic).setTitle(
					R.string.timefilter_title).setView(view).create();
			break;
		}
		}
		return dialog;
	}
	
	/**
	 * For example, "Cats" and "Today" give "Cats - Today".
	 */
	private String getTitleLabel(String t1, String t2) {
		return t1 + " - " + t2;
	}
	
	public int getTimeFilter(String action, int defValue) {
		// Keyed by the action string, so a keyword search and a feed each keep their own filter.
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		return prefs.getInt(action, defValue);
	}
	
	public void setTimeFilter(String action, int value) {
		// Without an action, as for a launch with no action, the choice applies only until the
		// activity is recreated.
		if (action != null) {
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(action, value);
			// commit writes synchronously, so the value is stored before the list reloads.
			edit.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindService(serviceConnection);
		serviceConnection = null;
	}
	
	/**
	 * Beside the views' own state, only the selected video is kept across recreation. The list
	 * itself is rebuilt from the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (detailVideo != null) {
			outState.putSerializable(STATE_DETAIL_VIDEO, detailVideo);
			
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the video is restored, so onPrepareDialog can refill a reshown detail dialog; the
		// row view stays null.
		Object obj = savedInstanceState.get(STATE_DETAIL_VIDEO);
		if (obj != null && obj instanceof VideoInfo) {
			detailVideo = (VideoInfo) obj;
		}
	}
	
	/**
	 * Mirrors one download's events into one list row's progress and source text until the
	 * download completes or fails.
	 */
	private class RowDownloadListener implements OnDownloadListener {
    	
    	private TextView videoSourceView;
    	
		private TextView proTextView;
		
		private String vid;
		
		private int id;

		public RowDownloadListener(TextView _videoSourceView, TextView _proTextView, String _vid) {
			videoSourceView = _videoSourceView;
			proTextView = _proTextView;
			vid = _vid;
			
			// A fresh id per listener lets unregisterListener remove exactly this one among
			// listeners for the same video.
			id = UniqueGenerator.instance().get();
		}

		@Override
		public void onComplete(int size) {
			// Writing the path into the row makes the next download tap play the file instead.
			videoSourceView.setText(C.getVideoPath(vid));
			downloader.unregisterListener(vid, getId());
		}

		@Override
		public void onConnected() {
			
		}

		@Override
		public void onError(String msg) {
			proTextView.setText(msg);
			// Only completion and errors unregister; updates and waits keep the listener attached.
			downloader.unregisterListener(vid, getId());
		}

		@Override
		public void onUpdate(int percent) {
			proTextView.setText(percent + "%");
		}

		@Override
		public void onWait() {
			// The waiting text replaces the percentage until the next update.
			proTextView.setText(C.WAITING);
		}

		@Override
		public int getId() {
			return id;
		}
    }
}
