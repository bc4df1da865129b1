/*
 * Builds Solaris command lines from fixed program paths, putting the file name in place of {0}
 * with MessageFormat; Excel and mail throw LauncherException. execScript runs a command and
 * collects its standard output through a Reader on a daemon thread, waiting at most one second.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;

import java.io.InputStream;
import java.text.MessageFormat;

public class SunOSHelper extends AbstractOSHelper
{
    @Override
    public String getCommand(int programType, String fileName) throws Exception
    {
        String command = null;
        
        switch (programType) {
            case PROG_HTML : command = "/usr/local/bin/netscape {0}"; break;
            case PROG_JNLP : command = "/usr/java/jre/javaws/bin/javaws {0}"; break;
            case PROG_EXCEL : throw new LauncherException("MSExcel is not supported");
            case PROG_MAIL : throw new LauncherException("Mail is not supported");
        }
        
        // Reached for program types outside the PROG_ constants.
        if (command == null)
            throw new LauncherException("Command is not supported on this operating system");
        
        // The file name replaces {0}, e.g. a.html gives "/usr/local/bin/netscape a.html".
        return MessageFormat.format(command, fileName);
    }
    
    private String execScript(String command) throws Exception
    {
        Process process = null;
        Reader reader = null;
        Thread readerThread;
        
        try {
            // Runtime.exec(String) splits the command at whitespace into program and arguments.
            process = Runtime.getRuntime().exec(command);
            reader = new Reader(process.getInputStream());
            readerThread = new Thread(reader);
            // Daemon so a read that never ends does not keep the JVM running.
            readerThread.setDaemon(true);
            readerThread.start();
            // Waits up to 1000 ms, then returns whatever output the reader has collected by that
            // point.
            readerThread.join(1000);
            if (readerThread.isAlive())
                readerThread.interrupt();
            
            return reader.getResult();
        } finally {
            process = null;
            reader = null;
        }
    }
    
    class Reader implements Runnable
    {
        private InputStream stream = null;
        private StringBuffer resultBuffer = new StringBuffer();

        public Reader(InputStream stream)
        {
            this.stream = stream;
        }
        
        /**
         * Reads 255-byte chunks until end of stream; a read exception leaves bytesRead at -1 and
         * ends the loop, and each chunk is decoded with the default charset.
         */
        public synchronized void run()
        {
            int bytesRead;
            byte[] buff = new byte[255];
            
            if (stream == null)
                return;
            
            do {
                bytesRead = -1;
                try {
                    bytesRead = stream.read(buff);
                    if (bytesRead > 0)
                        resultBuffer.append(new String(buff, 0, bytesRead));
                } catch (Exception ec) {
                }
            } while (bytesRead >= 0);
        }
        
        public String getResult()
        {
            // No output gives null rather than an empty string; otherwise surrounding whitespace
            // is trimmed.
            if (resultBuffer.length() == 0)
                return null;
            
            return resultBuffer.toString().trim();
        }
    }
}
