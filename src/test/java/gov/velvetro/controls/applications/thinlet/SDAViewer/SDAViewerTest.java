package gov.velvetro.controls.applications.thinlet.SDAViewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDAViewerTest {

	/**
	 * The top tree item has no level below itself: a request with it selected asks for no
	 * collection, and the walk up the tree ends instead of looping on null parents.
	 */
	@Test(timeout = 20000)
	public void requestWithTheTopItemSelectedEnds() {
		SDAViewer v = new SDAViewer();
		Object top = v.create("node");
		v.setString(top, "text", "sda");
		v.add(v.find("theTree"), top);
		Object owner = v.create("node");
		v.setString(owner, "text", "ColliderShot");
		v.add(top, owner);
		v.setBoolean(top, "selected", true);

		assertEquals("<?xml version=\"1.0\"?><scalars_request></scalars_request>", v.formCollectionsRequest());
	}
}
