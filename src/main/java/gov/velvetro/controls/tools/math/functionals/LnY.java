/*
 * Replaces every Y value with its natural logarithm in place, labels the data "Ln Y" and forwards
 * it down the chain.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Natural logarithm transform on Y argument
 */
public class LnY extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        data.description = "Ln Y";
        // The loop is bounded by the X array length; zero gives -Infinity, negatives NaN.
        for (int i = 0; i < data.data[0].length; i++) {
            data.data[1][i] = Math.log(data.data[1][i]);

        }

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Ln(Y)";
    }
}
