package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Outline Square" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class OutlineSquare {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Outline Square");
}
