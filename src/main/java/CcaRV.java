/*
 * Parses a CCA program from the file named on the command line into a tree of Ambient, Body,
 * Capability, Abstraction and ContExp objects, then runs it. With -rN it runs the tree N times and
 * reports passed and failed runs against an optional LTL formula, with timing. With -e, -g or -gx
 * it runs the tree once, and the graph flags then hand the result to GraphDot and the external dot
 * program. Parsing is recursive descent over static state: each rule peeks the next token kind
 * through jj_ntk, consumes tokens with jj_consume_token, and on a miss records its choice point in
 * jj_la1 so that generateParseException can list the expected kinds. Only one instance may be
 * constructed, and program() must follow construction; parsing also writes the shared Ambient
 * settings that main reads afterwards.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All parser state is static, so the class acts as one global parser: constructing it binds the
 * input, and the grammar methods are then called as statics, as main does with program().
 */
public class CcaRV implements CcaRVConstants {

	/** Main entry point. */
	public static void main(String args[]) {
		// Accepts either the input file alone, or a flag and then the file. -rN runs the program N
		// times under LTL checking; -e runs it once without graphs; -g and -gx run it once and
		// draw graphs, taking any letters after the flag as the image format. So -gpng gives png,
		// and plain -g keeps the jpg default set here.
		String format = "jpg";
		String progName = "CCA Runtime Verification tool (ccaRV)";
		String progVersion = "1.0";
		String graphName, inputName;
		// Counters for the repeated-run mode. nbRun stays 1 when no flag is given. Passed and
		// failed runs are counted only when an LTL formula exists, while the reduction and
		// congruence totals are summed for every run.
		int nbRun = 1, failedRun = 0, passedRun = 0, nbReduce = 0, nbCongr = 0;

		// The regular expressions decide which forms reach the parser. -r10 passes, but -r0 and
		// -r05 fail on the [1-9] first digit. -e, -g, -gpng and -gxpdf all match the second
		// pattern, because x is in [_a-z]. Any other shape, or more than two arguments, falls
		// through to the usage text at the end of main.
		if (args.length == 1 || (args.length == 2
				&& (args[0].matches("-r[1-9][0-9]*") || args[0].matches("-(e|(g[_a-z]*))")))) {

			// The banner is printed only after the arguments have been accepted, and always before
			// the input file is opened.
			System.out.println(Ambient.SPACE + progName + " Version " + progVersion 
					+ ". [Send any queries to queries@maintainer.example]");
			
			try
			{
				// The constructor is needed only for its side effect of binding the static token
				// stream to the file, so the object itself is dropped. The file is always the last
				// argument, whether one or two are given. A FileNotFoundException prints a message
				// and ends main before any parsing.
				new CcaRV(new FileInputStream(args[args.length-1]));
			} catch (FileNotFoundException e)
			{
				System.out.println(Ambient.SPACE + progName + " Version " + progVersion + ":  File "
						+ args[args.length-1] + " not found.");
				return;
			}
			
			try
			{
				// Parses the whole input; a syntax error surfaces as the ParseException caught at
				// the end of main. Some semantic errors found while building the tree instead
				// print a message and call System.exit(1) from inside the parser, so they never
				// reach that handler.
				Ambient p = program();
				
				System.out.println(Ambient.SPACE + "CCA program parsed successfully.");

				// interleaving is read only after parsing, because a definitions-section entry
				// (token 49 followed by token 50) is what turns it off.
				if (Ambient.interleaving)
					System.out.println("\n" + Ambient.SPACE + "\nExecution mode: interleaving");
				else
					System.out.println("\n" + Ambient.SPACE + "Execution mode: random");
				
				// This branch covers the no-flag case and -rN; the else branch below covers -e, -g
				// and -gx.
				if (args.length == 1 || (args.length == 2 && args[0].matches("-r[1-9][0-9]*")))
					{
						if (args[0].matches("-r[1-9][0-9]*"))
							nbRun = Integer.valueOf(args[0].substring(2));
							
						int j;
						Ambient runCopy;

						// ltlExp holds the formula set by the last token-61 entry of the
						// definitions section. Displaying it here, and again after all runs,
						// frames the per-run output.
						if (Ambient.ltlExp != null)
							Ambient.ltlExp.display();
						
						long totalTime = 0;
						long totalSquares = 0;
						
						for (j = 0; j < nbRun; j++)
						{
							// Each run calls exec on the Ambient that p.copy returns rather than
							// on p, so p itself stays as parsed and is the starting point of every
							// run. ROOT is repointed at the copy so that code reaching the tree
							// through Ambient.ROOT sees the one being run.
							runCopy = p.copy(p.parent, p.env);
							Ambient.ROOT = runCopy;	
							
							// Runs are numbered from 1, and String.format uses grouping separators
							// of the default locale, so run 1234 prints as 1,234 in an English
							// locale.
							System.out.println("\n" + Ambient.SPACE + "Run no. " + String.format("%,d", j+1) + "\n "
									 + "******************");	
							
							if (Ambient.displayCode)
								runCopy.display(0);
														
							// Wall-clock milliseconds taken around exec only, so the copying, code
							// display and printing of a run are not counted in its time.
							long startTime = System.currentTimeMillis();

							// exec's boolean is read as "a violation was found", and it is
							// interpreted only when an LTL formula exists; otherwise it is
							// ignored.
							boolean violated = runCopy.exec();

							long stopTime = System.currentTimeMillis();
							long elapsedTime = stopTime - startTime;
							// The sums of the run times and of their squares, for the mean and
							// deviation below.
							totalTime += elapsedTime;
							totalSquares += elapsedTime*elapsedTime;
			
							System.out.println("\n" + Ambient.SPACE + "******************");
							
							if (Ambient.ltlExp != null)
							{
								if (violated)
								{
									// Ambient.lineNb is printed as the state number at which the
									// violation was found in this run.
									System.out.println(Ambient.SPACE + "Violation found at state " 
											+ Ambient.lineNb + " of run no. " + String.format("%,d", j+1));
									failedRun++;
								}
								else
								{
									System.out.println(Ambient.SPACE + "Successful verification."
											+ " No violations found in this run.");
									passedRun++;
								}
								
								System.out.println(Ambient.SPACE + "Number of reduction steps: " 
										+ String.format("%,d", Ambient.nbReduction));
								System.out.println(Ambient.SPACE + "Number of congruence steps: " 
										+ String.format("%,d", Ambient.nbCongruence));
								// The step counts are read from the Ambient statics after each run
								// and added to the totals. This happens in both branches, so the
								// totals also cover runs made without a formula.
								nbReduce += Ambient.nbReduction;
								nbCongr += Ambient.nbCongruence;
							}
							
							else
							{
								nbReduce += Ambient.nbReduction;
								nbCongr += Ambient.nbCongruence;
							}	
						}							

						// Mean and population standard deviation come from the running sums. For
						// two runs of 10 and 20 ms, totalTime is 30 and totalSquares is 500, so
						// the mean is 15 and the deviation is sqrt(500/2 - 225) = sqrt(25) = 5.
						// nbRun is at least 1 here, so neither division is by zero.
						double meanTime = (1.0*totalTime) / nbRun;
						double stdDevTime = Math.sqrt((1.0*totalSquares)/nbRun-meanTime*meanTime);
						
						if (Ambient.ltlExp != null)
						{
							System.out.println("\n" + Ambient.SPACE + "******************");
							Ambient.ltlExp.display();
							
							System.out.println("\n" + Ambient.SPACE + "******************");
													
							System.out.println(Ambient.SPACE + "Total number of failed runs: " 
									+ String.format("%,d", failedRun));
							
							System.out.println(Ambient.SPACE + "Total number of passed runs: " 
									+ String.format("%,d", passedRun));							
						}
						// After the loop j equals nbRun, so this prints the number of runs
						// actually made.
						System.out.println(Ambient.SPACE + "Total number of runs: " 
								+ String.format("%,d", j));
						
						System.out.println(Ambient.SPACE + "Total number of reduction steps: " 
								+ String.format("%,d", nbReduce));
						System.out.println(Ambient.SPACE + "Total number of congruence steps: " 
								+ String.format("%,d", nbCongr));
						
						System.out.println(Ambient.SPACE + "Total verification time: " 
								+ String.format("%,d", totalTime) + " milliseconds");
						
						// "%,.2f" prints two decimals with grouping, so a mean of 15 prints as
						// 15.00 and 1234.5 as 1,234.50 in an English locale.
						System.out.println(Ambient.SPACE + "Average time per run: " 
								+ String.format("%,.2f", meanTime) + " milliseconds");
	
						System.out.println(Ambient.SPACE + "Standard deviation per run: " 
								+ String.format("%,.2f", stdDevTime) + " milliseconds");
	
						System.out.println(Ambient.SPACE + "******************");
					}
				
					else
					{
						// In the single-run modes the parsed tree p is executed directly, without
						// a copy. When code display is off, a blank line is printed in its place.
						if (Ambient.displayCode)
							p.display(0);
						else
							System.out.println("\n");

						// -gx sets GraphDot.placeGraph, which below decides whether two graphs are
						// drawn or one. A -g argument whose format begins with x, such as -gxpm,
						// also matches here and is handled as -gx with format pm.
						if (args[0].matches("-gx[_a-z]*"))
							GraphDot.placeGraph = true;
						else
							GraphDot.placeGraph = false;
						
						// ltlExp is cleared before exec, so any formula parsed from the
						// definitions section is dropped in these modes and no pass or fail is
						// reported.
						Ambient.ltlExp = null;
						long startTime = System.currentTimeMillis();
						p.exec();
						long stopTime = System.currentTimeMillis();
						long elapsedTime = stopTime - startTime;
						
						System.out.println("\n" + Ambient.SPACE + "******************");
						System.out.println(Ambient.SPACE + "Execution time: " 
								+ String.format("%,d", elapsedTime) + " milliseconds");
											
					// Only two-argument calls reach this point, so the test excludes just -e; -g
					// and -gx go on to build graph files named after the input file.
					if (args.length != 1 && args[0].compareTo("-e")!= 0)
					{
						inputName = args[args.length - 1];

						// The graph name is the input path without its last extension: model.cca
						// gives model, and a name without a dot is used as is. lastIndexOf scans
						// the whole path, so dir.v/model becomes dir.
						int index = inputName.lastIndexOf('.');

						if (index == -1)
							graphName = inputName;
						
						else
							graphName = inputName.substring(0, index);

						// With -gx two graphs are produced: name_0 from genGraph(false) and name_1
						// from genGraph(true). Ambient.graphName is set before each genGraph call,
						// and the same path is then passed to dot as its input file.
						if (GraphDot.placeGraph)
						{
							Ambient.graphName = graphName + "_0.dot";
							// substring(3) drops the -gx prefix: -gx alone keeps the jpg default,
							// while -gxpdf gives pdf.
							if (!(args[0].substring(3).isEmpty()))
								format = args[0].substring(3);
							
							GraphDot.genGraph(!GraphDot.placeGraph);
							
							try {
								// Runtime.exec starts dot with -T<format>, -o<output> and the dot
								// file, and returns a Process without waiting for it to finish. An
								// IOException, for instance when dot cannot be started, is
								// printed, and the next graph is still attempted.
								Runtime.getRuntime().exec(new String[] { "dot", "-T" + format,
										"-o" + graphName + "_0" + "." + format, Ambient.graphName }); 
							} catch (IOException e)
							{
									System.out.println(Ambient.SPACE
											+ "CCA Parser Version " + progVersion + ":  Encountered error during"
											+ " graph/diagram creation. Check that graphviz program dot is"
											+ " correctly installed.");
									System.out.println(Ambient.SPACE + e.toString());								
							}
							
							// The second graph of -gx is written to name_1.dot, with genGraph's
							// argument now true, and rendered to name_1 with the same format.
							Ambient.graphName = graphName + "_1.dot";
							GraphDot.genGraph(GraphDot.placeGraph);
							
							try
							{
								Runtime.getRuntime().exec(new String[] { "dot", "-T" + format,
										"-o" + graphName + "_1" + "." + format, Ambient.graphName }); 
							} catch (IOException e)
							{
									System.out.println(Ambient.SPACE
											+ "CCA Parser Version " + progVersion + ":  Encountered error during"
											+ " graph/diagram creation. Check that graphviz program dot is"
											+ " correctly installed.");
									System.out.println(Ambient.SPACE + e.toString());								
							}
						}
						
						else if (args[0].matches("-g[_a-z]*"))
						{
							// Plain -g draws a single graph. placeGraph is false in this branch,
							// so genGraph receives true, the same argument as the second -gx
							// graph, and the output is name.<format>.
							Ambient.graphName = graphName + ".dot";
							// substring(2) drops the -g prefix, so -g alone keeps jpg and -gsvg
							// gives svg.
							if (!(args[0].substring(2).isEmpty()))
								format = args[0].substring(2);
							
							GraphDot.genGraph(!GraphDot.placeGraph);
							
							try
							{
								Runtime.getRuntime().exec(new String[] { "dot", "-T" + format,
										"-o" + graphName + "." + format, Ambient.graphName }); 
							} catch (IOException e)
							{
									System.out.println(Ambient.SPACE
											+ "CCA Parser Version " + progVersion + ":  Encountered error during"
											+ " graph/diagram creation. Check that graphviz program dot is"
											+ " correctly installed.");
									System.out.println(Ambient.SPACE + e.toString());								
							}							
						}
					}
					}
			} catch (ParseException e)
			{
				// A parse error prints the exception text, which lists the expected token kinds
				// gathered by generateParseException.
				System.out.println(Ambient.SPACE + progName + " Version " + progVersion  
						+ ":  Encountered errors during parse.");
				System.out.println(Ambient.SPACE + e.toString());
			}
		} else
		{
			// Reached for any argument list that fails the checks at the top; main returns without
			// opening a file.
			System.out.println(Ambient.SPACE
					+ progName
					+ " Version " + progVersion
				   	+ ":  Usage is one of:\n");
			System.out.println(Ambient.SPACE
					+ "         java -jar ccaRV.jar [-rN] inputfile");
			System.out.println(Ambient.SPACE + "OR");
			System.out.println(Ambient.SPACE
					+ "         java -jar ccaRV.jar [-e|-g[XXX]|-gx[XXX]] inputfile\n");
			System.out.println(Ambient.SPACE + "Where N is a positive integer number(N>0)"
					+ " and XXX is an image file extension like jpg, png, pdf, etc.");
			System.out.println(Ambient.SPACE + "The default image file extension is jpg.");
			return;
		}
	}

	/*****************************************
	 * THE CCA LANGUAGE GRAMMAR BEGINS HERE *
	 *****************************************/

	/*
	 * Token kinds are given as their numeric values, but for the ones CcaRVConstants names.
	 *
	 * Program structuring: <program> ::= [definitions] <process>
	 */
	public static final Ambient program() throws ParseException
	{
		// Builds the root ambient with its own Env and no parent, and publishes it as Ambient.ROOT
		// before parsing. This order matters because the rules below look names up in
		// Ambient.ROOT.env, and register new ambient names there, while the tree is still being
		// built. procList is also reset to an empty Vector here.
		Ambient p = new Ambient("root");
		p.env = new Env();
		p.parent = null;
		Ambient.ROOT = p;
		Ambient.procList = new Vector<>();

		// An optional definitions section, bracketed by tokens 44 and 45. Without token 44, the
		// choice point is stored in jj_la1[0] so that a later error message can name 44 as
		// expected, and Ambient.definition is left unchanged.
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 44:
				jj_consume_token(44);
				Ambient.definition = definition(p.env);
				jj_consume_token(45);
				break;
				
			default:
				jj_la1[0] = jj_gen;
				break;
		}
		
		// The top-level process is parsed with root as its container. Top-level ambients therefore
		// get root as parent, and top-level abstractions get procIds that begin with root's name.
		p.body = process(p,p.env);

		// Any text after the process is a parse error.
		jj_consume_token(EOF);
		return p;
	}

	/**
	 * Reads definitions-section entries until the next token is not one of the seven starting
	 * kinds, then returns the collected list, which may be empty. The list mixes Definition
	 * objects (token 18) with ContExp nodes (tokens 15 and 61). The other entries only set Ambient
	 * statics and add nothing to the list.
	 */
	public static final Vector definition(Env env) throws ParseException {
		Vector list = new Vector();
		Vector names;
		Definition d;
		ContExp defCE;
		Token t1, t2;

		while (true) {
			// The outer switch only tests membership in the start set; the inner switch, on the
			// same cached kind, then picks which entry to parse.
			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
			{
				case 15:
				case 18:
				case 46:
				case 49:
				case 61:
				case 71:
				case 77:
					switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
					{
						// A parameterised definition: NAME, a parameter list between tokens 1 and
						// 2, then tokens 8 and 11, a context expression and token 12. The body is
						// parsed in the section's env, which is not extended by the parameters;
						// abstractions in basic_process, by contrast, get their own parameter env.
						case 18:
							jj_consume_token(18);
							t1 = jj_consume_token(NAME);
							d = new Definition(t1.image);
							jj_consume_token(1);
							d.param = list_param();
							jj_consume_token(2);
							jj_consume_token(8);
							jj_consume_token(11);
							d.exp = cont_exp(env);
							jj_consume_token(12);
							list.addElement(d);
							break;
							
						// A named LTL formula written without brackets, kept as a define node
						// whose lname is the name.
						case 15:
							jj_consume_token(15);
							t1 = jj_consume_token(NAME);
							defCE = new ContExp(Enum.define);
							defCE.lname= t1.image;
							defCE.left = ltl_exp(env);
							list.addElement(defCE);
							break;
							
						// Token 49 followed by token 50 switches execution from interleaving to
						// random mode. The mode is global and is read by main after parsing.
						case 49:
							jj_consume_token(49);
							jj_consume_token(50);
							Ambient.interleaving = false;
							break;
						 // Declared names go straight into Ambient.globalNames; duplicates are not
						 // filtered, so declaring a name twice adds it twice.
						 case 71:
							 jj_consume_token(71);
							 names = list_param();					
							 Ambient.globalNames.addAll(names);
							 break;
							 
						// Token 77, token 8, then token 16 or a NUMBER sets Ambient.length from
						// the token image with Integer.parseInt. A number outside int range throws
						// NumberFormatException out of the parser.
						case 77:
							jj_consume_token(77);
							jj_consume_token(8);
							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
							{
								case 16:
									t2 = jj_consume_token(16);
									break;
									
								case NUMBER:
									t2 = jj_consume_token(NUMBER);
									break;
									
								default:
									jj_la1[3] = jj_gen;
									jj_consume_token(-1);
									throw new ParseException();
							}

							Ambient.length = Integer.parseInt(t2.image);
							break;
							
						// Token 46 followed by 47 turns on code display, and followed by 48 turns
						// on congruence display; any other kind is a parse error. Both flags only
						// ever become true here.
						case 46:
							jj_consume_token(46);
							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
							{
								case 47:
									jj_consume_token(47);
									Ambient.displayCode = true;
									break;
									
								case 48:
									jj_consume_token(48);
									Ambient.displayCong = true;
									break;
									
								default:
									jj_la1[2] = jj_gen;
									jj_consume_token(-1);
									throw new ParseException();
							}//end-inner-switch (jj_ntk == -1)
							break;
						// The formula to verify is stored both in Ambient.ltlExp and in the
						// returned list. With several such entries, the list keeps all of them but
						// ltlExp ends up as the last one parsed. The NAME between token 61 and
						// token 11 is optional.
						case 61:
							jj_consume_token(61);
							defCE = new ContExp(Enum.ltl);
							Ambient.ltlExp = defCE;
							
							switch((jj_ntk == -1) ? jj_ntk() : jj_ntk)
							{
								case NAME:
									t1 = jj_consume_token(NAME);
									defCE.lname= t1.image;
									break;

								default:
									jj_la1[4] = jj_gen;
									break;
							}
							
							jj_consume_token(11);
							defCE.left = ltl_exp(env);
							jj_consume_token(12);
							list.addElement(defCE);
							break;
							
						default:
							jj_la1[5] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
					}//end-inner-switch (jj_ntk == -1)

					break;//end-inner-case-for-outer-switch(jj_ntk == -1)
					
				// The first kind outside the start set ends the section; apart from a parse error,
				// this is the only way out of the loop.
				default:
					jj_la1[1] = jj_gen;
					return list;
			}//end-outer-switch (jj_ntk == -1)
		}//end-while-loop
	}//end-method-definition

	
	/**
	 * Binder list for receive capabilities: one or more NAMEs separated by token 3, taken as their
	 * token images. Unlike list_param it accepts no numbers, and it returns an empty Vector when
	 * the next token is not a NAME, so a receive with no binders is accepted.
	 */
	public static final Vector list_formal_param() throws ParseException
	{
		Vector list = new Vector();

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
		case NAME:
			list.addElement(jj_consume_token(NAME).image);

			while (true) {
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
				case 3:
					jj_consume_token(3);
					list.addElement(jj_consume_token(NAME).image);
					break;
				default:
					jj_la1[6] = jj_gen;
					
					return list;
				}
			}
		default:
			jj_la1[7] = jj_gen;
			break;
		}

		return list;
	}
	/**
	 * Used both for arguments (sends, calls, definitions) and for binders (restriction,
	 * abstraction and search parameters), so every item comes back as a String, with each number
	 * kept as its image.
	 */
	public static final Vector list_param() throws ParseException
	{
		// An item is token 16, NUMBER or NAME, or NUMBER after token 57, which is stored with a
		// leading '-', so image 4 becomes -4. Returns an empty Vector, never null, when there is
		// no item.
		Vector list = new Vector();
		Token t;
		String sign = "";

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 16:
			case 57:
			case NUMBER:
			case NAME:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
				case 16:
					t = jj_consume_token(16);
					break;
				case 57:
					jj_consume_token(57);
					sign = "-";
					t = jj_consume_token(NUMBER);
					break;
				case NUMBER:
					t = jj_consume_token(NUMBER);
					break;
				case NAME:
					t = jj_consume_token(NAME);
					break;
				default:
					jj_la1[8] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				// The first item is read outside the loop, so a token 3 is required before every
				// later item and the list never starts with one.
				list.addElement(sign + t.image);

				while (true) {
					switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
					{
						case 3:
							jj_consume_token(3);
							// sign is cleared for each item, so it applies only to the item right
							// after it.
							sign = "";

							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t = jj_consume_token(NUMBER);
								break;
							case NAME:
								t = jj_consume_token(NAME);
								break;
							default:
								jj_la1[10] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
							}

							list.addElement(sign + t.image);
							break;
							
						default:
							jj_la1[9] = jj_gen;
							
							return list;
					}
				}

			default:
				jj_la1[11] = jj_gen;
				break;
		}		
		return list;
	}

	/*
	 * Vector<EntryLET> - name+expression
	 */
	public static final Vector list_paramLET(Env env) throws ParseException
	{
		// Each binding is a NAME, token 8 and an arithmetic expression, with bindings separated by
		// token 3. Every expression is parsed with the caller's env, so the ArithExp nodes carry
		// that outer env rather than one holding earlier bindings of the same list. Returns an
		// empty Vector when no NAME follows.
		Vector list = new Vector();
		Token t;
		ArithExp ae;
		EntryLET entry;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case NAME:
				t = jj_consume_token(NAME);
				jj_consume_token(8);
				ae = arith_exp(env);
				entry= new EntryLET();
				entry.exp = ae;
				entry.name = t.image;
				list.addElement(entry);

				while (true)
				{
					switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 3:
						jj_consume_token(3);
						t = jj_consume_token(NAME);
						jj_consume_token(8);
						ae = arith_exp(env);
						entry= new EntryLET();
						entry.exp = ae;
						entry.name = t.image;
						list.addElement(entry);

						break;
						
					default:
						jj_la1[12] = jj_gen;
						return list;
					}
				}

			default:
				jj_la1[13] = jj_gen;
				break;
		}

		return list;
	}

	/*
	 * Processes: a basic process, optionally composed in parallel with further processes.
	 */
	public static final Body process(Ambient p, Env env) throws ParseException {
		Body body;
		Body nb;

		// basic_process returns a Body whose process list holds a single Ambient, a single
		// Abstraction, or a flat capability sequence. The step below moves the first two kinds
		// into childAmb or abs and wraps a sequence as one element. For example, an ambient
		// composed in parallel with a two-capability sequence ends with childAmb [ambient] and
		// process [[c1, c2]].
		body = basic_process(p,env);
		
		if (body.process.size() != 0)
		{
			if (body.process.elementAt(0) instanceof Ambient)
				body.childAmb.addElement(body.process.remove(0));
			
			else if (body.process.elementAt(0) instanceof Abstraction)
				body.abs.addElement(body.process.remove(0));
			
			else
			{
				Vector v = body.process;
				body.process = new Vector();
				body.process.addElement(v);
			}
		}

		// Token 31 composes this branch with the rest of the process. The recursive call returns
		// an already normalized Body, whose three lists are appended here, so a chain of branches
		// yields one Body with one entry per non-nil branch, in source order.
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 31:
				jj_consume_token(31);
				nb = process(p,env);
				body.childAmb.addAll(nb.childAmb);
				body.process.addAll(nb.process);
				body.abs.addAll(nb.abs);
				break;
				
			default:
				jj_la1[14] = jj_gen;
				break;
		}
		return body;
	}

	/*
	 * <basic_process>: the nil process, or an optionally labelled guard, block,
	 * capability sequence, abstraction, ambient, loop, let or if construct.
	 */
	public static final Body basic_process(Ambient p, Env env) throws ParseException {
		// Parses one basic process into a new Body with all three lists allocated. The process
		// list is returned unnormalized, holding an Ambient, an Abstraction or a flat capability
		// sequence; callers such as process do the wrapping. Constructs that bind names build a
		// new Env from env rather than changing it. Forms the grammar accepts but the model
		// forbids print an error and exit with status 1.
		Body b = new Body();
		Capability c, c1;
		Abstraction abs;
		Env env0;
		// t holds the label's NAME token, and it is read only when labelled is true.
		Token t = new Token();
		Token t1, t2, t3;
		Ambient p1;
		EnvItem ei;
		Vector list, v;
		ContExp ce;
		Body body, nb, b1;
		boolean labelled = false, warning;
		b.childAmb = new Vector();
		b.process = new Vector();
		b.abs = new Vector();
		
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 4:
			case 11:
			case 19:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 30:
			case 39:
			case 40:
			case 41:
			case 42:
			case 51:
			case 52:
			case 54:
			case 55:
			case 72:
			case 73:
			case 76:
			case NUMBER:
			case NAME:
				// optional label
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					// A label is token 55, a NAME and token 53; it is copied onto whatever
					// construct the switch below builds.
					case 55:
						jj_consume_token(55);
						t = jj_consume_token(NAME);
						jj_consume_token(53);
						labelled = true;
						break;

					default:
						jj_la1[15] = jj_gen;
						break;
				}

				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					// A guard is a context expression between tokens 4 and 5 that must be followed
					// by a plain capability, and it is stored in that capability's cond. A
					// capability that already has a cond is therefore rejected as a cascading
					// guard, and this includes a search, which keeps its condition in cond.
					// Blocks, if constructs and asserts are rejected as well. Any continuation
					// stays in the returned sequence, so the guard applies only to the first
					// capability.
					case 4:
						jj_consume_token(4);
						ce = cont_exp(env);
						jj_consume_token(5);
						body = basic_process(p,env);

						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Capability)
							{
								c = (Capability) body.process.elementAt(0);
					
								if (c.capType == Enum.block)
								{
									System.out.print("\nERROR: a" + " guard cannot be followed by a \"{\".\n");
									System.exit(1);
								}
								
								else if (c.capType == Enum.iffi)
								{
									System.out.print("\nERROR: a" + " guard cannot be followed by a \"if\".\n");
									System.exit(1);
								}
								
								else if (c.capType == Enum.asert)
								{
									System.out.print("\nERROR: a" + " guard cannot be followed by a \"assert\".\n");
									System.exit(1);
								}
								
								else if (c.cond != null)
								{
									System.out.print("\nERROR: cascading" + " guards not allowed.\n");
									System.exit(1);
								}
								
								else
								{
									// A labelled guard overwrites any label the guarded capability
									// already carried.
									c.cond = ce;
									
									if (labelled)
										c.labelName = t.image;
								
									b.process.addAll(body.process);
									return b;
								}
							}
							
							else
							{
									System.out.print("\nERROR: a"
											+ " guard must be followed by a capability.\n");
									System.exit(1);
							}
						}
						
						else
						{
							System.out.print("\nERROR: a"
									+ " guard must be followed by a capability.\n");
							System.exit(1);
						}
						
						break;
						
					// A block is a full process between tokens 11 and 12, kept in block1 together
					// with the current env. When a block heads the body of a restriction,
					// replication, search or let, those rules flatten it into their own body.
					case 11:
						jj_consume_token(11);
						nb = process(p,env);
						jj_consume_token(12);
						c = new Capability(Enum.block);
						c.env = env;
						
						if (labelled)
							c.labelName = t.image;
						
						c.block1 = nb;
						b.process.addElement(c);
						return b;
						
					// Restriction binds each listed name in a copy of env. Inserting from the last
					// parameter to the first keeps source order: for names a and b, b is inserted
					// at index 0 and then a, giving [a, b, ...env]. Each EnvItem starts by mapping
					// the name to a new String equal to itself.
					case 19:
						jj_consume_token(19);
						list = list_param();
						env0 = new Env();
						env0.addAll(env);

						// the first parameter ends up in front of the environment
						for (int i = list.size(); i > 0; i--)
						{
							ei = new EnvItem();
							ei.name = (String) list.elementAt(i - 1);
							ei.value = new String((String) list.elementAt(i - 1));
							env0.add(0, ei);
						}
						c = new Capability(Enum.restriction);
						c.param = list;
						c.env = env0;
						
						if (labelled)
							c.labelName = t.image;

						// The body is parsed in the extended env and normalized as in process,
						// except that a leading block is flattened: its ambients, abstractions and
						// sequences are lifted into the body, and a label on the block is first
						// copied onto each of them.
						body = basic_process(p,env0);

						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Ambient)
							{
								p1 = (Ambient) body.process.remove(0);
								body.childAmb.addElement(p1);
							}
							
							else if (body.process.elementAt(0) instanceof Abstraction) 
							{
								abs = (Abstraction) body.process.remove(0);
								body.abs.addElement(abs);
							}
							
							else 
							{
								c1 = (Capability) body.process.elementAt(0);
								
								// a leading block is flattened and hands its label on
								if (c1.capType == Enum.block) 
								{
									if (c1.labelName != null) {
										for (int i = 0; i < c1.block1.childAmb.size(); i++) 
										{
											p1 = (Ambient) c1.block1.childAmb.elementAt(i);
											p1.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.abs.size(); i++) 
										{
											abs = (Abstraction) c1.block1.abs.elementAt(i);
											abs.labelName = c1.labelName;
										}
										// Each element of block1.process is a sequence Vector,
										// because the block's contents went through process.
										// Element 0 of each sequence is its first capability, and
										// that capability receives the block's label.
										for (int i = 0; i < c1.block1.process.size(); i++)
										{
											((Capability) ((Vector) c1.block1.process.elementAt(i)).elementAt(0))
													.labelName = c1.labelName;
										}
									}
									
									body.childAmb.addAll(c1.block1.childAmb);
									body.abs.addAll(c1.block1.abs);
									body.process = new Vector();
									body.process.addAll(c1.block1.process);
								}
								else 
								{
									v = body.process;
									body.process = new Vector();
									body.process.addElement(v);
								}
							}
						}
						
						c.block1 = body;
						b.process.addElement(c);
						return b;

					// An abstraction: a NAME, parameters between tokens 1 and 2, then its body.
					// The body env holds only the parameters, not the enclosing env, and is kept
					// as bodyEnv, while env records the scope where the abstraction is defined.
					// Parameters are inserted at index 0 in source order, so they end up reversed:
					// a and b give [b, a].
					case 22:
						jj_consume_token(22);
						t2 = jj_consume_token(NAME);
						jj_consume_token(1);
						list = list_param();
						jj_consume_token(2);
						env0 = new Env();

						if (list != null)
							for (int i = 0; i < list.size(); i++) {
								ei = new EnvItem();
								ei.name = (String) list.elementAt(i);
								ei.value = new String(ei.name);
								env0.add(0, ei);
							}

						body = basic_process(p,env0);
						abs = new Abstraction(t2.image);
						abs.env = env;
						abs.bodyEnv = env0;
						abs.param = list;
						// procId combines the container's name, the abstraction's name and the
						// global serialAbs counter: the first abstraction f parsed inside root
						// gets root_f_abs_0. Because serialAbs is incremented after each use, the
						// next abstraction gets suffix 1. listAbs grows by three entries per
						// abstraction: ambient name, abstraction name and procId, in that order.
						abs.procId = p.name + "_" + t2.image + "_abs_" + Ambient.serialAbs;
						Ambient.serialAbs++;
						Abstraction.listAbs.addElement(p.name);
						Abstraction.listAbs.addElement(t2.image);
						Abstraction.listAbs.addElement(abs.procId);

						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Ambient)
								body.childAmb.addElement(body.process.remove(0));
							
							else if (body.process.elementAt(0) instanceof Abstraction)
								body.abs.addElement(body.process.remove(0));
							
							else
							{
								v = body.process;
								body.process = new Vector();
								body.process.addElement(v);
							}
						}

						if (labelled)
							abs.labelName = t.image;

						abs.body = body;
						b.process.addElement(abs);
						return b;

					// Simple capabilities. Each builds one Capability, optionally labelled, and
					// the shared check after the switch then lets the sequence continue through
					// token 17. env0 is set in every branch because the continuation is parsed in
					// it.
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 39:
					case 40:
					case 41:
					case 52:
					case 72:
					case 76:
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							// Tokens 23 and 24 take one NAME target kept in name, as token 52 does
							// further down; token 25 takes none.
							case 23:
								jj_consume_token(23);
								t2 = jj_consume_token(NAME);
								c = new Capability(Enum.del);
								env0 = env;
								c.env = env;
								c.name = t2.image;
								
								if (labelled)
									c.labelName = t.image;
								
								b.process.addElement(c);
								break;
								
							case 24:
								jj_consume_token(24);
								t2 = jj_consume_token(NAME);
								c = new Capability(Enum.in);
								env0 = env;
								c.env = env;
								c.name = t2.image;
								
								if (labelled)
									c.labelName = t.image;
								
								b.process.addElement(c);
								break;
								
							case 25:
								jj_consume_token(25);
								c = new Capability(Enum.out);
								env0 = env;
								c.env = env;
								
								if (labelled)
									c.labelName = t.image;
								
								b.process.addElement(c);
								break;
								
							// Receives bind their formal names for the rest of the sequence: env0
							// is a copy of env with each binder inserted at index 0, so binders x
							// and y give the continuation [y, x, ...env]. nb_arg keeps the largest
							// parameter count of any send or receive parsed so far: with nb_arg 2
							// and three binders, it becomes 3.
							case 26:
								jj_consume_token(26);
								jj_consume_token(1);
								list = list_formal_param();
								jj_consume_token(2);
								Ambient.nb_arg = (Ambient.nb_arg > list.size()
										? Ambient.nb_arg : list.size());
								c = new Capability(Enum.recv);
								c.param = list;
								env0 = new Env();
								env0.addAll(env);

								if (list != null)
									for (int i = 0; i < list.size(); i++)
									{
										ei = new EnvItem();
										ei.name = (String) list.elementAt(i);
										ei.value = new String(ei.name);
										env0.add(0, ei);
									}
								
								c.env = env0;
								
								if (labelled)
									c.labelName = t.image;
								
								b.process.addElement(c);
								break;
								
							// A send binds nothing, so it keeps the current env unchanged, and its
							// continuation is parsed in that same env.
							case 27:
								jj_consume_token(27);
								jj_consume_token(1);
								list = list_param();
								jj_consume_token(2);
								Ambient.nb_arg = (Ambient.nb_arg > list.size()
										? Ambient.nb_arg : list.size());
								c = new Capability(Enum.send);
								c.param = list;
								env0 = env;
								c.env = env;
								
								if (labelled)
									c.labelName = t.image;
								
								// names that are neither numbers nor known yet become global names
								for (int i = 0; i < list.size(); i++)
								{
									// Integer.parseInt is used only as a test. A value such as 7,
									// or -4 from list_param's sign handling, parses and is
									// skipped. A NAME throws NumberFormatException and is then
									// checked against the local env, the root env and the existing
									// globals before it is added to globalNames.
									try
									{
										Integer.parseInt((String) list.elementAt(i));
									} catch (NumberFormatException e)
									{
										if (!env.existsName((String) list.elementAt(i))
												&& !Ambient.ROOT.env.existsName((String) list.elementAt(i)) 
												&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
											Ambient.globalNames.addElement((String) list.elementAt(i));
									}
								}
								b.process.addElement(c);
								break;
								
							// Token 39 prefixes three variants that differ only in kind: a receive
							// (26), a send (27), or a call of a named abstraction (a NAME with
							// arguments), giving recvUp, sendUp and absUp. The call variant
							// records capLoc as the container's name, p.name. Tokens 40 and 41
							// below repeat this pattern with the Down and Sibling kinds.
							case 39:
								jj_consume_token(39);
								
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
								{
									case 26:
										jj_consume_token(26);
										jj_consume_token(1);
										list = list_formal_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.recvUp);
										c.param = list;
										env0 = new Env();
										env0.addAll(env);

										if (list != null)
											for (int i = 0; i < list.size(); i++)
											{
												ei = new EnvItem();
												ei.name = (String) list.elementAt(i);
												ei.value = new String(ei.name);
												env0.add(0, ei);
											}
										
										c.env = env0;
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									case 27:
										jj_consume_token(27);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.sendUp);
										c.param = list;
										env0 = env;
										c.env = env;

										// A sendUp registers unknown names in globalNames by the
										// same test as a plain send.
										for (int i = 0; i < list.size(); i++)
										{
											try
											{
												Integer.parseInt((String) list.elementAt(i));
											} catch (NumberFormatException e)
											{
												if (!env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
													Ambient.globalNames.addElement((String) list.elementAt(i));
											}
										}
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									// absUp stores the called name in name and keeps the arguments
									// as parsed; unlike sends, its arguments are not checked
									// against known names.
									case NAME:
										t2 = jj_consume_token(NAME);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										c = new Capability(Enum.absUp);
										c.param = list;
										c.name = t2.image;
										c.capLoc = p.name;
										
										if (labelled)
											c.labelName = t.image;
										
										env0 = env;
										c.env = env;
										b.process.addElement(c);
										break;
								
									default:
										jj_la1[27] = jj_gen;
										jj_consume_token(-1);
										throw new ParseException();
								}
								break;
								
							// The Down variants mirror the token-39 group: the receive gets its
							// own extended env, the send registers unknown names, and the call
							// records capLoc.
							case 40:
								jj_consume_token(40);
								
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
								{
									case 26:
										jj_consume_token(26);
										jj_consume_token(1);
										list = list_formal_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.recvDown);
										c.param = list;
										env0 = new Env();
										env0.addAll(env);

										if (list != null)
											for (int i = 0; i < list.size(); i++)
											{
												ei = new EnvItem();
												ei.name = (String) list.elementAt(i);
												ei.value = new String(ei.name);
												env0.add(0, ei);
											}
										
										c.env = env0;
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									case 27:
										jj_consume_token(27);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.sendDown);
										c.param = list;
										env0 = env;
										c.env = env;

										for (int i = 0; i < list.size(); i++)
										{
											try
											{
												Integer.parseInt((String) list.elementAt(i));
											} catch (NumberFormatException e)
											{
												if (!env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
													Ambient.globalNames.addElement((String) list.elementAt(i));
											}
										}
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									case NAME:
										t2 = jj_consume_token(NAME);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										c = new Capability(Enum.absDown);
										c.param = list;
										c.name = t2.image;
										env0 = env;
										c.env = env;
										c.capLoc = p.name;
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
								
									default:
										jj_la1[28] = jj_gen;
										jj_consume_token(-1);
										throw new ParseException();
								}
								break;
								
							// The Sibling variants follow the same three-way pattern once more,
							// with recvSibling, sendSibling and absSibling.
							case 41:
								jj_consume_token(41);
								
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
								{
									case 26:
										jj_consume_token(26);
										jj_consume_token(1);
										list = list_formal_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.recvSibling);
										c.param = list;
										env0 = new Env();
										env0.addAll(env);

										if (list != null)
											for (int i = 0; i < list.size(); i++)
											{
												ei = new EnvItem();
												ei.name = (String) list.elementAt(i);
												ei.value = new String(ei.name);
												env0.add(0, ei);
											}
										
										c.env = env0;
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									case 27:
										jj_consume_token(27);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.sendSibling);
										c.param = list;
										env0 = env;
										c.env = env;

										for (int i = 0; i < list.size(); i++)
										{
											try
											{
												Integer.parseInt((String) list.elementAt(i));
											} catch (NumberFormatException e)
											{
												if (!env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
													Ambient.globalNames.addElement((String) list.elementAt(i));
											}
										}
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									case NAME:
										t2 = jj_consume_token(NAME);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										c = new Capability(Enum.absSibling);
										c.param = list;
										c.name = t2.image;
										c.capLoc = p.name;
										env0 = env;
										c.env = env;
										
										if (labelled)
											c.labelName = t.image;
										
										b.process.addElement(c);
										break;
										
									default:
										jj_la1[29] = jj_gen;
										jj_consume_token(-1);
										throw new ParseException();
								}
								break;
								
							case 52:
								jj_consume_token(52);
								t2 = jj_consume_token(NAME);
								c = new Capability(Enum.stop);
								env0 = env;
								c.env = env;
								c.name = t2.image;
								
								if (labelled)
									c.labelName = t.image;
								
								b.process.addElement(c);
								break;
								
							// The asserted formula is parsed with ltl_exp, so temporal operators
							// are accepted here, whereas guards use cont_exp. Because the formula
							// is kept in cond, a guard in front of an assert is rejected.
							case 72:
								jj_consume_token(72);
								jj_consume_token(1);
								ce = ltl_exp(env);
								jj_consume_token(2);
								c = new Capability(Enum.asert);
								env0 = env;
								c.env = env;
								// The asserted formula is the condition that calExecutable tests.
								c.cond = ce;
								
								if (labelled)
									c.labelName = t.image;

								b.process.addElement(c);
								break;
								
							// skip carries no operands; like every capability in this group, it
							// may still be labelled and continued.
							case 76:
								jj_consume_token(76);
								c = new Capability(Enum.skip);
								env0 = env;
								c.env = env;
								
								if (labelled)
									c.labelName = t.image;

								b.process.addElement(c);
								break;
								
							default:
								jj_la1[30] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}//end-inner-switch (jj_ntk == -1)

						// optional continuation
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							// The continuation is parsed with env0, so a receive's binders are in
							// scope for everything after it; for the other capabilities env0 is
							// just env. Its lists are appended flat, so a 17 b 17 c yields process
							// [a, b, c] rather than nested sequences. An ambient or abstraction
							// continuation also lands in the process list.
							case 17:
								jj_consume_token(17);
								nb = basic_process(p,env0);
								b.childAmb.addAll(nb.childAmb);
								b.process.addAll(nb.process);
								b.abs.addAll(nb.abs);
								return b;

							default:
								jj_la1[31] = jj_gen;
								return b;
						}

					// A replication is put into the result before its body is parsed. The body
					// goes to block1 after the same normalization and block flattening as a
					// restriction. No continuation is read after it.
					case 30:
						jj_consume_token(30);
						c = new Capability(Enum.replication);
						
						if (labelled)
							c.labelName = t.image;
						
						c.env = env;
						// Each replication gets its own Lock, starting false.
						c.locked = new Lock(false);
						b.process.addElement(c);
						body = basic_process(p,env);
						
						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Ambient)
							{
								p1 = (Ambient) body.process.remove(0);
								body.childAmb.addElement(p1);
							}
							
							else if (body.process.elementAt(0) instanceof Abstraction) {
								abs = (Abstraction) body.process.remove(0);
								body.abs.addElement(abs);
							}
							
							else
							{
								c1 = (Capability) body.process.elementAt(0);
								
								if (c1.capType == Enum.block) 
								{
									if (c1.labelName != null) 
									{
										for (int i = 0; i < c1.block1.childAmb.size(); i++) 
										{
											p1 = (Ambient) c1.block1.childAmb.elementAt(i);
											p1.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.abs.size(); i++)
										{
											abs = (Abstraction) c1.block1.abs.elementAt(i);
											abs.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.process.size(); i++)
										{
											((Capability) ((Vector) c1.block1.process.elementAt(i)).elementAt(0))
													.labelName = c1.labelName;
										}
									}
									
									body.childAmb.addAll(c1.block1.childAmb);
									body.abs.addAll(c1.block1.abs);
									body.process = new Vector();
									body.process.addAll(c1.block1.process);
								}
								else
								{
									v = body.process;
									body.process = new Vector();
									body.process.addElement(v);
								}
							}
						}
						
						c.block1 = body;
						return b;

					// Search binds its parameters as a receive does, each in front of a copy of
					// env and so in reversed order. It then reads token 53, a condition and token
					// 43 before the body. Both the condition and the body are parsed in the
					// extended env, so the condition can refer to the bound names.
					case 42:
						jj_consume_token(42);
						list = list_param();
						env0 = new Env();
						env0.addAll(env);

						if (list != null)
							for (int i = 0; i < list.size(); i++) {
								ei = new EnvItem();
								ei.name = (String) list.elementAt(i);
								ei.value = new String(ei.name);
								env0.add(0, ei);
							}
						c = new Capability(Enum.search);
						c.param = list;
						c.env = env0;
						
						if (labelled)
							c.labelName = t.image;

						// Token 53 closes the parameter list. The condition parsed next ends up in
						// cond, which is why a search cannot stand behind a guard.
						jj_consume_token(53);
						ce = cont_exp(env0);
						jj_consume_token(43);
						body = basic_process(p,env0);
						
						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Ambient) 
							{
								p1 = (Ambient) body.process.remove(0);
								body.childAmb.addElement(p1);
							}
							
							else if (body.process.elementAt(0) instanceof Abstraction) 
							{
								abs = (Abstraction) body.process.remove(0);
								body.abs.addElement(abs);
							}
							
							else 
							{
								c1 = (Capability) body.process.elementAt(0);
								
								if (c1.capType == Enum.block)
								{
									if (c1.labelName != null)
									{
										for (int i = 0; i < c1.block1.childAmb.size(); i++) 
										{
											p1 = (Ambient) c1.block1.childAmb.elementAt(i);
											p1.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.abs.size(); i++) 
										{
											abs = (Abstraction) c1.block1.abs.elementAt(i);
											abs.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.process.size(); i++)
										{
											((Capability) ((Vector) c1.block1.process.elementAt(i)).elementAt(0))
													.labelName = c1.labelName;
										}
									}
									
									body.childAmb.addAll(c1.block1.childAmb);
									body.abs.addAll(c1.block1.abs);
									body.process = new Vector();
									body.process.addAll(c1.block1.process);
								}
								
								else
								{
									v = body.process;
									body.process = new Vector();
									body.process.addElement(v);
								}
							}
						}
						
						c.block1 = body;
						c.cond = ce;
						b.process.addElement(c);
						return b;

					// Token 51 takes token 16 or a NAME, then token 20 and a body that must start
					// with a capability other than a block or another within. An ambient, an
					// abstraction or an empty body exits with an error. An optional alternative
					// follows token 21.
					case 51:
						jj_consume_token(51);
						
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
								
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
								
							default:
								jj_la1[16] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}

						jj_consume_token(20);
						body = basic_process(p,env);
						
						if (body.process.size() != 0)
						{
							if (body.process.elementAt(0) instanceof Capability) 
							{
								c = (Capability) body.process.elementAt(0);
						
								if (c.capType == Enum.block)
								{
									System.out.print("\nERROR: `do' "
											+ "cannot be followed by a \"{\".\n");
									System.exit(1);
								}
										
								else if (c.capType == Enum.within)
								{
									System.out.print("\nERROR: `do' "
											+ "cannot be followed by a \"within\".\n");
									System.exit(1);
								}
							}
							
							else
							{
								System.out.print("\nERROR: `do' "
										+ "must be followed by a capability.\n");
								System.exit(1);
							}
						}
						
						else
						{
							System.out.print("\nERROR: `do' "
									+ "must be followed by a capability.\n");
							System.exit(1);
						}
								
						// b1 starts with empty lists, so without token 21 block2 still gets a
						// Body, holding one empty sequence.
						b1 = new Body();
						b1.childAmb = new Vector();
						b1.process = new Vector();
						b1.abs = new Vector();
								
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							case 21:
								jj_consume_token(21);
								b1 = basic_process(p,env);
								break;
								
							default:
								jj_la1[17] = jj_gen;
								break;
						}
						
						c = new Capability(Enum.within);
						
						if (labelled)
							c.labelName = t.image;
						
						c.env = env;
						c.name = new String(t2.image);
						// The name is copied from the token image, and firstTime is set to true on
						// each parsed within.
						c.firstTime = true;
						
						// Unlike the other compound rules, within always wraps its whole body as
						// one sequence, with no flattening, so block1.process and block2.process
						// each hold exactly one Vector.
						list = body.process;
						body.process = new Vector();
						body.process.addElement(list);
						
						c.block1 = body;
						list = b1.process;
						b1.process = new Vector();
						b1.process.addElement(list);
						
						c.block2 = b1;	
						b.process.addElement(c);
						return b;

					// Let binds the names from list_paramLET in a copy of env, each inserted at
					// index 0, so x and y give [y, x, ...env]. The EntryLET list, expressions
					// included, is kept in param.
					case 54:
						jj_consume_token(54);
						list = list_paramLET(env);
						env0 = new Env();
						env0.addAll(env);

						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								ei = new EnvItem();
								ei.name = ((EntryLET) list.elementAt(i)).name;
								ei.value = new String(ei.name);
								env0.add(0, ei);
							}
						}

						c = new Capability(Enum.let);
						c.param = list;
						c.env = env0;
						
						if (labelled)
							c.labelName = t.image;

						// The body follows token 24, the same kind that starts an in capability.
						// It is parsed in the extended env and normalized with block flattening,
						// as in a restriction.
						jj_consume_token(24);
						nb = basic_process(p,env0);

						if (nb.process.size() != 0)
						{
							if (nb.process.elementAt(0) instanceof Ambient)
							{
								p1 = (Ambient) nb.process.remove(0);
								nb.childAmb.addElement(p1);
							}
							
							else if (nb.process.elementAt(0) instanceof Abstraction) {
								abs = (Abstraction) nb.process.remove(0);
								nb.abs.addElement(abs);
							}
							
							else 
							{
								c1 = (Capability) nb.process.elementAt(0);
								
								if (c1.capType == Enum.block) {
									if (c1.labelName != null) {
										for (int i = 0; i < c1.block1.childAmb.size(); i++)
										{
											p1 = (Ambient) c1.block1.childAmb.elementAt(i);
											p1.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.abs.size(); i++) {
											abs = (Abstraction) c1.block1.abs
													.elementAt(i);
											abs.labelName = c1.labelName;
										}
										for (int i = 0; i < c1.block1.process.size();
											 i++) {
											((Capability) ((Vector) c1.block1
													.process.elementAt(i))
													.elementAt(0)).labelName = c1.labelName;
										}
									}
									nb.childAmb.addAll(c1.block1.childAmb);
									nb.abs.addAll(c1.block1.abs);
									nb.process = new Vector();
									nb.process.addAll(c1.block1.process);
								}
								else
								{
									v = nb.process;
									nb.process = new Vector();
									nb.process.addElement(v);
								}
							}
						}
						c.block1 = nb;
						b.process.addElement(c);
						return b;
					
					// An if construct: one or more guarded branches, each made of token 4, a
					// condition, token 5 and a basic process. An optional else follows token 21,
					// and token 74 closes the construct. Each branch gets the same checks as a
					// single guard.
					case 73:
						jj_consume_token(73);
						c = new Capability(Enum.iffi);
						c.env = env;
						// block2 starts as a new Body and is replaced only when an else with a
						// non-empty process is parsed.
						c.block2 = new Body();
						
						if (labelled)
							c.labelName = t.image;
						
						while (true)
						{
							jj_consume_token(4);
							ce = cont_exp(env);
							jj_consume_token(5);
							body = basic_process(p, env);
		
							if (body.process.size() != 0)
							{
								if (body.process.elementAt(0) instanceof Capability)
								{
									c1 = (Capability) body.process.elementAt(0);
						
									if (c1.capType == Enum.block)
									{
										System.out.print("\nERROR: a" + " guard cannot be followed by a \"{\".\n");
										System.exit(1);
									}
									
									else if (c1.capType == Enum.iffi)
									{
										System.out.print("\nERROR: a" + " guard cannot be followed by a \"if\".\n");
										System.exit(1);
									}

									else if (c1.capType == Enum.asert) 
									{
											System.out.print("\nERROR: a"
													+ " guard cannot be followed by a"
													+ " \"assert\".\n");
											System.exit(1);
									}
									
									else if (c1.cond != null)
									{
										System.out.print("\nERROR: cascading" + " guards not allowed.\n");
										System.exit(1);
									}

									else 
									{
										c1.cond = ce;
										// The branch's whole sequence is added as one element, so
										// b.process ends up holding one sequence per branch, in
										// source order.
										b.process.add(body.process);
									}
								}
								else
								{
									System.out.print("\nERROR: a"
											+ " guard must be followed by a capability.\n");
									System.exit(1);
								}
							}
							
							else
							{
								System.out.print("\nERROR: a" + " guard must be followed by a capability.\n");
								System.exit(1);
							}

							// Another token 4 starts the next branch; otherwise the loop ends with
							// the return below.
							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
							{
								case 4:
									continue;
									
								default:
									jj_la1[24] = jj_gen;
									break;
							}

							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 21:
								jj_consume_token(21);
								nb = process(p,env);
								
								// An else whose process is empty in all three lists, as with the
								// nil case alone, is rejected with exit status 1.
								if (nb.process.size() == 0 && nb.childAmb.size() == 0
										&& nb.abs.size() == 0) 
								{
										System.out.print("\nERROR: 'else' "
												+ " cannot be followed by the nil process 0.\n");
										System.exit(1);
								}
								else
									c.block2 = nb;
								break;
								
							default:
								jj_la1[25] = jj_gen;
								break;
							}

							jj_consume_token(74);
							// The Body of branches becomes block1, and b is rebuilt to hold only
							// the if capability, so the caller receives [c] followed by any
							// continuation.
							c.block1 = b;
							b = new Body();
							b.childAmb = new Vector();
							b.process = new Vector();
							b.abs = new Vector();
							
							b.process.addElement(c);
							
							switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 17:
								jj_consume_token(17);
								// A continuation is allowed only when both parts are simple. If
								// either part contains a block, as containBlock reports, or the
								// else has more than one entry in process, then a non-empty
								// continuation is an error. An empty continuation still passes,
								// because the check also requires nb to have an entry.
								warning = (c.block1.containBlock() || c.block2.containBlock() || 
										c.block2.process.size() > 1);
								nb = basic_process(p,env);

								if (warning && (nb.childAmb.size()>0  
										|| nb.abs.size() > 0 || nb.process.size() > 0 ))
								{
									System.out.print("\nERROR: 'if_else_fi' contains " +
											"the parallel ccomposition '|' or an" +
											" ambient, so cannot have a continuation.\n");
									System.exit(1);
								}					

								b.childAmb.addAll(nb.childAmb);
								b.process.addAll(nb.process);
								b.abs.addAll(nb.abs);
								break;
								
							default:
								jj_la1[26] = jj_gen;
								break;
							}
							return b;
						}//end-while-loop

					// A leading NAME or NUMBER is resolved by the next token. Token 1 makes a call
					// of that name, 9 opens an ambient closed by 10, and 39, 40 or 41 give the
					// located communication kinds, which keep the leading token in loc.
					case NUMBER:
					case NAME:
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case NUMBER:
								t1 = jj_consume_token(NUMBER);
								break;
								
							case NAME:
								t1 = jj_consume_token(NAME);
								break;
								
							default:
								jj_la1[18] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 1:
								jj_consume_token(1);
								list = list_param();
								jj_consume_token(2);
								c = new Capability(Enum.absCall);
								c.param = list;
								c.name = t1.image;
								c.capLoc = p.name;
								
								if (labelled)
									c.labelName = t.image;
								
								env0 = env;
								c.env = env;
								b.process.addElement(c);
								break;

							// The new ambient shares its parent's env object rather than a copy.
							// Its body is parsed with p1 as container, so nested abstractions and
							// calls record p1's name. The rule returns at once, so an ambient
							// never takes a token-17 continuation.
							case 9:
								jj_consume_token(9);
								p1 = new Ambient(t1.image);
								p1.parent = p;
								p1.env = env;
								
								if (labelled)
									p1.labelName = t.image;
								
								// an ambient name not yet known is registered globally
								if (!env.existsName(t1.image) && !Ambient.ROOT.env.existsName(t1.image))
								{
									// The EnvItem maps the name to a copy of itself, with -1 as
									// the third constructor argument, and goes into the root env,
									// which later registration checks consult.
									ei = new EnvItem(t1.image, new String(t1.image), -1);
									Ambient.ROOT.env.addElement(ei);
									Ambient.globalNames.addElement(t1.image);
								}
								
								p1.body = process(p1, env);
								jj_consume_token(10);
								b.process.addElement(p1);
								return b;

							case 39:
								jj_consume_token(39);
								
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
									case 26:
										jj_consume_token(26);
										jj_consume_token(1);
										list = list_formal_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										// The located forms mirror the token-39, 40 and 41
										// capabilities above, with loc set to the leading NAME or
										// NUMBER; their call forms also record capLoc as p.name.
										c = new Capability(Enum.recvUpLoc);
										c.loc = t1.image;
										
										if (labelled)
											c.labelName = t.image;

										c.param = list;
										env0 = new Env();
										env0.addAll(env);

										if (list != null)
											for (int i = 0; i < list.size(); i++) {
												ei = new EnvItem();
												ei.name = (String) list.elementAt(i);
												ei.value = new String(ei.name);
												env0.add(0, ei);
											}
										c.env = env0;
										b.process.addElement(c);
										break;
										
									case 27:
										jj_consume_token(27);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										Ambient.nb_arg = (Ambient.nb_arg > list.size()
												? Ambient.nb_arg : list.size());
										c = new Capability(Enum.sendUpLoc);
										c.loc = t1.image;
										
										if (labelled)
											c.labelName = t.image;

										for (int i = 0; i < list.size(); i++) {
											try {
												Integer.parseInt(
														(String) list.elementAt(i));
											} catch (NumberFormatException e) {
												if (!env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
														&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
													Ambient.globalNames.addElement((String) list.elementAt(i));
											}
										}
										c.param = list;
										env0 = env;
										c.env = env;
										b.process.addElement(c);
										break;
										
									case NAME:
										t3 = jj_consume_token(NAME);
										jj_consume_token(1);
										list = list_param();
										jj_consume_token(2);
										c = new Capability(Enum.absUpLoc);
										c.loc = t1.image;
										c.capLoc = p.name;

										if (labelled)
											c.labelName = t.image;

										c.param = list;
										c.name = t3.image;
										env0 = env;
										c.env = env;
										b.process.addElement(c);
										break;
										
									default:
										jj_la1[19] = jj_gen;
										jj_consume_token(-1);
										throw new ParseException();
								}//end-inner-switch (jj_ntk == -1)
		
								break;
		
							case 40:
								jj_consume_token(40);
		
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
								case 26:
									jj_consume_token(26);
									jj_consume_token(1);
									list = list_formal_param();
									jj_consume_token(2);
									Ambient.nb_arg = (Ambient.nb_arg > list.size()
											? Ambient.nb_arg : list.size());
									c = new Capability(Enum.recvDownLoc);
									c.loc = t1.image;
									
									if (labelled)
										c.labelName = t.image;

									c.param = list;
									env0 = new Env();
									env0.addAll(env);

									if (list != null)
										for (int i = 0; i < list.size(); i++) {
											ei = new EnvItem();
											ei.name = (String) list.elementAt(i);
											ei.value = new String(ei.name);
											env0.add(0, ei);
										}
									c.env = env0;
									b.process.addElement(c);
									break;
									
								case 27:
									jj_consume_token(27);
									jj_consume_token(1);
									list = list_param();
									jj_consume_token(2);
									Ambient.nb_arg = (Ambient.nb_arg > list.size()
											? Ambient.nb_arg : list.size());
									c = new Capability(Enum.sendDownLoc);
									c.loc = t1.image;

									if (labelled)
										c.labelName = t.image;

									c.param = list;
									env0 = env;
									c.env = env;

									for (int i = 0; i < list.size(); i++) {
										try {
											Integer.parseInt(
													(String) list.elementAt(i));
										} catch (NumberFormatException e) {
											if (!env.existsName((String) list.elementAt(i))
													&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
													&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
												Ambient.globalNames.addElement((String) list.elementAt(i));
										}
									}
									b.process.addElement(c);
									break;
									
								case NAME:
									t3 = jj_consume_token(NAME);
									jj_consume_token(1);
									list = list_param();
									jj_consume_token(2);
									c = new Capability(Enum.absDownLoc);
									c.loc = t1.image;
									c.capLoc = p.name;
									
									if (labelled)
										c.labelName = t.image;

									c.param = list;
									c.name = t3.image;
									env0 = env;
									c.env = env;
									b.process.addElement(c);
									break;
									
								default:
									jj_la1[20] = jj_gen;
									jj_consume_token(-1);
									throw new ParseException();
								}//end-inner-switch (jj_ntk == -1)

								break;

							case 41:
								jj_consume_token(41);
		
								switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
								case 26:
									jj_consume_token(26);
									jj_consume_token(1);
									list = list_formal_param();
									jj_consume_token(2);
									Ambient.nb_arg = (Ambient.nb_arg > list.size()
											? Ambient.nb_arg : list.size());
									c = new Capability(Enum.recvSiblingLoc);
									c.loc = t1.image;
									
									if (labelled)
										c.labelName = t.image;

									c.param = list;
									env0 = new Env();
									env0.addAll(env);

									if (list != null)
										for (int i = 0; i < list.size(); i++) {
											ei = new EnvItem();
											ei.name = (String) list.elementAt(i);
											ei.value = new String(ei.name);
											env0.add(0, ei);
										}
									c.env = env0;
									b.process.addElement(c);
									break;
									
								case 27:
									jj_consume_token(27);
									jj_consume_token(1);
									list = list_param();
									jj_consume_token(2);
									Ambient.nb_arg = (Ambient.nb_arg > list.size()
											? Ambient.nb_arg : list.size());
									c = new Capability(Enum.sendSiblingLoc);
									c.loc = t1.image;
									
									if (labelled)
										c.labelName = t.image;

									for (int i = 0; i < list.size(); i++) {
										try {
											Integer.parseInt(
													(String) list.elementAt(i));
										} catch (NumberFormatException e) {
											if (!env.existsName((String) list.elementAt(i))
													&& !Ambient.ROOT.env.existsName((String) list.elementAt(i))
													&& !Ambient.ROOT.existGlobal((String) list.elementAt(i)))
												Ambient.globalNames.addElement((String) list.elementAt(i));
										}
									}
									c.param = list;
									env0 = env;
									c.env = env;
									b.process.addElement(c);
									break;
									
								case NAME:
									t3 = jj_consume_token(NAME);
									jj_consume_token(1);
									list = list_param();
									jj_consume_token(2);
									c = new Capability(Enum.absSiblingLoc);
									c.loc = t1.image;
									c.capLoc = p.name;
									
									if (labelled)
										c.labelName = t.image;

									c.param = list;
									c.name = t3.image;
									env0 = env;
									c.env = env;
									b.process.addElement(c);
									break;
									
								default:
									jj_la1[21] = jj_gen;
									jj_consume_token(-1);
									throw new ParseException();
								}//end-inner-switch (jj_ntk == -1)

								break;
								
							default:
								jj_la1[22] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}//end-outer-switch (jj_ntk == -1)

						// Same continuation rule as for simple capabilities; env0 carries the
						// binders of a located receive into the continuation.
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							case 17:
								jj_consume_token(17);
								nb = basic_process(p,env0);
								b.childAmb.addAll(nb.childAmb);
								b.process.addAll(nb.process);
								b.abs.addAll(nb.abs);
								break;

							default:
								jj_la1[23] = jj_gen;
								break;
						}
						
						return b;

					default:
						jj_la1[32] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}//end-outer-switch (jj_ntk == -1)
				return b;

			// Token 16 alone is the nil case: the Body comes back with all three lists empty,
			// which callers detect through process.size() == 0.
			case 16:	
				jj_consume_token(16);
				return b;
				
			default:
				jj_la1[33] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}
	}

	/**
	 * A context expression is a factor, optionally followed by token 32 (and) or token 33 (or) and
	 * another cont_exp. Both operators share one level and nest to the right, so a 32 b 33 c
	 * becomes and(a, or(b, c)). A binary node's notFlag is true when either side's is, and misc
	 * keeps the operator's token image.
	 */
	public static final ContExp cont_exp(Env env) throws ParseException {
		ContExp left, right, n;
		Token t1;

		left = factor(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 32:
			case 33:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 32:
						t1 = jj_consume_token(32);
						right = cont_exp(env);
						n = new ContExp(Enum.and);
						n.misc = t1.image;
						n.left = left;
						n.right = right;
						n.notFlag = left.notFlag || right.notFlag;
						n.env = env;
						break;
						
					case 33:
						t1 = jj_consume_token(33);
						right = cont_exp(env);
						n = new ContExp(Enum.or);
						n.misc = t1.image;
						n.left = left;
						n.right = right;
						n.notFlag = left.notFlag || right.notFlag;
						n.env = env;
						break;
						
					default:
						jj_la1[34] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				break;
			default:
				jj_la1[35] = jj_gen;
				break;
		}
		// Without an operator the factor is returned as is, with no wrapper node.
		return n;
	}

	/**
	 * Token 1 brackets a nested expression. Context-expression atoms go to simple_cont_exp, which
	 * may build a parallel composition, and tokens 30 and 36 negate. A negation's operand is
	 * either bracketed or a single basic_cont_exp, so a negation never covers an unbracketed
	 * parallel composition.
	 */
	public static final ContExp factor(Env env) throws ParseException {
		ContExp left;
		Token t1;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 1:
				jj_consume_token(1);
				left = cont_exp(env);
				jj_consume_token(2);
				break;

			case 16:
			case 29:
			case 34:
			case 35:
			case 37:
			case 38:
			case NUMBER:
			case NAME:
				left = simple_cont_exp(env);
				break;
				
			case 30:
			case 36:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 30:
						t1 = jj_consume_token(30);
						break;
						
					case 36:
						t1 = jj_consume_token(36);
						break;
						
					default:
						jj_la1[36] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 1:
						jj_consume_token(1);
						left = cont_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case NUMBER:
					case NAME:
						left = basic_cont_exp(env);
						break;
						
					default:
						jj_la1[37] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}

				// Both negation tokens build the same enot node; misc keeps which one was written.
				ContExp n = new ContExp(Enum.enot);
				n.left = left;
				n.notFlag = left.notFlag;
				
				// Negating an ambient, next, somewhere, par or hole node sets notFlag even when
				// the operand's own flag is false. The and, or, next, somewhere and ambient
				// builders then carry the flag upward.
				if (left.cExpType == Enum.ambient || 
						left.cExpType == Enum.next || 
						left.cExpType == Enum.somewhere || 
						left.cExpType == Enum.par ||
						left.cExpType == Enum.hole)
					n.notFlag = true;
				
				n.env = env;
				n.misc = t1.image;

				return n;
				
			default:
				jj_la1[38] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}
		return left;
	}

	/**
	 * Collects basic expressions joined by token 31 into the parallel list of a par node; the
	 * right part's list is appended, so a 31 b 31 c gives one list of three. A par node is built
	 * even for a single element, and its notFlag starts as that element's.
	 */
	public static final ContExp simple_cont_exp(Env env) throws ParseException {
		ContExp n, n1, n2, last;

		n = new ContExp(Enum.par);
		n.parallel = new Vector();
		n.env = env;
		
		n1 = basic_cont_exp(env);
		n.parallel.addElement(n1);
		n.notFlag = n1.notFlag;
		
		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 31:
				jj_consume_token(31);
				
				// A definition call on the left of token 31 ends the program with status 1.
				if (n1.cExpType == Enum.defCall)
				{
					System.out.print("\nERROR: Definition \"" + n1.lname + "\" cannot be composed in parallel.\n");
					System.exit(1);
				}
				
				// After the recursive call, the last element of the right part's parallel list is
				// checked the same way.
				n2 = simple_cont_exp(env);
				last = (ContExp) n2.parallel.elementAt(n2.parallel.size() - 1);
				
				if (last.cExpType == Enum.defCall)
				{
					System.out.print("\nERROR: Definition \"" + last.lname + "\" cannot be composed in parallel.\n");
					System.exit(1);
					break;
				}
				
				n.parallel.addAll(n2.parallel);
				// The combined flag ORs the left element's flag, the last right element's flag and
				// the right part's own flag.
				n.notFlag = n1.notFlag || last.notFlag || n2.notFlag;
				break;
				
			default:
				jj_la1[39] = jj_gen;
				break;
		}
		// Callers receive whatever cleanCE returns for the node built here.
		return n.cleanCE();
	}

	/**
	 * Atoms of context expressions. Tokens 16, 29, 34 and 35 give the nil, hole, true and false
	 * leaves, while 37 and 38 wrap a bracketed or basic operand as next or somewhere. A leading
	 * NAME or NUMBER is followed by token 1 for a definition call, by 4, 5, 6, 7, 8, 13 or 14 and
	 * a value for the comparisons, or by 9 for an ambient pattern closed by token 10.
	 */
	public static final ContExp basic_cont_exp(Env env) throws ParseException
	{
		ContExp n, n1;
		String sign = "";
		Token t1, t2, t3;
		Vector list;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 16:
				jj_consume_token(16);
				n = new ContExp(Enum.nil);
				n.env = env;
				return n;
				
			case 29:
				jj_consume_token(29);
				n = new ContExp(Enum.hole);
				n.env = env;
				return n;
				
			case 34:
				jj_consume_token(34);
				n = new ContExp(Enum.etrue);
				n.env = env;
				return n;
				
			case 35:
				jj_consume_token(35);
				n = new ContExp(Enum.efalse);
				n.env = env;
				return n;
				
			case 37:
				jj_consume_token(37);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 1:
						jj_consume_token(1);
						n1 = cont_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case NUMBER:
					case NAME:
						n1 = basic_cont_exp(env);
						break;
						
					default:
						jj_la1[40] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				// next and somewhere keep their operand in left and copy its notFlag.
				n = new ContExp(Enum.next);
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				return n;
				
			case 38:
				jj_consume_token(38);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						jj_consume_token(1);
						n1 = cont_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case NUMBER:
					case NAME:
						n1 = basic_cont_exp(env);
						break;
						
					default:
						jj_la1[41] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				n = new ContExp(Enum.somewhere);
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				return n;
				
			case NUMBER:
			case NAME:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 16:
						t1 = jj_consume_token(16);
						break;
					case NUMBER:
						t1 = jj_consume_token(NUMBER);
						break;
					case NAME:
						t1 = jj_consume_token(NAME);
						break;
					default:
						jj_la1[42] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) 
				{
					case 1:
						jj_consume_token(1);
						list = list_param();
						jj_consume_token(2);
						// The call's arguments are read with list_param, so they are strings:
						// numbers keep their images and negatives get a leading '-'.
						n = new ContExp(Enum.defCall);
						n.lname = t1.image;
						n.param = list;
						n.env = env;
						return n;
						
					// The right-hand value may be token 16, a NUMBER, a NAME, or a NUMBER after
					// token 57 stored with a leading '-', so image 3 after 57 gives rname -3. sign
					// is local and starts empty, and each call takes at most one of these
					// branches, so one comparison's sign cannot reach another.
					case 4:
						jj_consume_token(4);

						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
							default:
								jj_la1[46] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.lt);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						return n;
						
					case 5:
						jj_consume_token(5);

						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
							default:
								jj_la1[48] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.gt);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						return n;

					case 6:
						jj_consume_token(6);

						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
							default:
								jj_la1[47] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.le);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						return n;

					case 7:
						jj_consume_token(7);

						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
							default:
								jj_la1[49] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.ge);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						return n;

					// Tokens 8 and 13 both build a match node; misc keeps which one was written,
					// as its image.
					case 8:
					case 13:
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							case 8:
								t3 = jj_consume_token(8);
								break;
						  
							case 13:
								t3 = jj_consume_token(13);
								break;
								  
							default:
								jj_la1[43]  = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
					
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							case 16:
								t2 = jj_consume_token(16);
								break;
								
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
								
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
								
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
									
							default:
								jj_la1[44] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.match);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						n.misc = t3.image;
						return n;
						
					// An ambient pattern keeps the name in lname and the inner pattern, parsed as
					// a full cont_exp, in left, and copies the inner notFlag.
					case 9:
						jj_consume_token(9);
						n1 = cont_exp(env);
						jj_consume_token(10);
						n = new ContExp(Enum.ambient);
						n.left = n1;
						n.notFlag = n1.notFlag;
						n.lname = t1.image;
						n.env = env;
						return n;

					case 14:
						jj_consume_token(14);

						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
							case 16:
								t2 = jj_consume_token(16);
								break;
							case 57:
								jj_consume_token(57);
								sign = "-";
								t2 = jj_consume_token(NUMBER);
								break;
							case NUMBER:
								t2 = jj_consume_token(NUMBER);
								break;
							case NAME:
								t2 = jj_consume_token(NAME);
								break;
							default:
								jj_la1[45] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
						}
						
						n = new ContExp(Enum.not_match);
						n.lname = t1.image;
						n.rname = sign + t2.image;
						n.env = env;
						return n;
						
					default:
						jj_la1[50] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}//end-inner-switch (jj_ntk == -1)

			default:
				jj_la1[51] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}
	}

	/**
	 * Arithmetic for let bindings: terms joined by token 56 (plus) or 57 (minus), nested to the
	 * right, so a 57 b 57 c builds minus(a, minus(b, c)). Without an operator the term is returned
	 * alone.
	 */
	public static final ArithExp arith_exp(Env env) throws ParseException {
		ArithExp left, right, n;

		left = aTerm(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 56:
			case 57:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 56:
						jj_consume_token(56);
						right = arith_exp(env);
						n = new ArithExp(Enum.plus);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					case 57:
						jj_consume_token(57);
						right = arith_exp(env);
						n = new ArithExp(Enum.minus);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					default:
						jj_la1[52] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				break;
			default:
				jj_la1[53] = jj_gen;
		}
		return n;
	}

	/**
	 * Tokens 58, 59, 60 and 70 give mult, mod, expo and div, all on one level and nested to the
	 * right. Because aTerm sits below arith_exp, a 56 b 58 c builds plus(a, mult(b, c)).
	 */
	public static final ArithExp aTerm(Env env) throws ParseException {
		ArithExp n, left, right;

		left = aFactor(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 58:
			case 59:
			case 60:
			case 70:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 58:
						jj_consume_token(58);
						right = aTerm(env);
						n = new ArithExp(Enum.mult);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					case 59:
						jj_consume_token(59);
						right = aTerm(env);
						n = new ArithExp(Enum.mod);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					case 60:
						jj_consume_token(60);
						right = aTerm(env);
						n = new ArithExp(Enum.expo);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					case 70:
						jj_consume_token(70);
						right = aTerm(env);
						n = new ArithExp(Enum.div);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
					default:
						jj_la1[54] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}//end-inner-switch (jj_ntk == -1)
				break;
			default:
				jj_la1[55] = jj_gen;
		}
		return n;
	}

	/**
	 * A NAME, NUMBER or token 16 becomes a name leaf whose lname is the token image; numbers are
	 * not converted here, so the leaf keeps the string.
	 */
	public static final ArithExp aFactor(Env env) throws ParseException {
		ArithExp n, left;
		Token t1;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 1:
				jj_consume_token(1);
				left = arith_exp(env);
				jj_consume_token(2);
				break;
				
			// Token 57 before a factor builds a uminus node over it, so two 57 tokens give
			// uminus(uminus(x)).
			case 57:
				jj_consume_token(57);
				left = aFactor(env);
				n = new ArithExp(Enum.uminus);
				n.left = left;
				n.env = env;
				return n;

			case 16:
			case NUMBER:
			case NAME:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
					case 16:
						t1 = jj_consume_token(16);
						break;
					case NUMBER:
						t1 = jj_consume_token(NUMBER);
						break;
					case NAME:
						t1 = jj_consume_token(NAME);
						break;
					default:
						jj_la1[56] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}	//end-inner-switch (jj_ntk == -1)

				n = new ArithExp(Enum.name);
				n.lname = t1.image;
				n.env = env;
				return n;
				
			default:
				jj_la1[57] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}//end-outer-switch
		return left;
	}

	/////////////LTL //////////////////////////
	public static final ContExp ltl_exp(Env env) throws ParseException {
		ContExp left, right, n;
		Token t1;

		left = ltl_factor(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
		case 32:
		case 33:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 32:
				t1 = jj_consume_token(32);
				right = ltl_exp(env);
				n = new ContExp(Enum.and);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;

				break;
			case 33:
				t1 = jj_consume_token(33);
				right = ltl_exp(env);
				n = new ContExp(Enum.or);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;

				break;
			case 65:
				t1 = jj_consume_token(65);
				right = ltl_exp(env);
				n = new ContExp(Enum.until);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;
				break;
			case 66:
				t1 = jj_consume_token(66);
				right = ltl_exp(env);
				n = new ContExp(Enum.wuntil);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;
				break;
			case 67:
				t1 = jj_consume_token(67);
				right = ltl_exp(env);
				n = new ContExp(Enum.release);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;
				break;
			case 68:
				t1 = jj_consume_token(68);
				right = ltl_exp(env);
				n = new ContExp(Enum.implies);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;
				break;
			case 69:
				t1 = jj_consume_token(69);
				right = ltl_exp(env);
				n = new ContExp(Enum.equivalent);
				n.misc = t1.image;
				n.left = left;
				n.right = right;
				n.notFlag = left.notFlag || right.notFlag;
				n.env = env;
				break;
			default:
				jj_la1[58] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}//end-inner-switch (jj_ntk == -1)
			break;
		default:
			jj_la1[59] = jj_gen;
		}//end-outer-switch (jj_ntk == -1)

		return n;
	}

	/**
	 * A negation here may cover a bracketed formula or a basic LTL formula. Unlike factor, it does
	 * not force notFlag on for particular operand kinds: the flag is only copied.
	 */
	public static final ContExp ltl_factor(Env env) throws ParseException {
		ContExp left;
		Token t1;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
		case 1:
		case 16:
		case 29:
		case 34:
		case 35:
		case 37:
		case 38:
		case 62:
		case 63:
		case 64:
		case 79:
		case 80:
		case NUMBER:
		case NAME:
			left = basic_ltl_exp(env);
			break;
		case 30:
		case 36:
			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 30:
				t1 = jj_consume_token(30);
				break;
			case 36:
				t1 = jj_consume_token(36);
				break;
			default:
				jj_la1[60] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}

			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 1:
				jj_consume_token(1);
				left = ltl_exp(env);
				jj_consume_token(2);
				break;
			case 16:
			case 29:
			case 34:
			case 35:
			case 37:
			case 38:
			case 62:
			case 63:
			case 64:
			case 79:
			case 80:
			case NUMBER:
			case NAME:
				 left = basic_ltl_exp(env);
				break;
			default:
				jj_la1[61] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}//end-inner-switch (jj_ntk == -1)
			// Both negation tokens build the same enot node, with the token image kept in misc.
			ContExp n = new ContExp(Enum.enot);
			n.left = left;
			n.notFlag = left.notFlag;
			n.env = env;
			n.misc = t1.image;
			return n;
		default:
				jj_la1[62] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}//end-outer-switch (jj_ntk == -1)
		return left;
	  }

	/**
	 * Context-expression atoms are reused through basic_cont_exp, so comparisons and ambient
	 * patterns can appear in formulas. Tokens 62, 63 and 64 build tnext, always and eventually,
	 * and token 80 builds post, each over a bracketed formula or another basic one. Token 79 reads
	 * a STRING in brackets for a trace node.
	 */
	public static final ContExp basic_ltl_exp(Env env) throws ParseException
	{
		ContExp n, n1;
		Token t1, t2;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			// A bracketed formula is returned as its inner node, with no wrapper and no change to
			// its notFlag.
			case 1:
				jj_consume_token(1);
				n1 = ltl_exp(env);
				jj_consume_token(2);
				
				return n1;
				
			case 16:
			case 29:
			case 34:
			case 35:
			case 37:
			case 38:
			case NUMBER:
			case NAME:
				n = basic_cont_exp(env);
				break;

			case 62:
				t1 = jj_consume_token(62);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						jj_consume_token(1);
						n1 = ltl_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case 62:
					case 63:
					case 64:
					case 79:
					case 80:
					case NUMBER:
					case NAME:
						n1 = basic_ltl_exp(env);
						break;
					default:
						jj_la1[66] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				n = new ContExp(Enum.tnext);
				n.misc = t1.image;
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				
				return n;
				
			case 63:
				t1 = jj_consume_token(63);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						jj_consume_token(1);
						n1 = ltl_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case 62:
					case 63:
					case 64:
					case 79:
					case 80:
					case NUMBER:
					case NAME:
						n1 = basic_ltl_exp(env);
						break;
					default:
						jj_la1[64] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				n = new ContExp(Enum.always);
				n.misc = t1.image;
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				
				return n;
				
			case 64:
				t1 = jj_consume_token(64);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						jj_consume_token(1);
						n1 = ltl_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case 62:
					case 63:
					case 64:
					case 79:
					case 80:
					case NUMBER:
					case NAME:
						n1 = basic_ltl_exp(env);
						break;
					default:
						jj_la1[65] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				n = new ContExp(Enum.eventually);
				n.misc = t1.image;
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				
				return n;

			case 79:
				jj_consume_token(79);
				jj_consume_token(1);
				t2 = jj_consume_token(STRING);
				jj_consume_token(2);
				// For a token image of four characters, lname keeps the middle two.
				n = new ContExp(Enum.trace);
				n.env = env;
				// the token image without its first and last character
				n.lname = t2.image.substring(1, t2.image.length() - 1);
				return n;

			case 80:
				jj_consume_token(80);
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						jj_consume_token(1);
						n1 = ltl_exp(env);
						jj_consume_token(2);
						break;
						
					case 16:
					case 29:
					case 34:
					case 35:
					case 37:
					case 38:
					case 62:
					case 63:
					case 64:
					case 79:
					case 80:
					case NUMBER:
					case NAME:
						n1 = basic_ltl_exp(env);
						break;
					default:
						jj_la1[63] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				n = new ContExp(Enum.post);
				n.left = n1;
				n.notFlag = n1.notFlag;
				n.env = env;
				
				return n;
				
			default:
				jj_la1[67] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}
		
		return n;
	}

////////////////////////////////////////// handle arithmetic expressions of LTL
	public static final ArithExp ltl_arith_exp(Env env) throws ParseException {
		// Same shape as arith_exp, but built over ltl_aTerm and ltl_aFactor, so the groupings
		// match: a 57 b 57 c builds minus(a, minus(b, c)).
		ArithExp left, right, n;

		left = ltl_aTerm(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
		case 56:
		case 57:
			switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
			case 56:
				jj_consume_token(56);
				right = ltl_arith_exp(env);
				n = new ArithExp(Enum.plus);
				n.left = left;
				n.right = right;
				n.env = env;
				break;
			case 57:
				jj_consume_token(57);
				right = ltl_arith_exp(env);
				n = new ArithExp(Enum.minus);
				n.left = left;
				n.right = right;
				n.env = env;
				break;
			default:
				jj_la1[68] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			break;
		default:
			jj_la1[69] = jj_gen;
		}
		return n;
	}

	public static final ArithExp ltl_aTerm(Env env) throws ParseException {
		ArithExp n, left, right;

		// Mirrors aTerm with ltl_aFactor operands, so calls with argument lists may appear as
		// factors.
		left = ltl_aFactor(env);
		n = left;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 58:
			case 59:
			case 60:
			case 70:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 58:
						jj_consume_token(58);
						right = ltl_aTerm(env);
						n = new ArithExp(Enum.mult);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
						
					case 59:
						jj_consume_token(59);
						right = ltl_aTerm(env);
						n = new ArithExp(Enum.mod);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
						
					case 60:
						jj_consume_token(60);
						right = ltl_aTerm(env);
						n = new ArithExp(Enum.expo);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
						
					case 70:
						jj_consume_token(70);
						right = ltl_aTerm(env);
						n = new ArithExp(Enum.div);
						n.left = left;
						n.right = right;
						n.env = env;
						break;
						
					default:
						jj_la1[70] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}//end-inner-switch (jj_ntk == -1)
				
				break;
				
			default:
				jj_la1[71] = jj_gen;
		}//end-outer-switch (jj_ntk == -1)

		return n;
	}

	/**
	 * Differs from aFactor only after a NAME, NUMBER or token 16. A following token 1 turns that
	 * leaf into a name_ltl call, whose arguments are full ltl_arith_exp trees separated by token
	 * 3. Without token 1, a plain name leaf is returned.
	 */
	public static final ArithExp ltl_aFactor(Env env) throws ParseException {
		ArithExp n, left;
		Token t1;
		ArithExp ae;

		switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
		{
			case 1:
				jj_consume_token(1);
				left = ltl_arith_exp(env);
				jj_consume_token(2);
				break;
				
			case 57:
				jj_consume_token(57);
				left = ltl_aFactor(env);
				n = new ArithExp(Enum.uminus);
				n.left = left;
				n.env = env;
				return n;

			case 16:
			case NUMBER:
			case NAME:
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 16:
						t1 = jj_consume_token(16);
						break;
						
					case NUMBER:
						t1 = jj_consume_token(NUMBER);
						break;
						
					case NAME:
						t1 = jj_consume_token(NAME);
						break;
						
					default:
						jj_la1[72] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
				}
				
				switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
				{
					case 1:
						// call with an argument list
						jj_consume_token(1);
						// The call node is created before its arguments are read. An empty
						// argument list, token 1 then token 2, leaves param as the ArithExp
						// constructor set it, because it is assigned only when a first argument
						// exists.
						ae = new ArithExp(Enum.name_ltl);
						switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk)
						{
							case 1:
							case 16:
							case 57:
							case NUMBER:
							case NAME:
								left = ltl_arith_exp(env);
								ae.param = new Vector();
								ae.param.addElement(left);

								// Each token 3 adds one more argument. On any other kind the
								// switch is left, token 2 is required, and the call node is
								// returned.
								while (true)
								{
									switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
									case 3:
										jj_consume_token(3);
										left = ltl_arith_exp(env);
										ae.param.addElement(left);
										continue;
									default:
										jj_la1[73] = jj_gen;
										break;
									}
									jj_consume_token(2);
									ae.lname = t1.image;
									ae.env = env;
									return ae;
								}//end-while
						default:
							jj_la1[74] = jj_gen;
						}
						
						jj_consume_token(2);
						ae.lname = t1.image;
						ae.env = env;
						return ae;
						
					default:
						jj_la1[75] = jj_gen;
						n = new ArithExp(Enum.name);
						n.lname = t1.image;
						n.env = env;
						return n;
				}//end-inner-switch (jj_ntk == -1)
				
			default:
				jj_la1[76] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
		}//end-outer-switch (jj_ntk == -1)
		return left;
	}

	/**
	 * Set by the first constructor call. Any later constructor call sees it and throws Error,
	 * because all parse state is static; ReInit reuses that state instead.
	 */
	private static boolean jj_initialized_once = false;
	/** Generated Token Manager. */
	public static CcaRVTokenManager token_source;
	/**
	 * Character stream over the input; ReInit(Reader) creates it when it is missing.
	 */
	static SimpleCharStream jj_input_stream;
	/** Current token. */
	public static Token token;
	/** Next token. */
	public static Token jj_nt;
	/**
	 * Kind of the next token, or -1 when it has not been peeked since the last consume. Every
	 * (jj_ntk == -1) ? jj_ntk() : jj_ntk test reads this cache, so a token is not fetched twice.
	 */
	private static int jj_ntk;
	/**
	 * Counts consumed tokens. A choice point stores the value current when it was passed without a
	 * match, so an entry equal to jj_gen marks a point skipped at the current position.
	 */
	private static int jj_gen;
	/**
	 * One slot per choice point, 77 in all, indexed as in the jj_la1[...] = jj_gen lines above; -1
	 * means the point was never recorded.
	 */
	private static final int[] jj_la1 = new int[77];
	/**
	 * Bit masks of the token kinds that would have matched at each choice point: bit j of
	 * jj_la1_0[i] stands for kind j, of jj_la1_1[i] for kind 32 + j, and of jj_la1_2[i] for kind
	 * 64 + j.
	 */
	private static int[] jj_la1_0;
	private static int[] jj_la1_1;
	private static int[] jj_la1_2;

	static {
		// Filled once when the class loads, before any parse can fail and read them.
		jj_la1_init_0();
		jj_la1_init_1();
		jj_la1_init_2();
	}

	private static void jj_la1_init_0() {
		jj_la1_0 = new int[] { 0, 294912, 0, 65536, 0, 294912, 8, 0, 65536, 8, 65536, 65536, 8, 0,
				Integer.MIN_VALUE, 0, 65536, 2097152, 0, 201326592, 201326592, 201326592, 514, 131072, 16,
				2097152, 131072, 201326592, 201326592, 201326592, 260046848, 131072, 1338509328, 1338574864, 0,
				0, 1073741824, 536936450, 1610678274, Integer.MIN_VALUE, 536936450, 536936450, 65536, 8448,
				65536, 65536, 65536, 65536, 65536, 65536, 25586, 536936448, 0, 0, 0, 0, 65536, 65538, 0, 0,
				1073741824, 536936450, 1610678274, 536936450, 536936450, 536936450, 536936450, 536936450, 0, 0,
				0, 0, 65536, 8, 65538, 2, 65538, };
	}

	private static void jj_la1_init_1() {
		jj_la1_1 = new int[] { 4096, 537018368, 98304, 0, 0, 537018368, 0, 0, 33554432, 0, 33554432,
				33554432, 0, 0, 0, 8388608, 0, 0, 0, 0, 0, 0, 896, 0, 0, 0, 0, 0, 0, 0, 1049472, 0, 5769088,
				14157696, 3, 3, 16, 108, 124, 0, 108, 108, 0, 0, 33554432, 33554432, 33554432, 33554432,
				33554432, 33554432, 0, 108, 50331648, 50331648, 469762048, 469762048, 0, 33554432, 3, 3, 16,
				-1073741716, -1073741700, -1073741716, -1073741716, -1073741716, -1073741716, -1073741716,
				50331648, 50331648, 469762048, 469762048, 0, 0, 33554432, 0, 33554432, };
	}

	private static void jj_la1_init_2() {
		jj_la1_2 = new int[] { 0, 8320, 0, 262144, 1048576, 8320, 0, 1048576, 1310720, 0, 1310720, 1310720,
				0, 1048576, 0, 0, 1048576, 0, 1310720, 1048576, 1048576, 1048576, 0, 0, 0, 0, 0, 1048576,
				1048576, 1048576, 4352, 0, 1315584, 1315584, 0, 0, 0, 1310720, 1310720, 0, 1310720, 1310720,
				1310720, 0, 1310720, 1310720, 1310720, 1310720, 1310720, 1310720, 0, 1310720, 0, 0, 64, 64,
				1310720, 1310720, 62, 62, 0, 1409025, 1409025, 1409025, 1409025, 1409025, 1409025, 1409025, 0,
				0, 64, 64, 1310720, 0, 1310720, 0, 1310720, };
	}

	/** Constructor with InputStream. */
	public CcaRV(InputStream stream) {
		// Delegates with a null encoding.
		this(stream, null);
	}

	/** Constructor with InputStream and supplied encoding */
	public CcaRV(InputStream stream, String encoding) {
		// Any second construction, through any of the three constructors, prints this message and
		// throws Error.
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser.  ");
			System.out
					.println("\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		// Line and column counting start at 1. An unsupported encoding name is rethrown as an
		// unchecked RuntimeException.
		try { jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
		token_source = new CcaRVTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		// Resetting every slot to -1 makes every choice point count as unrecorded, since jj_gen
		// starts at 0.
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/** Reinitialise. */
	public static void ReInit(InputStream stream) {
		ReInit(stream, null);
	}

	/** Reinitialise. */
	public static void ReInit(InputStream stream, String encoding) {
		// This overload uses the existing stream and token manager, as set up by a constructor;
		// the Reader variant below creates them when they are missing.
		try { jj_input_stream.ReInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/** Constructor. */
	public CcaRV(Reader stream) {
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser. ");
			System.out.println( "\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		jj_input_stream = new SimpleCharStream(stream, 1, 1);
		token_source = new CcaRVTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/** Reinitialise. */
	public static void ReInit(Reader stream) {
		// Builds the stream and token manager when no constructor has run yet; otherwise it
		// reinitialises the existing ones.
		if (jj_input_stream == null) {
			jj_input_stream = new SimpleCharStream(stream, 1, 1);
		} else {
			jj_input_stream.ReInit(stream, 1, 1);
		}
		if (token_source == null) {
			token_source = new CcaRVTokenManager(jj_input_stream);
		}

		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/** Constructor with generated Token Manager. */
	public CcaRV(CcaRVTokenManager tm) {
		if (jj_initialized_once) {
			System.out.println("ERROR: Second call to constructor of static parser. ");
			System.out
					.println("\t   You must either use ReInit() or set the JavaCC option STATIC to false");
			System.out.println("\t   during parser generation.");
			throw new Error();
		}
		jj_initialized_once = true;
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/** Reinitialise. */
	public void ReInit(CcaRVTokenManager tm) {
		// Swaps in another token manager and resets the lookahead and error state, leaving the
		// input stream field as it is.
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 77; i++) jj_la1[i] = -1;
	}

	/**
	 * Moves to the next token, reusing one already fetched by lookahead, and clears the jj_ntk
	 * cache. On a match jj_gen is incremented, so choice points recorded at the earlier position
	 * no longer count. On a mismatch the position is restored, the wanted kind is kept in jj_kind,
	 * and the exception is built. The default branches pass -1 so that this call fails and reports
	 * the error.
	 */
	private static Token jj_consume_token(int kind) throws ParseException {
		Token oldToken;
		if ((oldToken = token).next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		if (token.kind == kind) {
			jj_gen++;
			return token;
		}
		token = oldToken;
		jj_kind = kind;
		throw generateParseException();
	}

	/** Get the next Token. */
	public static final Token getNextToken() {
		// Advances one token with no kind check, and also increments jj_gen.
		if (token.next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		jj_gen++;
		return token;
	}

	/** Get the specific Token. */
	public static final Token getToken(int index) {
		// Looks index tokens ahead without moving: getToken(0) is the current token and
		// getToken(1) the next, with any token not yet read fetched and linked in.
		Token t = token;
		for (int i = 0; i < index; i++) {
			if (t.next != null) t = t.next;
			else t = t.next = token_source.getNextToken();
		}
		return t;
	}

	/**
	 * Peeks at the kind of the next token, fetching it from the token manager and linking it after
	 * the current token if needed. The kind is cached in the jj_ntk field, so repeated switches at
	 * one position do not fetch again.
	 */
	private static int jj_ntk()
	{
		if ((jj_nt=token.next) == null)
			return (jj_ntk = (token.next = token_source.getNextToken()).kind);
		else
			return (jj_ntk = jj_nt.kind);
	}

	/**
	 * Reused across calls and cleared at the start of each generateParseException.
	 */
	private static List<int[]> jj_expentries = new ArrayList<int[]>();
	private static int[] jj_expentry;
	/**
	 * The kind a failed jj_consume_token wanted, or -1 when none is pending;
	 * generateParseException uses it and resets it.
	 */
	private static int jj_kind = -1;
	private static boolean trace_enabled;

	/** Generate ParseException. */
	public static ParseException generateParseException() {
		// Builds the expected-token set for the error message: the kind jj_consume_token wanted,
		// plus every kind whose bit is set at a choice point recorded at the current jj_gen. For
		// example, if jj_la1[i] equals jj_gen and bit 3 of jj_la1_1[i] is set, kind 35 is listed.
		jj_expentries.clear();
		boolean[] la1tokens = new boolean[92];
		if (jj_kind >= 0) {
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}
		// Only choice points passed at this position count; entries from earlier positions hold
		// smaller jj_gen values.
		for (int i = 0; i < 77; i++) {
			if (jj_la1[i] == jj_gen) {
				for (int j = 0; j < 32; j++) {
					if ((jj_la1_0[i] & (1<<j)) != 0) {
						la1tokens[j] = true;
					}
					if ((jj_la1_1[i] & (1<<j)) != 0) {
						la1tokens[32+j] = true;
					}
					if ((jj_la1_2[i] & (1<<j)) != 0) {
						la1tokens[64+j] = true;
					}
				}
			}
		}
		// The flags are scanned in kind order, so the expected kinds are listed in ascending
		// order, each as a one-element sequence.
		for (int i = 0; i < 92; i++) {
			if (la1tokens[i]) {
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.add(jj_expentry);
			}
		}
		int[][] exptokseq = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++) {
			exptokseq[i] = jj_expentries.get(i);
		}
		// The exception carries the current token and tokenImage, from which its message is built.
		return new ParseException(token, exptokseq, tokenImage);
	}

	/** Trace enabled. */
	public static final boolean trace_enabled() {
		return trace_enabled;
	}

	/** Enable tracing. */
	public static final void enable_tracing() {
	}

	/** Disable tracing. */
	public static final void disable_tracing() {
	}
}
