package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.framework.ApplicationManager;

/**
 * Abstract base class for display types. Note: applies mainly to
 * a tabular (table) display.
 * <p>
 * The class provides methods for saving and recalling user settings
 * to and from the Properties service (see ApplicationManager).
 */
public abstract class DisplayType
{
    protected static final String KEY   = "jpp.display.type";
    protected static final String KEY_C = "jpp.display.custom";

    protected static final int DEFAULT_TYPE = 0;

    /**
     * Returns the default display type.
     * <p>
     * @return The default display type (DisplayType)
     */
    public static DisplayType getDefaultType()
    {
        // MIN_VALUE marks nothing read. A missing or non-numeric property keeps it, and
        // DEFAULT_TYPE is used; a stored MIN_VALUE is treated the same way.
        int def = Integer.MIN_VALUE;
        try
        {
            String s = ApplicationManager.getProperties().getProperty(KEY);
            def = Integer.parseInt(s);
        }
        catch (Exception ex)
        {
        }
        if (def == Integer.MIN_VALUE)
        {
            def = DEFAULT_TYPE;
        }
        // types 0..5 are standard, anything else is custom
        if (def < 0  ||  def > 5)
        {
            // Any stored type outside 0..5, including a negative one, yields the custom display.
            return new CustomDisplayType();
        }
        return new StandardDisplayType(def);
    }

    /**
     * Returns true if the specified column is visible in this display type.
     * <p>
     * @param col the table column number
     * <p>
     * @return true if the column is visible in this display type
     */
    public abstract boolean isColumnVisible(int col);

    /**
     * Returns the type of this display type.
     * <p>
     * @return the type of this display type
     */
    public abstract int getType();

    /**
     * Saves the user setting of the display type.
     */
    public void save()
    {
        // Stored as a decimal string, the form getDefaultType parses back.
        ApplicationManager.getProperties().setProperty(KEY, Integer.toString(getType()));
    }
}
