/*
 * Converts a long, a double or a decimal string into a Digits value. That value holds a sign, the
 * significant digits, and a power of ten such that the number equals the digits times ten to that
 * power. The long form peels digits arithmetically from the low end. The double form formats with
 * Double.toString and hands the text to the string form, a single-pass state machine whose states
 * are the int constants below.
 */
package gov.velvetro.controls.tools.format;

import java.util.Arrays;

/**
 * Decompose real or integer parts of a floating-point number into digits and exponent.
 */
class DecimalDigitsParser {

  private static final int MANTISSA_SIGN = 0;

  private static final int INTEGER_PART = 1;

  private static final int FRACTION_PART = 2;

  private static final int EXPONENT_SIGN = 3;

  private static final int EXPONENT_PART = 4;

  /**
   * 19, the number of decimal digits in Long.MAX_VALUE, which is enough for any long including
   * MIN_VALUE.
   */
  private static final int MAX_INT_LENGTH = (int) Math.ceil(Math.log10(Long.MAX_VALUE));

  static Digits parse(final long pValue) {
    final char[] digit = new char[MAX_INT_LENGTH];
    final boolean negative = (pValue < 0);
    // Don't reverse the sign, because MIN_VALUE needs to accounted for too
    long value = negative ? pValue : -pValue;
    int trailingZeros = 0;
    boolean leadingZeros = true;
    int i = digit.length;
    do {
      final char digitValue = (char) ('0' + -(value % 10));
      value /= 10;
      digit[--i] = digitValue;
      // leadingZeros stays true while only zeros have come from the low end, so trailingZeros
      // counts the number's trailing zeros, which are cut from the digits and become the exponent:
      // 1200 gives "12" with exponent 2, and -50 gives negative "5" with exponent 1.
      if (digitValue == '0' && leadingZeros) {
        ++trailingZeros;
      } else {
        leadingZeros = false;
      }
    } while (value != 0);
    if (leadingZeros && trailingZeros == 1) {
      // don't describe the single digit 0 (or -0) as having a trailing zero, or the scale will be wrong.
      trailingZeros = 0;
    }
    return new Digits(negative, Arrays.copyOfRange(digit, i, digit.length - trailingZeros), trailingZeros);
  }

  static Digits parse(final double pX) {
    // Double.toString gives forms like "1.5E3" or "0.0012"; NaN and the infinities contain letters
    // the string parser rejects with IllegalArgumentException.
    return parse(Double.toString(pX));
  }

  static Digits parse(final String pDouble) throws IllegalArgumentException {
    int state = MANTISSA_SIGN;
    boolean negative = false;
    boolean exponentNegative = false;
    int intStart = 0;
    int intDigits = 0;
    int intZeros = 0;
    int fracStart = 0;
    int fracDigits = 0;
    int fracLeadingZeros = 0;
    int fracTrailingZeros = 0;
    int exponent = 0;
    final char[] doubleChars = pDouble.toCharArray();
    for (int i = 0; i < doubleChars.length; ++i) {
      final char c = doubleChars[i];
      switch (state) {
        case MANTISSA_SIGN:
          state = INTEGER_PART;
          if (c == '-') {
            negative = true;
            break;
          }
          if (c == '+') {
            break;
          }
        /* FALL THROUGH */
        case INTEGER_PART:
          // Zeros before the first nonzero integer digit are skipped, and intStart marks the first
          // kept character.
          if (intDigits == 0) {
            if (c == '0') {
              break;
            }
            intStart = i;
          }
          if (c == '0') {
            ++intDigits;
            // intZeros resets on any nonzero digit, so it ends as the count of trailing integer
            // zeros only.
            ++intZeros;
          } else if (c > '0' && c <= '9') {
            ++intDigits;
            intZeros = 0;
          } else if (c == '.') {
            state = FRACTION_PART;
          } else if (c == 'E' || c == 'e') {
            state = EXPONENT_SIGN;
          } else {
            throw new IllegalArgumentException("Invalid character \"" + c + "\" in the integer part of \""
                + new String(doubleChars) + "\"");
          }
          break;
        case FRACTION_PART:
          if (fracDigits == 0) {
            if (c == '0' && intDigits == 0) {
              // don't include leading zeros after the decimal point when they only contribute to the exponent
              ++fracLeadingZeros;
              break;
            }
            fracStart = i;
          }
          if (c == '0') {
            ++fracDigits;
            ++fracTrailingZeros;
          } else if (c > '0' && c <= '9') {
            ++fracDigits;
            fracTrailingZeros = 0;
          } else if (c == 'E' || c == 'e') {
            state = EXPONENT_SIGN;
          } else {
            throw new IllegalArgumentException("Invalid character \"" + c + "\" in the fraction part of \""
                + new String(doubleChars) + "\"");
          }
          break;
        case EXPONENT_SIGN:
          state = EXPONENT_PART;
          if (c == '-') {
            exponentNegative = true;
            break;
          }
          if (c == '+') {
            break;
          }
        /* FALL THROUGH */
        case EXPONENT_PART:
          if (c >= '0' && c <= '9') {
            exponent = 10 * exponent + (c - '0');
          } else {
            throw new IllegalArgumentException("Invalid character \"" + c + "\" in the exponent part of \""
                + new String(doubleChars) + "\"");
          }
          break;
        default:
          break;
      }
    }
    if (exponentNegative) {
      exponent = -exponent;
    }
    // With no fraction digits, trailing integer zeros move into the exponent: "1200" becomes "12"
    // with exponent 2.
    if (fracDigits == 0) {
      intDigits -= intZeros;
      exponent += intZeros;
    }
    // don't include fraction zeros when they only contribute to the exponent
    fracDigits -= fracTrailingZeros;
    // Each kept fraction digit and each skipped leading fraction zero lowers the exponent by one:
    // "1.5E3" keeps "15" and gives 3 - 1 = 2, and "0.00120" keeps "12" and gives 0 - (2 + 2) = -4.
    exponent -= (fracDigits + fracLeadingZeros);
    final int digits = intDigits + fracDigits;
    // The result is a positive zero even for "-0.0", an empty string or a lone sign.
    if (digits == 0) {
      // if all digits were zero, "0" rather than "".
      return new Digits(false, new char[]{'0'}, 0);
    }
    final char[] digit = new char[digits];
    // Integer and fraction digits are copied from their start positions into one array, integer
    // digits first.
    System.arraycopy(doubleChars, intStart, digit, 0, intDigits);
    System.arraycopy(doubleChars, fracStart, digit, intDigits, fracDigits);
    return new Digits(negative, digit, exponent);
  }

  private DecimalDigitsParser() {
    // not to be instantiated
  }
}
