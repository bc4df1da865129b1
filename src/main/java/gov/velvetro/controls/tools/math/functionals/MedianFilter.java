/*
 * Smooths Y by replacing each point with the mean of its neighbours inside a centred window,
 * leaving X alone, then passes the data on.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * MedianFilter for 1D data, i.e. Y = Y(X)
 */

public class MedianFilter extends FunctionalAdapter {
    public int winSize = 3;

    public MedianFilter(int winSize) {
        this.winSize = winSize;
    }

    /**
     * Transformation for Spectral Data
     *
     * @param data data to transformed
     */
    @Override
    public void transform(Basic1DData data) {
        // A window of zero skips smoothing but still forwards the data.
        if (winSize != 0) {
            double[] smoothData = new double[data.yData.length];
            double count;
            double summ;
            // An even window grows by one so it can be centred, and the change is kept in the
            // field.
            if (winSize % 2 == 0) {
                winSize++;
            }
            for (int i = 0; i < smoothData.length; i++) {
                count = 0;
                summ = 0;
                for (int j = -winSize / 2; j <= winSize / 2; j++) {
                    // Near the ends the window is clipped and count shrinks, so with window 3 the
                    // first point becomes the mean of y0 and y1.
                    if ((i + j >= 0) && (i + j < smoothData.length)) {
                        count++;
                        summ += data.yData[i + j];
                    }
                }
                smoothData[i] = summ / count;
            }
            // Both references get the new array so data[1] and yData stay the same object.
            data.data[1] = smoothData;
            data.yData = smoothData;
        }
        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public String toString() {
        return "Median filter, window size->" + winSize;
    }

}
