/*
 * Shows a dialog where the user picks which of an FSM's inputs and outputs to rename, saves or
 * loads those renamings by name in the server repository, and can launch the FSM with them
 * applied. queryFsm walks FsmDefinitions.TYPES, collects each distinct type/description pair from
 * the FSM, and merges in any mapping loaded by upload to build the table rows. getMapping reads
 * the checked rows back into a map keyed "type<SPLIT>name", which is the same key format queryFsm
 * looks up. Choosing an entry in the combo box calls upload, which replaces the mapping field and
 * rebuilds the table. Download stores getMapping under the typed name and then refreshes the list
 * of names.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.applications.FsmDisposition.FsmDisposition;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmEmulator.FsmInput;
import gov.velvetro.controls.tools.FsmEmulator.FsmOutput;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 *
 * Displays a JDialog for entering abstraction names
 *
 */
public class FsmAbstractionsDialog extends JDialog {

    /**
     *
     * Creates a new FsmAbstractionsDialog for the particular FSM
     *
     * @param fsm the FSM to abstract
     *
     * @param dsp the display information
     *
     */
    public FsmAbstractionsDialog(FsmEmulator fsm,FsmDisplay dsp) {

        super();

        Panel panel = new Panel(fsm,dsp);

        getContentPane().add(panel);

        // Sizes the dialog to the panel's preferred size, so the panel must be added first.
        pack();

    }

    /**
     *
     * Defines the master panel for the Dialog
     *
     */

    public class Panel extends GenericPanel {

        /**
         * Replaced on each setupTable call, so getMapping always reads the table that is currently
         * shown.
         */
        private JTable  table   = null;
        private FsmEmulator fsm = null;
        private FsmDisplay  dsp = null;
        /**
         * The mapping last loaded by upload; it stays null until then, so every row starts
         * unchecked with its value equal to its name.
         */
        private HashMap<String,String> mapping     = null;

        /**
         * Created once and reused; setupTable swaps the table inside its viewport rather than
         * replacing the scroll pane.
         */
        private final JScrollPane pane = new JScrollPane();

        public Panel(FsmEmulator fsm,FsmDisplay dsp) {

            this.fsm = fsm;
            this.dsp = dsp;
            this.map = new HashMap<String,String>();
            // Set before setupPanel runs, because setupPanel builds the combo box and buttons
            // whose events action() handles.
            action   = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    action(event);
                }
            };

            setupPanel();

        }

        private void setupPanel() {

            // Clearing the old components and state lets setupPanel be run again without
            // duplicating widgets.
            removeAll();
            map.clear();

            setLayout(new BorderLayout());

            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints grid = new GridBagConstraints();

            panel.add(label(" Saved Mappings" ,100,20),grid(grid,0,1,0));

            panel.add(box  ("Upload","",names(),"",300,20),grid(grid,1,3,0));

            panel.add(label(" Mapping  Name",100,20),grid(grid,4,1,0));
            panel.add(field("Name","",""            ,300,20),grid(grid,5,3,0));

            panel.add(button("Download","Download"   ,100,20),grid(grid,8,1,0));
            panel.add(button("NoLaunch","------"     ,100,20),grid(grid,9,1,0));

            setupTable();

            add(panel,"North");
            add(pane,"Center");

        }

        private String[] names() {

            // Fallback result if the repository query fails: a single empty entry, so the combo
            // box still has one item.
            String[] names = new String[]{""};

            try {
                final List<String> vector = (List<String>)FsmEmulator.serverInterface.queryRepository("getAbstractionNames",null);
                names = vector.toArray(new String[0]);

                String temp[] = new String[ names.length + 1 ];
                // A blank first entry is prepended, so the box opens with nothing chosen; e.g.
                // ["A","B"] becomes [" ","A","B"].
                temp[0] = " ";
                System.arraycopy(names,0,temp,1,names.length);
                names = temp;

            } catch ( Exception e ) {}

            return ( names );

        }

        private void updateNames() {

            final JComboBox box = (JComboBox)get("Upload");
            // Listeners are detached while the items are replaced, so removeAllItems and addItem
            // do not fire selection events that would call upload; they are reattached afterwards.
            final ActionListener[] listeners = box.getActionListeners();
            for ( ActionListener listener : listeners ) box.removeActionListener(listener);
            box.removeAllItems();

            final String[] names = names();
            for ( String name : names ) box.addItem(name);
            for ( ActionListener listener : listeners ) box.addActionListener(listener);

        }

        private void setupTable() {

            // Column order is fixed: index 0 is the checkbox, 1 the type, 2 the name and 3 the
            // value. getMapping and isCellEditable depend on these positions.
            final String[] columns = new String[]{"Map","Type","Name","Value"};
            final Object[][] objects = queryFsm();

            table = new JTable(new TableModel(objects,columns));

            // The new table replaces the old one inside the same scroll pane's viewport.
            pane.getViewport().removeAll();
            pane.getViewport().add(table);

        }

        private void action(ActionEvent event) {

            final Object source = event.getSource();

            // A combo box selection loads the chosen mapping, while buttons are routed by the
            // prefix of their component name.
            if ( source instanceof JComboBox ) {

                final JComboBox box = (JComboBox)source;
                final String name   = (String)box.getSelectedItem();
                upload(name);

            } else if ( source instanceof JButton ) {

                final JButton btn = (JButton)source;
                final String prefix = btn.getName();

                if ( prefix.startsWith("Download") ) {
                    final JTextField text = (JTextField)get("Name");
                    final String name = text.getText().trim();    
                    download(name);
                } else if ( prefix.startsWith("Launch") ) {
                    launch();
                }

            }

        }

        private void download(final String name) {

            try {

                // A blank name only prompts the user. A name the repository already knows needs a
                // Yes before it is overwritten. Any other name is written directly.
                if ( "".equals(name.trim()) ) {

                    JOptionPane.showMessageDialog(this,"Enter Name to save mapping under ");

                } else if ( ((Boolean)FsmEmulator.serverInterface.queryRepository("checkAbstractionName:" + name,null)).booleanValue() ) {

                    // No or Cancel leaves the stored mapping untouched and skips refreshing the
                    // names.
                    if ( JOptionPane.showConfirmDialog(this,name + " exists : Overwrite?") == JOptionPane.YES_OPTION ) {
                        FsmEmulator.serverInterface.writeRepository("setAbstraction(name):" + name,getMapping());
                        // Refreshes the combo box so that a newly saved name appears in it.
                        updateNames();
                        JOptionPane.showMessageDialog(this,"Download Succeeded");
                    }

                } else {

                    FsmEmulator.serverInterface.writeRepository("setAbstraction(name):" + name,getMapping());
                    updateNames();
                    JOptionPane.showMessageDialog(this,"Download Succeeded");
                }
                
            } catch ( Exception e ) {
                // Any repository failure, including a non-Boolean reply to the name check, ends up
                // in this message.
                JOptionPane.showMessageDialog(this,"ERROR: Unable to download mapping: " + e);
            }

        }

        private void upload(final String name) {

            try {

                // A successful query replaces the mapping field, and the rebuilt table then shows
                // its checked rows and values; any failure is ignored silently.
                mapping = (HashMap<String,String>)FsmEmulator.serverInterface.queryRepository("getAbstraction(name):" + name,null);

                JTextField text = (JTextField)get("Name");
                // Trimming turns the blank " " entry into an empty name field.
                text.setText(name.trim());

                setupTable();
                // Needed because the viewport's child was replaced, so layout and painting must be
                // redone.
                revalidate();
                repaint();

            } catch ( Exception e ) {}

        }

        private void launch() {

            try {

                // Replaces the fsm field with the mapped FSM, so later queryFsm calls read the
                // mapped object.
                fsm = FsmDefinitions.mapAbstraction(fsm,getMapping());

                FsmDisposition disposition = new FsmDisposition(fsm,dsp,true);
                disposition.isSafeMode = true;

                disposition.startJob();

            } catch ( Exception e ) {

                JOptionPane.showMessageDialog(this,"ERROR: Launching Fsm: " + e);

            }

        }

        private HashMap<String,String> getMapping() {

            // Only checked rows are kept. For example, the row [true,"X","Pump","Pump A"] becomes
            // the key "X<SPLIT>Pump" with the value "Pump A".
            final HashMap<String,String> map = new HashMap<String,String>();

            for ( int j=0 ; j<table.getRowCount() ; ++j ) {

                if ( ((Boolean)table.getModel().getValueAt(j,0)).booleanValue() ) {

                    map.put(
                      (String)table.getModel().getValueAt(j,1) + "<SPLIT>" + (String)table.getModel().getValueAt(j,2),
                      (String)table.getModel().getValueAt(j,3));

                }

            }

            return ( map );

        }

        private Object[][] queryFsm() {

            final List<String> vector = new LinkedList<String>();
            // list holds type+description strings and is used only to skip duplicates. vector
            // holds rows encoded as "type<SPLIT>desc<SPLIT>desc", so the default value equals the
            // name.
            final List<String> list   = new LinkedList<String>();

            for ( String type : FsmDefinitions.TYPES ) {

                // Each TYPES entry is comma-separated: field 0 is the type label, field 1 says
                // whether it holds inputs, and field 2 is an integer passed to queryObject. For
                // example, "Foo, true, 3" asks for inputs with 3.
                final String[] objects = type.split(",");

                Boolean isInput = Boolean.valueOf(Boolean.parseBoolean(objects[1].trim()));
                int     bit     = Integer.parseInt(objects[2].trim());

                Object[] local = FsmDefinitions.queryObject(fsm,isInput.booleanValue(),bit);

                if ( local != null ) {

                    for ( Object element : local ) {

                        // Exactly one of input and output is non-null, chosen by isInput, so each
                        // element adds at most one row.
                        FsmInput  input  = isInput.booleanValue()  ? (FsmInput )element : null;
                        FsmOutput output = !isInput.booleanValue() ? (FsmOutput)element : null;

                        if ( input != null && list.contains(objects[0] + input.getDesc()) == false ) {

                            list.add(objects[0] + input.getDesc());
                            vector.add((objects[0] + "<SPLIT>" + input.getDesc() + "<SPLIT>" + input.getDesc()));

                        }

                        if ( output != null && list.contains(objects[0] + output.getDesc()) == false ) {

                            list.add(objects[0] + output.getDesc());
                            vector.add((objects[0] + "<SPLIT>" + output.getDesc() + "<SPLIT>" + output.getDesc()));

                        }

                    }

                }

            }

            final Object[][] objects = new Object[vector.size()][4];

            int j = 0;
            for ( String s : vector ) {


                String[] elements = s.split("<SPLIT>");

                String     name = elements[0] + "<SPLIT>" + elements[1];
                // A row starts checked only when the loaded mapping has its "type<SPLIT>name" key.
                // In that case its value comes from the mapping instead of the description.
                boolean    bit  = mapping != null && mapping.containsKey(name);

                objects[j][0] = bit ? Boolean.TRUE : Boolean.FALSE;
                objects[j][1] = elements[0];
                objects[j][2] = elements[1];
                objects[j][3] = bit ? mapping.get(name) : elements[2];

                j++;

            }

            return ( objects );

        }

    }

    /**
     *
     * Defines the appearance of the JTable used to display the Fsm properties
     *
     */
    public class TableModel extends AbstractTableModel {

        /**
         * Holds the array passed in, not a copy, so edits made through setValueAt change the
         * caller's rows directly.
         */
        private final String[]   columnNames;
        private final Object[][]       data;

        public TableModel(Object[][] objects,String[] strings) {

            super();

            columnNames = strings;
            data        = objects;

        }

        public int getColumnCount() {

            return ( columnNames.length );

        }

        public int getRowCount() {

            return ( data.length );

        }

        public String getColumnName(int column) {

            return ( columnNames[column] );

        }

        public Object getValueAt(int row,int column) {
            return ( data[row][column] );
        }

        public Class getColumnClass(int column) {

            // The class is taken from row 0. Column 0 holds Boolean objects, so JTable renders it
            // as checkboxes.
            return ( getValueAt(0,column).getClass() );

        }

        public boolean isCellEditable(int row,int column) {

            // Only the checkbox and the value can be edited; type and name form the mapping key.
            return ( column == 0 || column == 3 );

        }

        public void setValueAt(Object value,int row,int column) {

            data[row][column] = value;
            // Notifies the table so the edited cell is repainted.
            fireTableCellUpdated(row,column);

        }

    }

}
