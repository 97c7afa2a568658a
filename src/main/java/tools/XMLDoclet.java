/*
 * Turns javadoc class data into one XML file per public class, for the javadoc tool which calls
 * start with the parsed sources. start reads the -category and -sourcepath options into static
 * fields, then for each public class opens a writer and lets generateDoc write a
 * TransformerCapability document. That document holds the class, its public constructors and those
 * public methods that have an entry in the category file. A matching .pdd file from the source
 * path, if present, is copied in at the end. The helpers share static state, so init and
 * initCategories must run before any class is written.
 */
package tools;

import com.embarcadero.dt.transformers.XMLGenerator;
import com.embarcadero.dt.transformers.XMLGeneratorException;
import com.embarcadero.dt.transformers.string.Replace;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.StringTokenizer;

public class XMLDoclet {
   	/**
   	 * Escaping helper used by replace; it stays null until init runs, so replace fails if called
   	 * earlier.
   	 */
   	private static Replace replaceUtil = null;
	/**
	 * Category entries keyed by method signature; null when no -category option was given, and
	 * then readProps returns null and no method is written.
	 */
	private static Properties props = null;
	private static String categoryFile = null;
   	private static String d_sourcePath = null;
   	private static boolean defaultTagFound = false;
    public static int optionLength(String option)
    {
         // -category takes the option name and one value, the categories file, as initCategories
         // reads it.
         return 2;
    }

    /**
     * Returns false if writing any class throws, and the loop stops at that class; a failure in
     * setup ends the JVM with status 1 instead.
     */
    public static boolean start(RootDoc root)
    {
        boolean status = true;
        XMLGenerator generator = null;
        try
        {
        		//Initialized replace for Replace utility and category file if any
        	    init();
        	    initCategories(root.options());
        }
        catch (XMLGeneratorException e)
        {
            System.out.println("Exception while Inilization:"+e.toString());
            System.exit(1);	      
        }
        
        try{
        	ClassDoc[] clsList = root.classes();
            for (int j = 0; j < clsList.length; j++) 
            {
              // Only public classes get an output file, so generateDoc always sees isPublic true
              // and writes access public.
              if (clsList[j].isPublic())
              {
            	  String className = clsList[j].qualifiedName();
            	  generator = getXMLGeneratorForClass(className);
            	  // Example: sourcepath src and class a.b.C give src/a/b/C.pdd on a Unix-style
            	  // file system.
            	  String propsFile = d_sourcePath+File.separator+getPath(className)+".pdd";
        		  generateDoc(clsList[j],generator,propsFile);
              }
            }
        }
     	catch(Exception ex)
     	{
     		status = false;
     		ex.printStackTrace();
     	}
     	return status;
    }         

    
    private static String getPath(String name)
    {
    	// Example: a.b.C becomes a/b/C where the separator is '/'.
    	return name.replace('.',File.separatorChar);
    }
    private static void init() throws XMLGeneratorException
    {
    	try
		{
			replaceUtil = new Replace();
		}
		catch(Exception e)
		{
			throw new XMLGeneratorException(e.toString());
		}
    }
    /**
     * Each option row holds the option name first and its value second; later rows overwrite
     * earlier ones, so the last -category or -sourcepath wins.
     */
    private static void initCategories(String [][] options)
    {
    	for (int i=0 ; i<options.length ; i++)
    	{
    		if (options[i][0].equalsIgnoreCase("-category"))
    			categoryFile = options[i][1];
    		else
    		if (options[i][0].equalsIgnoreCase("-sourcepath"))
    			d_sourcePath = options[i][1];
    	}
    	// Loaded once for the whole run and shared by all classes.
    	if (categoryFile != null)
    		props = loadProperties(categoryFile);
    }
    
    /**
     * Writes TransformerCapability, then javadoc, then class, holding the class comment, the
     * public constructors and the selected methods; the .pdd text follows the closed javadoc
     * element.
     */
    private static void generateDoc(ClassDoc classDoc,XMLGenerator generator,String propsFile)throws Exception
  	{
       	 //print root document tag
       	 //The Javadoc element is for the Class and contains other elements
  		 generator.startDocument();
       	 //print the doctype statement
       	 generator.putDocTypeStatement();
       	 generator.startElement("TransformerCapability");
       	 generator.closeTag();
       	 
       	 generator.startElement("javadoc");
       	 generator.closeTag();
       	 generator.startElement("class"); 
       	 generator.addAttribute("name",classDoc.qualifiedName());
       	 if (classDoc.isPublic())
       		 generator.addAttribute("access","public");
       	 else
       		 generator.addAttribute("access","package");
       	 generator.closeTag();
       	 generator.startElement("doc");
       	 generator.closeTag();
       	 String classComment = classDoc.commentText();
       	 classComment = replace(classComment);
       	 generator.addPCData(classComment);
       	 generator.endElement("doc");

       	 //print details for each constructor exposed
       	 ConstructorDoc constructors[] = classDoc.constructors();
       	 // Must be reset here because the flag is static and would otherwise carry over from the
       	 // previous class.
       	 defaultTagFound = false;
       	 //first, try to find @defaulttag in all constructors 
       	 //if present dont' generate one automatically
       	 for (int j=0; j<constructors.length; j++)
       	 {
       		// Any one constructor carrying @defaulttag turns off automatic default tags for all
       		// constructors of this class.
       		Tag[] tags = constructors[j].tags("@defaulttag");
       		if (tags.length > 0)
       		{
       			defaultTagFound = true;
       			break;
       		}
       	 }
       	
       	 		       	 
       	for (int j=0 ; j<constructors.length ; j++)
       	{
       		if (constructors[j].isPublic())
       		{
       			generator.startElement("constructor");
       			generator.addAttribute("name",constructors[j].name());
       			generator.addAttribute("access","public");
       			generator.closeTag();
       			generator.startElement("doc");
       			generator.closeTag();
       			String methodComment = constructors[j].commentText();
       			methodComment = replace(methodComment);
           	 	generator.addPCData(methodComment);

       			//print java doc parameter tag
       	 		putJavaDocParamTag(constructors[j],generator);

       	 		//print java doc throws tag
       	 		putJavaDocThrowsTag(constructors[j],generator);       		    
      	 		//put defaulttag elements to doc element
      	 		//print default tag element
      	 	   if (defaultTagFound)
      	 	   {
      	 		   // Only the first @defaulttag of a constructor is written.
      	 		   Tag[] tags = constructors[j].tags("@defaulttag");
      	 		   if (tags.length > 0)
      	 		   {
      	 			   putSingleElement(tags[0].text(),generator,"defaulttag");
      	 		   }
      	 	
      	
      	 	   }
      	 	   else
      	 	   {
      	 		   insertDefaultTag(constructors[j],generator,propsFile);      	 	   
      	 	   }
       			
       			generator.endElement("doc");
      	 		
       			//print parameters
       			putParameters(constructors[j],generator);
       				
       			//print throws exceptions
      			putThrowsException(constructors[j],generator);
       			generator.endElement("constructor");
       		}
       	}
      	MethodDoc methods[] = classDoc.methods();
      
      	//sort the methods alphabetically
      	
      	Arrays.sort(methods,new Comparator()
      	{
			public int compare(Object obj1,Object obj2)
      		{
      			// Sorts by simple name only, so overloads keep no set relative order.
      			return ((MethodDoc)obj1).name().compareTo(((MethodDoc)obj2).name());
      		}
      	});
		String value = null;      		     	 
      	// Walks the sorted array from the end, so methods are written in reverse alphabetical
      	// order: names a, b, c come out as c, b, a.
      	for (int j=methods.length;--j >= 0 ; )
     	{
     		if (methods[j].isPublic())
     		{
     			//if properties are not defined for that function then do not include them in xmldoc
     			value = readProps(methods[j],classDoc.toString());
     			// Public methods with no category entry are left out of the XML.
     			if (value != null)
     			{    			
     				generator.startElement("method");
     				generator.addAttribute("name",methods[j].name());
     				generator.addAttribute("access","public");    			
     				generator.closeTag();
     				generator.startElement("doc");
     				generator.closeTag();
     				String methodComment = methods[j].commentText();
     				methodComment =  replace(methodComment);
     				generator.addPCData(methodComment);
     				putJavaDocParamTag(methods[j],generator);
     			
     			
     				//print categorytag
     				generator.startElement("categorytag");
     				// Escaped because the category name goes into an attribute value.
     				value = replace(value);
     				generator.addAttribute("name",value);
     				generator.closeTag();
     				generator.endElement("categorytag");
     			  	   				
     				putJavaDocThrowsTag(methods[j],generator);
     				

     				putCustomTags(methods[j].tags("@return"),generator,"returntag");
     				putCustomTags(methods[j].tags("@datatypeconversion"), generator, "datatypeconversiontag");
    				putCustomTags(methods[j].tags("@controlflow"), generator, "controlflowtag");
     				putCustomTags(methods[j].tags("@tailfunction"), generator, "tailfunctiontag");
    			
     				generator.endElement("doc");
    			 	      			
     				//returns type
     				Type retType = methods[j].returnType();
     				generator.startElement("returns");
     				// dimension is the array suffix, empty for a non-array type, so int[] gives
     				// "[]".
     				generator.addAttribute("dimension",retType.dimension());
     				generator.closeTag();
     				generator.startElement("classref");
     				generator.addAttribute("name",retType.qualifiedTypeName());
     				generator.closeTag();
    			 	generator.endElement("classref");
    			 	generator.endElement("returns");

    			 	//print parameters
     				putParameters(methods[j],generator);
    			
    			 	//print throws exceptions
    			 	putThrowsException(methods[j],generator);
    			
    			 	generator.endElement("method");
     			}
     		}
     	 }
    
     	 generator.endElement("class");
     	 generator.endElement("javadoc");
     	 //add the property definitions from the property definitions file ie .pdd file
     	 File propertyFile = new File(propsFile);
    	 // The .pdd content is optional; without it the document only holds the javadoc element.
    	 if (propertyFile.exists())
    		insertPropertyDocs(generator,propertyFile);
    	 // Ends the root started after the DOCTYPE, so the .pdd content stands inside it.
    	 generator.endElement("TransformerCapability");
     	 generator.closeDocument();
  	}
    private static void insertPropertyDocs(XMLGenerator generator,File propertyFile) throws Exception
    {
    	BufferedReader reader =  new  BufferedReader(new FileReader(propertyFile));
    	String line = null;
    	int index = -1;
    	while ((line = reader.readLine()) != null)
    	{
    		// Drops text up to and including "?>" on lines that start with "<?", so an XML
    		// declaration from the .pdd file does not land inside this document; if "?>" is not on
    		// that line, the line is kept whole.
    		if (line.startsWith("<?"))
    		{
    			index = line.indexOf("?>");
    			if (index != -1)
    			{
    				line = line.substring(index+2);
    			}
    		}    		
    		// All other lines are appended as they are, without escaping, so the .pdd file must
    		// itself hold well-formed XML.
    		generator.append(line);
    	}
    	reader.close();
    }
    private static XMLGenerator getXMLGeneratorForClass(String name)throws Exception
    {
    	 PrintWriter out = null;
    	 StringBuffer xmlFileName = new StringBuffer(name).append(".xml");
    	 // The file is named after the qualified class name and is created relative to the working
    	 // directory, for example a.b.C.xml.
    	 out = new PrintWriter(new FileWriter(xmlFileName.toString()));
    	 return new XMLGenerator(out);
    }
    
    //START reads the properties file
	private static String readProps(MethodDoc method,String className)
	{
		String value = null;
		if (props != null)
		{
			Parameter[] params = method.parameters();
			StringBuffer sb = new StringBuffer();
			// The key matches the form written by loadProperties: no spaces, each parameter's type
			// string followed directly by its name, with commas between parameters. Example:
			// foo(int n, int m) in class p.C gives p.C.foo(intn,intm) where the type strings are
			// int.
			sb.append(className).append(".").append(method.name()).append("(");
			for (int i=0; i <  params.length ;i++)
			{
				sb.append(params[i].type());			
				sb.append(params[i].name());
				if (i < params.length - 1)
					sb.append(",");
															
			}
			sb.append(")");
			value = props.getProperty(sb.toString());
			if (value == null)
			{
				// The message only reports; the method is then skipped by the caller.
				System.out.println("This function is not present in "+categoryFile+": "+sb.toString());
			}				
			
		}
		return value;
	}
	
	//END reads the properties file
	
	//START loads the properties file
	/**
	 * The properties file should be as below:
	 * key = value
	 * @param categoryFile path of the category file
	 * @return the loaded properties, empty if the file could not be read
	 */
	public static Properties loadProperties(String categoryFile)
	{
		// Parsed by hand rather than with Properties.load, so keys lose all spaces and tabs and
		// the split is at the last '='.
		Properties props = new Properties();
	 	
	 
	 	BufferedReader br = null;
	 	try
	 	{
	 		br = new BufferedReader(new FileReader(categoryFile));
	 		String line = null,key=null,value=null;
		    int index = -1;
	 		while ((line = br.readLine()) != null)
	 		{
	 			line = line.trim();
	 			// Lines are trimmed first, so an indented '#' line still counts as a comment.
	 			if (line.startsWith("#") || line.length() == 0)
	 				continue;
	 			// The last '=' is used, so an '=' inside a key stays in the key, but a value
	 			// cannot contain '='.
	 			index = line.lastIndexOf("=");
	 			
	 			// Lines without any '=' are ignored.
	 			if (index != -1)
	 			{
	 				key = line.substring(0,index);
	 				// Example: "p.C.foo( int n ) = Filter" gives key p.C.foo(intn) and value
	 				// Filter.
	 				key = trim(key);
	 			
	 				value = line.substring(index+1,line.length());
	 				value = value.trim();
	 			
	 				// A line with only '=' is skipped; an empty key with a non-empty value is
	 				// still stored.
	 				if (key.length() == 0 && value.length() == 0)
    					continue;
    				// A repeated key replaces the earlier value.
    				props.setProperty(key,value);
	 			}
	 		}
	 	}
	 	catch(Exception e){e.printStackTrace();}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch(Exception e){}
			}
		}		 
		return props;
}
	/**
	 * Removes every space and tab, not just those at the ends, by joining the tokens; other
	 * whitespace such as newlines stays.
	 */
	private static String trim(String value)
	{
		int count = 0;
		StringTokenizer st = new StringTokenizer(value," \t");
		count = st.countTokens();
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<count ;i++)
			sb.append(st.nextToken());
		return sb.toString();
		
	}
	
   //END loads the properties file
	 private static void putCustomTags(Tag[] tags,XMLGenerator generator,String tagName)throws Exception
	 {
		for (int l=0 ; l<tags.length ; l++)
		{
				putSingleElement(tags[l].text(),generator,tagName);
		}
	 }

	private static void putSingleElement(String text,XMLGenerator generator,String tagName) throws Exception{
	 	generator.startElement(tagName);
	 	generator.closeTag();
	 	generator.addPCData(replace(text));
	 	generator.endElement(tagName);
	}

    
    /**
     * Decides by constructor signature whether to add a default tag; which signature counts
     * depends on whether the .pdd file exists.
     */
    private static void insertDefaultTag(ConstructorDoc constructor,XMLGenerator generator,String transPropDefFile)throws Exception
    {
    	// Guards against writing a second default tag after one was already written for this
    	// class.
    	if (defaultTagFound)
    		return;
    	Parameter[] parameter = constructor.parameters();
    	if (transPropDefFile != null && new File(transPropDefFile).exists())
    	{
    		//3 params cases of constructor
    		if (parameter.length == 3)
    		{
    			// With a .pdd file, only a constructor taking exactly DTRowset, DTComponent and
    			// String, none of them arrays, qualifies.
    			if ((parameter[0].type().qualifiedTypeName().equals("com.embarcadero.dt.common.DTRowset")) && (parameter[0].type().dimension().length() == 0) &&
    				(parameter[1].type().qualifiedTypeName().equals("com.embarcadero.dt.common.DTComponent")) && (parameter[1].type().dimension().length() == 0) &&
    				(parameter[2].type().qualifiedTypeName().equals("java.lang.String")) && (parameter[2].type().dimension().length() == 0) )
    				defaultTagFound = true;
    		}		
    	}
    	else
    	{
    		//one param case of constructor
    		if (parameter.length == 1)
    		{
    			// Without a .pdd file, only a constructor taking one non-array DTRowset qualifies.
    			if ((parameter[0].type().qualifiedTypeName().equals("com.embarcadero.dt.common.DTRowset")) && parameter[0].type().dimension().length() == 0)
    				defaultTagFound = true;
    		}
    	}
    	
    	//print default tag element
    	if (defaultTagFound)    	    	
    		putSingleElement("auto-generated default tag",generator,"defaulttag");    	    	 
    }
        
     private static void putJavaDocThrowsTag(ExecutableMemberDoc member,XMLGenerator generator)throws Exception
     {
    	 ThrowsTag[] throwsTags = member.throwsTags();
    	 for (int l=0 ; l<throwsTags.length ; l++)
    	 {
    		 generator.startElement("throwstag");
    		 generator.closeTag();
    		 generator.startElement("classref");
    		 // exceptionName is the name as written in the tag, not necessarily a qualified name.
    		 generator.addAttribute("name",throwsTags[l].exceptionName());
    		 generator.closeTag();
    		 generator.endElement("classref");
    		 String throwsTagComment = throwsTags[l].exceptionComment();
    		 throwsTagComment = replace(throwsTagComment);
    		 generator.addPCData(throwsTagComment);
    		 generator.endElement("throwstag");
    	 }
     }
      
     private static void putJavaDocParamTag(ExecutableMemberDoc member,XMLGenerator generator)throws Exception
     {
    	 // Only documented parameters appear here; putParameters covers every declared parameter,
    	 // documented or not.
    	 ParamTag[] paramTags = member.paramTags();
    	 for (int l=0 ; l<paramTags.length ; l++)
    	 {
    		 generator.startElement("paramtag");
    		 generator.addAttribute("name",paramTags[l].parameterName());
    		 generator.closeTag();
    		 String paramTagComment = paramTags[l].parameterComment();
    		 paramTagComment = replace(paramTagComment);
    		 generator.addPCData(paramTagComment);
    		 generator.endElement("paramtag");
    	 }
     }
     private static void putParameters(ExecutableMemberDoc member,XMLGenerator generator)throws Exception
     {
    	 Parameter[] parameters = member.parameters();
       
    	 // Written after the doc element closes, in declaration order, each with its array
    	 // dimension and qualified type.
    	 for (int k=0; k<parameters.length ; k++)
    	 {
    		 generator.startElement("parameter");
    		 generator.addAttribute("name",parameters[k].name());
    		 Type type = parameters[k].type();
    		 generator.addAttribute("dimension",type.dimension());
    		 generator.closeTag();
    		 generator.startElement("classref");
    		 generator.addAttribute("name",type.qualifiedTypeName());
    		 generator.closeTag();
    		 generator.endElement("classref");
    		 generator.endElement("parameter");
    	 }
     }   
     private static void putThrowsException(ExecutableMemberDoc member,XMLGenerator generator) throws Exception
     {
    	 // Uses the @throws tags, not the declared throws clause, so exceptions declared but not
    	 // documented are not written.
    	 ThrowsTag[] throwsTags = member.throwsTags();
    	 for (int l=0 ; l<throwsTags.length ; l++)
    	 {
    		 generator.startElement("throws");
    		 generator.closeTag();
    		 generator.startElement("classref");
    		 generator.addAttribute("name",throwsTags[l].exceptionName());
    		 generator.closeTag();
    		 generator.endElement("classref");
    		 generator.endElement("throws");
    	 }
     }
     
     
     /**
      * Every comment, tag text and category name passes through here before output, so text
      * content and attribute values both get XML entities.
      */
     private static String replace(String str)throws Exception
     {
        // '&' goes first so the entities added below are not escaped again
        str = replaceUtil.replace("&","&amp;",str,0);
     	// Same scan for the remaining reserved characters; the order among these four does not
     	// matter once '&' is done.
     	str = replaceUtil.replace("<","&lt;",str,0);
        str = replaceUtil.replace(">","&gt;",str,0);
        str = replaceUtil.replace("\"","&quot;",str,0);
        str = replaceUtil.replace("'","&apos;",str,0);
        return str;
     }
}
