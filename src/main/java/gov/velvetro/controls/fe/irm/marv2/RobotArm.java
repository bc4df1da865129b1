package gov.velvetro.controls.fe.irm.marv2;

/**
 * Keeps one position per joint and sends it as a single byte after every move.
 */
public class RobotArm{

	MARV2Frame frame;
	char servo; // servo number sent to the controller
	int value;

	/**
	 * Step sizes are static, so setSpeed changes them for every RobotArm; the defaults differ by
	 * joint.
	 */
	static int bodySpeed = 1;
	static int shoulderSpeed = 1;
	static int elbowSpeed = 2;
	static int wristSpeed = 1;
	static int handSpeed = 2;

	//Start positions
	int bodyValue     = 127;
	int shoulderValue = 127;
	int elbowValue    = 127;
	int wristValue    = 127;
	int handValue     = 127;

	public RobotArm(MARV2Frame f){
		frame = f;
	}

	/**
	 * Joints 1 to 5. Body moves on directions 8 and 6, the others on 1 and -1; any other direction
	 * resends the current position unchanged, and an unknown joint sends nothing.
	 */
	public void moveArm(int joint,int direction) {


		switch(joint){

		case 1: // BODY
			servo = '1';

			if(direction == 8){
				// The limits keep each position within 0..254, e.g. at step 5 from 127 it stops
				// rising at 252 and stops falling at 2.
				if(bodyValue < 255 - bodySpeed){ // check upper limit
					bodyValue = bodyValue + bodySpeed;
				}
			}
			if(direction == 6){
				if(bodyValue >= bodySpeed){ // check lower limit
					bodyValue = bodyValue - bodySpeed;
				}
			}
			//calculate value and send command

			value = bodyValue;
			send();
			break;

		case 2: // SHOULDER
			servo = '2';

			if(direction == 1){
				if(shoulderValue < 255 - shoulderSpeed){ // check upper limit
					shoulderValue = shoulderValue + shoulderSpeed;
				}
			}
			if(direction == -1){
				if(shoulderValue >= shoulderSpeed){ // check lower limit
					shoulderValue = shoulderValue - shoulderSpeed;
				}
			}
			//calculate value and send command

			value = shoulderValue;
			send();
			break;

		case 3: // ELBOW
			servo = '3';

			if(direction == 1){
				if(elbowValue < 255 - elbowSpeed){ // check upper limit
					elbowValue = elbowValue + elbowSpeed;
				}
			}
			if(direction == -1){
				if(elbowValue >= elbowSpeed){ // check lower limit
					elbowValue = elbowValue - elbowSpeed;
				}
			}
			//calculate value and send command

			value = elbowValue;
			send();
			break;

		case 4: // WRIST
			servo = '4';

			if(direction == 1){
				if(wristValue < 255 - wristSpeed){ // check upper limit
					wristValue = wristValue + wristSpeed;
				}
			}
			if(direction == -1){
				if(wristValue >= wristSpeed){ // check lower limit
					wristValue = wristValue - wristSpeed;
				}
			}
			//calculate value and send command

			value = wristValue;
			send();
			break;

		case 5: // HAND
			servo = '5';

			if(direction == 1){
				if(handValue < 255 - handSpeed){ // check upper limit
					handValue = handValue + handSpeed;
				}
			}
			if(direction == -1){
				if(handValue >= handSpeed){ // check lower limit
					handValue = handValue - handSpeed;
				}
			}
			//calculate value and send command

			value = handValue;
			send();
			break;

		}
	}

	// command frame: '>' '1' servo 'a' value CR LF
	void send() {

		frame.connect.sendbuf[0] = 0x3E; 
		frame.connect.sendbuf[1] = 0x31; 
		frame.connect.sendbuf[2] = (byte)servo;  
		frame.connect.sendbuf[3] = 0x61;
		// Values above 127 become negative Java bytes but keep the same bit pattern on the wire.
		frame.connect.sendbuf[4] = (byte)value;
		frame.connect.sendbuf[5] = 0x0D; 
		frame.connect.sendbuf[6] = 0x0A; 
		// Must match the seven bytes written above.
		frame.connect.len = 7;
		frame.connect.sendCom1();
	}
	
	/**
	 * Servo numbers follow moveArm's joints; unknown numbers are ignored, and a speed of 0 makes
	 * moves resend the same position.
	 */
	void setSpeed(int servo,int speed) {
		
		switch(servo){
		
		case 1:
			bodySpeed = speed;
			break;
		case 2:
			shoulderSpeed = speed;
			break;
			
		case 3:
			elbowSpeed = speed;
			break;
			
		case 4:
			wristSpeed = speed;
			break;
			
		case 5:
			handSpeed = speed;
			break;	
		}		
	}	
}
