/*
 * Self-starting thread that loops forever, sleeping two seconds, then throwing and catching an
 * exception.
 */
package gov.velvetro.controls.servers.DAEConsole;

class InvokeThread extends Thread {
	
	public InvokeThread() {
		setName("InvokeThread");
		start();
	}
	
	public void run() {
		
		while(true) {
			
			try {
				long time = 2000;
				sleep(time);
				throw new Exception("I'm awake!");
			}
			catch(Exception e) {}
		}
	}
}
