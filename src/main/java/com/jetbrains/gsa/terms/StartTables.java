package com.jetbrains.gsa.terms;

import com.jetbrains.gsa.text.WriteString;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * The sets of terminals that the generated parser tests the lookahead against. A set of one
 * terminal is tested by its number; larger sets become rows of the parser's start table.
 */
public class StartTables {
    public static int numOfTables = 0;
    private static final ArrayList<BitSet> tables = new ArrayList<>();

    /**
     * The Java condition that holds when the lookahead token is in set.
     */
    public static String test(BitSet set) {
        if (set.isEmpty()) {
            return "false";
        }
        if (set.cardinality() == 1) {
            return "lexem.number == " + set.nextSetBit(0);
        }
        int index = tables.indexOf(set);
        if (index < 0) {
            tables.add(set);
            index = numOfTables++;
        }
        return "start[ " + index + " ][ lexem.number ]";
    }

    /**
     * Declares start and writes each set run-length encoded in startRLE: the first entry is 1
     * when the row starts with true, and each later entry is the length of a run of equal values.
     */
    public static WriteString writeTables() {
        WriteString out = new WriteString();
        if (numOfTables == 0) {
            return out;
        }
        out.appendf("private boolean start[][];\n\n");
        out.appendf("private static final int startRLE[][] =\n{\n");
        for (BitSet set : tables) {
            StringBuilder row = new StringBuilder(set.get(0) ? "1" : "0");
            int run = 0;
            for (int i = 0; i < Terms.numElems; i++) {
                if (i > 0 && set.get(i) != set.get(i - 1)) {
                    row.append(", ").append(run);
                    run = 0;
                }
                run++;
            }
            out.appendf("{ " + row + ", " + run + " },\n");
        }
        out.appendf("};\n");
        return out;
    }
}
