/*
 * Stand-in for the old javadoc host of com.sun.javadoc doclets: a doclet for the JDK's own
 * javadoc (jdk.javadoc.doclet), which does the parsing, that runs tools.XMLDoclet over a RootDoc
 * answered from the javax.lang.model elements and the doc comment trees.
 * Started as: javadoc -docletpath target/classes -doclet com.sun.javadoc.DocletHost ...
 */
package com.sun.javadoc;

import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ThrowsTree;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

public class DocletHost implements Doclet
{
	/**
	 * The doclet options given to javadoc, each the option followed by its values.
	 */
	private Vector options = new Vector();
	private DocletEnvironment env = null;

	public void init(Locale locale, Reporter reporter)
	{
	}

	public String getName()
	{
		return "XMLDoclet";
	}

	public SourceVersion getSupportedSourceVersion()
	{
		return SourceVersion.latest();
	}

	public Set<? extends Option> getSupportedOptions()
	{
		Option category = new Option()
		{
			public int getArgumentCount()
			{
				return tools.XMLDoclet.optionLength("-category") - 1;
			}

			public String getDescription()
			{
				return "the categories file";
			}

			public Option.Kind getKind()
			{
				return Option.Kind.STANDARD;
			}

			public List<String> getNames()
			{
				return Collections.singletonList("-category");
			}

			public String getParameters()
			{
				return "<file>";
			}

			public boolean process(String option, List<String> arguments)
			{
				Vector row = new Vector(arguments);
				row.add(0, option);
				options.add(row.toArray(new String[0]));
				return true;
			}
		};
		return Collections.singleton(category);
	}

	public boolean run(DocletEnvironment environment)
	{
		env = environment;
		Iterable sourcePath = ((StandardJavaFileManager)env.getJavaFileManager()).getLocation(StandardLocation.SOURCE_PATH);
		if (sourcePath != null)
		{
			StringBuffer path = new StringBuffer();
			for (Object dir : sourcePath)
			{
				if (path.length() > 0)
					path.append(File.pathSeparator);
				path.append(dir);
			}
			options.add(new String[] {"-sourcepath", path.toString()});
		}
		return tools.XMLDoclet.start(new RootDoc()
		{
			// The library's RootDoc.options() gives every option on the javadoc command line; here
			// it holds only -category and a -sourcepath rebuilt from the file manager's source
			// path.
			public String[][] options()
			{
				return (String[][])options.toArray(new String[0][]);
			}

			public ClassDoc[] classes()
			{
				Vector classes = new Vector();
				for (TypeElement type : ElementFilter.typesIn(env.getIncludedElements()))
					classes.add(new ClassDocImpl(type));
				return (ClassDoc[])classes.toArray(new ClassDoc[0]);
			}
		});
	}

	private static boolean isPublic(Element element)
	{
		return element.getModifiers().contains(Modifier.PUBLIC);
	}

	private List<? extends DocTree> blockTags(Element element)
	{
		DocCommentTree comment = env.getDocTrees().getDocCommentTree(element);
		return comment == null ? Collections.EMPTY_LIST : comment.getBlockTags();
	}

	private String commentText(Element element)
	{
		DocCommentTree comment = env.getDocTrees().getDocCommentTree(element);
		return comment == null ? "" : text(comment.getFullBody());
	}

	private static String text(List<? extends DocTree> trees)
	{
		StringBuffer sb = new StringBuffer();
		for (DocTree tree : trees)
			sb.append(tree);
		return sb.toString();
	}

	private class ClassDocImpl implements ClassDoc
	{
		private TypeElement type;

		ClassDocImpl(TypeElement type)
		{
			this.type = type;
		}

		public boolean isPublic()
		{
			return DocletHost.isPublic(type);
		}

		public String qualifiedName()
		{
			return type.getQualifiedName().toString();
		}

		public String toString()
		{
			return qualifiedName();
		}

		public String commentText()
		{
			return DocletHost.this.commentText(type);
		}

		public ConstructorDoc[] constructors()
		{
			return (ConstructorDoc[])members(ElementFilter.constructorsIn(type.getEnclosedElements())).toArray(new ConstructorDoc[0]);
		}

		public MethodDoc[] methods()
		{
			return (MethodDoc[])members(ElementFilter.methodsIn(type.getEnclosedElements())).toArray(new MethodDoc[0]);
		}

		private Vector members(List<ExecutableElement> elements)
		{
			Vector members = new Vector();
			for (ExecutableElement element : elements)
				if (env.isIncluded(element))
					members.add(new MemberDoc(element));
			return members;
		}
	}

	private class MemberDoc implements ConstructorDoc, MethodDoc
	{
		private ExecutableElement member;

		MemberDoc(ExecutableElement member)
		{
			this.member = member;
		}

		public String name()
		{
			if (member.getKind() == ElementKind.CONSTRUCTOR)
				return member.getEnclosingElement().getSimpleName().toString();
			return member.getSimpleName().toString();
		}

		public boolean isPublic()
		{
			return DocletHost.isPublic(member);
		}

		public String commentText()
		{
			return DocletHost.this.commentText(member);
		}

		/**
		 * The block tags of that name; text() is what follows the name.
		 */
		public Tag[] tags(String tagname)
		{
			Vector tags = new Vector();
			for (DocTree tree : blockTags(member))
			{
				String name = ((BlockTagTree)tree).getTagName();
				if (tagname.equals("@" + name))
				{
					String text = tree.toString().trim();
					tags.add(new TagImpl(null, null, text.substring(name.length() + 1).trim()));
				}
			}
			return (Tag[])tags.toArray(new Tag[0]);
		}

		public Parameter[] parameters()
		{
			Vector parameters = new Vector();
			for (VariableElement parameter : member.getParameters())
				parameters.add(new ParameterImpl(parameter));
			return (Parameter[])parameters.toArray(new Parameter[0]);
		}

		public ParamTag[] paramTags()
		{
			Vector tags = new Vector();
			for (DocTree tree : blockTags(member))
			{
				if (tree.getKind() == DocTree.Kind.PARAM && !((ParamTree)tree).isTypeParameter())
					tags.add(new TagImpl(((ParamTree)tree).getName().toString(), text(((ParamTree)tree).getDescription()), null));
			}
			return (ParamTag[])tags.toArray(new ParamTag[0]);
		}

		/**
		 * The @throws and @exception tags.
		 */
		public ThrowsTag[] throwsTags()
		{
			Vector tags = new Vector();
			for (DocTree tree : blockTags(member))
			{
				if (tree.getKind() == DocTree.Kind.THROWS || tree.getKind() == DocTree.Kind.EXCEPTION)
					tags.add(new TagImpl(((ThrowsTree)tree).getExceptionName().getSignature(), text(((ThrowsTree)tree).getDescription()), null));
			}
			return (ThrowsTag[])tags.toArray(new ThrowsTag[0]);
		}

		public Type returnType()
		{
			return new TypeImpl(member.getReturnType());
		}
	}

	/**
	 * A tag: for @param the parameter's name and comment, for @throws the exception's.
	 */
	private static class TagImpl implements ParamTag, ThrowsTag
	{
		private String name;
		private String comment;
		private String text;

		TagImpl(String name, String comment, String text)
		{
			this.name = name;
			this.comment = comment;
			this.text = text;
		}

		/**
		 * For tags built by paramTags() and throwsTags() this gives null, while the library's
		 * Tag.text() gives the tag's text after its name.
		 */
		public String text()
		{
			return text;
		}

		public String parameterName()
		{
			return name;
		}

		public String parameterComment()
		{
			return comment;
		}

		public String exceptionName()
		{
			return name;
		}

		public String exceptionComment()
		{
			return comment;
		}
	}

	private static class ParameterImpl implements Parameter
	{
		private VariableElement parameter;

		ParameterImpl(VariableElement parameter)
		{
			this.parameter = parameter;
		}

		public Type type()
		{
			return new TypeImpl(parameter.asType());
		}

		public String name()
		{
			return parameter.getSimpleName().toString();
		}
	}

	private static class TypeImpl implements Type
	{
		private TypeMirror type;

		TypeImpl(TypeMirror type)
		{
			this.type = type;
		}

		/**
		 * The element type's qualified name, without "[]".
		 */
		public String qualifiedTypeName()
		{
			TypeMirror element = type;
			while (element.getKind() == TypeKind.ARRAY)
				element = ((ArrayType)element).getComponentType();
			if (element.getKind() == TypeKind.DECLARED)
				return ((TypeElement)((DeclaredType)element).asElement()).getQualifiedName().toString();
			return element.toString();
		}

		/**
		 * "[]" for each array level.
		 */
		public String dimension()
		{
			StringBuffer dimension = new StringBuffer();
			for (TypeMirror element = type; element.getKind() == TypeKind.ARRAY; element = ((ArrayType)element).getComponentType())
				dimension.append("[]");
			return dimension.toString();
		}

		public String toString()
		{
			return type.toString();
		}
	}
}
