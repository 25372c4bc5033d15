/*
 * Holds one conference speaker's details as a plain data object, with public getters and
 * package-private setters, so only classes in this package, such as the XML handler, fill it in.
 * The two language setters normalise whatever they receive to one of the two Language constants,
 * and unknown input falls back to Polish.
 */
package pl.quaderex.kdm.dao;

public class Speaker {
	
	private int mId;
	// 0 = Polish, 1 = English
	private int mLanguage;
	/**
	 * Read through isTranslated(); the XML handler sets it from the translation element.
	 */
	private boolean mTranslation;
	private boolean mSpecial;
	private String mName;
	private String mCountry;
	/**
	 * Filled from the bio element by the XML handler, not from an element named description.
	 */
	private String mDescription;
	private String mPosition;
	private String mCompany;
	private String mAvatar;
	private String mThumbnail;
	
	public int getId() {
		return mId;
	}
	
	void setId(int id) {
		mId = id;
	}
	public int getLanguage() {
		return mLanguage;
	}
	/**
	 * After this call mLanguage holds only LANGUAGE_PL or LANGUAGE_EN; any other number, e.g. 7,
	 * becomes LANGUAGE_PL.
	 */
	void setLanguage(int language) {
		
		switch (language) {
		case Language.LANGUAGE_PL:
			mLanguage = Language.LANGUAGE_PL;
			break;
		case Language.LANGUAGE_EN:
			mLanguage = Language.LANGUAGE_EN;
			break;
		default:
			mLanguage = Language.LANGUAGE_PL;
			break;
		}
	}
	
	/**
	 * Matching ignores case, so "ENGLISH" and "angielski" both give LANGUAGE_EN; null, "" or an
	 * unmatched word such as "Deutsch" give LANGUAGE_PL.
	 */
	void setLanguage(String language) {
		
		if (language == null) {
			mLanguage = Language.LANGUAGE_PL;
		} else if (language.equalsIgnoreCase("Polski") || language.equalsIgnoreCase("Polish")) {
			mLanguage = Language.LANGUAGE_PL;
		} else if (language.equalsIgnoreCase("Angielski") || language.equalsIgnoreCase("English")) {
			mLanguage = Language.LANGUAGE_EN;
		} else {
			mLanguage = Language.LANGUAGE_PL;
		}
		
	}
	public boolean isTranslated() {
		return mTranslation;
	}
	void setTranslation(boolean translation) {
		mTranslation = translation;
	}
	public boolean isSpecial() {
		return mSpecial;
	}
	void setSpecial(boolean special) {
		mSpecial = special;
	}
	public String getName() {
		return mName;
	}
	void setName(String mName) {
		this.mName = mName;
	}
	public String getCountry() {
		return mCountry;
	}
	void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}
	public String getDescription() {
		return mDescription;
	}
	void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public String getPosition() {
		return mPosition;
	}
	void setPosition(String mPosition) {
		this.mPosition = mPosition;
	}
	public String getCompany() {
		return mCompany;
	}
	void setCompany(String mCompany) {
		this.mCompany = mCompany;
	}
	public String getAvatar() {
		return mAvatar;
	}
	void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}
	public String getThumbnail() {
		return mThumbnail;
	}
	void setThumbnail(String mThumbnail) {
		this.mThumbnail = mThumbnail;
	}
}
