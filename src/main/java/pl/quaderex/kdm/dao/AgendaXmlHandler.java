/*
 * Parses an agenda XML stream into a list of Event objects with a SAX handler. parseEvents builds
 * a namespace-aware reader and feeds it this handler. startElement clears the shared text buffer
 * and raises a per-element flag, characters collects text, and endElement converts that text and
 * stores it on the event being built. The flags enforce the nesting: each field element must sit
 * inside an event, and each event inside events. The finished list is read back with getEvents
 * once parsing ends.
 */
package pl.quaderex.kdm.dao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AgendaXmlHandler extends DefaultHandler {
	
	private static final String TAG = "AgendaXmlHandler";
	
	private static final String TAG_EVENTS = "events";
	private static final String TAG_EVENT = "event";
	private static final String TAG_ID = "id";
	private static final String TAG_TOPIC = "topic";
	private static final String TAG_DAY_NAME = "day_name";
	private static final String TAG_DATE = "date";
	private static final String TAG_TIME = "time";
	private static final String TAG_LOCATION = "location";
	private static final String TAG_URL = "url";
	private static final String TAG_SPEAKER1 = "speaker_id";
	private static final String TAG_SPEAKER2 = "speaker_2_id";
	private static final String TAG_LANGUAGE = "speaker_language";
	private static final String TAG_TRANSLATION = "speaker_translation";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_PATH = "path";
	
	private boolean mEventsTag;
	private boolean mEventTag;
	private boolean mIdTag;
	private boolean mDateTag;
	private boolean mTimeTag;
	private boolean mTopicTag;
	private boolean mSpeaker1IdTag;
	private boolean mSpeaker2IdTag;
	private boolean mTranslationTag;
	private boolean mLanguageTag;
	private boolean mDescriptionTag;
	private boolean mPathTag;
	private boolean mLocationTag;
	
	/**
	 * Shared by all callbacks: it is cleared at every start tag and read at every end tag, so for
	 * a leaf element it holds exactly that element's text.
	 */
	private final StringBuffer mStringBuffer = new StringBuffer();
	
	private List<Event> mEvents;
	private Event mEvent;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// End tags never clear the buffer. Only leaf element values are used, so clearing on start
		// is enough.
		mStringBuffer.setLength(0);
		
		// Elements not named in this chain, along with url and day_name, change no state in either
		// callback.
		if (TAG_URL.equals(localName)) {
			// ignored
		} else if (TAG_LOCATION.equals(localName)) {
			// event -> location
			if (!mEventTag) throw new RuntimeException();
			// A field flag is cleared at its end tag, so a repeated sibling such as two location
			// elements passes, while an element opened inside itself throws.
			if (mLocationTag) throw new RuntimeException();
			mLocationTag = true;
			
		} else if (TAG_PATH.equals(localName)) {
			
			// event -> path
			if (!mEventTag) throw new RuntimeException();
			if (mPathTag) throw new RuntimeException();
			mPathTag = true;
			
		} else if (TAG_DESCRIPTION.equals(localName)) {
			
			// event -> description
			if (!mEventTag) throw new RuntimeException();
			if (mDescriptionTag) throw new RuntimeException();
			mDescriptionTag = true;
			
		} else if (TAG_TRANSLATION.equals(localName)) {
			
			// event -> speaker_translation
			if (!mEventTag) throw new RuntimeException();
			if (mTranslationTag) throw new RuntimeException();
			mTranslationTag = true;
			
		} else if (TAG_LANGUAGE.equals(localName)) {
			
			// event -> speaker_language
			if (!mEventTag) throw new RuntimeException();
			if (mLanguageTag) throw new RuntimeException();
			mLanguageTag = true;
			
		} else if (TAG_SPEAKER2.equals(localName)) {
			
			// event -> speaker_2_id
			if (!mEventTag) throw new RuntimeException();
			if (mSpeaker2IdTag) throw new RuntimeException();
			mSpeaker2IdTag = true;
			
		} else if (TAG_SPEAKER1.equals(localName)) {
			
			// event -> speaker_id
			if (!mEventTag) throw new RuntimeException();
			if (mSpeaker1IdTag) throw new RuntimeException();
			mSpeaker1IdTag = true;
			
		} else if (TAG_TIME.equals(localName)) {
			
			// event -> time
			if (!mEventTag) throw new RuntimeException();
			if (mTimeTag) throw new RuntimeException();
			mTimeTag = true;
			
		} else if (TAG_DATE.equals(localName)) {
			
			// event -> date
			if (!mEventTag) throw new RuntimeException();
			if (mDateTag) throw new RuntimeException();
			mDateTag = true;
			
		} else if (TAG_DAY_NAME.equals(localName)) {
			// ignored
		} else if (TAG_TOPIC.equals(localName)) {
			
			// event -> topic
			if (!mEventTag) throw new RuntimeException();
			if (mTopicTag) throw new RuntimeException();
			mTopicTag = true;
			
		} else if (TAG_ID.equals(localName)) {
			
			// event -> id
			if (!mEventTag) throw new RuntimeException();
			if (mIdTag) throw new RuntimeException();
			mIdTag = true;
			
		} else if (TAG_EVENT.equals(localName)) {
			
			// events -> event // repeatable
			if (!mEventsTag) throw new RuntimeException();
			// A nested event throws. Sibling events are allowed because the flag is cleared when
			// each event ends.
			if (mEventTag) throw new RuntimeException();
			mEventTag = true;
			// Field elements write into this object until the matching end tag appends it to the
			// list.
			mEvent = new Event();
			
		} else if (TAG_EVENTS.equals(localName)) {
			
			// events
			if (mEventsTag) throw new RuntimeException();
			mEventsTag = true;
			// The list exists only once an events element starts, so getEvents returns null for a
			// document without one.
			mEvents = new ArrayList<Event>();
		}
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		// SAX may split one text node across several calls, so chunks are appended rather than
		// assigned.
		mStringBuffer.append(chars, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = mStringBuffer.toString();
		
		if (TAG_URL.equals(localName)) {
			// ignored
		} else if (TAG_LOCATION.equals(localName)) {
			mLocationTag = false;
			
			// The text is trimmed, e.g. " Hall " gives "Hall". Blank values leave the field unset.
			if (value.trim().length() > 0)
				mEvent.setLocation(value.trim());
			
		} else if (TAG_PATH.equals(localName)) {
			mPathTag = false;
			
			if (value.trim().length() > 0)
				mEvent.setPath(value.trim());
			
		} else if (TAG_DESCRIPTION.equals(localName)) {
			mDescriptionTag = false;
			
			if (value.trim().length() > 0)
				mEvent.setDescription(value.trim());
			
		} else if (TAG_TRANSLATION.equals(localName)) {
			mTranslationTag = false;
			
		} else if (TAG_LANGUAGE.equals(localName)) {
			mLanguageTag = false;
			
		} else if (TAG_SPEAKER2.equals(localName)) {
			mSpeaker2IdTag = false;
			
			// -1 is passed as the fallback when the text does not parse. The Event later resolves
			// its speaker lazily by whatever id is stored here.
			mEvent.setSpeaker2Id(XmlParserHelper.parseInt(value, -1));
			
		} else if (TAG_SPEAKER1.equals(localName)) {
			mSpeaker1IdTag = false;
			
			mEvent.setSpeaker1Id(XmlParserHelper.parseInt(value, -1));
			
		} else if (TAG_TIME.equals(localName)) {
			mTimeTag = false;
			
			// Time and date write separate fields of the event's Date, so their order in the XML
			// does not matter. A null result leaves the earlier value, as Event.setTime ignores
			// null.
			mEvent.setTime(XmlParserHelper.parseTime(value, null));
		
		} else if (TAG_DATE.equals(localName)) {
			mDateTag = false;
			
			// If no parsable date arrives, the event keeps the calendar date its Date object was
			// created with, which is when the event start tag was read.
			mEvent.setDate(XmlParserHelper.parseDate(value, null));
			
		} else if (TAG_DAY_NAME.equals(localName)) {
			// ignored
		} else if (TAG_TOPIC.equals(localName)) {
			mTopicTag = false;
			
			if (value.trim().length() > 0)
				mEvent.setTopic(value.trim());
			
		} else if (TAG_ID.equals(localName)) {
			mIdTag = false;
			
			mEvent.setId(XmlParserHelper.parseInt(value, -1));
			
		} else if (TAG_EVENT.equals(localName)) {
			mEventTag = false;
			
			// Appends the finished event in document order and drops the reference until the next
			// event starts.
			if (mEvent != null) {
				mEvents.add(mEvent);
				mEvent = null;
			}
			
		} else if (TAG_EVENTS.equals(localName)) {
			mEventsTag = false;
			
		}
		
	}

	public List<Event> getEvents() {
		return mEvents;
	}
	
	/**
	 * A fresh handler per call keeps flags and the list from carrying over between parses.
	 */
	public static List<Event> parseEvents(InputStream is) throws Exception {
		
		AgendaXmlHandler contentHandler = new AgendaXmlHandler();
		
		try {
			// prepare parser objects
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler reads localName
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			xr.setContentHandler(contentHandler);
			
			InputSource input = new InputSource(is);
			xr.parse(input);
			
			// Structure violations thrown as RuntimeException by startElement surface here,
			// through parse.
			return contentHandler.getEvents();
			
		} catch (Exception e) {
			// Rethrows unchanged, so callers see parser, IO and structure errors exactly as they
			// were raised.
			throw e;
		}
		
	}
	
}
