/*
 * Stand-in for the rounded image view library of this package name, whose versions under this
 * package are not served by any package registry: an ImageView that draws its image, and with
 * setRoundBackground its background too, inside rounded corners of setCornerRadius pixels.
 */
package com.makeramen.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    private float cornerRadius;
    private boolean roundBackground;

    /**
     * No AttributeSet constructor here, unlike the library, so layouts cannot inflate this stub.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setRoundBackground(boolean roundBackground) {
        this.roundBackground = roundBackground;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundBackground) {
            clipCorners(canvas);
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        clipCorners(canvas);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void clipCorners(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
