package com.jetbrains.gsa.terms;

import com.jetbrains.gsa.data.HashItr;
import com.jetbrains.gsa.data.HashTab;

import java.util.BitSet;

/**
 * A terminal of the grammars, numbered in the order first met. Number 0 is EOF, the token a lexer
 * gives at the end of its input.
 */
public abstract class Terms extends com.jetbrains.gsa.data.HashElem {
    /**
     * How many terminals there are: every token number is below it.
     */
    public static int numElems = 0;
    public static final HashTab table = new HashTab();

    static {
        add(new ConstTerm("EOF"));
    }

    public int number;

    protected Terms(String name) {
        super(name);
    }

    /**
     * Returns the terminal already held under t's name, or numbers t and returns it.
     */
    public static Terms add(Terms t) {
        Terms res = (Terms) table.add(t);
        if (res == t) {
            t.number = numElems++;
        }
        return res;
    }

    /**
     * The names of the terminals whose numbers are in set, comma-separated.
     */
    public static String names(BitSet set) {
        StringBuilder res = new StringBuilder();
        for (HashItr itr = new HashItr(table); !itr.isDone(); itr.next()) {
            if (set.get(((Terms) itr.get()).number)) {
                res.append(res.length() == 0 ? "" : ", ").append(itr.get().name);
            }
        }
        return res.toString();
    }

    /**
     * The terminal as it stands inside a Java string literal.
     */
    public abstract String javaText();
}
