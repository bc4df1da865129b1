package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *
 * Dialog pane for deleting/adding current comment types on the shift schedule
 *
 */

public class BOSCommentDialog extends JDialog implements ActionListener
{
    private JPanel pane;
    private BOSDBAccess dbAccess;
    private int numberOfCommentTypes = 0;
    private ArrayList<String[]> commentTypes = new ArrayList<String[]>();
    private JTextField commentEntry;
    private JTextField displayEntry;
    private JPanel owner;
    
    /**
     *
     * Constructor, for setting up the graphical components of the dialog box and setting up the event listeners 
     */
    public BOSCommentDialog(JPanel dad)
    {
        this.owner = dad;
        // Must be called to have the comment types array and local-declared comment types set up properly
        dbAccess = BossOSchedule.main.getDBAccess();
        // Each entry is {description, display text}. Delete buttons refer to rows of this list by
        // index.
        commentTypes = BOSShiftCalculator.getCommentTypes();
        numberOfCommentTypes = commentTypes.size();

        // The content pane of the dialog is a JPanel
        pane = (JPanel) getContentPane(); 

        // Set up a grid layout for the dialog pane
        pane.setLayout(new GridLayout(numberOfCommentTypes+3,3));
        // The grid has numberOfCommentTypes + 3 rows (header, one per type, spacer, entry) and 3
        // columns. For example, 4 types give 7 rows.
        JLabel tableHeaderRow1 = new JLabel("Description");
        JLabel tableHeaderRow2 = new JLabel("Display");
        tableHeaderRow1.setHorizontalAlignment(SwingConstants.CENTER);
        tableHeaderRow2.setHorizontalAlignment(SwingConstants.CENTER);
        tableHeaderRow1.setFont(new Font("Arial",Font.PLAIN,16));
        tableHeaderRow2.setFont(new Font("Arial",Font.PLAIN,16));
        pane.add(tableHeaderRow1);
        pane.add(tableHeaderRow2);
        pane.add(new JLabel(""));

        // Set up a row for each existing comment type
        for(int i = 0; i < numberOfCommentTypes; i++)
        {
            JLabel desc = new JLabel(commentTypes.get(i)[0]);
            JLabel text = new JLabel(commentTypes.get(i)[1]);

            desc.setBorder(BorderFactory.createLineBorder(Color.black));
            text.setBorder(BorderFactory.createLineBorder(Color.black));

            desc.setHorizontalAlignment(SwingConstants.CENTER);
            text.setHorizontalAlignment(SwingConstants.CENTER);

            JButton deleteButton = new JButton("Delete Comment Type");
            // The row index doubles as the action command. Any command other than "SAVE" is parsed
            // back into an index into commentTypes.
            deleteButton.setActionCommand(Integer.toString(i));
            deleteButton.addActionListener(this);

            pane.add(desc);
            pane.add(text);
            pane.add(deleteButton);
        }

        // Empty spacer row before the entry row
        for(int i = 0; i < 3; i++)
        {
            pane.add(new JLabel(""));
        }

        // Set up comment entry boxes
        JPanel nameEntryPane = new JPanel();
        nameEntryPane.setBackground(Color.LIGHT_GRAY);
        nameEntryPane.setLayout(new FlowLayout());

        JPanel commentEntryPane = new JPanel();
        commentEntryPane.setBackground(Color.LIGHT_GRAY);
        commentEntryPane.setLayout(new FlowLayout());

        commentEntry = new JTextField(15);
        displayEntry = new JTextField(15);        
        
        nameEntryPane.add(new JLabel("Description:"));     
        commentEntryPane.add(new JLabel("Display: "));     

        nameEntryPane.add(commentEntry);
        commentEntryPane.add(displayEntry);   

        pane.add(nameEntryPane);
        pane.add(commentEntryPane);   

        // Add button for saving the entries and ending the modification
        JButton saveButton = new JButton("Save New Comment");
        saveButton.setActionCommand("SAVE");
        saveButton.addActionListener(this);        
        pane.add(saveButton);

        // Pack the frame so it is just the right size
        this.setPreferredSize(new Dimension(900,250));
        this.pack();
        this.setLocationRelativeTo(owner);
        this.setVisible(true);
    }

    /**
     *
     * Handler for all button clicks
     * 
     * @param ae, the ActionEvent that is be processed
     */
    public void actionPerformed(ActionEvent ae)
    {
        String arg = ae.getActionCommand();

        // The description is checked before the display text. Either empty field warns and keeps
        // this dialog open with the input intact.
        if(arg.equals("SAVE"))
        {
            String comment = commentEntry.getText();
            String text = displayEntry.getText();
            if(comment.equals(""))
                JOptionPane.showMessageDialog(this, "Please enter a comment desciption!", 
                    "Please enter a comment desciption!", JOptionPane.WARNING_MESSAGE);  
            else if(text.equals(""))
                JOptionPane.showMessageDialog(this, "Please enter display text for this comment!", 
                    "Please enter display text for this comment!", JOptionPane.WARNING_MESSAGE);  
            else
            {
                // Add a new comment type, refresh the comment dialog box and close the current box
                dbAccess.addCommentType(new String[] {comment, text});
                // The cached types are reloaded before the new dialog is built, because its
                // constructor reads them.
                BOSShiftCalculator.updateCommentTypes();
                // Refreshes by opening a fresh dialog and closing this one, not by rebuilding rows
                // in place.
                BOSCommentDialog dial = new BOSCommentDialog((JPanel) getContentPane());
                dispose();
            }
        }

        // Otherwise, remove the comment type for the selected row
        else
        {
            // The type is removed by its description, element 0 of the row.
            dbAccess.removeCommentType(commentTypes.get(Integer.parseInt(arg))[0]);
            BOSShiftCalculator.updateCommentTypes();
            BOSCommentDialog dial = new BOSCommentDialog((JPanel) getContentPane());
            dispose();
        }
    }
}
