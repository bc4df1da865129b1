/*
 * Declares an empty public class that holds no state and no behavior.
 */
package gov.velvetro.controls.kerberos;

public class KerberosLoginApplet {}
