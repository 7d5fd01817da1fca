/*
 * Robolectric tests of the browsing screens: the feed and category lists, VideosActivity's paged
 * list with its time filter and empty view, and the detail dialog that previews, downloads or
 * plays a video. Each test calls Host.start and HomeTest.home first, then drives activities and
 * waits through Host.idleUntil, because lists fill from background work. The static helpers open a
 * video list and wait for its rows, read titles, press dialog buttons, tap rows and check menu
 * items; DownloadsTest reuses press.
 */
package com.jalrazo.besttube;

import static com.jalrazo.besttube.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;

import com.jalrazo.besttube.info.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.Host;
import stub.VideoService;

/**
 * Runs on a screen 800dp tall; the tests reach rows through getChildAt, which only covers rows
 * laid out on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BrowseTest {
	/** Starts VideosActivity for intent and waits until its list holds rows items (a full page adds the loading row). */
	static VideosActivity videos(Intent intent, int rows) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// first load is already under way.
		VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// The count alone can match before any row is drawn, so the wait also needs a laid-out
		// first row with a title. For example, a full page of ten plus the loading row gives 11,
		// and the sky search gives 1.
		Host.idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0
				&& !text(list.getChildAt(0), R.id.video_title).isEmpty());
		return activity;
	}

	static Intent search(String query) {
		// The same intent the search UI delivers: ACTION_SEARCH with the text under
		// SearchManager.QUERY.
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	static String[] titles(ListView list) {
		// One entry per adapter row. The loading row has no VideoInfo, so its entry is null, as
		// titles(list)[10] shows in the search test.
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			VideoInfo video = (VideoInfo) list.getAdapter().getItem(i);
			titles[i] = video == null ? null : video.title;
		}
		return titles;
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The condition is already true; the call only lets the main looper deliver the click
		// before the caller's asserts run.
		Host.idleUntil(() -> true);
	}

	/** Chooses each item of the screen's inflated options menu in turn and checks what it starts. */
	static void assertMenuStarts(Activity activity, int[] items, Class<?>... screens) {
		for (int i = 0; i < items.length; i++) {
			// Picks the item as the options menu would and asserts it was handled.
			// getNextStartedActivity then takes the intent it started, so items and screens must
			// line up index for index.
			assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, items[i], 0));
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Taps row position of a list and returns what the screen started. */
	static Intent tap(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passes position as both the position and the row id, and assumes that row is laid out
		// from the top of the list.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void feedsListTheFeedsAndOpenTheirVideos() throws Exception {
		Host.start();
		HomeTest.home();
		FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class).setup().get();
		ListView list = (ListView) feeds.findViewById(R.id.feeds);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Recently featured", text(list.getChildAt(4), R.id.feed_label));
		// Row 1 is the most_viewed feed, which opens VideosActivity through ACTION_SEARCH_FEED.
		Intent intent = tap(feeds, R.id.feeds, 1);
		assertEquals(C.ACTION_SEARCH_FEED, intent.getAction());
		assertEquals("most_viewed", intent.getStringExtra("feed"));

		// 11 rows means a full page of ten plus the loading row. The title joins the feed's label
		// with the current time filter.
		VideosActivity videos = videos(intent, 11);
		assertEquals("Most viewed - Today", videos.getTitle().toString());
		View row = ((ListView) videos.findViewById(R.id.video_list)).getChildAt(0);
		assertEquals("Nina Sol - Summer Rain", text(row, R.id.video_title));
		assertEquals("The summer single, with lyrics on screen.", text(row, R.id.video_description));
		assertEquals("3:34", text(row, R.id.video_duration));
		assertEquals("3,021,800 views", text(row, R.id.video_count));
		assertEquals(4.3f, ((RatingBar) row.findViewById(R.id.video_rating)).getRating(), 0.01);

		// The feeds screen's menu leads to each other top-level screen but not to itself.
		assertMenuStarts(feeds, new int[] { R.id.menu_home, R.id.menu_category, R.id.menu_downloaded },
				BestTubeActivity.class, CategoriesActivity.class, MyDownloadsActivity.class);
	}

	@Test
	public void categoriesListTheCategoriesAndOpenTheirVideos() throws Exception {
		Host.start();
		HomeTest.home();
		CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		assertEquals("Categories", categories.getTitle().toString());
		assertEquals(6, ((ListView) categories.findViewById(R.id.categories)).getAdapter().getCount());
		// The intent carries the category value News, while the next title shows the longer label
		// News & Politics.
		Intent intent = tap(categories, R.id.categories, 3);
		assertEquals(C.ACTION_SEARCH_CATEGORY, intent.getAction());
		assertEquals("News", intent.getStringExtra("value"));

		// Only four News videos come back, fewer than a page, so no loading row is added.
		VideosActivity videos = videos(intent, 4);
		assertEquals("News & Politics - All time", videos.getTitle().toString());
		assertArrayEquals(new String[] { "Evening Bulletin", "Election Night Explained", "Weather Week Ahead",
				"Press Conference Replay" }, titles((ListView) videos.findViewById(R.id.video_list)));

		assertMenuStarts(categories, new int[] { R.id.menu_home, R.id.menu_feed, R.id.menu_downloaded },
				BestTubeActivity.class, FeedsActivity.class, MyDownloadsActivity.class);
	}

	@Test
	public void aSearchPagesTenAtATimeByViewsAndTheEmptyViewRetries() throws Exception {
		VideoService service = Host.start();
		HomeTest.home();
		VideosActivity videos = videos(search("live"), 11);
		assertEquals("Search: live - All time", videos.getTitle().toString());
		ListView list = (ListView) videos.findViewById(R.id.video_list);
		assertEquals("Cup Final Highlights", titles(list)[0]);
		assertEquals(null, titles(list)[10]);
		// Background work is collected instead of run, so the page fetch that the selection
		// triggers can be run by hand.
		List<Runnable> work = HomeTest.queueBackgroundWork();
		// Selecting the loading row, at position 10, asks for the next page.
		list.setSelection(10);
		Host.idleUntil(() -> !work.isEmpty());
		HomeTest.runAll(work);
		assertEquals(11, list.getAdapter().getCount()); // the page joins the list on the main thread
		// Clearing the override lets AsyncTasks run normally again, so the fetched page is
		// delivered.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// 13 rows: ten from the first page and three from the second, which is short of ten, so no
		// loading row follows.
		Host.idleUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals("Press Conference Replay", titles(list)[12]);

		Host.proxyTo(1); // the service can't be reached: nothing comes back
		VideosActivity offline = Robolectric.buildActivity(VideosActivity.class, search("live")).setup().get();
		ListView empty = (ListView) offline.findViewById(R.id.video_list);
		View emptyView = offline.findViewById(R.id.empty);
		// A search that gets nothing back shows the empty view, and a click on it retries.
		Host.idleUntil(() -> emptyView.getVisibility() == View.VISIBLE);
		assertEquals(0, empty.getAdapter().getCount());
		Host.proxyTo(service.port());
		emptyView.performClick();
		// The retry fills a full page plus the loading row and hides the empty view again.
		Host.idleUntil(() -> empty.getAdapter().getCount() == 11);
		assertEquals(View.GONE, emptyView.getVisibility());

		// menu_search only has to be handled; the test does not check what it opens.
		assertTrue(shadowOf(videos).clickMenuItem(R.id.menu_search));
		assertMenuStarts(videos, new int[] { R.id.menu_home, R.id.menu_feed, R.id.menu_downloaded, R.id.menu_category },
				BestTubeActivity.class, FeedsActivity.class, MyDownloadsActivity.class, CategoriesActivity.class);
	}

	@Test
	public void theTimeFilterReloadsTheListAndIsRememberedPerAction() throws Exception {
		Host.start();
		HomeTest.home();
		Intent topRated = new Intent(C.ACTION_SEARCH_FEED).putExtra("feed", "top_rated").putExtra("feedTitle", "Top rated");
		VideosActivity videos = videos(topRated, 11);
		shadowOf(videos).clickMenuItem(R.id.menu_timefilter);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView filters = (ListView) dialog.findViewById(R.id.timefilter_list);
		// The dialog opens checked on the filter in use, position 0 for a fresh top_rated feed.
		assertEquals(0, filters.getCheckedItemPosition());
		// Choosing position 3 retitles the screen at once and reloads the list; the wait looks for
		// the reloaded list's second title.
		filters.performItemClick(filters.getChildAt(3), 3, 3);
		assertEquals("Top rated - All time", videos.getTitle().toString());
		ListView list = (ListView) videos.findViewById(R.id.video_list);
		Host.idleUntil(() -> titles(list).length == 11 && "Orchestra Plays Video Game Themes".equals(titles(list)[1]));

		// A new screen for the same feed starts on All time, so the choice was kept. The search
		// and category screens are checked only by their titles.
		VideosActivity again = videos(topRated, 11);
		assertEquals("Top rated - All time", again.getTitle().toString());
		assertEquals("Learn Fractions in Ten Minutes", titles((ListView) again.findViewById(R.id.video_list))[0]);
		assertEquals("Search: live - All time", videos(search("live"), 11).getTitle().toString());
		Intent news = new Intent(C.ACTION_SEARCH_CATEGORY).putExtra("value", "News").putExtra("label", "News");
		// Here the intent carries the label News, so the title uses it rather than News &
		// Politics.
		assertEquals("News - All time", videos(news, 4).getTitle().toString());
	}

	@Test
	public void theDetailDialogShowsTheVideoAndDownloadsPreviewsOrPlaysIt() throws Exception {
		VideoService service = Host.start();
		HomeTest.home();
		// The sky search answers a single video, so the list has one row and no loading row.
		VideosActivity videos = videos(search("sky"), 1);
		ListView list = (ListView) videos.findViewById(R.id.video_list);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		AlertDialog detail = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Why the Sky Is Blue", shadowOf(detail).getTitle().toString());
		assertEquals("sciencesnack", text(detail.getWindow().getDecorView(), R.id.author));
		assertEquals("760,300 views", text(detail.getWindow().getDecorView(), R.id.viewcount));
		assertEquals("http://www.videoservice.example/watch?v=vid11", text(detail.getWindow().getDecorView(), R.id.uri));
		assertEquals(4.8f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0.01);
		// Only the shape yyyy-MM-dd HH:mm is checked, not the value.
		assertTrue(text(detail.getWindow().getDecorView(), R.id.publishdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// The neutral button previews, starting VideoPlayer with the video's media address.
		press(detail, DialogInterface.BUTTON_NEUTRAL);
		Intent preview = shadowOf(videos).getNextStartedActivity();
		assertEquals("http://media.videoservice.example/videos/vid11.mp4", preview.getStringExtra(VideoPlayer.MEDIA));

		service.hold = new CountDownLatch(1); // a slow network: the file comes after the tap returns
		list.performItemClick(row, 0, 0);
		// The positive button starts the download; the toast and the row's progress area appear
		// before any byte arrives.
		press(detail, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Download started: Why the Sky Is Blue", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row.findViewById(R.id.pro_layout).getVisibility());
		service.hold.countDown();
		// Once the file is complete, the row shows its local path in video_source and 100% in
		// pro_text.
		Host.idleUntil(() -> !text(row, R.id.video_source).isEmpty());
		assertEquals("100%", text(row, R.id.pro_text));
		// With the file in place, the positive button plays the local path instead of downloading
		// again.
		list.performItemClick(row, 0, 0);
		press(detail, DialogInterface.BUTTON_POSITIVE);
		assertEquals(C.getVideoPath("vid11"), shadowOf(videos).getNextStartedActivity().getStringExtra(VideoPlayer.MEDIA));

		// A fresh screen already knows of the finished download: the row shows the local path and
		// a second download is refused.
		VideosActivity later = videos(search("sky"), 1);
		ListView laterList = (ListView) later.findViewById(R.id.video_list);
		laterList.performItemClick(laterList.getChildAt(0), 0, 0);
		press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("This video is already downloaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(C.getVideoPath("vid11"), text(laterList.getChildAt(0), R.id.video_source));
	}
}
