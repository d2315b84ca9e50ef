package com.jetbrains.gsa.terms;

/**
 * A quoted terminal, such as "+". text is what stood between the quotes, backslashes kept.
 */
public class StrTerm extends Terms {
    public String text;

    public StrTerm(String text) {
        super("\"" + text + "\"");
        this.text = text;
    }

    @Override
    public String javaText() {
        return "\\\"" + text + "\\\"";
    }
}
