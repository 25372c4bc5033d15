/*
 * Builds a list of Speaker objects from a speakers XML document with SAX. parseSpeaksers sets up a
 * namespace-aware reader, turning off external entities where the reader allows it, and returns
 * the handler's list once parsing ends. startElement clears the shared text buffer and raises one
 * flag per open element, checking nesting on the way. characters only collects text. endElement
 * lowers the flag and turns the collected text into a field of the current Speaker, then appends
 * the speaker when its element closes.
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

public class SpeakersXmlHandler extends DefaultHandler {
	
	private static final String TAG = SpeakersXmlHandler.class.getSimpleName();
	
	private static final String TAG_SPEAKERS = "speakers";
	private static final String TAG_DAY_NAME = "day_name";
	private static final String TAG_SPEAKER = "speaker";
	private static final String TAG_ID = "id";
	private static final String TAG_LANGUAGE = "language";
	private static final String TAG_TRANSLATION = "translation";
	private static final String TAG_SPECIAL = "special";
	private static final String TAG_NAME = "name";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_BIO = "bio";
	private static final String TAG_POSITION = "position";
	private static final String TAG_COMPANY = "company";
	private static final String TAG_AVATAR = "avatar";
	private static final String TAG_THUMBNAIL = "thumbnail";

	private static final String TAG_TIME = "time";
	private static final String TAG_DATE = "date";
	
	/**
	 * Each flag is true between its element's start and end tags; startElement uses them to check
	 * nesting and to reject an element opened again before it closed.
	 */
	private boolean mSpeakersTag;
	private boolean mSpeakerTag;
	private boolean mLanguageTag;
	private boolean mIdTag;
	private boolean mTranslationTag;
	private boolean mSpecialTag;
	private boolean mNameTag;
	private boolean mCountryTag;
	private boolean mBioTag;
	private boolean mPositionTag;
	private boolean mCompanyTag;
	private boolean mAvatarTag;
	private boolean mThumbnailTag;
	
	/**
	 * The speaker being filled, replaced by a fresh object at each speaker start tag.
	 */
	private Speaker mSpeaker;
	/**
	 * Created only at the speakers start tag, so it stays null for a document without that
	 * element.
	 */
	private List<Speaker> mSpeakers;

	/**
	 * Text can reach characters() in several chunks, so it is gathered here and read once at the
	 * end tag.
	 */
	private final StringBuffer mStringBuffer = new StringBuffer();
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Clearing at every start tag means an end tag sees only the text after the most recent
		// start tag; for "<name>Anna</name>" the buffer holds "Anna" when name closes.
		mStringBuffer.setLength(0);

		// time, day_name and date raise no flag and are not checked, though they still clear the
		// buffer above; any other unknown element falls through every branch and is ignored the
		// same way.
		if (TAG_TIME.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DAY_NAME.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DATE.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DAY_NAME.equals(localName)) {
			// nic nie rób!
		} else if (TAG_THUMBNAIL.equals(localName)) {
			// Each field element must sit inside an open speaker and must not already be open;
			// e.g. a name directly under speakers throws RuntimeException, which ends the parse.
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mThumbnailTag == true ) throw new RuntimeException();
			mThumbnailTag = true;
		} else if (TAG_AVATAR.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mAvatarTag == true ) throw new RuntimeException();
			mAvatarTag = true;
		} else if (TAG_COMPANY.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mCompanyTag == true ) throw new RuntimeException();
			mCompanyTag = true;
		} else if (TAG_POSITION.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mPositionTag == true ) throw new RuntimeException();
			mPositionTag = true;
		} else if (TAG_BIO.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mBioTag == true ) throw new RuntimeException();
			mBioTag = true;
		} else if (TAG_COUNTRY.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mCountryTag == true ) throw new RuntimeException();
			mCountryTag = true;
		} else if (TAG_SPECIAL.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mSpecialTag == true ) throw new RuntimeException();
			mSpecialTag = true;
		} else if (TAG_NAME.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mNameTag == true ) throw new RuntimeException();
			mNameTag = true;
		} else if (TAG_TRANSLATION.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mTranslationTag == true ) throw new RuntimeException();
			mTranslationTag = true;
		} else if (TAG_LANGUAGE.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mLanguageTag == true ) throw new RuntimeException();
			mLanguageTag = true;
		} else if (TAG_ID.equals(localName)) {
			if ( mSpeakerTag == false ) throw new RuntimeException();
			if ( mIdTag == true ) throw new RuntimeException();
			mIdTag = true;
		} else if (TAG_SPEAKER.equals(localName)) {
			// A speaker is allowed only inside speakers and cannot nest inside another speaker.
			if ( mSpeakersTag == false ) throw new RuntimeException();
			if ( mSpeakerTag == true ) throw new RuntimeException();
			mSpeakerTag = true;
			mSpeaker = new Speaker();
		} else if (TAG_SPEAKERS.equals(localName)) {
			// A second speakers opened inside the first throws; otherwise a new empty list is
			// started.
			if ( mSpeakersTag == true ) throw new RuntimeException();
			mSpeakersTag = true;
			mSpeakers = new ArrayList<Speaker>();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text is appended whatever flag is set; all conversion happens in endElement.
		mStringBuffer.append(ch, start, length);
		
		if ( mThumbnailTag ) {
			
		} else if ( mAvatarTag ) {
			
		} else if ( mCompanyTag ) {
			
		} else if ( mPositionTag ) {
			
		} else if ( mBioTag ) {
			
		} else if ( mCountryTag ) {
			
		} else if ( mSpecialTag ) {
			
		} else if ( mNameTag ) {
			
		} else if ( mTranslationTag ) {
			
		} else if ( mLanguageTag ) {
			
		} else if ( mIdTag ) {
			
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		// Ignored elements skip the buffer; every other end tag reads it below.
		if (TAG_TIME.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DAY_NAME.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DATE.equals(localName)) {
			// nic nie rób!
		} else if (TAG_DAY_NAME.equals(localName)) {
			// nic nie rób!
		} else {
			String buffer = mStringBuffer.toString();
			
			if (TAG_THUMBNAIL.equals(localName)) {
				mThumbnailTag = false;
				// The text is trimmed, e.g. " Anna " gives "Anna". Blank text leaves the field unset
				// (null).
				if ( buffer.trim().length() > 0 ) mSpeaker.setThumbnail(buffer.trim());
			} else if (TAG_AVATAR.equals(localName)) {
				mAvatarTag = false;
				if ( buffer.trim().length() > 0 ) mSpeaker.setAvatar(buffer.trim());
			} else if (TAG_COMPANY.equals(localName)) {
				mCompanyTag = false;
				if ( buffer.trim().length() > 0 ) mSpeaker.setCompany(buffer.trim());
			} else if (TAG_POSITION.equals(localName)) {
				mPositionTag = false;
				if ( buffer.trim().length() > 0 ) mSpeaker.setPosition(buffer.trim());
			} else if (TAG_BIO.equals(localName)) {
				mBioTag = false;
				if ( buffer.trim().length() > 0 ) mSpeaker.setDescription(buffer.trim());
			} else if (TAG_COUNTRY.equals(localName)) {
				mCountryTag = false;
				// <country>Austria</country>
				if ( buffer.trim().length() > 0 ) mSpeaker.setCountry(buffer.trim());
			} else if (TAG_SPECIAL.equals(localName)) {
				// Unlike the text fields, special, translation and id pass the whole untrimmed
				// buffer to XmlParserHelper, with a fallback of false, false and -1.
				mSpecialTag = false;
				// <special>1</special>
				mSpeaker.setSpecial(XmlParserHelper.parseBoolean(buffer, false));
			} else if (TAG_NAME.equals(localName)) {
				mNameTag = false;
				if ( buffer.trim().length() > 0 ) mSpeaker.setName(buffer.trim());
			} else if (TAG_TRANSLATION.equals(localName)) {
				mTranslationTag = false;
				// <translation>0</translation>
				mSpeaker.setTranslation(XmlParserHelper.parseBoolean(buffer, false));
			} else if (TAG_LANGUAGE.equals(localName)) {
				// Blank text leaves the field as it was; other text goes through
				// Speaker.setLanguage(String), so "Angielski" gives LANGUAGE_EN and an unknown
				// word gives LANGUAGE_PL.
				mLanguageTag = false;
				// <language>Angielski</language>
				if ( buffer.trim().length() > 0 ) mSpeaker.setLanguage(buffer.trim());
			} else if (TAG_ID.equals(localName)) {
				mIdTag = false;
				// <id>2</id>
				mSpeaker.setId(XmlParserHelper.parseInt(buffer, -1));
			} else if (TAG_SPEAKER.equals(localName)) {
				// mSpeaker was set at the matching start tag, so the speaker is appended in
				// document order even with no field elements; then its id stays 0, booleans false
				// and strings null.
				mSpeakerTag = false;
				if ( mSpeaker != null ) mSpeakers.add(mSpeaker);
			} else if (TAG_SPEAKERS.equals(localName)) {
				// The list stays in place after speakers closes, so getSpeaker still returns it.
				mSpeakersTag = false;
			}
		}
	}
	
	/**
	 * Returns the handler's own list, which is null until a speakers start tag is read; read it
	 * only after parsing ends.
	 */
	public List<Speaker> getSpeaker() {
		return mSpeakers;
	}
	
	/**
	 * Any parser error, or the RuntimeException from the nesting checks, reaches the caller
	 * unchanged through the catch, and no partial list is returned; a well-formed document without
	 * a speakers element gives null.
	 */
	public static List<Speaker> parseSpeaksers(InputStream is) throws Exception {
		List<Speaker> speakers = null;
		SpeakersXmlHandler ph = new SpeakersXmlHandler();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler reads localName
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			// The entity features are set on this XMLReader, so parsing must go through it and not
			// through SAXParser.parse.
			XMLReader xr = sp.getXMLReader();
			// external entities are never resolved
			disableFeature(xr, "http://xml.org/sax/features/external-general-entities");
			disableFeature(xr, "http://xml.org/sax/features/external-parameter-entities");
			// Only the content handler is set; errors therefore follow the reader's default
			// handling.
			xr.setContentHandler(ph);
			InputSource inputSource = new InputSource(is);
			xr.parse(inputSource);
			speakers = ph.getSpeaker();
			return speakers;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so either
	 * is caught, and the reader keeps its default for that feature.
	 */
	private static void disableFeature(XMLReader reader, String feature) {
		try {
			reader.setFeature(feature, false);
		} catch (SAXException e) {
			// the parser does not support this feature
		}
	}
}
