/*
 * Draws a grey track with the chosen slice in blue, a round thumb at each end and, when set, a red
 * line at the playing position. It also turns a drag of a thumb into new slice ends. A touch near
 * a thumb starts the drag. Moves go through setLeftProgress or setRightProgress, which clamp the
 * value and tell the listener, and release ends it. toX and toProgress convert between ms and
 * pixels, leaving one thumb radius free at each end of the view.
 */
package custom.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the video's length (in ms) with two thumbs that pick the slice to keep, and a marker
 * at the playing position. The ends stay within 0..max and never closer than the minimum gap.
 */
public class VideoSliceSeekBar extends View {

    /**
     * A touch that takes a thumb calls onSliceChangeStarted, and each set from a drag or from code
     * calls onSliceChanged. Releasing or cancelling a drag calls onSliceChangeFinished.
     */
    public interface SeekBarChangeListener {
        void onSliceChangeStarted();

        void onSliceChanged(int leftProgress, int rightProgress);

        void onSliceChangeFinished();
    }

    private final Paint paint = new Paint();
    private final float thumbRadius;
    private int maxValue = 0;
    private int leftProgress = 0;
    private int rightProgress = 0;
    private int progressMinDiff = 0;
    /**
     * A negative value draws no marker; clearPlayingProgress sets -1.
     */
    private int playingProgress = -1;
    /**
     * While true, onTouchEvent ignores every touch, but code can still set the ends.
     */
    private boolean sliceBlocked = false;
    // The thumb being dragged: -1 none, 0 left, 1 right
    private int draggedThumb = -1;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(int progress) {
        // Clamps into 0..rightProgress minus the gap: with right 8000 and gap 1000, 7500 becomes
        // 7000. While rightProgress is still 0 any value gives 0, so set the right end first.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        sliceChanged();
    }

    public void setRightProgress(int progress) {
        // The upper bound is maxValue, so call setMaxValue first; with maxValue 0 the result is
        // never above 0.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        sliceChanged();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void setPlayingProgress(int playingProgress) {
        this.playingProgress = playingProgress;
        invalidate();
    }

    public void clearPlayingProgress() {
        setPlayingProgress(-1);
    }

    private void sliceChanged() {
        if (listener != null) {
            listener.onSliceChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    /**
     * Maps 0..maxValue onto thumbRadius..width minus thumbRadius: width 420, radius 10, max 10000
     * and progress 2500 give 10 + 400 * 2500 / 10000 = 110. The product is float, so long videos
     * don't overflow int.
     */
    private float toX(int progress) {
        return maxValue == 0 ? thumbRadius
                : thumbRadius + (getWidth() - 2 * thumbRadius) * progress / maxValue;
    }

    private int toProgress(float x) {
        // The rounded inverse of toX; x in the margins gives values under 0 or over maxValue,
        // which the setters clamp.
        return Math.round((x - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(30, 90, 168));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.RED);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float toLeft = Math.abs(x - toX(leftProgress));
            float toRight = Math.abs(x - toX(rightProgress));
            // A touch more than two radii from both thumbs isn't taken, so the rest of that
            // gesture doesn't come here.
            if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                return false;
            }
            // On a tie, as when both ends sit at one x, the right thumb is dragged.
            draggedThumb = toLeft < toRight ? 0 : 1;
            if (listener != null) {
                listener.onSliceChangeStarted();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (draggedThumb == 0) {
                setLeftProgress(toProgress(x));
            } else if (draggedThumb == 1) {
                setRightProgress(toProgress(x));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Finished is reported only for a gesture that took a thumb.
            if (draggedThumb != -1 && listener != null) {
                listener.onSliceChangeFinished();
            }
            draggedThumb = -1;
            return true;
        }
        return false;
    }
}
