package gov.velvetro.controls.tools.format;

import java.math.RoundingMode;

/**
 * Subclasses set the rounding mode and the digit alphabet; the carry logic here is
 * radix-independent.
 */
abstract class Rounder
{

   /**
    * @param negative
    * @param digits <i>decomposed into digits (per radix), must be at least {@code signif} long, and is not modified</i>
    * @param signif suggested number of significant digits, may get more
    */
   char[] round(boolean negative, char[] digits, int signif)
   {
      assert signif >= 0;
      assert signif <= digits.length;

      // The result is always a new array, and digits is left unchanged.
      char[] result = new char[signif];
      if (signif == digits.length)  // optimization: no need to do anything
      {
         System.arraycopy(digits, 0, result, 0, signif);
         return result;
      }
      // are we going to round up?
      boolean up = round(negative, digits[signif], signif > 0 ? digits[signif-1] : '0');
      // increment digits, one by one, with proper carrying
      for (int j = signif-1; j >= 0; j--)
      {
         char digit = digits[j];
         if (!up)
            result[j] = digit;
         else if (!canIncrement(digit))
         {
            // we need not increment this digit, but reset it to '0' and keep carrying
            result[j] = '0';
         }
         else
         {
            result[j] = increment(digit);
            up = false;
         }
      }
      // we must move array by 1 to the right and put new first digit
      if (up)
      {
         char[] x = new char[signif+1];
         x[0] = '1';
         System.arraycopy(result, 0, x, 1, signif);
         result = x;
      }
      return result;
   }

   
   //--------------------------------------------------------------------------
   // implementation
   //--------------------------------------------------------------------------

   abstract RoundingMode getMode();

   /**
    * Determine if we should round up (increment {@code digit}).
    * If so, increase {@code digit} in caller's cycle.
    * If not, keep it as is, that is, no round up, and all is done.
    */
   abstract boolean round(boolean negative, char digit, char last);

   /**
    * Increment only '0'-'8' !!
    */
   abstract boolean canIncrement(char digit);

   /**
    * Increment '0'-'8' only !!
    */
   abstract char increment(char digit);
   
}
