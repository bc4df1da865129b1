package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Female" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class Female {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Female");
}
