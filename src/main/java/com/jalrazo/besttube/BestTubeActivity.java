/*
 * The main screen of the app. On start it loads or fetches the device identity and binds to the
 * download service. If external storage is writable and the app folders exist, it runs a
 * background Task that gathers featured videos and one latest video per standard feed. In
 * onPostExecute, Task fills a gallery and a feed list and wires their clicks to playback, to
 * downloads through the bound service, or to other screens. The video arrays sit in public fields
 * that Task reuses when already filled, and they are written to and read from instance state. The
 * options menu opens other screens, reruns Task with refresh, or starts search.
 */
package com.jalrazo.besttube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.besttube.adapter.FeaturedAdapter;
import com.jalrazo.besttube.adapter.FeedAdapter;
import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.download.OnDownloadListener;
import com.jalrazo.besttube.info.ConfigInfo;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.Base64;
import com.jalrazo.common.D;
import com.jalrazo.common.F;
import com.jalrazo.common.FileCommon;
import com.jalrazo.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BestTubeActivity extends Activity {
	/**
	 * Opened in onCreate and closed and set to null in onDestroy; Task checks this for null before
	 * some database work.
	 */
	private DbAdapter dbAdapter;

	/**
	 * Set only while the service is bound, so it is null before connection and after
	 * disconnection; the gallery click handler checks for this.
	 */
	DownloadService downloader;

	/**
	 * Holds one entry per standard feed, at the same index as the feeds array; any null entry
	 * makes a non-refresh Task rebuild the array.
	 */
	public VideoInfo[] feedLastedVideos = null;
	/**
	 * When non-empty, Task uses these instead of requesting featured videos again, even on
	 * refresh.
	 */
	public VideoInfo[] featuredVideos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before initDeviceInfo, which reads and writes device config through it.
		dbAdapter = new DbAdapter(BestTubeActivity.this);

		initDeviceInfo();
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		// Binding is asynchronous, so downloader stays null until onServiceConnected runs.
		bindService(new Intent("com.jalrazo.besttube.download.DownloadService"), serviceConnection,
				Context.BIND_AUTO_CREATE);
		// When folder creation fails, checkSDCard returns false without changing the views, so no
		// Task runs and no message is shown.
		if (checkSDCard()) {
			// false means feed videos come from the cached array or the database before any
			// network request.
			new Task(this, false).execute();
		}
	}

	/**
	 * Returns true only when storage is mounted writable and all four folders exist or are
	 * created. The && chain stops at the first failing path, so later folders are not attempted.
	 * Only the unmounted case hides the container and shows the error text.
	 */
	private boolean checkSDCard() {
		boolean result = false;
		// Check sdcard
		String state = Environment.getExternalStorageState();
		View containerView = findViewById(R.id.container);
		TextView errMsgView = (TextView) findViewById(R.id.error_msg);
		// An sdcard with read-only rights (media_mounted_RO) does not count.
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (F.tryCheckOrCreatePath(C.THUMBNAIL_PATH)
					&& F.tryCheckOrCreatePath(C.VIDEO_PATH)
					&& F.tryCheckOrCreatePath(C.MP3_PATH)
					&& F.tryCheckOrCreatePath(C.TEMP_PATH)) {
				result = true;
			} else {
				result = false;
			}
		} else {
			containerView.setVisibility(View.GONE);
			errMsgView.setVisibility(View.VISIBLE);
			errMsgView.setText(R.string.sdcard_not_available);
		}

		return result;

	}

	/**
	 * Does nothing when TubeAPI already holds device info. Exactly two rows in the device group
	 * are taken as the stored ID and key. Any other count, such as zero, one or three, fetches new
	 * info using today's date, then replaces the group's rows. If the fetch returns null, nothing
	 * is set and nothing is stored.
	 */
	private void initDeviceInfo() {
		if (TubeAPI.getDeviceInfo() == null) {
			ConfigInfo[] infos = dbAdapter.getConfigByGroup(C.DEVICE_GROUP);
			if (infos.length == 2) {
				TubeAPI.DeviceInfo deviceInfo = new TubeAPI.DeviceInfo();
				// Keys are matched by name, so the order of the two rows does not matter; if both
				// rows carry the same key, the other field stays unset.
				for (int i = 0; i < 2; i++) {
					if (infos[i].key.equals(C.DEVICE_ID)) {
						deviceInfo.deviceId = infos[i].value;
					}
					if (infos[i].key.equals(C.DEVICE_KEY)) {
						deviceInfo._deviceKey = infos[i].value;
						// The key is kept both as its stored text and Base64-decoded, matching the
						// two fields the fetch path fills.
						deviceInfo.deviceKey = Base64.decode(infos[i].value);
					}
				}
				TubeAPI.setDeviceInfo(deviceInfo);
			} else {
				// Formats the current date as an eight-digit year, month, day string in the
				// device's default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String today = dateFormat.format(new Date());
				TubeAPI.DeviceInfo deviceInfo = TubeAPI.doGetDeviceKey(today);
				if (deviceInfo != null) {
					TubeAPI.setDeviceInfo(deviceInfo);
					// Clearing the group before inserting leaves exactly two rows, so the length
					// check passes on the next start.
					dbAdapter.deleteConfigByGroup(C.DEVICE_GROUP);
					ConfigInfo info = new ConfigInfo();
					info.key = C.DEVICE_ID;
					info.group = C.DEVICE_GROUP;
					info.value = deviceInfo.deviceId;
					dbAdapter.insertConfig(info);
					ConfigInfo keyInfo = new ConfigInfo();
					keyInfo.key = C.DEVICE_KEY;
					keyInfo.group = C.DEVICE_GROUP;
					keyInfo.value = deviceInfo._deviceKey;
					dbAdapter.insertConfig(keyInfo);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeDatabase runs last and nulls dbAdapter, which the null checks in Task rely on.
		unbindService(serviceConnection);
		serviceConnection = null;
		closeDatabase();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			downloader = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder returned by the service is cast straight to DownloadService, so the
			// service must hand out that object from onBind.
			downloader = (DownloadService) service;
		}
	};

	/**
	 * Builds a dialog for each id passed to showDialog; an unmatched id returns null. The loading
	 * dialog can be cancelled by the user, and the low-space dialog's positive button opens the
	 * downloads screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.loading2));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			dialog = pd;
			break;
		case NETWORK_NOTAVAILIABLE:
			dialog = new AlertDialog.Builder(BestTubeActivity.this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.network_not_available).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		case SDCARD_NOTAVAILIABLE:
			dialog = new AlertDialog.Builder(BestTubeActivity.this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.sdcard_not_available).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		case SDCARD_NOT_ENOUGH_SPACE:
			dialog = new AlertDialog.Builder(BestTubeActivity.this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(
					R.string.sdcard_nospace).setMessage(
					R.string.sdcard_nospace_content).setPositiveButton(
					R.string.sdcard_button_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent(BestTubeActivity.this,
									MyDownloadsActivity.class);
							startActivity(intent);
						}
					}).setNeutralButton(R.string.sdcard_button_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		case DIALOG_CHANGE_LOG:
			dialog = new AlertDialog.Builder(BestTubeActivity.this).setIcon(
					R.drawable.ic_dialog_info).setTitle(
					R.string.change_log_title).setMessage(
					R.string.change_log_content).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onSearchRequested() {
		// Starts this app's own search with no initial query and no extra data, instead of a
		// global search.
		startSearch(null, false, null, false);
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_feed:
			Intent intentFeeds = new Intent(this, FeedsActivity.class);
			startActivity(intentFeeds);
			return true;
		case R.id.menu_downloaded:
			Intent intent = new Intent(this, MyDownloadsActivity.class);
			startActivity(intent);
			return true;
		case R.id.menu_refresh:
			if (checkSDCard()) {
				// true makes Task fetch each feed from the network again instead of reading stored
				// feed videos.
				new Task(this, true).execute();
			}
			return true;
		case R.id.menu_search:
			onSearchRequested();
			return true;
		case R.id.menu_categories:
			Intent categoryIntent = new Intent(this, CategoriesActivity.class);
			startActivity(categoryIntent);
			return true;
		case R.id.menu_help:
			showDialog(DIALOG_CHANGE_LOG);
			return true;
		case R.id.menu_setting:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			return true;
		}
		// Returning false lets unhandled items fall through to default handling.
		return false;
	}

	/**
	 * Called from Task's background thread once the adapters are built, so these fields are
	 * written off the main thread.
	 */
	public void saveVideoState(VideoInfo[] featuredVideos,
			VideoInfo[] feedVideos) {
		this.featuredVideos = featuredVideos;
		this.feedLastedVideos = feedVideos;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both arrays are saved only together, and restore likewise requires both.
		if (featuredVideos != null && feedLastedVideos != null) {
			outState.putSerializable(C.STATE_FEATURED_VIDEO, featuredVideos);
			outState.putSerializable(C.STATE_LASTED_VIDEO, feedLastedVideos);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Object featuredObj = savedInstanceState
				.get(C.STATE_FEATURED_VIDEO);
		Object feedObj = savedInstanceState.get(C.STATE_LASTED_VIDEO);
		if (featuredObj != null && feedObj != null) {
			// The type checks keep other values stored under these keys from being cast.
			if (featuredObj instanceof VideoInfo[]
					&& feedObj instanceof VideoInfo[]) {
				featuredVideos = (VideoInfo[]) featuredObj;
				feedLastedVideos = (VideoInfo[]) feedObj;
			}
		}
	}

	/**
	 * Safe to call twice: the null check and the reset make the second call a no-op.
	 */
	private void closeDatabase() {
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the activity is passed in
	 * explicitly. onPreExecute shows the loading dialog, doInBackground gathers videos and builds
	 * adapters, and onPostExecute attaches them to the views on the main thread.
	 */
	static class Task extends AsyncTask<Void, Void, Void> {
		public BestTubeActivity activity = null;
		public FeaturedAdapter featuredAdapter = null;
		public FeedAdapter feedAdapter = null;
		private VideoInfo[] featuredVideos = null;
		private VideoInfo[] lastedVideos = null;
		private boolean refreshFlag = false;
		

		public Task(BestTubeActivity activity, boolean reload) {
			this.activity = activity;
			refreshFlag = reload;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(LOADING);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			try {
				String[] feeds = activity.getResources().getStringArray(
						R.array.standard_feeds);
				String[] feedTitles = activity.getResources().getStringArray(
						R.array.standard_feeds_title);
				SystemClock.sleep(600);

				// get featured videos
				if (activity.featuredVideos != null
						&& activity.featuredVideos.length > 0) {
					featuredVideos = activity.featuredVideos;
				} else {
					// Requests page 1 of the recently featured feed, with FEATURED_VIDEO_PAGECOUNT
					// items.
					featuredVideos = TubeAPI.getStandardFeeds(
							C.FEED_RECENTLY_FEATURE, C.DEFAULT_TIMEFILTER, 1,
							C.FEATURED_VIDEO_PAGECOUNT);
				}

				// get feed videos
				if (refreshFlag) {
					// Sized to the feeds so index i lines up with feedTitles[i]; an entry stays
					// null when its feed returns nothing.
					lastedVideos = new VideoInfo[feeds.length];
					for (int i = 0; i < feeds.length; i++) {
						VideoInfo[] videos = TubeAPI.getStandardFeeds(feeds[i],
								C.DEFAULT_TIMEFILTER, 1, 3);
						if (videos != null && videos.length > 0) {
							for (int j = 0; j < videos.length; j++) {
								// Picks the first video not yet stored for this feed, else the
								// last one. Example: the feed returns A, B and C, and only A is
								// stored, so B is shown and inserted. If all three are stored, C
								// is taken without a lookup and inserted again.
								if( j == videos.length -1 ||( videos[j] != null && activity.dbAdapter.getFeedVideoByVid(
										videos[j].id, feeds[i]) == null) ){
									lastedVideos[i] = videos[j];
									activity.dbAdapter.insertFeedVideo(videos[j], feeds[i]);
									break;
								}
							}
						}
					}
				} else {
					// An empty cached array has no null entries, so it counts as complete and is
					// reused as is.
					boolean flag = true;
					if (activity.feedLastedVideos != null) {
						for (VideoInfo info : activity.feedLastedVideos) {
							if (info == null) {
								flag = false;
								break;
							}
						}
					} else {
						flag = false;
					}

					if (flag) {
						lastedVideos = activity.feedLastedVideos;
					} else {
						// A null adapter means the activity has closed its database, so the result
						// is an empty list.
						if (activity.dbAdapter != null) {
							lastedVideos = new VideoInfo[feeds.length];
							for (int i = 0; i < feeds.length; i++) {
								// A stored video for the feed is preferred; only feeds without one
								// make a network request, using the same choice rule as refresh.
								VideoInfo video = activity.dbAdapter
										.getFeedVideo(feeds[i]);
								if (video == null) {
									VideoInfo[] videos = TubeAPI
											.getStandardFeeds(feeds[i], C.DEFAULT_TIMEFILTER,
													1, 3);
									if (videos != null && videos.length > 0) {
										for (int j = 0; j < videos.length; j++) {
											if( j == videos.length -1 ||( videos[j] != null && activity.dbAdapter.getFeedVideoByVid(
													videos[j].id, feeds[i]) == null) ){
												lastedVideos[i] = videos[j];
												activity.dbAdapter.insertFeedVideo(videos[j], feeds[i]);
												break;
											}
										}
									}
								} else {
									lastedVideos[i] = video;
								}
							}
						} else {
							lastedVideos = new VideoInfo[0];
						}

					}
				}

				// init adapter
				featuredAdapter = new FeaturedAdapter(activity, featuredVideos,
						7, C.FEATURED_VIDEO_PAGECOUNT);
				// Built here so onPostExecute only has to attach the adapters.
				feedAdapter = new FeedAdapter(activity, feeds, feedTitles,
						lastedVideos);

				// Caches the results so later runs and onSaveInstanceState can reuse them.
				activity.saveVideoState(featuredVideos, lastedVideos);
			} catch (Exception e) {
				// Any failure leaves the adapters and arrays as they were at that point;
				// onPostExecute still runs and shows the network message when no featured videos
				// were found.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			View containerView = activity.findViewById(R.id.container);
			TextView errMsgView = (TextView) activity
					.findViewById(R.id.error_msg);

			// Only the featured result decides whether the content or the network error is shown;
			// feed results do not affect it.
			if (featuredVideos != null && featuredVideos.length > 0) {
				containerView.setVisibility(View.VISIBLE);
				errMsgView.setVisibility(View.GONE);
			} else {
				containerView.setVisibility(View.GONE);
				errMsgView.setVisibility(View.VISIBLE);
				errMsgView.setText(R.string.network_not_available);
			}

			Gallery g = (Gallery) activity.findViewById(R.id.gallery);
			g.setAdapter(featuredAdapter);
			final TextView videoDuration = (TextView) activity
					.findViewById(R.id.video_duration);
			final RatingBar videoRating = (RatingBar) activity
					.findViewById(R.id.video_rating);
			final TextView videoTitle = (TextView) activity
					.findViewById(R.id.video_title);
			final TextView videoDesp = (TextView) activity
					.findViewById(R.id.video_description);
			// Selecting a gallery item fills the detail views below the gallery with that video's
			// duration, rating, title and description.
			g.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long itemId) {
					VideoInfo info = (VideoInfo) featuredAdapter.getItem(position);
					videoDuration.setText(D.convertSecond(info.duration));
					videoRating.setRating(info.rating);
					videoTitle.setText(info.title);
					videoDesp.setText(info.description);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			g.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					final VideoInfo video = (VideoInfo) featuredAdapter.getItem(position);
					final TextView proTextView = (TextView) view.findViewById(R.id.pro_text);
					final TextView videoSourceView =(TextView) view.findViewById(R.id.video_source);
					featuredAdapter.cachedRowView(video.id, view);
					String videoSource = videoSourceView.getText().toString();
					// The row's source text is set to the video path once a download completes, so
					// a non-blank value plays that path instead of downloading.
					if( !StringUtils.isBlank(videoSource) ){
						Intent intent = new Intent(activity,
								VideoPlayer.class);
						intent.putExtra(VideoPlayer.MEDIA, videoSource);
						activity.startActivity(intent);
					}else{
						// Before the service connects, or after it disconnects, nothing starts.
						if (activity.downloader == null) {
							return;
						}
						// The status picks the path. Never downloaded shows a toast and then
						// listens. Ready or connecting only listens. Complete marks the row 100%
						// and sets its path without listening. Any other status does nothing.
						int status = activity.downloader.startDownload(video);
						switch (status) {
						case C.FILE_NEVER_DOWNLOAD:
							String msg = activity.getString(
									R.string.start_download_tip,
									video.title);							
							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							break;
						case C.FILE_DOWNLOAD_READY:
						case C.FILE_DOWNLOAD_CONNECT:
							break;
						case C.FILE_DOWNLOAD_COMPLETE:
							String alreadyMsg = activity.getString(R.string.already_downloaded);
							Toast.makeText(activity, alreadyMsg, Toast.LENGTH_LONG).show();
							proTextView.setVisibility(View.VISIBLE);
							proTextView.setText("100%");
							videoSourceView.setText(C.getVideoPath(video.id));
							return;
						default:
							return;
						}
						// The listener updates the row views captured above. On error or
						// completion it unregisters itself, using the video id and the id from
						// getId.
						activity.downloader.registerListener(video.id,
								new OnDownloadListener() {
							public void onWait() {
								proTextView.setVisibility(View.VISIBLE);
								proTextView.setText(C.WAITING);
							}

							public void onUpdate(int percent) {
								proTextView.setText(percent + "%");
							}

							public void onError(String e) {
								proTextView.setText(e);
								activity.downloader.unregisterListener(
										video.id, getId());
							}

							public void onConnected() {
								if (proTextView.getVisibility() != View.VISIBLE)
									proTextView.setVisibility(View.VISIBLE);
							}

							public void onComplete(int total) {
								videoSourceView.setText(C.getVideoPath(video.id));
								activity.downloader.unregisterListener(
										video.id, getId());
							}

							public int getId() {
								return 0;
							}

						});
					}
				}
			});

			// A feed row opens VideosActivity with that row's feed key and title, under
			// ACTION_SEARCH_FEED.
			ListView listView = (ListView) activity.findViewById(R.id.feedList);
			listView.setAdapter(feedAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(activity, VideosActivity.class);
					intent.putExtra("feed",
							feedAdapter.getFeed(position));
					intent.putExtra("feedTitle", feedAdapter
							.getFeedTitle(position));
					intent.setAction(C.ACTION_SEARCH_FEED);
					activity.startActivity(intent);
				}
			});

			// removeDialog destroys the dialog rather than hiding it, so the next
			// showDialog(LOADING) builds a fresh one through onCreateDialog.
			activity.removeDialog(LOADING);

			// Checked after loading; below the threshold, the dialog offers to open the downloads
			// screen.
			long freeSpace = FileCommon.getAvailableExternalMemorySize();

			if (freeSpace < C.SDCARD_RISK_FREESPACE) {
				activity.showDialog(SDCARD_NOT_ENOUGH_SPACE);
			}

			if (activity.dbAdapter != null) {
				// The change log appears when no version row exists, or when the stored value
				// differs from VERSION_CODE, compared ignoring case. The row is written first, so
				// it shows only once per version.
				ConfigInfo[] version = activity.dbAdapter.getConfigs(C.VERSION_CODE_KEY);
				if (version != null && version.length > 0) {
					ConfigInfo versionInfo = version[0];
					if (!versionInfo.value.equalsIgnoreCase(C.VERSION_CODE)) {
						activity.dbAdapter.updateConfig(C.VERSION_CODE_KEY, C.VERSION_CODE);
						activity.showDialog(DIALOG_CHANGE_LOG);
					}
				} else {
					ConfigInfo info = new ConfigInfo();
					info.key = C.VERSION_CODE_KEY;
					info.value = C.VERSION_CODE;
					info.type = 0;
					activity.dbAdapter.insertConfig(info);
					activity.showDialog(DIALOG_CHANGE_LOG);
				}
			}
		}		
	}

	/**
	 * Dialog ids for showDialog and removeDialog, matched by the switch in onCreateDialog.
	 */
	private static final int LOADING = 1;
	private static final int NETWORK_NOTAVAILIABLE = 2;
	private static final int SDCARD_NOTAVAILIABLE = 3;
	private static final int SDCARD_NOT_ENOUGH_SPACE = 4;
	private static final int DIALOG_CHANGE_LOG = 5;
	private static final String TAG = "BestTube";
}
