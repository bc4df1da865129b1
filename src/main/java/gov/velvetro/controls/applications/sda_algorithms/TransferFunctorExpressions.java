/*
 * Registers, in the repository's shared functor map, the named expressions that compute transfer
 * figures from logged shot data: device readings, differences, percent efficiencies, emittances
 * and timing between transfers. Each entry is built from sdaCase and sdaData readers and combined
 * with the vector and scalar helpers from CommonFunctors and FUtils. Derived entries refer to
 * earlier ones by name through expressionAcc2Rec. Most names get a plain String key. Some also get
 * a key that pairs the name with a start and end time in milliseconds, giving an alternative
 * definition for that span. main registers insertExpressions with the repository as a builder,
 * naming it by class and method.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;
import gov.velvetro.sda.Pair;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.Callable;

import static gov.velvetro.controls.applications.sda_algorithms.AlgorithmRepository.one;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.addVec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.dataLoggerStateVariableBecomeAfter;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.dataLoggerStateVariableBecomeBefore;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.dataLoggerStateVariableBecomeLongBefore;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.first;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.last;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.matSum;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.multVec;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.pass;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.recDiff;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.repeat;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.timeExtract;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.timeFormatEach;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.vecDiv;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.vecSub;
import static gov.velvetro.controls.applications.sda_algorithms.CommonFunctors.vecSum;
import static gov.velvetro.controls.tools.functors.FUtils.add;
import static gov.velvetro.controls.tools.functors.FUtils.average;
import static gov.velvetro.controls.tools.functors.FUtils.constant;
import static gov.velvetro.controls.tools.functors.FUtils.div;
import static gov.velvetro.controls.tools.functors.FUtils.mult;
import static gov.velvetro.controls.tools.functors.FUtils.sub;
import static gov.velvetro.controls.tools.functors.SDAFUtils.allSets;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaCase;
import static gov.velvetro.controls.tools.functors.SDAFUtils.sdaData;
import static gov.velvetro.controls.tools.functors.SDAFUtils.zero;

/**
 * Holds no state. All the work is the static insertExpressions, which only adds entries to the
 * repository map, plus the key helper that builds the time-scoped keys.
 */
public class TransferFunctorExpressions {

	/**
	 * Private, so the class is used only through its static members.
	 */
	private TransferFunctorExpressions() {
	}

	/**
	 * Each put goes into the map returned by functorsMap. A later put with a key equal to an
	 * earlier one replaces it, so each key keeps the last definition given here.
	 */
	public static void insertExpressions() {
		// Used only for expressionAcc2Rec, which refers to another expression by its registered
		// name.
		AlgorithmRepository instance = AlgorithmRepository.getInstance();		
		Map<Object, Callable> functorMap = AlgorithmRepository.functorsMap();
		
		// Shot-type names passed as the first argument of sdaCase and sdaData. pts and rs decide
		// whether a reading comes from transfer-shot or recycler-shot records.
		final String cs = "ColliderShot",
					pts = "PbarTransferShot",
					rs = "RecyclerShot";
				    
		// Two-digit-year pattern for the window boundaries. SimpleDateFormat parses in the JVM's
		// default time zone, so each boundary is local midnight; getTime turns it into
		// milliseconds since the epoch.
		SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");
		
		// Case selectors pairing a shot type with a case label. recCase and newCase share a label
		// but differ in shot type, so the same label is looked up among recycler shots or among
		// transfer shots.
		final Functor
				recCase = sdaCase( rs , "Pbar Transfer Shot from MI to RR" ) ,
				newCase = sdaCase( pts , "Pbar Transfer Shot from MI to RR" ),
				unstackCase = sdaCase( pts , "Unstack Pbars for RR" ),
				transCase = sdaCase( pts , "Transfer Pbars from Accum to MI for RR" );
		
		// Accumulator readings from the unstack case over all sets: A:IBEAM1 for Before here and
		// A:IBEAM2 for After below.
		functorMap.put( "Acc View, Acc Before" , 
				sdaData( pts , "_pbar_shot_" , 
						unstackCase , 
						allSets , 
						"A:IBEAM1" ) );
		
		functorMap.put( "Acc View, Acc After" , 
				sdaData( pts , "_pbar_shot_" , 
						unstackCase , 
						allSets , 
						"A:IBEAM2" ) );
		
		// Arguments are Before then After, the reverse of the recycler delta further down. If
		// vecSub subtracts its second argument from its first, both deltas grow with the amount
		// moved, e.g. 120 before and 95 after give 25.
		functorMap.put( "Acc View, Acc. Delta" , vecSub( 
				instance.expressionAcc2Rec( "Acc View, Acc Before" ) ,
				instance.expressionAcc2Rec( "Acc View, Acc After" ) ) );
		
		// The transfer-case entries from here on each fetch one device over all sets, giving one
		// value per transfer for the Acc View.
		functorMap.put( "Acc View, D:TOR910" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"D:TOR910" ) );
		
		functorMap.put( "Acc View, M:TOR105" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"M:TOR105" ) );

		functorMap.put( "Acc View, I:TRF16D" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"I:TRF16D" ) );
		
		functorMap.put( "Acc View, I:TR714D" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"I:TR714D" ) );
		
		functorMap.put( "Acc View, I:TR702D" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"I:TR702D" ) );
		
		functorMap.put( "Acc View, I:TR521D" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"I:TR521D" ) );
		
		functorMap.put( "Acc View, I:BEAMS" , 
				sdaData( pts , "_pbar_shot_" , 
						transCase , 
						allSets , 
						"I:BEAMS" ) );
		
		// Before and After read the same device, R:BEAME0, and differ only in the trailing
		// selector, zero versus one.
		functorMap.put( "Xfer, Rec Before" , 
				sdaData( rs , "_rec_shot_" , 
						recCase , 
						allSets , 
						"R:BEAME0" , 
				        zero ) );
		
		functorMap.put( "Xfer, Rec After" , 
				sdaData( rs , "_rec_shot_" , 
						recCase , 
						allSets , 
						"R:BEAME0" , 
						one ) );
		
		// After is the first argument here, matching the sign convention described for the
		// accumulator delta above.
		functorMap.put( "Xfer, Rec. Delta" , vecSub(
				instance.expressionAcc2Rec( "Xfer, Rec After" ) ,
				instance.expressionAcc2Rec( "Xfer, Rec Before") ) );
		
		// Registered under the name paired with a start and end time, these give alternative
		// Before and After definitions for that span, reading R:BEAMS and R:BEAM instead of
		// R:BEAME0.
		try{
		functorMap
				.put(
						new Pair<String, Pair<Long, Long>>(
								"Xfer, Rec Before",
								new Pair<Long, Long>(
										dateParser.parse("01/30/07")
												.getTime(), dateParser.parse(
												"09/30/07").getTime())),
						sdaData(rs, "_rec_shot_", recCase, allSets,
								"R:BEAMS"));
		
		// The After variant reads R:BEAM, not R:BEAMS as the Before variant does, and neither
		// passes the zero or one selector.
		functorMap.put(new Pair<String, Pair<Long, Long>>("Xfer, Rec After",
				new Pair<Long, Long>(dateParser.parse("01/30/07").getTime(),
						dateParser.parse("09/30/07").getTime())), sdaData(rs,
				"_rec_shot_", recCase, allSets, "R:BEAM"));
		}catch(Exception neverHappend){}

		// Rec View entries read the same accumulator devices as the Acc View, but through recycler
		// shots and recCase.
		functorMap.put( "Rec View, Acc Before" , 
				sdaData(rs,"_rec_shot_", recCase, allSets, "A:IBEAM1") );
		
		functorMap.put( "Rec View, Acc After" , 
				sdaData(rs,"_rec_shot_", recCase, allSets, "A:IBEAM2") );
		
		functorMap.put( "Rec View, MI DCCT SMALL BEAM" , 
				sdaData(rs,"_rec_shot_", recCase, allSets, "I:BEAMS") );
		
		// I:BEAM6 is scaled by 100 here, so every ratio built on this entry carries that factor.
		functorMap.put( "Rec View, MI Before Extraction" , 
				multVec( 100.0 , sdaData( rs,"_rec_shot_", recCase, allSets, "I:BEAM6" ) ) );
		
		functorMap.put( "Rec View, Acc. Delta" , vecSub(
				instance.expressionAcc2Rec( "Rec View, Acc Before" ) ,
				instance.expressionAcc2Rec( "Rec View, Acc After" ) ) );
		
		// Percent ratio per transfer: with 45 in the MI and an accumulator delta of 50, 100 times
		// 45/50 gives 90.
		functorMap.put( "Accumulator to MI Transfer Efficiency at Injection" , 
				multVec( 100.0 , 
						vecDiv( 
								instance.expressionAcc2Rec( "Rec View, MI DCCT SMALL BEAM" ) , 
								instance.expressionAcc2Rec( "Rec View, Acc. Delta" ) ) ) );
						
		// Same percent form: MI Before Extraction over MI DCCT SMALL BEAM, set by set.
		functorMap.put( "Transfer, MI Efficiency" , 
				multVec( 100.0 , 
						vecDiv( 
								instance.expressionAcc2Rec( "Rec View, MI Before Extraction" ) , 
								instance.expressionAcc2Rec( "Rec View, MI DCCT SMALL BEAM" ) ) ) );
				
		// Recycler gain per transfer against the MI reading here, and against the accumulator loss
		// in the next entry, each times 100.
		functorMap.put( "MI to RR Transfer Efficiency" , 
				multVec( 100.0 , 
						vecDiv( 
								instance.expressionAcc2Rec( "Xfer, Rec. Delta" ) , 
								instance.expressionAcc2Rec( "Rec View, MI DCCT SMALL BEAM" ) ) ) );
		
		functorMap.put( "Acc to RR Transfer Efficiency" , 
				multVec( 100.0 , 
						vecDiv( 
								instance.expressionAcc2Rec( "Xfer, Rec. Delta" ) , 
								instance.expressionAcc2Rec( "Rec View, Acc. Delta" ) ) ) );
		
		// Plain vector subtraction of the two MI readings; no division or percent scaling is
		// applied.
		functorMap.put( "Fractional xfer loss in MI" , 
				vecSub( 
						instance.expressionAcc2Rec( "Rec View, MI DCCT SMALL BEAM" ) , 
						instance.expressionAcc2Rec( "Rec View, MI Before Extraction" ) 
								 ) );
		
		// recDiff takes both recycler vectors here, whereas Delay between Xfers passes it a single
		// vector.
		functorMap.put( "Loss between xfers in RR" , 
				recDiff( 
						instance.expressionAcc2Rec( "Xfer, Rec Before" )  ,
						instance.expressionAcc2Rec( "Xfer, Rec After" ) ) );
		
		// Whole-sequence figure: first Before value minus last After value, e.g. 300 at the start
		// and 40 at the end give 260 unstacked.
		functorMap.put( "Pbars unstacked (beg-end)" , sub(
				first( instance.expressionAcc2Rec( "Rec View, Acc Before" ) ) ,
				last( instance.expressionAcc2Rec( "Rec View, Acc After" ) ) ) );
		
		// Mirror of the entry above on the recycler side: last After value minus first Before
		// value.
		functorMap.put( "Pbars received by RR (beg-end)" , sub(
				last( instance.expressionAcc2Rec( "Xfer, Rec After" ) ) ,
				first( instance.expressionAcc2Rec( "Xfer, Rec Before" ) ) ) );
		
		// Ratio of the two beg-end totals with no factor of 100, so it is a fraction: 234 received
		// over 260 unstacked gives 0.9.
		functorMap.put( "Total transfer efficency (beg-end)" , div(
				instance.expressionAcc2Rec( "Pbars received by RR (beg-end)" ) ,
				instance.expressionAcc2Rec( "Pbars unstacked (beg-end)" ) ) );
		
		// The denominator passes the per-transfer accumulator deltas through add as its only
		// argument; the numerator is the whole-sequence recycler gain.
		functorMap.put( "Total transfer efficency (sum)" , div(
				instance.expressionAcc2Rec( "Pbars received by RR (beg-end)" ) ,
				add(
						instance.expressionAcc2Rec( "Rec View, Acc. Delta" ) 
						)));
		
		// Accumulator emittances are multiplied by a named constant from Constants. The horizontal
		// entry uses the same factor; the longitudinal one is not scaled.
		functorMap.put( "Xfer Emittance, Acc Vertical" , multVec(
				constant( "AccBetaGamma" , 
						Constants.getAccumulatorCoreBetaGamma() ) ,
						sdaData( pts , 
								"_pbar_shot_" , 
								transCase , 
								allSets , 
								"A:EMT3VN" )));
		
		functorMap.put( "Xfer Emittance, Acc Horizontal" , multVec(
				constant( "AccBetaGamma" , 
						Constants.getAccumulatorCoreBetaGamma() ) ,
						sdaData( pts , 
							"_pbar_shot_" , 
							transCase , 
							allSets , 
							"A:EMT3HN" ) ) );
		
		functorMap.put( "Xfer Emittance, Acc Longitudinal" , sdaData( pts ,
				"_pbar_shot_" , 
				transCase , 
				allSets , 
				"A:LE4" ) );
		
		functorMap.put( "Xfer Emittance, Rec Vertical" , sdaData( rs , 
				"_rec_shot_" , 
				recCase , 
				allSets , 
				"R:EMVANM" ) );
		
		// The FW variants read transfer shots under transCase with an extra index of 36. The plain
		// Rec entries read recycler shots with no index.
		functorMap.put( "Xfer Emittance, Rec Vertical, FW" , sdaData( pts , 
				"_pbar_shot_" , 
				transCase , 
				allSets , 
				"R:FWVEMI" , 
				36 ) );
		
		functorMap.put( "Xfer Emittance, Rec Horizontal" , sdaData( rs , 
				"_rec_shot_" , 
				recCase , 
				allSets , 
				"R:EMHANM" ) );
		
		functorMap.put( "Xfer Emittance, Rec Horizontal, FW" , sdaData( pts , 
				"_pbar_shot_" , 
				transCase , 
				allSets , 
				"R:FWHEMI" , 
				36 ) );
		
		functorMap.put( "Xfer Emittance, Rec Longitudinal" , sdaData( rs , 
				"_rec_shot_" , 
				recCase , 
				allSets , 
				"R:LNGEMT" ) );
			
		// Mean of eight indexed samples, four from each of two devices. Samples are summed pair by
		// pair, then the total is multiplied by 0.125, e.g. values 1 through 8 sum to 36, giving
		// 4.5.
		functorMap.put( "Xfer Emittance, MI 8 Vertical" , multVec(
				0.125, 
				vecSum(
						vecSum(
								vecSum( 
										sdaData( pts , 
							                     "_pbar_shot_" , 
							                     transCase , 
							                     allSets , 
							                     "I:WVEA02", 
							                     new Integer(180)) , 
							                     sdaData( pts , 
							        		            "_pbar_shot_" , 
							        		            transCase , 
							        		            allSets , 
							        		            "I:WVEA02", 
							        		            new Integer(181) )) , 
							                     vecSum(
							                    		 sdaData( pts , 
												                     "_pbar_shot_" , 
												                     transCase , 
												                     allSets , 
												                     "I:WVEA02", 
												                     new Integer(182)) , 
												                     sdaData( pts , 
												        		            "_pbar_shot_" , 
												        		            transCase , 
												        		            allSets , 
												        		            "I:WVEA02", 
												        		            new Integer(183) ) )) , 
		        		vecSum(
		        				vecSum(
		        				sdaData( pts , 
                                         "_pbar_shot_" , 
                                         transCase , 
                                         allSets , 
                                         "I:WVEA04", 
                                         new Integer(252)) , 
                                         sdaData( pts , 
                        		                 "_pbar_shot_" , 
                        		                 transCase , 
                        		                 allSets , 
                        		                 "I:WVEA04", 
                        		                 new Integer(253) ) ) , 
                                         vecSum(
                                        		 sdaData( pts , 
    										             "_pbar_shot_" , 
    										             transCase , 
    										             allSets , 
    										             "I:WVEA04", 
    										             new Integer(254)) , 
    										             sdaData( pts , 
    												              "_pbar_shot_" , 
    												              transCase , 
    												              allSets , 
    												              "I:WVEA04", 
    												              new Integer(255) ) ))))  );
		
		// Same eight-sample mean for the horizontal devices, using the same index sets as the
		// vertical entry.
		functorMap.put( "Xfer Emittance, MI 8 Horizontal" , multVec(
				0.125, 
				vecSum(
						vecSum(
								vecSum( 
										sdaData( pts , 
							                     "_pbar_shot_" , 
							                     transCase , 
							                     allSets , 
							                     "I:WHEA02", 
							                     new Integer(180)) , 
							                     sdaData( pts , 
							        		            "_pbar_shot_" , 
							        		            transCase , 
							        		            allSets , 
							        		            "I:WHEA02", 
							        		            new Integer(181) )) , 
							                     vecSum(
							                    		 sdaData( pts , 
												                     "_pbar_shot_" , 
												                     transCase , 
												                     allSets , 
												                     "I:WHEA02", 
												                     new Integer(182)) , 
												                     sdaData( pts , 
												        		            "_pbar_shot_" , 
												        		            transCase , 
												        		            allSets , 
												        		            "I:WHEA02", 
												        		            new Integer(183) ) )) , 
		        		vecSum(
		        				vecSum(
		        				sdaData( pts , 
                                         "_pbar_shot_" , 
                                         transCase , 
                                         allSets , 
                                         "I:WHEA04", 
                                         new Integer(252)) , 
                                         sdaData( pts , 
                        		                 "_pbar_shot_" , 
                        		                 transCase , 
                        		                 allSets , 
                        		                 "I:WHEA04", 
                        		                 new Integer(253) ) ) , 
                                         vecSum(
                                        		 sdaData( pts , 
    										             "_pbar_shot_" , 
    										             transCase , 
    										             allSets , 
    										             "I:WHEA04", 
    										             new Integer(254)) , 
    										             sdaData( pts , 
    												              "_pbar_shot_" , 
    												              transCase , 
    												              allSets , 
    												              "I:WHEA04", 
    												              new Integer(255) ) ))))  );
		
		// forLoop binds the name AE from 1 to 4, and sdaData receives that same name as its index,
		// so each step reads a different I:SBD00E entry. matSum adds the results, and 0.25 scales
		// the sum.
		functorMap.put( "Xfer Emittance, MI 8 Longitudinal" , multVec(
				0.25 , 
				matSum ( 
						FUtils.forLoop( "AE" , 
						 1 , 
						 4 ,
						 sdaData( rs , 
								  "_rec_shot_" , 
								  recCase , 
								  allSets , 
								  "I:SBD00E" ,
								  "AE" ) ) ) ) );
		
		// File, set and time entries identify each transfer. Xfer Time formats the Xfer Number
		// values with a date-time pattern.
		functorMap.put( "Xfer PBShot" , sdaData(pts,"_pbar_shot_", transCase , allSets, "A:FILE" ));
		functorMap.put( "Xfer RShot" , sdaData(rs,"_rec_shot_", recCase , allSets, "R:FILE" ));
		functorMap.put( "Xfer Number" , sdaData(rs,"_rec_shot_", recCase , allSets, "R:SET" ));
		functorMap.put( "Xfer Time" , timeFormatEach( "MM/dd/yyyy HH:mm:ss" ,
			                                          instance.expressionAcc2Rec( "Xfer Number" )  ));
		
		// Both V:APSMOD searches start from the R:FILE time of a single set: one looks after it
		// for 7.0, the other before it for 12.0, each with 0.5. With millisecond timestamps, the
		// factor 0.001 gives seconds, e.g. a difference of 90000 becomes 90.
		functorMap.put( "Delay between Xfer Files" , mult( 0.001 , 
														   sub( dataLoggerStateVariableBecomeAfter( "V:APSMOD" , 
														                                            7.0 , 0.5 , 
														                                            timeExtract(sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" )) ) , 
									                                dataLoggerStateVariableBecomeBefore( "V:APSMOD" , 12.0 , 0.5 , 
																	          timeExtract( sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" ) ) ) ) ) );
		
		// File time minus the earlier V:APSMOD change to 12.0, scaled by 0.001 as above.
		functorMap.put( "Delay before first Xfer" , 
				  
				  mult( 0.001 , 
						        sub( timeExtract( sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" )) ,
						                        dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
	                                              12.0 , 0.5 , 
	                                              timeExtract( sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" ) ) ) ) ) );
        
		// recDiff over the per-set R:SETTIM times.
		functorMap.put( "Delay between Xfers" ,  recDiff( sdaData(rs,"_rec_shot_", recCase , allSets, "R:SETTIM" ) ) );
		
		// Nested search. First the 12.0 change before the file time is found, and 60000.0,
		// labelled a minute, is subtracted from it. The 7.0 change is then sought long before that
		// shifted time. The result is the first time minus the second, times 0.001.
		functorMap.put( "Stacking time, sec" ,  mult( 0.001 , 
				sub(  dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
						12.0 , 0.5 , 
						timeExtract( sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" ) ) ) ,
						dataLoggerStateVariableBecomeLongBefore( "V:APSMOD" , 
								7.0 , 0.5 , 
								timeExtract( 
										      sub(
												dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
														                             12.0 , 0.5 , 
														                             timeExtract( sdaData(rs,"_rec_shot_", recCase , one, "R:FILE" ) )
												) , 
												constant( "Minute" , 60000.0 ) ) ) ) ) ) );
		
		// Mean of four vectors: LE951 to LE954 are added in two pairs and scaled by 0.25, e.g. 2,
		// 4, 6 and 8 give 5.
		functorMap.put( "Xfer, Acc Longitudinal, 95%" , 
				multVec( 0.25 ,  
							addVec( addVec( 
										    sdaData(pts,"_pbar_shot_", transCase,allSets,"A:LE951" ) , 
				                     			sdaData(pts,"_pbar_shot_", transCase , allSets , "A:LE952"  ))  , 
				                     addVec ( 
				                    			sdaData(pts,"_pbar_shot_", transCase , allSets , "A:LE953"  ) , 
				                      			sdaData(pts,"_pbar_shot_", transCase , allSets , "A:LE954"   )) ) ) );
	
		// average reduces the per-transfer emittances to a single value; the horizontal entry
		// below does the same.
		functorMap.put( "Xfer Emittance, Rec Vertical, Aver" , 
				average( instance.expressionAcc2Rec( "Xfer Emittance, Rec Vertical" ) ) );
		
		functorMap.put( "Xfer Emittance, Rec Horizontal, Aver" , 
				average( instance.expressionAcc2Rec( "Xfer Emittance, Rec Horizontal" ) ) );
		
		// Same four-step loop as MI 8 Longitudinal, but over transfer shots with newCase and
		// device I:SBD00X.
		functorMap.put( "Xfer Emittance, Alt. MI 8 Longitudinal" , multVec(
				0.25 , 
				matSum (FUtils.forLoop( "AE" , 
										 1 , 
										 4 ,
										 sdaData( pts , "_pbar_shot_" , newCase , allSets , "I:SBD00X" , "AE" ) ) ) ) );
		
		// Time windows as start and end in milliseconds. Four are open-ended at Long.MAX_VALUE;
		// newEmitLong starts at 0 and so covers everything before its end.
		Pair<Long,Long> useNewCase = null,
			   	    useTR = null,
			   	    noShottky = null,
			   	    newUpdate = null,
			   	    newEmitLong = null;
		
		try {
		useNewCase = new Pair<Long,Long>(dateParser.parse("12/01/07").getTime() , Long.MAX_VALUE) ;
		useTR = new Pair<Long,Long>(dateParser.parse("12/01/12").getTime() , Long.MAX_VALUE);
		noShottky = new Pair<Long,Long>(dateParser.parse("10/01/07").getTime() , Long.MAX_VALUE) ;
		newUpdate = new Pair<Long,Long>(dateParser.parse("06/01/08").getTime() , Long.MAX_VALUE) ;
		newEmitLong = new Pair<Long,Long>(0L , dateParser.parse("05/15/08").getTime()) ;
		}catch(Exception neverHappend){}
		
		// Within newEmitLong, the Alt. name reads I:SBD00E instead of I:SBD00X.
		functorMap.put( key( "Xfer Emittance, Alt. MI 8 Longitudinal" , newEmitLong )  ,  
				 multVec( 0.25 , 
						  matSum ( FUtils.forLoop( "AE" , 
								  				   1 , 
								  				   4 , 
								  				   sdaData( pts , "_pbar_shot_" , newCase , allSets , "I:SBD00E" , "AE" ) ) ) ) );  
		
		// Within noShottky, the averaged emittances become the constant N/A through pass. The
		// per-transfer entries below use repeat with N/A against the A:SET readings of newCase.
		functorMap.put( key( "Xfer Emittance, Rec Vertical, Aver" , noShottky) , 
						 pass( "N/A" ) );
		
		functorMap.put( key( "Xfer Emittance, Rec Horizontal, Aver" , noShottky) , 
				 pass( "N/A" ) );
		
		functorMap.put( key( "Xfer Emittance, Rec Vertical", noShottky ), 
				 repeat( "N/A" , sdaData(pts,"_pbar_shot_",newCase,allSets,"A:SET") ) );
	
		functorMap.put( key( "Xfer Emittance, Rec Horizontal",noShottky), 
				 repeat( "N/A" , sdaData(pts,"_pbar_shot_",newCase,allSets,"A:SET") ) );
		
		// Within useTR, M:TOR105 is replaced by M:TR105B scaled by 100.
		functorMap.put( key( "Acc View, M:TOR105" , useTR ) , 
				        multVec(100.0, 
				                sdaData( pts , "_pbar_shot_" ,  transCase , allSets , "M:TR105B")));

		// Within useNewCase, recycler quantities come from transfer shots under newCase, keeping
		// the zero and one trailing selectors.
		functorMap.put( key( "Xfer, Rec Before" , useNewCase ) , 
				sdaData( pts , 
						"_pbar_shot_" , 
						newCase , 
						allSets , 
						"R:BEAME0" , 
						zero ) );
		
		functorMap.put( key( "Xfer, Rec After" , 
							useNewCase ) , 
							sdaData( pts , 
									"_pbar_shot_" , 
									newCase , 
									allSets , 
									"R:BEAME0" , 
									one ) );
		
		functorMap.put( key( "Rec View, Acc Before" , useNewCase ) , 
				sdaData(pts,"_pbar_shot_", newCase, allSets, "A:IBEAM1") );
		
		functorMap.put( key( "Rec View, Acc After" , useNewCase ) , 
				sdaData(pts,"_pbar_shot_", newCase, allSets, "A:IBEAM2") );
		
		// newUpdate and useNewCase both have open-ended keys for these names, so from newUpdate's
		// start both windows cover a time; which one applies depends on the repository's lookup.
		// This version reads A:BEAM7 and A:BEAM9 under transCase.
		functorMap.put( key( "Rec View, Acc Before" , newUpdate ) , 
				sdaData(pts,"_pbar_shot_", transCase, allSets, "A:BEAM7") );
		
		functorMap.put( key( "Rec View, Acc After" , newUpdate ) , 
				sdaData(pts,"_pbar_shot_", transCase, allSets, "A:BEAM9") );
		
		functorMap.put( key( "Rec View, MI DCCT SMALL BEAM" , useNewCase ) , 
				sdaData(pts,"_pbar_shot_", newCase, allSets, "I:BEAMS") );
		
		// Within newUpdate, MI DCCT SMALL BEAM reads I:BEAM2D, the same device that MI Before
		// Extraction reads below with index 5.
		functorMap.put( key( "Rec View, MI DCCT SMALL BEAM" , newUpdate ) , 
				sdaData(pts,"_pbar_shot_", newCase, allSets, "I:BEAM2D") );
		
		functorMap.put( key( "Rec View, MI Before Extraction" , useNewCase ) , 
				multVec( 100.0 , sdaData( pts,"_pbar_shot_", newCase, allSets, "I:BEAM6" ) ) );
		
		// Unlike the useNewCase version, no factor of 100 is applied, so the MI Efficiency ratio
		// has a different scale in this window.
		functorMap.put( key( "Rec View, MI Before Extraction" , newUpdate ) , 
				sdaData(pts,"_pbar_shot_", newCase, allSets, "I:BEAM2D" , new Integer(5) ) );
		
		// The emittance entries move to transfer shots with newCase; the device names stay as
		// before.
		functorMap.put(  key( "Xfer Emittance, Rec Vertical" , useNewCase ) , sdaData(
						pts , 
						"_pbar_shot_" , 
						newCase , 
						allSets , 
						"R:EMVANM" ) );
		
	    functorMap.put( key( "Xfer Emittance, Rec Horizontal" , useNewCase  ) , sdaData(
						pts , 
						"_pbar_shot_" , 
						newCase , 
						allSets , 
						"R:EMHANM" ) );
		
	    functorMap.put( key( "Xfer Emittance, Rec Longitudinal" , useNewCase  ) , sdaData(
						pts , 
						"_pbar_shot_" , 
						newCase , 
						allSets , 
						"R:LNGEMT" ) );
		
		functorMap.put( key( "Xfer Emittance, MI 8 Longitudinal" , useNewCase  ) , 
				multVec( 0.25 , 
						 matSum ( 
								 FUtils.forLoop( 
										 "AE" ,
										 1 , 
										 4 , 
										 sdaData( pts ,"_pbar_shot_" ,newCase, allSets,"I:SBD00E" ,"AE" ) ) ) ) );
		
		// Combined label: A:TSHOT plus 0.001 times A:XFER, so shot 1234 with transfer 7 gives
		// 1234.007. Transfer numbers of 1000 or more carry into the shot part.
		functorMap.put( "ColliderShot and Transfer #" , addVec(
				sdaData(pts,"_pbar_shot_", newCase , allSets, "A:TSHOT"),
				multVec(0.001, sdaData(pts,"_pbar_shot_", newCase , allSets, "A:XFER"))
		));
		
		// Within useNewCase, the transfer count is taken from A:SET of transfer shots.
		functorMap.put( key( "Xfer Number" , useNewCase ) , sdaData(pts,"_pbar_shot_", newCase , allSets, "A:SET" ) );

		// Same timing formulas as the recycler versions, but reading A:FILE and A:SETTIM from
		// transfer shots under newCase.
		functorMap.put( key( "Delay between Xfer Files" , useNewCase ) , mult( 0.001 , 
				   sub( dataLoggerStateVariableBecomeAfter( "V:APSMOD" , 
		                                             7.0 , 0.5 , 
		                                             timeExtract(sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" )) ) , 
                                 dataLoggerStateVariableBecomeBefore( "V:APSMOD" , 12.0 , 0.5 , 
							                   timeExtract( sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" ) ) ) ) ) );

		functorMap.put( key( "Delay before first Xfer" , useNewCase ) , 
				  
				  mult( 0.001 , 
						        sub( timeExtract( sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" )) ,
						                        dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
	                                              12.0 , 0.5 , 
	                                              timeExtract( sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" ) ) ) ) ) );
 
		functorMap.put( key( "Delay between Xfers" , useNewCase ) ,  recDiff( sdaData(pts,"_pbar_shot_", newCase , allSets, "A:SETTIM" ) ) );
		
		// Same nested search as Stacking time, sec above, seeded from the A:FILE time of a single
		// transfer-shot set.
		functorMap.put( key( "Stacking time, sec" , useNewCase ) ,  mult( 0.001 , 
				sub(  dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
						12.0 , 0.5 , 
						timeExtract( sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" ) ) ) ,
						dataLoggerStateVariableBecomeLongBefore( "V:APSMOD" , 
								7.0 , 0.5 , 
								timeExtract( 
										      sub(
												dataLoggerStateVariableBecomeBefore( "V:APSMOD" ,
														                             12.0 , 0.5 , 
														                             timeExtract( sdaData(pts,"_pbar_shot_", newCase , one, "A:FILE" ) )
												) , 
												constant( "Minute" , 60000.0 ) ) ) ) ) ) );
		
	}
	
	/**
	 * Builds the name-plus-window key used for the time-scoped entries. The Pair holds the name
	 * and the window as given.
	 */
	public static Pair<String,Pair<Long,Long>> key(String name, Pair<Long,Long> dates) {
		return new Pair<String,Pair<Long,Long>>(name,dates);
	}

	/**
	 * Registers insertExpressions by class name and method name, then exits with status 0.
	 * System.exit ends the JVM even if non-daemon threads are still running.
	 */
	public static void main(String[] argv) throws Exception {
		AlgorithmRepository.registerBuilder(TransferFunctorExpressions.class.getName(), "insertExpressions");
		System.exit(0);
	}

}
