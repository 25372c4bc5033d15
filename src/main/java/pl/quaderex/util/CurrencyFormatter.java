package pl.quaderex.util;

import java.text.ParseException;

/**************************************************************************
 * Formater liczb zmiennoprzecinkowych do walut.
 * - konfigurowalny separator dziesiętny i liczba miejsc po przecinku
 * - grupowanie cyfr po trzy, oddzielanych twardą spacją
 * - uzyskanie wartości liczbowej z zapisu tekstowego
 *************************************************************************/
public class CurrencyFormatter
{
    private final char mDecimalSeparator;
    private final String mCurrency;
    private final int mPrecision;

    /**
     * @param currencySymbol - PLN, PV, zł
     * @param decimalSeparator - przecinek lub kropka
     * @param precision - liczba miejsc po przecinku (dla 0 będzie to liczba całkowita)
     */
    public CurrencyFormatter(String currencySymbol, char decimalSeparator, int precision)
    {
        mCurrency = currencySymbol;
        mDecimalSeparator = decimalSeparator;
        // A negative precision is treated as 0.
        mPrecision = precision < 0 ? 0 : precision;
    }

    /**
     * Renderowanie liczby w postaci "1 234 567,00".
     */
    private String format(float amount)
    {
        final StringBuffer sb = new StringBuffer();
        final String value = new java.math.BigDecimal(String.valueOf(amount)).toPlainString();
        int integerLength = value.indexOf('.');
        final int length = value.length();
        if (integerLength<0)
            integerLength = length;
        // The leading group holds integerLength%3 digits. For "1234567", groupLeft=1 gives
        // "1 234 567", with a non-breaking space between groups; none follows a leading minus sign.
        int groupLeft = integerLength%3;
        for (int i = 0; i < integerLength; i++)
        {
            if (groupLeft == 0)
            {
                if (i != 0 && value.charAt(i - 1) != '-')
                    sb.append((char) 0xA0);
                groupLeft = 3;
            }
            groupLeft--;
            sb.append(value.charAt(i));
        }
        if (integerLength<length)
        {
            // czy liczba ma część ułamkową (np. dla 30.0 część ułamkowa jest pomijana)
            float fraction = amount - (float) Math.floor(amount);
            if (mPrecision > 0 && Math.abs(fraction) > 0.0001)
            {
                sb.append(mDecimalSeparator);
                for (int i = integerLength + 1; i < length && i < integerLength + 1 + mPrecision; i++)
                    sb.append(value.charAt(i));
                // The fraction is padded to the precision, so ",5" becomes ",50" with precision 2.
                for (int i = length; i < integerLength + 1 + mPrecision; i++)
                    sb.append("0");
            }
        }
        return sb.toString();
    }

    public char getDecimalSeparator()
    {
        return mDecimalSeparator;
    }
    
    public String getCurrency()
    {
        return mCurrency;
    }

    // API

    /**
     * Formatowanie liczby do postaci "1 234 567,00 zł".
     */
    public String formatWithCurrency(float amount)
    {
        // A non-breaking space keeps the amount and the symbol on one line.
        return formatWithoutCurrency(amount) + (char) 0xA0 + mCurrency;
    }

    /**
     * Formatowanie liczby do postaci "1 234 567,00".
     */
    public String formatWithoutCurrency(float amount)
    {
        return format(amount);
    }

    /**
     * Czy ten tekst jest poprawnym zapisem liczby w formacie "1 234 567,00".
     * 
     * @param text np. "22,".
     * @return true, jeśli poprawnym zapisem liczby.
     */
    public boolean isValid(String text)
    {
        // A null text throws a NullPointerException.
        int len = text.length();
        int p = text.indexOf(mDecimalSeparator);
        // Rejects the text if any separator is present when precision is 0, or if there are too
        // many digits after it. With precision 2, "22,5" and "22," pass and "22,555" fails.
        if (p>=0 && (mPrecision<=0 || (len-p)>(mPrecision+1)))
            return false;
        boolean separator = false;
        for (int i=0; i<len; i++)
        {
            char ch = text.charAt(i);
            if (ch == mDecimalSeparator)
            {
                if (separator)
                    return false;
                else
                    separator = true;
                continue;
            }
            switch (ch)
            {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                // Ordinary and non-breaking spaces are allowed anywhere as group separators; the
                // empty string counts as valid.
                case ' ':
                case (char) 0xA0:
                    continue;
            }
            return false;
        }
        return true;
    }

    /**
     * @param text np. "1 234 567,00"
     */
    public float getValue(String text) throws ParseException
    {
        // zamiana separatora na kropkę i usunięcie spacji
        text = text.replace(mDecimalSeparator, '.');
        // Example: "1 234,50" becomes "1234.50", which is read as 1234.5.
        text = text.replace(" ", "");
        text = text.replace("\u00a0", "");
        float ret;
        try
        {
            ret = Float.parseFloat(text);
        }
        catch (Exception e)
        {
            // np. kropka bez liczb '.' itp
            ret = 0;
        }
        return ret;
    }
}
