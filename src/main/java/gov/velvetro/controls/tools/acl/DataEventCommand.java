package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.events.DataEventFactory;

import java.io.IOException;

/**
 * Command implementation for setting default data events (similar to how a
 * default data source can be specified).
 */
public class DataEventCommand extends Command {
    String eventStr; // keeps track of the data event as a pure text value.

    
    @Override
    void parse(Parser parser) throws ParseException, IOException {
        // Put all the tokens back into lexable text.
        Token firstToken = null;
        // Each token's leading whitespace is kept so the rebuilt text matches the source spacing.
        // trim then drops the outer whitespace.
        StringBuffer result = new StringBuffer();
        while (!endOfCommand(scan)) {
            Token t = scan.nextToken();
            result.append(t.whitespace);
            result.append(t.text);
            if (firstToken == null) {
                firstToken = t;
            }
        }

        // Verify it is a valid event string.
        eventStr = result.toString().trim();
        log.finer("event string: " + eventStr);
        try {
            // The event is parsed only to validate it. The object is discarded and the text is
            // kept for execute.
            DataEventFactory.stringToEvent(eventStr);
        } catch (Exception e) {
            log.finer(e.getMessage());
            throw new ParseException("Invalid data event", firstToken);
        }
    }

    
    @Override
    void execute(Runtime runtime) throws RuntimeException {
        runtime.setDefaultDataEvent(eventStr);
    }
}
