/*
 * Shows one month as a grid of six rows by seven Monday-first columns, under a status bar with
 * previous and next buttons and the highlighted date as text. A MonthDisplayHelper holds the shown
 * month; navigation, selection and highlight changes update it or the fields and then call
 * updateViews, which repaints all 42 cells. Selected dates live in a sorted set that compares by
 * calendar day only. A cell click maps the cell's index back to a date, highlights that day and
 * then passes the view to the outer listener. Detaching calls destroy, which unhooks and drops the
 * status bar and cells; the next attach or update rebuilds them through init, which resets the
 * view to the current month and today's day.
 */
package pl.quaderex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SortedSet;
import java.util.TreeSet;

import pl.quaderex.log.Log;

/**
 * Custom designed calender view.
 *
 */
public class CalendarView extends LinearLayout {

    private static final String TAG = "CalendarView";
    /**
     * Six rows of seven give 42 cells; the largest need is an offset of 6 plus 31 days, which is
     * 37, so every month fits with room for trailing cells.
     */
    private static final int CALENDAR_ROWS = 6;
    private static final int CALENDAR_COLS = 7;
    /**
     * Built with Monday as the first weekday, so getOffset counts the leading cells before day 1
     * from Monday; it is replaced in setCalendar and stepped by the month navigation.
     */
    private MonthDisplayHelper mHelper;
    /**
     * Length of the month before the shown one, used only to number the leading grayed cells.
     */
    private int mDaysInLastMonth;
    /**
     * Day of month within the shown month; it picks the status text date and which cell gets the
     * highlight.
     */
    private int mHighlitedDay;
    private IStatusBar mStatusBar;
    /**
     * Captured once in each init; the today marker compares against this value and does not change
     * until the view is rebuilt.
     */
    private Date mTodayDate;
    /**
     * Remembered so setFocusedItem can clear the old highlight before setting a new one.
     */
    private ICalendarItem mFocusedItem;

    /**
     * The two buttons are wired in init to previousMonth and nextMonth, so they step by month, and
     * getView is added as the first child.
     */
    public interface IStatusBar {

        public TextView getDateTextView();

        public Button getNextDayButton();

        public Button getPrevDayButton();

        public View getView();
    }

    /**
     * One grid cell; updateViews sets its day number, whether it is in the shown month (enabled),
     * selected, today and highlighted.
     */
    public interface ICalendarItem {

        public View getView();

        public void setEnabled(boolean enabled);

        public void setSelected(boolean selected);

        public void setHighlighted(boolean highlighted);

        public void setDayNumber(int day);

        public void setToday(boolean today);
    }

    private OnClickListener mOnDateClickListener;
    private OnLongClickListener mOnDateLongClickListener;
    /**
     * Set on every cell. For a grayed cell the computed day lies outside the shown month, so the
     * lenient GregorianCalendar rolls it into the adjacent month, and only that date's day of
     * month becomes the highlight while the shown month stays.
     */
    private final OnClickListener mDateClikListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Date date = getDateForView(v);
            Log.v(TAG + "mDateClikListener.onClick: " + date);
            setHiglitedDay(date.getDate());
            if (mOnDateClickListener != null) {
                mOnDateClickListener.onClick(v);
            }
        }
    };
    /**
     * Returns false when no outer listener is set, so the long click is not consumed.
     */
    private final OnLongClickListener mDateLongClikListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            Date date = getDateForView(v);
            Log.v(TAG + "mDateLongClikListener.onClick: " + date);
            setHiglitedDay(date.getDate());
            return mOnDateLongClickListener != null ? mOnDateLongClickListener
                    .onLongClick(v) : false;
        }
    };
    private final ICalendarItem[] mTable = new ICalendarItem[CALENDAR_ROWS
            * CALENDAR_COLS];
    private final DateFormat mDateFormat = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Compares year, then month, then day and ignores time of day, so the TreeSet treats two Dates
     * on the same day as one element: adding a second keeps the first, and contains and remove
     * match any time of that day.
     */
    private final Comparator<Date> mDateComparator = new Comparator<Date>() {

        @Override
        public int compare(Date a, Date b) {
            int result = -1;
            int a_year = a.getYear();
            int b_year = b.getYear();
            if (a_year < b_year) {
                result = -1;
            } else if (a_year > b_year) {
                result = 1;
            } else {
                int a_month = a.getMonth();
                int b_month = b.getMonth();
                if (a_month < b_month) {
                    result = -1;
                } else if (a_month > b_month) {
                    result = 1;
                } else {
                    int a_day = a.getDate();
                    int b_day = b.getDate();
                    if (a_day < b_day) {
                        result = -1;
                    } else if (a_day > b_day) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }
    };
    /**
     * Kept sorted and free of same-day duplicates by the comparator above.
     */
    private final SortedSet<Date> mSelectedDates =
            new TreeSet<Date>(mDateComparator);

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#View(Context)
     */
    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#View(Context,android.util.AttributeSet)
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Set on date click listener.
     *
     * @param v The on click listener
     */
    public void setOnDateClickListener(OnClickListener v) {
        mOnDateClickListener = v;
    }

    /**
     * Set on date long click listener.
     *
     * @param v The on long click listener
     */
    public void setOnDateLongClickListener(OnLongClickListener v) {
        mOnDateLongClickListener = v;
    }

    /**
     * Cleanup.
     */
    public void destroy() {
        if (mStatusBar != null) {
            if (mStatusBar.getNextDayButton() != null) {
                mStatusBar.getNextDayButton().setOnClickListener(null);
            }
            if (mStatusBar.getPrevDayButton() != null) {
                mStatusBar.getPrevDayButton().setOnClickListener(null);
            }
            if (mStatusBar.getDateTextView() != null) {
                mStatusBar.getDateTextView().setText(null);
            }
            mStatusBar = null;
        }
        if (mFocusedItem != null) {
            mFocusedItem = null;
        }
        if (mTable != null) {
            // Every cell is unhooked, so no cell listener keeps pointing back at this view. After
            // an earlier cleanup the cells are already gone.
            for (int i = 0; i < mTable.length && mTable[i] != null; i++) {
                View v = mTable[i].getView();
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                mTable[i] = null;
            }
        }
        // After a rebuild no day shows as selected until dates are set again.
        mSelectedDates.clear();
    }

    private void init(Context context) {
        // Children stack as the status bar on top followed by the six row layouts.
        setOrientation(VERTICAL);
        int idx = 0;
        // Created first so it is the top child; a non-null mStatusBar is also what updateViews and
        // onAttachedToWindow take as the built state.
        mStatusBar = createStatusBar(context);
        mStatusBar.getPrevDayButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        mStatusBar.getNextDayButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        addView(mStatusBar.getView(), LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        for (int r = 0; r < CALENDAR_ROWS; r++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(HORIZONTAL);
            // With a weight sum of seven and each cell at weight 1, every cell gets one seventh of
            // the row width.
            ll.setWeightSum(CALENDAR_COLS);
            for (int d = 0; d < CALENDAR_COLS; d++) {
                ICalendarItem ci = createCalendarItem(context);
                View v = ci.getView();
                v.setOnClickListener(mDateClikListener);
                v.setOnLongClickListener(mDateLongClikListener);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                ll.addView(v, lp);
                // Cells are stored row by row, index r * 7 + d, so row 2 column 3 is index 17;
                // getDateForView and updateViews rely on this order.
                mTable[idx] = ci;
                idx++;
            }
            addView(ll, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Starts on the current month with today highlighted; setCalendar performs the first
        // render.
        Calendar cal = Calendar.getInstance();
        mTodayDate = cal.getTime();
        setCalendar(cal);
    }

    private IStatusBar createStatusBar(Context context) {
        return new SimpleStatusBar(context);
    }

    /**
     * A horizontal LinearLayout holding the previous button, the date text stretched by weight 1,
     * and the next button.
     */
    public static class SimpleStatusBar extends LinearLayout implements
            IStatusBar {

        private Button mBtnPrev;
        private Button mBtnNext;
        private TextView mTextStatus;

        public SimpleStatusBar(Context context) {
            super(context);
            mTextStatus = new TextView(context);
            mTextStatus.setGravity(Gravity.CENTER_HORIZONTAL);
            mBtnPrev = new Button(context);
            mBtnPrev.setText("<");
            mBtnNext = new Button(context);
            mBtnNext.setText(">");
            addView(mBtnPrev, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams statusTextViewLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT);
            statusTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            statusTextViewLayoutParams.weight = 1;
            addView(mTextStatus, statusTextViewLayoutParams);
            addView(mBtnNext, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }

        /**
         * After this the getters return null, which is why destroy checks each of them before use.
         */
        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (mBtnPrev != null) {
                mBtnPrev.setOnClickListener(null);
                mBtnPrev = null;
            }
            if (mBtnNext != null) {
                mBtnNext.setOnClickListener(null);
                mBtnNext = null;
            }
            if (mTextStatus != null) {
                mTextStatus = null;
            }
        }

        @Override
        public Button getNextDayButton() {
            return mBtnNext;
        }

        @Override
        public Button getPrevDayButton() {
            return mBtnPrev;
        }

        @Override
        public TextView getDateTextView() {
            return mTextStatus;
        }

        @Override
        public View getView() {
            return this;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach ran destroy and left the status bar null, so re-attaching rebuilds the views
        // through updateViews, back on the current month.
        if (mStatusBar == null) {
            updateViews();
        }
    }

    /**
     * Text color rule: a disabled cell is gray; otherwise selected gives blue, then highlighted
     * gives red, else white; the background marks today.
     */
    public static class SimpleCalendarItem extends TextView implements
            ICalendarItem {

        private int mColorNormal;
        private int mColorFocused;
        private int mColorSelected;
        private int mColorDisabled;
        private boolean mHighlighted;

        /*
         * (non-Javadoc)
         *
         * @see android.widget.TextView#TextView(Context)
         */
        public SimpleCalendarItem(Context context) {
            super(context);
            init(context, null);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.TextView#TextView(Context, android.util.AttributeSet)
         */
        public SimpleCalendarItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.TextView#TextView(Context, android.util.AttributeSet,
         *      int)
         */
        public SimpleCalendarItem(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs);
        }

        /**
         * @param context
         */
        private void init(Context context, AttributeSet attrs) {
            // TODO do obsługi z atrybutów
            mColorNormal = Color.WHITE;
            mColorSelected = Color.BLUE;
            mColorFocused = Color.RED;
            mColorDisabled = Color.GRAY;
            setGravity(Gravity.CENTER);
            setPadding(10, 10, 10, 10);
            setFocusable(true);
        }

        @Override
        public void setDayNumber(int day) {
            setText(String.valueOf(day));
        }

        @Override
        public void setHighlighted(boolean highlighted) {
            // Repaints only when the flag changes; a disabled cell stays gray but keeps the flag
            // for when it is enabled again.
            if (mHighlighted != highlighted) {
                mHighlighted = highlighted;
                if (isEnabled()) {
                    setTextColor(isSelected() ? mColorSelected : mHighlighted ?
                            mColorFocused :
                            mColorNormal);
                }
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (isEnabled()) {
                setTextColor(selected ? mColorSelected : mHighlighted ?
                        mColorFocused :
                        mColorNormal);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (enabled) {
                setTextColor(isSelected() ? mColorSelected : mHighlighted ?
                        mColorFocused : mColorNormal);
            } else {
                setTextColor(mColorDisabled);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void setToday(boolean today) {
            setBackgroundColor(today ? Color.DKGRAY : Color.BLACK);
        }
    }

    /**
     * Called from init during construction, 42 times, so an override in a subclass runs before
     * that subclass's own fields are initialized.
     */
    protected ICalendarItem createCalendarItem(Context context) {
        return new SimpleCalendarItem(context);
    }

    /**
     * Finds the cell by identity and maps its index with day = i - offset + 1; with offset 3,
     * index 5 gives day 3 and index 0 gives day -2, which the lenient calendar turns into the 28th
     * of a 30-day previous month, matching the number that cell shows.
     */
    private Date getDateForView(View v) {
        for (int i = 0, I = mTable.length; i < I; i++) {
            if (mTable[i] == v) {
                int year = mHelper.getYear();
                int month = mHelper.getMonth();
                int day = i - mHelper.getOffset() + 1;
                GregorianCalendar cal =
                        new GregorianCalendar(year, month, day);
                return cal.getTime();
            }
        }
        // Reached when the view is not one of the grid cells.
        return null;
    }

    private void setCalendar(Calendar calendar) {
        mHelper = new MonthDisplayHelper(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                Calendar.MONDAY);
        // Steps back and forward again to read the previous month's length with the same helper.
        mHelper.previousMonth();
        mDaysInLastMonth = mHelper.getNumberOfDaysInMonth();
        mHelper.nextMonth();
        mHighlitedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateViews();
    }

    private void updateViews() {
        // After a cleanup (destroy, also on detach) the status bar and cells are built anew, for
        // the current month as a new view shows it.
        if (mStatusBar == null) {
            removeAllViews();
            init(getContext());
        }
        int year = mHelper.getYear();
        int month = mHelper.getMonth();
        // Midnight of the highlighted day; a day past the month's end rolls over, so 31 in a
        // 30-day month shows as the 1st of the next month.
        GregorianCalendar cal =
                new GregorianCalendar(year, month, mHighlitedDay, 0, 0);
        mStatusBar.getDateTextView().setText(mDateFormat.format(cal.getTime()));
        int offset = mHelper.getOffset();
        int daysInMonth = mHelper.getNumberOfDaysInMonth();
        int n = 0;
        // A single Date is moved through each day with setDate; since the comparator ignores time,
        // contains checks just the calendar day.
        Date selected = cal.getTime();
        int todayDay = mTodayDate.getDate();
        int todayMonth = mTodayDate.getMonth();
        // Date.getYear counts from 1900 while the helper returns the full year; both months are
        // 0-based.
        int todayYear = mTodayDate.getYear() + 1900 /* od 1900 roku */;
        for (n = 0; n < daysInMonth; n++) {
            int day = n + 1;
            ICalendarItem ci = mTable[offset + n];
            ci.setDayNumber(day);
            // Enabling first matters because setSelected only recolors an enabled cell.
            ci.setEnabled(true);
            selected.setDate(day);
            if (day == todayDay && month == todayMonth && year == todayYear) {
                ci.setToday(true);
            } else {
                ci.setToday(false);
            }
            // The highlight goes to the cell of the highlighted day whether or not that day is
            // selected; a highlighted day outside the month leaves the previous focus in place.
            if (mSelectedDates.contains(selected)) {
                ci.setSelected(true);
                if (selected.getDate() == mHighlitedDay) {
                    setFocusedItem(ci, true);
                }
            } else {
                ci.setSelected(false);
                if (selected.getDate() == mHighlitedDay) {
                    setFocusedItem(ci, false);
                }
            }
        }
        // Trailing cells show the next month's days from 1; with offset 3 and 31 days, cells 34 to
        // 41 show 1 to 8.
        for (; (offset + n) < mTable.length; n++) {
            ICalendarItem ci = mTable[offset + n];
            int day = n - daysInMonth + 1;
            ci.setDayNumber(day);
            ci.setEnabled(false);
            ci.setToday(false);
        }
        // Leading cells show the previous month's last days; with offset 3 and a 30-day previous
        // month, cells 0 to 2 show 28, 29 and 30.
        for (n = 0; n < offset; n++) {
            ICalendarItem ci = mTable[n];
            int day = mDaysInLastMonth - offset + n + 1;
            ci.setDayNumber(day);
            ci.setEnabled(false);
            ci.setToday(false);
        }
    }

    private void setFocusedItem(ICalendarItem item, boolean selected) {
        if (mFocusedItem != null) {
            // Cleared first so only one cell is highlighted at a time; refocusing the same cell
            // turns it off and back on.
            mFocusedItem.setHighlighted(false);
        }
        mFocusedItem = item;
        if (mFocusedItem != null) {
            mFocusedItem.setHighlighted(true);
        }
    }

    public void nextMonth() {
        mHighlitedDay = 1;
        // The current month's length is read before stepping, because it becomes the previous
        // month of the new view.
        mDaysInLastMonth = mHelper.getNumberOfDaysInMonth();
        mHelper.nextMonth();
        updateViews();
    }

    public void previousMonth() {
        // Going back from March: step to February and highlight its last day, step to January to
        // read 31 for the leading cells, then step forward to February.
        mHelper.previousMonth();
        mHighlitedDay = mHelper.getNumberOfDaysInMonth();
        mHelper.previousMonth();
        mDaysInLastMonth = mHelper.getNumberOfDaysInMonth();
        mHelper.nextMonth();
        updateViews();
    }

    /**
     * Each selection method re-renders at once through updateViews, which also rebuilds a
     * destroyed view.
     */
    public void setSelectedDate(Collection<Date> dates) {
        mSelectedDates.clear();
        mSelectedDates.addAll(dates);
        updateViews();
    }

    public void addSelectedDate(Collection<Date> dates) {
        mSelectedDates.addAll(dates);
        updateViews();
    }

    public void addSelectedDate(Date date) {
        mSelectedDates.add(date);
        updateViews();
    }

    public void removeSelectedDate(Date date) {
        // Removes whatever date shares this calendar day, because of the day-only comparator.
        mSelectedDates.remove(date);
        updateViews();
    }

    public void clearSelectedDate(Date date) {
        mSelectedDates.clear();
        updateViews();
    }

    public void setHiglitedDay(int date) {
        // Moves the highlight within the shown month without changing the month.
        mHighlitedDay = date;
        updateViews();
    }
}
