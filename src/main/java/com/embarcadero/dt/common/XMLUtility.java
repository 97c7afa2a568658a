package com.embarcadero.dt.common;

import java.io.StringWriter;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class XMLUtility
{
	/**
	 * @param validating whether the parser validates documents against their DTD
	 */
	public static DOMParser getDOMParser(boolean validating) throws Exception
	{
		DOMParser dp = new DOMParser();
		// The SAX validation feature: when it is on, documents are checked against their DTD. When
		// it is off, they are parsed without that check.
		dp.setFeature("http://xml.org/sax/features/validation", validating);
		return dp;
	}

	/**
	 * @return the whole document, with its DOCTYPE, as XML text
	 */
	public static String documentToString(Document doc) throws Exception
	{
		StringWriter writer = new StringWriter();
		// An OutputFormat built from the document takes its settings, DOCTYPE included, from that
		// document, so the text keeps the DOCTYPE the document has.
		XMLSerializer xmlser = new XMLSerializer(writer, new OutputFormat(doc));
		xmlser.serialize(doc);
		return writer.toString();
	}
}
