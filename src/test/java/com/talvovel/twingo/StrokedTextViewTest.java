package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    private Paint drawn(AttributeSet attrs) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        StrokedTextView view = new StrokedTextView(activity, attrs);
        view.setText("Twingo");
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        return view.getPaint();
    }

    @Test
    public void outlinesTheTextWithTheStrokeFromXml() {
        Paint paint = drawn(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColor, "#FF0000")
                .addAttribute(R.attr.strokeWidth, "99px")
                .addAttribute(R.attr.strokeMiter, "4px")
                .addAttribute(R.attr.strokeJoinStyle, "round")
                .build());
        assertEquals(Paint.Style.STROKE, paint.getStyle());
        assertEquals(99f, paint.getStrokeWidth(), 0f);
        assertEquals(Paint.Join.ROUND, paint.getStrokeJoin());
        assertEquals(4f, paint.getStrokeMiter(), 0f);
    }

    @Test
    public void withoutStrokeColorTheTextStaysFilled() {
        Paint paint = drawn(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeWidth, "99px")
                .build());
        assertEquals(Paint.Style.FILL, paint.getStyle());
    }
}
