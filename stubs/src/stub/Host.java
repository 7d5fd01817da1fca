/*
 * The host's part for the app, which Android does on a device and Robolectric leaves out: starts
 * the stub video service and points the JVM's HTTP proxy setting at it, reports the external
 * storage as mounted with room, binds the real DownloadServiceImpl for its action, answers the
 * media scanner, and idles the main looper while background work runs. A start is a fresh
 * process: no device in memory, /sdcard/ there as on a device, and the app's folders under it
 * cleaned.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.jalrazo.besttube.TubeAPI;
import com.jalrazo.besttube.download.DownloadServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Host {
	private static VideoService service;

	public static VideoService start() throws IOException {
		delete(new File("/sdcard/BestTube"));
		delete(new File("/sdcard/Android.rar"));
		new File("/sdcard").mkdirs();
		if (service == null) {
			service = VideoService.start(new File("stubs/catalog.tsv"));
		}
		service.hold = null;
		service.holdAfter = 65536;
		service.drop = false;
		service.chunked = false;
		service.size = 0;
		service.ranges.clear();
		proxyTo(service.port());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setFreeSpace(1L << 30);
		startDownloadService();
		MediaScanner.scanned.clear();
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		TubeAPI.setDeviceInfo(null);
		return service;
	}

	/** Points the app's HTTP traffic at a port on this machine. */
	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void setFreeSpace(long bytes) {
		int blocks = (int) (bytes / 4096);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
	}

	/** Creates the service, as a new process would, and answers the app's binds with it. */
	public static void startDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.jalrazo.besttube.download.DownloadService");
		IBinder binder = Robolectric.setupService(DownloadServiceImpl.class).onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, DownloadServiceImpl.class), binder);
	}

	/** Runs the main looper until done holds, for at most 30 s. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30_000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in 30 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
