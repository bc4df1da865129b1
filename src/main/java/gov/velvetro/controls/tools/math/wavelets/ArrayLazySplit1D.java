/*
 * Keeps a signal in one double array and exposes it as interleaved even and odd samples at a given
 * split level, without moving any data. At level L, evens lie at multiples of step = 2^(L+1) and
 * odds lie halfway between them. split and merge return views of the same array one level deeper
 * or shallower; only a forced merge at level 0 allocates a new array. The Operator1D classes
 * modify the data in place through the even/odd accessors.
 */
package gov.velvetro.controls.tools.math.wavelets;

 /**
 * The simplest implementation of Split model, which works with java arrays.
 */
public class ArrayLazySplit1D implements Split1D {
    int level;
    /**
     * Spacing between consecutive evens, so odd i lies at i*step + step/2.
     */
    int step;
    double data [];

    public double[] toArray(){ return data;}

    public ArrayLazySplit1D(int n){
        level=0;
        data=new double[n];
        step=2;

    }

    public ArrayLazySplit1D(double [] data){
        level=0;
        this.data=data;
        step=2;
    }

    public ArrayLazySplit1D(double [] data, int level){
        this.level=level;
        this.data=data;
        // For example, level 1 gives step 4.
        step=  1<<(level+1);

    }

    public int numberOfElements() {
        // Number of even/odd pairs. For length 8 at level 1 this is 8/4 = 2: evens at 0 and 4,
        // odds at 2 and 6.
        return data.length/(1<<(level+1));
    }

    public double get(int i) {
        return data[i];
    }
    public void set(int i, double val) {
        data[i]=val;
    }

    public double getEven(int i) {
        return data[i*step];
    }
    public void setEven(int i, double val) {
        data[i*step]=val;
    }


    public void evenPlus(int i, double val) {
        data[i*step]+=val;
    }

    public void evenMinus(int i, double val) {
        data[i*step]-=val;
    }

    public void evenMult(int i, double val) {
        data[i*step]*=val;
    }


    public void evenDiv(int i, double val) {
        data[i*step]/=val;
    }

    public double getOdd(int i) {
        // With step 4 and i=1, (2*1+1)*4/2 = 6.
        return data[(2*i+1)*step/2];
    }

    public void setOdd(int i, double val) {
        data[(2*i+1)*step/2]=val;
    }

    public void oddPlus(int i, double val) {
        data[(2*i+1)*step/2]+=val;
    }

    public void oddMinus(int i, double val) {
        data[(2*i+1)*step/2]-=val;
    }

    public void oddMult(int i, double val) {
        data[(2*i+1)*step/2]*=val;
    }


    public void oddDiv(int i, double val) {
        data[(2*i+1)*step/2]/=val;
    }

    public int getLevel() {
        return level;
    }

    public int getTotalLength(){
        return data.length;
    }



    /**
     * Only consulted by merge at level 0.
     */
    boolean force=false;
    public boolean getForce(){ return force ;}
    public void setForce(boolean force){ this.force=force;}

    public boolean canSplit() {

        // The next level must hold at least one pair. For example, length 8 at level 1 needs 8 >=
        // 2^3, so it can split.
        return data.length>=((int)Math.pow(2, (double)(level+2)));
    }

    public Split1D split() {
        // The new view shares this array, so writes made through either view are seen by both.
        if(canSplit()) return new ArrayLazySplit1D(data,level+1);
        return null;
    }

    public boolean canMerge() {
        return level>0;
    }

    public Split1D merge() {
        if(canMerge()) return new ArrayLazySplit1D(data,level-1);
        if(force){
            // Doubles the array, putting the old data in even slots and zeros in odd slots, and
            // returns a level-1 view of it.
            double [] new_data=new double[2*data.length];
            for(int i=0;i<data.length;i++){
                new_data[2*i]=data[i];
                new_data[2*i+1]=0;
            }
            return new ArrayLazySplit1D(new_data,level+1);
        }
        return null;
    }
    public double [] evenToArray(){
        double [] r_eq=new double[data.length/step];
        for(int i=0;i<r_eq.length;i++){
            r_eq[i]=getEven(i);
        }
        return r_eq;
    }
    public double [] oddToArray(){
        double [] r_eq=new double[data.length/step];
        for(int i=0;i<r_eq.length;i++){
            r_eq[i]=getOdd(i);
        }
        return r_eq;
    }
    public double [] currentToArray(){
        // Returns the elements at every step/2 position, interleaving even and odd. For length 8
        // at level 1 that is indices 0, 2, 4, 6.
        double [] r_eq=new double[2*data.length/step];


        for(int i=0;i<r_eq.length;i++){
            r_eq[i]=(i%2==0?getEven(i/2):getOdd(i/2));
        }
        return r_eq;
    }

}
