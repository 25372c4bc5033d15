/*
 * Each constructor lets the platform button read its attributes and style first, then
 * TextView.applyFont replaces the face with the app's font for that style.
 */
package pl.quaderex.kdm.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button drawn with the app's own fonts, like pl.quaderex.kdm.widget.TextView.
 */
public class Button extends android.widget.Button {

	public Button(Context context) {
		super(context);
		TextView.applyFont(this);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView.applyFont(this);
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TextView.applyFont(this);
	}
}
