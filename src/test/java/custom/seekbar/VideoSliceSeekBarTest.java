/*
 * Drives both ends of VideoSliceSeekBar by touch and checks that each end is held between the
 * bar's limits and a minimum gap of 100 from the other end.
 */
package custom.seekbar;

import static org.junit.Assert.assertEquals;

import dd.any.cropvideo.CropTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    @Test
    public void endsStayWithinTheBarAndTheMinimumGap() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        // 2000 ms over 200 px between the 10 px thumbs: x = 10 + progress / 10
        bar.layout(0, 0, 220, 40);
        bar.setMaxValue(2000);
        bar.setRightProgress(2000);
        bar.setProgressMinDiff(100);

        // The left thumb at x = 10 is dragged past the bar's start and stays at 0.
        CropTestSupport.drag(bar, 10, 20, -50, 20);
        assertEquals(0, bar.getLeftProgress());
        // Going past the right end stops at 2000 - 100 = 1900.
        CropTestSupport.drag(bar, 10, 20, 300, 20);
        assertEquals(1900, bar.getLeftProgress());
        CropTestSupport.drag(bar, 210, 20, 500, 20);
        assertEquals(2000, bar.getRightProgress());
        // The left thumb now sits at 10 + 1900 / 10 = 200. Dropping it at 60 gives (60 - 10) * 10
        // = 500.
        CropTestSupport.drag(bar, 200, 20, 60, 20);
        assertEquals(500, bar.getLeftProgress());
        // The right end is held at 500 + 100 = 600, the minimum gap past the left end.
        CropTestSupport.drag(bar, 210, 20, 0, 20);
        assertEquals(600, bar.getRightProgress());
    }
}
