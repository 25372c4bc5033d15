package pl.quaderex.kdm.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Event {

	public static final int LOCATION_UNKNOWN = 0;
	public static final int LOCATION_A = 1;
	public static final int LOCATION_B = 2;
	public static final int LOCATION_C = 3;
	public static final int LOCATION_OUTDOOR = 4;
	public static final int LOCATION_PARTY = 5;
	
	/**
	 * Shared by all events. TreeSet keeps paths sorted and unique. getPaths hands out a copy.
	 */
	private static Set<String> sPaths = new TreeSet<String>();

	public static List<String> getPaths() {
		return new ArrayList<String>(sPaths);
	}
	
	/**
	 * Called before an agenda is loaded, so that the paths are those of that agenda alone.
	 */
	static void clearPaths() {
		sPaths.clear();
	}
	
	private int mId;
	private String mTopic;
	/**
	 * Starts as the construction time. setDate and setTime overwrite parts only, so seconds and
	 * any part not set keep that time.
	 */
	private final Date mDate = new Date();

	private int mSpeaker1Id;
	private int mSpeaker2Id;
	private Speaker mSpeaker1;
	private Speaker mSpeaker2;

	private String mDescription;
	private String mPath;
	private int mLocation;

	public int getId() {
		return mId;
	}

	void setId(int eventId) {
		this.mId = eventId;
	}

	public String getTopic() {
		return mTopic;
	}

	public void setTopic(String eventTopic) {
		this.mTopic = eventTopic;
	}

	public Date getDate() {
		return mDate;
	}

	/**
	 * Null is ignored. The Date setters work in the local time zone. The day goes to 1 first, so
	 * that a month shorter than the current day does not roll over into the next.
	 */
	void setDate(Date date) {
		if (date != null) {
			mDate.setDate(1);
			mDate.setYear(date.getYear());
			mDate.setMonth(date.getMonth());
			mDate.setDate(date.getDate());
		}
	}

	void setTime(Date date) {
		if (date != null) {
			mDate.setHours(date.getHours());
			mDate.setMinutes(date.getMinutes());
		}
	}

	public int getSpeaker1Id() {
		return mSpeaker1Id;
	}

	void setSpeaker1Id(int speaker1Id) {
		this.mSpeaker1Id = speaker1Id;
	}

	public int getSpeaker2Id() {
		return mSpeaker2Id;
	}

	void setSpeaker2Id(int speaker2Id) {
		this.mSpeaker2Id = speaker2Id;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		// Decodes "&amp;" and strips " @en", e.g. "A &amp; B @en" gives "A & B".
		this.mPath = (path != null) ? path.replace("&amp;", "&").replace(" @en", "") : null;
		if (mPath != null) sPaths.add(mPath);
	}

	public int getLocation() {
		return mLocation;
	}

	/**
	 * Only A to C are kept. LOCATION_OUTDOOR, LOCATION_PARTY and anything else become
	 * LOCATION_UNKNOWN.
	 */
	void setLocation(int location) {
		switch (location) {
		case LOCATION_A:
		case LOCATION_B:
		case LOCATION_C:
			this.mLocation = location;
			break;
		case LOCATION_UNKNOWN:
		default:
			mLocation = LOCATION_UNKNOWN;
			break;
		}
	}

	void setLocation(String location) {
		if (location == null) {
			mLocation = LOCATION_UNKNOWN;
		} else {
			// Codes match case-insensitively, so "1A" also maps to LOCATION_A.
			if (location.equalsIgnoreCase("1a")) {
				mLocation = LOCATION_A;
			} else if (location.equalsIgnoreCase("2a")) {
				mLocation = LOCATION_B;
			} else if (location.equalsIgnoreCase("3a")) {
				mLocation = LOCATION_C;
			} else {
				mLocation = LOCATION_UNKNOWN;
			}
		}
	}

	public Speaker getSpeaker1() {
		// Resolved lazily through DataManager. If no speaker matches (e.g. id -1), this stays null
		// and is looked up again on each call.
		if (mSpeaker1 == null)
			mSpeaker1 = DataManager.getSpeakerById(mSpeaker1Id);
		return mSpeaker1;
	}

	public Speaker getSpeaker2() {
		if (mSpeaker2 == null)
			mSpeaker2 = DataManager.getSpeakerById(mSpeaker2Id);
		return mSpeaker2;
	}

}
