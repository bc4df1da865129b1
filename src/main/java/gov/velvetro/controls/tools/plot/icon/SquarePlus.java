package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Square Plus" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SquarePlus {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Square Plus");
}
