package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.data.ListElem;
import com.jetbrains.gsa.terms.StartTables;
import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * A node of a grammar expression. It knows which terminals it can start with and emits its own
 * part of the parse method: the leading action, its body, then the trailing action.
 */
public abstract class NontermNode extends ListElem {
    public String precFunc;
    public String conclFunc;
    public boolean wasTerm;

    /**
     * Whether the node can match no token at all.
     */
    public abstract boolean nullable();

    /**
     * Adds the terminals the node can start with.
     */
    public abstract void first(BitSet set);

    /**
     * Checks the unions within for LL(1); where names the nonterminal in the error.
     */
    public void checkLL1(String where) {
    }

    /**
     * Emits the code that parses this node; obj is the nonterminal object its actions are called
     * on.
     */
    public void genCode(WriteString out, String obj) {
        if (precFunc != null) {
            out.appendf(obj + "." + precFunc + "();\n");
        }
        genBody(out, obj);
        genConcl(out, obj);
    }

    abstract void genBody(WriteString out, String obj);

    void genConcl(WriteString out, String obj) {
        if (conclFunc != null) {
            out.appendf(obj + "." + conclFunc + "();\n");
        }
    }

    /**
     * The condition that the lookahead token can start this node.
     */
    String test() {
        BitSet set = new BitSet();
        first(set);
        return StartTables.test(set);
    }
}
