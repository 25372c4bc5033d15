package pl.quaderex.kdm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import pl.quaderex.kdm.Fonts;

/**
 * TextView drawn with the app's own fonts (see Fonts): the face follows the text style, so a bold
 * or italic style from the layout picks the bold or italic face.
 */
public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
		applyFont(this);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(this);
	}

	/**
	 * Fonts.NORMAL to Fonts.BOLD_ITALIC equal Typeface's style numbers, so the style is passed on
	 * as it is.
	 */
	static void applyFont(android.widget.TextView view) {
		final Typeface typeface = view.getTypeface();
		final int style = (typeface != null) ? typeface.getStyle() : Typeface.NORMAL;
		view.setTypeface(Fonts.getInstance(view.getContext()).getFont(style));
	}
}
