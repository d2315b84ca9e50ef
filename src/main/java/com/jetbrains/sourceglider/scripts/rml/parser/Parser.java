package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Recursive-descent parser with one token of lookahead in currentToken; each parse overload
 * consumes exactly its construct and leaves currentToken on the token after it.
 */
public class Parser {
    /**
     * The first token is read here, so a lexer failure on the first token surfaces from the
     * constructor.
     */
    public Parser(Lexer lexer, Context context) throws ParseException {
        this.lexer = lexer;
        this.context = context;
        currentToken = lexer.getNext();
        firstSets = new boolean[stateRuns.length][];
        for (int i = 0; i < stateRuns.length; i++) {
            // Every set covers token numbers 0..74, so any token number of 75 or more fails with
            // an index error in the firstSets lookups.
            firstSets[i] = new boolean[75];
            int k = 0;
            boolean value = stateRuns[i][k] == 1;
            k++;
            // Runs alternate between false and true. For {0,72,3}, indexes 0..71 are false and
            // 72..74 are true. Runs must sum to at most 75, and any shortfall stays false.
            for (int l = 0; k < stateRuns[i].length; value = !value, k++) {
                for (int s = 0; s < stateRuns[i][k]; s++) {
                    firstSets[i][l++] = value;
                }
            }
        }
    }

    /**
     * Grammar: "stabilize" "(" RELVAR {"," RELVAR} ")" "{" {statement} "}". At least one RELVAR is
     * required, but the body may be empty.
     */
    public void parse(StatementStabilize statement) throws ParseException {
        int line = currentToken.location[0];
        int column = currentToken.location[2];
        int offset = currentToken.location[3];
        if (currentToken.number == 70) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"stabilize\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        if (currentToken.number == 21) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        if (currentToken.number == 11) {
        } else {
            throw new ParseException(currentToken.location, "Missed RELVAR");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        // Callbacks receive previousToken, the token just consumed, because currentToken has
        // already advanced.
        statement.relvar(previousToken);
        while (currentToken.number == 12) {
            if (currentToken.number == 12) {
            } else {
                throw new ParseException(currentToken.location, "Missed \",\"");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            if (currentToken.number == 11) {
            } else {
                throw new ParseException(currentToken.location, "Missed RELVAR");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            statement.relvar(previousToken);
        }
        if (currentToken.number == 22) {
        } else {
            throw new ParseException(currentToken.location, "Missed \")\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        if (currentToken.number == 28) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"{\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        // Set 0 holds the tokens that can start a nested statement. The loop stops on any other
        // token, which must then be "}".
        while (firstSets[0][currentToken.number]) {
            // statement.inner is replaced on each pass, so statement.inner() must consume it
            // before the next statement is parsed.
            statement.inner = new Statement(context);
            parse(statement.inner);
            statement.inner();
        }
        if (currentToken.number == 30) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"}\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        statement.finish(previousToken);
        // The result is {start line, end line, start column, start offset}. The end line stays the
        // start line when the lookahead is still on that line; otherwise it comes from the last
        // consumed token.
        statement.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

    /**
     * Grammar: condition {("&" | "*" | "/") condition}. The operator callback fires before the
     * right operand is parsed, so operands and operators reach the term in source order.
     */
    public void parse(Term term) throws ParseException {
        int line = currentToken.location[0];
        int column = currentToken.location[2];
        int offset = currentToken.location[3];
        term.condition = new Condition(context);
        parse(term.condition);
        term.condition();
        // Set 1 is exactly tokens 72..74, the three operators handled below.
        while (firstSets[1][currentToken.number]) {
            if (currentToken.number == 72) {
                if (currentToken.number == 72) {
                } else {
                    throw new ParseException(currentToken.location, "Missed \"&\"");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                term.and(previousToken);
            }
            else
            if (currentToken.number == 73) {
                if (currentToken.number == 73) {
                } else {
                    throw new ParseException(currentToken.location, "Missed \"*\"");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                term.mul(previousToken);
            }
            else
            if (currentToken.number == 74) {
                if (currentToken.number == 74) {
                } else {
                    throw new ParseException(currentToken.location, "Missed \"/\"");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                term.div(previousToken);
            }
            else
            {
                throw new ParseException(currentToken.location, "Parse error");
            }
            // term.condition is overwritten for each operand, so term.condition() must read it
            // before the next iteration.
            term.condition = new Condition(context);
            parse(term.condition);
            term.condition();
        }
        term.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

    /**
     * Grammar: "(" item {"," item} ")", where an item is STR_CONST, REGEXP, DOMAIN, "_" or ID.
     * Empty parentheses raise "Parse error".
     */
    public void parse(RelVar var) throws ParseException {
        int line = currentToken.location[0];
        int column = currentToken.location[2];
        int offset = currentToken.location[3];
        if (currentToken.number == 21) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        if (currentToken.number == 19) {
            if (currentToken.number == 19) {
            } else {
                throw new ParseException(currentToken.location, "Missed STR_CONST");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            var.term(previousToken);
        }
        else if (currentToken.number == 49) {
            if (currentToken.number == 49) {
            } else {
                throw new ParseException(currentToken.location, "Missed REGEXP");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            var.regexp(previousToken);
        }
        else if (currentToken.number == 48) {
            if (currentToken.number == 48) {
            } else {
                throw new ParseException(currentToken.location, "Missed DOMAIN");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            var.domain(previousToken);
        }
        else if (currentToken.number == 59) {
            if (currentToken.number == 59) {
            } else {
                throw new ParseException(currentToken.location, "Missed \"_\"");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            var.underscore(previousToken);
        }
        else if (currentToken.number == 18) {
            if (currentToken.number == 18) {
            } else {
                throw new ParseException(currentToken.location, "Missed ID");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            var.id(previousToken);
        }
        else {
            throw new ParseException(currentToken.location, "Parse error");
        }
        // Each comma must be followed by another item, so a trailing comma before ")" is rejected.
        while (currentToken.number == 12) {
            if (currentToken.number == 12) {
            } else {
                throw new ParseException(currentToken.location, "Missed \",\"");
            }
            previousToken = currentToken; currentToken = lexer.getNext();
            if (currentToken.number == 19) {
                if (currentToken.number == 19) {
                } else {
                    throw new ParseException(currentToken.location, "Missed STR_CONST");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                var.term(previousToken);
            }
            else if (currentToken.number == 49) {
                if (currentToken.number == 49) {
                } else {
                    throw new ParseException(currentToken.location, "Missed REGEXP");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                var.regexp(previousToken);
            }
            else if (currentToken.number == 48) {
                if (currentToken.number == 48) {
                } else {
                    throw new ParseException(currentToken.location, "Missed DOMAIN");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                var.domain(previousToken);
            }
            else if (currentToken.number == 59) {
                if (currentToken.number == 59) {
                } else {
                    throw new ParseException(currentToken.location, "Missed \"_\"");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                var.underscore(previousToken);
            }
            else if (currentToken.number == 18) {
                if (currentToken.number == 18) {
                } else {
                    throw new ParseException(currentToken.location, "Missed ID");
                }
                previousToken = currentToken; currentToken = lexer.getNext();
                var.id(previousToken);
            }
            else {
                throw new ParseException(currentToken.location, "Parse error");
            }
        }
        if (currentToken.number == 22) {
        } else {
            throw new ParseException(currentToken.location, "Missed \")\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        var.finish(previousToken);
        var.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

    private Lexer lexer;
    private Context context;
    private TokenInfo previousToken;
    private TokenInfo currentToken;
    private boolean[][] firstSets;
    // Run-length encoded token sets: the first entry is the starting value (1 = true), the rest are run lengths
    private static int[][] stateRuns = new int[][] {
        new int[] {0,11,1,6,1,26,1,4,1,12,1,1,2,1,1,1,2,3},
        new int[] {0,72,3},
        new int[] {0,32,2,41},
        new int[] {0,1,6,68},
        new int[] {0,37,2,36},
        new int[] {0,53,2,20},
        new int[] {0,11,1,6,1,31,1,24},
        new int[] {0,65,2,8},
        new int[] {0,39,3,33},
        new int[] {0,25,1,1,1,3,1,2,1,40},
        new int[] {0,7,5,1,6,46,2,8},
        new int[] {0,11,1,6,1,56}
    };
}
