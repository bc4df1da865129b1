package gov.velvetro.controls.tools.plot.icon;

/**
 * The "Yin Yang" plot icon at sizes 1 to 9. Its pixel data is a blank placeholder (all pixels off).
 */
class YinYang {
    static final PlotIconRaw DATA[] = PlotIconRaw.blank("Yin Yang");
}
