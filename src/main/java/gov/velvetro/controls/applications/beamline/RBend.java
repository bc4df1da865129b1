package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

/**
 * Rbend lattice element.
 *
 */
public class RBend extends Magnet {

    private double ll;                // Length of the rbend
    private double angle;             // Bending angle
    private double roll;              // Roll about longitudinal axis
    /**
     * Null until the first nonzero roll is set.
     */
    private Matrix rollm;             // Roll matrix

    /**
     * Constructs a new RBend object with given follows:
     * @param name the name of the rbend
     * @param ll length of the rbend
     * @param angle rbend angle
     */
    public RBend(String name, double ll, double angle) {
        super(name, GROUP_RBEND);
        this.ll = ll;
        this.angle = angle;
        roll = 0.0;
        calculateTransportMatrix();
    }

    /**
     * Sets the rbend angle
     * @param angle new angle
     */
    public void setAngle(double angle) {
        this.angle = angle;
        calculateTransportMatrix();
    }

    /**
     * Sets the length
     * @param ll new length
     */
    public void setLength(double ll) {
        this.ll = ll;
        calculateTransportMatrix();
    }

    /**
     * Sets the roll (in Rad) and the roll matrix.
     * @param roll new roll
     */
    public void setRoll(double roll) {
        // A zero roll on an unrolled magnet does nothing, so rollm is built only when a roll is
        // actually applied.
        if( this.roll == 0.0 && roll == 0.0) return;
        this.roll = roll;
        // Rotation that mixes x with y and x' with y' by the roll angle; the path-length and
        // momentum rows stay identity.
        rollm = new Matrix(6,6);
        rollm.set(0,0,Math.cos(roll));
        rollm.set(0,2,Math.sin(roll));
        rollm.set(1,1,Math.cos(roll));
        rollm.set(1,3,Math.sin(roll));
        rollm.set(2,0,-1.0*Math.sin(roll));
        rollm.set(2,2,Math.cos(roll));
        rollm.set(3,1,-1.0*Math.sin(roll));
        rollm.set(3,3,Math.cos(roll));
        rollm.set(4,4,1.0);
        rollm.set(5,5,1.0);
        // Rebuilds M1 and M2 with the roll applied.
        calculateTransportMatrix();
    }

    /**
     * Sets the current and the angle
     * @param current new current
     */
    @Override
    public void setCurrent(double current) {
        // A nonzero stored constant is taken as angle per amp; zero falls back to the magnet
        // type's transfer function.
        double currentConst = getXferFn();
        double _angle;
        if(currentConst != 0.0) {
            _angle = currentConst*current;
        }
        else {
            _angle = TransferFunction.scalei(getMagnetType(), current);
        }
        setAngle(_angle);
        calculateTransportMatrix();
    }

    /**
     * Sets the dipole field constant (T/Amp).
     * @param magFieldConst new B-Field
     */
    public void setMagFieldConst(double magFieldConst) {
        BeamLine beamLine = getBeamLine();
        if (beamLine == null) {
            setXferFn(magFieldConst);
            return;
        }
        double momentum = beamLine.getMomentum();
        if (momentum == 0.0) {
            setXferFn(magFieldConst);
            return;
        }
        // Converts T/A to rad/A with angle = 0.29979*B*L/p. E.g. 0.001 T/A, L 2 m and p 8 give
        // about 7.49e-5 rad/A. Without a beamline or with zero momentum the value is stored
        // unconverted.
        setXferFn(magFieldConst * (0.29979 * getLength() / momentum));
    }

    /**
     * Gets the magnetic field constant
     * @return magFieldConst the magnetic field constant
     */
    public double getMagFieldConst() {
        BeamLine beamLine = getBeamLine();
        if (beamLine == null) {
            return getXferFn();
        }
        double momentum = beamLine.getMomentum();
        if (momentum == 0.0) {
            return getXferFn();
        }
        // Inverse of setMagFieldConst. It returns the raw constant under the same no-beamline or
        // zero-momentum conditions.
        return getXferFn() * momentum / (0.29979 * getLength());
    }

    /**
     * Gets the angle
     * @return angle
     */
    public double getAngle() {
        return angle;
    }


    /**
     * Gets the current
     * @return current
     */
    @Override
    public double getCurrent() {
        double angle_ = getAngle();
        double currentConst = getXferFn();
        double current;
        // Inverse of setCurrent, with the same branch on a zero constant.
        if(currentConst != 0.0) {
            current = angle_ / currentConst;
        }
        else {
            current = TransferFunction.scaleb(getMagnetType(), angle_);
        }
        return current;
    }

    /**
     * Gets the length
     * @return length
     */
    public double getLength() {
        return ll;
    }

    /**
     * Gets the roll
     * @return roll
     */
    public double getRoll() {
        return roll;
    }

    /**
     * Calculates the transport matrices and sets them internally.
     */
    @Override
    public void calculateTransportMatrix() {
        // ll is the straight chord, so rho = ll/(2 sin(angle/2)) and arc s = rho*angle. E.g. ll 2
        // m and angle 0.2 rad give rho about 10.02 m and s about 2.003 m.
        double rho            = ll/2.0/Math.sin(angle/2.0);  // Bend radius of the magnet
        double h              = 1.0/rho;                     // Curvature
        double s              = (angle == 0.0) ? ll : rho*angle; // Actual path length along the bend
        double kx             = h;

        // Sector-bend body matrix for half the arc (s/2), with focusing strength equal to the
        // curvature.
        double body[][] = new double[6][6];
        body[0][0] = Math.cos(kx*s/2.0);
        body[0][1] = Math.sin(kx*s/2.0)/kx;
        body[1][0] = -kx*Math.sin(kx*s/2.0);
        body[1][1] = Math.cos(kx*s/2.0);
        body[0][5] = h/(kx*kx)*(1.0 - Math.cos(kx*s/2.0));
        body[1][5] = h/kx*(Math.sin(kx*s/2.0));
        if (angle == 0.0) {
            body[0][1] = s/2.0;
            body[0][5] = 0.0;
            body[1][5] = 0.0;
        }
        body[2][2] = 1.0;
        body[2][3] = s/2.0;
        body[3][2] = 0.0;
        body[3][3] = 1.0;
        body[4][0] = -body[1][5];
        body[4][1] = -body[0][5];
        body[4][4] = 1.0;
        body[5][5] = 1.0;

        // Each pole face sits at half the bend angle. Edge focusing is tan(beta)/rho horizontally,
        // with the opposite sign vertically.
        double beta = angle/2.0;                  // Angle of the pole face
        double pole[][] = new double[6][6];       // Pole face transformation matrix
        for(int i = 0; i < 6; ++i) pole[i][i] = 1.0;
        pole[1][0] = Math.tan(beta)/rho;
        pole[3][2] = -Math.tan(beta)/rho;

        // M1 applies the entry face and then half the body; M2 applies half the body and then the
        // exit face, so M2*M1 spans the whole magnet.
        Matrix B=new Matrix(body);
        Matrix P=new Matrix(pole);
        // M1=B*P
        M1 = B.times(P);
        // M2=P*B
        M2 = P.times(B);

        // Arc length, which is longer than the chord ll.
        pathlength = s;
        if (rollm != null) {
            rollTheMagnet();
        } else {
            notifyElementChange();
        }
    }

    /**
     *   Applies the roll matrix to the transport matrices
     */
    private void rollTheMagnet() {
        // M1=M1*rollm
        M1=M1.times(rollm);
        // M2=rollm.inverse()*M2
        M2=rollm.inverse().times(M2);
        notifyElementChange();
    }

    /**
     * Duplicate an rbend
     * @return the new rbend
     */
    @Override
    public Element duplicateElement() {
        // Keeps the name, unlike the multiple-magnet copies; roll is applied before the remaining
        // parameters are copied.
        Element e = new RBend(getName(), getLength(), getAngle());
        ((RBend)e).setRoll(getRoll());
        e.duplicateParameters(this);
        return e;
    }
}
