/*
 * Covers the screens beyond home: VideoPlayer with local files, streams and its ad box;
 * SettingActivity's preferences and their effect on download actions and saved searches; and
 * DownloadDemoActitity's status texts on success and failure. play builds a player with the path
 * or URL as its MEDIA extra, and suggestions reads saved keywords back from the provider. Each
 * test starts with Host.start, and the demo test sets VideoService's hold, holdAfter and drop
 * fields to shape the answer.
 */
package com.jalrazo.besttube;

import static com.jalrazo.besttube.DownloadsTest.actions;
import static com.jalrazo.besttube.DownloadsTest.longPress;
import static com.jalrazo.besttube.DownloadsTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.http.DownloadDemoActitity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.Host;
import stub.VideoService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ScreensTest {
	/**
	 * setup runs create through resume, so playback has begun by the time the player returns.
	 */
	static VideoPlayer play(String media) {
		return Robolectric.buildActivity(VideoPlayer.class, new Intent().putExtra(VideoPlayer.MEDIA, media)).setup().get();
	}

	/** The saved keywords that the search UI's query for "" gets from the suggestions provider. */
	static List<String> suggestions() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.jalrazo.besttube.keywords/search_suggest_query"), null, " ?",
				new String[] { "" }, null);
		List<String> keywords = new ArrayList<>();
		// Each row's suggest_text_1 column holds one saved keyword; the cursor is closed once all
		// are read.
		while (cursor.moveToNext()) {
			keywords.add(cursor.getString(cursor.getColumnIndex("suggest_text_1")));
		}
		cursor.close();
		return keywords;
	}

	@Test
	public void thePlayerPlaysFilesAndStreamsAndHidesTheAdOnceClicked() throws Exception {
		Host.start();
		String path = C.getVideoPath("vid01");
		VideoPlayer player = play(path);
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		// A local path goes to setVideoPath, while the http address below goes to setVideoURI.
		assertEquals(path, shadowOf(video).getVideoPath());
		assertEquals(View.VISIBLE, player.findViewById(R.id.ad_layout).getVisibility());
		// After ten seconds on the looper the ad's click prompt is hidden, though the ad box
		// stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, player.findViewById(R.id.ad_click_text).getVisibility());
		// A click on the ad hides the whole ad layout, and completing the video finishes the
		// player.
		player.findViewById(R.id.ad).performClick();
		assertEquals(View.GONE, player.findViewById(R.id.ad_layout).getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		// A fresh player for the same file shows no ad after the click, while another file still
		// shows it.
		assertEquals(View.GONE, play(path).findViewById(R.id.ad_layout).getVisibility());
		assertEquals(View.VISIBLE, play(C.getVideoPath("vid02")).findViewById(R.id.ad_layout).getVisibility());

		String stream = "http://media.videoservice.example/videos/vid01.mp4";
		VideoPlayer streaming = play(stream);
		VideoView streamView = (VideoView) streaming.findViewById(R.id.surface_view);
		assertEquals(stream, shadowOf(streamView).getVideoURIString());
		assertEquals(View.GONE, streaming.findViewById(R.id.ad_layout).getVisibility());
		Dialog loading = ShadowDialog.getLatestDialog();
		// A stream opens a progress dialog that stays until the player reports it is prepared.
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		shadowOf(streamView).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
	}

	@Test
	public void settingsShowTheAppsPreferencesAndPlayWhileDownloadingOffersPreview() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity home = HomeTest.home();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBoxPreference history = (CheckBoxPreference) settings.findPreference("save.keyword");
		CheckBoxPreference playing = (CheckBoxPreference) settings.findPreference("downloading.play");
		assertTrue(history.isChecked());
		assertFalse(playing.isChecked());
		assertFalse(settings.findPreference("parallel.task").isEnabled());
		// The summary starts with a space, and the task count can't be changed here.
		assertEquals(" 2 tasks", settings.findPreference("parallel.task").getSummary());
		ListView items = settings.getListView();
		// Position 4 is the play-while-downloading checkbox; a click turns it on and stores it in
		// the default preferences.
		items.performItemClick(null, 4, 4);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("downloading.play", false));

		VideoInfo video = DownloadsTest.video("lemons");
		// The held latch keeps the download going, so its status stays 1 while the list is
		// checked.
		service.hold = new CountDownLatch(1);
		home.downloader.startDownload(video);
		Host.idleUntil(() -> status(home, video.id) == 1);
		ListView list = (ListView) DownloadsTest.myDownloads().findViewById(R.id.video_list);
		assertEquals(C.getVideoPath(video.id), HomeTest.text(list.getChildAt(0), R.id.video_source));
		// With that setting on, a long press on a running download offers Preview as well as Stop.
		assertEquals(List.of("Preview", "Stop"), actions(longPress(list, 0)));
		// Releases the held download so it can end.
		service.hold.countDown();

		assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_back));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void searchesAreSavedWhileTheSettingIsOnAndSwitchingItOffClearsThem() throws Exception {
		Host.start();
		Robolectric.buildActivity(VideosActivity.class, BrowseTest.search("live")).setup();
		Host.idleUntil(() -> suggestions().equals(List.of("live")));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Position 1 is the save.keyword checkbox; turning it off also clears the keywords already
		// saved.
		settings.getListView().performItemClick(null, 1, 1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("save.keyword", true));
		Host.idleUntil(() -> suggestions().isEmpty());

		Robolectric.buildActivity(VideosActivity.class, BrowseTest.search("kitten")).setup();
		// One idle pass gives the search a chance to save its keyword; the list must stay empty.
		Host.idleUntil(() -> true);
		assertEquals(List.of(), suggestions());
	}

	@Test
	public void theDownloadDemoFetchesItsFileOrShowsItsError() throws Exception {
		VideoService service = Host.start();
		service.hold = new CountDownLatch(1); // the whole answer waits until the text is watched
		// holdAfter 0 with a latch holds the answer from its first byte, so the first text is read
		// and the watcher attached before any progress arrives.
		service.holdAfter = 0;
		List<String> texts = new ArrayList<>();
		DownloadDemoActitity demo = Robolectric.buildActivity(DownloadDemoActitity.class).setup().get();
		TextView status = (TextView) demo.findViewById(R.id.video_duration);
		texts.add(status.getText().toString());
		// Records each text the status view takes after the first.
		status.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		service.hold.countDown();
		// Waits for the last text of a good run, which must follow a 100% progress text and leave
		// the file's exact bytes on the card.
		Host.idleUntil(() -> texts.contains("下载完成"));
		assertEquals("开始下载", texts.get(0));
		assertTrue(texts.contains("下载进度：100%"));
		assertArrayEquals(VideoService.fileBytes("Android.rar"), Files.readAllBytes(Paths.get("/sdcard/Android.rar")));

		service.hold = null;
		service.holdAfter = 65536;
		// Without a hold and with drop set, the answer breaks off.
		service.drop = true; // the answer breaks off
		TextView cut = (TextView) Robolectric.buildActivity(DownloadDemoActitity.class).setup().get().findViewById(R.id.video_duration);
		// Waiting on either final text ends as soon as the run settles; the assert then requires
		// the error text.
		Host.idleUntil(() -> cut.getText().toString().matches("下载出错|下载完成"));
		assertEquals("下载出错", cut.getText().toString());

		// With no answer at all, the demo also ends on the error text.
		Host.proxyTo(1); // nothing answers
		DownloadDemoActitity failing = Robolectric.buildActivity(DownloadDemoActitity.class).setup().get();
		TextView error = (TextView) failing.findViewById(R.id.video_duration);
		Host.idleUntil(() -> "下载出错".equals(error.getText().toString()));
	}
}
