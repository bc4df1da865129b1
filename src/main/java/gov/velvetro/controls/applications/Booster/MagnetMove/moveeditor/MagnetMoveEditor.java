package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

/**
 * Opens the magnet move editor for one plane (0 horizontal, 1 vertical). The editor window is
 * kept in the class-wide frame field: the move calculations read the data set of the last
 * editor opened from there.
 */
public class MagnetMoveEditor {

    public static EditorFrame frame;

    public MagnetMoveEditor(int plane) {
        // The frame shows itself once its layout is built.
        frame = new EditorFrame(plane);
    }
}
