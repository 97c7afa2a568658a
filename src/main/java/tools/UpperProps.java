/*
 * Rewrites property files in place so that each key is upper- or lower-cased and each value is
 * kept. The constructor parses the arguments, collects candidates on a stack and calls switchCase
 * for each file whose path ends with the filter. main only constructs the object.
 */
package tools;

import com.embarcadero.dt.common.DTProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Stack;

public class UpperProps
{
  public static void main( String[] args )
  {
    new UpperProps( args );
  }

  /**
   * usage always exits with status 0, so every call to it ends the program, including on bad
   * input.
   */
  private void usage()
  {
    System.out.println( "usage: UpperProps <path> <extension filter> lower|upper [recursive]\n e.g.: java UpperProps c:\\mytasks prop upper recursive" + "\n       java UpperProps c:\\mytasks properties upper" );
    System.exit( 0 );
  }

  public UpperProps( String[] args )
  {
    String filter = "prop";
    String modifier = "UPPER";
    boolean recursive = false;

    if( args.length < 3 ) usage();

    filter = args[1];
    // Any casing of lower or upper is accepted; any other word prints a message and exits.
    if( args[2].equalsIgnoreCase( "LOWER" ) )
      modifier = "LOWER";
    else if( !args[2].equalsIgnoreCase( "UPPER" ) )
    {
      System.out.println( "Incorrect case modifiers specified: " + args[2] );
      usage();
    }
    // With five or more arguments this check is skipped and the walk stays non-recursive.
    if( args.length == 4 )
     if( args[3].equalsIgnoreCase( "RECURSIVE" ) )
      recursive = true;
     else
      usage();

    File dir  = new File( args[0] );
    File f    = dir;
    Stack stack = new Stack();
    stack.push( dir );
    // Without recursion the start directory and its direct children are pushed; the directory
    // itself then falls through to the filter test.
    if( !recursive && f.isDirectory() )
    {
      File[] list = f.listFiles();
      for( int i = 0; i < list.length; i++ )
        stack.push( list[i] );
    }
    while(!stack.empty() )
    {
      f = (File)stack.pop();
      if( f.isDirectory() && recursive )
      {
        File[] list = f.listFiles();
        // A null listing is guarded here, so an unreadable directory adds no entries.
        for( int i = 0; list != null && i < list.length; i++ )
          stack.push( list[i] );
        System.out.println( f.getPath() + " is a directory" );
      }
      else if (f.getPath().endsWith( filter ))
      {
        // Matching is endsWith on the whole path, so filter "prop" matches "a.prop" and also
        // "aprop", but not "a.properties".
        System.out.println( f.getPath() + " is a property file" );
        switchCase( f, modifier );
      }
      else
      {
            System.out.println( f.getPath() + " is a file" );
      }
    }
  }

  private void switchCase( File prop, String modifier )
  {
    boolean upper = true;
    if( modifier.equals( "LOWER" ) ) upper = false;

    try {
      DTProperties src = new DTProperties();
      DTProperties dest = new DTProperties();

      // Load Source
      FileInputStream in = new FileInputStream( prop.getPath() );
      try {
        // The input is closed even if loading fails.
        src.load(in);
      } finally {
        in.close();
      }

      Enumeration e = src.propertyNames();
      while( e.hasMoreElements() )
      {
        String key = (String)e.nextElement();
        String value = src.getProperty( key );

        // Keys that differ only in case map to the same new key.
        if( upper )
          key = key.toUpperCase();
        else
          key = key.toLowerCase();

        dest.put( key, value );
      }

      // Write the changes
      FileOutputStream out = new FileOutputStream( prop.getPath() );
      // The file is overwritten only after it has been read in full.
      try {
        dest.store( out, null );
      } finally {
        out.close();
      }
    } catch( Exception e )
    {
      // A failure is printed and the walk goes on to the next file.
      e.printStackTrace();
    }
  }
}
