package gov.velvetro.controls.fe.irm.MotorControl;

public class MotorControlMain{
	/* MotorControlFrame is a gui that allows the user to talk one on one to the 
	* Silver Max IIU controller. It is also an example of how to use the classes of this package.
    */

	/*
	 * Things that are probably still a good idea:
     * 
	 * implementation of a data packet class might be better than just sending strings
     * The idea would be that each packet could hold a command, response, 
     * error response, limit condition etc, along with a time stamp
     * 
     */


    public MotorControlMain(){}

	/**
	 * Empty, so launching this class opens no window; the GUI appears only when MotorControlFrame
	 * is constructed.
	 */
	public static void main(final String[] args){
	}

}
