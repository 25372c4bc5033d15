/*
 * Loads conference agenda events and speaker lists for a language, reading a cached XML file from
 * app storage first and downloading from a language-chosen URL when the cache is unusable.
 * Downloaded text is parsed by the handler classes and its bytes are written back to the cache
 * path for the next call. While a network connection is available, a cache older than VALID_TIME
 * counts as stale, but offline any existing file is read whatever its age. The remaining helpers
 * parse XML values leniently, logging and returning the caller's default on bad input.
 */
package pl.quaderex.kdm.dao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.quaderex.kdm.QuadeRexApp;
import pl.quaderex.log.Log;
import pl.quaderex.util.AndroidUtils;

public class XmlParserHelper {

	// how long a cached file stays fresh while online, in milliseconds (3 hours)
	public final static int VALID_TIME = 10800000;

	/**
	 * Shared by parseDate and formatDate, so a date written with formatDate can be read back by
	 * parseDate.
	 */
	private final static DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * kk is the 1-24 hour field, so "09:30" parses to 09:30 on 1 January 1970 in the default time
	 * zone; only the time part is meaningful.
	 */
	private final static DateFormat mTimeFormat = new SimpleDateFormat("kk:mm");

	public static String getAgendaFileName(String language){
		return AndroidUtils.getAppDir(QuadeRexApp.getContext()) + "/data/agenda_"+language+".xml";
	}

	public static String getSpeakersFileName(String language){
		return AndroidUtils.getAppDir(QuadeRexApp.getContext()) + "/data/speakers_"+language+".xml";
	}

	public static String getAgendaUrl(String language){
		// Only a prefix of "pl" or "PL" picks the Polish feed, so "pl_PL" goes there while "Pl",
		// "en" or null fall through to the English one.
		return language != null && (language.startsWith("pl") || language.startsWith("PL")) ? "http://events-pl.example/xml/agenda/" : "http://events-en.example/xml/agenda/";
	}

	private static String getSpeakersUrl(String language){
		return language != null && (language.startsWith("pl") || language.startsWith("PL")) ? "http://events-pl.example/xml/speakers/" : "http://events-en.example/xml/speakers/";
	}

	public static List<Event> loadEvents(String language){
		List<Event> res = null;
		try {
			res = loadEventsFromFile(language);
		} catch (Exception e) {
			Log.e(e);
		}
		// A null here means either a stale cache or a read or parse error such as a missing file;
		// if the download also fails, the caller gets null.
		if(res == null){
			try {
				res = loadEventsFromWebServiceAndSave(language, true);
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return res;
	}

	private static List<Event> loadEventsFromFile(String language) throws Exception{
		File agendaFile = new File(getAgendaFileName(language));
		// Freshness is checked only when online, so a device without network keeps using an old
		// cache rather than getting nothing.
		if(QuadeRexApp.getContext().isNetwokConnectionAvailable() && agendaFile.exists()){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long loadTime = agendaFile.lastModified();
			// For example, a file last modified at time T is still used at T plus 3 hours but is
			// rejected 1 ms later.
			if(currentTime > loadTime + XmlParserHelper.VALID_TIME){
				return null;
			}
		}
		List<Event> res = null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(agendaFile));
			res = AgendaXmlHandler.parseEvents(is);
		} catch (Exception e) {
			throw e;
		} finally{
			if(is != null){try{is.close();}catch (IOException e) {}}
		}
		return res;
	}

	private static List<Event> loadEventsFromWebServiceAndSave(String language, boolean save) throws Exception{
		List<Event> res = null;
		InputStream is = null;
		try {
			String data = loadData(getAgendaUrl(language));
			is = new ByteArrayInputStream(data.getBytes());
			if(save){
				// The mark covers the whole byte array, so reset after parsing rewinds to the
				// first byte and the saved file holds the full document.
				is.mark(is.available());
			}
			res = AgendaXmlHandler.parseEvents(is);
			if(save){
				is.reset();
				try {
					// A failed save is only logged, so the freshly parsed list is still returned.
					saveInputStream(is, getAgendaFileName(language));
				} catch (Exception e) {
					Log.e(e);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally{
			if(is != null){try{is.close();}catch (IOException e) {}}
		}
		return res;
	}

	public static List<Speaker> loadSpeakers(String language){
		List<Speaker> res = null;
		try {
			res = loadSpeakersFromFile(language);
		} catch (Exception e) {
			Log.e(e);
		}
		// Same cache-then-download order and null handling as loadEvents, using the speakers file
		// and URL.
		if(res == null){
			try {
				res = loadSpeakersFromWebServiceAndSave(language, true);
			} catch (Exception e) {
				Log.e(e);
			}
		}
		return res;
	}

	private static List<Speaker> loadSpeakersFromFile(String language) throws Exception{
		File speakersFile = new File(getSpeakersFileName(language));
		// Same freshness rule as the agenda cache, applied to the speakers file.
		if(QuadeRexApp.getContext().isNetwokConnectionAvailable() && speakersFile.exists()){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long loadTime = speakersFile.lastModified();
			if(currentTime > loadTime + XmlParserHelper.VALID_TIME){
				return null;
			}
		}
		List<Speaker> res = null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(speakersFile));
			res = SpeakersXmlHandler.parseSpeaksers(is);
		} catch (Exception e) {
			throw e;
		} finally{
			if(is != null){try{is.close();}catch (IOException e) {}}
		}
		return res;
	}
	private static List<Speaker> loadSpeakersFromWebServiceAndSave(String language, boolean save) throws Exception{
		List<Speaker> res = null;
		InputStream is = null;
		try {
			String data = loadData(getSpeakersUrl(language));
			is = new ByteArrayInputStream(data.getBytes());
			if(save){
				is.mark(is.available());
			}
			res = SpeakersXmlHandler.parseSpeaksers(is);
			if(save){
				is.reset();
				try {
					saveInputStream(is, getSpeakersFileName(language));
				} catch (Exception e) {
					Log.e(e);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally{
			if(is != null){try{is.close();}catch (IOException e) {}}
		}
		return res;
	}

	public static Date parseDate(String src, Date def){
		// Any failure, including a null src, leaves the caller's default in place.
		Date res = def;
		try {
			res = mDateFormat.parse(src);
		} catch (Exception e) {
			Log.v("parseDate \""+src+"\" error: returning default");
		}
		return res;
	}

	public static Date parseTime(String src, Date def){
		Date res = def;
		try {
			res = mTimeFormat.parse(src);
		} catch (Exception e) {
			Log.v("parseTime \""+src+"\" error: returning default");
		}
		return res;
	}

	public static int parseInt(String src, int def){
		int res = def;
		try {
			// A null or non-numeric string such as "12a" throws and yields def.
			res = Integer.parseInt(src);
		} catch (Exception e) {
			Log.v("parseInt \""+src+"\" error: returning default");
		}
		return res;
	}

	public static float parseFloat(String src, float def){
		float res = def;
		try {
			res = Float.parseFloat(src);
		} catch (Exception e) {
			Log.v("parseFloat \""+src+"\" error: returning default");
		}
		return res;
	}

	public static char parseChar(String src, char def){
		char res = def;
		try {
			// An empty or null string throws, so def is returned instead of a character.
			res = src.charAt(0);
		} catch (Exception e) {
			Log.v("parseChar \""+src+"\" error: returning default");
		}
		return res;
	}

	public static boolean parseBoolean(String src, boolean def){
		boolean res = def;
		try {
			// A single t, T, f or F is read as a boolean directly; longer strings go to
			// Boolean.parseBoolean, which gives false for anything but a case-insensitive "true",
			// so "yes" yields false, not def. Only a null src reaches the default.
			if(src.length() == 1){
				char ch = src.charAt(0);
				if(ch == 't' || ch == 'T'){
					return true;
				}
				if(ch == 'f' || ch == 'F'){
					return false;
				}
			}
			res = Boolean.parseBoolean(src);
		} catch (Exception e) {
			Log.v("parseBoolean \""+src+"\" error: returning default");
		}
		return res;
	}

	public static String formatDate(Date src){
		return mDateFormat.format(src);
	}

	private static void saveInputStream(InputStream is, String path) throws Exception{
		OutputStream os = null;
		boolean failed = false;
		File tmpFile = new File(path);
		// Creates the data directory on first save so the FileOutputStream can open the cache
		// path.
		tmpFile.getParentFile().mkdirs();
		try{
			os = new BufferedOutputStream(new FileOutputStream(tmpFile), 8192);
			int read;
			byte buffer[] = new byte[8192];
			// The loop ends when read returns -1 at the end of the stream.
			while((read = is.read(buffer)) > 0){
				os.write(buffer, 0, read);
			}
			os.flush();
		}catch (Exception e) {
			failed = true;
			throw e;
		}finally{
			if(os != null){
				try{
					os.close();
				}catch (IOException e) {}
			}
			// Deleting a partly written cache keeps the next file load from parsing a truncated
			// document; the missing file then sends loading back to the download.
			if(failed){
				tmpFile.delete();
			}
		}
	}

	/**
	 * Fetches the whole response body into memory as one string; both web loaders call it before
	 * parsing.
	 */
	private static String loadData(String link) throws Exception{
		StringBuffer content = new StringBuffer();
		URL u = new URL(link);
		BufferedReader br = null;
		try {
			// readLine drops line terminators, so each line is given back a '\n' and text that spans
			// lines keeps its breaks. Decoding here and getBytes() in the callers both use the
			// platform default charset.
			br = new BufferedReader(new InputStreamReader(u.openStream()), 1024);
			String line;
			while ((line = br.readLine()) != null)
				content.append(line).append('\n');
		} catch (Exception e) {
			throw e;
		}finally{
			if(br != null){
				// Closing the reader also closes the URL stream it wraps.
				br.close();
			}
		}
		return content.toString();
	}

}
