/*
 * Power regression with exponent 0.5, fitting y = b0 + b1*sqrt(x).
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

public class SqrtRegression extends PowRegression{

    public SqrtRegression(){
        super(.5);
    }

    public String toString(){return "SQRRegression";}
}
