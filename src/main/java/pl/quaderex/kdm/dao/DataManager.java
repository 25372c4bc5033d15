/*
 * Holds the agenda events and speakers in static fields shared by the whole app, along with the
 * language they were loaded for. Callers check needReload, call loadData to refill both lists,
 * then look items up by id. Event resolves its speakers through this lookup.
 */
package pl.quaderex.kdm.dao;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.quaderex.kdm.QuadeRexApp;

public class DataManager {
	
	// events & speakers
	private static List<Event> mEvents;
	private static List<Speaker> mSpeakers;
	
	private static String sLang;
	
	public static boolean isLoaded() {
		return mEvents != null && mSpeakers != null;
	}
	
	
	public static String getLanguage() {
		return sLang;
	}
	
	/**
	 * Any locale language other than Polish maps to English. For example, "de" gives "en", while
	 * "pl" is returned as the locale reports it.
	 */
	public static String getDefaultLanguage() {
		String lang = Locale.getDefault().getLanguage();
		if (lang != null && !lang.equalsIgnoreCase("pl"))
			lang = "en";
		return lang;
	}
	
	public static boolean needReload() {

		final String lang = getDefaultLanguage();
		// Nothing loaded yet, or a changed device language, forces a reload regardless of network
		// or cache.
		if (!isLoaded() || !lang.equalsIgnoreCase(sLang)) {
			return true;
		}
		
		File file = new File(XmlParserHelper.getAgendaFileName(lang));
		// Without a network connection or a cached file, the age is not checked and the current
		// data is kept.
		if (QuadeRexApp.getContext().isNetwokConnectionAvailable() && file.exists()) {

			long nowTime = Calendar.getInstance().getTimeInMillis();
	
			long dateTime = file.lastModified();
	
			// reload when the cached file is older than 3 hours
			if (nowTime > XmlParserHelper.VALID_TIME + dateTime) {
				return true;
			}
		}
		
		return false;
		
	}
	
	public static void loadData() {
		// Set before loading, so needReload compares against this language even if loading returns
		// null.
		sLang = getDefaultLanguage();
		

		Event.clearPaths();
		mEvents = XmlParserHelper.loadEvents(sLang);
		if (mEvents != null) {
			// Collections.sort is stable, so events with equal dates keep their file order.
			Collections.sort(mEvents, new Comparator<Event>() {
				@Override
				public int compare(Event lhs, Event rhs) {
					final Date d1 = lhs.getDate();
					final Date d2 = rhs.getDate();
					if (d1 != null && d2 != null) return d1.compareTo(d2);
					return 0;
				}
			});
		}
		
		mSpeakers = XmlParserHelper.loadSpeakers(sLang);
	}
	
	
	/*
	 * EVENTS
	 */
	
	public static List<Event> getEvents() {
		return mEvents;
	}

	/**
	 * A linear scan returns the first matching id, or null when nothing matches or nothing is
	 * loaded.
	 */
	public static Event getEventById(int eventId) {
		if (mEvents != null) {
			for (Event event: mEvents) {
				if (event.getId() == eventId) {
					return event;
				}
			}
		}
		return null;
	}
	
	
	/*
	 * SPEAKERS
	 */
	
	public static List<Speaker> getSpeakers() {
		return mSpeakers;
	}
	
	public static Speaker getSpeakerById(int speakerId) {
		if (mSpeakers != null) {
			for (Speaker speaker: mSpeakers) {
				if (speaker.getId() == speakerId) {
					return speaker;
				}
			}
		}
		return null;
	}
	
}
