package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osdaphysics.AccelerationState;

/**
 * <p>Description: Holds information about one
 * state of acceleration for a particular emittance.
 * The heart of this class is addition of the heading
 * and topheading strings and the algorithum field to distinguish
 * this class as a useful model for a table.</p>
 *
 */
public class EmittanceState extends AccelerationState{
    /**
     * The two headings label a table column, and the algorithm is the calculation letter for it.
     * All three are fixed at construction and have no setters.
     */
    private String theTopHeading;
    private String theHeading;
    private String theAlgorythm;

    /**
     * Constructs a new emittance state that holds the information
     * about one state of an acceleration table.
     * The topHeading is the name of the machine,
     * the heading is the description of what happens during the state
     * and the algorythm is the type of calculation (letter) that is used.
     * @param aCase Case
     * @param anAccelerator int
     * @param aProton boolean
     * @param aTopHeading String. The name of the storage ring.
     * @param aHeading String. Describes the state.
     * @param anAlgorythm String. The type of calculation to do.
     */
    public EmittanceState(Case aCase
                  , int anAccelerator
                  , boolean aProton
                  , String aTopHeading
                  , String aHeading
                  , String anAlgorythm) {
        // The case, accelerator and proton flag go to AccelerationState; only the text fields are
        // kept here.
        super(aCase, anAccelerator, aProton);
        theTopHeading = aTopHeading;
        theHeading = aHeading;
        theAlgorythm = anAlgorythm;

    }

    /**
     * Gets the heading of the state of the column.
     * @return String
     */
    public String getTopHeading(){
        return theTopHeading;
    }
    /**
     * Gets the description of this table column
     * @return String
     */
    public String getHeading(){
        return theHeading;
    }
    /**
     * Gets the type of calculation to do for the
     * emittance.
     * @return String
     */
    public String getAlgorythm(){
      return theAlgorythm;
    }
}
