/*
 * Writes grammar classes into a temporary "demo" package folder and runs GSAMain on it in a child
 * JVM. Each test checks the summary line the child prints, then compiles the folder together with
 * what GSA generated. It loads Run through a fresh class loader and parses each input. The result
 * of a parse is the space-separated log that the grammar actions write into a shared Context.
 * Errors come back as "error <word index>: <message>" because ParseException puts the token's
 * location first. Every test follows the same order: write the files, run gsa, then call parse.
 */
package com.jetbrains.gsa;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs GSA as its users do, in a process of its own, on grammar classes written for the test, then
 * compiles what it wrote with a small hand-written lexer and runs the parser.
 */
class GSAMainTest {
    /**
     * A fresh folder for each test, so files written by one test never reach another.
     */
    @TempDir
    Path dir;

    /**
     * Repeats Stmt until EOF. %stmt stands before Stmt s, so "stmt" is logged before each
     * statement's own actions.
     */
    private static final String PROGRAM = "package demo;\npublic class Program\n{\n"
            + "  /* GRAMMAR\n     { %stmt Stmt s } , EOF\n  */\n"
            + "  Context c;\n  Program( Context c ) { this.c = c; }\n  void stmt() { c.log( \"stmt\" ); }\n}\n";
    /**
     * An action that takes a TokenInfo receives the token matched just before it. For example,
     * NAME %name logs "name x" for the word x, and %close logs the ")" it follows.
     */
    private static final String STMT = "package demo;\npublic class Stmt\n{\n"
            + "  /* GRAMMAR\n     \"print\" , Expr e %print , [ \";\" ] | \"(\" , Expr e , \")\" %close | NAME %name\n  */\n"
            + "  Context c;\n  Stmt( Context c ) { this.c = c; }\n  void print() { c.log( \"print\" ); }\n"
            + "  void close( TokenInfo t ) { c.log( \")\" ); }\n  void name( TokenInfo t ) { c.log( \"name \" + t.text ); }\n}\n";
    /**
     * The expected logs show that "*" reads one or more Terms with "+" or "-" between them. The
     * separator's action runs between Terms, as in "1 term + 2 term".
     */
    private static final String EXPR = "package demo;\npublic class Expr\n{\n"
            + "  /* GRAMMAR\n     Term t %term * ( \"+\" %plus | \"-\" %minus )\n  */\n"
            + "  Context c;\n  Expr( Context c ) { this.c = c; }\n  void term() { c.log( \"term\" ); }\n"
            + "  void plus( TokenInfo t ) { c.log( \"+\" ); }\n  void minus( TokenInfo t ) { c.log( \"-\" ); }\n}\n";
    /**
     * %neg stands before "-", so for "- 2" the log reads "neg 2": the action runs before the minus
     * is consumed.
     */
    private static final String TERM = "package demo;\npublic class Term\n{\n"
            + "  /* GRAMMAR\n     NUMBER %num | %neg \"-\" , Term t\n  */\n"
            + "  Context c;\n  Term( Context c ) { this.c = c; }\n  void num( TokenInfo t ) { c.log( t.text ); }\n"
            + "  void neg() { c.log( \"neg\" ); }\n}\n";
    /**
     * The lexer splits on runs of spaces and gives each word its index as its location. An empty
     * text after the last word yields EOF. A word starting with a digit is NUMBER, a word listed
     * in TERMS gets its index there, and any other word is NAME. LexerConsts and Parser are
     * generated by GSA. Run reports a ParseException as an "error" line in the log instead of
     * throwing it.
     */
    private static final String SUPPORT = "package demo;\n"
            + "class TokenInfo { int number; String text; int[] location; }\n"
            + "class ParseException extends Exception\n{ ParseException( int[] l, String m ) { super( l[ 0 ] + \": \" + m ); } }\n"
            + "class Context\n{ StringBuilder out = new StringBuilder(); void log( String s ) { out.append( s ).append( ' ' ); } }\n"
            + "class Lexer implements LexerConsts\n{\n  String[] words; int pos = 0;\n"
            + "  Lexer( String text ) { words = text.isBlank() ? new String[ 0 ] : text.trim().split( \" +\" ); }\n"
            + "  TokenInfo getNext()\n  {\n    TokenInfo t = new TokenInfo();\n    t.location = new int[] { pos };\n"
            + "    t.text = pos < words.length ? words[ pos ++ ] : \"\";\n"
            + "    t.number = t.text.isEmpty() ? EOF : Character.isDigit( t.text.charAt( 0 )) ? NUMBER\n"
            + "      : java.util.Arrays.asList( TERMS ).contains( t.text ) ? java.util.Arrays.asList( TERMS ).indexOf( t.text ) : NAME;\n"
            + "    return t;\n  }\n}\n"
            + "public class Run\n{\n  public static String run( String text ) throws Exception\n  {\n"
            + "    Context c = new Context();\n"
            + "    try { new Parser( new Lexer( text ), c ).parse( new Program( c )); }\n"
            + "    catch ( ParseException e ) { c.log( \"error \" + e.getMessage()); }\n"
            + "    return c.out.toString().trim();\n  }\n}\n";

    /**
     * Launches the java binary of the running JDK with the test's own classpath, so GSAMain and
     * its dependencies resolve in the child.
     */
    private String gsa(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), GSAMain.class.getName()));
        command.addAll(List.of(args));
        // Standard error is merged into the returned text. The output is read to the end before
        // waitFor, so a child that fills the pipe cannot block. The exit code is not checked, so
        // callers judge the run by its output and files.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    private void write(String name, String text) throws IOException {
        // The folder must match the "package demo" line in the sources for javac and the class
        // loader.
        Files.createDirectories(dir.resolve("demo"));
        Files.writeString(dir.resolve("demo").resolve(name), text);
    }

    private void writeGrammars() throws IOException {
        write("Program.java", PROGRAM);
        write("Stmt.java", STMT);
        write("Expr.java", EXPR);
        write("Term.java", TERM);
        // Run.java holds the helper classes as well, and only Run is public.
        write("Run.java", SUPPORT);
    }

    /** Compiles the folder and returns the parser's run over each input. */
    private List<String> parse(String... inputs) throws Exception {
        // Every file in the folder is compiled, including the files GSA generated. A failed
        // compile fails the test at the exit-code check.
        Path out = dir.resolve("out");
        List<String> args = new ArrayList<>(List.of("-d", out.toString()));
        try (Stream<Path> files = Files.list(dir.resolve("demo"))) {
            files.forEach(f -> args.add(f.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        List<String> results = new ArrayList<>();
        // The loader sees only the output folder, so each call loads the freshly compiled demo
        // classes. run is static, so it is invoked with a null target.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{out.toUri().toURL()})) {
            Method run = loader.loadClass("demo.Run").getMethod("run", String.class);
            for (String input : inputs) {
                results.add((String) run.invoke(null, input));
            }
        }
        return results;
    }

    @Test
    void generatesAParserThatCallsTheActionsInOrder() throws Exception {
        writeGrammars();
        // a class without a grammar, whose text ends in a comment with no newline after it
        write("Run.java", SUPPORT + "// end");
        // Run.java has no grammar and is not counted: the four processed classes are Program,
        // Stmt, Expr and Term. Its trailing "// end" has no newline after it.
        assertEquals("GSA: 4 class(es) processed; 0 errors found", gsa("-package", "demo", dir.resolve("demo").toString()).strip());
        assertTrue(Files.exists(dir.resolve("demo/LexerConsts.java")));
        // In the second input, "+" expects a Term but gets ";" at word index 3, so the error is a
        // parse error there. In the third input, Expr reads "5", then EOF comes at index 2 where
        // ")" was required.
        assertEquals(List.of(
                "stmt name x stmt 1 term + neg 2 term - 3 term print",
                "stmt 1 term + error 3: Parse error",
                "stmt 5 term error 2: Missed \")\""),
                parse("x print 1 + - 2 - 3 ;", "print 1 + ; EOF", "( 5"));
    }

    @Test
    void retryRestartsWhereItBeganNestsAndReadsOneLetterNamesAndGroupActions() throws Exception {
        writeGrammars();
        // Renames the lexer's NAME token to I, so the grammar can use a one-letter token name.
        // t.java adds a one-letter nonterminal copied from Term.
        write("Run.java", SUPPORT.replace(": NAME;", ": I;"));
        write("t.java", TERM.replace("Term", "t"));
        // The replacement tries "I = Expr", then a nested retry of "I Expr" or "( I )". The other
        // alternative is a group whose own action %print runs before "print" is read, followed by
        // t.
        write("Stmt.java", STMT.replace("\"print\" , Expr e %print , [ \";\" ] | \"(\" , Expr e , \")\" %close | NAME %name",
                "RETRY_OR( I %name , \"=\" , Expr e | RETRY_OR( I %name , Expr e %print | \"(\" , I , \")\" %close ) )"
                        + " | ( %print \"print\" ) , t u"));
        // Five classes now: t is counted with the original four.
        assertEquals("GSA: 5 class(es) processed; 0 errors found", gsa("-package", "demo", dir.resolve("demo").toString()).strip());
        // "x 5" fails the first try after its action ran, then the nested retry reads "x" again.
        assertEquals(List.of("stmt name x 1 term + 2 term", "stmt name x name x 5 term print", "stmt )", "stmt print 7"),
                parse("x = 1 + 2", "x 5", "( y )", "print 7"));
    }

    @Test
    void rerunKeepsOneFieldPerGrammarVariable() throws Exception {
        writeGrammars();
        // Running twice over the same folder feeds GSA the classes it already rewrote.
        gsa("-package", "demo", dir.resolve("demo").toString());
        gsa("-package", "demo", dir.resolve("demo").toString());
        String stmt = Files.readString(dir.resolve("demo/Stmt.java"));
        // Stmt names Expr e in two alternatives and GSA runs twice, yet exactly one field
        // declaration may remain.
        assertEquals(stmt.indexOf("public Expr e;"), stmt.lastIndexOf("public Expr e;"));
        // The rewritten classes must still compile and parse.
        assertEquals(List.of("stmt 7 term )"), parse("( 7 )"));
    }

    @Test
    void startTableHoldsExactlyTheTokensThatStartARepeatedPart() throws Exception {
        writeGrammars();
        gsa("-package", "demo", dir.resolve("demo").toString());
        // "print", "(" and NAME start a statement; ";" and "-" do not, so the loop ends there.
        assertEquals(List.of("stmt name a stmt 1 term ) stmt 2 term print", "error 0: Missed EOF", "error 0: Missed EOF"),
                parse("a ( 1 ) print 2", "; a", "- a"));
    }

    @Test
    void undefinedNonterminalIsReportedAndCounted() throws Exception {
        // Only Program.java is written, and it names a nonterminal with no class. No -package
        // argument is given.
        write("Program.java", PROGRAM.replace("Stmt s", "Missing m"));
        String out = gsa(dir.resolve("demo").toString());
        assertTrue(out.contains("Undefined nonterminal(s): Missing"), out);
        assertTrue(out.contains("GSA: 1 class(es) processed; 1 errors found"), out);
        // No Parser.java is generated when the grammar has errors.
        assertTrue(Files.notExists(dir.resolve("demo/Parser.java")));
    }

    @Test
    void alternativesStartingWithOneTokenAreNotLL1UnlessMarked() throws Exception {
        // Both Term alternatives now start with NUMBER, which the LL(1) check rejects.
        write("Term.java", TERM.replace("%neg \"-\" , Term t", "NUMBER , \"-\""));
        String out = gsa(dir.resolve("demo").toString());
        assertTrue(out.contains("Grammar of Term is not LL(1): two alternatives start with NUMBER"), out);
        assertTrue(out.contains("1 errors found"), out);

        // The same two alternatives wrapped in NON_LL1_OR are accepted.
        write("Term.java", TERM.replace("NUMBER %num | %neg \"-\" , Term t", "NON_LL1_OR( NUMBER %num | NUMBER , \"-\" )"));
        assertTrue(gsa(dir.resolve("demo").toString()).contains("0 errors found"));
    }

    @Test
    void grammarSyntaxErrorNamesFileAndLine() throws Exception {
        // The added "(" is never closed. The reported sixth line of Term.java is the one that
        // closes the GRAMMAR comment, where ")" was still expected.
        write("Term.java", TERM.replace("NUMBER %num |", "( NUMBER %num |"));
        String out = gsa(dir.resolve("demo").toString());
        assertTrue(out.contains("Term.java:6: Missed symbol )"), out);
    }

    @Test
    void noArgumentsPrintsTheHelp() throws Exception {
        // With no arguments, the output starts with the usage text.
        assertTrue(gsa().startsWith("Usage: java -jar GSA.jar [ -package <Package Name> ]"));
    }
}
