/*
 * Swing panel for choosing one device by name prefix and entering a scope value, then turning both
 * into an FTPRequest text description. Once the device-name field holds at least four characters,
 * typing in it or pressing Enter runs a prefix query against the device table. The results are
 * loaded into the picker below the field, and the first match is selected. getComponentValue reads
 * the picker's selection and the scope field and formats them into a text spec.
 * SingleDeviceNamePicker reuses the static name lookup.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FTPRequestPanel extends JPanel implements ObjectBuilderComponent, DbServer.Constants {
	private static final long serialVersionUID=1L;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
    ComboBoxSearchPicker namePicker = new ComboBoxSearchPicker();
    JLabel scopeLabel = new JLabel();
    /**
     * Public, and preset to "0" in jbInit; getScope returns this text without parsing it.
     */
    public JTextField scopeTextField = new JTextField();
    JLabel typeLabel = new JLabel();
    JTextField typeTextField = new JTextField();

    /**
     * Stand-alone harness that shows the panel in an OK/Cancel dialog and reopens it after every
     * result other than Cancel.
     */
    public static void main(String[] args) {
        FTPRequestPanel ftpRequestPanel = new FTPRequestPanel();
        while (JOptionPane.showConfirmDialog(null, ftpRequestPanel, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null) !=
               JOptionPane.CANCEL_OPTION){}
    }
    public FTPRequestPanel() {
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception{
        this.setLayout(gridBagLayout1);
        scopeLabel.setText("Scope (Hz) ");
        scopeTextField.setText("0");
        typeLabel.setText("Device Name ");
        typeTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                typeTextField_actionPerformed(e);
            }
        });
        typeTextField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                typeTextField_keyTyped(e);
            }
        });
        this.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the name field fills the rest of
        // row 0. The picker sits under it in row 1, and the 25-pixel top insets set the scope row
        // apart.
        this.add(typeTextField, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(namePicker, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        this.add(scopeLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(25, 5, 0, 5), 0, 0));
        this.add(scopeTextField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(25, 5, 0, 5), 0, 0));
    }
    /**
     * Returns the trimmed names of the device rows that start with partialName, in result-set
     * order. Failures are only printed, so the caller gets the names read so far, possibly an
     * empty array, but never null.
     */
    public static String[] getMatchedDeviceName(String partialName) {
        ArrayList names = new ArrayList();

        try {
            DbServer dbs = DbServer.getDbServer("adbs");

            // quote characters are doubled so the name stays inside the SQL literal
            String escapedName = String.valueOf(partialName).replace("'", "''");
            // The trailing % in the SIMILAR TO pattern makes this a prefix match, so "ABCD"
            // matches every name beginning with ABCD.
            ResultSet rs = dbs.executeQuery("SELECT name from accdb.device WHERE name similar to '" + escapedName + "%'");
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        catch (SQLException sqle) {
            System.out.println("getMatchedDeviceName, SQL exception" + sqle);
        }
        catch (Exception e) {
            System.out.println("getMatchedDeviceName, exception" + e);
        }
        // Trimming drops blank padding, so a stored "ABCD   " comes back as "ABCD".
        String[] output = new String[names.size()];
        for(int i =0; i < names.size(); i++) {
            output[i] = ((String)names.get(i)).trim();
        }
        return output;
    }
    public static List<ClassCode> getClassCode(String[] names){
        return(FTPRequest.ftpNameToClassCode(names));
    }
    /**
     * Returns the text form of the single result of FTPRequest.ftpNameToClassCode.
     */
    public static String getSingleClassCode(String name){
        return FTPRequest.ftpNameToClassCode(name).toString();
    }
    /**
     * Falls back to "0" only when the text is null; an empty field yields an empty string.
     */
    public String getScope() {
        String output = scopeTextField.getText();
        if (output == null) {
            output = "0";
        }
        return output;
    }
    public String getDeviceName() {
        return namePicker.getSelectedItem().toString();
    }
    /**
     * Below four characters the picker is left as is, so "ABC" changes nothing while "ABCD"
     * reloads it. An empty result replaces the items without selecting any.
     */
    void typeTextField_actionPerformed(ActionEvent e) {
        if (typeTextField.getText().length() < 4)
            return;
        String[] names = getMatchedDeviceName(typeTextField.getText());
        namePicker.setItems(names);
        if (names.length > 0)
            namePicker.setSelectedIndex(0);
    }
    /**
     * Each typed key reruns the same lookup.
     */
    void typeTextField_keyTyped(KeyEvent e) {
        typeTextField_actionPerformed(null);
    }
	@Override
	public void setComponentValue(ObjectSpec _spec) {
	}
	@Override
	public boolean setComponentValue(Object o) {
		return false;
	}
	@Override
	public ObjectSpec getComponentValue() {
        // For device ABCD with scope 15 this gives the value
        // FTPRequest(Name=ABCD,classCode='null',Scope=15,callback=null) under type
        // java.lang.String. Any exception while reading the selection is printed and null is
        // returned.
        try {
	    	return new ObjectSpec("java.lang.String",
					"FTPRequest(Name=" + getDeviceName().toString() +
					",classCode='null',Scope=" + getScope() + ",callback=null)");
		}
		catch (Exception e) {
			System.out.println("gov.velvetro.controls.daq.items.FTPRequest " + e);
		}
		return null;
	}
}
