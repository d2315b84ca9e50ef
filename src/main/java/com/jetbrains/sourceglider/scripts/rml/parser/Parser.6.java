package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Recursive-descent parser with one token of lookahead. Each parse method expects currentToken to
 * be the first token of its construct. It returns with currentToken on the first token after it
 * and previousToken on the last token consumed. Node callbacks receive tokens through
 * previousToken, so every advance saves currentToken there first.
 */
public class Parser {
    private Lexer lexer;
    private Context context;
    private TokenInfo currentToken;
    private TokenInfo previousToken;
    /**
     * Indexed as firstSets[set][token number], so each row must be longer than the largest token
     * number the lexer can return. Row 0 is the start set for Statement and row 9 is the start set
     * for Declaration.
     */
    private boolean[][] firstSets;

    /**
     * Parses: "if" Expression "{" Statement* "}". An empty body is accepted because the loop runs
     * only while the lookahead is in the Statement start set.
     */
    public void parse(StatementIf si) throws ParseException {
        int _b=currentToken.location[0];
        int _e=currentToken.location[2];
        int _f=currentToken.location[3];
        try {
            if(currentToken.number!=45) {
                throw new ParseException(currentToken.location,"Missed \"if\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            si.cond = new Expression(context);
            // The nested parse leaves currentToken on the token after the condition, which must be
            // "{".
            parse(si.cond);
            si.cond();
            if(currentToken.number!=28) {
                throw new ParseException(currentToken.location,"Missed \"{\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        previousToken=currentToken;
        currentToken=lexer.getNext();
        try {
            while(firstSets[0][currentToken.number]) {
                // si.inner is replaced on every iteration, so si.inner() must run before the next
                // statement is parsed or the previous one is lost.
                si.inner = new Statement(context);
                parse(si.inner);
                si.inner();
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            if(currentToken.number!=30) {
                throw new ParseException(currentToken.location,"Missed \"}\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            // finish receives the "}" token, since previousToken was saved just before the
            // advance.
            si.finish(previousToken);
            // Location is {start, end, _e, _f}, with start, _e and _f taken from the first token.
            // The end is previousToken's end, e.g. a statement starting at 10 whose "}" ends at 25
            // gives {10, 25, _e, _f}. If the lookahead still begins at _b, the end is _b instead.
            si.location=new int[]{_b, (_b==currentToken.location[0]) ? _b : previousToken.location[1], _e, _f};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses: target operator Expression. The target is RELVAR "(" ID ("," ID)* ")", NUMVAR, or
     * ID. The operator is ":=", "|=" or "-=".
     */
    public void parse(StatementAssign assign) throws ParseException {
        int _b=currentToken.location[0];
        int _e=currentToken.location[2];
        int _f=currentToken.location[3];
        try {
            if(currentToken.number==11) {
                try {
                    if(currentToken.number!=11) {
                        throw new ParseException(currentToken.location,"Missed RELVAR");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                // relvar is reported before "(" is checked, so the node already holds the RELVAR
                // if the exception that follows is thrown.
                assign.relvar(previousToken);
                try {
                    if(currentToken.number!=21) {
                        throw new ParseException(currentToken.location,"Missed \"(\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                try {
                    previousToken=currentToken;
                    currentToken=lexer.getNext();
                    // At least one ID is required inside the parentheses, so "()" fails here with
                    // "Missed ID".
                    if(currentToken.number!=18) {
                        throw new ParseException(currentToken.location,"Missed ID");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.domain(previousToken);
                // Each further domain name must be preceded by a comma. A trailing comma fails on
                // the ID check.
                while(currentToken.number==12) {
                    try {
                        if(currentToken.number!=12) {
                            throw new ParseException(currentToken.location,"Missed \",\"");
                        }
                    }
                    catch(ParseException pe) {
                        throw pe;
                    }
                    try {
                        previousToken=currentToken;
                        currentToken=lexer.getNext();
                        if(currentToken.number!=18) {
                            throw new ParseException(currentToken.location,"Missed ID");
                        }
                    }
                    catch(ParseException pe) {
                        throw pe;
                    }
                    previousToken=currentToken;
                    currentToken=lexer.getNext();
                    assign.domain(previousToken);
                }
                try {
                    if(currentToken.number!=22) {
                        throw new ParseException(currentToken.location,"Missed \")\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                // finish receives the ")" token.
                assign.finish(previousToken);
            }
            else if(currentToken.number==50) {
                try {
                    if(currentToken.number!=50) {
                        throw new ParseException(currentToken.location,"Missed NUMVAR");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.numvar(previousToken);
            }
            else if(currentToken.number==18) {
                try {
                    if(currentToken.number!=18) {
                        throw new ParseException(currentToken.location,"Missed ID");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.id(previousToken);
            }
            else {
                throw new ParseException(currentToken.location,"Parse error");
            }
            if(currentToken.number==23) {
                try {
                    if(currentToken.number!=23) {
                        throw new ParseException(currentToken.location,"Missed \":=\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.assign(previousToken);
            }
            else if(currentToken.number==24) {
                try {
                    if(currentToken.number!=24) {
                        throw new ParseException(currentToken.location,"Missed \"|=\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.unite(previousToken);
            }
            else if(currentToken.number==60) {
                try {
                    if(currentToken.number!=60) {
                        throw new ParseException(currentToken.location,"Missed \"-=\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                assign.subtract(previousToken);
            }
            else {
                throw new ParseException(currentToken.location,"Parse error");
            }
            // The expression is parsed only after the operator callback, so the node learns its
            // operator before it sees its right-hand side.
            assign.expr = new Expression(context);
            parse(assign.expr);
            assign.expr();
            assign.location=new int[]{_b, (_b==currentToken.location[0]) ? _b : previousToken.location[1], _e, _f};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses a whole script: "metainfo" "{" (STR_CONST "=" STR_CONST ";")* "}", then declarations
     * each ended by ";", then statements, then END_OF_FILE. Declarations must all come before the
     * first statement.
     */
    public void parse(Program program) throws ParseException {
        int _b=currentToken.location[0];
        int _e=currentToken.location[2];
        int _f=currentToken.location[3];
        try {
            if(currentToken.number!=52) {
                throw new ParseException(currentToken.location,"Missed \"metainfo\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            if(currentToken.number!=28) {
                throw new ParseException(currentToken.location,"Missed \"{\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        previousToken=currentToken;
        currentToken=lexer.getNext();
        while(currentToken.number==19) {
            try {
                if(currentToken.number!=19) {
                    throw new ParseException(currentToken.location,"Missed STR_CONST");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            try {
                previousToken=currentToken;
                currentToken=lexer.getNext();
                // key is reported as soon as the key string is consumed, before "=" is checked. A
                // malformed entry can therefore leave a key without a value.
                program.key(previousToken);
                if(currentToken.number!=5) {
                    throw new ParseException(currentToken.location,"Missed \"=\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            try {
                previousToken=currentToken;
                currentToken=lexer.getNext();
                if(currentToken.number!=19) {
                    throw new ParseException(currentToken.location,"Missed STR_CONST");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            try {
                previousToken=currentToken;
                currentToken=lexer.getNext();
                program.value(previousToken);
                if(currentToken.number!=29) {
                    throw new ParseException(currentToken.location,"Missed \";\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
        }
        try {
            if(currentToken.number!=30) {
                throw new ParseException(currentToken.location,"Missed \"}\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        previousToken=currentToken;
        currentToken=lexer.getNext();
        // checkLoc receives the "}" that closes the metainfo block.
        program.checkLoc(previousToken);
        while(firstSets[9][currentToken.number]) {
            // program.decl is replaced on each declaration. Only the last one remains in the field
            // after the loop.
            program.decl = new Declaration(context);
            parse(program.decl);
            try {
                if(currentToken.number!=29) {
                    throw new ParseException(currentToken.location,"Missed \";\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
        }
        try {
            while(firstSets[0][currentToken.number]) {
                // As with statements in an if body, program.stmt() must run before the next
                // statement replaces program.statement.
                program.statement = new Statement(context);
                parse(program.statement);
                program.stmt();
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            // finish runs before END_OF_FILE is checked. It is therefore called even when trailing
            // tokens then cause "Missed END_OF_FILE".
            program.finish();
            if(currentToken.number!=20) {
                throw new ParseException(currentToken.location,"Missed END_OF_FILE");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            // The lexer is still advanced past END_OF_FILE so that previousToken is the
            // END_OF_FILE token when the location is built.
            currentToken=lexer.getNext();
            program.location=new int[]{_b, (_b==currentToken.location[0]) ? _b : previousToken.location[1], _e, _f};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses: ("EX" | "FA") "[" group ("," group)* "]" "." Implication. A group is ID ("," ID)*
     * ":" (DOMAIN_TYPE | ID). Each group is bracketed by start() and endGroup().
     */
    public void parse(RelQuantify quantify) throws ParseException {
        int _b=currentToken.location[0];
        int _e=currentToken.location[2];
        int _f=currentToken.location[3];
        if(currentToken.number==53) {
            try {
                if(currentToken.number!=53) {
                    throw new ParseException(currentToken.location,"Missed \"EX\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.exist(previousToken);
        }
        else if(currentToken.number==54) {
            try {
                if(currentToken.number!=54) {
                    throw new ParseException(currentToken.location,"Missed \"FA\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.forall(previousToken);
        }
        else {
            throw new ParseException(currentToken.location,"Parse error");
        }
        try {
            if(currentToken.number!=55) {
                throw new ParseException(currentToken.location,"Missed \"[\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            // start() is called after "[" is consumed but before the first ID is checked, so a
            // group is opened even when "Missed ID" follows.
            quantify.start();
            if(currentToken.number!=18) {
                throw new ParseException(currentToken.location,"Missed ID");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        previousToken=currentToken;
        currentToken=lexer.getNext();
        quantify.id(previousToken);
        // A comma here continues the ID list of the current group. Only a comma after the domain
        // starts a new group.
        while(currentToken.number==12) {
            try {
                if(currentToken.number!=12) {
                    throw new ParseException(currentToken.location,"Missed \",\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            try {
                previousToken=currentToken;
                currentToken=lexer.getNext();
                if(currentToken.number!=18) {
                    throw new ParseException(currentToken.location,"Missed ID");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.id(previousToken);
        }
        try {
            if(currentToken.number!=56) {
                throw new ParseException(currentToken.location,"Missed \":\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        previousToken=currentToken;
        currentToken=lexer.getNext();
        if(currentToken.number==26) {
            try {
                if(currentToken.number!=26) {
                    throw new ParseException(currentToken.location,"Missed DOMAIN_TYPE");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            // DOMAIN_TYPE goes to domain. A plain ID in the same position goes to fakeDomain
            // instead.
            quantify.domain(previousToken);
        }
        else if(currentToken.number==18) {
            try {
                if(currentToken.number!=18) {
                    throw new ParseException(currentToken.location,"Missed ID");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.fakeDomain(previousToken);
        }
        else {
            throw new ParseException(currentToken.location,"Parse error");
        }
        quantify.endGroup();
        // The grammar is written without lookahead beyond one token. "a, b : T, c : U" is accepted
        // because a comma after a domain always opens a new group that must begin with an ID.
        while(currentToken.number==12) {
            try {
                if(currentToken.number!=12) {
                    throw new ParseException(currentToken.location,"Missed \",\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            try {
                previousToken=currentToken;
                currentToken=lexer.getNext();
                // The new group is opened before its first ID is checked, matching the first
                // group.
                quantify.start();
                if(currentToken.number!=18) {
                    throw new ParseException(currentToken.location,"Missed ID");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.id(previousToken);
            while(currentToken.number==12) {
                try {
                    if(currentToken.number!=12) {
                        throw new ParseException(currentToken.location,"Missed \",\"");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                try {
                    previousToken=currentToken;
                    currentToken=lexer.getNext();
                    if(currentToken.number!=18) {
                        throw new ParseException(currentToken.location,"Missed ID");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                quantify.id(previousToken);
            }
            try {
                if(currentToken.number!=56) {
                    throw new ParseException(currentToken.location,"Missed \":\"");
                }
            }
            catch(ParseException pe) {
                throw pe;
            }
            previousToken=currentToken;
            currentToken=lexer.getNext();
            if(currentToken.number==26) {
                try {
                    if(currentToken.number!=26) {
                        throw new ParseException(currentToken.location,"Missed DOMAIN_TYPE");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                quantify.domain(previousToken);
            }
            else if(currentToken.number==18) {
                try {
                    if(currentToken.number!=18) {
                        throw new ParseException(currentToken.location,"Missed ID");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                quantify.fakeDomain(previousToken);
            }
            else {
                throw new ParseException(currentToken.location,"Parse error");
            }
            quantify.endGroup();
        }
        try {
            if(currentToken.number!=57) {
                throw new ParseException(currentToken.location,"Missed \"]\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            // The "." between "]" and the body is mandatory. The body is an Implication rather
            // than an Expression.
            if(currentToken.number!=58) {
                throw new ParseException(currentToken.location,"Missed \".\"");
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            previousToken=currentToken;
            currentToken=lexer.getNext();
            quantify.subexpr = new Implication(context);
            parse(quantify.subexpr);
            quantify.subexpr();
            quantify.location=new int[]{_b, (_b==currentToken.location[0]) ? _b : previousToken.location[1], _e, _f};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

}
