/*
 * Custom view made in code with a colour and an alpha. Every draw builds a closed path through the
 * top-left, bottom-left and bottom-right corners and fills it with the one shared paint.
 */
package com.dalbenex.screenfilter.componenets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Fills the triangle below the view's diagonal, from the top left to the bottom right corner, in
 * one colour. The alpha is 0..255.
 */
public class DiagonallyTriangle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiagonallyTriangle(Context context, int color, int alpha) {
        super(context);
        paint.setColor(color);
        // The alpha is applied after the colour because Paint.setColor also replaces the alpha
        // with the colour's own.
        setAlpha(alpha);
    }

    /**
     * An int overload beside View.setAlpha(float): it changes only the paint and does not
     * invalidate, so the new alpha shows at the next draw.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
