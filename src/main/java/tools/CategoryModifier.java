package tools;

import com.embarcadero.dt.common.XMLUtility;
import com.embarcadero.dt.transformers.XMLGeneratorException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* This tool will update the missing and wrong categories
* of the methods in the Transformation API capability files
* using the values given in a categories file.
*/
public class CategoryModifier
{
	/**
	 * Reused across methods in loopThroughElements and cleared after each one, so the key for one
	 * method never carries text from the previous one.
	 */
	private StringBuffer        sb = new StringBuffer(128);
	/**
	 * Set once per file in updateCategories before the method loop; every lookup key in that file
	 * starts with this value.
	 */
	private String              className = null;
	private static String       NAME = "name";
	private DOMParser           dp = null;	
	private static String       dtHome = System.getProperty("DT_HOME");
	/**
	* This routine will parse the XML files one by one
	* and will add the missing categories, if any
	* @param	fileName	A file name
	* @param	categories	Categories
	* @exception	XMLGeneratorException if something goes wrong
	*/
	public	void updateCategories(String fileName,Properties categories)
		throws XMLGeneratorException {		
		try {
			// The parser is created lazily on first use and then reused for every later file in
			// the same run.
			if (dp == null) {
				try {
					dp = XMLUtility.getDOMParser(true);
				} catch (Exception e) {
					throw new XMLGeneratorException(e.getMessage());
				}
			}
			FileReader      fr = new FileReader(fileName);
			// The file is fully parsed before the reader is closed and before the same path is
			// reopened for writing below.
			try {
				dp.parse(new InputSource(fr)); 
			} finally {
				fr.close();
			}
			Document        doc = dp.getDocument();
			// The class element stands inside <javadoc>, the root's first child.
			Node 	        classNode = doc.getElementsByTagName(Constants.CLASS).item(0);
			//get <classname> from the parsed doc
			className = getAttributeValue(classNode,NAME);
			//search for methods and its categorytag
			loopThroughElements(classNode,categories);
			// Overwrites the input file in place, so a failure during writing can leave it
			// truncated.
			BufferedWriter         brWriter = new BufferedWriter(new FileWriter(fileName));
			brWriter.write(XMLUtility.documentToString(doc));
			brWriter.close();
			
		} catch(SAXException s) {
			throw new XMLGeneratorException(s.getMessage());
		} catch(Exception e) {			
			e.printStackTrace();					
			throw new XMLGeneratorException(e.getMessage());
		}
	}
	private void loopThroughElements(Node node,Properties categories)
		throws Exception {
		//get the methods from the Document obj
		NodeList            parameterList = null;
		Element             methodElement = null;
		Node                paramNode = null;
		String              value = null;
		// getElementsByTagName searches all descendants, not just direct children, so nested
		// method elements are matched too.
		NodeList methodList = ((Element)node).getElementsByTagName(Constants.METHOD);		
		for(int i=0 ; i < methodList.getLength(); i++) {
			methodElement = (Element)methodList.item(i);
			// Builds the lookup key as ".name(...)" so that, prefixed with the class name, it
			// reads e.g. "Foo.bar(Stringx)".
			sb.append("."+getAttributeValue(methodElement,NAME));
			//get the parameters of the method element
			parameterList = methodElement.getElementsByTagName(Constants.PARAMETER);
			sb.append("(");
			for(int j=0; j < parameterList.getLength(); j++) {
				paramNode = parameterList.item(j);
				//get the parameter 
				sb.append(getAttributeValue(paramNode.getFirstChild(),NAME));
				//the dimension
				sb.append(getAttributeValue(paramNode,Constants.DIMENSION));
				//and the name 
				sb.append(getAttributeValue(paramNode,NAME));
				// A comma goes between parameters only, never after the last one, so a method with
				// no parameters gives "()".
				if(j < parameterList.getLength()-1) {
					sb.append(",");
				}
			}
			sb.append(")");
			//className+sb should form classname.methodname(param,param)
			//search for the key in the properties
			if((value = categories.getProperty(className+sb.toString())) != null) {
				//category given in the categories file
				Node categoryNode = methodElement.getElementsByTagName(
					Constants.CATEGORYTAG).item(0);
				//remove if any category exists, as we want to give the
				//precedence to the ones given in the categories file
				((Element)categoryNode).removeAttribute(NAME);				
				((Element)categoryNode).setAttribute(NAME,value);
			}
			//cleanup sb
			sb.delete(0,sb.length());
		}
	}
	/**
	 * Returns the empty string, never null, when the node has no such attribute, so callers can
	 * append the result directly.
	 */
	private String getAttributeValue(Node node,String name) {
		//get the named attribute of the given node
		if(node.hasAttributes()) {
			NamedNodeMap nnm = node.getAttributes();
			int i = nnm.getLength(); 
			Node n  ;
			// Scans attributes from last to first and returns the first match by name.
			while(i-- > 0) {
				n = nnm.item(i);
				if(n.getNodeName().equals(name)) {
					return n.getNodeValue();
				}
			}
		}
		return "";
	}	
	/**
	 * Reads "key=value" lines; errors are printed and whatever was loaded so far is still
	 * returned.
	 */
	public Properties loadProperties(String categoryFile) {
		Properties   props = new Properties();
		BufferedReader br   = null;
		try {
			//initialize the buffered reader
			br = new BufferedReader(new FileReader(categoryFile));
			//start loading
			String    line = null;
			String    key = null;
			String    value = null;
			int 	  index =-1;
			while((line = br.readLine()) != null) {
				line = line.trim();
				if (!line.startsWith("#") && line.length() != 0) {
					//check for the presence of =
					index = line.lastIndexOf("=");
					if(index != -1) {
						key = line.substring(0,index);
						// All spaces and tabs are removed from the key, e.g. "Foo.bar(String x,
						// int y)" becomes "Foo.bar(Stringx,inty)", matching the key built in
						// loopThroughElements.
						key = trim(key);
						value = line.substring(index+1,line.length());
						value = value.trim();
						// A line is skipped only when both key and value are empty; an empty key
						// with a value is still stored.
						if(key.length() != 0 || value.length() != 0) {
							//load only valid key and/or values
							props.setProperty(key,value);							
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			//close the stream
			if (br != null) {
				try {
				    br.close();
				} catch (Exception e) {
				}
			}
		}
		return props;
	}
	
	/**
	 * Unlike String.trim, this removes inner spaces and tabs as well as leading and trailing ones.
	 */
	private String trim(String value) {
		//remove any spaces or tabs
		StringTokenizer st = new StringTokenizer(value," \t");
		int             count = st.countTokens();
		StringBuffer    sb = new StringBuffer();
		for(int i=0; i < count ; i++) {
			sb.append(st.nextToken());
		}
		return sb.toString();
	}
	private static void validateArguments(String args[]) {
		if (args.length != 2) {
			System.out.println("\nUsage:\n java tools.CategoryModifier < file name> <categories file>\n\n < file name>:       This file should contain Transformation API \n                    capability file names.\n\n <categories file>: Categories file name.");
			System.exit(0);
		}
	}
	/**
	* Gives Tfm Api xml file name depending on the name of the file provided
	*/
	private String[] getFileNames(String listFile) throws XMLGeneratorException {		
		String[]        fileNames = null;
		try {
			Vector           v = new Vector();
			BufferedReader   br = new BufferedReader(new FileReader(listFile));
			String           line = null;
			while((line = br.readLine())!=null) {
				//remove any spaces
				line = line.trim();
				if (!line.startsWith("#") && line.length() != 0) {
					v.add(line);
				} 
			}
			br.close();
			int noOfFiles = v.size();
			fileNames = new String[noOfFiles];
			for(int i=0; i < noOfFiles; i++) {
				// Each listed entry maps to DT_HOME/capability/<entry>.xml; if DT_HOME is unset
				// the path begins with "null".
				fileNames[i] = dtHome+File.separator+"capability"+File.separator+v.get(i)+".xml";
			}
			return fileNames;
		} catch(Exception e) {
			throw new XMLGeneratorException(e.getMessage());
		}
		
	}
	/**
	* The main entry method
	*/
	public static void main(String[] args)	{
		Properties              categories = null;
		//validate arguments		
		validateArguments(args);
		CategoryModifier        modifier = new CategoryModifier();
		try {
			//get the file names
			String[] fileNames = modifier.getFileNames(args[0]);
			// An empty list file means the categories file is never read.
			if(fileNames != null && fileNames.length != 0) {
				//load the properties from the category file
				categories = modifier.loadProperties(args[1]);
				int i=0;
				//goto each file and update the category if missing
				try {
					// The loop stops at the first file that fails; the files after it are not
					// processed.
					for(i=0; i < fileNames.length; i++) {
						modifier.updateCategories(fileNames[i],categories);
						System.out.println(fileNames[i]+" is updated successfully.");
					}
				} 
				catch(Exception e) {
					// i still holds the index of the failing file because it is declared outside
					// the loop.
					System.out.println("Exception occured while parsing the file \"" + fileNames[i] + "\"");
					System.out.println("Exception occured:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
