/*
 * Custom bottom bar that slides between a closed and an open height when tapped. It shows an
 * event's day number, weekday name and path, or, in navigation mode, a pair of left and right
 * buttons in place of the path. init inflates the layout into the bar, finds the child views and
 * starts closed in info mode. open and close only flip mIsOpen, swap the arrow image and stamp an
 * animation start time. onMeasure then grows or shrinks the height over 300 ms by posting repeated
 * layout requests. Child view references are dropped on detach and looked up again on attach.
 */
package pl.quaderex.kdm.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import pl.quaderex.kdm.R;
import pl.quaderex.kdm.dao.Event;

public class BottomBar extends FrameLayout {

	private static final int ANIM_DURATION = 300;
	
	/**
	 * Heights in pixels, read from dimension resources and truncated to int; onMeasure
	 * interpolates between them.
	 */
	private int mOpenHeight;
	private int mCloseHight;
	
	private ImageView mToogleImageView;
	
	private TextView mDayNumberView;
	private TextView mDayNameView;
	private TextView mPathView;
	/**
	 * Weekday names indexed by Date.getDay(), 0 for Sunday through 6 for Saturday, so the array
	 * must hold at least seven entries.
	 */
	private String[] mDays;
	
	private View mNaviButtonsLayout;
	private Button mNaviLeftButton;
	private Button mNaviRightButton;
	/**
	 * Receives button clicks only in navigation mode; setInfoMode sets it to null, after which the
	 * buttons do nothing.
	 */
	private NaviButtonsListener mNaviButtonsListener;

	private boolean mIsOpen;
	
	/**
	 * Wall-clock time the current open/close animation began, or 0 when no animation is running;
	 * onMeasure resets it to 0 once the animation has finished.
	 */
	private long mAnimStartTime;

	public BottomBar(Context context) {
		super(context);
		init(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mCloseHight = (int) getResources().getDimension(R.dimen.bottom_bar_height_closed);
		mOpenHeight = (int) getResources().getDimension(R.dimen.bottom_bar_height_open);
		
		mDays = getResources().getStringArray(R.array.days);
		
		// Inflating with this as the root adds the layout's views as children of the bar, so the
		// findViewById calls below can only come after it.
		LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
		
		setBackgroundDrawable(new BGDrawable(context, R.drawable.bottom_silver_bar_plus));
		
		mToogleImageView        = (ImageView) findViewById(R.id.bottom_open_image);		
		mDayNumberView          = (TextView)  findViewById(R.id.bottom_bar_day_number);
		mDayNameView            = (TextView)  findViewById(R.id.bottom_bar_day_name);
		mPathView               = (TextView)  findViewById(R.id.bottom_bar_path);
		mNaviButtonsLayout      = findViewById(R.id.bottom_bar_navi_buttons);
		mNaviLeftButton         = (Button)    findViewById(R.id.bottom_bar_btn_navi_left);
		mNaviRightButton        = (Button)    findViewById(R.id.bottom_bar_btn_navi_right);		
		
		// Needs mPathView and mNaviButtonsLayout to be found already, since it changes their
		// visibility.
		setInfoMode();
		mToogleImageView.setImageResource(R.drawable.arrow_up);
		
		// mNaviButtonsClickListener is a field initializer, which runs before the constructor body
		// calls init, so it is already set here.
		mNaviLeftButton.setOnClickListener(mNaviButtonsClickListener);
		mNaviRightButton.setOnClickListener(mNaviButtonsClickListener);
		
		// Tapping anywhere on the bar toggles between open and closed, always with animation.
		setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (isOpen()) {
					close(true);
				} else {
					open(true);
				}				
			}
		});
	}
	
	/**
	 * Drops the view references; after this the setters and open/close have no views to act on.
	 * Called on detach; attaching the bar again finds them again.
	 */
	public void destroy() {
	    if (mToogleImageView != null) {
	        mToogleImageView = null;
	    }
        
        if (mDayNumberView != null) {
            mDayNumberView = null;
        }

        if (mDayNameView != null) {
            mDayNameView = null;
        }
        
        if (mPathView != null) {
            mPathView = null;
        }

        if (mNaviButtonsLayout != null) {
            mNaviButtonsLayout = null;
        }
        
        if (mNaviLeftButton != null) {
            // Only the buttons have their listeners removed; onAttachedToWindow registers them
            // again.
            mNaviLeftButton.setOnClickListener(null);
            mNaviLeftButton = null;
        }
        
        if (mNaviRightButton != null) {
            mNaviRightButton.setOnClickListener(null);
            mNaviRightButton = null;
        }
	}
	
	public void setEvent(Event event) {
		if (event != null) {
			// Whole days from 24 April 2012 at local midnight to the event date; the deprecated
			// Date constructor takes the year minus 1900 and a zero-based month. An event at 26
			// April 2012 00:00 gives a diff of 172800000 ms and day 2. Integer division truncates
			// toward zero, so any time in the first 24 hours gives 0.
			long diff = event.getDate().getTime() - new Date(2012 - 1900, 4 - 1, 24).getTime();
			int day = (int) (diff / (24 * 60 * 60 * 1000));

			// R.string.day is used as a format pattern with the day number passed as its single
			// string argument.
			mDayNumberView.setText(String.format(getResources().getString(R.string.day), String.valueOf(day)));
			mDayNameView.setText(mDays[event.getDate().getDay()]);
			mPathView.setText(event.getPath());
		} else {
			// A null event clears all three texts rather than leaving the previous event's values
			// on screen.
			mDayNumberView.setText(null);
			mDayNameView.setText(null);
			mPathView.setText(null);
		}
	}
	
	public void setNavigationMode(NaviButtonsListener l) {
		mNaviButtonsListener = l;
		mPathView.setVisibility(View.GONE);
		mNaviButtonsLayout.setVisibility(View.VISIBLE);		
	}
	
	public void setInfoMode() {
		mNaviButtonsListener = null;
		mNaviButtonsLayout.setVisibility(View.GONE);
		mPathView.setVisibility(View.VISIBLE);		
	}
	
	public boolean isOpen() {
		return mIsOpen;
	}
	
	public void open(boolean animation) {
		mIsOpen = true;
		mToogleImageView.setImageResource(R.drawable.arrow_down);

		// With false, the start time becomes 0, so the next measure jumps straight to the open
		// height.
		if (animation) {
			mAnimStartTime = System.currentTimeMillis();
		} else {
			mAnimStartTime = 0;
		}
		
		// The height itself changes only in onMeasure; requestLayout schedules that pass.
		requestLayout();
	}

	public void close(boolean animation) {
		mIsOpen = false;
		mToogleImageView.setImageResource(R.drawable.arrow_up);

		if (animation) {
			mAnimStartTime = System.currentTimeMillis();
		} else {
			mAnimStartTime = 0;
		}
		
		requestLayout();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height;

		if (mAnimStartTime > 0) {
			long time = System.currentTimeMillis();
			int dt = (int) (time - mAnimStartTime);

			// Past the 300 ms duration the animation ends: the start time is cleared and the final
			// height is used.
			if (dt > ANIM_DURATION) {
				mAnimStartTime = 0;				
				height = mIsOpen ? mOpenHeight : mCloseHight;
			} else {
				if (mIsOpen) {
					// Linear interpolation, with multiplication before division to keep integer
					// precision. With closed 40 px, open 100 px and dt 150 ms: 40 + 60 * 150 / 300
					// = 70.
					height = mCloseHight + (mOpenHeight - mCloseHight) * dt / ANIM_DURATION;
				} else {
					// Closing runs the same ramp downward: with the same numbers, 100 - 60 * 150 /
					// 300 = 70 at the midpoint.
					height = mOpenHeight - (mOpenHeight - mCloseHight) * dt / ANIM_DURATION;
				}
				
				// Posting another layout request makes onMeasure run again on later frames until
				// dt passes the duration; without it the bar would stay at an intermediate height.
				post(new Runnable() {					
					@Override
					public void run() {
						requestLayout();
					}
				});
			}
		} else {
			height = mIsOpen ? mOpenHeight : mCloseHight;
		}

		// The computed height is forced with EXACTLY; the width spec is passed through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	
	private final OnClickListener mNaviButtonsClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks are ignored in info mode, where the listener is null; the view id decides
			// which callback fires.
			if (mNaviButtonsListener != null) {
				switch (v.getId()) {
				case R.id.bottom_bar_btn_navi_left: {
					mNaviButtonsListener.onLeftButtonClick();
					break;
				}
				case R.id.bottom_bar_btn_navi_right: {
					mNaviButtonsListener.onRightRuttonClick();
					break;
				}
				default:
					break;
				}
			}
		}
	};
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null arrow view means destroy ran since the last attach; on the first attach init has
        // already found the views, so this block is skipped.
        if (mToogleImageView == null) {
            mToogleImageView        = (ImageView) findViewById(R.id.bottom_open_image);
            mDayNumberView          = (TextView)  findViewById(R.id.bottom_bar_day_number);
            mDayNameView            = (TextView)  findViewById(R.id.bottom_bar_day_name);
            mPathView               = (TextView)  findViewById(R.id.bottom_bar_path);
            mNaviButtonsLayout      = findViewById(R.id.bottom_bar_navi_buttons);
            mNaviLeftButton         = (Button)    findViewById(R.id.bottom_bar_btn_navi_left);
            mNaviRightButton        = (Button)    findViewById(R.id.bottom_bar_btn_navi_right);
            mNaviLeftButton.setOnClickListener(mNaviButtonsClickListener);
            mNaviRightButton.setOnClickListener(mNaviButtonsClickListener);
        }
    }

	/**
	 * Background that draws one drawable stretched to the bounds' width, with its height scaled to
	 * keep the drawable's aspect ratio.
	 */
	public static class BGDrawable extends Drawable {
		private final WeakReference<Context> mContext;
		private final Drawable mPortrait;

		public BGDrawable(Context context, int portraitId) {
			mContext = new WeakReference<Context>(context);
			Resources res = context.getResources();
			mPortrait = res.getDrawable(portraitId);
		}
		
		public BGDrawable(Context context, int color, Drawable portrait) {
			mContext = new WeakReference<Context>(context);
			mPortrait = portrait;
		}

		@Override
		public void draw(Canvas canvas) {
			Drawable drawable = mPortrait;
			Rect rect = getBounds();
			
			int w = rect.right - rect.left;
			int h = rect.bottom - rect.top;
			
			int iw = drawable.getIntrinsicWidth();
			int ih = drawable.getIntrinsicHeight();
			
			// Height follows the intrinsic aspect ratio: a 480×80 image in 720-pixel-wide bounds
			// is drawn 720×120, placed at (0,0) rather than at the bounds' top-left. The drawable
			// must report a nonzero intrinsic width.
			drawable.setBounds(0, 0, w, (ih * w) / iw);
			drawable.draw(canvas);
		}

		@Override
		public int getOpacity() {
			// TRANSLUCENT tells the framework this background may contain transparent pixels, so
			// content behind it is still drawn.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}	
	
	/**
	 * Implemented by whoever puts the bar in navigation mode; the callbacks run on the UI thread
	 * from the buttons' click listener.
	 */
	public interface NaviButtonsListener {
		void onLeftButtonClick();
		void onRightRuttonClick();
	}
}
