/*
 * Walks the crop screen from end to end: CropTestSupport.openCropScreen launches MainActivity,
 * answers its picker with a clip that ffmpeg makes, and starts VideoCropActivity. The tests then
 * reach into the page fragments through their static instance fields. They stand in for the media
 * player with CropTestSupport.prepare and idle the main looper so that posted work runs. Crops
 * really run ffmpeg on a background task, and awaitCrop polls until the progress dialog closes.
 * The last case calls the static parseProgress directly to check the dialog text that ffmpeg's
 * output lines produce.
 */
package dd.any.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.edmodo.cropper2.CropImageView2;
import com.lorletec.TrickyViewPager;
import com.mivora.CropVideoFragment;
import com.mivora.VideoCropFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// A screen that shows the 320x240 clip at its own size
@Config(qualifiers = "w800dp-h1000dp")
public class CropScreenTest {
    /**
     * Clips made here are deleted after each case.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedVideoOpensTheTwoLockedPages() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", 1);
        VideoCropActivity activity = CropTestSupport.openCropScreen(clip).get();
        // The activity holds the picked file's absolute path, handed on from MainActivity's
        // intent.
        assertEquals(clip.getAbsolutePath(), activity.videoPath);

        ActionBar actionBar = activity.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Crop", actionBar.getTabAt(0).getText());
        assertEquals("Trim & Crop", actionBar.getTabAt(1).getText());
        TrickyViewPager pager = (TrickyViewPager) activity.findViewById(R.id.pager);
        // The pager does not accept a touch, so the pages can be changed only by the tabs.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        actionBar.selectTab(actionBar.getTabAt(1));
        // Selecting a tab posts work to the main looper, so the pager moves only after it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cropPagePlaysPausesAndSeeks() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "holiday_at_the_beach.mp4", 2);
        CropTestSupport.openCropScreen(clip);
        View page = CropVideoFragment.instance.getView();
        VideoView video = (VideoView) page.findViewById(R.id.vvScreen);
        TextView elapsed = (TextView) page.findViewById(R.id.tvStartVideo);
        CropTestSupport.prepare(video, 320, 240, 2000);
        // The 20-character base name is cut to its first 15 characters plus two dots, and the
        // extension mp4 follows.
        assertEquals("holiday_at_the_..mp4", ((TextView) page.findViewById(R.id.tvVideoNAme)).getText().toString());
        // The prepared length of 2000 ms is shown as minutes and seconds.
        assertEquals("00:02", ((TextView) page.findViewById(R.id.tvEndVideo)).getText().toString());

        page.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.ivScreen).getVisibility());
        video.seekTo(1000);
        // Advancing the looper clock by 500 ms runs the delayed work that refreshes the elapsed
        // text from the seeked position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:01", elapsed.getText().toString());
        page.findViewById(R.id.btnPlayVideo).performClick();
        assertFalse(video.isPlaying());

        SeekBar seekBar = (SeekBar) page.findViewById(R.id.sbVideo);
        seekBar.setProgress(0);
        // setProgress alone does not count as a user's release, so the listener call is made here.
        // It seeks to 0 and leaves the video paused.
        CropVideoFragment.instance.onStopTrackingTouch(seekBar);
        assertEquals(0, video.getCurrentPosition());
        assertEquals("00:00", elapsed.getText().toString());
        assertFalse(video.isPlaying());

        // A name with no dot has no extension to keep
        File bare = new File(folder.getRoot(), "holiday_at_the_beach");
        // Renaming keeps the same content but drops the extension from the shown name.
        assertTrue(clip.renameTo(bare));
        CropTestSupport.openCropScreen(bare);
        assertEquals("holiday_at_the_..", ((TextView) CropVideoFragment.instance.getView().findViewById(R.id.tvVideoNAme)).getText().toString());
    }

    @Test
    public void cropOptionsHighlightTheChosenOneAndSetItsRatio() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", 1);
        CropTestSupport.openCropScreen(clip);
        // Options pair with ratios by index. Option 0 gives the clip's own 320/240, and the others
        // give fixed ratios.
        int[] options = { R.id.flCrop0, R.id.flCrop1, R.id.flCrop2, R.id.flCrop3, R.id.flCrop4, R.id.flCrop5 };
        float[] ratios = { 320 / 240f, 1, 2 / 3f, 3 / 2f, 3 / 4f, 4 / 3f };
        View[] pages = { CropVideoFragment.instance.getView(), VideoCropFragment.instance.getView() };
        // Both pages' windows are CropImageView2 instances, so the same cast works on each.
        int[] windows = { R.id.CropImageView2, R.id.CropImageView1 };
        for (int p = 0; p < 2; p++) {
            CropTestSupport.prepare((VideoView) pages[p].findViewById(R.id.vvScreen), 320, 240, 1000);
            // Free last, after a ratio that it must undo
            for (int i = options.length - 1; i >= 0; i--) {
                pages[p].findViewById(options[i]).performClick();
                for (int j = 0; j < options.length; j++) {
                    // After a click, only the chosen option has a background; every other option's
                    // background is null.
                    assertEquals(i == j, pages[p].findViewById(options[j]).getBackground() != null);
                }
                RectF window = ((CropImageView2) pages[p].findViewById(windows[p])).getActualCropRect();
                assertEquals(ratios[i], window.width() / window.height(), 0.01);
                // Each ratio is fitted to fill the 320x240 frame on one side; for example 1:1
                // gives 240x240.
                assertTrue(window.width() == 320 || window.height() == 240);
            }
        }
    }

    @Test
    public void cropWritesTheWindowAndOpensIt() throws Exception {
        // The video lies in the app's folder, where its crop goes too
        File appFolder = new File(Environment.getExternalStorageDirectory(), "CropVideo");
        appFolder.mkdirs();
        File clip = CropTestSupport.makeClip(appFolder, "clip.mp4", 2);
        VideoCropActivity activity = CropTestSupport.openCropScreen(clip).get();
        View page = CropVideoFragment.instance.getView();
        CropTestSupport.prepare((VideoView) page.findViewById(R.id.vvScreen), 320, 240, 2000);
        // Option 1 is the square window.
        page.findViewById(R.id.flCrop1).performClick();

        // Menu item 0 starts the crop, and awaitCrop waits up to 600 polls of 50 ms.
        shadowOf(activity).clickMenuItem(0);
        CropTestSupport.awaitCrop();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), view.getComponent().getClassName());
        File output = new File(view.getStringExtra("videoPath"));
        // The output name is the source's name with Crop_ in front, in the same folder.
        assertEquals(new File(appFolder, "Crop_clip.mp4"), output);
        int[] probe = CropTestSupport.probe(output);
        assertEquals(240, probe[0]);
        // A square in a 320x240 frame spans the full height, so the file is 240x240.
        assertEquals(240, probe[1]);
        // The source keeps its full 320 px width.
        assertEquals(320, CropTestSupport.probe(clip)[0]);
        // The new file is registered through the content resolver with its path in the _data
        // column.
        assertEquals(output.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCropThatFfmpegFailsShowsAnErrorAndStays() throws Exception {
        // An empty file has the right name but no video, so ffmpeg fails on it.
        File notAVideo = folder.newFile("clip.mp4");
        VideoCropActivity activity = CropTestSupport.openCropScreen(notAVideo).get();
        CropTestSupport.prepare((VideoView) CropVideoFragment.instance.getView().findViewById(R.id.vvScreen), 320, 240, 2000);

        shadowOf(activity).clickMenuItem(0);
        CropTestSupport.awaitCrop();

        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // On failure nothing is inserted and the activity stays open.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchingPagePausesThePlayingVideo() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", 1);
        ActionBar actionBar = CropTestSupport.openCropScreen(clip).get().getActionBar();
        View[] pages = { CropVideoFragment.instance.getView(), VideoCropFragment.instance.getView() };
        for (int p = 0; p < 2; p++) {
            VideoView video = (VideoView) pages[p].findViewById(R.id.vvScreen);
            CropTestSupport.prepare(video, 320, 240, 1000);
            pages[p].findViewById(R.id.btnPlayVideo).performClick();
            assertTrue(video.isPlaying());
            // From page 0 this selects tab 1, and from page 1 it selects tab 0.
            actionBar.selectTab(actionBar.getTabAt(1 - p));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(video.isPlaying());
        }
    }

    @Test
    public void progressLinesShowTheShareDone() {
        // The path names no file. The activity is built straight from the intent here because only
        // the static progress handling is checked.
        Intent intent = new Intent().putExtra("videoPath", new File(folder.getRoot(), "none.mp4").getPath());
        VideoCropActivity activity = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        // parseProgress updates this static dialog, so it is set up and shown first.
        VideoCropActivity.progressDialog = new ProgressDialog(activity);
        VideoCropActivity.progressDialog.setMessage("Cropping Video...");
        VideoCropActivity.progressDialog.show();
        ShadowProgressDialog dialog = shadowOf(VideoCropActivity.progressDialog);

        VideoCropActivity.totalDuration = 50;
        // A line with no time= field leaves the message as it is.
        VideoCropActivity.parseProgress("Stream #0:0: Video: h264, yuv420p, 320x240");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cropping Video...", dialog.getMessage().toString());
        // time=00:00:20.00 against a total of 50 gives 20 / 50 = 40%.
        VideoCropActivity.parseProgress("frame=  200 fps=0.0 q=28.0 size=  256kB time=00:00:20.00 bitrate= 104.8kbits/s");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cropping Video... 40%", dialog.getMessage().toString());

        VideoCropActivity.totalDuration = 0;
        // With a total of 0 the message stays at its earlier 40%.
        VideoCropActivity.parseProgress("frame=    5 fps=0.0 q=28.0 size=    0kB time=00:00:00.50 bitrate=N/A");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cropping Video... 40%", dialog.getMessage().toString());
    }
}
