/*
 * Edits a CompSetDeviceItem: one set expression plus a list of accelerator device names, each with
 * its own expression. devName2Expr stores the per-device expressions, and curDevName records which
 * device the lower text area is showing. The focus, action and list handlers save that text area
 * into the map before they switch to another device. A newly typed name is checked with
 * DeviceNameIndex and added with the default expression "this". getIt shows the panel in an
 * OK/Cancel dialog and builds the item from a string "setExpr;dev1=expr1;dev2=expr2".
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.CompSetDeviceItem;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class CompSetDeviceItemDialog extends JPanel {

    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    protected JLabel jLabel1 = new JLabel();
    protected JScrollPane jScrollPane1 = new JScrollPane();
    protected JTextArea setExpression = new JTextArea();
    protected JList accDevList = new JList();
    protected JScrollPane jScrollPane2 = new JScrollPane();
    protected JButton deleteDev = new JButton();
    protected JLabel jLabel2 = new JLabel();
    protected JLabel jLabel3 = new JLabel();
    protected JScrollPane jScrollPane3 = new JScrollPane();
    protected JTextArea accDevExpression = new JTextArea();
    protected JTextField accDevName = new JTextField();
    protected JButton help = new JButton();

    public CompSetDeviceItemDialog() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        setSize(500,600);
        // This is installed after jbInit; every handler that changes the device list casts this
        // model to DefaultListModel.
        accDevList.setModel( new DefaultListModel() );
    }
    private void jbInit() throws Exception {
        this.setLayout( gridBagLayout1 );
        jLabel1.setText( "Set Expression:" );
        setExpression.setText( "expression to calculate settings" );
        setExpression.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyTyped(KeyEvent e) {
                setExpression_keyTyped(e);
            }
        });
        deleteDev.setText( "delete selected accelerator device" );
        jLabel2.setText("device name:");
        jLabel3.setText( "Expression:" );
        accDevExpression.setText("expression for this device" );
        accDevExpression.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent e) {
                accDevExpression_focusLost(e);
            }
        });
        accDevName.setText("device name");
        accDevName.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusLost(FocusEvent e) {
                accDevName_focusLost(e);
            }
        });
        accDevName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accDevName_actionPerformed(e);
            }
        });
        help.setText("Help");
        accDevList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        accDevList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                accDevList_valueChanged(e);
            }
        });
        this.add(jLabel1,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
        this.add(jScrollPane1,   new GridBagConstraints(1, 1, 2, 1, 3.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        this.add(jScrollPane2,  new GridBagConstraints(0, 2, 1, 5, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        this.add(deleteDev,   new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
        this.add(jLabel2,  new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        this.add(jLabel3,   new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
        this.add(jScrollPane3,  new GridBagConstraints(2, 5, 1, 2, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        this.add(accDevName,    new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
        this.add(help,   new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        jScrollPane3.getViewport().add(accDevExpression, null);
        jScrollPane2.getViewport().add(accDevList, null);
        jScrollPane1.getViewport().add( setExpression, null );
    }

    /**
     * Caches the first Frame found by walking up the parent chain. It stays null while the panel
     * has no Frame ancestor. Once found, it is never looked up again.
     */
    transient java.awt.Frame parentFrame = null;
    public java.awt.Frame getFrame() {
      if( parentFrame != null ) return parentFrame;
      Component c;
      for( c= this;c != null ; c=c.getParent() ) {
        if( c instanceof java.awt.Frame )
          break;
      }
      if( c != null ) {
        parentFrame = (java.awt.Frame)c;
      }
      return parentFrame;
    }

    /**
     * Becomes true only when a key is typed in the set expression or a loaded item has one. Until
     * then, the placeholder text is left out and the result string starts with ";".
     */
    boolean setExpressionChanged = false;

    void setExpression_keyTyped(KeyEvent e) {
        setExpressionChanged = true;
    }
    /**
     * Maps device name to expression. Because it is a HashMap, the result string lists devices in
     * hash order, not in list order.
     */
    transient java.util.Map devName2Expr = new java.util.HashMap();
    String curDevName = null;
    /**
     * Also called with a null event when the name field loses focus. It first saves the text area
     * under the previous device, then upper-cases and trims the typed name. A name already in the
     * list just shows its stored expression, or "this". An unknown name, where the index lookup is
     * 0 or less, is refused and the field goes back to the previous device. A valid new name is
     * added and selected. Selecting it fires accDevList_valueChanged before the map entry exists,
     * so that handler also shows "this".
     */
    void accDevName_actionPerformed(ActionEvent e) {
        if( curDevName != null ) {
             String expr = accDevExpression.getText();
             devName2Expr.put(curDevName, expr);
        }
        // if added by list selection this name already exist in list
        // otherwise we need to check its existance
        String devName = accDevName.getText().trim().toUpperCase();
        if( ((DefaultListModel)accDevList.getModel()).contains( devName ) ) {
            String expr = "this";
            if( devName2Expr.containsKey(devName) ){
                expr = (String)devName2Expr.get( devName );
            }
            curDevName = devName;
            accDevExpression.setText( expr );
       } else {
            if( DeviceNameIndex.deviceNameToIndex(devName) <=0 ) {
               JOptionPane.showMessageDialog( getFrame(), "No such accelerator device: "+devName );
               accDevName.setText( curDevName );
               String expr = "this";
               if( devName2Expr.containsKey(curDevName) ) {
                   expr = (String)devName2Expr.get( curDevName );
               }
               accDevExpression.setText( expr );
           } else {
               curDevName = devName;
               String expr = "this";
               ((DefaultListModel)accDevList.getModel()).addElement( curDevName );
               accDevList.setSelectedValue( curDevName, true);
               devName2Expr.put(curDevName,expr );
               accDevExpression.setText( expr );
           }
        }
    }
    // result format: setExpression;dev1=expr1;dev2=expr2...
    public String getOneStringForCompSetDeviceItem() {
      // Example: typed set expression "a+b" and devices X=this and Y=2*this give
      // "a+b;X=this;Y=2*this", with the device order set by the map. With nothing typed and no
      // devices the result is ";".
      String ret = "";
      if( setExpressionChanged )
        ret = ret+setExpression.getText();
      ret = ret+";";
      if( devName2Expr.size() != 0 ) {
        java.util.Iterator ii = devName2Expr.keySet().iterator();
        while( ii.hasNext() ) {
          String name = (String)ii.next();
          ret = ret+name+"="+devName2Expr.get(name);
          if( ii.hasNext() )
          ret = ret+";";
        }
      }
        return ret;
    }
    /**
     * Builds the same string as getOneStringForCompSetDeviceItem and passes it to the
     * CompSetDeviceItem constructor.
     */
    public CompSetDeviceItem getCompSetDeviceItem() {
      String ret = "";
      if( setExpressionChanged )
        ret = ret+setExpression.getText();
      ret = ret+";";
      if( devName2Expr.size() != 0 ) {
        java.util.Iterator ii = devName2Expr.keySet().iterator();
        while( ii.hasNext() ) {
          String name = (String)ii.next();
          ret = ret+name+"="+devName2Expr.get(name);
          if( ii.hasNext() )
          ret = ret+";";
        }
      }
      return new CompSetDeviceItem( ret );
    }
    /**
     * item must not be null. The list and map are cleared even when the item has no devices. If
     * either name or expression array is null, both stay empty. Otherwise the expression array is
     * read at every name's index, so it needs at least as many entries as the names.
     */
    public void setCompSetDeviceItem( CompSetDeviceItem item ) {
        if( item.getSetExpr() != null ) {
            setExpressionChanged = true;
            setExpression.setText( item.getSetExpr() );
        }
        String[] aDev = item.getDevNames();
        String[] aExp = item.getDevExpr();
        ((DefaultListModel)accDevList.getModel()).clear();
        devName2Expr.clear();
        if( aDev == null || aExp == null ) return;

        for( int i = 0; i< aDev.length; i++ ) {
            ((DefaultListModel)accDevList.getModel()).addElement( aDev[i] );
            devName2Expr.put(aDev[i], aExp[i]);
        }
    }
    /**
     * Returns null only for the Cancel button; closing the dialog any other way still returns an
     * item built from the panel.
     */
    static public CompSetDeviceItem getIt(java.awt.Frame f, CompSetDeviceItem setItem ) {
        CompSetDeviceItemDialog a = new CompSetDeviceItemDialog();
        if( setItem != null ) {
            a.setCompSetDeviceItem( setItem );
        }
        if( JOptionPane.showConfirmDialog (f, a,
            "Edit/Create CompSetDeviceItem",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE)
             == JOptionPane.CANCEL_OPTION) return null;
        return a.getCompSetDeviceItem();
    }

    /**
     * Saves edits when the expression area loses focus, so they are kept without pressing Enter.
     * With no current device the text is discarded.
     */
    void accDevExpression_focusLost(FocusEvent e) {
        if( curDevName == null ) return;
        String expr = accDevExpression.getText();
        devName2Expr.put(curDevName,expr);
    }

    /**
     * Leaving the name field is handled the same as pressing Enter in it.
     */
    void accDevName_focusLost(FocusEvent e) {
        accDevName_actionPerformed( null );
    }

    /**
     * Shows the selected device's name and expression. When the selection is cleared devName is
     * null: the field empties, curDevName becomes null, and later edits to the expression area are
     * not stored.
     */
    void accDevList_valueChanged(ListSelectionEvent e) {
        String devName = (String)accDevList.getSelectedValue();
        accDevName.setText( devName );
        String expr = "this";
        if( devName2Expr.containsKey(devName) ) {
            expr = (String)devName2Expr.get(devName);
        }
        curDevName = devName;
        accDevExpression.setText( expr );
    }

    void compDevices_valueChanged(ListSelectionEvent e) {
    }
   

    /**
     * Shows the panel in a plain message dialog, prints the resulting string and exits the JVM.
     */
    public static void main( String[] args ) {
        CompSetDeviceItemDialog a = new CompSetDeviceItemDialog();
        JOptionPane.showMessageDialog(null, a);
        System.out.println( ""+a.getOneStringForCompSetDeviceItem());
        System.exit(0);
    }
}
