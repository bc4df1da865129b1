package gov.velvetro.controls.tools.plot.icon;

/**
 * The "LR Arrow" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class LRArrow {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("LR Arrow");
}
