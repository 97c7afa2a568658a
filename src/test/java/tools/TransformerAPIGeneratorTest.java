/*
 * Runs tools.TransformerAPIGenerator as a java process of its own on a list of class names. It
 * expects one TransformerAPI XML file per loadable class under DT_HOME/capability and a message
 * for a name that cannot be loaded. For java.lang.Boolean it expects one Method element for each
 * declared method. It also checks that a run without DT_HOME is refused.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransformerAPIGeneratorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAnAPIFilePerClassFound() throws Exception
	{
		File home = tmp.getRoot();
		// The test creates the capability folder before the run, so the tool only has to write
		// into it.
		new File(home, "capability").mkdir();
		File list = Run.write(tmp.newFile("list.txt"), "java.lang.Boolean\nno.such.Cls\ntools.Constants\n");
		// The list puts an unloadable name between two real classes; tools.Constants must still
		// get its file, so one bad name must not end the run.
		String out = Run.jdk(home, "java", "-DDT_HOME=" + home, "tools.TransformerAPIGenerator", list.getPath());
		assertTrue(out, out.contains(" Unable to find class : no.such.Cls"));
		assertTrue(new File(home, "capability/tools.Constants.xml").exists());
		assertFalse(new File(home, "capability/no.such.Cls.xml").exists());

		File file = new File(home, "capability/java.lang.Boolean.xml");
		assertTrue(Run.read(file).contains("<!DOCTYPE TransformerAPI SYSTEM \"file:///" + home + "/dtd/TransformerAPI.dtd\">"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external DTD loading lets the file parse although no TransformerAPI.dtd is
		// laid out under home/dtd.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(file);
		assertEquals("1.0", doc.getDocumentElement().getAttribute("Version"));
		Element cls = (Element)doc.getElementsByTagName("TransformerClass").item(0);
		assertEquals("java.lang.Boolean", cls.getAttribute("Name"));
		NodeList methods = cls.getElementsByTagName("Method");
		// The expected count comes from the JVM running the test, which is also the JVM the child
		// process runs on, because Run.jdk starts it from the same java.home.
		assertEquals(Boolean.class.getDeclaredMethods().length, methods.getLength());
		boolean found = false;
		for (int i = 0; i < methods.getLength(); i++)
			found |= ((Element)methods.item(i)).getAttribute("Signature").equals("public static java.lang.String toString(boolean)");
		assertTrue(found);
	}

	@Test
	public void noDTHomeIsRefused() throws Exception
	{
		File list = Run.write(tmp.newFile("list.txt"), "java.lang.Boolean\n");
		String out = Run.jdk(tmp.getRoot(), "java", "tools.TransformerAPIGenerator", list.getPath());
		// With no -DDT_HOME, the output must begin with this message.
		assertTrue(out, out.startsWith("Property DT_HOME not specified."));
	}
}
