/*
 * Lets the user pick a time slice and a crop rectangle of one video, then runs an ffmpeg process
 * to write the trimmed, cropped copy. onCreateView resolves the output folder, binds the views,
 * registers the player callbacks and starts a thumbnail task. When the player is prepared, the
 * seek bar range and the crop overlay are sized from the video. PlaybackHandler ticks move the
 * seek bar's marker during playback. cropVideo, a public entry point, pauses playback, runs ffmpeg
 * on a pool thread, then opens the result or posts a notification and ends the app process.
 */
package com.mivora;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ffmpeg.util.FfmpegFiles;
import com.ffmpeg.util.ProcessUtils;
import com.custom.videogallery.GalleryUtils;
import com.edmodo.cropper2.CropImageView2;

import custom.seekbar.VideoSliceSeekBar;

import dd.any.cropvideo.R;
import dd.any.cropvideo.VideoCropActivity;
import dd.any.cropvideo.ViewVideoActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class VideoCropFragment extends Fragment {
    /**
     * Static handle to the most recently created fragment; onCreate assigns it, so it is null
     * until the first fragment is created and each new one overwrites it.
     */
    public static VideoCropFragment instance = null;
    /**
     * Output directory resolved in onCreateView; cropVideo places the result file here.
     */
    File folder;
    ImageView previewImage;
    TextView startTimeView;
    TextView endTimeView;
    TextView durationView;
    TextView videoNameView;
    CropImageView2 cropView;
    VideoSliceSeekBar seekBar;
    RelativeLayout videoContainer;
    VideoView videoView;
    ImageButton playButton;
    FrameLayout cropFrame0, cropFrame1, cropFrame2, cropFrame3, cropFrame4, cropFrame5;
    /**
     * videoPath is read once in the constructor; videoName is set only when that file exists, and
     * bindViews strips its extension.
     */
    String videoPath,videoName;
    /**
     * Set by togglePlayback when it starts playback; cleared when it pauses and when
     * PlaybackHandler stops at the slice end; setUserVisibleHint reads it.
     */
    boolean playing = false;
    /**
     * The no-argument Handler constructor ties this handler to the looper of the thread that
     * builds the fragment.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoCropFragment.this.togglePlayback();
        }
    };
    // Highlights the chosen frame and applies its aspect ratio to the crop view
    private OnClickListener cropClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing all six backgrounds first leaves the highlight on the tapped frame only.
            cropFrame0.setBackgroundResource(0);
            cropFrame1.setBackgroundResource(0);
            cropFrame2.setBackgroundResource(0);
            cropFrame3.setBackgroundResource(0);
            cropFrame4.setBackgroundResource(0);
            cropFrame5.setBackgroundResource(0);
            v.setBackgroundResource(R.drawable.line);
            int id = v.getId();
            // Frame 0 frees the crop box; the others lock it, with frames 2 and 3 and frames 4 and
            // 5 passing mirrored pairs of the same numbers.
            if (id == R.id.flCrop0) {
                cropView.setFixedAspectRatio(false);
            } else if (id == R.id.flCrop1) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(1, 1);
            } else if (id == R.id.flCrop2) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
            } else if (id == R.id.flCrop3) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
            } else if (id == R.id.flCrop4) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 4);
            } else if (id == R.id.flCrop5) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
            }
        }
    };

    /**
     * Requires VideoCropActivity.instance to exist with its videoPath set before this fragment is
     * constructed; a null instance throws NullPointerException here.
     */
    public VideoCropFragment() {
        videoPath = VideoCropActivity.instance.videoPath;
	}

    /**
     * Splits millis into whole minutes and leftover whole seconds, dropping the remaining
     * milliseconds. Example: 125,400 ms gives minutes 2 and seconds (125,400 - 120,000) / 1000 =
     * 5, so "02:05" with msMode and "2:05" without. Minutes are not capped at 60: 3,720,000 ms
     * gives "62:00".
     */
    public static String formatTime(int millis, boolean msMode) {
        int minutes = millis / 60000;
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        // The nested conditional adds a leading zero only when msMode is true and minutes is below
        // 10.
        String timeStr = msMode ? minutes < 10 ? "0" : "" : "";
        timeStr += minutes + ":";
        timeStr += (seconds < 10) ? "0" + seconds : seconds;

        return timeStr;
    }

    /**
     * Chooses its branch from videoView.isPlaying(), not from the playing field. Pausing unblocks
     * the slice and clears the marker; starting blocks slice edits and hands the marker to
     * PlaybackHandler.
     */
    private void togglePlayback() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playing = false;
            // The thumbnail covers the video again while it is paused.
            this.previewImage.setVisibility(View.VISIBLE);
            this.playButton.setBackgroundResource(R.drawable.ic_media_play);
            this.seekBar.setSliceBlocked(false);
            this.seekBar.clearPlayingProgress();
            return;
        }
        // Every start seeks to the slice's left end first, so playback never resumes from where it
        // was paused.
        this.videoView.seekTo(this.seekBar.getLeftProgress());
        this.videoView.start();
        this.playing = true;
        // Hiding the thumbnail makes the video visible.
        this.previewImage.setVisibility(View.GONE);
        this.playButton.setBackgroundResource(R.drawable.ic_media_pause);
        // The slice stays blocked for the whole playback; both the pause branch above and
        // PlaybackHandler's stop path unblock it.
        this.seekBar.setSliceBlocked(true);
        this.seekBar.setPlayingProgress(this.seekBar.getLeftProgress());
        // scheduleTick does nothing while a tick is already pending, so repeated starts never run
        // two tick loops.
        this.playbackHandler.scheduleTick();
    }

    /**
     * getActivity() is null while the fragment is detached, so this throws when called then.
     */
    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Nothing in this listener runs until setVideoPath in onCreateView lets the player prepare.
     */
    private void setupPlayer(final View view) {
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The whole video starts selected, and a slice can be no shorter than a twentieth
                // of it: a 60,000 ms video gives a range of 0 to 60,000 and a minimum slice of
                // 3,000 ms.
                VideoCropFragment.this.seekBar.setMaxValue(mp.getDuration());
                VideoCropFragment.this.seekBar.setLeftProgress(0);
                VideoCropFragment.this.seekBar.setRightProgress(mp.getDuration());
                VideoCropFragment.this.seekBar.setProgressMinDiff(mp.getDuration() / 20);
                // Replaces the listener bindViews attached with one that calls the same toggle.
                VideoCropFragment.this.playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoCropFragment.this.togglePlayback();
                    }
                });
                // Size the preview, video and crop overlay to the video's own dimensions
                int originalWidth = mp.getVideoWidth();
                int originalHeight = mp.getVideoHeight();
                // The cast needs ivScreen's parent to be a RelativeLayout. This one params object
                // is given to the preview, the video view and llCropView, so all three get the
                // video's pixel size, 1280 by 720 for a 1280x720 video, whatever the screen size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) VideoCropFragment.this.previewImage.getLayoutParams();
                params.width = originalWidth;
                params.height = originalHeight;
                VideoCropFragment.this.previewImage.setLayoutParams(params);
                // A blank bitmap of the video's width and height gives the crop overlay an image
                // the size of the video; cropVideo feeds getActualCropRect to ffmpeg's crop filter
                // without any scaling.
                Bitmap b = Bitmap.createBitmap(originalWidth, originalHeight, Config.ARGB_4444);
                VideoCropFragment.this.cropView.setImageBitmap(b);
                VideoCropFragment.this.videoView.setLayoutParams(params);
                view.findViewById(R.id.llCropView).setLayoutParams(params);
            }
        });
    }

    /**
     * Needs videoPath to be non-null, since new File(null) throws NullPointerException.
     */
    private void bindViews(View v) {
        this.videoView = (VideoView) v.findViewById(R.id.vvScreen);
        this.previewImage = (ImageView) v.findViewById(R.id.ivScreen);
        this.startTimeView = (TextView) v.findViewById(R.id.tvStartVideo);
        this.endTimeView = (TextView) v.findViewById(R.id.tvEndVideo);
        this.durationView = (TextView) v.findViewById(R.id.tvDuration);
        this.startTimeView.setTypeface(GalleryUtils.typeface);
        this.endTimeView.setTypeface(GalleryUtils.typeface);
        this.durationView.setTypeface(GalleryUtils.typeface);
        this.seekBar = (VideoSliceSeekBar) v.findViewById(R.id.seek_bar);
        // Labels update on every drag step, but the video only seeks to the left edge when the
        // drag ends. Example: onSliceChanged(5000, 65000) shows "00:05", "01:05" and "Duration:
        // 01:00".
        this.seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onSliceChangeStarted() {
            }

            @Override
            public void onSliceChanged(int leftProgress, int rightProgress) {
                VideoCropFragment.this.startTimeView.setText(VideoCropFragment.formatTime(leftProgress, true));
                VideoCropFragment.this.endTimeView.setText(VideoCropFragment.formatTime(rightProgress, true));
                VideoCropFragment.this.durationView.setText("Duration: " + VideoCropFragment.formatTime(rightProgress - leftProgress, true));
            }

            @Override
            public void onSliceChangeFinished() {
                VideoCropFragment.this.videoView.seekTo(VideoCropFragment.this.seekBar.getLeftProgress());
            }
        });
        this.videoContainer = (RelativeLayout) v.findViewById(R.id.flVideoView);
        this.playButton = (ImageButton) v.findViewById(R.id.btnPlayVideo);
        this.playButton.setOnClickListener(this.playClickListener);
        this.videoNameView = (TextView) v.findViewById(R.id.tvVideoNAme);
        this.cropFrame0 = (FrameLayout) v.findViewById(R.id.flCrop0);
        this.cropFrame1 = (FrameLayout) v.findViewById(R.id.flCrop1);
        this.cropFrame2 = (FrameLayout) v.findViewById(R.id.flCrop2);
        this.cropFrame3 = (FrameLayout) v.findViewById(R.id.flCrop3);
        this.cropFrame4 = (FrameLayout) v.findViewById(R.id.flCrop4);
        this.cropFrame5 = (FrameLayout) v.findViewById(R.id.flCrop5);
        this.cropFrame0.setOnClickListener(this.cropClickListener);
        this.cropFrame1.setOnClickListener(this.cropClickListener);
        this.cropFrame2.setOnClickListener(this.cropClickListener);
        this.cropFrame3.setOnClickListener(this.cropClickListener);
        this.cropFrame4.setOnClickListener(this.cropClickListener);
        this.cropFrame5.setOnClickListener(this.cropClickListener);

        File f = new File(this.videoPath);
        if (f.exists()) {
            this.videoName = f.getName();
            // A file name with no dot has no extension, and its base name is the whole name.
            String ext = this.videoName.contains(".") ? this.videoName.substring(this.videoName.lastIndexOf(".") + 1, this.videoName.length()) : "";
            // Long names are shortened for display, keeping the extension
            String displayName = this.videoName;
            // Example: "holiday_in_the_mountains.mp4" has 28 characters, so the label shows
            // "holiday_in_the_..mp4"; names of 15 characters or fewer are shown whole.
            if (this.videoName.length() > 15) {
                displayName = this.videoName.substring(0, 15) + ".." + ext;
            }
            // videoName keeps only the base name, "holiday_in_the_mountains" in the example, while
            // the label uses the full name.
            if (this.videoName.contains(".")) {
                this.videoName = this.videoName.substring(0, this.videoName.lastIndexOf("."));
            }
            this.videoNameView.setText("" + displayName);
            return;
        }
        // A missing file leaves the label empty and videoName null.
        this.videoNameView.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_with_trim, container, false);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Prefers the folderPath preference, defaulting to the app directory under external
        // storage.
        this.folder = new File(sharedPrefs.getString("folderPath", Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_dir_name)));
        if (!this.folder.exists()) {
            // If the preferred folder cannot be created, the default app directory is used
            // instead.
            if (!this.folder.mkdirs()) {
                this.folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_dir_name));
                if (!this.folder.exists()) {
                    this.folder.mkdirs();
                }
            }
        }
        // bindViews must run first: setupPlayer uses videoView and the thumbnail task writes
        // previewImage. The prepared listener is registered before setVideoPath starts loading the
        // video.
        bindViews(v);
        setupPlayer(v);
        // The pool executor lets the thumbnail load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.videoView.setVideoPath(this.videoPath);
        // Bound after the listeners that use it are registered; the crop-frame listener and the
        // prepared callback read it only when they fire.
        this.cropView = (CropImageView2) v.findViewById(R.id.CropImageView1);

        // Returning true reports the error as handled, so VideoView shows no error dialog of its
        // own.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getAppContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        return v;
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread; doInBackground runs
     * cropInBackground on a pool thread; onPostExecute hands its result to finishCrop. destPath is
     * computed here on the calling thread and captured by the task.
     */
    public void cropVideo() {
        if (this.videoView.isPlaying()) {
            togglePlayback();
        }
        // ffmpeg writes to destPath: the chosen folder, with "Crop_trim_" before the source's name,
        // so the output is never the source itself.
        String destPath = this.folder.getAbsolutePath() + "/Crop_trim_" + new File(this.videoPath).getName();
        File destFile = new File(destPath);
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        new AsyncTask<Void, Void, String>() {
            protected String cropInBackground(Void... params) {
                // The crop rectangle is read on the background thread and its float edges are
                // truncated: a left of 10.7 and a width of 300.9 give X 10 and W 300.
                RectF rect = VideoCropFragment.this.cropView.getActualCropRect();
                int X = (int) rect.left;
                int Y = (int) rect.top;
                int W = (int) rect.width();
                int H = (int) rect.height();
                Log.d("main", "rect2 x:" + X + " Y2: " + Y + " W2: " + W + " H2: " + H);
                String rootPath = Environment.getExternalStorageDirectory().getPath() + "/" + VideoCropFragment.this.getResources().getString(R.string.app_dir_name);
                if (!new File(rootPath).exists()) {
                    new File(rootPath).mkdirs();
                }
                // Slice edges are truncated to whole seconds: 12,800 to 47,300 ms gives -ss 12 and
                // -t 35.
                int startSec = VideoCropFragment.this.seekBar.getLeftProgress() / 1000;
                int endSec = VideoCropFragment.this.seekBar.getRightProgress() / 1000;
                int duration = endSec - startSec;
                // ffmpeg: trim to the selected slice and crop to the selected rectangle
                String[] cmd = new String[17];
                cmd[0] = FfmpegFiles.getFfmpegPath(VideoCropActivity.instance);
                cmd[1] = "-y";
                cmd[2] = "-ss";
                cmd[3] = startSec + "";
                cmd[4] = "-t";
                cmd[5] = duration + "";
                cmd[6] = "-i";
                cmd[7] = VideoCropFragment.this.videoPath;
                cmd[8] = "-vf";
                cmd[9] = "crop=" + W + ":" + H + ":" + X + ":" + Y;
                cmd[10] = "-c:a";
                cmd[11] = "copy";
                cmd[12] = "-strict";
                cmd[13] = "experimental";
                cmd[14] = "-preset";
                cmd[15] = "ultrafast";
                cmd[16] = destPath;
                Process process = null;

                System.gc();
                try {
                    process = Runtime.getRuntime().exec(cmd);
                    // Forward ffmpeg's log output until the process has finished
                    while (!ProcessUtils.isProcessCompleted(process)) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            VideoCropActivity.parseProgress(line);
                        }
                    }
                    // The loop only ends once ProcessUtils reports completion, so exitValue is
                    // read after the process has ended; any nonzero exit makes finishCrop show an
                    // error.
                    if (process.exitValue() != 0) {
                        return null;
                    }
                    GalleryUtils.scanMediaFile(VideoCropFragment.this.getAppContext(), new File(destPath), "video/*");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on success, on a nonzero exit and on IOException, and gets null when
                    // exec itself threw.
                    ProcessUtils.destroyProcess(process);
                }
                return destPath;
            }

            // Runs on the UI thread from onPostExecute. The dialog is dismissed before anything
            // else, and a null path means the crop failed. Any exception shows the error toast and
            // skips finishing the activity and killing the process.
            protected void finishCrop(String croppedPath) {
                try {
                    VideoCropActivity.progressDialog.dismiss();
                    if (croppedPath == null) {
                        Toast.makeText(VideoCropFragment.this.getAppContext(), "Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When the activity's isStarted flag is set the result opens at once in
                    // ViewVideoActivity; otherwise a notification opening the same screen is
                    // posted.
                    if (VideoCropActivity.instance.isStarted) {
                        Intent in = new Intent(VideoCropFragment.this.getAppContext(), ViewVideoActivity.class);
                        in.putExtra("videoPath", croppedPath);
                        VideoCropFragment.this.startActivity(in);}
                    else {
                        VideoCropFragment.this.showCroppedNotification(croppedPath);
                    }
                    // Finishes the activity, then kills the app's own process, so nothing after
                    // this line runs.
                    VideoCropActivity.instance.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());

                } catch (Exception e) {
                    Toast.makeText(VideoCropFragment.this.getAppContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                // Published on the activity as whole seconds: a 95,400 ms video gives 95.
                VideoCropActivity.totalDuration = VideoCropFragment.this.videoView.getDuration() / 1000;
                VideoCropActivity.progressDialog = new ProgressDialog(VideoCropActivity.instance);
                VideoCropActivity.progressDialog.setMessage("Cropping Video...");
                // Non-cancelable, so the dialog stays until finishCrop dismisses it.
                VideoCropActivity.progressDialog.setCancelable(false);
                VideoCropActivity.progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return cropInBackground(params);
            }

            @Override
            protected void onPostExecute(String croppedPath) {
                finishCrop(croppedPath);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
     * ViewVideoActivity and replaces it, so a tap opens the newest path. Notification id 0 makes
     * each new result replace the previous notification.
     */
    public void showCroppedNotification(String videoPath) {
        Intent intent = new Intent(getAppContext(), ViewVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = new NotificationCompat.Builder(getAppContext()).setContentTitle(getResources().getString(R.string.app_name)).setContentText("Your video is cropped successfully.").setTicker("Video Created!").setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).getNotification();
        ((NotificationManager) VideoCropActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, n);
    }

    // Pauses playback that is still running
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts on every visibility change, shown or hidden, and only when the flag is set; the
        // click routes through togglePlayback.
        if (this.playing) {
            this.playClickListener.onClick(this.playButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so instance refers to this fragment from this point on.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    // Moves the seek bar's playback marker every 50 ms and stops at the slice's right end
    private class PlaybackHandler extends Handler {
        /**
         * True from scheduleTick until handleMessage runs, so at most one message 0 is queued at a
         * time.
         */
        private boolean scheduled;
        private Runnable tickRunnable;

        private PlaybackHandler() {
            this.scheduled = false;
            this.tickRunnable = new Runnable() {
                @Override
                public void run() {
                    PlaybackHandler.this.scheduleTick();
                }
            };
        }

        /**
         * Each tick takes two steps: tickRunnable runs 50 ms after postDelayed, then calls this to
         * send message 0.
         */
        private void scheduleTick() {
            if (!this.scheduled) {
                this.scheduled = true;
                sendEmptyMessage(0);
            }
        }

        /**
         * Example with the right edge at 30,000 ms: at position 29,980 another tick is posted; at
         * 30,020 playback pauses, the flag clears and the slice unblocks, so playback can pass the
         * edge by up to about one tick. When the video was already paused elsewhere, it only
         * unblocks the slice and clears the marker.
         */
        @Override
        public void handleMessage(Message msg) {
            this.scheduled = false;
            VideoCropFragment.this.seekBar.setPlayingProgress(VideoCropFragment.this.videoView.getCurrentPosition());
            if (VideoCropFragment.this.videoView.isPlaying() && VideoCropFragment.this.videoView.getCurrentPosition() < VideoCropFragment.this.seekBar.getRightProgress()) {
                postDelayed(this.tickRunnable, 50);
                return;
            }
            if (VideoCropFragment.this.videoView.isPlaying()) {
                VideoCropFragment.this.videoView.pause();
                VideoCropFragment.this.playing = false;
            }
            VideoCropFragment.this.seekBar.setSliceBlocked(false);
            VideoCropFragment.this.seekBar.clearPlayingProgress();
        }
    }

	/**
	 * doInBackground ignores its parameters and uses videoPath; onPostExecute runs on the UI
	 * thread, and a null result clears the preview image.
	 */
	public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
	    @Override
	    protected Bitmap doInBackground(String... params) {
	        // The result may be null if no frame can be extracted.
	        return ThumbnailUtils.createVideoThumbnail(VideoCropFragment.this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	        }

	    @Override
	    protected void onPostExecute(Bitmap t) {
	    	previewImage.setImageBitmap(t);
	        }
	}
}
