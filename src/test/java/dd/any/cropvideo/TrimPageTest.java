/*
 * Checks the Trim & Crop page. openTrimPage fills the shared fields by making a clip, opening the
 * crop screen, selecting the second tab and preparing the video, so it must run before any field
 * is read. Drags on the slice bar are aimed through xOf and checked against the progress, time
 * labels and video position. A crop from the background is expected to report its output through a
 * notification. ffprobe then reads that file's size and length.
 */
package dd.any.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivora.VideoCropFragment;

import custom.seekbar.VideoSliceSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// A screen that shows the 320x240 clip at its own size
@Config(qualifiers = "w800dp-h1000dp")
public class TrimPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The controller, page, video and slice bar are set by openTrimPage and used by each case.
     */
    private ActivityController<VideoCropActivity> controller;
    private View page;
    private VideoView video;
    private VideoSliceSeekBar sliceBar;

    /** Opens the Trim & Crop page with a prepared clip of the given length. */
    private void openTrimPage(int seconds) throws Exception {
        controller = CropTestSupport.openCropScreen(CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", seconds));
        ActionBar actionBar = controller.get().getActionBar();
        // The page is selected before it is read. The video is prepared after that, so the page's
        // prepare listener sets up the bar for the clip's length.
        actionBar.selectTab(actionBar.getTabAt(1));
        page = VideoCropFragment.instance.getView();
        video = (VideoView) page.findViewById(R.id.vvScreen);
        sliceBar = (VideoSliceSeekBar) page.findViewById(R.id.seek_bar);
        CropTestSupport.prepare(video, 320, 240, seconds * 1000);
    }

    /** Where the bar draws a progress: its thumbs are 10 px wide at this density. */
    private float xOf(int progress, int max) {
        // For example, on a bar 220 px wide, progress 1200 of 3000 maps to 10 + 200 * 0.4 = 90.
        return 10 + (sliceBar.getWidth() - 20f) * progress / max;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void dragsMoveTheSliceAndCropWritesItCropped() throws Exception {
        openTrimPage(3);
        assertEquals("00:00", text(R.id.tvStartVideo));
        assertEquals("00:03", text(R.id.tvEndVideo));
        assertEquals("Duration: 00:03", text(R.id.tvDuration));
        float y = sliceBar.getHeight() / 2f;
        CropTestSupport.drag(sliceBar, xOf(0, 3000), y, xOf(1200, 3000), y);
        CropTestSupport.drag(sliceBar, xOf(3000, 3000), y, xOf(2900, 3000), y);
        // The 20 ms tolerance allows for rounding between pixels and progress.
        assertEquals(1200, sliceBar.getLeftProgress(), 20);
        assertEquals(2900, sliceBar.getRightProgress(), 20);
        assertEquals("00:01", text(R.id.tvStartVideo));
        assertEquals("00:02", text(R.id.tvEndVideo));
        // The labels show whole seconds: 1200 ms reads as 00:01, 2900 ms as 00:02, and the 1700 ms
        // slice as 00:01.
        assertEquals("Duration: 00:01", text(R.id.tvDuration));
        // Moving the left end seeks the video to it.
        assertEquals(sliceBar.getLeftProgress(), video.getCurrentPosition());
        // Option 3 is 3:2, so the 320 px width fixes the height. 320 / 1.5 is about 213, and the
        // file comes out 212.
        page.findViewById(R.id.flCrop3).performClick();

        // In the background the result comes as a notification
        controller.pause().stop();
        shadowOf(controller.get()).clickMenuItem(0);
        CropTestSupport.awaitCrop();

        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent carries the output path as its videoPath extra.
        Notification notification = shadowOf(manager).getNotification(0);
        String output = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("videoPath");
        // Trimmed output is named with Crop_trim_ in front, in CropVideo under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CropVideo/Crop_trim_clip.mp4").getPath(), output);
        int[] probe = CropTestSupport.probe(new File(output));
        assertEquals(320, probe[0]);
        assertEquals(212, probe[1]);
        // -ss 1 -t 1: whole seconds of the slice
        assertEquals(1000, probe[2], 150);
    }

    @Test
    public void playRunsTheSliceAndStopsAtItsEnd() throws Exception {
        openTrimPage(2);
        float y = sliceBar.getHeight() / 2f;
        // This puts the left end at about 500 ms.
        CropTestSupport.drag(sliceBar, xOf(0, 2000), y, xOf(500, 2000), y);
        int left = sliceBar.getLeftProgress();
        page.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(video.isPlaying());
        // Play starts from the slice's left end.
        assertEquals(left, video.getCurrentPosition());
        // The slice is blocked while it plays
        CropTestSupport.drag(sliceBar, xOf(2000, 2000), y, xOf(1500, 2000), y);
        assertEquals(2000, sliceBar.getRightProgress());

        video.seekTo(2000);
        // Once the position reaches the right end at 2000 ms, 100 ms of looper time is enough for
        // playback to stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(video.isPlaying());
        CropTestSupport.drag(sliceBar, xOf(2000, 2000), y, xOf(1500, 2000), y);
        // After playback stops, the right end can be dragged again.
        assertEquals(1500, sliceBar.getRightProgress(), 20);
    }
}
