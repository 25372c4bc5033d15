/*
 * Tests CurrencyFormatter, built from a currency symbol, a decimal separator and a precision. On
 * output it groups thousands with no-break spaces and pads the fraction to the precision. It omits
 * the fraction for whole amounts and puts the symbol after a no-break space. isValid accepts
 * digits, plain or no-break spaces and at most one separator followed by at most precision digits.
 * getValue reads a string back while ignoring the spaces.
 */
package pl.quaderex.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class CurrencyFormatterTest {

    /**
     * The formatter emits this no-break space; plain spaces are accepted only on input.
     */
    static final String NBSP = "\u00a0";

    @Test
    public void formatsReadsAndChecksAmounts() throws Exception {
        CurrencyFormatter zloty = new CurrencyFormatter("z\u0142", ',', 2);
        assertEquals("1" + NBSP + "234,50" + NBSP + "z\u0142", zloty.formatWithCurrency(1234.5f));
        assertEquals("1" + NBSP + "234,50", zloty.formatWithoutCurrency(1234.5f));
        // A plain space and a single decimal digit are both allowed here.
        assertTrue(zloty.isValid("1 234,5"));
        assertFalse(zloty.isValid("12a"));
        assertEquals(1234.5f, zloty.getValue("1" + NBSP + "234,50"), 0f);
    }

    @Test
    public void groupsOfThreeDigitsAndTwoDecimalsPadded() {
        CurrencyFormatter zloty = new CurrencyFormatter("z\u0142", ',', 2);
        assertEquals("999", zloty.formatWithoutCurrency(999f));
        assertEquals("1" + NBSP + "000", zloty.formatWithoutCurrency(1000f));
        assertEquals("123" + NBSP + "456", zloty.formatWithoutCurrency(123456f));
        assertEquals("1" + NBSP + "234" + NBSP + "567", zloty.formatWithoutCurrency(1234567f));
        assertEquals("12" + NBSP + "345" + NBSP + "678", zloty.formatWithoutCurrency(12345678f));
        // Whole amounts print with no fraction (30 gives "30"), while 0.5 is padded to "0,50".
        assertEquals("30", zloty.formatWithoutCurrency(30f));
        assertEquals("0,50", zloty.formatWithoutCurrency(0.5f));
        assertEquals("12,25", zloty.formatWithoutCurrency(12.25f));
        assertEquals("2.50" + NBSP + "PV", new CurrencyFormatter("PV", '.', 2).formatWithCurrency(2.5f));
        // the fraction follows the precision
        assertEquals("12", new CurrencyFormatter("PLN", ',', 0).formatWithoutCurrency(12.5f));
        assertEquals("1,500", new CurrencyFormatter("PLN", ',', 3).formatWithoutCurrency(1.5f));
    }

    @Test
    public void validityRulesAndValues() throws Exception {
        CurrencyFormatter two = new CurrencyFormatter("z\u0142", ',', 2);
        // An empty string and a trailing separator are both valid, so a field being typed into
        // never fails halfway.
        assertTrue(two.isValid(""));
        assertTrue(two.isValid("22,"));
        assertTrue(two.isValid("1" + NBSP + "2 3,45"));
        // Three decimals are more than the precision of 2.
        assertFalse(two.isValid("22,555"));
        assertFalse(two.isValid("1,2,3"));
        // '.' is rejected because this formatter's separator is ','.
        assertFalse(two.isValid("22.5"));
        assertFalse(two.isValid("-5"));
        // A negative precision acts as no fraction: a separator is rejected and 10 prints as "10".
        CurrencyFormatter whole = new CurrencyFormatter("PLN", ',', -3);
        assertTrue(whole.isValid("1 000"));
        assertFalse(whole.isValid("10,"));
        assertEquals("10", whole.formatWithoutCurrency(10f));

        // Both a lone separator and an empty string read as 0.
        assertEquals(0f, two.getValue(","), 0f);
        assertEquals(0f, two.getValue(""), 0f);
        // Spaces between digits are dropped, so "1 2,5" reads as 12.5.
        assertEquals(12.5f, two.getValue("1 2,5"), 0f);
    }
}
