package gov.velvetro.controls.daq.scaling;

import java.util.TreeMap;

/**
 * The formula text of each primary and common transform that ReadSetScaling implements, keyed by
 * transform index. Primary formulas are in terms of the raw data X (sign-extended to the scaling
 * length), common formulas in terms of the primary value x and the constants c1..c6 (c1 is the
 * first PDB constant). Every text is distinct, because choosers match a selection back by formula.
 */
public class TransformLibrary {

    private static final Object[][] PRIMARY = {
        { 0, "X/3200" },
        { 2, "X/3276.8" },
        { 4, "X/6553.6" },
        { 6, "X/13107.2" },
        { 8, "X + 32768" },
        { 10, "X" },
        { 12, "X/320" },
        { 14, "(X & 0x3FF) * 10^((X >> 10) & 7)" },
        { 16, "IEEE float(X)" },
        { 18, "X*0.0010406" },
        { 20, "unsigned(X)" },
        { 22, "IEEE float(X with words swapped)/4" },
        { 24, "IEEE float(X with words swapped)" },
        { 26, "((X >> 8) & 0xFF)/82.1865 - 0.310269935" },
        { 28, "X with words swapped" },
        { 30, "signed(X & 0xFF)" },
        { 32, "signed((X >> 8) & 0xFF)" },
        { 34, "X & 0xFF" },
        { 36, "(X >> 8) & 0xFF" },
        { 38, "(X & 0xFF)/82.1865 - 0.310269935" },
        { 40, "X/256" },
        { 42, "unsigned 16-bit(X)/6553.6" },
        { 44, "BCD(X), 7 digits" },
        { 46, "unsigned 32-bit(X)" },
        { 48, "IEEE float(X)/0.036" },
        { 50, "IEEE float(X), limited to -10.24..10.235" },
        { 52, "X with bytes reversed" },
        { 54, "X*0.0004882961516 + 4" },
        { 56, "(unsigned 16-bit(X) - 32768)/3276.8" },
        { 58, "unsigned(X)/256" },
        { 60, "IEEE float(X)*500" },
        { 62, "X/6400" },
        { 64, "X/2^(8*length - 1)" },
        { 66, "X/3200 (X above 0)" },
        { 68, "alternate (string) scaling" },
        { 70, "X/1000" },
        { 72, "(unsigned 16-bit(X) - 32768)/3200" },
        { 74, "X*0.00064088" },
        { 76, "unsigned(X with words swapped)" },
        { 78, "IEEE float(X), limited to 0..5" },
        { 80, "IEEE float(X), limited to 0..10" },
        { 82, "X/409.5 (12 bits)" },
        { 84, "IEEE float(X with bytes reversed)" },
    };

    private static final Object[][] COMMON = {
        { 0, "x" },
        { 2, "c1*x/c2 + c3" },
        { 4, "(x - c1)/c2" },
        { 6, "c1*x/c2" },
        { 8, "c4 + c1*x/(c3 + c2*x)" },
        { 10, "c3 + c2/(c1*x)" },
        { 12, "c1*x^4 + c2*x^3 + c3*x^2 + c4*x + c5" },
        { 14, "exp(c1*x^4 + c2*x^3 + c3*x^2 + c4*x + c5) - c6" },
        { 16, "c2*exp(-x/c1) + c4*exp(-x/c3)" },
        { 18, "c3*exp(c2*(x + c1)) + c6*exp(c5*(x + c4))" },
        { 20, "log10(x)/(c1*log10(x) + c2)^2 + c3" },
        { 22, "c2*10^(x/c1)" },
        { 24, "c2*(c3*x + c4) if x < c1, else c2*exp(c5*x + c6)" },
        { 26, "c1*x^5 + c2*x^4 + c3*x^3 + c4*x^2 + c5*x + c6" },
        { 28, "c3/(c2 + c1*x) + c4" },
        { 30, "c6 if x < c1, else c5 + c4*x + c3*x^2 + c2*x^3" },
        { 32, "c2*ln(c1*x + c4) + c3" },
        { 34, "(c2 + c1*x)/(c4 + c3*x)" },
        { 36, "c2*sqrt(x + c1) + c3" },
        { 38, "10^(c1 + c2*x + c3*exp(x) + c4/x + c5/x^2) if x > c6, else 760000" },
        { 40, "c1*x/c2 + c3 (six constants)" },
        { 42, "c2*x^2 + c3*x + c4 if x < c1, else c2*exp(c5*x + c6)" },
        { 44, "c2*exp(c3*x) if x < c1, else c4*exp(c5*x)" },
        { 46, "c2*exp(c3*x^2 + c4*x) if x < c1, else c5*exp(c6*x)" },
        { 48, "c1*c2^(1/x)*x^c3" },
        { 50, "c1*acos(x/c2)" },
        { 52, "exp(c2*x + c3) if x < c1, else exp(c4*x + c5)" },
        { 54, "exp(c2*x^2 + c3*x + c4) if x < c1, else exp(c5*x + c6)" },
        { 56, "linear interpolation in table c1, x in c2..c3" },
        { 58, "logarithmic interpolation in table c1, x in c2..c3" },
        { 60, "alternate (string) scaling, format c1" },
        { 62, "c2*(c3 + 10^(x/c1))" },
        { 64, "built-in 5th-degree curve c1 (0 or 1)" },
        { 66, "c1*2^(c2*(x + c3)) + c4" },
        { 68, "c6*(c2*ln(c1*x + c4) + c3*x)^c5, 0 if c1*x + c4 <= 0" },
        { 70, "c1*exp(-x/c2) + c3*exp(-x/c4) + c5*exp(-x/c6) + 4" },
        { 72, "c1*10^(c2 + c3*log10(x) + c4*log10(x)^2 + c5*log10(x)^3) + c6" },
        { 74, "(c1 + c2*x + c3*x^2)/(c4 + c5*x + c6*x^2)" },
        { 76, "c2*x^c3 if x < c1, else c4*exp(c5*x + c6)" },
        { 78, "c1*10^(c2*x + c3) + c4" },
        { 80, "x (no constants)" },
        { 82, "c2*log10(c1*x + c4) + c3" },
        { 84, "time of day hh:mm:ss of c4*x/c5 + c6 hours (c1 = 472)" },
        { 86, "c3*x + c4 if x < c1, exp(c5*x + c6) if x > c2, log-linear between" },
        { 88, "(c1 + c2*x + c3*x^2)/(1 + c4*x + c5*x^2 + c6*x^3)" },
        { 90, "multifunction table c1, x in c2..c3" },
        { 201, "c1*x^(n-1) + c2*x^(n-2) + ... + cn, n >= 8 constants" },
    };

    private static TreeMap toMap(Object[][] table) {
        TreeMap map = new TreeMap();
        for (int i = 0; i < table.length; i++)
            map.put(table[i][0], table[i][1]);
        return map;
    }

    /** A fresh map of primary transform index (Integer) to formula text. */
    public static TreeMap getPrimaryTransformTreeMap() {
        return toMap(PRIMARY);
    }

    /** A fresh map of common transform index (Integer) to formula text. */
    public static TreeMap getCommonTransformTreeMap() {
        return toMap(COMMON);
    }

    /** The formula of a primary transform, or "" for an index ReadSetScaling does not implement. */
    public static String getPrimaryTransformFormula(int index) {
        return formula(PRIMARY, index);
    }

    /** The formula of a common transform, or "" for an index ReadSetScaling does not implement. */
    public static String getCommonTransformFormula(int index) {
        return formula(COMMON, index);
    }

    private static String formula(Object[][] table, int index) {
        for (int i = 0; i < table.length; i++)
            if (((Integer) table[i][0]).intValue() == index)
                return (String) table[i][1];
        return "";
    }
}
