/*
 * Background thread that every 15 seconds zeroes the chart when no reading has arrived since its
 * previous check, using the shared noUpdate flag.
 */
package gov.velvetro.controls.fe.irm.LinacToroids;

class ClearPlot extends Thread {

	LinacToroids lt;
	public boolean upDate = true;

	public ClearPlot(LinacToroids lt) {
		this.lt = lt;
	}

	public void run() {
		do {
			try {
				sleep(15000);
			} // milliseconds
			catch (Exception e) {
			}
			if (lt.noUpdate) {
				lt.zeroPlot();
				lt.noUpdate = false;
			} else {
				lt.noUpdate = true;
			}
		} while (upDate);
	}
}
