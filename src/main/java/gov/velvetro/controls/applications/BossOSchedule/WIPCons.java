/*
 * Constant flags: isWIP set to false and dbCallsBehind set to zero.
 */
package gov.velvetro.controls.applications.BossOSchedule;

interface WIPCons {

	static final boolean isWIP = false;
	static final int dbCallsBehind = 0;

}
