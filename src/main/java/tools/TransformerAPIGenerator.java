package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * This class will expose the java functions that the user
 * can use for development. Only those classes, which are given in
 * APIList file will be used to created the API file. For each class 
 * and its methods, a <classname>.xml file will be created and put
 * in the DT_HOME/capability directory.
 * 
 */
public class TransformerAPIGenerator
{
	private Vector listOfFiles;
	
	private static String TRANSAPI			   = "TransformerAPI";
	private static String TRANSAPI_VERSION     = "Version";
	private static String TRANSAPI_CLASS       = "TransformerClass";
	private static String TRANSAPI_CLASS_NAME  = "Name";
	private static String TRANSAPI_METHOD      = "Method";
	private static String TRANSAPI_METHOD_NAME = "Name";
	private static String TRANSAPI_METHOD_SIGN = "Signature";
	private static String TRANSAPI_VERSION_VALUE = "1.0";
	private static String STATIC_DATA_DIR		 = "capability";
	private static String DTD_DIR				 = "dtd";
	private static String PROTOCOL			     = "file:///";
	private static String TRANSFORMER_API_DTD	 = "TransformerAPI.dtd";
	/**
	 * Filled in from the DT_HOME system property in main before any file is generated.
	 */
	private static String DT_HOME				 = "";
	
	/**
	 * Main program.
	 * @param	args	Command line arguments
	 */
	public static void main(String args[])
	{
		// Make sure the user provided necessary command line arguments.
		if ( args.length != 1 )
		{
			System.out.println("API Classes List File not Specified. \n");
			System.out.println(" Usage : java -DDT_HOME={homeDir} TranformerAPIGenerator APIListFile \n");
			return;
		}
		
		// Make sure there's a property with the name DT_HOME.
		DT_HOME = System.getProperty("DT_HOME");
		if ( DT_HOME == null )
		{
			System.out.println("Property DT_HOME not specified.\n");
			System.out.println(" Usage : java -DDT_HOME={homeDir}  TranformerAPIGenerator APIListFile\n");
			return;
		}
		
		// Generate the API.
		TransformerAPIGenerator generator = new TransformerAPIGenerator();
		try
		{
			generator.readList(args[0]);
		}
		catch (FileNotFoundException fe)
		{
			System.out.println(" File '" + args[0] + "' Could not be Found");
			return;
		}
		catch (IOException io)
		{
			System.out.println(" IOException in reading the File "+io);
			return;					
		}
		generator.generateAPI();
	}


	/**
	 * Read the list of classes for which the API is to be generated.
	 * @param listFile - name of the file listing all the API classes
	 */
	private void readList(String listFile) throws FileNotFoundException, IOException
	{
		BufferedReader apiListReader=new BufferedReader(new FileReader(listFile));
		String lineRead;
		listOfFiles = new Vector();
		while(true)			 
		{
			if((lineRead =apiListReader.readLine())==null)
			{
				break;
			}
			
			// Every line is kept as it is, so blank or padded lines become class names that fail
			// to load and are skipped.
			listOfFiles.addElement(lineRead);
		}
		apiListReader.close();
	}
	
	/**
	 * Generates the Transformer API for each class found in the list of classes from the APIList file.
	 */
	private void generateAPI()
	{
		int noOfClasses = listOfFiles.size();
		
		StringBuffer trimmedMethod = null;
			
		int endOfMethodIndex = -1;
		int startOfMethodIndex = -1;
		int startOfMethodName = -1;
		
		for(int i = 0; i < noOfClasses; ++i)
		{
			Class apiClass = null;
			try
			{
				// The named class must be on this tool's classpath.
				apiClass=Class.forName((String)listOfFiles.elementAt(i));
			}
			catch(ClassNotFoundException cnfex)
			{
				System.out.println(" Unable to find class : "+listOfFiles.elementAt(i));
				continue;
			}

			System.out.println(" Creating API for file : " + listOfFiles.elementAt(i));
			
			// Create a DOM Document object.
			DocumentImpl apiDoc = new DocumentImpl();
			
			// DocType - required to associates TransformerAPI.dtd with the xml file
			DocumentType docType = apiDoc.createDocumentType(TRANSAPI, null, PROTOCOL + DT_HOME + File.separator + DTD_DIR + File.separator + TRANSFORMER_API_DTD);
			apiDoc.appendChild(docType);

			// Add TransformerAPI as the root.
			Element rootElement = apiDoc.createElement(TRANSAPI);
			
			// Set the Version of this DTD.
			rootElement.setAttribute(TRANSAPI_VERSION, TRANSAPI_VERSION_VALUE);
			
			// Add the rootElement to document.
			apiDoc.appendChild(rootElement);
			
			// Create Class Element.
			Element classElement = apiDoc.createElement(TRANSAPI_CLASS);
			
			// Add Class Name.
			classElement.setAttribute(TRANSAPI_CLASS_NAME, apiClass.getName());
			
			// Add classElement to rootElement.
			rootElement.appendChild(classElement);	
			
			// For each class, get all methods and all details.
			Method methods[] = apiClass.getDeclaredMethods();  
			int noOfMethods=methods.length;
			
			// Start process of filling new xml tree.
		 	for(int j = 0; j < noOfMethods; ++j)
			{
				// Create Method Element.
				Element methodElement = apiDoc.createElement(TRANSAPI_METHOD);

				// Add Method Name.
				methodElement.setAttribute(TRANSAPI_METHOD_NAME, methods[j].getName());
				endOfMethodIndex = -1;
				startOfMethodIndex = -1;
				startOfMethodName = -1;
				String methodSign = methods[j].toString();
				// Method.toString gives e.g. "public int a.b.C.foo(int)"; endOfMethodIndex is the
				// index of '('.
				endOfMethodIndex = methodSign.indexOf('(');
				
				// The index just after the last space before '(' marks where "a.b.C.foo" starts.
				startOfMethodIndex = methodSign.substring( 0, endOfMethodIndex).lastIndexOf(' ') + 1;				
				startOfMethodName = methodSign.substring(0,endOfMethodIndex).lastIndexOf('.') + 1;
					
				trimmedMethod = new StringBuffer(methodSign);
				
				// Strip the declaring class name in front of the method name
				trimmedMethod = trimmedMethod.delete(startOfMethodIndex, startOfMethodName); 
				methodElement.setAttribute(TRANSAPI_METHOD_SIGN, trimmedMethod.toString());
				
				// Add methodElement to classElement.
				classElement.appendChild(methodElement);
			}
			
			// Generate the file.
			try
			{
				// Write XML data into a file.
				FileWriter apiFile = new FileWriter( DT_HOME + File.separator + STATIC_DATA_DIR + File.separator + apiClass.getName() + ".xml");
				
				// Define an OutputFormat object.
				OutputFormat outputFormat = new OutputFormat();
				
				// Create an XMLSerializer class to write to the file.
				XMLSerializer xmlser = new XMLSerializer(apiFile, outputFormat);
				xmlser.serialize(apiDoc);
				apiFile.close();
			}
			catch(IOException ioex)
			{
				System.out.println(" Exception in writing the API file : " + apiClass.getName() + "\n" + ioex.getMessage());
			}

		}
	}
}
