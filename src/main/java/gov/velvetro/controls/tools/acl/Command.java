package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.tools.email.TextMessage;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Base for every ACL command. It holds the starting token, context links, the index in the command
 * list and the /output destination, and it dispatches qualifiers by reflection.
 */
abstract class Command implements Tokens {
    private String commandName = null;

    Token token; // The token that started this command.
    Context rootContext; // the context created to execute the command.
    Context context; // The contexts which this command created...
    Scanner scan; // The scanner which contains the tokens for the command.

    AclInterface server;

    Parser parser; // the parser which created the command, the parser
    // contains important info like the context stack.

    int commandIndex; // the index within the LinearCommandList of this
    // command.

    Hashtable<String, Method> qualifierMethods = new Hashtable<String, Method>();

    /*
     * Valid output types.
     */
    final static int STANDARD_OUTPUT = 0;
    final static int MAIL_OUTPUT = 1;
    final static int FILE_OUTPUT = 2;
    final static int BINARY_OUTPUT = 3;
    final static int VARIABLE_OUTPUT = 4;

    // Symbol and variable output.
    final static int SYMBOL_OUTPUT = 6;

    /**
     * Keys are the words accepted after /output. STANDARD_OUTPUT has no key, so it can only be the
     * default.
     */
    static HashMap<String, Integer> validOutputTypes = new HashMap<String, Integer>();
    static {
        validOutputTypes.put("mail", new Integer(MAIL_OUTPUT));
        validOutputTypes.put("file", new Integer(FILE_OUTPUT));
        validOutputTypes.put("binary", new Integer(BINARY_OUTPUT));
        validOutputTypes.put("variable", new Integer(VARIABLE_OUTPUT));
        validOutputTypes.put("symbol", new Integer(SYMBOL_OUTPUT));
    }
    int outputType = STANDARD_OUTPUT;
    Token outputSpec = null; // the output type token.
    Token outputDest = null; // email dest, filename, etc.

    Logger log = null;

    /*
     * Parse this command. This method is expected to issue parse errors if
     * parsing problems occur.
     */
    abstract void parse(Parser parser) throws ParseException, IOException, RemoteException;

    /*
     * Method is called once we reach a command separator. This is useful for
     * ContextCommands (and it's subclass) to make sure that all required
     * commands have been seen.
     */
    void parseComplete(Parser parser) throws ParseException {}

    /*
     * Execute the command.
     */
    abstract void execute(Runtime runtime) throws RuntimeException, RemoteException;

    /*
     * This is called when a context command creates a new context.
     * 
     * @throws RuntimeException
     */
    void contextBegin(Runtime runtime) throws RuntimeException, RemoteException {}

    /**
     * Requires a type-8 token followed by a non-empty expression. On failure the error points at
     * the next token, which is left unconsumed.
     */
    Expression getRequiredQualifierExpression() throws ParseException, IOException {
        Expression ex;
        if (scan.lookAheadAndEat(8)) {
            ex = new Expression(scan, true);
            if (!ex.isEmpty())
                return (ex);
        }
        throw new ParseException("Required value not specified", scan.lookAhead(1));
    }

    /**
     * Returns null both when no value is given and when the value expression is empty. In the
     * second case the type-8 token has already been consumed.
     */
    Expression getOptionalQualifierExpression() throws ParseException, IOException {
        Expression ex;
        if (scan.lookAheadAndEat(8)) {
            ex = new Expression(scan, true);
            if (!ex.isEmpty())
                return (ex);
        }
        return (null);

    }

    /*
     * This method is called when there is a problem. If the command is not a
     * ContextCommand or a sub-type, it should not be possible to call this
     * method. Only ContextCommand and it's sub-types will do anything with this
     * method. This method is important because it eliminates the need to cast a
     * command to a ContextCommand each time a context needs to be used.
     */
    ParseException generateContextParseException() {
        // Always throws, so it never actually returns. The declared return type lets it be used in
        // a throw statement.
        throw new Error("COMMAND: " + token.text
                + " is context command and should not be on the context stack");
    }

    @Override
    public String toString() {
        return (getName());
    }

    // The following methods are used to determine if the
    // scanner is at the end of the command or not.
    public boolean isEndOfCommandToken(Token token) {
        int type = token.type;
        // These three token types end a command. Every token before them belongs to the current
        // command.
        return (type == 3 || type == 14 || type == 4);
    }

    public boolean endOfCommand(Scanner scan) throws IOException {
        return (isEndOfCommandToken(scan.lookAhead(1)));
    }

    public void scanToEndOfCommand(Scanner scan) throws IOException {
        while (!endOfCommand(scan)) {
            scan.nextToken();
        }
    }

    /*
     * Get name for this kind of command.
     */
    public String getName() {
        if (commandName == null) {
            Class cl = getClass();
            // Strips the package prefix once and caches the result. For example,
            // "gov.velvetro.controls.tools.acl.BreakCommand" becomes "BreakCommand".
            commandName = cl.getName().substring(cl.getPackage().getName().length()+1);
        }
        return (commandName);
    }

    /*
     * This routine handles parsing qualifiers. Java reflection is used to
     * call the qualifier methods, so no switch statement needs to be changed
     * every time a qualifier is added or deleted.
     */
    void parseQualifier(Token token) throws ParseException, IOException {
        try {
            // Lookup uses the exact, case-sensitive qualifier text, so "max_entries" calls
            // parseQualifier_max_entries(). getMethod finds only public methods, so qualifier
            // methods must be public and take no arguments. Found methods are cached per instance.
            Method qualifierMethod = qualifierMethods.get(token.text);
            if (qualifierMethod == null) {
                qualifierMethod = getClass().getMethod("parseQualifier_" + token.text);
                qualifierMethods.put(token.text, qualifierMethod);
            }
            qualifierMethod.invoke(this);
        } catch (NoSuchMethodException e) {
            throw new ParseException("Invalid qualifier '" + token.text + "'", token);
        } catch (InvocationTargetException e) {
            // ParseException and IOException from a qualifier method are rethrown unchanged,
            // keeping their own tokens. Anything else is wrapped with the qualifier token.
            Throwable cause = e.getCause();
            if (cause instanceof ParseException) {
                throw (ParseException)cause;
            } else if (cause instanceof IOException) {
                throw (IOException)cause;
            }
            throw new ParseException("Error parsing qualifier", token, cause);
        } catch (Exception e) {
            throw new ParseException("Error parsing qualifier", token, e);
        }
    }

    /*
     * Parse the /output qualifier.
     */
    public void parseQualifier_output() throws ParseException, IOException {
        Integer tempInt;
        // Expected shape: a type-8 token, a word from validOutputTypes, a type-13 token, then a
        // destination of type 39 or 5. Every shape error reports the next unread token.
        if (scan.lookAheadAndEat(8)
                && ((tempInt = validOutputTypes.get(scan.lookAhead(1).text)) != null)) {
            outputSpec = scan.nextToken();
            outputType = tempInt.intValue();
            if (scan.lookAheadAndEat(13)) {
                Token filename = scan.lookAhead(1);
                if (filename.type == 39 || filename.type == 5) {
                    outputDest = scan.nextToken();
                    return;
                }
            }
        }
        throw new ParseException("Bad output spec format", scan.lookAhead(1));
    }

    /*
     * Output the data to its current location.
     */
    public void output(OutputStream s, Runtime runtime) throws RuntimeException {
        // Binary, variable and symbol output are not handled here and fall through to runtime.out.
        switch (outputType) {
            case Command.MAIL_OUTPUT:
                outputToMail(outputDest, s.toString());
                break;
            case Command.FILE_OUTPUT:
                outputToFile(outputDest, s.toString());
                break;
            default:
                runtime.out.print(s.toString());
                break;
        }
    }

    public void outputToMail(Token to, String message) {
        log.finer("output: mail " + to.text);

        try {
            // Name the current thread so you can track which
            // thread is running mail output in the log files.
            Thread.currentThread().setName("ACLMailOutput - " + to.text);
            // The thread keeps this name after the method returns.
            TextMessage textMsg = new TextMessage(to.text);
            textMsg.setSubject("ACL Output");
            textMsg.setMessageText(message);
            textMsg.send();
        } catch (Exception e) {
            // Send failures are only printed to standard out, and the caller never sees them.
            System.out.println("outputToMail() error : " + e.getMessage());
        }
    }

    public void outputToFile(Token filename, String message) throws RuntimeException {
        log.finer("output: file '" + filename.text + "'");

        try {
            // FileWriter replaces any existing content. Open and write failures become ACL
            // RuntimeExceptions on this command's token.
            FileWriter fw = new FileWriter(filename.text);
            fw.write(message);
            fw.close();
        } catch (IOException e) {
            throw new RuntimeException("Can't create file", token);
        } catch (Exception e) {
            throw new RuntimeException("Problem writing file", token);
        }
    }
}
