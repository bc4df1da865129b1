/*
 * A mutable holder for one scheduled shift entry: its date, shift type, absence details, an
 * optional comment and the assigned operator's id, names, job title and crew. It has no behaviour
 * beyond getters and setters. The only coupling between fields is that setting a comment also
 * marks the shift as having one.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.util.Calendar;

public class BOSShift{
	//members
	private String
		type,
		absentType,
		comment,
		opLastName,
		opID,
		opFirstName,
		opJobTitle,
		opCrewName;
	/**
	 * Independent flags; no setter changes another flag, except that setComment sets hasComment.
	 */
	private boolean
		isCCShift,
		isNonShift,
		isACoverage,
		isAbsentShift,
		coveringAsCC,
		hasComment;
	private Calendar
		date;
	
	//methods
	
	public BOSShift(){
		
	}
	
	public String getType(){
		return type;
	}
	public void setType(String type){
		this.type = type;
	}
	public boolean isCCShift() {
		return isCCShift;
	}
	public void setCCShift(boolean isCCShift) {
		this.isCCShift = isCCShift;
	}
	public boolean isNonShift() {
		return isNonShift;
	}
	public void setNonShift(boolean isNonShift) {
		this.isNonShift = isNonShift;
	}
	public boolean isACoverage() {
		return isACoverage;
	}
	public void setACoverage(boolean isACoverage) {
		this.isACoverage = isACoverage;
	}
	public boolean isAbsentShift() {
		return isAbsentShift;
	}
	public void setAbsentShift(boolean isAbsentShift) {
		this.isAbsentShift = isAbsentShift;
	}
	public String getAbsentType() {
		return absentType;
	}
	public void setAbsentType(String absentType) {
		this.absentType = absentType;
	}
	public boolean isCoveringAsCC() {
		return coveringAsCC;
	}
	public void setCoveringAsCC(boolean coveringAsCC) {
		this.coveringAsCC = coveringAsCC;
	}
	public boolean isHasComment() {
		return hasComment;
	}
	/**
	 * Can clear the flag while leaving the stored comment text in place.
	 */
	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}
	public String getComment() {
		return comment;
	}
	/**
	 * Always sets hasComment to true, whatever comment is passed, including null or an empty
	 * string.
	 */
	public void setComment(String comment) {
		this.hasComment = true;
		this.comment = comment;
	}
	public String getOpLastName() {
		return opLastName;
	}
	public void setOpLastName(String opLastName) {
		this.opLastName = opLastName;
	}
	public String getOpID() {
		return opID;
	}
	public void setOpID(String opID) {
		this.opID = opID;
	}
	public String getOpFirstName() {
		return opFirstName;
	}
	public String getOpJobTitle() {
		return opJobTitle;
	}
	public void setOpFirstName(String opFirstName) {
		this.opFirstName = opFirstName;
	}
	public void setOpJobTitle(String opJobTitle) {
		this.opJobTitle = opJobTitle;
	}
	public Calendar getDate() {
		return date;
	}
	/**
	 * Stores the caller's Calendar reference, so later changes the caller makes to that object
	 * show through getDate.
	 */
	public void setDate(Calendar date) {
		this.date = date;
	}
	public String getOpCrewName() {
		return opCrewName;
	}
	public void setOpCrewName(String opCrewName) {
		this.opCrewName = opCrewName;
	}

	
}
