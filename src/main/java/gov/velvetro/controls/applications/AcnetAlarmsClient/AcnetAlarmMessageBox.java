/*
 * Shows one alarm's details in a non-modal dialog. The constructor puts the details text in a
 * monospaced text area with scrollbars and adds a Close button. It then makes the dialog visible,
 * so callers need only construct it. Both the Close button and the window's close control dispose
 * the dialog.
 */
package gov.velvetro.controls.applications.AcnetAlarmsClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides a message box for alarm details. 
 */
public class AcnetAlarmMessageBox extends JDialog implements ActionListener
{
    protected String title;
    protected String details;
    protected JTextArea textArea;
    protected JButton closeButton = new JButton("Close");
    protected JPanel panel = new JPanel();
    protected JScrollPane scrollPane;
    protected Frame parentFrame;

    public AcnetAlarmMessageBox(Frame parent, String title, String details)
    {
        // Passing false makes the dialog non-modal, so the parent frame stays usable and the
        // constructor returns while the dialog is still showing.
        super(parent, title, false);
        
        this.title = title;
        this.details = details;
        
        this.parentFrame = parent;
        
        this.setLocationRelativeTo(parent);
        this.textArea = new JTextArea(details);
        // Both scrollbars are always shown; line wrap is not turned on, so long lines scroll
        // sideways.
        this.scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.scrollPane.setPreferredSize(new Dimension(420, 400));

        this.panel.add(scrollPane, BorderLayout.CENTER);
        this.panel.add(closeButton, BorderLayout.SOUTH);
        
        this.closeButton.addActionListener(this);
        
        this.add(panel);
        this.setSize(new Dimension(450, 480));
        
        Font defaultFont = new Font("Monospaced", Font.PLAIN, 12);
        
        if(defaultFont != null)
        {
            textArea.setFont(defaultFont);
        }
        
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog is shown only after its content, size and font are set.
        this.setVisible(true);
    }
    
    public static void main(String[] args)
    {
        // A null parent gives the dialog no owner frame.
        new AcnetAlarmMessageBox(null, "Title", "Alarm Details");
        
        try
        {
            Thread.sleep(10);
        }
        catch(Exception e)
        {
            System.out.println(e.toString());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(closeButton))
        {
            this.dispose();
        }
    }
}
