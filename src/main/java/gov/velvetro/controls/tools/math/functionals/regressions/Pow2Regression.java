/*
 * Power regression fixed at exponent 2: y = b0 + b1*x^2.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class Pow2Regression extends PowRegression{

    public Pow2Regression(){
        super(2);
    }
}
