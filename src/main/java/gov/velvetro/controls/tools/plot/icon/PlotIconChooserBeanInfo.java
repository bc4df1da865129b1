/*
 * Bean metadata for PlotIconChooser. It adds JPanel's introspected bean info and declares one
 * event set, "item", delivered through ItemListener.itemStateChanged and shown as "Icon Selected".
 */
package gov.velvetro.controls.tools.plot.icon;

import java.awt.event.ItemListener;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

import javax.swing.JPanel;

public class PlotIconChooserBeanInfo extends SimpleBeanInfo {
	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			return new BeanInfo[] {
					Introspector
							.getBeanInfo(JPanel.class) };
		} catch (IntrospectionException e) {}
		// Reached only when introspecting JPanel fails.
		return null;
	}

	@Override
	public EventSetDescriptor[] getEventSetDescriptors() {
		try {
			EventSetDescriptor[] esds = new EventSetDescriptor[] { new EventSetDescriptor(
					PlotIconChooser.class, "item", ItemListener.class,
					"itemStateChanged"), };
			esds[0].setDisplayName("Icon Selected");
			esds[0].setShortDescription("Event fired when user selects icon");
			return esds;
		} catch (IntrospectionException e) {}
		// A null return leaves event sets to default introspection.
		return null;
	}
}
