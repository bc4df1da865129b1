package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Plus" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class Plus {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Plus");
}
