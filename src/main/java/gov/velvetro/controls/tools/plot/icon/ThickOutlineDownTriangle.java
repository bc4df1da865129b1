package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Thick Outline Down Triangle" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class ThickOutlineDownTriangle {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Thick Outline Down Triangle");
}
