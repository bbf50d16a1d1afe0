/*
 * Checks CropImageView2's crop window, which getActualCropRect reports in bitmap pixels rather
 * than view pixels. Each case gets its view from show, which measures and lays out a 200x200 view
 * before the bitmap is set. Drags go through CropTestSupport.drag as a down, one move and an up,
 * so each drag lands as a single jump. Expected rectangles are traced from view points using the
 * fit scale, such as 0.5 for a 400x300 bitmap.
 */
package com.edmodo.cropper2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import dd.any.cropvideo.CropTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageView2Test {

    /** A 200x200 view showing a bitmap of the given size, fitted and centred. */
    private static CropImageView2 show(int bitmapWidth, int bitmapHeight) {
        CropImageView2 view = new CropImageView2(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setImageBitmap(Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888));
        return view;
    }

    @Test
    public void windowIsGivenInTheBitmapsPixels() {
        // The starting window covers the whole bitmap. The 100x75 bitmap is drawn at twice its
        // size, yet the window is still reported as 100x75.
        assertEquals(new RectF(0, 0, 400, 300), show(400, 300).getActualCropRect());
        assertEquals(new RectF(0, 0, 100, 75), show(100, 75).getActualCropRect());
        CropImageView2 view = show(400, 300);
        view.setFixedAspectRatio(true);
        view.setAspectRatio(2, 3);
        // At 2:3 the window takes the full 300 px height and a width of 200, centred at x = (400 -
        // 200) / 2 = 100.
        assertEquals(new RectF(100, 0, 300, 300), view.getActualCropRect());
    }

    @Test
    public void freeDragsMoveASideACornerOrTheWholeWindow() {
        // The 400x300 bitmap shows at half size, at (0, 25) - (200, 175)
        CropImageView2 view = show(400, 300);
        // View point (200, 100) is the middle of the shown image's right edge. Moving it to x =
        // 150 puts that edge at 150 / 0.5 = 300 bitmap px.
        CropTestSupport.drag(view, 200, 100, 150, 100);
        assertEquals(new RectF(0, 0, 300, 300), view.getActualCropRect());
        // Dragging the top-left corner to (40, 45) gives x = 40 * 2 = 80 and y = (45 - 25) * 2 =
        // 40.
        CropTestSupport.drag(view, 0, 25, 40, 45);
        assertEquals(new RectF(80, 40, 300, 300), view.getActualCropRect());
        // The point lies inside the window, so the whole 220x260 window moves. The far-off target
        // is held at the image's right and bottom edges, which gives 400 - 220 = 180.
        CropTestSupport.drag(view, 100, 100, 600, 600);
        assertEquals(new RectF(180, 40, 400, 300), view.getActualCropRect());
    }

    @Test
    public void fixedRatioDragsKeepTheRatioInsideTheImage() {
        // At 1:1 the window starts at 300x300 centred, x 50..350. On screen that is x 25..175 and
        // y 25..175.
        CropImageView2 view = show(400, 300);
        view.setFixedAspectRatio(true);
        view.setAspectRatio(1, 1);
        // Pulling the bottom-right corner to view (100, 100), which is bitmap (200, 150), keeps
        // the top-left corner and a square of 150.
        CropTestSupport.drag(view, 175, 175, 100, 100);
        assertEquals(new RectF(50, 0, 200, 150), view.getActualCropRect());
        // View point (60, 60) lies inside the window, so the 45 px drag moves the window down by
        // 90 bitmap px.
        CropTestSupport.drag(view, 60, 60, 60, 105);
        assertEquals(new RectF(50, 90, 200, 240), view.getActualCropRect());
        // Wider than the image is high: the window spans its height
        CropTestSupport.drag(view, 100, 107, 200, 107);
        assertEquals(new RectF(50, 0, 350, 300), view.getActualCropRect());
    }
}
