package gov.velvetro.controls.applications.LinacBPM;

/**
 * From the base pair name it provides access to all the others.
 * 
 * It also provides access to the number and whether this is the controller or
 * a subunit as well as a list of all the scalar names.
 *
 */
public class ControllerID {

    private final String name;
    private final String basepair;
    private final int number;
    private final int subUnit;
    
    private String[] scalarNames;

    private ScalarDeviceLookupTable deviceTable = new ScalarDeviceLookupTable();

    /**
     * Construct a ControllerID for a given base pair.
     * 
     * @param name the base pair name of the main unit
     * @param number the number of the controller
     * @param subUnit the subunit number or <code>0</code> for the controller
     */
    public ControllerID(String name, int number, int subUnit) {
        
        // Null name throws NullPointerException here. The name must carry "MF" or "WF", since
        // every derived device name swaps that tag.
        if (!(name.contains("MF") || name.contains("WF"))) {
            throw new IllegalArgumentException(
                    "The device name must contain the string \"MF\" or \"WF\"");
        }
        // Zero is accepted for both. A subUnit of 0 marks the controller itself, as toString
        // shows.
        if ((number < 0) || (subUnit < 0)) {
            throw new IllegalArgumentException(
                    "Controller number & subUnit number must be positive (" +
                    number + ", " + subUnit + ")");
        }
        // If both tags occur, "MF" wins and becomes the base pair.
        if (name.contains("MF")) {
            basepair = "MF";
        } else {
            basepair = "WF";
        }
        this.name = name;
        this.number = number;
        this.subUnit = subUnit;
        // Scalar names are looked up once, at construction, by the full name.
        getTankInOut();
    }
    
    private void getTankInOut() {
        if (scalarNames == null) {
            scalarNames = deviceTable.get(name);
        }
    }
    
    /**
     * Return the base pair name.
     * 
     * @return the base pair name
     */
    public String getMagnitudeName() {
        return name;
    }
 
    /**
     * String.replace swaps every occurrence of the tag, e.g. "L:BPWF22" gives "L:BPFL22".
     */
    public String getFlashName()    { return name.replace(basepair, "FL"); }

    public String getRegisterName() { return name.replace(basepair, "RG"); }

    public String getTriggerName()  { return name.replace(basepair, "TG"); }

    /**
     * Setting names also turn ':' into '_', e.g. "L:BPWF22" gives "L_BPRG22".
     */
    public String getRegisterNameSetting() { 
        return name.replace(basepair, "RG").replace(":", "_"); 
    }

    public String getTriggerNameSetting()  {
        return name.replace(basepair, "TG").replace(":", "_"); 
    }
    
    public String[] getScalarNames() { return scalarNames; }
    
    public int getNumber() { return number; }
    
    public int getSubUnit() { return subUnit; }
    
    
    @Override
    public String toString() {
        // E.g. "L:BPWF22 (5, SubUnit #1)", or "(5, Controller)" when subUnit is 0.
        return name + " (" + number + 
               (subUnit == 0 ? ", Controller" : ", SubUnit #" + subUnit) + ")";
    }

    /* ********************************************************************** *
     *                                                                        *
     *                      M a i n   &   T e s t i n g                       *
     *                                                                        *
     * ********************************************************************** */
    
    /**
     * Test method.
     * 
     * @param args none
     */
    public static final void main(String[] args) {
        
        String name = "L:BPWF22";
        
        ControllerID id = new ControllerID(name, 5, 1);
        
        System.out.println(name + ": " + 
            id.getFlashName() + " " +
            id.getRegisterName() + " " +
            id.getTriggerName() + " " +
            id.getMagnitudeName());
    }
}
