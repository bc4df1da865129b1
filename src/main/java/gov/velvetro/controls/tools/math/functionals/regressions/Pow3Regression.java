/*
 * Power regression fixed at exponent 3: y = b0 + b1*x^3.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class Pow3Regression extends PowRegression{

    public Pow3Regression(){
        super(3);
    }
}
