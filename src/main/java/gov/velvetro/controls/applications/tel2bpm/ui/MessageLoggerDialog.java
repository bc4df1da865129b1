/*
 * Keeps one non-modal dialog whose text area collects messages from anywhere in the program
 * through a static method. It has buttons to write the whole text to a file the user picks and to
 * hide the dialog. The dialog is built when the class initializes, and that also creates the text
 * area, so a first call to addMessage still finds the area ready.
 */
package gov.velvetro.controls.applications.tel2bpm.ui;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageLoggerDialog extends JDialog {
    /**
     * Static so that addMessage can reach it without an instance; it is assigned when the single
     * instance is constructed.
     */
    private static JTextArea log;
    private static MessageLoggerDialog ourInstance = new MessageLoggerDialog();

    public static MessageLoggerDialog getInstance() {
        return ourInstance;
    }

    private MessageLoggerDialog() {
        log = new JTextArea();
        JButton saveToFileButton = new JButton("Save log");
        saveToFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Declared outside the try so the error dialog can name the path.
                String filePath = "";
                try {
                    FileDialog fileDialog = new FileDialog((JFrame) null, "Select a file whith structure", FileDialog.SAVE);
                    fileDialog.setDirectory("");
                    fileDialog.setVisible(true);
                    String fileName = fileDialog.getFile();
                    // A null file name means the user cancelled the file dialog, so nothing is
                    // written.
                    if (fileName == null) return;
                    filePath = fileDialog.getDirectory();
                    if (filePath == null || filePath.isEmpty()) {
                        JOptionPane.showMessageDialog(null, "Cannot locate file's directory", "Read warning", JOptionPane.WARNING_MESSAGE);
                    } else filePath += fileName;
                    // Writes the full current log text and replaces any existing content of the
                    // file.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
                    writer.write(log.getText());
                    writer.flush();
                    writer.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                    JOptionPane.showMessageDialog(null, "Something wrong with file: \"" + filePath + "\"",
                            "Open file error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MessageLoggerDialog.this.setVisible(false);
            }
        });

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1.;
        c.weighty = 1.;
        // The text area spans all four columns and takes all spare space. The buttons in the row
        // below sit in columns 0 and 3 and do not stretch.
        c.gridwidth = 4;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        mainPanel.add(new JScrollPane(log), c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.;
        c.weighty = 0.;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 1;
        c.gridy++;
        c.gridx = 0;
        mainPanel.add(saveToFileButton, c);
        c.gridx = 3;
        c.anchor = GridBagConstraints.LINE_END;
        mainPanel.add(okButton, c);
        setContentPane(mainPanel);
        setModal(false);
        setMinimumSize(new Dimension(300, 200));
        pack();
    }

    /**
     * Adds a trailing newline when the text lacks one, e.g. "done" becomes "done\n" while "done\n"
     * stays unchanged. The method is synchronized on the class, so calls from several threads
     * append whole messages one after another. A null text throws NullPointerException at
     * endsWith.
     */
    public static synchronized void addMessage(String text) {
        if (!text.endsWith("\n")) text += "\n";
        log.append(text);
    }
}
