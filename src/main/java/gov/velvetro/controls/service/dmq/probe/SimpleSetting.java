package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.Console;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SimpleSetting
{
    private SimpleSetting()
    {
    }

    public static void main(String[] args) throws Exception
    {
        DaqClient client = new DaqClient();
        KerberosLoginContext ctx = KerberosLoginContext.getInstance();
        ctx.login();
        
        // Use the Kerberos subject as the client credentials.
        client.setCredentials(ctx.getSubject());
        
        // Turn setting on for 10 minutes.
        client.enableSetting(10, TimeUnit.MINUTES);
        
        // The argument check runs after login and after setting is enabled, so both happen even
        // when the program then exits with status -1.
        if (args.length == 0) {
            System.out.println("--- Specify data request");
            System.exit(-1);
        }
        
        // Create a setting job. Since we want to multi-task in the single job - setting of multiple devices, say - 
        // we need to pass a set to create the job.
        Set<String> set = new HashSet<>();
        final String name = args[0];
        set.add(name);
        SettingJob job = client.createSettingJob(set);
        
        // Add a callback instrumented to display data.
        job.addDataCallback(new DataCallback()
        {
            @Override
            public void dataChanged(String name, DAQData.Reply data)
            {
                // Prints every reply the job delivers for the device, interleaved with the prompt.
                System.out.println(name + "->" + data);
            }
        });
        
        // Get console device; the JVM is running in terminal.
        Console console = System.console();
        
        // Console-driven setting cycle.
        while (true)
        {
            // System.console() is null when the JVM has no interactive terminal, so this loop
            // needs one.
            console.printf("\n%s>", name);
            String line = console.readLine();
            // readLine returns null at end of input, which ends the loop the same as "exit".
            // "exit" is matched before trimming, so " exit " is treated as a bad number.
            if (line == null || "exit".equals(line)) {
                break;
            }
            
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            
            try
            {
                // Convert a string to a double value to use it as a control setting.
                double value = Double.parseDouble(line);
                DAQData.Reply.DoubleSample sample = new DAQData.Reply.DoubleSample();
                sample.value = value;
                job.setData(name, sample);
            }
            catch (NumberFormatException x)
            {
                System.out.println("*** Invalid entry");
            }
        }
        
        // Reached only by "exit" or end of input.
        client.dispose();
    }
}
