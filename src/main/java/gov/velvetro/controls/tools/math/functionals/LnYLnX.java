/*
 * Takes the natural logarithm of both X and Y in place, so a power law becomes a straight line,
 * then forwards the data.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 *  Natural logarithms transform on data
 */
public class LnYLnX extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        data.description = "Ln X";
        // Both arrays are indexed by X's length; zero or negative values become -Infinity or NaN.
        for (int i = 0; i < data.data[0].length; i++) {
            data.data[0][i] = Math.log(data.data[0][i]);
            data.data[1][i] = Math.log(data.data[1][i]);
        }

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Ln(X);Ln(Y)";
    }
}
