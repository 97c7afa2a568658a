package tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Starts a tool the way its users do, as a program of its own in a working folder.
 */
class Run
{
	/**
	 * Runs a JDK command (java or javadoc) with the build's classpath, in dir; returns what it
	 * printed, stdout and stderr together.
	 */
	static String jdk(File dir, String command, String... args) throws Exception
	{
		Vector line = new Vector();
		line.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + command);
		// java takes the build's classpath with -cp. javadoc takes it as -docletpath, so the
		// doclet classes are found.
		line.add(command.equals("java") ? "-cp" : "-docletpath");
		line.add(System.getProperty("java.class.path"));
		for (int i = 0; i < args.length; i++)
			line.add(args[i]);
		// stderr is merged into stdout so only one pipe has to be drained. With two pipes the
		// child could block on the full one.
		Process process = new ProcessBuilder(line).directory(dir).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		// The wait comes only after the output has been read to its end, so a child that fills the
		// pipe cannot hang.
		process.waitFor();
		return out.toString();
	}

	static File write(File file, String text) throws Exception
	{
		// Parent folders are made so a path several levels deep can be written.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	static String read(File file) throws Exception
	{
		// This reads with the default charset, the same one FileWriter writes with.
		return new String(Files.readAllBytes(file.toPath()));
	}
}
