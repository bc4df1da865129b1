/*
 * Runs a background loop that asks the given Ticker to repaint about every 100 ms until destroy
 * clears isRunning. While threadSuspended is true, the loop parks in wait() until wakeup notifies
 * it; an interrupt ends the thread.
 */
package gov.velvetro.controls.tools.ticker;

class TickerThread extends Thread {

	Ticker tick;
	boolean threadSuspended = false;
	boolean isRunning = true;

	public TickerThread(final Ticker tick) {
		this.tick = tick;
	}

	public void destroy() {
		isRunning = false;
	}

	public synchronized void wakeup() {
		notify();
	}

	public void run() {
		while (isRunning) {
			try {
				sleep(100);
				if (threadSuspended) {
					synchronized (this) {
						while (threadSuspended) {
							wait();
						}
					}
				}
			} catch (InterruptedException e) {
				System.err.println("Caught a sleep exception in Ticker");
				return;
			}
			tick.repaint();
		}
	}
}
