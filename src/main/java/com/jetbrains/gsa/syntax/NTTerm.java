/*
 * Matches one terminal: it is never empty, its start set is only its own token number, and its
 * emitted code throws a ParseException unless the lookahead has that number, then advances.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.terms.Terms;
import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * A terminal. Its trailing action is handed the token just read.
 */
public class NTTerm extends NontermNode {
    public Terms term;

    @Override
    public boolean nullable() {
        return false;
    }

    @Override
    public void first(BitSet set) {
        set.set(term.number);
    }

    @Override
    void genBody(WriteString out, String obj) {
        out.appendf("if ( lexem.number != " + term.number + " )\n{\n");
        out.appendf("throw new ParseException( lexem.location, \"Missed " + term.javaText() + "\" );\n");
        // lastLexem is saved before next() overwrites lexem, because genConcl passes lastLexem, so
        // the trailing action gets the matched token rather than the one after it.
        out.appendf("}\nlastLexem = lexem;\nlexem = next();\n");
    }

    @Override
    void genConcl(WriteString out, String obj) {
        if (conclFunc != null) {
            out.appendf(obj + "." + conclFunc + "( lastLexem );\n");
        }
    }
}
