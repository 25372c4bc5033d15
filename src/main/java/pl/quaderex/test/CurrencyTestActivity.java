package pl.quaderex.test;

import android.app.Activity;
import android.os.Bundle;

import pl.quaderex.R;
import pl.quaderex.util.CurrencyFormatter;
import pl.quaderex.widget.CurrencyEditText;

/**
 * Test waluty.
 */
public class CurrencyTestActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency);

        // waluta w postaci "zł" lub "PLN" zostanie potem dodana do tekstu. ',' to separator dziesiętny, który zobaczy
        // użytkownik. Ostatni parametr oznacza liczbę miejsc po przecinku (np. "0,00" dla 2) lub zero (np. "0" dla 0).

        final CurrencyEditText currencyEditText2 = (CurrencyEditText) findViewById(R.id.currency_edit2);
        currencyEditText2.setCurrencyFormatter(new CurrencyFormatter("z\u0142", ',', 2));

        final CurrencyEditText currencyEditText3 = (CurrencyEditText) findViewById(R.id.currency_edit3);
        // Precision 0 makes the formatter reject any text containing a comma, so this field takes
        // whole amounts only.
        currencyEditText3.setCurrencyFormatter(new CurrencyFormatter("PLN", ',', 0));
    }
}
