package dd.any.cropvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;
import android.view.MotionEvent;

import com.lorletec.TrickyViewPager;
import com.mivora.CropVideoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
// A screen that shows the 320x240 clip at its own size
@Config(qualifiers = "w800dp-h1000dp")
public class CropScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedVideoOpensTheTwoLockedPages() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", 1);
        VideoCropActivity activity = CropTestSupport.openCropScreen(clip).get();
        assertEquals(clip.getAbsolutePath(), activity.videoPath);

        ActionBar actionBar = activity.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("Crop", actionBar.getTabAt(0).getText());
        assertEquals("Trim & Crop", actionBar.getTabAt(1).getText());
        TrickyViewPager pager = (TrickyViewPager) activity.findViewById(R.id.pager);
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        actionBar.selectTab(actionBar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cropWritesTheWindowAndOpensIt() throws Exception {
        File clip = CropTestSupport.makeClip(folder.getRoot(), "clip.mp4", 2);
        VideoCropActivity activity = CropTestSupport.openCropScreen(clip).get();
        View page = CropVideoFragment.instance.getView();
        CropTestSupport.prepare((VideoView) page.findViewById(R.id.vvScreen), 320, 240, 2000);
        page.findViewById(R.id.flCrop1).performClick();

        shadowOf(activity).clickMenuItem(0);
        CropTestSupport.awaitCrop();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), view.getComponent().getClassName());
        File output = new File(view.getStringExtra("videoPath"));
        int[] probe = CropTestSupport.probe(output);
        assertEquals(240, probe[0]);
        assertEquals(240, probe[1]);
        assertEquals(output.getAbsolutePath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        assertTrue(activity.isFinishing());
    }
}
