/*
 * Holds the tag names, attribute names and fully qualified type names used in the capability XML
 * files as shared string constants. CategoryModifier reads CLASS, METHOD, PARAMETER, CATEGORYTAG
 * and DIMENSION from here to find elements while building its lookup keys.
 */
package tools;

public final class Constants {

	// Tag names
	public static final String ROOT = "TransformerCapability";
	public static final String JAVADOC = "javadoc";
	public static final String CLASS = "class";
	public static final String PACKAGE = "package";
	public static final String METHOD = "method";
	public static final String FIELD = "field";
	public static final String CONSTRUCTOR = "constructor";
	/**
	 * Each parameter element adds three parts to a method's lookup key: its first child's name,
	 * its dimension and its own name.
	 */
	public static final String PARAMETER = "parameter";
	public static final String DOC = "doc";
	public static final String PUBLIC = "public";
	public static final String PRIVATE = PUBLIC;
	public static final String PROTECTED = "protected";
	public static final String RETURNS = "returns";
	public static final String RETURNTAG = "returntag";
	public static final String DEFAULTTAG = "defaulttag";
	public static final String CLASSREF = "classref";
	public static final String PARAMTAG = "paramtag";
	public static final String CATEGORY = "category";
	/**
	 * Only the first element with this tag inside a matched method gets its name attribute
	 * replaced.
	 */
	public static final String CATEGORYTAG = "categorytag";
	public static final String THROWS = "throws";
	public static final String THROWSTAG = "throwstag";
	public static final String DATATYPECONVERSION = "datatypeconversiontag";
	public static final String CONTROLFLOWTAG = "controlflowtag";
	public static final String TAILFUNCTIONTAG = "tailfunctiontag";
	

	// Attribute names
	public static final String NAME = "name";
	public static final String ACCESSIBILITY = "access";
	/**
	 * An absent dimension attribute adds an empty string to the key.
	 */
	public static final String DIMENSION = "dimension";
	public static final String TYPE = "type";
	
	// Parameter and return types
	public static final String CLASS_TYPE_DTROWSET = "com.embarcadero.dt.common.DTRowset";
	public static final String CLASS_TYPE_DTCOMPONENT = "com.embarcadero.dt.common.DTComponent";
	public static final String CLASS_TYPE_STRING = "java.lang.String";
	
}
