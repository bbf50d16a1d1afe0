package dd.any.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** What the tests share: a real clip, the way into the crop screen, the media player's part. */
public class CropTestSupport {

    /** A clip of testsrc, made with the machine's ffmpeg. */
    static File makeClip(File dir, String name, int seconds) throws Exception {
        File clip = new File(dir, name);
        // Needs ffmpeg on the PATH. The clip is testsrc at 320x240, 10 fps, yuv420p. -y overwrites
        // an existing file, and inheritIO puts ffmpeg's errors in the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=320x240:rate=10", "-pix_fmt", "yuv420p",
                clip.getPath()).inheritIO().start();
        // Any nonzero exit fails the calling test here.
        assertEquals(0, p.waitFor());
        return clip;
    }

    /** Launches the app, picks the clip in the system picker's place, and opens the crop screen. */
    static ActivityController<VideoCropActivity> openCropScreen(File clip) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), open.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(VideoCropActivity.class, open).setup();
    }

    /** Plays the media player's part: the video is prepared with the clip's size and length. */
    static void prepare(VideoView videoView, final int width, final int height, final int duration) {
        ShadowVideoView shadow = shadowOf(videoView);
        // The shadow's duration is set first; the fake player passed below reports the same
        // length.
        shadow.setDuration(duration);
        // onPrepared gets a player whose size and length are the given numbers. Nothing is
        // decoded.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return width;
            }

            @Override
            public int getVideoHeight() {
                return height;
            }

            @Override
            public int getDuration() {
                return duration;
            }
        });
        // Runs what the prepared listener queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's drag from one point of the view to another. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A single move jumps straight to the target, with no points in between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Runs the main looper until the crop's background task has handed its result back. */
    static void awaitCrop() throws Exception {
        // At most 600 x 50 ms = 30 s. A crop still running after that makes the caller's next
        // assertions fail, not this loop.
        for (int i = 0; i < 600 && VideoCropActivity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** width, height and duration (ms) of a video file, read with ffprobe. */
    static int[] probe(File video) throws Exception {
        // csv=p=0:nk=1 prints "width,height" from the stream first, then the format's duration in
        // seconds.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0:nk=1", video.getPath()).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String[] size = reader.readLine().split(",");
        double seconds = Double.parseDouble(reader.readLine());
        p.waitFor();
        // Seconds are rounded to ms: 1.0 gives 1000.
        return new int[] { Integer.parseInt(size[0]), Integer.parseInt(size[1]), (int) Math.round(seconds * 1000) };
    }
}
