package gov.velvetro.controls.daq.oac.clients.ap2bpm;

/**
 * Hex text of the board command protocol: addresses and data words travel as 8 hex digits.
 */
public class Util {

  /** 8 hex digits, zero filled; negative values give their 32-bit two's complement. */
  public static String intToHex(int value) {
    return String.format("%08X", value);
  }

  /** Reads up to 8 hex digits as a 32-bit word, so "FFFFFFFF" gives -1. */
  public static int intFromHex(String hex) {
    return (int) Long.parseLong(hex.trim(), 16);
  }
}
