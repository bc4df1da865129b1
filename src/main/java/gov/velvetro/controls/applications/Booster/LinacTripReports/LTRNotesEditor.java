/*
 * Collects one trip note in a dialog and inserts it as one database row. Save Note parses the date
 * field and rejects a blank note. It then inserts report, date, system and note text with a
 * prepared statement, on a connection from DbServer "adbs" that is closed afterwards. On success
 * only the note text is cleared; SQL errors go to ControlsApplication.ApplicationLog and nowhere
 * else. View Notes opens LTRNotesViewDialog for whichever report the combo box shows at that
 * moment.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Notes editor: writes one note (report, date, system, text) to the Linac Trip Notes table that
 * TripNotes reads for the plots, and opens LTRNotesViewDialog to view or delete the notes of the
 * chosen report.
 */
public class LTRNotesEditor extends JDialog {

    /**
     * The combo box offers only these values, so the report column always receives one of these
     * five strings.
     */
    private static final String[] REPORTS = { "KlyReport", "PFNReport", "LEReport", "LESkidReport", "PreAccReport" };
    private static final String insertNote =
        "INSERT INTO waller.LinacTripNotes (report, noteDate, system, notes) VALUES (?, ?, ?, ?)";
    private static final String saveError = "Error saving Linac Trip Note: ";

    /**
     * Used both for the date field's default text and for saveNote's parse, so both follow
     * MM/dd/yy. SimpleDateFormat places a two-digit year within 80 years before and 20 years after
     * the time this format was created.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
    private final JComboBox<String> reportBox = new JComboBox<String>(REPORTS);
    /**
     * Starts with today's date, so a note for today needs no typing.
     */
    private final JTextField dateField = new JTextField(sdf.format(new Date()), 10);
    private final JTextField systemField = new JTextField(20);
    private final JTextArea noteArea = new JTextArea(6, 40);

    public LTRNotesEditor(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Linac Trip Report Notes");

        JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
        fields.add(new JLabel("Report:"));
        fields.add(reportBox);
        fields.add(new JLabel("Date (MM/dd/yy):"));
        fields.add(dateField);
        fields.add(new JLabel("System:"));
        fields.add(systemField);

        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);

        JButton saveButton = new JButton("Save Note");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveNote();
            }
        });
        JButton viewButton = new JButton("View Notes");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog has no owner and is modal, so setVisible blocks here until that
                // dialog is closed.
                new LTRNotesViewDialog(null, true, (String) reportBox.getSelectedItem()).setVisible(true);
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(viewButton);
        buttons.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(noteArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    private void saveNote() {
        final Date noteDate;
        try {
            // By default SimpleDateFormat parses leniently and stops at the first character it
            // cannot use. Text such as 13/01/24 is therefore accepted and rolls into January of
            // the next year instead of failing.
            noteDate = sdf.parse(dateField.getText().trim());
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(this, "Bad date: " + dateField.getText(), "Date", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String note = noteArea.getText().trim();
        // Whitespace-only text counts as empty. The system field has no such check and may be
        // stored as an empty string.
        if (note.length() == 0) {
            JOptionPane.showMessageDialog(this, "The note is empty.", "Note", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            Connection c = DbServer.getDbServer("adbs").getConnection();
            // The finally block closes the connection whether or not the insert throws.
            try {
                PreparedStatement ps = c.prepareStatement(insertNote);
                ps.setString(1, (String) reportBox.getSelectedItem());
                // The parsed date has no time fields, so the stored timestamp is midnight, local
                // time, on that day.
                ps.setTimestamp(2, new Timestamp(noteDate.getTime()));
                ps.setString(3, systemField.getText().trim());
                ps.setString(4, note);
                ps.executeUpdate();
                ps.close();
            } finally {
                c.close();
            }
            // Logs the date as typed, not the parsed value.
            ControlsApplication.ApplicationLog("Saved note for " + reportBox.getSelectedItem() + " " + dateField.getText());
            // Only reached after the insert succeeded. On an SQLException the text stays for
            // another attempt, and no dialog tells the user.
            noteArea.setText("");
        } catch (SQLException e) {
            ControlsApplication.ApplicationLog(saveError + e.getMessage());
        }
    }
}
