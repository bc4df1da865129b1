/*
 * Runs one script: it connects to the server named by the dae system property, parses the file
 * named by the first argument into commands, executes them against that server with output to
 * standard out, and exits with the status that execution returns. Any failure along the way is
 * printed, its stack trace is logged at FINER, and the exit status becomes 1.
 */
package gov.velvetro.controls.tools.acl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.rmi.ConnectException;
import java.util.logging.Logger;

// +-------------------------------------------------------+
// CLASS:	Acl
//
// DESCRIPTION:
//	Main class for ACL
//
//--------------------------------------------------------+
public class Acl implements Tokens {
    static Logger log = Logger.getLogger("gov.velvetro.controls.tools.acl.Acl");

    /**
     * Captures the whole stack trace as text so it goes out as one FINER record, which appears
     * only when the logger's level admits FINER.
     */
    static void logException(Throwable e, Logger logger) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        logger.finer(baos.toString());
    }

    public static void main(String[] args) {
        int exitValue = 0;

        String dae = System.getProperty("dae");
        if (dae == null) dae = "dpe15";

        try {
            // The connection is made before args[0] is read, so a run with no argument still tries
            // to connect before failing with status 1.
            AclInterface server = AclServer.connect(dae);
            Parser parser = new Parser(new Scanner(new FileInputStream(new File(args[0]))), server);
            Runtime runtime = new Runtime(server, System.out);
            Command[] s = parser.parse();

            exitValue = runtime.execute(s);
            runtime.close();
            log.info("Parse: " + parser.parseTime + "ms  Execute: " + runtime.executeTime + "ms");
        }
        catch(ParseException pe) {
            System.out.println(pe);
            exitValue = 1;
            logException(pe, log);
        }
        catch(RuntimeException re) {
            System.out.println(re);
            exitValue = 1;
            logException(re, log);
        }
        catch(ConnectException ce) {
            System.out.println("Unable to connect to " + dae);
            exitValue = 1;
            logException(ce, log);
        }
        catch(Exception e) {
            // Failures not caught above are printed, and their stack traces are logged at FINER.
            System.out.println(e);
            exitValue = 1;
            logException(e, log);
        }

        // The exit status comes from the executed statement, or is 1 when a failure was caught.
        System.exit(exitValue);
    }
}
