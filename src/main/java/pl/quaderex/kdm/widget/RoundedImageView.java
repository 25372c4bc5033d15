/*
 * Image view clipped to a rectangle with 5-pixel rounded corners and outlined with a rounded
 * border. The border is black, or the selected color while the view is selected or focused.
 * onSizeChanged rebuilds the clip path from the view size. onDraw clips, lets ImageView draw the
 * image, then strokes the border.
 */
package pl.quaderex.kdm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.quaderex.kdm.R;

public class RoundedImageView extends ImageView {

    private final Paint mPaint = new Paint();
    private final float mRadius = 5.0f;

    private final RectF mRect = new RectF();

    private Path mClipPath;

    private int mSelectedColor;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSelectedColor = getResources().getColor(R.color.selected);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(2.5f);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRect.right  = w;
        mRect.bottom = h;

        // onDraw uses this path, so it relies on a size change having happened before the first
        // draw; mRect's left and top stay 0.
        mClipPath = new Path();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(mClipPath);

        super.onDraw(canvas);

        mPaint.setColor(isSelected() || isFocused() ? mSelectedColor : Color.BLACK);
        // The 2.5-pixel stroke is centered on the view's edge and the clip still applies, so only
        // its inner half shows.
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
