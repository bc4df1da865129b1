/*
 * Swing dialog for archiving report files: the constructor fills a multi-select list with the
 * directory's plain files, and the Archive button runs archiveSelection. archiveSelection checks
 * that files are selected and a name is entered, adds ".zip" when needed, hands the selection to
 * ZippedFiles with the report directory as both source and destination, logs the result and
 * reloads the list. fileList and archiveName are the only state, and both are read only when the
 * button is pressed.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Archive dialog: lists the plain report files of the report directory, and zips the selected ones
 * into one archive in the same directory through ZippedFiles, deleting the archived originals.
 * TripReports reads the archives back (any name containing ".zip").
 */
public class ArchiveDialog extends JDialog {

    private final JList<String> fileList = new JList<String>();
    private final JTextField archiveName = new JTextField(20);

    public ArchiveDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Archive Linac Trip Report Files");

        fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The list is loaded once here and reloaded after each archive run, so files added to the
        // directory by other means appear only after an archive run or a new dialog.
        fileList.setListData(listReportFiles());

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel("Archive name:"));
        namePanel.add(archiveName);

        JButton archiveButton = new JButton("Archive");
        archiveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                archiveSelection();
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(archiveButton);
        buttons.add(closeButton);

        JPanel south = new JPanel(new BorderLayout());
        south.add(namePanel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        // The label shows TripReports.Path as stored, while a missing directory is logged with its
        // absolute path.
        getContentPane().add(new JLabel("Report files in " + TripReports.Path), BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(fileList), BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(480, 400);
        setLocationRelativeTo(parent);
    }

    /**
     * The report files not yet archived, sorted by name. Empty (and logged) when the directory is
     * not there.
     */
    private String[] listReportFiles() {
        File dir = new File(TripReports.Path);
        if (!dir.exists()) {
            ControlsApplication.ApplicationLog(TripReports.dirError + dir.getAbsolutePath());
            return new String[0];
        }
        String[] names = dir.list(new FilenameFilter() {
            public boolean accept(File d, String name) {
                // Any name containing ".zip" anywhere is left out, not only names ending in it,
                // and subdirectories are left out too.
                return !name.contains(".zip") && new File(d, name).isFile();
            }
        });
        // File.list returns null when the path is not a directory or cannot be read; that case
        // gives an empty list without a log entry.
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private void archiveSelection() {
        List<String> selected = fileList.getSelectedValuesList();
        if (selected.isEmpty()) {
            JOptionPane.showMessageDialog(this, "No files have been selected!", "Nothing Selected", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Trimming makes a name of only spaces count as empty.
        String name = archiveName.getText().trim();
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, "Enter a name for the archive.", "No Name", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The check is case-sensitive: "run1" becomes "run1.zip", but "run1.ZIP" becomes
        // "run1.ZIP.zip".
        if (!name.endsWith(".zip")) {
            name += ".zip";
        }
        new ZippedFiles().Zip(TripReports.Path, name, TripReports.Path, selected, true);
        // The message joins Path and the name with no separator between them.
        ControlsApplication.ApplicationLog("Archived " + selected.size() + " file(s) to " + TripReports.Path + name);
        // Reloading from disk makes the list show whatever files the zip step left behind.
        fileList.setListData(listReportFiles());
    }
}
