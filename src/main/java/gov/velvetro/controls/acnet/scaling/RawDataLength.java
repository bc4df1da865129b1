/*
 * Raw data widths; the scalers here test only LEN_16 and LEN_32.
 */
package gov.velvetro.controls.acnet.scaling;

public enum RawDataLength {
    LEN_8, LEN_16, LEN_32
}
