package com.embarcadero.dt.transformers;

import java.io.File;
import java.io.PrintWriter;

/**
 * Writes a capability XML file piece by piece. Text is written as it is given, so the caller
 * escapes it, and no whitespace is put between tags.
 */
public class XMLGenerator
{
	private PrintWriter out = null;

	public XMLGenerator(PrintWriter out)
	{
		this.out = out;
	}

	public void startDocument()
	{
		out.println("<?xml version=\"1.0\"?>");
	}

	/**
	 * The DTD is taken from DT_HOME/dtd, DT_HOME being the system property.
	 */
	public void putDocTypeStatement()
	{
		// If DT_HOME is not set, the concatenation writes the text null into the path.
		out.println("<!DOCTYPE TransformerCapability SYSTEM \"file:///" + System.getProperty("DT_HOME")
			+ File.separator + "dtd" + File.separator + "TransformerCapability.dtd\">");
	}

	public void startElement(String name)
	{
		// The tag is left open so attributes can follow. closeTag has to come before any content.
		out.print("<" + name);
	}

	public void addAttribute(String name, String value)
	{
		out.print(" " + name + "=\"" + value + "\"");
	}

	public void closeTag()
	{
		out.print(">");
	}

	public void addPCData(String text)
	{
		out.print(text);
	}

	public void endElement(String name)
	{
		out.print("</" + name + ">");
	}

	public void append(String line)
	{
		out.println(line);
	}

	public void closeDocument()
	{
		// Closing the writer ends the file, so nothing more can be written after this.
		out.flush();
		out.close();
	}
}
