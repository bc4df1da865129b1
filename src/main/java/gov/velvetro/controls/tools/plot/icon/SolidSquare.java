package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Solid Square" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SolidSquare {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Solid Square");
}
