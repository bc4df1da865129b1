package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Right Semicircle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class RightSemicircle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Right Semicircle");
}
