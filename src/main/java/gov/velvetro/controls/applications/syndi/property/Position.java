/*
 * Five placements: within, or at the north, west, south or east side.
 */
package gov.velvetro.controls.applications.syndi.property;

public enum Position {

    WITHIN, NORTH, WEST, SOUTH, EAST
}
