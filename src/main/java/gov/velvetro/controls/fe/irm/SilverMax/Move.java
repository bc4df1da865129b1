/*
 * Builds the relative-move (135) and continuous-move (240) command strings for one address,
 * scaling the inputs with Motor's constants.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

public class Move extends Motor {
  int adr;

  public Move(String adr) {
    this.adr = new Integer(adr).intValue();
  }

  // 135 relative move
  public String relative(int steps, int ratedSpeed, int maxSpeed, int accel, 
                         int decel) {
    int d=0;
    int percentMax=0;

    // For example, 10 steps becomes 40000; more than 536870 steps overflows int.
    d = Motor.K3 * steps; // relative move, steps units
    // Rated speed is a percentage of K1; 100 gives 644245.
    ratedSpeed = (int) ((ratedSpeed / 100.0F) * Motor.K1);
    maxSpeed *= Motor.K2;
    if ((ratedSpeed) > maxSpeed) {
      percentMax = maxSpeed;
    }

    return new String("@"+adr+" 135 "+d+" "+ratedSpeed+" "+maxSpeed+" "+
                      accel+" "+decel+'\r');
  }

  // 135 relative move
  public String relative(double steps, int ratedSpeed, int maxSpeed, 
                         int accel, int decel) {
    int d=0;
    int percentMax=0;
    // Unlike the int overload, steps are not scaled by K3; they are only truncated toward zero.
    d = (int) steps;  // relative move, steps units
    ratedSpeed = (int) ((ratedSpeed / 100.0F) * Motor.K1);
    maxSpeed *= Motor.K2;
    if ((ratedSpeed) > maxSpeed) {
      percentMax = maxSpeed;
    }

    return new String("@"+adr+" 135 "+d+" "+ratedSpeed+" "+maxSpeed+" "+
                      accel+" "+decel+'\r');
  }

  // 240 continuous move
  public String continuous ( int continuousSpeed, int accel ) {
    // Speed and acceleration are sent as given, with no scaling.
    return new String("@"+adr+" 240 "+continuousSpeed+" "+accel+'\r');
  }
}
