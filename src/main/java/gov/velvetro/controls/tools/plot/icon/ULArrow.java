package gov.velvetro.controls.tools.plot.icon;

/**
 * The "UL Arrow" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class ULArrow {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("UL Arrow");
}
