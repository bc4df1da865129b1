/*
 * Drives a repeating hardware test through a shared MARV2Connect on its own thread until stopTest
 * sets stop. With motors, it steps the right and left speeds one unit every two seconds and, on
 * exit, sends a fixed untrimmed pair. Otherwise it alternates arm moves of 5 s and 6 s at half
 * throttle, each followed by a stop.
 */
package gov.velvetro.controls.fe.irm.marv2;

public class ControllerTest extends Thread {

  MARV2Connect connect;
  boolean stop = false;
  int direction = -1;
  int rotate = 8;

  public ControllerTest(MARV2Connect connect) {

    this.connect = connect;

  }

  public void run() {

    if (connect.frame.motors) {

      int leftValue = 127;
      int rightValue = 127;

      while (!stop) {

        // Right climbs from 127. On reaching 256 the counters reset and the falling branch below
        // runs in the same pass, so the 255 pair is overwritten before sending. Once rightValue
        // hits 0 neither branch runs, and the last pair is resent each pass.
        if (rightValue < 256 && rightValue > 126) {

          connect.rightSpeed = connect.rightTrim + rightValue++;
          if (connect.frame.marv2) connect.leftSpeed = connect.leftTrim + leftValue++;
          else connect.leftSpeed = connect.leftTrim + leftValue--;

        }
        if (rightValue == 256) {
          rightValue = 126;
          leftValue = 128;
        }

        if (rightValue > 0 && rightValue < 127) {
          connect.rightSpeed = connect.rightTrim + rightValue--;
          connect.leftSpeed = connect.leftTrim + leftValue++;
        }
        connect.send(connect.MOTOR);
        System.out.println("right = " + connect.rightSpeed + " left = " + connect.leftSpeed);

        try {

          sleep(2000);

        } catch(Exception e) {

          e.printStackTrace();

        }
      }

      connect.rightSpeed = 124;
      connect.leftSpeed = 125;
      connect.send(connect.MOTOR);
    }
    else {

      while (!stop) {

        if (direction == -1) direction = 1;
        else direction = -1;
        connect.moveArm(direction, 0.5);

        try {
          sleep(5000);

        } catch (Exception e) {}

        connect.moveArm(0, 0);

        if (rotate == 6) rotate = 8;
        else rotate = 6;
        connect.moveArm(rotate, 0.5);

        try {

          sleep(6000);

        } catch (Exception e) {}

        connect.moveArm(0, 0);

      }
      connect.moveArm(0, 0);
    }
  }

  public void stopTest() {

    stop = true;

  }

}
