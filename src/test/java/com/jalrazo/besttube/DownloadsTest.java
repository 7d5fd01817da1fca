/*
 * Robolectric tests of DownloadService and MyDownloadsActivity against the VideoService that
 * Host.start returns. They follow each video through the status stored by DbAdapter: -1 with no
 * row, then 0 waiting, 1 running, 4 failed and 8 done, as the asserts use them. The tests cover
 * running two at once, stopping, resuming with a Range request, answers cut short or sent without
 * a length, percent on large files, and the My downloads list with its context-menu actions: copy,
 * save as MP3, delete and restart.
 */
package com.jalrazo.besttube;

import static com.jalrazo.besttube.BrowseTest.press;
import static com.jalrazo.besttube.HomeTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.download.OnDownloadListener;
import com.jalrazo.besttube.info.VideoInfo;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.ID3v1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stub.Host;
import stub.MediaScanner;
import stub.VideoService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DownloadsTest {
	/**
	 * Asks the service through TubeAPI.search for a single result (start index 1, one result) and
	 * returns it.
	 */
	static VideoInfo video(String keyword) {
		return TubeAPI.search("viewCount", keyword, "all_time", 1, 1)[0];
	}

	/** The status stored for vid, -1 without a row. */
	static int status(Context context, String vid) {
		Cursor row = new DbAdapter(context).fetchVideos(vid);
		try {
			// Reads getInt without a move, so it relies on fetchVideos(vid) handing back the
			// cursor on its first row.
			return row.getCount() == 0 ? -1 : row.getInt(row.getColumnIndex("status"));
		} finally {
			row.close();
		}
	}

	static byte[] file(String vid) throws Exception {
		return Files.readAllBytes(Paths.get(C.getVideoPath(vid)));
	}

	static MyDownloadsActivity myDownloads() {
		MyDownloadsActivity activity = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// The rows load after setup; the wait ends once the list has an adapter.
		Host.idleUntil(() -> list.getAdapter() != null);
		return activity;
	}

	/** Long-presses a row and returns its context menu's dialog. */
	static AlertDialog longPress(ListView list, int position) {
		list.getChildAt(position).performLongClick();
		// Robolectric shows the row's context menu as a dialog, so the latest dialog is that menu.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static List<String> actions(AlertDialog menu) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Each adapter item is a MenuItem, and its title is the action's name.
			titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		return titles;
	}

	static void choose(ListView list, int position, String action) {
		AlertDialog menu = longPress(list, position);
		// Looks the action up by title, because the set of actions changes with the row's status.
		int index = actions(menu).indexOf(action);
		menu.getListView().performItemClick(null, index, index);
		Host.idleUntil(() -> true);
	}

	/**
	 * Records each callback as a word, in order, and keeps the last percent reported.
	 */
	static class Recorder implements OnDownloadListener {
		final List<String> events = new ArrayList<>();
		int percent;

		public void onComplete(int size) {
			events.add("complete " + size);
		}

		public void onError(String errMsg) {
			events.add("error " + errMsg);
		}

		public void onUpdate(int percent) {
			events.add("update");
			this.percent = percent;
		}

		public void onConnected() {
			events.add("connect");
		}

		public void onWait() {
			events.add("wait");
		}

		public int getId() {
			return 1;
		}
	}

	@Test
	public void theServiceRunsTwoAtOnceStopsAsFailedAndResumesWithARange() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity home = HomeTest.home();
		DownloadService downloader = home.downloader;
		VideoInfo first = video("fractions"), second = video("kitten"), third = video("marathon");
		// With hold set, each answer pauses once holdAfter bytes of the file are sent, as the wait
		// below shows.
		service.hold = new CountDownLatch(1);
		Recorder stopped = new Recorder(), waiting = new Recorder();
		for (VideoInfo v : new VideoInfo[] { first, second, third }) {
			// -1 means no row existed yet. Later in this test startDownload returns 0 when a
			// failed video is queued again and 8 for a finished one.
			assertEquals(-1, downloader.startDownload(v));
		}
		// A listener attaches only while its task is queued or running, not while MainTask moves it
		// from one to the other: the first registers once its answer is held, so running.
		Host.idleUntil(() -> new File(C.getVideoPath(first.id)).length() == service.holdAfter
				&& status(home, second.id) == 1);
		downloader.registerListener(first.id, stopped);
		downloader.registerListener(third.id, waiting);
		Host.idleUntil(() -> true);
		// Only two run at once, so the third waits: its listener hears just wait, and its row
		// holds 0.
		assertEquals(List.of("wait"), waiting.events);
		assertEquals(0, status(home, third.id));
		VideoInfo fourth = video("lemons");
		assertEquals(-1, downloader.startDownload(fourth));
		downloader.stopDownload(fourth); // stopped while waiting: failed, so a later start queues it
		// A stop while waiting leaves status 4.
		Host.idleUntil(() -> status(home, fourth.id) == 4);

		// Stopping first while its answer is held ends it as failed with "error Stopped" once the
		// hold lifts. The freed slot lets third run to 8.
		downloader.stopDownload(first);
		service.hold.countDown();
		Host.idleUntil(() -> status(home, first.id) == 4 && status(home, third.id) == 8);
		assertEquals("error Stopped", stopped.events.get(stopped.events.size() - 1));
		assertTrue(waiting.events.contains("connect") && waiting.events.contains("update"));
		// The bytes written before the stop stay on disk, more than zero and fewer than the whole
		// file.
		long partial = new File(C.getVideoPath(first.id)).length();
		assertTrue(partial > 0 && partial < VideoService.fileBytes(first.id).length);

		service.hold = null;
		assertEquals(0, downloader.startDownload(first)); // a failed video is queued again
		Host.idleUntil(() -> status(home, first.id) == 8);
		// The resume asks with Range bytes=partial-, starting where the kept bytes end, and the
		// joined file equals the service's bytes.
		assertEquals(List.of("bytes=" + partial + "-"), service.ranges);
		assertArrayEquals(VideoService.fileBytes(first.id), file(first.id));
		// A finished video isn't queued again; startDownload only returns 8.
		assertEquals(8, downloader.startDownload(first));

		// A row left unfinished by an earlier process is taken up when the service starts. A cursor
		// open on the rows still reads them after a write.
		DbAdapter db = new DbAdapter(home);
		Cursor rows = db.fetchVideos();
		VideoInfo left = video("tennis");
		// insertVideo only adds the row; the freshly started download service finds it and
		// completes it.
		db.insertVideo(left);
		Host.startDownloadService();
		Host.idleUntil(() -> status(home, left.id) == 8);
		assertArrayEquals(VideoService.fileBytes(left.id), file(left.id));
		// After requery the open cursor counts five rows: the four videos queued above plus the
		// tennis one.
		assertTrue(rows.requery());
		assertEquals(5, rows.getCount());
		rows.close();
	}

	@Test
	public void anAnswerCutShortResumesOneWithNoLengthIsReadWholeAndALargeOneCountsTo100() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity home = HomeTest.home();
		VideoInfo v = video("kitten");
		// With drop set, the answer is cut after holdAfter bytes. The download ends failed, 4,
		// with that many bytes kept.
		service.drop = true;
		home.downloader.startDownload(v);
		Host.idleUntil(() -> status(home, v.id) == 4 || status(home, v.id) == 8);
		assertEquals(4, status(home, v.id));
		assertEquals(service.holdAfter, new File(C.getVideoPath(v.id)).length());

		service.drop = false;
		// chunked sends the rest with no length. The resume still asks from holdAfter, and the
		// file is read to its end and completes.
		service.chunked = true;
		home.downloader.startDownload(v);
		Host.idleUntil(() -> status(home, v.id) == 8);
		assertEquals(List.of("bytes=" + service.holdAfter + "-"), service.ranges);
		assertArrayEquals(VideoService.fileBytes(v.id), file(v.id));

		// Past 21 MB, bytes times 100 outgrows an int: the percent still counts to 100.
		VideoInfo large = video("marathon");
		service.chunked = false;
		// 22 << 20 is 23,068,672 bytes. At the last byte, bytes times 100 is 2,306,867,200, above
		// the int maximum of 2,147,483,647.
		service.size = 22 << 20;
		service.hold = new CountDownLatch(1);
		home.downloader.startDownload(large);
		Host.idleUntil(() -> new File(C.getVideoPath(large.id)).length() == service.holdAfter);
		Recorder progress = new Recorder();
		// The listener is registered while the answer is held, so the task is running, as the
		// earlier rule requires.
		home.downloader.registerListener(large.id, progress);
		service.hold.countDown();
		Host.idleUntil(() -> status(home, large.id) == 8);
		// percent keeps the last update, so 100 shows the count reached the end.
		assertEquals(100, progress.percent);
	}

	@Test
	public void myDownloadsShowsEachRowByItsStatusAndPlaysAFinishedOne() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity home = HomeTest.home();
		VideoInfo done = video("lemons");
		home.downloader.startDownload(done);
		Host.idleUntil(() -> status(home, done.id) == 8);
		Thread.sleep(1100); // rows are ordered by the second they last changed
		VideoInfo missing = video("lemons");
		missing.id = "gone1"; // the service has no source for it
		home.downloader.startDownload(missing);
		Host.idleUntil(() -> status(home, missing.id) == 4);
		Thread.sleep(1100);
		service.hold = new CountDownLatch(1);
		VideoInfo running = video("colour");
		home.downloader.startDownload(running);
		Host.idleUntil(() -> status(home, running.id) == 1);
		// 10L << 20 is 10,485,760 bytes, which the screen shows as 10.00MB.
		Host.setFreeSpace(10L << 20);

		MyDownloadsActivity activity = myDownloads();
		assertEquals("My downloads", activity.getTitle().toString());
		assertEquals("Only 10.00MB free on the SD card", text(activity.getWindow().getDecorView(), R.id.sdcard_space));
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// Rows come newest change first: the running one, then the failed one, then the finished
		// one.
		assertEquals(3, list.getAdapter().getCount());
		View runningRow = list.getChildAt(0), failedRow = list.getChildAt(1), doneRow = list.getChildAt(2);
		assertEquals("Chemistry Lab: Colour Change", text(runningRow, R.id.video_title));
		assertEquals(View.VISIBLE, runningRow.findViewById(R.id.pro_text).getVisibility());
		assertEquals("Download failed", text(failedRow, R.id.pro_text));
		assertEquals("Dog Tries Lemons", text(doneRow, R.id.video_title));
		assertEquals("1:00", text(doneRow, R.id.video_duration));
		// The size is the byte count divided by 1024, with two decimals, followed by "KB size".
		assertEquals(String.format("%.2fKB size", VideoService.fileBytes(done.id).length / 1024.0), text(doneRow, R.id.video_size));

		service.hold.countDown();
		// When the held download ends, the top row shows its size, and a click on that finished
		// row plays its local file.
		Host.idleUntil(() -> text(list.getChildAt(0), R.id.video_size).endsWith("KB size"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(C.getVideoPath(running.id), shadowOf(activity).getNextStartedActivity().getStringExtra(VideoPlayer.MEDIA));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_home));
		assertEquals(BestTubeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// refresh is only checked to be handled; back finishes the screen.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopResumeAndRestartFromTheContextMenu() throws Exception {
		VideoService service = Host.start();
		BestTubeActivity home = HomeTest.home();
		VideoInfo v = video("chapter");
		service.hold = new CountDownLatch(1);
		home.downloader.startDownload(v);
		Host.idleUntil(() -> status(home, v.id) == 1);
		MyDownloadsActivity activity = myDownloads();
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// A running row offers only Stop; once it has failed it offers Delete, Resume and Restart.
		assertEquals(List.of("Stop"), actions(longPress(list, 0)));
		choose(list, 0, "Stop");
		service.hold.countDown();
		Host.idleUntil(() -> status(activity, v.id) == 4 && "Download failed".equals(text(list.getChildAt(0), R.id.pro_text)));
		assertEquals(List.of("Delete", "Resume", "Restart"), actions(longPress(list, 0)));

		long partial = new File(C.getVideoPath(v.id)).length();
		// Resume asks only for the bytes after the kept length.
		choose(list, 0, "Resume");
		Host.idleUntil(() -> status(activity, v.id) == 8);
		assertEquals(List.of("bytes=" + partial + "-"), service.ranges);
		assertArrayEquals(VideoService.fileBytes(v.id), file(v.id));

		service.ranges.clear(); // a restart asks for the whole file again
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Refresh rebuilds the list; the wait is for its single row to be laid out again.
		Host.idleUntil(() -> list.getChildCount() == 1);
		choose(list, 0, "Restart");
		Host.idleUntil(() -> status(activity, v.id) == 8);
		// Restart sends no Range header, so ranges stays empty and the whole file is fetched.
		assertEquals(List.of(), service.ranges);
		assertArrayEquals(VideoService.fileBytes(v.id), file(v.id));
	}

	@Test
	public void copyRenameSaveAsMp3AndDeleteAFinishedDownload() throws Exception {
		Host.start();
		BestTubeActivity home = HomeTest.home();
		VideoInfo v = video("northern");
		home.downloader.startDownload(v);
		Host.idleUntil(() -> status(home, v.id) == 8);
		MyDownloadsActivity activity = myDownloads();
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// A finished download offers these five actions, in this order.
		assertEquals(List.of("Play", "Save as MP3", "Copy and rename", "Delete", "Restart"), actions(longPress(list, 0)));

		choose(list, 0, "Copy and rename");
		AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) copy.findViewById(R.id.filename);
		// The name field starts as the video's title.
		assertEquals("Aurora Lane - Northern Lights", name.getText().toString());
		name.setText("lights");
		press(copy, DialogInterface.BUTTON_POSITIVE);
		// The copy goes to the video folder as name.mp4, the same place C.getVideoPath("lights")
		// reads, and matches the download byte for byte.
		assertEquals("Copied to /sdcard/BestTube/video/lights.mp4", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(file(v.id), file("lights"));
		choose(list, 0, "Copy and rename");
		name.setText("lights");
		press(copy, DialogInterface.BUTTON_POSITIVE);
		// A second copy under the same name is refused, and the dialog stays open until overwrite
		// is checked. The same dialog object is shown again, so the earlier references still work.
		assertEquals("A file with that name already exists", ShadowToast.getTextOfLatestToast());
		assertTrue(copy.isShowing());
		((CheckBox) copy.findViewById(R.id.overwrite)).setChecked(true);
		press(copy, DialogInterface.BUTTON_POSITIVE);
		assertFalse(copy.isShowing());

		choose(list, 0, "Save as MP3");
		AlertDialog mp3 = (AlertDialog) ShadowDialog.getLatestDialog();
		// The fields are filled by splitting the video title at the dash, spaces kept: the part
		// after it becomes the song title and the part before it the artist.
		assertEquals(" Northern Lights", ((EditText) mp3.findViewById(R.id.song_title)).getText().toString());
		assertEquals("Aurora Lane ", ((EditText) mp3.findViewById(R.id.song_artist)).getText().toString());
		((EditText) mp3.findViewById(R.id.song_title)).setText("Northern Lights");
		((EditText) mp3.findViewById(R.id.song_artist)).setText("Aurora Lane");
		((EditText) mp3.findViewById(R.id.album_title)).setText("Winter");
		press(mp3, DialogInterface.BUTTON_POSITIVE);
		// The file name is the edited artist, a dash and the edited title, placed in the mp3
		// folder.
		String path = "/sdcard/BestTube/mp3/Aurora Lane - Northern Lights.mp3";
		assertEquals("Saved to " + path, ShadowToast.getTextOfLatestToast());
		// ID3v1 fields have a fixed width, so they are trimmed before being compared.
		ID3v1 tag = new MP3File(new File(path)).getID3v1Tag();
		assertEquals("Northern Lights", tag.getTitle().trim());
		assertEquals("Aurora Lane", tag.getArtist().trim());
		assertEquals("Winter", tag.getAlbum().trim());
		// The saved file is handed to the media scanner, which the test watches through
		// MediaScanner.scanned.
		Host.idleUntil(() -> MediaScanner.scanned.contains(path));

		// Delete removes the list row, the video file, the thumbnail and the stored row together.
		choose(list, 0, "Delete");
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(C.getVideoPath(v.id)).exists());
		assertFalse(new File(C.getThumbnailPath(v.id)).exists());
		assertEquals(-1, status(activity, v.id));
	}
}
