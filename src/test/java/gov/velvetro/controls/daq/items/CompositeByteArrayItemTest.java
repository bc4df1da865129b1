package gov.velvetro.controls.daq.items;

import static org.junit.Assert.assertArrayEquals;

import gov.velvetro.controls.tools.expressions.ObjectContext;

import org.junit.Test;

public class CompositeByteArrayItemTest {

	/** In the default mode a component is its two error bytes then its data; a slice keeps both, aligned. */
	@Test
	public void sliceOfAComponentKeepsItsErrorBytes() {
		ObjectContext context = new CompositeByteArrayItem().myOwnContext;
		byte[] component = { 0x34, 0x12, 1, 2, 3, 4, 5, 6 };

		Object slice = context.computeObjectMFunction("Slice", new Object[] { component, 2.0, 3.0 });

		assertArrayEquals(new byte[] { 0x34, 0x12, 3, 4, 5 }, (byte[]) slice);
	}
}
