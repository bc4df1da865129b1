/*
 * Starts a second JVM that runs a given main class with the current class path plus the JDK's
 * tools.jar, and pumps the child's stdin, stdout and stderr on three threads of their own. Each
 * pump is an InputOutputHandler subclass: output handlers receive the child's lines one at a time,
 * and the input handler supplies text that is written to the child over and over. After the child
 * exits, execute() shuts down every handler and waits for its thread to finish before reporting
 * the exit value. main() picks either a Swing text area or the terminal as the place the child's
 * output goes.
 */
package gov.velvetro.controls.tools.java.JvmExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class JvmExecutor {

    /**
     *  Base of the handlers that pump one stream of a subprocess
     *  on a thread of their own.
     */
    
    public abstract static class InputOutputHandler { 
        
        /**
         * Every handler owns one synchronizer, which tracks whether a shutdown was asked for and
         * whether the pump thread has ended.
         */
        public InputOutputHandler(String name) {
            this.name = name;
            shutdownSynchronizer = new ShutdownSynchronizer();
        }
        
        /**
         * The thread takes its name from the handler, so each pump can be told apart in thread
         * dumps; it reads until shutdown is requested and nothing more is ready.
         */
        public void start(InputStream inputStream, 
                             OutputHandler   outputHandler) {
            
            Runnable runnable = new OutputHandlerRunnable(inputStream, outputHandler); 
            theThread = new Thread(runnable, name);            
            shutdownSynchronizer.start(theThread);
        }
        
        public void start(OutputStream outputStream,
                             InputHandler   inputHandler) {
            
            Runnable runnable = new InputHandlerRunnable(outputStream, inputHandler); 
            theThread = new Thread(runnable, name);            
            shutdownSynchronizer.start(theThread);
        }
        
        /**
         * Blocks the caller until the pump thread has called setShutdown, unless that thread has
         * already finished or was never started.
         */
        public void shutdown() throws InterruptedException {
            shutdownSynchronizer.shutdown();
        }
        
        public boolean shutdownRequested() {
            return shutdownSynchronizer.isRequested();
        }
        
        /**
         * Called by the pump thread itself as its last step, which wakes up any caller waiting in
         * shutdown().
         */
        public void setShutdown() {
            shutdownSynchronizer.setShutdown();
        }
        
        private String          name;
        private ShutdownSynchronizer        shutdownSynchronizer;
        private Thread theThread;
        
        private static class OutputHandlerRunnable implements Runnable {
            
            public OutputHandlerRunnable(InputStream  inputStream, 
                                         OutputHandler outputHandler) {
                
                this.inputStream   = inputStream;
                this.outputHandler = outputHandler;
            }
            
            /**
             * Polls rather than blocking in readLine, so the loop can notice a shutdown request.
             * It exits only when no input is ready and shutdown has been requested, so lines the
             * child wrote before exiting are still drained. When nothing is ready and no shutdown
             * was asked for, it sleeps 250 ms.
             */
            public void run() {
                
                boolean done = false;
                
                try {
                    
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader    in                = new BufferedReader(inputStreamReader);
                    String            line              = null;
                    
                    while (!done) {
                        
                        if (in.ready() && (line = in.readLine()) != null) {
                            outputHandler.append(line);
                        }
                        
                        else {
                            
                            if (!in.ready() && outputHandler.shutdownRequested()) {
                                done = true;
                            }
                            
                            else {
                                
                                try {
                                Thread.currentThread().sleep(250);
                                } catch (InterruptedException ie) {
                                    // Ignored; just poll again.
                                }
                            }
                        }
                    }
                    
                } catch (IOException ioe) {
                    //  Ignored; the stream is finished.
                }
                
                // Reached after a normal end and after an IOException alike, so shutdown() never
                // waits for a thread that is already gone.
                outputHandler.setShutdown();

            }
            
            private InputStream  inputStream;
            private OutputHandler outputHandler;
        }
        
        private static class InputHandlerRunnable implements Runnable {
            
            public InputHandlerRunnable(OutputStream outputStream, 
                                        InputHandler inputHandler) {
                
                this.outputStream = outputStream;
                this.inputHandler = inputHandler;
            }
            
            /**
             * Writes the handler's text again and again until shutdown is requested; an
             * IOException also ends the loop. After either ending, setShutdown releases the
             * waiter.
             */
            public void run() {
                
                try {
                    
                    OutputStreamWriter  outputStreamWriter = new OutputStreamWriter(outputStream);
                    BufferedWriter      out                = new BufferedWriter(outputStreamWriter);

                    while (!inputHandler.shutdownRequested()) {
                        out.write(inputHandler.append());                        
                    }
                    
                } catch (IOException ioe) {
                    //  Ignored; the stream is finished.
                }
                
                inputHandler.setShutdown();

            }
            
            private OutputStream outputStream;
            private InputHandler inputHandler;
        }
        
        /**
         * The shutdown flag starts out true, meaning no thread is running, so shutdown() on a
         * handler that was never started returns at once.
         */
        private static class ShutdownSynchronizer {
            
            public ShutdownSynchronizer() {
            
                requested = false;
                shutdown  = true;

            }
            
            /**
             * The thread is started while the lock is held, so a thread that ends at once can only
             * get into setShutdown after shutdown has been set to false here; its true value
             * therefore cannot be overwritten.
             */
            public synchronized void start(Thread thread) {
                
                thread.start();
                shutdown = false;
            }
            
            /**
             * A pump that has already ended leaves shutdown true and there is no wait; otherwise
             * the caller sleeps until setShutdown notifies it.
             */
            public synchronized void shutdown() throws InterruptedException {
                
                requested = true;
                
                if (!shutdown) {
                    wait();
                }
            }
            
            public synchronized void setShutdown() {
                shutdown = true;
                notify();
            }
            
            public boolean isRequested() {
                return requested;
            }
            
            private boolean requested;
            private boolean shutdown;
        }
    }
    
    public abstract static class InputHandler extends InputOutputHandler {
        
        public InputHandler(String name) {
            super(name);
        }
        
        /**
         * Returns the next chunk of text to write to the child's stdin; the pump calls it again
         * after each write.
         */
        abstract public String append();
    }
    
    public abstract static class OutputHandler extends InputOutputHandler {
        
        public OutputHandler(String name) {
            super(name);
        }
        
        /**
         * Receives one line of the child's output without its line terminator.
         */
        abstract public void append(String line);
    }

    public static class PrintStreamOutputHandler extends OutputHandler {
        
        public PrintStreamOutputHandler(PrintStream printStream, String name) {
            super(name);
            this.printStream = printStream;
        }
        
        public void append(String line) {
            printStream.println(line);
        }
        
        private final PrintStream printStream;
    }

    public static class JTextAreaOutputHandler extends OutputHandler {
        
        public JTextAreaOutputHandler(JFrame frame, JTextArea textArea, String name) {
                
            super(name);
            this.frame = frame;
            this.textArea = textArea;
            
            lineSeparator = System.getProperty("line.separator");
        }
        
        /**
         * The update to the text area is put on the Swing event thread, and pack() then resizes
         * the frame to fit the longer text. The stdout and stderr handlers can share one text
         * area, so their lines appear in the order they arrive.
         */
        public void append(final String line) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textArea.append(line + lineSeparator);
                    frame.pack();
                }
            });
        }
        
        final private JFrame frame;
        final private JTextArea textArea;
        final private String lineSeparator;
    }
    
    public static class   InfiniteNewlinesInputHandler extends InputHandler {
        
        /**
         * Each call hands back 100 line separators: 100 characters where the separator is "\n",
         * 200 where it is "\r\n".
         */
        private static final int newlinesPerCall = 100;
        
        public InfiniteNewlinesInputHandler(String name) {
            
            super(name);
            
            String lineSeparator = System.getProperty("line.separator");
            
            // The capacity is only a starting size; the buffer grows when the separator is two
            // characters long.
            StringBuffer stringBuffer = new StringBuffer(newlinesPerCall);
              
            for (int i = 0; i < newlinesPerCall; ++i) {
                stringBuffer.append(lineSeparator);
            }
            
            newlines = new String(stringBuffer);
        }
        
        public String append() {
            return newlines;
        }
        
        private String newlines;
    }

    /**
     *   Note: turns the args parameter array into a List.
     */

    public JvmExecutor(String         mainClass, 
                       String[]       args,
                       InputHandler   stdinHandler,
                       OutputHandler  stdoutHandler,
                       OutputHandler  stderrHandler) { 

        // This finds the Java home directory, something like...
        //
        //   /usr/local/java/jdk1.3.1_02
        //

        String javaHome = getJavaHome();

        // This finds the CLASSPATH used by the JVM.

        String classPath = System.getProperty("java.class.path");

        // Create the whole java executable pathname, something like...
        //
        //   /usr/local/java/jdk1.3.1_02/bin/java
        //

        String javaExecutableFile = javaHome                 + File.separator  +
                "bin"                                        + File.separator  + 
                "java";

        // tools.jar comes before the inherited class path, so when both hold the same class, the
        // child loads the copy from tools.jar.
        String toolsJarFile = javaHome   + File.separator  +
                "lib"                    + File.separator  +
                "tools.jar";

        String newClassPath = toolsJarFile + File.pathSeparator + classPath;

        // Build the command line as a list, then convert it to the
        // String[] that Runtime.exec() takes.

        List<String> commandList = new ArrayList<String> ();
        
        commandList.add(javaExecutableFile);
        commandList.add("-classpath");
        commandList.add(newClassPath);
        commandList.add(mainClass);
        
        // Example: with mainClass "Foo" and args {"a","b"}, the command is [<javaHome>/bin/java,
        // -classpath, <tools.jar><pathSeparator><classpath>, Foo, a, b], six elements.
        for (int i = 0; i < args.length; ++i) {
            commandList.add(args[i]);
        }
        
        commandArray = commandList.toArray(new String[0]);
        
        // Get the thread handlers.
        
        this.stdinHandler  = stdinHandler;
        this.stdoutHandler = stdoutHandler;
        this.stderrHandler = stderrHandler;
    }

    /**
     *  Runs the command, pumps its stdin, stdout and stderr through the
     *  handlers and returns its exit value.
     */

    public int execute() 
        throws IOException, 
               InterruptedException { 
                    
        // Prints each command element on its own line with a "==" prefix before the child is
        // started.
        for (int i = 0; i < commandArray.length; ++i) {
            System.out.println("==" + commandArray[i]);  
        }

        Process process = Runtime.getRuntime().exec(commandArray);

        // Each handler is passed to its own start method as the handler that receives or supplies
        // data, so its pump thread calls back into it.
        stdinHandler .start(process.getOutputStream(),  stdinHandler);
        stderrHandler.start(process.getErrorStream(),  stderrHandler);
        stdoutHandler.start(process.getInputStream(), stdoutHandler);
        
        //  Block until done.
        
        int exitValue = process.waitFor();
                
        // Each shutdown returns only after that pump has ended, and output pumps end only after
        // nothing more is ready, so the exit line below is appended after the child's remaining
        // output.
        stdinHandler.shutdown();
        stderrHandler.shutdown();
        stdoutHandler.shutdown();
        
        // For the GUI handler this line is also queued on the Swing event thread, behind all
        // earlier lines.
        stdoutHandler.append("ExitValue: " + exitValue);

        return exitValue;
    }
    
    /**
     *   Get the java.home value with a trailing "jre" directory stripped.
     */

    static private String getJavaHome() {

        // Example: a java.home of "/opt/jdk/jre" or "/opt/jdk/jre/" becomes "/opt/jdk"; a value
        // with no trailing jre directory is returned unchanged.
        String javaBinDir = System.getProperty("java.home");

        String regex =  null;

        if (!File.separator.equals("\\")) {
            regex = File.separator  + "+jre" + File.separator + "*$";
        } else {
            // This is the same pattern, with backslashes escaped, for a backslash separator: one
            // or more backslashes, then jre, then any trailing backslashes at the end.
            regex = "\\\\+jre\\\\*$";
        }

        javaBinDir = javaBinDir.replaceFirst(regex, "");

        return javaBinDir;
    }


    /**
     * The first argument may be "-gui" or "-terminal"; the next one is the main class and the rest
     * go to the child. Examples: {"-terminal","Foo","x"} gives mainClass Foo and child args {"x"};
     * {"Foo"} has no option, so GUI mode is used and the child gets no args. With no arguments at
     * all, args[0] throws, and the catch below prints the trace.
     */
    static public void  main(String[] args) {

        try {

            //
            //  Extract the command line arguments.
            //

            int noOptions = 0;

            boolean guiOption      = args[noOptions].equals("-gui");
            boolean terminalOption = args[noOptions].equals("-terminal");

            if (!guiOption && !terminalOption) {
                // Default is gui.
                guiOption = true;
            } else {
                // This counts the option so that it is not taken as the main class.
                ++noOptions;
            }

            String mainClass = args[noOptions++];

            String[] modArgs = new String[args.length - noOptions];

            for (int i = 0; i < modArgs.length; ++i) {
                modArgs[i] = args[i + noOptions];
            }

            int exitValue = 0;

            if (guiOption) {

                JFrame      frame       = new JFrame("Standard out/error");
                JTextArea   textArea    = new JTextArea();

                frame.getContentPane().add(textArea);
                // Closing the window only disposes of the frame; this JVM keeps waiting for the
                // child to finish.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                frame.pack();
                frame.setVisible(true);
                
                exitValue = executeOutputToGui(mainClass, modArgs, frame, textArea);
            }
            
            else {
                exitValue = executeOutputToTerminal(mainClass, modArgs);
            }

            System.err.println("Exit value = " + exitValue);
        } 
        
        catch (Exception e) { 
            e.printStackTrace(); 
        }
    }
    
    public static int executeOutputToGui(String      mainClass, 
                                         String[]    args,
                                         JFrame      frame,
                                         JTextArea   textArea) 
        throws IOException, InterruptedException {
        
        // Both output handlers write to the same text area, so stderr and stdout are mixed in it.
        JTextAreaOutputHandler stderrHandler  = new JTextAreaOutputHandler(frame, textArea, "StderrHandler");
        JTextAreaOutputHandler stdoutHandler  = new JTextAreaOutputHandler(frame, textArea, "StdoutHandler");
        InfiniteNewlinesInputHandler   stdinHandler   = new InfiniteNewlinesInputHandler("StdinHandler");
        
        return new JvmExecutor(mainClass, args, stdinHandler, stdoutHandler, stderrHandler).execute();

    }

    public static int executeOutputToTerminal(String      mainClass, 
                                              String[]    args) 
        throws IOException, InterruptedException {
        
        PrintStreamOutputHandler stderrHandler  = new PrintStreamOutputHandler(System.err, "StderrHandler");
        PrintStreamOutputHandler stdoutHandler  = new PrintStreamOutputHandler(System.out, "StdoutHandler");
        InfiniteNewlinesInputHandler   stdinHandler   = new InfiniteNewlinesInputHandler("StdinHandler");

        return new JvmExecutor(mainClass, args, stdinHandler, stdoutHandler, stderrHandler).execute();   
    }

    /**
     * The full command line, fixed once by the constructor and handed as it is to Runtime.exec.
     */
    private String[]            commandArray;

    private InputHandler         stdinHandler;
    private OutputHandler        stdoutHandler;
    private OutputHandler        stderrHandler;    
}
