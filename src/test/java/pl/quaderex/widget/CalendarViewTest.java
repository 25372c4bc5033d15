package pl.quaderex.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /** Checks the 42 cells against the month that starts on the given day. */
    static void assertGrid(CalendarView view, Calendar first) {
        Calendar previous = (Calendar) first.clone();
        previous.add(Calendar.MONTH, -1);
        int leading = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysBefore = previous.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            TextView cell = (TextView) ((ViewGroup) view.getChildAt(1 + i / 7)).getChildAt(i % 7);
            int day = i < leading ? daysBefore - leading + i + 1 : i < leading + days ? i - leading + 1 : i - leading - days + 1;
            assertEquals("cell " + i, String.valueOf(day), cell.getText().toString());
            assertEquals("cell " + i, i >= leading && i < leading + days, cell.isEnabled());
        }
    }

    @Test
    public void gridStartsOnMondayWithTheNeighbouringMonthsDaysDisabled() {
        CalendarView view = new CalendarView(Host.app());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertGrid(view, month);
        for (int i = 0; i < 13; i++) {
            view.nextMonth();
            month.add(Calendar.MONTH, 1);
            assertGrid(view, month);
        }
        // back through a whole year: months after 31-, 30- and 28-day months
        for (int i = 0; i < 14; i++) {
            view.previousMonth();
            month.add(Calendar.MONTH, -1);
            assertGrid(view, month);
        }
    }
}
