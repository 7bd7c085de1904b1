/*
 * Draws a TextView's text in up to three passes per frame: one with a white shadow offset left and
 * down, a second with the shadow offset right and up when the stroke width is above zero, and a
 * last pass once a stroke colour is set. Stroke settings come from the StrokedTextView styleable
 * attributes through init, or from setStroke. Only a width of exactly 99 turns the last pass into
 * an outline in the stroke colour.
 */
package com.talvovel.twingo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class StrokedTextView extends AppCompatTextView {

    private float strokeWidth;
    /**
     * Integer rather than int so that null can mean no stroke was configured, which skips the last
     * pass.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    public StrokedTextView(Context context)
    {
        super(context);
        init(null);
    }
    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs)
    {
        if(attrs!=null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokedTextView);
            // Stroke settings are read only when strokeColor is given; a missing width, miter or
            // join falls back to 1 pixel, 10 pixels and a miter join.
            if(a.hasValue(R.styleable.StrokedTextView_strokeColor)){
                float strokeWidth = a.getDimensionPixelSize(R.styleable.StrokedTextView_strokeWidth, 1);
                int strokeColor = a.getColor(R.styleable.StrokedTextView_strokeColor, Color.WHITE);
                float miter = a.getDimensionPixelSize(R.styleable.StrokedTextView_strokeMiter, 10);
                Paint.Join strokeJoin = null;

                // Join values 0, 1 and 2 map to miter, bevel and round; any other value leaves the
                // join null.
                switch (a.getInt(R.styleable.StrokedTextView_strokeJoinStyle, 0)) {
                    case 0: strokeJoin = Paint.Join.MITER; break;
                    case 1: strokeJoin  = Paint.Join.BEVEL; break;
                    case 2: strokeJoin = Paint.Join.ROUND; break;
                }
                setStroke(strokeWidth, strokeColor, strokeJoin, miter);
            }
        }
    }

    public void setStroke(float width, int color, Paint.Join join, float miter)
    {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin  = join;
        strokeMiter = miter;
    }
    @Override
    public void onDraw(Canvas canvas) {

        // The shadow is set before each pass because a frame with a positive stroke width ends
        // with the right-and-up offset still applied to the view.
        setShadowLayer(2.0F, -2.0F, 2.0F,  Color.WHITE);
        super.onDraw(canvas);

        if (strokeWidth > 0) {
            setShadowLayer(2.0F, 2.0F, -2.0F,  Color.WHITE);
            super.onDraw(canvas);
        }

        if(strokeColor != null){
            // The paint becomes an outline in the stroke colour only at width exactly 99. getPaint
            // is the view's own paint, so its style and text colour are put back after this pass.
            ColorStateList textColors = getTextColors();
            if (strokeWidth == 99) {

                TextPaint paint = getPaint();
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setFakeBoldText(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(strokeJoin);
                paint.setStrokeMiter(strokeMiter);
                setTextColor(strokeColor);
                paint.setStrokeWidth(strokeWidth);
            }
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(textColors);
        }
    }
}
