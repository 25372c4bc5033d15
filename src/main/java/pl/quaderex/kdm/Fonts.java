/*
 * Loads the six Sansation typefaces from the app's assets once and shares them through a lazily
 * created singleton. getFont maps one of the style constants to its preloaded Typeface, so callers
 * never touch the assets themselves.
 */
package pl.quaderex.kdm;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

    public static final int NORMAL = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final int BOLD_ITALIC = 3;
    public static final int LIGHT = 4;
    public static final int LIGHT_ITALIC = 5;

    private static Fonts mInstance = null;

    /**
     * Creation is locked on the class, so concurrent first calls build one instance. The
     * application context is used only during construction, and later calls ignore their context
     * argument.
     */
    public static Fonts getInstance(Context context) {
        synchronized (Fonts.class) {
            if (mInstance == null) {
                mInstance = new Fonts(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private final Typeface mRegularFont;
    private final Typeface mBoldFont;
    private final Typeface mItalicFont;
    private final Typeface mBoldItalicFont;
    private final Typeface mLightFont;
    private final Typeface mLightItalicFont;

    /**
     * All six fonts are loaded up front, so the first getInstance call pays the full asset-loading
     * cost.
     */
    private Fonts(Context context) {
        mRegularFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Regular.ttf");
        mBoldFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Bold.ttf");
        mItalicFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Italic.ttf");
        mBoldItalicFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Bold_Italic.ttf");
        mLightFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Light.ttf");
        mLightItalicFont = Typeface.createFromAsset(context.getAssets(), "Sansation_Light_Italic.ttf");
    }

    public Typeface getFont() {
        return getFont(NORMAL);
    }

    /**
     * Values outside the six constants fall back to the regular font, the same as NORMAL.
     */
    public Typeface getFont(int type) {
        Typeface tf;
        switch (type) {
            case BOLD:
                tf = mBoldFont;
                break;
            case ITALIC:
                tf = mItalicFont;
                break;
            case BOLD_ITALIC:
                tf = mBoldItalicFont;
                break;
            case LIGHT:
                tf = mLightFont;
                break;
            case LIGHT_ITALIC:
                tf = mLightItalicFont;
                break;
            case NORMAL:
            default:
                tf = mRegularFont;
                break;
        }
        return tf;
    }

}
