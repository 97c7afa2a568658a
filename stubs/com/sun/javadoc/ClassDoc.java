/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which left the JDK in Java 13:
 * only what tools.XMLDoclet calls. DocletHost answers it from the JDK's own javadoc.
 */
package com.sun.javadoc;

public interface ClassDoc
{
	boolean isPublic();

	String qualifiedName();

	String commentText();

	ConstructorDoc[] constructors();

	MethodDoc[] methods();
}
