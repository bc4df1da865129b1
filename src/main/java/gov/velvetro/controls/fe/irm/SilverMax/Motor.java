/*
 * Gathers the SilverMax helpers in one place. Factory methods return per-address command builders
 * that each parse a decimal address string. The constants are the scale factors that Move applies
 * to speed and distance. One overload of position() starts a polling thread, and the other decodes
 * a position reply into a single integer.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

import gov.velvetro.controls.fe.irm.MotorControl.ServerInterface;
import gov.velvetro.controls.fe.irm.SerialServer.SerialClient;

import java.util.StringTokenizer;

public class Motor {
  /* scale operations */
  public static final int ENABLEMAX = 0xFFFF;
  public static final int STATEMAX = 0xFFFF;
  public static final int DISTMAX = Integer.MAX_VALUE;
  /**
   * Move.relative(int, ...) multiplies steps by this value, so 10 steps become 40000.
   */
  public static final int K3 = 4000;
  public static final int MAXRPM = 1600;
  /**
   * Move treats rated speed as a percentage of this value: 50 gives 0.5 × 644245, which truncates
   * to 322122.
   */
  public static final double K1 = 644245.0;
  /**
   * Move multiplies the max-speed argument by this value: 2 gives 1073742.
   */
  public static final int K2 = 536871;

  public static final double MAXACCEL = 0x3FFFFFFF;
  public static final int FS = 1000; // Full Scale

  public Motor () {
  }

  public Status status(String adr) {
    return new Status(adr);
  }

  public ZeroPosition zeroPosition(String adr) {
    return new ZeroPosition(adr);
  }

  public Override override(String adr) {
    return new Override(adr);
  }

  public Move move(String adr) {
    return new Move(adr);
  }

  public DataReg dataReg(String adr) {
    return new DataReg(adr);
  }

  public Initialization initialization(String adr) {
    return new Initialization(adr);
  }

  public void position(ServerInterface server, SerialClient frame) {
    // Each call starts another Position thread, and these threads loop without end.
    new Position(server, frame).start();
  }

  /**
   * Five space-separated tokens are expected; tokens 4 and 5 are hex words that form one 32-bit
   * value.
   */
  public int position(String data) {
    int position=0, position1, position2;
    StringTokenizer toks;
    try {
      toks = new StringTokenizer(data, " ");
      if (toks.countTokens() < 5) return 0;
      toks.nextToken();
      toks.nextToken();
      toks.nextToken();
      // 4th and 5th tokens are the high and low 16-bit words in hex
      position1 = Integer.parseInt(toks.nextToken(), 16);
      position2 = Integer.parseInt(toks.nextToken(), 16);
      // "a b c 1 2" gives 1 × 65536 + 2 = 65538. A high word of 8000 hex or more wraps negative,
      // and any parse error or fewer than five tokens gives 0.
      position = position1 * (65535 + 1) + position2;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return position;
  }

}
