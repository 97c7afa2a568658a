/*
 * Runs tools.UpperProps on the temporary folder with the extension prop and a case word. It checks
 * that only the keys change case, that values keep theirs, that only .prop files are touched and
 * that subfolders are visited only with recursive. It also checks that an unknown case word prints
 * the usage and leaves files untouched.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpperPropsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files the tool rewrites are read back as Properties, so the checks do not depend on how the
	 * tool lays out its output; files that must be untouched are compared as raw text instead.
	 */
	private static Properties load(File file) throws Exception
	{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		return props;
	}

	@Test
	public void changesTheCaseOfKeysOnlyAndGoesDownOnlyWhenRecursive() throws Exception
	{
		File top = Run.write(tmp.newFile("a.prop"), "Alpha.Key=Some Value\n");
		File sub = Run.write(new File(tmp.getRoot(), "sub/b.prop"), "Beta=x\n");
		File other = Run.write(tmp.newFile("c.txt"), "Gamma=y\n");

		Run.jdk(tmp.getRoot(), "java", "tools.UpperProps", tmp.getRoot().getPath(), "prop", "upper");
		assertEquals("Some Value", load(top).getProperty("ALPHA.KEY"));
		// A size of 1 shows that the uppercase key replaces Alpha.Key rather than being added
		// beside it.
		assertEquals(1, load(top).size());
		// Without recursive, sub/b.prop must keep its exact text.
		assertEquals("Beta=x\n", Run.read(sub));
		assertEquals("Gamma=y\n", Run.read(other));

		Run.jdk(tmp.getRoot(), "java", "tools.UpperProps", tmp.getRoot().getPath(), "prop", "lower", "recursive");
		// The lower run works on the key the upper run wrote, so ALPHA.KEY becomes alpha.key.
		assertEquals("Some Value", load(top).getProperty("alpha.key"));
		assertEquals("x", load(sub).getProperty("beta"));
		assertEquals("Gamma=y\n", Run.read(other));
	}

	@Test
	public void anUnknownCaseWordIsRefused() throws Exception
	{
		File file = Run.write(tmp.newFile("a.prop"), "Alpha=1\n");
		String out = Run.jdk(tmp.getRoot(), "java", "tools.UpperProps", tmp.getRoot().getPath(), "prop", "middle");
		assertTrue(out, out.startsWith("Incorrect case modifiers specified: middle\nusage: UpperProps"));
		assertEquals("Alpha=1\n", Run.read(file));
	}
}
