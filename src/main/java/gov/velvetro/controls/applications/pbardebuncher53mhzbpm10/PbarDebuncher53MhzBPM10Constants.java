/*
 * Static constants for the BPM detector counts (40 in all, 20 per plane and per sector), small
 * integer device codes, two double thresholds and the counts of data-acquisition job devices.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

/** 
 * Constants used in the Pbar Debuncher 53 MHz system operation and this package.
 */

public class PbarDebuncher53MhzBPM10Constants {
	/**
	 * Equals HORZ_BPM_DETECTORS plus VERT_BPM_DETECTORS, 20 + 20.
	 */
	public static final int ALL_BPM_DETECTORS          = 40;
	public static final int ALL_BPM_DETECTORS_PER_SECTOR          = 20;
	public static final int HORZ_BPM_DETECTORS          = 20;
	public static final int VERT_BPM_DETECTORS          = 20;
	public static final int D_INJFLX = 1;
	public static final int D_724TOR = 2;
	public static final int D_BPMP10 = 1;
	public static final int D_BPMI10 = 2;
	public static final int D_BPMP20 = 3;
	public static final int D_BPMI20 = 4;
	public static final double D_INJFLX_THRESHOLD = 10.0;
	public static final double D_724TOR_THRESHOLD = 5.0;
	public static final int READINGS_DAQ_JOB_DEVICES = 4;
	public static final int READING_DAQ_JOB_DEVICES = 2;
	/**
	 * Equals READINGS_DAQ_JOB_DEVICES plus READING_DAQ_JOB_DEVICES, 4 + 2.
	 */
	public static final int All_READING_DAQ_JOB_DEVICES = 6;
}
