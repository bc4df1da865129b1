/*
 * Describes one chart trace: a name, a drawing type, a colour, and either a data-logger request or
 * a down-time request, depending on which constructor is used.
 */
package gov.velvetro.controls.webapps.MICharts;

import java.awt.Color;

public class MIChartsTrace {

	public final static int				TYPE_SCATTER = 0;
	public final static int				TYPE_LINE = 1;
	public final static int				TYPE_STAIRS = 2;
	public final static int				TYPE_BOOLEAN = 3;
	public final static int				TYPE_BAR = 4;
	public final static int				TYPE_GANTT_CATEGORY = 5;

	/**
	 * Meant to hold one of the TYPE_ codes above; nothing here checks the value.
	 */
	protected Integer					type;
	private String 						name;
	private MIChartsDataLoggerRequest 	dataLoggerRequest;
	private Color 						color;
	private MIChartsDownTimeRequest 	downTimeRequest; 
	
	/**
	 * Shared by both public constructors; the request that is not passed stays null.
	 */
	private MIChartsTrace(String name, Integer type, Color color) {
		this.name = name;
		this.type = type;
		this.color = color;
	}

	public MIChartsTrace(String name, Integer type, Color color, MIChartsDataLoggerRequest dataLoggerRequest) {
		this(name, type, color);
		this.dataLoggerRequest = dataLoggerRequest;
	}

	public MIChartsTrace(String name, Integer type, Color color, MIChartsDownTimeRequest downTimeRequest) {
		this(name, type, color);
		this.downTimeRequest = downTimeRequest;
	}
}
