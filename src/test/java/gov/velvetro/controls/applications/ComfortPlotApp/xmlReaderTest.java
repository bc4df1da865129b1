package gov.velvetro.controls.applications.ComfortPlotApp;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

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

	/** A device whose first sample has no value still gets its chart, with its limit line. */
	@Test
	public void chartsADeviceWhoseFirstSampleHasNoValue() {
		DeviceFamily family = new DeviceFamily();
		family.addDevice(new Device("Z:OACT01;DAE01;cnt;2;0;5"));
		Map<String, Vector<String>> data = new HashMap<String, Vector<String>>();
		data.put("Z:OACT01", new Vector<String>());
		data.get("Z:OACT01").add("16-Dec-2026 00:00:00.000   -");
		data.get("Z:OACT01").add("16-Dec-2026 00:01:00.000   3.5");
		ComfortChart chart = new ComfortChart(family, new String[] { "Z:OACT01", "0", "10" }, data);
		assertEquals(2, chart.getChart().getRenderersCount());
	}
}
