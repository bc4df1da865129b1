/*
 * Holds two Pirani conversion type codes as short constants.
 */
package gov.velvetro.controls.applications.LookupVac;

class PiraniConversionType

{
    final static short PG_TEV         = 2;

    final static short PG_FAST        = 3;
}
