/*
 * Shows a video with a crop rectangle over it and writes a cropped copy by running an external
 * ffmpeg process. The source path is read from VideoCropActivity.instance when the fragment is
 * constructed. onCreateView inflates the layout once, picks the output folder from preferences,
 * binds the views and sets player callbacks. The prepared callback sizes the thumbnail, the video
 * and the crop overlay to the video's width and height. cropVideo pauses playback, turns the
 * rectangle into an ffmpeg crop filter, streams ffmpeg's log lines to
 * VideoCropActivity.parseProgress, then opens the result or posts a notification and ends the app
 * process.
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
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.custom.videogallery.GalleryUtils;
import com.edmodo.cropper2.CropImageView2;
import com.ffmpeg.util.FfmpegFiles;
import com.ffmpeg.util.ProcessUtils;

import dd.any.cropvideo.R;
import dd.any.cropvideo.VideoCropActivity;
import dd.any.cropvideo.ViewVideoActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CropVideoFragment extends Fragment implements
        OnSeekBarChangeListener {

    View rootView;
    VideoView videoView;
    ImageButton playButton;
    SeekBar seekBar;
    TextView startTimeView, endTimeView;
    /**
     * Tracks whether the user asked for playback; flipped by the play button and cleared on
     * completion, on crop start and when the tab's visibility changes.
     */
    boolean playing = false;
    Handler handler = new Handler();
    String videoBaseName;
    /**
     * Length in milliseconds from VideoView.getDuration; stays 0 until the player is prepared.
     */
    int duration = 0;
    File outputDir;
    /**
     * Read when the fragment object is constructed, so VideoCropActivity.instance and its
     * videoPath must already be set at that moment.
     */
    String videoPath = VideoCropActivity.instance.videoPath;
    TextView videoNameLabel;
    RelativeLayout videoContainer;
    FrameLayout cropOption0, cropOption1, cropOption2, cropOption3, cropOption4,
            cropOption5;
    CropImageView2 cropView;
    /**
     * True while the still thumbnail is shown in place of the video view.
     */
    boolean thumbnailVisible = true;
    ImageView screenView;
    /**
     * Set in onCreate, so it points at the most recently created fragment.
     */
    public static CropVideoFragment instance;

    // Keeps the seek bar and elapsed time in step with playback
    Runnable progressTask = new Runnable() {

        @Override
        public void run() {

            // While playing, copies the position to the bar and label, then posts itself again
            // after 500 ms.
            if (videoView.isPlaying()) {

                int time = videoView.getCurrentPosition();
                seekBar.setProgress(time);
                try {
                    startTimeView.setText("" + GalleryUtils.formatDuration(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Exact equality decides the end: only when the position equals duration does the
                // bar reset to 0 instead of polling again.
                if (time != duration) {
                    handler.postDelayed(progressTask, 500);
                    return;
                } else {
                    seekBar.setProgress(0);
                    startTimeView.setText("00:00");
                }
            } else {
                // Playback already stopped before this run, so the bar and label are pinned to the
                // full length.
                seekBar.setProgress(duration);
                try {
                    startTimeView.setText("" + GalleryUtils.formatDuration(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Reached only on paths that do not reschedule; drops any other queued copy, such as
            // one posted by a second play tap.
            handler.removeCallbacks(progressTask);
        }
    };

    /**
     * Builds a MINI_KIND frame of the video on a pool thread and puts it in screenView on the UI
     * thread.
     */
    public class ThumbnailTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... uri) {
            return createThumbnail(uri);
        }

        protected Bitmap createThumbnail(String... uri) {
            // The uri arguments are ignored; the frame always comes from the videoPath field.
            // ThumbnailUtils returns null when no frame can be read, which leaves the image empty.
            return ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected void showThumbnail(Bitmap image) {
            screenView.setImageBitmap(image);
        }

    }

    /**
     * Binds every view, sets the seek bar listener and the shared click listeners, and fills the
     * name label.
     */
    private void initViews(View rootView) {
        videoView = (VideoView) rootView.findViewById(R.id.vvScreen);
        screenView = (ImageView) rootView.findViewById(R.id.ivScreen);
        seekBar = (SeekBar) rootView.findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        startTimeView = (TextView) rootView.findViewById(R.id.tvStartVideo);
        endTimeView = (TextView) rootView.findViewById(R.id.tvEndVideo);
        startTimeView.setTypeface(GalleryUtils.typeface);
        endTimeView.setTypeface(GalleryUtils.typeface);
        videoContainer = (RelativeLayout) rootView
                .findViewById(R.id.flVideoView);
        cropOption0 = (FrameLayout) rootView.findViewById(R.id.flCrop0);
        cropOption1 = (FrameLayout) rootView.findViewById(R.id.flCrop1);
        cropOption2 = (FrameLayout) rootView.findViewById(R.id.flCrop2);
        cropOption3 = (FrameLayout) rootView.findViewById(R.id.flCrop3);
        cropOption4 = (FrameLayout) rootView.findViewById(R.id.flCrop4);
        cropOption5 = (FrameLayout) rootView.findViewById(R.id.flCrop5);

        cropOption0.setOnClickListener(cropOptionClickListener);
        cropOption1.setOnClickListener(cropOptionClickListener);
        cropOption2.setOnClickListener(cropOptionClickListener);
        cropOption3.setOnClickListener(cropOptionClickListener);
        cropOption4.setOnClickListener(cropOptionClickListener);
        cropOption5.setOnClickListener(cropOptionClickListener);
        playButton = (ImageButton) rootView.findViewById(R.id.btnPlayVideo);
        playButton.setOnClickListener(playClickListener);
        videoNameLabel = (TextView) rootView.findViewById(R.id.tvVideoNAme);
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            String videoName = videoFile.getName();
            // Starts as the full name; the extension is stripped further down, once the label has
            // used it.
            videoBaseName = videoName;
            // A file name with no dot has no extension, and its base name is the whole name.
            String extension = videoName.contains(".") ? videoName.substring(
                    videoName.lastIndexOf(".") + 1, videoName.length()) : "";
            // Names longer than 15 characters are cut and keep their extension, e.g.
            // "my_long_video_clip.mp4" (22 chars) becomes "my_long_video_c..mp4".
            if (videoName.length() > 15) {
                videoName = videoName.substring(0, 15) + ".." + extension;
            }
            // Strips from the last dot, so "my_long_video_clip.mp4" gives "my_long_video_clip".
            if (videoBaseName.contains(".")) {
                videoBaseName = videoBaseName.substring(0,
                        videoBaseName.lastIndexOf("."));
            }
            videoNameLabel.setText("" + videoName);
        } else {
            // With no file, videoBaseName is left null and the label is emptied.
            videoNameLabel.setText("");
        }

    }

    View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The first tap swaps the thumbnail for the video view; later taps skip this.
            if (thumbnailVisible) {
                screenView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                thumbnailVisible = false;
            }
            if (!playing) {
                // Playback resumes from the bar's position, so a drag made while paused is
                // honoured.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressTask, 500);

                playButton
                        .setBackgroundResource(R.drawable.ic_media_pause);
            } else {
                videoView.pause();
                handler.removeCallbacks(progressTask);
                playButton.setBackgroundResource(R.drawable.ic_media_play);

            }
            // Flipped after either branch, so the next tap takes the opposite path.
            playing = !playing;
        }
    };

    private Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    private OnClickListener cropOptionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears the highlight on all six options before marking the tapped one, so only one
            // looks selected.
            cropOption0.setBackgroundResource(0);
            cropOption1.setBackgroundResource(0);
            cropOption2.setBackgroundResource(0);
            cropOption3.setBackgroundResource(0);
            cropOption4.setBackgroundResource(0);
            cropOption5.setBackgroundResource(0);
            v.setBackgroundResource(R.drawable.line);

            // flCrop0 frees the ratio; each other option fixes it to the pair it passes, from 1,1
            // up to 4,3.
            if (v.getId() == R.id.flCrop0) {
                cropView.setFixedAspectRatio(false);

            } else if (v.getId() == R.id.flCrop1) {
                cropView.setFixedAspectRatio(true);

                cropView.setAspectRatio(1, 1);

            } else if (v.getId() == R.id.flCrop2) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(2, 3);
            } else if (v.getId() == R.id.flCrop3) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 2);
            } else if (v.getId() == R.id.flCrop4) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(3, 4);
            } else if (v.getId() == R.id.flCrop5) {
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  android.os.Bundle savedInstanceState) {

        // The inflated view is kept across calls, so re-attaching returns it unchanged and no
        // listener is added twice.
        if (rootView != null) {
            return rootView;
        }
        thumbnailVisible = true;
        rootView = inflater.inflate(R.layout.tab_full, container, false);


        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // Uses the "folderPath" preference, falling back to the app folder on external storage
        // when it is unset.
        outputDir = new File(prefs.getString("folderPath", Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_dir_name)));
        if (!outputDir.exists()) {
            // If the preferred folder cannot be created, the default app folder is used instead.
            if (!outputDir.mkdirs()) {
                outputDir = new File((Environment.getExternalStorageDirectory()
                        + "/" + getString(R.string.app_dir_name)));
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
        }
        initViews(rootView);
        // Runs on the shared pool so it does not queue behind other AsyncTasks on the serial
        // executor.
        new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Setting the path starts preparation, which later calls the prepared listener set below.
        videoView.setVideoPath(videoPath);
        seekBar.setProgress(0);

        cropView = (CropImageView2) rootView
                .findViewById(R.id.CropImageView2);
        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getAppContext(),
                        "Video Player Not Supproting",
                        Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called.
                return true;
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The bar's max is the length in milliseconds, so its progress is a position in
                // milliseconds.
                duration = videoView.getDuration();
                seekBar.setMax(duration);
                startTimeView.setText("00:00");
                try {
                    endTimeView.setText("" + GalleryUtils.formatDuration(duration));
                } catch (ParseException e) {
                }
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();

                // One LayoutParams object, cast as RelativeLayout params, is given to the
                // thumbnail, the video and the crop container, so all three get the video's pixel
                // size.
                RelativeLayout.LayoutParams lp = (LayoutParams) screenView
                        .getLayoutParams();
                lp.width = width;
                lp.height = height;
                screenView.setLayoutParams(lp);
                videoView.setLayoutParams(lp);
                // A blank bitmap of the video's size gives the crop view an image whose dimensions
                // match the frame.
                Bitmap mask = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_4444);
                cropView.setImageBitmap(mask);
                rootView.findViewById(R.id.llCropView)
                        .setLayoutParams(lp);

            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Puts the screen back in its stopped state: play icon, bar at 0, polling removed,
                // thumbnail shown again.
                playButton.setBackgroundResource(R.drawable.ic_media_play);
                seekBar.setProgress(0);
                startTimeView.setText("00:00");
                handler.removeCallbacks(progressTask);
                playing = false;
                screenView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                thumbnailVisible = true;
            }
        });

        return rootView;
    }

    public void cropVideo() {
        // Stops playback and polling first so the player state is settled before the crop starts.
        if (videoView.isPlaying()) {
            videoView.pause();
            handler.removeCallbacks(progressTask);
            playButton.setBackgroundResource(R.drawable.ic_media_play);
            playing = false;
        }
        // ffmpeg writes to outputPath: the chosen folder, with "Crop_" before the source's name,
        // so the output is never the source itself.
        String outputPath = outputDir.getAbsolutePath() + "/" + "Crop_"
                + new File(videoPath).getName();
        File dest = new File(outputPath);
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... param) {
                Process p = null;
                RectF cropRect = cropView.getActualCropRect();
                // Casting truncates, e.g. a left edge of 40.8 becomes 40.
                int x = (int) cropRect.left;
                int y = (int) cropRect.top;
                int width = (int) cropRect.width();
                int height = (int) cropRect.height();

                // Makes sure the default app folder exists; the output itself goes to outputDir.
                String folderName = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/"
                        + getResources().getString(R.string.app_dir_name);

                if (!new File(folderName).exists()) {
                    new File(folderName).mkdirs();
                }
                // With a rectangle of width 640, height 360, left 40 and top 20 the filter reads
                // "crop=640:360:40:20"; -y overwrites an existing Crop_ file and audio is copied
                // unchanged.
                String[] ffmpegCommand = new String[]{
                        FfmpegFiles.getFfmpegPath(VideoCropActivity.instance), "-y",
                        "-i", videoPath, "-vf",
                        "crop=" + width + ":" + height + ":" + x + ":" + y,
                        "-c:a", "copy", "-strict", "experimental",
                        "-preset", "ultrafast", outputPath};

                System.gc();
                try {
                    p = Runtime.getRuntime()
                            .exec(ffmpegCommand);
                    // Feed ffmpeg's log output to the progress parser until the process ends
                    while (!ProcessUtils.isProcessCompleted(
                            p)) {
                        String line = null;
                        // ffmpeg writes its log to stderr; reading it to the end feeds progress
                        // and keeps the pipe draining.
                        BufferedReader msgReader = new BufferedReader(
                                new InputStreamReader(p
                                        .getErrorStream()));
                        while ((line = msgReader.readLine()) != null) {
                            VideoCropActivity.parseProgress(line);
                        }
                    }
                    // A non-zero exit returns null, which onCropFinished reports as "Error".
                    if (p.exitValue() != 0) {
                        return null;
                    }
                    // Registers the new file with the media scanner so galleries can list it.
                    GalleryUtils.scanMediaFile(getAppContext(),
                            new File(outputPath), "video/*");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // Runs on every path, including the early returns, so the process is always
                    // handed to destroyProcess.
                    ProcessUtils.destroyProcess(p);
                }

                // Reached only when ffmpeg succeeded; a failed or unstarted run returned null above.
                return outputPath;

            }

            // Dismisses the dialog, then either opens the result in ViewVideoActivity while
            // VideoCropActivity.instance.isStarted is true or posts a notification, and finally
            // finishes the activity and kills the app's own process.
            protected void onCropFinished(String result) {
                try {
                    VideoCropActivity.progressDialog.dismiss();
                    if (result == null) {
                        Toast.makeText(getAppContext(), "Error",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (VideoCropActivity.instance.isStarted) {
                        Intent intent = new Intent(getAppContext(),
                                ViewVideoActivity.class);
                        intent.putExtra("videoPath", result);
                        startActivity(intent);

                    } else {
                        showCreatedNotification(result);
                    }
                    VideoCropActivity.instance.finish();
                    // Nothing after this runs, and all static state held in this process is lost.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    Toast.makeText(getAppContext(), "Error",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                // Stored in seconds (milliseconds divided by 1000) for parseProgress to measure
                // against.
                VideoCropActivity.totalDuration = videoView.getDuration() / 1000;
                VideoCropActivity.progressDialog = new ProgressDialog(
                        VideoCropActivity.instance);
                VideoCropActivity.progressDialog
                        .setMessage("Cropping Video...");
                // The dialog cannot be cancelled by the user; only onCropFinished dismisses it.
                VideoCropActivity.progressDialog.setCancelable(false);
                VideoCropActivity.progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                onCropFinished(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts a notification whose tap opens ViewVideoActivity with the given path and which clears
     * itself when tapped.
     */
    public void showCreatedNotification(String filePath) {

        Intent playIntent = new Intent(getAppContext(),
                ViewVideoActivity.class);
        playIntent.putExtra("videoPath", filePath);

        PendingIntent pendingIntent = PendingIntent.getActivity(getAppContext(), 0,
                playIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getAppContext()).setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Your video is created successfully.")
                .setTicker("Video Created!").setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher);
        Notification n = builder.getNotification();
        NotificationManager nm = (NotificationManager) VideoCropActivity.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is fixed, so a newer notification replaces the previous one.
        nm.notify(0, n);
    }

    @Override
    public void setUserVisibleHint(boolean state) {
        // Any visibility change, shown or hidden, pauses playback by replaying a tap on the play
        // button.
        if (playing) {
            playClickListener.onClick(playButton);
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        // Set before super.onCreate, so the static reference is available as early as possible.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * The time label is updated only when the drag ends, not on every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeking on release shows the video view, so the chosen frame is displayed even while paused.
     */
    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        int progress = sb.getProgress();
        videoView.setVisibility(View.VISIBLE);
        screenView.setVisibility(View.GONE);
        videoView.seekTo(progress);
        try {
            startTimeView.setText("" + GalleryUtils.formatDuration(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Resumes only if playback was on; polling from the earlier play tap keeps running
        // unchanged.
        if (playing) {
            videoView.start();
        }
    }
}
