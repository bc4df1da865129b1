/*
 * Sends motor, arm and camera commands and polls readings over two TCP links to one of two hosts.
 * Port 10001 carries seven-byte binary frames, and port 10002 carries short text commands whose
 * replies are read back. Setters such as setSpeed, moveArm, moveCamera, setBit and setTrim compute
 * values into shared fields and then call the synchronized send, which builds each frame in the
 * shared sendbuf. startTimer runs a polling thread that, while connected, pairs text-link sends
 * with receive, and receive hands each reply to MARVFrame.upDate. A read failure in receive closes
 * both links and calls openSockets again.
 */
package gov.velvetro.controls.fe.irm.marv;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

/**
 * Its methods are called from the caller's thread and from the polling thread made by startTimer,
 * so the speed fields, channel, mask and sendbuf are shared state.
 */
public class MARVConnect implements MARVConstants{
    
    MARVFrame         frame;
    Socket            com1Socket;
    Socket            com2Socket;
    OutputStream      com1Out ;
    PrintWriter       com2Out;
    BufferedReader    com1In = null; 
    BufferedReader    com2In = null;
    Thread            timerThread;
    static final int BUFSIZE  = 20;
    /**
     * Reused for every reply, so upDate gets the same array each time and its contents are
     * overwritten by the next receive.
     */
    char[]            buf;  
    char[]            tmpBuf;
    int               rightSpeed;
    int               leftSpeed;
    /**
     * Trims are added to computed speeds, so with these defaults a stop sends 123 on the left and
     * 121 on the right instead of 127.
     */
    int               leftTrim   = -4;
    int               rightTrim  = -6;
    boolean           forward    = false;
    boolean           connected = false;
    boolean           enabled   = true;
    boolean           getData   = true;
    boolean bugs=false;
    byte    channel;
    int     cycleCount = 0;
    int     bytesSent, bytesRead;
    int     len;
    int     upDownPos;
    int     leftRightPos;
    /**
     * Shared frame buffer for send; the longest frame written is seven bytes.
     */
    byte[] sendbuf   = new byte[15];
    static byte[] bitMask = {(byte)0x30, (byte)0x31, (byte)0x32, (byte)0x33, 
			     (byte)0x34, (byte)0x35, (byte)0x36, (byte)0x37,
			     (byte)0x38, (byte)0x39, (byte)0x41, (byte)0x42, 
			     (byte)0x43, (byte)0x44, (byte)0x45, (byte)0x46 }; 
    /**
     * Static, so one output mask is shared by all instances; it indexes bitMask, which has sixteen
     * entries, so only bits 0 to 3 may be set.
     */
    static int mask = 0;

    public MARVConnect(MARVFrame frame) {
      
	buf    = new char[BUFSIZE];
	tmpBuf = new char[BUFSIZE];
        this.frame = frame;
        // openSockets puts back the default cursor when it connects or gives up.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        connected = false;
    }// end constructor

    /**
     * machine 1 or 2 picks the host; com1 becomes the raw byte link for motor, arm and camera
     * frames, and com2 the text link used by the polling loop.
     */
    public void openSockets(int machine) {
	String name = null;	
	try{
	    if(machine==1){
		name      = "robot-one.example";
		com1Socket = new Socket(name, 10001);    
		com2Socket = new Socket(name, 10002);    
	    }
	    if(machine==2){
		name      = "robot-two.example";
		com1Socket = new Socket(name, 10001);    
		com2Socket = new Socket(name, 10002);    
	    }
	    if(bugs)System.out.println(com1Socket.toString());
	    com1Out = com1Socket.getOutputStream();    
	    com2Out = new PrintWriter(com2Socket.getOutputStream(), true);
	    com1In = new BufferedReader(new InputStreamReader(com1Socket.getInputStream()));
	    com2In = new BufferedReader(new InputStreamReader(com2Socket.getInputStream()));
	    
	    if (!com1Socket.getKeepAlive())  com1Socket.setKeepAlive(true);
	    // A one-second timeout on com1 and five seconds on com2; a com2 read that waits longer
	    // throws SocketTimeoutException, which receive treats as a lost link and reconnects.
	    com1Socket.setSoTimeout(1000);
            if (!com2Socket.getKeepAlive())  com2Socket.setKeepAlive(true);
	    com2Socket.setSoTimeout(5000);	    
	} catch(Exception e) { 
	    // A retry happens only when the status already contains "Connecting" or "No Connection",
	    // as after receive sets "No Connection!"; otherwise the attempt is reported as failed and
	    // connected stays false.
	    if( (frame.statusPanel.getText().indexOf("Connecting")== -1) &&       
		(frame.statusPanel.getText().indexOf("No Connection")== -1) ) { 
		frame.statusPanel.setText("Failed to Connect to MARV",1);
                frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
		return;
	    } else { 
		frame.statusPanel.setText("Failed! Trying Again!",1);
		// Retries at once with no delay; the call that succeeds or gives up sets the cursor and
		// connected.
		openSockets(machine); 
		return;
	    } // end else
        }//end catch
        frame.statusPanel.setText("Connected to MARV",0);
        frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	// Set last, so the polling loop and the text-link sends see connected only after all four
	// streams exist.
	connected = true;
    }// end  openSockets
    

    /**
     * Both sockets are opened together, so only com1Socket is null-checked. connected is cleared
     * first.
     */
    public void closeSockets() {
        System.out.println("Closing Sockets");
	connected = false;
	try {
	    if( com1Socket != null) {
		com1Socket.close();
		com2Socket.close();
            }// end if
	} catch (Exception e) {  e.printStackTrace(); }
	// The status is updated even when close throws.
	frame.statusPanel.setText("Disconnected from MARV",1);        
    }// end closeSockets


    public void receive() {
	try {
	    // Reads up to BUFSIZE chars. After a short read the rest of the buffer is cleared, and the
	    // whole buffer goes to upDate. End of stream is handled as a lost link.
	    bytesRead = com2In.read(buf,0,BUFSIZE);
	    if(bytesRead < 0) throw new IOException("End of stream");
	} catch (IOException  se) { // catch read error         
	    // A read error after closeSockets has cleared connected is ignored; otherwise both links
	    // are closed, and the status "No Connection!" makes openSockets keep retrying the same
	    // machine.
	    if(!connected) return;
	    closeSockets();
	    connected = false;
	    frame.statusPanel.setText("No Connection!",1);
	    openSockets(frame.machine);
	    return;
        }//end catch
	Arrays.fill(buf, bytesRead, BUFSIZE, '\0');
	frame.upDate(buf);
    }// end receive

    /**
     * Maps a direction code and a fractional throttle to left and right speed bytes around the
     * neutral 127, then sends both. Values below 127 come from 127 - 127*throttle and values above
     * from 128*throttle + 127, so throttle 1 reaches 0 or 255 before trim; frame.machine decides
     * which side each wheel takes. An unlisted direction leaves both speeds as they were and still
     * resends them.
     */
    public void setSpeed(int direction,double throttle) {
	String dirStr="";
	switch(direction) {
	case -1: dirStr="BACKWARD"; break;	 	    
	case 0 : dirStr="STOP"; break;
	case 1 : dirStr="FORWARD"; break;
	case 2 : dirStr="TURN_RIGHT"; break;
	case 3 : dirStr="TURN_LEFT"; break;
	case 6 : dirStr="ROTATE_RIGHT"; break;
	case 8 : dirStr="ROTATE_LEFT"; break;
	}
	if(ClassBugs.isClassBugs())System.out.println("throttle = " +throttle+ 
						 " direction = " + dirStr);
	
	// Example, forward on machine 1 at throttle 0.5: left = (int)63.5 - 4 = 59, right = 64 + 127 -
	// 6 = 185.
	switch(direction){
	case -1: 
	    if(frame.machine==2){
		leftSpeed = (int)(127.0 - (127.0 * throttle));
		// Backward adds 2 more to the left trim than the other cases do.
		leftSpeed += leftTrim+2;
	    } else {
		leftSpeed = (int)(128.0 * throttle) + 127;
		leftSpeed += leftTrim+2;
	    }
	    rightSpeed = (int)(127.0 - (127.0 * throttle));
	    rightSpeed += rightTrim;
	    forward = false;	   
	    break;
	case 0 :  
	    leftSpeed  = 127;
	    leftSpeed  += leftTrim;
	    rightSpeed = 127;
	    rightSpeed += rightTrim;
	    break;	    
	case 1 :
	    if(frame.machine==2){
		leftSpeed = (int)(128.0 * throttle) + 127;
		leftSpeed += leftTrim;
		// The forward case clamps, keeping left within 1..254 on machine 1 and both sides at most
		// 254.
		if(leftSpeed>254)leftSpeed=254;
	    } else {
		leftSpeed = (int)(127.0 - (127.0 * throttle));
		leftSpeed += leftTrim;  
		if(leftSpeed<1)leftSpeed= 1;
	    }
	    rightSpeed = (int)(128.0 * throttle) + 127;
	    rightSpeed += rightTrim;
	    if(rightSpeed>254)rightSpeed=254;
	    forward = true;	   
	    break;
	case 2: 
	    if(frame.machine==2){
		// Only rightSpeed changes here, and leftSpeed keeps its last value.
		if(throttle<0.5){
		    rightSpeed  = (int)((128.0 * (throttle*.15)) + 127.0);
		    rightSpeed += rightTrim;
		}
		if(throttle<0.9 && throttle>=0.5){
		    rightSpeed  = 127;
		    rightSpeed += rightTrim;
		}
		if(throttle>=0.9){
		    rightSpeed  = (int)(128.0 * (throttle) + 127.0);
		    rightSpeed += rightTrim;
		}
	    } else {
		// Three throttle bands; e.g. throttle 0.4 gives left = (int)(127 - 76.2) - 4 = 46 and
		// right = (int)(127 + 20.48) - 6 = 141.
		if(throttle<0.5){
		    leftSpeed  = (int)(127.0 - (127.0 * (throttle*1.5)));
		    leftSpeed += leftTrim;
		    rightSpeed = (int)((128.0 * (throttle*0.4)) + 127.0);
		    rightSpeed += rightTrim;
		}
		if(throttle<0.9 && throttle>=0.5){
		    leftSpeed  = (int)(127.0 - (127.0 *(throttle*1.2)));
		    leftSpeed += leftTrim;
		    rightSpeed = (int)((128.0 * (throttle*0.5)) + 127.0);
		    rightSpeed += rightTrim;
		}
		if(throttle>=0.9){
		    // From 0.9 up, no trim is added on this path.
		    leftSpeed  = (int)(127.0 - ((127.0 * (throttle))*1.15));
		    rightSpeed = (int)((128.0 * (throttle*.55)) + 127.0);
		}
	    }
	    break;
	case 3: 
	    // On machine 2 only leftSpeed changes here, and rightSpeed keeps its last value.
	    if(frame.machine==2){
		if(throttle<0.5){
		    leftSpeed  = (int)((128.0 * (throttle*.15)) + 127.0);
		    leftSpeed  += rightTrim;
		}
		if(throttle<0.9&&throttle>=0.5){
		    leftSpeed  = 127;
		    leftSpeed  += leftTrim;
		}
		if(throttle>=0.9){
		    leftSpeed  = (int)(128.0 * (throttle) + 127.0);
		    leftSpeed  += rightTrim;
		}
	    } else {
		if(throttle<0.5){
		    leftSpeed  = (int)(127.0 - (127.0 * (throttle*0.4)));
		    leftSpeed += leftTrim;
		    rightSpeed = (int)((128.0 * (throttle*1.5)) + 127.0);
		    rightSpeed += rightTrim;
		}
		if(throttle<0.9 && throttle>=0.5){
		    leftSpeed  = (int)(127.0 - (127.0 *(throttle*0.5)));
		    leftSpeed += leftTrim;
		    rightSpeed = (int)((128.0 * (throttle*1.2)) + 127.0);
		    rightSpeed += rightTrim;
		}
		if(throttle>=0.9){
		    leftSpeed  = (int)(127.0 - ((127.0 * (throttle*.55))));
		    leftSpeed += leftTrim;
		    rightSpeed = (int)((128.0 * (throttle)) + 127.0);
		    rightSpeed += rightTrim;
		}
	    }
	    break;
	case 6 : 
	    if(frame.machine==2){
		leftSpeed  = (int)(128.0 * throttle) + 127;
		leftSpeed += leftTrim;
		rightSpeed = (int)(127.0 - (127.0 * throttle));
		rightSpeed += rightTrim; 
	    } else {
		leftSpeed  = (int)(127.0 - (127.0 * throttle));
		leftSpeed += leftTrim;
		rightSpeed = (int)(127.0 - (127.0 * throttle));
		rightSpeed += rightTrim;
	    }
	    break;
	case 8 : 
	    if(frame.machine==2){
		leftSpeed  = (int)(127.0 - (127.0 * throttle));
		leftSpeed += leftTrim;
		rightSpeed = (int)(128.0 * (throttle)) + 127;
		rightSpeed += rightTrim;
	    } else {
		leftSpeed  = (int)(128.0 * throttle) + 127;
		leftSpeed += leftTrim;
		rightSpeed = (int)(128.0 * throttle) + 127;
		rightSpeed += rightTrim;
	    }
	    break;
	}// end switch
	// The null check only tells whether openSockets has ever created the link; send decides
	// whether to write.
	if(com1Socket!=null)send(MOTOR);
    }// end public void setSpeed  


    /**
     * Reuses leftSpeed and rightSpeed for two arm joints: -1 and 1 move the left value above or
     * below 127, 6 and 8 the right one, and 0 puts both back to neutral plus trim. send picks the
     * joint from frame.direction, not from this argument, so frame.direction must be set first.
     */
    public void moveArm(int direction,double throttle) {  
	switch(direction) {
	case -1: leftSpeed  = (int)(128.0 * throttle) + 127;
	    leftSpeed += leftTrim;
	    break;
	case 0 : leftSpeed  = 127;
	    leftSpeed  += leftTrim;
	    rightSpeed = 127;                                                   
	    rightSpeed += rightTrim;
	    break;	    
	case 1 : leftSpeed  = (int)(127.0 - (127.0 * throttle));
	    leftSpeed += leftTrim; 
	    break;
	case 6 : rightSpeed = (int)(127.0 - (127.0 * throttle));
	    rightSpeed += rightTrim;
	    break;
	case 8 : rightSpeed = (int)(128.0 * throttle) + 127;
	    rightSpeed += rightTrim;
	    break;
	}
	if(com1Socket!=null)send(ARM);
    }// end public void moveArm  



    /**
     * Turns a percentage into a position within -127..127 and sends it; 9 and 10 match
     * CAMERAUPDOWN and CAMERALEFTRIGHT, and other directions send nothing.
     */
    public void moveCamera(int direction, int value) {
	switch(direction) {
	case  9  :
	    if(value > 0) {
		// Example: 50 gives (int)63.5 = 63, and -50 gives (int)-63.5 = -63 because the cast
		// truncates toward zero; 0 takes the else branch and gives 0.
		upDownPos = (int) (value * .01 * 127.0);
	    } else {
		value = -value;
		upDownPos = (int) (value * .01 * -127.0);
	    }
	    if(ClassBugs.isClassBugs())System.out.println("upDownPos = " + upDownPos);
	    if(com1Socket!=null)send(CAMERAUPDOWN);
	    break;
	case  10 :
	    if(value > 0) {
		leftRightPos = (int) (value * .01 * 127.0);
	    } else {
		value = -value;
		leftRightPos = (int) (value * .01 * -127.0);
	    }
	    if(ClassBugs.isClassBugs())System.out.println("leftRightPos = " + leftRightPos);
	    if(com1Socket!=null)send(CAMERALEFTRIGHT);
	    break;
	}
    }// end public void moveCamera
    
    public int getRTrim() {
	return rightTrim;
    }
    public int getLTrim() {
	return leftTrim;
    }

    /**
     * New trims take effect at once by resending a neutral command: a motor stop when frame.motors
     * is set, else an arm reset.
     */
    public void setTrim(int left, int right) {
	leftTrim  = left;
	rightTrim = right;
	if(frame.motors)
	    setSpeed(STOP,0);
	else
	    moveArm(0,0); 
    } // end setTrim



    /**
     * Keeps the low eight bits; the byte goes out raw as the second character of the next AD_DIFF
     * or AD_SNGL command.
     */
    public void setChannel(int chan){
	channel = (byte)chan;
    }

 
    /**
     * Sends the output-bit command for the current mask as set by setBit.
     */
    public void pulseBit(int bit) {
	if(com2Socket!=null)send(PULSEBIT);
    }


    /**
     * State 1 sets the bit; state 0 clears it only when it is set, since XOR on a clear bit would
     * set it. Any other state leaves mask as is, and the command is sent either way. Example: mask
     * 0b0101 with setBit(2,0) becomes 0b0001.
     */
    public void setBit(int bit, int state) {
        int temp=0;
	if(state==1){
	    temp=(1<<bit);
	    mask |=temp;
	}
	if(state==0){
	    temp=(1<<bit);
	    if(((temp)&mask)>0)mask ^= temp;
	}
	if(com2Socket!=null)send(SETBIT);
    }


    /**
     * Synchronized because setters and the polling thread share sendbuf and len. com1 frames are
     * '>', '1', a digit, 'a', the value byte, CR and LF, written only while that socket reports
     * connected. Text commands go through println and are dropped while connected is false.
     * Failures are printed, not thrown, and an unknown type sends nothing.
     */
    public synchronized void send(int type){
        switch(type) {

	case MOTOR :
	    //right speed
	    sendbuf[0] = (byte)'>';
	    sendbuf[1] = (byte)'1';
	    sendbuf[2] = (byte)'7';
	    sendbuf[3] = (byte)'a';
	    sendbuf[4] = (byte)rightSpeed;
	    sendbuf[5] = (byte)'\r';
	    sendbuf[6] = (byte)'\n';
	    len = 7;
	    try{
		if (com1Socket.isConnected()) {
		    com1Out.write(sendbuf,0,len);
		    com1Out.flush();
		} // end if
	    } catch(Exception e) { e.printStackTrace();	} 		

	    //left speed
	    sendbuf[0] = (byte)'>';
	    sendbuf[1] = (byte)'1';
	    sendbuf[2] = (byte)'8';
	    sendbuf[3] = (byte)'a';
	    sendbuf[4] = (byte)leftSpeed;
	    sendbuf[5] = (byte)'\r';
	    sendbuf[6] = (byte)'\n';
	    len = 7;
	    try{
		if (com1Socket.isConnected()) {
		    com1Out.write(sendbuf,0,len);
		    com1Out.flush();
		} // end if
	    } catch(Exception e) { e.printStackTrace();	} 		
	    break;    

	case ARM:
	    sendbuf[0] = (byte)'>';
	    sendbuf[1] = (byte)'1';
	    // Forward or backward sends the left value with digit 5; any other direction sends the
	    // right value with digit 6.
	    if((frame.direction == FORWARD) || 
	       (frame.direction == BACKWARD) ) {	    
		sendbuf[2] = (byte)'5';
		sendbuf[4] = (byte)leftSpeed;
	    }
	    else {
		sendbuf[2] = (byte)'6';
		sendbuf[4] = (byte)rightSpeed;
	    }
	    sendbuf[3] = (byte)'a';
	    sendbuf[5] = (byte)'\r';
	    sendbuf[6] = (byte)'\n';
	    len = 7;	    
	    try{
		if (com1Socket.isConnected()) {
		    com1Out.write(sendbuf,0,len);
		    com1Out.flush();
		} // end if
	    } catch(Exception e) { e.printStackTrace();	} 		

	    // On stop, the left joint is sent as well, so moveArm(0, ...) puts both joints to neutral.
	    if(frame.direction == STOP ){		
		sendbuf[0] = (byte)'>';
		sendbuf[1] = (byte)'1';
		sendbuf[2] = (byte)'5';
		sendbuf[3] = (byte)'a';
		sendbuf[4] = (byte)leftSpeed;
		sendbuf[5] = (byte)'\r';
		sendbuf[6] = (byte)'\n';
		len = 7;
		try{
		    if (com1Socket.isConnected()) {
			com1Out.write(sendbuf,0,len);
			com1Out.flush();
		    } // end if
		} catch(Exception e) { e.printStackTrace(); } 
	    }
	    break;
	case AD_DIFF:
	    sendbuf[0] = (byte)'Q';
	    sendbuf[1] = channel;
	    sendbuf[2] = (byte)'\r';	
	    len = 3;
	    try{
		if(connected) {
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;
	case AD_SNGL:
	    sendbuf[0] = (byte)'U';
	    sendbuf[1] = channel;
	    sendbuf[2] = (byte)'\r';	
	    len = 3;
	    try{
		if(connected) {
		    // AD_SNGL and SETBIT flush before writing as well as after; the other text commands
		    // flush only after.
		    com2Out.flush();
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;

	case OFFSET: 
	    sendbuf[0] = (byte)'R';
	    sendbuf[1] = (byte)'0';
	    sendbuf[2] = (byte)'F';
	    sendbuf[3] = (byte)'\r';
	    len = 4;
	    try{
		if(connected) {
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    // OFFSET sends two lines in a row, the R command and then the T command.
	    sendbuf[0] = (byte)'T';
	    sendbuf[1] = (byte)'0';
	    sendbuf[2] = (byte)'0';
	    sendbuf[3] = (byte)'0';
	    sendbuf[4] = (byte)'0';
	    sendbuf[5] = (byte)'\r';
	    len = 6;	
	    try{
		if(connected) {
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;
	case COUNTER:
	    sendbuf[0] = (byte)'N';
	    sendbuf[1] = (byte)'\r';
	    len = 2;
	    try{
		if(connected) {
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;
	case PULSEBIT:
	    sendbuf[0] = (byte)'O';
	    sendbuf[1] = (byte)'0';
	    sendbuf[2] = (byte)'0';
	    sendbuf[3] = (byte)'0';
	    // PULSEBIT and SETBIT build the same frame; the fifth byte is the bitMask entry at index
	    // mask.
	    sendbuf[4] = bitMask[mask];  
	    sendbuf[5] = (byte)'\r';
	    len = 6;	
	    try{
		if(connected) {
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;
	case SETBIT:	
	    sendbuf[0]  = (byte)'O';
	    sendbuf[1]  = (byte)'0';
	    sendbuf[2]  = (byte)'0';
	    sendbuf[3]  = (byte)'0';
	    sendbuf[4]  = bitMask[mask];
	    sendbuf[5]  = (byte)'\r';
	    len  = 6;
	    try{
		if(connected) {
		    com2Out.flush();
		    com2Out.println(new String(sendbuf,0,len));
		    com2Out.flush();
		}
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	    break;
	case CAMERAUPDOWN :
	    //camera up/down position
	    sendbuf[0] = (byte)'>';
	    sendbuf[1] = (byte)'1';
	    sendbuf[2] = (byte)'6';
	    sendbuf[3] = (byte)'a';
	    sendbuf[4] = (byte)upDownPos;
	    sendbuf[5] = (byte)'\r';
	    sendbuf[6] = (byte)'\n';
	    len = 7;
	    try{
		if (com1Socket.isConnected()) {
		    com1Out.write(sendbuf,0,len);
		    com1Out.flush();
		} // end if
	    } catch(Exception e) { e.printStackTrace();	} 		
	    break;
	case CAMERALEFTRIGHT :
	    //camera left/right position
	    sendbuf[0] = (byte)'>';
	    sendbuf[1] = (byte)'1';
	    sendbuf[2] = (byte)'5';
	    sendbuf[3] = (byte)'a';
	    sendbuf[4] = (byte)leftRightPos;
	    sendbuf[5] = (byte)'\r';
	    sendbuf[6] = (byte)'\n';
	    len = 7;
	    try{
		if (com1Socket.isConnected()) {
		    com1Out.write(sendbuf,0,len);
		    com1Out.flush();
		} // end if
	    } catch(Exception e) { e.printStackTrace();	} 		
	    break;	
	}//end switch
    }//end public void send



  /**
   * Starts a polling thread that runs only while connected, so openSockets must have succeeded
   * first. Each cycle sends COUNTER, then sets a channel, sends AD_SNGL and calls receive for each
   * read, with 500 ms pauses between reads and 100 ms at the end. Channel 70 is read on every
   * machine, 69 on machine 2, and 69 down to 65, then 57 and 56, on machine 1.
   */
  void startTimer() {    
      timerThread = new Thread(){
          public void run() {
              // connected is checked only at the top of each cycle; a successful reconnect in
              // receive sets it true again, so polling goes on across reconnects.
              while(connected) { 
                  // Any exception, including an interrupted sleep, is printed and the loop carries
                  // on.
                  try {     
                      send(COUNTER);    
                      sleep(500);
                      setChannel(70); 
                      send(AD_SNGL); 
                      receive();
		      if(frame.machine==2){
			  sleep(500);
			  setChannel(69); 
			  send(AD_SNGL); 
			  receive();
		      }
		      if(frame.machine==1){			  
			  //now collect the sensor data
			  for(int i=69;i>=65;i--) {
			      sleep(500);		      
			      setChannel((char)i); 
			      send(AD_SNGL); 
			      receive();			
			  }// end for
			  sleep(500);		      			  			    
			  setChannel(57); 
			  send(AD_SNGL); 
			  receive();
			  sleep(500);		      
			  setChannel(56); 
			  send(AD_SNGL); 
			  receive();
		      }
		      sleep(100);
		  }  catch(Exception e) { e.printStackTrace(); }
	      }// end while
          }//end run
      };//end timerThread
      timerThread.start();
  }//end startTimer
 
}// end class
