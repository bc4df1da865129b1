/*
 * Shared integer codes: message types switched on by MARVConnect.send, further numbered groups,
 * and the direction codes compared in MARVConnect.
 */
package gov.velvetro.controls.fe.irm.marv;

public interface MARVConstants {
    //send and receive types
    final static int     MOTOR   = 1;
    final static int     ARM     = 2;
    final static int     AD_DIFF = 3;
    final static int     AD_SNGL = 4;
    final static int     OFFSET  = 5;
    final static int     COUNTER = 6;
    final static int     PULSEBIT= 7;
    final static int     SETBIT  = 8;
    /**
     * 9 and 10 are also the literal cases in moveCamera, so these must stay equal to them.
     */
    final static int     CAMERAUPDOWN = 9;
    final static int     CAMERALEFTRIGHT = 10;


    /**
     * These values overlap the send types above; for example, 2 is both ARM and THROTTLE, so the
     * groups are not interchangeable.
     */
    final static int     CONNECTION  = 0; 
    final static int     NOCONNECTION= 1;
    final static int     THROTTLE    = 2;
    final static int     BVOLTS      = 3; 
    final static int     MOTORVOLTS  = 4;
    final static int     DIRECTION   = 5;
    final static int     SENSOR0     = 7;
    final static int     SENSOR1     = 8;
    final static int     SENSOR2     = 9;  
    final static int     SENSOR3     = 10; 
    final static int     SENSOR4     = 11; 
    final static int     SENSOR5     = 12;	
    final static int     LTRIM       = 13;
    final static int     RTRIM       = 14;
    final static int     SPEED       = 15;
    final static int     JOYX        = 16;
    final static int     JOYY        = 17;  



    final static int     RESET       = 0;
    final static int     HOLD        = 1;
    /**
     * Equal to the neutral value 127 that MARVConnect uses for a stopped motor.
     */
    final static int     FULLSTOP    = 127;

    // directions
    final static int     STOP        = 0;
    final static int     FORWARD     = 1;
    final static int     BACKWARD    = -1;
    final static int     TURN_RIGHT  = 2;
    final static int     TURN_LEFT   = 3;
    final static int     ROTATE_RIGHT= 6;
    final static int     ROTATE_LEFT = 8;

    final static int     BOOSTER     = 1;
    final static int     PBAR        = 2;


}
