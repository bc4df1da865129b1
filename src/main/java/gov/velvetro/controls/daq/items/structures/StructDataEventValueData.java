/*
 * Holds the seven integer fields of a data-event structure value beside the type and id kept by
 * ValueData, each with a getter and setter. Every number is stored as given, with no checking or
 * conversion. The terse form is the full toString.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;

public class StructDataEventValueData extends ValueData
	implements Serializable {

	private static final long serialVersionUID = 1L;

	// values
	int eventType;
	int numberTerms;
	int intervalOrTypeOrDi;
	int immediateOrEventOrState;
	int detectOrCondition;
	int delay;
	int operator;


	/**
	 * The arguments after valueId map one-to-one onto the fields in their declared order.
	 */
	public StructDataEventValueData(final int valueType, final int valueId, final int eventType, final int numberTerms,
			final int intervalOrTypeOrDi, final int immediateOrEventOrState, final int detectOrCondition,
			final int delay, final int operator) {
		super(valueType, valueId);
		this.eventType = eventType;
		this.numberTerms = numberTerms;
		this.intervalOrTypeOrDi = intervalOrTypeOrDi;
		this.immediateOrEventOrState = immediateOrEventOrState;
		this.detectOrCondition = detectOrCondition;
		this.delay = delay;
		this.operator = operator;
	}


	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public int getNumberTerms() {
		return numberTerms;
	}
	public void setNumberTerms(int numberTerms) {
		this.numberTerms = numberTerms;
	}
	public int getIntervalOrTypeOrDi() {
		return intervalOrTypeOrDi;
	}
	public void setIntervalOrTypeOrDi(int intervalOrTypeOrDi) {
		this.intervalOrTypeOrDi = intervalOrTypeOrDi;
	}
	public int getImmediateOrEventOrState() {
		return immediateOrEventOrState;
	}
	public void setImmediateOrEventOrState(int immediateOrEventOrState) {
		this.immediateOrEventOrState = immediateOrEventOrState;
	}
	public int getDetectOrCondition() {
		return detectOrCondition;
	}
	public void setDetectOrCondition(int detectOrCondition) {
		this.detectOrCondition = detectOrCondition;
	}
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public int getOperator() {
		return operator;
	}
	public void setOperator(int operator) {
		this.operator = operator;
	}

	// Methods
	@Override
	public String toTerseString() {
		// Unlike the other value classes here that define a terse form, this one gives no shorter
		// output; terse and full text are identical.
		return this.toString();
	}

	/**
	 * Fields are printed in alphabetical order rather than constructor order, so delay comes first
	 * and operator last.
	 */
	public String toString() {
		return "StructDataEventValueData [delay=" + delay + ", detectOrCondition=" + detectOrCondition
				+ ", eventType=" + eventType + ", immediateOrEventOrState=" + immediateOrEventOrState
				+ ", intervalOrTypeOrDi=" + intervalOrTypeOrDi + ", numberTerms=" + numberTerms
				+ ", operator=" + operator + "]";
	}

}
