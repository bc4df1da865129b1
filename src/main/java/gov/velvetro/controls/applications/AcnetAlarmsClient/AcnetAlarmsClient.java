/*
 * Displays incoming ACNET alarms in a live, sortable table. The constructor builds and shows the
 * table, then creates an AcnetAlarms source and registers this frame as its listener. Each alarm
 * event appends a row and records the alarm in sequenceMap under its sequence number; heartbeats
 * are only printed. Selecting a row reads the hidden sequence column, looks that alarm up in
 * sequenceMap and opens an AcnetAlarmMessageBox with its details. The table model, sequenceMap and
 * lastSequence are the state shared by these handlers.
 */
package gov.velvetro.controls.applications.AcnetAlarmsClient;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarm;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarms;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarmsEvent;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarmsHeartbeat;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarmsHeartbeatEvent;
import gov.velvetro.controls.tools.AcnetAlarms.AcnetAlarmsListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class AcnetAlarmsClient extends JControlsFrame implements AcnetAlarmsListener,
        ListSelectionListener
{
    private JTable alarmsTable;
    private AcnetAlarms acnetAlarms;
    private DefaultTableModel alarmsTableModel = new DefaultTableModel();
    private HashMap<Integer, AcnetAlarm> sequenceMap = new HashMap<Integer, AcnetAlarm>();
    /**
     * Holds the sequence of the alarm whose box was opened last, so selecting that same alarm
     * again does not open a second box; -1 means none has been opened yet.
     */
    private int lastSequence = -1;

    public AcnetAlarmsClient()
    {
        super();

        String[] columnNames =
        { "Sequence", "Date", "Name", "Type", "Raw Value", "Status", "State" };
        // This column order must match the alarmRow order in handleAcnetAlarmsEvent, and column 0
        // is read back as the sequence key in valueChanged.
        alarmsTableModel.setColumnIdentifiers(columnNames);

        alarmsTable = new JTable(alarmsTableModel);
        // Sorting lets view row indices differ from model indices, which is why valueChanged
        // converts the row index before it reads the model.
        alarmsTable.setAutoCreateRowSorter(true);
        alarmsTable.getSelectionModel().addListSelectionListener(this);

        // The sequence column is kept in the model but hidden from view.
        alarmsTable.getColumnModel().getColumn(0).setWidth(0);
        alarmsTable.getColumnModel().getColumn(0).setMinWidth(0);
        alarmsTable.getColumnModel().getColumn(0).setMaxWidth(0);
        alarmsTable.getColumnModel().getColumn(1).setPreferredWidth(140);
        alarmsTable.getColumnModel().getColumn(2).setPreferredWidth(60);
        alarmsTable.getColumnModel().getColumn(4).setPreferredWidth(80);
        alarmsTable.getColumnModel().getColumn(5).setPreferredWidth(80);
        alarmsTable.getColumnModel().getColumn(6).setPreferredWidth(250);

        JScrollPane pane = new JScrollPane(alarmsTable);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        pane.setPreferredSize(new Dimension(1000, 600));
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        this.getContentPane().add(pane, BorderLayout.CENTER);
        this.pack();
        this.setTitle("ACnet Alarms Real-Time Display");
        this.setVisible(true);

        // The listener is registered only after the window is shown. If creating the source throws
        // IOException, the trace is printed and the frame stays open with an empty table.
        try
        {
            acnetAlarms = new AcnetAlarms();
            acnetAlarms.addListener(this);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns off visibility on startup and maps the "TEST" key in the action map to
     * ToolBarActionListener.
     */
    @Override
    protected void jbInit() throws Exception
    {
        // won't be visible on startup.
        setVisibleOnStartup(false);
        
        // register the test action for this screen
        getActionMap().put("TEST", new ToolBarActionListener());
    }
    
    private class ToolBarActionListener extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Asks the alarm source to clear a fixed alarm identifier; any IOException is only
                // printed.
                acnetAlarms.clearAlarm(253488);
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
    }    

    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        new AcnetAlarmsClient();
    }

    @Override
    public void handleAcnetAlarmsEvent(AcnetAlarmsEvent event)
    {
        AcnetAlarm alarm = event.getAlarm();

        Object[] alarmRow =
        { alarm.sequence, alarm.timeString(), alarm.name, alarm.digitalString(),
                alarm.valueString(), alarm.badString(), alarm.text };

        ((DefaultTableModel) alarmsTable.getModel()).addRow(alarmRow);
        // Alarms are keyed by sequence, so a later alarm with the same sequence replaces the
        // earlier map entry, while the table keeps both rows.
        sequenceMap.put(new Integer(alarm.sequence), alarm);
    }

    @Override
    public void handleAcnetAlarmsHeartbeatEvent(AcnetAlarmsHeartbeatEvent event)
    {
        AcnetAlarmsHeartbeat heartbeat = event.getHeartbeat();
        // Heartbeats go to standard output only and never reach the table.
        System.out.println("Heartbeat: " + heartbeat.toString());
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events fired while a selection is still changing are skipped.
        if(!e.getValueIsAdjusting())
        {
            // Clear this to make sure user can click on same sequence more than
            // once.
            alarmsTable.getSelectionModel().clearSelection();

            // The selected view row is converted to a model row, and column 0 of that row holds
            // the sequence number stored by handleAcnetAlarmsEvent.
            Object obj = alarmsTableModel.getValueAt(alarmsTable.convertRowIndexToModel(e.getFirstIndex()), 0);
            Integer currentSequence = new Integer(obj.toString());

            AcnetAlarm alarm = sequenceMap.get(currentSequence);

            // If clicked on an alarm we received earlier and it's not the same
            // one we just clicked on...
            if(alarm != null && currentSequence != lastSequence)
            {
                new AcnetAlarmMessageBox(this, alarm.name + " Alarm", alarm.toString());
                lastSequence = currentSequence;
            }
        }
    }
}
