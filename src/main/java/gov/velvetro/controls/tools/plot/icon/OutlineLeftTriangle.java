package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Outline Left Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class OutlineLeftTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Outline Left Triangle");
}
