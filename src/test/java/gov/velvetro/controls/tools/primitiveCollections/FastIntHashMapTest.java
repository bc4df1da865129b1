package gov.velvetro.controls.tools.primitiveCollections;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FastIntHashMapTest {

	/** Keys 1, 22 and 43 share home slot 1 of a 21-slot map; removing 1 keeps the other two. */
	@Test
	public void removeKeepsLaterKeysOfTheChain() {
		FastIntHashMap map = new FastIntHashMap(10);
		map.put(1, "a");
		map.put(22, "b");
		map.put(43, "c");
		assertEquals("a", map.remove(1));
		assertEquals("b", map.get(22));
		assertEquals("c", map.get(43));
		assertEquals(2, map.size());
	}

	/** A 5-slot map takes 20 keys. */
	@Test(timeout = 5000)
	public void putMoreKeysThanSlots() {
		FastIntHashMap map = new FastIntHashMap(2);
		for (int k = 1; k <= 20; k++)
			map.put(k, "v" + k);
		for (int k = 1; k <= 20; k++)
			assertEquals("v" + k, map.get(k));
		assertEquals(20, map.size());
	}
}
