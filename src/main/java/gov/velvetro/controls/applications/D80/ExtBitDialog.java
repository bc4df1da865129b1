/*
 * A modal dialog that lists extended-bit names with multiple selection and keeps the chosen bits
 * as an eight-digit hex mask in a text field owned by the caller. List index i stands for bit i.
 * The first selection is read from the field's text, and OK writes the selection back into it.
 * resetContent lets one dialog be reused for a new list and field.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class ExtBitDialog extends JDialog implements DbServer.Constants
{
  private static final long serialVersionUID = 1L;

public ExtBitDialog(JFrame parent, String[] array, Object field)
{
   super(parent,true);
   extBitArray = array;
   d80=(D80MainWindow)parent;
   textField=(JTextField)field;
   init();
  }
  
  public void resetContent(String[] array, Object field)
  {
    extBitArray = array;
    textField=(JTextField)field;
    list.setListData(extBitArray);
    setInitSele();
    
  }
  /**
   * Empty text or "No Attribute" selects only the first entry; otherwise each set bit selects its
   * index, so "00000011" selects entries 0 and 4.
   */
  private void setInitSele()
  {
    //initialize the selected
    
    String str = textField.getText();
    if(str == null || str.length()<=0 || str.equals("No Attribute"))
      list.setSelectedIndex(0);
    else
    {
      // the text is written as unsigned 32-bit hex, so bit 31 may be set
      int oldN = Integer.parseUnsignedInt(textField.getText(),16);
      int[] b = new int[32];
      int fl = 0;
      for(int i=0; i<32; i++)
      {
        if(((oldN>>>i)&1) == 1)
        {
          b[fl] = i;
          fl++;
        }
      }
      int[] sele = new int[fl];
      System.arraycopy(b,0,sele,0,fl);
      list.setSelectedIndices(sele);
    }
    
  }
  private void init()
  {
    
    list = new JList<String>(extBitArray);
    scrollPane = new JScrollPane(list);
    scrollPane.setAutoscrolls(true);
    scrollPane.setPreferredSize(new Dimension(320,140));
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    setInitSele();
    setBounds(100,200,380,230);
    contentPane.setPreferredSize(new Dimension(360,160));
    contentPane.add(scrollPane);
      
    Object[] options = {"OK","Cancel"};
    optionPane = new JOptionPane(contentPane,
                   JOptionPane.PLAIN_MESSAGE,
                   JOptionPane.OK_CANCEL_OPTION,
                   null,options,options[0]);
    setContentPane(optionPane);
    optionPane.addPropertyChangeListener(new PropertyListener());
   }
    
class PropertyListener implements PropertyChangeListener
    {
     public void propertyChange(PropertyChangeEvent e)
     {
        Object val = optionPane.getValue();
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        // Sets bit i for each selected index i and pads the hex to eight digits, so indices 0 and
        // 4 give 0x11 and the text "00000011". It then colours the field green and updates the
        // status pane. Any button closes the dialog, but only OK changes the field.
        if(val == "OK")
        {
         selection = list.getSelectedIndices();
         int sum=0;
         for(int i=0; i<selection.length; i++)
           sum |= (1<<selection[i]);
         String ss = Integer.toHexString(sum).toUpperCase();
         textField.setText(zero.substring(ss.length())+ss);
         textField.setForeground(DeviceToolManager.GREEN);
         d80.statusPane.generatePdbDabbel();
        }
        setVisible(false);
      }
   }
   
   
   
   String[] extBitArray;
   D80MainWindow d80;
   JList list;
   JPanel contentPane = new JPanel();
   JOptionPane optionPane;
   JScrollPane scrollPane;
   int[] selection=null;
   JTextField textField;
   String zero = "00000000";
}
