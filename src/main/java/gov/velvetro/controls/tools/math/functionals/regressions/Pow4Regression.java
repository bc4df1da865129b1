/*
 * Power regression fixed at exponent 4: y = b0 + b1*x^4.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class Pow4Regression extends PowRegression{

    public Pow4Regression(){
        super(4);
    }
}
