package gov.velvetro.controls.applications.ControlShottky;

import java.util.Vector;

/**
 * Builds the resonance line segments of the tune working diagram up to a total order, inside the
 * square qLow to qHigh on both axes. Each segment passes through the diagonal point (qCr, qCr)
 * with slope -l/m.
 */
public class ResonanceLines {


    int maxOrder;
    double qLow, qHigh;
    Vector<Object> lines;  // vector of resonLine inner objects


    //=============================================================
    public ResonanceLines(int kMax, double qL, double qU) {
        //public methods are : int getNumLines (); extract the number of the lines
        //                   double getXCoordLow(int iLine)  and double getXCoordHigh(int iLine),
        //                   double getYCoordLow(int iLine)  and double getYCoordHigh(int iLine)
        //                     are the two sets of coordinate for the line number iLine (iLine is between 0 to # of lines -1)
        //                     which is the ends of segment of a line on the screen working diagram
        //
        //                    int getPNumber (int iLine), int getLNumber(int iLine),
        //                           int getMNumber(int iLine), int getNNumber(int iLine),
        //                     return the numbers of the line, N == |L| + |M|.
        //
        //                     double getSlopeLine(int iLine), double getqCrossLine(int iLine),
        //                     return the slope of the line (NaN for a vertical line, 0 for a horizontal one)
        //                     and the crossing value q of the line.

        int k, ll, mm, all, amm, i;
        int qIM, qIL; // values of  qLow and qHigh converted to integers
        int jP;  // jP-order of the resonance

        // qLow and qHigh must be set before any resonLine is built, because the inner class reads
        // them in computeCoord.
        maxOrder = kMax;
        qLow = qL;
        qHigh = qU;

        lines = new Vector<Object>();

        // Truncation gives the integer range scanned for jP. qIM is one above the integer part of
        // qHigh.
        qIL = (int) qLow;
        qIM = 1 + (int) qHigh;

        //special line: the diagonal, p = 0
        resonLine aLine;

        // Entry 0 is always the diagonal. p == 0 gives it the full corner-to-corner segment, and
        // its l and m give N = 2.
        aLine = new resonLine(-1, 1, 0, 0.);
        lines.add(aLine);

        for (k = 1; k < kMax + 1; k++) { // total order

            // Only jP/k is tested against the window, so jP just needs to cover it. Example: qLow
            // 0.5, qHigh 0.8 and k 3 give jP 0 to 5, and only 2/3 is kept.
            for (jP = qIL; jP < k * (qIM + 1); jP++) { // p-order of the resonance

                double qCRtmp = (double) jP / k;  // crossing point with Q axis

                // Strict bounds: a crossing exactly on qLow or qHigh is dropped.
                if (qCRtmp > qLow && qCRtmp < qHigh) {// OK the resonance line makes sense
                    // Non-negative pairs with l+m = k are kept without a test, and computeCoord
                    // clips them to the window.
                    for (ll = 0; ll < k + 1; ll++) {
                        mm = k - ll;

                        aLine = new resonLine(ll, mm, jP, qCRtmp);
                        lines.add(aLine);
                    }
                }

                    // Mixed-sign pairs with negative l cross the diagonal at jP/(l+m) and are kept
                    // only if that crossing and the whole segment lie inside the window.
                    for (ll = -1; ll > -1 * k; ll--) {
                        mm = k - Math.abs(ll);
                        all = Math.abs(ll); // fabs
                        amm = Math.abs(mm); // fabs
                        if (all + amm == k && ll + mm > 0) {
                            double qCRneg = (double) jP / (ll + mm);
                            aLine = new resonLine(ll, mm, jP, qCRneg);
                            if (qCRneg > qLow && qCRneg < qHigh && aLine.x1 >= qLow && aLine.x2 <= qHigh &&
                                    aLine.y1 >= qLow && aLine.y2 <= qHigh) {
                                lines.add(aLine);
                            }
                        }
                    }

                    // Mixed-sign pairs with negative m get the same test as above.
                    for (mm = -1; mm > -1 * k; mm--) {
                        ll = k - Math.abs(mm);
                        all = Math.abs(ll); // fabs
                        amm = Math.abs(mm); // fabs
                        if (all + amm == k && ll + mm > 0) {
                            double qCRneg = (double) jP / (ll + mm);
                            aLine = new resonLine(ll, mm, jP, qCRneg);
                            if (qCRneg > qLow && qCRneg < qHigh && aLine.x1 >= qLow && aLine.x2 <= qHigh &&
                                    aLine.y1 >= qLow && aLine.y2 <= qHigh) {
                                lines.add(aLine);
                            }
                        }
                    }
            }
        }
    }


    // the inner class holding one resonance line segment on the working diagram
    public class resonLine {

        public int l; // X order
        public int m; // Y order
        public int p; // p-order
        public double x1, x2, y1, y2; // segment coordinates
        public double qCr; // crossing point with qX axis
        public double slope; // slope with q=x axis and qY

        /**
         * computeCoord uses qCr, l and m. p matters only for the p == 0 test.
         */
        public resonLine(int al, int am, int ap, double qCross) {
            l = al;
            m = am;
            p = ap;
            qCr = qCross;
            computeCoord();
        }

        public void computeCoord() {
            if (p == 0) {
                x1 = qLow;
                y1 = qLow;
                x2 = qHigh;
                y2 = qHigh;

            } else {
                // l == 0 is horizontal and m == 0 is vertical, both spanning the whole window.
                if (l == 0) {
                    x1 = qLow;
                    x2 = qHigh;
                    y1 = qCr;
                    y2 = qCr;
                    slope = 0.;
                } else {
                    if (m == 0) {
                        x1 = qCr;
                        x2 = x1;
                        y1 = qLow;
                        y2 = qHigh;
                        slope = Double.NaN; // inf
                    } else {
                        double yAtXLow, yAtXHigh, xAtYLow, xAtYHigh;
                        slope = -1. * l / m;
                        yAtXLow = qCr + slope * (qLow - qCr);
                        yAtXHigh = qCr + slope * (qHigh - qCr);
                        xAtYLow = qCr + 1. / slope * (qLow - qCr);
                        xAtYHigh = qCr + 1. / slope * (qHigh - qCr);

                        // Negative slope: each end starts on the left or bottom edge and moves to
                        // the top or right edge where the line would leave the window.
                        if (l * m > 0) {
                            if (yAtXLow <= qHigh) {
                                x1 = qLow;
                                y1 = yAtXLow;
                            } else {
                                x1 = xAtYHigh;
                                y1 = qHigh;
                            }
                            if (xAtYLow <= qHigh) {
                                x2 = xAtYLow;
                                y2 = qLow;
                            } else {
                                x2 = qHigh;
                                y2 = yAtXHigh;
                            }
                        } else {
                            // Positive slope: ends are taken at x = qLow and qHigh when l < 0,
                            // else at y = qLow and qHigh, with no clipping. The constructor drops
                            // those that leave the window.
                            if (l < 0) {
                                x1 = qLow;
                                y1 = yAtXLow;
                                x2 = qHigh;
                                y2 = yAtXHigh;

                            } else {
                                x1 = xAtYLow;
                                y1 = qLow;
                                x2 = xAtYHigh;
                                y2 = qHigh;

                            }
                        }
                    }
                }
            }
        }
    }   //resonLine


    public int getNumLines() {
        return lines.size();
    }

    public double getXCoordLow(int iLine) // the number of line starting from 0 !!!
    {
        // Only indices past the end return NaN. A negative index goes to elementAt, which throws.
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).x1;
        }
    }

    public double getXCoordHigh(int iLine) {
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).x2;
        }
    }

    public double getYCoordLow(int iLine) {
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).y1;
        }

    }

    public double getYCoordHigh(int iLine) {
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).y2;
        }
    }

    public double getSlopeLine(int iLine) {
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).slope;
        }
    }


    public double getqCrossLine(int iLine) {
        if (iLine >= lines.size()) {
            return Double.NaN;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).qCr;
        }
    }


    public int getPNumber(int iLine) {
        // An out-of-range index gives 0, the same p as the diagonal.
        if (iLine >= lines.size()) {
            return 0;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).p;
        }
    }

    public int getLNumber(int iLine) {
        if (iLine >= lines.size()) {
            return 0;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).l;
        }
    }

    public int getMNumber(int iLine) {
        if (iLine >= lines.size()) {
            return 0;  //smth is wrong
        } else {
            return ((resonLine) lines.elementAt(iLine)).m;
        }
    }

    public int getNNumber(int iLine) {
        if (iLine >= lines.size()) {
            return 0;  //smth is wrong
        } else {
            // Absolute orders are summed, so mixed-sign lines also report N equal to k.
            return Math.abs(((resonLine) lines.elementAt(iLine)).m) + Math.abs(((resonLine) lines.elementAt(iLine)).l);
        }
    }


    public static void main(String[] args) {
        // Example window 20.56 to 20.61 with orders up to 13.
        ResonanceLines r1 = new ResonanceLines(13, 20.56, 20.61);

        int nRes = r1.getNumLines();

        for (int i = 0; i < nRes; i++) {
            System.out.println(" Line P-order " + r1.getPNumber(i) + "  L = " + r1.getLNumber(i) + " M = " + r1.getMNumber(i)
                    + " N = " + r1.getNNumber(i) + " x1 = " + r1.getXCoordLow(i) + " y1 " + r1.getYCoordLow(i) + " x2 = " + r1.getXCoordHigh(i)
                    + " y2 " + r1.getYCoordHigh(i));

        }

    }

}
