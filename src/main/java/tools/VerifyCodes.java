/*
 * Scans a source tree for message codes in string literals and writes to result.txt each one that
 * is not found in config/DTMessages.txt under that tree. verify recurses through directories and
 * passes each .java file to processFile. Files ending in MessageCodes.java go to
 * processTransformations, and every other file is fed to processLine one line at a time. Both take
 * the text between the first pair of double quotes and pass it to log. main sets the static writer
 * and srcDir before verify runs, and log and checkIfExists read them.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class VerifyCodes
{
	static PrintWriter writer = null;
	static String      srcDir = null;
	static final String configDir = "config";
	static final String messageFile = "DTMessages.txt";
	/**
	 * A quoted string counts as a message code only if it starts with one of these prefixes; other
	 * strings always pass checkIfExists.
	 */
	static final String[]	codePatterns = {"AGENT","JDBC","BULK","SORT","COLS","ROWS",
										"UNI","RHINO","DUP","JOIN", "RANK","TX_"};
	
	/**
	 * These substrings mark a logging call and may sit anywhere on a line.
	 */
	static String[]       patterns = {"logMessage","setMsgCode","writeMsgLog","logMessages","logException"};
	/**
	* The main entry method.
	* @param	args	Command line arguments
	*/
	public static void main(String[] args)
	{
		// showUsage exits, so the run never goes on with a wrong argument count.
		if(args.length != 1) {
			showUsage();
		}
		srcDir = args[0];
		try {
			writer = new PrintWriter(new FileWriter("result.txt"));
			verify(args[0]);
			writer.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void verify(String path) {
		File      file = new File(path);
		File[]    list = file.listFiles();
		// listFiles gives null for a path that is not a listable directory; this also ends the
		// whole run from inside a nested call.
		if(list == null)
		{
			System.out.println("Specify the correct source directory:"+"Nothing found under:" +path);
			System.exit(1);
		}
		for(int i=0; i < list.length; i++) {
			if(list[i].isDirectory())
			{
				//drill to get .java files
				verify(list[i].getAbsolutePath());
			}
			else if(list[i].getAbsolutePath().endsWith(".java"))
			{
				//open the source file
				processFile(list[i]);
			}
		}
	}
	private static void processFile(File file)
	{
		try
		{
			//check if transformations have some error ids		
			if(file.getAbsolutePath().endsWith("MessageCodes.java"))
			{
				processTransformations(file);
				return;
			}
			BufferedReader      reader = new BufferedReader(new FileReader(file));
			String                   line = null;
			while((line = reader.readLine()) != null)
			{
				//check if log functions have some error ids
				processLine(line,file);
			}			
			reader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	private static void processLine(String line,File file)
	{
		// The line is not trimmed, so only lines whose first characters are // are skipped;
		// indented comments are still scanned.
		if(line.startsWith("//")) {
			//skip commented statements
			return;
		}
		for(int i =  0; i < patterns.length; i++)
		{
			int index = -1;
			if((index = line.indexOf(patterns[i])) != -1)
			{
				// "logMessages" also contains "logMessage", so such a line matches two patterns at
				// the same index and its code is logged twice.
				String newStr = line.substring(index,line.length());
				//get the message code string
				int startIndex = newStr.indexOf('"');				
				if(startIndex != -1)
				{
					int endIndex = newStr.indexOf('"',startIndex+1);
					if(endIndex != -1)
					{
						String code = newStr.substring(startIndex+1,endIndex);
						//log the code if not in DTMessages
						log(code,file);
					}
				}
			}
		}
	}
	private static void log(String code, File file)
	{
		try {
			if(!checkIfExists(code))
			{
				writer.println(code+" used in file "+file.getAbsolutePath()+" is NOT in DTMessages.txt file");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private static void processTransformations(File file)
	{
		try
		{
			BufferedReader      reader = new BufferedReader(new FileReader(file));
			String                   line = null;
			while((line = reader.readLine()) != null)
			{
				if(line.startsWith("//")) {
					//skip commented statements
					continue;
				}
				// TX_ may appear anywhere on the line, but the code taken is the first quoted
				// text, which may come before it.
				int index = line.indexOf("TX_");
				if(index != -1) {
					//check for 1st index of "
					int startIndex = line.indexOf('"');
					if(startIndex != -1)
					{
						int endIndex = line.indexOf('"',startIndex+1);
						if(endIndex != -1)
						{
							log(line.substring(startIndex+1,endIndex),file);
						}
					}
				}
			}			
			reader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}		
	}
	private static boolean checkIfExists(String code) {
		//check if the code is an message code
		//if it is then check if it exists in DTMessages.txt or not
		if(isMessageCode(code)) {
			boolean     result = false;
			try {
				String    line  =null;
				// The message file is read again for each code, and a match anywhere in a line
				// counts, so "JDBC1" is found on a line holding "JDBC10".
				String    path = srcDir + File.separator + configDir + File.separator+messageFile;
				BufferedReader reader = new BufferedReader(new FileReader(path));
				while((line = reader.readLine()) != null) {
					if(line.indexOf(code) != -1) {
						//the code exists in DTMessages
						result = true;
						break;
					}
				}
				reader.close();
				if(!result) {
					return result;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				// A missing or unreadable message file ends the run with status 1.
				System.exit(1);
			}
		}
		// This point is reached both when the code was found and when it is not a message code.
		return true;
	}
	private static void showUsage()
	{
		System.out.println("Usage: VerifyCodes srcDir\nWhere srcDir is the"+"root source directory of DT");
		System.exit(1);
	}
	/**
	 * Prefix test: "TX_FOO" matches through TX_, and "ROWSET" matches through ROWS.
	 */
	public static boolean isMessageCode(String code) {
		for(int i=0; i < codePatterns.length;i++) {
			if(code.startsWith(codePatterns[i])) {
				return true;
			}
		}
		return false;
	}
}
