/*
 * Power regression fixed at exponent 5: y = b0 + b1*x^5.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class Pow5Regression extends PowRegression{

    public Pow5Regression(){
        super(5);
    }
}
