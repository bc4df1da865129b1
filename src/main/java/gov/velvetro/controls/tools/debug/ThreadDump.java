/*
 * Asks running Java processes for a thread dump: pkill sends signal 3, SIGQUIT, to processes owned
 * by user console whose full command line matches java, which makes a JVM print its threads. The
 * two install paths are tried in turn.
 */
package gov.velvetro.controls.tools.debug;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThreadDump {

    /**
     * exec throws only when pkill cannot be started; its exit status is never read, so a run that
     * matches no process still counts as done.
     */
    public static void doIt() {
        try {
            Runtime.getRuntime().exec("/bin/pkill -3 -f -u console java");
        } 
        catch (Exception pe) {
            try {
                Runtime.getRuntime().exec("/usr/bin/pkill -3 -f -u console java");
            } 
            catch (Exception pe2) {
                System.out.println();
                System.out.println("Couldn't find pkill on this platform: Using Thread class to generate dump");
                System.out.println();
                // The fallback covers only this JVM: a snapshot of all live threads, each printed
                // by its toString, then its frames indented four spaces, then a blank line.
                Map<Thread, StackTraceElement[]> allTraces = Thread.getAllStackTraces();
                Set<Map.Entry<Thread, StackTraceElement[]> > entries = allTraces.entrySet();
                Iterator<Map.Entry<Thread, StackTraceElement[]> > traceIt = entries.iterator();

                while (traceIt.hasNext()) {
                    Map.Entry<Thread, StackTraceElement[]> e = traceIt.next();
                    System.out.println(e.getKey());

                    StackTraceElement trace[] = e.getValue();
                    for (int ii = 0; ii < trace.length; ii++) {
                        System.out.println("    " + trace[ii]);
                    }

                    System.out.println();
                }
            }
        }
    }
}
