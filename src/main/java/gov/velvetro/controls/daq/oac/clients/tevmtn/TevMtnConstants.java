package gov.velvetro.controls.daq.oac.clients.tevmtn;

/**
 * An assortment of constants for various places in the Tevmtn client.
 */
public interface TevMtnConstants {

/**
 * Name/ip address of tev mtn scope
 */
	String TEV_SCOPE_ADDR = "scope1.example";

/**
 * Drf index for the tev # traces on display setting
 */
	int TEV_NUM_TRACES_DI = 163593,

/**
 * Drf index for the tev automatic arming setting
 */
	TEV_AUTO_CONTROL_DI = 163592,

/**
 * Drf index for the tev scope vdiv setting
 */
	TEV_SCOPE_VDIV_DI = 163571,

/**
 * Drf index for the tev scope scale1 setting
 */
	TEV_SCOPE_SCALE1_DI = 163572,

/**
 * Drf index for the event to automatically arm on
 */
TEV_SCOPE_ARM_EVENT_DI = 163574;

/**
 * Name/ip address of mi scope
 */
	String MI_SCOPE_ADDR = "scope2.example";

/**
 * Drf index for the event to automatically arm on
 */
	int MI_SCOPE_ARM_EVENT_DI = 205212;

/**
 * Name/ip address of mi scope
 */
	String MI_SCOPE_2_ADDR = "scope3.example";

/**
 * Drf index for the event to automatically arm on
 */
	int MI_SCOPE_2_ARM_EVENT_DI = 241070;

}
