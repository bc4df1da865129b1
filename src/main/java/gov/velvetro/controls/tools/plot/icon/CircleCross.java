package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Circle Cross" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class CircleCross {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Circle Cross");
}
