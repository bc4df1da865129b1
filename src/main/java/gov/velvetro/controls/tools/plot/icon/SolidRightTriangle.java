package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Solid Right Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SolidRightTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Solid Right Triangle");
}
