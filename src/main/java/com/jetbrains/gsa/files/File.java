/*
 * Holds an output file name and a text buffer. collect() fills the buffer, and the base version
 * only adds a package line. writeToDisk() saves the buffer one byte per character through
 * CType.cyrUnicodeToASCII, creating parent directories as needed. Subclasses override collect() to
 * add their own content.
 */
package com.jetbrains.gsa.files;

import com.jetbrains.gsa.data.ListElem;
import com.jetbrains.gsa.others.GSAException;
import com.jetbrains.gsa.text.CType;
import com.jetbrains.gsa.text.WriteString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class File extends ListElem
{
  protected String filename;
  protected WriteString data;

  /**
   * Shared by all files and set from the -package option; null means no package line is written.
   */
  public static String packageName = null;

	/**
	 * Constructor
	 */	
  public File( String filename )
  {
    this.filename = filename;
    data = new WriteString();
  }

	/**
	 * Commands
	 */	
  public void collect() throws GSAException
  {
    if ( packageName != null ) 
      data.appendf( "package " + packageName + ";\n\n" );
  }

	/**
	 * Writes Data to Disk
	 */	
  public void writeToDisk( boolean clear ) throws GSAException
  {
    // With clear=false, a file that already opens for reading is kept untouched.
    if ( ! clear )
    {
      try
      {
        new FileInputStream( filename ).close();
        return;
      }
      catch ( IOException e ) {}
    } 

    try
    {
      // Create directory path if necessary
      new java.io.File( filename ).getAbsoluteFile().getParentFile().mkdirs();
      OutputStream out = new FileOutputStream( filename );
      String pDataStr = data.toString();
      // OutputStream.write(int) keeps only the low eight bits of each converted character.
      for ( int i = 0; i < pDataStr.length(); i ++ )
        out.write( CType.cyrUnicodeToASCII( pDataStr.charAt( i )));
      out.close();
    } 
    catch ( FileNotFoundException e ) 
    { throw new GSAException( "File " + filename + " not found" ); }
    catch ( IOException e ) 
    { throw new GSAException( "Can't open the file " + filename + " for writing" ); }
  }
}
