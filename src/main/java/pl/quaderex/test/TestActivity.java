/*
 * Main test screen. Both buttons share one click listener, which checks the clicked view's id and
 * starts the currency or calendar test activity with an explicit Intent.
 */
package pl.quaderex.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pl.quaderex.R;

/**
 * Główna Activity testowa.
 */
public class TestActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        findViewById(R.id.btn_currency).setOnClickListener(mOnBtnClickListener);
        findViewById(R.id.btn_calendar).setOnClickListener(mOnBtnClickListener);
    }

    private final View.OnClickListener mOnBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The ids are compared with if/else. A click from any view other than these two
            // buttons does nothing.
            final int id = v.getId();
            if (id == R.id.btn_currency)
                currencyTest();
            else if (id == R.id.btn_calendar)
                calendarTest();
        }
    };

    protected void currencyTest()
    {
        final Intent intent = new Intent(this, CurrencyTestActivity.class);
        startActivity(intent);
    }

    protected void calendarTest()
    {
        final Intent intent = new Intent(this, CalendarTestActivity.class);
        startActivity(intent);
    }
}
