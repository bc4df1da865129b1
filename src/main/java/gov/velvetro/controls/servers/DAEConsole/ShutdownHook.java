package gov.velvetro.controls.servers.DAEConsole;

	/**
	 * shuts down the local dae when the JVM exits
	 */
class ShutdownHook extends Thread {
	/**
	 * Also runs after System.exit from the quit command.
	 */
	public void run() {
		DAEConsole.shutdownDAE();
	}
}
