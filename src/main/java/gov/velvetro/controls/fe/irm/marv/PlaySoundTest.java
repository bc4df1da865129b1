/*
 * Plays the start, looping motor and stop sounds in order, calling stopPlay between the last two.
 */
package gov.velvetro.controls.fe.irm.marv;

import junit.framework.TestCase;

public class PlaySoundTest extends TestCase {

	public void testRun() {
	}
	
	public void testPlaySound() {
		PlaySound ps = new PlaySound();
		ps.play("motrstrt.wav", false);
		ps.play("motor.wav", true);
		ps.stopPlay();
		ps.play("motorstop.wav", false);		
	}
}
