package gov.velvetro.controls.applications.thinlet.BatchDataLoggerExtractor;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

import org.junit.Test;

public class BatchDLEArrayTest {

	/**
	 * Two devices written to one file, the second with fewer samples: every line joined as the
	 * writer joins them (a tab between devices) has as many columns as the header.
	 */
	@Test
	public void devicesSharingAFileLineUpWithTheHeader() throws Exception {
		Object a = device("A:ARR", new float[][] {{1, 2}, {3, 4}});
		Object b = device("B:ARR", new float[][] {{5, 6}});
		Class<?> c = a.getClass();
		Method header = c.getDeclaredMethod("getHeaderLine");
		Method next = c.getDeclaredMethod("getNextLine", DecimalFormat.class, long.class, boolean.class);
		Field finished = c.getDeclaredField("finished");
		header.setAccessible(true);
		next.setAccessible(true);
		finished.setAccessible(true);

		int columns = (header.invoke(a) + "\t" + header.invoke(b)).split("\t", -1).length;
		assertEquals(6, columns);
		for (int line = 0; line < 2; line++) {
			String text = next.invoke(a, null, 0L, false) + "\t" + next.invoke(b, null, 0L, false);
			assertEquals(text, columns, text.split("\t", -1).length);
		}
		next.invoke(a, null, 0L, false);
		next.invoke(b, null, 0L, false);
		assertEquals(true, finished.get(a));
		assertEquals(true, finished.get(b));
	}

	/** A description of elements 0..1 of dev with one sample per row of data, 1 s apart. */
	@SuppressWarnings("unchecked")
	private static Object device(String dev, float[][] data) throws Exception {
		Class<?> c = Class.forName(BatchDLEArray.class.getName() + "$DeviceDescription");
		Constructor<?> make = c.getDeclaredConstructor(String.class, String.class, String.class, int.class, int.class, int.class);
		make.setAccessible(true);
		Object d = make.newInstance(dev, "ArkIv", "data.txt", 0, 1, 0);
		Field times = c.getDeclaredField("times");
		Field values = c.getDeclaredField("values");
		times.setAccessible(true);
		values.setAccessible(true);
		for (int i = 0; i < data.length; i++) {
			((IntArrayList) times.get(d)).add(1000 * (i + 1));
			((List<Object>) values.get(d)).add(data[i]);
		}
		return d;
	}
}
