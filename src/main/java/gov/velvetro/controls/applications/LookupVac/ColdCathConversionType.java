/*
 * Holds two short conversion type codes, CC_TEV and CC_FAST, as constants.
 */
package gov.velvetro.controls.applications.LookupVac;

class ColdCathConversionType {
       static final short CC_TEV=1;
       static final short CC_FAST=24;
}
