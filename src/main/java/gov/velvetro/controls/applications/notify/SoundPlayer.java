/*
 * A thread that starts itself on construction, loads the named clip through
 * Utilities.loadAudioClip and plays it once. newSleep waits up to sleepTime milliseconds, 30000 by
 * default, on this thread's monitor, then stops the given clip even if the wait ends by
 * interruption.
 */
package gov.velvetro.controls.applications.notify;

import java.applet.AudioClip;

class SoundPlayer extends Thread {
	private String		fname;
	MainApplet			parentApplet;
	int					sleepTime;

	SoundPlayer(String s, MainApplet parent) {
		this(s, 30000, parent);
	}

	SoundPlayer(String s, int time, MainApplet parent) {
		super();
		parentApplet = parent;
		fname = s;
		sleepTime = time;
		start();
	}

	public void run() {
		AudioClip theSound = Utilities.loadAudioClip(fname, parentApplet);
		theSound.play();
	}

	public synchronized void newSleep(AudioClip theSound) {
		try {
			wait(sleepTime); // wait up to sleepTime milliseconds
		} catch (IllegalMonitorStateException e) {
			System.out.println("Sound caught: " + e);
		} catch (InterruptedException e1) {
			System.out.println("Sound 2 caught: " + e1);
		}

		finally {
			theSound.stop();
		}
	}
}
