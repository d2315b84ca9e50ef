package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.others.GSAException;
import com.jetbrains.gsa.terms.Terms;
import com.jetbrains.gsa.text.WriteString;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * "a | b | c": one of the kids. state 0 picks the kid by the lookahead token, 1 (SEMANTIC_OR) by
 * the lookahead and the kid's leading action, which answers whether to take it, and 2 (RETRY_OR)
 * tries the kids in turn until one parses, each from the token where the union began.
 */
public class NTUnion extends NTManyKids {
    public int state = 0;
    public boolean checkLL1 = true;
    private static int retries = 0;

    @Override
    public boolean nullable() {
        for (NontermNode kid : kidList()) {
            if (kid.nullable()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void first(BitSet set) {
        for (NontermNode kid : kidList()) {
            kid.first(set);
        }
    }

    /**
     * In an LL(1) union no two kids start with the same terminal, and at most one matches no token.
     */
    @Override
    public void checkLL1(String where) {
        ArrayList<NontermNode> kids = kidList();
        for (int i = 0; checkLL1 && i < kids.size(); i++) {
            BitSet a = new BitSet();
            kids.get(i).first(a);
            for (int j = i + 1; j < kids.size(); j++) {
                BitSet common = new BitSet();
                kids.get(j).first(common);
                common.and(a);
                if (!common.isEmpty()) {
                    throw new GSAException("Grammar of " + where +
                            " is not LL(1): two alternatives start with " + Terms.names(common));
                }
                if (kids.get(i).nullable() && kids.get(j).nullable()) {
                    throw new GSAException("Grammar of " + where +
                            " is not LL(1): two alternatives can be empty");
                }
            }
        }
        super.checkLL1(where);
    }

    @Override
    void genBody(WriteString out, String obj) {
        ArrayList<NontermNode> kids = kidList();
        if (state == 2) {
            genRetry(out, obj, kids, 0);
            return;
        }
        NontermNode empty = null;
        for (NontermNode kid : kids) {
            if (kid.nullable() && state == 0) {
                empty = empty == null ? kid : empty;
                continue;
            }
            out.appendf("if ( " + kid.test());
            if (state == 1) {
                out.appendf(" && " + obj + "." + kid.precFunc + "()");
                out.appendf(" )\n{\n");
                kid.genBody(out, obj);
                kid.genConcl(out, obj);
            } else {
                out.appendf(" )\n{\n");
                kid.genCode(out, obj);
            }
            out.appendf("}\nelse\n");
        }
        out.appendf("{\n");
        if (empty != null) {
            empty.genCode(out, obj);
        } else {
            out.appendf("throw new ParseException( lexem.location, \"Parse error\" );\n");
        }
        out.appendf("}\n");
    }

    private void genRetry(WriteString out, String obj, ArrayList<NontermNode> kids, int i) {
        if (i == kids.size() - 1) {
            kids.get(i).genCode(out, obj);
            return;
        }
        int n = retries++;
        out.appendf("int pos" + n + " = pos;\ntry\n{\n");
        kids.get(i).genCode(out, obj);
        out.appendf("}\ncatch ( ParseException e" + n + " )\n{\npos = pos" + n + ";\nlexem = tokens.get( pos - 1 );\n");
        genRetry(out, obj, kids, i + 1);
        out.appendf("}\n");
    }
}
