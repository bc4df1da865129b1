/*
 * Adapts the fixed-length formatter to decimal digits. The constructors fill in REGULAR notation
 * and HALF_UP rounding when these are left out, and pass 'E' as the exponent marker. Both
 * parseDigits overloads split the value into decimal digits for the shared formatting path.
 */
package gov.velvetro.controls.tools.format;

import java.math.RoundingMode;

public class FixedDecimalFormat extends FixedNumericFormat
{

   public static final Notation DEFAULT_NOTATION = Notation.REGULAR;
   public static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;
   private static final char EXPONENT_CHAR = 'E';

   public FixedDecimalFormat(int length)
   {
      this(length, DEFAULT_NOTATION);
   }

   public FixedDecimalFormat(int length, Notation notation)
   {
      this(length, notation, DEFAULT_ROUNDING);
   }

   public FixedDecimalFormat(int length, Notation notation, RoundingMode rounding)
   {
      super(length, notation, DecimalRounder.newInstance(rounding), EXPONENT_CHAR);
   }

   Digits parseDigits(long value)
   {
      return DecimalDigitsParser.parse(value);
   }

   Digits parseDigits(double value)
   {
      return DecimalDigitsParser.parse(value);
   }

}
