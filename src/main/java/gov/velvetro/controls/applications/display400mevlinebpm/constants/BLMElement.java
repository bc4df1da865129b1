/*
 * Line element for a loss monitor, passing a fixed 0 as LineElement's fourth argument.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMElement extends LineElement {
    public static final String BLM = "BLM";
    public BLMElement(String deviceType,String name,double z,
            String genericName) {
        super(deviceType,name,z,0,genericName);
    }
}
