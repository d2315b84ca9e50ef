package com.jetbrains.sourceglider.scripts.rml.parser;

// Recursive-descent parser for relation conditions, relation constants and console statements.
public class Parser {
	private Context context;
	private Lexer lexer;

	// Lookahead sets indexed by rule and token number.
	private boolean[][] firstSets;

	/**
	 * Parses one comparison operator (token numbers 1 to 6), then either a RELVAR or a relation
	 * constant. currentToken must already hold the first token. On return it holds the first token
	 * after the condition.
	 */
	public void parse(RelCondition res) throws ParseException
	{
		// The start position is captured before anything is consumed, because each consume step
		// overwrites currentToken.
		int START_LINE = currentToken.location[0];
		int START_COL1 = currentToken.location[2], START_COL2 = currentToken.location[3];
		switch (currentToken.number) {
		case 1:
		  switch (currentToken.number) {
		  case 1: {
		      // Each consume step moves the lookahead into previousToken and then fetches the next
		      // token, so callbacks receive the token that was just matched.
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
		  // res.relConst() runs only after the nested constant has been fully parsed into
		  // res.relConst.
		  res.relConst = new RelConst(context);
		  parse(res.relConst);
		  res.relConst();
		}
		else
		  throw new ParseException(currentToken.location, "Parse error");
		// The end line is START_LINE while the lookahead is still on that line, otherwise
		// location[1] of the last consumed token. For example, a start on line 3 with the
		// lookahead still on line 3 gives {3, 3, col1, col2}.
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

	/**
	 * Parses "true" or "false", optionally followed by a parenthesised domain list.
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
		       // An empty list "()" is rejected, because at least one DOMAIN must follow "(".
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
		// finish() runs whether or not a domain list was present.
		res.finish();
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

	/**
	 * Parses one console statement and the END_OF_FILE token that must follow it.
	 */
	public void parse(ConsoleStatement res) throws ParseException
	{
		int START_LINE = currentToken.location[0];
		int START_COL1 = currentToken.location[2], START_COL2 = currentToken.location[3];
		// A token outside firstSets row 10 skips the statement body entirely, so input consisting
		// only of END_OF_FILE parses as an empty statement.
		if(firstSets[10][currentToken.number])
		{
		  // Assignment is tested before print, so a token in both lookahead sets is parsed as an
		  // assignment.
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
		        // An ID and a STR_CONST both go to the same run callback, which receives the
		        // matched token.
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
		// END_OF_FILE is consumed like any other token, so getNext is called once past it. The
		// location below then uses whatever token that call returns.
		if (currentToken.number != 20) throw new ParseException(currentToken.location, "Missed END_OF_FILE");
		previousToken = currentToken;
		currentToken = lexer.getNext();
		res.location = new int[]{START_LINE, (START_LINE == currentToken.location[0]) ? START_LINE : previousToken.location[1], START_COL1, START_COL2};
	}

	private TokenInfo currentToken;
	private TokenInfo previousToken;
}
