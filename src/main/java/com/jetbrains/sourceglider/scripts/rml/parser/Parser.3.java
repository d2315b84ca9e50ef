package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Recursive-descent parser with one token of lookahead. currentToken is the next unconsumed token
 * and previousToken is the last consumed one. Every consume step updates both in that order, so
 * handlers read the consumed token from previousToken. Errors carry the location of the lookahead
 * token that failed to match.
 */
public class Parser {
    private Lexer lexer;
    private Context context;
    private TokenInfo currentToken;
    private TokenInfo previousToken;
    /**
     * Rows are indexed by token number, and row 0 is read as the statement start set. Each row
     * therefore needs an entry for every token number the lexer can return.
     */
    private boolean[][] firstSets;

    /**
     * The grammar checked here is a print or println keyword, one item, then any number of items
     * each preceded by a comma.
     */
    public void parse(StatementPrint print) throws ParseException {
        // The position is captured before anything is consumed, so it belongs to the statement's
        // first token even after nested parses move currentToken.
        int l1 = currentToken.location[0];
        int c1 = currentToken.location[2];
        int c2 = currentToken.location[3];

        // Only tokens 65 and 66 may open the statement; anything else fails before any handler on
        // print is called.
        if (currentToken.number == 65) {
            if (currentToken.number == 65) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.print(previousToken);
            } else throw new ParseException(currentToken.location, "Missed \"print\"");
        }
        else if (currentToken.number == 66) {
            if (currentToken.number == 66) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.println(previousToken);
            } else throw new ParseException(currentToken.location, "Missed \"println\"");
        }
        else throw new ParseException(currentToken.location, "Parse error");
        if (currentToken.number == 19) {
            if (currentToken.number == 19) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.strConst(previousToken);
            } else throw new ParseException(currentToken.location, "Missed STR_CONST");
        }
        else if (currentToken.number == 49) {
            if (currentToken.number == 49) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.regexp(previousToken);
            } else throw new ParseException(currentToken.location, "Missed REGEXP");
        }
        else if (currentToken.number == 67) {
            if (currentToken.number == 67) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.endl(previousToken);
            } else throw new ParseException(currentToken.location, "Missed \"endl\"");
        }
        else if (currentToken.number == 11) {
            if (currentToken.number == 11) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.relvar(previousToken);
            } else throw new ParseException(currentToken.location, "Missed RELVAR");
        }
        else if (currentToken.number == 44) {
            if (currentToken.number == 44) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \"#\"");
            if (currentToken.number == 11) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed RELVAR");
            // previousToken is the RELVAR token here, not the "#" token, because both were
            // consumed above.
            print.size(previousToken);
        }
        else if (currentToken.number == 50) {
            if (currentToken.number == 50) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.numvar(previousToken);
            } else throw new ParseException(currentToken.location, "Missed NUMVAR");
        }
        else if (currentToken.number == 36) {
            if (currentToken.number == 36) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.number(previousToken);
            } else throw new ParseException(currentToken.location, "Missed NUMBER");
        }
        else if (currentToken.number == 21) {
            // Token 21 is not consumed here; it stays as lookahead for
            // parse(StatementComplexPrint). Every such item replaces print.complex, so
            // print.complex() runs right away, before a later item overwrites it.
            print.complex = new StatementComplexPrint(context);
            parse(print.complex);
            print.complex();
        }
        else throw new ParseException(currentToken.location, "Parse error");
        // Each comma must be followed by an item, so a trailing comma fails with "Parse error" at
        // the token after it.
        while (currentToken.number == 12) {
            if (currentToken.number == 12) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \",\"");
            if (currentToken.number == 19) {
                if (currentToken.number == 19) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.strConst(previousToken);
                } else throw new ParseException(currentToken.location, "Missed STR_CONST");
            }
            else if (currentToken.number == 49) {
                if (currentToken.number == 49) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.regexp(previousToken);
                } else throw new ParseException(currentToken.location, "Missed REGEXP");
            }
            else if (currentToken.number == 67) {
                if (currentToken.number == 67) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.endl(previousToken);
                } else throw new ParseException(currentToken.location, "Missed \"endl\"");
            }
            else if (currentToken.number == 11) {
                if (currentToken.number == 11) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.relvar(previousToken);
                } else throw new ParseException(currentToken.location, "Missed RELVAR");
            }
            else if (currentToken.number == 44) {
                if (currentToken.number == 44) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                } else throw new ParseException(currentToken.location, "Missed \"#\"");
                if (currentToken.number == 11) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                } else throw new ParseException(currentToken.location, "Missed RELVAR");
                print.size(previousToken);
            }
            else if (currentToken.number == 50) {
                if (currentToken.number == 50) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.numvar(previousToken);
                } else throw new ParseException(currentToken.location, "Missed NUMVAR");
            }
            else if (currentToken.number == 36) {
                if (currentToken.number == 36) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    print.number(previousToken);
                } else throw new ParseException(currentToken.location, "Missed NUMBER");
            }
            else if (currentToken.number == 21) {
                print.complex = new StatementComplexPrint(context);
                parse(print.complex);
                print.complex();
            }
            else throw new ParseException(currentToken.location, "Parse error");
        }
        // finish runs after the last item and before location is set.
        print.finish();
        // The end line is l1 while the lookahead token is still on the starting line, else index 1
        // of the last consumed token. For example, a print starting on line 3 whose last item ends
        // on line 5, followed by a token on line 6, gets {3, 5, c1, c2}. The columns always come
        // from the first token only.
        print.location = new int[] {l1, (l1 == currentToken.location[0]) ? l1 : previousToken.location[1], c1, c2};
    }
    public void parse(StatementWhile sw) throws ParseException {
        int l1 = currentToken.location[0];
        int c1 = currentToken.location[2];
        int c2 = currentToken.location[3];

        if (currentToken.number == 71) {
            if (currentToken.number == 71) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                sw.cond = new Expression(context);
                parse(sw.cond);
                sw.cond();
            } else throw new ParseException(currentToken.location, "Missed \"while\"");
        }
        else throw new ParseException(currentToken.location, "Missed \"while\"");
        if (currentToken.number == 28) {
            if (currentToken.number == 28) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \"{\"");
        }
        else throw new ParseException(currentToken.location, "Missed \"{\"");
        // parse the loop body while the current token can start a statement
        while (firstSets[0][currentToken.number]) {
            // sw.inner is replaced on each pass, so sw.inner() must run before the next statement
            // is parsed. A body with no statements is accepted.
            sw.inner = new Statement(context);
            parse(sw.inner);
            sw.inner();
        }
        if (currentToken.number == 30) {
            if (currentToken.number == 30) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \"}\"");
        }
        else throw new ParseException(currentToken.location, "Missed \"}\"");
        // This receives the closing "}" token, since it was just consumed.
        sw.finish(previousToken);
        sw.location = new int[] {l1, (l1 == currentToken.location[0]) ? l1 : previousToken.location[1], c1, c2};
    }
    /**
     * The grammar is a target ID or RELVAR, then a parenthesised list of one or more
     * comma-separated IDs, then ":=" or "|=", then an expression. An empty list "()" fails with
     * "Missed ID".
     */
    public void parse(ConsoleStatementAssign assign) throws ParseException {
        int l1 = currentToken.location[0];
        int c1 = currentToken.location[2];
        int c2 = currentToken.location[3];

        if (currentToken.number == 18) {
            if (currentToken.number == 18) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                assign.id(previousToken);
            } else throw new ParseException(currentToken.location, "Missed ID");
        }
        else if (currentToken.number == 11) {
            if (currentToken.number == 11) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                assign.relvar(previousToken);
            } else throw new ParseException(currentToken.location, "Missed RELVAR");
        }
        else throw new ParseException(currentToken.location, "Parse error");
        if (currentToken.number == 21) {
            if (currentToken.number == 21) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        else throw new ParseException(currentToken.location, "Missed \"(\"");
        if (currentToken.number == 18) {
            if (currentToken.number == 18) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed ID");
        }
        else throw new ParseException(currentToken.location, "Missed ID");
        // Domain IDs are reported one at a time in source order, and repeated IDs are passed on as
        // they come.
        assign.domain(previousToken);
        while (currentToken.number == 12) {
            if (currentToken.number == 12) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \",\"");
            if (currentToken.number == 18) {
                if (currentToken.number == 18) {
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                } else throw new ParseException(currentToken.location, "Missed ID");
            }
            else throw new ParseException(currentToken.location, "Missed ID");
            assign.domain(previousToken);
        }
        if (currentToken.number == 22) {
            if (currentToken.number == 22) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
            } else throw new ParseException(currentToken.location, "Missed \")\"");
        }
        else throw new ParseException(currentToken.location, "Missed \")\"");
        // This gets the ")" token and runs before the operator is read, so the domain list is
        // complete before assign or unite is called.
        assign.finish(previousToken);
        if (currentToken.number == 23) {
            if (currentToken.number == 23) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                assign.assign(previousToken);
            } else throw new ParseException(currentToken.location, "Missed \":=\"");
        }
        else if (currentToken.number == 24) {
            if (currentToken.number == 24) {
                previousToken = currentToken;
                currentToken = lexer.getNext();
                assign.unite(previousToken);
            } else throw new ParseException(currentToken.location, "Missed \"|=\"");
        }
        else throw new ParseException(currentToken.location, "Parse error");
        assign.expr = new Expression(context);
        parse(assign.expr);
        assign.expr();
        // Location is set after the expression is parsed, so the end line covers the expression
        // and not just the target.
        assign.location = new int[] {l1, (l1 == currentToken.location[0]) ? l1 : previousToken.location[1], c1, c2};
    }
}
