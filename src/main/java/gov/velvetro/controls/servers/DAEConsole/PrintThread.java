/*
 * Self-starting thread that wakes every second and, while DAEConsole.printTestVars is true, prints
 * a counter, two local values and DAEConsole's static test variables to consoleOut.
 */
package gov.velvetro.controls.servers.DAEConsole;

class PrintThread extends Thread {
	
	public PrintThread() {
		setName("PrintThread");
		start();
	}
	
	public void run() {
		long sleepTime = 1000;
		long counter = 0;
		int x = 5;
		Integer y = new Integer(23);
		
		while(true) {
			try { 
				sleep(sleepTime);

				if(DAEConsole.printTestVars){
					DAEConsole.consoleOut.println();
					DAEConsole.consoleOut.println("counter = " + counter++);
					DAEConsole.consoleOut.println("x = " + x);
					DAEConsole.consoleOut.println("y = " + y);
					DAEConsole.consoleOut.println("anInt = " + DAEConsole.anInt);
					DAEConsole.consoleOut.println("anInteger = " + DAEConsole.anInteger);
					// String concatenation prints the array's reference text, not its contents;
					// the next line prints the two elements.
					DAEConsole.consoleOut.println("anIntArray = " + DAEConsole.anIntArray);
					// Reads indexes 0 and 1, so the array needs at least two elements.
					if(DAEConsole.anIntArray != null) DAEConsole.consoleOut.println("anIntArray[0] = " + DAEConsole.anIntArray[0] 
						+ ", anIntArray[1] = " + DAEConsole.anIntArray[1]);
					DAEConsole.consoleOut.println("aString = " + DAEConsole.aString);
				}
			}
			catch(Exception e) {}
		}
	}
}
