/*
 * Runs video downloads as an Android service. Each request becomes a DownloadTask in a wait queue,
 * and one scheduler thread moves tasks onto new threads while a semaphore caps how many run at
 * once. Each task reports progress by posting its shared EventHolder to a Handler. The handler
 * writes state to the database and calls the listeners registered for that video id. On creation
 * the service re-queues the rows fetchFailedVideos returns and then starts the scheduler; on
 * destroy it interrupts the scheduler and closes the database. Clients reach all of this through
 * the binder returned from onBind.
 */
package com.jalrazo.besttube.download;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalrazo.besttube.C;
import com.jalrazo.besttube.R;
import com.jalrazo.besttube.TubeAPI;
import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.F;
import com.jalrazo.common.G;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class DownloadServiceImpl extends Service {

  private static final String TAG = "DownloadServiceImpl";
  /**
   * Built with no looper argument, so it is bound to the thread that constructs the service.
   * Database writes and listener callbacks therefore run there, not on the download threads.
   */
  EventHandler mHandler = new EventHandler();
  /**
   * 保存所有正在下载的正在监听的客户端
   */
  private static final Map<String, List<OnDownloadListener>> listeners = new HashMap<String, List<OnDownloadListener>>();

  private DbAdapter dbAdapter;

  /**
   * 最大同时下载任务数
   */
  private final Semaphore semaphore = new Semaphore(C.MAX_DOWNLOADER);

  /**
   * 等待集合
   */
  private final BlockingQueue<DownloadTask> waitQueue = new LinkedBlockingQueue<DownloadTask>();

  /**
   * 正在下载队列
   */
  private final ConcurrentLinkedQueue<DownloadTask> runTasks = new ConcurrentLinkedQueue<DownloadTask>();

  private ServiceBinder serviceBinder = new ServiceBinder();

  private final MainTask mainTask = new MainTask();

  /**
   * 服务开启执行调度下载任务
   */
  @Override
  public void onCreate() {
    super.onCreate();
    dbAdapter = new DbAdapter(this);
    // The loop reads the current row before moving, so it starts wherever the cursor stands when
    // returned. Each holder keeps its stored status rather than FILE_NEVER_DOWNLOAD, so the READY
    // handler looks up the existing row instead of inserting one.
    Cursor c = dbAdapter.fetchFailedVideos();
    try {
      while (!c.isAfterLast()) {
        EventHolder eh = new EventHolder();
        eh.id = c.getInt(c.getColumnIndex("_id"));
        eh.status = c.getInt(c.getColumnIndex("status"));
        VideoInfo vi = new VideoInfo();
        vi.id = c.getString(c.getColumnIndex("vid"));
        vi.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
        vi.uri = c.getString(c.getColumnIndex("uri"));
        eh.video = vi;
        addTask(new DownloadTask(eh));
        c.moveToNext();
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }
    // Started after the restored tasks are queued; they only begin once it takes them.
    mainTask.start();
  }

  /**
   * READY is sent before the task is queued, so its row exists before the task's own STARTED is
   * handled. The wait queue is unbounded, so put does not block. On interrupt the task is
   * announced but not queued.
   */
  public void addTask(DownloadTask dt) {
    try {
      sendMessage(DownEvent.READY, dt.event);
      waitQueue.put(dt);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 下载操作事件消息回复
   * 
   * @param eventType
   * @param event
   */
  private void sendMessage(int eventType, EventHolder event) {
    // The holder is passed by reference, not copied. When the handler runs, it sees whatever the
    // task has written by then, for example a percent newer than the one that posted the message.
    Message msg = mHandler.obtainMessage(eventType, event);
    mHandler.sendMessage(msg);
  }

  /**
   * 获取下载状态并作相应的操作
   * 
   * @param video
   * @return
   */
  private int _download(VideoInfo video) {
    EventHolder eventHolder = new EventHolder();
    eventHolder.video = video;
    int status = getDownloadStatus(video.id);
    eventHolder.status = status;
    // Only a missing record or a failure leads to queuing. A video that is ready, started or
    // complete is returned as is, so the same video is never queued twice.
    switch (status) {
    // 数据库中没有记录
    case C.FILE_NEVER_DOWNLOAD:
      addTask(new DownloadTask(eventHolder));
      break;
    case DownEvent.READY:
      break;
    case DownEvent.COMPLETE:
      break;
    case DownEvent.STARTED:
      break;
    case DownEvent.FAILED:
      // A failed video is reset: its thumbnail and row are deleted and the status is set to
      // FILE_NEVER_DOWNLOAD so READY inserts a fresh row. The caller gets READY (0). The partial
      // video file stays on disk, so the new task resumes from it.
      F.deleteFile(C.getThumbnailPath(video.id));
      dbAdapter.deleteVideo(video.id);
      eventHolder.status = C.FILE_NEVER_DOWNLOAD;
      addTask(new DownloadTask(eventHolder));
      status = DownEvent.READY;
      break;
    default:
      break;
    }
    return status;
  }

  /**
   * 获取视频的下载状态，没有记录时返回-1
   * 
   * @param vid
   * @return
   */
  public int getDownloadStatus(String vid) {
    int result;
    Cursor c = dbAdapter.fetchVideos(vid);
    try {
      // The status is read at the cursor's current position without moving it.
      if (c != null && c.getCount() > 0) {
        result = c.getInt(c.getColumnIndex("status"));
      } else {
        result = C.FILE_NEVER_DOWNLOAD;
      }
    } finally {
      c.close();
    }
    return result;
  }

  /**
   * Relies on DownloadTask.equals, which accepts a bare video id string, so passing a vid finds
   * the task for that video.
   */
  public boolean equalTask(Iterator<DownloadTask> it, Object obj) {
    boolean result = false;
    while (it.hasNext()) {
      if (it.next().equals(obj)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * 公布接口
   */
  @Override
  public IBinder onBind(Intent intent) {
    return serviceBinder;
  }

  /**
   * 释放各种资源
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Interrupting the scheduler stops new tasks from starting; threads already downloading are
    // not told to stop here.
    mainTask.interrupt();
    closeDatabase();
  }

  private void closeDatabase() {
    if (null != this.dbAdapter) {
      this.dbAdapter.close();
      this.dbAdapter = null;
    }
  }

  /**
   * 事件类型
   */
  class DownEvent {
    /**
     * These codes are both Handler message types and values of the database status column. WAIT is
     * only sent to listeners and never stored.
     */
    public static final int READY = 0;
    public static final int STARTED = 1;
    public static final int COMPLETE = 8;
    public static final int FAILED = 4;
    public static final int DOWNING = 2;
    public static final int WAIT = -2;
  }

  private class EventHandler extends Handler {
    public EventHandler() {
    }

    /**
     * 处理下载状态变化的信息，通知监听者，并在任务完成后删除监听者集合中相应的监听列表
     */
    @Override
    public void handleMessage(Message msg) {
      // Everything is inside one catch, so a failing database call or listener only logs and the
      // handler keeps running.
      try {
        EventHolder eh = (EventHolder) msg.obj;

        final VideoInfo vi = eh.video;

        List<OnDownloadListener> alllistener = listeners.get(vi.id);
        switch (msg.what) {
        case DownEvent.READY:
          // A new video gets its row id from the insert; otherwise the existing row's id is
          // reused. Since the task holds this same holder, later updates write to that row.
          if (eh.status == C.FILE_NEVER_DOWNLOAD) {
            eh.id = dbAdapter.insertVideo(vi);
          } else {
            Cursor c = null;
            try {
              c = dbAdapter.fetchVideos(vi.id);
              if (c != null && c.getCount() > 0) {
                eh.id = c.getInt(c.getColumnIndex("_id"));
              }
            } finally {
              if (c != null) {
                c.close();
              }
            }
          }
          break;
        case DownEvent.STARTED:
          // Progress columns are reset to zero when a transfer starts.
          dbAdapter.updateVideo(eh.id, 0, 0, DownEvent.STARTED);
          if (alllistener != null) {
            for (OnDownloadListener listener : alllistener) {
              listener.onConnected();
            }
          }
          break;
        case DownEvent.COMPLETE:
          dbAdapter.updateVideo(eh.id, eh.currentIndex, eh.size,
              DownEvent.COMPLETE);
          if (alllistener != null) {
            for (OnDownloadListener listener : alllistener) {
              listener.onComplete(eh.size);
            }
            // Listeners are dropped only after being told, and only on success; after FAILED they
            // stay registered, so a retry for the same vid keeps notifying them.
            listeners.remove(vi.id);
          }
          break;
        case DownEvent.FAILED:
          dbAdapter.updateVideo(eh.id, eh.currentIndex, eh.size,
              DownEvent.FAILED);
          if (alllistener != null) {
            for (OnDownloadListener listener : alllistener) {
              listener.onError(eh.errMsg);
            }
          }
          break;
        case DownEvent.DOWNING:
          // Progress goes only to listeners; the database gets position and size only on COMPLETE
          // or FAILED.
          if (alllistener != null) {
            for (OnDownloadListener listener : alllistener) {
              listener.onUpdate(eh.percent);
            }
          }
          break;
        case DownEvent.WAIT:
          if (alllistener != null) {
            for (OnDownloadListener listener : alllistener) {
              listener.onWait();
            }
          }
          break;
        default:
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 下载线程
   */
  private class DownloadTask implements Runnable {
    /**
     * stopRequested is volatile because a binder thread writes it while the download thread reads
     * it.
     */
    private VideoInfo video;
    private Thread runThread;
    private volatile boolean stopRequested = false;
    private EventHolder event;

    public DownloadTask(EventHolder eh) {
      this.video = eh.video;
      this.event = eh;
    }

    @Override
    public boolean equals(Object o) {
      boolean result = false;
      if (o instanceof String) {
        String vid = (String) o;
        if (vid.equals(video.id))
          result = true;
      } else if (o instanceof VideoInfo) {
        VideoInfo tmpVideo = (VideoInfo) o;
        if (tmpVideo.id.equals(video.id))
          result = true;
      } else if (o instanceof DownloadTask) {
        DownloadTask dt = (DownloadTask) o;
        if (dt.video.id.equals(video.id))
          result = true;
      } else {
        result = super.equals(o);
      }
      return result;
    }

    // 停止下载请求
    public void stop() {
      // If run has not begun yet, runThread is null and only the flag is set. The read loop sees
      // the flag before its next read.
      stopRequested = true;
      if (runThread != null) {
        runThread.interrupt();
      }
    }

    @Override
    public void run() {
      this.runThread = Thread.currentThread();
      InputStream input = null;
      FileOutputStream fos = null;
      try {
        // The thumbnail is replaced before STARTED is posted, so a thumbnail failure reports
        // FAILED without STARTED.
        F.deleteFile(C.getThumbnailPath(video.id));
        // 下载封面图片
        G.loadWebImage(video.thumbnail, C.getThumbnailPath(video.id));
        sendMessage(DownEvent.STARTED, event);
        // 获取资源地址
        String url = TubeAPI.getSources(video.id, video.uri);
        URL myFileUrl = new URL(url);
        String videoPath = C.getVideoPath(video.id);
        URLConnection hc = myFileUrl.openConnection();
        hc.setConnectTimeout(C.DEFAULT_CONNECT_TIMEOUT);
        hc.setReadTimeout(C.DEFAULT_READ_TIMEOUT);
        // 断点续传，如果文件存在，并且文件是未下载完成的
        long fileSize = F.getFileLength(videoPath);
        int currentIndex = (int) fileSize;
        if (fileSize > 0L && hc != null) {
          hc.setRequestProperty("Range", "bytes=" + fileSize + "-");
        }
        input = hc.getInputStream();
        fos = F.createOrGetFile(videoPath);
        byte[] buffer = new byte[4096];
        int len = 0;
        // 需要写入的总大小
        // Without a length (-1), the answer is read until the server closes it.
        int contentLength = hc.getContentLength();
        // With a known length: 1,000,000 bytes on disk plus 500,000 remaining gives size
        // 1,500,000. With length -1, size is one below currentIndex until the stream ends, when it
        // is set to currentIndex and the loop exits.
        event.size = currentIndex + contentLength;
        int percent = 0;
        while (contentLength < 0 || currentIndex < event.size) {
          // len starts at 0 so the first pass always reads. A -1 from read ends the loop on the
          // next check.
          if (len == -1 || stopRequested) {
            break;
          }
          len = input.read(buffer);
          if (len > -1) {
            fos.write(buffer, 0, len);
            currentIndex += len;
            event.currentIndex = currentIndex;
            // Multiplied in long so large files don't overflow int: 750,000 of 1,500,000 gives 50.
            // DOWNING is posted only when the percent rises, so at most about 100 times.
            int newPercent = contentLength < 0 ? 0 : (int) (currentIndex * 100L / event.size);
            if (newPercent > percent) {
              percent = newPercent;
              event.percent = percent;
              sendMessage(DownEvent.DOWNING, event);
            }
          } else if (contentLength < 0) {
            event.size = currentIndex;
          }
        }
        // An answer that ends before its length is a failed download, resumed from here later.
        if (!stopRequested && currentIndex < event.size) {
          throw new IOException("The connection closed early");
        }
        // A user stop is recorded as FAILED with the stopped message. A later startDownload then
        // treats it as failed, re-queues it and resumes from the partial file.
        if (!stopRequested) {
          sendMessage(DownEvent.COMPLETE, event);
        } else {
          event.errMsg = getString(R.string.download_stoped);
          sendMessage(DownEvent.FAILED, event);
        }
      } catch (IOException e) {
        String msg = e.getMessage();
        // The exception message is compared case-insensitively with C.NOT_SPACE_LEFT to choose the
        // out-of-space message.
        if (msg != null && msg.equalsIgnoreCase(C.NOT_SPACE_LEFT)) {
          event.errMsg = getString(R.string.download_no_space);
        } else {
          event.errMsg = getString(R.string.download_failed);
        }
        sendMessage(DownEvent.FAILED, event);
      } catch (Exception e) {
        e.printStackTrace();
        event.errMsg = getString(R.string.download_failed);
        sendMessage(DownEvent.FAILED, event);
        Log.e(TAG, e.toString());
      } finally {
        try {
          if (input != null)
            input.close();
          if (fos != null)
            fos.close();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // In the inner finally so the permit is returned and the task leaves runTasks even if
          // closing a stream throws.
          semaphore.release();
          runTasks.remove(this);
        }
      }
    }
  }

  /**
   * 保存下载过程中的数据
   */
  private class EventHolder {
    /**
     * Stays -1 until the READY handler fills it. There is one holder per task, shared by the
     * download thread and the handler.
     */
    long id = -1;
    VideoInfo video;
    int currentIndex;
    int size;
    int status;
    String errMsg;
    int percent;
  }

  /**
   * 调度线程
   */
  private class MainTask extends Thread {
    @Override
    public void run() {
      while (true) {
        try {
          // Acquiring before take means a task leaves the wait queue only when a slot is free. An
          // interrupt during either call ends the loop.
          semaphore.acquire();
          DownloadTask runnable = waitQueue.take();
          runTasks.add(runnable);
          // Each task gets a fresh thread; there is no pool.
          new Thread(runnable).start();
        } catch (InterruptedException e) {
          e.printStackTrace();
          break;
        }
      }
    }
  }

  /**
   * 服务对外公布的接口
   */
  public class ServiceBinder extends Binder implements DownloadService {

    @Override
    public int startDownload(VideoInfo video) {
      return _download(video);
    }

    @Override
    public void stopDownload(VideoInfo video) {
      // Waiting tasks are checked first. Removing one posts FAILED directly, because it never ran
      // and will not post anything itself.
      Iterator<DownloadTask> it = waitQueue.iterator();
      while (it.hasNext()) {
        DownloadTask item = it.next();
        if (item.equals(video)) {
          waitQueue.remove(item);
          // The task's own holder carries the row id that the READY handler set.
          EventHolder eventHolder = item.event;
          eventHolder.errMsg = getString(R.string.download_stoped);
          eventHolder.video = item.video;
          sendMessage(DownEvent.FAILED, eventHolder);
          return;
        }
      }
      Iterator<DownloadTask> it2 = runTasks.iterator();
      while (it2.hasNext()) {
        DownloadTask dt = it2.next();
        // A running task is only flagged and interrupted; its own run loop posts FAILED when it
        // stops. If the video is found in neither queue, nothing happens.
        if (dt.equals(video)) {
          dt.stop();
          return;
        }
      }
    }

    @Override
    public void registerListener(String vid,
        OnDownloadListener onDownloadListener) {
      // A listener is stored only while its vid is waiting or running; otherwise it is silently
      // ignored.
      if (equalTask(waitQueue.iterator(), vid)
          || equalTask(runTasks.iterator(), vid)) {
        if (listeners.containsKey(vid)) {
          List<OnDownloadListener> listenerList = listeners.get(vid);
          listenerList.add(onDownloadListener);
        } else {
          List<OnDownloadListener> listenerList = new CopyOnWriteArrayList<OnDownloadListener>();
          listenerList.add(onDownloadListener);
          listeners.put(vid, listenerList);
        }
      }
      VideoInfo vi = new VideoInfo();
      vi.id = vid;
      // A WAIT event is sent only when the task is still queued, so a listener added to a waiting
      // task learns of this at once. Every listener for that vid is notified.
      if (equalTask(waitQueue.iterator(), vid)) {
        EventHolder eh = new EventHolder();
        eh.video = vi;
        sendMessage(DownEvent.WAIT, eh);
      }
    }

    @Override
    public void unregisterListener(String vid, int lid) {
      if (listeners.containsKey(vid)) {
        List<OnDownloadListener> listenerList = listeners.get(vid);
        if (listenerList != null) {
          // Only the first listener with a matching id is removed. An emptied list is dropped from
          // the map.
          for (int i = 0; i < listenerList.size(); i++) {
            if (listenerList.get(i).getId() == lid) {
              listenerList.remove(i);
              if (listenerList.size() == 0) {
                listeners.remove(vid);
              }
              break;
            }
          }
        }
      }
    }
  }
}
