/*
 * Swaps each X value with its Y value in place and forwards the data; the array objects and the
 * units stay where they were, only their contents change.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Swaps X and Y values
 */
public class xToY extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        data.description = "Change X and Y";
        for (int i = 0; i < data.data[0].length; i++) {
            double temp = data.data[0][i];
            data.data[0][i] = data.data[1][i];
            data.data[1][i] = temp;
        }

        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Change X and Y";
    }
}
