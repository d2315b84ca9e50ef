package com.jetbrains.gsa.text;

/**
 * Character classes of the grammar notation and the byte mapping used when files are written.
 */
public class CType {
    public static boolean isAlpha(char c) {
        return c == '_' || Character.isLetter(c);
    }

    public static boolean isAlNum(char c) {
        return isAlpha(c) || Character.isDigit(c);
    }

    public static boolean isSpace(char c) {
        return Character.isWhitespace(c);
    }

    /**
     * A name with no lower-case letter, such as NUMBER or STR_CONST, names a constant terminal.
     */
    public static boolean isUpperID(String id) {
        for (int i = 0; i < id.length(); i++) {
            if (Character.isLowerCase(id.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the byte written for a char: Cyrillic letters go to their Windows-1251 code, and any
     * other char keeps its low byte, so a byte read as a char is written back unchanged.
     */
    public static int cyrUnicodeToASCII(char c) {
        if (c >= '\u0410' && c <= '\u044F') {
            return c - '\u0410' + 0xC0;
        }
        if (c == '\u0401') {
            return 0xA8;
        }
        if (c == '\u0451') {
            return 0xB8;
        }
        return c & 0xFF;
    }
}
