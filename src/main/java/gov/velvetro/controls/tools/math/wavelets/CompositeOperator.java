/*
 * Chains Operator1D steps into one transform and builds the named chains used by the wavelet code.
 * The list holds the steps. direct runs them first to last on the same Split1D, and inverse runs
 * each step's inverse from last to first. Each generate method maps a name, plus an order N for
 * the parametrised families, to a new chain and returns null for any name it does not know. The
 * generatePredict versions drop the HaarUpdate, LinearUpdate, BSplineUpdate and InterpolatedUpdate
 * steps.
 */
package gov.velvetro.controls.tools.math.wavelets;

import java.util.ArrayList;

/**
 * Elements are stored raw and cast to Operator1D on use, so adding anything else fails with
 * ClassCastException at the first direct, inverse or description call.
 */
public class CompositeOperator extends ArrayList implements Operator1D
    {
    /**
     * Null until setName is called; toString and description then show it as "null".
     */
    String name;
    public void setName(String s)
        {
        this.name = s;
        }
    public String toString()
        {
        return name;
        }
    public String description()
        {
        // For the Haar chain this yields "Haar ( odd(i)-=even(i) : even(i) += 0.5*odd(i) )", and
        // an empty chain gives the name followed by "(  )".
        String ret = name + " ( ";   
        for (int i = 0; i < size(); i++)
            {
            if (i != 0)
                ret += " : ";
            ret += ((Operator1D)get(i)).description();
            }

        ret += " )";
        return ret;
        }

    public void direct(Split1D d)
        {
        for (int i = 0; i < size(); i++)
            ((Operator1D)get(i)).direct(d);
        }

    public void inverse(Split1D d)
        {
        // Reverse order matters: each inverse needs the data exactly as its direct step left it,
        // so the last step applied must be undone first.
        for (int i = size() - 1; i >= 0; i--)
            ((Operator1D)get(i)).inverse(d);
        }

    public static CompositeOperator generate(String name)
        {
        CompositeOperator op = new CompositeOperator();
        op.setName(name);
        if (name.equals("Haar"))
            {
            op.add(new HaarPredict());
            op.add(new HaarUpdate());
            }
        else if (name.equals("Linear"))
            {
            op.add(new LinearPredict());
            op.add(new LinearUpdate());
            }
        else if (name.equals("BSpline"))
            {
            op.add(new ScaleEven(2.0));
            op.add(new BSplinePEven());
            op.add(new BSplinePOdd());
            op.add(new BSplineUpdate());
            }
        else
            return null;
        return op;
        }

    public static CompositeOperator generate(String name, int N)
        {
            // Fixed names are tried first, so Haar, Linear and BSpline ignore N and keep a name
            // without it.
            CompositeOperator ret = generate(name);
            if (ret != null)
                return ret;
            ret = new CompositeOperator();
            // For example, "Interpolated" with N = 4 is named "Interpolated 4".
            ret.setName(name + " " + N);
            if (name.equals("Averaged"))
                {
                ret.add(new AveragedPEven());
                ret.add(new ScaleEven(0.5));
                ret.add(new AveragedPOdd(N));
                }
            else if (name.equals("Interpolated"))
                {
                ret.add(new InterpolatedPredict(N));
                ret.add(new InterpolatedUpdate(N));
                }
            else
                return null;
            return ret;
        }

    public static CompositeOperator generatePredict(String name, int N)
        {
            // This uses the lookup through generatePredict(String), so Haar, Linear and BSpline come
            // back with their predict steps only.
            CompositeOperator ret = generatePredict(name);
            if (ret != null)
                return ret;
            ret = new CompositeOperator();
            ret.setName(name + " " + N);
            if (name.equals("Averaged"))
                {
                ret.add(new AveragedPEven());
                ret.add(new ScaleEven(0.5));
                ret.add(new AveragedPOdd(N));
                }
            else if (name.equals("Interpolated"))
                {
                ret.add(new InterpolatedPredict(N));
                }
            else
                return null;
            return ret;
        }

    public static CompositeOperator generatePredict(String name)
        {
        CompositeOperator op = new CompositeOperator();
        op.setName(name);
        if (name.equals("Haar"))
            op.add(new HaarPredict());
        else if (name.equals("Linear"))
            op.add(new LinearPredict());
        else if (name.equals("BSpline"))
            {
            op.add(new ScaleEven(2.0));
            op.add(new BSplinePEven());
            op.add(new BSplinePOdd());
            }
        else
            return null;
        return op;
        }
    }
