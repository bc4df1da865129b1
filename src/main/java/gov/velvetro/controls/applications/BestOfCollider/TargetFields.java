package gov.velvetro.controls.applications.BestOfCollider;

/**
 * Holds all components that make up a target name
 */
public class TargetFields {

    String machine;
    String particle;
    String kase;
    String quantity;

    /**
     * Holds all components that make up a target name
     *
     * @param machine -- the name of the machine
     * @param particle -- the particle type
     * @param kase -- additional case information
     * @param quantity -- wrap up information
     */
    public TargetFields(String machine, String particle, String kase, String quantity) {
        this.machine = machine;
        this.particle = particle;
        this.kase = kase;
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // ("M","P",null,"Q") gives "M_P_Q", and kase "C" gives "M_P_C_Q".
        return machine + "_" + particle + "_" + unnull(kase) + quantity;
    }

    private static String unnull(String string) {
        // The literal text "null", as well as a real null, counts as no case.
        if(string==null || "null".equals(string)){
            return "";
        }
        return string+"_";
    }
}
