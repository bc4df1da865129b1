/*
 * Shows one logged trim-settings file chosen by date, with Newer and Older buttons that step to
 * neighboring entries in LogFileIndex and a Save button that writes the shown file as CSV. Log
 * files come from LogFileFactory; the first one builds a LogFilePanel, and later ones are pushed
 * into that same panel. The date field holds the date of the file on screen and changes only after
 * a load succeeds, so navigation and the default save name follow what is displayed. A servlet
 * shutdown listener, registered at construction and removed in dispose, disables navigation while
 * the servlet is down.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.LogFileIndex;
import gov.velvetro.controls.framework.JControlsDialog0;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.xmlrpc.XmlRpcException;

/** Dialog to display a single log file
 * 
 * 
 */
public class LogFileDialog extends JControlsDialog0 {

    static final long serialVersionUID = -1281470942275525149L;

    /**
     * Get a classwide logger
     */
    private final static Logger logger = Logger.getLogger(LogFileDialog.class.getName());

    /**
     * Builds an icon from the URL text held in the named system property; a malformed URL is
     * rethrown unchecked, which aborts the constructor.
     */
    private static Icon getIcon(final String key) {
        try {
            return new ImageIcon(new URL(System.getProperty(key)));
        } catch(final MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Action identifiers
     * 
     *
     */
    private final String actionIds[] = {"Newer", "Save", "Older"};
    /**
     * Action implementations
     */
    private final Action [] actions = {
            new AbstractAction() {
                static final long serialVersionUID = 8296126643736227481L;
                // Actions pair with actionIds by index: Newer loads the entry
                // LogFileIndex.getBefore gives for the current date, and Older below loads the one
                // getAfter gives.
                public void actionPerformed (final ActionEvent event) {loadLog(LogFileIndex.getBefore(date));}},
                new AbstractAction() {
                    static final long serialVersionUID = -7353293869597449406L;
                    public void actionPerformed (final ActionEvent event) {saveAction();}},
                    new AbstractAction() {
                        static final long serialVersionUID = -7496253503357038425L;
                        public void actionPerformed (final ActionEvent event) {loadLog(LogFileIndex.getAfter(date));}}};

    private final Servlet servlet;
    /**
     * Date of the file now displayed; it stays null when the constructor finds no log file.
     */
    private Date date;
    /**
     * Null when no log file was found at construction, and again after dispose.
     */
    private LogFilePanel logFilePanel;
    private boolean servletDown = false;

    /**
     * Tracks whether the Servlet is down and updates the navigation buttons accordingly.
     */
    private final ShutdownServletListener shutdownServletListener = new ShutdownServletListener() {
        public void servletReceiveUpdate(final MessageServletEvent event) {
            servletDown = event.isServletDown();
            updateButtons();
        }
    };

    /** Default constructor.
     * @param parent The parent window
     * @param servlet Servlet to retrieve data from
     * @param date date to use to load log file
     * @throws XmlRpcException problem getting list of control files
     * @throws IOException problem getting a list of control files
     * @throws DeviceName.CannotParseException problem getting log file list
     */
    public LogFileDialog (final Component parent, final Servlet servlet, final Date date) throws XmlRpcException, IOException, DeviceName.CannotParseException {
        super(parent);
        this.servlet = servlet;

        // Set the behaviors
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Set the actions, and place them into an action map
        for(int i = 0; i < actionIds.length; ++i) {
            // Each action is stored under its identifier plus "Action", so "Newer" becomes
            // "NewerAction".
            getActionMap().put(actionIds[i] + "Action", actions[i]);
        }
        servlet.addServletListener(shutdownServletListener);
        // Navigation starts disabled; only updateButtons turns it on, once a log file has loaded
        // and a neighbor exists.
        getWidget("Newer").setEnabled(false);
        // The widget is treated as a container, and only its JButton children get the icon.
        for(final Object b : getWidget("Newer").getComponents()) {
            if(b instanceof JButton) {
                ((AbstractButton)b).setIcon(getIcon("autotune.button.leftIcon"));
            }
        }
        getWidget("Older").setEnabled(false);
        // Older places its text before the icon, so the icon follows the label.
        for(final Object b : getWidget("Older").getComponents()) {
            if(b instanceof JButton) {
                ((AbstractButton)b).setHorizontalTextPosition(SwingConstants.LEADING);
                ((AbstractButton)b).setIcon(getIcon("autotune.button.rightIcon"));
            }
        }

        // Layout the components
        getContentPane().setLayout(new BorderLayout());

        // A null result means no log file exists for this date: the dialog then shows a label,
        // disables Save and leaves both navigation buttons off.
        final LogFile logFile = LogFileFactory.getFile(servlet, date);
        if(logFile != null) {
            setTitle(servlet.getTitleString() + " - Logged Trim Settings (" + date + ")");
            logFilePanel = new LogFilePanel(servlet, logFile, servlet.getTitleString());
            getContentPane().add(logFilePanel);
            // The date is stored before updateButtons runs, because that method looks up neighbors
            // of this date.
            this.date = date;
            updateButtons();
        } else {
            logFilePanel = null;
            final JLabel label = new JLabel("No Log File Found (" + date + ")", SwingConstants.CENTER);
            label.setFont(label.getFont().deriveFont(18.0f));
            getContentPane().add(label);
            getWidget("Save").setEnabled(false);
        }

        // And draw everything we just did
        pack();
        setLocationRelativeTo(parent);
    }

    @Override
    public void dispose() {
        // The listener is removed first, so no servlet update reaches updateButtons on a disposed
        // dialog.
        servlet.removeServletListener(shutdownServletListener);
        super.dispose();
        // The null check covers the case where no log file was found and only a label was added.
        if(logFilePanel != null) {
            getContentPane().remove(logFilePanel);
        }
        logFilePanel = null;
    }

    private void loadLog(final Date date) {
        try {
            // Returns the cached file when this date was loaded before, so stepping back and forth
            // does not refetch it.
            final LogFile logFile = LogFileFactory.getFile(servlet, date);
            if(logFile != null) {
                // Updates the existing panel in place instead of rebuilding the dialog's contents.
                logFilePanel.update(logFile);
                setTitle(servlet.getTitleString() + " - Logged Trim Settings (" + date + ")");
                this.date = date;
                updateButtons();
            } else {
                // When no file is found, the current date, title and panel stay unchanged.
                JOptionPane.showMessageDialog(this, "No Log File Found (" + date + ")", "No Log File Found", JOptionPane.WARNING_MESSAGE);
            }
        } catch(final Exception ex) {
            logger.log(Level.WARNING, "Error getting log file", ex);
            Autotune.displayException(ex, "Error getting log file");
        }
    }

    private void updateButtons() {
        // Each button needs the servlet up and a neighboring entry in the index.
        getWidget("Newer").setEnabled(!servletDown && LogFileIndex.getBefore(date) != null);
        getWidget("Older").setEnabled(!servletDown && LogFileIndex.getAfter(date) != null);
    }

    /**
     * One chooser is shared by all dialogs, so its state carries over between saves; only the CSV
     * filter is offered.
     */
    private static final FileChooser fileChooser = new FileChooser(new FileFilter[] {
            new ExtFileFilter(FileType.Constants.CSV),});

    private void saveAction() {
        // The default name is the beam name, an underscore, the log date in Chicago time and
        // ".csv", for example name_yyyyMMddTHHmmss.SSS followed by an offset such as -0600.
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        final String defaultFile = servlet.getBeamName() + "_" + dateFormat.format(date) + ".csv";
        final File file = fileChooser.displaySaveDialog(this, defaultFile, true);
        // A null file ends the save with nothing written.
        if(file == null) return;
        try {
            // The file type chosen in the dialog is passed on and decides the written format.
            logFilePanel.saveFile(file, fileChooser.getFileType());
        } catch(final IOException ex) {
            // Write failures are shown to the user but, unlike load failures, are not logged.
            JOptionPane.showMessageDialog(
                    this,
                    "Unable to write file: " + ex.getMessage(),
                    "IOException",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
