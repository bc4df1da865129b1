package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Thick Outline Left Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class ThickOutlineLeftTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Thick Outline Left Triangle");
}
