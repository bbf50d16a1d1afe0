package com.edmodo.cropper.edge;

import android.graphics.Rect;

import com.edmodo.cropper.util.EdgeMath;

/**
 * Enumerates the four edges (top, left, bottom, right) and includes methods
 * for adjusting them given some (x, y) crop window position.
 */
public enum Edge {

    /**
     * Each constant holds a single mutable coordinate. Every crop window in the process therefore
     * shares these four values.
     */
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    // Member Variables ////////////////////////////////////////////////////////

    private float coordinate;

    // Accessors ///////////////////////////////////////////////////////////////

    /**
     * Gets the current position of this edge.
     */
    public float getCoordinate() {
        return coordinate;
    }

    /**
     * Sets this edge to the given position.
     */
    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    // Visible Methods /////////////////////////////////////////////////////////

    /**
     * Gets the width of the Crop Window.
     */
    public static float getWidth() {
        // This is not clamped. It turns negative if RIGHT is left of LEFT.
        return Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate();
    }

    /**
     * Gets the height of the Crop Window.
     */
    public static float getHeight() {
        return Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate();
    }

    /**
     * Adjusts the current Edge position given some (x, y) touch coordinate.
     */
    public void adjustCoordinate(float x,
                                 float y,
                                 Rect imageRect,
                                 float snapRadius,
                                 float aspectRatio) {

        // Only this edge is written. The opposite edges are read as they currently stand.
        switch (this) {
        case LEFT:
            coordinate = calculateLeft(x, imageRect, snapRadius, aspectRatio);
            break;
        case TOP:
            coordinate = calculateTop(y, imageRect, snapRadius, aspectRatio);
            break;
        case RIGHT:
            coordinate = calculateRight(x, imageRect, snapRadius, aspectRatio);
            break;
        case BOTTOM:
            coordinate =
                    calculateBottom(y, imageRect, snapRadius, aspectRatio);
            break;
        }
    }

    /**
     * Checks if this edge lies closer than the given distance to the
     * matching side of the rect.
     */
    public boolean isBelowMinSize(Rect rect, float minSize) {

        // Example: LEFT at 130, rect.left 100 and minSize 40 give a gap of 30, so the result is
        // true.
        switch (this) {
        case LEFT:
            return coordinate - rect.left < minSize;
        case TOP:
            return coordinate - rect.top < minSize;
        case RIGHT:
            return rect.right - coordinate < minSize;
        case BOTTOM:
            return rect.bottom - coordinate < minSize;
        }

        return false;
    }

    /**
     * Checks if snapping the given edge to the rect and recomputing this edge
     * from the aspect ratio would leave the rect.
     *
     * This method does not change the state of the edge.
     */
    public boolean isBlockedBy(Edge edge, Rect rect, float aspectRatio) {

        // Example: TOP at 120, rect.top 100 and BOTTOM 300 give a delta of -20. Top becomes 100
        // and bottom becomes 320, and the window is blocked if 320 exceeds rect.bottom.
        float deltaFromRect = edge.getDeltaFromRect(rect);
        float bottom, right, top, left;

        switch (this) {
        case LEFT:
            if (edge.equals(TOP)) {
                top = rect.top;
                bottom = Edge.BOTTOM.getCoordinate() - deltaFromRect;
            } else if (edge.equals(BOTTOM)) {
                bottom = rect.bottom;
                top = Edge.TOP.getCoordinate() - deltaFromRect;
            } else {
                // The same edge or the opposite edge is always reported as blocked.
                return true;
            }

            right = Edge.RIGHT.getCoordinate();
            left = EdgeMath.leftForAspectRatio(top, right, bottom, aspectRatio);
            break;
        case TOP:
            if (edge.equals(LEFT)) {
                left = rect.left;
                right = Edge.RIGHT.getCoordinate() - deltaFromRect;
            } else if (edge.equals(RIGHT)) {
                right = rect.right;
                left = Edge.LEFT.getCoordinate() - deltaFromRect;
            } else {
                return true;
            }

            bottom = Edge.BOTTOM.getCoordinate();
            top = EdgeMath.topForAspectRatio(left, right, bottom, aspectRatio);
            break;
        case RIGHT:
            if (edge.equals(TOP)) {
                top = rect.top;
                bottom = Edge.BOTTOM.getCoordinate() - deltaFromRect;
            } else if (edge.equals(BOTTOM)) {
                bottom = rect.bottom;
                top = Edge.TOP.getCoordinate() - deltaFromRect;
            } else {
                return true;
            }

            left = Edge.LEFT.getCoordinate();
            right = EdgeMath.rightForAspectRatio(left, top, bottom, aspectRatio);
            break;
        case BOTTOM:
            if (edge.equals(LEFT)) {
                left = rect.left;
                right = Edge.RIGHT.getCoordinate() - deltaFromRect;
            } else if (edge.equals(RIGHT)) {
                right = rect.right;
                left = Edge.LEFT.getCoordinate() - deltaFromRect;
            } else {
                return true;
            }

            top = Edge.TOP.getCoordinate();
            bottom = EdgeMath.bottomForAspectRatio(left, top, right, aspectRatio);
            break;
        // This is never reached for the four constants. Java needs it so that every variable is
        // definitely assigned.
        default:
            return true;
        }

        // The comparisons are strict, so a side lying exactly on the rect boundary is not out of
        // bounds.
        return isOutOfBounds(top, left, bottom, right, rect);
    }

    // Helper Methods //////////////////////////////////////////////////////////

    private boolean isOutOfBounds(float top,
                                  float left,
                                  float bottom,
                                  float right,
                                  Rect rect) {

        return top < rect.top
                || left < rect.left
                || bottom > rect.bottom
                || right > rect.right;
    }

    /**
     * Calculates the resulting position of the left edge given some x-position
     * x.
     *
     * The crop window keeps a minimum length of 40 and the given aspect ratio.
     */
    private static float calculateLeft(float x,
                                       Rect bounds,
                                       float snapRadius,
                                       float aspectRatio) {

        // This test runs first, so snapping wins over the minimum size. An x left of the bounds
        // gives a negative gap and also snaps, which keeps the edge inside.
        if (x - bounds.left < snapRadius) {
            // Snap to the left side of the bounds
            return bounds.left;
        }

        float resultX;
        if (x >= Edge.RIGHT.getCoordinate() - 40.0F) {
            // Minimum width, restricted by right edge
            resultX = Edge.RIGHT.getCoordinate() - 40.0F;
        } else {
            // Infinity means "no limit", so Math.min ignores this candidate.
            resultX = Float.POSITIVE_INFINITY;
        }

        // Keeps the height at the minimum length for the aspect ratio
        float resultX2;
        float newWidth = Edge.RIGHT.getCoordinate() - x;
        // Example: RIGHT 200, aspect 2 and x 150 give a height of 25, which is at most 40.
        // resultX2 is then 120, and the window becomes 80 by 40.
        if (newWidth / aspectRatio <= 40.0F) {
            resultX2 = Edge.RIGHT.getCoordinate() - 40.0F * aspectRatio;
        } else {
            resultX2 = Float.POSITIVE_INFINITY;
        }

        // The smallest candidate wins, which gives the widest window that meets every limit.
        return Math.min(x, Math.min(resultX, resultX2));
    }

    /**
     * Calculates the resulting position of the top edge given some y-position.
     */
    private static float calculateTop(float y,
                                      Rect bounds,
                                      float snapRadius,
                                      float aspectRatio) {

        if (y - bounds.top < snapRadius) {
            // Snap to the top side of the bounds
            return bounds.top;
        }

        float resultY;
        if (y >= Edge.BOTTOM.getCoordinate() - 40.0F) {
            // Minimum height, restricted by bottom edge
            resultY = Edge.BOTTOM.getCoordinate() - 40.0F;
        } else {
            resultY = Float.POSITIVE_INFINITY;
        }

        // Keeps the width at the minimum length for the aspect ratio
        float resultY2;
        float newHeight = Edge.BOTTOM.getCoordinate() - y;
        // Height times aspect is the width. Example: BOTTOM 300, aspect 2 and y 290 give resultY
        // 260 and resultY2 280. 260 wins, giving a 40-high, 80-wide window.
        if (newHeight * aspectRatio <= 40.0F) {
            resultY2 = Edge.BOTTOM.getCoordinate() - 40.0F / aspectRatio;
        } else {
            resultY2 = Float.POSITIVE_INFINITY;
        }

        return Math.min(y, Math.min(resultY, resultY2));
    }

    /**
     * Calculates the resulting position of the right edge given some
     * x-position.
     */
    private static float calculateRight(float x,
                                        Rect bounds,
                                        float snapRadius,
                                        float aspectRatio) {

        // This mirrors calculateLeft. NEGATIVE_INFINITY means no limit under Math.max, and the
        // largest candidate wins.
        if (bounds.right - x < snapRadius) {
            // Snap to the right side of the bounds
            return bounds.right;
        }

        float resultX;
        if (x <= Edge.LEFT.getCoordinate() + 40.0F) {
            // Minimum width, restricted by left edge
            resultX = Edge.LEFT.getCoordinate() + 40.0F;
        } else {
            resultX = Float.NEGATIVE_INFINITY;
        }

        // Keeps the height at the minimum length for the aspect ratio
        float resultX2;
        float newWidth = x - Edge.LEFT.getCoordinate();
        if (newWidth / aspectRatio <= 40.0F) {
            resultX2 = Edge.LEFT.getCoordinate() + 40.0F * aspectRatio;
        } else {
            resultX2 = Float.NEGATIVE_INFINITY;
        }

        return Math.max(x, Math.max(resultX, resultX2));
    }

    /**
     * Calculates the resulting position of the bottom edge given some
     * y-position.
     */
    private static float calculateBottom(float y,
                                         Rect bounds,
                                         float snapRadius,
                                         float aspectRatio) {

        // This mirrors calculateTop with Math.max. A y below the bounds also snaps.
        if (bounds.bottom - y < snapRadius) {
            // Snap to the bottom side of the bounds
            return bounds.bottom;
        }

        float resultY;
        if (y <= Edge.TOP.getCoordinate() + 40.0F) {
            // Minimum height, restricted by top edge
            resultY = Edge.TOP.getCoordinate() + 40.0F;
        } else {
            resultY = Float.NEGATIVE_INFINITY;
        }

        // Keeps the width at the minimum length for the aspect ratio
        float resultY2;
        float newHeight = y - Edge.TOP.getCoordinate();
        if (newHeight * aspectRatio <= 40.0F) {
            resultY2 = Edge.TOP.getCoordinate() + 40.0F / aspectRatio;
        } else {
            resultY2 = Float.NEGATIVE_INFINITY;
        }

        return Math.max(y, Math.max(resultY2, resultY));
    }

    /**
     * Gets difference between the given coordinate and the reference crop
     * window's corresponding edge
     */
    public float getDeltaFromRect(Rect rect) {

        // The sign is positive when the rect side lies at a larger coordinate. Example: RIGHT at
        // 180 and rect.right 200 give 20.
        switch (this) {
        case LEFT:
            return rect.left - coordinate;
        case TOP:
            return rect.top - coordinate;
        case RIGHT:
            return rect.right - coordinate;
        case BOTTOM:
            return rect.bottom - coordinate;
        }

        // Java requires a return after an enum switch that has no default.
        return 0;
    }

    /**
     * Offset the edge's position by the given delta.
     */
    public void offsetCoordinate(float delta) {
        coordinate += delta;
    }

    /**
     * Snaps the edge to the matching side of the rect and returns the
     * distance it moved.
     */
    public float snapToRect(Rect rect) {

        // The return value equals getDeltaFromRect taken before the move, so callers can pass it
        // to offsetCoordinate on another edge.
        float prevValue = coordinate;
        switch (this) {
        case LEFT:
            coordinate = rect.left;
            break;
        case TOP:
            coordinate = rect.top;
            break;
        case RIGHT:
            coordinate = rect.right;
            break;
        case BOTTOM:
            coordinate = rect.bottom;
            break;
        }

        return coordinate - prevValue;
    }

    /**
     * Sets this edge from the other three edges so that the given aspect
     * ratio holds.
     */
    public void limitCoordinate(float aspectRatio) {

        // All four values are read before this edge is written. Each helper takes only the other
        // three edges, so this edge's old value is discarded.
        float top = TOP.getCoordinate();
        float left = LEFT.getCoordinate();
        float right = RIGHT.getCoordinate();
        float bottom = BOTTOM.getCoordinate();

        float result;
        switch (this) {
        case LEFT:
            result = EdgeMath.leftForAspectRatio(top, right, bottom, aspectRatio);
            break;
        case TOP:
            result = EdgeMath.topForAspectRatio(left, right, bottom, aspectRatio);
            break;
        case RIGHT:
            result = EdgeMath.rightForAspectRatio(left, top, bottom, aspectRatio);
            break;
        case BOTTOM:
            result = EdgeMath.bottomForAspectRatio(left, top, right, aspectRatio);
            break;
        default:
            return;
        }

        coordinate = result;
    }
}
