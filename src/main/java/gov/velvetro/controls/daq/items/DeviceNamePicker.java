/*
 * Wraps an FTPRequestPanel in a builder component that turns the panel's choices into an
 * ObjectSpec for an FTPRequest. The two setters do not load any value back into the panel.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.FTPRequestPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderComponent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;

import javax.swing.JPanel;

class DeviceNamePicker extends JPanel implements ObjectBuilderComponent {
	
	private static final long serialVersionUID = 1L;
	
	FTPRequestPanel FTPPanel = new FTPRequestPanel();
	
	public DeviceNamePicker()
	{
		add(FTPPanel);
	}
	
	public void setComponentValue(ObjectSpec objectSpec) {
		
	}

	public boolean setComponentValue(Object o) {
		return false;
	}

	public ObjectSpec getComponentValue() {
		try {
			// Child specs are added in this order: the device name, its class code from
			// FTPRequest.ftpNameToClassCode, the scope as an Integer, and the string "null". Any
			// exception is printed, and the method returns null.
			ObjectSpec objectSpec = new ObjectSpec("gov.velvetro.controls.daq.items.FTPRequest");
			
			objectSpec.addObjectSpec(new ObjectSpec("java.lang.String", FTPPanel.getDeviceName().toString()));
			objectSpec.addObjectSpec(new ObjectSpec("java.lang.String", FTPRequest.ftpNameToClassCode(FTPPanel.getDeviceName()).toString()));
			objectSpec.addObjectSpec(new ObjectSpec("java.lang.Integer", String.valueOf(FTPPanel.getScope())));
			objectSpec.addObjectSpec(new ObjectSpec("java.lang.String", "null"));
			return objectSpec;
		} catch (Exception e) {
            System.out.println("gov.velvetro.controls.daq.items.FTPRequest " + e);
		}
		return null;
	}

}
