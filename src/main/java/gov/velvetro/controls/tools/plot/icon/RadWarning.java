package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Rad Warning" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class RadWarning {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Rad Warning");
}
