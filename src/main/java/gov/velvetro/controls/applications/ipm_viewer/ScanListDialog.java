/*
 * Lets the user choose which scans in the parent viewer's list count as valid. Each scanData in
 * the parent's _data vector gets one row showing its index, its tstampG scaled by 1000 and
 * truncated, and a radio button preset from data_valid. On OK, the handler writes every button
 * state back into those same scanData objects, so the viewer sees the change without any copying;
 * Cancel leaves them as they were. When modality is true, the constructor returns only after a
 * button disposes the dialog.
 */
package gov.velvetro.controls.applications.ipm_viewer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ScanListDialog extends JDialog
{
    private JButton             okButton;
    private JButton             cancelButton;
    private boolean Decision;
    private int Nscans;
    private Vector _data;
    private JRadioButton[] rbcheck;
    private IPMviewer _dad;

    public ScanListDialog(IPMviewer dad, boolean modality)
    {
         super(dad, modality);

         Container contentPane = getContentPane();
         contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));

         _dad = dad;
// keep a reference to the scan list
         if(_dad._data == null) {
           System.out.println("No data to list!");
           return;
         }
         _data = _dad._data;
         Nscans = _data.size();
         // This check and the null check above both return before any row or button exists and
         // before setVisible runs, so the dialog stays hidden and no data_valid flag changes.
         if(Nscans == 0) {
           System.out.println("No scans to list!");
           return;
         }
        JPanel[] scan = new JPanel[Nscans];
        rbcheck = new JRadioButton[Nscans];
         okButton     = new JButton("OK");
         cancelButton = new JButton("Cancel");
         okButton.setPreferredSize(new Dimension(80,20));
         okButton.setMaximumSize(new Dimension(100,40));
         cancelButton.setPreferredSize(new Dimension(80,20));
         cancelButton.setMaximumSize(new Dimension(100,40));

         // Five cells per row: rigid spacers sit around and between the two buttons.
         JPanel buttonPane = new JPanel(new GridLayout(0,5));
         buttonPane.add(Box.createRigidArea(new Dimension(5,0)));     
         buttonPane.add(okButton);
         buttonPane.add(Box.createRigidArea(new Dimension(5,0)));     
         buttonPane.add(cancelButton);
         buttonPane.add(Box.createRigidArea(new Dimension(5,0)));     

         getRootPane().setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

         for(int i =0;i<Nscans; i++){
            JPanel current = new JPanel();
            current.setLayout(new BoxLayout(current,BoxLayout.X_AXIS));
//   label with the scan #ID
            JLabel scanID     = new JLabel(String.valueOf(i));
            scanID.setPreferredSize(new Dimension(40,20));
            // Multiplying by 1000 and casting to long truncates any remaining fraction; a tstampG
            // of 12.75 would show as 12750.
            long tstamp   = (long) (1000.*((scanData)_data.get(i)).tstampG);
            JLabel tstampLabel = new JLabel(String.valueOf(tstamp));
            tstampLabel.setPreferredSize(new Dimension(40,20));

            // The buttons are not placed in a ButtonGroup, so each toggles on its own; each one's
            // starting state mirrors the scan's current data_valid flag.
            rbcheck[i] = new JRadioButton(" select",((scanData)_data.get(i)).data_valid);
            current.add(scanID);
            current.add(Box.createRigidArea(new Dimension(60,0)));     
            current.add(tstampLabel);
            current.add(Box.createRigidArea(new Dimension(60,0)));     
            current.add(rbcheck[i]);
            contentPane.add(current);
         }
         contentPane.add(buttonPane);
         ButtonHandler okHandler = new ButtonHandler(this);
         okButton.addActionListener(okHandler);

         ButtonHandler cancelHandler = new ButtonHandler(this);
         cancelButton.addActionListener(cancelHandler);
         // pack then resizes the dialog to its components' preferred sizes, which replaces this
         // height of 80 plus 40 per scan.
         setSize(200,80+Nscans*40);
         pack();
         setVisible(true);
    }
     private class ButtonHandler implements ActionListener
    {
        private ScanListDialog thisDialog;

        public  ButtonHandler(ScanListDialog dialog)
        {
            thisDialog = dialog;
        }
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == okButton ) {
                System.out.println("OK butten pressed");
                // Writes every button's state, selected or not, so after OK the flags exactly
                // match what the rows showed.
                for (int i=0; i < Nscans; i++) {
                  if(rbcheck[i].isSelected() == false) {
                    System.out.println(" Scan "+i+" is disabled");
                    ((scanData)_data.get(i)).data_valid = false;
                  } else {
                    System.out.println(" Scan "+i+" is enabled");
                    ((scanData)_data.get(i)).data_valid = true;
                  }
                }
            } else {
              System.out.println("No changes to the list");
            }
           // Disposing releases the blocking setVisible call of a modal dialog, whichever button
           // was pressed.
           thisDialog.dispose();
        }
    }

}
