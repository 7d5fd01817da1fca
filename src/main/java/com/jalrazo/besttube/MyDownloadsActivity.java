/*
 * Lists the videos stored in the database and lets the user play, delete, stop, resume or restart
 * them, copy one under a new name, or save a copy as an mp3 with ID3v1 tags. The list is built
 * only once the download service binds, because the adapter needs both the database cursor and the
 * service; before that, refreshList does nothing. Context-menu actions take the row id and go
 * through dbAdapter and downloader. The copy and mp3 actions first load the row into detailVideo,
 * which the dialogs then read. After an mp3 save, a media scanner connection is opened, and its
 * callbacks are posted back to the main thread through mHandler.
 */
package com.jalrazo.besttube;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.besttube.adapter.MyDownloadsAdapter;
import com.jalrazo.besttube.dao.DbAdapter;
import com.jalrazo.besttube.download.DownloadService;
import com.jalrazo.besttube.info.VideoInfo;
import com.jalrazo.common.F;
import com.jalrazo.common.FileCommon;
import com.jalrazo.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.farng.mp3.MP3File;
import org.farng.mp3.TagConstant;
import org.farng.mp3.TagException;
import org.farng.mp3.id3.ID3v1;

/**
 * Lifecycle order matters: onCreate opens the database and binds the service, onResume requeries
 * the list, and onDestroy closes the cursor and database before unbinding.
 */
public class MyDownloadsActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = "MyDownloadsActivity";

    /**
     * Ids for managed dialogs. onCreateDialog builds a dialog once, and onPrepareDialog refills
     * its fields before every show, including the first.
     */
    private static final int DIALOG_RENAME = 1;
    private static final int DIALOG_OVERWRITE = 2;
    private static final int DIALOG_SAVE2MP3 = 3;
    /**
     * Context menu item ids; onContextItemSelected switches on them, so each value must be
     * distinct. ACT_PLAY and ACT_PREVIEW share one handler.
     */
    private static final int ACT_PLAY = 0;
    private static final int ACT_DELETE = 1;
    private static final int ACT_STOP_DOWNLOAD = 2;
    private static final int ACT_RESUME_DOWNLOAD = 3;
    private static final int ACT_RESTART_DOWNLOAD = 4;
    private static final int ACT_COPY_RENAME = 5;
    private static final int ACT_PREVIEW = 6;
    private static final int ACT_SAVEAS_MP3 = 7;
    /**
     * Bundle key under which detailVideo is kept across activity recreation.
     */
    private static final String STATE_DETAIL_VIDEO = "detail.info";

    private DbAdapter dbAdapter;
    /**
     * Owned by this activity: refreshList closes it before replacing it, and closeDatabase closes
     * it on destroy.
     */
    private Cursor cursor = null;
    private MyDownloadsAdapter adapter = null;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the stop, resume and restart
     * actions call it directly.
     */
    private DownloadService downloader;
    /**
     * Row picked for the copy or mp3 dialog. onCreateDialog reads its title without a null check,
     * so it must be set before showDialog, as onContextItemSelected does.
     */
    private VideoInfo detailVideo;
    private TextView sdcardView;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only if the binder the service returns is the DownloadService object
            // itself.
            downloader = (DownloadService) service;

            // The cursor is fetched here rather than in onCreate. refreshList needs both cursor
            // and adapter to be non-null, so it stays a no-op until this point.
            cursor = dbAdapter.fetchVideos();

            final ListView list = (ListView) findViewById(R.id.video_list);
            View emptyView = findViewById(R.id.empty);
            // The empty view is shown whenever the cursor has no rows.
            list.setEmptyView(emptyView);
            adapter = new MyDownloadsAdapter(MyDownloadsActivity.this, dbAdapter, cursor,
                    downloader, true);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap plays without checking the download status; playVideo only needs the
                    // row's source text to be non-blank.
                    playVideo(view);
                }
            });

            list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {

                    // The status comes from a text view inside the row, not from the database, so
                    // it reflects whatever the adapter last bound.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

                    TextView videoStatus = (TextView) info.targetView
                            .findViewById(R.id.video_status);
                    String s = videoStatus.getText().toString();

                    // Blank status text counts as 0; non-numeric text would make parseInt throw
                    // NumberFormatException.
                    int status = 0;
                    if (!StringUtils.isBlank(s)) {
                        status = Integer.parseInt(s);
                    }

                    // Status codes: 0, 1, 2 = in progress, 4 = cancelled, 8 = finished
                    menu.setHeaderIcon(R.drawable.ic_dialog_menu_generic);
                    menu.setHeaderTitle("Actions");
                    // Worked cases: a complete download gets Play, Save as MP3, Copy/Rename,
                    // Delete and Restart. An error status gets Delete, Resume and Restart. Any
                    // other status gets Stop, plus Preview when the preference is on and the
                    // status is READY, CONNECT or UPDATE.
                    if (C.FILE_DOWNLOAD_COMPLETE == status) {
                        menu.add(Menu.NONE, ACT_PLAY, Menu.NONE, R.string.dc_menu_play);
                    }

                    // The preference is read each time the menu opens, so changing it takes effect
                    // without reopening the screen.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyDownloadsActivity.this);
                    boolean isPlayWhenDownloading = sp.getBoolean(C.KEY_DOWNLOAD_PLAY, false);
                    if (isPlayWhenDownloading && (status == C.FILE_DOWNLOAD_READY || status == C.FILE_DOWNLOAD_CONNECT
                            || status == C.FILE_DOWNLOAD_UPDATE)) {
                        menu.add(Menu.NONE, ACT_PREVIEW, Menu.NONE, R.string.dc_menu_preview);
                    }

                    if (C.FILE_DOWNLOAD_COMPLETE == status) {
                        menu.add(Menu.NONE, ACT_SAVEAS_MP3, Menu.NONE, R.string.save_mp3_menu);
                        menu.add(Menu.NONE, ACT_COPY_RENAME, Menu.NONE, R.string.copy_rename_menu);
                        menu.add(Menu.NONE, ACT_DELETE, Menu.NONE, R.string.dc_menu_delete);
                    }

                    if (C.FILE_DOWNLOAD_ERROR == status) {
                        menu.add(Menu.NONE, ACT_DELETE, Menu.NONE, R.string.dc_menu_delete);
                    }
                    if (C.FILE_DOWNLOAD_ERROR != status) {
                        if (C.FILE_DOWNLOAD_COMPLETE != status) {
                            menu.add(Menu.NONE, ACT_STOP_DOWNLOAD, Menu.NONE,
                                    R.string.dc_menu_stop_download);
                        }
                    }
                    if (C.FILE_DOWNLOAD_ERROR == status) {
                        menu.add(Menu.NONE, ACT_RESUME_DOWNLOAD, Menu.NONE,
                                R.string.dc_menu_resume_download);
                    }
                    if (C.FILE_DOWNLOAD_ERROR == status || C.FILE_DOWNLOAD_COMPLETE == status) {
                        menu.add(Menu.NONE, ACT_RESTART_DOWNLOAD, Menu.NONE,
                                R.string.dc_menu_restart_download);
                    }
                }
            });
        }

        public void onServiceDisconnected(ComponentName name) {
            downloader = null;
        }
    };

    /**
     * Created during construction on the main thread, so runnables posted to it run on the main
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Path of the last mp3 written; the scan request reads it once the scanner connects.
     */
    private String mSavedMp3Filename;

    private MediaScannerConnection mMediaScannerConnection = null;

    /**
     * Both callbacks are reposted through mHandler, so the activity's own methods and fields are
     * touched only on the main thread.
     */
    private MediaScannerConnection.MediaScannerConnectionClient mMediaScanConnClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            mHandler.post(new Runnable() {
                public void run() {
                    MyDownloadsActivity.this.onMediaScannerConnected();
                }
            });
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            mHandler.post(new Runnable() {
                public void run() {
                    MyDownloadsActivity.this.onScanCompleted(path, uri);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before bindService, because onServiceConnected queries it.
        dbAdapter = new DbAdapter(this);

        setContentView(R.layout.my_downloads);

        // Must be looked up before populateSDCardSpace, which sets its text and visibility.
        sdcardView = (TextView) findViewById(R.id.sdcard_space);

        // Binds by action string; BIND_AUTO_CREATE starts the service if it is not already
        // running.
        bindService(new Intent("com.jalrazo.besttube.download.DownloadService"), serviceConnection,
                Context.BIND_AUTO_CREATE);
        setTitle(R.string.menu_downloaded);

        // Free space is checked here and again after a delete, not on every resume.
        populateSDCardSpace();
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // Runs before every show of a managed dialog, so a reused dialog shows the current
        // detailVideo rather than the one it was first built for.
        switch (id) {
        case DIALOG_RENAME:
            final EditText filenameText = (EditText) dialog.findViewById(R.id.filename);
            if (detailVideo != null) {
                filenameText.setText(F.replaceFilename(detailVideo.title));
            } else {
                filenameText.setText("");
            }
            break;
        case DIALOG_SAVE2MP3:
            EditText editTextMp3Title = (EditText) dialog.findViewById(R.id.song_title);
            EditText editTextMp3Artist = (EditText) dialog.findViewById(R.id.song_artist);
            EditText editTextMp3Album = (EditText) dialog.findViewById(R.id.album_title);
            if (detailVideo != null) {
                String s = detailVideo.title;
                // Splits at the first hyphen: "Artist-Song" gives artist "Artist" and title
                // "Song", and "A-B-C" gives artist "A" and title "B-C". Spaces are kept, so
                // "Artist - Song" yields "Artist " and " Song".
                if (s.indexOf("-") != -1) {
                    int p = s.indexOf("-");
                    editTextMp3Title.setText(s.substring(p + 1));
                    editTextMp3Artist.setText(s.substring(0, p));
                } else {
                    editTextMp3Title.setText(s);
                    editTextMp3Artist.setText("");
                }
                // The album is always cleared, so a value typed for a previous video does not
                // carry over.
                editTextMp3Album.setText("");
            } else {
                editTextMp3Title.setText("");
                editTextMp3Artist.setText("");
                editTextMp3Album.setText("");
            }
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than the two handled cases return null.
        AlertDialog alertDialog = null;
        final LayoutInflater factory = LayoutInflater.from(this);

        switch (id) {
        case DIALOG_RENAME:

            final View textEntryView = factory.inflate(R.layout.copy_and_rename, null);
            ((TextView) textEntryView.findViewById(R.id.filepath))
                    .setText("Save to:" + C.VIDEO_PATH);
            // The prefill here is replaced by onPrepareDialog before the dialog is shown.
            final EditText editText = (EditText) textEntryView.findViewById(R.id.filename);
            editText.setText(F.replaceFilename(detailVideo.title));

            // The checkbox value is passed to F.copy to decide whether an existing target may be
            // replaced.
            final CheckBox overwrite = (CheckBox) textEntryView.findViewById(R.id.overwrite);

            // Kept in a variable so the show listener below can run the same handler from the
            // button's own click listener.
            final DialogInterface.OnClickListener copyOk;
            alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic)
                    .setTitle(R.string.copy_title).setView(textEntryView)
                    .setPositiveButton(R.string.copy_ok, copyOk = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String filename = editText.getText().toString();
                            // Both paths go through C.getVideoPath: the source is named by the
                            // video id and the target by the typed name.
                            String sourceFile = C.getVideoPath(detailVideo.id);
                            String targetFile = C.getVideoPath(filename);
                            // 0 = copied, 2 = target already exists
                            int status = F.copy(sourceFile, targetFile, overwrite.isChecked());
                            if (status == F.COPY_SUCCESS) {
                                String s = MyDownloadsActivity.this.getResources().getString(
                                        R.string.copy_success, targetFile);
                                Toast.makeText(MyDownloadsActivity.this, s, Toast.LENGTH_LONG)
                                        .show();
                            } else if (status == F.COPY_TARGET_FOUND) {
                                Toast.makeText(MyDownloadsActivity.this, R.string.copy_exist,
                                        Toast.LENGTH_LONG).show();
                                // Returning here skips dismissDialog, so the user can pick another
                                // name or tick overwrite.
                                return;
                            } else {
                                Toast.makeText(MyDownloadsActivity.this, R.string.copy_failed,
                                        Toast.LENGTH_LONG).show();
                            }

                            // Success and other failures both close the dialog after their toast.
                            dismissDialog(DIALOG_RENAME);
                        }
                    }).setNegativeButton(R.string.copy_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog(DIALOG_RENAME);
                        }
                    }).create();
            // An AlertDialog closes after every button click. OK is wired to the button itself once
            // shown, so only its own dismissDialog closes the dialog and a refused name keeps it.
            final AlertDialog renameDialog = alertDialog;
            // Set once at creation, but it runs on every show and reinstalls the button handler
            // each time.
            renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    copyOk.onClick(renameDialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            });
            break;
        case DIALOG_SAVE2MP3:
            final View id3TagView = factory.inflate(R.layout.id3tag, null);

            final EditText editTextMp3Title = (EditText) id3TagView.findViewById(R.id.song_title);
            final EditText editTextMp3Artist = (EditText) id3TagView.findViewById(R.id.song_artist);
            final EditText editTextMp3Album = (EditText) id3TagView.findViewById(R.id.album_title);
            // Same hyphen split as onPrepareDialog. Here the artist is left untouched when there
            // is no hyphen, but onPrepareDialog runs before the first show and clears it.
            String s = detailVideo.title;
            if (s.indexOf("-") != -1) {
                int p = s.indexOf("-");
                editTextMp3Title.setText(s.substring(p + 1));
                editTextMp3Artist.setText(s.substring(0, p));
            } else {
                editTextMp3Title.setText(s);
            }
            alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic)
                    .setTitle(R.string.save_mp3_title).setView(id3TagView)
                    .setPositiveButton(R.string.copy_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String sourceFile = C.getVideoPath(detailVideo.id);
                            // The file name comes from the video title, not from the edited song
                            // title, and the copy always overwrites an existing file.
                            String targetFile = C
                                    .getMp3Path(F.replaceFilename(detailVideo.title));
                            // The video bytes are copied unchanged under the mp3 path; only an
                            // ID3v1 tag is written into the copy afterwards.
                            int status = F.copy(sourceFile, targetFile, true);
                            File mp3 = new File(targetFile);
                            // A tagging error counts as a failed save.
                            if (status == F.COPY_SUCCESS && mp3.exists()) {
                                try {
                                    MP3File mp3File = new MP3File(mp3);
                                    ID3v1 v1 = new ID3v1();
                                    v1.setTitle(editTextMp3Title.getText().toString());
                                    v1.setAlbum(editTextMp3Album.getText().toString());
                                    v1.setArtist(editTextMp3Artist.getText().toString());
                                    mp3File.setID3v1Tag(v1);
                                    // Writes the tag into the copied file in place.
                                    mp3File.save(TagConstant.MP3_FILE_SAVE_OVERWRITE);

                                    // The media scan starts only after the tag is saved, so the
                                    // scan reads the tagged file.
                                    mSavedMp3Filename = targetFile;
                                    mMediaScannerConnection = new MediaScannerConnection(
                                            MyDownloadsActivity.this, mMediaScanConnClient);
                                    mMediaScannerConnection.connect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Any value other than F.COPY_SUCCESS sends the flow to the
                                    // failure toast below.
                                    status = 1;
                                } catch (TagException e) {
                                    e.printStackTrace();
                                    status = 1;
                                }
                            }
                            // Rechecked because a catch block may have changed status after the
                            // copy succeeded.
                            if (status == F.COPY_SUCCESS && mp3.exists()) {
                                String s = MyDownloadsActivity.this.getResources().getString(
                                        R.string.save_mp3_success, targetFile);
                                Toast.makeText(MyDownloadsActivity.this, s, Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                Toast.makeText(MyDownloadsActivity.this, R.string.save_mp3_failed,
                                        Toast.LENGTH_LONG).show();
                            }

                            // Unlike the rename dialog, every outcome closes this dialog.
                            dismissDialog(DIALOG_SAVE2MP3);
                        }
                    }).setNegativeButton(R.string.copy_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismissDialog(DIALOG_SAVE2MP3);
                        }
                    }).create();
            break;
        }

        return alertDialog;
    }

    /**
     * Runs on the main thread once connected. A null MIME type lets the scanner infer the type
     * from the file extension.
     */
    private void onMediaScannerConnected() {
        mMediaScannerConnection.scanFile(mSavedMp3Filename, null);
    }

    /**
     * Disconnects after the first completed scan and clears the field, so a later callback finds
     * nothing to close.
     */
    private void onScanCompleted(String path, Uri uri) {
        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
            mMediaScannerConnection = null;
        }
    }

    /**
     * Closing the cursor and database comes before unbinding; the adapter was built on that cursor
     * and service.
     */
    protected void onDestroy() {
        super.onDestroy();

        closeDatabase();

        unbindService(serviceConnection);
        serviceConnection = null;
        adapter = null;

    }

    /**
     * Requeries whenever the screen returns, for example after the player closes. On the first
     * resume the service is not yet bound, so nothing happens.
     */
    protected void onResume() {
        refreshList();

        super.onResume();
    }

    /**
     * The label appears only below the threshold; otherwise it is set to GONE so it takes no
     * layout space.
     */
    private void populateSDCardSpace() {
        long availableSize = FileCommon.getAvailableExternalMemorySize();
        // Warn when less than 50 MB is free
        if (availableSize < C.SDCARD_RISK_FREESPACE) {
            String template = getResources().getString(R.string.sdcard_space_limit);
            String sizeStr = FileCommon.get((int) availableSize);
            sdcardView.setVisibility(View.VISIBLE);
            // MessageFormat fills the template's placeholders with the formatted size string.
            sdcardView.setText(MessageFormat.format(template, sizeStr));
        } else {
            sdcardView.setVisibility(View.GONE);
        }
    }

    /**
     * The old cursor is closed before the new one is fetched. Both fields are non-null only after
     * the service connects, so calls before then are ignored.
     */
    private void refreshList() {
        if (cursor != null && adapter != null) {
            cursor.close();
            cursor = dbAdapter.fetchVideos();
            adapter.changeCursor(cursor);
        }
    }

    /**
     * VideoInfo is stored as a Serializable and only when a row has been picked.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (detailVideo != null) {
            outState.putSerializable(STATE_DETAIL_VIDEO, detailVideo);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Object obj = savedInstanceState.get(STATE_DETAIL_VIDEO);

        // instanceof is already false for null; the check only accepts a VideoInfo under this key.
        if (obj != null && (obj instanceof VideoInfo)) {
            detailVideo = (VideoInfo) obj;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.downloaded_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        // Returns true for the three handled items and false otherwise, letting other handlers see
        // the selection.
        switch (item.getItemId()) {
        case R.id.menu_home:
            // Home is started with a plain intent, so this activity stays on the back stack.
            Intent intent = new Intent(this, BestTubeActivity.class);
            startActivity(intent);
            retValue = true;
            break;
        case R.id.menu_back:
            finish();
            retValue = true;
            break;
        case R.id.menu_refresh:
            refreshList();
            retValue = true;
            break;
        default:
            break;
        }
        return retValue;
    }

    public boolean onContextItemSelected(MenuItem item) {

        // info.id is the adapter's row id, used as the database key, and targetView is the row's
        // view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
        case ACT_PLAY:
        case ACT_PREVIEW:
            this.playVideo(info.targetView);
            break;
        case ACT_DELETE:
            // After deleting, the list is requeried and the free-space label rechecked, since
            // files were removed.
            this.deleteVideo(info.id);
            refreshList();
            populateSDCardSpace();
            break;
        case ACT_STOP_DOWNLOAD:
            this.stopDownload(info.id);
            break;
        case ACT_RESUME_DOWNLOAD:
            this.resumeDownload(info.id);
            // No refresh happens at once; the list is requeried once, 2000 ms later, on the main
            // thread via handle.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 2000L);
            break;
        case ACT_RESTART_DOWNLOAD:
            this.restartDownload(info.id);
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            }, 2000L);
            break;
        case ACT_COPY_RENAME:
            // detailVideo is loaded before showDialog because the dialog code reads it. If the row
            // no longer exists, no dialog opens.
            detailVideo = dbAdapter.getVideo(info.id);
            if (detailVideo != null) {
                showDialog(DIALOG_RENAME);
            }
            break;
        case ACT_SAVEAS_MP3:
            detailVideo = dbAdapter.getVideo(info.id);
            if (detailVideo != null) {
                showDialog(DIALOG_SAVE2MP3);
            }
            break;
        default:
            break;
        }
        // Always returns the superclass result rather than true.
        return super.onContextItemSelected(item);
    }

    /**
     * Separate main-thread handler used only for the delayed list refreshes.
     */
    private Handler handle = new Handler();

    /**
     * The media URI is read from a text view in the row; blank text means nothing is started.
     */
    private void playVideo(View view) {
        TextView videoSource = (TextView) view.findViewById(R.id.video_source);
        String uri = videoSource.getText().toString();

        if (!StringUtils.isBlank(uri)) {
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra(VideoPlayer.MEDIA, uri);
            startActivity(intent);
        }
    }

    /**
     * Removes the thumbnail and video files, then the row. An id with no row changes nothing.
     */
    private void deleteVideo(long id) {
        VideoInfo video = dbAdapter.getVideo(id);
        if (video != null) {
            F.deleteFile(C.getThumbnailPath(video.id));
            F.deleteFile(C.getVideoPath(video.id));
            dbAdapter.deleteVideo(id);
        }
    }

    /**
     * Requires the service to be bound, because downloader is called without a null check.
     */
    private void stopDownload(long id) {
        VideoInfo video = dbAdapter.getVideo(id);
        if (video != null) {
            downloader.stopDownload(video);
        }
    }

    /**
     * Unlike restartDownload, the video file is kept on disk; only the thumbnail and row are
     * removed before the download is started again.
     */
    private void resumeDownload(long id) {
        VideoInfo video = dbAdapter.getVideo(id);
        if (video != null) {
            F.deleteFile(C.getThumbnailPath(video.id));
            dbAdapter.deleteVideo(id);
            downloader.startDownload(video);
        }
    }

    /**
     * Removes the thumbnail, the video file and the row before starting the download again.
     */
    private void restartDownload(long id) {
        VideoInfo video = dbAdapter.getVideo(id);
        if (video != null) {
            F.deleteFile(C.getThumbnailPath(video.id));
            F.deleteFile(C.getVideoPath(video.id));
            dbAdapter.deleteVideo(id);
            downloader.startDownload(video);
        }
    }

    /**
     * Both fields are nulled, so a second call does nothing.
     */
    private void closeDatabase() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }
    }
}
