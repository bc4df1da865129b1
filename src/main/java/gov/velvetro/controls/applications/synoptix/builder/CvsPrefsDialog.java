/*
 * A panel holding a labelled text field and a Browse button for choosing a directory; the caller
 * places it inside a dialog. The field is its only state. setWorkingDir writes an absolute path
 * into the field, and getWorkingDir turns the field's text back into a File. Browse opens a
 * directory-only chooser seeded from the field and copies an approved choice back into it.
 */
package gov.velvetro.controls.applications.synoptix.builder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *****************************************************************************
 * A dialog to configure CVS working copy location.
 *
 *****************************************************************************
 */
public class CvsPrefsDialog extends JPanel {

    /**
     * Fixed width in pixels for the path field, so it still has room for a path even when it
     * starts empty.
     */
    private static final int MIN_FIELD_WIDTH = 200;

    /** The working directory field */
    private final JTextField workingDirE = new JTextField();

    /** Open directory browser */
    private final JButton buBrowse = new JButton("Browse...");

    /** Directory selection */
    private JFileChooser fileChooser = null;

    /**
     *****************************************************************
     * Create the dialog panel showing the given working directory.
     *
     * @param workingDir The initial working directory, may be null.
     *****************************************************************
     */
    public CvsPrefsDialog(File workingDir) {
        super(new GridBagLayout());

        // Keeps the field's natural height but fixes both its minimum and preferred width at 200,
        // so GridBagLayout never gives it less than that.
        Dimension d = workingDirE.getPreferredSize();
        d = new Dimension(MIN_FIELD_WIDTH, d.height);
        workingDirE.setMinimumSize(d);
        workingDirE.setPreferredSize(d);

        JLabel lbWorkingDir = new JLabel("Working Directory:");
        // Together with setLabelFor, the W mnemonic moves keyboard focus to the path field.
        lbWorkingDir.setDisplayedMnemonic('W');
        lbWorkingDir.setLabelFor(workingDirE);

        buBrowse.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    browse();
                }
            }
        );

        // All three components share row 0: the label in column 0, the field in column 1 with
        // weightx 1.0 so it absorbs all extra width, and the button in column 2.
        add(lbWorkingDir, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(12, 12, 11, 3), 0, 0));
        add(workingDirE, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(12, 3, 11, 3), 0, 0));
        add(buBrowse, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(12, 3, 11, 11), 0, 0));

        // Runs after the layout is built; a null directory leaves the field empty.
        setWorkingDir(workingDir);

    }

    /**
     *******************************************************************
     * @param workingDir The working directory to set.
     *******************************************************************
     */
    public void setWorkingDir(File workingDir) {
        // A null argument is ignored and keeps the earlier text, so this method cannot clear the
        // field.
        if (workingDir != null) {
            workingDirE.setText(workingDir.getAbsolutePath());
        }
    }

    /**
     *******************************************************************
     * @return The working directory.
     *******************************************************************
     */
    public File getWorkingDir() {
        String text = workingDirE.getText();
        // Empty text yields null rather than a File; text is not trimmed, so input made only of
        // spaces still becomes a File.
        if (text == null || "".equals(text)) {
            return null;
        } else {
            return new File(text);
        }
    }

    /**
     *******************************************************************
     * Show dialog to select the working directory.
     *******************************************************************
     */
    private void browse(){
        JFileChooser fc = getFileChooser();
        // Seeds the chooser with the field's current value, which is null when the field is empty.
        fc.setSelectedFile(getWorkingDir());
        // Cancel or any result other than approval leaves the field unchanged.
        if (fc.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION)
            return;
        setWorkingDir(fc.getSelectedFile());
    }

    /**
     *******************************************************************
     * @return Directory chooser, created on first use.
     *******************************************************************
     */
    private synchronized JFileChooser getFileChooser(){
        // The chooser is created on first use and then kept, set to pick a single directory only.
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
        }
        return fileChooser;
    }

}
