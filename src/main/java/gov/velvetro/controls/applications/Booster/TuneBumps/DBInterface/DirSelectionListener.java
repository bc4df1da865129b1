/*
 * Callback told the ramp, entry, date and description of a selected directory entry.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps.DBInterface;

public interface DirSelectionListener {
    public void selectionMade( Integer ramp, Integer entry, String date, String description );
}
