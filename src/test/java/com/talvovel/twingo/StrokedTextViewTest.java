/*
 * Builds a StrokedTextView from XML attributes, draws it into a bitmap under native graphics, and
 * then checks a pixel and the paint left behind.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokedTextViewTest {

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the view takes the text's natural size. Layout
     * then gives it nonzero bounds for drawing and for the pixel lookup.
     */
    private StrokedTextView drawn(AttributeSet attrs, Bitmap bitmap) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StrokedTextView view = new StrokedTextView(activity, attrs);
        view.setText("Twingo");
        view.setTextColor(Color.BLUE);
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(bitmap));
        return view;
    }

    @Test
    public void outlinesTheTextWithTheStrokeFromXml() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        StrokedTextView view = drawn(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColor, "#FF0000")
                .addAttribute(R.attr.strokeWidth, "99px")
                .addAttribute(R.attr.strokeMiter, "4px")
                .addAttribute(R.attr.strokeJoinStyle, "round")
                .build(), bitmap);
        // A 99px outline covers the glyphs entirely, so the centre pixel is the red stroke, not
        // the blue text.
        assertEquals(Color.RED, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        // The outline pass leaves the paint filling, in the text's own colour, for the next draw.
        Paint paint = view.getPaint();
        assertEquals(Paint.Style.FILL, paint.getStyle());
        assertEquals(Color.BLUE, view.getCurrentTextColor());
        // After the outline pass the width, join and miter still hold the XML values; only the
        // style and colour are put back.
        assertEquals(99f, paint.getStrokeWidth(), 0f);
        assertEquals(Paint.Join.ROUND, paint.getStrokeJoin());
        assertEquals(4f, paint.getStrokeMiter(), 0f);
    }

    @Test
    public void withoutStrokeColorTheTextStaysFilled() {
        Paint paint = drawn(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeWidth, "99px")
                .build(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)).getPaint();
        // A width without a strokeColor leaves the paint filling after draw.
        assertEquals(Paint.Style.FILL, paint.getStyle());
    }
}
