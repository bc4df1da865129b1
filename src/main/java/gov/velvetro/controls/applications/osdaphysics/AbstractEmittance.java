package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.DebugPrint;
import gov.velvetro.controls.applications.osda.Store;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base for emittance measurements of one store. It keeps raw and corrected EmittanceData in
 * vectors whose index 0 is a placeholder, so a set number is also its vector index. It also
 * resolves the detector and the list of variable names from accelerator, emittance type and
 * particle.
 */
public abstract class AbstractEmittance extends OSDAVariable36Bunch implements EmittanceInterface {

  // data holders for emittance measurements.
  // Achtung! index 0 holds an empty entry; data from different measurements are
  // in locations 1,2,...


	protected Vector<EmittanceData> rawEmittanceDataHolder;
	protected boolean    frontEndDataForRawEmittanceFetched;
    protected boolean    frontEndDataForCorrectedEmittanceFetched;
	protected Vector<EmittanceData> correctedEmittanceDataHolder;
	protected boolean    emittanceDataCorrected;
	
	protected static final String [] stringArray = new String[1];


  // what is the detector
  protected int    theDetector;

  // what is the type of emittance
  protected int    theEmittanceType;

  // name
  private static final String ourName = "AbstractEmittance";
 
  // format of the time representing string in all exceptions
  protected static String datePattern = "yyyy MM dd HHmm ss";

  // format of the time representing string in all exceptions
  protected static SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);

  /**
   * When above 0, toString also prints the contents of every auxiliary variable set, not only the
   * set numbers.
   */
  protected static int debug = 0;

  /** AbstractEmittance constructor using an acceleration state
   * @param aStore  -  Store
   * @param aState  -  Acceleration State representing
   *                   - which accelerator is being used
   *                   - which device need to be used unless detector is specified
   * @param aDetector  -  detector used
   * @param anEmittanceType  -  emittance needed
   */
  public AbstractEmittance(Store             aStore,
                           AccelerationState aState,
                           int               aDetector,
                           int               anEmittanceType) {

    super(aStore, aState);

    // Detector.getName is given the emittance type here, as in getEmittanceName; the same name
    // lookup serves both kinds of code.
    DebugPrint.print(100, " constructor called for: "
                + "Store " + aStore + "\n " 
                + aState + " EmittanceType " + Detector.getName(anEmittanceType));

    // extract supplied parameters
    // if a detector is specified, it precedes the detector from state
    
    if(aDetector == 0) {
   	  // Only the first derived detector is used, so deriveDetector must return at least one
   	  // element or this throws.
   	  int[] tmpDetector = aState.deriveDetector(anEmittanceType);
   	  aDetector = tmpDetector[0];
    }
      
    theDetector = aDetector;
    theEmittanceType = anEmittanceType;

    // Must run after theDetector and theEmittanceType are assigned, because detector resolution
    // and validation read both fields.
    verifyParametersAndInitialize();

  }
  
  
  
  
  /** AbstractEmittance constructor using explicit parameters
   * @param aStore  -  Store
   * @param aCase  -  Case
   * @param anAccelerator  -  accelerator used
   * @param aDetector  -  detector used
   * @param anEmittanceType  -  emittance needed
   * @param aProton  -  true for protons, false for antiprotons
   */
  public AbstractEmittance(Store   aStore,
                           Case    aCase,
                           int     anAccelerator,
                           int     aDetector,
                           int     anEmittanceType,
                           boolean aProton) {                              

    super(aStore, aCase, anAccelerator, aProton);
    
    DebugPrint.println(100, " constructor called for: "
                + "Store " + aStore.getName() + " case " + aCase.name  + " case alias: " + aCase.getCaseAlias() + "\n"
                + "anAccelerator " + anAccelerator + " aDetector " + aDetector
                + " anEmittanceType " + anEmittanceType + " proton " + aProton);

    // extract supplied parameters
    theDetector = aDetector;
    theEmittanceType = anEmittanceType;

    // proton / antiproton
    isProton = aProton;

    verifyParametersAndInitialize();

  }

  
  
    /** Default constructor
     */
    private AbstractEmittance() {
    	
    	// Always throws, so no instance can exist without a store and its parameters.
    	IllegalArgumentException e = new IllegalArgumentException("Do not use this constructor");
    	throw e;

    }

    
    
    
  private void verifyParametersAndInitialize() {

    // Capacity 1 and increment 1: the vector grows one slot per added set.
    rawEmittanceDataHolder = new Vector<EmittanceData>(1,1);
    frontEndDataForRawEmittanceFetched = false;
    frontEndDataForCorrectedEmittanceFetched = false;
    emittanceDataCorrected = false;
    correctedEmittanceDataHolder = new Vector<EmittanceData>(1,1);
    // One placeholder object is shared by index 0 of both vectors. It is never counted as a set.
    EmittanceData emptyData = new EmittanceData();
    rawEmittanceDataHolder.add(emptyData);
    correctedEmittanceDataHolder.add(emptyData);
    
    // now perform detector resolution in accordance with the rules
    resolveDetector();

    // now emittance type is to be valid
    if(theEmittanceType < 1025 || theEmittanceType > 1027) {

      // Valid emittance types are 1025 to 1027 inclusive.
      NoSuchEmittanceTypeException e = new NoSuchEmittanceTypeException(getEmittanceName());

      throw e;

    }

    // now detector is to be valid unless it is undefined
    if(theDetector != 0
       && (theDetector < 20001 || theDetector > 20015)) {

      // A detector of 0 means undefined and is allowed. Any other value must lie within 20001 to
      // 20015 inclusive.
      IllegalArgumentException e = new IllegalArgumentException("Invalid detector " + getDetectorName());

      throw e;

    }

  }



  /** getAcceleratorName method returns the name of the accelerator associated
   * with the class instance
   * @return String with accelerator name
   */
  public String  getAcceleratorName() {

    return Accelerator.getName(theAccelerator);

  }





  /** getDetectorName methos 
   * return the name of the detector
   * @return String
   */
  public String getDetectorName() {

    return Detector.getName(theDetector);

  }



  /** getDetector method returns a current detector value
   */
  public int getDetector() {

    return theDetector;
    
  }



  /** getEmittanceName method returns the name of the emittance measured
   *
   * @return String
   */
  public String getEmittanceName() {
  
    return Detector.getName(theEmittanceType);

  }



  /** toString  
   *
   * @return String
   */
  @Override
  public String toString() {
  
    StringBuffer text = new StringBuffer(1000);
    
    text.append("\n");
    
    text.append(ourName + ": number of raw       data sets " + getNumberOfRawDataSets() + "\n");
    text.append(ourName + ": number of corrected data sets " + getNumberOfSets(correctedEmittanceDataHolder) + "\n");
    
    // Starts at 1 to skip the placeholder entry.
    for(int i = 1; i < rawEmittanceDataHolder.size(); i++) {
    	text.append(ourName + ": Raw       set number " + i + "\n");
	    text.append(ourName + ": " + rawEmittanceDataHolder.get(i));
    }
	    
    text.append("\n");
   
    // The corrected count line above is always printed, but the corrected sets are listed only
    // after correction has been flagged.
    if(emittanceDataCorrected) {
    	for(int i = 1; i < correctedEmittanceDataHolder.size(); i++) {
    	    text.append(ourName + ": Corrected set number " + i + "\n");
    		text.append(ourName + ": " + correctedEmittanceDataHolder.get(i));
    	}
    	    
    	text.append("\n");
    }
   
    
    Iterator<String> keys=mainVariableDataHolderHash.keySet().iterator();
    while(keys.hasNext()) {
      String key = keys.next();

      text.append(ourName + ": auxiliary variables\n");

      // Auxiliary variable lists are also read from index 1.
      for(int i = 1; i < mainVariableDataHolderHash.get(key).size(); i++) {
    	  text.append(ourName + ": " + key + " set number " + i + "\n");
    	  if(debug > 0) text.append(ourName + ": " + mainVariableDataHolderHash.get(key).get(i));
      }
   
      text.append("\n");

    }
    
    return text.toString();
    
  }
  
  
  
  

  /** resolveDetector method resolves device which will provide emittance
   * it checks if an explicit detector has been specified
   * otherwise it takes the detector derived from the acceleration state
   *
   */
  protected void  resolveDetector() {

    // an explicitly specified detector is kept unless it is
    // undefined or one of the detectors that may need resolution

    if(theDetector != 0 
    	&& theDetector != 20002
        && theDetector != 20009) {

      // Explicit detectors other than 0, 20002 and 20009 are kept unchanged.
      return;

    }

    
    // if accelerator is not define, define it

    if(theAccelerator == 0)    {
      // An accelerator of 0 is resolved before the accelerator-specific shortcuts below test it.
      theState.resolveAccelerator();
    }

    // the detector is already correct for this accelerator

    if(theDetector == 20009
       && theAccelerator == 30011) {
       
        return;
        
    }
    
    // The length check keeps substring from throwing StringIndexOutOfBoundsException on names
    // shorter than 13 characters.
    if(theDetector == 20002
       && getAcceleratorName().length() >= 13 
       && getAcceleratorName().substring(0, 13).equals("MAIN_INJECTOR")) {
       
        return;
        
    }

	// find proper detector first

    int[] detectors = theState.deriveDetector(theEmittanceType);

    // Only the first derived detector is used.
    theDetector = detectors[0];


	// the derived detector needs adjustment for horizontal emittance in the Tevatron,
	// depending on whether the store falls into a range where E17 is used

	if(theDetector == 20002
	   && theAccelerator == 30011 
	   && theEmittanceType == 1025) {

       // Default is 20003. It becomes 20004 when the store number lies in any half-open pair
       // [start, end) of STORE_RANGES_WHERE_E17_IS_USED. With the pair {100, 200}, store 150 gives
       // 20004 and store 200 keeps 20003. The store name must parse as an int, and the array must
       // have even length.
       theDetector = 20003;
      
       int iStore = Integer.parseInt(theStore.getName());
       
       for(int ind = 0; ind < AccelerationState.STORE_RANGES_WHERE_E17_IS_USED.length; ind = ind + 2) {

         if(iStore >= AccelerationState.STORE_RANGES_WHERE_E17_IS_USED[ind]
            && iStore < AccelerationState.STORE_RANGES_WHERE_E17_IS_USED[ind + 1]) {
         
           theDetector = 20004;
         
         }
       
       }
      
	}

  }




  /** resolveVariable method resolves a vector of variables to be used
   * it resolves the variables that supply data analysis for a given detector
   * @param OSDAVariables  -  vector of OSDA variables
   * which will be fetched to the object
   *
   */
  protected void resolveVariable(Vector<String> OSDAVariables) {
  
    theCase.getCaseAlias();
    
    theCase.getOwner();
    
    // accelerator MUST be valid in order to call this method

    if(theAccelerator == 0)    {
      theState.resolveAccelerator();
    }

    // An accelerator matching none of these branches adds no variable.
    if(theAccelerator == 30011) {
     
      resolveTevatronVariable(OSDAVariables);
        
    }
    else if(theAccelerator == 30013) {
      resolveTransferLineVariable(OSDAVariables);
    }
    else if(theAccelerator == 30005) {
      resolveAccumulatorVariable(OSDAVariables);
    }
    // MI names depend on case
    else if(getAcceleratorName().length() >= 13 && getAcceleratorName().substring(0, 13).equals("MAIN_INJECTOR")) {
       
      resolveMIVariable(OSDAVariables);
    }

  }
  
  
  
  
  /**
   * resolveAccumulatorVariable
   * FIXME: for now we have one variable for each emittance
   * 
   * resolve variable names for ACCUMULATOR and emittance type to be measured
   * 
   * If the accelerator is not ACCUMULATOR, IllegalArgumentException is thrown
   * If such variable is already fetched no changes done
   */
  protected void resolveAccumulatorVariable(Vector<String> OSDAVariables) {
	  
	  if(theAccelerator != 30005) {
		IllegalArgumentException e = new IllegalArgumentException("Not ACCUMULATOR");
		throw e;
	  }
	  // FIXME: for now only one variable EMT3__, where __ stands for HN or VN
	  if(theEmittanceType == 1025) {
		 addUniqueString(OSDAVariables, "A:EMT3HN");
	  } else if(theEmittanceType == 1026) {
		 addUniqueString(OSDAVariables, "A:EMT3VN");
	  }

  }

  
  
  
  /**
   * resolveTransferLineVariable
   * 
   * resolve variable names for TRANSFER_LINE and emittance type to be measured
   * 
   * If the accelerator is not TRANSFER_LINE, IllegalArgumentException is thrown
   * If such variable is already fetched no changes done
   */
  protected void resolveTransferLineVariable(Vector<String> OSDAVariables) {

	  if(theAccelerator != 30013) {
		IllegalArgumentException e = new IllegalArgumentException("Not a TRANSFER_LINE");
		throw e;
	  }

	  // FIXME: for now only one variable is defined as function
	  // of what is requested
	  if(theEmittanceType == 1025) {
		 // Only types 1025 and 1026 add a name; 1027 adds nothing for this accelerator.
		 addUniqueString(OSDAVariables, "X:EMITHN");
	  } else if(theEmittanceType == 1026) {
		 addUniqueString(OSDAVariables, "X:EMITVN");
	  }


  }

  
  
  
  
  /**
   * resolveTevatronVariable
   * 
   * resolve variable names for TEVATRON and emittance type to be measured
   * 
   * If no proper settings is identified, IllegalArgumentException is thrown
   * If such variable is already fetched no changes done
   */
  protected void resolveTevatronVariable(Vector<String> OSDAVariables) {
  

    if(theAccelerator != 30011) {
      
      IllegalArgumentException e = new IllegalArgumentException("Not TEVATRON");

      throw e;

    }

    // an explicit detector is provided, it must be one of these
    if(theDetector != 0 && theDetector != 20001
        && theDetector != 20002
        && theDetector != 20003
        && theDetector != 20004
        && theDetector != 20009) {

      IllegalArgumentException e = new IllegalArgumentException("Not a TEVATRON detector " + getDetectorName());

      throw e;

    }


	  // This method can rewrite theDetector, so getDetector afterwards returns the resolved value.
	  if(theEmittanceType == 1025) {


        // horizontal emittance does not use SBD

        if(theDetector == 20009) {


          IllegalArgumentException e = new IllegalArgumentException("SBD detector requested for non longitudinal emittance");

          throw e;


        }

        // apply default: if the store is in a range where E17 is used, take E17; else F0

        if(theDetector == 0
	 	   || theDetector == 20002) {

	      // Same store-range rule as in resolveDetector: a store in any [start, end) pair selects
	      // 20004, otherwise 20003 stays.
	      theDetector = 20003;
      
          int iStore = Integer.parseInt(theStore.getName());

          for(int ind = 0; ind < AccelerationState.STORE_RANGES_WHERE_E17_IS_USED.length; ind = ind + 2) {

            if(iStore >= AccelerationState.STORE_RANGES_WHERE_E17_IS_USED[ind]
            && iStore < AccelerationState.STORE_RANGES_WHERE_E17_IS_USED[ind + 1]) {
         
              theDetector = 20004;
         
            }
       
	      }

        }


			if(theDetector == 20003) {

        if(isProton) {
        	addUniqueString(OSDAVariables, "T:WHEP00");
        } else {
            addUniqueString(OSDAVariables, "T:WHEA00");
        }

			}


			if(theDetector == 20004) {

        if(isProton) {
		      addUniqueString(OSDAVariables, "T:WHEP17");
        } else {
		      addUniqueString(OSDAVariables, "T:WHEA17");
        }

			}
			else if(theDetector == 20001) {

        if(isProton) {
		      addUniqueString(OSDAVariables, "T:SLPEX");
        } else {
		      addUniqueString(OSDAVariables, "T:SLAEX");
        }

			}


	  } // it was horizontal emittance
	  else if(theEmittanceType == 1026) {

      // vertical emittance does not use SBD

      if(theDetector == 20009) {


        IllegalArgumentException e = new IllegalArgumentException("SBD detector requested for non longitudinal emittance");

        throw e;


      }

      // apply default if non other specified: take F0

      if(theDetector == 0
         || theDetector == 20002) {

        theDetector = 20003;

      }

			if(theDetector == 20003) {


        if(isProton) {
		      addUniqueString(OSDAVariables, "T:WVEP00");
        } else {
		      addUniqueString(OSDAVariables, "T:WVEA00");
        }

			}


			else if(theDetector == 20001) {


        if(isProton) {
		      addUniqueString(OSDAVariables, "T:SLPEY");
        } else  {
		      addUniqueString(OSDAVariables, "T:SLAEY");
        }

			}


    }
    else if(theEmittanceType == 1027) {


      // SBD detector is the default

      if(theDetector == 0) {

        // For longitudinal emittance a missing detector defaults to 20009. Any other detector then
        // throws below.
        theDetector = 20009;

      }


      // longitudinal emittance is defined by the detector used
      // for OSDA it is not general case, only one detector pattern is implemented

      if(theDetector == 20009) {

	      // fetch SBD variable

        if(isProton) {
	        addUniqueString(OSDAVariables, "T:SBDPES");
        } else {
	        addUniqueString(OSDAVariables, "T:SBDAES");
        }


      }
      else {


        IllegalArgumentException e = new IllegalArgumentException("non SBD detector requested for longitudinal emittance");

        throw e;


      }


    }


  }

  
  

  
  

  /**
   * resolveMIVariable
   * 
   * resolve variable names for MAIN_INJECTOR and emittance type to be measured
   * 
   * If no proper settings is identified, IllegalArgumentException is thrown
   * If such variable is already fetched no changes done
   */
  protected void resolveMIVariable(Vector<String> OSDAVariables) {


    // Only accelerators 30007 to 30010 inclusive are accepted.
    if(theAccelerator < 30007 || theAccelerator > 30010) {

      // this method is only for MI
      
      IllegalArgumentException e = new IllegalArgumentException("Invalid argument combination; not MI " + getAcceleratorName());

      throw e;

    }

	  if(theEmittanceType == 1025) {

      if(theDetector != 0
        && (theDetector < 20002 || theDetector > 20008)) {

        IllegalArgumentException e = new IllegalArgumentException("Non MI flying wire device requested for " 
                                        + getAcceleratorName() + ": " + getDetectorName());

        throw e;

      }

      // For 30007, the default or 20002 adds two wires, 02 and 04. For 30008 to 30010 the pair is
      // 03 and 05.
      if(theAccelerator == 30007 
			   && (theDetector == 20002
			      || theDetector == 0) ) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP02");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA02");
        }

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP04");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA04");
        }

  			}


   		if(theAccelerator > 30007 
          && theAccelerator <= 30010
			    && (theDetector == 20002
			       || theDetector == 0) ) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP03");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA03");
        }

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP05");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA05");
        }

   		}


      // explicitly requested horizontal flying wires
			if(theDetector == 20005) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP02");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA02");
        }

			}

			if(theDetector == 20006) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP03");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA03");
        }


			}

			if(theDetector == 20007) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP04");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA04");
        }

			}

			if(theDetector == 20008) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WHEP05");
        } else {
	        addUniqueString(OSDAVariables, "I:WHEA05");
        }

			}


		} // end of horizontal emittance



		else if(theEmittanceType == 1026) {

      if(theDetector != 0
        && (theDetector < 20002 || theDetector > 20008)) {

        IllegalArgumentException e = new IllegalArgumentException("Non MI flying wire device requested");

        throw e;

      }



      if(theAccelerator == 30007 
			   && (theDetector == 20002
			      || theDetector == 0) ) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP02");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA02");
        }

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP04");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA04");
        }

  			}


   		if(theAccelerator > 30007 
          && theAccelerator <= 30010
			    && (theDetector == 20002
			    ||  theDetector == 0) ) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP03");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA03");
        }

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP05");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA05");
        }

   		}


			if(theDetector == 20005) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP02");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA02");
        }

			}

			if(theDetector == 20006) {

        if(isProton) {
	         addUniqueString(OSDAVariables, "I:WVEP03");
        } else {
	         addUniqueString(OSDAVariables, "I:WVEA03");
        }


			}

			if(theDetector == 20007) {

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP04");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA04");
        }

			}

			if(theDetector == 20008){

        if(isProton) {
	        addUniqueString(OSDAVariables, "I:WVEP05");
        } else {
	        addUniqueString(OSDAVariables, "I:WVEA05");
        }

			}

		} // vertical
		else if(theEmittanceType == 1027) {


      // Longitudinal emittance accepts only 0 or 20009 to 20013.
      if(theDetector != 0
         && (theDetector < 20009 || theDetector > 20013)) {

        IllegalArgumentException e = new IllegalArgumentException("Invalid argument combination "
                                         + getEmittanceName() + ", " + getDetectorName());

        throw e;

      }

     // default detector
      if(theDetector == 0) {

         theDetector = 20012;

      }

			else if(theDetector == 20010) {

	       addUniqueString(OSDAVariables, "I:SBD01E");

			}

			else if(theDetector == 20011) {

	       addUniqueString(OSDAVariables, "I:SBD02E");

			}

			else if(theDetector == 20012) {

	       addUniqueString(OSDAVariables, "I:SBD03E");

			}

			else if(theDetector == 20013) {

	       addUniqueString(OSDAVariables, "I:SBD04E");

			}


		} // longitudinal



  }



  /** getRawData method returns raw data with index set number
   * starting with 1. 0 is index of reference without any data.
   * 
   * @param set - set number
   * 
   * @return EmittanceData object
   */
  @Override
  public EmittanceData getRawData(int set) {
   
    // Valid set numbers run from 1 to the set count. Set 0 is the placeholder and is rejected.
    if(getNumberOfRawDataSets() < set || set == 0) {

      IndexOutOfBoundsException e = new IndexOutOfBoundsException("No such set: " + set);

      throw e;

    }

    // index 0 holds the empty reference entry, so the set number is the index
    
    int offset = set;
    return rawEmittanceDataHolder.get(offset);

  }



  /** getRawData method returns raw data as an array of EmittanceDate arranged as follows
   * arr[1] - data for set number 1
   * arr[2] - data for set number 2
   *
   * @return array of EmittanceData object
   */
  @Override
  public EmittanceData [] getRawData() {

    if(getNumberOfRawDataSets() <= 0) {

      IndexOutOfBoundsException e = new IndexOutOfBoundsException("No sets");

      throw e;

    }

    // The returned array still holds the placeholder at index 0. arr[n] is set n, and the length
    // is the count plus one.
    return rawEmittanceDataHolder.toArray(emittanceDataArray);

  }



  /* 
   * get validated data set
   * 
   * @return boolean if all is fine
   * for now inactive
   */
  @Override
  public boolean validateData() {
    
    return false;
  
  }
    
  
  
  /* 
   * get "calibrated" data set
   * 
   * @return boolean if all is fine
   * for now inactive
   */
  @Override
  public boolean setCallibrationConstans() {
      
   //TODO for now returns false
   return false;
  }

  
  

  
  
  /* 
   * generate corrected data set
   * 
   * @return boolean if all is fine
   * for now inactive
   */
  @Override
  public boolean generateCorrectedData() {
      
   //TODO for now returns false
   return false;
  }

  
  

  /** getCorrectedData method returns data with index set number
   * starting with 1. 0 is index of reference without any data.
   * 
   * @param set - set number
   * 
   * @return EmittanceData object
   */
  @Override
  public EmittanceData getCorrectedData(int set) {
   
    // Same numbering as getRawData(int): sets start at 1.
    if(getNumberOfCorrectedDataSets() < set || set == 0) {

      IndexOutOfBoundsException e = new IndexOutOfBoundsException("No such set: " + set);

      throw e;

    }

    if(!emittanceDataCorrected) {
        new IndexOutOfBoundsException("No corrected data");
    }
    
    return correctedEmittanceDataHolder.get(set);

  }



  /** getCorrectedData method returns corrected data as an array of EmittanceDate arranged as follows
   * arr[1] - data for set number 1
   * arr[2] - data for set number 2
   *
   * @return array of EmittanceData object
   */
  @Override
  public EmittanceData [] getCorrectedData() {

    if(getNumberOfCorrectedDataSets() <= 0) {

      IndexOutOfBoundsException e = new IndexOutOfBoundsException("No sets");

      throw e;

    }
    
    if(!emittanceDataCorrected) {
        new IndexOutOfBoundsException("No corrected data"); 
    }

    return correctedEmittanceDataHolder.toArray(emittanceDataArray);

  }



  /** getNumberOfRawDataSets method returns number of sets
   *
   * @return int number of raw sets
   */
  public int getNumberOfRawDataSets() {

     // the Vector has an extra empty element at index 0
     
    DebugPrint.println(20, " number Of Raw Sets " + (rawEmittanceDataHolder.size() - 1));
    
    // Never below 0, because the placeholder is added at construction. Three stored measurements
    // give size 4 and a count of 3.
    return (rawEmittanceDataHolder.size() - 1);

  }


  /** getNumberOfCorrectedDataSets method returns number of sets
  *
  * @return int number of corrected sets
  */
 public int getNumberOfCorrectedDataSets() {

    // the Vector has an extra empty element at index 0
    
   DebugPrint.println(20, " number Of Corrected Sets " +  (correctedEmittanceDataHolder.size() - 1));
   
   return (correctedEmittanceDataHolder.size() - 1);

 }
 
 
 

  /** getNumberOfSets method returns number of raw sets
   *
   * @return int number of raw sets
   */
  @Override
  public int getNumberOfSets() {

  	// Counts raw sets only, never corrected ones.
  	return getNumberOfRawDataSets();

  }



  /** get time as long number
   *
   * @return long time
   */
  public long getSetDate(int set) {

  	// Follows getRawData(int), so an unknown set number throws IndexOutOfBoundsException.
  	return getRawData(set).getDate();

  }

}
