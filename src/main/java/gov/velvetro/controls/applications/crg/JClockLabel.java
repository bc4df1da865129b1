/*
 * A Swing label that shows the current date and time and refreshes every second from a thread it
 * starts for itself.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Date;

import javax.swing.JLabel;

public class JClockLabel extends JLabel implements java.lang.Runnable {
	private static final long serialVersionUID = 1L;

public JClockLabel() {
      // An alignment of 0 equals SwingConstants.CENTER.
      this(0);
      }

   public JClockLabel(int alignment) {
      setHorizontalAlignment(alignment);
      setText((new Date()).toString());       

      // Starts the update loop in run() as soon as the label is constructed.
      Thread thisThread = new Thread(this);
      thisThread.start();
   }

   public void run() {
      try {
         while(true) {
            setText((new Date()).toString());    
            validate();
            Thread.sleep(1000);
         }
      }
      catch (InterruptedException e) {
         // An interrupt is the only way out of the otherwise endless loop.
         return;
      }
   }
}
