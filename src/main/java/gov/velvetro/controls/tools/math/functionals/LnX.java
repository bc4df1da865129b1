/*
 * Replaces every X value with its natural logarithm in place, labels the data "Ln X" and passes it
 * to the next functional.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Natural logarithm transform on X argument
 */
public class LnX extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        data.description = "Ln X";
        for (int i = 0; i < data.data[0].length; i++) {
            // Math.log gives -Infinity for zero and NaN for a negative X.
            data.data[0][i] = Math.log(data.data[0][i]);
        }

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Ln(X)";
    }
}
