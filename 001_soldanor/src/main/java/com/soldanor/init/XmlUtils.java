package com.soldanor.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Reads the XML configuration files. */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** Opens a file for parsing; a missing or unreadable file throws the IOException of its opening. */
    public static InputSource openSource(File file) throws IOException {
        InputSource source = new InputSource(new FileInputStream(file));
        source.setSystemId(file.toURI().toString());
        return source;
    }

    /** Parses a source (and closes it); a malformed document is a ConfigException. */
    public static Document parse(InputSource source, Logger2 logger) throws ConfigException, IOException {
        try (InputStream in = source.getByteStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(source);
        } catch (SAXException e) {
            logger.error(source.getSystemId(), e);
            throw new ConfigException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }
}
