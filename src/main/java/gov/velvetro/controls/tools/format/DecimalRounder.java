package gov.velvetro.controls.tools.format;

import java.math.RoundingMode;

/**
 * Convenience class for rounding (or not rounding) decimal digits.
 */
abstract class DecimalRounder extends Rounder {

  /**
   * Round <em>up</em> if the number to round has any nonzero digits beyond the decimal point.
   */
  private static class UpRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.UP;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // Any nonzero digit rounds away from zero; only '0' truncates.
      return pDigit > '0';
    }
  }

  /**
   * Round <em>up</em> if first digit is greater than or equal to <em>5</em>.
   */
  private static class HalfUpRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.HALF_UP;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // The digits '5' through '9' round up.
      return pDigit > '4';
    }
  }

  /**
   * Never round.
   */
  private static class DownRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.DOWN;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      return false;
    }
  }

  /**
   * Round <em>up</em> if digit beyond is greater than or equal to <em>6</em>; <em>5</em> rounds down.
   */
  private static class HalfDownRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.HALF_DOWN;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // Only '6' through '9' round up; a '5' truncates.
      return pDigit > '5';
    }
  }

  /**
   * Round <em>up</em> if the number to round is positive and has any nonzero digits beyond the decimal point.
   */
  private static class CeilingRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.CEILING;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // Negative numbers never round up in magnitude here, since truncating them already moves
      // toward positive infinity.
      return !pNegative && pDigit != '0';
    }
  }

  /**
   * Round <em>up</em> if the number to round is negative and has any nonzero digits beyond the decimal point.
   */
  private static class FloorRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.FLOOR;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // This mirrors ceiling: only negative numbers with a nonzero digit grow in magnitude.
      return pNegative && pDigit != '0';
    }
  }

  /**
   * Round <em>up</em> if digit is 6-9. A <em>5</em> rounds up if the other digit is odd and down if it is even.
   */
  private static class HalfEvenRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.HALF_EVEN;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) {
      // A '5' decides by parity, so pDigit '5' with pNextDigit '3' rounds up and with '4' it does
      // not.
      return (pDigit == '5')
          ? (pNextDigit == '1' || pNextDigit == '3' || pNextDigit == '5' || pNextDigit == '7' || pNextDigit == '9')
          : pDigit > '5';
    }
  }

  /**
   * Never round. Throw an {@link ArithmeticException} if any nonzero digits beyond the decimal point.
   */
  private static class UnnecessaryRounder extends DecimalRounder {

    @Override
    RoundingMode getMode() {
      return RoundingMode.UNNECESSARY;
    }

    @Override
    boolean round(final boolean pNegative, final char pDigit, final char pNextDigit) throws ArithmeticException {
      // A zero digit needs no rounding; any other digit throws instead of returning.
      if (pDigit == '0') {
        return false;
      }
      throw new ArithmeticException();
    }
  }

  static DecimalRounder newInstance(final RoundingMode pMode) {
    // Null is rejected before the switch.
    if (pMode == null) {
      throw new NullPointerException();
    }
    switch (pMode) {
      case UP :
        return new UpRounder();
      case HALF_UP :
        return new HalfUpRounder();
      case DOWN :
        return new DownRounder();
      case HALF_DOWN :
        return new HalfDownRounder();
      case CEILING :
        return new CeilingRounder();
      case FLOOR :
        return new FloorRounder();
      case HALF_EVEN :
        return new HalfEvenRounder();
      case UNNECESSARY :
        return new UnnecessaryRounder();
    }
    // This is reached only for a RoundingMode constant not listed above.
    throw new IllegalArgumentException("Illegal rounding mode");
  }

  private DecimalRounder() {
    // Only the nested rounders may extend this class
  }

  @Override
  boolean canIncrement(final char pDigit) {
    // A '9' cannot be incremented within one digit. increment is only valid when this returns
    // true.
    return pDigit != '9';
  }

  @Override
  char increment(final char pDigit) {
    // This moves to the next digit character, so '4' becomes '5'.
    return (char) (pDigit + 1);
  }
}
