package pl.quaderex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import pl.quaderex.log.Log;
import pl.quaderex.util.CurrencyFormatter;

/**
 * A widget to input currency values.
 *
 */
public class CurrencyEditText extends EditText {

    /**
     * Used to display the currency symbol on the edit text widget.
     */
    private static class TextDrawable extends Drawable {

        private String mText;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Constructor.
         *
         * @param text The currency symbol
         */
        public TextDrawable(String text) {
            setText(text);
        }

        /**
         * Set text.
         *
         * @param text The currency symbol
         */
        public void setText(String text) {
            mText = text;
        }

        /**
         * Set text size.
         *
         * @param size The text size
         */
        public void setTextSize(float size) {
            mPaint.setTextSize(size);
        }

        /**
         * Set text scale x.
         *
         * @param size the text scale x.
         */
        public void setTextScaleX(float size) {
            mPaint.setTextScaleX(size);
        }

        /**
         * Set typeface.
         *
         * @param typeface The typeface
         */
        public void setTypeface(Typeface typeface) {
            mPaint.setTypeface(typeface);
        }

        /**
         * Set color of the text.
         * 
         * @param color The color
         */
        public void setTextColor(int color) {
            mPaint.setColor(color);
        }

        /**
         * Called when drawing this drawable.
         *
         * @param canvas The canvas in which this drawable is drawn
         */
        public void draw(Canvas canvas) {
            if (mText != null) {
                canvas.drawText(mText, 0, 0, mPaint);
            }
        }

        /**
         * Return this <code>Drawable</code> transparency.
         *
         * @return always return <code>PixelFormat.UNKNOWN</code>
         */
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        /**
         * Set the alpha for this <code>Drawable</code>.
         *
         * @param alpha The new alpha value
         */
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        /**
         * Set the color filter for this <code>Drawable</code>.
         *
         * @param cf The new color filer to apply
         */
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        /**
         * Return the intrinsic height of the <code>Drawable</code>.
         * Based on a recent font text size.
         *
         * @return the height of the drawable.
         */
        @Override
        public int getIntrinsicHeight() {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            return (int) (fm.ascent + fm.descent);
        }

        /**
         * Return the intrinsic width of the <code>Drawable</code>.
         * This is the actual text width.
         *
         * @return the width of the drawable
         */
        @Override
        public int getIntrinsicWidth() {
            return mText == null ? 0 : (int) mPaint.measureText(mText);
        }
    }

    private TextDrawable mCurrencyDrawable;
    private CurrencyFormatter mCurrencyFormatter;

    /**
     * A filter to allow only currency digits.
     */
    private class DecimalDigitsInputFilter implements InputFilter {

        /**
         * Allow only entered chars that conforms the Currency format ie. 345.23
         *
         * @param src The source text
         * @param start The start index of source
         * @param end The end index of source
         * @param dst The destination text
         * @param dstart The start index of destination
         * @param dend The end index of destination
         * @return null or the replacement text
         */
        public CharSequence filter(CharSequence src, int start, int end,
                Spanned dst, int dstart, int dend) {
            // Returning null keeps the typed text as it is, and returning an empty string drops
            // it. Without a formatter everything is accepted.
            String result = null;
            CurrencyFormatter formater = mCurrencyFormatter;
            if (formater != null) {
                result = src.toString().substring(start, end);
                // A typed '.' is turned into the formatter's decimal separator, so the same key
                // works whatever that separator is.
                result =
                        result.replace('.', formater.getDecimalSeparator());
                String text = dst.toString();
                // The whole text is validated as it would look after the edit, with dstart..dend
                // of dst replaced by the new characters. The inserted part alone is not enough to
                // judge.
                text = text.substring(0, dstart) + result +
                        text.substring(dend, text.length());
                boolean ok = formater.isValid(text);
                if (!ok) {
                    result = "";
                }
            }
            return result;
        }
    }

    private final OnKeyListener mOnKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL: {
                    CurrencyFormatter formater = mCurrencyFormatter;
                    if (formater != null) {
                        String text = getText().toString();
                        int ss = getSelectionStart();
                        int se = getSelectionEnd();
                        // A plain cursor deletes the character before it.
                        if (ss == se && ss > 0) {
                            ss--;
                        }
                        text = text.substring(0, ss) +
                                text.substring(se, text.length());
                        // Consuming DEL stops the edit when removing the selected range, or the
                        // character before the cursor, would leave text the formatter rejects.
                        boolean canDelete = formater.isValid(text);
                        if (!canDelete) {
                            consumed = true;
                        }
                    }
                }
            } // switch
            return consumed;
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.widget.EditText#EditText(Context)
     */
    public CurrencyEditText(Context context) {
        super(context);
        init(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.EditText#EditText(Context, android.util.AttributeSet)
     */
    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.EditText#EditText(Context, android.util.AttributeSet, int)
     */
    public CurrencyEditText(final Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initialize input text widget.
     *
     * @param context The context
     */
    private void init(final Context context) {
        // The phone class gives digits and punctuation on soft keyboards. The filter decides what
        // is actually accepted.
        setRawInputType(InputType.TYPE_CLASS_PHONE);
        setOnKeyListener(mOnKeyListener);
        setFilters(new InputFilter[] { new DecimalDigitsInputFilter() });
        // No formatter exists yet, so this shows String.valueOf(0f), which is "0.0".
        setValue(0);
    }

    /**
     * Cleanup.
     */
    public void destroy() {
        // TODO cleanup
    }

    /**
     * Set the currency formatter for this input text widget.
     *
     * @param formatter The formatter
     */
    public void setCurrencyFormatter(CurrencyFormatter formatter) {
        // The value is read with the old formatter before the swap, so the same amount is
        // re-rendered in the new format. Passing null removes the symbol and falls back to plain
        // float text.
        float value = getValue();
        mCurrencyFormatter = formatter;
        TextDrawable drawable = null;
        if (formatter != null) {
            // Spaces keep the symbol apart from the digits.
            drawable = new TextDrawable(" " + formatter.getCurrency() + " ");
            // Intrinsic width and height come from the paint, so size, scale and typeface must be
            // copied before the drawable is placed.
            drawable.setTextSize(getTextSize());
            drawable.setTextScaleX(getTextScaleX());
            drawable.setTypeface(getTypeface());
        }
        mCurrencyDrawable = drawable;
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // setText runs the input filters. The output of formatWithoutCurrency must pass isValid,
        // or the filter replaces it with an empty string.
        setValue(value);
    }

    /**
     * Ask for a formatter.
     *
     * @return null or the formatter
     */
    public CurrencyFormatter getCurrencyFormat() {
        return mCurrencyFormatter;
    }

    /**
     * Set text size.
     *
     * @param size The text size
     */
    @Override
    public void setTextSize(float size) {
        // mCurrencyDrawable is null until a formatter is set. These overrides keep the symbol's
        // size, scale and typeface in step with the text.
        if (mCurrencyDrawable != null) {
            // size is in scaled pixels, as super.setTextSize takes it; the paint wants pixels
            mCurrencyDrawable.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        }
        super.setTextSize(size);
    }

    /**
     * Set text scale.
     *
     * @param size the text scale size
     */
    @Override
    public void setTextScaleX(float size) {
        if (mCurrencyDrawable != null) {
            mCurrencyDrawable.setTextScaleX(size);
        }
        super.setTextScaleX(size);
    }

    /**
     * Set typeface.
     *
     * @param tf The typeface
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (mCurrencyDrawable != null) {
            mCurrencyDrawable.setTypeface(tf);
        }
        super.setTypeface(tf);
    }

    /**
     * Called when the view is detached from the window.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Set a currency value.
     *
     * @param value The value
     */
    public void setValue(float value) {
        if (mCurrencyFormatter != null) {
            setText(mCurrencyFormatter.formatWithoutCurrency(value));
        } else {
            setText(String.valueOf(value));
        }
    }

    /**
     * Ask for the currency value.
     *
     * @return 0 or the currency value
     */
    public float getValue() {
        String text = getText().toString();
        float value = 0;
        try {
            if (mCurrencyFormatter != null) {
                // Any parse failure is logged and yields 0, so empty or partial text reads as 0.
                value = mCurrencyFormatter.getValue(text);
            } else {
                value = Float.parseFloat(text);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return value;
    }

    /**
     * Called when this view should draw the canvas.
     *
     * @param canvas The canvas in which this view is drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrencyDrawable != null) {
            // The text colour depends on state, so the symbol copies it on every draw.
            mCurrencyDrawable.setTextColor(getCurrentTextColor());
        }
        super.onDraw(canvas);
    }

    /**
     * Called when a view is focused.
     *
     * @param focused True if the event is on focus
     * @param direction The focus direction
     * @param previouslyFocusedRect The previously focused rect
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            // Leaving the field normalises its text by parsing and reformatting it. Without a
            // formatter, "12" becomes "12.0".
            float value = getValue();
            setValue(value);
        }
    }
}
