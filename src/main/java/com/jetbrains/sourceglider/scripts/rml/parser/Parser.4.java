package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Recursive-descent parser. Between calls, currentToken is the one-token lookahead and
 * previousToken is the token consumed last. Each parse method is entered with currentToken on the
 * rule's first token and leaves it on the first token after the rule.
 */
public class Parser {
    private Lexer lexer;
    private Context context;
    private TokenInfo currentToken;
    private TokenInfo previousToken;
    // Lookup tables indexed by [rule][token number]: whether the token can start the rule
    private boolean[][] firstSets;

    /**
     * Grammar: "(" ID {"," ID} ")" ["sort" "(" DOMAIN {"," DOMAIN} ")"] ["max" "(" NUMBER ")"]
     * Expression. The sort clause must come before max; either may be left out. A list needs at
     * least one element, and a trailing comma fails with "Missed ID" or "Missed DOMAIN".
     */
    public void parse(StatementComplexPrint print) throws ParseException {
        // Slots 0, 2 and 3 are copied from the first token now; slot 1 can only be filled once the
        // rule's last token is known.
        int[] location = new int[4];
        location[0] = currentToken.location[0];
        location[2] = currentToken.location[2];
        location[3] = currentToken.location[3];

        if (currentToken.number != 21) { // (
            throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();
        if (currentToken.number != 18) { // ID
            throw new ParseException(currentToken.location, "Missed ID");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();
        // Callbacks run after advancing, so they get the consumed token through previousToken.
        print.id(previousToken);
        while (currentToken.number == 12) { // ,
            previousToken = currentToken;
            currentToken = lexer.getNext();
            if (currentToken.number != 18) { // ID
                throw new ParseException(currentToken.location, "Missed ID");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
            print.id(previousToken);
        }
        if (currentToken.number != 22) { // )
            throw new ParseException(currentToken.location, "Missed \")\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        if (currentToken.number == 61) { // sort
            previousToken = currentToken;
            currentToken = lexer.getNext();
            if (currentToken.number != 21) { // (
                throw new ParseException(currentToken.location, "Missed \"(\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
            if (currentToken.number != 48) { // DOMAIN
                throw new ParseException(currentToken.location, "Missed DOMAIN");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
            print.sort(previousToken);
            while (currentToken.number == 12) { // ,
                previousToken = currentToken;
                currentToken = lexer.getNext();
                if (currentToken.number != 48) { // DOMAIN
                    throw new ParseException(currentToken.location, "Missed DOMAIN");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                print.sort(previousToken);
            }
            if (currentToken.number != 22) { // )
                throw new ParseException(currentToken.location, "Missed \")\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
        }

        if (currentToken.number == 62) { // max
            previousToken = currentToken;
            currentToken = lexer.getNext();
            if (currentToken.number != 21) { // (
                throw new ParseException(currentToken.location, "Missed \"(\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
            if (currentToken.number != 36) { // NUMBER
                throw new ParseException(currentToken.location, "Missed NUMBER");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
            print.max(previousToken);
            if (currentToken.number != 22) { // )
                throw new ParseException(currentToken.location, "Missed \")\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();
        }

        // The expression is attached to print before it is parsed, and finish() runs only after it
        // parsed without error.
        print.expr = new Expression(context);
        parse(print.expr);
        print.finish();

        // Slot 1 is taken from the last consumed token's slot 1. If the lookahead still starts at
        // the rule's start position, slot 1 is set to location[0] instead.
        location[1] = currentToken.location[0] == location[0] ? location[0] : previousToken.location[1];
        print.location = location;
    }

    /**
     * Errors report the location of the lookahead token that did not fit, not the consumed one.
     */
    public void parse(Factor factor) throws ParseException {
        int[] location = new int[4];
        location[0] = currentToken.location[0];
        location[2] = currentToken.location[2];
        location[3] = currentToken.location[3];

        switch (currentToken.number) {
            case 11: // RELVAR
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.relvarName(previousToken);
                // A "(" after RELVAR is checked first, so it selects RelVar even if "(" is also in
                // firstSets[3].
                if (currentToken.number == 21) { // (
                    factor.relvar = new RelVar(context);
                    factor.relvar();
                    parse(factor.relvar);
                    factor.relvarFin();
                } else if (firstSets[3][currentToken.number]) {
                    factor.cond = new RelCondition(context);
                    factor.cond();
                    parse(factor.cond);
                    factor.condFin();
                } else {
                    throw new ParseException(currentToken.location, "Parse error");
                }
                break;
            case 21: // (
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.subexpr = new Expression(context);
                parse(factor.subexpr);
                // brackets() runs before the closing ")" is checked, so it is already called when
                // the ")" turns out to be missing. closure() below behaves the same.
                factor.brackets();
                if (currentToken.number != 22) { // )
                    throw new ParseException(currentToken.location, "Missed \")\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                break;
            case 42: // TC
                previousToken = currentToken;
                currentToken = lexer.getNext();
                if (currentToken.number != 21) { // (
                    throw new ParseException(currentToken.location, "Missed \"(\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.subexpr = new Expression(context);
                parse(factor.subexpr);
                factor.closure();
                if (currentToken.number != 22) { // )
                    throw new ParseException(currentToken.location, "Missed \")\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                break;
            // The prefix operators -, ! and # take a single Factor and not an Expression, so they
            // bind tighter than whatever combines factors. "--x" nests as minus(minus(x)).
            case 41: // -
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.factor = new Factor(context);
                parse(factor.factor);
                factor.minus();
                break;
            case 43: // !
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.factor = new Factor(context);
                parse(factor.factor);
                factor.not();
                break;
            case 44: // #
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.factor = new Factor(context);
                parse(factor.factor);
                factor.size();
                break;
            case 45: // if
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.ifExpr = new Expression(context);
                parse(factor.ifExpr);
                // Both "then" and "else" are required. ifExpr() is called only after all three
                // expressions have parsed.
                if (currentToken.number != 46) { // then
                    throw new ParseException(currentToken.location, "Missed \"then\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.thenExpr = new Expression(context);
                parse(factor.thenExpr);
                if (currentToken.number != 47) { // else
                    throw new ParseException(currentToken.location, "Missed \"else\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.elseExpr = new Expression(context);
                parse(factor.elseExpr);
                factor.ifExpr();
                break;
            case 48: // DOMAIN
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.leftEqu(previousToken);
                // A DOMAIN factor must be a comparison: a bare DOMAIN with no "=" or "!=" after it
                // is a parse error.
                if (currentToken.number == 5) { // =
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    factor.equ(previousToken);
                } else if (currentToken.number == 6) { // !=
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    factor.unequ(previousToken);
                } else {
                    throw new ParseException(currentToken.location, "Parse error");
                }
                switch (currentToken.number) { // right-hand side of the comparison
                    case 48: // DOMAIN
                        previousToken = currentToken;
                        currentToken = lexer.getNext();
                        factor.domainEqu(previousToken);
                        break;
                    case 19: // STR_CONST
                        previousToken = currentToken;
                        currentToken = lexer.getNext();
                        factor.attrEqu(previousToken);
                        break;
                    case 49: // REGEXP
                        previousToken = currentToken;
                        currentToken = lexer.getNext();
                        factor.regexpEqu(previousToken);
                        break;
                    default:
                        throw new ParseException(currentToken.location, "Parse error");
                }
                break;
            default:
                // These checks run in order, so firstSets[4] (RelConst) wins over firstSets[5]
                // (RelQuantify) where the two overlap. Both are checked before the NUMBER and
                // numeric-variable tokens.
                if (firstSets[4][currentToken.number]) {
                    // Unlike RELVAR's branches, the node is parsed before its callback, and no
                    // token is consumed here: the sub-parser consumes its own first token.
                    factor.relConst = new RelConst(context);
                    parse(factor.relConst);
                    factor.relConst();
                } else if (firstSets[5][currentToken.number]) {
                    factor.quantify = new RelQuantify(context);
                    parse(factor.quantify);
                    factor.quantify();
                } else if (currentToken.number == 36) { // Number
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    factor.number(previousToken);
                } else if (currentToken.number == 50) { // Numeric Variable
                    previousToken = currentToken;
                    currentToken = lexer.getNext();
                    factor.numvar(previousToken);
                } else {
                    throw new ParseException(currentToken.location, "Parse error");
                }
                break;
        }

        location[1] = currentToken.location[0] == location[0] ? location[0] : previousToken.location[1];
        factor.location = location;
    }
}
