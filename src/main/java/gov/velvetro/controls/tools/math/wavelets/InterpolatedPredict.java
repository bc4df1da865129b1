/*
 * Predict step of order N: each odd sample loses a weighted sum of N nearby evens, with the
 * weights built once in the constructor by AveragedPOdd.neville. koeff holds the interior weights,
 * and left_bound holds one weight row for each odd near the start. InterpolatedUpdate reads koeff
 * and both bound lists to build its own weights. Signals with N elements or fewer are left
 * unchanged.
 */
package gov.velvetro.controls.tools.math.wavelets;

import java.util.ArrayList;

public class InterpolatedPredict implements Operator1D
    {
    int N;
    double koeff[];
    ArrayList left_bound = new ArrayList();
    ArrayList right_bound = new ArrayList();

    /**
     * Sets column 0 of q to 1 at row ii and 0 elsewhere and clears the other columns, so neville
     * sees input only at node ii.
     */
    void fill_q(int N, int ii, double q[][])
        {
        for (int i = 0; i < N; i++)
            for (int j = 0; j < N; j++)
                q[i][j] = (j == 0) ? ((i == ii) ? 1.0 : 0.0) : 0.0;
        }

    public String toString()
        {
            return "Interpolated Predict " + N;
        }
    public String description()
        {
        return "\nodd(i)-= Sum(koeff(j)*even(i-(N-1)/2+j), j=0..N)\n" +
            "Koeff are calculated by Neville's algoritm with input " +
            "Q[k][0] = k==j?1:0 \n" +
            "Boundaries are processed correctly.";
        }

    public InterpolatedPredict(int N)
        {
        double x[] = new double[N];
        double q[][] = new double[N][N];
        this.N = N;
        koeff = new double[N];
        int i, j;

        // The nodes sit around the odd position 0.5: for N = 4, x is -1, 0, 1, 2, which matches
        // evens i-1 to i+2 for odd i.
        for (i = 0; i < N; i++)
            x[i] = i - N / 2 + 1;
        for (i = 0; i < N; i++)
            {
            fill_q(N, i, q);
            koeff[i] = AveragedPOdd.neville(q, x, 0.5);
            }

        // right_bound rows evaluate the same centred nodes at 1.5, 2.5 and so on, past the right
        // end; InterpolatedUpdate reads them.
        for (i = 0; i < N/2; i++)
            {
            double ll[] = new double[N];
            for (j = 0; j < N; j++)
                {
                fill_q(N, j, q);
                ll[j] = AveragedPOdd.neville(q, x, 1.5 + i);                
                }
            right_bound.add(ll);
            }
        // Left rows use nodes 0 to N-1 with the point at 0.5 + i, so with N = 4 odd 0 is predicted
        // from evens 0 to 3.
        for (i = 0; i < N; i++)
            x[i] = i;
        for (i = 0; i < N/2 - 1; i++)
            {
            double ll[] = new double[N];
            for (j = 0; j < N; j++)
                {
                fill_q(N, j, q);
                ll[j] = AveragedPOdd.neville(q, x, 0.5 + i);
                }
            left_bound.add(ll);
            }
        }

    public void direct(Split1D d)
        {
        int L = d.numberOfElements(), mi, me, i, j, k;
        double sum;
        if (L <= N)
            return;
        for (i = 0; i < N/2-1; i++)
            {
            double ll[] = (double[])left_bound.get(i);
            mi = i;
            me = 0;           
            sum = 0.0;
            for (j = 0; j < N; j++, me++)
                sum += ll[me]*d.getEven(me);
            d.oddMinus(mi, sum);
            }
        for (i = N/2-1; i < L; i++)
            {
            mi = i;
            // The window starts N/2-1 evens before i. For N = 4 and the last odd L-1 it spans L-2
            // to L+1, and the two past the end are dropped.
            j = i + 1 - N / 2;
            k = 0;
            me = j;
            sum = 0.0;
            // samples outside the signal are skipped
            for (k = 0; k < N; k++, j++, me++)
                if (j >= 0 && j < L)
                    sum += koeff[k]*d.getEven(me);
            d.oddMinus(mi, sum);
            }
        }

    public void inverse(Split1D d)
        {
        int L = d.numberOfElements(), mi, me, i, j, k;
        double sum;
        // Evens are not changed by this step, so recomputing the same sums and adding them back
        // restores each odd up to rounding.
        if (L <= N)
            return;
        for (i = 0; i < N/2-1; i++)
            {
            double ll[] = (double[])left_bound.get(i);
            mi = i;
            me = 0;
            sum = 0.0;
            for (j = 0; j < N; j++, me++)
                sum += ll[me]*d.getEven(me);
            d.oddPlus(mi, sum);
            }
        for (i = N/2-1; i < L; i++)
            {
            mi = i;
            j = i + 1 - N / 2;
            k = 0;
            me = j;
            sum = 0.0;
            // samples outside the signal are skipped
            for (k = 0; k < N; k++, j++, me++)
                if (j >= 0 && j < L)
                    sum += koeff[k]*d.getEven(me);
            d.oddPlus(mi, sum);
            }
        }
    }
