package gov.velvetro.controls.applications.BoosterDDSCurves;

/**
 * This interface is used to update listeners that the
 * chart UI needs to updated.
 *
 */
public interface DDSChartListener
{
    /**
     * Call-back to implementing classes to handle changes
     * in the state/data of the DDS chart.
     *
     * @param curve  Definned by DDSCurve.class
     * @param cause
     * @param autoEnable
     */
    public void updateDDSChart(DDSCurve curve, String cause, boolean autoEnable);
}
