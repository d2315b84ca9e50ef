/*
 * List-with-separator node: its code parses one item, then loops while the next token could start
 * another round, parsing a delimiter and an item each time.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.terms.StartTables;
import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * "a * b": one or more a, with b between each two, as in a {b a}.
 */
public class NTProduct extends NontermNode {
    public NontermNode item;
    public NontermNode delimiter;

    public NTProduct(NontermNode item, NontermNode delimiter) {
        this.item = item;
        this.delimiter = delimiter;
    }

    @Override
    public boolean nullable() {
        return item.nullable();
    }

    @Override
    public void first(BitSet set) {
        item.first(set);
        // When the item can be empty, a delimiter can come first, so the delimiter's start tokens
        // join the set.
        if (item.nullable()) {
            delimiter.first(set);
        }
    }

    @Override
    public void checkLL1(String where) {
        item.checkLL1(where);
        delimiter.checkLL1(where);
    }

    @Override
    void genBody(WriteString out, String obj) {
        item.genCode(out, obj);
        BitSet next = new BitSet();
        delimiter.first(next);
        // When the delimiter can be empty, a round may begin directly with an item, so the item's
        // start tokens also keep the loop going.
        if (delimiter.nullable()) {
            item.first(next);
        }
        out.appendf("while ( " + StartTables.test(next) + " )\n{\n");
        delimiter.genCode(out, obj);
        item.genCode(out, obj);
        out.appendf("}\n");
    }
}
