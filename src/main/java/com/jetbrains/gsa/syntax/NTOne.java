/*
 * Optional node: it starts with whatever its son starts with, and its code is the son's code
 * guarded by the son's test().
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * "[ a ]": a, or nothing.
 */
public class NTOne extends NontermNode {
    public NontermNode son;

    @Override
    public boolean nullable() {
        // True even when the son cannot be empty, because skipping the son matches nothing.
        return true;
    }

    @Override
    public void first(BitSet set) {
        son.first(set);
    }

    @Override
    public void checkLL1(String where) {
        son.checkLL1(where);
    }

    @Override
    void genBody(WriteString out, String obj) {
        out.appendf("if ( " + son.test() + " )\n{\n");
        son.genCode(out, obj);
        out.appendf("}\n");
    }
}
