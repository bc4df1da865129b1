/*
 * Holds named short codes for ion gauge conversion types, including IG_DEF with value 15.
 */
package gov.velvetro.controls.applications.LookupVac;

class IonGaugeConversionType {

         final static short IG_STAT       = 0;
         final static short IG_TEV        = 4;
         final static short IG_ACCUM      = 21;
         final static short IG_DEF        = 15;
}
