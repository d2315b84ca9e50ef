/*
 * Reads command-line options into static settings, then recursively collects every ".java" file
 * under the source directory as a NontermFile. It appends the generated Parser.java and
 * LexerConsts.java outputs, plus the optional echo file, after those sources. Each list entry is
 * then collected and written in list order, so all scanned sources are processed before the
 * generated files. A failing file is reported and counted without stopping the rest, and a summary
 * line ends the run.
 */
package com.jetbrains.gsa;

import com.jetbrains.gsa.data.List;
import com.jetbrains.gsa.data.ListItr;
import com.jetbrains.gsa.files.EchoFile;
import com.jetbrains.gsa.files.ErrorsFile;
import com.jetbrains.gsa.files.File;
import com.jetbrains.gsa.files.LexAnFile;
import com.jetbrains.gsa.files.NontermFile;
import com.jetbrains.gsa.files.ParserFile;
import com.jetbrains.gsa.others.GSAException;

public class GSAMain 
{
  /**
   * Counts only the source files that held a grammar and were written; printed in the final
   * summary.
   */
  public static int classes = 0;
  
  private static String sourceDir;
  private static String parserDir = "parser";  // parser directory
  private static String importPackage = "";
  /**
   * Always ends with a separator once processParams finishes, so file names can be appended
   * directly.
   */
  private static String genDir;
  private static String echoFile = "";
  private static boolean defaultEnabled = true;

	/**
	 * Main Method
	 */	
  public static void main( String[] args )
  {
    // An option without its value, or no directory after the options, shows the help.
    try { processParams( args ); }
    catch ( ArrayIndexOutOfBoundsException e ) { help(); System.exit( 1 ); }

    List files = null;

    try 
    { 
      // The prefix grows by one directory name per level of recursion, e.g. package "a" and
      // subdirectory "b" give "a.b.".
      if ( File.packageName == null )
        files = searchClasses( sourceDir, "" ); 
      else
        files = searchClasses( sourceDir, File.packageName + "." );
    } 
    catch ( GSAException e ) 
    { 
      System.out.println( e ); 
      System.exit( 1 );
    } 

    int errors = 0;

    try
    {
      // An empty list means no sources were found, so none of the generated files are written
      // either.
      if ( !files.isEmpty() )
      {
        files.add( new ParserFile( genDir + "Parser.java" ));
        files.add( new LexAnFile( genDir + "LexerConsts.java" ));
        if ( ! echoFile.equals( "" )) files.add( 
          new EchoFile( sourceDir + echoFile ));

        for ( ListItr itr = new ListItr( files ); ! itr.isDone(); itr.next())        
        {
          File curFile = ( File )itr.get();

          // A GSAException from one file is printed and counted here, so the loop goes on to the
          // next file.
          try 
          { 
            curFile.collect();
		
  		      if ( curFile instanceof NontermFile )
            {
              // Files without a grammar comment are neither written nor counted.
              if (( (NontermFile)curFile ).isNonterm )
              {
                curFile.writeToDisk( true );
                classes ++;
              }
            }
            else
            { 
              // An ErrorsFile passes clear=false, which keeps an existing file on disk; every
              // other file is overwritten.
              curFile.writeToDisk( ! ( curFile instanceof ErrorsFile )); 
            }
          } 
          catch ( GSAException e )
          { 
            System.out.println(e); 
            errors ++; 
          }
        } 
      } 
    } 
    catch ( GSAException e ) { throw e; }

    System.out.println( "GSA: " + classes + " class(es) processed; " +
      errors + " errors found" );
  }

	/**
	 * Create File List
	 */	
  static List searchClasses( String dir, String pkg ) throws GSAException
  {
    // list() returns null when the path is not a readable directory, which is turned into a
    // GSAException.
    String filelist[] = new java.io.File( dir ).list();
    List files = new List();
    if ( filelist == null ) throw new GSAException(
      "Working directory is incorrect" );
    for ( String s : filelist )
    {
      // dir + s forms a valid path only because every dir passed here ends with a separator.
      if ( new java.io.File( dir + s ).isDirectory() )
      {
        files.cat( searchClasses( 
          dir + s + java.io.File.separator, pkg + s + "." )); 
      }
      else 
      {
        // Names shorter than five characters cannot end in ".java", and the length test keeps
        // substring from failing on them.
        if ( ( s.length() < 5 ) || 
		  ! ( s.substring( s.length() - 5 ).equals( ".java" ))) 
          continue;
        files.add( new NontermFile( dir + s, importPackage ));
      }
	  }
	  return files;
  }

	/**
	 * Process Parameters
	 */	
  static void processParams( String[] args )
  {
    if (( args.length == 0 ) ||  
        ( args[ 0 ].equals( "?" )) || 
        ( args[ 0 ].equals( "-?" )))
    {
      help(); System.exit( 0 );
    }

    int pos;
    boolean again = true;
    pos = 0;

    // Each recognised option takes two arguments and sets again, so options may appear in any
    // order and repeat. The first unknown word ends option parsing. If options use up every
    // argument, args[pos] throws, and main shows the help and exits with 1.
    while ( again )
    {
      again = false;
      if ( args[ pos ].equals( "-echo" )) 
      {
        echoFile = args[ pos + 1 ]; 
        pos += 2;
        again = true;
      }
      if ( args[ pos ].equals( "-package" )) 
      {
        File.packageName = args[ pos + 1 ];
        pos += 2;
        again = true;
      }
      if ( args[ pos ].equals( "-parserDir" )) 
      {
        parserDir = args [ pos + 1 ];
        pos += 2;
        again = true;
      }
      if ( args[ pos ].equals( "-genDir" )) 
      {
        genDir = args [ pos + 1 ] + java.io.File.separator;
        pos += 2;
        again = true;
      }
      if ( args[ pos ].equals( "-import" )) 
      {
        importPackage = args [ pos + 1 ];
        pos += 2;
        again = true;
      }
    }

    sourceDir = "";
    boolean first = true;
    
    // The remaining arguments are joined with single spaces, so an unquoted path such as "my dir"
    // still becomes "my dir" plus a separator.
    for ( int k = pos; k < args.length; k ++ )
    {
      if ( first ) first = false; else sourceDir += " ";

      sourceDir += args[ k ];
    }

    sourceDir += java.io.File.separator;
    
    // Without -genDir, generated files go into the source directory.
    if ( genDir == null ) genDir = sourceDir;
  }

	/**
	 * Help Screen
	 */	
  static void help()
  {
    System.out.println( "Usage: java -jar GSA.jar " +
                        "[ -package <Package Name> ] " +
                        "[ -echo <Filename> ] " +
                        "[ -import <package> ] " +
                        "[ -parserDir <name of subdirectory> ] " +
                        "[ -genDir <path to directory> ] " +
					    "<Directory Path>\n" + 
                        "For more help see tutoral.htm\n" );
  }
}
