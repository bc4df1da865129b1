/*
 * Checks the header columns that SdaBpmResults builds from result rows whose data maps hold
 * several entries for one detector. The static detector maps are injected by reflection before the
 * results object is built, and the test reads the column texts that come after the first six.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SdaBpmResultsTest {

	/**
	 * Passing null to set works only because the field is static; the injected maps stay in place
	 * for later code in the same JVM.
	 */
	private static void detectors(String map, Map<String, ?> value) throws Exception {
		Field f = SdaBpmResults.class.getDeclaredField(map);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Two data columns of one detector (same first word), in detector order: both get a column,
	 * after the six fixed ones, each once.
	 */
	@Test
	public void columnsOfOneDetectorAreAllShown() throws Exception {
		// The order map puts HP101 before VP102, which fixes the detector order of the columns.
		Map<String, Integer> order = new HashMap<String, Integer>();
		order.put("HP101", 1);
		order.put("VP102", 2);
		Map<String, Double> position = new HashMap<String, Double>();
		position.put("HP101", 10.0);
		position.put("VP102", 20.0);
		detectors("orderMap", order);
		detectors("relative", position);
		detectors("relativeSeparated", position);

		List<Object[]> corteges = new ArrayList<Object[]>();
		for (int ci = 1; ci <= 2; ci++) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("HP101 pos", 1.5);
			data.put("HP101 int", 2.5);
			data.put("VP102 pos", 3.5);
			// Element 8 holds the data map. The two rows differ only in elements 3 and 5, so the
			// same three keys appear twice.
			corteges.add(new Object[] {"T:A0BPSN", 8626, 100, ci, 1, ci, 0, 0, data, null, "descr", "case"});
		}
		SdaBpmResults r = new SdaBpmResults(corteges, 0, false);

		Object[] cols = r.getItems(r.getWidget(r.find("table"), "header"));
		String[] names = new String[cols.length - 6];
		for (int i = 6; i < cols.length; i++)
			names[i - 6] = r.getString(cols[i], "text");
		// Both HP101 keys share the first word HP101, and each shows up once even though it
		// appears in two rows; int comes before pos within that detector.
		assertArrayEquals(new String[] {"HP101 int", "HP101 pos", "VP102 pos"}, names);
	}
}
