/*
 * A drawable that strokes one horizontal zigzag line, 2 pixels wide and anti-aliased, centred
 * vertically in its bounds. draw recomputes the path only when the bounds change, and otherwise
 * reuses the cached path.
 */
package pl.quaderex.kdm.ui.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PatternDrawable extends Drawable {
	private final int zigzagStep;
	private final Paint mPaint;
	private final Path mPath;
	
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	
	public PatternDrawable(int zigzagStep, int color) {
		super();
		this.zigzagStep = zigzagStep;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Style.STROKE);
		mPath = new Path();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (r.left != mLeft || r.top != mTop || r.right != mRight || r.bottom != mBottom) {
			mLeft = r.left;
			mTop = r.top;
			mRight = r.right;
			mBottom = r.bottom;
			
			mPath.reset();
			
			int zigzagStepMulti = zigzagStep * 2;
			
			int w = r.right - r.left;
			int h = r.bottom - r.top;
			
			w = w / zigzagStepMulti * 2;
			w *= zigzagStep;
			int x = r.left + (r.right - r.left - w) / 2;
			
			// This centres a band one step tall: peaks lie at y and valleys at y + step.
			int y = r.top + (r.bottom - r.top - zigzagStep) / 2;
			
			int x1 = x;
			int y1 = y + zigzagStep;
			mPath.moveTo(x1, y1);
			
			// Example: with bounds 0 to 100 wide, 20 tall and step 4, w = 96 and x = 2. The path
			// starts at (2, 12), and the loop runs while x1 <= 92, drawing 12 teeth that end at x
			// = 98.
			while (x1 + zigzagStepMulti <= r.right) {
				x1 += zigzagStep;
				y1 -= zigzagStep;
				mPath.lineTo(x1, y1);
				x1 += zigzagStep;
				y1 += zigzagStep;
				mPath.lineTo(x1, y1);
			}
		}
		
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
}
