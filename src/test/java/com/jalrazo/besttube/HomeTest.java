/*
 * Drives BestTubeActivity's home screen under Robolectric against the service Host.start brings
 * up. It checks device registration, the featured gallery and feed rows, refresh and the menu, a
 * tap that downloads and a later tap that plays, and the messages for missing storage, no network
 * and low space. home builds an activity and returns it through loaded once the four feed rows
 * show titles; other test classes reuse these helpers. queueBackgroundWork diverts AsyncTask work
 * into a list that runAll later drains, so a test decides when background work runs relative to
 * gallery moves. Each test starts with Host.start, which resets the service, storage and device as
 * for a new process.
 */
package com.jalrazo.besttube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.info.ConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import stub.Host;
import stub.VideoService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class HomeTest {
	/**
	 * setup runs create, start and resume, and loaded then blocks until the feeds are filled, so
	 * callers can read rows at once.
	 */
	static BestTubeActivity home() {
		return loaded(Robolectric.buildActivity(BestTubeActivity.class).setup().get());
	}

	/** Waits until every feed row on screen shows its video. */
	static BestTubeActivity loaded(BestTubeActivity activity) {
		ListView feeds = (ListView) activity.findViewById(R.id.feedList);
		// idleUntil keeps running the main looper until this holds and fails after 30 s; a row
		// counts as filled once its video_title is non-empty.
		Host.idleUntil(() -> feeds.getChildCount() == 4 && IntStream.range(0, feeds.getChildCount())
				.noneMatch(i -> text(feeds.getChildAt(i), R.id.video_title).isEmpty()));
		return activity;
	}

	/** From here on, the app's AsyncTask work waits in the returned list until the test runs it. */
	static List<Runnable> queueBackgroundWork() {
		List<Runnable> work = new CopyOnWriteArrayList<>();
		// From now on every AsyncTask execute only appends its Runnable, so nothing runs until
		// runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(work::add);
		return work;
	}

	/** Runs the app's queued AsyncTask work on a thread of its own, as AsyncTask does, and waits for it. */
	static void runAll(List<Runnable> work) throws InterruptedException {
		// Each task is joined before the next starts, so work runs strictly one at a time in queue
		// order; work a task queues while running is added to the same list and drained by this
		// loop too.
		while (!work.isEmpty()) {
			Thread thread = new Thread(work.remove(0));
			thread.start();
			thread.join();
		}
	}

	/**
	 * A missing id or a view that is not a TextView ends in an exception rather than an empty
	 * string.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Reads only the rows the ListView has laid out, one per feed, top to bottom.
	 */
	static String[] feedVideoTitles(BestTubeActivity activity) {
		ListView feeds = (ListView) activity.findViewById(R.id.feedList);
		String[] titles = new String[feeds.getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = text(feeds.getChildAt(i), R.id.video_title);
		}
		return titles;
	}

	@Test
	public void registersTheDeviceOnceAndSignsEveryRequestWithIt() throws Exception {
		VideoService service = Host.start();
		// Counting before the start lets the check hold whatever earlier tests registered on the
		// shared service: one start adds exactly one device.
		int devices = service.deviceCount();
		BestTubeActivity first = home();
		TubeAPI.DeviceInfo device = TubeAPI.getDeviceInfo();
		assertEquals(devices + 1, service.deviceCount());
		// The config group holds two entries, the id first and then _deviceKey, the key's stored
		// form.
		ConfigInfo[] stored = new DbAdapter(first).getConfigByGroup("tubeapi.device");
		assertEquals(2, stored.length);
		assertEquals(device.deviceId, stored[0].value);
		assertEquals(device._deviceKey, stored[1].value);

		TubeAPI.setDeviceInfo(null); // a new process
		// With nothing in memory the second start must read the stored pair, register nothing new
		// and restore the same id and key bytes.
		home();
		assertEquals(devices + 1, service.deviceCount());
		assertEquals(device.deviceId, TubeAPI.getDeviceInfo().deviceId);
		assertArrayEquals(device.deviceKey, TubeAPI.getDeviceInfo().deviceKey);

		// A device whose id the service never registered, signed with a real key, gets back no
		// videos.
		TubeAPI.DeviceInfo stranger = new TubeAPI.DeviceInfo();
		stranger.deviceId = "20260101-unknown";
		stranger.deviceKey = device.deviceKey;
		TubeAPI.setDeviceInfo(stranger);
		assertEquals(0, TubeAPI.getStandardFeeds("most_viewed", "today", 1, 3).length);
	}

	@Test
	public void homeScreenShowsTheFeaturedGalleryAndEachFeedsLatestVideo() throws Exception {
		VideoService service = Host.start();
		// Built without loaded so the first dialog can be checked before loading finishes.
		BestTubeActivity activity = Robolectric.buildActivity(BestTubeActivity.class).setup().get();
		// The first dialog shown, whether or not a fast load has already replaced it.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		loaded(activity);
		// Once loading ends, the latest dialog is the change log, which a first start shows.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		AlertDialog changeLog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(changeLog.isShowing());
		assertEquals("What's new", shadowOf(changeLog).getTitle().toString());

		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// The first page holds six featured videos; the decor view lookups return the first match
		// in the tree, which is the gallery's first video.
		assertEquals(6, gallery.getAdapter().getCount());
		assertEquals("Aurora Lane - Northern Lights", text(activity.getWindow().getDecorView(), R.id.video_title));
		assertEquals("4:05", text(activity.getWindow().getDecorView(), R.id.video_duration));

		ListView feeds = (ListView) activity.findViewById(R.id.feedList);
		assertEquals("Top rated", text(feeds.getChildAt(0), R.id.feed_title));
		assertEquals("Most recent", text(feeds.getChildAt(3), R.id.feed_title));
		assertEquals("Nina Sol - Summer Rain", text(feeds.getChildAt(1), R.id.video_title));
		assertEquals("1:00", text(feeds.getChildAt(2), R.id.duration));
		assertTrue(((ImageView) feeds.getChildAt(3).findViewById(R.id.lastest_thumbnail)).getDrawable() instanceof BitmapDrawable);
		assertArrayEquals(new String[] { "Aurora Lane - Northern Lights", "Nina Sol - Summer Rain",
				"Dog Tries Lemons", "Weather Week Ahead" }, feedVideoTitles(activity));
		// The video shown for Top rated is also stored under its feed name, which the next start
		// reads back.
		assertEquals("vid01", new DbAdapter(activity).getFeedVideo("top_rated").id);
		// The next page comes in the background, asked for once however the gallery moves before it
		// comes; the main thread needs no service to show it.
		List<Runnable> work = queueBackgroundWork();
		// Selecting the last of six items asks for the next page; the moves back and forth that
		// follow must queue no second request.
		gallery.setSelection(5);
		Host.idleUntil(() -> !work.isEmpty());
		gallery.setSelection(0);
		Host.idleUntil(() -> true);
		gallery.setSelection(5);
		Host.idleUntil(() -> true);
		runAll(work);
		// With the proxy pointed at a port where nothing answers, the page can only appear from
		// what the background work already fetched.
		Host.proxyTo(1);
		// Eight is the six first-page videos plus the two the short second page brings.
		Host.idleUntil(() -> gallery.getAdapter().getCount() == 8);
		assertEquals("Tennis Masterclass: The Serve", text(activity.getWindow().getDecorView(), R.id.video_title));
		// A row shows before its thumbnail comes. That page was short: the last row asks past it
		// and adds nothing twice.
		Host.proxyTo(service.port());
		gallery.setSelection(7);
		Host.idleUntil(() -> true);
		ImageView thumbnail = (ImageView) gallery.getSelectedView().findViewById(R.id.video_thumbnail);
		// Separate getDrawable calls give separate instances, so the placeholder is compared
		// through its shared ConstantState.
		Drawable.ConstantState placeholder = activity.getResources().getDrawable(R.drawable.thumbnail64_1).getConstantState();
		assertEquals(placeholder, thumbnail.getDrawable().getConstantState()); // built before its thumbnail comes
		// Each pass runs the queued thumbnail and next-page work and idles so their results reach
		// the main thread; it stops once nothing is queued or the count changes, and the count
		// must still be 8.
		do {
			runAll(work);
			Host.idleUntil(() -> true);
		} while (!work.isEmpty() && gallery.getAdapter().getCount() == 8);
		assertEquals(8, gallery.getAdapter().getCount());
		assertNotEquals(placeholder, thumbnail.getDrawable().getConstantState());
		// Ends the queueing that queueBackgroundWork set up, for the starts that follow.
		ShadowPausedAsyncTask.overrideExecutor(null);

		// The same day's next start takes the feeds from feedvideos and shows no change log.
		ShadowDialog.reset();
		BestTubeActivity again = home();
		assertArrayEquals(feedVideoTitles(activity), feedVideoTitles(again));
		// A progress dialog as the latest one means the second start showed no change log.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void refreshTakesEachFeedsNextUnseenVideoAndTheMenuOpensEveryScreen() throws Exception {
		Host.start();
		BestTubeActivity activity = home();
		String[] before = feedVideoTitles(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Waits for the last feed row to change, by which time every row has been refreshed.
		Host.idleUntil(() -> !feedVideoTitles(activity)[3].equals(before[3]));
		// Most popular's three are all recorded by then, so it keeps its last one.
		assertArrayEquals(new String[] { "Speedrun Any Percent World Record", "Cup Final Highlights",
				"Dog Tries Lemons", "Evening Bulletin" }, feedVideoTitles(activity));

		// Each menu id is paired in order with the activity class it must start.
		BrowseTest.assertMenuStarts(activity, new int[] { R.id.menu_feed, R.id.menu_downloaded, R.id.menu_categories,
				R.id.menu_setting }, FeedsActivity.class, MyDownloadsActivity.class, CategoriesActivity.class, SettingActivity.class);
		ShadowDialog.reset();
		// Help reopens the change log.
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		assertEquals("What's new", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// clickMenuItem returns true only if the activity handled the search item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_search));
	}

	@Test
	public void aTapOnAFeaturedVideoDownloadsItAndTheNextTapPlaysTheFile() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity activity = home();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		View item = gallery.getSelectedView();
		DownloadService bound = activity.downloader;
		// A null downloader stands for no bound service; the tap must leave vid01 with status -1.
		activity.downloader = null; // not bound yet, or disconnected: the tap starts nothing
		gallery.performItemClick(item, 0, 0);
		assertEquals(-1, DownloadsTest.status(activity, "vid01"));
		activity.downloader = bound;
		// The held latch keeps the file back until after the tap returns, so the toast must come
		// first.
		service.hold = new CountDownLatch(1); // a slow network: the file comes after the tap returns
		gallery.performItemClick(item, 0, 0);
		assertEquals("Download started: Aurora Lane - Northern Lights", ShadowToast.getTextOfLatestToast());
		service.hold.countDown();
		// video_source is filled once the download ends, and the progress text then reads 100%.
		Host.idleUntil(() -> !text(item, R.id.video_source).isEmpty());
		assertEquals("100%", text(item, R.id.pro_text));
		Cursor row = new DbAdapter(activity).fetchVideos("vid01");
		// The finished row holds status 8, while a held download elsewhere shows 1.
		assertEquals(8, row.getInt(row.getColumnIndex("status")));
		assertArrayEquals(VideoService.fileBytes("vid01"),
				Files.readAllBytes(Paths.get("/sdcard/BestTube/video/vid01.mp4")));
		assertTrue(Files.size(Paths.get("/sdcard/BestTube/thumbnail/vid01.jpg")) > 0);

		// The same item is now downloaded, so the tap starts VideoPlayer with the file path in its
		// media extra.
		gallery.performItemClick(item, 0, 0);
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("/sdcard/BestTube/video/vid01.mp4", player.getStringExtra("media"));
	}

	@Test
	public void storageUnmountedUnreachableServiceAndLowSpaceEachShowTheirMessage() throws Exception {
		Host.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BestTubeActivity unmounted = Robolectric.buildActivity(BestTubeActivity.class).setup().get();
		// With storage removed the content is hidden, the storage message shown and no dialog at
		// all, not even the progress dialog.
		assertEquals(View.GONE, unmounted.findViewById(R.id.container).getVisibility());
		assertEquals(unmounted.getString(R.string.sdcard_not_available), text(unmounted.getWindow().getDecorView(), R.id.error_msg));
		assertNull(ShadowDialog.getLatestDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.proxyTo(1); // nothing answers there
		BestTubeActivity offline = Robolectric.buildActivity(BestTubeActivity.class).setup().get();
		// Loading ends with an empty adapter set on the gallery, so waiting for any adapter waits
		// for the failure.
		Host.idleUntil(() -> ((Gallery) offline.findViewById(R.id.gallery)).getAdapter() != null);
		assertEquals(offline.getString(R.string.network_not_available), text(offline.getWindow().getDecorView(), R.id.error_msg));
		assertEquals(0, ((Gallery) offline.findViewById(R.id.gallery)).getAdapter().getCount());

		// Restarting points the proxy back at the service.
		Host.start();
		// 40L << 20 is 41,943,040 bytes, which setFreeSpace turns into 10,240 free 4096-byte
		// blocks.
		Host.setFreeSpace(40L << 20);
		BestTubeActivity full = home();
		// Searched among all shown dialogs, since the change log shows too and may be the latest.
		Dialog lowSpace = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && "Low space on the SD card".equals(
						shadowOf((AlertDialog) d).getTitle().toString())).findFirst().get();
		BrowseTest.press((AlertDialog) lowSpace, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MyDownloadsActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
	}
}
