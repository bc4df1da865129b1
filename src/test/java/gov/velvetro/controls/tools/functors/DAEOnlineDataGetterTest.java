/*
 * Drives the private nested handler of DAEOnlineDataGetter by reflection and checks that a data
 * set made of several expected keys fires the root functor only once every key has reported.
 */
package gov.velvetro.controls.tools.functors;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Test;

public class DAEOnlineDataGetterTest {

	/**
	 * Counts evaluations of the root functor. It is static so the anonymous functor can raise it,
	 * and it is never reset, so the assertions expect it to start at 0.
	 */
	static int evaluations = 0;

	/** A device both read (12) and set (13) completes a data set only when both have come. */
	@Test
	public void readAndSetOfOneDeviceCompleteTogether() throws Exception {
		LMap root = new LMap();
		root.put("p,1000", new AbstractFunctor("count", new LinkedList()) {
			public Object evaluate() { return ++evaluations; }
		});
		Class<?> c = Class.forName(DAEOnlineDataGetter.class.getName() + "$MyDataHandler");
		Constructor<?> k = c.getDeclaredConstructors()[0];
		k.setAccessible(true);
		Object handler = k.newInstance("p,1000", new LMap(), new LMap(), new HashSet(Arrays.asList("12Z:OACT01", "13Z:OACT01")), root);
		Method complete = c.getMethod("checkRepComplete", int.class, String.class, int.class, int.class);
		complete.setAccessible(true);
		complete.invoke(handler, 12, "Z:OACT01", 0, 0);
		assertEquals(0, evaluations);
		complete.invoke(handler, 13, "Z:OACT01", 0, 0);
		assertEquals(1, evaluations);
	}
}
