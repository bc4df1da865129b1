/*
 * Base for regressions that keep their fitted coefficients in the public coeff array, which stays
 * null until a subclass allocates it or setCoeff is called. It also formats the name and
 * coefficients for display.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.FunctionalAdapter;

public abstract class RegressionAdapter extends FunctionalAdapter implements RegressionInterface{
    public double[] coeff=null;

    public double [] getCoeff(){
        return coeff;
    }

    public void setCoeff(double [] coeff){
        this.coeff=coeff;
    }

    abstract public double calculate(double x);

    public String getName(){return "RegressionInterface not implemented for class "+getClass().getName();}
    public String getStrCoeff() {
        if(coeff==null) return "no coefficients defined!";
        // For coeff {1.0, 2.0} this builds "c0=1.0 c1=2.0 ", including a trailing space.
        String str="";
        for(int i=0;i<coeff.length;i++){
            str+="c"+i+"="+coeff[i]+" ";
        }
        return str;
    }
    public String getCoefficients() {
        return getName()+"\n"+getStrCoeff();
    }

    public String toString(){return getName();}
}
