package gov.velvetro.controls.tools.math.functionals;

/**
 * Simpson integral
 */
public class SimpsonIntegral extends FunctionalAdapter {
    public SimpsonIntegral() {
    }

    /**
     * Transformation for Spectral Data
     *
     * @param data data to transformedy, i.e. y = f(x)
     */
    @Override
    public void transform(Basic1DData data) {
        // Simpson's rule over overlapping triples, giving a running sum. The output is two points
        // shorter and starts at x[2].
        double[] newX = new double[data.xData.length - 2];
        double[] newY = new double[data.yData.length - 2];
        double sum = 0.0;
        for (int i = 0; i < newX.length; i++) {
            newX[i] = data.xData[i + 2];
            // Weights 1,4,1 over the span x[i]..x[i+2] treat y[i+1] as the midpoint, which assumes
            // even spacing.
            // After the first window, only the last sub-interval x[i+1]..x[i+2] of the parabola is added,
            // so no stretch is counted twice.
            if (i == 0) {
                sum += (data.yData[i] + 4 * data.yData[i + 1] + data.yData[i + 2]) * (data.xData[i + 2] - data.xData[i]) / 6;
            } else {
                sum += (-data.yData[i] + 8 * data.yData[i + 1] + 5 * data.yData[i + 2]) * (data.xData[i + 2] - data.xData[i]) / 24;
            }
            newY[i] = sum;
        }
        data.data[0] = newX;
        data.xData = newX;
        data.data[1] = newY;
        data.yData = newY;
        // Units are combined only when both are known.
        if (data.unitsY != null && data.unitsX != null) {
            data.unitsY = data.unitsY + "*" + data.unitsX;
        }
        if (next != null) {
            next.transform(data);
        }
    }

    @Override
    public String toString() {
        return "Simpson Integral";
    }

}
