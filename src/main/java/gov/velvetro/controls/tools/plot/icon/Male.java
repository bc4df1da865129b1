package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Male" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class Male {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Male");
}
