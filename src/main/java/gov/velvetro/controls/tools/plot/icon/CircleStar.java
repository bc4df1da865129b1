package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Circle Star" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class CircleStar {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Circle Star");
}
