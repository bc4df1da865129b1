package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Outline Up Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class OutlineUpTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Outline Up Triangle");
}
