/*
 * Nine placements: the centre plus the eight compass directions.
 */
package gov.velvetro.controls.applications.syndi.property;

public enum Alignment {
    CENTER,
    NORTH,
    NORTHWEST,
    WEST,
    SOUTHWEST,
    SOUTH,
    SOUTHEAST,
    EAST,
    NORTHEAST
}
