package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

/**
 * Thick quadrupole. Its transport matrix is rebuilt whenever its length or K1 changes, so M1 and
 * M2 always match ll and k1.
 */
public class Quad extends Magnet {

    private double ll;
    private double k1;

    /**
     * Constructs <CODE>Quad</CODE> with <CODE>name</CODE>with length <CODE>ll</CODE> and K1 <CODE>k1</CODE>
     * @param name the name of <CODE>Element</CODE>
     * @param ll the distance in meters.
     * @param k1 the focusing strength in units of m<SUP>-2</SUP> at reference momentum.
     */
    public Quad(String name, double ll, double k1){
        super(name, Element.GROUP_QUAD);
        this.ll = ll;
        this.k1 = k1;
        calculateTransportMatrix();
    }
    public void setLength(double ll){
        this.ll = ll;
        calculateTransportMatrix();
    }
    /**
     * Sets K1 of <CODE>Quad</CODE> in m<SUP>-2</SUP> and recalculates the transport matrix.
     * @param k1 the focusing strength in m<SUP>-2</SUP>
     */
    public void setK1(double k1){
        this.k1 = k1;
        calculateTransportMatrix();
    }
    /**
     * Sets the current in the magnet.
     * @param <I>current</I> in Amps. If the transfer function in not set
     * in <CODE>Quad</CODE> , then transfer function
     * is calculated from scalei in <CODE>TransferFunction</CODE>.
     * @see TransferFunction
     */
	@Override
	public void setCurrent(double current){
		double newK1;
        // A nonzero transfer constant is taken as K1 per amp: 0.02 * 50 A gives K1 = 1.0 m^-2.
        // Zero means no constant is set, and TransferFunction is used instead.
        double currentConst = getXferFn();
        if(currentConst != 0.0){
            newK1 = currentConst * current;
        } else{
            newK1 = TransferFunction.scalei(getMagnetType(), current);
        }
        setK1(newK1);
    }
    public double getLength(){
            return ll;
    }
    public double getK1(){
            return k1;
    }
    /**
     * Gets the current in the magnet.
     * @return <I>current</I> in Amps. If the transfer function in not set
     * in <CODE>Quad</CODE> , then transfer function
     * is calculated from scaleb in <CODE>TransferFunction</CODE>.
     * @see TransferFunction
     */
    @Override
	public double   getCurrent(){

        double current;
        double currentK1 = getK1();
        double currentConst = getXferFn();

        if(currentConst != 0.0){
            // Inverse of setCurrent: 1.0 / 0.02 gives 50 A.
            current = currentK1 / currentConst;
        } else{
            current = TransferFunction.scaleb(getMagnetType(), currentK1);
        }
        return current;
    }

    public void setMagFieldConst(double magFieldConst){

        // Stores K1/Amp, converting from T/m-Amp by 0.29979/momentum. With no beam line or zero
        // momentum the value is stored unconverted, and getMagFieldConst returns it unchanged. The
        // conversion uses the momentum at the time of the call, so a later momentum change alters
        // what getMagFieldConst reports.
        BeamLine beamLine = getBeamLine();
        if(beamLine == null){
            setXferFn(magFieldConst);
            return;
        }
        double momentum = beamLine.getMomentum();
        if(momentum == 0.0){
            setXferFn(magFieldConst);
            return;
        }

        // 0.29979 converts field gradient to K1 at the beam line momentum
        setXferFn(magFieldConst * (0.29979 / momentum));
    }

    public double getMagFieldConst(){

        BeamLine beamLine = getBeamLine();
        if(beamLine == null) return getXferFn();

        double momentum = beamLine.getMomentum();
        if(momentum == 0.0) return getXferFn();

        return getXferFn() * momentum / 0.29979;
    }

    @Override
	public void calculateTransportMatrix(){

            double[][] f = new double[2][2];
            double[][] d = new double[2][2];
            double kq;
            // M1 covers half the length. M2 is the same half, and pathlength is the full ll.
            double l = this.ll/2.;

            // The absolute value lets one kq serve both planes; the sign of k1 decides which plane
            // focuses. With k1 == 0, F and D are both the drift [[1,l],[0,1]], so the else branch
            // gives the same result.
            kq = Math.sqrt(Math.abs(k1));

            //  Focusing terms
            f[0][0] =  Math.cos( kq*l );
            // This guard avoids 0/0 = NaN. The limit of sin(kq*l)/kq as kq goes to 0 is l.
            f[0][1] = (kq == 0.0) ? l : Math.sin( kq*l )/kq;
            f[1][0] = -kq*Math.sin( kq*l );
            f[1][1] =  Math.cos( kq*l );

            Matrix F = new Matrix(f);

            // Defocusing terms
            d[0][0] =  Hyper.cosh(kq*l);
            d[0][1] = (kq == 0.0) ? l : Hyper.sinh( kq*l )/kq;
            d[1][0] =  kq*Hyper.sinh( kq*l );
            d[1][1] =  Hyper.cosh(kq*l);

            Matrix D1 = new Matrix(d);

            if(k1 > 0){
                M1.setMatrix( 0, 1, 0, 1, F);
                M1.setMatrix( 2, 3, 2, 3, D1);

            } else{
                M1.setMatrix( 0, 1, 0, 1, D1);
                M1.setMatrix( 2, 3, 2, 3, F);
            }

            M1.set( 4, 4, 1. );
            M1.set( 5, 5, 1.);

            // This copies the reference, so M2 is the same Matrix object as M1; a later change to
            // M1 also shows in M2.
            M2 = M1;

            pathlength = ll;

            // Called last, so listeners see the new matrix and pathlength.
            notifyElementChange();
    }

    /**
     * Returns a duplicate <CODE>Quad</CODE> containing the same length and K1
     * m<SUP>-2</SUP>.
     * @return a duplicate <CODE>Quad</CODE> containing the same length and K1
     * m<SUP>-2</SUP>.
     */
    @Override
	public Element duplicateElement(){
        // The constructor rebuilds the matrix from the length and K1; duplicateParameters copies
        // the rest of the element state.
        Element e = new Quad(this.getName(), this.getLength(), this.getK1());
        e.duplicateParameters(this);

        return e;
    }
}
