/*
 * Scales even 0 by 5/8 in direct and by 1.6 = 8/5 in inverse, so each undoes the other. Views with
 * fewer than 5 pairs are left unchanged.
 */
package gov.velvetro.controls.tools.math.wavelets;

class BSpline_Boundary implements Operator1D{
    public String toString(){ return "BSpline Boundary scaler ...";}
    public String description(){
        return "even(0) *= 5/8 ";
    }

    public void direct(Split1D array) {
        if(array.numberOfElements()<5) return;
        array.evenMult(0,.625);
    }

    public void inverse(Split1D array) {
        if(array.numberOfElements()<5) return;
        array.evenMult(0,1.6);
    }
}
