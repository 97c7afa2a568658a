/*
 * Tests tools.CategoryModifier by running it as a java process of its own, with DT_HOME set to a
 * temporary folder where XMLDocletTest.javadoc has already written the capability files. The first
 * test checks that only the methods named in a new categories file get a new categorytag name. It
 * also checks that the list file's comment line, blank line and padded class name are handled, and
 * that a second run gives the same file byte for byte. The second test checks that a listed class
 * with no file halts the run, so a class after it keeps its old category.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CategoryModifierTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives the name attribute of the method-th categorytag element in document order, so index 0
	 * is the first method that carries one.
	 */
	private static String category(Document doc, int method)
	{
		return ((Element)doc.getElementsByTagName("categorytag").item(method)).getAttribute("name");
	}

	@Test
	public void rewritesTheCategoriesOfTheMethodsNamed() throws Exception
	{
		File home = tmp.getRoot();
		// In Calc's file the methods come in reverse alphabetical order, so compare is categorytag
		// 0 and add is categorytag 1.
		XMLDocletTest.javadoc(home, "a.b.Calc.add(int x, java.lang.String[] s) = Math\na.b.Calc.compare(int a)=Compare\na.b.Plain.get() = Getters\n");
		// Both classes must be reported as updated, so the line starting with #, the empty line
		// and the spaces around a.b.Plain must not stop the run.
		File list = Run.write(tmp.newFile("list.txt"), "# classes\na.b.Calc\n\n a.b.Plain \n");
		// The spaces inside this signature differ from the ones javadoc was given, yet add must
		// become NewMath; compare is not listed and must keep Compare.
		File categories = Run.write(tmp.newFile("new.txt"), "a.b.Calc.add( int x , java.lang.String[] s ) = NewMath\na.b.Plain.get()=NewGet\n");
		File calc = new File(home, "capability/a.b.Calc.xml");
		File plain = new File(home, "capability/a.b.Plain.xml");

		String out = Run.jdk(home, "java", "-DDT_HOME=" + home, "tools.CategoryModifier", list.getPath(), categories.getPath());
		// The two messages follow the order of the list file, Calc first.
		assertTrue(out, out.contains(calc + " is updated successfully.\n" + plain + " is updated successfully.\n"));
		Document doc = XMLDocletTest.parse(plain, true);
		assertEquals("NewGet", category(doc, 0));
		doc = XMLDocletTest.parse(calc, false);
		assertEquals("Compare", category(doc, 0));
		assertEquals("NewMath", category(doc, 1));

		// A second run with the same inputs must leave Calc's file unchanged.
		String first = Run.read(calc);
		Run.jdk(home, "java", "-DDT_HOME=" + home, "tools.CategoryModifier", list.getPath(), categories.getPath());
		assertEquals(first, Run.read(calc));
	}

	@Test
	public void stopsAtAClassWithNoFile() throws Exception
	{
		File home = tmp.getRoot();
		XMLDocletTest.javadoc(home, "a.b.Plain.get() = Getters\n");
		File list = Run.write(tmp.newFile("list.txt"), "a.b.Nope\na.b.Plain\n");
		File categories = Run.write(tmp.newFile("new.txt"), "a.b.Plain.get()=NewGet\n");
		String out = Run.jdk(home, "java", "-DDT_HOME=" + home, "tools.CategoryModifier", list.getPath(), categories.getPath());
		// The expected message is spelled exactly as the tool prints it.
		assertTrue(out, out.contains("Exception occured while parsing the file \"" + new File(home, "capability/a.b.Nope.xml") + "\""));
		assertEquals("Getters", category(XMLDocletTest.parse(new File(home, "capability/a.b.Plain.xml"), true), 0));
	}
}
