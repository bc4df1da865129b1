package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Frown" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class Frown {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Frown");
}
