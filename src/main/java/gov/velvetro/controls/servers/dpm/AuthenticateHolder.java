/*
 * Declares an empty package-private class with no members or behavior.
 */
package gov.velvetro.controls.servers.dpm;

class AuthenticateHolder {
}
