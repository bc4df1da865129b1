/*
 * Holds one snoozed device and property pair with its end time.
 */
package gov.velvetro.controls.daq.oac.clients.monitr;

class BypassSnooze
{
	int di;
	int pi;
	long endTime;
}
