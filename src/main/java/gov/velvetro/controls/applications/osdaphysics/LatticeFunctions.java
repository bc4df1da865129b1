package gov.velvetro.controls.applications.osdaphysics;

/**
** Container class for storage of Courant-Snyder Lattice function values.
*/
public class LatticeFunctions implements Cloneable {

/**
*   Variables for lattice values in H, V, or unknown plane.
*/
private double theAlpha;
private double theBeta;
private double theDispersion;

/**
*  Variables for lattice values in horizontal plane
*/
private double _alphaH;
private double _betaH;
private double _dispH;

/**
*   Variables for lattice values in vertical plane
*/
private double _alphaV;
private double _betaV;
private double _dispV;

/**
*   Additional dispersion values, only set by the coupled setters
*/
private double _dispHP;
private double _dispVP;

/**
*   Variables for coupled lattice values
*/
private double _alpha1H;
private double _alpha2H;
private double _beta1H;
private double _beta2H;

private double _alpha1V;
private double _alpha2V;
private double _beta1V;
private double _beta2V;

/**
 * NaN marks a value as undefined. toString skips NaN entries, and getters return NaN for anything
 * never set.
 */
private double UND = Double.NaN;

/**
*   Storage for which plane was originally specified by user
*/
private final int PLANE_UNDEF = 0;
private final int PLANE_H = 1;
private final int PLANE_V = 2;
private int _plane = PLANE_UNDEF;

/**
*   Create object (uncoupled in default plane, H)
*/
public LatticeFunctions(double alpha,double beta,double dispersion) { 

    // The undefined plane is treated as H here, by setCoupledValues and in toString, so these
    // values also fill the plain H fields. _dispHP and _dispVP are not assigned and stay at 0.0,
    // so toString lists them.
    _plane = PLANE_UNDEF;

    _alphaH = theAlpha = alpha;
    _betaH = theBeta = beta;
    _dispH = theDispersion = dispersion;

    _dispV = _betaV = _alphaV = UND;
    _beta2H = _beta1H = _alpha2H = _alpha1H = UND;
    _beta2V = _beta1V = _alpha2V = _alpha1V = UND;
}
/**
*   Create object (uncoupled, default to horizontal plane)
*/
public LatticeFunctions(double beta,double dispersion) { 
    // An omitted alpha is stored as NaN, and the plane stays undefined, which is read as H.
    this(Double.NaN,beta,dispersion);
}

/**
*   Create object (uncoupled)
*/
public LatticeFunctions(double alpha,double beta,double dispersion,boolean horiz) {

    // The values go to the chosen plane only. The other plane's fields are set to NaN below.
    _plane = horiz ? PLANE_H : PLANE_V;

    if (_plane == PLANE_H) {
    	_alphaH = theAlpha = alpha;
    	_betaH = theBeta = beta;
    	_dispH = theDispersion = dispersion;
    	
    	_dispV = _betaV = _alphaV = UND;
	}
	else {
    	_alphaV = theAlpha = alpha;
    	_betaV = theBeta = beta;
    	_dispV = theDispersion = dispersion;
    	
    	_dispH = _betaH = _alphaH = UND;
	}

    _beta2H = _beta1H = _alpha2H = _alpha1H = UND;
    _beta2V = _beta1V = _alpha2V = _alpha1V = UND;
}

/**
*   Create object (uncoupled)
*/
public LatticeFunctions(double beta,double dispersion,boolean horiz) { 
    this(Double.NaN,beta,dispersion,horiz);
}


/**
* Constructor for coupled lattices
*/
public LatticeFunctions(final double ah1,final double bh1,final double dh1,
                     final double ah2,final double bh2,final double dhp,
                     final double av1,final double bv1,final double dv1,
                     final double av2,final double bv2,final double dvp,
                     boolean horiz) {
                     
    _plane = horiz ? PLANE_H : PLANE_V;
    // _plane must be assigned before setCoupledValues, because that method picks the default-plane
    // alpha, beta and dispersion from it.
    setCoupledValues(ah1,bh1,dh1,ah2,bh2,dhp,av1,bv1,dv1,av2,bv2,dvp);
}

/**
* Constructor for coupled lattices
*/
public LatticeFunctions(final double bh1,final double dh, final double bh2,
			      final double bv1,final double dv, final double bv2,
			      boolean horiz) {
			      
    _plane = horiz ? PLANE_H : PLANE_V;

    // Alphas and dispersion primes are left undefined. Only betas and one dispersion per plane are
    // given.
    setCoupledValues(UND,bh1,dh,UND,bh2,UND,UND,bv1,dv,UND,bv2,UND);
}

/**
* Constructor when only specifying lattice plane
*/
public LatticeFunctions(boolean horiz) {
                     
    _plane = horiz ? PLANE_H : PLANE_V;
    // Every value is NaN, so all getters return NaN until setCoupledValues is called.
    setCoupledValues(UND,UND,UND,UND,UND,UND,UND,UND,UND,UND,UND,UND);
}


/**
*  Store coupled lattice values
*/
public void setCoupledValues(final double ah1,final double bh1,final double dh1,
                     final double ah2,final double bh2,final double dhp,
                     final double av1,final double bv1,final double dv1,
                     final double av2,final double bv2,final double dvp)
{

    // Mode 1 values double as the plain H and V values, so getAlphaH() equals getAlpha1H() after
    // this call.
    _alpha1H = ah1; _alphaH = ah1; _beta1H = bh1; _betaH = bh1; _dispH = dh1;
    _alpha2H = ah2; _beta2H = bh2;

    _alpha1V = av1; _alphaV = av1; _beta1V = bv1; _betaV = bv1; _dispV = dv1;
    _alpha2V = av2; _beta2V = bv2;

    _dispHP = dhp;
    _dispVP = dvp;

    // Only three plane codes exist, so these two branches cover every case. An undefined plane
    // falls back to H.
    if (_plane == PLANE_H || _plane == PLANE_UNDEF) {
		theAlpha = _alphaH;
		theBeta = _betaH;
		theDispersion = _dispH;
	}
	else if (_plane == PLANE_V) {
		theAlpha = _alphaV;
		theBeta = _betaV;
		theDispersion = _dispV;
	}

}


/**
* Make a copy of this object
*/
@Override
public Object clone()  {
    try {
        // Every field is a primitive, so the shallow copy shares no state with the original.
        return super.clone();
    }
    catch (CloneNotSupportedException e) {
        // This is not expected to run, because the class implements Cloneable.
        System.out.println("Cloning not allowed in class LatticeFunction (?!)");
        return this;
    }
}

/**
*  Handle appending another defined lattice value to String buffer.
*/
private String addMeIn(String prefix,double value) {
    // NaN never equals itself, so isNaN is required to detect undefined values. For example,
    // ("BetaH= ", 12.5) gives "BetaH= 12.5, ", while a NaN value gives "".
    return (!Double.isNaN(value)) ? prefix + value + ", " : "";
}


/** 
*   Return string containing defined lattice values 
*/
@Override
public String toString() {

    // 1000 is only the starting capacity. The buffer grows if more text is appended.
    StringBuffer text = new StringBuffer(1000);

    text.append(addMeIn("AlphaH= ",getAlphaH()));
    text.append(addMeIn("BetaH= ",getBetaH()));
    text.append(addMeIn("DispersionH= ",getDispersionH()));
    text.append(addMeIn("AlphaV= ",getAlphaV()));
    text.append(addMeIn("BetaV= ",getBetaV()));
    text.append(addMeIn("DispersionV= ",getDispersionV()));

    // This line is always printed, even when no values are defined.
    text.append("Preferred plane: ");
    if (_plane == PLANE_H) text.append("H\n");
    else if (_plane == PLANE_V) text.append("V\n");
    else text.append("Undefined, assume H\n");
    
    text.append("Coupled lattice values that are defined:\n");
    text.append(addMeIn("alpha1H= ",_alpha1H));
    text.append(addMeIn("beta1H= ",_beta1H));
    text.append(addMeIn("alpha2H= ",_alpha2H));
    text.append(addMeIn("beta2H= ",_beta2H));
    text.append(addMeIn("alpha1V= ",_alpha1V));
    text.append(addMeIn("beta1V= ",_beta1V));
    text.append(addMeIn("alpha2V= ",_alpha2V));
    text.append(addMeIn("beta2V= ",_beta2V));
    text.append(addMeIn("dispHP= ",_dispHP));
    text.append(addMeIn("dispVP= ",_dispVP));
    text.append("\n");
    
    return text.toString();
}

/** 
*   ALPHA (using default plane)
*/
public double getAlpha() { return theAlpha; }

/** 
*   BETA (using default plane)
*/
public double getBeta() { return theBeta; }

/** 
*   ALPHA (H plane)
*/
public double getAlphaH() { return _alphaH; }

/** 
*   BETA (H plane)
*/
public double getBetaH() { return _betaH; }

/** 
*   ALPHA (V plane)
*/
public double getAlphaV() { return _alphaV; }

/** 
*   BETA (V plane)
*/
public double getBetaV() { return _betaV; }

/** 
*   BETAH1   (coupled value) 
*/
public double getBeta1H() { return _beta1H; }

/** 
*   ALPHAH1  (coupled value)
*/
public double getAlpha1H() { return _alpha1H; }

/** 
*   BETAH2   (coupled value) 
*/
public double getBeta2H() { return _beta2H; }

/** 
*   ALPHAH2  (coupled value)
*/
public double getAlpha2H() { return _alpha2H; }

/** 
*   BETAV1   (coupled value) 
*/
public double getBeta1V() { return _beta1V; }

/** 
*   ALPHAV1  (coupled value)
*/
public double getAlpha1V() { return _alpha1V; }

/** 
*   BETAV2   (coupled value) 
*/
public double getBeta2V() { return _beta2V; }

/** 
*   ALPHAV2  (coupled value)
*/
public double getAlpha2V() { return _alpha2V; }

/** 
*    Dispersion (using default plane)
*/
public double getDispersion() { return theDispersion; }

/** 
*    Dispersion (H plane)
*/
public double getDispersionH() { return _dispH; }

/** 
*    Dispersion (V plane)
*/
public double getDispersionV() { return _dispV; }

/** 
*    DispersionHP
*/
public double getDispersionHP() { return _dispHP; }

/** 
*    DispersionVP
*/
public double getDispersionVP() { return _dispVP; }



}
