/*
 * Builds a window for plotting values read from a data logger over a chosen time range, with a
 * control panel on the left and a chart on the right. Each row in the device table is a data set
 * on the chart, named by its request text. Changes to the table, the time fields or the Reload
 * action submit a DataLoaderTask to one background executor. That task reads samples through the
 * shared client and hands them to the Swing event thread to fill the data sets. The inhibitReload
 * flag suppresses these loads while saved settings or a batch of items are applied. Settings are
 * saved to user preferences after each load request and restored at startup.
 */
package gov.velvetro.controls.applications.D44;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.drf2.DataLoggerRequest;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;

public class DataLoggerViewer
    extends JControlsFrame
{
    /**
     * Preferred size of the device table's scroll pane; its grid weights of 1.0 let it grow past
     * this when the window is resized.
     */
    private static final Dimension DEVICE_TABLE_SIZE = new Dimension(100, 100);
    /**
     * Joda pattern with a zone offset, used for the axis labels and for writing dialog results
     * back into the time fields; new DateTime(String) can parse that text again.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final Logger log = Logger.getLogger(DataLoggerViewer.class.getName());
    /**
     * Static, so every viewer in the process shares one client; it is called from the executor
     * thread.
     */
    private static final DataLoggerClient client = new DataLoggerClient();

    /**
     * A single thread runs tasks one at a time in submission order, so loading the logger list and
     * loading data never overlap, and a second reload waits until the first finishes.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
    /**
     * The chart's set of data sets is what reloadAll reloads, so a set must be added here before
     * it can be loaded.
     */
    private final DataLoggerChart chart = new DataLoggerChart();

    private final JPanel controlPanel;
    private final DataLoggerItemTable devTable = new DataLoggerItemTable();
    private final DataLoggerSelector sourceCombo = new DataLoggerSelector();

    private final JRadioButton absoluteTime, relativeTime;
    private final JTextField startTimeField = new JTextField();
    private final JTextField endTimeField = new JTextField();
    private final JTextField periodField = new JTextField();

    private final JLabel startTimeLabel, endTimeLabel;
    private final JButton startTimeButton = new TimeButton("Start Time", startTimeField);
    private final JButton endTimeButton = new TimeButton("End Time", endTimeField);
    private final JButton periodButton = new PeriodButton("Period", periodField);
    /**
     * One listener is shared by both radio buttons and all three text fields, so any of them
     * funnels into updateTime.
     */
    private final TimeChangeListener timeChangeListener = new TimeChangeListener();

    /**
     * The node is keyed by package, so every viewer instance reads and overwrites the same saved
     * settings.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(getClass());

    private final JLabel statusBar;
    private final JProgressBar progressBar;

    /**
     * Created on first use by the getter and then reused for every later opening.
     */
    private TimeDialog timeDialog;
    private PeriodDialog periodDialog;

    private boolean disposed;
    /**
     * While true, reload returns at once; it is set around bulk changes so that each item or field
     * change does not start its own load.
     */
    private boolean inhibitReload;

    /** Interval or Period */
    private volatile Object time;

    /**
     * Lays out the controls and chart, starts the logger list load in the background, then
     * restores saved settings. Because the restore runs with reloads inhibited, no data loads at
     * startup until the user asks for one.
     */
    public DataLoggerViewer() {
        setTitle("Data Logger Viewer");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final JLabel sourceLabel = new JLabel("Source Data Logger:");
        sourceLabel.setDisplayedMnemonic('L');
        sourceLabel.setLabelFor(sourceCombo);
        sourceCombo.setToolTipText("Select data logger from the list.");

        final JTextArea sourceNote = new JTextArea("After changing the data logger,\nclick Reload Data or F5.");
        final Font sourceNoteFont = sourceNote.getFont();
        sourceNote.setFont(new Font(sourceNoteFont.getFontName(), Font.ITALIC, sourceNoteFont.getSize()));
        sourceNote.setOpaque(false);
        sourceNote.setEditable(false);

        final JScrollPane devScroll = new JScrollPane(devTable);
        devScroll.setPreferredSize(DEVICE_TABLE_SIZE);
        devTable.addItemListener(new DeviceListener());
        devTable.setToolTipText("List data requests in DRF2 format, e.g. 'M:OUTTMP' or 'T|C1FRDY'.");

        final JLabel devLabel = new JLabel("Devices:");
        devLabel.setDisplayedMnemonic('D');
        devLabel.setLabelFor(devTable);

        startTimeLabel = new JLabel("Start Time:");
        startTimeLabel.setDisplayedMnemonic('S');
        // The absolute time controls start disabled; stateChanged enables them only once the
        // absolute radio button is selected.
        startTimeLabel.setEnabled(false);
        startTimeLabel.setLabelFor(startTimeField);
        startTimeField.setEnabled(false);
        startTimeField.addActionListener(timeChangeListener);
        startTimeField.setToolTipText("Enter start time in ISO 8601 format, e.g. '2010-01-02T12:30:05'.");
        startTimeButton.setEnabled(false);

        endTimeLabel = new JLabel("End Time:");
        endTimeLabel.setDisplayedMnemonic('E');
        endTimeLabel.setEnabled(false);
        endTimeLabel.setLabelFor(endTimeField);
        endTimeField.setEnabled(false);
        endTimeField.addActionListener(timeChangeListener);
        endTimeField.setToolTipText("Enter end time in ISO 8601 format, e.g. '2010-01-02T12:30:05'.");
        endTimeButton.setEnabled(false);

        absoluteTime = new JRadioButton("Absolute Interval:");
        absoluteTime.setMnemonic('A');
        // A ChangeListener on a radio button fires on selection and on other button state changes,
        // such as press or rollover.
        absoluteTime.addChangeListener(timeChangeListener);

        periodField.setEnabled(false);
        periodField.addActionListener(timeChangeListener);
        periodField.setToolTipText("Enter period in ISO 8601 format, e.g. 'P1D' for one day.");
        periodButton.setEnabled(false);

        relativeTime = new JRadioButton("Period Ending Now:");
        relativeTime.setMnemonic('P');
        relativeTime.addChangeListener(timeChangeListener);

        // The group keeps the two modes exclusive; until one is selected, getTime returns null and
        // no interval is plotted.
        final ButtonGroup timeGroup = new ButtonGroup();
        timeGroup.add(absoluteTime);
        timeGroup.add(relativeTime);

        controlPanel = new JPanel(new GridBagLayout());
        controlPanel.add(sourceLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                             new Insets(0, 0, 3, 0), 0, 0));
        controlPanel.add(sourceCombo, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                             new Insets(3, 15, 3, 0), 0, 0));
        controlPanel.add(sourceNote, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                                                             GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                             new Insets(3, 15, 3, 0), 0, 0));
        controlPanel.add(devLabel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                                          GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                          new Insets(9, 0, 3, 0), 0, 0));
        controlPanel.add(devScroll, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                           new Insets(3, 15, 3, 0), 0, 0));
        controlPanel.add(relativeTime, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(9, 0, 3, 0), 0, 0));
        controlPanel.add(periodField, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(3, 15, 3, 0), 0, 0));
        controlPanel.add(periodButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(3, 3, 3, 0), 0, 0));
        controlPanel.add(absoluteTime, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(9, 0, 3, 0), 0, 0));

        controlPanel.add(startTimeLabel, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(6, 15, 3, 0), 0, 0));
        controlPanel.add(startTimeField, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(3, 15, 3, 0), 0, 0));
        controlPanel.add(startTimeButton, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(3, 3, 3, 0), 0, 0));

        controlPanel.add(endTimeLabel, new GridBagConstraints(0, 10, 2, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(9, 15, 3, 0), 0, 0));
        controlPanel.add(endTimeField, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(3, 15, 0, 0), 0, 0));
        controlPanel.add(endTimeButton, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(3, 3, 0, 0), 0, 0));

        final Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        cp.add(controlPanel, new GridBagConstraints(0, 0, 1, 1, 0.2, 1.0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                    new Insets(12, 12, 12, 6), 0, 0));
        cp.add(chart, new GridBagConstraints(1, 0, 1, 1, 0.8, 1.0,
                                             GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                             new Insets(12, 6, 6, 12), 0, 0));

        // The framework's "Status" widget is expected to hold a JLabel as its first child, and
        // "Progress" a JProgressBar; the casts fail otherwise.
        statusBar = (JLabel)getWidget("Status").getComponents()[0];

        progressBar = (JProgressBar)getWidget("Progress").getComponents()[0];
        
        getWidget("Reload").setEnabled(true);
        // Binds the framework's reload command to reloadAll through the action map.
        getActionMap().put("ReloadAction", new ReloadAction());

        // Only submits the task; the combo box is filled later on the executor thread.
        populateLoggerList();
        restoreParameters();
        statusBar.setText("To see the plot, click Reload Data or F5");

        pack();
        setLocationRelativeTo(null);
    }

    public void dispose()
    {
        // shutdownNow interrupts a running load and drops queued ones, so no task touches the
        // chart after the frame is gone.
        exec.shutdownNow();
        disposed = true;

        super.dispose();
    }

    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * May be called from any thread. The BunchLoader constructor runs here on the caller's thread,
     * so a null collection or more than four items throws before anything is queued.
     */
    public void load(Collection<String> items)
    {
        SwingUtilities.invokeLater(new BunchLoader(items));
    }

    /**
     * Writes each setting under its own key, or removes the key when the value is absent, so a
     * restore never brings back a stale value.
     */
    private void saveParameters()
    {

        String source = sourceCombo.getSelectedItem();
        if (source != null) prefs.put("source", source);
        else prefs.remove("source");

        String items = devTable.getItemsAsString();
        if (items != null) prefs.put("items", items);
        else prefs.remove("items");

        String timeType;
        // If neither radio button is selected, the time-type key is removed and the next start
        // leaves both unselected.
        if (relativeTime.isSelected()) timeType = "relative";
        else if (absoluteTime.isSelected()) timeType = "absolute";
        else timeType = null;

        if (timeType != null) prefs.put("time-type", timeType);
        else prefs.remove("time-type");

        String period = periodField.getText();
        // The period is dropped when only whitespace; the start and end texts are dropped only
        // when empty.
        if (period != null && !period.trim().isEmpty()) prefs.put("period", period);
        else prefs.remove("period");

        String startTime = startTimeField.getText();
        if (startTime != null && !startTime.isEmpty()) prefs.put("start-time", startTime);
        else prefs.remove("start-time");

        String endTime = endTimeField.getText();
        if (endTime != null && !endTime.isEmpty()) prefs.put("end-time", endTime);
        else prefs.remove("end-time");
    }

    private void restoreParameters()
    {
        // Setting the combo, table and fields below would each fire listeners that call reload;
        // the flag turns those into no-ops.
        inhibitReload = true;
        try {
            final String source = prefs.get("source", null);
            if (source != null) sourceCombo.setSelectedItem(source);

            final String items = prefs.get("items", null);
            if (items != null) devTable.setItemsAsString(items);

            final String mode = prefs.get("time-type", null);
            if ("relative".equals(mode)) relativeTime.setSelected(true);
            else if ("absolute".equals(mode)) absoluteTime.setSelected(true);

            final String period = prefs.get("period", null);
            if (period != null) periodField.setText(period);

            final String startTime = prefs.get("start-time", null);
            if (startTime != null) startTimeField.setText(startTime);

            final String endTime = prefs.get("end-time", null);
            if (endTime != null) endTimeField.setText(endTime);

            // Records the restored time in the time field but triggers no load, since reload still
            // sees inhibitReload as true.
            timeChangeListener.updateTime();
        } finally {
            // Cleared in finally so that a failing preference read cannot leave reloads suppressed
            // for good.
            inhibitReload = false;
        }
    }

    private TimeDialog getTimeDialog()
    {
        // The dialog is a Swing component, so it may only be created and reused on the event
        // dispatch thread.
        assert SwingUtilities.isEventDispatchThread();

        if (timeDialog == null) timeDialog = new TimeDialog(SwingUtilities.getWindowAncestor(this));

        return timeDialog;
    }

    private PeriodDialog getPeriodDialog()
    {
        assert SwingUtilities.isEventDispatchThread();

        if (periodDialog == null) periodDialog = new PeriodDialog(SwingUtilities.getWindowAncestor(this));

        return periodDialog;
    }

    /**
     * Reloads a single data set, for example one just added or edited in the table; null is
     * rejected here, before it reaches the task.
     */
    private void reloadOne(DefaultDataSet item)
    {
        if (item == null) throw new NullPointerException();
        reload(Collections.singleton(item));
    }

    public void reloadAll()
    {
        reload(chart.getDataSets());
    }

    /**
     * Synchronized with timeChanged, so the interval and source handed to a task match one
     * consistent time setting.
     */
    private synchronized void reload(final Collection<DefaultDataSet> items)
    {
        if (inhibitReload) return; // more changes are coming

        // The interval is computed at submit time, so a relative period ends at the moment of the
        // request, not when the task starts.
        exec.submit(new DataLoaderTask(getSource(), getTimeInterval(), items));
        // Settings are saved after every accepted load request, so the saved state matches the
        // last load.
        saveParameters();
    }

    private void populateLoggerList()
    {
        exec.submit(new LoggerListLoaderTask());
    }

    private String getSource()
    {
        return sourceCombo.getSelectedItem();
    }

    /**
     * Accepts null, an Interval or a Period, stores it and reloads every data set only when the
     * value differs from the current one.
     */
    private synchronized void timeChanged(Object time)
    {
        assert time == null || time instanceof Interval || time instanceof Period;

        // Null-aware comparison: null to null is no change. Pressing Enter again on an unchanged
        // "P1D" gives an equal Period, so repeated change events do not reload.
        if (time == null ? this.time != null : !time.equals(this.time)) {
            log.fine("Time changed: " + time);
            this.time = time;

            reloadAll();
        }
    }

    /**
     * Converts the stored time into a concrete interval: an Interval is used as is, a Period
     * becomes the span that ends now, and anything else yields null.
     */
    private Interval getTimeInterval()
    {
        if (time instanceof Interval) {
            return truncate((Interval)time);
        } else if (time instanceof Period) {
            final DateTime now = new DateTime();
            // For "P1D" with now at 12:30:05.678, the duration is one day ending now, giving an
            // interval from 12:30:05.678 on the previous day to 12:30:05.678 today.
            final Interval interval = ((Period)time).toDurationTo(now).toIntervalTo(now);
            return truncate(interval);
        } else {
            return null;
        }
    }

    private Interval truncate(Interval interval)
    {
        // Drops the milliseconds from both ends, so the example above becomes 12:30:05 to 12:30:05
        // exactly.
        return new Interval(interval.getStart().withMillisOfSecond(0), interval.getEnd().withMillisOfSecond(0));
    }

    /**
     * Sets the x axis to run from minus the interval length, in the scale's units, up to zero,
     * with a label showing start time, unit and end time; a null range blanks the axis.
     */
    private void setXAxis(Interval range, TimeScale scale)
    {
        if (range != null) {
            // Negative, because sample x values are measured back from the interval's end; with a
            // divisor of 1000, a two-hour interval gives a range of -7200 to 0.
            final double window = - (double)range.toDuration().getMillis() / scale.getDivisor();
            final StringBuilder label = new StringBuilder();
            label.append("\u2190 ");
            label.append(range.getStart().toString(DATE_TIME_FORMAT));
            label.append("   ");
            label.append(scale.toString());
            label.append("   ");
            label.append(range.getEnd().toString(DATE_TIME_FORMAT));
            label.append(" \u2192");
            chart.getXScale().setTitle(label.toString());
            chart.getXAxis().setRange(window, 0);
        } else {
            // A single space rather than an empty title, keeping a title line on the chart.
            chart.getXScale().setTitle(" ");
            chart.getXAxis().setRange(0, 0);
        }
    } 

    /**
     * Keeps the chart in step with the device table: each table row owns one data set.
     */
    private class DeviceListener
        implements DataLoggerItemListener
    {

        public void itemAdded(DefaultDataSet item)
        {
            log.fine("Item added: " + item);
            // The set must be on the chart before reloadOne so that its points appear when the
            // load completes.
            chart.addDataSet(item);

            reloadOne(item);
        }

        public void itemRemoved(DefaultDataSet item)
        {
            log.fine("Item removed: " + item);
            chart.removeDataSet(item);
            // Clears the removed set's points so it holds no stale data if reused.
            item.clear();
        }

        public void itemUpdated(DefaultDataSet item)
        {
            log.fine("Item updated: " + item);
            reloadOne(item);
        }
    }

    /**
     * Turns radio selections and Enter presses in the time fields into a new time value via
     * timeChanged.
     */
    private class TimeChangeListener
        implements ChangeListener, ActionListener
    {

        /**
         * Enables only the controls of the selected mode, then recomputes the time; frequent
         * button state events are harmless because timeChanged ignores equal values.
         */
        public void stateChanged(ChangeEvent ev)
        {
            final boolean absTime = absoluteTime.isSelected();
            startTimeLabel.setEnabled(absTime);
            startTimeField.setEnabled(absTime);
            startTimeButton.setEnabled(absTime);
            endTimeLabel.setEnabled(absTime);
            endTimeField.setEnabled(absTime);
            endTimeButton.setEnabled(absTime);

            final boolean relTime = relativeTime.isSelected();
            periodField.setEnabled(relTime);
            periodButton.setEnabled(relTime);
            
            updateTime();
        }

        public void actionPerformed(ActionEvent ev)
        {
            updateTime();
        }

        /**
         * Returns an Interval in absolute mode, a Period in relative mode and null when no mode is
         * selected or the text is blank or invalid.
         */
        private Object getTime()
        {
            if (absoluteTime.isSelected()) return getAbsoluteTime();
            else if (relativeTime.isSelected()) return getRelativeTime();
            else return null;
        }

        /**
         * Both fields must be non-blank and parse as ISO 8601; otherwise null is returned and the
         * chart axis is cleared on the next load.
         */
        private Interval getAbsoluteTime()
        {
            final String startTimeString = startTimeField.getText().trim();
            if (startTimeString.isEmpty()) return null;

            final String endTimeString = endTimeField.getText().trim();
            if (endTimeString.isEmpty()) return null;

            try {
                final DateTime startTime = new DateTime(startTimeString);
                final DateTime endTime = new DateTime(endTimeString);
                // Joda's Interval also throws IllegalArgumentException when the end is before the
                // start, so a reversed range is logged and yields null too.
                return new Interval(startTime, endTime);
            } catch (IllegalArgumentException ex) {
                log.fine("Illegal Interval: " + startTimeString + '/' + endTimeString);
            }

            return null;
        }

        /**
         * Parses an ISO 8601 period such as "PT6H"; blank or invalid text yields null.
         */
        private Period getRelativeTime()
        {
            final String periodString = periodField.getText().trim();
            if (periodString.isEmpty()) return null;

            try {
                return new Period(periodString);
            } catch (IllegalArgumentException ex) {
                log.fine("Illegal Period: " + periodString);
            }

            return null;
        }

        /**
         * The single path from any control to timeChanged; the dialog buttons call it too because
         * setText fires no action event.
         */
        void updateTime()
        {
            timeChanged(getTime());
        }
    }

    /**
     * Small button beside a time field that opens the shared time dialog, seeded with the field's
     * value, and writes the chosen time back.
     */
    private class TimeButton
        extends JButton
            implements ActionListener
    {
        final String title;
        final JTextField field;

        TimeButton(String title, JTextField field)
        {
            // The diamond glyph is the label, with no margin so the button stays narrow.
            super("\u2666");

            this.title = title;
            this.field = field;
            setMargin(new Insets(0, 0, 0, 0));
            // Not focusable, so clicking it leaves keyboard focus in the text field.
            setFocusable(false);
            setFocusPainted(false);
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            final TimeDialog dlg = getTimeDialog();
            dlg.setTitle(title);
            dlg.setLocationRelativeTo(this);

            DateTime value = null;
            final String text = field.getText().trim();
            if (!text.isEmpty()) {
                try {
                    value = new DateTime(text);
                } catch (IllegalArgumentException ex) {
                }
            }

            // Text that is blank or fails to parse is ignored and the dialog starts at the current
            // time.
            dlg.setValue(value != null ? value : new DateTime());
            dlg.setVisible(true);

            // The result is read after setVisible returns; a null result leaves the field and the
            // time unchanged.
            value = dlg.getValue();
            if (value != null) {
                // Written in DATE_TIME_FORMAT, which getAbsoluteTime can parse back.
                field.setText(value.toString(DATE_TIME_FORMAT));
                timeChangeListener.updateTime();
            }
        }
    }

    /**
     * Same pattern as TimeButton, for the period field and the shared period dialog.
     */
    private class PeriodButton
            extends JButton
        implements ActionListener
    {
        final String title;
        final JTextField field;

        PeriodButton(String title, JTextField field)
        {
            super("\u2666");

            this.title = title;
            this.field = field;
            setMargin(new Insets(0, 0, 0, 0));
            setFocusable(false);
            setFocusPainted(false);
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent ev)
        {
            final PeriodDialog dlg = getPeriodDialog();
            dlg.setTitle(title);
            dlg.setLocationRelativeTo(this);

            Period value = null;
            final String text = field.getText().trim();
            if (!text.isEmpty()) {
                try {
                    value = new Period(text);
                } catch (IllegalArgumentException ex) {
                }
            }

            // An empty or invalid period seeds the dialog with a zero period.
            dlg.setValue(value != null ? value : new Period());
            dlg.setVisible(true);

            value = dlg.getValue();
            if (value != null) {
                // Period.toString gives ISO 8601 text, which getRelativeTime parses again.
                field.setText(value.toString());
                timeChangeListener.updateTime();
            }
        }
    }

    /**
     * Fetches the names of available loggers on the executor thread and fills the source combo
     * box; a failure is only logged and the list stays as it was.
     */
    private class LoggerListLoaderTask
        implements Runnable
    {

        public void run()
        {
            // The wait cursor is reset in finally, even when the read throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                final Collection<String> list = client.readLoggerList();
                sourceCombo.setItems(list);
            } catch (Exception ex) {
                log.log(Level.WARNING, "Cannot load data logger list", ex);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Carries the logger, interval and data sets captured when the reload was requested, and loads
     * each set in turn on the executor thread.
     */
    private class DataLoaderTask
        implements Runnable
    {
        private final String loggerName;
        private final Interval interval;
        private final Collection<DefaultDataSet> items;

        DataLoaderTask(String loggerName, Interval interval, Collection<DefaultDataSet> items)
        {
            // Items may be empty but not null; an empty collection still updates the x axis.
            assert items != null;
            this.loggerName = loggerName;
            this.interval = interval;
            this.items = items;
        }

        public void run()
        {
            log.fine("Loading: logger=" + loggerName + ", interval=" + interval + ", items=" + items + '.');

            // With no logger selected nothing happens; with no interval the axis is blanked and
            // existing points are kept.
            if (loggerName == null) {
                return;
            } else if (interval == null) {
                setXAxis(null, null);
                return;
            }

            // Queued before the add runnables in loadData, and the event queue runs runnables in
            // order, so old points are cleared before new ones arrive.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    for (DefaultDataSet item : items) {
                        item.clear();
                    }
                }
            });

            // The scale is chosen once per load, so the axis and every data set use the same
            // divisor.
            final TimeScale scale = TimeScale.getBestScaleFor(interval);
            setXAxis(interval, scale);
            
            if (items.isEmpty()) { return; }
            // Each item gets five progress units; three items give a bar range of 0 to 15.
            int steps = 5;
            int progress = 0;
            int maxProgress = steps * items.size();
            progressBar.setMinimum(progress);
            progressBar.setMaximum(maxProgress);
            progressBar.setValue(progress);
            
            for (DefaultDataSet item : items) {
                // progress is passed by value, so this loop moves each item's start to the next
                // block of five whatever loadData did.
                loadData(item, scale,progress, steps);
                progress +=steps;
            }
            // Resets the bar once every item has been tried, whether or not each load succeeded.
            progressBar.setValue(0); 
        }
        
        // Loads one data set, advancing the progress bar from the given value by up to the given number of steps
        private void loadData(DefaultDataSet item, TimeScale scale, int progress, int steps)
        {
            // The data set's name is the request text the user typed in the table.
            final String drf = item.getName();
            assert drf != null;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try{
                // The cast assumes the text parses to a discrete request; anything else throws and
                // is logged below, leaving that set empty.
                final DiscreteRequest r = (DiscreteRequest)DataRequest.parse(drf);

                // The interval's start and end are passed as two Dates to the logger request in
                // this order, without the millisecond part already dropped by truncate.
                final long endTime = interval.getStartMillis();
                final long startTime = interval.getEndMillis();
                DataLoggerRequest drq = new DataLoggerRequest(loggerName, r, new Date(endTime), new Date(startTime));

                statusBar.setText("Loading " + drf);
                // One unit is used before the read, leaving four for the loop below.
                progressBar.setValue(++progress);
                final List<TimedNumber> data = client.read(drq);//read values from datalogger 
                final int num = data.size();
                log.info("Obtained " + num + " from " + loggerName + " on '" + r + "'");
                // Spreads the remaining units over the samples: with 8 samples stepSize is 2, so
                // the bar advances after samples 2, 4, 6 and 8. With fewer than 4 samples stepSize
                // is 0 and it advances after each sample.
                int stepSize = num/(steps - 1);
                int index = 0;
                final DefaultDataSet target = item;
                final double[] xs = new double[num];
                final double[] ys = new double[num];
                int count = 0;
                for (final TimedNumber number : data) {
                    // x is the sample time minus the interval's end, divided by the scale divisor;
                    // with a divisor of 1000, a sample 30 seconds before the end lands at -30.
                    xs[count] = (double) (number.getTime() - startTime) / scale.getDivisor();
                    ys[count] = number.doubleValue();
                    count++;
                    index++;
                    if (stepSize == 0 || index == stepSize) { 
                    	progressBar.setValue(++progress); 
                    	index = 0; 
                    }
                }
                // The arrays are filled on this thread and only handed to the data set on the
                // event thread, in one batch.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        for (int k = 0; k < xs.length; k++) {
                            target.add(xs[k], ys[k]);
                        }
                    }
                });
                // A single space clears the status text while keeping the label's height.
                statusBar.setText(" ");
            } catch (Exception ex) {
                // Any failure, in parsing, the read or the cast, is logged and the task moves on
                // to the next item.
                log.log(Level.WARNING, "Cannot load data from the logger", ex);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Bound to the framework's reload command; reloads every data set with the current source and
     * time.
     */
    private class ReloadAction
        extends AbstractAction
    {

        public void actionPerformed(ActionEvent ev)
        {
            reloadAll();
        }
    }

    /**
     * Replaces the whole device list with the given requests and then starts one load for all of
     * them.
     */
    private class BunchLoader
        implements Runnable
    {
        private final List<String> items;

        BunchLoader(Collection<String> items)
        {
            if (items == null) throw new NullPointerException();
            // More than four requests are rejected outright.
            if (items.size() > 4) throw new IllegalArgumentException("Too many items");

            // Copied so that later changes to the caller's collection do not affect what is
            // loaded.
            this.items = new ArrayList<String>(items);
        }

        public void run()
        {
            // Suppresses the per-item reloads fired by clearItems and addItem through
            // DeviceListener.
            inhibitReload = true;
            try {
                devTable.clearItems();
                for (String item : items) devTable.addItem(item);
            } finally {
                inhibitReload = false;
            }
            // Called after the flag is cleared, so it actually submits a single load covering
            // every new item.
            reloadAll();
        }
    }

    public static void main(String[] args)
    {
        // The framework is initialized from the command line before the frame is built, since the
        // constructor relies on its widgets.
        ApplicationManager.init(args);
        new DataLoggerViewer().setVisible(true);
    }
}
