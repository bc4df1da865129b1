/*
 * Runs an unattended motion test on its own thread, driving MARVConnect's shared speed fields or
 * arm commands until stopTest is called. When connect.frame.motors is set, it steps the right and
 * left speeds by one unit every two seconds and sends each pair. Otherwise it loops an arm move in
 * alternating directions followed by an alternating rotation. The stop flag is only checked at the
 * top of each loop, so the current cycle finishes, sleeps included, before the final stop command
 * is sent.
 */
package gov.velvetro.controls.fe.irm.marv;

public class ControllerTest extends Thread implements MARVConstants
{
    MARVConnect connect;
    boolean stop = false;
    int direction = -1;
    int rotate = 8;
    
    public ControllerTest(MARVConnect connect)
    {
        this.connect = connect;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    
    @Override
    public void run()
    {
        if (connect.frame.motors)
        {
            int leftValue = 127;
            int rightValue = 127;
            while (!stop)
            {
                // In the ascending phase rightValue climbs from 127 towards 256, added to
                // rightTrim. On machine 2 leftValue climbs with it; on other machines it falls
                // (127, 126, ...).
                if ((rightValue < 256) && (rightValue > 126))
                {
                    connect.rightSpeed = connect.rightTrim + rightValue++;
                    if (MARVFrame.machine == 2)
                        connect.leftSpeed = connect.leftTrim + leftValue++;
                    else
                        connect.leftSpeed = connect.leftTrim + leftValue--;
                }
                // Reaching 256 switches to the descending phase in the same pass, so the values
                // sent are rightTrim+126 and leftTrim+128.
                if (rightValue == 256)
                {
                    rightValue = 126;
                    leftValue = 128;
                }
                // Once rightValue reaches 0 no branch matches, and the last speeds are resent
                // every two seconds until stopped.
                if ((rightValue > 0) && (rightValue < 127))
                {
                    connect.rightSpeed = connect.rightTrim + rightValue--;
                    connect.leftSpeed = connect.leftTrim + leftValue++;
                }
                connect.send(1);
                System.out.println("right = " + connect.rightSpeed + " left = " + connect.leftSpeed);
                try{Thread.sleep(2000);} catch (Exception e) { e.printStackTrace(); }
            }
            connect.rightSpeed = 124;
            connect.leftSpeed = 125;
            connect.send(1);
        }
        else
        {
            while (!stop)
            {
                // direction alternates 1, -1, 1, ... starting at 1, and rotate alternates 6, 8,
                // ... starting at 6.
                if (direction == -1)
                    direction = 1;
                else
                    direction = -1;
                connect.moveArm(direction, 0.5);
                try{Thread.sleep(5000);} catch (Exception e) { }
                connect.moveArm(0, 0);
                if (rotate == 6)
                    rotate = 8;
                else
                    rotate = 6;
                connect.moveArm(rotate, 0.5);
                try{Thread.sleep(6000);} catch (Exception e) { }
                connect.moveArm(0, 0);
            }
            connect.moveArm(0, 0);
        }
    }
    
    public void stopTest()
    {
        stop = true;
    }

}
