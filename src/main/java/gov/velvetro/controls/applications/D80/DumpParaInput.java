/*
 * Builds a two-column form of five labelled text fields holding dump settings, and returns their
 * trimmed text by a 1-based index. One shared mouse listener edits a field when it is clicked:
 * three fields flip between TRUE and FALSE, and the update and scale fields open choice dialogs
 * and write the result. The labels, fields and listener are created in the instance initializer,
 * so the constructor can size them, attach the listener and lay them out in rows 0 to 4.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DumpParaInput extends JPanel implements InputPaneInterface 
{
  private static final long serialVersionUID = 1L;
	/**************************************************
*  Construct the Dump paramater Panel
*/
  public DumpParaInput()
  {
     super(new GridBagLayout());
     // Every label and field gets the same 100 by 20 size, so both columns line up.
     Dimension d = new Dimension(100,20);
     updateFtdLabel.setPreferredSize(d);
     sameFtdLabel.setPreferredSize(d);
     scaleDataLabel.setPreferredSize(d);
     showErrorLabel.setPreferredSize(d);
     swapBytesLabel.setPreferredSize(d);
     updateFtdField.setPreferredSize(d);
     sameFtdField.setPreferredSize(d);
     scaleDataField.setPreferredSize(d);
     showErrorField.setPreferredSize(d);
     swapBytesField.setPreferredSize(d);
     
     updateFtdField.addMouseListener(mouseListener);
     sameFtdField.addMouseListener(mouseListener);
     scaleDataField.addMouseListener(mouseListener);
     showErrorField.addMouseListener(mouseListener);
     swapBytesField.addMouseListener(mouseListener);
     
     add(updateFtdLabel,
         new GridBagConstraints(0,0,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(updateFtdField,
         new GridBagConstraints(1,0,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(sameFtdLabel,
         new GridBagConstraints(0,1,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(sameFtdField,
         new GridBagConstraints(1,1,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(scaleDataLabel,
         new GridBagConstraints(0,2,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(scaleDataField,
         new GridBagConstraints(1,2,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(showErrorLabel,
         new GridBagConstraints(0,3,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(showErrorField,
         new GridBagConstraints(1,3,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(swapBytesLabel,
         new GridBagConstraints(0,4,1,1,0,0,
         GridBagConstraints.EAST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
     add(swapBytesField,
         new GridBagConstraints(1,4,1,1,0,0,
         GridBagConstraints.WEST, GridBagConstraints.NONE,
         new Insets(2,2,2,2),0,0));
   } 
// InputPaneInterface.getInput
   public int getInputCount(){return 5;}
   /**
    * Indexes run from 1 to getInputCount() in row order: 1 update, 2 same, 3 scale, 4 show error,
    * 5 swap bytes. An index of 0 or any other value returns null.
    */
   public String getInput(int i)
   {
     switch(i)
     {
     case 1:
        return updateFtdField.getText().trim();
     case 2:
        return sameFtdField.getText().trim();
     case 3:
        return scaleDataField.getText().trim();
     case 4:
        return showErrorField.getText().trim();
     case 5: 
        return swapBytesField.getText().trim();
     default:
        return null;
     }
   }
   
   /**
    * Chooses the action by the event source; a click on any other component does nothing.
    */
   class DMouseListener extends MouseAdapter
   {
     public void mouseClicked(MouseEvent e)
     {
       String res;
       Object obj = e.getSource();
       if(obj == sameFtdField)
       {
         // Any text other than TRUE, in any case, becomes TRUE, so a hand-edited field turns back
         // into a flag on the next click.
         if(sameFtdField.getText().equalsIgnoreCase("TRUE"))
           sameFtdField.setText("FALSE");
         else
           sameFtdField.setText("TRUE");
       }
       else if(obj == showErrorField)
       {
         if(showErrorField.getText().equalsIgnoreCase("TRUE"))
           showErrorField.setText("FALSE");
         else
           showErrorField.setText("TRUE");
       }
       else if(obj == swapBytesField)
       {
         if(swapBytesField.getText().equalsIgnoreCase("TRUE"))
           swapBytesField.setText("FALSE");
         else
           swapBytesField.setText("TRUE");
       }
       else if(obj == updateFtdField)
       {
           String msg="Periodic rate (Hz) :";
           String[] pro={"One Shot","Periodic","On Event","DB Default","No Shot"};
           // Cancelling this list or a follow-up prompt returns null and leaves the field's text
           // as it was.
           String pro_s = (String)JOptionPane.showInputDialog(null,
               "Select FTD:","FTDs",JOptionPane.PLAIN_MESSAGE,
               null,pro,pro[0]);
           if(pro_s == null) return;
           
           // Each choice maps to a fixed code, so "One Shot" gives "1_SHOT", a periodic rate of 15
           // gives "15 Hz" and an event typed as 02 gives "EVT 02". The rate and event text are
           // not checked, and the case-insensitive test lets "DB default" match the "DB Default"
           // option.
           if(pro_s.equalsIgnoreCase("One Shot"))
              updateFtdField.setText("1_SHOT");
           else if(pro_s.equalsIgnoreCase("Periodic"))
           {
              res = JOptionPane.showInputDialog(null,msg);
              if(res == null) return;
              updateFtdField.setText(res+" Hz");
           }
           else if(pro_s.equalsIgnoreCase("On Event"))
           {
              msg = "Clock Event";
              res = (String)JOptionPane.showInputDialog(null,msg,
                    null,JOptionPane.PLAIN_MESSAGE,null,null,"02");
              if(res == null) return;
              updateFtdField.setText("EVT "+res);
           }
           else if(pro_s.equalsIgnoreCase("DB default"))
              updateFtdField.setText("DBDFLT");
           else if(pro_s.equalsIgnoreCase("No Shot"))
              updateFtdField.setText("NOSHOT");
          
       }
       
       else if(obj == scaleDataField)
       {
         String[] pro={"Raw Data","Scaled Data","ASCII","Acnet Error",
         "Date","Date (clinks)"};
         String pro_s = (String)JOptionPane.showInputDialog(null,
             "Select data format:","null",JOptionPane.PLAIN_MESSAGE,
             null,pro,pro[0]);
         if(pro_s == null) return;
         // Unlike the update field, the chosen label is stored as shown, so the field holds text
         // such as "Scaled Data" rather than a code.
         scaleDataField.setText(pro_s);
       }
                 
     }
   }
      
  JLabel updateFtdLabel, sameFtdLabel, scaleDataLabel,
          showErrorLabel, swapBytesLabel;
  JTextField updateFtdField, sameFtdField, scaleDataField,
          showErrorField, swapBytesField;
  DMouseListener mouseListener;
   
   {
   // Java runs this block before the constructor body, wherever it sits in the class, so every
   // field is non-null when the constructor sizes them. The texts set here are what getInput
   // returns until a field is clicked.
   updateFtdLabel = new JLabel("Updata FTD");
   sameFtdLabel = new JLabel("Same FTD");
   scaleDataLabel = new JLabel("Scale Data");
   showErrorLabel= new JLabel("Show Error Data");
   swapBytesLabel = new JLabel("Swap Bytes");
   updateFtdField= new JTextField("1_SHOT");
   sameFtdField = new JTextField("TRUE");
   scaleDataField= new JTextField("RAW DATA");
   showErrorField = new JTextField("FALSE");
   swapBytesField = new JTextField("FALSE");
   mouseListener = new DMouseListener();
   } 
}
