/*
 * Update step paired with an InterpolatedPredict of the same N: each even gains a weighted sum of
 * nearby odds. The constructor builds a predict operator and derives the tables from it. koeff is
 * half the predict weights, while left_bound and right_bound hold, for each of the first and last
 * N evens, half of column i of each predict boundary row. direct and inverse first apply those
 * boundary rows, then the interior weights. Signals of N elements or fewer are left unchanged.
 */
package gov.velvetro.controls.tools.math.wavelets;

import java.util.ArrayList;

public class InterpolatedUpdate implements Operator1D
    {
    int N;
    double koeff[];
    ArrayList left_bound = new ArrayList();
    ArrayList right_bound = new ArrayList();
    double right_mult[];
    double left_mult[];
    static void fill_q(int N, int ii, double q[][])
        {
        for (int i = 0; i < N; i++)
            for (int j = 0; j < N; j++)
                q[i][j] = (j == 0) ? ((i == ii) ? 1.0 : 0.0) : 0.0;
        }

    public String toString()
        {
            return "Interpolated Update " + N;
        }
    public String description()
        {
        return "\nodd(i)-= Sum(koeff(j)*even(i-(N-1)/2+j), j=0..N)\n" +
            "Koeff are calculated by Neville's algoritm with input " +
            "Q[k][0] = k==j?1:0 \n" +
            "Boundaries are processed correctly.";
        }

    public InterpolatedUpdate(int N)
        {
        this.N = N;
        koeff = new double[N];

        InterpolatedPredict dd = new InterpolatedPredict(N);
        int i, j;
        for (i = 0; i < N; i++)
            koeff[i] = 0.5*dd.koeff[i];
        left_mult = new double[N];
        for (i = 0; i < N; i++)
            {
            left_mult[i] = 1.0;
            for (j = 0; j < N/2-1; j++)
                    {
                    double ll[] = (double[])dd.left_bound.get(j);
                    left_mult[i] += ll[i];
                    }
            for (j = 0; j <= i; j++)
                left_mult[i] += dd.koeff[j];
            left_mult[i] = 2.0 / left_mult[i];                
            }
        // Transposes and halves the predict left table, so row i gives, for each of the first
        // N/2-1 odds, its weight on even i.
        for (i = 0; i < N; i++)
            {
            double ll[] = new double[N/2-1];
            for (j = 0; j < N/2-1; j++)
                {
                double qq[] = (double[])dd.left_bound.get(j);
                ll[j] = 0.5*qq[i];
                }
            left_bound.add(ll);
            }
        right_mult = new double[N];
        for (i = 0; i < N; i++)
            {
            right_mult[i] = 1.0;
            for (j = i; j < N; j++)
                right_mult[i] += dd.koeff[j];
            right_mult[i] = 2.0 / right_mult[i];
            }
        for (i = 0; i < N; i++)
            {
            // Same for the N/2 right rows, whose weights act on the last N evens.
            double ll[] = new double[N/2];
            for (j = 0; j < N/2; j++)
                {
                double qq[] = (double[])dd.right_bound.get(j);
                ll[j] = 0.5*qq[i];
                }
            right_bound.add(ll);
            }
        }

    public void direct(Split1D d)
        {
        int L = d.numberOfElements(), mi, me, i, j, k;
        double sum;
        // Returning when L <= N also keeps the indices L-N+i and L-N/2 at zero or above.
        if (L <= N)
            return;
        // Even i and even L-N+i take their boundary share: odds 0 to N/2-2 feed evens 0 to N-1,
        // and odds L-N/2 to L-1 feed evens L-N to L-1.
        for (i = 0; i < N; i++)
            {
            double ll[] = (double[])left_bound.get(i);
            mi = i;
            me = 0;           
            sum = 0.0;
            for (j = 0; j < N/2 - 1; j++, me++)
                sum += ll[me]*d.getOdd(me);
            d.evenPlus(mi, sum);

            ll = (double[])right_bound.get(i);
            mi = L - N + i;
            me = L - N/2;
            sum = 0.0;
            for (j = 0; j < N/2; j++, me++)
                sum += ll[j]*d.getOdd(me);
            d.evenPlus(mi, sum);
            }
        for (i = 0; i < L; i++)
            {
            mi = i;
            // The window runs over odds i-N/2 to i+N/2-1, and boundary odds are skipped because
            // the first pass already used them. With N = 4 and L = 10, odds 0, 8 and 9 are
            // skipped, so even 5 uses odds 3 to 6.
            j = i - N/2;
            k = 0;
            me = j;
            sum = 0.0;
            for (k = 0; k < N; k++, j++, me++)
                if (j < 0 || j >= L)
                    continue;
                else if (j < N/2 - 1 || j >= L - N / 2)
                    continue;
                else
                    sum += koeff[k]*d.getOdd(me);
            d.evenPlus(mi, sum);
            }
        }

    public void inverse(Split1D d)
        {
        int L = d.numberOfElements(), mi, me, i, j, k;
        double sum;
        if (L <= N)
            return;
        // Odds are not changed here, so subtracting the same sums restores the evens, and the two
        // passes give the same result in either order.
        for (i = 0; i < N; i++)
            {
            double ll[] = (double[])left_bound.get(i);
            mi = i;
            me = 0;
            sum = 0.0;
            for (j = 0; j < N/2 - 1; j++, me++)
                sum += ll[me]*d.getOdd(me);
            d.evenMinus(mi, sum);
            ll = (double[])right_bound.get(i);
            mi = L - N + i;
            me = L - N/2;
            sum = 0.0;
            for (j = 0; j < N/2; j++, me++)
                sum += ll[j]*d.getOdd(me);
            d.evenMinus(mi, sum);
            }
        for (i = 0; i < L; i++)
            {
            mi = i;
            j = i - N/2;
            k = 0;
            me = j;
            sum = 0.0;
            for (k = 0; k < N; k++, j++, me++)
                if (j < 0 || j >= L)
                    continue;
                else if (j < N/2 - 1 || j >= L - N / 2)
                    continue;
                else
                    sum += koeff[k]*d.getOdd(me);
            d.evenMinus(mi, sum);
            }
        }
    }
