/*
 * Device index constants and scope host names shared by the MTNRNG clients. The scope classes pass
 * these indexes to getClientData together with a property index, so changing a value redirects
 * which device those classes read, set or observe.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

public interface TevMtnConstants {
	
	public static final String TEV_SCOPE_ADDR = "scope-a.example";
	public static final int TEV_NUM_TRACES_DI = 0x27F09;		// tevmtn:numav.di
	public static final int TEV_AUTO_CONTROL_DI = 0x27F08;		// tevmtn:diautoenable.di
	public static final int TEV_SCOPE_VDIV_DI = 0x27EF3;		
	public static final int TEV_SCOPE_SCALE1_DI = 0x27EF4;		
	/**
	 * TevMtnScope hands this to ScopeArmEvent, which reads its setting and status to decide when
	 * to arm.
	 */
	public static final int TEV_SCOPE_ARM_EVENT_DI = 0x27EF6;		

	public static final String MI_SCOPE_ADDR = "scope-b.example";
	public static final int MI_SCOPE_ARM_EVENT_DI = 0x3219C;		// micryoko:eventstart.di

	public static final String MI_SCOPE_2_ADDR = "scope-c.example";
	public static final int MI_SCOPE_2_ARM_EVENT_DI = 0x3ADAE;		// micryoko2:eventstart.di

	public static final String BST_SCOPE_ADDR = "scope-d.example";

	

}
