/*
 * Repetition node that keeps NTOne's nullable, first and LL(1) check, and emits a while loop where
 * NTOne emits an if.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.text.WriteString;

/**
 * "{ a }": a any number of times.
 */
public class NTFew extends NTOne {
    @Override
    void genBody(WriteString out, String obj) {
        out.appendf("while ( " + son.test() + " )\n{\n");
        son.genCode(out, obj);
        out.appendf("}\n");
    }
}
