/*
 * Replaces the series with its central-difference derivative, two points shorter than the input,
 * and forwards it to the next functional.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 *  Numerical differentiation
 */
public class NumericalDifferentiation extends FunctionalAdapter {
    public NumericalDifferentiation() {
    }

    /**
     * Transformation for Spectral Data
     *
     * @param data data to transformedy, i.e. y = f(x)
     */
    @Override
    public void transform(Basic1DData data) {
        double[] newX = new double[data.xData.length - 2];
        double[] newY = new double[data.yData.length - 2];
        for (int i = 0; i < newX.length; i++) {
            newX[i] = data.xData[i + 1];
            // Slope across the two neighbours, placed at the middle X; x 0,1,2 with y 0,1,4 gives
            // one point, x 1 and y 2.
            newY[i] = (data.yData[i + 2] - data.yData[i]) / (data.xData[i + 2] - data.xData[i]);
        }
        data.data[0] = newX;
        data.xData = newX;
        data.data[1] = newY;
        data.yData = newY;
        // Units become Y/X only when both are known.
        if (data.unitsY != null && data.unitsX != null) {
            data.unitsY = data.unitsY + "/" + data.unitsX;
        }
        if (next != null) {
            next.transform(data);
        }
    }

    @Override
    public String toString() {
        return "Numerical differentiation";
    }

}
