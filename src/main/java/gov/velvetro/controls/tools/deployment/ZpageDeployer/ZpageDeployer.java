/*
 * Builds a signed jar from a local directory of compiled classes, copies it into a per-host,
 * per-directory staging folder and registers it in a database through a stored procedure.
 * ZpageDeployer's constructor first finds a shared root directory, the hostname and a key store,
 * and throws if any is missing. deploy(String) then creates a Deployment, whose constructor asks
 * the user for an application, subtitle and arguments, by console or modal dialog. Jar creation,
 * signing and registration then run either on the caller's thread or on the Deployment thread. The
 * result is shown in an ErrorDialog when a parent frame exists, otherwise on standard output.
 */
package gov.velvetro.controls.tools.deployment.ZpageDeployer;

import gov.velvetro.controls.tools.java.JvmExecutor.JvmExecutor;
import gov.velvetro.controls.tools.java.Utils.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Holds the deployment settings found at construction; every final field is set before the
 * constructor returns or throws, so later steps can rely on them being non-null.
 */
public class ZpageDeployer {

    /**
     * One deployment run: the constructor gathers all inputs, deploy() builds and signs the jar,
     * registerWithAppix() records it. run() chains the two for the GUI case, where the work leaves
     * the event thread.
     */
    private static class Deployment extends Thread {

        /**
         * Collects the registration parameters for one deployment, either from standard input or
         * from a modal dialog, and remembers the last answers in a defaults file under the local
         * root directory.
         */
        private static class AppixRegistrationInfo implements ActionListener {

            /**
             * Last-used answers, read once at construction; appArrayIndex is always a valid index
             * for the apps array passed in when that array is non-empty.
             */
            private static class Defaults {
                public final int appArrayIndex;
                public final String subtitle;
                public final String commandLineArgs;

                private final String defaultsFilename;

                /**
                 * Creates a Defaults object and initializes the member data from a disk file.
                 *
                 * @param localRootDirectory root directory of the compiled class/jar files
                 * @param apps array of applications from which one must be selected; empty array is a valid argument
                 */
                public Defaults(String localRootDirectory, ApplicationFinder.ApplicationInfo[] apps) {
                    // Fallbacks used when the file is missing, short or unreadable: first
                    // application, the current date and time in the locale's default format, and
                    // no arguments.
                    int applicationIndex = 0;
                    String localSubtitle = new SimpleDateFormat().format(new Date());
                    String localCommandLineArgs = "";

                    defaultsFilename = localRootDirectory + File.separator + "zpage_defaults.txt";

                    // The file has three lines in the order written by store(): application id,
                    // subtitle, command line arguments; any missing line keeps its fallback.
                    try {
                        BufferedReader in = new BufferedReader(new FileReader(defaultsFilename));

                        String line = in.readLine();

                        if (line != null) {
                            // Integer.decode also accepts hex and octal forms, so "0x2A" and "42"
                            // both give 42.
                            int id = Integer.decode(line).intValue();
                            int index = 0;
                            boolean idFound = false;

                            // Linear search for the stored id; for example, if the file says 42
                            // and apps[2].id is 42, the index becomes 2, while an id no longer
                            // present leaves index 0.
                            while (!idFound && index < apps.length) {
                                if (id == apps[index].id) {
                                    idFound = true;
                                }
                                else {
                                    index += 1;
                                }
                            }

                            if (idFound) {
                                applicationIndex = index;
                            }

                            line = in.readLine();

                            if (line != null) {
                                localSubtitle = line;

                                line = in.readLine();

                                if (line != null) {
                                    localCommandLineArgs = line;
                                }
                            }
                        }
                    }
                    catch (IOException e) {
                    }
                    finally {
                        appArrayIndex = applicationIndex;
                        subtitle = localSubtitle;
                        commandLineArgs = localCommandLineArgs;
                    }
                }

                /**
                 * Stores the application id rather than its array position, so a later run still
                 * finds the same application even if the list order changes; write failures are
                 * ignored so deployment is not stopped by them.
                 */
                public void store(int applicationID, String subtitle, String commandLineArgs) {
                    try {
                        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(defaultsFilename)));

                        out.println(applicationID);
                        out.println(subtitle);
                        out.println(commandLineArgs);

                        out.close();
                    }
                    catch (IOException e) {
                    }
                }
            }

            /**
             * Application id sent to the database; 0 until the user picks an entry.
             */
            private int id;
            private String subtitle;
            private String commandLineArgs;
            /**
             * Directory, relative to the local root, that is passed to the jar tool after -C,
             * derived from the chosen main class.
             */
            private String applicationDirectorySuffix;

            private JDialog dialog;
            private JComboBox applicationComboBox;
            private JTextField subtitleField;
            private JTextField commandLineArgsField;
            private JButton okButton;
            private JButton cancelButton;

            /**
             * Starts true so that closing the dialog without pressing OK, which never calls
             * actionPerformed, still counts as a cancel.
             */
            private boolean canceled;

            /**
             * Blocks until the user has answered: the console loop or the modal dialog must finish
             * before the constructor returns. It throws when no application is found or the dialog
             * is cancelled, and saves the answers as new defaults only on success.
             */
            public AppixRegistrationInfo(JFrame gui, String localRootDirectory) throws Throwable {
                ApplicationFinder.ApplicationInfo[] apps;

                this.id = 0;
                this.subtitle = "";
                this.commandLineArgs = "";
                this.applicationDirectorySuffix = "";
                canceled = true;

                // An empty result skips straight to the exception at the end, so the Defaults
                // index is only used when there is at least one entry.
                apps = ApplicationFinder.findApplications(localRootDirectory);

                if (apps.length > 0) {
                    Defaults defaults = new Defaults(localRootDirectory, apps);

                    // A null frame means console mode; prompts go to standard output and the value
                    // in brackets is what an empty line selects.
                    if (gui == null) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

                        System.out.println("Please enter registration parameters.");

                        int applicationIndex = -1;

                        // Repeats until a valid index is entered: with three applications, "5" and
                        // "abc" both leave the index out of range, so the menu is printed again.
                        while (applicationIndex < 0 || applicationIndex >= apps.length) {
                            System.out.println("Select application from among");

                            for (int i = 0; i < apps.length; ++i) {
                                System.out.println(i + ") " + apps[i].toString());
                            }

                            System.out.println("Enter application (0-" + (apps.length-1) + ")[" + defaults.appArrayIndex + "]:");

                            String line = in.readLine();

                            // An empty line accepts the default index, which Defaults guarantees
                            // is in range.
                            if (line.compareTo("") == 0) {
                                applicationIndex = defaults.appArrayIndex;
                            }
                            else {
                                try {
                                    // A number that cannot be parsed leaves the previous value, so
                                    // the loop simply asks again.
                                    applicationIndex = Integer.decode(line).intValue();
                                }
                                catch (NumberFormatException e) {
                                }
                            }
                        }

                        this.id = apps[applicationIndex].id;
                        this.applicationDirectorySuffix = Utils.classNameToDirectory(apps[applicationIndex].classname);

                        // As with the application, an empty answer keeps the bracketed default for
                        // the subtitle and for the arguments.
                        System.out.println("Enter subtitle (non-empty string)[" + defaults.subtitle + "]:");
                        subtitle = in.readLine();
                        if (subtitle.compareTo("") == 0) {
                            subtitle = defaults.subtitle;
                        }

                        System.out.println("Enter command line arguments[" + defaults.commandLineArgs + "]:");
                        commandLineArgs = in.readLine();
                        if (commandLineArgs.compareTo("") == 0) {
                            commandLineArgs = defaults.commandLineArgs;
                        }
                    }
                    else {
                        // Modal dialog: show() below does not return until actionPerformed hides
                        // it, so the fields are filled in by then.
                        dialog = new JDialog(gui, "Please enter registration parameters.", true);

                        GridBagLayout gridBag = new GridBagLayout();
                        GridBagConstraints c = new GridBagConstraints();

                        dialog.getContentPane().setLayout(gridBag);

                        JLabel applicationLabel = new JLabel("Application:");
                        JLabel subtitleLabel = new JLabel("Subtitle:");
                        JLabel commandLineArgsLabel = new JLabel("Command Line Args:");
                        applicationComboBox = new JComboBox(apps);
                        subtitleField = new JTextField();
                        commandLineArgsField = new JTextField();
                        okButton = new JButton("OK");
                        cancelButton = new JButton("Cancel");

                        JPanel buttonPanel = new JPanel();

                        buttonPanel.add(okButton);
                        buttonPanel.add(cancelButton);

                        // Each row pairs a label sized RELATIVE, so it takes the next-to-last
                        // cell, with a field sized REMAINDER, which ends the row; weightx 1.0
                        // gives all extra width to the fields.
                        c.fill = GridBagConstraints.NONE;
                        c.gridwidth = GridBagConstraints.RELATIVE;
                        c.weightx = 0.0;
                        c.anchor = GridBagConstraints.WEST;
                        gridBag.setConstraints(applicationLabel, c);
                        c.fill = GridBagConstraints.HORIZONTAL;
                        c.gridwidth = GridBagConstraints.REMAINDER;
                        c.weightx = 1.0;
                        gridBag.setConstraints(applicationComboBox, c);

                        c.fill = GridBagConstraints.NONE;
                        c.gridwidth = GridBagConstraints.RELATIVE;
                        c.weightx = 0.0;
                        c.anchor = GridBagConstraints.WEST;
                        gridBag.setConstraints(subtitleLabel, c);
                        c.fill = GridBagConstraints.HORIZONTAL;
                        c.gridwidth = GridBagConstraints.REMAINDER;
                        c.weightx = 1.0;
                        gridBag.setConstraints(subtitleField, c);

                        c.fill = GridBagConstraints.NONE;
                        c.gridwidth = GridBagConstraints.RELATIVE;
                        c.weightx = 0.0;
                        c.anchor = GridBagConstraints.WEST;
                        gridBag.setConstraints(commandLineArgsLabel, c);
                        c.fill = GridBagConstraints.HORIZONTAL;
                        c.gridwidth = GridBagConstraints.REMAINDER;
                        c.weightx = 1.0;
                        gridBag.setConstraints(commandLineArgsField, c);

                        // The button panel occupies a row of its own and is centered with no
                        // stretching.
                        c.fill = GridBagConstraints.NONE;
                        c.gridwidth = GridBagConstraints.REMAINDER;
                        c.weightx = 0.0;
                        c.anchor = GridBagConstraints.CENTER;
                        gridBag.setConstraints(buttonPanel, c);

                        dialog.getContentPane().add(applicationLabel);
                        dialog.getContentPane().add(applicationComboBox);
                        dialog.getContentPane().add(subtitleLabel);
                        dialog.getContentPane().add(subtitleField);
                        dialog.getContentPane().add(commandLineArgsLabel);
                        dialog.getContentPane().add(commandLineArgsField);
                        dialog.getContentPane().add(buttonPanel);

                        // Pre-fills every control with the saved defaults; the combo box index
                        // matches because the same apps array backs both.
                        applicationComboBox.setSelectedIndex(defaults.appArrayIndex);
                        subtitleField.setText(defaults.subtitle);
                        commandLineArgsField.setText(defaults.commandLineArgs);

                        okButton.addActionListener(this);
                        cancelButton.addActionListener(this);

                        dialog.setSize(300, 200);

                        dialog.setLocationRelativeTo(gui);
                        dialog.show();

                        // Reached after the dialog closes; a cancel aborts construction so no
                        // deployment and no new defaults follow.
                        if (canceled) {
                            throw new Exception("Canceled per user request.");
                        }
                    }

                    // Runs after either input path, replacing the defaults file with the values
                    // just chosen.
                    defaults.store(this.id, this.subtitle, this.commandLineArgs);
                }
                else {
                    throw new Exception("No compiled appix registered main class.");
                }
            }

            /**
             * Handles both dialog buttons: OK copies the current control values into the fields
             * and clears the cancel flag, any other source marks a cancel, and either way the
             * dialog is closed, releasing the blocked show() call.
             */
            public void actionPerformed(ActionEvent ev) {
                if (ev.getSource() == okButton) {
                    ApplicationFinder.ApplicationInfo info;

                    info = (ApplicationFinder.ApplicationInfo) applicationComboBox.getSelectedItem();
                    this.id = info.id;

                    this.subtitle = subtitleField.getText();
                    this.commandLineArgs = commandLineArgsField.getText();
                    this.applicationDirectorySuffix = Utils.classNameToDirectory(info.classname);

                    canceled = false;
                }
                else {
                    canceled = true;
                }

                dialog.setVisible(false);
                dialog.dispose();
            }
        }

        /**
         * Owning deployer, whose paths, hostname, key store and parent frame this run reads.
         */
        private final ZpageDeployer deployer;
        private final String localRootDirectory;
        private final boolean gui;
        /**
         * Name of the staging subdirectory under the root and the key passed to the registration
         * procedure, built from hostname and canonical local directory.
         */
        private final String uniqueZpageString;
        private final AppixRegistrationInfo regInfo;

        /**
         * Gathers all inputs before any thread starts, so a cancel or a missing application is
         * thrown to ZpageDeployer.deploy rather than reported from the worker thread.
         */
        public Deployment(ZpageDeployer deployer, String localRootDirectory, boolean gui) throws Throwable {
            this.deployer = deployer;
            this.localRootDirectory = localRootDirectory;
            this.gui = gui;
            this.uniqueZpageString = getUniqueZpageString(this.deployer.hostname, this.localRootDirectory);
            this.regInfo = new AppixRegistrationInfo(this.deployer.parent, this.localRootDirectory);
        }

        public void deploy() throws FileNotFoundException, IOException, InterruptedException, Exception {
            final String JAR_TOOL_CLASSNAME = "sun.tools.jar.Main";
            final String JAR_SIGNER_TOOL_CLASSNAME = "sun.security.tools.JarSigner";

            // The root pathname already ends in a separator, so this yields root + unique +
            // "/jars/".
            String stagingDirectory = deployer.zpageRootPathname + uniqueZpageString + File.separator + "jars" +  File.separator;
            String manifestFile = stagingDirectory + "zpage.mf";
            String zpageJarFile = stagingDirectory + "zpage.jar";

            File directory = new File(stagingDirectory);

            // File.delete only removes a file or an empty directory, and its result is not
            // checked; mkdirs then creates any missing parent directories.
            directory.delete();

            directory.mkdirs();

            // The manifest must exist before the jar tool runs because its path is one of the
            // tool's arguments.
            deployer.createManifestFile(manifestFile, localRootDirectory);

            // "cvfm" means create, verbose, output file, manifest file, which fixes the order of
            // the next two arguments; "-C" makes entries relative to the local root, so only the
            // application's directory subtree is packed.
            String jarToolArgs[] = {"cvfm", zpageJarFile, manifestFile, "-C", localRootDirectory, regInfo.applicationDirectorySuffix};
            // Signs the jar with the alias "build"; the store password comes from the
            // zpage.keystore.password system property, or the given fallback when it is unset.
            String jarSignerToolArgs[] = {"-keystore", deployer.keyStorePathname, "-storepass", System.getProperty("zpage.keystore.password", "KEYSTORE_PASSWORD"), zpageJarFile, "build"};

            // Starts as a failure code so that a non-zero result is thrown below unless a tool
            // actually returned 0.
            int rc = -1;

            final String sign = "Files jar'd; now signing the jar ..." + System.getProperty("line.separator");

            // Each tool is started by class name through JvmExecutor; signing only runs after the
            // jar step returned 0.
            if (!gui) {
                rc = JvmExecutor.executeOutputToTerminal(JAR_TOOL_CLASSNAME, jarToolArgs);

                if (rc == 0) {
                    System.err.print(sign);

                    rc = JvmExecutor.executeOutputToTerminal(JAR_SIGNER_TOOL_CLASSNAME, jarSignerToolArgs);
                }
            }
            else {
                // Output window for both tools; DISPOSE_ON_CLOSE lets the user close it without
                // ending the application.
                JFrame frame = new JFrame("Z Page Deloyment: jar/jarsigner output");
                JTextArea textArea = new JTextArea();
                JScrollPane scrollPane = new JScrollPane(textArea);

                frame.getContentPane().add(scrollPane);

                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                frame.pack();
                frame.setVisible(true);

                rc = JvmExecutor.executeOutputToGui(JAR_TOOL_CLASSNAME, jarToolArgs, frame, textArea);

                if (rc == 0) {
                    textArea.append(sign);

                    rc = JvmExecutor.executeOutputToGui(JAR_SIGNER_TOOL_CLASSNAME, jarSignerToolArgs, frame, textArea);
                }
            }

            // A non-zero code from either tool becomes an exception, so run() and
            // ZpageDeployer.deploy report a failure and skip registration.
            if (rc != 0) {
                throw new Exception("Jar or jarsigner returned failure.");
            }
        }

        /**
         * Thread body for GUI mode: performs deployment then registration and always reports the
         * outcome, success or failure, in the finally block.
         */
        public void run() {
            String notificationText = "Deployment of " + localRootDirectory + " failed: unknown cause";
            Throwable throwable = null;

            try {
                try {
                    this.deploy();
                    this.registerWithAppix();
                    notificationText = "Deployment of " + localRootDirectory + " finished successfully.";
                    // Registration only runs if deploy() returned normally, so a failed jar is
                    // never recorded.
                    throwable = null;
                }
                catch (Throwable t) {
                    notificationText = "Deployment of " + localRootDirectory + " failed: " + t.toString();
                    throwable = t;
                    t.printStackTrace();
                }
            }
            finally {
                if (deployer.parent != null) {
                    new ErrorDialog(deployer.parent, "Deployment status", notificationText, throwable);
                }
                else {
                    // Without a parent frame the status goes to standard output; flushing first
                    // keeps the message ahead of the stack trace when both streams share a
                    // terminal.
                    System.out.println(notificationText);
                    if (throwable != null) {
                        System.out.flush();
                        throwable.printStackTrace(System.err);
                    }
                }
            }
        }

        /**
         * Calls the stored procedure with, in order, the unique staging string, application id,
         * subtitle and arguments. The first error is kept, the connection is closed regardless,
         * and that error is rethrown at the end.
         */
        public void registerWithAppix() throws Throwable {
            Connection conn = null;
            Throwable throwable = null;

            try {
                try {
                    // Loads the JDBC driver class by name so DriverManager can find it; a missing
                    // driver ends up as the thrown error.
                    Class.forName("com.sybase.jdbc2.jdbc.SybDriver");

                    // User name and password come from the zpage.db.user and zpage.db.password
                    // system properties, with literal fallbacks when unset.
                    conn = DriverManager.getConnection("jdbc:sybase:Tds:appdb.example:5001", System.getProperty("zpage.db.user", "DB_USER"), System.getProperty("zpage.db.password", "DB_PASSWORD"));

                    CallableStatement statement = conn.prepareCall("exec appdb.dbowner.af_add_zpage ?,?,?,?");

                    statement.setString(1, uniqueZpageString);
                    statement.setInt(2, regInfo.id);
                    statement.setString(3, regInfo.subtitle);
                    statement.setString(4, regInfo.commandLineArgs);

                    statement.execute();

                    conn.commit();

                    statement.close();
                }
                catch (SQLException e) {
                    throwable = e;
                }
                catch (ClassNotFoundException e) {
                    throwable = e;
                }
                catch (Throwable t) {
                    throwable = t;
                }
            }
            finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                }
                catch (SQLException e) {
                    // An error from close() is reported only when nothing earlier failed, so the
                    // original cause is not hidden.
                    if (throwable == null) {
                        throwable = e;
                    }
                }
            }

            if (throwable != null) {
                throw throwable;
            }
        }
    }

    /**
     * Modal status window with an OK button and, when an error is given, a Details button that
     * opens the stack trace in a separate window.
     */
    public static class ErrorDialog implements ActionListener {

        private JDialog dialog;
        private JButton okButton;
        private JButton detailsButton;

        private String notificationText;
        private Throwable error;

        /**
         * Blocks in show() until a button is pressed; a null error means no Details button is
         * created.
         */
        public ErrorDialog(JFrame gui, String title, String notificationText, Throwable error) {
            this.notificationText = notificationText;
            this.error = error;

            dialog = new JDialog(gui, title, true);

            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            dialog.getContentPane().setLayout(gridBag);

            JLabel label = new JLabel(notificationText);

            JPanel buttonPanel = new JPanel();

            okButton = new JButton("OK");
            buttonPanel.add(okButton);

            if (this.error != null) {
                detailsButton = new JButton("Details");
                buttonPanel.add(detailsButton);
            }

            // Label and button panel each take a full row and are centered; both use the same
            // constraint object, which setConstraints copies.
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.CENTER;
            gridBag.setConstraints(label, c);
            gridBag.setConstraints(buttonPanel, c);

            dialog.getContentPane().add(label);
            dialog.getContentPane().add(buttonPanel);

            okButton.addActionListener(this);

            if (this.error != null) {
                detailsButton.addActionListener(this);
            }

            dialog.setSize(800, 100);

            dialog.setLocationRelativeTo(gui);
            dialog.show();
        }

        /**
         * When there is no error, detailsButton stays null and never matches an event source, so
         * only the close step runs. Both buttons close the dialog; Details also opens the trace
         * window first.
         */
        public void actionPerformed(ActionEvent ev) {
            if (ev.getSource() == detailsButton) {
                JFrame frame = new JFrame(notificationText);
                JTextArea textArea = new JTextArea();
                JScrollPane scrollPane = new JScrollPane(textArea);
                StringWriter writer = null;
                PrintWriter printWriter = null;

                frame.getContentPane().add(scrollPane);

                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                // The stack trace is printed into a StringWriter and flushed so the buffered text
                // is complete before it is copied into the text area.
                writer = new StringWriter();
                printWriter = new PrintWriter(new BufferedWriter(writer));

                error.printStackTrace(printWriter);
                printWriter.flush();

                textArea.append(writer.toString());

                frame.pack();
                frame.setVisible(true);

            }

            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Convenience entry point for callers with a frame; the constructor's IllegalStateException
     * reaches the caller.
     */
    public static void deploy(JFrame gui, String localRootDirectory) {
        new ZpageDeployer(gui).deploy(localRootDirectory);
    }

    /**
     * Set by the constructor; true only on the path that then throws.
     */
    private boolean constructionFailed;
    /**
     * Null means console mode; non-null selects dialogs and the background thread.
     */
    private final JFrame parent;
    private final String zpageRootPathname;
    private final String hostname;
    private final String username;
    private final String keyStorePathname;

    /**
     * The first argument is the local root directory; with none, the index exception prints the
     * usage line, and a failing constructor is printed as a plain message.
     */
    public static void main(String args[]) {
        try {
            new ZpageDeployer().deploy(args[0]);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            System.err.println("Usage: java " + ZpageDeployer.class.getName() +" <local root directory>.");
        }
        catch (Exception e) {
            System.err.println(e);
        }
    }

    public ZpageDeployer() throws IllegalStateException {
        this(null);
    }

    /**
     * Checks, in order, the root directory, the hostname and the key store, and stops at the first
     * that is missing. Later fields are then set to null so every final field is assigned, and an
     * IllegalStateException with that step's message is thrown.
     */
    public ZpageDeployer(JFrame gui) throws IllegalStateException {
        parent = gui;
        username = System.getProperty("user.name");

        String message = null;

        zpageRootPathname = getZpageRootPathname();
        if (zpageRootPathname == null) {
            message = "Unable to locate Z page directory.";
            hostname = null;
            keyStorePathname = null;
            constructionFailed = true;
        }
        else {
            hostname = getHostname();

            if (hostname == null) {
                message = "Unable to determine hostname.";
                keyStorePathname = null;
                constructionFailed = true;
            }
            else {
                keyStorePathname = getKeyStorePathname();
                if (keyStorePathname == null) {
                    message = "Unable to locate key store.";
                    constructionFailed = true;
                }
                else {
                    constructionFailed = false;
                }
            }
        }

        if (constructionFailed) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Runs one deployment and reports it: in GUI mode the work moves to a thread that reports for
     * itself, otherwise it runs here. Errors raised while building the Deployment are reported
     * here in both modes.
     */
    public void deploy(String localRootDirectory) {
        String notificationText = "Deployment of " + localRootDirectory + " failed: unknown cause";
        Throwable throwable = null;

        try {
            // Canonicalizing gives one absolute form per directory, so the unique staging name,
            // the manifest title and the jar's -C base all agree.
            localRootDirectory = new File(localRootDirectory).getCanonicalPath();

            boolean gui = parent != null;
            Deployment deployment = new Deployment(this, localRootDirectory, gui);

            if (gui) {
                // the deployment thread reports its own status
                deployment.start();
                // A null message suppresses the report in the finally block, since the thread's
                // run() will show its own.
                notificationText = null;
                throwable = null;
            }
            else {
                deployment.deploy();
                deployment.registerWithAppix();
                notificationText = "Deployment of " + localRootDirectory + " finished successfully.";
                throwable = null;
            }
        }
        catch (Throwable t) {
            notificationText = "Deployment of " + localRootDirectory + " failed: " + t.toString();
            throwable = t;
            t.printStackTrace();
        }
        finally {
            // Reports success or failure exactly once on this path, by dialog when a frame exists,
            // otherwise on standard output followed by the stack trace on standard error.
            if (notificationText != null) {
                if (parent != null) {
                    new ErrorDialog(parent, "Deployment status", notificationText, throwable);
                }
                else {
                    System.out.println(notificationText);
                    if (throwable != null) {
                        System.out.flush();
                        throwable.printStackTrace(System.err);
                    }
                }
            }
        }
    }

    /**
     * Returns the first candidate that exists and is readable, or null when none is; the order of
     * the list sets the preference, and each entry ends in a separator that deploy() relies on.
     */
    private static String getZpageRootPathname() {
        String zpageRootPathname = null;
        String zpageRootPathnames[] = {"\\\\fileserver.example\\java_engines\\files\\zpage\\", "/export/engines/files/zpage/", "/usr/local/dae/engines/files/zpage/"};

        for (int i = 0; i < zpageRootPathnames.length; ++i) {
            File workingDir = new File(zpageRootPathnames[i]);

            if (workingDir.canRead()) {
                zpageRootPathname = zpageRootPathnames[i];
                break;
            }
        }

        return zpageRootPathname;
    }

    private static String getHostname() {
        String hostname = null;

        InetAddress address = null;

        try {
            // Uses the canonical host name; an unknown local host yields null, which makes the
            // constructor fail.
            hostname = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (UnknownHostException e) {
        }

        return hostname;
    }

    /**
     * Same first-readable-wins search as for the root directory, over key store file paths; null
     * when none can be read.
     */
    private static String getKeyStorePathname() {
        String keyStorePathname = null;
        String keyStorePathnames[] = {"P:\\cert\\controls.keystore", "/usr/local/dae/cert/controls.keystore"};

        for (int i = 0; i < keyStorePathnames.length; ++i) {
            File workingDir = new File(keyStorePathnames[i]);

            if (workingDir.canRead()) {
                keyStorePathname = keyStorePathnames[i];
                break;
            }
        }

        return keyStorePathname;
    }

    // Joins hostname and path, replacing every character that is not a Java identifier part with the separator.
    private static String getUniqueZpageString(String hostname, String zpageCountedPart) {
        String unique = null;
        final String substitute = "^";
        // Example: hostname "h1.lab" and path "/opt/app" give the prototype "h1.lab^/opt/app". The
        // '.', '^' and '/' characters are not identifier parts, so the result is
        // "h1^lab^^opt^app".
        String prototype = hostname + substitute + zpageCountedPart;
        StringBuffer uniqueBuffer = new StringBuffer(256);

        for (int i = 0; i < prototype.length(); ++i) {
            char c = prototype.charAt(i);
            if (Character.isJavaIdentifierPart(c)) {
                uniqueBuffer.append(c);
            }
            else {
                uniqueBuffer.append(substitute);
            }
        }

        unique = new String(uniqueBuffer);

        return unique;
    }

    /**
     * Writes three manifest attributes: the title from hostname and local directory, a build
     * timestamp of fourteen digits followed by the time zone as the version, and the current user
     * as vendor. The values are wrapped in quotes.
     */
    private void createManifestFile(String manifestFile, String localRootDirectory) throws FileNotFoundException {
        PrintStream out = new PrintStream(new FileOutputStream(manifestFile));

        out.println("Implementation-Title: \"" + hostname + " " + localRootDirectory + "\"");

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssz");

        out.println("Implementation-Version: \"" + format.format(date) + "\"");
        out.println("Implementation-Vendor: \"" + username + "\"");

        // Closing the stream is what completes the file before the jar tool reads it.
        out.close();
    }
}
