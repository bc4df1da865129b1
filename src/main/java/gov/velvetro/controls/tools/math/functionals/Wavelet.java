/*
 * Resamples a series with wavelet steps from the wavelets package: a positive level spreads the
 * samples apart and steps down level-1 times, while a level of zero or below steps up -level
 * times. Y uses the operator built from name and power, X the "Linear" operator, so both axes go
 * through the same number of steps and stay paired.
 */
package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.math.wavelets.ArrayLazySplit1D;
import gov.velvetro.controls.tools.math.wavelets.CompositeOperator;
import gov.velvetro.controls.tools.math.wavelets.Wavelet1D;

/**
 * 1d wavelets
 */
public class Wavelet extends FunctionalAdapter {
    /**
     * level picks the branch and the step count; power and name are handed to
     * CompositeOperator.generate for Y.
     */
    int level = 1;
    int power = -1;
    String name = "BSpline";

    public Wavelet() {
    }

    public Wavelet(int level) {
        this.level = level;
    }

    public Wavelet(String name, int level) {
        this.level = level;
        this.name = name;
    }

    public Wavelet(String name, int level, int power) {
        this.level = level;
        this.name = name;
        this.power = power;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Transformation for Spectral Data
     *
     * @param data data to transformedy, i.e. y = f(x)
     */
    @Override
    public void transform(Basic1DData data) {
        double[] newX, newY;
        if (level > 0) {
            if (level < 1) {//Fake LEVEL
                return;
            }
            int mul = 1;
            // mul = 2^(level-1); level 3 gives 4, so 10 points become 40-slot arrays with samples
            // at 0, 4, ..., 36 and zeros between.
            mul <<= level - 1;
            newX = new double[data.data[0].length * mul];
            newY = new double[data.data[1].length * mul];
            for (int i = 0; i < newY.length; i++) {
                newX[0] = 0;
                newY[0] = 0;
            }
            for (int i = 0; i < data.xData.length; i++) {
                newY[i * mul] = data.data[1][i];
                newX[i * mul] = data.data[0][i];
            }
            ArrayLazySplit1D split = new ArrayLazySplit1D(newY, level - 2);
            Wavelet1D ff = new Wavelet1D(split, CompositeOperator.generate(name, power));

            for (int i = 0; i < level - 1; i++) {
                ff.stepDown();
            }
            double[] res = ff.getSplit().toArray();
            data.yData = data.data[1] = res;

            // The same Wavelet1D is reused for X with a new split and the Linear operator,
            // stepping down the same number of times.
            ff.setSplit(new ArrayLazySplit1D(newX, level - 2));
            ff.setOperator(CompositeOperator.generate("Linear"));
            for (int i = 0; i < level - 1; i++) {
                ff.stepDown();
            }
            res = ff.getSplit().toArray();
            data.xData = data.data[0] = res;

        } else {
            // Level zero runs no steps and reads the current split back; level -2 runs stepUp
            // twice on each axis.
            Wavelet1D ff = new Wavelet1D(new ArrayLazySplit1D(data.yData, 0), CompositeOperator.generate(name, power));
            for (int i = level; i < 0; i++) {
                ff.stepUp();
            }
            data.data[1] = data.yData = ff.getSplit().currentToArray();
            ff = new Wavelet1D(new ArrayLazySplit1D(data.xData, 0), CompositeOperator.generate("Linear"));
            for (int i = level; i < 0; i++) {
                ff.stepUp();
            }
            data.data[0] = data.xData = ff.getSplit().currentToArray();
        }
        if (getNext() != null) {
            getNext().transform(data);
        }
    }
}
