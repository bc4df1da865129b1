package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmFunction;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * This class acts as the display and data container for graphical FSM objects both Places and Transitions.
 */
public class PetriNetModelDisplay implements Serializable {

  /** Typecode for instances of this version of this class. */
  public static final int TYPECODE0 = 0;
  /** Typecode for instances of this version of this class. */
  public static final int TYPECODE1 = 1;
  /** Typecode for instances of this version of this class. */
  public static final int TYPECODE2 = 2;
  /** Typecode for instances of this version of this class. */
  public static final int TYPECODE3 = 3;
  /** Typecode for instances of this version of this class. */
  public static final int TYPECODE4 = 4;
  /** Current typecode for instances of this class version. */
  public static final int TYPECODE = TYPECODE4;

  /**
   * Every field is transient, so default Java serialization stores none of them. State is kept
   * through compress and expand as a flat double array.
   */
  private transient int typecode  = TYPECODE;
  private transient int xPixel    = 0;
  private transient int yPixel    = 0;
  private transient int width    = 600;
  private transient int height    = 400;
  private transient boolean isMouseOver = false;
  private transient boolean isExpanded = false;
  private transient boolean isReset = false;
  private transient boolean isLogged  = false;
  private transient boolean isAnimated = true;
  private transient boolean isAligned = true;
  private transient boolean isFitted  = false;
  private transient boolean isConnectorShown = false;
  private transient boolean isStatsLogged = false;
  private transient boolean isOutputGraphed = false;
  private transient boolean isOutputParsed = false;
  private transient int justify    = 1;
  private transient int alignTol    = 5;
  private transient int delay    = 2000;
  private transient String expression = "y = ( x.4 _ 0 ) ";
  private transient String font   = "";
  private transient double[] view = new double[] {1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
  private transient boolean[] transmit = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
  private transient int nPlaces  = 0;
  private transient int nTransitions = 0;
  private transient PlaceDisplay[]  place = null;
  private transient TransitionDisplay[] transition = null;
  /**
   * One connection per place, followed by one per transition: slots 0 to nPlaces-1 belong to
   * places and slot nPlaces+k to transition k. addConnections and deleteConnections keep this
   * order.
   */
  private transient ConnectionDisplay[] connection = null;

  /** Accessor to retreive the Number of places.*/
  public int getNplaces() {
    return nPlaces;
  }
  /** Accessor to retreive the Number of transitions.*/
  public int getNtransitions() {
    return nTransitions;
  }

  /** Accessor to retreive the PlaceDisplay object given its index.*/
  public PlaceDisplay getPlaceDisplay(int i) {
    // Index wraps modulo nPlaces: with 3 places, index 4 returns place 1. With no places this
    // throws ArithmeticException.
    return place[i%nPlaces];
  }

  /** Accessor to retreive the TransitionDisplay object given its index.*/
  public TransitionDisplay getTransitionDisplay(int i) {
    // Index wraps modulo nTransitions; with no transitions this throws ArithmeticException.
    return transition[i%nTransitions];
  }

  /** Accessor to retreive the ConnectionDisplay object of either a Place or Transition given its index.*/
  public ConnectionDisplay getConnectionDisplay(int i) {
    // Index wraps over places and transitions together, since both share this array.
    return connection[i%(nPlaces+nTransitions)];
  }

  /** Accessor to check if this PetriNetModelDisplay is signalled to record logged data.*/
  public boolean isLogged() {
    return isLogged;
  }

  /** Accessor to check if this PetriNetModelDisplay is signalled for Animation.*/
  public boolean isAnimated() {
    return isAnimated;
  }

  /** Mutator to signal this PetriNetModelDisplay for Animation.*/
  public void setAnimated(boolean isAnimated) {
    this.isAnimated = isAnimated;
  }

  /** Accessor to retreive this instance-version TypeCode.*/
  public int getTypecode() {
    return typecode;
  }

  /** Mutator to set this instance-version typecode.*/
  public void setTypecode(int typecode) {
    this.typecode = typecode;
  }

  /** Accessor to retreive this PetriNetModelDisplay's upper left corner X-location, in pixels.*/
  public int getXpixel() {
    return xPixel;
  }

  /** Mutator to set this PetriNetModelDisplay's upper left corner X-location, in pixels.*/
  public void setXpixel(int xPixel) {
    this.xPixel = xPixel;
  }

  /** Accessor to retreive this PetriNetModelDisplay's upper left corner Y-location, in pixels.*/
  public int getYpixel() {
    return yPixel;
  }

  /** Mutator to set this PetriNetModelDisplay's upper left corner Y-location, in pixels.*/
  public void setYpixel(int yPixel) {
    this.yPixel = yPixel;
  }

  /** Accessor to retreive this PetriNetModelDisplay's width, in pixels.*/
  public int getWidth() {
    return width;
  }

  /** Mutator to set this PetriNetModelDisplay's width, in pixels.*/
  public void setWidth(int width) {
    this.width = width;
  }

  /** Accessor to retreive this PetriNetModelDisplay's height, in pixels.*/
  public int getHeight() {
    return height;
  }

  /** Mutator to set this PetriNetModelDisplay's height, in pixels.*/
  public void setHeight(int height) {
    this.height = height;
  }

  /** Accessor to retreive this PetriNetModelDisplay's expression for animation.*/
  public String getExpression() {
    return expression;
  }

  /** Mutator to set this PetriNetModelDisplay's expression for animation.*/
  public void setExpression(String expression) {
    this.expression = expression;
  }

  /** Accessor to retreive this PetriNetModelDisplay's animation delay.*/
  public int getDelay() {
    return delay;
  }

  /** Mutator to set this PetriNetModelDisplay's animation delay.*/
  public void setDelay(int delay) {
    this.delay = delay;
  }

  /** Accessor to retreive this PetriNetModelDisplay's view parameters.*/
  public double[] getView() {
    return view;
  }

  /** Mutator to set this PetriNetModelDisplay's view parameters.*/
  public void setView(double[] view) {
    this.view = view;
  }

  /** Accessor to retreive this PetriNetModelDisplays's transmit flags.*/
  public boolean[] getTransmit() {
    return transmit;
  }

  /** Mutator to set PetriNetModelDisplay's transmit flags.*/
  public void setTransmit(boolean[] transmit) {
    this.transmit = transmit;
  }

  /** Accessor to check if this object is currently being hovered by the mouse.*/
  public boolean isMouseOver() {return isMouseOver;}

  /** Accessor to retreive this PetriNetModelDisplay's form of Text alignment within its display.*/
  public int getJustify() {return justify;}

  /** Accessor to retreive this PetriNetModelDisplay's form of Text fitting.*/
  public boolean isFitted() {return isFitted;}

  /** Accessor to retreive this PetriNetModelDisplay's alignment of Transition Placements.*/
  public boolean isAligned() {
    return isAligned;
  }

  /** Mutator to set this PetriNetModelDisplay's alignment of Transition Placements.*/
  public void setAligned(boolean isAligned) {
    this.isAligned = isAligned;
  }

  /** Accessor to retreive this PetriNetModelDisplay's display of Connector points.*/
  public boolean isConnectorShown() {
    return isConnectorShown;
  }

  /** Mutator to set this PetriNetModelDisplay's display of Connector points.*/
  public void setConnectorShown(boolean isConnectorShown) {
    this.isConnectorShown = isConnectorShown;
  }

  /** Accessor to retreive this PetriNetModelDisplay's alignment tolerance.*/
  public int getAlignTol() {
    return alignTol;
  }

  /** Mutator to set this PetriNetModelDisplay's align tolerance.*/
  public void setAlignTol(int alignTol) {
    this.alignTol = alignTol;
  }

  /** Accessor to retreive this PetriNetModelDisplay's font string.*/
  public String getFont() {return font;}

  /** Accessor to check if this PetriNetModelDisplay is signalled to keep statistics of inner processing.*/
  public boolean isStatsLogged() {
    return isStatsLogged;
  }

  /** Mutator to signal each inner FsmDisplay component to keep inner processing statistics.
   *  @param isStatsLogged true if inner processing is to be kept for all inner components, false otherwise.
   */
  public void setStatsLogged(boolean isStatsLogged) {
    this.isStatsLogged = isStatsLogged;
    // Every place and transition must have an FsmDisplay set; init leaves it null and this would
    // then throw NullPointerException.
    for(int i=0; i<nPlaces; i++) place[i].getDisplay().setStatsLogged(isStatsLogged);
    for(int i=0; i<nTransitions; i++) transition[i].getDisplay().setStatsLogged(isStatsLogged);
  }

  /** Accessor to check if this PetriNetModelDisplay is signalled to present animation processing results graphically.*/
  public boolean isOutputGraphed() {
    return isOutputGraphed;
  }

  /** Mutator to signal all inner FsmDisplay components to keep inner processing output per iteration.
   *  @param isOutputGraphed true if inner processing output is to be kept for all inner components, false otherwise.
   */
  public void setOutputGraphed(boolean isOutputGraphed) {
    this.isOutputGraphed = isOutputGraphed;
    // Needs an FsmDisplay on every place and transition, as setStatsLogged does.
    for(int i=0; i<nPlaces; i++) place[i].getDisplay().setOutputGraphed(isOutputGraphed);
    for(int i=0; i<nTransitions; i++) transition[i].getDisplay().setOutputGraphed(isOutputGraphed);
  }

  /** Accessor to check if this PetriNetModelDisplay is signalled to parse animation processing results into text labels.*/
  public boolean isOutputParsed() {
    return isOutputParsed;
  }

  /** Mutator to signal all inner FsmDisplay components to parse inner processing output per iteration.
   *  @param isOutputParsed true if inner processing output is to be parsed for all inner components, false otherwise.
   */
  public void setOutputParsed(boolean isOutputParsed) {
    this.isOutputParsed = isOutputParsed;
    // Needs an FsmDisplay on every place and transition, as setStatsLogged does.
    for(int i=0; i<nPlaces; i++) place[i].getDisplay().setOutputParsed(isOutputParsed);
    for(int i=0; i<nTransitions; i++) transition[i].getDisplay().setOutputParsed(isOutputParsed);
  }

  /** Mutator to set this PetriNetModelDisplay's font for all of its containing display objects.
   *  @param font font string descriptor.
   */
  public void setFont(String font) {
    this.font = font;
    for(int i=0; i<nPlaces; i++) place[i].setFont(font);
    for(int i=0; i<nTransitions; i++) transition[i].setFont(font);
  }

  /** Mutator to set this PetriNetModelDisplay's Text fitting-to-display for all containing display objects.
   *  @param isFitted true to signal this display object and its components will fit themselves to display imposed dimensions from other display objects when applicable, otherwise false.
   */
  public void setFitted(boolean isFitted) {
    this.isFitted = isFitted;
    for(int i=0; i<nPlaces; i++) place[i].setFitted(isFitted);
    for(int i=0; i<nTransitions; i++) transition[i].setFitted(isFitted);
  }

  /** Mutator to set this PetriNetModelDisplay's MouseOver state both for all containing display objects.
   *  @param isMouseOver true if the mouse is hovering over this object, otherwise false.
   */
  public void setMouseOver(boolean isMouseOver) {
    this.isMouseOver = isMouseOver;
    for(int i=0; i<nPlaces; i++) place[i].setMouseOver(isMouseOver);
    for(int i=0; i<nTransitions; i++) transition[i].setMouseOver(isMouseOver);
  }

  /** Accessor to check if this PetriNetModelDisplay state is set for Expanded Viewing.*/
  public boolean isExpanded() {return isExpanded;}

  /** Mutator to set this PetriNetModelDisplay's state for Expanded Viewing of component display objects.
   *  @param isExpanded true to signal expanded viewing, false otherwise.
   */
  public void setExpanded(boolean isExpanded) {
    this.isExpanded = isExpanded;
    for(int i=0; i<nPlaces; i++) place[i].setExpanded(isExpanded);
    for(int i=0; i<nTransitions; i++) transition[i].setExpanded(isExpanded);
  }

  /** Mutator to set PetriNetModelDisplay's Valid state flag for all containing components.
   *  @param valid true if this object possesses valid input values for processing, otherwise false.
   */
  public void setValid(boolean valid) {
    for(int i=0; i<nPlaces; i++) place[i].setValid(valid);
    for(int i=0; i<nTransitions; i++) transition[i].setValid(valid);
  }

  /** Mutator to set PetriNetModelDisplay's Identifier for all containing components.
   *  @param id component Identifier for communications.
   */
  public void setId(int id) {
    for(int i=0; i<nPlaces; i++) place[i].setId(id);
    for(int i=0; i<nTransitions; i++) transition[i].setId(id);
  }

  /** Mutator to set PetriNetModelDisplay's Justification for all containing components.
   *  @param justify text alignment value.
   */
  public void setJustify(int justify) {
    for(int i=0; i<nPlaces; i++) place[i].setJustify(justify);
    for(int i=0; i<nTransitions; i++) transition[i].setJustify(justify);
  }

  /** Accessor to retreive this PetriNetModelDisplay's color, given input mnemonics.
   *  @param in1 value of input x.1.
   *  @param in2 value of input x.2.
   *  @param in3 value of input x.3.
   *  @param inputs values of input x.4.
   *  @return the color indicated by the animation expression.
   */
  public Color getColor(int in1, int in2, int in3, double[] inputs) {
    // Red is returned when the expression fails to parse or run. inputs must not be null, because
    // it is read outside the try.
    Color c = Color.red;
    FsmFunction fsm = new FsmFunction();
    double[][] info = new double[][] {
      new double[] {-1, 1, 1, 0, in1},
      new double[] {-1, 1, 1, 0, in2},
      new double[] {-1, 1, 1, 0, in3},
      null,
    };
    // In the x.4 row, column 1 holds the input count and the values start at column 4, so inputs
    // {5, 7} give {-1, 2, 1, 0, 5, 7}. The x.1 to x.3 rows hold one value each, at column 4.
    info[3] = new double[4+inputs.length];
    info[3][0] = -1;
    info[3][1] = inputs.length;
    info[3][2] = 1;
    for (int i=0; i<inputs.length; i++) info[3][4+i] = inputs[i];
    fsm.addExpressions(1);              // INITIALIZE FSM EXPRESSION(S)
    fsm.setExpression(0, expression);
    fsm.addInputs(4);                   // INITIALIZE FSM INPUT(S)
    for (int i=0; i<4; i++) fsm.getInput(i).setSourceInfo(info[i]);
    try {
      // The first element of the compressed result, truncated to int, picks the color. A failed
      // cast or execution lands in the catch.
      int h = (int)(((DefaultMatrixExpressionObject)fsm.execute(false)).compressObject())[0];
      Color[] color = new Color[] {Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green, Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow};
      // The absolute value modulo 12 maps any result onto the table; -14 gives 2, which is cyan.
      c = color[Math.abs(h)%color.length]; // choose color
    } catch(Exception e) {System.out.println("Parsing Color String ( "+expression+" ) : "+e);}
    return c;
  }

  /** Accessor to retreive this PetriNetModelDisplay's Logged data entries.*/
  public String[] getLoggedData() {
    // Places come first, labelled from 1, then transitions. Every place and transition needs an
    // FsmDisplay here, since init leaves display null.
    Vector v = new Vector();
    for(int i=0; i<nPlaces; i++) {
      String[] loggedData = place[i].getDisplay().getLoggedData();
      for(int j=0; j<loggedData.length; j++) v.add(parse("PLACE "+(i+1), loggedData[j]));
    }
    for(int i=0; i<nTransitions; i++) {
      String[] loggedData = transition[i].getDisplay().getLoggedData();
      for(int j=0; j<loggedData.length; j++) v.add(parse("TRANS "+(i+1), loggedData[j]));
    }
    Object[] obj = v.toArray();
    String[] s = new String[obj.length];
    for(int i=0; i<s.length; i++) s[i] = (String)obj[i];
    return s;
  }

  /** Accessor to retreive this PetriNetModelDisplay's Errors.*/
  public String[] getErrors() {
    // Same order, labelling and FsmDisplay requirement as getLoggedData.
    Vector v = new Vector();
    for(int i=0; i<nPlaces; i++) {
      String[] errors = place[i].getDisplay().getErrors();
      for(int j=0; j<errors.length; j++) v.add(parse("PLACE "+(i+1), errors[j]));
    }
    for(int i=0; i<nTransitions; i++) {
      String[] errors = transition[i].getDisplay().getErrors();
      for(int j=0; j<errors.length; j++) v.add(parse("TRANS "+(i+1), errors[j]));
    }
    Object[] obj = v.toArray();
    String[] s = new String[obj.length];
    for(int i=0; i<s.length; i++) s[i] = (String)obj[i];
    return s;
  }

  /** Accessor to retreive this PetriNetModelDisplay's Statistics entries.*/
  public String[] getStatistics() {
    // Same order, labelling and FsmDisplay requirement as getLoggedData.
    Vector v = new Vector();
    for(int i=0; i<nPlaces; i++) {
      String[] statistics = place[i].getDisplay().getStatistics();
      for(int j=0; j<statistics.length; j++) v.add(parse("PLACE "+(i+1), statistics[j]));
    }
    for(int i=0; i<nTransitions; i++) {
      String[] statistics = transition[i].getDisplay().getStatistics();
      for(int j=0; j<statistics.length; j++) v.add(parse("TRANS "+(i+1), statistics[j]));
    }
    Object[] obj = v.toArray();
    String[] s = new String[obj.length];
    for(int i=0; i<s.length; i++) s[i] = (String)obj[i];
    return s;
  }

  /**
   * Keeps the first '|'-separated field, inserts the source label, then joins the remaining fields
   * with no separator, so "t0|a|b" with "PLACE 3" gives "t0 | PLACE 3 : ab". StringTokenizer skips
   * empty fields, so input with no text between separators has no tokens and throws
   * ArrayIndexOutOfBoundsException.
   */
  private String parse(String whch, String input) {
    String s = "";
    StringTokenizer prs = new StringTokenizer(input, "|");
    String[] inps = new String[prs.countTokens()];
    int j = 0;
    while(prs.hasMoreTokens()) inps[j++] = prs.nextToken();
    s = inps[0];
    s += " | "+whch+" : ";
    for(int i=1; i<j; i++) s = s.concat(inps[i]);
    return s;
  }

  /** Copy constructor for all data from input PetriNetModelDisplay.
   *  @param pnmd PetriNetModelDisplay whos data is to be copied and referenced.
   */
  public void copy(PetriNetModelDisplay pnmd) {
    // Places, transitions and connections are rebuilt as new objects copied from pnmd. view and
    // transmit are the same arrays as in pnmd.
    typecode  = pnmd.getTypecode();
    xPixel    = pnmd.getXpixel();
    yPixel    = pnmd.getYpixel();
    width     = pnmd.getWidth();
    height    = pnmd.getHeight();
    nPlaces   = pnmd.getNplaces();
    nTransitions = pnmd.getNtransitions();
    isLogged  = pnmd.isLogged();
    isAnimated = pnmd.isAnimated();
    delay     = pnmd.getDelay();
    expression= pnmd.getExpression();
    view      = pnmd.getView();
    transmit  = pnmd.getTransmit();
    place     = new PlaceDisplay[nPlaces];
    for (int i=0; i<nPlaces; i++) {
      place[i] = new PlaceDisplay(i);
      place[i].copy(pnmd.getPlaceDisplay(i));
    }
    transition = new TransitionDisplay[nTransitions];
    for (int i=0; i<nTransitions; i++) {
      transition[i] = new TransitionDisplay(i);
      transition[i].copy(pnmd.getTransitionDisplay(i));
    }
     connection = new ConnectionDisplay[nPlaces+nTransitions];
     for (int i=0; i<nPlaces+nTransitions; i++) {
       connection[i] = new ConnectionDisplay(i);
       connection[i].copy(pnmd.getConnectionDisplay(i));
     }
  }
  /** This method is invoked to generate all data from data members of this class.
   *  @param input  data array for expansion.
   *  @param offset offset position within data array to begin expansion.
   *  @return offset within data array after expansion.
   */
  public int expand(double[] input, int offset) {
    int i = offset;
    int version = (int)input[offset];
    // Versions 0 and 1 take the layout read by expand_old, which carries no connection data.
    if (version <= TYPECODE1) return expand_old(input, offset);
    try {
      typecode  = (int)input[i++];
      xPixel    = (int)input[i++];
      yPixel    = (int)input[i++];
      width     = (int)input[i++];
      height    = (int)input[i++];
      nPlaces   = (int)input[i++];
      nTransitions = (int)input[i++];
      isLogged  = input[i++]>0;
      isAnimated = input[i++]>0;
      delay     = (int)input[i++];
      double[] hold1 = new double[20];
      for (int j=0; j<hold1.length; j++) hold1[j] = input[i++];
      expression= Conversions.convertDoublesToStrings(hold1)[0];
      // Values go into the existing view and transmit arrays, so any object sharing them through
      // copy or setView sees the change. Their current lengths set how many slots are read.
      for (int j=0; j<view.length; j++) view[j] = input[i++];
      for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0;
      place     = new PlaceDisplay[nPlaces];
      for (int j=0; j<nPlaces; j++) {
        place[j] = new PlaceDisplay(j);
        i = place[j].expand(input, i);
      }
      transition = new TransitionDisplay[nTransitions];
      for (int j=0; j<nTransitions; j++) {
        transition[j] = new TransitionDisplay(j);
        i = transition[j].expand(input, i);
      }
      connection = new ConnectionDisplay[nPlaces+nTransitions];
      for (int j=0; j<nPlaces+nTransitions; j++) {
        connection[j] = new ConnectionDisplay(j);
        i = connection[j].expand(input, i);
      }
    } catch(Exception expand) {}
    return i;
  }

  /** This method is invoked to generate all data from data members of this class according to OLD data version.
   *  @param input  data array for expansion.
   *  @param offset offset position within data array to begin expansion.
   *  @return offset within data array after expansion.
   */
  public int expand_old(double[] input, int offset) {
    int i = offset;
    try {
      typecode  = (int)input[i++];
      xPixel    = (int)input[i++];
      yPixel    = (int)input[i++];
      width     = (int)input[i++];
      height    = (int)input[i++];
      nPlaces   = (int)input[i++];
      nTransitions = (int)input[i++];
      isLogged  = input[i++]>0;
      isAnimated = input[i++]>0;
      delay     = (int)input[i++];
      double[] hold1 = new double[20];
      for (int j=0; j<hold1.length; j++) hold1[j] = input[i++];
      expression= Conversions.convertDoublesToStrings(hold1)[0];
      for (int j=0; j<view.length; j++) view[j] = input[i++];
      for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0;
      place     = new PlaceDisplay[nPlaces];
      for (int j=0; j<nPlaces; j++) {
        place[j] = new PlaceDisplay(j);
        i = place[j].expand(input, i);
      }
      transition = new TransitionDisplay[nTransitions];
      for (int j=0; j<nTransitions; j++) {
        transition[j] = new TransitionDisplay(j);
        i = transition[j].expand(input, i);
      }
      connection = new ConnectionDisplay[nPlaces+nTransitions];
      for (int j=0; j<nPlaces+nTransitions; j++) {
        // Old layouts carry no connection data, so each connection starts empty with only its
        // index set.
        connection[j] = new ConnectionDisplay(j);
      }
    } catch(Exception expand) {}
    return i;
  }

  /** Invoke Length concerning this PetriNetModelDisplay.*/
  public int getLength() {
    // Fixed part of the layout written by compress: 10 scalar fields, 20 slots of encoded
    // expression, 7 view values and 16 transmit flags, 10+20+7+16 = 53. Changing any of these
    // counts, or the lengths of view or transmit, means changing this number, compress and both
    // expand methods together.
    int len = 53;
    for (int i=0; i<nPlaces; i++) len += place[i].getLength();
    for (int i=0; i<nTransitions; i++) len += transition[i].getLength();
    for (int i=0; i<nPlaces+nTransitions; i++) len += connection[i].getLength()[0];
    return len;
  }

  /** This method is invoked to generate all data into a 1-Dimensional Array that will be used for expansion.
   *  @return array of data that may be expanded into a PetriNetModelDisplay.
   */
  public double[] compress() {
    int len = getLength();
    double[] result = new double[len];
    try {
      int i = 0;
      // Always tags the array with the current TYPECODE, whatever typecode holds, so expand reads
      // it with the newest layout.
      result[i++] = TYPECODE;
      result[i++] = xPixel;
      result[i++] = yPixel;
      result[i++] = width;
      result[i++] = height;
      result[i++] = (double)nPlaces;
      result[i++] = (double)nTransitions;
      result[i++] = isLogged?1.0:0.0;
      result[i++] = isAnimated?1.0:0.0;
      result[i++] = delay;
      // The expression is encoded into as many slots as the conversion returns. getLength and
      // expand both assume 20.
      double[] hold1 = Conversions.convertStringsToDoubles(new String[]{expression});
      for (int j=0; j<hold1.length; j++) result[i++] = hold1[j];
      for (int j=0; j<view.length; j++) result[i++] = view[j];
      for (int j=0; j<transmit.length; j++) result[i++] = transmit[j]?1.0:0.0;
      for (int j=0; j<nPlaces; j++) {
        double[] sub = place[j].compress();
        for (int k=0; k<sub.length; k++) result[i++] = sub[k];
      }
      for (int j=0; j<nTransitions; j++) {
        double[] sub = transition[j].compress();
        for (int k=0; k<sub.length; k++) result[i++] = sub[k];
      }
      for (int j=0; j<nPlaces+nTransitions; j++) {
        double[] sub = connection[j].compress();
        for (int k=0; k<sub.length; k++) result[i++] = sub[k];
      }
    } catch(Exception compress) {}
    return result;
  }

  /** Initializes the PetriNetModelDisplay and places/transitions of the same extent and allocation as inputs.
   *  @param nPlaces number of place objects to be initialized into this PetriNetModelDisplay Place[].
   *  @param nTransitions number of place objects to be initialized into this PetriNetModelDisplay Transition[].
   */
  public void init(int nPlaces, int nTransitions) {
    // Appends to whatever already exists. Nothing is deleted first, and counts of zero or less add
    // nothing.
    addPlaces(nPlaces);
    addTransitions(nTransitions);
  }

  /** Delete all currently allocated places and transitions.*/
  public void delete() {
    // With nothing allocated, the null lists built inside are empty and everything stays empty.
    deletePlaces(null);
    deleteTransitions(null);
  }

  /** Places and connections add operations.*/
  public void addPlaces(int nPlaces) {
    // Connections must be grown while this.nPlaces still holds the old count, because
    // addConnections uses it to find where place connections end. A count of zero or less changes
    // nothing.
    if (nPlaces <= 0) return;
    //                                        CONNECTION
    addConnections(true, nPlaces);
    //                                        PLACES
    PlaceDisplay[] newPlaces   = new PlaceDisplay[this.nPlaces+nPlaces];
    for (int i=0; i<this.nPlaces+nPlaces; i++) {
      if (i < this.nPlaces) newPlaces[i] = place[i];
      else {
        newPlaces[i] = new PlaceDisplay(i);
        newPlaces[i].init();
      }
    }
    this.nPlaces += nPlaces;
    place = newPlaces;
  }
  /**
   * Connections are removed first, while nPlaces and nTransitions still hold the old counts that
   * deleteConnections uses. Indices wrap modulo nPlaces. A repeated index finds null on its second
   * visit and throws NullPointerException. Null deletes every place. Survivors keep their order
   * and are renumbered from 0.
   */
  public void deletePlaces(int[] indices) {
    // CONNECTION
    deleteConnections(true, indices);
    // PLACE
    if (indices == null) {
      indices = new int[nPlaces];
      for (int i=0; i<nPlaces; i++) indices[i] = i;
    }
    for (int i=0; indices != null && i<indices.length; i++) {
      int index = indices[i]%nPlaces;
      place[index].delete();
      place[index] = null;
    }
    int nNotNull = 0;
    for (int i=0; i<nPlaces; i++) {
      nNotNull += place[i]==null?0:1;
    }
    PlaceDisplay[] newPlaces = new PlaceDisplay[nNotNull];
    int j = 0;
    for (int i=0; i<nPlaces; i++) {
      if (place[i] != null) {
        place[i].setIndex(j);
        newPlaces[j++] = place[i];
      }
    }
    nPlaces = j;
    place = newPlaces;
  }
  /**
   * New transition connections go in before the count changes and are appended after all existing
   * ones.
   */
  public void addTransitions(int nTransitions) {
    if (nTransitions <= 0) return;
    //                                        CONNECTION
    addConnections(false, nTransitions);
    //                                        TRANSITIONS
    TransitionDisplay[] newTransitions   = new TransitionDisplay[this.nTransitions+nTransitions];
    for (int i=0; i<this.nTransitions+nTransitions; i++) {
      if (i < this.nTransitions) newTransitions[i] = transition[i];
      else {
        newTransitions[i] = new TransitionDisplay(i);
        newTransitions[i].init();
      }
    }
    this.nTransitions += nTransitions;
    transition = newTransitions;
  }
  /**
   * Connections are removed first, while the counts are still the old ones. Indices wrap modulo
   * nTransitions, a repeated index throws NullPointerException, null deletes every transition, and
   * survivors are renumbered from 0 in order.
   */
  public void deleteTransitions(int[] indices) {
    // CONNECTION
    deleteConnections(false, indices);
    // TRANSITION
    if (indices == null) {
      indices = new int[nTransitions];
      for (int i=0; i<nTransitions; i++) indices[i] = i;
    }
    for (int i=0; indices != null && i<indices.length; i++) {
      int index = indices[i]%nTransitions;
      transition[index].delete();
      transition[index] = null;
    }
    int nNotNull = 0;
    for (int i=0; i<nTransitions; i++) {
      nNotNull += transition[i]==null?0:1;
    }
    TransitionDisplay[] newTransitions = new TransitionDisplay[nNotNull];
    int j = 0;
    for (int i=0; i<nTransitions; i++) {
      if (transition[i] != null) {
        transition[i].setIndex(j);
        newTransitions[j++] = transition[i];
      }
    }
    nTransitions = j;
    transition = newTransitions;
  }

  /**
   * With 2 places and 3 transitions, adding 1 place gives 6 slots. Slots 0 to 1 keep the place
   * connections and slot 2 is new. The transition connections move from slots 2 to 4 into slots 3
   * to 5, and their indices are reset. Adding transitions only appends.
   */
  private void addConnections(boolean forPlaces, int count) {
    if (count <= 0) return;
    ConnectionDisplay[] newConnections = new ConnectionDisplay[nPlaces+nTransitions+count];
    for (int i=0; i<nPlaces+nTransitions+count; i++) {
      if (forPlaces && i<nPlaces) newConnections[i] = connection[i];
      else if (forPlaces && i<nPlaces+count) {
        newConnections[i] = new ConnectionDisplay(i);
        newConnections[i].init();
      }
      else if (forPlaces) {
        newConnections[i] = connection[i-count];
        newConnections[i].setIndex(i);
      }
      else if (i<nPlaces+nTransitions) newConnections[i] = connection[i];
      else {
        newConnections[i] = new ConnectionDisplay(i);
        newConnections[i].init();
      }
    }
    connection = newConnections;
  }
  /**
   * Transition indices are offset by nPlaces to reach their slots; with 2 places, transition 1 is
   * connection slot 3. Null selects all places or all transitions. Survivors are compacted in
   * order and renumbered from 0.
   */
  private void deleteConnections(boolean forPlaces, int[] indices) {
    if (indices == null && forPlaces) {
      indices = new int[nPlaces];
      for (int i=0; i<nPlaces; i++) indices[i] = i;
    } else if (indices == null) {
      indices = new int[nTransitions];
      for (int i=0; i<nTransitions; i++) indices[i] = i+nPlaces;
    } else if (!forPlaces) {
      indices = indices.clone(); // keep the caller's transition indices unshifted
      for (int i=0; indices != null && i<indices.length; i++) indices[i] += nPlaces;
    }
    for (int i=0; indices != null && i<indices.length; i++) {
      int index = indices[i]%(nPlaces+nTransitions);
      connection[index].delete();
      connection[index] = null;
    }
    int nNotNull = 0;
    for (int i=0; i<nPlaces+nTransitions; i++) {
      nNotNull += connection[i]==null?0:1;
    }
    ConnectionDisplay[] newConnections = new ConnectionDisplay[nNotNull];
    int j = 0;
    for (int i=0; i<nPlaces+nTransitions; i++) {
      if (connection[i] != null) {
        connection[i].setIndex(j);
        newConnections[j++] = connection[i];
      }
    }
    connection = newConnections;
  }

  /**
   * This class acts as the display and data container for graphical place objects.
  */
  static public class PlaceDisplay implements Serializable {
    private transient int typecode = TYPECODE;
    private transient int plaIndex = 0;
    private transient boolean isMouseOver = false;
    private transient boolean isExpanded = false;
    private transient boolean isReset = false;
    private transient boolean isInit = true;
    private transient boolean isFitted = true;
    private transient int justify = 1;
    // geometry for normal [0] and expanded [1] views
    private transient int[] xPixel = new int[] {0, 0};
    private transient int[] yPixel = new int[] {0, 0};
    private transient int[] width = new int[] {0, 0};
    private transient int[] height = new int[] {0, 0};
    private transient Color back = Color.cyan;
    private transient Color fore = Color.black;
    private transient String font = "";
    private transient double[] view = new double[] {1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private transient boolean[] transmit = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private transient boolean isValid = false;
    private transient int id = 0;
    private transient FsmDisplay display = null;
    /**
     * -1 means this place holds no token.
     */
    private transient int current  = -1;
    private transient int[] states = null;

    /** Constructor of a PlaceDisplay for a given index.
     *  @param plaIndex index that this object will assume.
     */
    public PlaceDisplay(int plaIndex) {
      this.plaIndex = plaIndex;
    }

    // PROPERTY ACCESSORS / MUTATORS

    /** Accessor to retreive this PlaceDisplay's Index.*/
    public int getIndex() {
      return plaIndex;
    }
    /** Mutator to set this PlaceDisplay's Index.
     *  @param plaIndex index to set.
     */
    public void setIndex(int plaIndex) {
      this.plaIndex = plaIndex;
    }
    /** Accessor to retreive this PlaceDisplay's TypeCode.*/
    public int getTypecode() {return typecode;}
    /** Mutator to set this PlaceDisplay's TypeCode.
     *  @param typecode typecode.
     */
    public void setTypecode(int typecode) {this.typecode = typecode;}
    /** Accessor to check if this PlaceDisplay state is set for Expanded Viewing.*/
    public boolean isExpanded() {return isExpanded;}
    /** Mutator to set this PlaceDisplay's state for Expanded Viewing.
     *  @param isExpanded true to signal expanded viewing, false otherwise.
     */
    public void setExpanded(boolean isExpanded) {this.isExpanded = isExpanded;}
    /** Accessor to check if this PlaceDisplay state is set for Resetting.*/
    public boolean isReset() {return isReset;}
    /** Mutator to set this PlaceDisplay's state for Reset.
     *  @param isReset true to signal reset, false otherwise.
     */
    public void setReset(boolean isReset) {this.isReset = isReset;}
    /** Accessor to check if this PlaceDisplay is yet to be fully initialized.*/
    public boolean isInit() {return isInit;}
    /** Mutator to signal this PlaceDisplay is yet to be fully initialized.
     *  @param isInit true to signal this still needs initialization, false otherwise.
     */
    public void setInit(boolean isInit) {this.isInit = isInit;}
    /** Accessor to retreive this PlaceDisplay's form of Text alignment within its display.*/
    public int getJustify() {return justify;}
    /** Mutator to set this PlaceDisplay's Text alignment within its display.
     *  @param justify text alignment value.
     */
    public void setJustify(int justify) {this.justify = justify;}
    /** Accessor to retreive this PlaceDisplay's form of Text fitting.*/
    public boolean isFitted() {return isFitted;}
    /** Mutator to set this PlaceDisplay's form of Text fitting.
     *  @param isFitted true to signal this display object and its components will fit themselves to display imposed dimensions from other display objects when applicable, otherwise false.
     */
    public void setFitted(boolean isFitted) {this.isFitted = isFitted;}
    /** Accessor to retreive this PlaceDisplay's upper left corner X-location, in pixels.*/
    public int getXpixel() {return xPixel[isExpanded?1:0];}
    /** Accessor to retreive Normal & Expanded upper left corner X-location pixels.*/
    public int[] getXpixelN() {return xPixel;}
    /** Mutator to set this PlaceDisplay's upper left corner X-location, in pixels.*/
    public void setXpixel(int xPixel) {this.xPixel[isExpanded?1:0] = xPixel;}
    /** Mutator to set this PlaceDisplay's upper left corner X-location Normal & Expanded, in pixels.*/
    public void setXpixelN(int[] xPixel) {this.xPixel = xPixel;}
    /** Accessor to retreive this PlaceDisplay's upper left corner Y-location, in pixels.*/
    public int getYpixel() {return yPixel[isExpanded?1:0];}
    /** Accessor to retreive Normal & Expanded upper left corner Y-location pixels.*/
    public int[] getYpixelN() {return yPixel;}
    /** Mutator to set this PlaceDisplay's upper left corner Y-location, in pixels.*/
    public void setYpixel(int yPixel) {this.yPixel[isExpanded?1:0] = yPixel;}
    /** Mutator to set this PlaceDisplay's upper left corner Y-location Normal & Expanded, in pixels.*/
    public void setYpixelN(int[] yPixel) {this.yPixel = yPixel;}
    /** Accessor to retreive this PlaceDisplay's width, in pixels.*/
    public int getWidth() {return width[isExpanded?1:0];}
    /** Accessor to retreive this PlaceDisplay's Normal & Expanded widths, in pixels.*/
    public int[] getWidthN() {return width;}
    /** Mutator to set this PlaceDisplay's current width, in pixels.*/
    public void setWidth(int width) {this.width[isExpanded?1:0] = width;}
    /** Mutator to set this PlaceDisplay's Normal & Expanded widths, in pixels.*/
    public void setWidthN(int[] width) {this.width = width;}
    /** Accessor to retreive this PlaceDisplay's height, in pixels.*/
    public int getHeight() {return height[isExpanded?1:0];}
    /** Accessor to retreive this PlaceDisplay's Normal & Expanded heights, in pixels.*/
    public int[] getHeightN() {return height;}
    /** Mutator to set this PlaceDisplay's current height, in pixels.*/
    public void setHeight(int height) {this.height[isExpanded?1:0] = height;}
    /** Mutator to set this PlaceDisplay's Normal & Expanded heights, in pixels.*/
    public void setHeightN(int[] height) {this.height = height;}
    /** Accessor to retreive this PlaceDisplay's background color.*/
    public Color getBack() {return back;}
    /** Mutator to set this PlaceDisplay's background color.
     *  @param back background color.
     */
    public void setBack(Color back) {this.back = back;}
    /** Accessor to retreive this PlaceDisplay's foreground color.*/
    public Color getFore() {return fore;}
    /** Mutator to set this PlaceDisplay's foreground color.
     *  @param fore foreground color..
     */
    public void setFore(Color fore) {this.fore = fore;}
    /** Accessor to retreive this PlaceDisplay's view parameters.*/
    public double[] getView() {return view;}
    /** Mutator to set this PlaceDisplay's view parameters.
     *  @param view view parameters.
     */
    public void setView(double[] view) {this.view = view;}
    /** Accessor to retreive this PlaceDisplays's transmit flags.*/
    public boolean[] getTransmit() {return transmit;}
    /** Mutator to set this PlaceDisplay's transmit flags.
     *  @param transmit transmit flags.
     */
    public void setTransmit(boolean[] transmit) {this.transmit = transmit;}
    /** Accessor to retreive this PlaceDisplay's FsmDisplay object.*/
    public FsmDisplay getDisplay() {return display;}
    /** Mutator to set this PlaceDisplay's FsmDisplay object.
     *  @param display FsmDisplay object.
     */
    public void setDisplay(FsmDisplay display) {this.display = display;}
    /** Accessor to check if this PlaceDisplay has all valid Input Parameters.*/
    public boolean isValid() {return isValid;}
    /** Mutator to set this PlaceDisplay's Valid state.
     *  @param isValid true if this object possesses valid input values for processing, otherwise false.
     */
    public void setValid(boolean isValid) {this.isValid = isValid;}
    /** Accessor to retreive this PlaceDisplay's Identifier.*/
    public int getId() {return id;}
    /** Mutator to set this PlaceDisplay's Identifier.
     *  @param id fsm identifier for switch communications.
     */
    public void setId(int id) {this.id = id;}
    /** Accessor to check if this object is currently being hovered by the mouse.*/
    public boolean isMouseOver() {return isMouseOver;}
    /** Mutator to set this PlaceDisplay's MouseOver state.
     *  @param isMouseOver true is mouse is hovering over this object, otherwise false.
     */
    public void setMouseOver(boolean isMouseOver) {this.isMouseOver = isMouseOver;}
    /** Accessor to retreive this PlaceDisplay's font string.*/
    public String getFont() {return font;}
    /** Mutator to set this PlaceDisplay's font string.
     *  @param font font string descriptor.
     */
    public void setFont(String font) {this.font = font;}

    // Basic Object Mutators

    /**
     * Initializes this PlaceDisplay's data members.
     */
    public void init() {
      display    = null;
    }

    /**
     * Empty contents of this PlaceDisplay.
     */
    public void delete() {
      display    = null;
    }

    /** Copy constructor for all data from input PlaceDisplay.
     *  @param pd PlaceDisplay whos data is to be copied and referenced.
     */
    public void copy(PlaceDisplay pd) {
      typecode  = pd.getTypecode();
      isMouseOver = pd.isMouseOver();
      isExpanded = pd.isExpanded();
      isFitted  = pd.isFitted();
      justify   = pd.getJustify();
      isReset   = pd.isReset();
      isInit    = pd.isInit();
      // Geometry arrays and states are cloned, so edits here do not reach pd. view, transmit and
      // display are the same objects as in pd.
      xPixel    = pd.getXpixelN().clone();
      yPixel    = pd.getYpixelN().clone();
      width     = pd.getWidthN().clone();
      height    = pd.getHeightN().clone();
      back      = pd.getBack();
      fore      = pd.getFore();
      view      = pd.getView();
      transmit  = pd.getTransmit();
      display   = pd.getDisplay();
      states    = pd.getStates()==null?null:pd.getStates().clone();
    }

    /** This method is invoked to generate all data from data members of this class.
     *  @param input  data array for expansion.
     *  @param offset offset position within data array to begin expansion.
     *  @return offset within data array after expansion.
     */
    public int expand(double[] input, int offset) {
      int i = offset;
      // The leading value is the typecode; 1 or less selects the old layout, which has no justify
      // or fitted bits, no font and no states.
      double version = input[offset];
      if (version <= 1) return expand_old(input, offset);
      try {
        typecode  = (int)input[i++];
        justify   = (((int)input[i])&240)/15;
        isFitted  = (((int)input[i])&4)>0;
        isMouseOver = (((int)input[i])&2)>0;
        isExpanded = (((int)input[i++])&1)>0;
        isReset   = input[i++]>0.0;
        xPixel[0] = (int)input[i++];
        xPixel[1] = (int)input[i++];
        yPixel[0] = (int)input[i++];
        yPixel[1] = (int)input[i++];
        width[0]  = (int)input[i++];
        width[1]  = (int)input[i++];
        height[0] = (int)input[i++];
        height[1] = (int)input[i++];
        // Colors are stored as packed RGB ints from getRGB. new Color(int) restores red, green and
        // blue as an opaque color.
        fore    = new Color((int)input[i++]);
        back    = new Color((int)input[i++]);
        for (int j=0; j<view.length; j++) view[j] = input[i++];
        for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0.0;
        double[] hold = new double[20];
        for (int j=0; j<hold.length; j++)
          hold[j] = input[i++];
        font = Conversions.convertDoublesToStrings(hold)[0];
        // STATE ARRAY EXPANSION
        if (typecode >= TYPECODE3) {
          states = new int[(int)input[i++]];
          for (int j=0; j<states.length; j++) states[j] = (int)input[i++];
        }
      } catch(Exception expand) {}
      return i;
    }

    /** This method is invoked to generate all data from data members of this class according to old versioning.
     *  @param input  data array for expansion.
     *  @param offset offset position within data array to begin expansion.
     *  @return offset within data array after expansion.
     */
    public int expand_old(double[] input, int offset) {
      int i = offset;
      try {
        // The old layout is typecode, a flags word with only the expanded and mouse-over bits,
        // reset, geometry, colors, view and transmit.
        typecode  = (int)input[i++];
        isMouseOver = (((int)input[i])&2)>0;
        isExpanded = (((int)input[i++])&1)>0;
        isReset   = input[i++]>0.0;
        xPixel[0] = (int)input[i++];
        xPixel[1] = (int)input[i++];
        yPixel[0] = (int)input[i++];
        yPixel[1] = (int)input[i++];
        width[0]  = (int)input[i++];
        width[1]  = (int)input[i++];
        height[0] = (int)input[i++];
        height[1] = (int)input[i++];
        fore    = new Color((int)input[i++]);
        back    = new Color((int)input[i++]);
        for (int j=0; j<view.length; j++) view[j] = input[i++];
        for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0.0;
      } catch(Exception expand) {}
      return i;
    }

    /** Invoke Length concerning this PlaceDisplay.*/
    public int getLength() {
      // 56 is the fixed part written by compress: 13 scalars (typecode, packed flags, reset, 8
      // geometry values, 2 colors), 7 view values, 16 transmit flags and 20 font slots. One more
      // slot holds the state count, plus one per state, so 3 states give 56+1+3 = 60.
      return 56+(states==null?1:1+states.length);
    }

    /**
     * This method is invoked to generate all data into a 1-Dimensional Array for expansion.
     * @return a double array of compressed data.
     */
    public double[] compress() {
      int len = getLength();
      double[] compressed = new double[len];
      try {
        int i = 0;
        // Always writes the current TYPECODE, not the stored typecode, so a compressed array is
        // always read back through the newest layout in expand.
        compressed[i++] = TYPECODE; //VERSION
        // Bit 0 is expanded, bit 1 mouse-over, bit 2 fitted, and justify sits from 16 upward;
        // expand unpacks this same word. Expanded and fitted with justify 1 gives 1+4+16 = 21.
        compressed[i++] = (isExpanded?1:0)+2*(isMouseOver?1:0)+4*(isFitted?1:0)+16*justify;
        compressed[i++] = isReset?1.0:0.0;
        compressed[i++] = xPixel[0];
        compressed[i++] = xPixel[1];
        compressed[i++] = yPixel[0];
        compressed[i++] = yPixel[1];
        compressed[i++] = width[0];
        compressed[i++] = width[1];
        compressed[i++] = height[0];
        compressed[i++] = height[1];
        compressed[i++] = fore.getRGB();
        compressed[i++] = back.getRGB();
        for (int j=0; j<view.length; j++) compressed[i++] = view[j];
        for (int j=0; j<transmit.length; j++) compressed[i++] = transmit[j]?1.0:0.0;
        // The font is encoded into as many slots as the conversion returns. getLength and expand
        // both assume 20.
        double[] hold = Conversions.convertStringsToDoubles(new String[]{font});
        for (int j=0; j<hold.length; j++)
          compressed[i++] = hold[j];
        // STATE ARRAY COMPRESSION
        compressed[i++] = states==null?0:states.length;
        for (int j=0; states!=null && j<states.length; j++) compressed[i++] = states[j];
      } catch(Exception compress) {}
      return compressed;
    }

    // Special State Accessors

    /** Accessor to retreive the current state(token) of the PlaceDisplay.*/
    public int getState() {
      return current;
    }

    /** Mutator to set the state(token) for this PlaceDisplay.
     *  @param current token state to be set.
     */
    public void setState(int current) {
      this.current = current;
    }

    /** Accessor to retreive the States for this PlaceDisplay object.*/
    public int[] getStates() {
      return states;
    }

    /** Mutator to set this PlaceDisplay's States.
     *  @param states States array used to signal attached objects that this component is in state(token).
     */
    public void setStates(int[] states) {
      this.states = states;
    }

    /** Signals if this PlaceDisplay object has a Token in it.*/
    public boolean isCurrent() {
      boolean current  = false;
      // A current of -1 means no token. current 2 matches a states entry of 3. Null states give
      // false.
      for (int i=0; this.current!=-1 && states!=null && !current && i<states.length; i++)
        current = this.current == states[i]-1; // states are stored 1-based
      return current;
    }

  }

  /**
   * This class acts as the display and data container for graphical transition objects.
   */
  static public class TransitionDisplay implements Serializable {
    private transient int typecode = TYPECODE;
    private transient int trnIndex = 0;
    private transient boolean isMouseOver = false;
    private transient boolean isExpanded = false;
    private transient boolean isReset = false;
    private transient boolean isInit = true;
    private transient boolean isFitted = true;
    private transient int justify = 1;
    // geometry for normal [0] and expanded [1] views
    private transient int[] xPixel = new int[] {0, 0};
    private transient int[] yPixel = new int[] {0, 0};
    private transient int[] width = new int[] {0, 0};
    private transient int[] height = new int[] {0, 0};
    private transient Color back = Color.white;
    private transient Color fore = Color.black;
    private transient String font = "";
    private transient double[] view = new double[] {1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private transient boolean[] transmit = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    private transient FsmDisplay display = null;
    private transient boolean isValid = false;
    private transient int id = 0;
    /**
     * -1 means this transition is in no state.
     */
    private transient int current = -1;
    private transient int[] states = null;

    /** Constructor of a TransitionDisplay for a given index.
     *  @param trnIndex index that this object will assume.
     */
    public TransitionDisplay(int trnIndex) {
      this.trnIndex = trnIndex;
    }

    // PROPERTY ACCESSORS / MUTATORS

    /** Accessor to retreive this TransitionDisplay's Index.*/
    public int getIndex() {
      return trnIndex;
    }
    /** Mutator to set this TransitionDisplay's Index.
     *  @param trnIndex index to set.
     */
    public void setIndex(int trnIndex) {
      this.trnIndex = trnIndex;
    }
    /** Accessor to retreive this TransitionDisplay's TypeCode.*/
    public int getTypecode() {return typecode;}
    /** Mutator to set this TransitionDisplay's TypeCode.
     * @param typecode typecode.
     */
    public void setTypecode(int typecode) {this.typecode = typecode;}
    /** Accessor to check if this TransitionDisplay state is set for Expanded Viewing.*/
    public boolean isExpanded() {return isExpanded;}
    /** Mutator to set this TransitionDisplay's state for Expanded Viewing.
     *  @param isExpanded true to signal expanded viewing, false otherwise.
     */
    public void setExpanded(boolean isExpanded) {this.isExpanded = isExpanded;}
    /** Accessor to check if this TransitionDisplay state is set for Resetting.*/
    public boolean isReset() {return isReset;}
    /** Mutator to set this TransitionDisplay's state for Reset.
     *  @param isReset true to signal reset, false otherwise.
     */
    public void setReset(boolean isReset) {this.isReset = isReset;}
    /** Accessor to check if this TransitionDisplay is yet to be fully initialized.*/
    public boolean isInit() {return isInit;}
    /** Mutator to signal this TransitionDisplay is yet to be fully initialized.
     *  @param isInit true to signal this still needs initialization, false otherwise.
     */
    public void setInit(boolean isInit) {this.isInit = isInit;}
    /** Accessor to retreive this TransitionDisplay's form of Text alignment within its display.*/
    public int getJustify() {return justify;}
    /** Mutator to set this TransitionDisplay's Text alignment within its display.
     *  @param justify text alignment value.
     */
    public void setJustify(int justify) {this.justify = justify;}
    /** Accessor to retreive this TransitionDisplay's form of Text fitting.*/
    public boolean isFitted() {return isFitted;}
    /** Mutator to set this TransitionDisplay's form of Text fitting.
     *  @param isFitted true to signal this display object and its components will fit themselves to display imposed dimensions from other display objects when applicable, otherwise false.
     */
    public void setFitted(boolean isFitted) {this.isFitted = isFitted;}
    /** Accessor to retreive this TransitionDisplay's upper left corner X-location, in pixels.*/
    public int getXpixel() {return xPixel[isExpanded?1:0];}
    /** Accessor to retreive Normal & Expanded upper left corner X-location pixels.*/
    public int[] getXpixelN() {return xPixel;}
    /** Mutator to set this TransitionDisplay's upper left corner X-location, in pixels.*/
    public void setXpixel(int xPixel) {this.xPixel[isExpanded?1:0] = xPixel;}
    /** Mutator to set this TransitionDisplay's upper left corner X-location Normal & Expanded, in pixels.*/
    public void setXpixelN(int[] xPixel) {this.xPixel = xPixel;}
    /** Accessor to retreive this TransitionDisplay's upper left corner Y-location, in pixels.*/
    public int getYpixel() {return yPixel[isExpanded?1:0];}
    /** Accessor to retreive Normal & Expanded upper left corner Y-location pixels.*/
    public int[] getYpixelN() {return yPixel;}
    /** Mutator to set this TransitionDisplay's upper left corner Y-location, in pixels.*/
    public void setYpixel(int yPixel) {this.yPixel[isExpanded?1:0] = yPixel;}
    /** Mutator to set this TransitionDisplay's upper left corner Y-location Normal & Expanded, in pixels.*/
    public void setYpixelN(int[] yPixel) {this.yPixel = yPixel;}
    /** Accessor to retreive this TransitionDisplay's width, in pixels.*/
    public int getWidth() {return width[isExpanded?1:0];}
    /** Accessor to retreive this TransitionDisplay's Normal & Expanded widths, in pixels.*/
    public int[] getWidthN() {return width;}
    /** Mutator to set this TransitionDisplay's current width, in pixels.*/
    public void setWidth(int width) {this.width[isExpanded?1:0] = width;}
    /** Mutator to set this TransitionDisplay's Normal & Expanded widths, in pixels.*/
    public void setWidthN(int[] width) {this.width = width;}
    /** Accessor to retreive this TransitionDisplay's height, in pixels.*/
    public int getHeight() {return height[isExpanded?1:0];}
    /** Accessor to retreive this TransitionDisplay's Normal & Expanded heights, in pixels.*/
    public int[] getHeightN() {return height;}
    /** Mutator to set this TransitionDisplay's current height, in pixels.*/
    public void setHeight(int height) {this.height[isExpanded?1:0] = height;}
    /** Mutator to set this TransitionDisplay's Normal & Expanded heights, in pixels.*/
    public void setHeightN(int[] height) {this.height = height;}
    /** Accessor to retreive this TransitionDisplay's background color.*/
    public Color getBack() {return back;}
    /** Mutator to set this TransitionDisplay's background color.
     *  @param back background color.
     */
    public void setBack(Color back) {this.back = back;}
    /** Accessor to retreive this TransitionDisplay's foreground color.*/
    public Color getFore() {return fore;}
    /** Mutator to set this TransitionDisplay's foreground color.
     *  @param fore foreground color..
     */
    public void setFore(Color fore) {this.fore = fore;}
    /** Accessor to retreive this TransitionDisplay's view parameters.*/
    public double[] getView() {return view;}
    /** Mutator to set this TransitionDisplay's view parameters.
     *  @param view view parameters.
     */
    public void setView(double[] view) {this.view = view;}
    /** Accessor to retreive this TransitionDisplay's transmit flags.*/
    public boolean[] getTransmit() {return transmit;}
    /** Mutator to set this TransitionDisplay's transmit flags.
     * @param transmit transmit flags.
     */
    public void setTransmit(boolean[] transmit) {this.transmit = transmit;}
    /** Accessor to retreive this TransitionDisplay 's FsmDisplay object.*/
    public FsmDisplay getDisplay() {return display;}
    /** Mutator to set this TransitionDisplay 's FsmDisplay object.
     *  @param display FsmDisplay object.
     */
    public void setDisplay(FsmDisplay display) {this.display = display;}
    /** Accessor to check if this TransitionDisplay has all valid Input Parameters.*/
    public boolean isValid() {return isValid;}
    /** Mutator to set this TransitionDisplay 's Valid state.
     *  @param isValid true if this object possesses valid input values for processing, otherwise false.
     */
    public void setValid(boolean isValid) {this.isValid = isValid;}
    /** Accessor to retreive this TransitionDisplay's Identifier.*/
    public int getId() {return id;}
    /** Mutator to set this TransitionDisplay's Identifier.
     *  @param id fsm identifier for switch communications.
     */
    public void setId(int id) {this.id = id;}
    /** Accessor to check if this object is currently being hovered by the mouse.*/
    public boolean isMouseOver() {return isMouseOver;}
    /** Mutator to set this TransitionDisplay 's MouseOver state.
     *  @param isMouseOver true is mouse is hovering over this object, otherwise false.
     */
    public void setMouseOver(boolean isMouseOver) {this.isMouseOver = isMouseOver;}
    /** Accessor to retreive this TransitionDisplay's font string.*/
    public String getFont() {return font;}
    /** Mutator to set this TransitionDisplay's font string.
     *  @param font font string descriptor.
     */
    public void setFont(String font) {this.font = font;}

    // Basic Object Mutators

    /** Initializes this TransitionDisplay's data members.*/
    public void init() {
      display     = null;
    }

    /** Empty contents of this TransitionDisplay.*/
    public void delete() {
      display     = null;
    }

    /** Copy constructor for all data from input TransitionDisplay.
     *  @param td TransitionDisplay whos data is to be copied and referenced.
     */
    public void copy(TransitionDisplay td) {
      typecode  = td.getTypecode();
      isMouseOver = td.isMouseOver();
      isExpanded = td.isExpanded();
      isReset   = td.isReset();
      isInit    = td.isInit();
      // Geometry arrays and states are cloned. view, transmit and display are the same objects as
      // in td.
      xPixel    = td.getXpixelN().clone();
      yPixel    = td.getYpixelN().clone();
      width     = td.getWidthN().clone();
      height    = td.getHeightN().clone();
      back      = td.getBack();
      fore      = td.getFore();
      view      = td.getView();
      transmit  = td.getTransmit();
      display   = td.getDisplay();
      states    = td.getStates()==null?null:td.getStates().clone();
    }

    /** This method is invoked to generate all data from data members of this class.
     *  @param input  data array for expansion.
     *  @param offset offset position within data array to begin expansion.
     *  @return offset within data array after expansion.
     */
    public int expand(double[] input, int offset) {
      int i = offset;
      double version = input[offset];
      if (version <= 1) return expand_old(input, offset);
      try {
        typecode  = (int)input[i++];
        justify   = (((int)input[i])&240)/15;
        isFitted  = (((int)input[i])&4)>0;
        isMouseOver = (((int)input[i])&2)>0;
        isExpanded = (((int)input[i++])&1)>0;
        isReset   = input[i++]>0.0;
        xPixel[0] = (int)input[i++];
        xPixel[1] = (int)input[i++];
        yPixel[0] = (int)input[i++];
        yPixel[1] = (int)input[i++];
        width[0]  = (int)input[i++];
        width[1]  = (int)input[i++];
        height[0] = (int)input[i++];
        height[1] = (int)input[i++];
        fore    = new Color((int)input[i++]);
        back    = new Color((int)input[i++]);
        for (int j=0; j<view.length; j++) view[j] = input[i++];
        for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0.0;
        double[] hold = new double[20];
        for (int j=0; j<hold.length; j++)
          hold[j] = input[i++];
        font = Conversions.convertDoublesToStrings(hold)[0];
        // STATE ARRAY EXPANSION
        if (typecode >= TYPECODE3) {
          states = new int[(int)input[i++]];
          for (int j=0; j<states.length; j++) states[j] = (int)input[i++];
        }
        // From TYPECODE4 on, an FsmDisplay block follows the states, and its own expand decides
        // how many slots it uses.
        if (typecode >= TYPECODE4) {
          display = new FsmDisplay();
          i = display.expand(input, i);
        }
      } catch(Exception expand) {}
      return i;
    }

    /** This method is invoked to generate all data from data members of this class according to old versioning.
     *  @param input  data array for expansion.
     *  @param offset offset position within data array to begin expansion.
     *  @return offset within data array after expansion.
     */
    public int expand_old(double[] input, int offset) {
      int i = offset;
      try {
        typecode  = (int)input[i++];
        isMouseOver = (((int)input[i])&2)>0;
        isExpanded = (((int)input[i++])&1)>0;
        isReset   = input[i++]>0.0;
        xPixel[0] = (int)input[i++];
        xPixel[1] = (int)input[i++];
        yPixel[0] = (int)input[i++];
        yPixel[1] = (int)input[i++];
        width[0]  = (int)input[i++];
        width[1]  = (int)input[i++];
        height[0] = (int)input[i++];
        height[1] = (int)input[i++];
        fore    = new Color((int)input[i++]);
        back    = new Color((int)input[i++]);
        for (int j=0; j<view.length; j++) view[j] = input[i++];
        for (int j=0; j<transmit.length; j++) transmit[j] = input[i++]>0.0;
        // In the old layout only typecode 0 carries an FsmDisplay after the transmit flags.
        if (typecode == TYPECODE0) {
          display = new FsmDisplay();
          i = display.expand(input, i);
        }
      } catch(Exception expand) {}
      return i;
    }

    /** Invoke Length concerning this TransitionDisplay.*/
    public int getLength() {
      // Same count as PlaceDisplay, plus the FsmDisplay block when display is set; a null display
      // adds nothing.
      return 56+(states==null?1:1+states.length)+(display==null?0:display.getLength());
    }

    /** This method is invoked to generate all data into a 1-Dimensional Array for expansion.
     *  @return a double array of compressed data.
     */
    public double[] compress() {
      int len = getLength();
      double[] compressed = new double[len];
      try {
        int i = 0;
        compressed[i++] = TYPECODE; //VERSION
        compressed[i++] = (isExpanded?1:0)+2*(isMouseOver?1:0)+4*(isFitted?1:0)+16*justify;
        compressed[i++] = isReset?1.0:0.0;
        compressed[i++] = xPixel[0];
        compressed[i++] = xPixel[1];
        compressed[i++] = yPixel[0];
        compressed[i++] = yPixel[1];
        compressed[i++] = width[0];
        compressed[i++] = width[1];
        compressed[i++] = height[0];
        compressed[i++] = height[1];
        compressed[i++] = fore.getRGB();
        compressed[i++] = back.getRGB();
        for (int j=0; j<view.length; j++) compressed[i++] = view[j];
        for (int j=0; j<transmit.length; j++) compressed[i++] = transmit[j]?1.0:0.0;
        // The font is encoded into as many slots as the conversion returns. getLength and expand
        // both assume 20.
        double[] hold = Conversions.convertStringsToDoubles(new String[]{font});
        for (int j=0; j<hold.length; j++)
          compressed[i++] = hold[j];
        // STATE ARRAY COMPRESSION
        compressed[i++] = states==null?0:states.length;
        for (int j=0; states!=null && j<states.length; j++) compressed[i++] = states[j];
        double[] fsm = display==null?new double[0]:display.compress();
        for (int j=0; j<fsm.length; j++) compressed[i++] = fsm[j];
      } catch(Exception compress) {}
      return compressed;
    }

    // Special State Accessors

    /** Accessor to retreive the current state(token) of the TransitionDisplay .*/
    public int getState() {
      return current;
    }

    /** Mutator to set the state(token) for this TransitionDisplay .
     *  @param current token state to be set.
     */
    public void setState(int current) {
      this.current = current;
    }

    /** Accessor to retreive the States for this TransitionDisplay object.*/
    public int[] getStates() {
      return states;
    }

    /** Mutator to set this TransitionDisplay 's States.
     *  @param states States array used to signal attached objects that this component is in state(token).
     */
    public void setStates(int[] states) {
      this.states = states;
    }

    /** Signals if this TransitionDisplay object is in a state.*/
    public boolean isCurrent() {
      boolean current  = false;
      // A current of -1 means not in a state. current 2 matches a states entry of 3. Null states
      // give false.
      for (int i=0; this.current!=-1 && states!=null && !current && i<states.length; i++)
        current = this.current == states[i]-1; // states are stored 1-based
      return current;
    }

  } // EOF class TransitionDisplay

  /**
   * This class acts as the display and data container for graphical Connection objects.
   */
  static public class ConnectionDisplay implements Serializable {

    private transient int typecode = TYPECODE3;
    private transient int from = 0;
    /**
     * Each value is Object[]{Integer key, String label, Vector of Connector}, stored under that
     * same key.
     */
    private transient HashMap connections = new HashMap();

    /** Constructor of a ConnectionDisplay for a given index.
     *  @param index index that this object will assume.
     */
    public ConnectionDisplay(int index) {
      from = index;
    }

    /** This method is invoked to generate all data from data members of this class.
     *  @param input  data array for expansion.
     *  @param offset offset position within data array to begin expansion.
     *  @return offset within data array after expansion.
     */
    public int expand(double[] input, int offset) {
      // There is no catch here, so an array that ends early throws to the caller. Groups are
      // rebuilt by key, so the HashMap order used by compress does not matter.
      int i = offset;
      typecode = (int)input[i++];
      from = (int)input[i++];
      connections = new HashMap();
      int nConnections = (int)input[i++];
      for (int j=0; j<nConnections; j++) {
        // construct data array
        int key = (int)input[i++];
        String label = "";
        double[] hold = new double[20];
        for (int k=0; k<hold.length; k++) {
          hold[k] = input[i++];
        }
        try {
          // A label that cannot be decoded is reported and left as "".
          label = Conversions.convertDoublesToStrings(hold)[0].trim();
        } catch(Exception e) {e.printStackTrace();}
        int length = (int)input[i++];
        Vector records = new Vector();
        for (int k=0; k<length; k++) {
          // Java evaluates arguments left to right, so the five values are read in the order
          // compress writes them: con, from, to, x, y.
          records.add(new Connector((int)input[i++],(int)input[i++],(int)input[i++],(int)input[i++],(int)input[i++]));
        }
        Object[] entry = new Object[] {new Integer(key), label, records};
        connections.put(new Integer(key), entry);
      }
      return i;
    }

    /**
     * This method is invoked to generate all data into a 1-Dimensional Array for expansion.
     * @return a double array of compressed data.
     */
    public double[] compress() {
      // Sized by getLength, which counts 20 label slots per group; the label encoding has to
      // produce exactly that many.
      double[] result = new double[getLength()[0]];
      int i = 0;
      result[i++] = TYPECODE;
      result[i++] = from;
      result[i++] = getLength()[2];
      // HashMap iteration order is unspecified, so group order in the array can vary. expand
      // rebuilds the groups by key.
      Iterator itr = connections.values().iterator();
      while (itr.hasNext()){
        Object[] entry = (Object[])itr.next();
        result[i++] = ((Integer)entry[0]).intValue();
        try {
          double[] hold = Conversions.convertStringsToDoubles(new String[]{(String)entry[1]});
          for (int j=0; j<hold.length; j++) {
            result[i++] = hold[j];
          }
        } catch(Exception e) {e.printStackTrace();}
        Vector records = (Vector)entry[2];
        result[i++] = records.size();
        for (int k=0; k<records.size(); k++) {
          result[i++] = ((Connector)records.get(k)).con;
          result[i++] = ((Connector)records.get(k)).from;
          result[i++] = ((Connector)records.get(k)).to;
          result[i++] = ((Connector)records.get(k)).xPixel;
          result[i++] = ((Connector)records.get(k)).yPixel;
        }
      }
      return result;
    }

    /** Invoke Length concerning this ConnectionDisplay.*/
    public int[] getLength() {
      int[] result = new int[] {3,0,0};
      Iterator itr = connections.values().iterator();
      while (itr.hasNext()){
        Object[] entry = (Object[])itr.next();
        // Each group takes 22 slots (key, 20 label slots, point count) plus 5 per point; the 3
        // base slots are typecode, index and group count. Index 1 counts points over all groups
        // and index 2 counts groups. Two groups with 1 and 3 points give {3+27+37, 4, 2} = {67, 4,
        // 2}.
        result[0] += 22+5*((Vector)entry[2]).size();
        result[1] += ((Vector)entry[2]).size();
        result[2]++;
      }
      return result;
    }

    /** Accessor to retrieve all Connection Information as an array.*/
    public int[][] listConnectors() {
      // Rows are {con, from, to, x, y, key}. The row count is the point total from getLength.
      int[][] list = new int[getLength()[1]][6];
      int k = 0;
      Iterator itr = connections.values().iterator();
      while (itr.hasNext()){
        Object[] entry = (Object[])itr.next();
        for (int i=0, len=((Vector)entry[2]).size(); i<len; i++) {
          Connector con = (Connector)((Vector)entry[2]).get(i);
          list[k][0] = con.con;
          list[k][1] = con.from;
          list[k][2] = con.to;
          list[k][3] = con.xPixel;
          list[k][4] = con.yPixel;
          list[k][5] = ((Integer)entry[0]).intValue(); // connection key of respective connection node
          k++;
        }
      }
      return list;
    }

    /** Accessor to retrieve Connection Information as an array of a specific entry given his respective key.
     *  @param index index of entry to list Connetor information for.
     */
    public int[][] listConnectors(int index) {
      // An unknown key throws NullPointerException. Column 5 stays 0 here.
      Vector records = (Vector)((Object[])connections.get(new Integer(index)))[2];
      int[][] list = new int[records.size()][6];
      for (int i=0; i<list.length; i++) {
        Connector c = (Connector)records.get(i);
        list[i][0] = c.con;
        list[i][1] = c.from;
        list[i][2] = c.to;
        list[i][3] = c.xPixel;
        list[i][4] = c.yPixel;
      }
      return list;
    }

    /** Accessor to retreive the current Index.*/
    public int getIndex() {
      return from;
    }
    /** Mutator to set this current Index.
     *  @param from index to set.
     */
    public void setIndex(int from) {
      this.from = from;
    }
    /** Accessor to retreive ConnectionDisplay's HashMap of Connection point mappings.*/
    public HashMap getConnections() {
      return connections;
    }
    /** Mutator to set ConnectionDisplay's HashMap of Connection point mappings.
     *  @param connections HashMap containing all connections.
     */
    public void setConnections(HashMap connections) {
      this.connections = connections;
    }
    /** Accessor to retreive a Connection's Label.
     *  @param key mapping index corresponding to a connection.
     */
    public String getLabel(int key) {
      return ((String)((Object[])connections.get(new Integer(key)))[1]).trim();
    }
    /** Accessor to retreive a Connection X-Pixel value.
     *  @param key mapping index corresponding to a connection.
     *  @param index index of connection point.
     */
    public int getXpixel(int key, int index) {
      return ((Connector)((Vector)((Object[])connections.get(new Integer(key)))[2]).get(index)).xPixel;
    }
    /** Accessor to retreive a Connection Y-Pixel value.
     *  @param key mapping index corresponding to a connection.
     *  @param index index of connection point.
     */
    public int getYpixel(int key, int index) {
      return ((Connector)((Vector)((Object[])connections.get(new Integer(key)))[2]).get(index)).yPixel;
    }
    /** Mutator to set a Connection X-Pixel value.
     *  @param key mapping index corresponding to a connection.
     *  @param index index of connection point.
     *  @param value xPixel setting.
     */
    public void setXpixel(int key, int index, int value) {
      ((Connector)((Vector)((Object[])connections.get(new Integer(key)))[2]).get(index)).xPixel = value;
    }
    /** Mutator to set a Connection Y-Pixel value.
     *  @param key mapping index corresponding to a connection.
     *  @param index index of connection point.
     *  @param value yPixel setting.
     */
    public void setYpixel(int key, int index, int value) {
      ((Connector)((Vector)((Object[])connections.get(new Integer(key)))[2]).get(index)).yPixel = value;
    }
    /** Initializes ConnectionDisplay's data members.*/
    public void init() {
      // Clearing each Vector as well as the map also empties point lists that callers still hold
      // through getConnections.
      Iterator itr = connections.values().iterator();
      while (itr.hasNext()) {
        Object[] entry = (Object[])itr.next();
        ((Vector)entry[2]).clear();
      }
      connections.clear();
    }
    /** Clears all Connection Information.*/
    public void delete() {
      // Same effect as init: point lists held through getConnections are emptied too.
      Iterator itr = connections.values().iterator();
      while (itr.hasNext()) {
        Object[] entry = (Object[])itr.next();
        ((Vector)entry[2]).clear();
      }
      connections.clear();
    }
    /** Copy constructor for all data from input ConnectionDisplay.
     *  @param cd ConnectionDisplay whos data is to be copied and referenced.
     */
    public void copy(ConnectionDisplay cd) {
      from = cd.getIndex();
      // Points are copied into new Connector objects, so later edits here do not reach cd.
      connections = new HashMap();
      Iterator itr = cd.getConnections().values().iterator();
      while (itr.hasNext()) {
        Object[] comp = (Object[])itr.next();
        int     hold1 = ((Integer)comp[0]).intValue();
        String  hold2 = (String)comp[1];
        Vector  hold3 = (Vector)comp[2];
        Vector vec = new Vector();
        Object[] entry = new Object[] {new Integer(hold1), new String(hold2), vec};
        for (int i=0; i<hold3.size(); i++) {
          vec.add(new Connector(((Connector)hold3.get(i)).con, ((Connector)hold3.get(i)).from, ((Connector)hold3.get(i)).to, ((Connector)hold3.get(i)).xPixel, ((Connector)hold3.get(i)).yPixel));
        }
        connections.put(new Integer(hold1), entry);
      }
    }
    /** Control method for the addition of New Connection Points and/or Connection Objects.
     *  @param forPlaces true if connection is from a place, false if connected from a transition.
     *  @param key mapping index corresponding to connection point group; transitions > places.
     *  @param label connection point descriptor.
     *  @param position insertion Index of new connection point within connection point group.
     *  @param from integer (non-negative) till "from" connection.
     *  @param to integer (negative) til "to" connection.
     *  @param xPixel connection point X-pixel location.
     *  @param yPixel connection point Y-pixel location.
     */
    public void add(boolean forPlaces, int key, String label, int position, int from, int to, int xPixel, int yPixel) {
      // A new key starts a group with one point that holds the given position, from and to. For an
      // existing key those values and the label are ignored, and insert adds a plain point.
      if ((Object[])connections.get(new Integer(key)) == null) {
        Connector record = new Connector(position, from, to, xPixel, yPixel);
        Vector vec = new Vector();
        vec.add(record);
        Object[] entry = new Object[] {new Integer(key), label, vec};
        connections.put(new Integer(key), entry);
      } else insert(forPlaces, key, position, xPixel, yPixel);
    }
    /** Removal of Connection Point
     *  @param key mapping index corresponding to connection point group; transitions > places.
     *  @param position connection point insertion index; index of removed connection point.
     *  @return true if operation was valid, otherwise false.
     */
    public boolean remove(int key, int position) {
      Object[] pattern = (Object[])connections.get(new Integer(key));
      // A group always keeps at least one point. Removing from a single-point group or an unknown
      // key returns false and changes nothing. An out-of-range position throws from Vector.remove.
      boolean result = pattern!=null && ((Vector)pattern[2]).size()>1;
      if (result) {
        ((Vector)pattern[2]).remove(position);
        update(((Vector)pattern[2]), key);
      }
      return result;
    }
    /** Operation for the insertion of a new connection point.
     *  @param forPlaces true if connection is from a place, false if connected from a transition.
     *  @param key mapping index corresponding to connection point group; transitions > places.
     *  @param position insertion Index of new connection point within connection point group.
     *  @param xPixel connection point X-pixel location.
     *  @param yPixel connection point Y-pixel location.
     */
    private void insert(boolean forPlaces, int key, int position, int xPixel, int yPixel) {
      // add calls this only with an existing key. Place groups insert at position and transition
      // groups one slot later. An overlapping point is dropped, but the group is still renumbered.
      Object[] comp = (Object[])connections.get(new Integer(key));
      if (comp!=null && !isOverlapped(((Vector)comp[2]), xPixel, yPixel)) {
        ((Vector)comp[2]).add(forPlaces?position:position+1, new Connector(0, 0, 0, xPixel, yPixel));
      }
      update(((Vector)comp[2]), key);
    }
    /** Indicates if graphical point is already occupied by another connection object.
     *  @param conns a Vector containing all connections to be tested for overlap conditions.
     *  @param x x-location of new point.
     *  @param y y-location of new point.
     *  @return true if new point will lie within an existing connection point boarder, otherwise false.
     */
    private boolean isOverlapped(Vector conns, int x, int y) {
      // Overlap means closer than 5 pixels on both axes. With a point at (100,100), (104,96)
      // overlaps and (105,100) does not.
      int tol = 5;
      boolean found = false;
      Iterator itr = conns.iterator();
      while(!found && itr.hasNext()) {
        Connector conn = (Connector)itr.next();
        found |= Math.abs(x-conn.xPixel) < tol && Math.abs(y-conn.yPixel) < tol;
      }
      return found;
    }
    /** Updates State Information for a Vector of Connectors.
     *  @param conns a Vector containing the connection points of one group.
     *  @param key mapping index of the group's target.
     */
    private void update(Vector conns, int key) {
      // Renumbers after every change. con is the position, the first point's from is this object's
      // index, and the last point's to is the key; inner links are negative. With 3 points, index
      // 2 and key 7, from is 2, -1, -2 and to is -2, -3, 7. A single point gets from = index and
      // to = key.
      if (conns==null) return;
      int len = conns.size();
      for (int i=0; i<len; i++) {
        Connector conn = (Connector)conns.get(i);
        conn.con=i;
        conn.from=i==0?from:-i-0;
        conn.to  =i==len-1?key:-i-2;
      }
    }
    /** Accesor for Scaling Operation to exist post initialization of Connection Data.
     * @param xScale x scale factor.
     * @param yScale y scale factor.
     * @param xOffset x offset.
     * @param yOffset y offset.
     */
    public void scale(double xScale, double yScale, double xOffset, double yOffset) {
      Iterator itr = connections.values().iterator();
      while(itr.hasNext()) {
        Object[] entry = (Object[])itr.next();
        Vector geos = (Vector)entry[2];
        Iterator iter = geos.iterator();
        while(iter.hasNext()) {
          Connector conn = (Connector)iter.next();
          // Applied in place to every point of every group. The cast truncates toward zero, so x
          // 10 with scale 1.5 and offset 3 gives 18.
          conn.xPixel = (int)(xOffset+xScale*conn.xPixel);
          conn.yPixel = (int)(yOffset+yScale*conn.yPixel);
        }
      }
    }

    /**
     * A single connection point. All fields are transient, so Java serialization keeps none of
     * them; the values are carried by ConnectionDisplay.compress.
     */
    static public class Connector implements Serializable {
      public transient int con =  0;
      public transient int from =  0;
      public transient int to =  0;
      public transient int xPixel =  0;
      public transient int yPixel =  0;
      public Connector(int con, int from, int to, int xPixel, int yPixel) {
        this.con    = con;
        this.from    = from;
        this.to   = to;
        this.xPixel   = xPixel;
        this.yPixel   = yPixel;
      }
    }

  }

}
