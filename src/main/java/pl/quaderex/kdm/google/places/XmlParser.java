/*
 * Runs a namespace-aware SAX parse of XML from a file or from a string into a handler the caller
 * supplies, with external entity resolution turned off. Setup and parse errors are logged rather
 * than thrown, so the caller learns what was parsed only from the handler's own state.
 */
package pl.quaderex.kdm.google.places;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.quaderex.log.Log;

public class XmlParser {

	public static void readXmlFile(File xmlFile, DefaultHandler xmlHandler) {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// the handlers read localName
		parserFactory.setNamespaceAware(true);
		disableExternalEntities(parserFactory);
		SAXParser parser = null;
		// A null file means nothing is parsed and the handler is left untouched.
		if (xmlFile != null) {
			try {
				parser = parserFactory.newSAXParser();
			} catch (ParserConfigurationException e) {
				Log.e(e);
			} catch (SAXException e) {
				Log.e(e);
			}
			try {
				parser.parse(xmlFile, xmlHandler);
			} catch (SAXException e) {
				Log.e(e);
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	public static void readXmlFromString(String xmlString, DefaultHandler xmlHandler) {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// the handlers read localName
		parserFactory.setNamespaceAware(true);
		disableExternalEntities(parserFactory);
		SAXParser parser = null;
		try {
			parser = parserFactory.newSAXParser();
		} catch (ParserConfigurationException e) {
			Log.e(e);
		} catch (SAXException e) {
			Log.e(e);
		}
		// The string is read as characters, so any encoding declaration inside it plays no part in
		// decoding.
		InputSource inputSource = new InputSource(new StringReader(xmlString));
		try {
			parser.parse(inputSource, xmlHandler);
		} catch (SAXException e) {
			Log.e(e);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	// keeps the parser from resolving external entities; unsupported features are only logged
	private static void disableExternalEntities(SAXParserFactory parserFactory) {
		try {
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			Log.e(e);
		}
	}
}
