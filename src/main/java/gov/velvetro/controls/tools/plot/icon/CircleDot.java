package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Circle Dot" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class CircleDot {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Circle Dot");
}
