package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Left Semicircle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class LeftSemicircle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Left Semicircle");
}
