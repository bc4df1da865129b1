/*
 * Runs the channel 13 message query command. It asks the server for message lines or a message
 * count and sends the result to the console, a file or mail. parse resets the qualifier state and
 * then reads each '/' qualifier through Command.parseQualifier, which reflectively calls the
 * matching public parseQualifier_<name> method. execute evaluates the optional date expressions
 * and picks one server call from the qualifiers that were set. It then passes the lines or the
 * count to outputData, which routes the text according to outputType and outputDest.
 */
package gov.velvetro.controls.tools.acl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Date;

public class Ch13MessageCommand extends Command {
    String messageType = "main";
    String searchText = null;
    boolean countOnly = false;
    /**
     * A value of -99 means /max_entries was not given, so an explicit -99 from the user reads the
     * same as no limit.
     */
    int maxShow = INVALIDINT;
    Expression startDateExp = null;
    Expression endDateExp = null;
    static final String MESSAGEMAIN = "main";
    static final String MESSAGESEQUENCER = "sequencer";
    static final int INVALIDINT = -99;

    private void outputData(Runtime runtime, String data[], int count) throws RuntimeException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);

        // The count is printed only on the /count_only path, where no lines were fetched. Null
        // data with no count is an error.
        if (data == null && count != INVALIDINT) {
            out.println(count);
        } else if (data == null) {
            throw new RuntimeException("Nothing to output", token);
        } else {
            for (int i = 0; i < data.length; i++) {
                out.println(data[i]);
            }
        }

        // Same routing as Command.output. Mail and file use outputDest from /output, and every
        // other type prints to runtime.out.
        switch (outputType) {
            case Command.MAIL_OUTPUT:
                outputToMail(outputDest, bytes.toString());
                break;
            case Command.FILE_OUTPUT:
                outputToFile(outputDest, bytes.toString());
                break;
            default:
                System.out.println("default");
                runtime.out.print(bytes.toString());
                break;
        }
    }

    /**
     * Parse qualifiers.
     */
    @Override
    void parse(Parser parser) throws ParseException, IOException {
        // Clears the qualifier fields set by the previous parse so that only this command's
        // qualifiers take effect.
        searchText = null;
        countOnly = false;
        maxShow = INVALIDINT;
        startDateExp = null;
        endDateExp = null;

        // Loop through qualifiers. All qualifiers start with a '/'.
        while (!endOfCommand(scan)) {
            // The qualifier name is dispatched by reflection, so /count_only reaches
            // parseQualifier_count_only. These methods must stay public and keep the qualifier's
            // spelling.
            if (scan.lookAheadAndEat(1)) {
                parseQualifier(scan.nextToken());
            } else {
                throw new ParseException("Bad qualifier format", scan.nextToken());
            }
        }

        // /text cannot be used with /type=main.
        if (searchText != null && messageType.equals(MESSAGEMAIN)) {
            throw new ParseException("Can't specify text string for message type of 'main'", token);
        }

    }

    public void parseQualifier_count_only() throws ParseException, IOException {
        countOnly = true;
    }

    public void parseQualifier_end() throws ParseException, IOException {
        endDateExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_max_entries() throws ParseException, IOException {
        // Needs an equals token followed by an integer token. For example, "/max_entries=20" sets
        // maxShow to 20, and a non-numeric token is reported at that token.
        if (scan.lookAheadAndEat(8)) {
            Token number = scan.nextToken();
            try {
                maxShow = Integer.parseInt(number.text);
            } catch (NumberFormatException e) {
                throw new ParseException("Bad max_entries qualifier format", number);
            }
        } else {
            throw new ParseException("Bad max_entries qualifier format", scan.nextToken());
        }
    }

    public void parseQualifier_sequencer() {
        messageType = MESSAGESEQUENCER;
    }

    public void parseQualifier_start() throws ParseException, IOException {
        startDateExp = getRequiredQualifierExpression();
    }

    public void parseQualifier_text() throws ParseException, IOException {
        if (scan.lookAheadAndEat(8)) {
            Token message = scan.nextToken();
            // Takes the raw token text, not an evaluated expression.
            searchText = message.text;
        } else {
            throw new ParseException("Bad text qualifier format", scan.nextToken());
        }
    }

    public void parseQualifier_type() throws ParseException, IOException {
        if (scan.lookAheadAndEat(8)) {
            Token name = scan.nextToken();
            // The match ignores case, but the stored value is the shared constant itself.
            if (name.text.equalsIgnoreCase(MESSAGEMAIN)) {
                messageType = MESSAGEMAIN;
            } else if (name.text.equalsIgnoreCase(MESSAGESEQUENCER)) {
                messageType = MESSAGESEQUENCER;
            } else {
                throw new ParseException("Bad type qualifier", scan.nextToken());
            }
        } else {
            throw new ParseException("Bad type qualifier format", scan.nextToken());
        }
    }

    @Override
    void execute(Runtime runtime) throws RuntimeException, RemoteException {
        System.out.println("need to find the " + messageType + " message");

        String data[] = null;
        int count = INVALIDINT;
        String source = "Main Control Room"; // source for the main message type
        // The reference comparison holds because messageType is only ever assigned one of the two
        // constants.
        if (messageType == MESSAGESEQUENCER) {
            source = "Sequencer";
        }

        // Fill in start and end values for method calls.
        Date start = null;
        Date end = null;
        if (startDateExp != null) {
            Value startDateVal = startDateExp.evaluate(runtime);
            start = startDateVal.dateValue();
        }
        if (endDateExp != null) {
            Value endDateVal = endDateExp.evaluate(runtime);
            end = endDateVal.dateValue();
        }

        // The first matching branch wins. With /start and /max_entries=5, the four-argument call
        // runs with limit 5. /count_only is tested before /text, so a count request with text
        // still takes the count branch, and maxShow is not passed.
        if (start == null && end == null && searchText == null && countOnly == false) {
            System.out.println("call method (source)");
            data = runtime.server.channel13Message(source);
        } else if ((start != null || end != null) && searchText == null && countOnly == false) {
            if (maxShow != INVALIDINT) {
                System.out.println("call method (source, startDate.dateValue, endDate.dateValue, maxShow)");
                data = runtime.server.channel13Message(source, start, end, maxShow);
            } else {
                System.out.println("call method(source, startDate.dateValue, endDate.dateValue)");
                data = runtime.server.channel13Message(source, start, end);
            }
        } else if (countOnly) {
            System.out.println("call method (source, startDate.dateValue, endDate.dateValue)");
            count = runtime.server.channel13MessageCount(source, start, end);
            System.out.println("Got a count : " + count);
        } else if (searchText != null) {
            if (maxShow != INVALIDINT) {
                System.out.println("call method(source, startData.dateValue, endDate.dateValue, searchText, maxShow)");
                data = runtime.server.channel13Message(source, start, end, searchText, maxShow);
            } else {
                System.out.println("call method(source, startData.dateValue, endDate.dateValue, searchText)");
                data = runtime.server.channel13Message(source, start, end, searchText);
            }
        }

        outputData(runtime, data, count);
        System.out.println("output type = " + outputType);
    }
}
