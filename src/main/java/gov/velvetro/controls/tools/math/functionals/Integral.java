/*
 * Replaces Y with its running trapezoid integral over X, in place, for both a Basic1DData and an
 * interleaved x,y array, then hands the data to the next functional if one is set.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Naive integral
 */
public class Integral extends FunctionalAdapter {
    @Override
    public void transform(Basic1DData data) {
        double sum = 0;
        for (int i = 1; i < data.data[1].length; i++) {
            // 0.0005 is the trapezoid's 1/2 times a 0.001 scale on the X step; x 0→1000 with y 2
            // and 2 adds 4*0.0005*1000 = 2.
            sum += (data.data[1][i] + data.data[1][i - 1]) * 0.0005 * (data.data[0][i] - data.data[0][i - 1]);
            data.data[1][i-1] = sum;
        }
        // Each sum was stored one slot early; shifting right makes y[i] the integral up to x[i]
        // and leaves y[0] at zero.
        for (int i = data.data[1].length-1;i>0;i--){
            data.data[1][i] = data.data[1][i-1];
        }
        data.data[1][0] = 0;
        data.unitsY = data.unitsY + "*sec";
        if (getNext() != null) {
            getNext().transform(data);
        }
    }

    @Override
    public double[] transform(double[] data) {
        double sum = 0;
        for (int i = 2; i < data.length; i += 2) {
            // Same rule on pairs: data[i] is x and data[i+1] is y.
            sum += (data[i + 1] + data[i - 1]) * 0.0005 * (data[i] - data[i - 2]);
            data[i - 1] = sum;
        }
        for (int i = data.length-2; i>0; i-=2){
            data[i+1] = data[i-1];
        }
        data[1] = 0;
        return getNext()!=null?getNext().transform(data):data;
    }

    @Override
    public String getYUnits(String unitsY) {
        return unitsY+"*sec";
    }

    @Override
    public String toString() {
        return "Naive Integral (sum)";
    }
}
