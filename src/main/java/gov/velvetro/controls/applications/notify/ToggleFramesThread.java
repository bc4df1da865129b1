/*
 * A thread that, every ten seconds, brings the next of two or three frames to the front in turn.
 * The three flags record which frame was raised last; with three frames the order is 1, 2, 3, 1,
 * and with two it is 1, 2, 1.
 */
package gov.velvetro.controls.applications.notify;

import javax.swing.JFrame;

class ToggleFramesThread extends Thread {

	JFrame	frame1;
	JFrame	frame2;
	JFrame	frame3				= null;
	// in case we only use two, we check for null
	boolean	frameoneFront		= false;
	boolean	frametwoFront		= false;
	boolean	framethreeFront		= false;
	boolean	isRunning			= true;

	int		ONESECOND			= 1000;
	int		SLEEPSPAN			= 10 * ONESECOND;

	ToggleFramesThread(JFrame f1, JFrame f2) {
		super();

		frame1 = f1;
		frame2 = f2;
	}

	ToggleFramesThread(JFrame f1, JFrame f2, JFrame f3) {
		super();

		frame1 = f1;
		frame2 = f2;

		frame3 = f3;
	}

	public void run() {
		while (isRunning) {
			try {
				if (frameoneFront) {
					frame2.toFront();
					frameoneFront = false;
					frametwoFront = true;
				} else if (frametwoFront && (frame3 != null)) {
					frame3.toFront();
					frametwoFront = false;
					framethreeFront = true;
				} else {
					frame1.toFront();
					frameoneFront = true;
				}

				// An interrupt during the sleep is only logged; the loop then goes on with the
				// next frame.
				sleep(SLEEPSPAN);
			} catch (InterruptedException ex) {
				System.err.println("In ToggleFrameThread Caught an interrupt exception " + ex);
			}
		}

	}
}
