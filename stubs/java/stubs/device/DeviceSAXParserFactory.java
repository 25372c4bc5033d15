/*
 * STAND-IN for the device's XML parser factory. On the device SAXParserFactory.newInstance() gives
 * a namespace-aware parser, so handlers get the element name as localName; the JVM's default does
 * not. This factory is namespace-aware by default, as the device's is, and hands the rest to the
 * JDK's parser. The runs select it with -Djavax.xml.parsers.SAXParserFactory (see README, stubs).
 */
package stubs.device;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class DeviceSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory mJdkFactory =
            SAXParserFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

    public DeviceSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        mJdkFactory.setNamespaceAware(isNamespaceAware());
        mJdkFactory.setValidating(isValidating());
        return mJdkFactory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        mJdkFactory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return mJdkFactory.getFeature(name);
    }
}
