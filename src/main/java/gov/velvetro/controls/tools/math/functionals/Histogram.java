package gov.velvetro.controls.tools.math.functionals;

import java.util.Arrays;

/**
 *
 * <p>Title: Histogram</p>
 *
 **/
public class Histogram extends FunctionalAdapter {
  /**
   * Bin 0 counts underflow and the last bin overflow, leaving nBins-2 inner bins of width binSize.
   * When left equals right, transform centres the range on the data.
   */
  double
    binSize=1.0,
    left=0.0,
    right=0.0;
  int nBins=50;

  boolean persistent=true;

  /**
   * set persistent
   * @param persistent boolean
   */
  public void setPersistent(boolean persistent){ this.persistent=persistent; }

  /**
   * @return persistent boolean
   */
  public boolean isPersistent(){ return persistent; }

  /**
   * @return persistent boolean
   */
  public boolean getPersistent(){ return persistent; }

  /**
   * @return int nBins
   */
  public int getNOfBins() {
    return nBins;
  }

  /**
   * set nBins
   * @param nBins int
   */
  public void setNOfBins(int nBins) {
    this.nBins = nBins;
  }

  /**
   * get bin size
   * @return double
   */
  public double getBinSize() {
    return binSize;
  }

  /**
   * set bin size
   * @param binSize double
   */
  public void setBinSize(double binSize) {
    this.binSize = binSize;
  }

  /**
   * get left
   * @return double
   */
  public double getLeft() {
    return left;
  }
  /**
   * set left
   * @param left double
   */
  public void setLeft(double left) {
    this.left = left;
  }

  /**
   * get right
   * @return double
   */
  public double getRight() {
    return right;
  }
  /**set right
   * @param right double
   */
  public void setRight(double right) {
    this.right = right;
  }



  /**
   * Histogram
   */
  public Histogram() {
    super();
  }
  /**
   * Histogram
   * @param nBins int
   * @param left double
   * @param right double
   */
  public Histogram(int nBins, double left, double right) {
    super();
    // Arguments that fail the check leave the defaults of 50 bins, width 1 and left equal to
    // right.
    if(left<right && nBins>2){
      this.left = left;
      this.right = right;
      this.nBins = nBins;
      // Two bins are kept for underflow and overflow: 12 bins over 0..10 give a width of 1.
      binSize = (right - left) / (this.nBins - 2);
    }
  }

  /**
   * Histogram
   * @param nBins int
   * @param binSize double
   */
  public Histogram(int nBins, double binSize) {
    super();
    // left and right stay 0, so each transform centres the range on the data.
    if(nBins>2){
      right=0.0;
      left = 0.0;
      this.nBins = nBins;
      this.binSize=binSize;
    }
  }

  /**
   * Histogram
   * @param binSize double
   * @param left double
   * @param right double
   */
  public Histogram(double binSize,double left, double right) {
    super();
    if(left<right){
      this.left = left;
      this.right = right;
      this.binSize=binSize;
      // ceil applies to the width before the division: a width of 9.5 with binSize 2 gives
      // round(10/2)+2 = 7 bins.
      nBins = (int)Math.round(Math.ceil(right-left)/this.binSize)+2;
    }
  }

 /**
  * apply functional
  * @param data Basic1DData, input/output
  */
 public void transform(Basic1DData data){

   double left1=left;
   double right1=right;
   // find best left and right
   if (left==right) {
     double mean=0.0;
     for (int i=0; i<data.yData.length; i++)
       mean+=data.yData[i];
     // The centre is the mean of the Y values. The range then spans nBins/2-1 widths on each
     // side, which is 24 for 50 bins.
     mean/=Math.max(1, data.yData.length);

     left1 = mean-binSize*(nBins/2-1);
     right1 = mean+binSize*(nBins/2-1);
   }

   int[] bins=new int[nBins];
   for (int i=0; i<bins.length; i++) bins[i]=0;

   // This is bins per unit, so value v lands in bin floor(mBinSize*(v-left1))+1. v equal to right1
   // maps to the last index.
   double mBinSize=(nBins-2)/(right1-left1);

   for (int i=0; i<data.yData.length; i++)
     if (data.yData[i]<left1) bins[0]++;
     else if(data.yData[i]>right1) bins[bins.length-1]++;
     else bins[(int)Math.floor(mBinSize*(data.yData[i]-left1))+1]++;


   // Each bin becomes two points at its left and right edge with the same count, drawing a step
   // outline. Bin 0 starts one width below left1.
   double[] nx=new double[nBins*2];
   double[] ny=new double[nBins*2];

   for (int i=0; i<nBins; i++){
     nx[i*2]=left1+binSize*(i-1);
     nx[i*2+1]=left1+binSize*(i);

     ny[i*2]=bins[i];
     ny[i*2+1]=bins[i];
   }

   // X takes the former Y units and Y becomes counts.
   data.unitsX = data.unitsY;
   data.unitsY="counts";

   data.data[0]=nx;
   data.data[1]=ny;

   data.xData=nx;
   data.yData=ny;

   if(getNext()!=null) getNext().transform(data);
 }

 /**
  * pers keeps counts between calls when persistent. It is sized from nBins and reallocated, with count
  * reset, when nBins changes. count is the total number of points seen.
  */
 double[] pers=null;
 double count=0.0;

 /**
  * apply functional
  * @param array double[], input/output
  * @return double[]
  */
 public double[] transform(double[] array) {

   double left1=left;
   double right1=right;

   if (pers==null || pers.length!=nBins*2) {
     pers=new double[nBins*2];
     count=0.0;
     Arrays.fill(pers, 0.0);
   }
   double[] bins=pers;
   // When not persistent, every call starts from zero counts.
   if (!persistent) Arrays.fill(bins, 0.0);

   // find best left and right
   if (left==right) {
     double mean=0.0;
     int n=0;
     for (int i=1; i<array.length; i+=2){
       // NaN and infinite Y values are left out of both the centre and the counts.
       if (Double.isNaN(array[i]) || Double.isInfinite(array[i])) continue;
       mean+=array[i];
       n++;
     }
     mean/=Math.max(1, n);

     left1 = mean-binSize*(nBins/2-1);
     right1 = mean+binSize*(nBins/2-1);
   }

   double mBinSize=1/binSize;

   for (int i=1; i<array.length; i+=2){
     if (Double.isNaN(array[i]) || Double.isInfinite(array[i])) continue;
     if (array[i]<left1) bins[1]++;
     else if (array[i] >= right1) bins[bins.length - 1]++;
     else bins[3 + 2 * (int) ((array[i] - left1) * mBinSize)]++;
   }

   double mult;
   // Not persistent: the scale is 1 over the points in this call, 2/length. Persistent: counts are
   // divided by all points seen so far, so two calls of 10 points give 1/20.
   if (!persistent) mult=2.0/array.length;
   else {
     count+=0.5*array.length;
     mult=1.0/count;
   }

   double[] ret=new double[nBins*2];
   // Scaling is applied to a copy, so the stored counts stay raw for later calls.
   System.arraycopy(pers, 0, ret, 0, ret.length);

   for (int i=0; i<ret.length; i+=2){
     ret[i]=left1+(i/2-1)*binSize;
     ret[i+1]*=mult;
   }
   return ret;

 }

 /**
  * @return String Histogramm
  */
 public String toString(){
    return "Histogramm ("+left+", "+right+"), bin size="+binSize;
 }
}
