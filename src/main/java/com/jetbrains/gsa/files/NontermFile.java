/*
 * Loads one Java source into memory and looks for the first class declaration, using its name as
 * the nonterminal name. It copies text up to that point, then copies characters and comments until
 * a comment containing "GRAMMAR". That comment's remaining text is copied into grText and parsed
 * by a Nonterm registered in Nonterms. The file is then echoed, and grText plus the generated
 * definitions are appended before the rest of the source. isNonterm is true only when such a
 * comment was found, and main writes only those files.
 */
package com.jetbrains.gsa.files;

import com.jetbrains.gsa.data.HashElem;
import com.jetbrains.gsa.data.HashTab;
import com.jetbrains.gsa.others.GSAException;
import com.jetbrains.gsa.others.Nonterms;
import com.jetbrains.gsa.text.CType;
import com.jetbrains.gsa.text.ReadString;
import com.jetbrains.gsa.text.SearchString;
import com.jetbrains.gsa.text.WriteString;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NontermFile extends File
{
  ReadString source, comments;
  WriteString grText;
  String clName, packageDir;
  HashTab semProcsTable;
  public boolean isNonterm = false;
  /**
   * Static and shared by every instance; each non-empty import package passed to a constructor is
   * added.
   */
  public static HashTab packageTable = new HashTab();

	/**
	 * Constructor
	 */	
  public NontermFile( String filename, String packageDir )
    throws GSAException
  {
    super( filename );
    this.packageDir = packageDir;
    if (( packageDir != null ) && ! packageDir.equals( "" ))
      packageTable.add( new HashElem( packageDir ));

    try
    {
      InputStream in = new FileInputStream( filename );
      DataInputStream din = new DataInputStream( in );
      // available() serves as the file size; len is then reset to the number of bytes actually
      // read.
      int len = in.available();
      byte[] bytes = new byte[ len ];
      char[] chars = new char[ len ];
      len = in.read( bytes );
      for ( int i = 0; i < len; i ++ ) chars[ i ] = ( char )bytes[ i ];
      source = new ReadString( String.valueOf( chars ), filename, filename );
      din.close();
    } 
    catch ( FileNotFoundException e )
    { throw new GSAException( "File " + filename + " not found" ); }
    catch ( IOException e ) 
    { throw new GSAException( "Error reading file " + filename + ": " + e ); }
  }

	/**
	 * Commands
	 */	
  @Override
  public void collect() throws GSAException
  {
    SearchString string = new SearchString( "class" );

    // Accepts "class" only when it is followed by an identifier and then '{', "extends" or
    // "implements". For example, "class Foo extends Bar" stops with clName "Foo". Any other
    // occurrence, such as "classes", is skipped and the search resumes.
    while ( true )
    {
      // No class found: data keeps only the package line and isNonterm stays false, so main does
      // not write the file.
      if ( ! source.findSubstr( string )) return;

      if ( CType.isAlNum( source.getSymbol()))
      {
        source.pushBack();
        clName = source.getID();
        source.clname = packageDir + clName;
        char ch = source.getSymbol();

        if ( ch == '{' ) break;

        if ( CType.isAlNum( ch ))
        {
          source.pushBack();
          String id = source.getID();
          if ( id.equals( "extends" ) || id.equals( "implements" )) break;

          continue;
        }
      }
      else continue;
    }

    // Source text before the class name's end is copied first, readNonterm adds text up to and
    // including the grammar, and the rest of the source follows.
    data.append( source, 0, source.ptr );

    readNonterm();

    data.append( source, source.ptr, source.str.length());
  }

  void readNonterm() throws GSAException
  {
    char curchr;
    SearchString string = new SearchString( "GRAMMAR" );

    do
    {
      if ( source.gone()) break;
      comments = source.readComments();
      if ( comments == null )
      {
        // No comment here: copy the next source character as is
        curchr = source.getNext();
        data.append( String.valueOf( curchr ));
        continue;
      }
      if ( comments.findSubstr( string )) break;
      data.append( comments.str );
    } while ( true );
    // End of source without a "GRAMMAR" comment: isNonterm stays false.
    if ( source.gone()) return;

    data.append( comments, 0, comments.ptr );
    // Text appended from here on starts at one tab of indentation.
    data.curTab = 1;
    processComments();
    isNonterm = true;
  }

  void processComments() throws GSAException
  {
    // readSemProcs moves the comment cursor and line count, so both are restored for genSemProcs
    // to start from the same spot.
    int ptr = comments.ptr;
    int lines = comments.lines;
    readSemProcs();
    comments.ptr = ptr;
    comments.lines = lines;
    grText = new WriteString();
    genSemProcs();

    // Re-read the generated grammar text
    comments = new ReadString( grText.toString(), comments.filename, comments.clname );
    comments.lines = lines;
    Nonterms.Nonterm nonterm = Nonterms.add( new Nonterms.Nonterm( clName ));

    nonterm.readGrammar( comments );

    EchoFile.echo( this );

    data.append( grText.toString());

    data.appendf( nonterm.genDefs( source ).toString());
  }

  // semProcsTable is supposed to contain all semantic procedure names in
  // the class.
  void readSemProcs() throws GSAException
  {
    semProcsTable = new HashTab();

    // A '%' followed by a letter starts a name unless a '"' comes just before it, e.g. "%act1"
    // stores "act1".
    for ( int ptr = comments.ptr; ptr < comments.str.length(); ptr ++ )
    {
      char curChar = comments.getNext();
      if (( curChar == '%' )
        && ! ( ptr > 0 && comments.str.charAt( ptr - 1 ) == '"' )
        && CType.isAlpha( comments.getNext()))
      {
        comments.pushBack();
        String curName = comments.getID();
        semProcsTable.add( new HashElem( curName ));
      }
    }
  }

  void genSemProcs()
  {
    class NameGenerator
    {
      /**
       * generate() counts like a decimal counter from p000: "p000" gives "p001", and "p009" resets
       * the last digit and gives "p010". Any name already in semProcsTable is skipped.
       */
      char[] curName = new String( "p000" ).toCharArray();

      String generate()
      {
        int i;
        do
        {
          for ( i = 3; i > 0 && curName[ i ] == '9'; i -- )
            curName[ i ] = '0';
          curName[ i ] += 1;
          String newName = new String( curName );
          if ( semProcsTable.search( newName ) == null ) return newName;
        } while ( true );
      }
    };

    NameGenerator newName = new NameGenerator();

    // The rest of the grammar comment is copied into grText character by character.
    for ( int ptr = comments.ptr; ptr < comments.str.length(); ptr ++ )
    {
      char curChar = comments.getNext();
      grText.append( String.valueOf( curChar ));
    }
  }
}
