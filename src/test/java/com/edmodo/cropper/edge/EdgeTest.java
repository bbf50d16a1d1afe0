/*
 * Checks the crop window's Edge constants against an image spanning 100..500 across and 100..400
 * down. It covers snapping and minimum size in adjustCoordinate, limitCoordinate's ratio rule,
 * isBlockedBy, the shift snapToRect returns and isBelowMinSize's margin.
 */
package com.edmodo.cropper.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgeTest {
    private final Rect image = new Rect(100, 100, 500, 400);

    /**
     * The edges are shared static state, so each case sets all four before acting.
     */
    private static void window(float left, float top, float right, float bottom) {
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    @Test
    public void adjustSnapsToTheImageAndKeepsTheMinimumSize() {
        window(150, 150, 200, 300);
        // 105 is within snap radius 10 of the image's left, so LEFT lands on 100; RIGHT likewise
        // lands on 500.
        Edge.LEFT.adjustCoordinate(105, 0, image, 10, 1);
        assertEquals(100, Edge.LEFT.getCoordinate(), 0);
        Edge.RIGHT.adjustCoordinate(495, 0, image, 10, 1);
        assertEquals(500, Edge.RIGHT.getCoordinate(), 0);
        // Dragging BOTTOM to y 50, above TOP at 150, stops it 40 below TOP.
        Edge.BOTTOM.adjustCoordinate(0, 50, image, 10, 1);
        assertEquals(190, Edge.BOTTOM.getCoordinate(), 0);

        // With a ratio of 2 the height may not drop under 40, so the width not under 80
        window(150, 150, 200, 300);
        Edge.LEFT.adjustCoordinate(150, 0, image, 10, 2);
        assertEquals(120, Edge.LEFT.getCoordinate(), 0);
        Edge.TOP.adjustCoordinate(0, 290, image, 10, 2);
        assertEquals(260, Edge.TOP.getCoordinate(), 0);
    }

    @Test
    public void limitCoordinateSetsEachSideFromTheRatio() {
        window(100, 100, 300, 200);
        // The window is 200 by 100, so BOTTOM = 100 + 200 / 4 = 150. Then TOP = 150 - 200 / 2 =
        // 50, RIGHT = 100 + 100 * 1 = 200 and LEFT = 200 - 100 * 0.5 = 150.
        Edge.BOTTOM.limitCoordinate(4);
        assertEquals(150, Edge.BOTTOM.getCoordinate(), 0.001);
        Edge.TOP.limitCoordinate(2);
        assertEquals(50, Edge.TOP.getCoordinate(), 0.001);
        Edge.RIGHT.limitCoordinate(1);
        assertEquals(200, Edge.RIGHT.getCoordinate(), 0.001);
        Edge.LEFT.limitCoordinate(0.5f);
        assertEquals(150, Edge.LEFT.getCoordinate(), 0.001);
    }

    @Test
    public void blockedSnapAndMinimumDistance() {
        // TOP 20 above the image: snapping it shrinks the bottom by 20 to 380, and LEFT follows the ratio
        window(300, 80, 500, 380);
        assertFalse(Edge.LEFT.isBlockedBy(Edge.TOP, image, 2 / 3f));
        assertTrue(Edge.LEFT.isBlockedBy(Edge.TOP, image, 2));
        window(300, 80, 500, 440);
        assertTrue(Edge.LEFT.isBlockedBy(Edge.TOP, image, 0.5f));
        assertTrue(Edge.LEFT.isBlockedBy(Edge.RIGHT, image, 1));

        // snapToRect returns the signed shift: TOP at 80 moves down 20, and BOTTOM at 440 moves up
        // 40, giving -40.
        assertEquals(20, Edge.TOP.snapToRect(image), 0);
        assertEquals(100, Edge.TOP.getCoordinate(), 0);
        assertEquals(-40, Edge.BOTTOM.snapToRect(image), 0);

        window(130, 150, 480, 300);
        // A side counts as below the minimum when its distance inside the image is under the
        // margin. LEFT is 30 in, so 40 holds but 30 doesn't; RIGHT is 20 in and TOP 50. With
        // margin 0, as the crop view passes, it means the side lies outside the image.
        assertTrue(Edge.LEFT.isBelowMinSize(image, 40));
        assertFalse(Edge.LEFT.isBelowMinSize(image, 30));
        assertTrue(Edge.RIGHT.isBelowMinSize(image, 21));
        assertFalse(Edge.TOP.isBelowMinSize(image, 50));
    }
}
