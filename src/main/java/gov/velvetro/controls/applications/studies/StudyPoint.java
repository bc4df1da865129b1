package gov.velvetro.controls.applications.studies;

/**
 * One point of a study sent to the observers of a study job. pointType 0 is a responder read, 1
 * an actuator set value and 2 the actuator's setting read back.
 */
public class StudyPoint {
	public int pointType;
	public String deviceName;
	public int deviceIndex;
	public Double deviceData;
	public long currentTime;
	public long elapsedTime;
	public int point;
	public double normalizedPoint;

	public StudyPoint(int aPointType, String aDeviceName, int aDeviceIndex, Double aDeviceData,
			long aCurrentTime, long anElapsedTime, int aPoint, double aNormalizedPoint) {
		pointType = aPointType;
		deviceName = aDeviceName;
		deviceIndex = aDeviceIndex;
		deviceData = aDeviceData;
		currentTime = aCurrentTime;
		elapsedTime = anElapsedTime;
		point = aPoint;
		normalizedPoint = aNormalizedPoint;
	}
}
