/*
 * Integer codes for two languages: 0 for PL and 1 for EN.
 */
package pl.quaderex.kdm.dao;

public class Language {
	
	public static final int LANGUAGE_PL = 0;
	public static final int LANGUAGE_EN = 1;
	
}
