/*
 * Captures freehand strokes, such as a signature, drawn with one finger. Touch events build the
 * current Path; on finger-up that path is added to a list and every stored path is redrawn into an
 * offscreen bitmap created in onSizeChanged. onDraw shows that bitmap plus the stroke still in
 * progress, and getBitmap hands the bitmap out. Raw touch coordinates and a signed flag are public
 * and are reset by clearAll.
 */
package com.weltero.etc.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View{

    // variable
    private Bitmap m_Bitmap = null;
    private Canvas m_Canvas = null;
    private Path m_Path = null;
    private Paint m_BitmapPaint = null;

    private float m_X = 0f;
    private float m_Y = 0f;
    /**
     * Minimum movement in pixels along either axis before a move event extends the path; smaller
     * jitter is dropped.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private int m_Stroke = 10;

    /**
     * Every touch event's coordinates are appended here, including down, move and up, whether or
     * not the move passed the tolerance.
     */
    public ArrayList<Float> ay_X = new ArrayList<Float>();
    public ArrayList<Float> ay_Y = new ArrayList<Float>();

    private ArrayList<Path> m_alPath = new ArrayList<Path>();
    private Paint m_Paint = null;

    private int m_iBGColor = 0x00000000;
    /**
     * Set by any touch event, even a lone tap; only clearAll resets it.
     */
    public boolean m_IsSigned = false;

    public DrawView(Context context) {
        super(context);

        initCommon();
    }
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initCommon();
    }

    public Bitmap getBitmap(){
        return m_Bitmap;
    }


    private void initCommon(){

        m_Path = new Path();
        m_BitmapPaint = new Paint(Paint.DITHER_FLAG);

        m_Paint = new Paint();
        m_Paint.setAntiAlias(true);
        m_Paint.setDither(true);
        m_Paint.setColor(0xFF000000);
        m_Paint.setStyle(Paint.Style.STROKE);

        m_Paint.setStrokeJoin(Paint.Join.ROUND);
        m_Paint.setStrokeCap(Paint.Cap.ROUND);
        m_Paint.setStrokeWidth(m_Stroke);
    }

    public void setStroke(int stroke){
        m_Stroke = stroke;
        m_Paint.setStrokeWidth(m_Stroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fresh bitmap replaces the old one on each size change, so earlier pixels are not
        // carried over; it must exist before touch_up or clearAll draw into m_Canvas.
        m_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m_Canvas = new Canvas(m_Bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(m_iBGColor);
        // The bitmap holds finished strokes; the live path is drawn on top so the stroke shows
        // while the finger is still down.
        canvas.drawBitmap(m_Bitmap, 0, 0, m_BitmapPaint);
        canvas.drawPath(m_Path, m_Paint);
    }

    private void touch_start(float x, float y) {
        m_Path.moveTo(x, y);
        m_X = x;
        m_Y = y;
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - m_X);
        float dy = Math.abs(y - m_Y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Smooths the stroke by using the last point as control point and ending at the
            // midpoint: from (10,10), a touch at (20,14) curves to (15,12). A move to (12,11)
            // would be ignored, since both deltas are under 4.
            m_Path.quadTo(m_X, m_Y, (x + m_X)/2, (y + m_Y)/2);
            m_X = x;
            m_Y = y;
        }
    }
    private void touch_up() {
        // Extends the path to the last accepted point, which quadTo reached only as a control
        // point.
        m_Path.lineTo(m_X, m_Y);

        m_alPath.add(m_Path);

        // A new Path is needed because the old object now lives in m_alPath; reusing it would
        // alter the stored stroke.
        m_Path = new Path();

        // draw All
        m_Canvas.drawColor(m_iBGColor);
        // Every stored stroke is painted again with the current paint, so a width set through
        // setStroke is applied to earlier strokes from here on.
        for(int i=0; i<m_alPath.size(); i++){
            m_Canvas.drawPath(m_alPath.get(i), m_Paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        m_IsSigned = true;

        float x = event.getX();
        float y = event.getY();

        ay_X.add(x);
        ay_Y.add(y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void clearAll(){
        m_alPath.clear();

        // CLEAR mode wipes the bitmap to transparent regardless of the color passed.
        m_Canvas.drawColor(m_iBGColor, PorterDuff.Mode.CLEAR);
        invalidate();

        ay_X.clear();
        ay_Y.clear();
        m_IsSigned = false;
    }
}
