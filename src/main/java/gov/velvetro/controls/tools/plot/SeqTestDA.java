/*
 * Test data source whose run loop repeatedly queues one sine curve sampled across 0..scaleX,
 * blocking while waiting is true. Each sweep shifts the phase by a tenth of a cycle.
 */
package gov.velvetro.controls.tools.plot;

public class SeqTestDA extends TestDA {
  static final  long  serialVersionUID = -5826393797995837192L;

  public void run() {
    try {
      // sine curve
      double phase = 0.0;
      while (true) {
	if (Thread.currentThread().interrupted()) break;
	synchronized(this) {
	  while(waiting == true) {
	    this.wait();
	  }
	}
	// smooth sine curve
	final int    cnt    = pointCount;
	final double scaleY = this.scaleY;
	final double scaleX = this.scaleX;
	// For example, scaleX 2 and pointCount 100 give a step of 0.02.
	final double incr   = scaleX / cnt;

	for (double x = 0.0; x <= scaleX; x += incr)
	  queuePoints(x, scaleY * Math.sin(x * Math.PI + phase));
	// Repeated floating-point steps may stop short of scaleX, so the end point is queued
	// explicitly.
	queuePoints(scaleX, scaleY * Math.sin(scaleX * Math.PI + phase));
          queuePoints(Double.NEGATIVE_INFINITY, 0.0);
	phase += 0.1 * 2.0 * Math.PI;
	// The phase wraps after ten sweeps, once it reaches a full cycle.
	if (phase >= 2.0 * Math.PI) phase = 0.0;
      }
    } catch (InterruptedException ie) {}
    System.out.println("Exit SeqTestDA");
  }
}
