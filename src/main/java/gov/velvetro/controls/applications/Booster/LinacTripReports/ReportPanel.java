/*
 * Builds the Swing panel where a user chooses the systems, system bits and date range for a trip
 * report. The constructor lays out three titled areas and selects the "last N days" mode, so a
 * date range is always defined. The caller must fill the empty system and bit areas with
 * putSystemSelections and putBitSelections before reading them back with getSelectedSystems and
 * getSelectedBits. Both areas rely on one component order: when there is more than one choice,
 * index 0 is an "All" button, and the listeners keep it exclusive with the rest. getDateSelections
 * turns the period controls into a from/to pair of dates.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * ReportPanel:  Javapanel to configure the Linac Trip Report
 */
public class ReportPanel extends JPanel 
{
    /**
     * Holds only the two period-mode buttons, so exactly one of "last" and "from" is selected at a
     * time; the system and bit buttons are not grouped and toggle independently.
     */
    private ButtonGroup buttonGroup1;
    private JFormattedTextField fromDateTextField;
    /**
     * System choices area; empty until putSystemSelections fills it, and its child order (optional
     * "All" first) is read by index elsewhere.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * Bit choices area inside the scroll pane; empty until putBitSelections fills it.
     */
    private JPanel jPanel3;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JScrollPane jScrollPane1;
    /**
     * Its entries are parallel, by index, to the reportDays array in getDateSelections; changing
     * one list without the other shifts the day counts.
     */
    private JComboBox reportPeriod;
    private JFormattedTextField toDateTextField;

    /** Creates new form ReportPanel */
    public ReportPanel() {
        initComponents();
        // Selects the "last" mode and fires its listener, so the combo box starts enabled and the
        // date fields disabled; without it neither mode is selected and getDateSelections returns
        // two nulls.
        jRadioButton1.doClick();
    }

    /** initialize report panel component(s) */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        reportPeriod = new JComboBox();
        fromDateTextField = new JFormattedTextField();
        toDateTextField = new JFormattedTextField();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();

        // Placeholder size for an empty panel; putSystemSelections later replaces this GroupLayout
        // with a FlowLayout.
        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Select System(s)", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 381, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Report Period", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));

        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText("Show Report for last");
        jRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText("Show Report from");
        jRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButton2ActionPerformed(evt);
            }
        });

        reportPeriod.setModel(new DefaultComboBoxModel(new String[] { "day", "7 days", "15 days", "30 days", "60 days", "90 days", "180 days", "365 days" }));

        // Both date fields parse and show the locale's short date form; getValue returns a Date,
        // or null until a valid date has been committed.
        fromDateTextField.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));

        toDateTextField.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fromDateTextField, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toDateTextField, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jRadioButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reportPeriod, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addGap(69, 69, 69))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButton1)
                    .addComponent(reportPeriod, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButton2)
                    .addComponent(fromDateTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toDateTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(11, Short.MAX_VALUE))
        );

        jScrollPane1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Select System Bit(s)", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION));
        // Bits wrap in a fixed four-column grid, so only vertical scrolling is needed.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Placeholder size for the empty bit panel; putBitSelections later replaces this
        // GroupLayout with a GridLayout.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 401, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 156, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(jPanel2);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE)
                    .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

    /** 
     * Action listener for Selection Type Radio Button.
     * Enables the from/to date fields and disables the report period choice.
     */
    private void jRadioButton2ActionPerformed(ActionEvent evt) {
        // Date-range mode: only the two date fields are editable.
        reportPeriod.setEnabled(false);
        fromDateTextField.setEnabled(true);
        toDateTextField.setEnabled(true);
    }

    /** Action listener for Selection Type Radio Button */
    private void jRadioButton1ActionPerformed(ActionEvent evt) {
        // Last-N-days mode: only the period combo box is editable.
        reportPeriod.setEnabled(true);
        fromDateTextField.setEnabled(false);
        toDateTextField.setEnabled(false);
    }

    /**
     * Put selectioins for Linac System(s) containing the report(s)
     * @param systems array of system(s) to choose
     */
    public void putSystemSelections(String[] systems) {
        int j = 0;
        JRadioButton t = null;

        // Drops the buttons from any earlier call, so repeated calls replace the choices rather
        // than adding to them.
        jPanel1.removeAll();
        validate();

        FlowLayout f = new FlowLayout(FlowLayout.LEFT);
        jPanel1.setLayout(f);

        // "All" is added only for two or more systems, and always as component 0; the listeners
        // below depend on that position.
        if (systems.length > 1) {
            t = new JRadioButton("All");
            jPanel1.add(t);
            // These buttons are in no ButtonGroup, so several systems can be selected together and
            // each one can be cleared by clicking it again.
            t.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        allSystemsActionPerformed(evt);
                    }
            });
        }

        for( int i = 0; i < systems.length; i++ ) {
            t = new JRadioButton( systems[i] );
            jPanel1.add(t);
            t.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        eachSystemsActionPerformed(evt);
                    }
            });
        }
        // Re-lays out the panel after the buttons have been added; without it the new buttons may
        // not appear until the next layout pass.
        validate();
    }

    /**
     * Action Listener for Linac System Radio Button:  All Systems
     * @param evt System radio button event
     */
    private void allSystemsActionPerformed(ActionEvent evt) {

        // Index 0 is the "All" button, which exists whenever this listener is attached, because it
        // is attached only to that button.
        Component [] z = jPanel1.getComponents();
        JRadioButton b = (JRadioButton)z[0];
        // Selecting "All" clears every individual system; deselecting it leaves them unchanged.
        if( b.isSelected() ) {
            for( int i = 1; i < z.length; i++ ) {
                b = (JRadioButton)z[i];
                b.setSelected(false);
            }
        }
    }

    /**
     * Action Listener for Linac System Radio Button(s):  Individual Systems
     * @param evt System radio button event
     */
    private void eachSystemsActionPerformed(ActionEvent evt) {

        // With more than one component, index 0 is "All", and it is cleared whenever an individual
        // system is clicked; with a single system there is no "All", so nothing is touched.
        if( jPanel1.getComponentCount() > 1 ) {
            JRadioButton b = (JRadioButton)jPanel1.getComponent(0);
             if( b.isSelected() ) b.setSelected(false);
        }
    }

    /**
     * Put selection(s) to choose System Bit(s) associated with the report(s)
     * from the Linac System
     * @param mp Bit Map for System
     */
    public void putBitSelections(TreeMap <Integer, String> mp) {

        JRadioButton t = null;

        jPanel2.removeAll();
        validate();

        // Zero rows lets the grid grow as many rows as needed while keeping four columns.
        GridLayout g = new GridLayout(0,4);
        jPanel2.setLayout(g);

        // As with systems, "All" appears only for two or more bits and sits at index 0.
        if( mp.size() > 1 ) {
            t = new JRadioButton("All");
            jPanel2.add(t);
            t.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        allBitsActionPerformed(evt);
                    }
            });
        }

        Set s = mp.entrySet();
        // TreeMap iteration is in ascending key order, so buttons appear sorted by bit number.
        for( Iterator i = s.iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry)i.next();
            // The key is written as uppercase hex, right-aligned in three characters, followed by
            // a colon and the trimmed name; key 26 with name " Vacuum " gives " 1A:Vacuum".
            // getSelectedBits depends on this form.
            String bits = String.format("%1$3X:%2$s", e.getKey(), ((String)e.getValue()).trim());
            t = new JRadioButton( bits );
            jPanel2.add(t);
            t.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        eachBitsActionPerformed(evt);
                    }
            });
        }
        validate();
    }

    /**
     * Action Listener for Linac System Bit(s):  All Bits
     * @param evt System Bit radio button event
     */
    private void allBitsActionPerformed(ActionEvent evt) {

        // Same exclusivity rule as for systems: selecting "All" (index 0) clears every individual
        // bit.
        Component [] z = jPanel2.getComponents();
        JRadioButton b = (JRadioButton)z[0];
        if( b.isSelected() ) {
            for( int i = 1; i < z.length; i++ ) {
                b = (JRadioButton)z[i];
                b.setSelected(false);
            }
        }
    }

    /**
     * Action Listener for Linac Systems Bit(s):  Individual Bits
     * @param evt System Bit radio button event
     */
    private void eachBitsActionPerformed(ActionEvent evt) {

        // Clicking an individual bit clears "All" when it exists; a lone bit has no "All" at index
        // 0.
        if( jPanel2.getComponentCount() > 1 ) {
            JRadioButton b = (JRadioButton)jPanel2.getComponent(0);
             if( b.isSelected() ) b.setSelected(false);
        }
    }

    /**
     * Get Date Range for retrieving time-stamped Report Note(s) from the database
     */
    public Date[] getDateSelections() {

        Date fromDate = null;
        Date toDate = null;

        // Day counts matched by index to the combo entries; "day" is index 0 and gives 1.
        int reportDays[] = {1, 7, 15, 30, 60, 90, 180, 365};
        Date [] rptDateRange = new Date[2];
        // Used only to drop the time of day by formatting and reparsing today's date.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");


        // Date-range mode returns the field values as committed, which may be null; their order is
        // not checked.
        if( jRadioButton2.isSelected() ) {
            fromDate = (Date)fromDateTextField.getValue();
            toDate = (Date)toDateTextField.getValue();
        }
        else if( jRadioButton1.isSelected() ) {
            int selectedPeriod = reportPeriod.getSelectedIndex();
         
            Calendar calDate = Calendar.getInstance();
            Date nowDate = new Date();

            try {
                // The round trip through "MM/dd/yy" leaves today's date at midnight; if parsing
                // fails, nowDate keeps the current time and the range ends now instead of at
                // midnight.
                nowDate = df.parse(df.format(nowDate));
            }
            catch (ParseException pe) {
                ControlsApplication.ApplicationLog(String.format("Error formatting date: %s",
                        pe.getMessage()));
            }

            calDate.setTime(nowDate);
            toDate = calDate.getTime();
            // For "15 days" (index 2), toDate is today at midnight and fromDate is midnight 15
            // days earlier; Calendar adds whole calendar days across month and year boundaries.
            calDate.add(Calendar.DATE, -reportDays[selectedPeriod]);
            fromDate = calDate.getTime();
        }

        // Index 0 is the start and index 1 the end; both stay null if neither mode button is
        // selected.
        rptDateRange[0] = fromDate;
        rptDateRange[1] = toDate;
        return rptDateRange;
    }

    /** Get selected system(s) to retrieve Report Note(s) */
    public List <String> getSelectedSystems() {

        List <String> sl = new ArrayList<String>();
        Component[] sysgrps = jPanel1.getComponents();

        for(int i = 0; i < sysgrps.length; i++ ) {
            // Every child of the system panel is a JRadioButton, since putSystemSelections adds
            // only those.
            JRadioButton b = (JRadioButton)sysgrps[i];
            if( b.isSelected() ) {
                // A selected "All" button is returned as the text "All", like any other system
                // name.
                sl.add(b.getText().trim());
            }
        }

        return sl;
    }


    /** Get selected system Bit(s) to retrieve Report Note(s) */
    public List <String> getSelectedBits() {

        List <String> bl = new ArrayList<String>();
        Component[] bitgrp = jPanel2.getComponents();

        for(int i = 0; i < bitgrp.length; i++ ) {
            JRadioButton b = (JRadioButton)bitgrp[i];
            if( b.isSelected() ) {
                // Takes the text before the first colon, turning " 1A:Vacuum" into "1A"; a
                // selected "All" has no colon and is returned as "All".
                String [] bt = b.getText().trim().split("[:]");
                bl.add(bt[0].trim());
            }
        }

        return bl;
    }
}
