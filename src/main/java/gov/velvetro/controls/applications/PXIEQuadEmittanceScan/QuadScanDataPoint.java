/*
 * One point of a quad scan: the set and read-back quad values with the reading's timestamp, the
 * measured beam size, and the BeamSizeFit stored with it.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

public class QuadScanDataPoint {
	 public double quadSet;
	 public double quadRead;
	 public long quadReadTimeStamp;
	 double beamSize;
	 BeamSizeFit beamSizeFit;
	 QuadScanDataPoint( double quadSet, double quadRead, long quadReadTimeStamp, double beamSize, BeamSizeFit beamSizeFit) {
		 this.quadSet = quadSet;
		 this.quadRead = quadRead;
		 this.quadReadTimeStamp = quadReadTimeStamp;
		 this.beamSize = beamSize;
		 this.beamSizeFit = beamSizeFit;
	 }
}
