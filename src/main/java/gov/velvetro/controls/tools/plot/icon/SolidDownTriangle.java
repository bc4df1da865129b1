package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Solid Down Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SolidDownTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Solid Down Triangle");
}
