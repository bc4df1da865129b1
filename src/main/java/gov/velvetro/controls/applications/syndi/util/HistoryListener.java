package gov.velvetro.controls.applications.syndi.util;

/******************************************************************************
 * Defines interface for object that need to be notified when history navigation
 * options become available or unavailable.
 *
 ******************************************************************************
 */
public interface HistoryListener {
    /**********************************************************************
     * Notify that backward navigation is available/disabled.
     *
     * @param enable    whether backward navigation is enabled
     **********************************************************************
     */
    void canMoveBackwardChanged(boolean enable);

    /**********************************************************************
     * Notify that forward navigation is available/disabled.
     *
     * @param enable    whether forward navigation is enabled
     **********************************************************************
     */
    void canMoveForwardChanged(boolean enable);
}
