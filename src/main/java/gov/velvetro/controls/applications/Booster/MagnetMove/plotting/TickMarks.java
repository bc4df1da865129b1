package gov.velvetro.controls.applications.Booster.MagnetMove.plotting;

/**
 * Number of major and minor tick marks on an axis of a plot window.
 */
public class TickMarks
{
    public int majorTicks;
    public int minorTicks;

    public TickMarks()
    {
        // Default tick marks for x and y axis
        majorTicks = 1;
        minorTicks = 1;
    }

    /**
     * Counts of zero or less become 1, so each axis keeps at least one major and one minor tick.
     */
    public TickMarks(int majorTicks, int minorTicks)
    {
        // Set major tick marks
        this.majorTicks = (majorTicks > 0) ? majorTicks : 1;
        // Set minor tick marks
        this.minorTicks = (minorTicks > 0) ? minorTicks : 1;
    }
}
