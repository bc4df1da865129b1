package gov.velvetro.controls.tools.plot.icon;

/**
 * The "UR Arrow" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class URArrow {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("UR Arrow");
}
