package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * Matches no token; it can still carry actions.
 */
public class NTEmpty extends NontermNode {
    @Override
    public boolean nullable() {
        return true;
    }

    @Override
    public void first(BitSet set) {
    }

    @Override
    void genBody(WriteString out, String obj) {
    }
}
