/*
 * Holds string constants: component keys, plus RG_SELECT and the values "0" through "5" for the
 * items of a radio group selection. All are static final Strings set from literals, so the
 * compiler copies their values into the classes that use them, and a changed value takes effect
 * there only after those classes are recompiled.
 */
package gov.velvetro.controls.applications.BestOfCollider;

/**
 * Constants for this application.
 */
public class Statics {

    public static final String COM0_TFNAME = "TFNAME";
    public static final String COM4_TFXTITLE = "TFXTITLE";
    public static final String COM7_TFYTITLE = "TFYTITLE";
    public static final String COM3_RBSTORE = "RBSTORE";
    public static final String COM9_TFFROMSTORE = "TFFROMSTORE";
    public static final String COM10_TFTOSTORE = "TFTOSTRORE";
    public static final String COM11_RBCDF = "RBCDF";
    public static final String COM12_RBMCR = "RBMCR";
    public static final String COM14_RBLAST100 = "RBLAST100";
    public static final String COM15_RBLAST500 = "RBLAST500";
    public static final String COM16_RBLAST1000 = "RBLAST1000";
    /**
     * The TFn and TFnMIN keys come in pairs for n from 1 to 8.
     */
    public static final String COM17_TF1 = "TF1";
    public static final String COM18_TF1MIN = "TF1MIN";
    public static final String COM20_TF2 = "TF2";
    public static final String COM21_TF2MIN = "TF2MIN";
    public static final String COM23_TF3 = "TF3";
    public static final String COM24_TF3MIN = "TF3MIN";
    public static final String COM26_TF4 = "TF4";
    public static final String COM27_TF4MIN = "TF4MIN";
    public static final String COM29_TF5 = "TF5";
    public static final String COM30_TF5MIN = "TF5MIN";
    public static final String COM32_TF6 = "TF6";
    public static final String COM33_TF6MIN = "TF6MIN";
    public static final String COM35_TF7 = "TF7";
    public static final String COM36_TF7MIN = "TF7MIN";
    public static final String COM38_TF8 = "TF8";
    public static final String COM39_TF8MIN = "TF8MIN";
    public static final String MORE_SERIES ="MORE_SERIES";
    public static final String COM43_CBX = "CBX";
    public static final String COM44_CBY = "CBY";

    public static final String RG_SELECT = "RADIOGROUP";
    // the candidate items for the radio group
    public static final String SELECTSTORE = "0";
    public static final String SELECTCDF   = "1";
    public static final String SELECT100   = "2";
    public static final String SELECT500   = "3";
    public static final String SELECT1000  = "4";
    /**
     * SELECTMCR takes "5", after SELECT1000, so these values do not follow the order in which the
     * matching COM constants are declared.
     */
    public static final String SELECTMCR   = "5";
}
