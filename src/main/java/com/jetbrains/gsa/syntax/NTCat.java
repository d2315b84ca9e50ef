/*
 * Sequence node: it can be empty only when every kid can, and its code parses kid after kid.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * "a, b, c": the kids one after another.
 */
public class NTCat extends NTManyKids {
    @Override
    public boolean nullable() {
        for (NontermNode kid : kidList()) {
            if (!kid.nullable()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void first(BitSet set) {
        // Each kid's start tokens are added until a kid that cannot be empty; for "[a], b, c" the
        // set holds the start tokens of a and b, but not those of c.
        for (NontermNode kid : kidList()) {
            kid.first(set);
            if (!kid.nullable()) {
                return;
            }
        }
    }

    @Override
    void genBody(WriteString out, String obj) {
        for (NontermNode kid : kidList()) {
            kid.genCode(out, obj);
        }
    }
}
