/*
 * Evaluates one or two arguments into an error code, fetches its short and verbose text from the
 * server and prints both through output. The verbose text is wrapped at word boundaries near 60
 * characters. Two arguments are a status and a facility combined by the server; one argument is
 * taken as an already packed code. A lookup that returns an ErrorValue becomes a
 * CommandExecutionError at this command's token. The acnet, system and rtl qualifiers are accepted
 * but change nothing.
 */
package gov.velvetro.controls.tools.acl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;

// prints the text and verbose text of an error code

public class ErrorTextCommand extends Command {

	ArrayList<Expression> params = new ArrayList<Expression>();

	/**
	 * A token for which lookAheadAndEat(1) succeeds starts a qualifier; anything else is parsed as
	 * an expression argument.
	 */
	void parse(Parser p) throws ParseException, IOException, RemoteException {
		while (!endOfCommand(scan)) {
			if (scan.lookAheadAndEat(1))
				parseQualifier(scan.nextToken());
			else {
				params.add(new Expression(scan, true)); // parse an evaluated
														// expression
			}
		}
	}

	public void parseQualifier_acnet() {
	}

	public void parseQualifier_system() {
	}

	public void parseQualifier_rtl() {
	}

	void execute(Runtime run) throws RuntimeException, RemoteException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream textOut = new PrintStream(os);

		Value stat = null;
		Value fac = null;

		// Every argument is evaluated, but only the first two are used; any further results are
		// dropped.
		for (int i = 0; i < params.size(); ++i) {
			Expression e = params.get(i);
			Value tok = e.evaluate(run, true);

			if (stat == null)
				stat = tok;
			else if (fac == null)
				fac = tok;
		}

		int errnum;

		if (stat != null && fac != null) {
			log.finer("facility error format");

			errnum = run.server.getErrorCode(stat.intValue(), fac.intValue());
		} else if (stat != null) {
			log.finer("packed error format");

			errnum = stat.intValue();
		} else {
			throw new RuntimeException("No error specified", token);
		}

		log.finer("packed error: " + errnum);

		Value errorText = run.server.getErrorText(errnum);
		Value verboseText = run.server.getErrorVerboseText(errnum);

		// The short-text failure is checked first; the verbose text is only examined if the short
		// text succeeded.
		if (errorText instanceof ErrorValue) {
			errorText.setToken(token);
			throw new CommandExecutionError((ErrorValue) errorText,
					"Error getting error text");
		} else if (verboseText instanceof ErrorValue) {
			verboseText.setToken(token);
			throw new CommandExecutionError((ErrorValue) verboseText,
					"Error getting verbose error text");
		}

		textOut.println("ACNET Error: " + errorText.stringValue());

		StringTokenizer st = new StringTokenizer(verboseText.stringValue(), " ");
		int cnt = 0;

		while (st.hasMoreTokens()) {
			// This local shadows the command's token field inside the loop.
			String token = st.nextToken();
			textOut.print(token);
			textOut.print(' ');

			// The break comes after the word that reaches 60, so lines can run past it: at a count
			// of 55, a 7-letter word brings it to 63 and the line ends after that word.
			if ((cnt += token.length() + 1) >= 60) {
				textOut.println();
				cnt = 0;
			}
		}

		// terminate an unfinished line
		if (cnt != 0)
			textOut.println();

		output(os, run);
	}
}
