package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.others.Nonterms;
import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * "Type var": a nonterminal, parsed into a new object of its class held in the field var.
 */
public class NTNonterm extends NontermNode {
    public Nonterms.Nonterm nonterm;
    public String varName;

    @Override
    public boolean nullable() {
        return nonterm.nullable;
    }

    @Override
    public void first(BitSet set) {
        set.or(nonterm.first);
    }

    @Override
    void genBody(WriteString out, String obj) {
        out.appendf(obj + "." + varName + " = new " + nonterm.name + "( context );\n");
        out.appendf("parse( " + obj + "." + varName + " );\n");
    }
}
