/*
 * Talks to one host over two TCP sockets. Port 10001 takes binary motor and arm frames; port 10002
 * takes text commands for A/D reads, counters and output bits, and returns readings. setSpeed and
 * moveArm turn a direction and throttle into left and right speed values. send then encodes the
 * current fields into the shared sendbuf and hands it to sendCom1 or sendCom2. Replies are read by
 * getReadings and passed to the frame, and startTimer polls them until socketOpen is cleared.
 */
package gov.velvetro.controls.fe.irm.marv2;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class MARV2Connect extends Thread implements MARV2Constants {
  MARV2Frame frame;

  Socket com1Socket;
  Socket com2Socket;

  /**
   * com1 carries raw bytes, since speeds go out as single binary bytes; com2 is wrapped in an
   * auto-flushing PrintWriter for text commands.
   */
  OutputStream com1Out;

  PrintWriter com2Out;

  BufferedReader com1In = null;
  BufferedReader com2In = null;

  static final int BUFSIZE = 20;

  char buf[] = new char[BUFSIZE];
  char tmpBuf[] = new char[BUFSIZE];

  int rightSpeed;
  int leftSpeed;

  int leftTrim = -4;
  int rightTrim = -6;

  boolean forward = false;
  boolean connected = false;

  boolean getData = true;
  boolean socketOpen = false;

  byte channel;
  int cycleCount = 0;

  int bytesSent;
  int bytesRead;
  int len;
  int socketErrors = 0;

  final static int V127 = 127;
  final static int V255 = 255;

  byte[] sendbuf = new byte[15];
  /**
   * Maps a mask value from 0 to 15 to its hex digit, which is sent as the fifth byte of the SETBIT
   * and PULSEBIT commands.
   */
  static byte bitMask[] = {
     (byte)'0', (byte)'1', (byte)'2', (byte)'3',
     (byte)'4', (byte)'5', (byte)'6', (byte)'7',
     (byte)'8', (byte)'9', (byte)'A', (byte)'B',
     (byte)'C', (byte)'D', (byte)'E', (byte)'F'
  };

  /**
   * Static, so it is shared by every instance and by GetEvents, which writes it directly. It must
   * stay within 0..15 to index bitMask, and only bits 0 to 3 keep it there.
   */
  static int mask = 0;

  public MARV2Connect(MARV2Frame frame, String ip) {
    this.frame = frame;
    frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    connected = false;
    System.out.println(ip);

    openSockets(ip);
  }

  private void openSockets(String ip) {
    try {
      com1Socket = new Socket(ip, 10001);
      com2Socket = new Socket(ip, 10002);

      com1Out = com1Socket.getOutputStream();
      com2Out = new PrintWriter(com2Socket.getOutputStream(), true);

      com1In = new BufferedReader(new InputStreamReader(com1Socket.getInputStream()));
      com2In = new BufferedReader(new InputStreamReader(com2Socket.getInputStream()));

      // Keep-alive is turned on for both sockets. com1 reads time out after 1 s and com2 reads
      // after 20 s; a com2 timeout reaches getReadings as an IOException.
      if (!com1Socket.getKeepAlive()) com1Socket.setKeepAlive(true);
      com1Socket.setSoTimeout(1000);

      if (!com2Socket.getKeepAlive()) com2Socket.setKeepAlive(true);
      com2Socket.setSoTimeout(20000);
      frame.statusPanel.setText("Connected to "+ip, 6);
      frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      connected = true;
      socketErrors = 0;
      socketOpen = true;

    } catch (Exception e) {

      // If either connect fails, connected stays false, so later sends write nothing.
      frame.statusPanel.setText("Failed to Connect!", 6);
      frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Reads up to 20 chars into buf and passes the whole array on. After a short read the rest of
   * buf is cleared. End of stream counts as a socket error, and a failed read passes nothing on.
   */
  public void getReadings() {

    try {

      bytesRead = com2In.read(buf, 0, BUFSIZE);
      if (bytesRead < 0) throw new IOException("End of stream");

    } catch (IOException se) {

      se.printStackTrace();

      // socketErrors counts across calls and is reset only by openSockets. The dialog shows on
      // exactly the tenth error, and socketOpen going false ends the startTimer loop.
      if(++socketErrors==10) {
        socketOpen = false;
        JOptionPane.showMessageDialog(frame, "Socket Errors!");
      }
      return;
    }

    Arrays.fill(buf, bytesRead, BUFSIZE, '\0');
    frame.upDate(buf);
  }

  /**
   * Speeds are centred on V127, which STOP sends plus trim; values above and below 127 are the two
   * senses. Example, FORWARD on marv2 at throttle 0.5: left = (int)64.0 + 127 = 191, minus 4 gives
   * 187; right = 191 minus 6 gives 185. Only FORWARD clamps, and send casts to byte, so other
   * results outside 0..255 keep only their low 8 bits.
   */
  public void setSpeed(int direction, double throttle) {

    switch (direction) {

      case BACKWARD:

        // On marv2 the left value moves the same way as the right; on the other frame it moves the
        // opposite way.
        if (frame.marv2) {
          leftSpeed = (int)(V127 - V127*throttle);
          leftSpeed += leftTrim + 2;
        }
        else {
          leftSpeed = (int)(128 * throttle) + V127;
          leftSpeed += leftTrim + 2;
        }
        rightSpeed = (int)(V127 - V127*throttle);
        rightSpeed += rightTrim;
        forward = false;
        break;

      case STOP:

        leftSpeed = V127;
        leftSpeed += leftTrim;
        rightSpeed = V127;
        rightSpeed += rightTrim;
        break;

      case FORWARD:

        if (frame.marv2) {
          leftSpeed = (int)(128 * throttle) + V127;
          leftSpeed += leftTrim;
          if (leftSpeed>254) leftSpeed = 254;
        }
        else {
          leftSpeed = (int)(V127 - V127*throttle);
          leftSpeed += leftTrim;
          if (leftSpeed<1) leftSpeed = 1;
        }
        rightSpeed = (int)(128 * throttle) + V127;
        rightSpeed += rightTrim;
        if (rightSpeed>254) rightSpeed = 254;

        forward = true;
        break;

      case TURN_RIGHT:

        if (frame.marv2) {

          if (throttle < 0.5) {
            rightSpeed = (int)(128*(throttle*0.15) + V127);
            rightSpeed += rightTrim;
          }
          if (throttle < 0.9 && throttle >= 0.5) {
             rightSpeed = V127;
             rightSpeed += rightTrim;
          }
          if (throttle >= 0.9) {
             rightSpeed = (int)(128*throttle + V127);
             rightSpeed += rightTrim;
          }
        }

        else {

          // Example at throttle 0.4: left = (int)(127 - 76.2) = 50, minus 4 gives 46; right =
          // (int)(20.48 + 127) = 147, minus 6 gives 141.
          if (throttle < 0.5) {
            leftSpeed = (int)(V127 - V127*(throttle*1.5));
            leftSpeed += leftTrim;
            rightSpeed = (int)(128*(throttle*0.4) + V127);
            rightSpeed += rightTrim;
          }
          if (throttle < 0.9 && throttle >= 0.5) {
            leftSpeed = (int)(V127 - V127*(throttle*1.2));
            leftSpeed += leftTrim;
            rightSpeed = (int)(128*(throttle*0.5) + V127);
            rightSpeed += rightTrim;
          }
          if (throttle >= 0.9) {
            leftSpeed = (int)(V127 - V127*throttle*1.15);
            rightSpeed = (int)(128*(throttle*0.55) + V127);
          }
        }
        break;

      case TURN_LEFT:

        if (frame.marv2) {

          if (throttle < 0.5) {
             leftSpeed = (int)(128*(throttle*0.15) + V127);
             leftSpeed += rightTrim;
          }
          if (throttle < 0.9 && throttle >= 0.5) {
             leftSpeed = V127;
             leftSpeed += leftTrim;
          }
          if (throttle >= 0.9) {
             leftSpeed = (int)(128*throttle + V127);
             leftSpeed += rightTrim;
          }
        }

        else {

          if (throttle < 0.5) {
            leftSpeed = (int)(V127 - V127*(throttle*0.4));
            leftSpeed += leftTrim;
            rightSpeed = (int)(128*(throttle*1.5) + V127);
            rightSpeed += rightTrim;
          }
          if (throttle < 0.9 && throttle >= 0.5) {
            leftSpeed = (int)(V127 - V127*(throttle*0.5));
            leftSpeed += leftTrim;
            rightSpeed = (int)(128*(throttle*1.2) + V127);
            rightSpeed += rightTrim;
          }
          if (throttle >= 0.9) {
            leftSpeed = (int)(V127 - V127*(throttle*0.55));
            leftSpeed += leftTrim;
            rightSpeed = (int)(128*throttle + V127);
            rightSpeed += rightTrim;
          }
        }
        break;

      case ROTATE_RIGHT:

        if (frame.marv2) {
          leftSpeed = (int)(128*throttle) + V127;
          leftSpeed += leftTrim;
          rightSpeed = (int)(V127 - V127*throttle);
          rightSpeed += rightTrim;
        }
        else {
          leftSpeed = (int)(V127 - V127*throttle);
          leftSpeed += leftTrim;
          rightSpeed = (int)(V127 - V127*throttle);
          rightSpeed += rightTrim;
         }
         break;

      case ROTATE_LEFT:

        if (frame.marv2) {
          leftSpeed = (int)(V127 - V127*throttle);
          leftSpeed += leftTrim;
          rightSpeed = (int)(128*throttle) + V127;
          rightSpeed += rightTrim;
        }
        else {
          leftSpeed = (int)(128*throttle) + V127;
          leftSpeed += leftTrim;
          rightSpeed = (int)(128*throttle) + V127;
          rightSpeed += rightTrim;
         }
         break;
    }
    // Sent even when no case matched, in which case the previous speeds go out again.
    send(MOTOR);
  }

  /**
   * Each arm move changes one side only: FORWARD and BACKWARD set leftSpeed, ROTATE_RIGHT and
   * ROTATE_LEFT set rightSpeed, and STOP sets both. Which value is sent is chosen in send by
   * frame.direction, not by this argument.
   */
  public void moveArm(int direction, double throttle) {

    switch (direction) {

      case BACKWARD:

        leftSpeed = (int)(128 * throttle) + V127;
        leftSpeed += leftTrim;

        break;

      case STOP:

        leftSpeed = V127;
        leftSpeed += leftTrim;
        rightSpeed = V127;
        rightSpeed += rightTrim;

        break;

      case FORWARD:

        leftSpeed = (int)(V127 - V127*throttle);
        leftSpeed += leftTrim;

        break;

      case ROTATE_RIGHT:

        rightSpeed = (int)(V127 - V127*throttle);
        rightSpeed += rightTrim;

        break;

      case ROTATE_LEFT:

        rightSpeed = (int)(128*throttle) + V127;
        rightSpeed += rightTrim;

        break;
    }
    send(ARM);
  }

  public int getRTrim() {
    return rightTrim;
  }

  public int getLTrim() {
    return leftTrim;
  }

  /**
   * New trims take effect at once, because a STOP is sent through the motor or arm path as
   * frame.motors selects.
   */
  public void setTrim(int left, int right) {

    leftTrim = left;
    rightTrim = right;
    if (frame.motors) setSpeed(STOP, 0);
    else moveArm(STOP, 0);
  }

  public void setChannel(int chan) {
    channel = (byte)chan;
  }

  public void pulseBit(int bit) {
    send(PULSEBIT);
  }

  /**
   * State 1 sets the bit, state 0 clears it only if it is set, and any other state leaves mask
   * unchanged; the mask is sent in every case. Example: mask 3 with setBit(0, 0) gives temp 1 and
   * mask 2, and '2' is sent.
   */
  public void setBit(int bit, int state) {

    int temp = 0;

   if (state == 1) {
      temp = 1 << bit;
      mask |= temp;
    }

   if (state == 0) {

      temp = 1 << bit;
      if ((temp & mask) > 0) mask ^= temp;
    }

    send(SETBIT);
  }

  /**
   * Synchronized so that multi-frame commands such as MOTOR and OFFSET go out without another
   * thread rewriting sendbuf or len between them.
   */
  public synchronized void send(int type) {

    switch (type) {

      // Right speed goes first in a '17a' frame, then left in an '18a' frame. Each frame is 7
      // bytes ending in CR LF, with the speed as one raw byte.
      case MOTOR:
        sendbuf[0] = (byte)'>';
        sendbuf[1] = (byte)'1';
        sendbuf[2] = (byte)'7';
        sendbuf[3] = (byte)'a';
        sendbuf[4] = (byte)rightSpeed;
        sendbuf[5] = (byte)13;
        sendbuf[6] = (byte)10;
        len=7;
        sendCom1();

        sendbuf[0] = (byte)'>';
        sendbuf[1] = (byte)'1';
        sendbuf[2] = (byte)'8';
        sendbuf[3] = (byte)'a';
        sendbuf[4] = (byte)leftSpeed;
        sendbuf[5] = (byte)13;
        sendbuf[6] = (byte)10;
        len = 7;
        sendCom1();
        break;

      case AD_SNGL:
        sendbuf[0] = (byte)'U';
        sendbuf[1] = channel;
        sendbuf[2] = (byte)13;
        len = 3;
        sendCom2();
        break;

      case AD_DIFF:
        sendbuf[0] = (byte)'Q';
        sendbuf[1] = channel;
        sendbuf[2] = (byte)13;
        len = 3;
        sendCom2();
        break;

      case OFFSET:
        sendbuf[0] = (byte)'R';
        sendbuf[1] = (byte)'0';
        sendbuf[2] = (byte)'F';
        sendbuf[3] = (byte)13;
        len = 4;
        sendCom2();

        sendbuf[0] = (byte)'T';
        sendbuf[1] = (byte)'0';
        sendbuf[2] = (byte)'0';
        sendbuf[3] = (byte)'0';
        sendbuf[4] = (byte)'0';
        sendbuf[5] = (byte)13;
        len = 6;
        sendCom2();
        break;

      case COUNTER:
        sendbuf[0] = (byte)'N';
        sendbuf[1] = (byte)13;
        len = 2;
        sendCom2();
        break;

      case ARM:

        sendbuf[0] = (byte)'>';
        sendbuf[1] = (byte)'1';

        // MOTOR equals FORWARD (1), so a frame.direction of FORWARD or BACKWARD sends leftSpeed in
        // a '15a' frame, and any other direction sends rightSpeed in a '16a' frame.
        if (frame.direction == MOTOR || frame.direction == BACKWARD) {
          sendbuf[2] = (byte)'5';
          sendbuf[4] = (byte)leftSpeed;
        }
        else {
          sendbuf[2] = (byte)'6';
          sendbuf[4] = (byte)rightSpeed;
        }
        sendbuf[3] = (byte)'a';
        sendbuf[5] = (byte)13;
        sendbuf[6] = (byte)10;
        len = 7;
        sendCom1();

        // On STOP the '16a' frame above is followed by a '15a' frame, so both arm values are sent.
        if (frame.direction == STOP) {
          sendbuf[0] = (byte)'>';
          sendbuf[1] = (byte)'1';
          sendbuf[2] = (byte)'5';
          sendbuf[3] = (byte)'a';
          sendbuf[4] = (byte)leftSpeed;
          sendbuf[5] = (byte)13;
          sendbuf[6] = (byte)10;
          len = 7;
          sendCom1();
        }
        break;

      case PULSEBIT:
        sendbuf[0] = (byte)'O';
        sendbuf[1] = (byte)'0';
        sendbuf[2] = (byte)'0';
        sendbuf[3] = (byte)'0';
        sendbuf[4] = bitMask[mask];
        sendbuf[5] = (byte)13;
        len = 6;
        sendCom2();
        break;

      case SETBIT:
        sendbuf[0] = (byte)'O';
        sendbuf[1] = (byte)'0';
        sendbuf[2] = (byte)'0';
        sendbuf[3] = (byte)'0';
        sendbuf[4] = bitMask[mask];
        sendbuf[5] = (byte)13;
        len = 6;
        sendCom2();
        break;

    }
  }

  public void sendCom1() {
    try {
      if (connected) {
        com1Out.write(sendbuf, 0, len);
        com1Out.flush();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void sendCom2() {
    try {
      if (connected) {
        com2Out.flush();
        // println adds the writer's line separator after the CR already in sendbuf, and new String
        // decodes the bytes with the platform charset.
        com2Out.println(new String(sendbuf, 0, len));
        com2Out.flush();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Reads and prints one reply. Unlike getReadings, it does not clear the unused tail, and upDate
   * is called even after a failed read with whatever buf held.
   */
  void receive() {
    try {
      System.out.println("gothere");
      bytesRead = com2In.read(buf, 0, BUFSIZE);
      String s = new String(buf, 0, bytesRead);
      System.out.print("receive = ");
      System.out.println(s);
      }
      catch(Exception e) {
      e.printStackTrace();
    }
    frame.upDate(buf);
  }

  /**
   * Starts a polling thread that, while socketOpen holds, sends COUNTER and reads a reply a second
   * later. It then sets the shared channel, which GetEvents also uses, to 70, sends AD_SNGL and
   * reads again after another second. socketOpen is checked once per cycle.
   */
  void startTimer() {

    Thread timerThread = new Thread() {
      public void run() {
          while (socketOpen) {
        try {

        send(COUNTER);
        sleep(1000);
        getReadings();
        setChannel(70);
        send(AD_SNGL);

        sleep(1000);
        getReadings();

        } catch (Exception e) {

        e.printStackTrace();
        }
      }
    }
  };

timerThread.start();
    }
}
