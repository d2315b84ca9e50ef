/*
 * Recursive-descent parser that turns grammar rule text from a ReadString into a tree of
 * NontermNode objects. parse starts at the loosest level, and each level calls the next tighter
 * one: '|' alternatives, then ',' sequences, then '*' products, then single elements in getNtExpr.
 * Parsing also fills two tables as side effects: procsTable gets each semantic action written as
 * %name, and varsTable gets a declaration for each nonterminal reference. All methods share the
 * reader's single position, so each one consumes exactly what it parses and pushes back the symbol
 * that ends it.
 */
package com.jetbrains.gsa.syntax;

import com.jetbrains.gsa.data.HashElem;
import com.jetbrains.gsa.data.HashTab;
import com.jetbrains.gsa.data.ListItr;
import com.jetbrains.gsa.others.GSAException;
import com.jetbrains.gsa.others.Nonterms;
import com.jetbrains.gsa.terms.ConstTerm;
import com.jetbrains.gsa.terms.StrTerm;
import com.jetbrains.gsa.terms.Terms;
import com.jetbrains.gsa.text.CType;
import com.jetbrains.gsa.text.ReadString;
import com.jetbrains.gsa.text.WriteString;

public class GrammarParser {
    /**
     * Collects one declaration string per nonterminal reference, built by addVar.
     */
    public HashTab varsTable = new HashTab();
    /**
     * Holds a SemanticHashElem for each action name seen before or after an element;
     * markSemanticOr looks entries up here by name.
     */
    public HashTab procsTable = new HashTab();
    private ReadString reader;

    public GrammarParser(ReadString r) {
        reader = r;
    }

    /**
     * One precedence level in a chain ordered from loosest to tightest: the delimiter that
     * separates operands at this level and the node type that groups them.
     */
    private abstract class DelimList {
        public DelimList next;
        public char delimiter;

        public DelimList(char c, DelimList n) {
            delimiter = c;
            next = n;
        }

        public abstract NTManyKids newNonterm();
    }

    ;

    public NontermNode parse() throws GSAException {
        // The chain is '|' making NTUnion, then ',' making NTCat, so ',' binds tighter: a x, b y |
        // c z gives NTUnion[NTCat[a x, b y], c z].
        return parseList(
                new DelimList('|', new DelimList(',', null) {
                    public NTManyKids newNonterm() {
                        return new NTCat();
                    }
                }) {
                    public NTManyKids newNonterm() {
                        return new NTUnion();
                    }
                });
    }

    private NontermNode parseList(DelimList delims) throws GSAException {
        // Past the last level, the operands are products.
        if (delims == null) {
            return parseProduct();
        }
        NontermNode res = parseList(delims.next);
        char c = reader.getSymbol();
        // With only one operand at this level, that operand is returned unwrapped rather than in a
        // one-child node, and the symbol just read is put back for the caller's level.
        if (c != delims.delimiter) {
            reader.pushBack();
            return res;
        }
        NontermNode first = res;
        res = delims.newNonterm();
        ((NTManyKids) res).kids.add(first);
        // Each delimiter is followed by another operand of the next tighter level; the loop stops
        // on the first other symbol, which is then pushed back.
        while (c == delims.delimiter) {
            ((NTManyKids) res).kids.add(parseList(delims.next));
            c = reader.getSymbol();
        }
        reader.pushBack();
        return res;
    }

    NontermNode parseProduct() throws GSAException {
        NontermNode res = getNtExpr();
        char c = reader.getSymbol();
        // Products chain to the left: a x * b y * c z becomes NTProduct(NTProduct(a x, b y), c z).
        while (c == '*') {
            res = new NTProduct(res, getNtExpr());
            c = reader.getSymbol();
        }
        reader.pushBack();
        return res;
    }

    NontermNode getNtExpr() throws GSAException {
        char c = reader.getSymbol();
        String act = null;
        NontermNode res;
        if (c == '%') { //semantic action
            act = reader.getID();
            c = reader.getSymbol();
            // A leading action is registered with false, while a trailing one takes the element's
            // wasTerm flag.
            procsTable.add(new Nonterms.SemanticHashElem(act, false));
        }
        if (c == '(') {
            // Brackets restart at the loosest level, so any full expression may appear inside; ( )
            // adds no node of its own, [ ] wraps the result in NTOne and { } in NTFew.
            res = parse();
            reader.readSymbol(')');
        } else if (c == '[') {
            NTOne mb = new NTOne();
            mb.son = parse();
            reader.readSymbol(']');
            res = mb;
        } else if (c == '{') {
            NTFew few = new NTFew();
            few.son = parse();
            reader.readSymbol('}');
            res = few;
        } else if (c == '"') {
            NTTerm term = new NTTerm();
            term.wasTerm = true;
            // getSymbol has already consumed the opening quote, so readTerm reads from just after
            // it up to the closing one.
            term.term = Terms.add(new StrTerm(reader.readTerm()));
            res = term;
        } else if (CType.isAlpha(c)) {
            // getSymbol consumed the first letter, so it is put back before the whole identifier
            // is read.
            reader.pushBack();
            res = parseNamedSymbol(reader.getID());
        } else {
            // Any other symbol, such as ')' or '|', means an empty element; it is pushed back so
            // the enclosing level can see it.
            res = new NTEmpty();
            reader.pushBack();
        }
        // A group that reduces to a single element keeps that element's leading action; only a
        // second one is refused.
        if (act != null && res.precFunc != null) {
            throw new GSAException(reader, "Semantic action already defined");
        }
        res.precFunc = act != null ? act : res.precFunc;
        reader.skipSpace();
        c = reader.getSymbol();
        if (c == '%') { // falling semantic action
            res.conclFunc = reader.getID();
            procsTable.add(
                    new Nonterms.SemanticHashElem(res.conclFunc, res.wasTerm));
        } else {
            reader.pushBack();
        }
        return res;
    }

    private NontermNode parseNamedSymbol(String id) throws GSAException {
        NontermNode par;
        // These three names wrap a parenthesised expression that must parse to a union whose state
        // is still 0; each turns off checkLL1, and NON_LL1_OR leaves state at 0.
        if (id.equals("SEMANTIC_OR") || id.equals("RETRY_OR") ||
                id.equals("NON_LL1_OR")) {
            reader.readSymbol('(');
            par = parse();
            if (par instanceof NTUnion) {
                if (((NTUnion) par).state != 0) {
                    throw new GSAException(reader,
                            "Union can have only one option");
                }
                if (id.equals("SEMANTIC_OR")) {
                    markSemanticOr((NTUnion) par);
                    ((NTUnion) par).state = 1;
                } else if (id.equals("RETRY_OR")) {
                    ((NTUnion) par).state = 2;
                }
                ((NTUnion) par).checkLL1 = false;
                reader.readSymbol(')');
                return par;
            }
            throw new GSAException(reader, "Union expression expected");
        }
        // Names that CType.isUpperID accepts become constant terminals; any other name is a
        // nonterminal reference that must be followed by a variable name, e.g. expr e declares e
        // of type expr.
        if (CType.isUpperID(id)) {
            NTTerm nt = new NTTerm();
            nt.wasTerm = true;
            nt.term = Terms.add(new ConstTerm(id));
            par = nt;
        } else {
            NTNonterm nt = new NTNonterm();
            nt.nonterm = Nonterms.add(new Nonterms.Nonterm(id));
            nt.varName = reader.getID();
            addVar(id, nt.varName);
            par = nt;
        }
        return par;
    }

    private void markSemanticOr(NTUnion par) throws GSAException {
        /*The union has to have all variants' semantics (with first symbols)
         * and these semantics have to be "semantic choose"*/
        ListItr itr = new ListItr(par.kids);
        // Every alternative must carry a leading action; its procsTable entry, added when that
        // action was parsed, is flagged as a semantic choice.
        while (!itr.isDone()) {
            NontermNode nt = (NontermNode) itr.get();
            if (nt.precFunc == null) {
                throw new GSAException(reader,
                        "Not all variants in this union have choose-semantics");
            }
            ((Nonterms.SemanticHashElem) procsTable.search(nt.precFunc)).isSemanticOr =
                    true;
            itr.next();
        }
    }

    void addVar(String type, String name) {
        // Builds the text public type name; and stores it in varsTable, e.g. public expr e; for
        // expr e.
        WriteString out = new WriteString();
        out.curTab = 1;
        out.appendf("public " + type + " " + name + ";");
        varsTable.add(new HashElem(out.toString()));
    }

}
