package gov.velvetro.controls.examples.tutorial;

import java.util.Date;

import javax.swing.JLabel;

/*
 * A clock implemented as an extension of JLabel
 */
class ClockLabel extends JLabel implements Runnable {

	private static final long serialVersionUID = -3482422341398308405L;
	
	//
	// Constructor
	//
	public ClockLabel() {
		
		this.setHorizontalAlignment(JLabel.CENTER);
		this.setText("Started: " + ((new Date()).toString()));
		
	}
	
	//
	// implement Runnable:run
	//
	
	@Override
	public void run() {
		
		try {
			// Refreshes the text about once a second. An interrupt during the sleep ends the loop
			// and the clock stops.
			while (true) {
				this.setText((new Date()).toString());
				this.validate();
				
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// interrupted: stop updating the clock
			return;
		}
		
	}

}
