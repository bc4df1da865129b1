/*
 * Entry point that builds a MotorTestMain instance and then returns.
 */
package gov.velvetro.controls.fe.irm.MotorTest;

public class MotorTestMain {
	
	public static void main(String[] args) {
		new MotorTestMain();
	}

}
