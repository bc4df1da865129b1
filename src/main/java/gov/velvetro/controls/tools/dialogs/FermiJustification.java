package gov.velvetro.controls.tools.dialogs;

import java.util.Arrays;

/**
 * Used to add a justification function into UI components such as CommonLive
 * target using user input from panel dialogs
 * 
 * Three justification modes supported: - LEFT_JUSTIFY_MODE (1) - left
 * justification - RIGHT_JUSTIFY_MODE (2) - right justification -
 * CENTER_JUSTIFY_MODE (3) - center justification
 * 
 */

public class FermiJustification {

  /**
   * Constant representing left mode Basic FermiTextField justification.
   */
  public static final int LEFT_JUSTIFY_MODE = 1;

  /**
   * Constant representing right mode Basic FermiTextField justification.
   */
  public static final int RIGHT_JUSTIFY_MODE = 2;

  /**
   * Constant representing center mode Basic FermiTextField justification.
   */
  public static final int CENTER_JUSTIFY_MODE = 3;

  /**
   * Constant representing default justification mode.
   */
  public static final int DEFAULT_JUSTIFY_MODE = 4;

  /**
   * Constructor that creates formatter instance with default values: -
   * RIGHT_JUSTIFY_MODE - minimal length 0 - maximum length 0 (no maximum)
   */

  public FermiJustification() {
    minLength = 0;
    maxLength = 0;
    justifyMode = RIGHT_JUSTIFY_MODE;
  }

  /**
   * Constructor where all parameters are supplied.
   */

  public FermiJustification(int justify, int min, int max) {
    // Negative lengths clamp to 0. The mode is not validated here, and justify treats any mode
    // other than left or center as right.
    minLength = min;
    if (minLength < 0)
      minLength = 0;
    maxLength = max;
    if (maxLength < 0)
      maxLength = 0;
    justifyMode = justify;
  }

  /**
   * Method to set justification mode.
   * 
   * @param mode
   *          Possible values include: *
   *          FermiJustification.LEFT_JUSTIFY_MODE
   *          FermiJustification.RIGHT_JUSTIFY_MODE
   *          FermiJustification.CENTER_JUSTIFY_MODE
   */
  public void setJustifyMode(int mode) {
    // Unknown values, DEFAULT_JUSTIFY_MODE included, fall back to right justification.
    if (mode == LEFT_JUSTIFY_MODE || mode == RIGHT_JUSTIFY_MODE
        || mode == CENTER_JUSTIFY_MODE)
      justifyMode = mode;
    else
      justifyMode = RIGHT_JUSTIFY_MODE;
  }

  /**
   * Returns currently used justification mode.
   * 
   * @return One of the possibilities:
   * 
   * FermiJustification.LEFT_JUSTIFY_MODE
   *          
   * FermiJustification.RIGHT_JUSTIFY_MODE
   * 
   * FermiJustification.CENTER_JUSTIFY_MODE
   */
  public int getJustifyMode() {
    return justifyMode;
  }

  /**
   * Method to set minimal length. Negative values are treated as 0.
   * 
   * @param min
   *          minimal length
   */
  public void setMinLength(int min) {
    minLength = min;
    if (minLength < 0)
      minLength = 0;
  }

  /**
   * Returns currently used minimal length.
   * 
   * @return minimal length used for justification.
   */
  public int getMinLength() {
    return minLength;
  }

  /**
   * Method to set maximum length. Negative values are treated as 0.
   * 
   * @param max
   *          maximum length, 0 means no maximum
   */
  public void setMaxLength(int max) {
    maxLength = max;
    if (maxLength < 0)
      maxLength = 0;
  }

  /**
   * Returns currently used maximum length.
   * 0 means no maximum length.
   * 
   * @return maximum length used for justification.
   */
  public int getMaxLength() {
    return maxLength;
  }

  /**
   * Justification method. It takes user input (surrounded with unused spaces)
   * and inserts into the string of spaces of predefined length: - fills string
   * with spaces of either predefined length or the length of the user input if
   * latter is greater than predefined minlength - adds user input into the
   * string in one of the three ways depending on the justification mode
   */

  public String justify(String fragment) {
    // replace text with **** if fragment length is greater than maxLength
    int len = fragment.length();
    // Text longer than maxLength is masked, not cut: with max 3, "12345" becomes "***".
    if (maxLength > 0 && len > maxLength) {
      char[] s = new char[maxLength];
      Arrays.fill(s, '*');
      return new String(s);
    }
    // find first and last nonspaces.
    int first = len;
    int last = 0;

    // start searching beginning of the string
    for (int i = 0; i < len; ++i) {
      if (!Character.isSpaceChar(fragment.charAt(i))) {
        first = i;
        break;
      }
    }
    // loop above found no non-space - word is all spaces
    // return it, padded with spaces up to minLength
    if (first >= len) {
      // Text that is all spaces keeps its length unless it is shorter than minLength.
      if (minLength > 0 && len < minLength) {
        char[] s = new char[minLength];
        Arrays.fill(s, ' ');
        return new String(s);
      }
      return fragment;
    }

    // find last non-space character going backward
    for (int i = len - 1; i >= 0; --i) {
      if (!Character.isSpaceChar(fragment.charAt(i))) {
        last = i;
        break;
      }
    }
    // the fragment is already of a desired length and
    // has no unused spaces
    // then just return it "as is" 
    if (first == 0 && last == len - 1) {
      // Text with no surrounding spaces is returned unchanged once it reaches minLength.
      if (minLength <= 0)
        return fragment;
      if (len >= minLength)
        return fragment;
    }
    // first and last non-spaces are not at the edges of the fragment
    // or the fragment is shorter than minLength - justify in that space
    int truelen = len;
    // The width is max(len, minLength), and surrounding spaces are redistributed, never dropped.
    // With min 6 and right mode, " 42 " gives start 6-2=4, so "    42". Center mode gives
    // (6-2)/2=2, so "  42  ".
    if (minLength > 0 && truelen <= minLength)
      truelen = minLength;
    // create buffer for justified string
    char[] s = new char[truelen];
    // fill the buffer with blanks
    Arrays.fill(s, ' ');
    // compute index where user input starts
    int start = 0;
    if (justifyMode == LEFT_JUSTIFY_MODE)
      start = 0;
    else if (justifyMode == CENTER_JUSTIFY_MODE)
      // centering
      start = (truelen - (last - first + 1)) / 2;
    else
      // default - right justification;
      start = truelen - (last - first + 1);
    // place user string into the correct location
    fragment.getChars(first, last + 1, s, start);
    return new String(s);
  }

  //=====================================
  /** formatting options */
  //=====================================

  private int minLength = 0;
  private int maxLength = 0;
  private int justifyMode = RIGHT_JUSTIFY_MODE;
}
