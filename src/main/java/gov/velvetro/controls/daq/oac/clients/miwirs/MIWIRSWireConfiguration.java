/*
 * Holds the settings for one wire device as a serializable bean: the device names it reads from,
 * integer codes for wire type, paddle plane count, paddle shape and the two axis orientations, a
 * scaling factor, a timestamp, and one plane configuration per axis. Each setter stores its
 * argument as given, so a code outside the declared constants, a null name or a null plane
 * configuration is kept without a check.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import java.io.Serializable;
import java.util.Date;

public class MIWIRSWireConfiguration implements Serializable {

	/**
	 * Wire type codes; setWireType accepts any int, so only these three values correspond to a
	 * named type.
	 */
	public static final int WIRE_TYPE_MULTIWIRE = 0;
	public static final int WIRE_TYPE_SWIC = 1;
	public static final int WIRE_TYPE_PWC = 2;

	/**
	 * The plane-count codes are not counts: two planes is stored as 1. Compare a stored value
	 * against these constants rather than using it as a number.
	 */
	public static final int WIRE_PADDLE_PLANE_COUNT_1 = 0;
	public static final int WIRE_PADDLE_PLANE_COUNT_2 = 1;

	public static final int WIRE_PADDLE_SHAPE_C = 0;
	public static final int WIRE_PADDLE_SHAPE_BOX = 1;

	/**
	 * Horizontal and vertical orientation codes both use 0 and 1, so a stored value means
	 * something only together with the field it came from.
	 */
	public static final int WIRE_HORIZONTAL_ORIENTATION_LEFT_TO_RIGHT = 0;
	public static final int WIRE_HORIZONTAL_ORIENTATION_RIGHT_TO_LEFT = 1;

	public static final int WIRE_VERTICAL_ORIENTATION_BOTTOM_TO_TOP = 0;
	public static final int WIRE_VERTICAL_ORIENTATION_TOP_TO_BOTTOM = 1;

	/**
	 * Holds the construction time until setDate replaces it.
	 */
	private Date date = new Date();
	private String wireName;

	private String wireDisplayBufferDeviceName;
	private String wirePositionDeviceName;
	private int wireType = WIRE_TYPE_MULTIWIRE;
	/**
	 * With no setters called, a configuration is a multiwire device with two C-shaped paddle
	 * planes, scaling 10, and orientation left-to-right and bottom-to-top.
	 */
	private int wirePaddlePlaneCount = WIRE_PADDLE_PLANE_COUNT_2;
	private int wirePaddleShape = WIRE_PADDLE_SHAPE_C;
	private double wireScaling = 10;
	private int wireHorizontalOrientation = WIRE_HORIZONTAL_ORIENTATION_LEFT_TO_RIGHT;
	private int wireVerticalOrientatioin = WIRE_VERTICAL_ORIENTATION_BOTTOM_TO_TOP;

	/**
	 * Both plane configurations start null and stay null until their setters are called.
	 */
	private MIWIRSWirePlaneConfiguration horizontalPlaneConfiguration;
	private MIWIRSWirePlaneConfiguration verticalPlaneConfiguration;

	public String getWireDisplayBufferDeviceName() {
		return wireDisplayBufferDeviceName;
	}

	public int getWireHorizontalOrientation() {
		return wireHorizontalOrientation;
	}

	public double getWireScaling() {
		return wireScaling;
	}

	public int getWireType() {
		return wireType;
	}

	public int getWireVerticalOrientatioin() {
		return wireVerticalOrientatioin;
	}

	public void setWireDisplayBufferDeviceName(String wireDisplayBufferDeviceName) {
		this.wireDisplayBufferDeviceName = wireDisplayBufferDeviceName;
	}

	public void setWireHorizontalOrientation(int wireHorizontalOrientation) {
		this.wireHorizontalOrientation = wireHorizontalOrientation;
	}

	public void setWireScaling(double wireScaling) {
		this.wireScaling = wireScaling;
	}

	public void setWireType(int wireType) {
		this.wireType = wireType;
	}

	public void setWireVerticalOrientatioin(int wireVerticalOrientatioin) {
		this.wireVerticalOrientatioin = wireVerticalOrientatioin;
	}

	public int getWirePaddlePlaneCount() {
		return wirePaddlePlaneCount;
	}

	public void setWirePaddlePlaneCount(int wirePaddlePlaneCount) {
		this.wirePaddlePlaneCount = wirePaddlePlaneCount;
	}

	public int getWirePaddleShape() {
		return wirePaddleShape;
	}

	public void setWirePaddleShape(int wirePaddleShape) {
		this.wirePaddleShape = wirePaddleShape;
	}

	public String getWireName() {
		return wireName;
	}

	public void setWireName(String wireName) {
		this.wireName = wireName;
	}

	public String getWirePositionDeviceName() {
		return wirePositionDeviceName;
	}

	public void setWirePositionDeviceName(String aWirePositionDeviceName) {
		wirePositionDeviceName = aWirePositionDeviceName;
	}

	public MIWIRSWirePlaneConfiguration getVerticalPlaneConfiguration() {
		return verticalPlaneConfiguration;
	}

	public void setVerticalPlaneConfiguration(MIWIRSWirePlaneConfiguration verticalPlaneConfiguration) {
		this.verticalPlaneConfiguration = verticalPlaneConfiguration;
	}

	public MIWIRSWirePlaneConfiguration getHorizontalPlaneConfiguration() {
		return horizontalPlaneConfiguration;
	}

	public void setHorizontalPlaneConfiguration(MIWIRSWirePlaneConfiguration horizontalPlaneConfiguration) {
		this.horizontalPlaneConfiguration = horizontalPlaneConfiguration;
	}

	/**
	 * Returns the stored Date object itself, so a caller that modifies it changes this
	 * configuration's timestamp.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
