package gov.velvetro.controls.tools.format;

import java.math.RoundingMode;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * {@code FixedNumericFormat} is a base abstract class for fixed-length numeric formats.
 * <p>
 * Supports two notations:
 * <ul>
 * <li>{@code REGULAR} - the number is serialized without exponent unless
 * scientific notation is necessary to limit the length. This is the default.
 * <li>{@code SCIENTIFIC} - the number is always serialized with exponent.
 * </ul>
 * <p>
 * As it is necessary to limit the length of the result, the number might need
 * to be rounded. Specified rounding mode is applied. The default is
 * {@link RoundingMode#HALF_UP}, the same as in {@link java.text.DecimalFormat}.
 * <p>
 * When the number can't be serialized to the fixed length (e.g.,
 * it's out of range), the result is an asterisk string (of the same
 * length) or a string containing {@code NaN} or {@code \u221e}.
 * <p>
 * Parsing is not supported; {@code parse} throws
 * {@link UnsupportedOperationException}.
 *
 */

public abstract class FixedNumericFormat extends NumberFormat
{

   public static final String INFINITY_TERM = "\u221e";
   public static final String NAN_TERM = "NaN";
   public static final char OVERFLOW_CHAR = '*';

   /**
    * An exponent is always written as 'E', a sign and at least two digits, e.g. "E+05", so
    * scientific output keeps four positions for it.
    */
   public static final int EXPONENT_LENGTH = 4;
   // exponent char + sign + two digits


   //--------------------------------------------------------------------------
   // members
   //--------------------------------------------------------------------------

   private final int length;
   private final Notation notation;
   private final Rounder rounder;
   private final char exponentChar;


   //--------------------------------------------------------------------------
   // constructor
   //--------------------------------------------------------------------------

   FixedNumericFormat(int length, Notation notation, Rounder rounder, char exponentChar)
   {
      // A length of 0 is accepted, and every format call then appends nothing.
      if (length < 0)
         throw new IllegalArgumentException("Illegal length");
      if (notation == null || rounder == null)
         throw new NullPointerException();
      this.length = length;
      this.notation = notation;
      this.rounder = rounder;
      this.exponentChar = exponentChar;
   }


   //--------------------------------------------------------------------------
   // getters
   //--------------------------------------------------------------------------

   public int getLength()
   {
      return length;
   }

   public Notation getNotation()
   {
      return notation;
   }

   public RoundingMode getRounding()
   {
      return rounder.getMode();
   }

   
   //--------------------------------------------------------------------------
   // parsing the digits
   //--------------------------------------------------------------------------

   public StringBuffer format(long value, StringBuffer toAppendTo, FieldPosition pos)
   {
      Digits digits = parseDigits(value);
      formatDigits(digits, toAppendTo);
      return toAppendTo;
   }

   abstract Digits parseDigits(long value);

   public StringBuffer format(double value, StringBuffer toAppendTo, FieldPosition pos)
   {
      // NaN and the infinities are handled here, so parseDigits only ever sees finite values.
      if (Double.isNaN(value))
         formatNaN(toAppendTo);
      else if (value == Double.POSITIVE_INFINITY)
         formatInfinity(false, toAppendTo);
      else if (value == Double.NEGATIVE_INFINITY)
         formatInfinity(true, toAppendTo);
      else
      {
         Digits digits = parseDigits(value);
         formatDigits(digits, toAppendTo);
      }
      return toAppendTo;
   }

   abstract Digits parseDigits(double value);


   //--------------------------------------------------------------------------
   // serializing the digits into the buffer
   //--------------------------------------------------------------------------

   private void formatOverflow(StringBuffer buf, int len)
   {
      for (int i = 0; i < len; i++)
         buf.append(OVERFLOW_CHAR);
   }

   private void formatNaN(StringBuffer buf)
   {
      // "NaN" needs three positions; anything shorter gets a full-length run of '*'.
      if (length < NAN_TERM.length())
         formatOverflow(buf, length);
      else
         buf.append(NAN_TERM);
   }

   private void formatInfinity(boolean negative, StringBuffer buf)
   {
      // One position is kept for a sign even for positive infinity, so at least two are needed
      // either way.
      if (length-1 < INFINITY_TERM.length())
         formatOverflow(buf, length);
      else
      {
         if (negative)
            buf.append('-');
         buf.append(INFINITY_TERM);
      }
   }

   private void formatDigits(Digits digits, StringBuffer buf)
   {
      if (notation == Notation.SCIENTIFIC)
         formatScientific(digits, buf);
      else
         formatRegular(digits, buf);
   }

   private void formatRegular(Digits digits, StringBuffer buf)
   {
      // Example: digits "123" with exponent -1 is 12.3, so exp = 3 - 1 = 2.
      int exp = digits.digits.length + digits.exponent;  // number of mantissa digits before decimal point
      // Fixed-point is tried first; scientific is used only when the plain form does not fit.
      if (!formatMantissa(digits.negative, digits.digits, exp, buf, length))
         formatScientific(digits, buf);
   }

   private void formatScientific(Digits digits, StringBuffer buf)
   {
      int exp = digits.digits.length + digits.exponent;  // number of mantissa digits before decimal point
      // Beyond this range the exponent would need more than two digits.
      if (exp < -99 || exp > 99)
      {
         formatOverflow(buf, length);
      }
      else if (formatMantissa(digits.negative, digits.digits, 1, buf, length-EXPONENT_LENGTH))
         formatExponent(exp-1, buf);
      else if (formatMantissa(digits.negative, digits.digits, 0, buf, length-EXPONENT_LENGTH))  // can happen after rounding!
         formatExponent(exp, buf);
      else
         formatOverflow(buf,length);
   }

   /**
    * Appends the rounded mantissa without exponent, using at most
    * {@code itsMaxlen - 1} characters.
    *
    * @return false if the mantissa doesn't fit and nothing was appended
    */
   private boolean formatMantissa(boolean negative, char[] digits, int exp, StringBuffer buffer, int itsMaxlen)
   {
      // One position is held back for a '-'. Non-negative results can therefore be one character
      // shorter than the limit.
      int maxlen = itsMaxlen-1;  // but must be > 0
      if (maxlen <= 0 || exp > maxlen)
         return false;  // no room for the mantissa

      char[] putdigits;
      int putcount;
      // All digits are integer digits, or the integer part fills the width. In both cases no
      // decimal point is written.
      if (exp >= digits.length || exp == maxlen)
      {
         // we don't need to drop lsd's - the mantissa fits into fixed length and fixed point notation anyway
         // however we still must consider rounding, in which case calling putdigits.length is good to know
         putcount = Math.min(digits.length, maxlen);
      }
      else if (exp > 0)
      {
         // we have to limit the number of digits corresponding to maxlen
         // we reserve a position for the decimal point
         putcount = Math.min(digits.length, maxlen - 1);
      }
      else // exp <=0
      {
         // Output below 1 is '.', then -exp zeros, then digits. If not even one digit fits, a lone
         // unsigned "0" is written, and scientific is not tried.
         if (-exp > maxlen-1)  // reserve a position for '0.'
         {
            // our number is extremely small, and we are left with zero or at best a dot and a single precision digit
            buffer.append('0');  // formatting is preferred to scientific notation
            return true;
         }
         // we'll have to limit the number of displayed digits
         // we reserve a position for '0.'
         putcount = Math.min(digits.length, maxlen - 1 + exp);
      }
      // start rounding here
      putdigits = rounder.round(negative, digits, putcount);
      // A carry added a leading '1', e.g. "999" kept to 2 digits becomes "100". That moves one
      // more digit left of the point.
      if (putdigits.length != putcount) // rounding has generated additional digit
      {
         exp += putdigits.length - putcount;
         putcount = putdigits.length;
         if (exp > maxlen)
            return false;
      }
      // drop trailing zeroes after the decimal point
      for (int i = putcount-1; i >= 0; i--)
      {
         // Only zeros right of the point are dropped; integer zeros stay.
         if (i >= exp && putdigits[i] == '0')
            putcount--;
         else
            break;
      }
      // all digits dropped
      if (putcount == 0)
      {
         buffer.append('0');
         return true;
      }
      // serialize the mantissa into StringBuffer
      if (negative)
         buffer.append('-');
      // No '0' is written before the point, e.g. ".05".
      if (exp < 0)
      {
         buffer.append('.');
         for (int i = exp; i < 0; i++)
            buffer.append('0');
      }
      for (int i = 0; i < putcount; i++)
      {
         if (i == exp)
            buffer.append('.');
         buffer.append(putdigits[i]);
      }
      // append trailing zeroes for something like 1200 without scientific notation
      for (int i = putcount; i < exp; i++)
         buffer.append('0');
      return true;
   }

   private void formatExponent(int exp, StringBuffer buffer)
   {
      buffer.append(exponentChar);
      // The sign is always written, even for a zero exponent.
      buffer.append(exp < 0 ? '-' : '+');
      if (exp < 0)
         exp = -exp;
      if (exp < 10)
         buffer.append('0');
      buffer.append(Integer.toString(exp));
   }

   public Number parse(String source, ParsePosition pos)
   {
      throw new UnsupportedOperationException();
   }

   public String toString()
   {
      return getClass().getSimpleName()+"[length="+length+";notation="+notation+";rounding="+getRounding()+"]";
   }

}
