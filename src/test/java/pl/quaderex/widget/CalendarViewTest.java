/*
 * Compares CalendarView's grid with a month worked out through java.util.Calendar. The grid has
 * six week rows of seven cells after one leading child, with Monday first. Days of neighbouring
 * months fill the cells around the month and are disabled. The second test sets the private today
 * field by reflection and checks that only that month marks the day.
 */
package pl.quaderex.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.quaderex.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    /** Checks the 42 cells against the month that starts on the given day. */
    static void assertGrid(CalendarView view, Calendar first) {
        Calendar previous = (Calendar) first.clone();
        previous.add(Calendar.MONTH, -1);
        // Counts the cells before the 1st in a week that starts on Monday: Sunday (1) gives
        // (1+5)%7 = 6, Monday (2) gives 0 and Saturday (7) gives 5.
        int leading = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysBefore = previous.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 42; i++) {
            // Child 0 is not a week row, so row r of the grid is child 1 + r.
            TextView cell = (TextView) ((ViewGroup) view.getChildAt(1 + i / 7)).getChildAt(i % 7);
            // Example: a month starting on a Friday gives leading 4. After a 31-day month, cell 0
            // shows 31-4+0+1 = 28. Cell 4 shows 1, and for a 31-day month cell 35 shows 35-4-31+1
            // = 1.
            int day = i < leading ? daysBefore - leading + i + 1 : i < leading + days ? i - leading + 1 : i - leading - days + 1;
            assertEquals("cell " + i, String.valueOf(day), cell.getText().toString());
            // Only the cells of the shown month are enabled.
            assertEquals("cell " + i, i >= leading && i < leading + days, cell.isEnabled());
        }
    }

    @Test
    public void gridStartsOnMondayWithTheNeighbouringMonthsDaysDisabled() {
        CalendarView view = new CalendarView(Host.app());
        Calendar month = Calendar.getInstance();
        // Day 1 keeps add(MONTH) from clamping; for example, the 31st plus one month would
        // otherwise land on a shorter month's last day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertGrid(view, month);
        // Thirteen steps always cross at least one year boundary.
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

    @Test
    public void todayIsMarkedOnlyInItsOwnMonth() throws Exception {
        CalendarView view = new CalendarView(Host.app());
        // today is 31 January 2027, cell 34 of its month; in February 2027 that cell is 7 March
        Field today = CalendarView.class.getDeclaredField("mTodayDate");
        today.setAccessible(true);
        // The view keeps this Date as today; it is set by reflection because the view offers no
        // setter.
        today.set(view, new GregorianCalendar(2027, Calendar.JANUARY, 31).getTime());
        Calendar now = Calendar.getInstance();
        // Counts the months from the current month to January 2027; for example, June of the
        // previous year (MONTH 5) gives 12 - 5 = 7 forward steps.
        int months = (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(months); i++) {
            if (months > 0) {
                view.nextMonth();
            } else {
                view.previousMonth();
            }
        }
        // Row child 5 is the fifth week row, and cell 6 is its Sunday.
        TextView cell = (TextView) ((ViewGroup) view.getChildAt(5)).getChildAt(6);
        assertEquals("31", cell.getText().toString());
        // DKGRAY marks today's cell.
        assertEquals(Color.DKGRAY, ((ColorDrawable) cell.getBackground()).getColor());
        view.nextMonth();
        // The same TextView is reused for the next month and now shows 7 March: February 2027
        // starts on a Monday and has 28 days, so 34-0-28+1 = 7.
        assertEquals("7", cell.getText().toString());
        // Once the cell leaves today's month, its background goes back to BLACK.
        assertEquals(Color.BLACK, ((ColorDrawable) cell.getBackground()).getColor());
    }
}
