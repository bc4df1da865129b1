/*
 * Plays an alarm sound on its own thread, and loadSound must be called before start. run plays the
 * clip and waits 3.5 seconds. If the sound name contains "crash", it then plays the type's ".au"
 * clip for 5 more seconds before stopping.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

public class PlayAudio extends Thread {
	String sound;
	String type;
	URL codeBase;
	URL completeURL;
	AudioClip  ac; 
	
	public void loadSound (String sound, String type) {
		this.sound=sound;
		this.type = type;	
		// Load errors are ignored here, and an unloaded clip shows up in run as a printed "Audio
		// Error".
		try {
			codeBase = new URL("file://///p:/gov/velvetro/controls/fe/irm/AlarmsApp/sounds/");
			completeURL = new URL(codeBase,sound);
			ac = Applet.newAudioClip (completeURL);
		} catch ( java.lang.Exception e ) {;}
	}
	

	public void run () {
		try {
			ac.play();	
			Thread.sleep(3500);						
			if (sound.indexOf ("crash") != -1) {
				completeURL = new URL(codeBase,type+".au");
				ac = Applet.newAudioClip (completeURL);
				ac.play();						
				Thread.sleep(5000);						
			}
			ac.stop();
		} catch (Exception e) { System.err.println ("Audio Error: " + e);}				
	}
}
