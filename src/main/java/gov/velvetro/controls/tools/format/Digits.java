package gov.velvetro.controls.tools.format;

import java.util.Arrays;

/**
 * Expression of digits comprising a number as a positive decimal.
 */
class Digits {

  /**
   * Is number negative?
   */
  final boolean negative;

  /**
   * Digits of number when expressed as a positive decimal.
   */
  final char[] digits;

  /**
   * Power of ten by which the digits are multiplied to give the number.
   */
  final int exponent;

  /**
   * Digit array must not be null.
   */
  Digits(final boolean pNegative, final char[] pDigits, final int pExponent) {
    assert pDigits != null;
    negative = pNegative;
    digits = pDigits;
    exponent = pExponent;
  }

  @Override
  public int hashCode() {
    // The hash covers all three fields that equals compares, keeping the two consistent.
    return Arrays.hashCode(digits) ^ (negative ? 1 : 0) ^ exponent;
  }

  @Override
  public boolean equals(final Object pOther) {
    // Equality compares representations, so the same value split differently, such as "10"#0 and
    // "1"#1, is not equal.
    return pOther instanceof Digits
        && ((Digits) pOther).negative == negative
        && Arrays.equals(((Digits) pOther).digits, digits)
        && ((Digits) pOther).exponent == exponent;
  }

  @Override
  public String toString() {
    // The output has the form sign, digits, '#', exponent: -12.5 stored as "125"#-1 prints
    // "-125#-1".
    return (negative ? "-" : "") + new String(digits) + '#' + exponent;
  }
}
