package com.jetbrains.gsa.others;

import com.jetbrains.gsa.data.HashElem;
import com.jetbrains.gsa.data.HashItr;
import com.jetbrains.gsa.data.HashTab;
import com.jetbrains.gsa.syntax.GrammarParser;
import com.jetbrains.gsa.syntax.NontermNode;
import com.jetbrains.gsa.text.ReadString;
import com.jetbrains.gsa.text.SearchString;
import com.jetbrains.gsa.text.WriteString;

import java.util.BitSet;

/**
 * The nonterminals of all grammars read, by class name. A nonterminal is defined by the grammar of
 * its class; one that is only named in other grammars stays undefined.
 */
public class Nonterms {
    static final HashTab table = new HashTab();

    public static class Nonterm extends HashElem {
        public NontermNode root;
        public boolean defined = false;
        public BitSet first = new BitSet();
        public boolean nullable = false;
        private HashTab varsTable = new HashTab();

        public Nonterm(String name) {
            super(name);
        }

        /**
         * Reads the grammar text after GRAMMAR, up to the comment's end.
         */
        public void readGrammar(ReadString r) throws GSAException {
            if (defined) {
                throw new GSAException(r, "Nonterminal " + name + " is defined twice");
            }
            int end = r.str.lastIndexOf("*/");
            ReadString text = new ReadString(end < 0 ? r.str : r.str.substring(0, end), r);
            GrammarParser parser = new GrammarParser(text);
            root = parser.parse();
            if (text.getSymbol() != 0) {
                throw new GSAException(text, "Unexpected symbol in grammar");
            }
            varsTable = parser.varsTable;
            defined = true;
        }

        /**
         * The fields for the grammar's nonterminal variables that the source does not declare yet.
         */
        public WriteString genDefs(ReadString source) {
            WriteString out = new WriteString();
            for (HashItr itr = new HashItr(varsTable); !itr.isDone(); itr.next()) {
                String def = itr.get().name;
                if (!new ReadString(source.str, source).findSubstr(new SearchString(def.strip()))) {
                    out.append("\n" + def);
                }
            }
            return out;
        }
    }

    /**
     * A semantic action named in a grammar. isTerm: it follows a terminal, so it is handed the
     * token; isSemanticOr: it leads an alternative of SEMANTIC_OR and answers whether to take it.
     */
    public static class SemanticHashElem extends HashElem {
        public boolean isTerm;
        public boolean isSemanticOr = false;

        public SemanticHashElem(String name, boolean isTerm) {
            super(name);
            this.isTerm = isTerm;
        }
    }

    /**
     * Returns the nonterminal already held under n's name, or adds n and returns it.
     */
    public static Nonterm add(Nonterm n) {
        return (Nonterm) table.add(n);
    }

    public static void checkUndefined() throws GSAException {
        StringBuilder names = new StringBuilder();
        for (HashItr itr = new HashItr(table); !itr.isDone(); itr.next()) {
            if (!((Nonterm) itr.get()).defined) {
                names.append(names.length() == 0 ? "" : ", ").append(itr.get().name);
            }
        }
        if (names.length() > 0) {
            throw new GSAException("Undefined nonterminal(s): " + names);
        }
    }

    /**
     * Finds what each nonterminal can start with, and whether it can be empty, by repeating until
     * nothing changes; then checks the unions for LL(1).
     */
    public static void buildStartTables() throws GSAException {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (HashItr itr = new HashItr(table); !itr.isDone(); itr.next()) {
                Nonterm nt = (Nonterm) itr.get();
                BitSet first = new BitSet();
                nt.root.first(first);
                boolean nullable = nt.root.nullable();
                if (!first.equals(nt.first) || nullable != nt.nullable) {
                    nt.first = first;
                    nt.nullable = nullable;
                    changed = true;
                }
            }
        }
        for (HashItr itr = new HashItr(table); !itr.isDone(); itr.next()) {
            ((Nonterm) itr.get()).root.checkLL1(itr.get().name);
        }
    }

    /**
     * One parse method a nonterminal, taking the object to fill.
     */
    public static WriteString writeParsers() {
        WriteString out = new WriteString();
        out.curTab = 1;
        for (HashItr itr = new HashItr(table); !itr.isDone(); itr.next()) {
            Nonterm nt = (Nonterm) itr.get();
            out.appendf("\n\npublic void parse( " + nt.name + " node ) throws ParseException\n{\n");
            nt.root.genCode(out, "node");
            out.appendf("}\n");
        }
        return out;
    }
}
