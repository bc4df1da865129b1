/*
 * Runs the declare statement, which creates a typed variable or array. parse reads the name, an
 * optional bracketed size, a type keyword with an optional second size position, and optional '='
 * initializers, in that order. execute works out the element count, evaluates the initializers,
 * and builds the value reflectively through the chosen class's public (Token, int, Value[])
 * constructor. It then stores the result with runtime.setSymbolValue.
 */
package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

public class DeclareCommand extends Command {
    /**
     * This field hides Command.scan. parse sets it, and the helper methods take the scanner as a
     * parameter instead.
     */
    Scanner scan;
    /**
     * Maps each type keyword to its value class. "real" is an alias for float, and "int" and
     * "integer" share IntegerValue. Every class listed must have the public constructor looked up
     * in execute.
     */
    static final HashMap<String, Class> typeMap = new HashMap<String, Class>();
    static {
        typeMap.put("float", FloatValue.class);
        typeMap.put("double", DoubleValue.class);
        typeMap.put("real", FloatValue.class);
        typeMap.put("int", IntegerValue.class);
        typeMap.put("integer", IntegerValue.class);
        typeMap.put("string", StringValue.class);
        typeMap.put("logical", BooleanValue.class);
        typeMap.put("error", ErrorValue.class);
    }

    Token name;
    Expression arraySize = null;
    Class dataTypeClass = null;
    ArrayList<Expression> initializers = new ArrayList<Expression>();
    Token equals = null;

    @Override
    void parse(Parser parser) throws ParseException, IOException {
        scan = parser.scan;
        Token errorToken;

        getName(scan);
        getArraySize(scan);
        getDataType(scan);
        getInitializers(scan);

        // Leftover input is blamed on the type when no keyword matched. In "x foo", "foo" is
        // pushed back and reported as "Bad data type". The scanner is skipped ahead first so
        // parsing resumes at the next command.
        if (!endOfCommand(scan)) {
            errorToken = scan.nextToken();
            ParseException e;
            if (dataTypeClass == null) {
                e = new ParseException("Bad data type", errorToken);
            } else {
                e = new ParseException("Extra input after declare command", errorToken);
            }
            scanToEndOfCommand(scan);
            throw e;
        }
    }

    @Override
    void execute(Runtime runtime) throws RuntimeException, RemoteException {
        // Size 0 is kept when no brackets were given at all.
        int size = 0;

        // First deal with the size of the array.
        if (arraySize != null) {
            // Empty brackets take their size from the initializers. "x[] int = 1, 2, 3" gives size
            // 3.
            if (arraySize.isEmpty()) {
                size = initializers.size();
                if (size == 0) {
                    throw new RuntimeException("Must specify array size or declare initializers",
                            token);
                }
            } else {
                size = arraySize.evaluate(runtime).intValue();
            }
        }
        // The check applies only when size is positive. For example, size 2 with three
        // initializers fails here.
        if (size > 0 && initializers.size() > size) {
            throw new RuntimeException("Too many initializers", equals);
        }

        // Evaluate our intializers.
        Value initializerValues[] = new Value[initializers.size()];
        for (int i = 0; i < initializerValues.length; i++) {
            initializerValues[i] = initializers.get(i).evaluate(runtime);
        }

        // Now we can create all the values.
        try {
            Constructor c = dataTypeClass.getConstructor(new Class[] { Token.class, int.class,
                    gov.velvetro.controls.tools.acl.Value[].class });
            Value value = (Value)c.newInstance(new Object[] { name, new Integer(size),
                    initializerValues });

            runtime.setSymbolValue(name, value);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            // newInstance wraps constructor failures in InvocationTargetException, whose own
            // message is often null, so the cause's message is used instead.
            if (errorMessage == null && e.getCause() != null) {
                errorMessage = e.getCause().getMessage();
            }
            if (errorMessage == null) {
                errorMessage = "";
            }
            throw new RuntimeException("Error creating instance of variable '" + name.text + "': "
                    + errorMessage, e);
        }
    }

    void getName(Scanner scan) throws ParseException, IOException {
        Token token = scan.nextToken();
        if (token.type == 39) {
            name = token;
        } else {
            throw new ParseException("Invalid var/symbol name", token);
        }
    }

    void getArraySize(Scanner scan) throws ParseException, IOException {
        Token token;

        token = scan.nextToken();
        if (token.type == 37) {
            // A size may appear either after the name or after the type keyword, but not both.
            // "x[3] int[4]" fails here.
            if (arraySize != null) {
                throw new ParseException("array size already specified", token);
            }
            arraySize = new Expression(scan, 38);
            if (arraySize.getStopToken().type != 38) {
                throw new ParseException("Expected ']'", arraySize.getStopToken());
            }
        } else {
            // The token is not '[', so it goes back for the next step to read.
            scan.pushbackToken(token);
        }
    }

    void getDataType(Scanner scan) throws ParseException, IOException {
        Token token;

        token = scan.nextToken();
        if (typeMap.containsKey(token.text)) {
            dataTypeClass = typeMap.get(token.text);
            // Allows the size after the type, as in "x int[3]".
            getArraySize(scan);
        } else {
            scan.pushbackToken(token);
        }
    }

    void getInitializers(Scanner scan) throws ParseException, IOException {
        Token token;

        token = scan.nextToken();
        if (token.type == 8) {
            equals = token;
            Expression ex;
            do {
                // Each initializer ends at a stop token, and a stop token of type 17 means another
                // initializer follows.
                ex = new Expression(scan, 17);
                initializers.add(ex);
            } while (ex.getStopToken().type == 17);
        } else {
            // Without an equals token there are no initializers, and the token is left for the
            // end-of-command check in parse.
            scan.pushbackToken(token);
        }
    }
}
