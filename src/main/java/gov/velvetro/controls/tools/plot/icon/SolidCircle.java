package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Solid Circle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class SolidCircle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Solid Circle");
}
