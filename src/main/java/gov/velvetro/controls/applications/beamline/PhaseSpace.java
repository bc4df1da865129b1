package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * This is the class for containing all of the beam parameters used
 * in computations with BeamLine.
 *
 */

public class PhaseSpace 
{
	/**
	 * Index 5 of sigma holds dp/p. initializeSigma never writes row or column 4.
	 */
	private Matrix sigma;
	private Matrix twissX;
	private Matrix twissY;
	private Matrix eta;
	private double emittanceXNormalized;
	private double emittanceXPhysical;
	private double emittanceYNormalized;
	private double emittanceYPhysical;
	private double momentum;
	private double dpp;
	private double mass;
	private double betagamma;
	private double station;
	
	/**
	 * Constructor sets everything equal to zero, except the mass, which
	 * defaults to the proton mass.
	 */
	public PhaseSpace() {
		sigma = new Matrix(6,6);
		twissX = new Matrix(2,2);
		twissY = new Matrix(2,2);
		eta = new Matrix(2,2);
		emittanceXNormalized = 0;
		emittanceXPhysical = 0;
		emittanceYNormalized = 0;
		emittanceYPhysical = 0;
		momentum = 0;
		dpp = 0;
		mass = 0.938272; 	// mass of proton in GeV
		betagamma = 0;
		station = 0;
	}
	
	/**
	 * Set the horizontal and vertical Twiss parameters.
	 */
	public void setTwiss(double betax, double alphax, double betay, double alphay) {
		// From beta*gamma - alpha^2 = 1; for example, beta 10 and alpha 1 give gamma 0.2. A beta
		// of 0 gives an infinite or NaN gamma.
		double gammax = (1 + alphax*alphax)/betax;
		double gammay = (1 + alphay*alphay)/betay;
		
		twissX.set(0,0,betax);
		twissX.set(0,1,alphax);
		twissX.set(1,0,alphax);
		twissX.set(1,1,gammax);

		twissY.set(0,0,betay);
		twissY.set(0,1,alphay);
		twissY.set(1,0,alphay);
		twissY.set(1,1,gammay);
		
		// Sigma is rebuilt before listeners are notified, so they see the new matrix.
		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
	
	/**
	 * Set the physical emittance (in m). The normalized emittance is then
	 * also set if the momentum has been set.
	 */
	public void setEmittancePhysical(double emittanceXPhysical, double emittanceYPhysical) {
		this.emittanceXPhysical = emittanceXPhysical;
		this.emittanceYPhysical = emittanceYPhysical;
		
		// Normalized values change only once betagamma is known. For example, eps 1e-6 m with
		// betagamma 8 gives 4.8e-5.
		if (betagamma != 0) {
			// norm = 6 epsilon(m) beta|gamma (above 1.5 is inseperate from the 6*pi)
			emittanceXNormalized = 6*emittanceXPhysical*betagamma;
			emittanceYNormalized = 6*emittanceYPhysical*betagamma;
		}
		
		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);		
	}
		
	/**
	 * Set the normalized emittance (in m). The physical emittance is then
	 * also set if the momentum has been set.
	 */
	public void setEmittanceNormalized(double emittanceXNormalized, double emittanceYNormalized) {
		this.emittanceXNormalized = emittanceXNormalized;
		this.emittanceYNormalized = emittanceYNormalized;
		
		if (betagamma != 0) {
			// norm = 6 epsilon(m) beta|gamma (above 1.5 is inseperate from the 6*pi)
			emittanceXPhysical = emittanceXNormalized/(6*betagamma);
			emittanceYPhysical = emittanceYNormalized/(6*betagamma);

		}
		
		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);	
	}
	
	/**
	 * Set the dispersion in the horizontal and vertical planes.
	 */
	public void setDispersion(double etax, double etaxp, double etay, double etayp) {
		eta.set(0,0,etax);
		eta.set(0,1,etaxp);
		eta.set(1,0,etay);
		eta.set(1,1,etayp);
		
		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
		
	/**
	 * Set the fractional momentum spread (SigmaP/(Momentum)).
	 */
	public void setDeltaP(double dpp) {
		
		this.dpp = dpp;	
		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
	
	
	/**
	 * Set the 6x6 sigma matrix. Note, if only the Twiss parameters, emittance
	 * in one plane, and dispersion in one plane are entered, this is usually
	 * sufficient to generate a self-consistent sigma matrix. Yet any other
	 * symmetric 6x6 matrix could be entered. Then make sure that you also have
	 * all of the other parameters set to be consistent with what you entered.
	 */
	public void setSigma(Matrix S) {
		this.sigma = S;
		// S is kept as given, and later setters write initializeSigma's entries into that same
		// matrix. dpp is read back as sqrt(S(5,5)), matching s66 = dpp^2. Twiss and emittance
		// fields are not derived from S.
		this.dpp = Math.sqrt(sigma.get(5,5));
	}
	
	/**
	 * Set the momentum (in GeV/c). The mass is assumed to the mass of a proton
	 * unless a value has been set by the user. The normalized emittance is
	 * set from the physical emittance. Then initializeSigma()
	 * is called to finish setting up the emittance components of the 6x6 sigma
	 * matrix.
	 */
	public void setMomentum(double momentum) {		
		this.momentum = momentum;
		// With the default proton mass, p = 8 GeV/c gives betagamma of about 8.526. Normalized
		// emittance is recomputed only when a physical value has been set.
		betagamma = momentum/this.mass;
		if (emittanceXPhysical != 0 || emittanceYPhysical != 0) {
			emittanceXNormalized = 6*emittanceXPhysical*betagamma;
			emittanceYNormalized = 6*emittanceYPhysical*betagamma;
		}

		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);		
	}
	
	/**
	 * Set the mass (in GeV/c^2). A zero or negative mass is replaced by 1.
	 * The normalized emittance is set from the physical emittance. Then
	 * initializeSigma() is called to finish setting up the emmittance
	 * components of the 6x6 sigma matrix.
	 */
	public void setMass(double mass) {
		// Keeps the division below finite.
		if (mass <= 0) {
			mass = 1;
		}
		this.mass = mass;
		
		betagamma = momentum/this.mass;
		if (emittanceXPhysical != 0 || emittanceYPhysical != 0) {
			emittanceXNormalized = 6*emittanceXPhysical*betagamma;
			emittanceYNormalized = 6*emittanceYPhysical*betagamma;
		}

		initializeSigma();
		
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);	
	}
	
	/**
	 * Set the relativistic factor beta times gamma. The momentum is set from
	 * the mass and the normalized emittance from the physical emittance. Then
	 * initializeSigma() is called to finish setting up the 6x6 sigma matrix.
	 */
	public void setBetaGamma(double betagamma) {		
		this.betagamma = betagamma;
		// Momentum follows from the current mass, so set the mass first if it differs.
		momentum = mass*betagamma;
		if (emittanceXPhysical != 0 || emittanceYPhysical != 0) {
			emittanceXNormalized = 6*emittanceXPhysical*betagamma;
			emittanceYNormalized = 6*emittanceYPhysical*betagamma;
		}
		
		initializeSigma();
		
		// notify containers of change
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
	
	/**
	 * Set the beamline station (in meters). The station need not be zero
	 * when computing envelopes if the beam starts at a location that is
	 * not at the entrance of the beamline.  
	 */
	public void setStation(double station) {
		this.station = station;
	}
	
	/**
	 * Set the BeamLine object to which this PhaseSpace belongs. This serves
	 * as the primary link to downstream components. Note, setBeamLine() also 
     * checks that the link to PhaseSpace is complete in the BeamLine.
	 */
	public void setBeamLine(BeamLine beamLine) {
		this.beamLine  = beamLine;
		
		// generate reverse link if necessary
		if (beamLine != null && beamLine.getPhaseSpace() != this){
			beamLine.setPhaseSpace(this);
		}
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
		
	/**
	 * Set the name associated with this PhaseSpace object.
	 */
	public void setName(String phaseSpaceName) {
		this.phaseSpaceName = phaseSpaceName;
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
	
	/**
	 * Set any string comment associated with this PhaseSpace object.
	 */
	public void setComment(String comment) {
		this.comment = comment;
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
	
	/**
	 * Set the date when the phasespace was created.
	 */
	public void setDate(Date date) {
		this.date = date;
		firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.PARAMETER);
	}
		
	/**
	 * This method is called automatically when the above parameters are set,
	 * so the user need not call this method directly. If one of the momentum,
	 * mass, or beta*gamma values is zero, it is derived from the other two.
	 * Likewise a missing normalized or physical emittance is derived from the
	 * other. This method will then build sigma from the parameters.
	 */
	public void initializeSigma() {
		// Fills in one missing factor of p = m*betagamma. Each line needs the other two nonzero,
		// so with two zeros nothing changes.
		if (momentum == 0 || mass == 0 || betagamma == 0) {
			if (momentum !=0 && mass !=0) betagamma = momentum/mass;
			if (mass !=0 && betagamma !=0) momentum = mass*betagamma;
			if (betagamma !=0 && momentum !=0) mass = momentum/betagamma;
		}
		
		if (betagamma != 0) {
			// Only X is tested, yet Y is rewritten with it, so both planes follow X's state. The
			// same applies to the physical branch below.
			if (emittanceXNormalized == 0) {
				emittanceXNormalized = 6*emittanceXPhysical*betagamma;
				emittanceYNormalized = 6*emittanceYPhysical*betagamma;
			}

			if (emittanceXPhysical == 0) {
				// b|g emittance = 6 epsilon(m) beta|gamma (above 1.5 is inseperate from the 6*pi)
				emittanceXPhysical = emittanceXNormalized/(6*betagamma);
				emittanceYPhysical = emittanceYNormalized/(6*betagamma);
			}
		}
		
		double epsx = emittanceXPhysical;
		double epsy = emittanceYPhysical;
		
		// Each plane is eps*[beta, -alpha; -alpha, gamma] + eta*eta'*dpp^2. For example, eps 1e-6,
		// beta 10, eta 2 and dpp 1e-3 give s11 = 1e-5 + 4e-6 = 1.4e-5, a width of about 3.74e-3 m.
		double s11 = epsx*twissX.get(0,0) + eta.get(0,0)*eta.get(0,0)*dpp*dpp;
		double s12 = -epsx*twissX.get(0,1) + eta.get(0,0)*eta.get(0,1)*dpp*dpp;
		double s22 = epsx*twissX.get(1,1) + eta.get(0,1)*eta.get(0,1)*dpp*dpp;
		double s33 = epsy*twissY.get(0,0) + eta.get(1,0)*eta.get(1,0)*dpp*dpp;
		double s34 = -epsy*twissY.get(0,1) + eta.get(1,0)*eta.get(1,1)*dpp*dpp;
		double s44 = epsy*twissY.get(1,1) + eta.get(1,1)*eta.get(1,1)*dpp*dpp;
		// Correlation with dp/p is eta*dpp^2. No x-y coupling entries are written, so those keep
		// whatever the matrix already held.
		double s16 = eta.get(0,0)*dpp*dpp;
		double s26 = eta.get(0,1)*dpp*dpp;
		double s36 = eta.get(1,0)*dpp*dpp;
		double s46 = eta.get(1,1)*dpp*dpp;
		double s66 = dpp*dpp;
		
		// Each off-diagonal value is written to both mirror positions to keep sigma symmetric.
		sigma.set(0,0,s11);
		sigma.set(0,1,s12);
		sigma.set(1,0,s12);
		sigma.set(1,1,s22);
		sigma.set(2,2,s33);
		sigma.set(2,3,s34);
		sigma.set(3,2,s34);
		sigma.set(3,3,s44);
		sigma.set(0,5,s16);
		sigma.set(1,5,s26);
		sigma.set(2,5,s36);
		sigma.set(3,5,s46);
		sigma.set(5,0,s16);
		sigma.set(5,1,s26);
		sigma.set(5,2,s36);
		sigma.set(5,3,s46);
		sigma.set(5,5,s66);
	}
	
	/**
	 * Return the 6x6 sigma matrix.
	 */
	public Matrix getSigma() {
		return this.sigma;
	}
	
	/**
	 * Return the 2x2 X phase space matrix: [betax, alphax; alphax, gammax]
	 */
	public Matrix getXTwiss() {
		return this.twissX;
	}
	
	/**
	 * Return the 2x2 Y phase space matrix: [betay, alphay; alphay, gammay]
	 */
	public Matrix getYTwiss() {
		return this.twissY;
	}
		
	/**
	 * Return the 2x2 dispersion matrix: [etax, etaxp; etay, etayp]
	 */
	public Matrix getEta()
	{
		return this.eta;
	}
	
	/**
	 * Return the physical emittance in the horizontal plane.
	 */
	public double getEmittanceXPhysical() {
		return this.emittanceXPhysical;
	}
	
	/**
	 * Return the physical emittance in the vertical plane.
	 */
	public double getEmittanceYPhysical() {
		return this.emittanceYPhysical;
	}
	
	/**
	 * Return the normalized emittance in the horizontal plane. This value
	 * really is equal to 6*beta*gamma*(physical emittance)
	 */
	public double getEmittanceXNormalized() {
		return this.emittanceXNormalized;
	}
	
	/**
	 * Return the normalized emittance in the vertical plane. This value
	 * really is equal to 6*beta*gamma*(physical emittance)
	 */
	public double getEmittanceYNormalized() {
		return this.emittanceYNormalized;
	}
	
	/**
	 * Return the RMS momentum (dp/p)
	 */
	public double getDeltaP() {
		return this.dpp;
	}
		
	/**
	 * Return the momentum of the beam (GeV/c)
	 */
	public double getMomentum() {
		return this.momentum;
	}
	
	/**
	 * Return the mass of the beam (GeV/c^2)
	 */
	public double getMass() {
		return this.mass;
	}
	
	/**
	 * Return the relativistic factor, beta*gamma.
	 */
	public double getBetaGamma() {
		return this.betagamma;
	}
	
	/**
	 * Return the station along the beamline where this phase space occurs (m)
	 */
	public double getStation() {
		return this.station;
	}
	
	
	/**
	 * Return the spatial size of the X axis (m).
	 */
	public double getWidthX() {
		// The rms size includes the dispersion term; a negative diagonal gives NaN.
		double x = Math.sqrt(sigma.get(0,0));
		return x;
	}
	
	/**
	 * Return the spatial size of the Y axis (m).
	 */
	public double getWidthY() {
		double y = Math.sqrt(sigma.get(2,2));
		return y;
	}
	
	/**
	 * Return the Twiss parameter beta in the horizontal plane.
	 */
	public double getBetaX() {
		return twissX.get(0,0);
	}
	
	/**
	 * Return the Twiss parameter alpha in the horizontal plane.
	 */
	public double getAlphaX() {
		return twissX.get(0,1);
	}
	
	/**
	 * Return the Twiss parameter gamma in the horizontal plane.
	 */
	public double getGammaX() {
		return twissX.get(1,1);
	}
	
	/**
	 * Return the Twiss parameter beta in the vertical plane.
	 */
	public double getBetaY() {
		return twissY.get(0,0);
	}
	
	/**
	 * Return the Twiss parameter alpha in the vertical plane.
	 */
	public double getAlphaY() {
		return twissY.get(0,1);
	}
	
	/**
	 * Return the Twiss parameter gamma in the vertical plane.
	 */
	public double getGammaY() {
		return twissY.get(1,1);
	}
	
	/**
	 * Return the horizontal dispersion (m)
	 */
	public double getEtaX() {
		return eta.get(0,0);
	}
	
	/**
	 * Return the derivative of the horizontal dispersion, eta'_x.
	 */
	public double getEtaXP() {
		return eta.get(0,1);
	}
	
	/**
	 * Return the vertical dispersion (m)
	 */
	public double getEtaY() {
		return eta.get(1,0);
	}
	
	/**
	 * Return the derivative of the vertical dispersion, eta'_y.
	 */
	public double getEtaYP() {
		return eta.get(1,1);
	}
	
	/**
	 * Return the BeamLine object that this PhaseSpace belongs.
	 */
	public BeamLine getBeamLine() {
		return this.beamLine;
	}
	
	/**
	 * Return the name of this object.
	 */
	public String getName() {
		return this.phaseSpaceName;
	}
	
	/**
	 * Return the user comment associated with this object.
	 */
	public String getComment() {
		return this.comment;
	}
	
	/**
	 * Return the date when this object was created.
	 */
	public Date getDate() {
		return this.date;
	}
	
	/**
	 * Add a listener for any changes to this PhaseSpace. This is for any
	 * objects referencing the PhaseSpace object.
	 */
	public void addPhaseSpaceChangeListener(
			PhaseSpaceChangeListener l) {
		listenerList.add(PhaseSpaceChangeListener.class, l);
	}
		
	/**
	 * Remove any listener for changes to this PhaseSpace.
	 */
    public void removePhaseSpaceChangeListener(
            PhaseSpaceChangeListener l) {
    	listenerList.remove(PhaseSpaceChangeListener.class, l);
    }

    /** 
     * Fire a phasespace change event for the given type of change.
     */
    private void firePhaseSpaceChangeEvent(int type) {
        Object[] listeners = listenerList.getListenerList();
        
        // EventListenerList stores class/listener pairs, so the loop steps by 2. Walking backwards
        // notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==PhaseSpaceChangeListener.class) {
            	PhaseSpaceChangeEvent evt = new PhaseSpaceChangeEvent(this, type);
                ((PhaseSpaceChangeListener)listeners[i+1]).phaseSpaceChanged(evt);
            }
        }
    }

    /**
     * Call on this object if it is to be deleted.
     */
    public void delete() {
    	// Listeners receive DELETE; nothing is cleared or unlinked here.
    	firePhaseSpaceChangeEvent(PhaseSpaceChangeEvent.DELETE);
    }
    
	// fields 
    private BeamLine beamLine = null;    
    /**
     * Name and comment start as empty strings, never null. The date is the construction time.
     */
    private String phaseSpaceName = "";
    private String comment = "";
    private Date date = new Date();
    private EventListenerList listenerList = new EventListenerList();
    
}
