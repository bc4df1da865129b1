package gov.velvetro.controls.tools.acl;

import java.util.Arrays;

public class FormattedNumber extends Number
{
  private static final long serialVersionUID = 1L;
  private static final int LONG_LENGTH = 10;
  private static final int SHORT_LENGTH = 6;
  protected final double value;
  private boolean longFormat;
  private boolean exponential;
  private String text;

  public FormattedNumber(double v)
  {
    longFormat = true;
    setFormat(longFormat, false);
    value = v;
  }

  public double doubleValue()
  {
    return (value);
  }

  public float floatValue()
  {
    return ((float) value);
  }

  public int intValue()
  {
    return ((int) (value));
  }

  public long longValue()
  {
    return ((long) value);
  }

  public void setFormat(boolean long_format, boolean exp_ok)
  {
    longFormat = long_format;
    exponential = exp_ok;
    text = null;
  }

  public boolean isLongFormat()
  {
    return (longFormat);
  }

  public boolean isExponential()
  {
    return (exponential);
  }

  public int hashCode()
  {
    long v = Double.doubleToLongBits(value);
    return ((int) (v ^ (v >>> 32)));
  }

  public boolean equals(Object o)
  {
    if (o instanceof FormattedNumber)
    {
      return (Double.doubleToLongBits(((FormattedNumber) o).value) == Double
          .doubleToLongBits(value));
    }
    return (false);
  }

  public String toString()
  {
    if (text == null)
    {
      text = getFormattedValue(value, longFormat ? LONG_LENGTH : SHORT_LENGTH,
          exponential);
    }
    return (text);
  }

  public static String getFormattedValue(double value, int wid, boolean exp_ok)
  {
    if (Double.isNaN(value))
      return ("\u2205"); // empty set
    if (Double.isInfinite(value))
      return ("\u221e"); // infinity

    StringBuffer text = new StringBuffer();

    int exp, j, k;
    double eps = 1e-99;
    double tmp;

    if (Math.abs(value) < eps)
    {
      text.append("0");
      char pad[] = new char[wid - 1];
      Arrays.fill(pad, ' ');
      text.append(pad);
      return (text.toString());
    }

    // Sign handling

    boolean negative_sign = value < 0.0;

    if (negative_sign)
    {
      value = -value;
    }

    int decimal_digits = (int) Math.pow(10.0, 4.0);
    int decimal_digits_plus_1 = decimal_digits * 10 - 1;
    double max_value = Math.pow(10.0, (double) wid);
    double min_value = 10.0 / max_value;

    // Picks non-e format

    if (!exp_ok && (value < max_value) && (value >= min_value))
    {
      k = 0;

      // Counts the integer digits; tmp ends up as the scale factor
      double scaled = value;
      for (tmp = max_value / 10.0; scaled >= 1.0; tmp /= 10.0, k++)
        scaled /= 10.0;

      // A decimal point fits only if the scale factor is still >= 1.0
      boolean more_than_one = (tmp >= 1.0) ? true : false;
      if (tmp < 1.0)
      {
        tmp = 1.0; // Prepares for integer conversion
      }

      // Rounds value, tmp = 1 or 10^(wid-k-1); no decimal point yet
      long rounded = Math.round(value * tmp);
      text.append(String.valueOf(rounded));

      if (more_than_one)
      {
        // Prepends zeros

        while (text.length() < (wid - 1))
        {
          text.insert(0, '0');
        }

        // Drops one digit on overflow

        if (text.length() > (wid - 1))
        {
          text.deleteCharAt(wid - 2);
          k++;
        }

        text.insert(k, '.');

        // Replaces trailing zeros and a trailing decimal point with spaces

        for (j = text.length() - 1; j >= 0; j--)
        {
          char ch = text.charAt(j);
          if (!((ch == '0') || (ch == '.')))
          {
            break;
          }
          text.setCharAt(j, ' ');
          if (ch == '.')
            break; // stop at the decimal point
        }
      }
      else
      {
        // Prepends zeros

        while (text.length() < wid)
        {
          text.insert(0, '0');
        }

        // Drops one digit on overflow

        if (text.length() > wid)
        {
          text.deleteCharAt(wid - 1);
          k++;
        }
      }
    }
    else
    // Picks e format
    {
      int digit_count_before_decimal = 1;

      int int_value;
      int exp_step;

      // Adapt to absolute values > 1.0
      if (value >= 1.0)
      {
        exp_step = 1;
        tmp = 0.1;
      }
      else
      // Adapt to values < 1.0
      {
        exp_step = -1;
        tmp = 10.0;
      }

      exp = 0;

      // Normalizes the mantissa to five significant digits
      for (int_value = (int) Math.round(value * decimal_digits); (int_value < decimal_digits)
          || (int_value > decimal_digits_plus_1);)
      {
        value *= tmp;
        exp += exp_step;

        // value will never be larger than max integer value if rounding
        if (value > 10.0)
        {
          int_value = Integer.MAX_VALUE;
        }
        else
        {
          int_value = (int) Math.round(value * decimal_digits);
        }
      }

      text.append(String.valueOf(int_value));
      text.insert(digit_count_before_decimal, '.');

      text.append((exp >= 0) ? "E+" : "E-");

      if ((k = Math.abs(exp)) <= 9)
        text.append('0');

      text.append(String.valueOf(k));
    }

    // Corrects leading space and sign

    if (negative_sign)
    {
      text.insert(0, '-');
    }
    else
    {
      text.insert(0, ' ');
    }

    return (text.toString());
  }

}
