package custom.seekbar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    private static void drag(VideoSliceSeekBar bar, float fromX, float toX) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void endsStayWithinTheBarAndTheMinimumGap() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        // 2000 ms over 200 px between the 10 px thumbs: x = 10 + progress / 10
        bar.layout(0, 0, 220, 40);
        bar.setMaxValue(2000);
        bar.setRightProgress(2000);
        bar.setProgressMinDiff(100);

        drag(bar, 10, -50);
        assertEquals(0, bar.getLeftProgress());
        drag(bar, 10, 300);
        assertEquals(1900, bar.getLeftProgress());
        drag(bar, 210, 500);
        assertEquals(2000, bar.getRightProgress());
        drag(bar, 200, 60);
        assertEquals(500, bar.getLeftProgress());
        drag(bar, 210, 0);
        assertEquals(600, bar.getRightProgress());
    }
}
