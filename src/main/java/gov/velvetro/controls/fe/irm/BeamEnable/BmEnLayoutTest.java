/*
 * JUnit tests build one frame with the argument "Linac" before all tests and dispose of it
 * afterwards. They check that the frame has a panelLayout and that PanelLayout.fields is set, then
 * drive setFields and mouseClicked.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.event.MouseEvent;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class BmEnLayoutTest {
	private static BeamEnableFrame frame;
	
	@BeforeClass public static void runOncePrior() throws Exception {
		String[] args = { "Linac"};
		ApplicationManager.init(args);
		frame =  new BeamEnableFrame(args);
		frame.init();
	}
		
	@Test public void testBmEnLayout() {
		Assert.assertNotNull( frame.panelLayout);
	}
	
	@Test public void testLayoutPanel() {
		Assert.assertNotNull( PanelLayout.fields);
	}
	
	/**
	 * Seven times it switches between an all-0xff and an all-zero 12-byte frame, pausing two
	 * seconds so the color changes can be watched; nothing is asserted.
	 */
	@Test public void testSetFields() {
		byte[] data = new byte[12];
		for( int i = 0; i < 7; i++){
			if( data[0] == 0)
				for( int j = 0; j < data.length; j++) data[j] = (byte) 0xff;
			else
				for( int j = 0; j < data.length; j++) data[j] = (byte) 0;
			frame.panelLayout.setFields(data);
			try { Thread.sleep(2000); }catch( Exception e) {}
		}
	}
	
	@Test public void testMouseClicked() {
		frame.panelLayout.mouseClicked( new MouseEvent( frame, MouseEvent.BUTTON1, 0, 1, 4, 5, 1, false));
	}
	
	@AfterClass public static void runOnceAfter() {
		frame.dispose();
	}

}
