/* Stand-in (stubs/): the SeekArc library is not served. A working arc slider, own code. */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular slider of progress 0..100, drawn as an arc clockwise from 12 o'clock. A touch that
 * lands on the ring sets the progress from its angle around the centre; a touch elsewhere is left
 * to the views behind.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * Fixed at 100; the real SeekArc reads its max from XML.
     */
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnSeekArcChangeListener listener;
    private int progress;

    public SeekArc(Context context, AttributeSet attrs) {
        // Styling attributes in attrs, such as max, arc width, colours and start angle, are not
        // read; the real SeekArc takes them from XML.
        super(context, attrs);
        float width = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.DKGRAY);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcRect, -90, 360, false, trackPaint);
        // No thumb is drawn at the progress end, unlike the real SeekArc.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnRing(event)) {
                    return false;
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /** Within two stroke widths of the ring that onDraw draws. */
    private boolean isOnRing(MotionEvent event) {
        float stroke = trackPaint.getStrokeWidth();
        double distance = Math.hypot(event.getX() - getWidth() / 2.0, event.getY() - getHeight() / 2.0);
        return Math.abs(distance - (getWidth() / 2.0 - stroke)) <= 2 * stroke;
    }

    private void updateOnTouch(MotionEvent event) {
        double x = event.getX() - getWidth() / 2.0;
        double y = event.getY() - getHeight() / 2.0;
        // Clockwise from 12 o'clock: straight up is 0, right 90, down 180, left 270.
        double angle = Math.toDegrees(Math.atan2(x, -y));
        if (angle < 0) {
            angle += 360;
        }
        updateProgress((int) Math.round(angle / 360 * MAX), true);
    }
}
