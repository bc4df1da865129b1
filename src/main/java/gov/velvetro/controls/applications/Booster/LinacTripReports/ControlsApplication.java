/*
 * Starts the trip report application and wires its toolbar buttons and menu items to actions that
 * build and plot reports. main initializes the framework and creates the shared TripReports and
 * TripNotes, then builds the panel and frame; those two objects must exist before any action runs.
 * A report button calls generateReport, which builds the report, fills the report panel's system
 * and bit choices, and records the full system and bit lists. The plot action then checks the
 * panel's dates and selections and picks a plot type. It fetches counts and notes for the chosen
 * lists, or the full lists, and hands them to a new ControlsPlot window.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ControlsApplication {
    
    /**
     * Static so that ApplicationLog and ApplicationStatus can reach the frame created by the
     * constructor; it is null until then.
     */
    public static ApplicationFrame frame;
    public static ApplicationPanel panel;
    
    /**
     * Each holds the most recent modal dialog opened from the menu; every use of the menu item
     * creates a new one.
     */
    public static ArchiveDialog dialogArchive;
    public static LTRNotesEditor dialogLTRNotesEditor;

    /**
     * Shared by every action: the constructor creates reportPanel, while main creates reports and
     * notes before the constructor runs.
     */
    private static ReportPanel reportPanel = null;
    private static TripReports reports = null;
    private static TripNotes notes = null;

    /**
     * Name of the last report built; the plot action refuses to plot while it is null.
     */
    private String currentReportName = null;
    
    /**
     * Set by generateReport to every system and every bit of the current report, and used in place
     * of a selection that contains "All".
     */
    private List<String> allSystemsList;
    private List<String> allBitsList;
    /**
     * Set by checkSelections on success and then read by the plot action: the start and end dates,
     * their MM/dd/yy text, the chosen plot type and the selected names.
     */
    private Date[] plotDates;
    private int plotType;
    private String fromDate;
    private String toDate;
    private List<String> selectedSystemsList;
    private List<String> selectedBitsList;

    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
    
       
    /**
     * Whole days between the two dates, ignoring direction; integer division truncates, so dates
     * 36 hours apart give 1.
     */
    private int dateDiff(Date dateStart, Date dateEnd) {

        long diffTime = dateEnd.getTime() - dateStart.getTime();
        long diffDays = diffTime / (1000 * 60 * 60 * 24);

        return Math.abs((int) Math.floor(diffDays));
    }
    
    // Action for Generate Klystron Report menu and tool bar item
    AbstractAction KlyReport = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // The wait cursor shows while the report is built and is then restored; the other
            // report actions follow the same pattern with their own report name.
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            generateReport("KlyReport");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };
    
    // Action for Generate PFN Report menu and tool bar item
    AbstractAction PFNReport = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            generateReport("PFNReport");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };
    
    // Action for Generate LE Report menu and tool bar item
    AbstractAction LEReport = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            generateReport("LEReport");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };

    // Action for Generate LE Skid Report menu and tool bar item
    AbstractAction LESkidReport = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            generateReport("LESkidReport");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };

    // Action for Generate PreAcc Report menu and tool bar item
    AbstractAction PreAccReport = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            generateReport("PreAccReport");
            frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    };
    
    /**
     * Builds the named report, fills the report panel's system and bit choices and records the
     * full lists; every later plot uses this report until another is generated.
     */
    private void generateReport(String reportName) {

        String[] sysNames = null;
        TreeMap sysBits = null;
        
        currentReportName = reportName;
        // buildAllReport runs first so that reportSystems and reportBits describe this report.
        reports.buildAllReport(reportName);
        sysNames = reports.reportSystems(reportName);
        sysBits = reports.reportBits(reportName);

        // Update and display the Report Panels
        reportPanel.putSystemSelections(sysNames);
        reportPanel.putBitSelections(sysBits);

        // Arrays.asList gives a fixed-size view of sysNames, so nothing can be added to
        // allSystemsList.
        allSystemsList = Arrays.asList(sysNames);
        Iterator bitsIterator = sysBits.keySet().iterator();
        allBitsList = new ArrayList<String>();
        while (bitsIterator.hasNext()) {
            // Each bit key is printed in upper-case hex, right-aligned in three characters, so 26
            // becomes " 1A"; this format needs integral keys.
            allBitsList.add(String.format("%1$3X", bitsIterator.next()));
        }

    }

    /**
     * Validates the report panel state and, on success, fills plotDates, fromDate, toDate, the
     * selected lists and plotType for the caller; each failure shows an error dialog and returns
     * false without choosing a plot type.
     */
    private boolean checkSelections() {
        
        if (reports.reportsExist()) {
            plotDates = reportPanel.getDateSelections();

            // A null entry from getDateSelections marks an unusable date, and either one blocks
            // the plot.
            if ((plotDates[0] == null) || (plotDates[1] == null)) {
                JOptionPane.showMessageDialog(null, "Invalid Date Entry!", "Date Entry Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                
                fromDate = dateFormat.format(plotDates[0]);
                toDate = dateFormat.format(plotDates[1]);
                frame.putStatus("Plot from: " + fromDate + "  to " + toDate);
            
                selectedSystemsList = reportPanel.getSelectedSystems();
                selectedBitsList = reportPanel.getSelectedBits();

                if (selectedSystemsList.isEmpty()) {
                    JOptionPane.showMessageDialog(null, "No System(s) Selected!", "System Selection Error",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    if (selectedBitsList.isEmpty()) {
                        JOptionPane.showMessageDialog(null, "No System Bit(s) Selected!", "System Bit Selection Error",
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    } else {

                        // "All" counts as many, so the type depends only on whether systems and
                        // bits are each single or many. One system with one bit gives counts by
                        // date. One with many, or many with one, gives totals. Many with many
                        // gives per-system rows of totals. For example, systems [A, B] with one
                        // bit give ACCUM_CNT_PLOT.
                        boolean allSystems = selectedSystemsList.contains("All");
                        boolean multSystems = selectedSystemsList.size() > 1;

                        boolean allBits = selectedBitsList.contains("All");
                        boolean multBits = selectedBitsList.size() > 1;

                        plotType = ControlsPlot.NO_PLOT;

                        if (allSystems || multSystems) {

                            plotType = ControlsPlot.ACCUM_CNT_PLOT;

                            if (allBits || multBits) {
                                plotType = ControlsPlot.MULTI_PLOT;
                            }


                        } else {

                            plotType = ControlsPlot.CNT_VS_DATE_PLOT;

                            if (allBits || multBits) {
                                plotType = ControlsPlot.ACCUM_CNT_PLOT;
                            }

                        }

                        return true;

                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(null, "No Report Selected!", "Report Selection Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    // Action for Plot Data menu and tool bar item
    AbstractAction PlotWindow = new AbstractAction() {
        // Proceeds only after a report was generated and checkSelections passes; a selection
        // containing "All" is replaced by the full list from generateReport before counts and
        // notes are requested.
        public void actionPerformed(ActionEvent e) {

            if (currentReportName == null) {
                JOptionPane.showMessageDialog(null, "No Report Selected!", "Report Selection Error",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                TreeMap reportData = null;
                TreeMap reportNotes = null;
                // The full system list of the report, in report order, goes to ControlsPlot to
                // order the points even when only some systems were selected.
                List<String> sysNames = Arrays.asList(reports.reportSystems(currentReportName));
                
                if (checkSelections()) {
                    if (selectedSystemsList.contains("All") && selectedBitsList.contains("All")) {
                        // User selected all systems and all bits
                        reportData = reports.makeReport(currentReportName, allBitsList,
                                allSystemsList, plotDates[0], plotDates[1]);
                        reportNotes = notes.makeNotes(currentReportName, allSystemsList, fromDate, toDate);
                    } else {
                        if (selectedSystemsList.contains("All")) {
                            // User selected all systems
                            reportData = reports.makeReport(currentReportName, selectedBitsList,
                                    allSystemsList, plotDates[0], plotDates[1]);
                            reportNotes = notes.makeNotes(currentReportName, allSystemsList, fromDate, toDate);
                        } else {
                            if (selectedBitsList.contains("All")) {
                                // User selected all bits
                                reportData = reports.makeReport(currentReportName, allBitsList,
                                        selectedSystemsList, plotDates[0], plotDates[1]);
                                reportNotes = notes.makeNotes(currentReportName, selectedSystemsList, fromDate, toDate);
                            } else {
                                //
                                // Only the individually selected systems and bits
                                //
                                reportData = reports.makeReport(currentReportName, selectedBitsList,
                                    selectedSystemsList, plotDates[0], plotDates[1]);
                                reportNotes = notes.makeNotes(currentReportName, selectedSystemsList, fromDate, toDate);
                            }
                        }
                    }

                    // ControlsPlot builds its own frame, and nothing here keeps a reference to it.
                    new ControlsPlot(plotType, currentReportName, sysNames, reportData, reportNotes,
                            plotDates[0], plotDates[1]);
                }
            }
        }
    };

    // Action for Archive File menu item
    AbstractAction ArchiveFiles = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            dialogArchive = new ArchiveDialog(frame, true);
            dialogArchive.setVisible(true);
        }
    };
   
    // Action for Make Notes menu item
    AbstractAction MakeNotes = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            dialogLTRNotesEditor = new LTRNotesEditor(frame, true);
            dialogLTRNotesEditor.setVisible(true);
        }
    };

    /**
     * Must run after main has set reports and notes. Builds the report panel inside the
     * application panel and frame, registers the toolbar buttons and menu actions, then starts the
     * application; the plot button is drawn in red to set it apart from the report buttons.
     */
    public ControlsApplication() {
        
        // Reports panel on panel area
        reportPanel = new ReportPanel();
        panel = new ApplicationPanel(reportPanel);

        // Create frame
        frame = new ApplicationFrame(panel);

        // Add buttons to toolbar
        JButton button = new JButton(PlotWindow);
        button.setForeground(Color.red);
        frame.addToolBarButton("Plot Report", button);
        frame.addToolBarButton("Klystron Report", new JButton(KlyReport));
        frame.addToolBarButton("PFN Report", new JButton(PFNReport));
        frame.addToolBarButton("LE Report", new JButton(LEReport));
        frame.addToolBarButton("LE Skid Report", new JButton(LESkidReport));
        frame.addToolBarButton("PreAcc Report", new JButton(PreAccReport));
        
        // Add menu action items
        frame.addMenuAction("Action1", KlyReport);
        frame.addMenuAction("Action2", PFNReport);        
        frame.addMenuAction("Action3", LEReport);        
        frame.addMenuAction("Action4", LESkidReport);        
        frame.addMenuAction("Action5", PreAccReport);
        frame.addMenuAction("Action6", PlotWindow);
        frame.addMenuAction("Action7", ArchiveFiles);
        frame.addMenuAction("Action8", MakeNotes);

        // Start application
        frame.startApp();
    }

    public static void main(String[] args) {

        // Framework initialization comes first, then the shared data objects, then the window.
        ApplicationManager.init(args);

        reports = new TripReports();
        notes = new TripNotes();

        new ControlsApplication();
           
    }

    /**
     * Sends the message to both the status line and the message area, while ApplicationStatus
     * updates only the status line; both need the frame to exist.
     */
    public static void ApplicationLog(String msgstr) {
        frame.putStatus(msgstr);
        frame.putMessage(msgstr);
    }

    public static void ApplicationStatus(String msgstr) {
        frame.putStatus(msgstr);
    }
}
