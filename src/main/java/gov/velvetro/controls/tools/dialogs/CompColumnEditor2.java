/*
 * Builds a panel where the user names a computed column and writes its expression. Picking a
 * function template inserts it at the caret and puts the caret inside its parentheses. Picking a
 * table column inserts its name in single quotes. setTableModel fills the column list, and getPair
 * and setPair read or load the name and expression as a two-element array.
 */
package gov.velvetro.controls.tools.dialogs;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
* Panel to edit a computed column: its name and expression built from functions and table columns
*/

public class CompColumnEditor2 extends JPanel {
  JLabel jLabel1 = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  Border border6;
  JTextField name = new JTextField();
  JComboBox functions = new JComboBox();
  JLabel jLabel2 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JList columns = new JList();
  JScrollPane jScrollPane2 = new JScrollPane();
  JTextArea expression = new JTextArea();
  JLabel jLabel3 = new JLabel();

  /**
   * Runs the no-argument constructor first, because setTableModel casts the column list's model to
   * DefaultListModel and that model is only installed there.
   */
  public CompColumnEditor2( TableModel tableModel ) {
    this();
    setTableModel( tableModel );
  }
  public CompColumnEditor2( ) {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // The combo shows the templates in this order; each entry is inserted into the expression text
    // exactly as written here.
    functions.addItem( "Average()" ); // Average of data
    functions.addItem( "Deviation()" ); // Deviation of data
    functions.addItem( "Sum()" ); // Sum of data
    functions.addItem( "sqrt()" ); // sqrt od double
    functions.addItem( "sqr()" ); // square of double
    functions.addItem( "sin()" ); // sin of double
    functions.addItem( "cos()" ); // cos of double
    functions.addItem( "tan()" ); // tan of double
    functions.addItem( "asin()" ); // asin of double
    functions.addItem( "acos()" ); // acos of double
    functions.addItem( "atan()" ); // atan of double
    functions.addItem( "atan2(,)" ); // atan2 of two doubles
    functions.addItem( "abs()" );  // abs of doublr
    functions.addItem( "exp()" );; //static public double exp(double value)
    functions.addItem( "log()" ); // static public double log(double value)
    functions.addItem( "pow(,)" ); // static public double pow(double value,double power)
    functions.addItem( "ceil()" ); //static public double ceil(double value)
    functions.addItem( "floor()" );; //static public double floor(double value)
    functions.addItem( "rint()" ); //static public double rint(double value)
    functions.addItem( "max(,)" ); // static public double max(double value1,double value2)
    functions.addItem( "min(,)" ); // static public double min(double val1,double val2)
    functions.addItem( "toDegrees()" ); //static public double  toDegrees(double val)
    functions.addItem( "toRadians()" ); //static public double toRadians(double val)
    functions.addItem( "remainder(,)" ); //static public double IEEEremainder(double numer,double denom)
    functions.addItem( "PI" ); // Math.PI
    functions.addItem( "E" );  // Math.E
    // The list must hold a DefaultListModel, because setTableModel casts to it to clear and add
    // entries.
    columns.setModel( new DefaultListModel() );
    columns.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  }
  private void jbInit() throws Exception {
   border6 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(134, 134, 134),new Color(93, 93, 93)),BorderFactory.createEmptyBorder(1,1,1,1));
   jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
   jLabel1.setText("Name:");
   this.setLayout(gridBagLayout1);
   this.setBorder(border6);
   jLabel2.setFont(new java.awt.Font("Dialog", 1, 12));
   jLabel2.setText("Functions:");
   jLabel3.setFont(new java.awt.Font("Dialog", 1, 12));
   jLabel3.setText("Expression:");
   name.setText("New Column");
   functions.addActionListener(new java.awt.event.ActionListener() {
     public void actionPerformed(ActionEvent e) {
       functions_actionPerformed(e);
     }
   });
   columns.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
     public void valueChanged(ListSelectionEvent e) {
       columns_valueChanged(e);
     }
   });

   this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
           ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
   this.add(name, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
           ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 3), 0, 0));
   this.add(functions, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
           ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 3), 0, 0));
   this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
           ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
   this.add(jScrollPane1, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
   this.add(jScrollPane2, new GridBagConstraints(0, 4, 2, 1, 1.0, 2.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
   this.add(jLabel3, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));
   jScrollPane2.getViewport().add(expression, null);
   jScrollPane1.getViewport().add(columns, null);

  }

  /**
   * Inserts the template at the caret and then moves the caret back from the end of the inserted
   * text to just after its last "(". Example: with the caret at 5, inserting "pow(,)" (6 chars)
   * leaves the caret at 11, and 11-6+3+1 = 9, which is just after "(". For "PI" lastIndexOf gives
   * -1, so 7-2-1+1 = 5 and the caret goes back to the start of the inserted text.
   */
  void functions_actionPerformed(ActionEvent e) {
    String function = functions.getSelectedItem().toString();
    expression.insert(function, expression.getCaretPosition() );
    // place the caret right after the opening parenthesis
    expression.setCaretPosition( expression.getCaretPosition()-function.length()+function.lastIndexOf("(")+1 );
    expression.grabFocus();
  }
  /**
   * Clears the expression and rebuilds the column list from the model, skipping columns named
   * Name, Description or Units in any case. Example: columns "Name", "Value", "units" leave only
   * "Value" in the list.
   */
  void setTableModel(TableModel tableModel) {
    expression.setText("");

    ((DefaultListModel)columns.getModel()).clear();
    for( int i  = 0; i < tableModel.getColumnCount(); i++) {
        String name = tableModel.getColumnName( i );
        if( !name.equalsIgnoreCase("Name") &&
            !name.equalsIgnoreCase("Description") &&
            !name.equalsIgnoreCase("Units") )
        {
                ((DefaultListModel)columns.getModel()).addElement( name );
        }
    }
  }

  /**
   * Returns a new array each call, with the name at index 0 and the expression at index 1.
   */
  public String[] getPair() {
      String[] ret = new String[2];
      ret[0] = name.getText();
      ret[1] = expression.getText();
      return ret;
  }
  /**
   * A null array or one with fewer than two entries changes nothing; any entries past index 1 are
   * ignored.
   */
  public void setPair( String[] pair ) {
      if( pair == null || pair.length< 2) {
          return;
      }
      name.setText( pair[0] );
      expression.setText( pair[1] );
  }
    void columns_valueChanged(ListSelectionEvent e) {
    // Ignores events while the selection is still adjusting, and ignores an empty selection such
    // as the one left after the list is cleared.
    if( e != null && e.getValueIsAdjusting() ) return;
    String k = (String) columns.getSelectedValue( );
    if( k == null ) return;
    // Wraps the column name in single quotes. Example: selecting Value inserts 'Value' at the
    // caret.
    expression.insert( "'"+k+"'", expression.getCaretPosition() );
    expression.grabFocus();
  }

}
