package pl.quaderex.test;

import android.app.Activity;
import android.os.Bundle;

import pl.quaderex.R;

/**
 * Test kalendarza.
 */
public class CalendarTestActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // R.id.calendar_view w tym layoucie to pl.quaderex.widget.CalendarView.
        setContentView(R.layout.calendar);
    }
}
