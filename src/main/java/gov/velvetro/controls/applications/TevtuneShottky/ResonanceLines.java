/*
 * Builds the resonance line segments up to a given order inside a square tune window and exposes
 * their end points, slope and integers by index. The constructor stores the window bounds first,
 * because each resonLine clips itself to qLow and qHigh as soon as it is created. It then
 * enumerates orders and integers, keeping the segments that fall in the window. The getters read
 * the stored segments and return NaN or 0 for an index past the end.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import java.util.Vector;

/**
 * Computes the coordinates of the resonance lines in the (qx, qy) - plane,
 * confined to the coordinates of the plot.
 */
public class ResonanceLines {

  int maxOrder;
  double qLow;
  double qHigh;
  Vector<resonLine> lines;

  /**
   * Collects line segments for every order k = |l|+|m| up to kMax whose crossing value qCr = p/(l+m)
   * lies strictly between qL and qU. Each line passes through (qCr, qCr) with slope -l/m.
   */
  public ResonanceLines(int kMax, double qL, double qU) {

    maxOrder = kMax;
    qLow = qL;
    qHigh = qU;

    // Fill vector with resonance lines
    lines = new Vector<resonLine>();
    // add the diagonal lines that correspond to N = 0 
    resonLine aLine = new resonLine(-1, 1, 0, 0.);
    // With p equal to 0, computeCoord runs this line corner to corner from (qLow, qLow) to (qHigh,
    // qHigh), and its slope field stays at the default 0.
    lines.add(aLine);

    // Truncation keeps the integer part: 20.56 gives 20 and an upper bound of 20.61 gives qIM =
    // 21, so for order k jP runs from 20 to 22k - 1.
    int qIL = (int) qLow;
    int qIM = 1 + (int) qHigh; // will be used for counting

    for (int k = 1; k < kMax + 1; k++) {
      for(int jP = qIL; jP < k*(qIM+1); jP++) {
        double qCRtmp = (double) jP/k;
        // Only crossings strictly inside the window pass. With the window 20.56 to 20.61, order 12
        // and jP = 247 give 20.583 and pass, while order 2 and jP = 41 give 20.5 and fail.
        if (qCRtmp > qLow && qCRtmp < qHigh) {
          // lines with l, m >= 0
          for (int ll = 0; ll < k + 1; ll++) {
            // l runs from 0 to k, so this includes the horizontal line (l = 0) and the vertical
            // one (m = 0).
            int mm = k - ll;
            resonLine aLine2 = new resonLine(ll, mm, jP, qCRtmp) ;
            lines.add(aLine2) ;
          }
        }
          // diagonals to - quadrants : only if the points they determine are within the plot limits...
          for (int ll = -1; ll > -1 * k; ll--) {
            // These loops run for every jP, not only those passing the test above. l + m = k -
            // 2|l| is positive only while |l| < k/2; e.g. k = 5, l = -1 gives m = 4, a crossing at
            // jP/3 and slope 1/4.
            int mm = k - Math.abs(ll);
            int all = Math.abs(ll);
            int amm = Math.abs(mm);
            if(all+amm == k && ll+mm > 0) {
              double qCRneg = (double) jP/(ll+mm);
              resonLine aLine2 = new resonLine(ll, mm, jP, qCRneg) ;
              // For l < 0, computeCoord spans the full width, so only the y ends can leave the
              // window, and the line is kept only if both stay inside.
              if((qCRneg > qLow) && (qCRneg < qHigh) && (aLine2.x1 >= qLow) && (aLine2.x2 <= qHigh ) && (aLine2.y1 >= qLow) && (aLine2.y2 <= qHigh) ) {
                 lines.add(aLine2);
              } 
            }
          }
          for (int mm = -1; mm > -1 * k; mm--) {
            // Mirror of the loop above with m negative. The slope -l/m is then positive and the
            // segment spans the full height, so the x ends decide whether it is kept.
            int ll = k - Math.abs(mm);
            int all = Math.abs(ll);
            int amm = Math.abs(mm);
            if(all+amm == k && ll+mm > 0) {
               double qCRneg = (double) jP/(ll+mm);
               resonLine aLine2 = new resonLine(ll, mm, jP, qCRneg);
               if((qCRneg > qLow) && (qCRneg < qHigh) && (aLine2.x1 >= qLow) && (aLine2.x2 <= qHigh) && (aLine2.y1 >= qLow) && (aLine2.y2 <= qHigh) ) {
                 lines.add(aLine2) ;
               }
            }
          }
      }
    }
  }

  public class resonLine {

    public int l;
    public int m;
    public int p;
    public double x1;
    public double x2;
    public double y1;
    public double y2;
    public double qCr;
    public double slope;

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
        return;
      }

      // horizontal line
      if (l == 0) {
        x1 = qLow;
        x2 = qHigh;
        y1 = qCr;
        y2 = y1;
        slope = 0;
        // vertical line
      } else if (m == 0) {
        x1 = qCr;
        x2 = x1;
        y1 = qLow;
        y2 = qHigh;
        slope = Double.NaN;
      } else {
        // tilted line; l*m > 0 gives a negative slope
        slope = -1. * (double)l/(double) m;
        double yAtXLow = qCr + slope * (qLow - qCr);
        double yAtXHigh = qCr + slope * (qHigh - qCr);
        double xAtYLow = qCr + (1. / slope) * (qLow - qCr);
        double xAtYHigh = qCr + (1. / slope) * (qHigh - qCr);
        // For a negative slope, the segment enters at the left edge unless it would lie above the
        // top there, and leaves at the bottom unless it would lie past the right edge. Example:
        // window 20.56 to 20.61, qCr 20.583 and l = m give slope -1 and run from (20.56, 20.606)
        // to (20.606, 20.56).
        if (l*m > 0) {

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

          // now the positively sloped ones
        } else {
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

  public int getNumLines() {
    return lines.size();
  }

  public double getXCoordLow(int iLine) {
    // An index past the end gives NaN. A negative index is not caught here, and Vector.elementAt
    // throws.
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).x1;
  }

  public double getXCoordHigh(int iLine) {
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).x2;
  }

  public double getYCoordLow(int iLine) {
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).y1;
  }

  public double getYCoordHigh(int iLine) {
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).y2;
  }

  public double getSlopeLine(int iLine) {
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).slope;
  }

  public double getqCrossLine(int iLine) {
    if (iLine >= lines.size())
      return Double.NaN;
    else
      return (lines.elementAt(iLine)).qCr;
  } 

  public int getPNumber(int iLine) { 
    if (iLine >= lines.size())
      return 0 ;
    else
      return (lines.elementAt(iLine)).p;
  }
  public int getLNumber(int iLine) { 
    if (iLine >= lines.size())
      return 0 ;
    else
      return (lines.elementAt(iLine)).l;
  }
  public int getMNumber(int iLine) { 
    if (iLine >= lines.size())
      return 0 ;
    else
      return (lines.elementAt(iLine)).m;
  }
  
  /**
   * Gives |l| + |m|, the order k the line was built with; for the first, diagonal entry this is 2.
   */
  public int getNNumber(int iLine) { 
    if (iLine >= lines.size())
      return 0 ;
    else
      return Math.abs((lines.elementAt(iLine)).m)+Math.abs((lines.elementAt(iLine)).l);
  }
  
  public static void main(String[] args) {
    
    ResonanceLines r1 = new ResonanceLines(13,20.56,20.61) ;
    
    int nRes = r1.getNumLines() ; 
    for(int i=0; i< nRes; i++) {
      System.out.println(" Line P-order " +r1.getPNumber(i)+"  L = "+ r1.getLNumber(i)+ 
                          " M = " + r1.getMNumber(i)+
                          " N = " + r1.getNNumber(i)+ 
                          " x1 = " + r1.getXCoordLow(i) + " y1 " + r1.getYCoordLow(i)+
                          " x2 = " + r1.getXCoordHigh(i)+ " y2 "+ r1.getYCoordHigh(i) ) ; 
    }
  }
}
