/*
 * Builds a zigzag outline around a rectangle, with teeth along the top edge going right, the right
 * edge going down, the bottom edge going left and the left edge going up. setRect rebuilds the
 * path only when the rectangle changes. The traced area is trimmed to whole multiples of twice the
 * step and centred in the rectangle.
 */
package pl.quaderex.kdm.ui.util;

import android.graphics.Path;

public class FrameClipPath extends Path {
	private final int zigzagStep;
	
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	
	public FrameClipPath(int zigzagStep) {
		this.zigzagStep = zigzagStep;
	}

	public void setRect(int left, int top, int right, int bottom) {
		if (left != mLeft || top != mTop || right != mRight || bottom != mBottom) {
			mLeft = left;
			mTop = top;
			mRight = right;
			mBottom = bottom;
			
			reset();
			
			int zigzagStepMulti = zigzagStep * 2;
			
			int w = right - left;
			int h = bottom - top;
			
			// Integer division trims the width to whole teeth. With step 5 and width 47, 47/10*2*5
			// = 40, and x sits 3 pixels in from left.
			w = w / zigzagStepMulti * 2;
			w *= zigzagStep;
			int x = mLeft + (right - left - w) / 2;
			
			h = h / zigzagStepMulti * 2;
			h *= zigzagStep;
			int y = mTop + (bottom - top - h) / 2;
			
			int x1 = x;
			int y1 = y + zigzagStep;
			moveTo(x1, y1);
			
			while (x1 + zigzagStepMulti <= right) {
				x1 += zigzagStep;
				y1 -= zigzagStep;
				lineTo(x1, y1);
				x1 += zigzagStep;
				y1 += zigzagStep;
				lineTo(x1, y1);
			}
			
			while (y1 + zigzagStepMulti <= bottom) {
				x1 -= zigzagStep;
				y1 += zigzagStep;
				lineTo(x1, y1);
				x1 += zigzagStep;
				y1 += zigzagStep;
				lineTo(x1, y1);
			}
			
			// Moves to the bottom-right corner so the return trip along the bottom starts on the
			// tooth grid.
			x1 += zigzagStep;
			y1 += zigzagStep;
			while (x1 - zigzagStepMulti >= left) {
				x1 -= zigzagStep;
				y1 -= zigzagStep;
				lineTo(x1, y1);
				x1 -= zigzagStep;
				y1 += zigzagStep;
				lineTo(x1, y1);
			}
			
			while (y1 - zigzagStepMulti >= top) {
				x1 -= zigzagStep;
				y1 -= zigzagStep;
				lineTo(x1, y1);
				x1 += zigzagStep;
				y1 -= zigzagStep;
				lineTo(x1, y1);
			}
		}
	}
}
