/*
 * Swing panel for picking one device. Once the name field holds four or more characters, its text
 * is matched as a prefix through FTPRequestPanel.getMatchedDeviceName, and the matches fill the
 * combo box beneath it. The combo box selection is what the panel reports as its value.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import gov.velvetro.controls.base.util.AcnetDeviceTextField;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

public class SingleDeviceNamePicker extends JPanel implements ObjectBuilderComponent {
	private static final long serialVersionUID=1L;
	AcnetDeviceTextField deviceName = new AcnetDeviceTextField();
    ComboBoxSearchPicker devices = new ComboBoxSearchPicker();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public SingleDeviceNamePicker() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads a stored name into the text field and reruns the lookup so the combo box shows its
     * matches. A null value keeps the current text but still reruns the lookup.
     */
    public void setComponentValue(ObjectSpec _spec) {
    	String name = _spec.getValue();
    	if (name != null) {
    		deviceName.setText(name);
    	}
    	deviceName_actionPerformed(null);
    }
    public boolean setComponentValue(Object o) {
    	return false;
    }
    public String getSelectedDeviceName() {
    	return devices.getSelectedItem().toString();
    }
    /**
     * Wraps the selected item's text in a String spec, or returns null when nothing is selected.
     */
    public ObjectSpec getComponentValue() {
       Object selection = devices.getSelectedItem();
       if (selection != null) {
           return new ObjectSpec(String.class, selection.toString());
       }
       else
    	   return null;
    }
    
    private void jbInit() throws Exception {
    	deviceName.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                deviceName_keyTyped(e);
            }
        });
    	deviceName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deviceName_actionPerformed(e);
            }
        });
        this.setLayout(gridBagLayout1);
        this.add(deviceName,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(3, 3, 3, 3), 1, 1));
        this.add(devices,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(3, 3, 3, 3), 1, 1));
    }

    /**
     * Below four characters nothing changes, so "ABC" keeps the old list. When there are no
     * matches, index -1 asks for no selection instead of selecting the first match.
     */
    void deviceName_actionPerformed(ActionEvent e) {
        if (deviceName.getText().length() < 4)
            return;
        String[] names = FTPRequestPanel.getMatchedDeviceName(deviceName.getText());
        devices.setItems(names);
        devices.setSelectedIndex(names.length > 0 ? 0 : -1);
    }

    /**
     * Every typed key reruns the lookup with the field's current text.
     */
    void deviceName_keyTyped(KeyEvent e) {
        deviceName_actionPerformed(null);
    }
}
