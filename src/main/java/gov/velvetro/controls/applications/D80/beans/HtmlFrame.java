package gov.velvetro.controls.applications.D80.beans;

/**
 * Error line of the HTML device page: the last error message, in the given HTML color.
 */
public class HtmlFrame
{
    private static String errorMsg = "&nbsp;";

    /**
     * @param msg   the message text
     * @param color an HTML color, e.g. "#0000ff"
     */
    public static void setColorErrorMsg(String msg, String color)
    {
        errorMsg = "<font color=\"" + color + "\">" + msg + "</font>";
    }

    public static String getErrorMsg()
    {
        return errorMsg;
    }
}
