/*
 * Carries the machine code, the downtime type and an optional date range for one downtime series.
 * The chart thread reads only machine and type, binding them to the query's machine_id and type_id
 * filters. Overloads leave unset fields null.
 */
package gov.velvetro.controls.webapps.MICharts;

import java.sql.Timestamp;

public class MIChartsDownTimeRequest {
	/**
	 * These type codes are bound as type_id in the downtime query.
	 */
	public static final int TYPE_BEAM_INHIBITING = 1;
	public static final int TYPE_NON_BEAM_INHIBITING = 2;
	public static final int TYPE_OPPORTUNISTIC = 3;
	public static final int TYPE_SCHEDULED = 4;
	
	/**
	 * The chart thread labels a series from machine 5 MI and one from any other code RR.
	 */
	public static final int MACHINE_MAIN_INJECTOR = 5;
	public static final int MACHINE_RECYCLER = 6;
	
	private Integer machine;
	private Integer type;
	private Timestamp startDate;
	private Timestamp endDate;
	
	public MIChartsDownTimeRequest(Integer machine) {
		this(machine, null, null, null);
	}
	
	public MIChartsDownTimeRequest(Integer machine, Integer type) {
		this(machine, type, null, null);
	}
	
	public MIChartsDownTimeRequest(Integer machine, Timestamp startDate, Timestamp endDate) {
		this(machine, null, startDate, endDate);
	}
	
	public MIChartsDownTimeRequest(Integer machine, Integer type, Timestamp startDate, Timestamp endDate) {
		this.machine = machine;
		this.type = type;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	public Integer getMachine() {
		return machine;
	}
	public void setMachine(Integer machine) {
		this.machine = machine;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Timestamp getStartDate() {
		return startDate;
	}
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}
	public Timestamp getEndDate() {
		return endDate;
	}
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
}
