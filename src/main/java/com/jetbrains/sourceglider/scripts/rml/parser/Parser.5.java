package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Recursive-descent parser. Each parse overload starts at currentToken, consumes exactly one
 * construct and leaves currentToken on the first token after it. Callbacks on the target node fire
 * in source order. On error a ParseException carries the offending token's location, and fields
 * already set on the target stay set.
 */
public class Parser {
    private Lexer lexer;
    private Context context;
    private TokenInfo currentToken;
    private TokenInfo previousToken;
    /**
     * Row k, indexed by token number, says whether that token can begin a construct. Row 0 decides
     * whether another Statement follows, row 3 whether a comparison operator follows, and row 8
     * whether another additive operator follows.
     */
    private boolean[][] firstSets;
    public void parse(Statement to)
            throws ParseException {
        // previousToken must be updated before getNext, because callbacks receive the consumed
        // token and the end offset of the span comes from previousToken.
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        // Token numbers index every row of firstSets, so a number outside a row's length throws
        // ArrayIndexOutOfBoundsException instead of a ParseException.
        if (this.firstSets[6][this.currentToken.number]) {
            to.assign = new StatementAssign(this.context);
            parse(to.assign);
            to.assign();
            if (this.currentToken.number != 29) throw new ParseException(this.currentToken.location, "Missed \";\"");
            // Statement consumes the ";" after assign, repeat and print itself, since their own
            // parsers stop before it. The other statement kinds take no ";" here.
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else if (this.currentToken.number == 68) {
            to.repeat = new StatementRepeat(this.context);
            parse(to.repeat);
            to.repeat();
            if (this.currentToken.number != 29) throw new ParseException(this.currentToken.location, "Missed \";\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else if (this.currentToken.number == 45) {
            to.ifStmt = new StatementIf(this.context);
            parse(to.ifStmt);
            to.ifStmt();
        } else if (this.currentToken.number == 71) {
            to.whileStmt = new StatementWhile(this.context);
            parse(to.whileStmt);
            to.whileStmt();
        } else if (this.currentToken.number == 70) {
            to.stabilize = new StatementStabilize(this.context);
            parse(to.stabilize);
            to.stabilize();
        } else if (this.currentToken.number == 63) {
            to.incrementalize = new StatementIncrementalize(this.context);
            parse(to.incrementalize);
            to.incrementalize();
        } else if (this.firstSets[7][this.currentToken.number]) {
            to.print = new StatementPrint(this.context);
            parse(to.print);
            to.print();
            if (this.currentToken.number != 29) throw new ParseException(this.currentToken.location, "Missed \";\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            // No token is consumed before this error, so its location is that of the token that
            // could not start a statement.
            throw new ParseException(this.currentToken.location, "Parse error");
        }
        // The span runs from the first token's start to the end of the last consumed token; if
        // nothing was consumed, both ends equal left. Slots 2 and 3 are copied unchanged from the
        // first token.
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
    public void parse(Expression to)
            throws ParseException {
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.implication = new Implication(this.context);
        parse(to.implication);
        to.term();
        while (true) {
            if (!this.firstSets[8][this.currentToken.number]) break;
            if (this.currentToken.number == 39) {
                if (this.currentToken.number != 39) throw new ParseException(this.currentToken.location, "Missed \"|\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                // The operator callback fires before the next operand is parsed, so "a + b - c"
                // yields term, add, term, sub, term. The chain is left to right with no precedence
                // between "|", "+" and "-".
                to.or(this.previousToken);
            } else if (this.currentToken.number == 40) {
                if (this.currentToken.number != 40) throw new ParseException(this.currentToken.location, "Missed \"+\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.add(this.previousToken);
            } else if (this.currentToken.number == 41) {
                if (this.currentToken.number != 41) throw new ParseException(this.currentToken.location, "Missed \"-\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.sub(this.previousToken);
            } else {
                throw new ParseException(this.currentToken.location, "Parse error");
            }
            // The implication field is overwritten for each operand, so term() must read it before
            // the next iteration replaces it.
            to.implication = new Implication(this.context);
            parse(to.implication);
            to.term();
        }
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
    public void parse(Condition to)
            throws ParseException {
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.left = new Factor(this.context);
        parse(to.left);
        to.left();
        // The comparison is optional and there is at most one. In "a < b < c" the second "<" is
        // left for the caller.
        if (this.firstSets[3][this.currentToken.number]) {
            if (this.currentToken.number == 1) {
                if (this.currentToken.number != 1) throw new ParseException(this.currentToken.location, "Missed \"<\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.less(this.previousToken);
            } else if (this.currentToken.number == 2) {
                if (this.currentToken.number != 2) throw new ParseException(this.currentToken.location, "Missed \"<=\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.lessequ(this.previousToken);
            } else if (this.currentToken.number == 3) {
                if (this.currentToken.number != 3) throw new ParseException(this.currentToken.location, "Missed \">\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.greater(this.previousToken);
            } else if (this.currentToken.number == 4) {
                if (this.currentToken.number != 4) throw new ParseException(this.currentToken.location, "Missed \">=\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.greaterequ(this.previousToken);
            } else if (this.currentToken.number == 5) {
                if (this.currentToken.number != 5) throw new ParseException(this.currentToken.location, "Missed \"=\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.equ(this.previousToken);
            } else if (this.currentToken.number == 6) {
                if (this.currentToken.number != 6) throw new ParseException(this.currentToken.location, "Missed \"!=\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.unequ(this.previousToken);
            } else {
                throw new ParseException(this.currentToken.location, "Parse error");
            }
            to.right = new Factor(this.context);
            parse(to.right);
            to.right();
        }
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
    public void parse(Implication to)
            throws ParseException {
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.left = new Term(this.context);
        parse(to.left);
        to.left();
        // At most one "=>" is taken. A second one is left unconsumed for the caller.
        if (this.currentToken.number == 51) {
            if (this.currentToken.number != 51) throw new ParseException(this.currentToken.location, "Missed \"=>\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
            to.right = new Term(this.context);
            parse(to.right);
            to.right();
        }
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
    public void parse(StatementIncrementalize to)
            throws ParseException {
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        // The expected form is incrementalize ( RELVAR {, RELVAR} ) { statements } loop {
        // statements }. At least one RELVAR is required, and either block may be empty.
        if (this.currentToken.number == 63) {
            if (this.currentToken.number != 63) throw new ParseException(this.currentToken.location, "Missed \"incrementalize\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"incrementalize\"");
        }
        if (this.currentToken.number == 21) {
            if (this.currentToken.number != 21) throw new ParseException(this.currentToken.location, "Missed \"(\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"(\"");
        }
        if (this.currentToken.number == 11) {
            if (this.currentToken.number != 11) throw new ParseException(this.currentToken.location, "Missed RELVAR");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
            to.relvar(this.previousToken);
        } else {
            throw new ParseException(this.currentToken.location, "Missed RELVAR");
        }
        while (true) {
            if (this.currentToken.number != 12) break;
            if (this.currentToken.number != 12) throw new ParseException(this.currentToken.location, "Missed \",\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
            if (this.currentToken.number == 11) {
                if (this.currentToken.number != 11) throw new ParseException(this.currentToken.location, "Missed RELVAR");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
                to.relvar(this.previousToken);
            } else {
                throw new ParseException(this.currentToken.location, "Missed RELVAR");
            }
        }
        if (this.currentToken.number == 22) {
            if (this.currentToken.number != 22) throw new ParseException(this.currentToken.location, "Missed \")\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \")\"");
        }
        if (this.currentToken.number == 28) {
            if (this.currentToken.number != 28) throw new ParseException(this.currentToken.location, "Missed \"{\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"{\"");
        }
        while (this.firstSets[0][this.currentToken.number]) {
            // Only the most recent statement is held in inner. header() marks statements of the
            // first block, and loop() marks those after "loop".
            to.inner = new Statement(this.context);
            parse(to.inner);
            to.header();
        }
        if (this.currentToken.number != 30) throw new ParseException(this.currentToken.location, "Missed \"}\"");
        this.previousToken = this.currentToken;
        this.currentToken = this.lexer.getNext();
        if (this.currentToken.number == 64) {
            if (this.currentToken.number != 64) throw new ParseException(this.currentToken.location, "Missed \"loop\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"loop\"");
        }
        if (this.currentToken.number == 28) {
            if (this.currentToken.number != 28) throw new ParseException(this.currentToken.location, "Missed \"{\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"{\"");
        }
        while (this.firstSets[0][this.currentToken.number]) {
            to.inner = new Statement(this.context);
            parse(to.inner);
            to.loop();
        }
        if (this.currentToken.number != 30) throw new ParseException(this.currentToken.location, "Missed \"}\"");
        this.previousToken = this.currentToken;
        this.currentToken = this.lexer.getNext();
        // finish receives the closing "}" token of the loop block.
        to.finish(this.previousToken);
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
    public void parse(StatementRepeat to)
            throws ParseException {
        int left = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        // The expected form is repeat statements until expression, with no braces. The body may be
        // empty, and the ";" is left for the Statement parser.
        if (this.currentToken.number == 68) {
            if (this.currentToken.number != 68) throw new ParseException(this.currentToken.location, "Missed \"repeat\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"repeat\"");
        }
        // Statements are parsed until a token outside row 0 appears, so the body must end at
        // "until" or parsing fails there.
        while (this.firstSets[0][this.currentToken.number]) {
            to.inner = new Statement(this.context);
            parse(to.inner);
            to.inner();
        }
        if (this.currentToken.number == 69) {
            if (this.currentToken.number != 69) throw new ParseException(this.currentToken.location, "Missed \"until\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"until\"");
        }
        to.cond = new Expression(this.context);
        parse(to.cond);
        to.cond();
        to.location = new int[] { left, (left == this.currentToken.location[0]) ? left : this.previousToken.location[1], first, last };
    }
}
