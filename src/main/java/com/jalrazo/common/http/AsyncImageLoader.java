/*
 * Downloads images as Drawables from URLs on background threads, with a shared soft-reference
 * cache, at most two concurrent downloads and delayed retries. loadDrawable starts a thread that
 * calls loadImageFromUrl and posts the result through a Handler to the callback. loadImageFromUrl
 * checks the cache first, then opens the URL while holding a semaphore permit and caches what it
 * decodes.
 */
package com.jalrazo.common.http;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class AsyncImageLoader {

    private final static String Tag = "AsyncImageLoader";
    private final static int DEFAULT_RETRY = 3;
    private final static int MAX_DOWNLOADS = 2;
    /**
     * Static, so the two-download limit holds across all loader instances.
     */
    private final static Semaphore semaphore = new Semaphore(MAX_DOWNLOADS);
    private final static Map<String, SoftReference<Drawable>> imageCache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public synchronized void loadDrawable(final String imageUrl,
            final ImageCallback callback) {
        // for callback
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                callback.imageLoaded((Drawable) msg.obj, imageUrl);
            }
        };
        // loading in thread
        Thread t = new Thread() {
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                handler.sendMessage(handler.obtainMessage(0, drawable));
            }
        };
        t.start();
    }

    public static Drawable loadImageFromUrl(String imageUrl) {
        return loadImageFromUrl(imageUrl, DEFAULT_RETRY);
    }

    public static Drawable loadImageFromUrl(String imageUrl, int retry) {
        Drawable drawable = null;
        SoftReference<Drawable> cached = imageCache.get(imageUrl);
        // A cleared soft reference, or a cached null from a failed decode, drops the entry so the
        // image is fetched again.
        if (cached != null) {
            drawable = cached.get();
            if(drawable != null){
            	return drawable;
            }else{
            	imageCache.remove(imageUrl);
            }
        }
        boolean releaseFlag = false;
        InputStream is = null;
        try {
            try {
                semaphore.acquire();
                is = new URL(imageUrl).openStream();
                drawable = Drawable.createFromStream(is, "src");
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                return drawable;
            } catch (Exception e) {
                // With the default of 3 attempts, the first failure leaves retry at 2 and sleeps
                // 3000 ms, the second leaves 1 and sleeps 6000 ms, and the third returns null. The
                // permit is released before sleeping, and releaseFlag stops the finally block from
                // releasing it a second time.
                if (--retry > 0) {
                    semaphore.release();
                    releaseFlag = true;
                    try {
                        int times = DEFAULT_RETRY - retry;
                        long delay = 3 * times * 1000;
                        Thread.sleep(delay);
                        Log.e(Tag, "Retry to loading image from: " + imageUrl + "," + times + " times.");
                    } catch (InterruptedException ex) {
                    }
                    return loadImageFromUrl(imageUrl, retry);
                } else {
                    Log.e(Tag, "Could not load image from: " + imageUrl);
                    return null;
                }
            }
        } finally {
            if (!releaseFlag)
                semaphore.release();
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
