/*
 * Builds and runs the main window of the autotune client. main reads the arguments and system
 * properties, then constructs the frame. The frame connects a Servlet to a MainPanel and binds
 * named actions to private methods. It also registers many servlet listeners that recompute widget
 * enablement, toggle selection and the status line as updates arrive. User actions open dialogs or
 * call the servlet. The GenerateAuto and CommitAuto pair turns an editing mode in the main panel
 * on and off and sends its values back to the server. Login is queued on the event thread, and a
 * login failure ends the process.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.histograms.HistogramData;
import gov.velvetro.controls.applications.autotune.histograms.HistogramDialog;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.logging.LogInit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.xmlrpc.XmlRpcException;

public class Autotune extends JControlsFrame {
    static final long serialVersionUID = 3138209742244946582L;
    private static final Logger logger = Logger.getLogger(Autotune.class.getName());

    private final Servlet servlet;
    private final MainPanel mainPanel;
    /**
     * Created once in the constructor and handed to the histogram dialog when that dialog is first
     * built.
     */
    private HistogramData histogramData;
    /**
     * The histogram, statistics and messages dialogs are built on first use and then reused by
     * later clicks. The parameters dialog is built in the constructor instead.
     */
    private Window histogramDialog = null;
    private Window statisticsDialog = null;
    private Window parametersDialog = null;
    private Window messagesDialog = null;
    /**
     * Holds the file name from the latest control file update and is passed to the title dialog
     * when a generated file is committed.
     */
    private String controlFileName = null;

    /**
     * Paired by index with actions: entry i is registered under actionIds[i] + "Action". For
     * example, index 1 yields "ViewHistogramsAction" bound to the second action, so both arrays
     * must keep the same order and length.
     */
    private final String actionIds[] = {
        "ViewActive", "ViewHistograms", "ListFiles", "ListUsers", "ViewLog", "ViewOoS", "RestartServlet",
        "EnableTune", "EnableLog", "GenerateAuto", "CommitAuto", "ViewStats", "ViewXmlArgs", "ViewXmlMessages",
    };

    /**
     * Each anonymous action only forwards to the matching private method below, in the same order
     * as actionIds.
     */
    private final Action actions[] = new Action[] {
        new AbstractAction() {
            static final long serialVersionUID = 6432554519103043620L;

            public void actionPerformed(ActionEvent event) {
                viewActiveAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -8556893755054451679L;

            public void actionPerformed(ActionEvent event) {
                viewHistogramsAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -5207735024236755120L;

            public void actionPerformed(ActionEvent event) {
                listFilesAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -2519705807957582154L;

            public void actionPerformed(ActionEvent event) {
                listUsersAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 8586401403770210119L;

            public void actionPerformed(ActionEvent event) {
                viewLogAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 8472297653486708889L;

            public void actionPerformed(ActionEvent event) {
                viewOoSAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 8472297653486708889L;

            public void actionPerformed(ActionEvent event) {
                restartServletAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -1999608126092719594L;

            public void actionPerformed(ActionEvent event) {
                enableTuneAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 4656717215785930733L;

            public void actionPerformed(ActionEvent event) {
                enableLogAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 1972911103895288273L;

            public void actionPerformed(ActionEvent event) {
                generateAutoAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 4207674402763528357L;

            public void actionPerformed(ActionEvent event) {
                commitAutoAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -4611020180792178031L;

            public void actionPerformed(ActionEvent event) {
                viewStatsAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = -2372613587612563987L;

            public void actionPerformed(ActionEvent event) {
                viewXmlArgsAction();
            }
        },
        new AbstractAction() {
            static final long serialVersionUID = 2893033892580928813L;

            public void actionPerformed(ActionEvent event) {
                viewXmlMessagesAction();
            }
        }
    };

    /**
     * Wires the whole frame before any server data arrives: it registers the actions, creates the
     * servlet for the given url and adds the listeners. Checked exceptions propagate to main,
     * which reports them and exits.
     */
    public Autotune(final String url) throws XmlRpcException, IOException {
        ControlsWidget widget = getWidget("Status");
        widget.setText("No Data Received");
        for (int i = 0; i < actionIds.length; i++)
            getActionMap().put(actionIds[i] + "Action", actions[i]);

        servlet = new Servlet(url);
        mainPanel = new MainPanel(servlet);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel);

        servlet.addServletListener(new ControlFileServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                controlFileName = event.getControlFile().getFileName();
            }
        });

        // This enable rule is registered both as a shutdown listener and as a control file
        // listener, so either kind of update re-evaluates it. The widget is enabled only while the
        // servlet is up and the active file id is nonzero; updateStatus treats id 0 as no active
        // file.
        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ViewActive").setEnabled(
                    !event.isServletDown() && event.getControlFile().getFileId() != 0);
            }
        });

        servlet.addServletListener(new ControlFileServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ViewActive").setEnabled(
                    !event.isServletDown() && event.getControlFile().getFileId() != 0);
            }
        });

        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ViewHistograms").setEnabled(
                    !event.isServletDown() && event.getControlFile().getFileId() != 0);
            }
        });

        servlet.addServletListener(new ControlFileServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ViewHistograms").setEnabled(
                    !event.isServletDown() && event.getControlFile().getFileId() != 0);
            }
        });

        // Listing files and users and viewing logs only need a running servlet, not an active
        // control file.
        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ListFiles").setEnabled(!event.isServletDown());
            }
        });

        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ListUsers").setEnabled(!event.isServletDown());
            }
        });

        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("ViewLog").setEnabled(!event.isServletDown());
            }
        });

        // Admin rights gate the tune and log toggles in addition to servlet state. Their selection
        // is set separately from auto mode and logging updates, so each checkbox follows what the
        // server reports.
        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("EnableTune").setEnabled(servlet.isAdmin() && !event.isServletDown());
            }
        });

        servlet.addServletListener(new AutoModeServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("EnableTune").setSelected(event.isAutoMode());
            }
        });

        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("EnableLog").setEnabled(servlet.isAdmin() && !event.isServletDown());
            }
        });

        servlet.addServletListener(new LoggingServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                getWidget("EnableLog").setSelected(event.isEnableLog());
            }
        });

        // The status line listens to five kinds of update and rebuilds its whole text from each
        // event; see updateStatus.
        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateStatus(event);
            }
        });

        servlet.addServletListener(new DaeDownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateStatus(event);
            }
        });

        servlet.addServletListener(new ReadingDataServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateStatus(event);
            }
        });

        // The alert dialog comes from ServerAlertManager, and setVisible is only called when that
        // dialog is not already showing.
        servlet.addServletListener(new ServerAlertServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                Window dialog =
                    ServerAlertManager.getServerAlertDialog(Autotune.this, event.getServerAlert());
                if (!dialog.isShowing())
                    dialog.setVisible(true);
            }
        });

        servlet.addServletListener(new ControlFileServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateStatus(event);
            }
        });

        // GenerateAuto is re-evaluated on shutdown and control file updates, and each of these
        // updates also ends any generate session in progress.
        servlet.addServletListener(new ShutdownServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateGenerate(event);
            }
        });

        servlet.addServletListener(new ControlFileServletListener() {
            public void servletReceiveUpdate(MessageServletEvent event) {
                updateGenerate(event);
            }
        });

        parametersDialog = new ParametersDialog(this, servlet);

        // Non-admin users lose restart and both toggles at startup. The listeners above keep the
        // toggles disabled afterwards because they also test isAdmin.
        if (!servlet.isAdmin()) {
            getWidget("RestartServlet").setEnabled(false);
            getWidget("EnableTune").setEnabled(false);
            getWidget("EnableLog").setEnabled(false);
        }

        histogramData = new HistogramData(servlet);

        // The title gets the first dot-separated label of the server name in parentheses; for
        // example, "alpha.example.net" gives "(alpha)". A null name leaves only the title string.
        String name = servlet.getServerName();
        if (name == null)
            setTitle(servlet.getTitleString());
        else
            setTitle(servlet.getTitleString() + " (" + name.split("\\.")[0] + ")");

        // Login is posted to the event queue rather than run inside the constructor. Any failure
        // is logged, shown in an error box, and ends the process with status 1.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    servlet.login();
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Cannot connect to Autotune server", ex);
                    displayException(ex, "Cannot connect to Autotune server");
                    System.exit(1);
                }
            }
        });
    }

    /**
     * Uses the first case that matches, in this priority: servlet down, DAE down, a reading
     * present, no active file (id 0), otherwise no data. For example, an event that reports the
     * servlet down and also carries a reading shows the red shutdown text.
     */
    private void updateStatus(MessageServletEvent event) {
        ControlsWidget widget = getWidget("Status");

        if (event.isServletDown())
            setTextAndColor(widget, "Autotune servlet is shut down or restarting", Color.RED);
        else if (event.isDaeDown())
            setTextAndColor(widget, "The DAE Is Down Or Restarting", Color.RED);
        else if (event.getReadingData() != null) {
            ReadingData readingData = event.getReadingData();
            // Any one of the four reading flags is enough to show the reading's description in
            // red.
            boolean isError = readingData.isReadError() || readingData.isSetError() || readingData.isLargeSet() ||
                readingData.isLargeDelta();
            setTextAndColor(widget, readingData.getDescription(), isError ? Color.RED : Color.BLACK);
        }
        else if (event.getControlFile().getFileId() == 0)
            setTextAndColor(widget, "No Control File Is Active", Color.BLACK);
        else
            setTextAndColor(widget, "No Data Received", Color.BLACK);
    }

    /**
     * Expects the widget's first child to be a JComponent whose foreground colors the text; a
     * widget with no children would throw here.
     */
    private void setTextAndColor(ControlsWidget widget, String text, Color color) {
        widget.setText(text);
        ((JComponent)widget.getComponents()[0]).setForeground(color);
    }

    /**
     * An open generate session is ended with a simulated click, so the button's listeners run just
     * as for a user click. Only then is enablement recomputed from admin rights, the file id and
     * servlet state.
     */
    private void updateGenerate(MessageServletEvent event) {
        ControlsWidget widget = getWidget("GenerateAuto");

        if (widget.isSelected())
            doClick(widget);

        widget.setEnabled(servlet.isAdmin() && event.getControlFile().getFileId() != 0 &&
            !event.isServletDown());
    }

    private void viewActiveAction() {
        try {
            new ControlFileDialog(this, servlet).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting active control file", e);
            displayException(e, "Error getting active control file");
        }
    }

    private void viewHistogramsAction() {
        if (histogramDialog == null)
            histogramDialog = new HistogramDialog(this, histogramData, servlet);

        histogramDialog.setVisible(true);
    }

    private void listFilesAction() {
        try {
            new ControlFileIndexDialog(this, servlet).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting control file list", e);
            displayException(e, "Error getting control file list");
        }
    }

    private void listUsersAction() {
        try {
            new ListUsersDialog(this, servlet).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting user list", e);
            displayException(e, "Error getting user list");
        }
    }

    private void viewLogAction() {
        try {
            new LogFileIndexDialog(this, servlet).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting log file list", e);
            displayException(e, "Error getting log file list");
        }
    }

    private void viewOoSAction() {
        try {
            new OutOfServiceDialog(this, servlet).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting out of service device list", e);
            displayException(e, "Error getting out of service device list");
        }
    }

    private void restartServletAction() {
        logger.info("RestartServletAction");
    }

    /**
     * The toggle's new selection decides whether auto mode is enabled or disabled. On failure only
     * the error is shown; this method does not revert the checkbox.
     */
    private void enableTuneAction() {
        try {
            if (getWidget("EnableTune").isSelected())
                servlet.enableAutoMode();
            else
                servlet.disableAutoMode();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error setting automatic tune mode", e);
            displayException(e, "Error setting automatic tune mode");
        }
    }

    private void enableLogAction() {
        try {
            if (getWidget("EnableLog").isSelected())
                servlet.enableLog();
            else
                servlet.disableLog();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error setting logging mode", e);
            displayException(e, "Error setting logging mode");
        }
    }

    /**
     * Selecting GenerateAuto enables CommitAuto and puts the main panel into editing mode, and
     * deselecting it reverses both.
     */
    private void generateAutoAction() {
        ControlsWidget widget = getWidget("GenerateAuto");
        getWidget("CommitAuto").setEnabled(widget.isSelected());
        mainPanel.setEditing(widget.isSelected());
    }

    /**
     * Asks for a file name, sends the panel's values plus that name to the server, and then offers
     * to activate the returned control file id. A null name skips saving.
     */
    private void commitAutoAction() {
        @SuppressWarnings("unchecked") String fileName = AutoFileTitle.showDialog(this, controlFileName);
        try {
            if (fileName != null) {
                @SuppressWarnings("unchecked") Hashtable<String,Object> values = mainPanel.commitAuto();
                values.put("fileName", fileName);

                // Save to the autotune server
                Map<String,Object> result = (Map<String,Object>)servlet.commitAuto(values);

                // The server's result must carry controlFileId as an Integer. A missing entry
                // fails when unboxed and is reported by the outer catch.
                int id = (Integer)result.get("controlFileId");

                // Ask to activate.
                if (JOptionPane.showConfirmDialog(this, "Make \"" + fileName + "\" (" + id + ") the active file?",
                        "Auto load new file?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Activation errors are caught here, so a file that saved successfully still
                    // lets the generate session close below.
                    try {
                        servlet.loadControlFile(id);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Error activating new control file", e);
                        displayException(e, "Error activating new control file");
                    }
                }
            }

            // Runs after a successful commit and also after a cancelled title dialog, clicking
            // GenerateAuto to end the editing session. If saving throws, this line is skipped and
            // editing stays on.
            doClick(getWidget("GenerateAuto"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error generating control file", e);
            displayException(e, "Error generating control file");
        }
    }

    /**
     * Clicks only the first AbstractButton among the widget's children; a widget with no button is
     * left unchanged.
     */
    private void doClick(ControlsWidget widget) {
        for (Object component: widget.getComponents()) {
            if (component instanceof AbstractButton) {
                ((AbstractButton)component).doClick();
                return;
            }
        }
    }

    private void viewStatsAction() {
        if (statisticsDialog == null)
            statisticsDialog = new StatisticsDialog(this, servlet);

        statisticsDialog.setVisible(true);
    }

    private void viewXmlArgsAction() {
        parametersDialog.setVisible(true);
    }

    private void viewXmlMessagesAction() {
        if (messagesDialog == null)
            messagesDialog = new MessagesDialog(this, servlet);

        messagesDialog.setVisible(true);
    }

    /**
     * Copies only names starting with "autotune." and never overrides a property that is already
     * set, so values given on the command line win. A null source is ignored.
     */
    private static void copyProperties(Properties source) {
        if (source == null)
            return;

        for (String name: source.stringPropertyNames()) {
            if (name.startsWith("autotune.") && System.getProperty(name) == null)
                System.setProperty(name, source.getProperty(name));
        }
    }

    /**
     * Falls back to defMsg when the exception's message is null, empty or longer than 512
     * characters. For example, a 600-character message shows defMsg instead. The exception itself
     * is still passed to the message box.
     */
    public static void displayException(Exception e, String defMsg) {
        String msg = e.getMessage();

        if (msg == null || msg.length() == 0 || msg.length() > 512)
                msg = defMsg;

        JControlsMessageBox.showErrorMessage(msg, e);
    }

    /**
     * Usage lines printed when there is no argument or the first argument is a help flag.
     */
    private static final String helpText[] = {
        "java Autotune.java http://web-host.example/AutoTune/Test/servlet",
        "java Autotune.java http://web-host.example/AutoTune/Test2/servlet",
        "java Autotune.java http://web-host.example/AutoTune/Test3/servlet",
        "java Autotune.java http://web-host.example/AutoTune/AP1/servlet",
        "java Autotune.java http://web-host.example/AutoTune/400MeV/servlet",
        "java Autotune.java http://web-host.example/AutoTune/Switchyard/servlet",
        "java Autotune.java http://web-host.example/AutoTune/Switchyard2/servlet",
        "java Autotune.java http://web-host.example/AutoTune/Switchyard3/servlet",
        "java Autotune.java http://web-host.example/AutoTune/MI8/servlet",
        "java Autotune.java http://web-host.example/AutoTune/MiniBooNE/servlet",
        "java Autotune.java http://web-host.example/AutoTune/ECooling/servlet",
        "java Autotune.java http://web-host.example/AutoTune/ECooling2/servlet",
        "java Autotune.java http://web-host.example/AutoTune/ECooling3/servlet",
        "java Autotune.java http://web-host.example/AutoTune/NUMI/servlet",
        "java Autotune.java http://web-host.example/AutoTune/NUMI2/servlet",
        "java Autotune.java http://web-host.example/AutoTune/NUMI3/servlet",
        "",
        "java Autotune.java http://node-a.example:8000/AutoTune/Test/servlet",
        "java Autotune.java http://node-a.example:8000/AutoTune/Test2/servlet",
        "java Autotune.java http://node-a.example:8000/AutoTune/Test3/servlet",
        "java Autotune.java http://node-b.example:8000/AutoTune/AP1/servlet",
        "java Autotune.java http://node-b.example:8000/AutoTune/400MeV/servlet",
        "java Autotune.java http://node-c.example:8000/AutoTune/Switchyard/servlet",
        "java Autotune.java http://node-c.example:8000/AutoTune/Switchyard2/servlet",
        "java Autotune.java http://node-c.example:8000/AutoTune/Switchyard3/servlet",
        "java Autotune.java http://node-d.example:8000/AutoTune/MI8/servlet",
        "java Autotune.java http://node-e.example:8000/AutoTune/MiniBooNE/servlet",
        "java Autotune.java http://node-b.example:8000/AutoTune/ECooling/servlet",
        "java Autotune.java http://node-b.example:8000/AutoTune/ECooling2/servlet",
        "java Autotune.java http://node-b.example:8000/AutoTune/ECooling3/servlet",
        "java Autotune.java http://node-f.example:8000/AutoTune/NUMI/servlet",
        "java Autotune.java http://node-f.example:8000/AutoTune/NUMI2/servlet",
        "java Autotune.java http://node-f.example:8000/AutoTune/NUMI3/servlet"
    };

    /**
     * Prints usage and exits with status 0 when there is no argument or a help flag. Otherwise it
     * sets up logging and properties and opens the frame for the server url in args[0]. Any
     * exception ends the process with status 1.
     */
    public static void main(String... args) {
        if (args.length == 0 || "-h".equals(args[0]) || "-help".equals(args[0]) || "--help".equals(args[0])) {
            for (String line: helpText)
                System.out.println(line);

            System.exit(0);
        }

        LogInit.initializeLogs(new HashMap<String,String>());
        logger.info("Autotune starting $Revision: 1.149 $");

        logger.config("Suppressing client database statistics");
        // Set before ApplicationManager.init runs.
        System.setProperty("SuppressClientDatabaseStatistics", "true");

        try {
            ApplicationManager.init(args);

            // Because autotune.user is set here before copyProperties runs, any autotune.user
            // entry in the application properties is skipped.
            if (System.getProperty("autotune.user") == null)
                System.setProperty("autotune.user", ApplicationManager.getUserName());

            logger.config("autotune.user: " + System.getProperty("autotune.user"));
            copyProperties(ApplicationManager.getProperties());

            new Autotune(args[0]).setVisible(true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot connect to Autotune server", e);
            displayException(e, "Cannot connect to Autotune server");
            System.exit(1);
        }
    }
}
