package gov.velvetro.controls.webapps.Fsm;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads request parameters with a default for an absent (or, for numbers, unparseable) value.
 */
public class ServletUtilities
{
  public static int getIntParameter(HttpServletRequest request, String name, int defaultValue)
  {
    String value = request.getParameter(name);
    if (value == null)
      return defaultValue;
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String getStringParameter(HttpServletRequest request, String name, String defaultValue)
  {
    String value = request.getParameter(name);
    return value == null ? defaultValue : value;
  }
}
