package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * <code>Parser</code> parses the ACL source file into an array of <code>Command</code>
 * objects.
 * <p>
 * @see         ParseException
 */
@SuppressWarnings("unchecked")
public class Parser implements Tokens {
    
    
    /** The <code>Command</code> map. */
    private static class CommandMap extends HashMap {
		/**
		 * Keys must be lowercase, because lookups lowercase the source text. That makes keywords
		 * case-insensitive.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Adds the given command name and class to the <code>CommandMap</code>.
		 * 
		 * @param name The command name.
		 * @param commandClass The class of the command.
		 */
		void put(String name, Class commandClass) {
			try {
				// Stores the no-argument constructor. Any registered class without one fails class
				// initialization through the Error below.
				put(name, commandClass.getDeclaredConstructor());
			} catch (Exception e) {
				throw new Error(e);
			}
		}
	
		/**
		 * Returns the constructor of the given command.
		 * 
		 * @param token The command name.
		 * @return The constructor of the command class.
		 */
		Constructor get(Token token) {
			return (Constructor) get(token.text.toLowerCase());
		}
    }

    static final int PS_SEEKING    = 0;
    static final int PS_IDENTIFIER = 1;

	/**
	 * Several keywords map to the same class as aliases, for example break and exitloop.
	 */
	static CommandMap commandMap = new CommandMap();

    Scanner scan;
    AclInterface server;
    long parseTime;
    int parseState = PS_SEEKING;
    HashMap<String, Command> labels = new HashMap<String, Command>();
    static Logger log = Logger.getLogger("gov.velvetro.controls.tools.acl.Parser");
	ArrayList<Command> commands = new ArrayList<Command>();
	Context rootContext;
    ContextStack contextStack = new ContextStack();
    
    static {
	// the reserved keywords of the language
	commandMap.put("declare",      DeclareCommand.class);
	commandMap.put("loop",         LoopCommand.class);
	commandMap.put("endloop",      EndloopCommand.class);
	commandMap.put("wait",         WaitCommand.class);
	commandMap.put("read",         ReadCommand.class);
	commandMap.put("print",        PrintCommand.class);
	commandMap.put("while",        WhileCommand.class);
	commandMap.put("endwhile",     EndwhileCommand.class);
	commandMap.put("continue",     ContinueCommand.class);
	commandMap.put("if",           IfCommand.class);
	commandMap.put("elseif",       ElseifCommand.class);
	commandMap.put("else",         ElseCommand.class);
	commandMap.put("endif",        EndifCommand.class);
	commandMap.put("break",        BreakCommand.class);
	commandMap.put("exitloop",     BreakCommand.class);
	commandMap.put("goto",         GotoCommand.class);
	commandMap.put("gosub",        GosubCommand.class);
	commandMap.put("return",       ReturnCommand.class);
	commandMap.put("exit",         ExitCommand.class);
	commandMap.put("sleep",        SleepCommand.class);
	commandMap.put("on_error",     OnerrorCommand.class);
	commandMap.put("retry",        RetryCommand.class);
	commandMap.put("error_text",   ErrorTextCommand.class);
	commandMap.put("errhelp",      ErrorTextCommand.class);
	commandMap.put("error_help",   ErrorTextCommand.class);
	commandMap.put("ch13_message", Ch13MessageCommand.class);
	commandMap.put("ch13",         Ch13MessageCommand.class);
	commandMap.put("channel13",    Ch13MessageCommand.class);
	commandMap.put("mail",         MailCommand.class);
	commandMap.put("data_event",   DataEventCommand.class);
	commandMap.put("data_source",  DataSourceCommand.class);
	commandMap.put("source",       DataSourceCommand.class);	
	commandMap.put("resize",       ResizeCommand.class);
    }

    /**
     * Constructs a <code>Parser</code> using the given <code>Scanner</code>.
     * 
     * @param scan  The <code>Scanner</code> to be used.
     */
    public Parser(Scanner scan, AclInterface server) {
    	this.scan   = scan;
    	this.server = server;
    	NullCommand command = new NullCommand();
    	// The index is -1 because the root marker never occupies a slot in the command list.
    	command.commandIndex = -1;
    	command.context = command.rootContext = rootContext;
    	command.token = new Token("");
    	rootContext = new Context(command);
		// The root context stays at the bottom of the stack. parse0 compares the top with it to
		// detect unclosed blocks.
		contextStack.push(rootContext);
    }

    /**
     * Maps the given source form to its corresponding <code>Command</code> object.
     *
     * @param token  The <code>Token</code> representing the command in the source.
     * @return       The <code>Command</code> object of the given command.
     */
    private Command getCommand(Token token) {
    	Constructor constructor = commandMap.get(token);
		Command command = null;
		if (constructor != null) {
			try {
				command = (Command)constructor.newInstance();
				setCommandFields(command, token);
			} catch (Exception e) {
				e.printStackTrace();
				// An Error is not an Exception, so this escapes parse() instead of becoming an
				// "Internal error" ParseException.
				throw new Error("command instantion error: " + token);
			}
		}
        return command;
    }

	void setCommandFields(Command command, Token token) {
		command.token        = token;
		// The current list size is the slot this command gets when it is added after its own
		// parse, as long as nothing else is added in between.
		command.commandIndex = commands.size();
		// The command binds to whatever context is on top when it is created, before its own parse
		// can push a new one.
		command.context      = currentContext(); // associate with the current context
		command.rootContext  = rootContext;
		command.scan         = scan;
		command.server       = server;
		command.parser       = this;
		command.log          = Logger.getLogger(command.getClass().getName());
	}


	/**
     * Returns the label of the given name.  If the label cannot be found, null is returned.
     *
     * @param name  The name of the label
     * @return      The label referenced or null if no object can be found
     */
    public LabelCommand getLabel(String name) {
    	return (LabelCommand)labels.get(name);
    }
    
    private void logParseTime(long startTimer) {
		parseTime = System.currentTimeMillis() - startTimer;
		log.fine("Parse Time: " + parseTime + "ms");
    }

    /**
     * Starts the parse of the ACL source.  Invalid commands or commands without the correct
     * syntax as dictated by <code>Command.parse</code> will throw a <code>ParseException</code>.
     * This is also true if a <code>loop</code> command has no matching <code>endloop</code>, etc.
     * 
     * @return  An array of <code>Command</code> objects representing the source
     * @see     Command#parse
     */
    Command[] parse() throws ParseException {
	// The parse time is logged on success and on every failure path. Non-parse exceptions are
	// rewrapped with a null token.
	long startTimer = System.currentTimeMillis();
	try {
	    log.fine("Parsing...");
	    Command[] commands = parse0();
	    logParseTime(startTimer);
	    return commands;
	} catch (ParseException e) {
	    logParseTime(startTimer);
	    throw e;
	} catch (Exception e) {
	    logParseTime(startTimer);
	    throw new ParseException("Internal error", null, e);
	}
    }

	private Command[] parse0() throws ParseException, IOException {
		Command command;
		Token token;
		do {
			switch (parseState) {
			// In this state, a keyword identifier is parsed as a command right away. Any other
			// identifier moves to PS_IDENTIFIER without consuming it, so that the token after it
			// can be examined.
			case PS_SEEKING:
				switch (scan.lookAhead(1).type) {
				case 39: // identifier
					if ((command = getCommand(scan.lookAhead(1))) != null) {
						command.token = scan.nextToken();
						command.log.fine("parse: " + command);
						command.parse(this);
						commands.add(command);
					} else {
						parseState = PS_IDENTIFIER;
					}
					break;

				case 3: // newline
					scan.nextToken();
					break;

				default:
					token = scan.nextToken();
					throw new ParseException("Invalid lvalue '" + token.text + "'", token);
				}
				break;

			case PS_IDENTIFIER:
				// An identifier followed by a colon is a label. Anything else is parsed as an
				// assignment, starting from the same identifier.
				switch (scan.lookAhead(2).type) {
				case 13: // colon
					token = scan.nextToken(); // eat ident
					scan.nextToken(); // eat colon
					// Label names are matched by exact text and are case-sensitive, unlike
					// keywords. A duplicate is rejected and the message points at the first
					// definition.
					LabelCommand label = (LabelCommand) labels.get(token.text);
					if (label == null) {
						command = new LabelCommand();
						setCommandFields(command, token);
						command.parse(this);
						commands.add(command);
						labels.put(token.text, (LabelCommand) command);
						log.finer("LABEL: " + token.text + " " + token.line);
					} else {
						throw new ParseException("label '" + token.text + "' already defined on line " + label.token.line, token);
					}
					parseState = PS_SEEKING;
					break;
				default:
					command = new AssignmentCommand();
					// The token is null here; the assignment reads its own tokens in parse.
					setCommandFields(command, null);
					command.parse(this);
					commands.add(command);
					parseState = PS_SEEKING;
				}
				break;
			}
		} while (scan.lookAhead(1).type != 4); // end of file

		// A block left open at end of file is reported by the command that opened the innermost
		// unclosed context.
		if (contextStack.top() != rootContext) {
			throw  contextStack.top().command.generateContextParseException();
		}
		// finish parsing after we've discovered which commands are in the command list
		for (int i=0; i < commands.size(); i++) {
			commands.get(i).parseComplete(this);
		}
		return commands.toArray(new Command[commands.size()]);
	}

	public Context pushContext(Context context) {
		contextStack.push(context);
		return context;
	}

	public Context popContext() {
		return contextStack.pop();
	}

	public Context currentContext() {
		return contextStack.top();
	}
    

	/**
     * Reads the following variable specification from the token stream.  Assumes the next token
     * is a symbol identifier, optionally followed by an array index.
     *
     * @return  The specification for the variable
     */    
    public VariableSpec getVariableSpec() throws ParseException, IOException {
	VariableSpec varSpec = new VariableSpec();
	if (scan.lookAhead(1).type == 39) {
	    varSpec.varName = scan.nextToken();
	    // Token type 37 starts an index. The index expression stops at token type 38, and any
	    // other stop token means the closing bracket is missing.
	    if (scan.lookAhead(1).type == 37) {
		scan.nextToken();  // eat '['
		varSpec.arrayExp = new Expression(scan, 38);
		if (varSpec.arrayExp.getStopToken().type != 38) {
		    throw new ParseException("Missing closing array bracket", varSpec.arrayExp.getStopToken());
		}
	    }
	} else {
	    throw new ParseException("Expecting variable/symbol identifier", scan.lookAhead(1));
	}
	return varSpec;
    }

}
