/*
 * Declares an empty package-private class with no fields or methods.
 */
package gov.velvetro.controls.daq.oac.clients.monitr;

class NodeTimeMonitorInfo
{
}
