package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Bottom Semicircle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class BottomSemicircle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Bottom Semicircle");
}
