/*
 * Turns the token stream from a Lexer into calls on syntax-tree node objects by recursive descent,
 * with one public parse overload per grammar construct. All overloads share two fields:
 * currentToken, a one-token lookahead that is read before anything is consumed, and previousToken,
 * the token just consumed, which is what node callbacks receive. A nested construct is parsed by
 * creating a child node with the shared Context, storing it in a field of the parent, recursing
 * into it, and usually notifying the parent through a callback. Where one token number cannot
 * decide a choice, the parser consults the boolean sets in firstSets, which the constructor
 * expands from the run-length table stateRuns. Every overload ends by storing a four-slot location
 * array on its node, and any mismatch throws ParseException at the lookahead's location with no
 * recovery.
 */
package com.jetbrains.sourceglider.scripts.rml.parser;

public class Parser {
    /**
     * Stores the lexer and the shared context, reads the first token, and expands every row of
     * stateRuns into one boolean set of 75 slots indexed by token number. Later code reads
     * firstSets[i][currentToken.number], so a token number outside 0 to 74 would make that lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    public Parser(Lexer lexer, Context context) throws ParseException {
        this.lexer = lexer;
        this.context = context;
        // Priming the lookahead here is required: every parse overload reads currentToken.location
        // and currentToken.number on entry without fetching a token first, so the parser is ready
        // to use straight after construction.
        currentToken = lexer.getNext();
        firstSets = new boolean[stateRuns.length][];
        for (int i = 0; i < stateRuns.length; i++) {
            // Slots not covered by the runs keep Java's default false, so a row only needs to
            // encode up to its last true run. Runs that add up to more than 75 would overflow this
            // array while the constructor runs.
            firstSets[i] = new boolean[75];
            int k = 0;
            // Entry 0 of a row is the starting value, not a run length: 1 makes the first run
            // true, and any other value makes it false.
            boolean value = stateRuns[i][k] == 1;
            k++;
            // Each pass writes one run of the current value, then flips the value, while l keeps
            // counting across runs. For a row {0, 3, 2}, value starts false, so slots 0 to 2
            // become false; value flips, slots 3 and 4 become true, and slots 5 to 74 stay false.
            for (int l = 0; k < stateRuns[i].length; value = !value, k++) {
                for (int s = 0; s < stateRuns[i][k]; s++) {
                    firstSets[i][l++] = value;
                }
            }
        }
    }

    /**
     * Parses "stabilize" "(" RELVAR { "," RELVAR } ")" "{" statements "}". Each relation variable
     * goes to statement.relvar as soon as it is consumed. Body statements are announced one at a
     * time through statement.inner(), and statement.finish receives the closing "}" token.
     * parse(Statement) dispatches here on token 70 and expects no ";" after the block.
     */
    public void parse(StatementStabilize statement) throws ParseException {
        // The start position is captured before any token is consumed, because afterwards
        // currentToken no longer points at the construct's first token. The same three reads open
        // every overload and supply slots 0, 2 and 3 of the final location array.
        int line = currentToken.location[0];
        int column = currentToken.location[2];
        int offset = currentToken.location[3];
        // On the dispatch path from parse(Statement) this test matches. A direct call on any other
        // token throws before anything is consumed, so the lookahead stays unchanged.
        if (currentToken.number == 70) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"stabilize\"");
        }
        // This is the advance step used throughout the parser: the matched token moves into
        // previousToken and a fresh lookahead is fetched. A callback that follows therefore
        // receives the token just matched, never the lookahead.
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
        statement.relvar(previousToken);
        // The list repeats while the lookahead is ",". Each pass consumes the comma and then
        // requires another RELVAR, so "stabilize(R, )" fails with "Missed RELVAR" at the ")"
        // token.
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
        // The body loop runs while the lookahead can begin a statement. This is firstSets[0], the
        // set every block body and parse(Program) use, so an empty body "{ }" is accepted. Each
        // pass replaces statement.inner with a new Statement and fills it recursively before
        // statement.inner() is called. That call is the only point where the just-parsed child can
        // be reached through the field before the next pass overwrites it.
        while (firstSets[0][currentToken.number]) {
            statement.inner = new Statement(context);
            parse(statement.inner);
            statement.inner();
        }
        // Whatever token ended the body loop must be "}". A token that cannot start a statement is
        // therefore reported as a missing brace at its own location.
        if (currentToken.number == 30) {
        } else {
            throw new ParseException(currentToken.location, "Missed \"}\"");
        }
        previousToken = currentToken; currentToken = lexer.getNext();
        statement.finish(previousToken);
        // The end line is slot 1 of the last consumed token, the "}", unless the lookahead is
        // still on the start line, in which case the start line is reused. The lookahead has
        // already been fetched here, so the decision looks one token past the construct.
        statement.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

    /**
     * Parses Condition { ("&" | "*" | "/") Condition }. Operands and operators are reported in
     * source order on this one Term node: term.condition() after each operand, and and, mul or div
     * with the operator token in between. For "a & b * c" the calls are condition(), and,
     * condition(), mul, condition().
     */
    public void parse(Term term) throws ParseException {
        int line = currentToken.location[0];
        int column = currentToken.location[2];
        int offset = currentToken.location[3];
        // term.condition is overwritten for every operand, so term.condition() has to run right
        // after each parse to see that operand before the next one replaces it.
        term.condition = new Condition(context);
        parse(term.condition);
        term.condition();
        // The loop continues only while firstSets[1] contains the lookahead. A token in that set
        // other than 72, 73 or 74 reaches the final else and throws "Parse error". Each operator
        // callback runs before its right operand is parsed.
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
            term.condition = new Condition(context);
            parse(term.condition);
            term.condition();
        }
        // Slots 2 and 3 are copied from the first operand's first token, so a term with several
        // operands reports the leftmost factor's values there.
        term.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

    /**
     * Parses "(" item { "," item } ")", where an item is a STR_CONST, REGEXP, DOMAIN, "_" or ID,
     * and each kind has its own callback on var. At least one item is required, so "()" fails with
     * "Parse error" at the ")". parse(Factor) calls this with the RELVAR name already consumed,
     * which leaves "(" as the lookahead on entry.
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
        // The lookahead alone picks the item kind. Each branch consumes exactly one token and
        // passes it to its callback, so ("x", _) yields term and then underscore.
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
        // Every comma must be followed by another item of the same five kinds. In "(a, )" the ")"
        // matches none of them and throws "Parse error".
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
        // finish receives the ")" token after all item callbacks have run.
        var.finish(previousToken);
        var.location = new int[] {line, line == currentToken.location[0] ? line : previousToken.location[1], column, offset};
    }

  /**
   * Parses one declaration, reporting its parts to the given declaration and
   * setting its location.
   *
   * @throws ParseException when syntax error occurs.
   */
  public void parse(Declaration declaration) throws ParseException {
    // Slots 2 and 3 of the first token are held here as startOffset and endOffset. They are stored
    // unchanged in slots 2 and 3 of the result, as every other overload does.
    int startLine = currentToken.location[0];
    int startOffset = currentToken.location[2];
    int endOffset = currentToken.location[3];

    // The first token selects one of four declaration forms: "input", "output", "temp" or
    // "option". Each case consumes its keyword and then a comma-separated list of entries of that
    // form, so "input A(...), B(...)" declares two relations in one declaration. The ";" that
    // follows is consumed by parse(Program).
    switch (currentToken.number) {
      case 25: // "input"
        if (currentToken.number != 25) {
          throw new ParseException(currentToken.location, "Missed \"input\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        if (currentToken.number != 18) {
          throw new ParseException(currentToken.location, "Missed ID");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // relID is called before any domain of its relation, and input() only after that
        // relation's ")". Every domain callback for a relation therefore falls between its relID
        // and its input() call.
        declaration.relID(previousToken);

        if (currentToken.number != 21) {
          throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // In an input relation each position can be an ID, reported through newDomain, or a
        // DOMAIN_TYPE, reported through domain. Output relations and temp relations accept only
        // DOMAIN_TYPE.
        switch (currentToken.number) {
          case 18: // ID
            if (currentToken.number != 18) {
              throw new ParseException(currentToken.location, "Missed ID");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.newDomain(previousToken);

            break;

          case 26: // DOMAIN_TYPE
            if (currentToken.number != 26) {
              throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.domain(previousToken);

            break;

          default:
            throw new ParseException(currentToken.location, "Parse error");
        }

        // The while (true) around a switch loops over optional repetitions. The comma case
        // consumes one more element and uses continue to test again. The default case leaves the
        // switch, and the break after it ends the loop. Every list in this method uses the same
        // shape.
        while (true) {
          switch (currentToken.number) {
            case 12: // ","
              previousToken = currentToken;
              currentToken = lexer.getNext();

              switch (currentToken.number) {
                case 18:
                  if (currentToken.number != 18) {
                    throw new ParseException(currentToken.location, "Missed ID");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.newDomain(previousToken);

                  break;

                case 26:
                  if (currentToken.number != 26) {
                    throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.domain(previousToken);

                  break;

                default:
                  throw new ParseException(currentToken.location, "Parse error");
              }
              continue;

            default:
              break;
          }
          break;
        }

        if (currentToken.number != 22) {
          throw new ParseException(currentToken.location, "Missed \")\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // input() closes one relation. For "input A(x, T), B(T)", with x an ID and T a
        // DOMAIN_TYPE, the calls are relID(A), newDomain(x), domain(T), input, relID(B),
        // domain(T), input.
        declaration.input(previousToken);

        // After each relation, a comma starts another one with the full shape ID "(" domains ")".
        // The loop stops at the first token that is not a comma, and parse(Program) then requires
        // that token to be ";".
        while (true) {
          switch (currentToken.number) {
            case 12:
              previousToken = currentToken;
              currentToken = lexer.getNext();

              if (currentToken.number != 18) {
                throw new ParseException(currentToken.location, "Missed ID");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.relID(previousToken);

              if (currentToken.number != 21) {
                throw new ParseException(currentToken.location, "Missed \"(\"");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              switch (currentToken.number) {
                case 18:
                  if (currentToken.number != 18) {
                    throw new ParseException(currentToken.location, "Missed ID");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.newDomain(previousToken);

                  break;

                case 26:
                  if (currentToken.number != 26) {
                    throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.domain(previousToken);

                  break;

                default:
                  throw new ParseException(currentToken.location, "Parse error");
              }

              while (true) {
                switch (currentToken.number) {
                  case 12:
                    previousToken = currentToken;
                    currentToken = lexer.getNext();

                    switch (currentToken.number) {
                      case 18:
                        if (currentToken.number != 18) {
                          throw new ParseException(currentToken.location, "Missed ID");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        declaration.newDomain(previousToken);

                        break;

                      case 26:
                        if (currentToken.number != 26) {
                          throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        declaration.domain(previousToken);

                        break;

                      default:
                        throw new ParseException(currentToken.location, "Parse error");
                    }
                    continue;

                  default:
                    break;
                }
                break;
              }

              if (currentToken.number != 22) {
                throw new ParseException(currentToken.location, "Missed \")\"");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.input(previousToken);

              continue;

            default:
              break;
          }
          break;
        }
        break;

      // An output relation takes only DOMAIN_TYPE positions. Each relation can be followed by its
      // own optional property block.
      case 27: // "output"
        if (currentToken.number != 27) {
          throw new ParseException(currentToken.location, "Missed \"output\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        if (currentToken.number != 18) {
          throw new ParseException(currentToken.location, "Missed ID");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        declaration.relID(previousToken);

        if (currentToken.number != 21) {
          throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        if (currentToken.number != 26) {
          throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        declaration.domain(previousToken);

        while (true) {
          switch (currentToken.number) {
            case 12:
              previousToken = currentToken;
              currentToken = lexer.getNext();

              if (currentToken.number != 26) {
                throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.domain(previousToken);

              continue;

            default:
              break;
          }
          break;
        }

        if (currentToken.number != 22) {
          throw new ParseException(currentToken.location, "Missed \")\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // The "{ key = value; ... }" block is optional.
        switch (currentToken.number) {
          case 28: // "{"
            if (currentToken.number != 28) {
              throw new ParseException(currentToken.location, "Missed \"{\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            while (true) {
              switch (currentToken.number) {
                case 19: // STR_CONST
                  if (currentToken.number != 19) {
                    throw new ParseException(currentToken.location, "Missed STR_CONST");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  // Each property is STR_CONST "=" STR_CONST ";", reported as key and then value.
                  // The block loop stops at the first token that is not a STR_CONST, so an empty
                  // block "{ }" is accepted. A missing ";" is reported at whatever token follows
                  // the value.
                  declaration.key(previousToken);

                  if (currentToken.number != 5) {
                    throw new ParseException(currentToken.location, "Missed \"=\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  if (currentToken.number != 19) {
                    throw new ParseException(currentToken.location, "Missed STR_CONST");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.value(previousToken);

                  if (currentToken.number != 29) {
                    throw new ParseException(currentToken.location, "Missed \";\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  continue;

                default:
                  break;
              }
              break;
            }

            // Whatever ended the property loop must be "}". An ID inside the block, for example,
            // is reported as a missing "}" rather than as a bad key.
            if (currentToken.number != 30) {
              throw new ParseException(currentToken.location, "Missed \"}\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            break;

          default:
            break;
        }

        // output() runs only after the optional block has been consumed. The key and value calls
        // for a relation therefore fall between its relID and its output().
        declaration.output();

        // Each further output relation repeats the same shape, with its own optional block and its
        // own output() call.
        while (true) {
          switch (currentToken.number) {
            case 12:
              previousToken = currentToken;
              currentToken = lexer.getNext();

              if (currentToken.number != 18) {
                throw new ParseException(currentToken.location, "Missed ID");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.relID(previousToken);

              if (currentToken.number != 21) {
                throw new ParseException(currentToken.location, "Missed \"(\"");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              if (currentToken.number != 26) {
                throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.domain(previousToken);

              while (true) {
                switch (currentToken.number) {
                  case 12:
                    previousToken = currentToken;
                    currentToken = lexer.getNext();

                    if (currentToken.number != 26) {
                      throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                    }
                    previousToken = currentToken;
                    currentToken = lexer.getNext();

                    declaration.domain(previousToken);

                    continue;

                  default:
                    break;
                }
                break;
              }

              if (currentToken.number != 22) {
                throw new ParseException(currentToken.location, "Missed \")\"");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              switch (currentToken.number) {
                case 28:
                  if (currentToken.number != 28) {
                    throw new ParseException(currentToken.location, "Missed \"{\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  while (true) {
                    switch (currentToken.number) {
                      case 19:
                        if (currentToken.number != 19) {
                          throw new ParseException(currentToken.location, "Missed STR_CONST");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        declaration.key(previousToken);

                        if (currentToken.number != 5) {
                          throw new ParseException(currentToken.location, "Missed \"=\"");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        if (currentToken.number != 19) {
                          throw new ParseException(currentToken.location, "Missed STR_CONST");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        declaration.value(previousToken);

                        if (currentToken.number != 29) {
                          throw new ParseException(currentToken.location, "Missed \";\"");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        continue;

                      default:
                        break;
                    }
                    break;
                  }

                  if (currentToken.number != 30) {
                    throw new ParseException(currentToken.location, "Missed \"}\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  break;

                default:
                  break;
              }

              declaration.output();

              continue;

            default:
              break;
          }
          break;
        }
        break;

      // After "temp", the next token chooses between two forms. An ID begins a list of relations
      // typed by DOMAIN_TYPE; any other token must be a type keyword followed by a list of scalar
      // names.
      case 31: // "temp"
        if (currentToken.number != 31) {
          throw new ParseException(currentToken.location, "Missed \"temp\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        switch (currentToken.number) {
          case 18:
            if (currentToken.number != 18) {
              throw new ParseException(currentToken.location, "Missed ID");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.relID(previousToken);

            if (currentToken.number != 21) {
              throw new ParseException(currentToken.location, "Missed \"(\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            if (currentToken.number != 26) {
              throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.domain(previousToken);

            while (true) {
              switch (currentToken.number) {
                case 12:
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  if (currentToken.number != 26) {
                    throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.domain(previousToken);

                  continue;

                default:
                  break;
              }
              break;
            }

            if (currentToken.number != 22) {
              throw new ParseException(currentToken.location, "Missed \")\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            // relation() closes each temporary relation, in the same position where input() and
            // output() close theirs. This form has no property block.
            declaration.relation();

            while (true) {
              switch (currentToken.number) {
                case 12:
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  if (currentToken.number != 18) {
                    throw new ParseException(currentToken.location, "Missed ID");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.relID(previousToken);

                  if (currentToken.number != 21) {
                    throw new ParseException(currentToken.location, "Missed \"(\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  if (currentToken.number != 26) {
                    throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.domain(previousToken);

                  while (true) {
                    switch (currentToken.number) {
                      case 12:
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        if (currentToken.number != 26) {
                          throw new ParseException(currentToken.location, "Missed DOMAIN_TYPE");
                        }
                        previousToken = currentToken;
                        currentToken = lexer.getNext();

                        declaration.domain(previousToken);

                        continue;

                      default:
                        break;
                    }
                    break;
                  }

                  if (currentToken.number != 22) {
                    throw new ParseException(currentToken.location, "Missed \")\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.relation();

                  continue;

                default:
                  break;
              }
              break;
            }
            break;

          default:
            // Lookahead check: the token must be allowed to start a typed temp declaration.
            if (!firstSets[2][currentToken.number]) {
              throw new ParseException(currentToken.location, "Parse error");
            }

            // Only "integer" and "boolean" are matched here. A token that passed the firstSets[2]
            // test but is neither of them still reaches the default and throws.
            switch (currentToken.number) {
              case 32: // "integer"
                if (currentToken.number != 32) {
                  throw new ParseException(currentToken.location, "Missed \"integer\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();

                declaration.integer(previousToken);

                break;

              case 33: // "boolean"
                if (currentToken.number != 33) {
                  throw new ParseException(currentToken.location, "Missed \"boolean\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();

                declaration.bool(previousToken);

                break;

              default:
                throw new ParseException(currentToken.location, "Parse error");
            }

            if (currentToken.number != 18) {
              throw new ParseException(currentToken.location, "Missed ID");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            // The type keyword is reported once, and then each name separately, so "temp integer
            // a, b" yields integer, numID(a), numID(b). Unlike the relation forms, no closing
            // callback follows each name.
            declaration.numID(previousToken);

            while (true) {
              switch (currentToken.number) {
                case 12:
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  if (currentToken.number != 18) {
                    throw new ParseException(currentToken.location, "Missed ID");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.numID(previousToken);

                  continue;

                default:
                  break;
              }
              break;
            }
            break;
        }
        break;

      // An option entry is a type keyword, an ID, "default", and a NUMBER, "false" or "true"
      // value. The type is given only once, and later entries after a comma repeat just ID
      // "default" value. So "option boolean a default true, b default false" yields bool,
      // optID(a), trueOption, option, optID(b), falseOption, option.
      case 34: // "option"
        if (currentToken.number != 34) {
          throw new ParseException(currentToken.location, "Missed \"option\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        switch (currentToken.number) {
          case 32:
            if (currentToken.number != 32) {
              throw new ParseException(currentToken.location, "Missed \"integer\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.integer(previousToken);

            break;

          case 33:
            if (currentToken.number != 33) {
              throw new ParseException(currentToken.location, "Missed \"boolean\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.bool(previousToken);

            break;

          default:
            throw new ParseException(currentToken.location, "Parse error");
        }

        if (currentToken.number != 18) {
          throw new ParseException(currentToken.location, "Missed ID");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        declaration.optID(previousToken);

        if (currentToken.number != 35) {
          throw new ParseException(currentToken.location, "Missed \"default\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        switch (currentToken.number) {
          case 36: // NUMBER
            if (currentToken.number != 36) {
              throw new ParseException(currentToken.location, "Missed NUMBER");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.numOption(previousToken);

            break;

          case 37: // "false"
            if (currentToken.number != 37) {
              throw new ParseException(currentToken.location, "Missed \"false\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.falseOption(previousToken);

            break;

          case 38: // "true"
            if (currentToken.number != 38) {
              throw new ParseException(currentToken.location, "Missed \"true\"");
            }
            previousToken = currentToken;
            currentToken = lexer.getNext();

            declaration.trueOption(previousToken);

            break;

          default:
            throw new ParseException(currentToken.location, "Parse error");
        }

        // option() runs after the default value has been reported and closes one entry. The loop
        // below makes one such call for each further entry.
        declaration.option();

        while (true) {
          switch (currentToken.number) {
            case 12:
              previousToken = currentToken;
              currentToken = lexer.getNext();

              if (currentToken.number != 18) {
                throw new ParseException(currentToken.location, "Missed ID");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              declaration.optID(previousToken);

              if (currentToken.number != 35) {
                throw new ParseException(currentToken.location, "Missed \"default\"");
              }
              previousToken = currentToken;
              currentToken = lexer.getNext();

              switch (currentToken.number) {
                case 36:
                  if (currentToken.number != 36) {
                    throw new ParseException(currentToken.location, "Missed NUMBER");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.numOption(previousToken);

                  break;

                case 37:
                  if (currentToken.number != 37) {
                    throw new ParseException(currentToken.location, "Missed \"false\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.falseOption(previousToken);

                  break;

                case 38:
                  if (currentToken.number != 38) {
                    throw new ParseException(currentToken.location, "Missed \"true\"");
                  }
                  previousToken = currentToken;
                  currentToken = lexer.getNext();

                  declaration.trueOption(previousToken);

                  break;

                default:
                  throw new ParseException(currentToken.location, "Parse error");
              }

              declaration.option();

              continue;

            default:
              break;
          }
          break;
        }
        break;

      // Any other first token cannot start a declaration. It fails before anything is consumed, so
      // the lookahead is unchanged when the exception leaves.
      default:
        throw new ParseException(currentToken.location, "Parse error");
    }

    // The span ends at the last token of the last entry. The ";" after the declaration belongs to
    // parse(Program) and is not part of it.
    declaration.location =
        new int[] { startLine,
            (startLine == currentToken.location[0]) ? startLine : previousToken.location[1],
            startOffset, endOffset };
  }

    /**
     * Parses "print" or "println" followed by one or more comma-separated items. An item is a
     * STR_CONST, REGEXP, "endl", RELVAR, "#" RELVAR, NUMVAR, NUMBER, or a parenthesised complex
     * print handled by parse(StatementComplexPrint). Each item goes to its own callback in source
     * order, and finish() runs once after the last item. parse(Statement) consumes the trailing
     * ";", while parse(ConsoleStatement) requires END_OF_FILE instead.
     */
    public void parse(StatementPrint print) throws ParseException {
        int startLine = currentToken.location[0];
        int startColumn = currentToken.location[2];
        int endColumn = currentToken.location[3];

        // The keyword alone decides between print and println, and its token is passed on. Any
        // other first token throws "Parse error" without consuming anything.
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
        // At least one item is required, so "print;" fails with "Parse error" at the ";".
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
            // size receives the RELVAR token, not the "#", because previousToken has moved past
            // both tokens by the time of the call.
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
            // The "(" stays as the lookahead because parse(StatementComplexPrint) consumes it
            // itself. print.complex is overwritten for every complex item, so print.complex() has
            // to follow each parse immediately.
            print.complex = new StatementComplexPrint(context);
            parse(print.complex);
            print.complex();
        }
        else throw new ParseException(currentToken.location, "Parse error");
        // The comma loop accepts the same item kinds as the first position. With a and b as RELVAR
        // tokens, "print a, b, endl" gives relvar, relvar, endl.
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
        print.finish();
        // The end line is startLine while the lookahead token is still on the starting line, else
        // index 1 of the last consumed token. For example, a print starting on line 3 whose last
        // item ends on line 5, followed by a token on line 6, gets {3, 5, startColumn, endColumn}.
        // The columns always come from the first token only.
        print.location = new int[] {startLine, (startLine == currentToken.location[0]) ? startLine : previousToken.location[1], startColumn, endColumn};
    }

    /**
     * Parses "while" Expression "{" statements "}". The condition is parsed straight after the
     * keyword and announced through sw.cond(). The body follows the shared block pattern, and
     * sw.finish receives the closing "}". The condition has no parentheses around it, so it runs
     * until a token that no expression level accepts, and that token must be "{".
     */
    public void parse(StatementWhile sw) throws ParseException {
        int startLine = currentToken.location[0];
        int startColumn = currentToken.location[2];
        int endColumn = currentToken.location[3];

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
        // finish gets the "}" token after every body statement has been announced through
        // sw.inner().
        sw.finish(previousToken);
        sw.location = new int[] {startLine, (startLine == currentToken.location[0]) ? startLine : previousToken.location[1], startColumn, endColumn};
    }

    /**
     * Parses the console form of an assignment: an ID or RELVAR target, a parenthesised list of ID
     * domains, then ":=" or "|=" and an Expression. Unlike parse(StatementAssign), the list is
     * required for both target kinds and "-=" is not matched. No ";" follows, because
     * parse(ConsoleStatement) requires END_OF_FILE next.
     */
    public void parse(ConsoleStatementAssign assign) throws ParseException {
        int startLine = currentToken.location[0];
        int startColumn = currentToken.location[2];
        int endColumn = currentToken.location[3];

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
        // Each ID in the list goes to domain, and finish gets the ")" before the operator is read.
        // The whole target has therefore been reported before assign or unite is called.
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
        assign.finish(previousToken);
        // Only ":=" and "|=" are matched here. Any other token after the ")", including "-=",
        // throws "Parse error".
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
        // The right side is a full Expression and is announced through assign.expr() once it has
        // been parsed.
        assign.expr = new Expression(context);
        parse(assign.expr);
        assign.expr();
        assign.location = new int[] {startLine, (startLine == currentToken.location[0]) ? startLine : previousToken.location[1], startColumn, endColumn};
    }

    /**
     * Parses "(" ID { "," ID } ")" [ "sort" "(" DOMAIN { "," DOMAIN } ")" ] [ "max" "(" NUMBER ")"
     * ] Expression. Both clauses are optional, but their order is fixed: with "max" first, "sort"
     * is left as the start of the Expression and fails there unless some expression form accepts
     * it. Unlike the other overloads, the location array is filled slot by slot, and slot 1 is set
     * only at the end.
     */
    public void parse(StatementComplexPrint print) throws ParseException {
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
        // Every ID in the leading list goes to print.id in order, and at least one ID is required.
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

        // The "sort" and "max" keywords are consumed without a callback. Only their DOMAIN and
        // NUMBER arguments reach the node, through sort and max.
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

        // The trailing expression is parsed into print.expr with no expr() notification. finish()
        // follows it directly, while print.expr still holds the parsed expression.
        print.expr = new Expression(context);
        parse(print.expr);
        print.finish();

        // Slot 1 is filled last, after the expression has moved the lookahead past the whole
        // construct.
        location[1] = currentToken.location[0] == location[0] ? location[0] : previousToken.location[1];
        print.location = location;
    }

    /**
     * Parses the innermost operand level, chosen by the first token. The forms are: a RELVAR with
     * a component list or a comparison, a parenthesised Expression, a TC closure, unary "-", "!"
     * or "#", an if-then-else expression, a DOMAIN comparison, a relation constant, a quantifier,
     * a NUMBER, or a NUMVAR. For the unary forms the callback runs after the operand, so in "- -
     * 3" the innermost number callback fires first, then minus on each enclosing factor from the
     * inside out.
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
                // The relation name is reported before the lookahead decides what follows. In this
                // branch relvar() and cond() run before their child is parsed, and relvarFin() and
                // condFin() run after it. The other branches use a single callback after the child
                // instead.
                factor.relvarName(previousToken);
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
            // brackets() is called before the ")" is checked, so the node is notified even when
            // the closing parenthesis then turns out to be missing.
            case 21: // (
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.subexpr = new Expression(context);
                parse(factor.subexpr);
                factor.brackets();
                if (currentToken.number != 22) { // )
                    throw new ParseException(currentToken.location, "Missed \")\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();
                break;
            // TC must be followed by a parenthesised Expression. closure() is called at the same
            // point as brackets(), before the ")" is checked.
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
            // The three unary operators recurse into parse(Factor), not Expression, so each
            // applies to a single factor: "-a + b" negates only a.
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
            // The if-expression has no closing keyword, and elseExpr is a full Expression. Any
            // binary operators the Expression loop accepts after the else operand therefore become
            // part of the else branch.
            case 45: // if
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.ifExpr = new Expression(context);
                parse(factor.ifExpr);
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
            // A DOMAIN comparison is DOMAIN, then "=" or "!=", then a right side that is another
            // DOMAIN, a STR_CONST or a REGEXP. leftEqu gets the left DOMAIN, equ or unequ gets the
            // operator, and domainEqu, attrEqu or regexpEqu gets the right operand.
            case 48: // DOMAIN
                previousToken = currentToken;
                currentToken = lexer.getNext();
                factor.leftEqu(previousToken);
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
                // The fallback tests run in order: the relation-constant set, then the quantifier
                // set, then NUMBER, then NUMVAR. A token in firstSets[4] is therefore never
                // treated as a quantifier, and the chosen sub-parser still throws if the token is
                // not one it matches.
                if (firstSets[4][currentToken.number]) {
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

        // When a factor ends with a closing ")", previousToken is that ")" here. For a nested call
        // it is whatever the innermost sub-parser consumed last.
        location[1] = currentToken.location[0] == location[0] ? location[0] : previousToken.location[1];
        factor.location = location;
    }

    /**
     * Dispatches one statement by its first token. Assignment, repeat and print statements need a
     * trailing ";", which is consumed here. If, while, stabilize and incrementalize end with their
     * own "}" and take no ";". The branches are tested in order, so a token in firstSets[6] always
     * starts an assignment, even if a later branch would also accept it.
     */
    public void parse(Statement to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        if (this.firstSets[6][this.currentToken.number]) {
            to.assign = new StatementAssign(this.context);
            parse(to.assign);
            to.assign();
            // The ";" is checked only after the child has finished, so a missing semicolon is
            // reported at the first token after the child.
            if (this.currentToken.number != 29) throw new ParseException(this.currentToken.location, "Missed \";\"");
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
            throw new ParseException(this.currentToken.location, "Parse error");
        }
        // The span runs from the first token's start to the end of the last consumed token; if
        // nothing was consumed, both ends equal startLine. Slots 2 and 3 are copied unchanged from
        // the first token.
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses Implication { ("|" | "+" | "-") Implication }, the outermost level of the chain
     * Expression, Implication, Term, Condition, Factor. Each operand of "|", "+" or "-" is a whole
     * Implication, so "&", which parse(Term) reads, groups more tightly than "|". to.term() runs
     * after each operand, and or, add or sub receives the operator token between operands, all on
     * this one node in source order.
     */
    public void parse(Expression to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.implication = new Implication(this.context);
        parse(to.implication);
        to.term();
        while (true) {
            // The loop stops at the first token outside firstSets[8]. A token inside that set
            // other than 39, 40 or 41 reaches the else branch and throws.
            if (!this.firstSets[8][this.currentToken.number]) break;
            if (this.currentToken.number == 39) {
                if (this.currentToken.number != 39) throw new ParseException(this.currentToken.location, "Missed \"|\"");
                this.previousToken = this.currentToken;
                this.currentToken = this.lexer.getNext();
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
            // to.implication is replaced for every operand, so term() has to run right after each
            // parse to see that operand.
            to.implication = new Implication(this.context);
            parse(to.implication);
            to.term();
        }
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses Factor [ comparison Factor ], so at most one of "<", "<=", ">", ">=", "=" or "!="
     * joins two factors. In "1 < 2 < 3" it stops after "1 < 2" and leaves the second "<" as the
     * lookahead for its callers. The operator callback runs between left() and right(). When the
     * left factor is a RELVAR, parse(Factor) has already consumed any comparison after it as a
     * RelCondition.
     */
    public void parse(Condition to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.left = new Factor(this.context);
        parse(to.left);
        to.left();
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
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses Term [ "=>" Term ], a single optional implication. The "=>" token is not passed to
     * the node; the right() call after the second Term is the only sign that it was present. A
     * second "=>" is not consumed here, so "a => b => c" leaves it as the lookahead for the
     * caller.
     */
    public void parse(Implication to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        to.left = new Term(this.context);
        parse(to.left);
        to.left();
        if (this.currentToken.number == 51) {
            if (this.currentToken.number != 51) throw new ParseException(this.currentToken.location, "Missed \"=>\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
            to.right = new Term(this.context);
            parse(to.right);
            to.right();
        }
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses "incrementalize" "(" RELVAR { "," RELVAR } ")" "{" statements "}" "loop" "{"
     * statements "}". Statements in the first block are announced through to.header() and those in
     * the second through to.loop(), both via the shared to.inner field. Which callback follows a
     * statement is what separates the two blocks. finish receives the "}" that closes the loop
     * block; the first block's "}" is consumed without a callback.
     */
    public void parse(StatementIncrementalize to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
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
        // The relvar list uses the loop-with-break form. "incrementalize(A, B)" reports relvar(A)
        // then relvar(B), and a comma followed by anything other than a RELVAR throws "Missed
        // RELVAR".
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
            to.inner = new Statement(this.context);
            parse(to.inner);
            to.header();
        }
        if (this.currentToken.number != 30) throw new ParseException(this.currentToken.location, "Missed \"}\"");
        this.previousToken = this.currentToken;
        this.currentToken = this.lexer.getNext();
        // "loop" must follow the first block's "}" directly, with no statement or separator in
        // between.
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
        to.finish(this.previousToken);
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses "repeat" statements "until" Expression. The body has no braces and may be empty; its
     * statements are announced through to.inner() and the condition through to.cond(). The ";"
     * after the condition is consumed by parse(Statement), which dispatches here on token 68.
     */
    public void parse(StatementRepeat to)
            throws ParseException {
        int startLine = this.currentToken.location[0];
        int first = this.currentToken.location[2];
        int last = this.currentToken.location[3];
        if (this.currentToken.number == 68) {
            if (this.currentToken.number != 68) throw new ParseException(this.currentToken.location, "Missed \"repeat\"");
            this.previousToken = this.currentToken;
            this.currentToken = this.lexer.getNext();
        } else {
            throw new ParseException(this.currentToken.location, "Missed \"repeat\"");
        }
        // The body ends at the first token outside firstSets[0], and that token must be "until".
        // Every statement in the body must therefore be complete, including its own ";", before
        // "until".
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
        // The condition is a full Expression, and parse(Statement) then requires a ";" right after
        // it.
        to.cond();
        to.location = new int[] { startLine, (startLine == this.currentToken.location[0]) ? startLine : this.previousToken.location[1], first, last };
    }

    /**
     * Parses "if" Expression "{" statements "}". There is no else clause at statement level; the
     * then/else form exists only as an expression inside parse(Factor). Errors propagate to the
     * caller with the lookahead left at the failing token.
     */
    public void parse(StatementIf si) throws ParseException {
        int startLine=currentToken.location[0];
        int startOffset=currentToken.location[2];
        int endOffset=currentToken.location[3];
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
            parse(si.cond);
            si.cond();
            // The condition must be followed directly by "{". It is a full Expression without
            // parentheses, so it runs up to the first token no expression level accepts.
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
            // finish gets the closing "}" token after every body statement has been announced
            // through si.inner().
            si.finish(previousToken);
            // Location is {start, end, startOffset, endOffset}, with start, startOffset and
            // endOffset taken from the first token. The end is previousToken's end, e.g. a
            // statement starting at 10 whose "}" ends at 25 gives {10, 25, startOffset, endOffset}.
            // If the lookahead still begins at startLine, the end is startLine instead.
            si.location=new int[]{startLine, (startLine==currentToken.location[0]) ? startLine : previousToken.location[1], startOffset, endOffset};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses an assignment statement without its ";": a target, an operator and an Expression. The
     * target is RELVAR "(" ID { "," ID } ")", closed by finish with the ")", or a bare NUMVAR, or
     * a bare ID. The operator is ":=", "|=" or "-=", reported through assign, unite or subtract.
     * The right side is announced through assign.expr() once it has been parsed.
     */
    public void parse(StatementAssign assign) throws ParseException {
        int startLine=currentToken.location[0];
        int startOffset=currentToken.location[2];
        int endOffset=currentToken.location[3];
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
                    if(currentToken.number!=18) {
                        throw new ParseException(currentToken.location,"Missed ID");
                    }
                }
                catch(ParseException pe) {
                    throw pe;
                }
                previousToken=currentToken;
                currentToken=lexer.getNext();
                // Each ID inside the parentheses is reported through domain. "R(x, y) := e" yields
                // relvar(R), domain(x), domain(y), finish, assign, then expr().
                assign.domain(previousToken);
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
                // finish is called only for relation targets. NUMVAR and ID targets go straight
                // from their single callback to the operator.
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
            // All three target forms share this operator choice, so a NUMVAR target followed by
            // "-=" is matched here as well.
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
            assign.expr = new Expression(context);
            parse(assign.expr);
            assign.expr();
            assign.location=new int[]{startLine, (startLine==currentToken.location[0]) ? startLine : previousToken.location[1], startOffset, endOffset};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses a whole script in this order: "metainfo" "{" { STR_CONST "=" STR_CONST ";" } "}",
     * then declarations each ending in ";", then statements, then END_OF_FILE. Declarations are
     * read while the lookahead is in firstSets[9], and statements while it is in firstSets[0].
     * Once the statement loop ends, any token other than END_OF_FILE is an error. program.decl and
     * program.statement are overwritten on each pass.
     */
    public void parse(Program program) throws ParseException {
        int startLine=currentToken.location[0];
        int startOffset=currentToken.location[2];
        int endOffset=currentToken.location[3];
        try {
            // The script must open with "metainfo"; there is no path for input without this block.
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
        // Each metainfo pair is reported as key and then value. The block may be empty, and a
        // missing ";" is reported at the token after the value.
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
        // checkLoc receives the "}" that closes the metainfo block, before any declaration is
        // read.
        program.checkLoc(previousToken);
        // Each declaration is parsed into a fresh Declaration and must be followed by ";". No
        // callback on program marks the end of a declaration, whereas each statement is followed
        // by program.stmt().
        while(firstSets[9][currentToken.number]) {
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
                program.statement = new Statement(context);
                parse(program.statement);
                program.stmt();
            }
        }
        catch(ParseException pe) {
            throw pe;
        }
        try {
            // finish() is called before the END_OF_FILE check, so it runs even when trailing input
            // then makes the method throw.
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
            // The lexer is asked for one more token after END_OF_FILE. That token's line decides
            // whether the end line is startLine or slot 1 of the END_OF_FILE token.
            currentToken=lexer.getNext();
            program.location=new int[]{startLine, (startLine==currentToken.location[0]) ? startLine : previousToken.location[1], startOffset, endOffset};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

    /**
     * Parses ("EX" | "FA") "[" group { "," group } "]" "." Implication, where a group is ID { ","
     * ID } ":" followed by a DOMAIN_TYPE or an ID. start() opens each group before its first ID,
     * and endGroup() closes it after its domain. For "EX [a, b : T, c : U]. p" the calls are
     * exist, start, id(a), id(b), domain(T), endGroup, start, id(c), domain(U), endGroup, and
     * subexpr() after p is parsed.
     */
    public void parse(RelQuantify quantify) throws ParseException {
        int startLine=currentToken.location[0];
        int startOffset=currentToken.location[2];
        int endOffset=currentToken.location[3];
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
            // start() runs after "[" is consumed and before the first ID, so every ID callback in
            // a group comes after a start().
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
        // Inside a group, a comma continues the ID list until ":" is reached. After a group's
        // domain, a comma starts a new group instead.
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
            // An ID in the domain position is reported through fakeDomain, and a DOMAIN_TYPE
            // through domain.
            quantify.fakeDomain(previousToken);
        }
        else {
            throw new ParseException(currentToken.location,"Parse error");
        }
        // endGroup runs once per group, after its domain, and closes the IDs reported since the
        // last start().
        quantify.endGroup();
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
            // The body is an Implication, not an Expression, so "|", "+" and "-" are not read by
            // the body. In "EX[x : T]. p | q", the "| q" is left to the levels above the factor
            // that holds the quantifier.
            quantify.subexpr = new Implication(context);
            parse(quantify.subexpr);
            quantify.subexpr();
            quantify.location=new int[]{startLine, (startLine==currentToken.location[0]) ? startLine : previousToken.location[1], startOffset, endOffset};
        }
        catch(ParseException pe) {
            throw pe;
        }
    }

	/**
	 * Parses the comparison that follows a RELVAR in parse(Factor): a relational operator, then
	 * either another RELVAR, reported through right, or a relation constant. The left RELVAR is
	 * not part of this node; it was consumed and reported through relvarName before this method
	 * runs.
	 */
	public void parse(RelCondition res) throws ParseException
	{
		int START_LINE = currentToken.location[0];
		int START_COL1 = currentToken.location[2], START_COL2 = currentToken.location[3];
		// Each of the six operators has its own callback taking the operator token: less, lessequ,
		// greater, greaterequ, equ or unequ. Any other token throws "Parse error" before anything
		// is consumed.
		switch (currentToken.number) {
		case 1:
		  switch (currentToken.number) {
		  case 1: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.less(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"<\"");
		  } 
		  break;
		case 2:
		  switch (currentToken.number) {
		  case 2: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.lessequ(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"<=\"");
		  } 
		  break;
		case 3:
		  switch (currentToken.number) {
		  case 3: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.greater(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \">\"");
		  } 
		  break;
		case 4:
		  switch (currentToken.number) {
		  case 4: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.greaterequ(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \">=\"");
		  } 
		  break;
		case 5:
		  switch (currentToken.number) {
		  case 5: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.equ(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"=\"");
		  } 
		  break;
		case 6:
		  switch (currentToken.number) {
		  case 6: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.unequ(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"!=\"");
		  } 
		  break;
		default: throw new ParseException(currentToken.location, "Parse error");
		}
		// The right side is tried as a RELVAR first and otherwise as a relation constant from
		// firstSets[4]. A NUMBER or a parenthesised expression in this position throws.
		if(currentToken.number == 11)
		{
		  switch (currentToken.number) {
		  case 11: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      res.right(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed RELVAR");
		  } 
		}
		else
		if(firstSets[4][currentToken.number])
		{
		  res.relConst = new RelConst(context);
		  parse(res.relConst);
		  res.relConst();
		}
		else
		  throw new ParseException(currentToken.location, "Parse error");
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

	/**
	 * Parses "true" or "false", optionally followed by "(" DOMAIN { "," DOMAIN } ")". constTrue or
	 * constFalse receives the keyword, each DOMAIN goes to domain, and finish() runs last whether
	 * or not the list is present. For "true(D1, D2)" the calls are constTrue, domain(D1),
	 * domain(D2), finish.
	 */
	public void parse(RelConst res) throws ParseException
	{
		int START_LINE = currentToken.location[0];
		int START_COL1 = currentToken.location[2], START_COL2 = currentToken.location[3];
		if(currentToken.number == 38)
		{
		  switch (currentToken.number) {
		  case 38: {
		       previousToken = currentToken;
		       currentToken = lexer.getNext();
		       res.constTrue(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"true\"");
		  } 
		}
		else
		if(currentToken.number == 37)
		{
		  switch (currentToken.number) {
		  case 37: {
		       previousToken = currentToken;
		       currentToken = lexer.getNext();
		       res.constFalse(previousToken);
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"false\"");
		  } 
		}
		else
		  throw new ParseException(currentToken.location, "Parse error");
		// Optional domain list: "(" DOMAIN { "," DOMAIN } ")"
		if(currentToken.number == 21)
		{
		  switch (currentToken.number) {
		  case 21: {
		       previousToken = currentToken;
		       currentToken = lexer.getNext();
		       // Once "(" has been consumed the list cannot be empty: "true()" fails with "Missed
		       // DOMAIN" at the ")".
		       if (currentToken.number != 48) throw new ParseException(currentToken.location, "Missed DOMAIN");
		    previousToken = currentToken;
		    currentToken = lexer.getNext();
		    res.domain(previousToken);
		    while (currentToken.number == 12) {
		      switch (currentToken.number) {
		      case 12: {
		      previousToken = currentToken;
		      currentToken = lexer.getNext();
		      if (currentToken.number != 48) throw new ParseException(currentToken.location, "Missed DOMAIN");
		    previousToken = currentToken;
		    currentToken = lexer.getNext();
		    res.domain(previousToken);
		        } break;
		      default: throw new ParseException(currentToken.location, "Missed \",\"");
		      } 

		    }
		    if (currentToken.number != 22) throw new ParseException(currentToken.location, "Missed \")\"");
		    previousToken = currentToken;
		    currentToken = lexer.getNext();
		    } break;
		  default: throw new ParseException(currentToken.location, "Missed \"(\"");
		  } 
		}
		res.finish();
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

	/**
	 * Parses one console line: an optional command followed by END_OF_FILE. If the lookahead is
	 * outside firstSets[10], no command is read, so an empty line is accepted and only END_OF_FILE
	 * is required. Otherwise the line holds an assignment (firstSets[11]), a print (firstSets[7])
	 * or one of the keyword commands, with no ";" expected.
	 */
	public void parse(ConsoleStatement res) throws ParseException
	{
		int START_LINE = currentToken.location[0];
		int START_COL1 = currentToken.location[2], START_COL2 = currentToken.location[3];
		if(firstSets[10][currentToken.number])
		{
		  // The sub-sets are tried in order: assignment, then print, then the keyword switch. A
		  // token in firstSets[10] that matches none of them reaches the switch default and
		  // throws.
		  if(firstSets[11][currentToken.number])
		  {
		    res.assign = new ConsoleStatementAssign(context);
		    parse(res.assign);
		    res.assign();
		  }
		  else
		  if(firstSets[7][currentToken.number])
		  {
		    res.print = new StatementPrint(context);
		    parse(res.print);
		    res.print();
		  }
		  else
		  switch (currentToken.number) {
		  // The commands relations, scripts, visitors, load, help, mem and profile each consume
		  // only their keyword and pass it to the callback of the same name; none of them reads an
		  // argument.
		  case 7:
		    switch (currentToken.number) {
		    case 7: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.relations(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"relations\"");
		    } 
		    break;
		  case 8:
		    switch (currentToken.number) {
		    case 8: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.scripts(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"scripts\"");
		    } 
		    break;
		  case 9:
		    switch (currentToken.number) {
		    case 9: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.visitors(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"visitors\"");
		    } 
		    break;
		  case 10:
		    switch (currentToken.number) {
		    case 10: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        // Optional list of relation variables to dump
		        if(currentToken.number == 11)
		        {
		          switch (currentToken.number) {
		          case 11: {
		              previousToken = currentToken;
		              currentToken = lexer.getNext();
		              res.relvar(previousToken);
		              while (currentToken.number == 12) {
		                switch (currentToken.number) {
		                case 12: {
		                    previousToken = currentToken;
		                    currentToken = lexer.getNext();
		                    if (currentToken.number != 11) throw new ParseException(currentToken.location, "Missed RELVAR");
		                    previousToken = currentToken;
		                    currentToken = lexer.getNext();
		                    res.relvar(previousToken);
		                  } break;
		                default: throw new ParseException(currentToken.location, "Missed \",\"");
		                } 
		              }
		            } break;
		          default: throw new ParseException(currentToken.location, "Missed RELVAR");
		          } 
		        }
		        // dump() takes no token and runs after the optional list. "dump" alone yields only
		        // dump(), while "dump A, B" yields relvar(A), relvar(B), dump().
		        res.dump();
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"dump\"");
		    } 
		    break;
		  case 13:
		    switch (currentToken.number) {
		    case 13: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.load(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"load\"");
		    } 
		    break;
		  case 14:
		    switch (currentToken.number) {
		    case 14: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.help(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"help\"");
		    } 
		    break;
		  case 15:
		    switch (currentToken.number) {
		    case 15: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.mem(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"mem\"");
		    } 
		    break;
		  case 16:
		    switch (currentToken.number) {
		    case 16: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        res.profile(previousToken);
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"profile\"");
		    } 
		    break;
		  case 17:
		    switch (currentToken.number) {
		    case 17: {
		        previousToken = currentToken;
		        currentToken = lexer.getNext();
		        // run takes either an ID or a STR_CONST and reports both through the same
		        // callback; one of the two is required.
		        if(currentToken.number == 18)
		        {
		          switch (currentToken.number) {
		          case 18: {
		              previousToken = currentToken;
		              currentToken = lexer.getNext();
		              res.run(previousToken);
		            } break;
		          default: throw new ParseException(currentToken.location, "Missed ID");
		          } 
		        }
		        else
		        if(currentToken.number == 19)
		        {
		          switch (currentToken.number) {
		          case 19: {
		              previousToken = currentToken;
		              currentToken = lexer.getNext();
		              res.run(previousToken);
		            } break;
		          default: throw new ParseException(currentToken.location, "Missed STR_CONST");
		          } 
		        }
		        else
		          throw new ParseException(currentToken.location, "Parse error");
		      } break;
		    default: throw new ParseException(currentToken.location, "Missed \"run\"");
		    } 
		    break;
		  default: throw new ParseException(currentToken.location, "Parse error");
		  }
		}
		// END_OF_FILE is required even after an empty command, so any extra token on the line
		// fails here. This includes a ";" after a print or assignment.
		if (currentToken.number != 20) throw new ParseException(currentToken.location, "Missed END_OF_FILE");
		previousToken = currentToken;
		currentToken = lexer.getNext();
		// As in parse(Program), the lookahead fetched after END_OF_FILE decides the end line.
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

    /**
     * The source of tokens. getNext is called once in the constructor and then once for each
     * consumed token, right after previousToken takes the old lookahead.
     */
    private Lexer lexer;
    /**
     * Passed unchanged to every node this parser creates, so all nodes from one parser share it.
     */
    private Context context;
    /**
     * The most recently consumed token. Token callbacks receive it, and location arrays take their
     * end line from its slot 1. It is null until the first token is consumed.
     */
    private TokenInfo previousToken;
    /**
     * The one-token lookahead. Every branch decision uses only its number, and every
     * ParseException reports its location.
     */
    private TokenInfo currentToken;
    /**
     * One set per stateRuns row. Index 0 holds statement starts, 1 Term operators, 2 typed temp
     * declarations, 3 comparison operators, 4 relation constants, 5 quantifiers, 6 assignment
     * starts, 7 print starts, 8 Expression operators, 9 declaration starts, 10 console commands
     * and 11 console assignments, judged by where each index is read.
     */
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
