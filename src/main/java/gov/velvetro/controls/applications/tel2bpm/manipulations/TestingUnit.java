/*
 * Builds a Swing panel for typing commands to a GPIB device and viewing its replies. The "send"
 * button writes the field's text and then reads the device's answer into the text area, while
 * "write" only writes. Both handlers use the device held by the panel, and a GPIBException from
 * either is caught and ignored.
 */
package gov.velvetro.controls.applications.tel2bpm.manipulations;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBDevice;

public class TestingUnit extends JPanel {
    
    /**
     * Set once in the constructor and read by both button listeners when clicked.
     */
    private IGPIBDevice myDevice = null;
    
    public TestingUnit(IGPIBDevice device) {
        super(new BorderLayout());
        this.myDevice = device;
        final JTextField questionField = new JTextField(40);
        final JTextArea answerArea = new JTextArea();
        JButton sendButton = new JButton("send");
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    myDevice.write(questionField.getText());
                    // Reads only after the write returns, so the reply matches this command; it
                    // replaces all earlier text in the area.
                    answerArea.setText(myDevice.readAnswer());
                } catch (GPIBException e1) {
                }
            }
        });
        JButton writeButton = new JButton("write");
        writeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    myDevice.write(questionField.getText());
                } catch (GPIBException e1) {
                }
            }
        });
        // The answer area fills the center and scrolls, with the command field above it and the
        // buttons at either side.
        add(new JScrollPane(answerArea), BorderLayout.CENTER);
        add(questionField, BorderLayout.NORTH);
        add(sendButton, BorderLayout.EAST);
        add(writeButton, BorderLayout.WEST);
        setPreferredSize(new Dimension(400, 300));
    }
}
