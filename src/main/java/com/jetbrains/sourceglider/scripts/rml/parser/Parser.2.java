package com.jetbrains.sourceglider.scripts.rml.parser;

/**
 * Predictive parser for declarations with a single token of lookahead. Each part is reported to
 * the Declaration right after its token is consumed, so callbacks arrive in source order.
 */
public class Parser {
  /**
   * Parses one declaration, reporting its parts to the given declaration and
   * setting its location.
   *
   * @throws ParseException when syntax error occurs.
   */
  public void parse(Declaration declaration) throws ParseException {
    // The start position is taken from the first token before anything is consumed. currentToken
    // must already hold that token on entry. On return it holds the first token that did not fit
    // the declaration, which is left unconsumed for the next call.
    int startLine = currentToken.location[0];
    int startOffset = currentToken.location[2];
    // Offsets [2] and [3] come from the first token only; later tokens do not change them.
    int endOffset = currentToken.location[3];

    // The first token alone selects the declaration kind. Anything other than "input", "output",
    // "temp" or "option" fails without consuming a token.
    switch (currentToken.number) {
      case 25: // "input"
        if (currentToken.number != 25) {
          throw new ParseException(currentToken.location, "Missed \"input\"");
        }
        // Every match takes the same two steps: the matched token becomes previousToken, and the
        // lexer supplies the next lookahead. Callbacks are therefore always given previousToken,
        // never currentToken.
        previousToken = currentToken;
        currentToken = lexer.getNext();

        if (currentToken.number != 18) {
          throw new ParseException(currentToken.location, "Missed ID");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // Callback order for one input relation: relID, then newDomain or domain for each domain
        // in source order, then input once the ")" is consumed.
        declaration.relID(previousToken);

        if (currentToken.number != 21) {
          throw new ParseException(currentToken.location, "Missed \"(\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // An input domain may be a plain ID, reported with newDomain, or a DOMAIN_TYPE, reported
        // with domain. At least one domain is required, so "()" is an error.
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

        // The list repeats while the lookahead is ",". The continue restarts the while loop from
        // inside the switch. Any other token falls to the break after the switch without being
        // consumed. A "," must be followed by a domain, so a trailing comma is an error.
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

        // input() comes after all of this relation's domain callbacks.
        declaration.input(previousToken);

        // Further relations in the same declaration, e.g. input a(x), b(y, z), each repeat the
        // full relID, domains, input() sequence.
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

      // Output relations accept only DOMAIN_TYPE domains. An ID in a domain position is an error
      // here, unlike in input.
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

            // Pairs are read while the lookahead is STR_CONST, so an empty block "{ }" is
            // accepted. Each pair reports key and then value, and must end with ";".
            while (true) {
              switch (currentToken.number) {
                case 19: // STR_CONST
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

        // output() follows the relation's optional block, so its key and value callbacks all come
        // before it. It is called whether or not a block was present.
        declaration.output();

        // Further comma-separated output relations each have their own optional block and their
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

      case 31: // "temp"
        if (currentToken.number != 31) {
          throw new ParseException(currentToken.location, "Missed \"temp\"");
        }
        previousToken = currentToken;
        currentToken = lexer.getNext();

        // "temp" has two forms, chosen by the next token. An ID starts a list of relations;
        // anything else must start a typed list of names.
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

            // relation() follows each temp relation's ")". Temp relations take no key/value block.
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

          // Reached for any token other than ID after "temp". firstSets[2] is indexed by the token
          // number, so that row must have an entry for every token number the lexer can return.
          default:
            // Lookahead check: the token must be allowed to start a typed temp declaration.
            if (!firstSets[2][currentToken.number]) {
              throw new ParseException(currentToken.location, "Parse error");
            }

            switch (currentToken.number) {
              case 32: // "integer"
                if (currentToken.number != 32) {
                  throw new ParseException(currentToken.location, "Missed \"integer\"");
                }
                previousToken = currentToken;
                currentToken = lexer.getNext();

                // The type is reported once, before the names, and covers the whole
                // comma-separated list that follows. For example, temp integer i, j gives integer,
                // numID(i), numID(j). The typed form has no closing callback.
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

      // The option type is reported once and shared by all options in the list. Each option then
      // reports optID, its default value and option().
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

        // NUMBER, "false" and "true" are all accepted here, whichever type was chosen above.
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

        // option() is called after the default value, once per option.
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

      default:
        throw new ParseException(currentToken.location, "Parse error");
    }

    // The end line is startLine while the lookahead is still on the first line; otherwise it is
    // location[1] of the last consumed token. For example, a declaration starting on line 3 whose
    // last token ends on line 5, followed by a token on line 6, gets {3, 5, startOffset,
    // endOffset}. location is only set on success. After a ParseException the declaration has
    // already received callbacks for the parts read before the error.
    declaration.location =
        new int[] { startLine,
            (startLine == currentToken.location[0]) ? startLine : previousToken.location[1],
            startOffset, endOffset };
  }

  /**
   * Lexical analyzer.
   */
  private Lexer lexer;

  /**
   * The lookahead token: examined to choose a branch and consumed only once matched.
   */
  private TokenInfo currentToken;

  /**
   * The most recently consumed token. It is passed to the callbacks and gives the end line of the
   * location.
   */
  private TokenInfo previousToken;

  /**
   * Columns are indexed by token number. Only row 2 is read here, as the set of tokens that may
   * start a typed temp declaration.
   */
  private boolean[][] firstSets;
}
