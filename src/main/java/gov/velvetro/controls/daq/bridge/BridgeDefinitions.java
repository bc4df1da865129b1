/*
 * Integer codes for the bridge protocol: three service codes, then type and subtype codes for the
 * NODE and GETS32 services.
 */
package gov.velvetro.controls.daq.bridge;

public class BridgeDefinitions {

	/**
	 * Service codes
	 */
	public static final int BRIDGE_SERVICE_NODE = 1;
	public static final int BRIDGE_SERVICE_SRSAVE = 2;
	public static final int BRIDGE_SERVICE_GETS32 = 3;

	/**
	 * Type and subtype codes for the NODE service.
	 */

	public static final int SERVICE_NODE_TYPECODE_STATE = 1;
	public static final int SERVICE_NODE_SUBTYPECODE_STATE_OPERATIONAL_FE = 1;
	public static final int SERVICE_NODE_SUBTYPECODE_STATE_TEST_FE = 2;
	public static final int SERVICE_NODE_SUBTYPECODE_STATE_DAE = 3;
	public static final int SERVICE_NODE_SUBTYPECODE_LIST_FOLLOWS = 4;

	/**
	 * The GETS32 codes start again at 1, so a type or subtype value is only meaningful together
	 * with its service code.
	 */
	public static final int SERVICE_GETS32_TYPECODE_DAQ = 1;
	public static final int SERVICE_GETS32_SUBTYPECODE_READ = 1;
	public static final int SERVICE_GETS32_SUBTYPECODE_SET = 2;
}
