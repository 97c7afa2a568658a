/*
 * Runs tools.VerifyCodes on a source tree holding config/DTMessages.txt and checks result.txt in
 * the working folder. That file should hold one line for each message code used in the sources but
 * missing from DTMessages.txt. The tests cover which uses count as codes, a run under a low limit
 * on open files, and a source folder that does not exist.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyCodesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsCodesMissingFromDTMessages() throws Exception
	{
		File src = tmp.newFolder("src");
		Run.write(new File(src, "config/DTMessages.txt"), "JDBC_001=Connection failed\nTX_010=Bad input\n");
		// Of the codes in Foo.java, only JDBC_002 (setMsgCode) and SORT_9 (logException) are
		// expected. JDBC_001 is defined, and SORT_1 is a plain string. writeMsgLog("hello") gives
		// no line, and neither does the logMessage on the // comment line.
		Run.write(new File(src, "a/Foo.java"), "class Foo {\n"
			+ "  void f() { log.logMessage(\"JDBC_001\", x); log.setMsgCode(\"JDBC_002\"); }\n"
			+ "  void g() { String s = \"SORT_1\"; logException(e, \"SORT_9\"); writeMsgLog(\"hello\"); }\n"
			+ "// logMessage(\"JDBC_777\");\n"
			+ "}\n");
		// In this MessageCodes file, TX_010 is defined and TX_011 is expected; the expected output
		// has no line for JDBC_003.
		Run.write(new File(src, "a/FooMessageCodes.java"), "class FooMessageCodes {\n"
			+ "  String A = \"TX_010\";\n  String B = \"TX_011\";\n  String C = \"JDBC_003\";\n}\n");
		File work = tmp.newFolder("work");
		Run.jdk(work, "java", "tools.VerifyCodes", src.getPath());
		String path = new File(src, "a").getAbsolutePath() + File.separator;
		// the order of the files is the folder listing's
		String[] lines = Run.read(new File(work, "result.txt")).split("\n");
		// Sorting makes the check independent of file order; each line starts with the code, so
		// the lines sort by code.
		Arrays.sort(lines);
		assertEquals("JDBC_002 used in file " + path + "Foo.java is NOT in DTMessages.txt file\n"
			+ "SORT_9 used in file " + path + "Foo.java is NOT in DTMessages.txt file\n"
			+ "TX_011 used in file " + path + "FooMessageCodes.java is NOT in DTMessages.txt file\n",
			String.join("\n", lines) + "\n");
	}

	@Test
	public void readsDTMessagesForEveryCodeWithFewFilesOpen() throws Exception
	{
		File src = tmp.newFolder("src");
		Run.write(new File(src, "config/DTMessages.txt"), "JDBC_001=Connection failed\n");
		StringBuffer calls = new StringBuffer();
		// The same undefined code is used 200 times, and 200 lines are expected, so each use gives
		// its own line and repeats are not merged.
		for (int i = 0; i < 200; i++)
			calls.append("logMessage(\"JDBC_002\");\n");
		Run.write(new File(src, "Foo.java"), calls.toString());
		// run with at most 100 files open at once, fewer than the codes it checks
		new ProcessBuilder("bash", "-c", "ulimit -n 100 && exec \"$0\" -cp \"$1\" tools.VerifyCodes \"$2\"",
			System.getProperty("java.home") + "/bin/java", System.getProperty("java.class.path"), src.getPath())
			.directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		assertEquals(200, Run.read(new File(tmp.getRoot(), "result.txt")).split("\n").length);
	}

	@Test
	public void aFolderThatDoesNotExistIsRefused() throws Exception
	{
		String out = Run.jdk(tmp.getRoot(), "java", "tools.VerifyCodes", new File(tmp.getRoot(), "none").getPath());
		// The output must begin with this message when the folder does not exist.
		assertTrue(out, out.startsWith("Specify the correct source directory"));
	}
}
