package gov.velvetro.controls.applications.beamline;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * Container for the ordered list of beamline elements, together with
 * the beam parameters (mass, momentum, energy), a comment, a date and
 * an optional PhaseSpace.
 */
public class BeamLine {
  private PhaseSpace phaseSpace = null;
  private String comment = "";
  private Date date = new Date();
  private EventListenerList listenerList = new EventListenerList();
  private Map<String,Element> hMap;
  private boolean valid = false;

  private List<Element> beamline;
  private String name;
  private double mass, momentum, energy, kinetic;

  /**
   * The momentum field starts at 0 here, so changeMomentum returns without touching any magnet.
   * For example, mass 0.938 and kinetic 8 give energy 8.938 and momentum about 8.889.
   */
  public BeamLine(String name, double mass, double kinetic) {
    this.name = name;
    beamline = new ArrayList<Element>();
    this.mass = mass;
    this.kinetic = kinetic;
    this.energy = mass + kinetic;
    double oldMomentum = this.momentum;
    this.momentum = Math.sqrt(this.energy*this.energy - mass*mass);
    changeMomentum(oldMomentum);

    //  this should be an integer key
    hMap = new HashMap<String,Element>();
  }

  public void orderBeamline() {
    //  sort beamline by descending station
    Collections.sort(beamline,
    new Comparator<Element>() {
       public int compare(Element e1, Element e2) {
         // Map the sign of the double difference to -1, 0 or 1. Casting it to an int would turn
         // gaps under 1 into 0.
         double o = e2.getStation()-e1.getStation();
         int c;
         if (o < 0.) c = -1; else
         if (o == 0.) c = 0;
         else c = 1;
         return c;
       }
    });
  }

  //  set the name for beamline
  public void setName(String name) {
    this.name = name;
    setBeamLineNameForAllElements();
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  //  set rest mass for beamline
  public void setMass(double mass) {
    // Kinetic energy is held fixed and energy and momentum follow it.
    this.mass = mass;
    this.energy = mass + kinetic;
    double oldMomentum = this.momentum;
    this.momentum = Math.sqrt(this.energy*this.energy - mass*mass);
    changeMomentum(oldMomentum);
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  //  set momentum
  public void setMomentum(double momentum) {
    double oldMomentum = this.momentum;
    this.momentum = momentum;
    this.energy = Math.sqrt(momentum*momentum+mass*mass);
    this.kinetic = energy - mass;
    changeMomentum(oldMomentum);
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  //  set total energy
  public void setEnergy(double energy) {
    // An energy below the mass makes the momentum NaN.
    this.energy = energy;
    this.kinetic = energy - this.mass;
    double oldMomentum = this.momentum;
    this.momentum = Math.sqrt(energy*energy-this.mass*this.mass);
    changeMomentum(oldMomentum);
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  //  set kinetic energy
  public void setKinetic(double kinetic) {
    this.kinetic = kinetic;
    this.energy = mass + kinetic;
    double oldMomentum = this.momentum;
    this.momentum = Math.sqrt(energy*energy-mass*mass);
    changeMomentum(oldMomentum);
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  // This routine re-scales the magnet transfer functions if
  // the momentum changes. It is called with the previous
  // momentum of the beam.
  public void changeMomentum(double oldMomentum) {
    // Skipping a zero momentum on either side avoids dividing by zero in the ratio.
    if (oldMomentum == this.momentum) return;
    if (oldMomentum == 0. || this.momentum == 0.) return;
    // scale magnet strengths
    TransferFunction.setMomentum(this.momentum);
    // Strengths scale by old/new. For example, going from 8 to 10 gives a ratio of 0.8, so a
    // transfer function of 2.5 becomes 2.0.
    double ratio = oldMomentum/this.momentum;
    double oldCurrentConst;
    for (int ii=0; ii<beamline.size(); ii++) {
      Element element = beamline.get(ii);
      if (element instanceof Magnet) {
        Magnet mag = (Magnet)element;
        oldCurrentConst = mag.getXferFn();
        if (oldCurrentConst == 0. || oldCurrentConst == 1.) {
          // zero and unit transfer functions are left unscaled
          continue;
        }
        else mag.setXferFn(oldCurrentConst*ratio);
      }
    }
  }

  //  get beamline name
  public String getName() {
    return name;
  }

  //  get the rest mass
  public double getMass() {
    return mass;
  }

  //  get the momentum
  public double getMomentum() {
    return momentum;
  }

  //  get total energy
  public double getEnergy() {
    return energy;
  }

  //  get kinetic energy
  public double getKinetic() {
    return kinetic;
  }

  //  get beamline valid status
  // true  - indicate beamline is valid for calculations
  // false - otherwise
  public boolean getValid() {
    return valid;
  }

  //  add new element to the beamline as last element
  public void add(Element element) {
    add(beamline.size(),element,false);
  }

  public void add(Element element, boolean stepThrough) {
    add(beamline.size(),element,stepThrough);
  }

  //  add new element at a given location; marks beamline invalid
  public void add(int index, Element element, boolean stepThrough) {
    // hMap is keyed by element.name and must stay in step with the list. A duplicate name leaves
    // both unchanged.
    if (hMap.containsKey(element.name)) {
      SimpleOptics.displayError(
        "Element " + element.name + " already exists in beamline" +
        "---names must be unique",
        "Duplicate Element Name Error");
      return;
    }
    beamline.add(index,element);
    String name = element.name;
    hMap.put(name,element);
    element.setBeamLineName(this.name);
    element.setBeamLine(this);
    valid = false;
    if (stepThrough) stepThrough();
  }

  //  remove element at location given; marks beamline invalid
  public void remove(int index, boolean stepThrough) {
    // An out-of-range index is ignored, with no invalidation and no recompute.
    if (index < 0 || index >= beamline.size()) return;
    Element element = beamline.get(index);
    String name = element.getName();
    beamline.remove(index);
    hMap.remove(name);
    valid = false;
    if (stepThrough) stepThrough();
  }

  //  remove element with given name and recompute
  public void remove(String beamLineName) {
    for (int ii=0; ii<beamline.size(); ii++) {
      Element element = beamline.get(ii);
      if (beamLineName.equals(element.getName())) {
        remove(ii,true);
        return;
      }
    }
    // This is reached only when no element has the name; the beamline is still recomputed.
    valid = false;
    stepThrough();
  }

  //  does this name already exist?
  public boolean elementExist(String elementName) {
    if (hMap.containsKey(elementName)) return true;
    return false;
  }

  /**
   * Call this after the element's name has changed, passing the old name, so it is re-keyed under
   * getName().
   */
  public void elementChangeName(String oldName) {
    Element e = hMap.get(oldName);
    if (e == null) return;
    hMap.remove(oldName);
    hMap.put(e.getName(),e);
  }

  //  setting beamline information
  public void setComment(String comment) {
    this.comment = comment;
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  public void setDate(Date date) {
    this.date = date;
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  public void setPhaseSpace(PhaseSpace phaseSpace) {
    this.phaseSpace = phaseSpace;
    // The link is made only when the phase space points elsewhere. A null value clears it and
    // still fires an event.
    if (phaseSpace != null && phaseSpace.getBeamLine() != this)
      phaseSpace.setBeamLine(this);
    fireBeamLineChangeEvent(BeamLineChangeEvent.PARAMETER);
  }

  //  mark beamline invalid and recompute
  public void elementChange() {
    valid = false;
    stepThrough();
  }

  //  set the beamlinename for all elements
  public void setBeamLineNameForAllElements() {
    ListIterator<Element> iter = beamline.listIterator();
    while (iter.hasNext()) {
      Element tmp = iter.next();
      tmp.setBeamLineName(name);
      tmp.setBeamLine(this);
    }
  }

  //  getting beamline parameters
  public String getComment() {
    return comment;
  }

  public Date getDate() {
    return date;
  }

  public PhaseSpace getPhaseSpace() {
    return phaseSpace;
  }

  // get the beamline
  public ListIterator<Element> getBeamLineIterator() {
    return beamline.listIterator();
  }

  // get length of beamline
  public int size() {
    return beamline.size();
  }

  // step through the elements to fill R matrices and accum to end
  public void stepThrough() {
    ListIterator<Element> iter = beamline.listIterator();
    Element tmp;
    //  Detach every magnet from its MagnetMult; the links are
    //  re-established by informMagnets below.
    while (iter.hasNext()) {
      tmp = iter.next();
      if (tmp instanceof Magnet) {
        ((Magnet)tmp).setMagnetMult(null);
      }
    }
    Matrix T = new Matrix(6,6);
    T = Matrix.identity(6,6);
    double station = 0.;
    //  Now re-evaluate positions, and accumulate transfer fns
    iter = beamline.listIterator();
    while (iter.hasNext()) {
      tmp = iter.next();
      T = tmp.step(T);
      // The station is the cumulative path length up to the end of the element. For example,
      // lengths 1.5 and 2.0 give stations 1.5 and 3.5.
      station += tmp.pathlength;
      tmp.setStation(station);
      //  each MagnetMult informs its magnets
      if (tmp instanceof MagnetMult) ((MagnetMult)tmp).informMagnets();
    }
    valid = true;
    // Listeners such as the element table refresh only on ELEMENT events.
    fireBeamLineChangeEvent(BeamLineChangeEvent.ELEMENT);
  }

  // transport beam in given SigmaMatrix across beamline
  public List<PhaseSpace> transportBeam(PhaseSpace beam) {
    Matrix T, S;
    Element tmp;

    beam.setBeamLine(this);
    stepThrough();
    List<PhaseSpace> beamsigmalist = new ArrayList<PhaseSpace>();
    // to start this list, insert beam we started with
    beamsigmalist.add(beam);
    ListIterator<Element> iter = beamline.listIterator();
    while (iter.hasNext()) {
      tmp = iter.next();
      T = tmp.getAccumToEnd();
      // Each entry is built from the starting sigma and the element's accumulated matrix as
      // T·S·Tᵀ, not from the previous entry.
      S = beam.getSigma();
      S = T.times(S.times(T.transpose()));
      PhaseSpace beamhere = new PhaseSpace();
      beamhere.setSigma(S);
      beamhere.setStation(tmp.getStation());
      beamsigmalist.add(beamhere);
    }
    return beamsigmalist;
  }

  //  get element by given name
  public Element getElement(String name) {
    Element tmp = new Element();
    try {
      // An unknown name yields null, because getPElement returns the map lookup.
      tmp = getPElement(name);
    }
    catch (Exception e) {
      System.out.println("BeamLine getElement " + e.getMessage());
    }
    return tmp;
  }

  //  get element by given index
  public Element getElement(int index) {
    if (index < 0 || index >= beamline.size()) return null;
    return beamline.get(index);
  }

  /**
   * create a list of the elements in @link{#beamline} that belong to
   * the specified group. Generally this routine is used to return a
   * list of specific types of objects (e.g. VBCM).
   *
   * @param group the name of the group to match.
   * @return A List of Element objects.
   */

  public ArrayList<Element> createElementGroupList(String group)
  {
      ArrayList<Element> arrayList = new ArrayList<Element>();

      Iterator<Element> iter = getBeamLineIterator();

      while (iter.hasNext()) {
          Element element = iter.next();

          // The group must not be null. Elements whose group is null never match.
          if(group.equals(element.getGroup()))
              arrayList.add(element);
      }

      return arrayList;
  }

  //  diagnostic dump of accumToEnd matrices
  // Print the accumToEndmatrix
  public void dumpAccum() {
    stepThrough();
    ListIterator<Element> iter = beamline.listIterator();
    Element tmp;
    while (iter.hasNext()) {
      tmp = iter.next();
      Matrix T = tmp.getAccumToEnd();
      System.out.println(tmp.getName());
      T.print(8,5);
    }
  }

  //  This assumes that the elements are in an orderly list
  public Matrix calcCorrectionMatrix(String[] trimH,
    String[] trimV, String[] bpmH, String[] bpmV) {
    // Rows are the H BPMs then the V BPMs, and columns are the H trims then the V trims. The H–V
    // cross blocks stay zero. For example, 2 H and 1 V BPMs with 3 H and 2 V trims give a 3x5
    // matrix.
    int numHtrim = trimH.length;
    int numVtrim = trimV.length;
    int numHbpm  = bpmH.length;
    int numVbpm  = bpmV.length;
    int numBpm   = numHbpm + numVbpm;
    int numTrim  = numHtrim + numVtrim;
    int idex,jdex;
    Matrix corrections = new Matrix(numBpm, numTrim);
    for (int i = 0; i < numHbpm; i++) {
      Element Bpm = new Element();
      try {
        Bpm = getPElement(bpmH[i]);
      }
      catch (Exception e) {
        System.out.println("BeamLine calcCorrectionMatrix " + e.getMessage());
      }
      if (Bpm == null)
        throw new IllegalArgumentException("BeamLine calcCorrectionMatrix: no element " + bpmH[i]);
      Matrix B = Bpm.R;
      idex = beamline.indexOf(Bpm);
      for (int j = 0; j < numHtrim; j++) {
        Element Trim = new Element();
        try {
          Trim = getPElement(trimH[j]);
        }
        catch (Exception e) {
          System.out.println("BeamLine calcCorrectionMatrix " + e.getMessage());
        }
        if (Trim == null)
          throw new IllegalArgumentException("BeamLine calcCorrectionMatrix: no element " + trimH[j]);
        Matrix A = Trim.R;
        jdex = beamline.indexOf(Trim);
        // A trim later in the list than the BPM cannot move the beam there, so its entry is 0.
        if (jdex > idex) corrections.set(i,j,0.);
        else {
          Matrix C = new Matrix(6,6);
          C = B.times(A.inverse());
          // Entry (0,1) of B·A⁻¹ is the horizontal angle-to-position term from trim to BPM.
          corrections.set(i,j,C.get(0,1));
        }
      }
    }
    for (int i = 0; i < numVbpm; i++) {
      Element Bpm = new Element();
      try {
        Bpm = getPElement(bpmV[i]);
      }
      catch (Exception e) {
        System.out.println("BeamLine calcCorrectionMatrix " + e.getMessage());
      }
      if (Bpm == null)
        throw new IllegalArgumentException("BeamLine calcCorrectionMatrix: no element " + bpmV[i]);
      idex = beamline.indexOf(Bpm);
      int m = i + numHbpm;
      for (int j = 0; j < numVtrim; j++) {
        Element Trim = new Element();
        try {
          Trim = getPElement(trimV[j]);
        }
        catch (Exception e) {
          System.out.println(e.getMessage());
        }
        if (Trim == null)
          throw new IllegalArgumentException("BeamLine calcCorrectionMatrix: no element " + trimV[j]);
        jdex = beamline.indexOf(Trim);
        int n = j + numHtrim;
        if (jdex > idex) corrections.set(m,n,0.);
        else {
          Matrix C = new Matrix(6,6);
          C = (Bpm.R).times((Trim.R).inverse());
          // Entry (2,3) is the matching vertical angle-to-position term.
          corrections.set(m,n,C.get(2,3));
        }
      }
    }
    return corrections;
  }

  //  process beamlineChangeEvent
  // adding/removing
  public void addBeamLineChangeListener(BeamLineChangeListener l) {
    listenerList.add(BeamLineChangeListener.class, l);
  }

  public void removeBeamLineChangeListener(BeamLineChangeListener l) {
    listenerList.remove(BeamLineChangeListener.class, l);
  }

  //  change event
  private void fireBeamLineChangeEvent(int type) {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores class/listener pairs. Walking backwards notifies the newest
    // listener first.
    for (int i = listeners.length-2; i>=0; i-=2) {
      if (listeners[i]==BeamLineChangeListener.class) {
        BeamLineChangeEvent evt = new BeamLineChangeEvent(this,type);
        ((BeamLineChangeListener)listeners[i+1]).beamLineChanged(evt);
      }
    }
  }

  //  delete beamline
  public void delete() {
    // The event is fired before the elements are detached, so listeners still see them linked.
    fireBeamLineChangeEvent(BeamLineChangeEvent.DELETE);
    //  delete any beamline reference from elements too
    ListIterator<Element> iter = beamline.listIterator();
    while (iter.hasNext()) {
      Element tmp = iter.next();
      tmp.setBeamLine(null);
    }
  }

  //......................................................................
  //  HashMap manipulation
  //......................................................................
  //  get element by given name; null if not present
  private Element getPElement(String name) throws Exception {
    Element element = hMap.get(name);
    return element;
  }
}
