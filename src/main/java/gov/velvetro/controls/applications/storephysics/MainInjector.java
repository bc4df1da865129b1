/*
 * Reads Main Injector beam-size data (flying-wire emittances and sigmas, plus longitudinal SBD
 * sums) for one case of a store, and repacks it as per-bunch values in EmittanceData. The
 * constructors and setters choose an accelerator code. getEmittances and getSigma then pick device
 * names from the plane, the accelerator mode, the detector and the particle, and look up each
 * device's column with getOffset. They read through getEmittanceData or getLongEmittanceData,
 * which fetch the variable for _case from _store. processVariable or processMISBDVariable turns
 * set rows into bunch values, and when two devices were read the two results are merged into one.
 * A case and a store must be set before any read.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.util.Date;

/**
 * Main Injector form of Accelerator that also carries the case, store and set number used when
 * reading device data.
 */
public class MainInjector
    extends Accelerator
    implements AcceleratorState
{
  /**
   * Must be non-null before any read: getEmittanceData and getLongEmittanceData throw
   * IllegalArgumentException when it is null, and the processing methods read its name.
   */
  private Case _case = null;
  /**
   * Not null-checked anywhere here, so a read or getIntStore with no store set fails with a
   * NullPointerException.
   */
  private Store _store = null;
  /**
   * Only stored by setSet and returned by getSet; no reading path here uses it.
   */
  private int _set = 0;
  /**
   * processVariable and processMISBDVariable send it progress messages tagged with levels 0, 1 and
   * 2.
   */
  private Debug _debug = new Debug(0);

  public MainInjector() {
    // Uses the fixed code 30006 with no particle; the reading methods call getParticle(), so a
    // particle must be available before they are used.
    super(30006);
  }
  public MainInjector(Particle p) {
    super(30006,p);
  }
  public MainInjector(Case c, Particle p) {
    super(30006,p);
    _case = c;
  }
  /**
   * Dereferences c.name right away, so a null case throws here. The case name is compared ignoring
   * case: for example, "inject pbars" matches and selects 30007, the same code setTo8Gev sets. Any
   * other name, such as "Collisions", selects 30009.
   */
  public MainInjector(Store s, Case c, Particle p) {
    super(30006,p);
    _store = s;
    _case = c;
    // injection cases run at 8 GeV, everything else after acceleration
    if (_case.name.equalsIgnoreCase("Inject Protons: Booster to MI") ||
        _case.name.equalsIgnoreCase("Pbar Injection porch") ||
        _case.name.equalsIgnoreCase("Proton Injection porch") ||
        _case.name.equalsIgnoreCase("Proton Injection tune up") ||
        _case.name.equalsIgnoreCase("Inject Pbars") )
      super.setAcceleratorNoParticle(30007);
    else
      super.setAcceleratorNoParticle(30009);
  }

  public MainInjector(double energy, Store s, Case c, Particle p) {
    // The energy alone chooses the code. Energy 8.0 gives 30007, 150.0 gives 30009, and exactly
    // 10.0 still gives 30007 because the test is strictly greater. The case name is not consulted.
    super(
        (energy > 10.0 ? 30009 : 30007),
        p);
    _store = s;
    _case = c;
  }

  /**
   * @return this object as an Accelerator object
   *
   */
  @Override
  public Accelerator getAccelerator() {
    return this;
  }

  @Override
  public Case getCase() { return _case; }
  @Override
  public Store getStore() { return _store; }

  /**
   * @return the store number
   */
  @Override
  public int getIntStore() { return _store.getNumber(); }

  /**
   * @return the set number
   */
  @Override
  public int getSet() { return _set; }

  /**
   * Only the integer code of the given accelerator is passed on. A non-MI accelerator is refused
   * before any state changes.
   */
  @Override
  public void setAccelerator(Accelerator a) {
    if (a.isMI()) {
      super.setAccelerator(a.getIntAccelerator());
    }
    else {
      throw new IllegalArgumentException(
          "The Accelerator object "+a+" is not a Main Injector!");
    }
  }

  /**
   * Each of these four setters replaces the accelerator code with a fixed value. The mode tests in
   * getEmittances and getSigma compare getAccelerator() with mode names, so these calls decide
   * which device pair a later read picks.
   */
  public void setTo8Gev() {
    super.setAccelerator(30007);
  }
  public void setTo150BC() {
    super.setAccelerator(30008);
  }
  public void setTo150AC() {
    super.setAccelerator(30009);
  }
  public void setTo150BT() {
    super.setAccelerator(30010);
  }

  /**
   * No null check. A null case makes the next data read throw IllegalArgumentException.
   */
  @Override
  public void setCase(Case c) {
    _case = c;
  }

  @Override
  public void setStore(Store s) {
    _store = s;
  }

  @Override
  public void setSet (int s) { _set = s; }

  /**
   * Maps a flying-wire device name to the column of its row that holds the value. The first four
   * characters pick the horizontal or vertical table, and every match ignores case. For example,
   * "i:whep03" has prefix "i:wh", which matches "I:WH", so the method returns 289. A name shorter
   * than four characters throws StringIndexOutOfBoundsException from substring.
   */
  private int getOffset(String devName)
  {
    if(devName.substring(0,4).equalsIgnoreCase("I:WH")) { // Horizontal
      if(devName.equalsIgnoreCase("I:WHEP02")) return 144;
      if(devName.equalsIgnoreCase("I:WHEA02")) return 180;
      if(devName.equalsIgnoreCase("I:WHEP03")) return 289;
      if(devName.equalsIgnoreCase("I:WHEA03")) return 328;
      if(devName.equalsIgnoreCase("I:WHEP02")) return 144;
      if(devName.equalsIgnoreCase("I:WHEA02")) return 180;
      if(devName.equalsIgnoreCase("I:WHEP03")) return 289;
      if(devName.equalsIgnoreCase("I:WHEA03")) return 328;
      if(devName.equalsIgnoreCase("I:WHEP04")) return 216;
      if(devName.equalsIgnoreCase("I:WHEA04")) return 252;
      if(devName.equalsIgnoreCase("I:WHEP05")) return 361;
      if(devName.equalsIgnoreCase("I:WHEA05")) return 400;
      if(devName.equalsIgnoreCase("I:WHSP02")) return 72;
      if(devName.equalsIgnoreCase("I:WHSA02")) return 72;
      if(devName.equalsIgnoreCase("I:WHSP03")) return 145;
      if(devName.equalsIgnoreCase("I:WHSA03")) return 148;
      if(devName.equalsIgnoreCase("I:WHSP04")) return 108;
      if(devName.equalsIgnoreCase("I:WHSA04")) return 108;
      if(devName.equalsIgnoreCase("I:WHSP05")) return 181;
      if(devName.equalsIgnoreCase("I:WHSA05")) return 184;
    }
    else if(devName.substring(0,4).equalsIgnoreCase("I:WV")) { // Vertical
      if(devName.equalsIgnoreCase("I:WVEP02")) return 144;
      if(devName.equalsIgnoreCase("I:WVEA02")) return 180;
      if(devName.equalsIgnoreCase("I:WVEP04")) return 216;
      if(devName.equalsIgnoreCase("I:WVEA04")) return 252;
      if(devName.equalsIgnoreCase("I:WVEP03")) return 289;
      if(devName.equalsIgnoreCase("I:WVEA03")) return 328;
      if(devName.equalsIgnoreCase("I:WVEP02")) return 144;
      if(devName.equalsIgnoreCase("I:WVEA02")) return 180;
      if(devName.equalsIgnoreCase("I:WVEP03")) return 289;
      if(devName.equalsIgnoreCase("I:WVEA03")) return 328;
      if(devName.equalsIgnoreCase("I:WVEP04")) return 216;
      if(devName.equalsIgnoreCase("I:WVEA04")) return 252;
      if(devName.equalsIgnoreCase("I:WVEP05")) return 361;
      if(devName.equalsIgnoreCase("I:WVEA05")) return 400;
      if(devName.equalsIgnoreCase("I:WVEP05")) return 361;
      if(devName.equalsIgnoreCase("I:WVEA05")) return 400;
      if(devName.equalsIgnoreCase("I:WVSP02")) return 72;
      if(devName.equalsIgnoreCase("I:WVSA02")) return 72;
      if(devName.equalsIgnoreCase("I:WVSP03")) return 145;
      if(devName.equalsIgnoreCase("I:WVSA03")) return 148;
      if(devName.equalsIgnoreCase("I:WVSP04")) return 108;
      if(devName.equalsIgnoreCase("I:WVSA04")) return 108;
      if(devName.equalsIgnoreCase("I:WVSP05")) return 181;
      if(devName.equalsIgnoreCase("I:WVSA05")) return 184;
    }
    // Reached for any unlisted name, including prefixes other than I:WH and I:WV, so callers never
    // receive a default offset.
    throw new IllegalArgumentException(
        "No MI FW device called "+devName);
  }

  /**
   * Reads the Main Injector emittances for the given plane.
   *
   */
  public EmittanceData getEmittances(int plane)
  {
    // Case should have already been set.
    EmittanceData emit1 = null;
    // Two-device modes fill both emit1 and emit2. Single-wire and SBD requests fill only emit1,
    // and the pair is combined at the end.
    EmittanceData emit2 = null;

    // Decides between the names with P, read for protons, and the names with A, read for every
    // other particle.
    boolean isProton =
      this.getAccelerator().getParticle().isProton();

    // The detector comes from this accelerator and the plane code, so the accelerator mode must be
    // set before the call.
    Detector _detector = DetectorFactory.deriveDetector(this, plane);
    int offset = 0;

    // Horizontal reads accept only detectors that report isMIDetector; anything else is rejected
    // at the throw below.
    if (_detector.isHorizontal()) {
      if (_detector.isMIDetector()) {
        // In the 8 GeV mode, a generic flying-wire or default request reads both the 02 and 04
        // devices and merges them later.
        if (this.getAccelerator().equals("MAIN_INJECTOR_8GEV") &&
            (_detector.equals("FLYING_WIRE") ||
             _detector.equals("DEFAULT_DETECTOR"))
        ) { // get both 02 and 04 versions.
          if (isProton) {
            offset = this.getOffset("I:WHEP02");
            emit1 = getEmittanceData(offset,"I:WHEP02");
            offset = this.getOffset("I:WHEP04");
            emit2 = getEmittanceData(offset,"I:WHEP04");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA02");
            emit1 = getEmittanceData(offset,"I:WHEA02");
            offset = this.getOffset("I:WHEA04");
            emit2 = getEmittanceData(offset,"I:WHEA04");
          }
        }
        // Any of the three 150 GeV modes reads the 03 and 05 pair instead, so a generic request
        // always gets two devices in these modes.
        if ((this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BC") ||
            this.getAccelerator().equals("MAIN_INJECTOR_150GEV_AC") ||
            this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BT")) &&
            (_detector.equals("FLYING_WIRE") ||
             _detector.equals("DEFAULT_DETECTOR"))
        ) { // get both 03 and 05 versions.
          if (isProton) {
            offset = this.getOffset("I:WHEP03");
            emit1 = getEmittanceData(offset,"I:WHEP03");
            offset = this.getOffset("I:WHEP05");
            emit2 = getEmittanceData(offset,"I:WHEP05");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA03");
            emit1 = getEmittanceData(offset,"I:WHEA03");
            offset = this.getOffset("I:WHEA05");
            emit2 = getEmittanceData(offset,"I:WHEA05");
          }
        }
        // A request for one named wire reads only that device into emit1, whatever the accelerator
        // mode.
        if (_detector.equals("FLYING_WIRE_02")) {
          if (isProton) {
            offset = this.getOffset("I:WHEP02");
            emit1 = getEmittanceData(offset,"I:WHEP02");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA02");
            emit1 = getEmittanceData(offset,"I:WHEA02");
          }
        }
        if (_detector.equals("FLYING_WIRE_03") ) {
          if (isProton) {
            offset = this.getOffset("I:WHEP03");
            emit1 = getEmittanceData(offset,"I:WHEP03");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA03");
            emit1 = getEmittanceData(offset,"I:WHEA03");
          }
        }
        if (_detector.equals("FLYING_WIRE_04") ) {
          if (isProton) {
            offset = this.getOffset("I:WHEP04");
            emit1 = getEmittanceData(offset,"I:WHEP04");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA04");
            emit1 = getEmittanceData(offset,"I:WHEA04");
          }
        }
        if (_detector.equals("FLYING_WIRE_05") ) {
          if (isProton) {
            offset = this.getOffset("I:WHEP05");
            emit1 = getEmittanceData(offset,"I:WHEP05");
          }
          else { // pbar
            offset = this.getOffset("I:WHEA05");
            emit1 = getEmittanceData(offset,"I:WHEA05");
          }
        }
      }
      else {
        throw new IllegalArgumentException(
            "Non MI flying wire device requested for "+
            this.getAccelerator()+": "+_detector);
      }
    }
    else if (_detector.isVertical()) {
      // The vertical branch tests default-or-flying-wire where the horizontal branch tests
      // isMIDetector; other detectors reach the throw at the end of this branch.
      if (_detector.equals("DEFAULT_DETECTOR") || _detector.isAFlyingWire()) {
        if (this.getAccelerator().equals("MAIN_INJECTOR_8GEV") &&
          (_detector.equals("FLYING_WIRE") ||
           _detector.equals("DEFAULT_DETECTOR"))
      ) { // get both 02 and 04 versions.
        if (isProton) {
          offset = this.getOffset("I:WVEP02");
          emit1 = getEmittanceData(offset,"I:WVEP02");
          offset = this.getOffset("I:WVEP04");
          emit2 = getEmittanceData(offset,"I:WVEP04");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA02");
          emit1 = getEmittanceData(offset,"I:WVEA02");
          offset = this.getOffset("I:WVEA04");
          emit2 = getEmittanceData(offset,"I:WVEA04");
        }
      }
      if ((this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BC") ||
          this.getAccelerator().equals("MAIN_INJECTOR_150GEV_AC") ||
            this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BT")) &&
            (_detector.equals("FLYING_WIRE") ||
             _detector.equals("DEFAULT_DETECTOR"))
        ) { // get both 03 and 05 versions.
          if (isProton) {
          offset = this.getOffset("I:WVEP03");
          emit1 = getEmittanceData(offset,"I:WVEP03");
          offset = this.getOffset("I:WVEP05");
          emit2 = getEmittanceData(offset,"I:WVEP05");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA03");
          emit1 = getEmittanceData(offset,"I:WVEA03");
          offset = this.getOffset("I:WVEA05");
          emit2 = getEmittanceData(offset,"I:WVEA05");
        }
      }
      if (_detector.equals("FLYING_WIRE_02") ) {
        if (isProton) {
          offset = this.getOffset("I:WVEP02");
          emit1 = getEmittanceData(offset,"I:WVEP02");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA02");
          emit1 = getEmittanceData(offset,"I:WVEA02");
        }
      }
      if (_detector.equals("FLYING_WIRE_03") ) {
        if (isProton) {
          offset = this.getOffset("I:WVEP03");
          emit1 = getEmittanceData(offset,"I:WVEP03");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA03");
          emit1 = getEmittanceData(offset,"I:WVEA03");
        }
      }
      if (_detector.equals("FLYING_WIRE_04") ) {
        if (isProton) {
          offset = this.getOffset("I:WVEP04");
          emit1 = getEmittanceData(offset,"I:WVEP04");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA04");
          emit1 = getEmittanceData(offset,"I:WVEA04");
        }
      }
      if (_detector.equals("FLYING_WIRE_05") ) {
        if (isProton) {
          offset = this.getOffset("I:WVEP05");
          emit1 = getEmittanceData(offset,"I:WVEP05");
        }
        else { // pbar
          offset = this.getOffset("I:WVEA05");
          emit1 = getEmittanceData(offset,"I:WVEA05");
        }
      }
    }
    else {
      throw new IllegalArgumentException("Non MI flying wire device requested");
    }
  }
  else if (_detector.isLongitudinal()) {
    // Longitudinal requests must be the default detector or an SBD. SBD_01 to SBD_04 each read one
    // summed device through getLongEmittanceData.
    if (_detector.equals("DEFAULT_DETECTOR") || _detector.isSBD()) {
      if (_detector.equals("DEFAULT_DETECTOR")) {
        _detector = new Detector(20012, _detector.getPlane());
      }
      else if (_detector.equals("SBD_01")) {
        emit1 = getLongEmittanceData("I:SBD01E");
      }
      else if (_detector.equals("SBD_02")) {
        emit1 = getLongEmittanceData("I:SBD02E");
      }
      else if (_detector.equals("SBD_03")) {
        emit1 = getLongEmittanceData("I:SBD03E");
      }
      else if (_detector.equals("SBD_04")) {
        emit1 = getLongEmittanceData("I:SBD04E");
      }
    }
    else {
      throw
        new IllegalArgumentException("Invalid kind of MI SBD detector: "+
                                     _detector);
    }
  }

    // One non-null result is returned as is. With two, emit1.setData receives both and emit1 is
    // returned. With none, for example a plane that is neither horizontal, vertical nor
    // longitudinal, the method returns null.
    if (emit1 != null && emit2 == null) {
      return emit1;
    }
    else if (emit1 == null && emit2 != null) {
      return emit2;
    }
    else if (emit1 != null && emit2 != null) {
      emit1.setData(emit1,emit2);
      return emit1;
    }
    else {
      return null;
    }
  }

  /**
   * Works like getEmittances, but reads the sigma devices and uses the caller's detector instead
   * of deriving one from the plane.
   */
  public EmittanceData getSigma(int plane, Detector _detector)
  {
    // Case should have already been set.
    EmittanceData sigma1 = null;
    EmittanceData sigma2 = null;

    boolean isProton =
      this.getAccelerator().getParticle().isProton();

    int offset = 0;

     if (_detector.isHorizontal()) {
      if (_detector.isMIDetector()) {
        if (this.getAccelerator().equals("MAIN_INJECTOR_8GEV")) {
          // As in getEmittances, the 8 GeV generic request reads devices 02 and 04, here the sigma
          // ones.
          if (_detector.equals("FLYING_WIRE") ||
             _detector.equals("DEFAULT_DETECTOR"))
       { // get both I:WHSP02 and I:WHSP04 versions.
          if (isProton) {
          offset = this.getOffset("I:WHSP02");
          sigma1 = getEmittanceData(offset,"I:WHSP02");
          offset = this.getOffset("I:WHSP04");
          sigma2 = getEmittanceData(offset,"I:WHSP04");
        }
        else { // pbar
          offset = this.getOffset("I:WHSA02");
          sigma1 = getEmittanceData(offset,"I:WHSA02");
          offset = this.getOffset("I:WHSA04");
          sigma2 = getEmittanceData(offset,"I:WHSA04");
        }
      }
      else if (_detector.equals("IPMH1")) {
        if (!isProton) {
          sigma1 = getEmittanceData(0,"I:H1PMSP");
        }
      }
      else if (_detector.equals("IPMH2")) {
        if (!isProton) {
          sigma1 = getEmittanceData(0,"I:H2PMSP");
        }
      }
    }

      // The 150 GeV modes read sigma devices 03 and 05 for a generic or default request.
      if (this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BC")   ||
          this.getAccelerator().equals("MAIN_INJECTOR_150GEV_AC")                  ||
          this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BT")) {
      if (_detector.equals("FLYING_WIRE") ||
             _detector.equals("DEFAULT_DETECTOR") )
      { // get both I:WHSP03 and I:WHSP05 versions.
        if (isProton) {
        offset = this.getOffset("I:WHSP03");
        sigma1 = getEmittanceData(offset,"I:WHSP03");
        offset = this.getOffset("I:WHSP05");
        sigma2 = getEmittanceData(offset,"I:WHSP05");
      }
      else { // pbar
        offset = this.getOffset("I:WHSA03");
        sigma1 = getEmittanceData(offset,"I:WHSA03");
        offset = this.getOffset("I:WHSA05");
        sigma2 = getEmittanceData(offset,"I:WHSA05");
      }
    }
  }
      // Named single wires are tested outside the mode checks, so they are read in every mode.
      if (_detector.equals("FLYING_WIRE_02") )   {
      if (isProton) {
        offset = this.getOffset("I:WHSP02");
        sigma1 = getEmittanceData(offset,"I:WHSP02");
      }
      else { // pbar
        offset = this.getOffset("I:WHSA02");
        sigma1 = getEmittanceData(offset,"I:WHSA02");
      }
    }
      if (_detector.equals("FLYING_WIRE_03") ) {
      if (isProton) {
        offset = this.getOffset("I:WHSP03");
        sigma1 = getEmittanceData(offset,"I:WHSP03");
      }
      else { // pbar
        offset = this.getOffset("I:WHSA03");
        sigma1 = getEmittanceData(offset,"I:WHSA03");
      }
    }
      if (_detector.equals("FLYING_WIRE_04") ) {
      if (isProton) {
        offset = this.getOffset("I:WHSP04");
        sigma1 = getEmittanceData(offset,"I:WHSP04");
      }
      else { // pbar
        offset = this.getOffset("I:WHSA04");
        sigma1 = getEmittanceData(offset,"I:WHSA04");
      }
    }
      if (_detector.equals("FLYING_WIRE_05") ) {
      if (isProton) {
        offset = this.getOffset("I:WHSP05");
        sigma1 = getEmittanceData(offset,"I:WHSP05");
      }
      else { // pbar
        offset = this.getOffset("I:WHSA05");
        sigma1 = getEmittanceData(offset,"I:WHSA05");
      }
    }

  }
  else {
    throw new IllegalArgumentException(
        "Non MI flying wire device requested for "+
        this.getAccelerator()+": "+_detector);
  }
  }
  else if (_detector.isVertical()) {
    // Vertical sigma requests need an MI detector; anything else is rejected at the throw below.
    if (_detector.isMIDetector()) {

    if (this.getAccelerator().equals("MAIN_INJECTOR_8GEV")) {
      if (_detector.equals("FLYING_WIRE") ||

          _detector.equals("DEFAULT_DETECTOR"))

       { // get both I:WVSP02 and I:WVSP04 versions.
          if (isProton) {
          offset = this.getOffset("I:WVSP02");
          sigma1 = getEmittanceData(offset,"I:WVSP02");
          offset = this.getOffset("I:WVSP04");
          sigma2 = getEmittanceData(offset,"I:WVSP04");
        }
        else { // pbar
          offset = this.getOffset("I:WVSA02");
          sigma1 = getEmittanceData(offset,"I:WVSA02");
          offset = this.getOffset("I:WVSA04");
          sigma2 = getEmittanceData(offset,"I:WVSA04");
        }
    }
    else if (_detector.equals("IPMV")) {
      if (!isProton) {
        sigma1 = getEmittanceData(0,"I:V1PMSP");
      }
    }
 }


 // The mode test and the detector test are joined here, so a 150 GeV request for a named wire
 // skips this block and is handled by the single-wire blocks that follow.
 if ((this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BC") ||
     this.getAccelerator().equals("MAIN_INJECTOR_150GEV_AC") ||
     this.getAccelerator().equals("MAIN_INJECTOR_150GEV_BT")) && (
     _detector.equals("FLYING_WIRE") ||
     _detector.equals("DEFAULT_DETECTOR")))

    { // get both I:WVSP03 and I:WVSP05 versions.
       if (isProton) {
       offset = this.getOffset("I:WVSP03");
       sigma1 = getEmittanceData(offset,"I:WVSP03");
       offset = this.getOffset("I:WVSP05");
       sigma2 = getEmittanceData(offset,"I:WVSP05");
     }
     else { // pbar
       offset = this.getOffset("I:WVSA03");
       sigma1 = getEmittanceData(offset,"I:WVSA03");
       offset = this.getOffset("I:WVSA05");
       sigma2 = getEmittanceData(offset,"I:WVSA05");
     }
 }

 if (_detector.equals("FLYING_WIRE_02")) {    if (isProton) {
          offset = this.getOffset("I:WVSP02");
          sigma1 = getEmittanceData(offset,"I:WVSP02");
        }
        else { // pbar
          offset = this.getOffset("I:WVSA02");
          sigma1 = getEmittanceData(offset,"I:WVSA02");
        }
      }

  if (_detector.equals("FLYING_WIRE_03") )
        { if (isProton) {
          offset = this.getOffset("I:WVSP03");
          sigma1 = getEmittanceData(offset,"I:WVSP03");
        }
        else { // pbar
          offset = this.getOffset("I:WVSA03");
          sigma1 = getEmittanceData(offset,"I:WVSA03");
        }
      }

    if (_detector.equals("FLYING_WIRE_04") )
        { if (isProton) {
          offset = this.getOffset("I:WVSP04");
          sigma1 = getEmittanceData(offset,"I:WVSP04");
        }
        else { // pbar
          offset = this.getOffset("I:WVSA04");
          sigma1 = getEmittanceData(offset,"I:WVSA04");
        }
      }

    if (_detector.equals("FLYING_WIRE_05") )
        { if (isProton) {
          offset = this.getOffset("I:WVSP05");
          sigma1 = getEmittanceData(offset,"I:WVSP05");
        }
        else { // pbar
          offset = this.getOffset("I:WVSA05");
          sigma1 = getEmittanceData(offset,"I:WVSA05");
        }
      }

 }
 else {
  throw new IllegalArgumentException("Non MI flying wire device requested");
}
}

  // Same merge rule as getEmittances: one result is returned alone, two are combined into sigma1,
  // and none gives null.
  if (sigma1 != null && sigma2 == null) { return sigma1; }
  else if (sigma1 == null && sigma2 != null) { return sigma2; }
  else if (sigma1 != null && sigma2 != null) {
    sigma1.setData(sigma1,sigma2);
    return sigma1;
  }
  else {
    return null;
  }
}

/**
 * Reads the longitudinal (SBD) data of the current case from the store.
 * @param varName - the device to read
 * @return the EmittanceData object containing the data
 */
private EmittanceData getLongEmittanceData(String varName) {
  // Only the case is checked. A missing store shows up as a NullPointerException on the next line.
  if (_case == null) {
    throw new IllegalArgumentException(
      "Case is undefined--cannot get emittance data");
  }

  // The store returns the recorded value of the device for this case, and the SBD processing reads
  // it as one or more arrays.
  Variable v = _store.getValueOfVariable(new Variable(_case,varName));

  return processMISBDVariable(v);
}


/**
 * Reads the data of the current case from the store.
 * @param offset - the array index of the value to read
 * @param varName - the device to read
 * @return the EmittanceData object containing the data
 */
private EmittanceData getEmittanceData(int offset, String varName) {

  // Checked before the store lookup, so a missing case is reported with a clear message rather
  // than failing deeper in the read.
  if (_case == null) {
    throw new IllegalArgumentException(
      "Case is undefined--cannot get emittance data");
  }

  Variable v = _store.getValueOfVariable(new Variable(_case,varName));
  // The offset from getOffset, or 0 for IPM profiles, picks the column in every set row.
  return processVariable(offset,v);
}

/**
 * Turns a flying-wire variable whose rows are sets and whose columns are readings into one value
 * per bunch. Rows are read from index 1 upward, so row 0 is never used here.
 */
protected EmittanceData processVariable(int offset, Variable theVar)
{
  EmittanceData variableValues = new EmittanceData();

  // Starts at -1 so the debug output shows that no bunch has been handled yet.
  int nTeVBunch = -1;
  int derrivedOffset = -1;
  String theVarName = theVar.getName();

  _debug.pln(1,"Working on MI Variable "+theVarName);

  double [][] tmpvals = theVar.getValsArrayInSets();
  long [] tmpdates = theVar.getDatesAllSets();
  int nOfSets = theVar.numSets();

  boolean isProton = _particle.isProton();

  // A device with no sets yields null instead of an empty result, so the merge step in the caller
  // can still return the other device.
  if (nOfSets == 0) {
    _debug.pln(1,"Variable "+theVarName+" has no sets! This = '"+this+"' "+getCase().name);
    return null;
  }

  boolean multibatch = false;
  // Multibatch applies only when the case name contains "Inject Protons", the store number is at
  // least 6278, and the T:PXORD value in set 1 equals 18.0. The inside-firewall flag is cleared
  // for that lookup and then set to true, whatever it was before.
  if (getCase().name.contains("Inject Protons") && getStore().getNumber() >= 6278) {
    Utilities.setInsideFireWall(false);
    Variable v = VariableHash.getTheVariableData("T:PXORD", getStore(), getCase());
    if (v.getOneValueInSets(1) == 18.0) {
      multibatch = true;
      // Forces 18 iterations, and each one reads row 2*nSet-1, so the variable must hold at least
      // 36 rows.
      nOfSets = 18;
    }
    Utilities.setInsideFireWall(true);
  }

  // Sets are numbered from 1, matching the rows of getValsArrayInSets.
  for(int nSet=1; nSet<=nOfSets; nSet++) {

    if (isProton) {

      if (multibatch) {
        for( int icnt=0; icnt<2; icnt++ )
        {
          // Each pass reads two bunches from one odd row. For example, nSet 3 with offset 144
          // reads row 5, columns 144 and 145, into bunches 4 and 5.
          int iSet = (nSet * 2) -1;
          nTeVBunch = (iSet - 1) + icnt;
          derrivedOffset = offset+icnt;
          // The match here is exact. "Inject Protons" shifts both columns by one, but "Inject
          // Protons: Booster to MI" only contains the phrase and keeps the plain offset.
          if (getCase().name.equals("Inject Protons")) derrivedOffset++;
          _debug.pln(2," "+theVarName+" for nTeVBunch, set, icnt "+nTeVBunch+","+iSet+","+icnt+", "+tmpvals[iSet][derrivedOffset]);
          variableValues.setIndex(nTeVBunch, tmpvals[iSet][derrivedOffset]);
        }
      } else {
        // Single-batch protons give one bunch per set: set 1 fills bunch 0 and set 2 fills bunch
        // 1, both from the offset column.
        nTeVBunch = nSet-1;
        derrivedOffset = offset;
        variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
        _debug.pln(2," "+theVarName+" for nTeVBunch, set, nTeVBunch%4 "+nTeVBunch+","+nSet+","+(nTeVBunch%4)+", "+tmpvals[nSet][derrivedOffset]);
      }

    } else if (theVarName.contains("PMSP")) {

      for( int icnt=0; icnt<4; icnt++ )
      {
        // For non-proton profile devices, the four bunches of a set come from
        // Constants.getPbarInjectionSetBunches, and all four take the same column value.
        nTeVBunch = Constants.getPbarInjectionSetBunches(nSet)[icnt];
        derrivedOffset = offset;
        _debug.pln(2," "+theVarName+" for nTeVBunch, set, icnt "+nTeVBunch+","+nSet+","+icnt+", "+tmpvals[nSet][derrivedOffset]);
        variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
      }

    } else { // not for profiles

      for( int icnt=0; icnt<4; icnt++ )
      {
        nTeVBunch = Constants.getPbarInjectionSetBunches(nSet)[icnt];
        // Other non-proton devices keep one column per bunch. With offset 180, columns 180 to 183
        // go to the four bunches of that set.
        derrivedOffset = offset+icnt;
        _debug.pln(2," "+theVarName+" for nTeVBunch, set, icnt "+nTeVBunch+","+nSet+","+icnt+", "+tmpvals[nSet][derrivedOffset]);
        variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
      }
    } // end of else not for profiles
  } // end of loop over sets

  // The result is stamped with the date of set 1 only, even when several sets were read.
  variableValues.setDataDate(new Date(tmpdates[1]));
  variableValues.setDevice(theVarName);
  return variableValues;

}


/**
 * Sums windows of each SBD array into bunch values. An empty variable throws instead of returning
 * null, unlike processVariable.
 */
protected EmittanceData processMISBDVariable(Variable theVar)
{
  if (theVar.isEmpty()) {
    throw new IllegalArgumentException("Null Variable encountered!");
  }

  EmittanceData variableValues = new EmittanceData();
  variableValues.setDoSum();

  boolean isProton = _particle.isProton();

  String theVarName = theVar.getName();
  _debug.pln(1,"Working on MISBD Variable "+theVarName);

  int lenArr = 0;
  int nOfSets = 0;
  int setBeg = 0;
  int setEnd = 0;

  lenArr = theVar.getSizeArray();
  // A plain array is treated as one set.
  if (theVar.isArrayInSets()) nOfSets = theVar.numSets();
  else nOfSets = 1;

  boolean multibatch = false;
  // Same multibatch test as processVariable, but the firewall flag is left unchanged here.
  if (getCase().name.contains("Inject Protons") && getStore().getNumber() >= 6278) {
    Variable v = VariableHash.getTheVariableData("T:PXORD", getStore(), getCase());
    if (v.getOneValueInSets(1) == 18.0) {
      multibatch = true;
      nOfSets = 18;
    }
  }

  // The arrays get one spare row so that a plain array can sit in row 0. When the data comes in
  // sets, the store's own arrays replace them.
  double [][] tmpvals = new double[nOfSets+1][lenArr];
  long [] tmpdates = new long[nOfSets+1];
  // Set data fills rows 1 to nOfSets, and the loop covers the same range.
  if (theVar.isArrayInSets()) {
    tmpvals = theVar.getValsArrayInSets();
    tmpdates = theVar.getDatesAllSets();
    setBeg = 1;
    setEnd = nOfSets;
  }
  // Checked after the set case, so a plain array narrows the loop to row 0 alone.
  if (theVar.isArray()) {
    tmpvals[0] = theVar.getValsArray();
    lenArr = theVar.getSizeArray();
    tmpdates[0] = theVar.getDate();
    setBeg = 0;
    setEnd = 0;
  }

  for(int nSet=setBeg; nSet<=setEnd; nSet++) {

    if (isProton) {

      if (multibatch) {
        // Each odd row gives two bunches from two 21-column windows. k=0 sums columns 35 to 55 and
        // k=1 sums columns 56 to 76, each clipped to lenArr. For example, nSet 2 reads row 3 into
        // bunches 2 and 3.
        int iSet = (nSet * 2) -1;
        for (int k = 0; k < 2; k++) {
          double Sum = 0.0;
          int startL = 35 + (21*k);
          int endL = 35 + (((k+1) * 21));
          if (endL > lenArr) { endL = lenArr;}
          for (int i = startL; i < endL; i++) {
            Sum += tmpvals[iSet][i];
          }
          int bunchInd = iSet - 1 + k;
          variableValues.setIndex(bunchInd, Sum);
          _debug.pln(0,theVarName+" for tevb,set,nsub "+(bunchInd)+","+(iSet)+","+((bunchInd)%2)+","+variableValues.index(bunchInd));
        }
      } else {
        double Sum = 0.0;
        // Element 0 is left out of the single-batch sum. The total of elements 1 onward goes to
        // bunch nSet-setBeg, so the first set read fills bunch 0.
        for (int i = 1; i < lenArr; i++) {
          Sum += tmpvals[nSet][i]; //add to the sum the values in each set
        }
        variableValues.setIndex(nSet-setBeg, Sum);
        _debug.pln(2,""+theVarName+" for tevb,set,nsub "+(nSet)+","+(nSet)+","+((nSet)%4)+","+Sum);
      }

    } else { // not proton

      // Each non-proton row is split into four 22-column windows, columns 1-22, 23-44, 45-66 and
      // 67-88, clipped to the array length. Each sum goes to the bunch that
      // getPbarInjectionSetBunches gives for that set and window.
      for (int k = 0; k < 4; k++) {
        double Sum = 0.0;
        int startL = 1 + (22*k);
        int endL = 1 + (22) + (22*k);
        if (endL > lenArr) { endL = lenArr;}
        for (int i = startL; i < endL; i++) {
          Sum += tmpvals[nSet][i];
        }
        if (nSet < 2) Sum = Double.NaN; // no pbar data before set 2
        int bunchInd = Constants.getPbarInjectionSetBunches(nSet)[k];
        variableValues.setIndex(bunchInd, Sum);
        _debug.pln(2,theVarName+" for tevb,set,nsub "+(bunchInd)+","+(nSet)+","+((bunchInd)%4)+","+variableValues.index(bunchInd));
      }

    } // end of else not for protons
  } // end of loop over sets
  // Takes the date of the first row processed: set 1 for data in sets, row 0 for a plain array.
  variableValues.setDataDate(new Date(tmpdates[setBeg]));
  variableValues.setDevice(theVarName);
  return variableValues;

}

/**
 * Sample run: builds a proton injection case, clears the firewall flag, switches to the 8 GeV
 * code, reads plane 1025 and prints the result before exiting the JVM.
 */
public static void main(String [] args) {
  Store s = new Store(6441);
  Case c = new Case("ColliderShot","Inject Protons: Booster to MI");
  Particle p = new Particle("PROTON");
  Utilities.setInsideFireWall(false);
  // The case name matches an injection name, so the constructor already chooses 30007 before
  // setTo8Gev sets it again.
  MainInjector mi = new MainInjector(s,c,p);
  mi.setTo8Gev();
  EmittanceData ed = mi.getEmittances(1025);
  System.out.println("Main Injector emittance data for store "+
    s.getNumber()+
    ", case "+c.getCaseAlias()+"('"+c.getCaseAliasString()+"')"+
    ", particle "+p+
    "\n Data: '"+ed+"'");
  System.exit(0);
}
}
