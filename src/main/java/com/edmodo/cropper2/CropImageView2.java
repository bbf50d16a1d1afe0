package com.edmodo.cropper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.edmodo.cropper.edge.Edge;

/**
 * A crop window drawn over an image. The crop pages give it a blank bitmap of the video's size;
 * the user drags the window's corners, sides or middle, and getActualCropRect gives the window in
 * the bitmap's pixels. The window itself is held in Edge's four constants, in view coordinates.
 */
public class CropImageView2 extends ImageView {

    private final Paint framePaint = new Paint();
    private final float snapRadius;
    private final float touchRadius;
    private Bitmap bitmap;
    // Where the image is shown in this view: the area the window lives in
    private Rect bitmapRect = new Rect();
    private boolean fixedAspectRatio = false;
    private float aspectRatio = 1;
    // What a drag moves: one side, a corner's two sides, or the whole window
    private Edge verticalEdge, horizontalEdge;
    private boolean movingWindow;
    private float lastX, lastY;

    public CropImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled to pixels. At density 2 a side is picked from up to 48 px away.
        snapRadius = 3 * density;
        touchRadius = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        initCropWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        initCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        // The cast keeps the fraction, so 16 and 9 give about 1.78 and not 1.
        aspectRatio = (float) x / y;
        initCropWindow();
    }

    /**
     * The window in the bitmap's pixels.
     */
    public RectF getActualCropRect() {
        // View pixels to bitmap pixels. A 1920-wide bitmap shown 480 wide gives scale 4, so a side
        // 20 px right of bitmapRect.left is bitmap x 80. A bitmap must be set before this is
        // called.
        float scaleX = bitmap.getWidth() / (float) bitmapRect.width();
        float scaleY = bitmap.getHeight() / (float) bitmapRect.height();
        return new RectF((Edge.LEFT.getCoordinate() - bitmapRect.left) * scaleX,
                (Edge.TOP.getCoordinate() - bitmapRect.top) * scaleY,
                (Edge.RIGHT.getCoordinate() - bitmapRect.left) * scaleX,
                (Edge.BOTTOM.getCoordinate() - bitmapRect.top) * scaleY);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout moves the image. Rebuilding on every layout would throw away the
        // window the user has set.
        if (changed) {
            initCropWindow();
        }
    }

    /**
     * Places the window over the whole image or, with a fixed ratio, as the largest centred window
     * of that ratio.
     */
    private void initCropWindow() {
        if (bitmap == null) {
            return;
        }
        // The image matrix's translation and scale place the drawable in the view. Intrinsic width
        // 640, scale 0.5 and translation 20 give left 20 and right 340.
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        Drawable drawable = getDrawable();
        int left = Math.round(values[Matrix.MTRANS_X]);
        int top = Math.round(values[Matrix.MTRANS_Y]);
        bitmapRect = new Rect(left, top,
                left + Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]),
                top + Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]));
        Edge.LEFT.setCoordinate(bitmapRect.left);
        Edge.TOP.setCoordinate(bitmapRect.top);
        Edge.RIGHT.setCoordinate(bitmapRect.right);
        Edge.BOTTOM.setCoordinate(bitmapRect.bottom);
        // An image wider than the ratio keeps its height and narrows. Otherwise it keeps its width
        // and gets shorter. A 400x300 image with ratio 1 gets a centred 300x300 window.
        if (fixedAspectRatio && Edge.getWidth() / Edge.getHeight() > aspectRatio) {
            float halfWidth = Edge.getHeight() * aspectRatio / 2;
            Edge.LEFT.setCoordinate(bitmapRect.exactCenterX() - halfWidth);
            Edge.RIGHT.setCoordinate(bitmapRect.exactCenterX() + halfWidth);
        } else if (fixedAspectRatio) {
            float halfHeight = Edge.getWidth() / aspectRatio / 2;
            Edge.TOP.setCoordinate(bitmapRect.exactCenterY() - halfHeight);
            Edge.BOTTOM.setCoordinate(bitmapRect.exactCenterY() + halfHeight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                    Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views when there is nothing to crop.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressHandle(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            moveHandle(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            verticalEdge = null;
            horizontalEdge = null;
            movingWindow = false;
            break;
        }
        // This runs after every action, DOWN included, so the first MOVE's delta is measured from
        // the press point.
        lastX = x;
        lastY = y;
        invalidate();
        // Taking the DOWN is what brings the MOVE and UP events of the same gesture here.
        return true;
    }

    /**
     * A touch near a side picks that side, near a corner both of its sides, and inside the window
     * the whole window.
     */
    private void pressHandle(float x, float y) {
        float left = Edge.LEFT.getCoordinate();
        float top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate();
        float bottom = Edge.BOTTOM.getCoordinate();
        // A side is picked only when the touch lies along its length, give or take touchRadius. A
        // touch far above the window near LEFT's line picks nothing.
        boolean besideX = x > left - touchRadius && x < right + touchRadius;
        boolean besideY = y > top - touchRadius && y < bottom + touchRadius;
        // LEFT is tested before RIGHT, so in a window narrower than two radii the left side wins.
        verticalEdge = !besideY ? null : Math.abs(x - left) < touchRadius ? Edge.LEFT
                : Math.abs(x - right) < touchRadius ? Edge.RIGHT : null;
        horizontalEdge = !besideX ? null : Math.abs(y - top) < touchRadius ? Edge.TOP
                : Math.abs(y - bottom) < touchRadius ? Edge.BOTTOM : null;
        // A touch outside the window that is near no side picks nothing, and its moves change
        // nothing.
        movingWindow = verticalEdge == null && horizontalEdge == null
                && x > left && x < right && y > top && y < bottom;
    }

    private void moveHandle(float x, float y) {
        if (movingWindow) {
            moveWindow(x - lastX, y - lastY);
        } else if (!fixedAspectRatio) {
            // A free window: the minimum size holds for both sides alike (ratio 1)
            if (verticalEdge != null) {
                verticalEdge.adjustCoordinate(x, y, bitmapRect, snapRadius, 1);
            }
            if (horizontalEdge != null) {
                horizontalEdge.adjustCoordinate(x, y, bitmapRect, snapRadius, 1);
            }
        } else if (verticalEdge != null && horizontalEdge != null) {
            // A corner with a fixed ratio: the side across follows the touch, the other the ratio
            verticalEdge.adjustCoordinate(x, y, bitmapRect, snapRadius, aspectRatio);
            horizontalEdge.limitCoordinate(aspectRatio);
            // isBelowMinSize with 0 means the side now lies outside the image. It is then pulled
            // back to the edge, and the dragged side is recomputed from the ratio.
            if (horizontalEdge.isBelowMinSize(bitmapRect, 0)) {
                horizontalEdge.snapToRect(bitmapRect);
                verticalEdge.limitCoordinate(aspectRatio);
            }
        } else if (verticalEdge != null || horizontalEdge != null) {
            adjustSideWithRatio(verticalEdge != null ? verticalEdge : horizontalEdge, x, y);
        }
    }

    /**
     * A side with a fixed ratio: the two sides across from it move apart or together about their
     * middle. Where one of them leaves the image, both close in on the middle and the dragged side
     * follows the ratio; when even that would leave the image, they span it.
     */
    private void adjustSideWithRatio(Edge edge, float x, float y) {
        edge.adjustCoordinate(x, y, bitmapRect, snapRadius, aspectRatio);
        boolean vertical = edge == Edge.LEFT || edge == Edge.RIGHT;
        Edge low = vertical ? Edge.TOP : Edge.LEFT;
        Edge high = vertical ? Edge.BOTTOM : Edge.RIGHT;
        // This is half the change the other axis needs. With a width of 300, ratio 1.5 and height
        // 150, growth is 25, so top moves up 25 and bottom moves down 25.
        float growth = (vertical ? Edge.getWidth() / aspectRatio - Edge.getHeight()
                : Edge.getHeight() * aspectRatio - Edge.getWidth()) / 2;
        low.offsetCoordinate(-growth);
        high.offsetCoordinate(growth);
        for (Edge side : new Edge[] { low, high }) {
            if (side.isBelowMinSize(bitmapRect, 0)) {
                // snapToRect gives how far the side moved, and the other side moves back by the
                // same amount, so both close in on the middle.
                if (edge.isBlockedBy(side, bitmapRect, aspectRatio)) {
                    low.snapToRect(bitmapRect);
                    high.snapToRect(bitmapRect);
                } else {
                    (side == low ? high : low).offsetCoordinate(-side.snapToRect(bitmapRect));
                }
                // The other axis has shrunk, so the dragged side is placed again from the ratio.
                edge.limitCoordinate(aspectRatio);
            }
        }
    }

    /**
     * Moves the whole window; a side that leaves the image snaps back and takes the opposite side
     * with it.
     */
    private void moveWindow(float dx, float dy) {
        Edge.LEFT.offsetCoordinate(dx);
        Edge.RIGHT.offsetCoordinate(dx);
        Edge.TOP.offsetCoordinate(dy);
        Edge.BOTTOM.offsetCoordinate(dy);
        // snapToRect gives how far the side moved. The opposite side moves by that amount, so the
        // window keeps its size. LEFT at 90 in an image starting at 100 moves both by 10.
        Edge[][] opposites = { { Edge.LEFT, Edge.RIGHT }, { Edge.RIGHT, Edge.LEFT },
                { Edge.TOP, Edge.BOTTOM }, { Edge.BOTTOM, Edge.TOP } };
        for (Edge[] pair : opposites) {
            if (pair[0].isBelowMinSize(bitmapRect, 0)) {
                pair[1].offsetCoordinate(pair[0].snapToRect(bitmapRect));
            }
        }
    }
}
