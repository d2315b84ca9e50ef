/*
 * Character cursor over a source string for the grammar parser: ptr is the current index, and
 * lines counts the newlines passed, kept in step by each method that moves ptr, pushBack included.
 * Token readers such as getSymbol, getID and nextIsID first call skipSpace, which skips whitespace
 * and comments through readComments. A getSymbol followed by pushBack returns to the character
 * just read, but not to before the space skipped ahead of it.
 */
package com.jetbrains.gsa.text;

import com.jetbrains.gsa.others.GSAException;

public class ReadString {
    /**
     * Index of the next unread character; it equals str.length() once the text is used up.
     */
    public int ptr;
    public int lines;
    public String str;
    public String filename;
    public String clname;

    public ReadString(String s, String f, String cl) {
        str = s;
        filename = f;
        clname = cl;
        ptr = 0;
        lines = 0;
    }

    /**
     * Starts a reader over new text at r's position and line count, keeping r's file and class
     * names.
     */
    public ReadString(String s, ReadString r) {
        str = s;
        filename = r.filename;
        clname = r.clname;
        ptr = r.ptr;
        lines = r.lines;
    }

    /**
     * Knuth-Morris-Pratt search using sstr.prefTable, where match is the length of the pattern
     * prefix matched so far; on success ptr stays just past the match, on failure it ends at the
     * end of the text, and newlines are counted either way.
     */
    public boolean findSubstr(SearchString sstr) {
        int match = 0;
        while (ptr < str.length()) {
            // Checked before the next character is read, so the character after the match is not
            // consumed.
            if (match == sstr.str.length()) {
                return true;
            }
            if (str.charAt(ptr) == '\n') {
                lines++;
            }
            while ((match > 0) && (sstr.str.charAt(match) != str.charAt(ptr))) {
                match = sstr.prefTable[match];
            }
            if (sstr.str.charAt(match) == str.charAt(ptr)) {
                match++;
            }
            ptr++;
        }
        // a match that ends exactly at the end of the text
        return match == sstr.str.length();
    }

    public boolean gone() {
        return ptr == str.length();
    }

    public ReadString readComments() throws GSAException {
        int startLine, start, end, kind;
        startLine = lines;
        // A comment needs at least two characters, '/' followed by '*' or '/'; otherwise nothing
        // is consumed and null is returned.
        if (ptr > str.length() - 2) {
            return null;
        } else {
            if (str.charAt(ptr) != '/') {
                return null;
            }
            if (str.charAt(ptr + 1) == '*') {
                kind = 1;
            } else if (str.charAt(ptr + 1) == '/') {
                kind = 2;
            } else {
                return null;
            }
        }
        start = ptr;
        // A line comment may end with the text; a block comment must reach its "*/".
        boolean closed = kind == 2;
        while (ptr < str.length()) {
            if ((kind == 1) && (ptr <= str.length() - 2)) {
                if (str.charAt(ptr) == '*') {
                    if (str.charAt(ptr + 1) == '/') {
                        ptr += 2;
                        closed = true;
                        break;
                    }
                }
            }
            // A line comment stops before its newline, leaving that newline for the caller to read
            // and count.
            if ((kind == 2) && (str.charAt(ptr) == '\n')) {
                break;
            }
            if (str.charAt(ptr) == '\n') {
                lines++;
            }
            ptr++;
        }
        // Running out of text before a block comment is closed is an error.
        if (!closed) {
            throw new GSAException(this, "Missed end of comments");
        }
        end = ptr;
        WriteString out = new WriteString();
        out.append(str.substring(start, end));
        // The comment text, delimiters included, becomes its own reader, rewound to its start and
        // to the line where the comment began.
        ReadString res = new ReadString(out.toString(), this);
        res.ptr = 0;
        res.lines = startLine;
        return res;
    }

    public void skipSpace() throws GSAException {
        // Each pass skips at most one whitespace character and then at most one comment, whose
        // text is discarded; the loop ends on the first pass that leaves ptr where it was.
        for (; ; ) {
            int ptrStart = ptr;
            if (!gone()) {
                if (CType.isSpace(str.charAt(ptr))) {
                    if (str.charAt(ptr) == '\n') {
                        lines++;
                    }
                    ptr++;
                    if (gone()) {
                        return;
                    }
                }
            }
            readComments();
            if (ptr <= ptrStart) {
                return;
            }
        }
    }

    /**
     * Skips space and comments but leaves the identifier unread.
     */
    public boolean nextIsID() throws GSAException {
        skipSpace();
        if (gone()) {
            return false;
        }
        if (!CType.isAlpha(str.charAt(ptr))) {
            return false;
        }
        return true;
    }

    public String getID() throws GSAException {
        StringBuilder res = new StringBuilder(0);
        skipSpace();
        if (gone()) {
            throw new GSAException(this, "Missed ID");
        }
        if (!CType.isAlpha(str.charAt(ptr))) {
            throw new GSAException(this, "Missed ID");
        }
        // An identifier is a letter followed by any run of characters that CType.isAlNum accepts.
        while (!gone() && CType.isAlNum(str.charAt(ptr))) {
            res.append(str.charAt(ptr++));
        }
        return res.toString();
    }

    /**
     * Reads the raw next character without skipping space, and returns 0 at the end.
     */
    public char getNext() {
        if (gone()) {
            return 0;
        } else {
            char res = str.charAt(ptr++);
            if (res == '\n') {
                lines++;
            }
            return res;
        }
    }

    public char getSymbol() throws GSAException {
        skipSpace();
        // At the end, 0 is returned and ptr is not moved.
        if (gone()) {
            return 0;
        } else {
            char res = str.charAt(ptr++);
            if (res == '\n') {
                lines++;
            }
            return res;
        }
    }

    public void readSymbol(char c) throws GSAException {
        if (c != getSymbol()) {
            throw new GSAException(this, "Missed symbol " + c);
        }
    }

    public void pushBack() {
        // Steps back one character and undoes the line count if that character was a newline.
        if (str.charAt(--ptr) == '\n') {
            lines--;
        }
    }

    /**
     * Called with ptr just after the opening quote; a quote preceded by a backslash is kept as
     * text with its backslash, so the input a\"b" gives a\"b.
     */
    public String readTerm() throws GSAException {
        StringBuilder res = new StringBuilder(0);
        while (ptr < str.length()) {
            if (str.charAt(ptr) == '"') {
                if (str.charAt(ptr - 1) != '\\') {
                    break;
                }
            }
            res.append(str.charAt(ptr++));
        }
        if (ptr == str.length()) {
            throw new GSAException(this, "Missed closing \"");
        }
        // Skips the closing quote.
        ptr++;
        return res.toString();
    }

    @Override
    public String toString() {
        return str;
    }
}
