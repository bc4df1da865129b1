package gov.velvetro.controls.tools.acl;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * Command implementation for variable/symbol assignments. The target may be
 * a whole symbol or a single element selected by an array expression.
 */
public class AssignmentCommand extends Command {
    Token symbolName; // the name of symbol or variable
    Token equals; // the equals sign token
    Expression arrayExpression; // the array expression (maybe null)
    Expression rightSideExpression; // the expression after the equal sign

    @Override
    void parse(Parser parser) throws ParseException, IOException {
        Scanner scan = parser.scan;

        // A single token needs to be in front of an equal sign.
        symbolName = scan.nextToken();

        // If there is an open bracket, parse out the array value expression.
        Token token = scan.nextToken();
        // The selector is optional. Without it arrayExpression stays null. Token types here are
        // compared as raw numbers.
        if (token.type == 37) {
            arrayExpression = new Expression(scan, 38);
            // The expression stops at type 38 or earlier. Any other stop token means the selector
            // was never closed.
            if (arrayExpression.getStopToken().type != 38) {
                throw new ParseException("Missing closing array bracket", arrayExpression.getStopToken());
            }
            token = scan.nextToken();
        }

        // Make sure we have an equals sign.
        if (token.type == 8) {
            equals = token;
        } else {
            throw new ParseException("Syntax error in assignment", token);
        }

        // Get the value expression.
        rightSideExpression = new Expression(scan);
        // An empty right side is rejected at parse time, so execute always has an expression to
        // evaluate.
        if (rightSideExpression.isEmpty()) {
            throw new ParseException("Bad assignment expression", rightSideExpression.getStopToken());
        }

        // Move to end of command.
        scanToEndOfCommand(scan);
    }

    @Override
    void execute(Runtime runtime) throws RuntimeException, RemoteException {
        // Evaluate array expression if there is one.
        Value arrayValue = null;
        // The selector is evaluated before the right side, so its side effects happen first. A
        // null arrayValue is passed when no selector was written.
        if (arrayExpression != null) {
            arrayValue = arrayExpression.evaluate(runtime);
        }

        // Evaluate and assign value.
        runtime.setSymbolValue(symbolName, arrayValue, rightSideExpression.evaluate(runtime));
    }
}
