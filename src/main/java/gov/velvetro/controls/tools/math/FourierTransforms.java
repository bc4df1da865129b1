package gov.velvetro.controls.tools.math;

/**
 * Discrete Fourier transforms of real data, in place.
 */
public class FourierTransforms {

    /**
     * Real discrete Fourier transform of the first n values of a, in place; n must be a power of 2.
     * <p>
     * isgn &gt;= 0 (forward): with R[k] = sum over j of a[j]*cos(2*pi*j*k/n) and I[k] = sum over j of
     * a[j]*sin(2*pi*j*k/n), the result is a[0] = R[0], a[1] = R[n/2], and a[2*k] = R[k],
     * a[2*k+1] = I[k] for 0 &lt; k &lt; n/2.
     * <p>
     * isgn &lt; 0 (backward): from that layout, a[j] becomes (R[0] + R[n/2]*cos(pi*j))/2 plus the sum
     * over 0 &lt; k &lt; n/2 of R[k]*cos(2*pi*j*k/n) + I[k]*sin(2*pi*j*k/n), so a forward transform
     * then a backward one gives the data multiplied by n/2.
     *
     * @param n    the number of values transformed
     * @param isgn the direction: 1 forward, -1 backward
     * @param a    the data, at least n long
     */
    public static void rdft(int n, int isgn, double[] a) {
        if (n < 2) {
            return;
        }
        if ((n & (n - 1)) != 0) {
            throw new IllegalArgumentException("rdft: n = " + n + " is not a power of 2");
        }
        double[] re = new double[n];
        double[] im = new double[n];
        if (isgn >= 0) {
            System.arraycopy(a, 0, re, 0, n);
            fft(re, im);
            a[0] = re[0];
            a[1] = re[n / 2];
            for (int k = 1; k < n / 2; k++) {
                a[2 * k] = re[k];
                a[2 * k + 1] = im[k];
            }
        } else {
            // The Hermitian spectrum whose half transform gives the data back.
            re[0] = a[0];
            re[n / 2] = a[1];
            for (int k = 1; k < n / 2; k++) {
                re[k] = a[2 * k];
                im[k] = -a[2 * k + 1];
                re[n - k] = a[2 * k];
                im[n - k] = a[2 * k + 1];
            }
            fft(re, im);
            for (int j = 0; j < n; j++) {
                a[j] = 0.5 * re[j];
            }
        }
    }

    /**
     * Complex transform X[k] = sum over j of x[j]*exp(+2*pi*i*j*k/n), in place; the length is a
     * power of 2.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        // bit reversal permutation
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double ang = 2 * Math.PI / len;
            double wr = Math.cos(ang);
            double wi = Math.sin(ang);
            for (int i = 0; i < n; i += len) {
                double cr = 1.0;
                double ci = 0.0;
                for (int j = 0; j < len / 2; j++) {
                    int p = i + j;
                    int q = p + len / 2;
                    double tr = re[q] * cr - im[q] * ci;
                    double ti = re[q] * ci + im[q] * cr;
                    re[q] = re[p] - tr;
                    im[q] = im[p] - ti;
                    re[p] += tr;
                    im[p] += ti;
                    double ncr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = ncr;
                }
            }
        }
    }
}
