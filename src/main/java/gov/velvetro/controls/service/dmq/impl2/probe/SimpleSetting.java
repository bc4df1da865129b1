/*
 * Command-line probe that logs in with Kerberos and opens a setting job on the one data request
 * named by the first argument. The job's callback prints each reply it delivers. Each number typed
 * at the console is sent as a double setting for that request. The loop ends on "exit" or end of
 * input, and then the client is disposed.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.Console;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SimpleSetting {
    private SimpleSetting() {
        // Intentionally empty
    }

    public static void main(String[] args) throws Exception {
        final DaqClient dc = new DaqClient();

        final KerberosLoginContext klc = KerberosLoginContext.getInstance();
        // Login must finish before the subject is taken as the client's credentials on the next
        // line.
        klc.login();

        dc.setCredentials(klc.getSubject());

        dc.enableSetting(10L, TimeUnit.MINUTES);

        if (args.length == 0) {
            System.out.println("--- Specify data request");
            System.exit(-1);
        }

        final Set<String> drsubscd = new HashSet<>();
        final String dr0 = args[0];
        drsubscd.add(dr0);

        // The set holds only the first argument, so any further arguments are ignored.
        final SettingJob sj = dc.createSettingJob(drsubscd);
        sj.addDataCallback(new DataCallback() {
            @Override
            public void dataChanged(final String dr, final DAQData.Reply result) {
                System.out.println(dr + "->" + result);
            }
        });

        final Console console = System.console();

        while (true) {
            console.printf("\n%s>", dr0);

            final String input = console.readLine();
            // A null input means the console reached end of input. "exit" is checked before
            // trimming, so " exit" falls through and is reported as an invalid entry.
            if (input == null || "exit".equals(input))
                break;

            final String trimmed = input.trim();

            if (trimmed.isEmpty()) {
                continue;
            }

            try {
                // Input " 3.5 " trims to "3.5" and is sent as 3.5. Input "abc" throws, prints the
                // error and keeps the loop running.
                final double d = Double.parseDouble(trimmed);

                final DAQData.Reply.DoubleSample r = new DAQData.Reply.DoubleSample();
                r.value = d;

                sj.setData(dr0, r);
            } catch (final NumberFormatException nfe) {
                System.out.println("*** Invalid entry");
            }
        }

        dc.dispose();
    }
}
