/*
 * Runs a one-dimensional wavelet transform level by level and draws the current coefficients on a
 * Swing panel. The data and op fields are the shared state for every step: stepUp applies the
 * operator's direct step and then splits the data if it can, and stepDown applies the inverse step
 * and then merges if it can. direct and inverse repeat these steps down to the last level, and the
 * show methods run the same loops with a repaint and a pause after each step so a panel can
 * animate them. Both fields must be set before any step or paint runs.
 */
package gov.velvetro.controls.tools.math.wavelets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class Wavelet1D {

   /**
    * The current level, which stepUp and stepDown replace with the result of split() or merge(),
    * so callers must read it again through getSplit after each step.
    */
   Split1D data;
   Operator1D op;

 public Wavelet1D () { data = null;op = null;}

 public Wavelet1D ( Split1D data, Operator1D op) { this.data = data; this.op = op; }

 public void setSplit (Split1D data)    { this.data = data; }
 public Split1D getSplit ()             { return this.data; }

 public void setOperator (Operator1D op)    { this.op = op; }
 public Operator1D getOperator ()           { return this.op; }



 /**
  * The operator always works on the current level, but the level is replaced only while canSplit
  * holds; at the last level the operator runs and data stays as it is.
  */
 public void stepUp() {
        op.direct(data);
        if ( data.canSplit())  data = data.split();
 }

 public void stepDown() {
        op.inverse(data);
        if ( data.canMerge())  data = data.merge();
 }

 /**
  * The loop stops once the level reached cannot split, and the stepUp after it applies the
  * operator at that final level. For example, if canSplit is true for two levels and then false,
  * the operator runs three times and the data splits twice.
  */
 public void direct() {
        for(;;) {
                stepUp();
                if (!data.canSplit()) break;
        }
        stepUp();
 }

 /**
  * Mirrors direct: the loop ends at the first level that cannot merge, and one more stepDown
  * applies the inverse there.
  */
 public void inverse() {
        for(;;) {
                stepDown();
                if (!data.canMerge()) break;
        }
        stepDown();
 }

/**
 * Draws the even and odd values interleaved as one polyline, with even i at x = 2i*dt and odd i at
 * x = (2i+1)*dt, inside a 10-pixel margin; min maps to the bottom margin and max to the top
 * margin.
 */
public void paintMyself(JPanel Panel, Graphics g) {

Rectangle b = Panel.getBounds();
 double max = data.getEven(0), min = data.getEven(0);
 for(int i = 0; i < data.numberOfElements(); i++){
        if ( max < data.getEven(i) ) max = data.getEven(i);
        if ( max < data.getOdd(i) ) max = data.getOdd(i);
        if ( min > data.getEven(i) ) min = data.getEven(i);
        if ( min > data.getOdd(i) ) min = data.getOdd(i);
 }
 // Each element gives two points, so dt is half the width available per element; with a width of
 // 684 and 32 elements, dt = 664*0.5/32 = 10.375 pixels.
 double dt = (b.width-20)*0.5/data.numberOfElements();
 double dx = (b.height-20)/(max-min);
 g.setColor(Color.black);
 // The bounds rectangle is reused as the plot origin: y is the baseline 10 pixels above the
 // bottom, x is the left margin.
 b.y = b.height - 10; b.x = 10;
 for(int i = 0; i < data.numberOfElements(); i++) {
   int x1 = b.x+(int) Math.round(dt*2*i);
   int x2 = b.x+(int) Math.round(dt*(2*i+1));
   g.drawLine(x1, b.y - (int) Math.round((data.getEven(i)-min) * dx),
                      x2, b.y - (int) Math.round((data.getOdd (i)-min) * dx));
   // Joins odd i to even i+1 so the curve is continuous; the last element has no successor, so it
   // is skipped.
   if (i != data.numberOfElements()-1) {
     int x3 = b.x+(int) Math.round(dt*(2*i+1));
     int x4 = b.x+(int) Math.round(dt*(2*(i+1)));
     g.drawLine(x3, b.y - (int) Math.round((data.getOdd (i)  -min) * dx),
                        x4, b.y - (int) Math.round((data.getEven (i+1)-min) * dx));
   }
 }
 g.setColor(Color.red);
 // b.x-10 is 0, so the red marker is a vertical line at half the panel width.
 g.drawLine(b.x-10+b.width/2,0,b.x-10+b.width/2,b.y+10);
}


 /**
  * Keeps a copy of a, runs the full forward and inverse transforms on a split built from a, and
  * prints the largest absolute difference between a and that copy.
  */
 public void test(double a[],String nam) {
  double b[] = new double[a.length];
  for(int i=0; i<a.length;i++) b[i] = a[i];
  setSplit(new ArrayLazySplit1D(a));
  direct();
  inverse();
  double error = 0.;
  for(int i=0; i<a.length;i++) {
    double err = Math.abs(a[i]-b[i]);
    if (err > error) error = err;
  }
  System.out.println("TEST " + nam + " - error is " + error);
 }

 /**
  * When false, myDelay does nothing, so the show methods run without repaints or pauses.
  */
 boolean need_delay = true;
 public void setNeedDelay (boolean t ) { need_delay = t;}
 public boolean getNeedDelay () {return need_delay;}

 /**
  * Asks for a repaint, prints the label, and sleeps 250 ms; any exception from the sleep is
  * ignored.
  */
 void myDelay (JPanel Panel, String t) {
   if ( need_delay ) {
     Panel.repaint();
     System.out.println (t);
     try { Thread.currentThread().sleep(250);} catch (Exception e) {}
   }
 }


/**
 * Takes a snapshot of every value before transforming, prints the mean after each level, goes up
 * to the last level and back down, then prints the largest deviation from the snapshot.
 */
public void showTest(JPanel Panel) {
 String txt = op.toString();

 System.out.println("Testing \n" + op.description());
 double b[] = new double[data.getTotalLength()];
 for(int i=0;i<data.getTotalLength();i++) b[i] = data.get(i);
 double r = 0.;
 for(int i=0;i<data.numberOfElements(); i++) {
   r += data.getEven(i) + data.getOdd(i);
 }
 System.out.println("average is " + 0.5*r/data.numberOfElements()
                     + " n is " + data.numberOfElements()*2);
 myDelay(Panel,"");
 // s is read again from getSplit on each pass because stepUp replaces data; the stepUp after the
 // loop transforms the level that cannot split, as in direct.
 for(Split1D s = getSplit();s.canSplit();s=getSplit()) {
 stepUp();
 r = 0.;
 for(int i=0;i<data.numberOfElements(); i++) {
   r += data.getEven(i) + data.getOdd(i);
 }
 System.out.println("average is " + 0.5*r/data.numberOfElements()
                         + " n is " + data.numberOfElements()*2);
 myDelay(Panel,txt + " Step Up ...");
 }
 stepUp();
 myDelay(Panel,"Last" + txt + " Step Up ...");
 r = 0.;
 for(int i=0;i<data.numberOfElements(); i++) {
   r += data.getEven(i) + data.getOdd(i);
 }
 System.out.println("average is " + 0.5*r/data.numberOfElements()
                         + " n is " + data.numberOfElements());



 // On the way down only the even values are averaged.
 for(Split1D s = getSplit();s.canMerge();s=getSplit()) {
 stepDown();
 r = 0;
 for(int i=0;i<data.numberOfElements(); i++) {
   r += data.getEven(i);
 }
 System.out.println("average is " + r/data.numberOfElements()
                         + " n is " + data.numberOfElements());
 myDelay(Panel,txt + " Step Down ...");
 }
 Panel.repaint();
 stepDown();
 r = 0.;
 for(int i=0;i<data.numberOfElements(); i++)
          r += data.getEven(i);
 System.out.println("average is " + r/data.numberOfElements()
                  + " n is " + data.numberOfElements());
 myDelay(Panel,txt + " Step Down ...");
 double error = 0.;
 for(int i=0; i<data.getTotalLength();i++) {
   double err = Math.abs(data.get(i) - b[i]);
   if (err > error) error = err;
 }
 System.out.println("TEST " + txt + " - error is " + error);
}


 /**
  * Builds an all-zero array of 32*2*2^l values (2048 for l = 5), sets one odd coefficient at
  * element 16, and runs the inverse steps so the picture shows the function that coefficient
  * produces.
  */
 public void showBasicW(int l, JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   data.setOdd(16, 1.);
   System.out.println("Mother Wavelet \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }

 public void showLeftBasicW(int l, int n,  JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   data.setOdd(n, 1.);
   System.out.println("Left Mother Wavelet \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }

 public void showRightBasicW(int l,  int n, JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   // The index is mirrored, so n = 0 marks element 31 and counting starts from the right end.
   data.setOdd(31-n, 1.);
   System.out.println("Right Mother Wavelet \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }

 public void showBasicF(int l, JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   // The scaling variants mark an even coefficient instead of an odd one.
   data.setEven(16, 1.);
   System.out.println("Scaling Function \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }

 public void showLeftBasicF(int l, int n, JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   data.setEven(n, 1.);
   System.out.println("Left Scaling Function \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }
 public void showRightBasicF(int l, int n, JPanel Panel) {
   getSplit();

   double b[] = new double[32*2*(1<<l)];
   setSplit(new ArrayLazySplit1D(b,l));
   data.setEven(31-n, 1.);
   System.out.println("Right Scaling Function \n" + op.description());
   _showBasicF(op.toString(),Panel);
 }

 /**
  * Prints the mean of the even values, steps down through every level with a pause after each,
  * then prints the sum of all values as the integral and half that sum per element as the mean.
  */
 public void _showBasicF(String txt, JPanel Panel) {
 double r = 0.;

 for(int i=0;i<data.numberOfElements(); i++) r += data.getEven(i);
 System.out.println("average of "+txt+" is " + r/data.numberOfElements());
 myDelay(Panel,"");
 for(Split1D s = getSplit();s.canMerge();s=getSplit()) {
 stepDown();
 myDelay(Panel,txt + " Step Down ...");
 }
 stepDown();
 myDelay(Panel,"Last "+txt + " Step Down ...");
 r = 0;
 for(int i=0;i<data.numberOfElements(); i++)
    r += data.getEven(i)+ data.getOdd(i);
 System.out.println("Wavelet basic function "+txt);
 System.out.println("integral is " + r );
 System.out.println("average of "+txt+" is " + 0.5*r/data.numberOfElements());
 Panel.repaint();
 }

 public static void main(String argv[]) {
 // Fills 4096 samples of a ramp weighted by a sine and builds a transformer with no operator
 // before exiting.
 double b[] = new double[64*64];
 for(int i=0; i<b.length; i++)
                b[i] = i*Math.sin(i*Math.PI/1024.);
 Wavelet1D w = new Wavelet1D(new ArrayLazySplit1D(b),null);
 System.exit(0);
 }
}
