package gov.velvetro.controls.tools.FsmEmulator;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code> FsmDisplay </code> is a wrapper for FSM display information.
 *
 */

public class FsmDisplay implements java.io.Serializable
{
  /**
   * Every field is transient, so Java serialization carries no state. The double[] record built by
   * compress and read by expand is the persisted form.
   */
  private   transient int       typecode         =  TYPECODE; //CODE
  private   transient int       xPixel           =  0;
  private   transient int       yPixel           =  0;
  private   transient int       width            =  0;
  private   transient int       height           =  0;
  private   transient boolean   isConnect        =  false;
  private   transient int       rate             =  0;
  private   transient int       nStates          =  0;
  private   transient int       nInputs          =  0;
  private   transient String	name		         =  null;
  private   transient int[]	unused	        =  null;

  private   transient StateDisplay[]       state  =  null;
  private   transient OutputDisplay[]     output  =  null;
  private   transient TransitionDisplay[] transition = null;
  private   transient UserInput[] input            =  null;

  private   transient boolean   isPopup            =  true;
  private   transient boolean   isShown            =  false;
  private   transient boolean   isLogged           =  false;
  private   transient boolean   isFsmShown         =  false;
  private   transient boolean   isDemoShown        =  false;
  private   transient boolean   isAligned          =  true;
  private   transient boolean   isFitted           =  false;
  private   transient boolean   isMouseOver        =  false;
  private   transient boolean   isConnectorShown   =  false;
  private   transient boolean   isStatsLogged      =  false;
  private   transient boolean   isOutputGraphed    =  false;
  private   transient boolean   isOutputParsed     =  false;

  private   transient int       justify          =  1;
  private   transient int       alignTol         =  5;
  private   transient String    font             =  "";



  /**
   * unused starts as 16 zeros, so compress and setUserInput can write counts into it before any
   * expand.
   */
  public FsmDisplay()
  {
    unused  = new int[16];
  }

  /**
   * This is the leading value of a current-layout record, and the nested record classes use the
   * same constant.
   */
  public static final int TYPECODE           = -2; //CODE

  /**
   * Gets the typecode for an FsmDisplay.
   * @return the FsmDisplay typecode.
   */
  public int getTypecode(){return typecode;};

  /**
   * Sets the typecode for an FsmDisplay.
   * @param  typecode the typecode to set.
   */
  public void setTypecode(int typecode){this.typecode = typecode;};

  /**
   * Gets the display x-pixel coordinate for an FsmDisplay.
   * @return the FsmDisplay x-pixel coordinate.
   */
  public int getXpixel(){return xPixel;};

  /**
   * Sets the display x-pixel coordinate for an FsmDisplay.
   * @param  xPixel the x-pixel coordinate to set.
   */
  public void setXpixel(int xPixel){this.xPixel = xPixel;};

  /**
   * Gets the display y-pixel coordinate for an FsmDisplay.
   * @return the FsmDisplay y-pixel coordinate.
   */
  public int getYpixel(){return yPixel;};

  /**
   * Sets the display y-pixel coordinate for an FsmDisplay.
   * @param  yPixel the y-pixel coordinate to set.
   */
  public void setYpixel(int yPixel){this.yPixel = yPixel;};
  
  /**
   * Gets the display width for an FsmDisplay.
   * @return the FsmDisplay width.
   */
  public int getWidth(){return width;};

  /**
   * Sets the display width for an FsmDisplay.
   * @param  width the width to set.
   */
  public void setWidth(int width){this.width = width;};

  /**
   * Gets the display height for an FsmDisplay.
   * @return the FsmDisplay height.
   */
  public int getHeight(){return height;};

  /**
   * Sets the display height for an FsmDisplay.
   * @param  height the height to set.
   */
  public void setHeight(int height){this.height = height;};
  
  /**
   * Gets the connect character value for an FsmDisplay.
   * @return the FsmDisplay connect state.
   */
  public boolean isConnect(){return isConnect;};

  /**
   * Sets the connect character value for an FsmDisplay.
   * @param  isConnect the connect state to set.
   */
  public void setConnect(boolean isConnect){this.isConnect = isConnect;};

  /**
   * Gets the rate for an FsmDisplay.
   * @return the FsmDisplay rate.
   */
  public int getRate(){return rate;};

  /**
   * Sets the rate for an FsmDisplay.
   * @param  value the rate to set.
   */
  public void setRate(long value){rate = (int)value;};

  /**
   * Gets the name of an FsmDisplay.
   * @return the FsmDisplay name.
   */
  public String getName(){return name == null ? null : name.trim();};

  /**
   * Sets the name for an FsmDisplay.
   * @param  name the name to set.
   */
  public void setName(String name){this.name = name;};


  /**
   * Gets the number of states for an FsmDisplay.
   * @return the FsmDisplay number of states.
   */
  public int getNstates(){return nStates;};


  /**
   * Gets the number of inputs for an FsmDisplay.
   * @return the FsmDisplay number of inputs.
   */
  public int getNinputs(){return nInputs;};


  /**
   * Gets the place holder array for an FsmDisplay.
   * @return the FsmDisplay place holder.
   */
  public int[] getUnused(){return unused;};

  /**
   * Sets the place holder array for an FsmDisplay.
   * @param  unused the place holder to set.
   */
  public void setUnused(int[] unused){this.unused = unused;};

  /**
   * Gets the StateDisplay for an FsmDisplay.
   * @param  index state index.
   * @return the StateDisplay.
   */
  public StateDisplay getStateDisplay(int index){return state[index%nStates];};

  /**
   * Gets the OutputDisplay for an FsmDisplay.
   * @param  index state index.
   * @return the OutputDisplay.
   */
  public OutputDisplay getOutputDisplay(int index){return output[index%nStates];};


  /**
   * Gets the TransitionDisplay for an FsmDisplay.
   * @param  index state index.
   * @return the TransitionDisplay.
   */
  public TransitionDisplay getTransitionDisplay(int index){return transition[index%nStates];};

  /**
   * Gets the UserInput for an FsmDisplay.
   * @param  index input index.
   * @return the UserInput.
   */
  public UserInput getUserInput(int index){return input[index%nInputs];};


  /**
   * Gets the auto-popup state for an FsmDisplay.
   * @return the FsmDisplay auto-pop-up state.
   */
  public boolean isPopup(){return isPopup;};


  /**
   * Gets the visible state for an FsmDisplay.
   * @return the FsmDisplay visible state.
   */
  public boolean isShown(){return isShown;};

  
  /**
   * Gets the log state for an FsmDisplay.
   * @return the FsmDisplay log state.
   */
  public boolean isLogged(){return isLogged;};


  /**
   * Gets the FSM visible state for an FsmDisplay.
   * @return the FSM visible state.
   */
  public boolean isFsmShown(){return isFsmShown;};

  
  /**
   * Gets the FSM demo state for an FsmDisplay.
   * @return the FSM demo state.
   */
  public boolean isDemoShown(){return isDemoShown;};

  /**
   * Sets the demo state for an FsmDisplay.
   * @param  isDemoShown the demo state.
   */
  public void setDemo(boolean isDemoShown){this.isDemoShown = isDemoShown;};


  /**
   * Gets the text justification value for an FsmDisplay.
   * @return the FsmDisplay text justification.
   */
  public int getJustify(){return justify;};

  /**
   * Gets the is-resizable state for an FsmDisplay.
   * @return the FsmDisplay is-resizable state.
   */
  public boolean isFitted(){return isFitted;};


  /**
   * Gets the mouse-over state for an FsmDisplay.
   * @return the FsmDisplay mouse-over state.
   */
  public boolean isMouseOver(){return isMouseOver;};


  /**
   * Gets the align state for an FsmDisplay.
   * @return the FsmDisplay align state.
   */
  public boolean isAligned(){return isAligned;};

  /**
   * Sets the align state for an FsmDisplay.
   * @param  isAligned the align state to set.
   */
  public void setAligned(boolean isAligned){this.isAligned = isAligned;};


  /**
   * Gets the connectors visible state for an FsmDisplay.
   * @return the FsmDisplay connectors visible state.
   */
  public boolean isConnectorShown(){return isConnectorShown;};

  /**
   * Sets the connectors-shown state for an FsmDisplay.
   * @param  isConnectorShown the connectors-shown state to set.
   */
  public void setConnectorShown(boolean isConnectorShown){this.isConnectorShown = isConnectorShown;};


  /**
   * Gets the alignment tolerance for an FsmDisplay.
   * @return the FsmDisplay alignment tolerance.
   */
  public int getAlignTol(){return alignTol;};

  /**
   * Sets the alignment tolerance for an FsmDisplay.
   * @param  alignTol the alignment tolerance.
   */
  public void setAlignTol(int alignTol){this.alignTol = alignTol;}

  
  /**
   * Gets the state of the logged statistics toggle.
   * @return the statistics logged toggle state.
   */
  public boolean isStatsLogged(){return isStatsLogged;};

  
  /**
   * Sets the state of the logged statistics toggle.
   * @param  isStatsLogged the state of the toggle.
   */
  public void setStatsLogged(boolean isStatsLogged){this.isStatsLogged = isStatsLogged;};


  /**
   * Gets the graphing status.
   * @return the output graphing status.
   */
  public boolean isOutputGraphed(){return isOutputGraphed;};

  
  /**
   * Sets the graphing status.
   * @param  isOutputGraphed the graphing status.
   */
  public void setOutputGraphed(boolean isOutputGraphed){this.isOutputGraphed = isOutputGraphed;};


  /**
   * Gets the parsing status.
   * @return the output parsing status.
   */
  public boolean isOutputParsed(){return isOutputParsed;};

  
  /**
   * Sets the parsing status.
   * @param  isOutputParsed the parsing status.
   */
  public void setOutputParsed(boolean isOutputParsed){this.isOutputParsed = isOutputParsed;};


  /**
   * Expands decodable recessed data for this FsmDisplay.
   * @param  data the array of data.
   * @param  pos position offset into the data array.
   * @return the new position offset.
   */
 public int expand(double[] data, int pos)
  {
    // Compared with this instance's typecode field. On a mismatch the record is decoded as the
    // older layout, starting at the value just read.
    if (typecode !=  (int)data[pos++]) return expand_old(data, pos - 1);

    // The current layout is: typecode, width, height, connect flag, rate, 20 name slots and 16
    // unused. Then come, per state, a StateDisplay, OutputDisplay and TransitionDisplay record,
    // followed by the UserInput records.
    width          =  (int)data[pos++];
    height         =  (int)data[pos++];
    // Any positive value counts as true.
    isConnect      =  (int)data[pos++] > 0 ?  true : false;
    // The rate slot is read so pos stays aligned, and the field is then set to 0.
    rate           =  (int)data[pos++];
    rate           =  0;

    double[] ascii = new double[20];
    for (int i = 0; i < ascii.length; i++)
    {
      ascii[i]     =  data[pos++];
    }

    try
    {
      // A failed conversion is printed and leaves the previous name. pos has already moved past
      // all 20 slots, so later fields still line up.
      name         =  Conversions.convertDoublesToStrings(ascii)[0].trim();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    unused         =  new int[16];
    for (int i = 0; i < unused.length; i++)
    {
      unused[i]    =  (int)data[pos++];
    }

    // The counts travel in the unused block: unused[0] holds the state count and unused[1] the
    // input count, as compress writes them.
    nStates        =  unused[0];

    state          =  new StateDisplay[nStates];
    output         =  new OutputDisplay[nStates];
    transition     =  new TransitionDisplay[nStates];

    // A state's three sub-records are interleaved in the order compress writes them. Reading them
    // in any other order misaligns the rest of the record.
    for (int i = 0; i < nStates; i++)
    {
      state[i]           =  new StateDisplay(i);
      pos                =  state[i].expand(data, pos);
      output[i]          =  new OutputDisplay(i);
      pos                =  output[i].expand(data, pos);
      transition[i]      =  new TransitionDisplay(i);
      pos                =  transition[i].expand(data, pos);

    }

    nInputs        =  unused[1];
    input          =  new UserInput[nInputs];

    for(int i = 0; i < nInputs; i++)
    {
      input[i]     =  new UserInput(i);
      pos          =  input[i].expand(data, pos);
    }

    return pos;
  }


 /**
  * Expands decodable recessed data for this FsmDisplay.
  * @param  data the array of data.
  * @param  pos the position offset into the data array.
  * @return the new position offset.
  */
  public int expand_old(double[] data, int pos)
  {
    // Marks the instance as decoded from the older layout. compress always writes TYPECODE, so
    // saving it again produces the current layout.
    typecode       =  0;

    double[] ascii = new double[20];
    for (int i = 0; i < ascii.length; i++)
    {
      ascii[i]     =  data[pos++];
    }

    try
    {
      name         =  Conversions.convertDoublesToStrings(ascii)[0].trim();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // The older layout is: 20 name slots, the state count, 16 unused, all StateDisplay records,
    // then unused[0] UserInput records. It has no output or transition records.
    nStates        =  (int)data[pos++];

    unused         =  new int[16];
    for (int i = 0; i < unused.length; i++)
    {
      unused[i]    =  (int)data[pos++];
    }

    state          =  new StateDisplay[nStates];
    for (int i = 0; i < nStates; i++)
    {
      state[i]     =  new StateDisplay(i);
      // Each StateDisplay record chooses its own layout from its leading value.
      pos          =  state[i].expand(data, pos);
    }

    nInputs        =  unused[0];
    input          =  new UserInput[nInputs];

    for(int i = 0; i < nInputs; i++)
    {
      input[i]     =  new UserInput(i);
      pos          =  input[i].expand(data, pos);
    }

    // Output displays are rebuilt from the fields each old StateDisplay carried, and transitions
    // start empty.
    output         =  new OutputDisplay[nStates];
    transition     =  new TransitionDisplay[nStates];

    for (int i = 0; i < nStates; i++)
    {
      output[i]    =  new OutputDisplay(i);
      // The name arrays are handed over by reference, so each state and its output share them.
      output[i].setNoutputNames(state[i].getNoutputNames());
      output[i].setOuputNameIndex(state[i].getOuputNameIndex());
      output[i].setOutputNames(state[i].getOutputNames());
      output[i].setNinputNames(state[i].getNinputNames());
      output[i].setInputNameIndex(state[i].getInputNameIndex());
      output[i].setInputNames(state[i].getInputNames());
      output[i].setBack(state[i].getOutputBack());
      output[i].setFilter(state[i].getFilter());
      output[i].setFore(state[i].getOutputFore());
      output[i].setFormat(state[i].getFormat());
      output[i].setFormatType(state[i].getFormatType());
      output[i].setLogged(state[i].isLogged());
      output[i].setPopup(state[i].isPopup());
      output[i].setShown(state[i].isShown());
      output[i].setStackSize(state[i].getStackSize());
      transition[i] =  new TransitionDisplay(i);
    }

    return pos;
  }


  /**
   * Compresses encodable recessed data for this FsmDisplay.
   * @return array of data.
   */
  public double[] compress()
  {
    // The array is sized once from getLength. Every write below must match that count and order,
    // or the writes overrun or leave trailing zeros.
    double[] data  =  new double[getLength()];
    int pos        =  0;

    // The constant is written, not the field, so a record decoded from the older layout is saved
    // in the current one.
    data[pos++]    =  TYPECODE;
    data[pos++]    =  width;
    data[pos++]    =  height;
    data[pos++]   =  isConnect ? 1 : 0;
    data[pos++]    =  rate;

    try
    {
      double[] ascii =  Conversions.convertStringsToDoubles(new String[]{name});
      for (int i = 0; i < ascii.length; i++)
      {
        data[pos++]  =  ascii[i];
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    //fsm data saved in unused
    unused[0]      =  nStates;
    unused[1]      =  nInputs;
    // Exactly 16 slots are written, as getLength reserves, so a shorter array passed to setUnused
    // fails here.
    for (int i = 0; i < 16; i++)
    {
      data[pos++]  =  unused[i];
    }

    // The same per-state interleaving that expand reads.
    for(int i = 0; i < nStates; i++)
    {
      double[][] values   =  new double[][]{state[i].compress(), output[i].compress(), transition[i].compress()};
      for (int j = 0; j < values.length; j++)
      {
        for(int k = 0; k < values[j].length; k++)
        {
          data[pos++]  =  values[j][k];
        }
      }
    }

    for(int i = 0; i < nInputs; i++)
    {
      double[] values =  input[i].compress();
      for (int j = 0; j < values.length; j++)
      {
        data[pos++]  =  values[j];
      }
    }

    return data;
  }


  /**
   * Gets the encodable recessed data length for this FsmDisplay.
   * @return the cumulative encodable data length.
   */
  public int getLength()
  {
    // Example: one state with no connections, no names and no inputs gives 41 + 71 + 106 + 3 =
    // 221. The transition length comes from slot 0 of its length array.
    int length     =  1 + 4 + 20 + 16; //typecode, width to rate, name and unused
    for(int i = 0; i < nStates; i++)
    {
      length      +=  state[i].getLength() + output[i].getLength() +
                      transition[i].getLength()[0];
    }

    for (int i = 0; i < nInputs; i++)
    {
      length      +=  input[i].getLength();
    }

    return length;
  }


  /**
   * Sets the FSM user inputs for this FsmDisplay.
   * @param  input the new array of UserInputs.
   */
  public void setUserInput(UserInput[] input)
  {
    this.input  =  input;
    // null means no inputs. Both counts are mirrored into unused for compress.
    nInputs     =  input == null ? 0 : input.length;
    unused      =  unused == null ? new int[16] : unused;
    unused[0]   =  nStates;
    unused[1]   =  nInputs;
  }


  //returns max row size of user input from all the fsm
  public int setupUserInputs(int rowSize)
  {
    int nRows   =  0;
    for(int i = 0; i < nStates; i++)
    {
      if(state[i].getFsm() != null)
      {
        int nested =  state[i].getFsm().setupUserInputs(rowSize);
        nRows  +=  nested;
        rowSize+=  nested;
      }
      
      for(int j = 0; j < nInputs; j++)
      {
        if(input[j].getIndex() == i)
        {
          // Tracks the largest offset + rows*columns of any input, so offset 10 with a 2x3 input
          // reaches 16.
          rowSize  =  Math.max(rowSize, input[j].getOffset() + input[j].getNrows()*input[j].getNcols());
          input[j].setOffset(input[j].getOffset()+nRows); //offset to check for all the rows before that
        }
      }
    }
    
    return rowSize;
  }


  /**
   * Sets the FSM output filter strings for this FsmDisplay.
   * @param  filter filter string.
   */
  public void setFilter(String filter)
  {
    // The broadcast setters apply the value to this FSM's outputs or states and recurse into every
    // nested FSM, so one call reaches the whole tree.
    for (int i = 0; i < nStates; i++)
    {
      output[i].setFilter(filter);
      if(state[i].getFsm() != null) state[i].getFsm().setFilter(filter);
    }
  }


  /**
   * Sets the FSM output stack sizes for this FsmDisplay.
   * @param  stackSize the stack size.
   */
  public void setStackSize(int stackSize)
  {
    for (int i = 0; i < nStates; i++)
    {
      output[i].setStackSize(stackSize);
      if(state[i].getFsm() != null) state[i].getFsm().setStackSize(stackSize);
    }
  }


  /**
   * Gets the output log stack data for this FsmDisplay.
   * @return output log stack data.
   */
  public String[] getLoggedData()
  {
    // Each state's output log comes first, followed by everything its nested FSM logged,
    // recursively. The result is never null.
    Vector loggedData      =  new Vector();
    
    for(int i = 0; i < nStates; i++)
    {
      String[] data        =  output[i].getLoggedData();
      for(int j = 0; data != null && j < data.length; j++)
      {
        loggedData.add(data[j]);
      }
      
      data                 =  state[i].getFsm() != null ? state[i].getFsm().getLoggedData() : null;
      for(int j = 0; data != null && j < data.length; j++)
      {
        loggedData.add(data[j]);
      }
    }
    
    Object[] objects       =  loggedData.toArray();
    String[] loggedString  =  new String[objects.length];
    for(int i = 0; i < loggedString.length; i++)
    {
      loggedString[i]      =  (String)objects[i];
    }
    
    return loggedString;
  }


  /**
   * Sets the auto-popup state for an FsmDisplay.
   * @param  isPopup the auto-popup state to set.
   */
  public void setPopup(boolean isPopup)
  {
    this.isPopup  =  isPopup;
    // The state != null guard lets this run before any states exist. The loops driven by nStates
    // instead rely on the arrays matching nStates.
    for(int i = 0; state != null && i < state.length; i++)
    {
      output[i].setPopup(isPopup);
      if(state[i].getFsm() != null) state[i].getFsm().setPopup(isPopup);
    }
  }


  /**
   * Sets the visible state for an FsmDisplay.
   * @param  isShown the visible state to set.
   */
  public void setShown(boolean isShown)
  {
    this.isShown = isShown;
    for(int i = 0; state != null && i < state.length; i++)
    {
      output[i].setShown(isShown);
      if(state[i].getFsm() != null) state[i].getFsm().setShown(isShown);
    }
  }


  /**
   * Sets the is-resizable state for an FsmDisplay.
   * @param  isFitted the is-resizable state to set.
   */
  public void setFitted(boolean isFitted)
  {
    this.isFitted  =  isFitted;
    for(int i = 0; state != null && i < state.length; i++)
    {
      state[i].setFitted(isFitted);
      if(state[i].getFsm() != null) state[i].getFsm().setFitted(isFitted);
    }
  }


  /**
   * Sets the mouse-over state for an FsmDisplay.
   * @param  isMouseOver the mouse-over state to set.
   */
  public void setMouseOver(boolean isMouseOver)
  {
    // Only the state displays are set. This object's own isMouseOver field and the nested FSMs
    // keep their values.
    for(int i = 0; state != null && i < state.length; i++) state[i].setMouseOver(isMouseOver);
  }


  /**
   * Sets the justify for an FsmDisplay.
   * @param  justify the text justify to set.
   */
  public void setJustify(int justify)
  {
    this.justify =  justify;
    for(int i = 0; state != null && i < state.length; i++)
    {
      state[i].setJustify(justify);
      if(state[i].getFsm() != null) state[i].getFsm().setJustify(justify);
    }
  }


  /**
   * Sets the FSM graphing state for an FsmDisplay.
   * @param  isFsmShown the FSM graphing state to set.
   */
  public void setFsmShown(boolean isFsmShown)
  {
    this.isFsmShown  =  isFsmShown;
    for(int i = 0; state != null && i < state.length; i++)
    {
      state[i].setFsmShown(isFsmShown);
      if(state[i].getFsm() != null) state[i].getFsm().setFsmShown(isFsmShown);
    }
  }


  /** 
   * Sets the log state for an FsmDisplay.
   * @param  isLogged the log state to set.
   */
  public void setLogged(boolean isLogged)
  {
    this.isLogged  =  isLogged;
    for(int i = 0; state != null && i < state.length; i++)
    {	  
      output[i].setLogged(isLogged);
      if(state[i].getFsm() != null) state[i].getFsm().setLogged(isLogged);
    }
  }


  /**
   * Sets the text color for an FsmDisplay.
   * @param  color the text color to set.
   */
  public void setFore(Color color)
  {
    // The color goes to the states and nested FSMs only; no color is kept on this object.
    for(int i = 0; state != null && i < state.length; i++)
    {
      state[i].setFore(color);
      if(state[i].getFsm() != null) state[i].getFsm().setFore(color);
    }
  }


  /**
   * Sets the background color for an FsmDisplay.
   * @param  color the background color to set.
   */
  public void setBack(Color color)
  {
    for(int i = 0; state != null && i < state.length; i++)
    {
      state[i].setBack(color);
      if(state[i].getFsm() != null) state[i].getFsm().setBack(color);
    }
  }


  /**
   * Sets the output text color for an FsmDisplay.
   * @param  color the output text color to set.
   */
  public void setOutputFore(Color color)
  {
    for(int i = 0; state != null && i < state.length; i++)
    {
      output[i].setFore(color);
      if(state[i].getFsm() != null) state[i].getFsm().setOutputFore(color);
    }
  }


  /**
   * Sets the output background color for an FsmDisplay.
   * @param  color the output background color to set.
   */
  public void setOutputBack(Color color)
  {
    for(int i = 0; state != null && i < state.length; i++)
    {
      output[i].setBack(color);
      if(state[i].getFsm() != null) state[i].getFsm().setOutputBack(color);
    }
  }


  /**
   * Sets the output data format for an FsmDisplay.
   * @param  format the output data format to set.
   */
  public void setFormat(String format)
  {
    for(int i = 0; i < nStates; i++)
    {
      output[i].setFormat(format);
      if(state[i].getFsm() != null) state[i].getFsm().setFormat(format);
    }
  }


  /**
   * Sets the shape for an FsmDisplay.
   * @param  shape the shape to set.
   */
  public void setShape(int shape)
  {
    for(int i = 0; i < nStates; i++)
    {
      state[i].setShape(shape);
      if(state[i].getFsm() != null) state[i].getFsm().setShape(shape);
    }
  }


  /**
   * Gets the font string for an FsmDisplay.
   * @return the font string.
   */
  public String getFont(){return font;};


  /**
   * Sets the font for an FSM.
   * @param  font the font to set an FsmDisplay to.
   */
  public void setFont(String font)
  {
    this.font =  font;
    for(int i = 0; i < nStates; i++)
    {
      state[i].setFont(font);
      if(state[i].getFsm() != null) state[i].getFsm().setFont(font);
    }

    for(int i = 0; i < nInputs; i++)
    {
      input[i].setFont(font);
    }
  }

  /**
   * Clears the output data maps.
   */
  public void clearOutput()
  {
    for(int i = 0; i < nStates; i++)
    {
      output[i].clearOutput();
      if(state[i].getFsm() != null) state[i].getFsm().clearOutput();
    }
  }

  /**
   * Sets if any of the nodes in the FSM are persistent.
   * @param isValidUser if user has persistent privileges.
   * @param uid the user id.
   */
  public void setupPersistent(boolean isValidUser, int uid)
  {
    for(int i = 0; i < nStates; i++)
    {
      if(state[i].getFsm() != null) state[i].getFsm().setupPersistent(isValidUser, uid);
    }
    
    for(int i = 0; i < nInputs; i++)
    {
      input[i].setValid(isValidUser);
      input[i].setId(uid);
    }
  }

  private transient Stack logStatistics = null;
  
  public void logStatistics(String data)
  {
    if(logStatistics == null) logStatistics = new Stack();

    // Holds at most 65536 entries, and the oldest, at the bottom of the stack, is dropped first.
    // Stack extends Vector, so remove(0) shifts every element.
    if(logStatistics.size() >= 65536) logStatistics.remove(0);
    logStatistics.push(data);
  }

  public String[] getStatistics()
  {
    // Returns an empty array, never null, before anything is logged.
    Object[] objects = logStatistics == null ? new Object[0] : logStatistics.toArray();
    String[] stats = new String[objects.length];
    for(int i = 0; i< stats.length; i++)
    {
      stats[i] = new String((String)objects[i]);
    }

    return stats;
  }

  private transient Stack loggedErrors = null;
  
  public void logErrors(String data)
  {
    if(loggedErrors == null) loggedErrors = new Stack();

    if(loggedErrors.size() >= 65536) loggedErrors.remove(0);
    loggedErrors.push(data);
  }

  public String[] getErrors()
  {
    Object[] objects = loggedErrors == null ? new Object[0] : loggedErrors.toArray();
    String[] stats = new String[objects.length];
    for(int i = 0; i< stats.length; i++)
    {
      stats[i] = new String((String)objects[i]);
    }

    return stats;
  }

  /**
   * Create the initial default data for an FSM.
   */
  public void init(){init(1);}
  

  /**
   * Create the initial default data for an FSM.
   */
  public void init(int nNodes)
  {
    // delete runs first, so the old sub-objects are released before the arrays are replaced.
    delete();
    name        =  new String("New");
    // Creates nNodes states named "State 1" to "State n". The inputs were already emptied by
    // delete.
    nStates     =  nNodes;
    nInputs     =  0;

    unused      =  new int[16];
    state       =  new StateDisplay[nStates];
    output      =  new OutputDisplay[nStates];
    transition  =  new TransitionDisplay[nStates];
    
    for(int i = 0; i < nStates; i++)
    {
      state[i]  =  new StateDisplay(i);
      state[i].init();
      output[i] =  new OutputDisplay(i);
      output[i].init();
      transition[i] =  new TransitionDisplay(i);
      transition[i].init();
    }

  }


  /**
   * Delete all of the recessed data for an FSM definition.
   */
  public void delete()
  {
    deleteStates(null);
    deleteInputs(null);
  }
  
  
  /**
   * Fetches each nested FSM by id, then expands it and its own nested FSMs before attaching it,
   * depth first. States that already have an FSM are skipped, so repeated calls fetch only those
   * not yet attached. A failed fetch is printed and leaves that state without one.
   */
  public void setupNestedFsms()
  {
    for(int i = 0; i < nStates; i++)
    {
      int fsmId = state[i].getFsmId();
    
      // An id of 0 or below means no nested FSM.
      if(fsmId > 0 && state[i].getFsm() == null)
      {
  	    try
  	    {
    		  double[] data    =  (double[])FsmEmulator.serverInterface.getFsmData("Fsm:Display:"+fsmId);
            FsmDisplay display =  new FsmDisplay();
            display.expand(data,0);
            display.setupNestedFsms();
    	      state[i].setFsm(display);
  	    }
    	  catch(Exception e)
    	  {
    	    e.printStackTrace();
    	  }		
   	  }	
    }
  }
  
  /**
   * Copies an FsmDisplay object into another.
   * @param  fsm the FsmDisplay to copy.
   */
  public void copy(FsmDisplay fsm)
  {
    // Sub-objects are copied one by one, but nested FSMs attached to states stay shared with the
    // source.
    typecode     =  fsm.getTypecode();
    width        =  fsm.getWidth();
    height       =  fsm.getHeight();
    rate         =  fsm.getRate();
    isConnect    =  fsm.isConnect();
    isFsmShown   =  fsm.isFsmShown();
    isLogged     =  fsm.isLogged();
    isShown      =  fsm.isShown();
    isFitted     =  fsm.isFitted();
    isAligned    =  fsm.isAligned();
    isConnectorShown = fsm.isConnectorShown();
    isShown      =  fsm.isShown();

    name         =  fsm.getName();
    nStates      =  fsm.getNstates();
    nInputs      =  fsm.getNinputs();
    // The unused array is shared with the source, so writes to either object's unused reach the
    // other.
    unused       =  fsm.getUnused();

    state        =  new StateDisplay[nStates];
    output       =  new OutputDisplay[nStates];
    transition   =  new TransitionDisplay[nStates];

    for(int i = 0; i < nStates; i++)
    {
      state[i]        =  new StateDisplay(i);
      state[i].copy(fsm.getStateDisplay(i));
      output[i]       =  new OutputDisplay(i);
      output[i].copy(fsm.getOutputDisplay(i));
      transition[i]   =  new TransitionDisplay(i);
      transition[i].copy(fsm.getTransitionDisplay(i));
    }
    
    input          =  new UserInput[nInputs];
    for(int i = 0; i < nInputs; i++)
    {
      input[i]     =  new UserInput(i);
      input[i].copy(fsm.getUserInput(i));
    }


  }
  
  
  /**
   * Adds node(s) to an FSM definition.
   * @param nNodes number of nodes to add.
   */
  public void addStates(int nNodes)
  {
    // Zero or negative counts change nothing. New states are numbered from the old count, and
    // existing ones are kept as they are.
    if(nNodes <= 0) return;
    
    StateDisplay[]       stateTmp       =  new StateDisplay[nStates + nNodes];
    OutputDisplay[]      outputTmp      =  new OutputDisplay[nStates + nNodes];
    TransitionDisplay[]  transitionTmp  =  new TransitionDisplay[nStates + nNodes];
    
    for(int i = 0; i < nStates+nNodes; i++)
    {
      if(i < nStates)
      {
        stateTmp[i]       =  state[i];
        outputTmp[i]      =  output[i];
        transitionTmp[i]  =  transition[i];
      }
      else
      {
        stateTmp[i]       =  new StateDisplay(i);
        stateTmp[i].init();
        outputTmp[i]      =  new OutputDisplay(i);
        outputTmp[i].init();
        transitionTmp[i]  =  new TransitionDisplay(i);
        transitionTmp[i].init();
      }
    }
    nStates     +=  nNodes;
    state        =  stateTmp;
    output       =  outputTmp;
    transition   =  transitionTmp;
  }
  
  
  /**
   * Deletes the specified nodes from an FSM definition.
   * @param nodeIndex the specified nodes to delete.
   */
  public void deleteStates(int[] nodeIndex)
  {
    // null selects every state.
    if(nodeIndex == null)
    {
      nodeIndex        =  new int[nStates];
      for(int i = 0; i < nStates; i++)
      { 
        nodeIndex[i]   =  i;
      }
    }
    
    for(int i = 0; nodeIndex != null && i < nodeIndex.length; i++)
    {
      // Indices wrap modulo nStates, so 5 with 3 states removes state 2. Each index must appear
      // once, since a repeat reaches a slot already set to null. nStates must be non-zero.
      int index        =  nodeIndex[i]%nStates;
      state[index].delete();
      state[index]     =  null;
      
      output[index].delete();
      output[index]    =  null;
      
      transition[index].delete();
      transition[index]=  null;
    }

    int count          =  0;
    for(int i = 0; i < nStates; i++)
    {
      count           +=  state[i] != null ? 1 : 0;
    }

    StateDisplay[]       stateTmp       =  new StateDisplay[count];
    OutputDisplay[]      outputTmp      =  new OutputDisplay[count];
    TransitionDisplay[]  transitionTmp  =  new TransitionDisplay[count];

    int index          =  0;
    // Survivors keep their order and are renumbered from 0. Only the from index of each
    // TransitionDisplay changes; connection targets keep their old state numbers.
    for(int i = 0; i < nStates; i++)
    {
      if(state[i] != null)
      {
        state[i].setIndex(index);
        stateTmp[index]       =  state[i];

        output[i].setIndex(index);
        outputTmp[index]      =  output[i];

        transition[i].setIndex(index);
        transitionTmp[index]  =  transition[i];

        index++;
      }
    }

    nStates   =  index;
    state     =  stateTmp;
    output    =  outputTmp;
    transition=  transitionTmp;
  }
  
  
  /**
   * Adds input(s) to an FSM definition.
   * @param nIns number of inputs to add.
   */
  public void addInputs(int nIns)
  {
    // Zero or negative counts change nothing. New inputs are numbered from the old count.
    if(nIns <= 0) return;
    
    UserInput[]  inputTmp    =  new UserInput[nInputs + nIns];
    
    for(int i = 0; i < nInputs+nIns; i++)
    {
      if(i < nInputs)
      {
        inputTmp[i]          =  input[i];
      }
      else
      {
        inputTmp[i]          =  new UserInput(i);
        inputTmp[i].init();
      }
    }
    nInputs     +=  nIns;
    unused[0]    =  nInputs;
    input        =  inputTmp;
  }
  
  
  /**
   * Deletes the specified inputs from an FSM definition.
   * @param inputIndex the specified inputs to delete.
   */
  public void deleteInputs(int[] inputIndex)
  {
    if(inputIndex == null)
    {
      inputIndex      =  new int[nInputs];
      for(int i = 0; i < nInputs; i++)
      { 
        inputIndex[i]   =  i;
      }
    }
    
    for(int i = 0; inputIndex != null && i < inputIndex.length; i++)
    {
      // The same wrapping and once-only rule as deleteStates, with nInputs as the modulus.
      int index        =  inputIndex[i]%nInputs;
      input[index].delete();
      input[index]     =  null;
    }

    int count          =  0;
    for(int i = 0; i < nInputs; i++)
    {
      count           +=  input[i] != null ? 1 : 0;
    }

    UserInput[]  inputTmp     =  new UserInput[count];
    int index                 =  0;
    for(int i = 0; i < nInputs; i++)
    {
      if(input[i] != null)
      {
        input[i].setIndex(index);
        inputTmp[index++]     =  input[i];
      }
    }
    
    nInputs  =  index;
    unused[0]=  index;
    input    =  inputTmp;
  }



  /**
   * UserInput performs the initialization of a <code> UserInput </code> definition, storing all of its data in a recessed format and facilitating access to its data.
   */
  public static class UserInput implements java.io.Serializable
  {
    /**
     * All fields are transient. In the record, unused[0] selects the widget payload: 1 or 2 means
     * one value array, 3 means a list of named arrays, and anything else means no payload.
     */
    public static final String[] WIDGITS         =  new String[]{"Text Field", "Button", "Combo Box"};

    private transient int   userIndex            =  0;
    
    private transient double[] data              =  null;

    private transient int   typecode             =  TYPECODE; //CODE
    private transient String      name           =  null;
    private transient int   offset               =  0;
    private transient int   nRows                =  0;
    private transient int   nCols                =  0;
    private transient int[]       unused         =  null;
    
    private transient int   xPixel               =  -1;
    private transient int   yPixel               =  -1;
    private transient int   width                =  0;
    private transient int   height               =  0;
    private transient int   action               =  0;
    private transient int   to                   =  0;

  
    private transient int   justify              =  1;
    private transient Color fore                 =  Color.black;
    private transient Color back                 =  Color.cyan;
    private transient String      font           =  "";
    private transient boolean     isFitted       =  true;
    
    private transient boolean isValidUser        =  false;
    private transient boolean isPersistent       =  false;
    
    private transient HashMap settingDevices     =  null;
    private transient int     id                 =  0;

    private   transient Vector widgits           =  new Vector(); //double[] data or Object[]{name, double[] data}
    
    /**
     * data stays null until expand or the full constructor sizes it.
     */
    public UserInput(int userIndex){this.userIndex = userIndex;};
    
    public UserInput(int userIndex, String name, int offset, int nRows, int nCols,
                     int[] unused)
    {
      this.userIndex =  userIndex;
      this.name      =  name;
      this.offset    =  offset;
      this.nRows     =  nRows;
      this.nCols     =  nCols;
      // data is sized rows times columns, so 2 by 3 gives 6 elements.
      this.data      =  new double[nRows * nCols];
      this.unused    =  unused;
    }
    
  
    /**
     * Gets the state index for a <code> UserInput </code>.
     * @return the index.
     */
    public int getIndex(){return userIndex;};
    
    /**
     * Sets the index for a <code>  UserInput </code>.
     * @param  userIndex the index of the <code> UserInput </code>.
     */
    public void setIndex(int userIndex){this.userIndex = userIndex;};
    
    
    /**
     * Gets the name for a <code> UserInput </code>.
     * @return the user input name.
     */
    public String getName(){return name == null ? name : name.replaceAll("%", "").trim();};
    
    /**
     * Gets the name for a <code> UserInput </code>.
     * @return the user input full name.
     */
    public String getFullName(){return name == null ? null : name.trim();};
    
    /**
     * Sets the name for a <code>  UserInput </code>.
     * @param  name the name of the <code> UserInput </code>.
     */
    public void setName(String name){this.name = name;};
    
    
    /**
     * Gets the offset for a <code> UserInput </code>.
     * @return the user input offset.
     */
    public int getOffset(){return offset;};
    
    /**
     * Sets the offset for a <code>  UserInput </code>.
     * @param  offset the offset of the <code> UserInput </code>.
     */
    public void setOffset(int offset){this.offset = offset;};
  
  
    /**
     * Gets the nRows for a <code> UserInput </code>.
     * @return the user input nRows.
     */
    public int getNrows(){return nRows;};
    
    /**
     * Sets the nRows for a <code>  UserInput </code>.
     * @param  value the nRows of the <code> UserInput </code>.
     */
    public void setNrows(int value){this.nRows = value;};
    
  
    /**
     * Gets the nCols for a <code> UserInput </code>.
     * @return the user input nCols.
     */
    public int getNcols(){return nCols;};
    
    /**
     * Sets the nCols for a <code>  UserInput </code>.
     * @param  value the nCols of the <code> UserInput </code>.
     */
    public void setNcols(int value){this.nCols = value;};
    
  
    /**
     * Gets the data array for a <code> UserInput </code>.
     * @return the array of data values.
     */
    public double[] getData(){return data;};


    /**
     * Gets the data at a given index for a <code> UserInput </code>.
     * @param  index index into the data array.
     * @return the data value.
     */
    public double getData(int index){return data[index%data.length];};
    
    /**
     * Sets the data at a given index for a <code> UserInput </code>.
     * @param  index index into the data array.
     * @param  data set the new data value.
     */
    public void setData(int index, double data)
    {
      // The index wraps modulo the data length, so index 7 on a 2x3 input reaches element 1. data
      // must be non-empty.
      this.data[index%this.data.length]  =  data;
    };
    
    /**
     * Sets the data array for a <code> UserInput </code>.
     * @param  data the array of data.
     */
    public void setData(double[] data){this.data = data;};
    
  
    /**
     * Gets the place holder array for a <code> UserInput </code>.
     * @return the place holder array.
     */
    public int[] getUnused(){return unused;};
  
    /**
     * Sets the place holder value for a <code> UserInput </code> at the given index offset.
     * @param  index the index offset.
     * @param  value the place holder value.
     */
    public void setUnused(int index, int value)
    {
      // The index wraps modulo the length of unused.
      unused[index%unused.length] =  value;
    };
  
    /**
     * Sets the place holder array for a <code> UserInput </code>.
     * @param  unused the place holder array.
     */
    public void setUnused(int[] unused){this.unused = unused;};
    
    
    /**
     * Gets the display x-pixel coordinate for a <code> UserInput </code>.
     * @return the UserInput x-pixel coordinate.
     */
    public int getXpixel(){return xPixel;};
  
    /**
     * Sets the display x-pixel coordinate for a <code> UserInput </code>.
     * @param  xPixel the x-pixel coordinate to set.
     */
    public void setXpixel(int xPixel){this.xPixel = xPixel;};
  
    /**
     * Gets the display y-pixel coordinate for a <code> UserInput </code>.
     * @return the UserInput y-pixel coordinate.
     */
    public int getYpixel(){return yPixel;};
  
    /**
     * Sets the display y-pixel coordinate for a <code> UserInput </code>.
     * @param  yPixel the y-pixel coordinate to set.
     */
    public void setYpixel(int yPixel){this.yPixel = yPixel;};
    
    
    /**
     * Gets the display width for a <code> UserInput </code>.
     * @return the UserInput width.
     */
    public int getWidth(){return width;};
  
    /**
     * Sets the display width for a <code> UserInput </code>.
     * @param  width the width to set.
     */
    public void setWidth(int width){this.width = width;};
  
    /**
     * Gets the display height for a <code> UserInput </code>.
     * @return the UserInput height.
     */
    public int getHeight(){return height;};
  
    /**
     * Sets the display height for a <code> UserInput </code>.
     * @param  height the height to set.
     */
    public void setHeight(int height){this.height = height;};
    
  
    /**
     * Gets the text color for a <code> UserInput </code>.
     * @return the UserInput text color.
     */
    public Color getFore(){return fore;};
  
    /**
     * Sets the text color for a <code> UserInput </code>.
     * @param  fore the text color to set.
     */
    public void setFore(Color fore){this.fore = fore;};
  
    /**
     * Gets the background color for a <code> UserInput </code>.
     * @return the UserInput background color.
     */
    public Color getBack(){return back;};
  
    /**
     * Sets the background color for a <code> UserInput </code>.
     * @param  back the background color to set.
     */
    public void setBack(Color back){this.back = back;};


    public int getAction(){return action;};
  
    /**
     * Sets the action for a <code> UserInput </code>.
     * @param  action the action to set.
     */
    public void setAction(int action){this.action = action;};

    public void setTo(int to){this.to = to;};


    /**
     * Gets the font string for a <code> UserInput </code>.
     * @return the font string.
     */
    public String getFont(){return font;};
    
  
    /**
     * Sets the font for a <code> UserInput </code>.
     * @param  font the font to set a <code> UserInput </code> to.
     */
    public void setFont(String font){this.font = font;};

    public void setValid(boolean isValidUser)
    {
      this.isValidUser =  isValidUser;
      this.isPersistent =  true;
    };

    public void setId(int id)
    {
      this.id          =  id;
    };


    public boolean isFitted(){return this.isFitted;};

    public void setFitted(boolean isFitted)
    {
      this.isFitted    =  isFitted;
    };

    public int getJustify(){return justify;};
    public void setJustify(int justify){this.justify = justify;};


    public Vector getWidgits(){return widgits;};

    public void setWidgits(Vector widgits)
    {
      this.widgits     =  widgits;
    };


    /**
     * Expands decodable recessed data for this UserInput.
     * @param  data the array of data.
     * @param  pos position offset into the data array.
     * @return the new position offset.
     */
    public int expand(double[] data, int pos)
    {

      // Compared with this instance's typecode. A mismatch means the older layout, which begins
      // directly with the name, so pos - 1 returns to the first value read.
      if (typecode !=  (int)data[pos++]) return expand_old(data, pos - 1);
      
      double[] ascii   =  new double[20];
      for(int i = 0; i < ascii.length; i++)
      {
        ascii[i]       =  data[pos++];
      }
      
      try
      {
        name           =  Conversions.convertDoublesToStrings(ascii)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      offset           =  (int)data[pos++];
      nRows            =  (int)data[pos++];
      nCols            =  (int)data[pos++];
      this.data        =  new double[nRows * nCols];

      // unused[0] decides how the widget payload at the end of the record is laid out.
      unused           =  new int[4];
      for(int i = 0; i < unused.length; i++)
      {
        unused[i]      =  (int)data[pos++];
      }

      xPixel           =  (int)data[pos++];
      yPixel           =  (int)data[pos++];
      width            =  (int)data[pos++];
      height           =  (int)data[pos++];
      action           =  (int)data[pos++];
      justify          =  (int)data[pos++];
      // Any positive value counts as true.
      isFitted         =  (int)data[pos++] > 0 ?  true : false;
      // Colors come back opaque, because new Color(int) uses only the low 24 bits of the stored
      // getRGB value.
      fore             =  new Color((int)data[pos++]);
      back             =  new Color((int)data[pos++]);
      
      for(int i = 0; i < ascii.length; i++)
      {
        ascii[i]       =  data[pos++];
      }
      
      try
      {
        font           =  Conversions.convertDoublesToStrings(ascii)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      int length       =  nRows * nCols;
      // Modes 1 and 2 carry one array of nRows*nCols values, which also seeds data. Mode 3 carries
      // a count, then for each entry a 20-slot name and nRows*nCols values.
      if(unused[0] == 1 || unused[0] == 2)
      {
        double[] values=  new double[length];

        for(int i = 0; i < length; i++)
        {
          values[i]    =  data[pos++];
          this.data[i] =  values[i];
        }
        // Entries are appended to the existing widgits list.
        widgits.add(values);
      }
      else if(unused[0] == 3)
      {

        // In mode 3 the data array stays zero-filled; the values live only in the widget entries.
        int size       =  (int)data[pos++];
        for(int i = 0; i < size; i++)
        {
          String name  =  new String("");
          double[] values = new double[length];

          for(int j = 0; j < ascii.length; j++)
          {
            ascii[j]   =  data[pos++];
          }

          try
          {
            name       =  Conversions.convertDoublesToStrings(ascii)[0].trim();
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }

          for(int j = 0; j < values.length; j++)
          {
            values[j]  =  data[pos++];
          }

          widgits.add(new Object[]{name, values});
        }
      }

      return pos;
    }


    /**
     * Expands decodable recessed data for this UserInput.
     * @param  data the array of data.
     * @param  pos the position offset into the data array.
     * @return the new position offset.
     */
    public int expand_old(double[] data, int pos)
    {
      // The older layout has no typecode: name, offset, rows, columns and four unused values.
      // Position, size, colors, font and widgets keep their defaults.
      double[] ascii   =  new double[20];
      for(int i = 0; i < ascii.length; i++)
      {
        ascii[i]       =  data[pos++];
      }
      
      try
      {
        name           =  Conversions.convertDoublesToStrings(ascii)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      offset           =  (int)data[pos++];
      nRows            =  (int)data[pos++];
      nCols            =  (int)data[pos++];
      this.data        =  new double[nRows * nCols];

      unused           =  new int[4];
      for(int i = 0; i < unused.length; i++)
      {
        unused[i]      =  (int)data[pos++];
      }

      return pos;
    }
    
    
    /** 
     * Compresses encodable recessed data for this UserInput.
     * @return array of data.
     */
    public double[] compress()
    {
      double[] data    =  new double[getLength()];
      int pos          =  0;

      data[pos++]      =  TYPECODE;
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{name});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      data[pos++]      =  offset;
      data[pos++]      =  nRows;
      data[pos++]      =  nCols;
      
      for(int i = 0; i < 4; i++)
      {
        data[pos++]    =  unused[i];
      }

      data[pos++]      =  xPixel;
      data[pos++]      =  yPixel;
      data[pos++]      =  width;
      data[pos++]      =  height;
      data[pos++]      =  action;
      data[pos++]      =  justify;
      data[pos++]      =  isFitted ? 1 : 0;
      data[pos++]      =  fore.getRGB();
      data[pos++]      =  back.getRGB();

      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{font});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      // Modes 1 and 2 need at least one widget entry. Only the first is written, and its length
      // must be nRows*nCols for the record to match getLength.
      if(unused[0] == 1 || unused[0] == 2)
      {
        double[] values=  (double[])widgits.get(0);

        for(int i = 0; i < values.length; i++)
        {
          data[pos++]  =  values[i];
        }
      }
      else if(unused[0] == 3)
      {
        // Each entry must be an Object[]{String, double[]} whose array holds nRows*nCols values.
        data[pos++]    =  widgits.size();
        for(int i = 0; i < widgits.size(); i++)
        {
          Object[] objects  =  (Object[])widgits.get(i);
          try
          {
            double[] ascii =  Conversions.convertStringsToDoubles(new String[]{(String)objects[0]});
            for(int j = 0; j < ascii.length; j++)
            {
              data[pos++]  =  ascii[j];
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }

          double[] values =  (double[])objects[1];
          for(int j = 0; j < values.length; j++)
          {
            data[pos++]  =  values[j];
          }
        }
      }

      return data;
    }


    /**
     * Gets the encodable recessed data length for this UserInput.
     * @return the cumulative encodable data length.
     */
    public int getLength()
    {
      // The base is 57 values: typecode 1, name 20, offset, rows and columns 3, unused 4, nine
      // display values and font 20. Mode 3 adds one slot for the entry count.
      int length     =  (unused[0] == 3 ? 11 : 10) + 4 + 3 + 40;
        
      // The payload is nothing in mode 0, widgits.size()*nRows*nCols in modes 1 and 2, and 20 +
      // nRows*nCols per entry in mode 3. Mode 3 with two 2x3 entries gives 58 + 2*26 = 110.
      length        +=  (unused[0] == 0 ? 0 : 1) * widgits.size() *
                        (unused[0] == 3 ? 20 + nRows * nCols : nRows * nCols);
      return length;
    }




    /**
     *
     * Sends a UserInput message to the server.
     *  @param  socket the socket to the server.
     *  @throws Exception thrown by socket write.
     */
    public void send(Object socket) throws Exception
    {
      try
      {
        // setValid always marks the input persistent. After setupPersistent has run, an input
        // never takes the plain socket path again: it either goes to the persistent server or
        // throws.
        if(isPersistent && isValidUser)
        {
          // The setting map is fetched on the first persistent send and reused afterwards.
          settingDevices  =  settingDevices == null ? FsmDefinitions.getSettingMap(id) : settingDevices;
          Object[] object     =  new Object[]{null, settingDevices, new Integer(offset), new Integer(to), data};
          FsmEmulator.serverInterface.sendMessageToServer("PersistentServer", object);
        }
        else if(isPersistent)
        {
          throw new Exception("User doesn't have setting privileges");
        }
        else
        {
          // The input's own data array is passed, and sendUserMessage may change it in place.
          sendUserMessage(socket, action, offset, to, nRows, nCols, data);
        }
      }
      catch(Exception e)
      {
        throw e;
      }
    }


    /**
     * Sends a UserInput message to the server.
     * @param  socket the socket to the server.
     * @param  action the action to take.
     * @param  address the address of the UserInput.
     * @param  to the destination of the UserInput.
     * @param  nRows the number of rows.
     * @param  nCols the number of columns.
     * @param  data the data array.
     * @throws Exception thrown by socket write.
     */
    public static void sendUserMessage(Object socket, int action, int address, int to,
                                       int nRows, int nCols, double[] data) throws Exception
    {
      try
      {
        Object[] message =  new Object[]{socket, getUserMessage(address, to, nRows, nCols, data)};

        FsmEmulator.serverInterface.sendMessageToServer("Server", message);

        switch(action)
        {
          case 1:
          // Action 1 flips the passed array after the message is sent: non-zero becomes 0 and 0
          // becomes 1, so the next send carries the opposite values.
          for(int i = 0; i < data.length; i++) data[i] = data[i] != 0 ? 0 : 1;
	  break;

          case 2:
	  // Action 2 queues a second message one second later with the same address, destination and
	  // shape, but all zeros.
	  double[]  onceData   =  new double[data.length];
	  SendThread sendThread=  new SendThread(1000, socket, getUserMessage(address, to, nRows, nCols, onceData));
	  sendThread.start();
          break;

          default:
	  break;
        }

      }
      catch(Exception e)
      {
        throw e;
      }
    }


    /**
    * Gets a UserInput message object.
    * @param  address the address of the UserInput.
    * @param  to the destination of the UserInput.
    * @param  nRows the number of rows.
    * @param  nCols the number of columns.
    * @param  data the data array.
    * @return the user message object.
    */
    public static Object getUserMessage(int address, int to, int nRows, int nCols, double[] data)
    {
      int[][]                         lengths        =  new int[][]{{3,1},{nRows,nCols}};
      
      // The header is a 3x1 matrix {0, address, to}, so address 12 and destination 3 give [0, 12,
      // 3].
      double[]                        header         =  new double[]{0, address, to};
      DefaultMatrixExpressionObject   headerMatrix   =  new DefaultMatrixExpressionObject(lengths[0],header);
      DefaultMatrixExpressionObject   dataMatrix     =  new DefaultMatrixExpressionObject(lengths[1],data);
      return new DefaultMatrixExpressionObject[]{headerMatrix, dataMatrix};
    }

    
    // auto-reset sendThread
    public static class SendThread extends Thread
    {
      private long   delay = 0L;
      private Object socket  = null;
      private Object message = null;
      
      public SendThread(long delay, Object socket, Object message)
      {
        this.delay   = delay;
	this.socket  = socket;
	this.message = message;
      }
      
      public void run()
      {
        try
	{
          // Any failure, including an interrupted sleep, is dropped, so a reset message that
          // cannot be sent is lost without notice.
          Thread.sleep(delay);

	  Object[] object  =  new Object[]{socket,message};
	  FsmEmulator.serverInterface.sendMessageToServer("Server", object); //hard-coded server
	}
	catch(Exception exception)
	{

	}
      }
    }


    /**
     * Creates the initial default data for a UserInput definition.
     */
    public void init()
    {
      // Default names are 1-based, so index 0 becomes "UserInput 1". The four unused slots start
      // at 0, so a new input has no widget payload.
      name        =  new String("UserInput "+(userIndex+1));
      unused      =  new int[4];
    };


    /**
     * Deletes the recessed data for a UserInput definition.
     */
    public void delete()
    {
      data            =  null;
      unused          =  null;
    };
    
    /**
     * Copies a UserInput object into another.
     * @param  input the UserInput to copy.
     */
    public void copy(UserInput input)
    {
      userIndex  =  input.getIndex();
      // getName removes every '%', so the copy's name no longer contains any.
      name       =  new String(input.getName());
      xPixel     =  input.getXpixel();
      yPixel     =  input.getYpixel();
      width      =  input.getWidth();
      height     =  input.getHeight();
      back       =  input.getBack();
      fore       =  input.getFore();
      action     =  input.getAction();
      nCols      =  input.getNcols();
      nRows      =  input.getNrows();
      offset     =  input.getOffset();
      // The source must have a non-null unused array. Widget arrays are copied element by element,
      // so the copy can be edited without touching the source.
      unused     =  input.getUnused().clone();
      widgits    =  new Vector();

      for(int i = 0; i < input.getWidgits().size(); i++)
      {
        Object object =  input.getWidgits().get(i);

        if(object instanceof double[]) //type pulse timer
        {
          double[] array =  (double[])object;
          double[] data  =  new double[array.length];
          for(int j = 0; j < data.length; j++)
          {
            data[j]  =  array[j];
          }
          
          widgits.add(data);
        }
        else
        {
          Object[] values = (Object[])object;
          String name = new String((String)values[0]);
          double[] data = new double[((double[])values[1]).length];
          Object[] array = new Object[]{name, data};

          for(int j = 0; j < data.length; j++)
          {
            data[j]  =  ((double[])values[1])[j];
          }

          widgits.add(array);
        }
      }
     };
  };


  
  /**
   * StateDisplay performs the initialization of a <code> StateDisplay </code> definition, storing all of its data in a recessed format and facilitating access to its data.
   */
  public static class StateDisplay implements java.io.Serializable
  {
    public static final int MAX_STACK_SIZE          =  65536;
    private transient int typecode                  =  TYPECODE;  //CODE
    /**
     * Position and size are two-slot arrays. Slot 0 is used while the nested FSM is hidden and
     * slot 1 while it is shown, and the plain getters and setters pick the slot from isFsmShown.
     */
    private transient int[] xPixel                  =  new int[]{-1,0};
    private transient int[] yPixel                  =  new int[]{-1,0};

    private transient int[] width                   =  new int[]{40,0};
    private transient int[] height                  =  new int[]{20,0};
    private transient boolean     isFsmShown        =  false;
    private transient boolean     isFitted          =  true;
    private transient boolean     isMouseOver       =  false;

    private transient int   justify                 =  1;
    private transient int   shape                   =  0;
    private transient Color fore                    =  Color.black;
    private transient Color back                    =  Color.yellow;
    private transient String      font              =  "";
    private transient int[]       unused            =  null;
    private transient int   stateIndex              =  0;
    private transient boolean     isFsmInit         =  true;
    private transient FsmDisplay  stateFsm          =  null;
    private transient int   fsmId                   =  0;

    private transient boolean     isOutputPopup     =  false;
    private transient boolean     isOutputShown     =  true;
    private transient boolean     isLoggingOn       =  false;
    private transient int   outputX                 =  0;
    private transient int   outputY                 =  0;
    private transient int   outputW                 =  0;
    private transient int   outputH                 =  0;
    private transient Color outputFore              =  Color.blue;
    private transient Color outputBack              =  Color.yellow;
    private transient int   max_stack_size          =  MAX_STACK_SIZE;

    private transient int[] transitions             =  null;
    private transient String      filter            =  "****";

    private transient String      format            =  "%f";
    private transient Stack loggedData              =  null; 
    private transient int formatType                =  0;

    protected transient String[]  outputView        =  null;
    protected transient int[]     outputViewType    =  new int[4096]; //range of input output type
    protected transient Vector    outputCollection  =  null;
    protected transient Vector    outputData        =  null;

    private transient String      name              =  null;
    private transient int nOutputNames              =  0;
    private transient int[]       outputNameIndex   =  null;
    private transient String[]    outputNames       =  null;
    private transient int nInputNames               =  0;
    private transient int[]       inputNameIndex    =  null;
    private transient String[]    inputNames        =  null;


    public StateDisplay(int stateIndex){this.stateIndex = stateIndex;};

    /**
     * Gets the display x-pixel coordinate for a <code> StateDisplay </code>.
     * @return the StateDisplay x-pixel coordinate.
     */
    public int getXpixel(){return xPixel[isFsmShown ? 1 : 0];};

    /**
     * Sets the display x-pixel coordinate for a <code>  StateDisplay </code>.
     * @param  xPixel the x-pixel coordinate to set.
     */
    public void setXpixel(int xPixel){this.xPixel[isFsmShown ? 1 : 0] = xPixel;};

    /**
     * Gets the display y-pixel coordinate for a <code> StateDisplay </code>.
     * @return the StateDisplay y-pixel coordinate.
     */
    public int getYpixel(){return yPixel[isFsmShown ? 1 : 0];};

    /**
     * Sets the display y-pixel coordinate for a <code>  StateDisplay </code>.
     * @param  yPixel the y-pixel coordinate to set.
     */
    public void setYpixel(int yPixel){this.yPixel[isFsmShown ? 1 : 0] = yPixel;};
    
    
    /**
     * Gets the display width for a <code> StateDisplay </code>.
     * @return the StateDisplay width.
     */
    public int getWidth(){return width[isFsmShown ? 1 : 0];};
  
    /**
     * Sets the display width for a <code>  StateDisplay </code>.
     * @param  width the width to set.
     */
    public void setWidth(int width){this.width[isFsmShown ? 1 : 0] = width;};
  
    /**
     * Gets the display height for a <code> StateDisplay </code>.
     * @return the StateDisplay height.
     */
    public int getHeight(){return height[isFsmShown ? 1 : 0];};
  
    /**
     * Sets the display height for a <code> StateDisplay </code>.
     * @param  height the height to set.
     */
    public void setHeight(int height){this.height[isFsmShown ? 1 : 0] = height;};
    
    

    /**
     * Gets the display x-pixel coordinate for a <code> StateDisplay </code>.
     * @return the StateDisplay x-pixel coordinate.
     */
    public int[] getXpixelN(){return xPixel;};

    /**
     * Sets the display x-pixel coordinate for a <code> StateDisplay </code>.
     * @param  xPixel the x-pixel coordinate to set.
     */
    public void setXpixelN(int[] xPixel){this.xPixel = xPixel;};

    /**
     * Gets the display y-pixel coordinate for a <code> StateDisplay </code>.
     * @return the StateDisplay y-pixel coordinate.
     */
    public int[] getYpixelN(){return yPixel;};

    /**
     * Sets the display y-pixel coordinate for a <code> StateDisplay </code>.
     * @param  yPixel the y-pixel coordinate to set.
     */
    public void setYpixelN(int[] yPixel){this.yPixel = yPixel;};
    
    
    /**
     * Gets the display width for a <code> StateDisplay </code>.
     * @return the StateDisplay width.
     */
    public int[] getWidthN(){return width;};
  
    /**
     * Sets the display width for a <code>  StateDisplay </code>.
     * @param  width the width to set.
     */
    public void setWidthN(int[] width){this.width = width;};
  
    /**
     * Gets the display height for a <code> StateDisplay </code>.
     * @return the StateDisplay height.
     */
    public int[] getHeightN(){return height;};
  
    /**
     * Sets the display height for a <code> StateDisplay </code>.
     * @param  height the height to set.
     */
    public void setHeightN(int[] height){this.height = height;};
    
    
    public int getJustify(){return justify;};
    public void setJustify(int justify){this.justify = justify;};
    
    public boolean isFitted(){return this.isFitted;};
    public void setFitted(boolean isFitted){this.isFitted = isFitted;};
  
    public boolean isMouseOver(){return this.isMouseOver;};
    public void setMouseOver(boolean isMouseOver){this.isMouseOver = isMouseOver;};
    
    /**
     * Gets the text color for a <code> StateDisplay </code>.
     * @return the StateDisplay text color.
     */
    public Color getFore(){return fore;};
  
    /**
     * Sets the text color for a <code> StateDisplay </code>.
     * @param  fore the text color to set.
     */
    public void setFore(Color fore){this.fore = fore;};
  
    /**
     * Gets the background color for a <code> StateDisplay </code>.
     * @return the StateDisplay background color.
     */
    public Color getBack(){return back;};
  
    /**
     * Sets the background color for a <code> StateDisplay </code>.
     * @param  back the background color to set.
     */
    public void setBack(Color back){this.back = back;};
  
    /**
     * Gets the state index for a <code> StateDisplay </code>.
     * @return the index.
     */
    public int getIndex(){return stateIndex;};

    /**
     * Sets the index for a <code>  StateDisplay </code>.
     * @param  stateIndex the index of the <code> StateDisplay </code>.
     */
    public void setIndex(int stateIndex){this.stateIndex = stateIndex;};
    
    /**
     * Gets the name for a <code> StateDisplay </code>.
     * @return the StateDisplay name.
     */
    public String getFullName(){return name == null ? name : new String(name).replaceAll("%", " ").trim();};

    /**
     * Gets the name for a <code> StateDisplay </code>.
     * @return the StateDisplay name.
     */
    public String getName(){return name == null ? null : name.trim();};
    
    
    /**
     * Sets the name for a <code>  StateDisplay </code>.
     * @param  name the name of the <code> StateDisplay </code>.
     */
    public void setName(String name){this.name = name;};
    
  
    /**
     * Gets the place holder array for a <code> StateDisplay </code>.
     * @return the place holder coordinate.
     */
    public int[] getUnused(){return unused;};
  
    /**
     * Sets the place holder value for a <code> StateDisplay </code> at the given index offset.
     * @param  index the index offset.
     * @param  value the place holder value.
     */
    public void setUnused(int index, int value)
    {
      unused[index%unused.length] =  value;
    };
  
    /**
     * Sets the place holder array for a <code>  StateDisplay </code>.
     * @param  unused the place holder array.
     */
    public void setUnused(int[] unused){this.unused = unused;};
    
  
    /**
     * Gets the FSM graph index for a <code> StateDisplay </code
     * @return the FSM graph index.
     */
    public int getFsmId(){return fsmId;};
  
    /**
     * Sets the FSM graph index for a <code>  StateDisplay </code>.
     * @param  fsmId the FSM graph index to set.
     */
    public void setFsmId(int fsmId){this.fsmId = fsmId;};
    
  
    /**
     * Gets the FsmDisplay for a <code> StateDisplay </code>.
     * @return the FsmDisplay for the given state.
     */
    public FsmDisplay getFsm(){return stateFsm;};
  
    /**
     * Sets the FsmDisplay for a <code>  StateDisplay </code>.
     * @param  stateFsm the FsmDisplay for the given state.
     */
    public void setFsm(FsmDisplay stateFsm){this.stateFsm = stateFsm;};
  
  
    /**
     * Gets the FsmDisplay vibility for a <code>  StateDisplay </code>.
     * @return true if FsmDisplay for the state is on else false.
     */
    public boolean isFsmShown(){return fsmId > 0 && isFsmShown;};
  
    /**
     * Sets the FsmDisplay visibility for a <code>  StateDisplay </code>.
     * @param isFsmShown true if FsmDisplay for the state is on else false.
     */
    public void setFsmShown(boolean isFsmShown){this.isFsmShown = fsmId > 0 && isFsmShown;};
  
  
    /**
     * Gets the FsmDisplay init flag for a <code>  StateDisplay </code>.
     * @return true if FsmDisplay is initialized else false.
     */
    public boolean isFsmInit(){return this.isFsmInit;};
  
    /**
     * Sets the FsmDisplay init flag for a <code>  StateDisplay </code>.
     * @param isFsmInit true if FsmDisplay is initialized else false.
     */
    public void setFsmInit(boolean isFsmInit){this.isFsmInit = isFsmInit;};
    
    
    /**
     * Gets the shape for a <code> StateDisplay </code
     * @return the shape.
     */
    public int getShape(){return shape;};
  
    /**
     * Sets the shape for a <code>  StateDisplay </code>.
     * @param  shape the shape to set.
     */
    public void setShape(int shape){this.shape = shape;};
    
  
    /**
     * Gets the font string for a <code> StateDisplay </code>.
     * @return the font string.
     */
    public String getFont(){return font;};
    
  
    /**
     * Sets the font for a <code> StateDisplay </code>.
     * @param  font the font to set a <code> StateDisplay </code> to.
     */
    public void setFont(String font){this.font = font;};
  
  
    /**
     * Gets the visible state for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window visible state.
     */
    public boolean isPopup(){return isOutputPopup;};
  
    /**
     * Sets the visible state  for a <code> StateDisplay </code> output data window.
     * @param  isOutputPopup the visible state for an output data window to set.
     */
    public void setPopup(boolean isOutputPopup){this.isOutputPopup = isOutputPopup;};
    
    /**
     * Gets the visible state for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window visible state.
     */
    public boolean isShown(){return isOutputShown;};
  
    /**
     * Sets the visible state  for a <code> StateDisplay </code> output data window.
     * @param  isOutputShown the visible state for an output data window to set.
     */
    public void setShown(boolean isOutputShown){this.isOutputShown = isOutputShown;};
  
  
    /**
     * Gets the is-logging state for a <code> StateDisplay </code> output data.
     * @return the <code> StateDisplay </code> output data is-logging state.
     */
    public boolean isLogged(){return isLoggingOn;};
  
    /**
     * Sets the is-logging state  for a <code> StateDisplay </code> output data window.
     * @param  isLoggingOn the is-logging state for an output data window to set.
     */
    public void setLogged(boolean isLoggingOn){this.isLoggingOn = isLoggingOn;};
  
  
    /**
     * Gets the data format type for a <code> StateDisplay </code> output data.
     * @return the <code> StateDisplay </code> output data format type.
     */
    public int getFormatType(){return formatType;};
  
    /**
     * Sets the data format type for a <code> StateDisplay </code> output data.
     * @param  formatType the data format type to set.
     */
    public void setFormatType(int formatType){this.formatType = formatType;};
  
    
    /**
     * Gets the view type for a <code> StateDisplay </code>.
     * @return the view type.
     */
    public int getViewType(int index){return outputViewType[index];};
  
    /**
     * Sets the view type for a <code>  StateDisplay </code>.
     * @param  index the column index.
     * @param  value the view type to set.
     */
    public void setViewType(int index, int value){outputViewType[index] = value;};
  
  
    /**
     * Gets the display x-pixel coordinate for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data x-pixel coordinate.
     */
    public int getOutputX(){return outputX;};
      
    /**
     * Sets the display x-pixel coordinate for a <code> StateDisplay </code> output data window.
     * @param  outputX the x-pixel coordinate for an output data window to set.
     */
    public void setOutputX(int outputX){this.outputX = outputX;};
  
    /**
     * Gets the display y-pixel coordinate for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window y-pixel coordinate.
     */
    public int getOutputY(){return outputY;};
  
    /**
     * Sets the display y-pixel coordinate for a <code> StateDisplay </code> output data window.
     * @param  outputY the y-pixel coordinate for an output data window to set.
     */
    public void setOutputY(int outputY){this.outputY = outputY;};
  
  
    /**
     * Gets the display width for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window width.
     */
    public int getOutputW(){return outputW;};
      
    /**
     * Sets the display width for a <code> StateDisplay </code> output data window.
     * @param  outputW the width for an output data window to set.
     */
    public void setOutputW(int outputW){this.outputW = outputW;};
  
    /**
     * Gets the display height for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window height.
     */
    public int getOutputH(){return outputH;};
  
    /**
     * Sets the display height for a <code> StateDisplay </code> output data window.
     * @param  outputH the height for an output data window to set.
     */
    public void setOutputH(int outputH){this.outputH = outputH;};
  
  
    /**
     * Gets the text color for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window text color.
     */
    public Color getOutputFore(){return outputFore;};
  
    /**
     * Sets the text color for a <code> StateDisplay </code> output data window.
     * @param  outputFore the text color for an output data window to set.
     */
    public void setOutputFore(Color outputFore){this.outputFore = outputFore;};
  
    /**
     * Gets the background color for a <code> StateDisplay </code> output data window.
     * @return the <code> StateDisplay </code> output data window background color.
     */
    public Color getOutputBack(){return outputBack;};
  
    /**
     * Sets the background color for a <code> StateDisplay </code> output data window.
     * @param  outputBack the background color for an output data window to set.
     */
    public void setOutputBack(Color outputBack)
    {
      this.outputBack  =  outputBack;
    };
  

    /**
     * Gets the valid state transitions for a <code> StateDisplay </code>.
     * @return the array of valid transitions.
     */
    public int[] getTransitions(){return transitions;};
  
    /**
     * Sets the valid state transitions for a <code> StateDisplay </code>.
     * @param  transitions the array of valid transitions.
     */
    public void setTransitions(int[] transitions)
    {
      this.transitions  =  transitions;
    };
  
  
    /**
     * Gets the data filter strings for a <code> StateDisplay </code> output data.
     * @return the filter strings.
     */
    public String getFilter(){return filter;};
    
    /**
     * Sets the data filter strings for a <code> StateDisplay </code> output data.
     * @param  filter the data filter strings.
     */
    public void setFilter(String filter)
    {
      this.filter  =  filter;
    };
    
  
    /**
     * Gets max stack size for a <code> StateDisplay </code>.
     * @return stack size.
     */
    public int getStackSize(){return max_stack_size;};
    
  
    /**
     * Sets max stack size for a <code>  StateDisplay </code>.
     * @param  max_stack_size the stack size.
     */
    public void setStackSize(int max_stack_size){this.max_stack_size = max_stack_size;};
    
    
    /**
     * Gets the data format for a <code> StateDisplay </code> output data.
     * @return the format string.
     */
    public String getFormat(){return format;};
    
    /**
     * Sets the data format for a <code> StateDisplay </code> output data.
     * @param  format the data format.
     */
    public void setFormat(String format){this.format = format;};
    
  
    /**
     * Gets the number of output names for a <code> StateDisplay </code>.
     * @return the number of output names.
     */
    public int getNoutputNames(){return nOutputNames;};
    
  
    /**
     * Sets the number of output names for a <code> StateDisplay </code>.
     * @param  nOutputNames the number of output names.
     */
    public void setNoutputNames(int nOutputNames){this.nOutputNames = nOutputNames;};
    
  
    /**
     * Gets the output name indexes for a <code> StateDisplay </code>.
     * @return the name indexes.
     */
    public int[] getOuputNameIndex(){return outputNameIndex;};
    
  
    /**
     * Sets the output name index for a <code> StateDisplay </code>.
     * @param  outputNameIndex the output name indexes.
     */
    public void setOuputNameIndex(int[] outputNameIndex){this.outputNameIndex = outputNameIndex;};
    
  
    /**
     * Gets the output names for a <code> StateDisplay </code>.
     * @return the names.
     */
    public String[] getOutputNames(){return outputNames;};
    
  
    /**
     * Sets the output names for a <code> StateDisplay </code>.
     * @param  outputNames the output names.
     */
    public void setOutputNames(String[] outputNames){this.outputNames = outputNames;};
    
  
    /**
     * Gets the number of input names for a <code> StateDisplay </code>.
     * @return the number of input names.
     */
    public int getNinputNames(){return nInputNames;};
    
  
    /**
     * Sets the number of input names for a <code> StateDisplay </code>.
     * @param  nInputNames the number of input names.
     */
    public void setNinputNames(int nInputNames){this.nInputNames = nInputNames;};
    
  
    /**
     * Gets the input name index for a <code> StateDisplay </code>.
     * @return the name indexes.
     */
    public int[] getInputNameIndex(){return inputNameIndex;};
    
  
    /**
     * Sets the input name index for a <code> StateDisplay </code>.
     * @param  inputNameIndex the input name indexes.
     */
    public void setInputNameIndex(int[] inputNameIndex){this.inputNameIndex = inputNameIndex;};
    
  
    /**
     * Gets the input names for a <code> StateDisplay </code>.
     * @return the names.
     */
    public String[] getInputNames(){return inputNames;};
    
  
    /**
     * Sets the input names for a <code> StateDisplay </code>.
     * @param  inputNames the input names.
     */
    public void setInputNames(String[] inputNames){this.inputNames = inputNames;};
    
  
    /**
     * Expands decodable recessed data for this StateDisplay.
     * @param  data the array of data.
     * @param  pos position offset into the data array.
     * @return the new position offset.
     */
    public int expand(double[] data, int pos)
    {
      // A leading value other than this instance's typecode marks the older layout. pos - 1 hands
      // expand_old the position of that value, which in that layout is the first name slot.
      if (typecode !=  (int)data[pos++]) return expand_old(data, pos - 1);
      
      xPixel[0]      =  (int)data[pos++]; //remember [0] is the display state and 1 for fsm
      xPixel[1]      =  (int)data[pos++];
      yPixel[0]      =  (int)data[pos++];
      yPixel[1]      =  (int)data[pos++];
      width[0]       =  (int)data[pos++];
      width[1]       =  (int)data[pos++];
      height[0]      =  (int)data[pos++];
      height[1]      =  (int)data[pos++];
      isFsmShown     =  (int)data[pos++] > 0 ? true : false;
      // Both flags share one value, so pos advances only on the second read. Bit 0 is isFitted and
      // bit 1 is isMouseOver, so 2 sets only mouse-over.
      isFitted       = ((int)data[pos] & 0x0001) > 0 ? true : false;
      isMouseOver    = ((int)data[pos++] & 0x0002) > 0 ? true : false;
      justify        =  (int)data[pos++];
      shape          =  (int)data[pos++];
      fore           =  new Color((int)data[pos++]);
      back           =  new Color((int)data[pos++]);
      
      
      double[] values=  new double[20];
      for(int i = 0; i < values.length; i++)
      {
        values[i]    =  data[pos++];
      }

      try
      {
        // Name and font are not trimmed on decode here; getName trims when read.
        name          =  Conversions.convertDoublesToStrings(values)[0];
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      for(int i = 0; i < values.length; i++)
      {
        values[i]     =  data[pos++];
      }

      try
      {
        font          =  Conversions.convertDoublesToStrings(values)[0];
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
            
      unused          =  new int[16];
      for (int i = 0; i < 16; i++)
      {
        unused[i]     =  (int)data[pos++];
      }
      
      // The nested FSM id is taken from unused[0], the slot that compress fills from fsmId.
      fsmId           =  unused[0];

      return pos;
    }
    
    
    /**
     * Expands decodable recessed data for this StateDisplay.
     * @param  data the array of data.
     * @param  pos the position offset into the data array.
     * @return the new position offset.
     */
    public int expand_old(double[] data, int pos)
    {
      double[] values  =  new double[20];
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        name           =  Conversions.convertDoublesToStrings(values)[0];
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      // The older layout is: name, output-name count, 3 key values and 20 name slots per output
      // name, 16 unused, the transitions, then the input-name keys and names.
      nOutputNames     =  (int)data[pos++];
      outputNameIndex  =  new int[3*nOutputNames];

      for (int i = 0; i < 3*nOutputNames; i++)
      {
        outputNameIndex[i]  =  (int)data[pos++];
      }
      
      // 80/4 = 20 slots per name, so 2 names take 40 values.
      values           =  new double[nOutputNames*80/4];
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        outputNames    =  values.length > 0 ? Conversions.convertDoublesToStrings(values) : null;
        for(int i = 0; outputNames !=  null && i < outputNames.length; i++)
        {
          outputNames[i] = outputNames[i].trim();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      
      unused            =  new int[16];
      for (int i = 0; i < 16; i++)
      {
        unused[i]     =  (int)data[pos++];
      }

      // In this layout unused[0] is the transition count and unused[1] the nested FSM id, while
      // the current layout keeps the id in unused[0].
      transitions        =  new int[unused[0]];
      
      for (int i = 0; i < transitions.length; i++)
      {
        transitions [i]  =  (int)data[pos++];
      }
            
      fsmId       =  unused[1];

      nInputNames      =  unused[2];
      // Input-name keys take 5 values each, matching OutputDisplay's device, type, index, action
      // and element keys.
      inputNameIndex   =  new int[5*nInputNames];

      for (int i = 0; i < 5*nInputNames; i++)
      {
        inputNameIndex[i]  =  (int)data[pos++];
      }
      
      values           =  new double[nInputNames*80/4];
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        inputNames     =  values.length > 0 ? Conversions.convertDoublesToStrings(values) : null;
        for(int i = 0; inputNames !=  null && i < inputNames.length; i++)
        {
          inputNames[i]=  inputNames[i].trim();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      return pos;
    }
    
    
    /** 
     * Compresses encodable recessed data for this StateDisplay.
     * @return array of data.
     */
    public double[] compress()
    {
      double[] data    =  new double[getLength()];
      int pos          =  0;

      data[pos++]      =  TYPECODE;
      data[pos++]      =  xPixel[0];
      data[pos++]      =  xPixel[1];
      data[pos++]      =  yPixel[0];
      data[pos++]      =  yPixel[1];
      data[pos++]      =  width[0];
      data[pos++]      =  width[1];
      data[pos++]      =  height[0];
      data[pos++]      =  height[1];
      data[pos++]      =  isFsmShown ? 1 : 0;
      // The same packing that expand unpacks: 1 for isFitted plus 2 for isMouseOver.
      data[pos++]      =  1*(isFitted ? 1 : 0) + 2*(isMouseOver ? 1 : 0);
      data[pos++]      =  justify;
      data[pos++]      =  shape;
      data[pos++]      =  fore.getRGB();
      data[pos++]      =  back.getRGB();
      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{name});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{font});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      
      // fsmId is written into unused[0] so expand can restore it, replacing whatever that slot
      // held before.
      unused[0]        =  fsmId;
      for(int i = 0; i < 16; i++)
      {
        data[pos++]    =  unused[i];
      }

      return data;
    }
    
    
    /**
     * Gets the encodable recessed data length for this StateDisplay.
     * @return the cumulative encodable data length.
     */
    public int getLength()
    {
      // 15 fixed values, 20 for the name, 20 for the font and 16 unused, 71 in all. Output names
      // and transitions are not part of this record.
      return 15 + 20 + 20 + 16;
    }


    /**
     * Creates the initial default data for a StateDisplay definition.
     */
    public void init()
    {
      // Default names are 1-based, so index 0 becomes "State 1".
      name            =  new String("State "+(this.stateIndex+1));
      unused          =  new int[16];
    };


    /**
     * Deletes the recessed data for a StateDisplay definition.
     */
    public void delete()
    {
      outputCollection  =  null;
      outputData        =  null;
      outputNameIndex   =  null;
      outputNames       =  null;
      transitions       =  null;
      loggedData        =  null;
      inputNameIndex    =  null;
      inputNames        =  null;
    };
    
    /**
     * Copies a StateDisplay object into another.
     * @param  state the StateDisplay to copy.
     */
    public void copy(StateDisplay state)
    {

      stateIndex       =  state.getIndex();
      fsmId            =  state.getFsmId();
      // The nested FsmDisplay is shared, not copied, so changes made through either state reach
      // the same FSM.
      stateFsm         =  state.getFsm();
      xPixel           =  state.getXpixelN().clone();
      yPixel           =  state.getYpixelN().clone();
      width            =  state.getWidthN().clone();
      height           =  state.getHeightN().clone();
      // Taken through the getter, so the copy's flag is false whenever the source has no nested
      // FSM id.
      isFsmShown       =  state.isFsmShown();
      isFsmInit        =  state.isFsmInit();
      fore             =  state.getFore();
      back             =  state.getBack();
      name             =  state.getName();
      font             =  state.getFont();
      outputX          =  state.getOutputX();
      outputY          =  state.getOutputY();
      outputW          =  state.getOutputW();
      outputH          =  state.getOutputH();
      isOutputPopup    =  state.isPopup();
      isOutputShown    =  state.isShown();
      isLoggingOn      =  state.isLogged();
      outputBack       =  state.getOutputBack();
      outputFore       =  state.getOutputFore();
      filter           =  state.getFilter();
      format           =  state.getFormat();
      formatType       =  state.getFormatType();
      max_stack_size   =  state.getStackSize();
      nInputNames      =  state.getNinputNames();
      // The source must hold at least 5*nInputNames and 3*nOutputNames key values and as many
      // names, and its unused array must be non-null.
      inputNameIndex   =  new int[5*nInputNames];
      int[] srcInputIndex      =  state.getInputNameIndex();
      for(int i = 0; i < inputNameIndex.length; i++)
      {
        inputNameIndex[i] = srcInputIndex[i];
      }
      
      inputNames       =  new String[nInputNames];
      String[] srcInputNames   =  state.getInputNames();
      for(int i = 0; i < nInputNames; i++)
      {
        inputNames[i]  =  srcInputNames[i];
      }
      
      nOutputNames     =  state.getNoutputNames();
      outputNameIndex  =  new int[3*nOutputNames];
      int[] srcOutputIndex     =  state.getOuputNameIndex();
      for(int i = 0; i < outputNameIndex.length; i++)
      {
        outputNameIndex[i] = srcOutputIndex[i];
      }
      
      outputNames      =  new String[nOutputNames];
      String[] srcOutputNames  =  state.getOutputNames();
      for(int i = 0; i < nOutputNames; i++)
      {
        outputNames[i] =  srcOutputNames[i];
      }
      
      int[] srcTransitions     =  state.getTransitions();
      transitions      =  new int[srcTransitions == null ? 0 : srcTransitions.length];
      for(int i = 0; i < transitions.length; i++)
      {
        transitions[i] =  srcTransitions[i];
      }

      int[] srcUnused          =  state.getUnused();
      unused           =  new int[srcUnused.length];
      for(int i = 0; i < unused.length; i++)
      {
        unused[i]      =  srcUnused[i];
      }

    };
  };




  /**
   * TransitionDisplay performs the initialization of a <code> TransitionDisplay </code> definition, storing all of its data in a recessed format and facilitating access to its data.
   */
  public static class TransitionDisplay implements java.io.Serializable
  {
    /**
     * connections maps each target state, as an Integer, to Object[]{Integer target, String label,
     * Vector of Connector}. The first connector starts at state from and the last ends at the
     * target.
     */
    private         transient int     typecode      =  TYPECODE; //CODE
    private         transient int     from          =  0;
    private         transient HashMap connections   =  new HashMap();
    public TransitionDisplay(int from){this.from = from;}


    /**
     * Expands decodable recessed data for this TransitionDisplay.
     * @param  data the array of data.
     * @param  pos the position offset into the data array.
     * @return the new position offset.
     */
    public int expand(double[] data, int pos)
    {
      // The typecode is read without a check. The layout is: typecode, from, connection count,
      // then per connection the target, 20 label slots, a connector count and 5 values per
      // connector.
      typecode       =  (int)data[pos++];
      from           =  (int)data[pos++];
      connections    =  new HashMap(); 

      int length     =  (int)data[pos++];
      for(int i = 0; i < length; i++)
      {
        int to       =  (int)data[pos++];

        String label =  "";
        double[] values =  new double[20];
        for(int j = 0; j < values.length; j++)
        {
          values[j]  =  data[pos++];
        }

        try
        {
          label      =  Conversions.convertDoublesToStrings(values)[0].trim();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        int length2  =  (int)data[pos++];
        Vector v     =  new Vector();
        for(int k = 0; k < length2; k++)
        {
          int con    =  (int)data[pos++];
          int from   =  (int)data[pos++];
          int to_    =  (int)data[pos++];
          int x      =  (int)data[pos++];
          int y      =  (int)data[pos++];

          // Width and height are not part of the record, so decoded connectors get the 8 by 8
          // default.
          v.add(new Connector(con, from, to_, x, y));
        }

        Object[] object   =  new Object[]{new Integer(to), label, v};
        // A target that appears twice in one record keeps only the later entry.
        connections.put(new Integer(to), object);
      }

      return pos;
    }


    /**
     * Compresses encodable recessed data for this TransitionDisplay.
     * @return array of data.
     */
    public double[] compress()
    {
      double[] data        =  new double[getLength()[0]];
      int pos              =  0;

      data[pos++]          =  TYPECODE;
      data[pos++]          =  from;
      // Connections are written in HashMap order. expand keys them by target, so their order in
      // the record carries no meaning.
      data[pos++]          =  getLength()[2]; //nconnections


      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] values    =  (Object[])it.next();

        data[pos++]        =  ((Integer)values[0]).intValue();

        try
        {
          double[] ascii   =  Conversions.convertStringsToDoubles(new String[]{(String)values[1]});

          for(int i = 0; i < ascii.length; i++)
          {
            data[pos++]    =  ascii[i];
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }

        Vector v           =  (Vector)values[2];
        data[pos++]        =  v.size();
        for(int i = 0; i < v.size(); i++)
        {
          data[pos++]      =  ((Connector)v.get(i)).con;
          data[pos++]      =  ((Connector)v.get(i)).from;
          data[pos++]      =  ((Connector)v.get(i)).to;
          data[pos++]      =  ((Connector)v.get(i)).xPixel;
          data[pos++]      =  ((Connector)v.get(i)).yPixel;
        }
      }


      return data;
    }


    /**
     * Gets the encodable recessed data length for this TransitionDisplay.
     * @return the array of cumulative encodable data length (length, data length, nconnections).
     */
    public int[] getLength()
    {
      // Slot 0 is the record length, slot 1 the total connector count used by listConnectors, and
      // slot 2 the number of targets written by compress.
      int[] length         =  new int[]{3*1,0,0};
      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] values    =  (Object[])it.next();
        // Per connection: 1 for the target, 20 for the label, 1 for the connector count and 5 per
        // connector. One target with two connectors gives 3 + 1 + 20 + 1 + 10 = 35.
        length[0]         +=  1 + 20/*label*/ + 1 +5*((Vector)values[2]).size();
        length[1]         +=  ((Vector)values[2]).size();
        length[2]         +=  1;
      }

      return length;
    }


    /**
     * Lists connector ids.
     * @return array of connector ids.
     */
    public int[][] listConnectors()
    {
      // Each row holds con, from, to, x, y, target state, width and height.
      int[][] ids          =  new int[getLength()[1]][8];
      int count            =  0;

      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] values    =  (Object[])it.next();

        for(int i = 0; i < ((Vector)values[2]).size(); i++)
        {
          Connector c      =  (Connector)(((Vector)values[2]).get(i));
          ids[count][0]    =  c.con;
          ids[count][1]    =  c.from;
          ids[count][2]    =  c.to;
          ids[count][3]    =  c.xPixel;
          ids[count][4]    =  c.yPixel;
          ids[count][5]    =  ((Integer)values[0]).intValue();
          ids[count][6]    =  c.width;
          ids[count][7]    =  c.height;
          count++;
        }
      }

      return ids;
    }


    /**
     * Gets the state index for a <code> TransitionDisplay </code>.
     * @return the index.
     */
    public int getIndex(){return from;};

    /**
     * Sets the index for a <code>  TransitionDisplay </code>.
     * @param  from the index of the <code> TransitionDisplay </code>.
     */
    public void setIndex(int from){this.from = from;};

    /**
     * Gets the typecode for a <code> TransitionDisplay </code>.
     * @return the <code> TransitionDisplay </code> typecode.
     */
    public int getTypecode(){return typecode;};
    
    /**
     * Sets the typecode for a <code> TransitionDisplay </code>.
     * @param  typecode the typecode for a <code> TransitionDisplay </code> to set.
     */
    public void setTypecode(int typecode){this.typecode = typecode;};
    
    /**
     * Gets the from state for a <code> TransitionDisplay </code>.
     * @return the <code> TransitionDisplay </code> from state.
     */
    public int getFrom(){return from;};
    
    /**
     * Sets the from state for a <code> TransitionDisplay </code>.
     * @param  from the from state to set.
     */
    public void setFrom(int from){this.from = from;};
    
    /**
     * Gets the connections for a <code> TransitionDisplay </code>.
     * @return the <code> TransitionDisplay </code> array of connections.
     */
    public HashMap getConnections(){return connections;};

    /**
     * Sets the connections for a <code> TransitionDisplay </code>.
     * @param  nodeToConnectors the map of to nodes to array of connectors to set.
     */
    public void setConnections(HashMap nodeToConnectors){this.connections = nodeToConnectors;};

    /**
     * Gets the label for a <code> TransitionDisplay </code>.
     * @return the label.
     */
    public String getLabel(int to){return ((String)((Object[])connections.get(new Integer(to)))[1]).trim();};
    
    /**
     * Sets the label for a <code> TransitionDisplay </code>.
     * @param  label the label to set.
     */
    public void setLabel(int to, String label)
    {
      Integer toInteger         =  new Integer(to);
      Object[] values           =  (Object[])connections.get(toInteger);

      connections.remove(toInteger);
      values[1]                 =  new String(label);
      connections.put(toInteger, values);
    };

    /**
     * Gets the x-coordinate pixel for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @return the x-coordinate pixel.
     */
    public int getXpixel(int to, int connection){return ((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).xPixel;};
    
    /**
     * Gets the y-coordinate pixel for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @return the y-coordinate pixel.
     */
    public int getYpixel(int to, int connection){return ((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).yPixel;};
    
    /**
     * Gets the width for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @return the width.
     */
    public int getWidth(int to, int connection){return ((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).width;};
    
    /**
     * Gets the height for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @return the height.
     */
    public int getHeight(int to, int connection){return ((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).height;};
    
    
    /**
     * Sets the x-coordinate pixel for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @param  xPixel the x-coordinate pixel to set.
     */
    public void setXpixel(int to, int connection, int xPixel){((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).xPixel = xPixel;};

    /**
     * Sets the y-coordinate pixel for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @param  yPixel the y-coordinate pixel to set.
     */
    public void setYpixel(int to, int connection, int yPixel){((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).yPixel = yPixel;};
    
    /**
     * Sets the width for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @param  width the width to set.
     */
    public void setWidth(int to, int connection, int width){((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).width = width;};

    /**
     * Sets the height for a <code> TransitionDisplay </code>.
     * @param  to the to state.
     * @param  connection the connector number.
     * @param  height the height to set.
     */
    public void setHeight(int to, int connection, int height){((Connector)((Vector)((Object[])connections.get(new Integer(to)))[2]).get(connection)).height = height;};


    /**
     * Clears the recessed data for a TransitionDisplay definition.
     */
    public void init()
    {
      // Each connector vector is cleared first, which also empties vectors still held by callers
      // that fetched the map through getConnections.
      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] array     =  (Object[])it.next();
        ((Vector)array[2]).clear();
      }

      connections.clear();
    };


    /**
     * Deletes the recessed data for a TransitionDisplay definition.
     */
    public void delete()
    {
      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] array   =  (Object[])it.next();
        ((Vector)array[2]).clear();
      }

      connections.clear();
    };
    
  
    /**
     * Copies a TransitionDisplay object into another.
     * @param  transition the TransitionDisplay to copy.
     */
    public void copy(TransitionDisplay transition)
    {
      from             =  transition.getIndex();

      connections      =  new HashMap();
      // Labels and connectors are copied into new objects, so edits to the copy leave the source
      // untouched.
      for(Iterator it = transition.getConnections().values().iterator(); it.hasNext();)
      {
        Object[] array     =  (Object[])it.next();
        int to             =  ((Integer)array[0]).intValue();
        String label       =  (String)array[1];
        Vector connectors  =  (Vector)array[2];

        Vector vector      =  new Vector();
        Object[] array2    =  new Object[]{new Integer(to), new String(label), vector};

        for(Iterator it2 = connectors.iterator(); it2.hasNext();)
        {
          Connector connector   =  (Connector)it2.next();
          // Connector width and height are not passed on, so connectors in the copy start at 8 by
          // 8.
          vector.add(new Connector(connector.con, connector.from,
                                   connector.to, connector.xPixel, connector.yPixel));
        }

        connections.put(new Integer(to), array2);
      }

    };


    /**
     * Adds a connector in the connection list.
     * @param  before whether to add before the specified index.
     * @param  to the to state for the TransitionDisplay definition.
     * @param  label the label for the TransitionDisplay definition.
     * @param  con the connector number to add, or the index to add before or after.
     * @param  from the state from which to start.
     * @param  to2 the state to which to connect.
     * @param  xPixel the x-coordinate pixel to place the connector.
     * @param  yPixel the y-coordinate pixel to place the connector.
     */
    public void add(boolean before, int to, String label, int con, int from, int to2,
                    int xPixel, int yPixel)
    {
      // The first connector for a target creates the entry with the given ids and label. Later
      // calls go to insert, which ignores label, from and to2 and renumbers every connector.
      if((Object[])connections.get(new Integer(to)) == null)
      {
        Connector connector = new Connector(con, from, to2, xPixel, yPixel);
        Vector v = new Vector();
        v.add(connector);
        connections.put(new Integer(to), new Object[]{new Integer(to), label, v});
      }
      else
      {
        insert(before, to, con, xPixel, yPixel);
      }

    }


    /**
     * Updates a connector in the connection list.
     * @param  to the to state for the TransitionDisplay definition.
     * @param  label the label for the TransitionDisplay definition.
     * @param  con the connector number to add.
     * @param  from the state from which to start.
     * @param  to2 the state to which to connect.
     * @param  xPixel the x-coordinate pixel to place the connector.
     * @param  yPixel the y-coordinate pixel to place the connector.
     */
    public void update(int to, String label, int con, int from, int to2, int xPixel, int yPixel)
    {
      // Only creates an entry that does not exist yet. An existing entry, its label and its
      // connectors stay as they are.
      if((Object[])connections.get(new Integer(to)) == null)
      {
        Connector connector = new Connector(con, from, to2, xPixel, yPixel);
        Vector v = new Vector();
        v.add(connector);
        connections.put(new Integer(to), new Object[]{new Integer(to), label, v});
      }

    }


    /**
     * Updates the connections.
     * @param  nodes the nodes whose connections are kept.
     * @return true if the connections were updated.
     */
    public boolean update(int[] nodes)
    {
      // Keeps only connections whose target is in nodes; an empty array drops them all.
      HashMap temp  =  new HashMap();
      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] array     =  (Object[])it.next();
        boolean isIncluded =  false;

        for(int i = 0; !isIncluded && i < nodes.length; i++)
        {
          isIncluded =  ((Integer)array[0]).intValue() == nodes[i];
        }

        if(isIncluded)
        {
          temp.put(array[0], array);
        }
      }

      // Any dropped entry makes the sizes differ, so true means at least one connection was
      // removed.
      boolean isUpdated = !(connections.values().size() == temp.values().size());
      connections = temp;
      return isUpdated;
    }



    /**
     * Removes a connector in the connection list.
     * @param  to the to state for the TransitionDisplay definition.
     * @param  index the index to delete.
     * @return true if the connector was removed.
     */
    public boolean remove(int to, int index)
    {
      Object[] values       =  (Object[])connections.get(new Integer(to));
      // The last connector of a target is never removed, so a connection always keeps at least
      // one. An out-of-range index throws from Vector.remove.
      boolean isRemoved     =  values != null && ((Vector)values[2]).size() > 1;
      if(isRemoved)
      {
        ((Vector)values[2]).remove(index);
        update(((Vector)values[2]), to);
      }

      return isRemoved;
    }


    /**
     * Inserts a connector in the connection list.
     * @param  before whether to add before the specified index.
     * @param  to the to state for the TransitionDisplay definition.
     * @param  index the index to add before or after.
     * @param  xPixel the x-coordinate pixel to place the connector.
     * @param  yPixel the y-coordinate pixel to place the connector.
     */
    private void insert(boolean before, int to, int index, int xPixel, int yPixel)
    {
      Object[] values  =  (Object[])connections.get(new Integer(to));

      // A point within the overlap tolerance of an existing connector is not added, but the
      // renumbering still runs. The new connector goes at index when before is true, and right
      // after it otherwise.
      if(values != null && !isOverlapped((Vector)values[2], xPixel, yPixel))
      {
        ((Vector)values[2]).add(before ? index : index+1, new Connector(0, 0, 0, xPixel, yPixel));
      }

      update(((Vector)values[2]), to);
    }


    /**
     * Gets if the two connectors are overlapped.
     * @param  connectors the vector of connectors.
     * @param  xPixel the x-coordinate pixel to place the connector.
     * @param  yPixel the y-coordinate pixel to place the connector.
     * @return true if the two connectors are overlapped.
     */
    private boolean isOverlapped(Vector connectors, int xPixel, int yPixel)
    {
      // This tolerance is fixed here and does not follow FsmDisplay's alignTol setting.
      int alignTol  =  5;
      boolean isOverlapped = false;

      for(Iterator it = connectors.iterator(); !isOverlapped && it.hasNext();)
      {
        Connector c   =  (Connector)it.next();
        // Both axes must be strictly closer than 5 pixels. With a connector at (100, 100), the
        // point (104, 96) overlaps while (105, 100) does not.
        isOverlapped  =  Math.abs(xPixel-c.xPixel) < alignTol &&
                         Math.abs(yPixel-c.yPixel) < alignTol;
      }

      return isOverlapped;
    }


    /**
     * Updates the connector ids in the connection list.
     * @param  connectors the vector of connectors.
     * @param  to the to state for the TransitionDisplay definition.
     */
    private void update(Vector connectors, int to)
    {
      if(connectors == null) return;
    
      int nConnections   =  connectors.size();

      for(int i = 0; i < nConnections; i++)
      {
        Connector c          =  (Connector)connectors.get(i);
        c.con                =  i;
        // Connectors are renumbered by position after every insert or remove. Only the first keeps
        // the owning state as its from, and only the last keeps the target as its to. The ones
        // between get negative ids. With three connectors from state 4 to state 7, con is 0, 1, 2;
        // from is 4, -1, -2; to is -2, -3, 7.
        c.from               =  i==0 ? from : -i-0;
        c.to                 =  i==nConnections-1 ? to : -i-2;
      }

    }


    /**
     * Scales all the coordinates of the connectors.
     * @param  xScale scale factor of x-coordinates.
     * @param  yScale scale factor of y-coordinates.
     * @param  xOffset pixel offset to move x-coordinates.
     * @param  yOffset pixel offset to move y-coordinates.
     */
    public void scale(double xScale, double yScale, double xOffset, double yOffset)
    {
      for(Iterator it = connections.values().iterator(); it.hasNext();)
      {
        Object[] values      =  (Object[])it.next();
        Vector v   =  (Vector)values[2];

        for(Iterator it2   =  v.iterator(); it2.hasNext();)
        {
          Connector c        =  (Connector)it2.next();
          // The cast truncates toward zero: x 15 with scale 0.5 and offset 10 gives 17. Widths and
          // heights are scaled without the offset.
          c.xPixel           =  (int)(xOffset+xScale*c.xPixel);
          c.yPixel           =  (int)(yOffset+yScale*c.yPixel);
          c.width            =  (int)(0+xScale*c.width);
          c.height           =  (int)(0+yScale*c.height);
        }
      }
    }


    /**
     * <code> Connector </code> is a wrapper of connector attributes.
     */
    public static class Connector implements java.io.Serializable
    {
      /**
       * The fields are public and TransitionDisplay changes them in place, so anyone holding a
       * Connector sees renumbering and scaling.
       */
      public transient int con    =  0;
      public transient int from   =  0;
      public transient int to     =  0;
      public transient int xPixel =  0;
      public transient int yPixel =  0;
      public transient int width  =  8;
      public transient int height =  8;

      public Connector(int con, int from, int to, int xPixel, int yPixel)
      {
        this.con          =  con;
        this.from         =  from;
        this.to           =  to;
        this.xPixel     =  xPixel;
        this.yPixel     =  yPixel;
      }
    }
  };




  /**
   * OutputDisplay performs the initialization of a <code> OutputDisplay </code> definition, storing all of its data in a recessed format and facilitating access to its data.
   */
  public static class OutputDisplay implements java.io.Serializable
  {
    public static final int MAX_STACK_SIZE          =  65536;
    private transient int typecode                  =  TYPECODE; //CODE
    private transient int xPixel                    =  0;
    private transient int yPixel                    =  0;
    private transient int width                     =  0;
    private transient int height                    =  0;
    private transient boolean isFitted              =  true;

    private transient boolean isPopup               =  false;
    private transient boolean isShown               =  false;
    private transient boolean isLoggingOn           =  false;

    private transient int justify                   =  1;
    private transient Color fore                    =  Color.white;
    private transient Color back                    =  Color.black;
    private transient String      font              =  "";
    private transient String      filter            =  "****";
    private transient String      format            =  "%f";
    private transient String      name              =  "";

    private transient int nOutputNames              =  0;
    private transient int[]       outputNameIndex   =  null;
    private transient String[]    outputNames       =  null;

    private transient int[]       unused            =  null;
    private transient int nInputNames               =  0;
    private transient int[]       inputNameIndex    =  null;
    private transient String[]    inputNames        =  null;

    private transient int outIndex                  =  0;
    private transient int max_stack_size            =  MAX_STACK_SIZE;
    private transient Stack loggedData              =  null;
    private transient int formatType                =  0;

    /**
     * unused starts as 16 zeros, so compress can write the name counts into it before any expand.
     */
    public OutputDisplay(int outIndex)
    {
      this.outIndex    =  outIndex;
      unused           =  new int[16];
    }

    /**
     * Gets the display x-pixel coordinate for a <code> OutputDisplay </code>.
     * @return the OutputDisplay x-pixel coordinate.
     */
    public int getXpixel(){return xPixel;};

    /**
     * Sets the display x-pixel coordinate for a <code> OutputDisplay </code>.
     * @param  xPixel the x-pixel coordinate to set.
     */
    public void setXpixel(int xPixel){this.xPixel = xPixel;};

    /**
     * Gets the display y-pixel coordinate for a <code> OutputDisplay </code>.
     * @return the OutputDisplay y-pixel coordinate.
     */
    public int getYpixel(){return yPixel;};

    /**
     * Sets the display y-pixel coordinate for a <code> OutputDisplay </code>.
     * @param  yPixel the y-pixel coordinate to set.
     */
    public void setYpixel(int yPixel){this.yPixel = yPixel;};
    
    
    /**
     * Gets the display width for a <code> OutputDisplay </code>.
     * @return the OutputDisplay width.
     */
    public int getWidth(){return width;};
  
    /**
     * Sets the display width for a <code> OutputDisplay </code>.
     * @param  width the width to set.
     */
    public void setWidth(int width){this.width = width;};
  
    /**
     * Gets the display height for a <code> OutputDisplay </code>.
     * @return the OutputDisplay height.
     */
    public int getHeight(){return height;};
  
    /**
     * Sets the display height for a <code> OutputDisplay </code>.
     * @param  height the height to set.
     */
    public void setHeight(int height){this.height = height;};
    
    
    public int getJustify(){return justify;};
    public void setJustify(int justify){this.justify = justify;};
    

    public String getFilter(){return filter;};
    public void setFilter(String filter){this.filter = filter;};
  
    public int getStackSize(){return max_stack_size;};
    public void setStackSize(int max_stack_size){this.max_stack_size = max_stack_size;};
  
    public String getFormat(){return format;};
    public void setFormat(String format){this.format = format;};
  
    
    public boolean isFitted(){return this.isFitted;};
    
    public void setFitted(boolean isFitted)
    {
      this.isFitted  =  isFitted;
    };
    
    
    /**
     * Gets the text color for a <code> OutputDisplay </code>.
     * @return the OutputDisplay text color.
     */
    public Color getFore(){return fore;};
  
    /**
     * Sets the text color for a <code> OutputDisplay </code>.
     * @param  fore the text color to set.
     */
    public void setFore(Color fore){this.fore = fore;};
  
    /**
     * Gets the background color for a <code> OutputDisplay </code>.
     * @return the OutputDisplay background color.
     */
    public Color getBack(){return back;};
  
    /**
     * Sets the background color for a <code> OutputDisplay </code>.
     * @param  back the background color to set.
     */
    public void setBack(Color back){this.back = back;};
  
    /**
     * Gets the output index for a <code> OutputDisplay </code>.
     * @return the index
     */
    public int getIndex(){return outIndex;};

    /**
     * Sets the index for a <code>  OutputDisplay </code>.
     * @param  outIndex the index of the <code> OutputDisplay </code>.
     */
    public void setIndex(int outIndex){this.outIndex = outIndex;};
    
    
    /**
     * Gets the name for a <code> OutputDisplay </code>.
     * @return the OutputDisplay name.
     */
    public String getName(){return name == null ? null : name.trim();};
    
    
    /**
     * Sets the name for a <code>  OutputDisplay </code>.
     * @param  name the name of the <code> OutputDisplay </code>.
     */
    public void setName(String name){this.name = name;};
    
  
    /**
     * Gets the number of output names for a <code> OutputDisplay </code>.
     * @return the number of output names.
     */
    public int getNoutputNames(){return nOutputNames;};
    
  
    /**
     * Sets the number of output names for a <code> OutputDisplay </code>.
     * @param  nOutputNames the number of output names.
     */
    public void setNoutputNames(int nOutputNames){this.nOutputNames = nOutputNames;};
    
  
    /**
     * Gets the output name indexes for a <code> OutputDisplay </code>.
     * @return the name indexes.
     */
    public int[] getOuputNameIndex(){return outputNameIndex;};
    
  
    /**
     * Sets the output name index for a <code> OutputDisplay </code>.
     * @param  outputNameIndex the output name indexes.
     */
    public void setOuputNameIndex(int[] outputNameIndex){this.outputNameIndex = outputNameIndex;};
    
  
    /**
     * Gets the output names for a <code> OutputDisplay </code>.
     * @return the names.
     */
    public String[] getOutputNames(){return outputNames;};
    
  
    /**
     * Sets the output names for a <code> OutputDisplay </code>.
     * @param  outputNames the output names.
     */
    public void setOutputNames(String[] outputNames){this.outputNames = outputNames;};
    
  
    /**
     * Gets the number of input names for a <code> OutputDisplay </code>.
     * @return the number of input names.
     */
    public int getNinputNames(){return nInputNames;};
    
  
    /**
     * Sets the number of input names for a <code> OutputDisplay </code>.
     * @param  nInputNames the number of input names.
     */
    public void setNinputNames(int nInputNames){this.nInputNames = nInputNames;};
    
  
    /**
     * Gets the input name index for a <code> OutputDisplay </code>.
     * @return the name indexes.
     */
    public int[] getInputNameIndex(){return inputNameIndex;};
    
  
    /**
     * Sets the input name index for a <code> OutputDisplay </code>.
     * @param  inputNameIndex the input name indexes.
     */
    public void setInputNameIndex(int[] inputNameIndex){this.inputNameIndex = inputNameIndex;};
    
  
    /**
     * Gets the input names for a <code> OutputDisplay </code>.
     * @return the names.
     */
    public String[] getInputNames(){return inputNames;};
    
  
    /**
     * Sets the input names for a <code> OutputDisplay </code>.
     * @param  inputNames the input names.
     */
    public void setInputNames(String[] inputNames){this.inputNames = inputNames;};
    
  
    /**
     * Gets the place holder array for a <code> OutputDisplay </code>.
     * @return the place holder coordinate.
     */
    public int[] getUnused(){return unused;};
  
    /**
     * Sets the place holder value for a <code> OutputDisplay </code> at the given index offset.
     * @param  index the index offset.
     * @param  value the place holder value.
     */
    public void setUnused(int index, int value)
    {
      unused[index%unused.length] =  value;
    };
  
    /**
     * Sets the place holder array for a <code>  OutputDisplay </code>.
     * @param  unused the place holder array.
     */
    public void setUnused(int[] unused){this.unused = unused;};
    
  
    /**
     * Gets the font string for a <code> OutputDisplay </code>.
     * @return the font string.
     */
    public String getFont(){return font;};
    
  
    /**
     * Sets the font for a <code> OutputDisplay </code>.
     * @param  font the font to set a <code> OutputDisplay </code> to.
     */
    public void setFont(String font){this.font = font;};
  
  
    /**
     * Gets the visible state for a <code> OutputDisplay </code> window.
     * @return the <code> OutputDisplay </code> window visible state.
     */
    public boolean isPopup(){return isPopup;};
  
    /**
     * Sets the visible state  for a <code> OutputDisplay </code> window.
     * @param  isPopup the visible state for an window to set.
     */
    public void setPopup(boolean isPopup){this.isPopup = isPopup;};
    
    /**
     * Gets the visible state for a <code> OutputDisplay </code> window.
     * @return the <code> OutputDisplay </code> window visible state.
     */
    public boolean isShown(){return isShown;};
  
    /**
     * Sets the visible state  for a <code> OutputDisplay </code> window.
     * @param  isShown the visible state for an window to set.
     */
    public void setShown(boolean isShown){this.isShown = isShown;};
  
  
    /**
     * Gets the is-logging state for a <code> OutputDisplay </code> data.
     * @return the <code> OutputDisplay </code> data is-logging state.
     */
    public boolean isLogged(){return isLoggingOn;};
  
    /**
     * Sets the is-logging state  for a <code> OutputDisplay </code> data window.
     * @param  isLoggingOn the is-logging state for an output data window to set.
     */
    public void setLogged(boolean isLoggingOn){this.isLoggingOn = isLoggingOn;};
  
  
    /**
     * Gets the data format type for a <code> OutputDisplay </code> data.
     * @return the <code> OutputDisplay </code> data format type.
     */
    public int getFormatType(){return formatType;};
  
  
    /**
     * Sets the data format type for a <code> OutputDisplay </code> data.
     * @param  formatType the data format type to set.
     */
    public void setFormatType(int formatType){this.formatType = formatType;};
  
  
    /**
     * True when the format contains a 'b' anywhere, including in literal text around the
     * conversion.
     */
    public boolean isBinary(){return format.indexOf("b") >= 0;};

  
    /**
     * Expands decodable recessed data for this OutputDisplay.
     * @param  data the array of data.
     * @param  pos position offset into the data array.
     * @return the new position offset.
     */
    public int expand(double[] data, int pos)
    {
      // The typecode is stored but not checked, so OutputDisplay has a single record layout. The
      // read order below must match compress exactly.
      typecode       =  (int)data[pos++];
      xPixel         =  (int)data[pos++];
      yPixel         =  (int)data[pos++];
      width          =  (int)data[pos++];
      height         =  (int)data[pos++];

      isShown        =  (int)data[pos++] > 0 ? true : false;
      
      // The flag bits are as compress writes them: bit 0 is isFitted and bit 1 is isLoggingOn.
      int flags      =  (int)data[pos++];
      isFitted         = (flags&0x0001) > 0 ? true : false;
      isLoggingOn      = (flags&0x0002) > 0 ? true : false;
      
      justify        =  (int)data[pos++];
      fore           =  new Color((int)data[pos++]);
      back           =  new Color((int)data[pos++]);
      

      double[] values=  new double[20];
      for(int i = 0; i < values.length; i++)
      {
        values[i]    =  data[pos++];
      }

      try
      {
        name         =  Conversions.convertDoublesToStrings(values)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        font           =  Conversions.convertDoublesToStrings(values)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }


      for(int i = 0; i < values.length; i++)
      {
        values[i]       =  data[pos++];
      }

      try
      {
        filter        =  Conversions.convertDoublesToStrings(values)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }


      for(int i = 0; i < values.length; i++)
      {
        values[i]       =  data[pos++];
      }

      try
      {
        format          =  Conversions.convertDoublesToStrings(values)[0].trim();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }


      unused          =  new int[16];
      for(int i = 0; i < unused.length; i++)
      {
        unused[i]     =  (int)data[pos++];
      }

      // The counts come from the unused block just read: input names from slot 0, output names
      // from slot 1.
      nInputNames     =  unused[0];
      nOutputNames    =  unused[1];

      outputNameIndex =  new int[3*nOutputNames];
      for (int i = 0; i < 3*nOutputNames; i++)
      {
        outputNameIndex[i]  =  (int)data[pos++];
      }
      
      values           =  new double[nOutputNames*80/4];
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        // With no names the array is left null rather than empty.
        outputNames    =  values.length > 0 ? Conversions.convertDoublesToStrings(values) : null;

        for(int i = 0; outputNames !=  null && i < outputNames.length; i++)
        {
          outputNames[i] =  outputNames[i].trim();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      inputNameIndex  =  new int[5*nInputNames];
      for (int i = 0; i < 5*nInputNames; i++)
      {
        inputNameIndex[i]  =  (int)data[pos++];
      }
      
      values           =  new double[nInputNames*80/4];
      for(int i = 0; i < values.length; i++)
      {
        values[i]      =  data[pos++];
      }

      try
      {
        inputNames     =  values.length > 0 ? Conversions.convertDoublesToStrings(values) : null;

        for(int i = 0; inputNames !=  null && i < inputNames.length; i++)
        {
          inputNames[i] =  inputNames[i].trim();
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      return pos;
    }
    
    
    /** 
     * Compresses encodable recessed data for this OutputDisplay.
     * @return array of data.
     */
    public double[] compress()
    {
      double[] data    =  new double[getLength()];
      int pos          =  0;

      data[pos++]      =  TYPECODE;
      data[pos++]      =  xPixel;
      data[pos++]      =  yPixel;
      data[pos++]      =  width;
      data[pos++]      =  height;
      data[pos++]      =  isShown ? 1 : 0;
      // Bit 0 holds isFitted and bit 1 holds isLoggingOn, and expand reads them back from the same
      // bits, so 3 means both are set.
      data[pos++]      =  1*(isFitted ? 1 : 0) + 2*(isLoggingOn ? 1 : 0);
      data[pos++]      =  justify;
      // getRGB includes the alpha byte and is negative for opaque colors, which a double holds
      // exactly. new Color(int) in expand keeps only the low 24 bits, so colors come back opaque.
      data[pos++]      =  fore.getRGB();
      data[pos++]      =  back.getRGB();
      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{name});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{font});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{filter});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      try
      {
        double[] ascii =  Conversions.convertStringsToDoubles(new String[]{format});
        for (int i = 0; i < ascii.length; i++)
        {
          data[pos++]  =  ascii[i];
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }

      
      // The name counts are stored in unused[0] and unused[1] so expand can size the key and name
      // arrays. These two slots are overwritten on every compress.
      unused[0]        =  nInputNames;
      unused[1]        =  nOutputNames;
      for(int i = 0; i < 16; i++)
      {
        data[pos++]    =  unused[i];
      }
      

      // outputNameIndex and inputNameIndex must hold at least 3*nOutputNames and 5*nInputNames
      // values.
      for(int i = 0; i < 3*nOutputNames; i++)
      {
        data[pos++]    =  outputNameIndex[i];
      }
      
      // Names are written only when present. With zero names no slots follow the keys, matching
      // getLength.
      if(nOutputNames > 0)
      {
        try
        {
          double[] ascii =  Conversions.convertStringsToDoubles(outputNames);
          for (int i = 0; i < ascii.length; i++)
          {
            data[pos++]  =  ascii[i];
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }

      for(int i = 0; i < 5*nInputNames; i++)
      {
        data[pos++]    =  inputNameIndex[i];
      }
      
      if(nInputNames > 0)
      {
        try
        {
          double[] ascii =  Conversions.convertStringsToDoubles(inputNames);
          for (int i = 0; i < ascii.length; i++)
          {
            data[pos++]  =  ascii[i];
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }

      return data;
    }


    /**
     * Gets the encodable recessed data length for this OutputDisplay.
     * @return the cumulative encodable data length.
     */
    public int getLength()
    {
      // 26 is 10 header values plus 16 unused. Each of the 4 fixed strings and each name takes
      // 80/4 = 20 slots. Each output name adds a 3-value key and each input name a 5-value key.
      // With 2 output names and 1 input name: 26 + 7*20 + 6 + 5 = 177.
      return 26+(nInputNames+nOutputNames+4)*80/4+3*nOutputNames+5*nInputNames;
    }



    public String getOutputName(int device, int address, int element)
    {
      int index     =  getIndex(device, address, element);
      // Without a registered name, the label falls back to "Output N", with N being address + 1.
      String name  =  index == -1 ? new String("Output "+(address+1)) :
                        new String(outputNames[index]);

      return name.trim();
    }

  
  
    public void addOutputNames(int device, int address, int element, String name)
    {
      int index     =  getIndex(device, address, element);
    
      // A name equal to the default label "Output N" (N is address + 1) is not stored; the match
      // ignores case and surrounding spaces. Such a name does not remove an earlier custom name
      // either. Address 0 with "output 1" is ignored.
      if(name != null && !name.trim().equalsIgnoreCase("Output "+(address+1)))
      {
        if(index >= 0)
        {
          outputNames[index]  =  new String(name);
        }
        else
        {
          // New keys are appended by copying into arrays one entry longer, so the triple at
          // position i and outputNames[i] stay paired.
          int[] tmp       =  new int[3*nOutputNames+3];
          String[] str    =  new String[nOutputNames+1];
      
          for(int i = 0; i < nOutputNames+1; i++)
          {
            if(i < nOutputNames)
            {
              tmp[3*i+0]  =  outputNameIndex[3*i+0];
              tmp[3*i+1]  =  outputNameIndex[3*i+1];
              tmp[3*i+2]  =  outputNameIndex[3*i+2];
              str[i]      =  new String(outputNames[i]);
            }
            else
            {
              tmp[3*i+0]  =  device;
              tmp[3*i+1]  =  address;
              tmp[3*i+2]  =  element;
              str[i]      =  new String(name);
            }
          }
          
          nOutputNames++;
          outputNameIndex   =  tmp;
          outputNames       =  str;
        }
      }
    }
  
  
    public String getInputName(int device, int type, int index, int action,
                                 int element)
    {
      int idx   =  getIndex(device, type, index, action, element);
      String name  =  idx == -1 ? null : new String(inputNames[idx]);
      
      return name == null ? null : name.trim();
    }
  
  
    public void addInputNames(int device, int type, int index, int action, int element, String name)
    {
      int idx     =  getIndex(device, type, index, action, element);
    
      // The same rule for inputs, where the default is "Input N" and N is element + 1.
      if(name != null && !name.trim().equalsIgnoreCase("Input "+(element+1)))
      {
        if(idx >= 0)
        {
          inputNames[idx]  =  new String(name);
        }
        else
        {
          int[] tmp       =  new int[5*nInputNames+5];
          String[] str    =  new String[nInputNames+1];
      
          for(int i = 0; i < nInputNames+1; i++)
          {
            if(i < nInputNames)
            {
              tmp[5*i+0]  =  inputNameIndex[5*i+0];
              tmp[5*i+1]  =  inputNameIndex[5*i+1];
              tmp[5*i+2]  =  inputNameIndex[5*i+2];
              tmp[5*i+3]  =  inputNameIndex[5*i+3];
              tmp[5*i+4]  =  inputNameIndex[5*i+4];
              str[i]      =  new String(inputNames[i]);
            }
            else
            {
              tmp[5*i+0]  =  device;
              tmp[5*i+1]  =  type;
              tmp[5*i+2]  =  index;
              tmp[5*i+3]  =  action;
              tmp[5*i+4]  =  element;
              str[i]      =  new String(name);
            }
          }
        
          nInputNames++;
          inputNameIndex   =  tmp;
          inputNames       =  str;
        }
      }
    }
  
  
    private int getIndex(int device, int address, int element)
    {
      int index           =  -1;
      // With no names stored, the loop is skipped and -1 is returned. Otherwise the search stops
      // at the first triple matching device, address and element.
      boolean isFound     =  nOutputNames == 0;
    
      for(int i = 0; !isFound && i < nOutputNames; i++) //device address element
      {
        isFound           =  device == outputNameIndex[3*i+0] &&
                            address == outputNameIndex[3*i+1] &&
                            element == outputNameIndex[3*i+2];
        index             =  isFound ? i : -1;
      }
    
      return index;
    }
  
  
    private int getIndex(int device, int type, int index, int action, int element)
    {
      int idx             =  -1;
      // The same search over the five-value keys device, type, index, action and element.
      boolean isFound     =  nInputNames == 0;
    
      for(int i = 0; !isFound && i < nInputNames; i++)
      {
        isFound           =  device  == inputNameIndex[5*i+0] &&
                               type  == inputNameIndex[5*i+1] &&
                             index   == inputNameIndex[5*i+2] &&
                             action  == inputNameIndex[5*i+3] &&
                             element == inputNameIndex[5*i+4];
        idx               =  isFound ? i : -1;
      }
    
      return idx;
    }


    /**
     * True when the format contains an 's' anywhere, including in literal text around the
     * conversion.
     */
    public boolean isStringFormat(){return format.indexOf("s") >= 0;};

    public int getStringWidth(int width)
    {
      int charWidth    =  width;
      try
      {
        // StringTokenizer treats "%s" as a set of two delimiter characters. Every run between a
        // '%' or an 's' is tried as a number, and the last one that parses sets the width. "%12s"
        // gives 12, and with no number the width passed in is returned.
        StringTokenizer st = new StringTokenizer(format, "%s");
        while(st.hasMoreTokens())
        {
          try
          {
            charWidth = Integer.parseInt(st.nextToken().trim());
          }
          catch(Exception e1){}
        }      
      }
      catch(Exception e){}
  
      return charWidth;
    }


    public void clearOutput()
    {
      // Locks the same map as setOutput and getView, so a clear never interleaves with an update
      // or a read.
      synchronized(outputMap)
      {
        if(outputMap != null) outputMap.clear();
      }
    }


    //maps "device : outIndex" to {output labels, output values}
    protected HashMap outputMap = new HashMap();





    public void setOutput(int type, int device, int outIndex, double[] output_)
    {
      // Entries are keyed per device and output index: device 3 and index 7 give "3 : 7". A later
      // call with the same pair replaces that entry.
      String key             =  device + " : " + outIndex;
      boolean isString       =  isStringFormat();

      synchronized(outputMap)
      {
        // An existing entry keeps its earlier labels and takes the new values. In string format
        // the labels are rebuilt from the new text instead.
        if(outputMap.containsKey(key))
        {
          Object[] object    =  new Object[]{((Object[])outputMap.get(key))[0], output_};

          object             =  isString ? new Object[]{getOutput(output_), object[1]} : object;
          outputMap.remove(key);
          outputMap.put(key, filter(object));

        }
        else
        {
          // In string format the values are text characters and become the labels. Otherwise one
          // label per element is built from the type code and any registered output name.
          String[] output    =  isString ? getOutput(output_) : new String[output_.length];

          for(int i = 0; !isString && i < output_.length; i++)
          {
            output[i]        =  getOutput(type, device, outIndex, i);
          }

          outputMap.put(key, filter(new Object[]{output, output_}));
        }

      }

      // Logging runs outside the map lock and ignores the filter, so every element of every update
      // gets its own timestamped line.
      if(isLoggingOn)
      {
        addLoggedData(getOutput(type, device, outIndex, output_));
      }

    }

    // object output = element output, output_ = data
    private Object[] filter(Object[] object)
    {
      boolean isString   =  isStringFormat();
      String[] output    =  (String[])object[0];
      double[] output_   =  (double[])object[1];
  
      Vector[] v         =  new Vector[]{new Vector(), new Vector()};
      for(int i = 0; i < output.length; i++)
      {
        String out       =  isString ? output[i] : output[i] + " : " + output_[i];
        // An element stays only if its label contains the filter text; outside string format the
        // label is tested as "label : value". A filter containing any '*' keeps everything, as the
        // default "****" does. With filter "SETTING", the entry "SETTING[ 3 : 1 ] ( 0 ) : 2.0" is
        // kept.
        if(!isFiltered(out, filter))
        {
          v[0].add(output[i]);
          // In string format no values are collected, so the stored value array is empty.
          if(!isString) v[1].add(new Double(output_[i]));
        }
      }
  
      object             =  new Object[]{new String[v[0].size()], new double[v[1].size()]};
      
      for(int i = 0; i < v[0].size(); i++)
      {
        ((String[])object[0])[i] =  (String)v[0].get(i);
      }
      
      for(int i = 0; i < v[1].size(); i++)
      {
        ((double[])object[1])[i] =  ((Double)v[1].get(i)).doubleValue();
      }

      return object;
    }

    
    public String[] getOutput(int type, int device, int outIndex, double[] output_)
    {
      boolean isString    =  isStringFormat();
      String[] output     =  isString ? getOutput(output_) : new String[output_.length];


      for(int i = 0; !isString && i < output_.length; i++)
      {
        output[i]         =  getOutput(type, device, outIndex, i) + " : " + 
                             format(output_[i]+"");
      }

      return output;
    }
    
    

    public String[] getView()
    {
      String[] output    =  new String[0];
      Vector v           =  new Vector();

      synchronized(outputMap)
      {
        // Entries come out in HashMap order, not update order. Formatting is applied here at view
        // time, so a format change also affects values already stored.
        for(Iterator it = outputMap.keySet().iterator(); it.hasNext();)
        {
          String node    =  (String)it.next();
          Object[] object=  (Object[])outputMap.get(node);
  	      String[] output_=  (String[])object[0];
	        double[] output__=  (double[])object[1];

	        boolean isString =  isStringFormat();
          for(int i = 0; i < output_.length; i++)
          {
	          String out = isString ? output_[i] : output_[i] + " : " + format(output__[i]+"");
  	        v.add(out);
          }
        }

        output           =  new String[v.size()];
        for(int i = 0; i < output.length; i++)
        {
          output[i]      =  (String)v.get(i);
        }
      }

      return output;
    }


    // splits character data into lines of the format's string width
    public String[] getOutput(double[] data)
    {
      char[] chars      =  new char[data.length];
      for(int i = 0; i < data.length; i++)
      {
        // Each value is cast to char, so only its whole-number part is kept as a character code.
        chars[i]        =  (char)data[i];
      }
  
      // Surrounding blanks are dropped before splitting, and an all-blank buffer yields an empty
      // array.
      String output     =  new String(chars).trim();
      int length        =  output.length();
  
      if(length == 0) return new String[0];
  
      // Without a width in the format, the width equals the text length, which gives a single
      // line.
      int width         =  getStringWidth(length);
      int qt            =  length/width;
      // The line count is the length divided by the width, rounded up. 25 characters with "%10s"
      // give three lines of 10, 10 and 5.
      int n             =  length%width == 0 ? Math.max(qt, 1) : qt+1;
      String[] names    =  new String[n];
  
      for(int i = 0; i < n; i++)
      {
        names[i]        =  output.substring(width*i, Math.min(width*(i+1),
                                length)).trim();
      }
  
      return names;
    }


    // builds the label for one output element
    public String getOutput(int type, int device, int outIndex, int element)
    {
      int idx        =  getIndex(device, outIndex, element);
      
      // this.outIndex is this display's own index. The outIndex argument is the output index,
      // which is looked up as the address together with device and element.
      String s       =  "UNKNOWN[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
      // Type codes other than 4, 8, 9, 10, 11 and 12 keep the UNKNOWN label.
      switch(type)
      {
        case 4:
        s            =  "OUTPUT[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
        break;

        case 8:
        s            =  "SETTING[ " + device + " : " + outIndex + " ] ( " + element + " )";
        break;

        case 9:
        s            =  "DATABASE[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
        break;

        case 10:
        s            =  "ACNET[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
        break;

        case 11:
        s            =  "OAC OUTPUT[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
        break;

        case 12:
        s            =  "CLIENT LOG[" + this.outIndex + ":" + device + ":" + outIndex +
                          "] ( " + element + " )";
        break;
      }
      
      // A registered output name replaces the generated label only for type 4. All other types
      // always use the generated text.
      String str     = (idx != -1 && type == 4) ?
                       outputNames[idx].trim() : null;
                       

      return str != null ? str : s;
    }
    

    public String[] getLoggedData()
    {
      // Returns null, not an empty array, when nothing has been logged.
      boolean isLogged  =  loggedData != null;
      Object[] objects  =  isLogged ? loggedData.toArray() : null;
      String[] strings  =  isLogged ? new String[objects.length] : null;
      
      for (int i = 0; isLogged && i < objects.length; i++)
      {
        strings[i]  =  (String)objects[i];
      }
      
      return strings;
    }
  
  
    private boolean isFiltered(String output, String filter)
    {
      // True means the entry is hidden.
      return filter.indexOf("*") < 0 && output.indexOf(filter) < 0;
    }

  
    public boolean isFiltered(String output)
    {
      return isFiltered(output, filter);
    }

  
    public String getLoggedData(String node, double output)
    {
      Date d         =  new Date();
      String output_ =  new String(node + " : " + output);
  
      return d + " | " + output_;
    }
  
  
    private void addLoggedData(String[] output)
    {
      Date d         =  new Date();
      for(int i = 0; i < output.length; i++)
      {
        addLoggedData(d + " | " + output[i]);
      }
    }




    private void addLoggedData(String output)
    {
      if(loggedData == null) loggedData  =  new Stack();
  
      // Only one entry is dropped per push. Lowering the limit below the current size therefore
      // does not shrink the stack; it only stops it from growing.
      if(loggedData.size() >= max_stack_size) loggedData.remove(0);
      loggedData.push(output);
    }
    

    private String format(String data)
    {
      String data_    =  data;
    
      try
      {
        // The format is split at each of the characters %, d, f, D, c and i, and the delimiters
        // come back as tokens. "V=%8.3f V" yields "V=", "%", "8.3", "f" and " V", so before is
        // "V=", the width is 8.3, the conversion is f and after is " V".
        StringTokenizer st = new StringTokenizer(format, "%dfDci", true);
    
        String before =  "";
        String after  =  "";
        int index     =  -1;
        double width  =  0;
        boolean isFormat = false;
    
        while(st.hasMoreTokens())
        {
          String token =  st.nextToken();
          // Once a '%' token has been seen, every later token counts as part of the conversion.
          // Tokens before the first '%' are collected as literal text placed ahead of the number.
          isFormat     =  isFormat || token.equals("%") ? true : false;
      
          if(!isFormat)
          {
            before     =  before + token;
          }
          else if(index >= 0)
          {
            // After the conversion letter, every token is appended to the trailing text, delimiter
            // letters included.
            after      =  after + token;
          }
          else if(token.equals("d"))
          {
            index      =  0;
          }
          else if(token.equals("f"))
          {
            index      =  1;
          }
          else if(token.equals("D"))
          {
            index      =  2;
          }
          else if(token.equals("c"))
          {
            index      =  3;
          }
          else if(token.equals("i"))
          {
            index      =  4;
          }
          else if(token.equals("%"))
          {
	    // A further '%' reached before the conversion letter adds nothing.
	    ;
          }
          else
          {
            // Any other token between the '%' and the conversion letter is read as the width. A
            // token that does not parse is skipped, and a later one that does parse replaces it.
            try
            {
              width    =  Double.parseDouble(token.trim());
            }
            catch(Exception e1)
           { 
              ;
            }
          }
        }
    
        // Only %f keeps the width as a double so its fraction digits can be split off. The other
        // conversions take the whole-number part of the width.
        data_        =  index == 1 ?
  	                        format(data, before, after, index, width) :
  	                        format(data, before, after, index, (int)width);
  	
      }
      catch(Exception e){}
    
      // If any step throws, the unformatted text is returned, trimmed.
      return data_.trim();
    }
  
  
    private String format(String data, String before, String after,
                            int type, double data_)
    {
      String data__   =  "";
      int[] values    =  new int[]{0,0}; //number to sides
      int index       =  0;
      String token    =  data_+"";
  
      StringTokenizer st = new StringTokenizer(token, ".");
  
      while(st.hasMoreTokens())
      {
        token         =  st.nextToken();
        values[index++] = Integer.parseInt(token.trim());
      }
  
      // The width token is split at the decimal point into total width and fraction digits. The
      // whole-number part keeps at most total minus fraction digits, never below zero. For "%8.3f"
      // on "12.34567" the values become {5, 3}, which gives "12.345".
      values[0]      =  Math.max(values[0]-values[1], 0);
  
  
      // The value text must contain a '.'. The digits on either side are cut separately and
      // rejoined around it.
      index          =  data.indexOf(".");
    
      String[] data2 =  new String[]{data.substring(0, index),
                                     data.substring(index+1)};
    
    
      data__         =  before + getPrecision(data2[0], values[0], true) +
                        "." +
                        getPrecision(data2[1], values[1], false) + after;
  
      return data__;
    }
  
  
    private String format(String data, String before, String after, int type, int width)
    {
      String data__   =  "";
      // %d and %i keep the last width digits of the truncated whole number, so "%4d" turns
      // 123456.0 into "3456". A width of 0 keeps all digits.
      double value    =  Double.parseDouble(data.trim());
  
      switch(type)
      {
        case 0://%d, %i
        case 4:
  	data__     = before + getPrecision((int)value+"", width, true) + after;
        break;
      
        // %c shows the whole-number value as a single character code.
        case 3:
        char[] chars = new char[]{(char)(int)value};
  	data__     = before + (new String(chars)) + after;
        break;
            
        // %D reads the value as milliseconds since the epoch and shows the Date text, cut to its
        // last width characters.
        case 2:
  	data__     = before + getPrecision(new Date((long)value).toString(), width, true) + after;
        break;
      }
  
      return data__;
    }
  
  
    private String getPrecision(String data, int len, boolean isBefore)
    {
      // Before the point the last len characters are kept, and after it the first len. A len of 0
      // keeps the text whole. ("12345", 3, true) gives "345" and ("3456", 2, false) gives "34".
      int start  =  isBefore ? Math.max(data.length()-len, 0) : 0;
      int end    =  isBefore ? 0 : Math.min(len, data.length());
  
      return len == 0 ? data :	
  	            isBefore ? data.substring(start) :
  	                       data.substring(0, end);
    }



    /**
     * Create the initial default data for an OutputDisplay.
     */
    public void init()
    {
      unused      =  new int[16];
    };


    /**
     * Delete all of the recessed data for a OutputDisplay definition.
     */
    public void delete()
    {
      outputMap       =  null;
      outputNameIndex =  null;
      outputNames     =  null;
      loggedData      =  null;
      inputNameIndex  =  null;
      inputNames      =  null;
    };
    
    
    /**
     * Copies an OutputDisplay object into another.
     * @param  output the OutputDisplay to copy.
     */
    public void copy(OutputDisplay output)
    {
      outIndex     =  output.getIndex();
      xPixel       =  output.getXpixel();
      yPixel       =  output.getYpixel();
      width        =  output.getWidth();
      height       =  output.getHeight();


      isPopup      =  output.isPopup();
      isShown      =  output.isShown();
      isLoggingOn  =  output.isLogged();
      back         =  output.getBack();
      fore         =  output.getFore();

      filter       =  output.getFilter();
      format       =  output.getFormat();
      formatType   =  output.getFormatType();
      max_stack_size =  output.getStackSize();

      name         =  output.getName();

      nInputNames  =  output.getNinputNames();
      inputNameIndex
                   =  new int[5*nInputNames];
      int[] srcInputIndex      =  output.getInputNameIndex();
      for(int i = 0; i < inputNameIndex.length; i++)
      {
        inputNameIndex[i] = srcInputIndex[i];
      }
      
      inputNames   =  new String[nInputNames];
      String[] srcInputNames   =  output.getInputNames();
      for(int i = 0; i < nInputNames; i++)
      {
        inputNames[i] = srcInputNames[i];
      }
      
      nOutputNames =  output.getNoutputNames();
      outputNameIndex
                   =  new int[3*nOutputNames];
      int[] srcOutputIndex     =  output.getOuputNameIndex();
      for(int i = 0; i < outputNameIndex.length; i++)
      {
        outputNameIndex[i] = srcOutputIndex[i];
      }
      
      outputNames  =  new String[nOutputNames];
      String[] srcOutputNames  =  output.getOutputNames();
      for(int i = 0; i < nOutputNames; i++)
      {
        outputNames[i] = srcOutputNames[i];
      }
      
      
      int[] srcUnused          =  output.getUnused();
      unused       =  new int[srcUnused.length];
      for(int i = 0; i < unused.length; i++)
      {
        unused[i]    =  srcUnused[i];
      }
    };
  };




  
}
