package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Square Cross" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SquareCross {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Square Cross");
}
