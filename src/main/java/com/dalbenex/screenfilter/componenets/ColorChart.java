/*
 * Draws a ring of seven coloured arcs with brightness and intensity readouts in the middle, and
 * lets a touch on the ring pick a colour. Intensity, brightness and the chosen colour start from
 * the AppService settings. onDraw recomputes the centre, radius and sweepAngle, and onTouchEvent
 * reuses them to turn a touch point into a segment index. A touch reports that index to the
 * registered OnColorSelectedListener, stores the segment's colour and redraws, so the chosen arc
 * is drawn thicker.
 */
package com.dalbenex.screenfilter.componenets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.dalbenex.screenfilter.R;
import com.dalbenex.screenfilter.Utils.TypeFaceService;
import com.dalbenex.screenfilter.apiservice.AppService;
import com.dalbenex.screenfilter.apiservice.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColorChart extends View {

    private static final String YELLOW = "yellow";
    private static final String GREEN = "green";
    private static final String BROWN = "brown";
    private static final String LIGHT_GREEN = "light_green";
    private static final String RED = "red";
    private static final String ORANGE = "orange";
    private static final String GRAY = "gray";
    /**
     * The centre, radius and sweep are set in onDraw and read by onTouchEvent, so touches are
     * mapped using the last drawn geometry.
     */
    private int cx;
    private int cy;
    private int radius;
    private double sweepAngle;
    private Paint paint;
    private Bitmap bitmap;
    private Context mContext;

    /**
     * One weight per segment; all seven are 1, so each arc gets an equal share of the circle.
     */
    private ArrayList<Float> values;
    /**
     * Built from the map's values, so segment order follows HashMap iteration order, not the order
     * of the put calls; colors.get(i) pairs with values.get(i).
     */
    private ArrayList<Integer> colors;
    private Map<String, Integer> colorMap;
    private int intensityTextColor;
    private int dimTextColor;

    /**
     * Boxed and compared with equals against the colors entries to pick which arc gets the wider
     * stroke.
     */
    private Integer color;
    private int intensity;
    private int brightness;

    public ColorChart(Context context) {
        super(context);
        intensityTextColor = Color.parseColor("#73736b");
        dimTextColor = Color.parseColor("#73736b");
        mContext = context;
        AppService appService = AppService.getInstance();
        Settings settings = appService.getSettings();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.colorMap = new HashMap<>();
        this.values = new ArrayList<>();

        colorMap.put(YELLOW, Color.parseColor("#FFEB3C"));
        colorMap.put(GREEN, Color.parseColor("#4DB151"));
        colorMap.put(BROWN, Color.parseColor("#795547"));
        colorMap.put(LIGHT_GREEN, Color.parseColor("#CDDC39"));
        colorMap.put(RED, Color.parseColor("#D60000"));
        colorMap.put(ORANGE, Color.parseColor("#FF9801"));
        colorMap.put(GRAY, Color.parseColor("#424244"));

        values.add(1f);
        values.add(1f);
        values.add(1f);
        values.add(1f);
        values.add(1f);
        values.add(1f);
        values.add(1f);
        colors = new ArrayList<>(colorMap.values());

        intensity = settings.getIntensity();
        brightness = settings.getBrightness();
        color = settings.getColor();
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cx = this.getWidth() / 2;
        cy = this.getHeight() / 2;
        // Dividing the pixel dimension by density gives its dp count, and that number is then used
        // as pixels.
        radius=(int) (getResources().getDimension(R.dimen.color_chart_radius) / getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#73736b"));
        // Horizontal divider through the centre reaching four fifths of the radius on each side;
        // brightness text sits above it and intensity text below.
        canvas.drawLine(cx - radius * 4 / 5, cy, cx + radius * 4 / 5, cy, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getDimTextColor());
        textPaint.setTypeface(TypeFaceService.getInstance().getBebas());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int distanceFromLine=(int)(5* getResources().getDisplayMetrics().density);

        textPaint.setTextSize((int) getResources().getDimension(R.dimen.color_chart_number_size));
        // The width of the number at full size places the label left of centre and the percent
        // sign right of it, with the number itself at cx.
        int widthOfNumber = (int) textPaint.measureText("" + getBrightness());
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_text_size)/ getResources().getDisplayMetrics().density));
        canvas.drawText(getResources().getString(R.string.brightness_chart), cx-widthOfNumber/2, cy- distanceFromLine, textPaint);
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_chart_number_size)/ getResources().getDisplayMetrics().density));
        // Shows the inverse of the brightness setting; for example, brightness 30 prints 70.
        canvas.drawText(" " + (100-getBrightness()), cx, cy- distanceFromLine, textPaint);
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_text_size)/ getResources().getDisplayMetrics().density));
        canvas.drawText(" %", cx+widthOfNumber/2, cy- distanceFromLine, textPaint);

        textPaint.setTextSize(getResources().getDimension(R.dimen.color_chart_number_size));
        widthOfNumber = (int) textPaint.measureText("" + getIntensity());
        textPaint.setColor(getIntensityTextColor());
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_text_size)/ getResources().getDisplayMetrics().density));
        canvas.drawText(getResources().getString(R.string.intensity_chart), cx-widthOfNumber/2, cy+radius/5+ distanceFromLine, textPaint);
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_chart_number_size)/ getResources().getDisplayMetrics().density));
        canvas.drawText(" " + getIntensity(), cx, cy+radius/3+ distanceFromLine, textPaint);
        textPaint.setTextSize((int) (getResources().getDimension(R.dimen.color_text_size)/ getResources().getDisplayMetrics().density));
        canvas.drawText(" %", cx+widthOfNumber/2, cy+radius/5+ distanceFromLine, textPaint);

        bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        float start = -90;
        float sizeOfValues = 0;
        for (int i = 0; i < values.size(); i++) {
            sizeOfValues = sizeOfValues + values.get(i);
        }
        // Degrees per unit of weight: seven weights of 1 give 360 / 7, about 51.43.
        sweepAngle = 360 / sizeOfValues;
        RectF oval = new RectF();
        oval.set(cx - radius, cy - radius , cx + radius, cy + radius);

        // Drawing starts at -90, which is 12 o'clock on the canvas, and each following arc starts
        // values.get(i) * sweepAngle further clockwise.
        for (int i = 0; i < values.size(); i++) {
            // The arc whose colour equals the selected one is drawn 30 wide and the rest 20.
            if (colors.get(i).equals(color))
                paint.setStrokeWidth(30);
            else
                paint.setStrokeWidth(20);

            Path path = new Path();
            paint.setColor(colors.get(i));
            paint.setStyle(Paint.Style.STROKE);
            // The sweep is cast to int, so with equal weights each arc spans 51 degrees while the
            // starts advance by about 51.43.
            path.arcTo(oval, start, (int) sweepAngle, true);
            canvas.drawPath(path, paint);

            start = (float) (start + values.get(i) * sweepAngle);
        }

        canvas.save();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // A touch is accepted when its vertical distance from the centre is within the radius.
        if (Math.abs(cy - y) <= radius) {
            double xLength = cx - x;
            double yLength = cy - y;

            double lengthOfVector = Math.sqrt(xLength * xLength + yLength * yLength);
            // acos of the vertical offset over the distance gives 0 degrees straight above the
            // centre and 180 straight below; touches left of centre are mirrored into 180 to 360,
            // so the angle runs clockwise from 12 o'clock like the arcs.
            double angleOfOrigin = Math.toDegrees(Math.acos(yLength / lengthOfVector));
            if (xLength > 0) {
                angleOfOrigin = 360 - angleOfOrigin;
            }

            // With sweepAngle about 51.43, a touch right of centre gives 90 degrees and index 1,
            // and a touch straight below gives 180 degrees and index 3.
            int segmentIndex = (int) (angleOfOrigin / sweepAngle);
            // Expects a listener registered through setCustomEventListener, since mListener is
            // used here without a null check.
            mListener.onColorSelected(segmentIndex);
            // Storing the colour and invalidating makes the next onDraw widen the touched arc.
            color = colors.get(segmentIndex);
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Map<String, Integer> getColorMap() {
        return colorMap;
    }

    public void setColorMap(Map<String, Integer> colorMap) {
        this.colorMap = colorMap;
    }

    public ArrayList<Float> getValues() {
        return values;
    }

    /**
     * onDraw reads colors at the same positions, so the new list must not hold more entries than
     * there are colours.
     */
    public void setValues(ArrayList<Float> values) {
        this.values = values;
    }

    public interface OnColorSelectedListener {

        void onColorSelected(int index);
    }

    OnColorSelectedListener mListener;

    //activity will register this callback
    public void setCustomEventListener(OnColorSelectedListener eventListener) {
        // One listener slot; a later call replaces the earlier listener.
        mListener = eventListener;
    }

    public int getIntensityTextColor() {
        return intensityTextColor;
    }

    public void setIntensityTextColor(int intensityTextColor) {
        this.intensityTextColor = intensityTextColor;
    }

    public int getDimTextColor() {
        return dimTextColor;
    }

    public void setDimTextColor(int dimTextColor) {
        this.dimTextColor = dimTextColor;
    }
}
