// Stand-in for the sml widgets' SmlRoundedImageView: an ImageView drawn inside a circle.
package com.sml.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmlRoundedImageView extends ImageView {

    private final Path clip = new Path();

    public SmlRoundedImageView(Context context) {
        super(context);
    }

    public SmlRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
