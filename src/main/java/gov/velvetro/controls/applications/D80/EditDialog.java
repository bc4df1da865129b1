/*
 * An abstract modal dialog for editing a device property or a unit device in a table. It wraps a
 * content panel in a JOptionPane whose buttons drive the action methods. Subclasses supply init
 * and resetTable and fill textTable, v_data and v_column. setProperty, setDevice and the Reset
 * button all refresh the table through resetTable. toggleEditMode must be called to show the
 * buttons, and PropertyListener sends each button press to the matching action.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public abstract class EditDialog extends JDialog
{
  DeviceProperty theProperty;
  UnitDevice unitDevice;
  D80MainWindow d80;
  boolean isEditMode;
  JOptionPane optionPane;

  public EditDialog(D80MainWindow parent, DeviceProperty prop)
  {
    super(parent,true);
    theProperty=prop;
    d80=parent;
  }
  public EditDialog(D80MainWindow parent, UnitDevice device)
  {
    super(parent,true);
    unitDevice=device;
    d80=parent;
  }
  abstract void init();

  abstract void resetTable();

  public void setProperty(DeviceProperty prop)
  {
    theProperty=prop;
    resetTable();
  }

  public void setDevice(UnitDevice device)
  {
    unitDevice=device;
    resetTable();
  }
   
  /**
   * Each call builds a new option pane around the same contentPane, so switching modes replaces
   * the buttons. Edit mode offers seven actions with Add as the default; view mode offers only
   * Close.
   */
  public void toggleEditMode(boolean edit)
  {
    isEditMode=edit;
    Object[] options = null;
    if (isEditMode)
      options=new Object[]{"Add","Modify","Delete","Save","Reset",
           "Cancel","Copy"};
    else
      options=new Object[]{"Close"};

    optionPane=new JOptionPane(contentPane,
                              JOptionPane.PLAIN_MESSAGE,
                              JOptionPane.YES_NO_OPTION,
                              null,
                              options,
                              options[0]);
    setContentPane(optionPane);
    optionPane.addPropertyChangeListener(new PropertyListener());
    repaint();
  }

  class PropertyListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      Object command = optionPane.getValue();
      // reset the value so the same button can be pressed again
      optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
      // The option values are the same string literals set in toggleEditMode, so comparing
      // references matches them. Any other value, such as the reset value, falls through with no
      // action.
      if (command == "Close")
      {
        // close window
        setVisible(false);
      }
      else if (command == "Add")
      {
        addAction();
      }
      else if (command == "Delete")
      {
        deleteAction();
      }
      else if (command == "Modify")
      {
        modifyAction();
      }
      else if (command == "Cancel")
      {
        cancelAction();
      }
      else if (command == "Reset")
      {
        resetAction();
      }
      else if (command == "Save")
      {
        saveAction();
      }
      else if (command == "Copy")
      {
        copyAction();
      }
    }
  }

  void addAction()
  {
  }

  /**
   * Removes the selected row from v_data and rebuilds the model from v_data and v_column so the
   * table shows the change. With no selection it only shows a warning.
   */
  void deleteAction()
  {
    int row=textTable.getSelectedRow();
    if(row==-1)
    {
      JOptionPane.showMessageDialog(this,"You must select a" +
                                           " record to delete");
      return;
    }
    v_data.removeElementAt(row);
    resetModel();
  }

  void cancelAction()
  {
    setVisible(false);
  }

  void modifyAction()
  {
  }

  void saveAction()
  {
    setVisible(false);
  }

  void resetAction()
  {
    resetTable();
  }

  /**
   * Loops until the entry resolves to a device index in di or the user cancels. Text containing a
   * colon is looked up by name; other text must be a number whose device name exists. For example,
   * "12" sets di to 12 when index 12 has a name, and "abc" shows a format error and asks again.
   */
  void copyAction()
  {
    String dev="";
    di=0;
    String msg="Enter the device name(or index) to copy from";

    while(true)
    {
      dev = (String)JOptionPane.showInputDialog(this,msg,null,
                                  JOptionPane.PLAIN_MESSAGE,
                                  null,null,dev);
      if(dev == null) return;
      try
      {
        if(dev.indexOf(":") != -1)
          di = UnitDevice.getDeviceDiByName(dev);
        else
        {
          di = Integer.parseInt(dev);
          if(UnitDevice.getDeviceNameByDi(di) == null)
          {
            msg = "Illegal device name/index, enter again.";
            continue;
          }
        }
        return;//run here means things are fine.
      }
      catch(NumberFormatException e)
      {
        JOptionPane.showMessageDialog(this,"Wrong formated" +
                                    " device index.");
      }
    }
  }

  void resetModel()
  {
    newModel = new DefaultTableModel(v_data,v_column);
    textTable.setModel(newModel);
    textTable.repaint();
  }

  JPanel contentPane = new JPanel(new GridBagLayout());
  JTable textTable;
  int di;
  // the default model contained in the table
  TableModel tableModel;

  JScrollPane scrollPane;
  TableModel newModel;
  Vector<Vector<Object>> v_data;
  Vector<String> v_column;
}
