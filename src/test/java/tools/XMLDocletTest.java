/*
 * Runs javadoc with com.sun.javadoc.DocletHost and tools.XMLDoclet over a small package a.b, and
 * checks the TransformerCapability file written for each class. It checks escaping, tags, the
 * category filter and the order of methods. javadoc() and parse() are shared with
 * CategoryModifierTest, which builds on the files they produce.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDocletTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lays out a DT_HOME with the project's DTD and a package a.b of two classes, and runs the
	 * README's javadoc command on it in home/capability, with the categories given (null: a
	 * categories file that does not exist); returns what javadoc printed.
	 */
	static String javadoc(File home, String categories) throws Exception
	{
		// The DTD is copied by a path relative to the working folder, so the tests run from the
		// project root; it goes to home/dtd, where the DOCTYPE written with DT_HOME points.
		File src = new File(home, "src");
		new File(home, "dtd").mkdirs();
		Files.copy(new File("dtd/TransformerCapability.dtd").toPath(), new File(home, "dtd/TransformerCapability.dtd").toPath());
		// Empty DTRowset and DTComponent classes let javadoc resolve the parameter types of Calc's
		// constructor and of Rows.
		Run.write(new File(src, "com/embarcadero/dt/common/DTRowset.java"), "package com.embarcadero.dt.common;\npublic class DTRowset {}\n");
		Run.write(new File(src, "com/embarcadero/dt/common/DTComponent.java"), "package com.embarcadero.dt.common;\npublic class DTComponent {}\n");
		// Calc's comment holds & and <b> to check escaping; add carries a custom @controlflow tag;
		// other() is left out of every categories text the tests pass.
		Run.write(new File(src, "a/b/Calc.java"), "package a.b;\n"
			+ "import com.embarcadero.dt.common.*;\n"
			+ "/** Adds & compares <b>numbers</b>. */\n"
			+ "public class Calc {\n"
			+ "\t/**\n\t * Makes one.\n\t * @param rows the rows\n\t * @param comp the component\n\t * @param name its name\n"
			+ "\t * @throws IllegalArgumentException when rows is null\n\t */\n"
			+ "\tpublic Calc(DTRowset rows, DTComponent comp, String name) {}\n"
			+ "\t/**\n\t * Adds.\n\t * @param x the first\n\t * @param s the names\n\t * @return the sum\n"
			+ "\t * @throws java.io.IOException never\n\t * @controlflow loops over s\n\t */\n"
			+ "\tpublic int add(int x, String[] s) throws java.io.IOException { return 0; }\n"
			+ "\t/** Compares. */\n\tpublic String[][] compare(int a) { return null; }\n"
			+ "\t/** Left out. */\n\tpublic void other() {}\n"
			+ "}\n");
		// Rows has a single one-parameter DTRowset constructor with no doc comment and no .pdd
		// beside it.
		Run.write(new File(src, "a/b/Rows.java"), "package a.b;\npublic class Rows {\n\tpublic Rows(com.embarcadero.dt.common.DTRowset rows) {}\n}\n");
		// The .pdd next to Calc.java is expected to reappear in Calc's file as <properties/> right
		// after </javadoc>.
		Run.write(new File(src, "a/b/Calc.pdd"), "<?xml version=\"1.0\"?><properties/>\n");
		Run.write(new File(src, "a/b/Plain.java"), "package a.b;\n"
			+ "/** A plain class. */\n"
			+ "public class Plain {\n"
			+ "\t/**\n\t * Its own.\n\t * @defaulttag my default\n\t */\n\tpublic Plain(int a) {}\n"
			+ "\t/**\n\t * Gets.\n\t * @datatypeconversion to Object\n\t */\n\tpublic Object get() { return null; }\n"
			+ "}\n");
		File capability = new File(home, "capability");
		capability.mkdirs();
		// For null, the path is still passed with -category but the file is never written.
		File file = new File(home, "categories.txt");
		if (categories != null)
			Run.write(file, categories);
		// javadoc runs in home/capability; -J passes DT_HOME to javadoc's own JVM, and Run.jdk
		// supplies the classpath as -docletpath.
		return Run.jdk(capability, "javadoc", "-J-DDT_HOME=" + home, "-doclet", "com.sun.javadoc.DocletHost",
			"-sourcepath", src.getPath(), "-category", file.getPath(), "a.b");
	}

	/**
	 * Parses a capability file; validating, against the DTD it names, and any validity error
	 * fails.
	 */
	static Document parse(File file, boolean validating) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// DefaultHandler.error does nothing, so without this override a validity error would not
		// stop the parse; fatal errors throw either way.
		builder.setErrorHandler(new DefaultHandler()
		{
			public void error(SAXParseException e) throws SAXParseException
			{
				throw e;
			}
		});
		return builder.parse(file);
	}

	/**
	 * getElementsByTagName searches all descendants, so index counts matching elements anywhere
	 * below parent in document order, not only direct children.
	 */
	private static Element child(Element parent, String name, int index)
	{
		return (Element)parent.getElementsByTagName(name).item(index);
	}

	@Test
	public void writesACapabilityFilePerPublicClass() throws Exception
	{
		File home = tmp.getRoot();
		String out = javadoc(home, "a.b.Calc.add(int x, java.lang.String[] s) = Math\na.b.Calc.compare(int a)=Compare\na.b.Plain.get() = Getters\n");
		// other() has no entry, so the doclet must name the categories file and the method's
		// signature.
		assertTrue(out, out.contains("This function is not present in " + new File(home, "categories.txt") + ": a.b.Calc.other()"));

		String text = Run.read(new File(home, "capability/a.b.Calc.xml"));
		// The exact text checks escaping, that the root follows the DOCTYPE on the next line and
		// that no whitespace is put between tags.
		assertTrue(text, text.contains("<!DOCTYPE TransformerCapability SYSTEM \"file:///" + home + "/dtd/TransformerCapability.dtd\">\n"
			+ "<TransformerCapability><javadoc><class name=\"a.b.Calc\" access=\"public\"><doc>Adds &amp; compares &lt;b&gt;numbers&lt;/b&gt;.</doc>"
			+ "<constructor name=\"Calc\" access=\"public\"><doc>Makes one.<paramtag name=\"rows\">the rows</paramtag>"));
		assertTrue(text, text.endsWith("</class></javadoc><properties/>\n</TransformerCapability>"));
		// Plain's file must be valid against the DTD.
		Element cls = (Element)parse(new File(home, "capability/a.b.Plain.xml"), true).getElementsByTagName("class").item(0);
		assertEquals("my default", child(cls, "defaulttag", 0).getTextContent());
		assertEquals("to Object", child(cls, "datatypeconversiontag", 0).getTextContent());
		// with no .pdd, the one-parameter rowset constructor is the default one
		cls = (Element)parse(new File(home, "capability/a.b.Rows.xml"), true).getElementsByTagName("class").item(0);
		assertEquals("auto-generated default tag", child(cls, "defaulttag", 0).getTextContent());

		Document doc = parse(new File(home, "capability/a.b.Calc.xml"), false);
		cls = (Element)doc.getElementsByTagName("class").item(0);
		Element constructor = child(cls, "constructor", 0);
		// Calc has a .pdd, yet its three-parameter constructor is still expected to get the
		// generated default tag.
		assertEquals("auto-generated default tag", child(constructor, "defaulttag", 0).getTextContent());
		// The exception name is expected as written in the comment, unqualified.
		assertEquals("IllegalArgumentException", child(child(constructor, "throws", 0), "classref", 0).getAttribute("name"));
		// methods in reverse alphabetical order, other() left out
		assertEquals(2, cls.getElementsByTagName("method").getLength());
		Element compare = child(cls, "method", 0);
		assertEquals("compare", compare.getAttribute("name"));
		// For String[][] the return type's dimension is "[][]".
		assertEquals("[][]", child(compare, "returns", 0).getAttribute("dimension"));
		Element add = child(cls, "method", 1);
		// add's first child is its doc element, and that element's first child is the comment
		// text, written before any tag elements.
		assertEquals("Adds.", add.getFirstChild().getFirstChild().getNodeValue());
		assertEquals("Math", child(add, "categorytag", 0).getAttribute("name"));
		assertEquals("the sum", child(add, "returntag", 0).getTextContent());
		assertEquals("loops over s", child(add, "controlflowtag", 0).getTextContent());
		assertEquals("java.io.IOException", child(child(add, "throwstag", 0), "classref", 0).getAttribute("name"));
		// Index 1 is the second parameter, s; its type element holds the element type's name,
		// while the array depth is in dimension.
		Element param = child(add, "parameter", 1);
		assertEquals("s", param.getAttribute("name"));
		assertEquals("[]", param.getAttribute("dimension"));
		assertEquals("java.lang.String", ((Element)param.getFirstChild()).getAttribute("name"));
	}

	@Test
	public void aMissingCategoryFileLeavesOutEveryMethod() throws Exception
	{
		File home = tmp.getRoot();
		// With no categories file, no method is written but the constructor still is.
		javadoc(home, null);
		Document doc = parse(new File(home, "capability/a.b.Plain.xml"), true);
		assertEquals(0, doc.getElementsByTagName("method").getLength());
		assertEquals(1, doc.getElementsByTagName("constructor").getLength());
	}
}
