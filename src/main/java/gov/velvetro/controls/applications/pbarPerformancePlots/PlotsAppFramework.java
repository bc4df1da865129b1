/*
 * Main window that turns named plot commands into plot windows. PbarPlotsAction registers itself
 * in the frame's action map under every name in ACTION_NAMES. When fired, it looks up the position
 * of the event's action command in that array and passes that position to actionPerformed(int).
 * That method's switch then opens the matching meter, or asks for a date range and builds charts
 * for it. The rate-versus-size frames fetch their data while they are being constructed, so each
 * chart's data comes from its own query.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class PlotsAppFramework extends JControlsFrame
{
	private static final long serialVersionUID = 1L;
	// -- constants -------------------------------------------------------------
		
	private static final String[] ACTION_NAMES =
	{
		"StackOMeter","DailyOMeter","WeeklyOMeter","RvS","TodayOMeter","RvSc","DateOMeter"
	};
	private static final int ACTION_STACK  = 0;	
	private static final int ACTION_DAILY  = 1;
	private static final int ACTION_WEEKLY = 2;
	private static final int ACTION_RATEvSIZE = 3;
	private static final int ACTION_TODAY = 4;
	private static final int ACTION_RATEvSIZECompare = 5;
	private static final int ACTION_DATE = 6;        

	public static void main(String[] args) 
	{
		// The application manager is initialised with the command-line arguments before the frame
		// is created.
		ApplicationManager.init(args);
		PlotsAppFramework frame = new PlotsAppFramework();
	}

	// -- data members ----------------------------------------------------------

	private PbarPlotsAction pbarAction;

	private JPanel topPanel;
	private Font   font    = new Font("serif", Font.BOLD | Font.ITALIC, 36);

	static final String message = "Pbar Performance Measures:";
	// -- construction ----------------------------------------------------------
	public PlotsAppFramework() 
	{	
		// Utilities is instantiated and its inside-firewall setting is turned off before any plot
		// can be requested.
		new Utilities();
		Utilities.setInsideFireWall(false);
	}

	protected void jbInit() throws Exception
	{
		// Message boxes raised later will use this frame as their default owner.
		JControlsMessageBox.setDefaultOwner(this);
		
		topPanel = new JPanel(new GridBagLayout());

		// Constructing the action is what puts every command name into the action map, so commands
		// can only be dispatched after this point.
		pbarAction = new PbarPlotsAction();
		validate();	
	}

	// -- event handling --------------------------------------------------------

	protected void  actionPerformed(int action)
	{
		System.out.println("Action performed with action "
						   +action);
		// Each case builds its windows locally; the frame keeps no reference to them.
		switch ( action ) {
		   case ACTION_STACK :
	            {
	    			StackOMeter sOMeter = new StackOMeter();
	                break;
	            }
	        case ACTION_DAILY:
	            {
	            	DailyOMeter dOMeter = new DailyOMeter();
	                break;
	            }
	        case ACTION_WEEKLY:
	            {
	    			WeeklyOMeter wOMeter = new WeeklyOMeter();
	                break;
	            }
	        case ACTION_DATE:
            {
               	// The begin and end dates are read from the dialog immediately after it is
               	// constructed, and the plot title is built from them.
               	DateInputDialog dateDialog = new DateInputDialog(this,true);
               	Date beginD = dateDialog.getBegin();
               	Date endD   = dateDialog.getEnd();
      		    
               	String titleD = beginD.toString()
      		                  + " -- "
      		                  + endD.toString();
           		SummaryPlot sDatePlot = new SummaryPlot(titleD, beginD, endD);
           		sDatePlot.setVisible(true);
                break;
            }
	        case  ACTION_TODAY:
            {
           		Date now = new Date();
           		// Passing getYear, getMonth and getDate back into the Date constructor drops the
           		// time of day. For example, 14:30 on the 5th becomes 00:00 on the 5th, local time,
           		// so the plot covers today up to now.
           		Date midnight = new Date(now.getYear(),now.getMonth(),now.getDate());
           		String title = midnight.toString()
      		                + " -- "
      		                + now.toString();
           		SummaryPlot sPlot = new SummaryPlot(title, midnight, now);
           		sPlot.setVisible(true);
                break;
            }
	        case ACTION_RATEvSIZECompare:
	            {
	               	// This dialog supplies two ranges, addressed by index 1 and index 2.
	               	TwoDateInputDialog first2Dialog = new TwoDateInputDialog(this,true);
	               	Date begin1 = first2Dialog.getBegin(1);
	               	Date end1   = first2Dialog.getEnd(1);
	               	Date begin2 = first2Dialog.getBegin(2);
	               	Date end2   = first2Dialog.getEnd(2);
	               	
	      		    System.out.println(begin1+" "+end1);
	               	// The three comparison frames are given the same pair of ranges;
	               	// RateVsSizeCompare builds its own two datasets from them.
	               	RateVsSizeCompare ratevSizeFrame = new RateVsSizeCompare("Rate vs Size",begin1, end1, begin2, end2);
	               	ScaledRateVsSizeCompare scRatevSizeFrame = new ScaledRateVsSizeCompare("Scaled Rate vs Size", begin1, end1, begin2, end2);
	               	NormalizedRateVsSizeCompare nRatevSizeFrame = new NormalizedRateVsSizeCompare("Normalized Rate vs Size", begin1, end1, begin2, end2);
	               	break;
	            }
	        case ACTION_RATEvSIZE:
	            {
	               	// One range feeds three frames, each constructed with the same begin and end.
	               	DateInputDialog firstDialog = new DateInputDialog(this,true);
	               	Date begin = firstDialog.getBegin();
	               	Date end   = firstDialog.getEnd();
	      		    System.out.println(begin+" "+end);
	      		    RateVsSize ratevSizeFrame = new RateVsSize("Rate vs Size", begin, end);
	               	ScaledRateVsSize scRatevSizeFrame = new ScaledRateVsSize("Scaled Rate vs Size", begin, end);
	               	NormalizedRateSize nRatevSizeFrame = new NormalizedRateSize("Normalized Rate vs Size", begin, end);
                    break;
	            }
	        // Unknown codes fall through silently.
	        default:
	            break;
	    }	
	}

	// -- inner classes ---------------------------------------------------------

	class PbarPlotsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public PbarPlotsAction()
		{
			for ( int i = 0; i < ACTION_NAMES.length; i++ )
				getActionMap().put(ACTION_NAMES[i],this);
		}

		public void actionPerformed(ActionEvent e)
		{
			String s = e.getActionCommand();
			
			// A linear search; an action command that matches no name dispatches nothing.
			for ( int i = 0; i < ACTION_NAMES.length; i++ )
				if ( ACTION_NAMES[i].equals(s) )
				{
					PlotsAppFramework.this.actionPerformed(i);
					break;
				}

		}
	}
}
