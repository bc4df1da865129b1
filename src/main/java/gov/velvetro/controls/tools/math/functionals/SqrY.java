/*
 * Squares every Y value in place, labels the data "Sqr Y" and forwards it; the loop runs over the
 * X length.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 *  Squares transform on Y argument
 */
public class SqrY extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        data.description = "Sqr Y";
        for (int i = 0; i < data.data[0].length; i++) {
            data.data[1][i] = data.data[1][i]*data.data[1][i];
        }

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Sqr(Y)";
    }
}
