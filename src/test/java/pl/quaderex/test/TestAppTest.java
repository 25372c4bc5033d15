/*
 * Robolectric tests of the QuadeRex test app. The menu opens the currency and calendar screens,
 * and currency fields filter typed keys, refuse invalid deletes and reformat when they lose focus.
 * The calendar lays out months starting on Monday, pages between months, marks the tapped day and
 * recovers after destroy. open() launches the menu, clicks one button and returns the activity it
 * started. type() appends one character at a time, so the field's filters judge each key
 * separately.
 */
package pl.quaderex.test;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.quaderex.Host;
import pl.quaderex.R;
import pl.quaderex.widget.CalendarView;
import pl.quaderex.widget.CurrencyEditText;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TestAppTest {

    /**
     * Fails unless the launched activity is the TestActivity menu.
     */
    static Activity open(int button) throws Exception {
        Activity menu = Host.launch();
        assertTrue(menu instanceof TestActivity);
        assertTrue(menu.findViewById(button).performClick());
        return Host.startNext(menu);
    }

    /** Types the text key by key at the end of the field, as a keyboard does. */
    static String type(CurrencyEditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void menuButtonsOpenTheCurrencyAndCalendarTests() throws Exception {
        assertEquals("Currency test", ((Button) Host.launch().findViewById(R.id.btn_currency)).getText().toString());
        assertTrue(open(R.id.btn_currency) instanceof CurrencyTestActivity);
        assertTrue(open(R.id.btn_calendar) instanceof CalendarTestActivity);
    }

    @Test
    public void currencyFieldsFilterTypingRefuseBadDeletesAndReformatOnLeaving() throws Exception {
        Activity screen = open(R.id.btn_currency);
        CurrencyEditText plain = (CurrencyEditText) screen.findViewById(R.id.currency_edit1);
        CurrencyEditText zloty = (CurrencyEditText) screen.findViewById(R.id.currency_edit2);
        CurrencyEditText pln = (CurrencyEditText) screen.findViewById(R.id.currency_edit3);
        assertEquals("0.0", plain.getText().toString());
        assertEquals("0", zloty.getText().toString());

        zloty.requestFocus();
        // Cleared so that typing starts from an empty field.
        zloty.setText("");
        // letters and a third decimal are refused, a typed '.' becomes the ','
        assertEquals("1234,56", type(zloty, "12x34.567"));
        // The cursor goes to the end, so DEL removes the final 6.
        zloty.setSelection(zloty.length());
        // a delete that leaves a valid amount goes through
        assertTrue(zloty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("1234,5", zloty.getText().toString());
        pln.requestFocus();
        assertEquals("1\u00a0234,50", zloty.getText().toString());
        assertEquals(1234.5f, zloty.getValue(), 0f);

        pln.setText("");
        // Typing "12,5" into this field gives "125": the comma is refused, and leaving the field
        // keeps "125".
        assertEquals("125", type(pln, "12,5"));
        plain.requestFocus();
        assertEquals("125", pln.getText().toString());

        // the symbol stands at the right of the field
        Drawable symbol = zloty.getCompoundDrawables()[2];
        assertNotNull(symbol);
        assertTrue(symbol.getIntrinsicWidth() > 0);
        assertNull(plain.getCompoundDrawables()[2]);
    }

    @Test
    public void calendarShowsMonthsFromMondayAndHighlightsTheTappedDay() throws Exception {
        Activity screen = open(R.id.btn_calendar);
        CalendarView calendar = (CalendarView) screen.findViewById(R.id.calendar_view);
        ViewGroup bar = (ViewGroup) calendar.getChildAt(0);
        TextView status = (TextView) bar.getChildAt(1);
        // Month names follow the default locale; the status text shows the selected date.
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy");
        Calendar today = Calendar.getInstance();
        assertEquals(format.format(today.getTime()), status.getText().toString());

        // The bar's third child moves to the next month, selecting its 1st day.
        assertTrue(bar.getChildAt(2).performClick());
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(format.format(next.getTime()), status.getText().toString());

        // the first cell of the next month's first week is a Monday
        int offset = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        TextView third = (TextView) ((ViewGroup) calendar.getChildAt(1 + (offset + 2) / 7)).getChildAt((offset + 2) % 7);
        assertEquals("3", third.getText().toString());
        assertTrue(third.performClick());
        next.set(Calendar.DAY_OF_MONTH, 3);
        assertEquals(format.format(next.getTime()), status.getText().toString());
        // The tapped day's text turns opaque red.
        assertEquals(0xFFFF0000, third.getCurrentTextColor());

        // The bar's first child goes back a month, and the test expects the last day of the
        // current month to be selected.
        assertTrue(bar.getChildAt(0).performClick());
        today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(format.format(today.getTime()), status.getText().toString());

        // cleaned up by its owner, taken off the screen and put back, it works again
        ViewGroup parent = (ViewGroup) calendar.getParent();
        // After destroy, removal and re-adding, paging forward must again select the 1st of the
        // next month.
        calendar.destroy();
        parent.removeView(calendar);
        parent.addView(calendar);
        bar = (ViewGroup) calendar.getChildAt(0);
        assertTrue(bar.getChildAt(2).performClick());
        next.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(format.format(next.getTime()), ((TextView) bar.getChildAt(1)).getText().toString());
        // and off the screen it takes a date, showing this month again
        parent.removeView(calendar);
        // While detached, adding a date must rebuild the view, and the status shows the current
        // date of this month.
        calendar.addSelectedDate(today.getTime());
        bar = (ViewGroup) calendar.getChildAt(0);
        assertEquals(format.format(Calendar.getInstance().getTime()), ((TextView) bar.getChildAt(1)).getText().toString());
    }
}
