package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Outline Circle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class OutlineCircle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Outline Circle");
}
