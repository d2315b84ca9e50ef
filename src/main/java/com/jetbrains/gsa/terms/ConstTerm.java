package com.jetbrains.gsa.terms;

/**
 * A terminal named in upper case, such as NUMBER: the lexer decides what text it stands for.
 */
public class ConstTerm extends Terms {
    public ConstTerm(String id) {
        super(id);
    }

    @Override
    public String javaText() {
        return name;
    }
}
