package gov.velvetro.controls.applications.ComfortPlotApp;

import static org.junit.Assert.assertEquals;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class xmlReaderTest {

	/** A view configuration as the application reads it: view, chart (name;ymin;ymax), device fields. */
	@Test
	public void readsTheDeviceFields() {
		TreeNode views = new xmlReader(ComfortPlotApp.class.getResourceAsStream("Weather.xml")).readXMLFile();
		assertEquals("Weather", views.getChildAt(0).toString());
		assertEquals("Z:OACT01;0;10", views.getChildAt(0).getChildAt(0).toString());
		assertEquals("Z:OACT01;DAE01;cnt;2;0", views.getChildAt(0).getChildAt(0).getChildAt(0).toString());
	}
}
