package com.prisavan.sportapp.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn on a translucent dark rounded panel with a light border, so the screen
 * behind it stays visible.
 */
public class TransparentPanel extends LinearLayout {
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();

    public TransparentPanel(Context context) {
        this(context, null);
    }

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerPaint.setARGB(200, 30, 30, 30);
        borderPaint.setARGB(255, 220, 220, 220);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
        canvas.drawRoundRect(drawRect, 5, 5, borderPaint);
        super.dispatchDraw(canvas);
    }
}
