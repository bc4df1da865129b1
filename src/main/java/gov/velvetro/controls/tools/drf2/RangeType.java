package gov.velvetro.controls.tools.drf2;

/**
 * Encodes the different types of ranges that are supported by the
 * {@link Range} class.  They are:
 * 
 * <ul><li>{@code FULL}: The request consists of every element of the
 *                    array.
 *     <li>{@code ARRAY}: The range consists of a finite interval of
 *                     array elements.
 *     <li>{@code BYTE}: The range consists of byte positions.</ul>
 */

public enum RangeType {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering these constants changes both.
     */
    FULL, ARRAY, BYTE
}
