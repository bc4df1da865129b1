package gov.velvetro.controls.applications.PetriNetDisposition;

import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetDisplay;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PnParseDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

//*******************************************************
//File Name		  :	PetriNetTransitionPanel.java
//Contains Class    :	PetriNetTransitionPanel
//*******************************************************

/**
This class is the panel that displays the PetriNet diagram transitions and connectors.
 @see PetriNetDisplay
 @see PetriNetEmulator
 @see PetriNetTransitionPanel.Drawn
 @see FsmDisplay
 @see FsmDispositionPanel
 */

public class PetriNetTransitionPanel extends JPanel implements Serializable {

//========================	Class Data Areas ====================================    
    
    /**
    PetriNetEmulator that animates the display
    
    */
    private transient PetriNetEmulator pnEmulator = null;
    /**
    PetriNetDisplay that describes the PetriNetEmulator display 
    
    */    
    private transient PetriNetDisplay pnDisplay = null;
	/**
    Width of the display-viewing panel
    
    */    
	private transient int width = 0;
	/**
    Height of the display-viewing panel
    
    */    
	private transient int height = 0;
    /**
    Default connector pixel coordinates
    
    */    
    private transient int[][] fsmXY = null;
	/**
    Action notified when the display is configured
    
    */    
	private transient AbstractAction action = null;
	/**
    True once the panel mouse listeners are registered
    
    */    
	private transient boolean isListened = false;

//========================	Class Public Methods ====================================    
 
    /**
    Prints to standard output data.
    @param s Message to be printed.
    */
    public static void pli( String s ){
	    System.out.println(s);
    }
//========================	Class Implementation ================================

    /**
    PetriNetTransitionPanel constructor
    @param pn PetriNetEmulator to animate
    @param pnds PetriNetDisplay describing the emulatator
    @param hgt Height of panel to display PetriNet on
    @param fxy Default connector pixel coordinates
    @param adnl Action notified when the display is configured
    */
    public PetriNetTransitionPanel( PetriNetEmulator pn, PetriNetDisplay pnds, int hgt, int[][] fxy, AbstractAction adnl ){
    	pnEmulator = pn;
	    pnDisplay = pnds;
	    width = pnds.getPanelWidth();
	    height = hgt;
    	fsmXY = fxy;
	    action = adnl;
	    setupPanel();
    }

    /**
    Setup the panel for display
    */
    private void setupPanel(){

    	// With no layout manager, each element is placed only by its setBounds call.
    	setLayout(null);
    	// setupPanel runs again after a reset or a drag, so the old element components are removed
    	// before new ones are added.
    	this.removeAll();  
		setupTransitions();
		setupConnectors();
		setupArrows();
	    setPreferredSize(new Dimension(width,height));
	    setSize(new Dimension(width,height));
	    if( isListened == false ){
	    isListened = true;
	    addMouseListener( new MouseAdapter(){
	    	public void mouseClicked( MouseEvent event ){
		    	panelClicked(event);
		    }
	    });
	    addMouseListener( new MouseAdapter(){
	    	public void mouseReleased( MouseEvent event ){
		    	panelReleased(event);
		    }
	    });
	    addMouseMotionListener( new MouseMotionAdapter(){
	    	public void mouseDragged( MouseEvent event ){
		    	panelDragged(event);
		    }
	    });
	    }
    }

	/**
	Empty transition component array selectively sized to land in display panel
	*/
	private transient Drawn[] transition = null;
	/**
	Empty dialog panel array selectively sized for selected transition
	*/
	private transient FsmDispositionPanel[] panel = null;
	/**
	Empty transition dialog array selectively sized for selected transition
	*/
	private transient JDialog[] trnDialog = null;
	/**
	Storage array used to document current states
	*/
	private transient int[] currentState = null;
    /**
    Setup the transitions in an evenly spaced manner, unless already sized
*/
    private void setTransitions(){

    	int ns = pnDisplay.getNtransitions();
    	if( ns == 0 )    return;
    	// Layout is computed only when there is no transition or the first transition still has
    	// zero width. A nonzero width on the first transition is taken to mean that every
    	// transition already has stored pixels, and those are kept.
    	boolean setState = ns == 0?true:pnDisplay.getTransitionDisplay(0).getWidth() > 0?true:false;
    	int maxc = pnDisplay.getMaxCols();
	    int ncols = Math.min(ns,maxc);
	    // Row count rounded up. Example: 7 transitions with at most 3 columns gives 3 columns and
	    // 3 rows.
	    int nrows = ns/ncols + ( ns%ncols == 0?0:1 );
	    // Cell size is at least 2 by 4 pixels and at most the configured transition size. Example:
	    // width 600 over 3 columns gives 200, which is capped to a transition width of 80.
	    int du = Math.min( Math.max( width/ncols,2 ), pnDisplay.getTrnWidth() );
	    int dv = Math.min( Math.max( height/nrows,4 ), pnDisplay.getTrnHeight() ); 
        // Sizes are multiplied by the current view scale, so a layout computed while zoomed
        // matches the zoomed view.
        int    w = (int)(du*scaleX);          //size of state div.
        int    h = (int)(dv*scaleY);          //size of state div.
    	// The free space is split into ncols+1 equal gaps, so both outer margins equal the inner
    	// gaps. Example: (600-3*80)/4 = 90 pixels.
    	int[] spc = new int[]{ (width-ncols*w)/(ncols+1), (height-nrows*h)/(nrows+1) };
	    // Half of the leftover from the integer division is added in front, which centres the
	    // grid.
	    int[]rem = new int[]{ (width-ncols*w)%(ncols+1), (height-nrows*h)%(nrows+1) };

	    int cnt = 0;
    	// The inner loop runs over maxc columns. The cnt check stops placement once all
    	// transitions have a cell, so the last row may be partly filled.
    	for( int n=0;setState==false && n<nrows;n++ )
	        for( int i=0;i<maxc;i++ )    
            	if( cnt < ns ){
                	int x = rem[0]/2 + spc[0] + (w+spc[0])*i;
                	// Each column is also shifted down by h/maxc per column index, which staggers
                	// the row. Example: h 40 and maxc 3 give steps of 13 pixels.
                	int y = rem[1]/2 + spc[1] + (h+spc[1])*n+h/maxc*i;
                	pnDisplay.getTransitionDisplay(cnt).setXpixel(x);
                	pnDisplay.getTransitionDisplay(cnt).setYpixel(y);
                	pnDisplay.getTransitionDisplay(cnt).setWidth(w);
                	pnDisplay.getTransitionDisplay(cnt).setHeight(h);
                	cnt++;
            	}
    }                                           

    /**
    Creates the transition components and adds them to the panel
*/
    private void setupTransitions(){

    	int    nt = pnEmulator.getNtransitions();
        // Arrays are sized from the emulator's transition count, and the same indexes are used on
        // pnDisplay. The display must therefore hold at least that many transition entries.
        if( panel == null || panel.length != nt ){
        panel = new FsmDispositionPanel[nt];
        trnDialog = new JDialog[nt];
	    currentState = new int[nt];
        }
        transition = new Drawn[nt];
	    // Pixel positions must be set before Drawn reads them in its constructor.
	    setTransitions();
        for( int i=0;i<nt;i++ ){

	    	Drawn   ob = null;          //temp. state

            String name = "Transition < "+pnEmulator.getTransition(i).getName()+" >";

	    	//state position and dim.
            transition[i] = new Drawn(name,pnDisplay.getTransitionDisplay(i));
            int x = transition[i].getXp();
            int y = transition[i].getYp();
            Dimension dim = transition[i].getDimension();
        
	    	ob = transition[i];
	    	// The name is parsed back by entered, pressed and clicked. substring(10) depends on
	    	// the "Transition" prefix being exactly this text, so the prefix and the index must
	    	// stay in sync.
	    	ob.setName("Transition"+i);
	    	//Register the listeners for the state
            ob.addMouseListener( new MouseAdapter(){
            	public void mouseClicked( MouseEvent ev ){
		        	clicked(  ev );
	            }
            	public void mouseEntered( MouseEvent ev ){
		        	entered(  ev );
	            }
            	public void mousePressed( MouseEvent ev ){
		        	pressed(  ev );
	            }
            	public void mouseReleased( MouseEvent ev ){
		        	released( ev );
	            }
            });
            ob.addMouseMotionListener( new MouseMotionAdapter(){
            	public void mouseDragged( MouseEvent ev ){
		        	dragged( ev );
                }
            });

            ob.setBounds(x,y,dim.width,dim.height);
	    	add(ob);   //add state
        }

    }

	/**
	Empty state component array selectively sized to land in display panel
	*/
	private transient Drawn[]   connector = null;

    /**
    Setup the connectors from the default coordinates, unless already sized
*/
    private void setConnectors(){

    	int np = pnEmulator.getNplaces();
    	int dw = pnDisplay.getConWidth();
	    int dh = pnDisplay.getConHeight();
    	int w = (int)(dw*scaleX);
    	int h = (int)(dh*scaleY);
    	boolean setConnector = np == 0?true:pnDisplay.getPlaceDisplay(0).getWidth() > 0?true:false;
		for( int i=0;setConnector == false && i<np;i++ ){ 
			// fsmXY needs an {x, y} row for every place, but it is read only when places have no
			// stored size.
			int x = (int)( scaleX*fsmXY[i][0] );
			int y = (int)( scaleY*fsmXY[i][1] );  
			pnDisplay.getPlaceDisplay(i).setXpixel(x);
			pnDisplay.getPlaceDisplay(i).setYpixel(y);
			pnDisplay.getPlaceDisplay(i).setWidth(w);
			pnDisplay.getPlaceDisplay(i).setHeight(h);
		}
    }
    /**
    Connector Drawn components array creator
    */
    private void setupConnectors(){

    	int np = pnEmulator.getNplaces();
    	connector = new Drawn[np];
	    setConnectors();
    	for( int i=0;i<np;i++ ){

            String name = pnEmulator.getPlace(i).getName();
            try{
                // If the name lookup throws for any reason, the plain place name assigned above
                // remains as the tooltip.
                name = "Connector To < "+FsmEmulator.serverInterface.mapIndexToName("Fsm",pnEmulator.getPlace(i).getId()).trim()+" >";
            }
            catch( Exception noNet ){}

            connector[i] = new Drawn(name,pnDisplay.getPlaceDisplay(i));
            int x = connector[i].getXp();
            int y = connector[i].getYp();
            Dimension dim = connector[i].getDimension();
            // substring(9) in the mouse handlers depends on this "Connector" prefix.
            connector[i].setName("Connector"+i);
            connector[i].addMouseListener( new MouseAdapter(){
            	public void mouseClicked( MouseEvent ev ){
		        	clicked(  ev );
                }
            	public void mouseEntered( MouseEvent ev ){
		        	entered(  ev );
	            }
            	public void mousePressed( MouseEvent ev ){
		        	pressed(  ev );
	            }
            	public void mouseReleased( MouseEvent ev ){
		            released( ev );
                }
            });
            connector[i].addMouseMotionListener( new MouseMotionAdapter(){
            	public void mouseDragged( MouseEvent ev ){
		        	dragged( ev );
                }
            });
            connector[i].setBounds(x,y,dim.width,dim.height);
            add(connector[i]); 
        }
	}

    /**
    Set the default connector coordinates.
    @param fxy Default connector pixel coordinates
    */
    public void setXY( int[][] fxy ){
        fsmXY = fxy;
    }

    /**
	Transition to place connection indices of the PetriNet emulator
	*/
	private transient int[][][] toFrom = null;

    /**
    Setup the connection indices
    */
    private void setupArrows(){
    	// One row per transition. Each row holds {type, place} pairs and may be null when the
    	// transition has no connections. Type 1 means transition to place.
    	toFrom = pnEmulator.getIndices();
    }

    /**
    Paints the transformed transitions and connectors
    @param g Graphics pain brush
    */
    public void paintComponent( Graphics g ){
        super.paintComponent(g);
        // The view transform is applied before drawing, so every element is drawn in scaled,
        // translated and rotated space.
        transform(g);
        drawTransitions(g);
        drawConnectors(g);
    }
    /**
    Draws the transitions
*/
    private void drawTransitions( Graphics g ){

    	for( int i=0;i<pnEmulator.getNtransitions();i++ ){
            transition[i].draw(g);
            drawTransitionArrows(g,true,i,transition[i].getXp(),transition[i].getYp());  //draw arrows
        }
    }
    /**
    Draws the connectors
*/
    private void drawConnectors( Graphics g ){

        for( int i=0;i<pnEmulator.getNplaces();i++ ){
            connector[i].draw(g);
            drawConnectorArrows(g,true,i,connector[i].getXp(),connector[i].getYp());  //draw arrows
        }
    }

   /**
   Computes the bounds of the connections of a transition
   @param g Graphics pain brush
   @param draw Draw or delete arrows flag
   @param num Transition number arrows coordinates
   @param ox Arrow x coordinate offset
   @param oy Arrow y coordinate offset
    */
	private void drawTransitionArrows( Graphics g, boolean draw, int num, int ox, int oy ){

	    for( int j=0;toFrom[num] != null && j<toFrom[num].length;j++ ){
            boolean tran = toFrom[num][j][0] == 1 ? true : false;
        	Rectangle[] fromTo = new Rectangle[]{ tran ? 
                                                  getTransitionBounds(num,ox,oy) : 
                                                  getConnectorBounds(toFrom[num][j][1]),
                                                  tran ?    
                                                  getConnectorBounds(toFrom[num][j][1]) : 
                                                  getTransitionBounds(num,ox,oy)
                                                  };
        }
	}

   /**
   Computes the bounds of the connections of all transitions, offsetting the connectors
   @param g Graphics pain brush
   @param draw Draw or delete arrows flag
   @param num Place number arrows coordinates
   @param ox Arrow x coordinate offset
   @param oy Arrow y coordinate offset
   */
private void drawConnectorArrows( Graphics g, boolean draw, int num, int ox, int oy ){

    for( int i=0;i<toFrom.length;i++ ){
        for( int j=0;toFrom[i] != null && j<toFrom[i].length;j++ ){
            boolean tran = toFrom[i][j][0] == 1 ? true : false;
        	Rectangle[] fromTo = new Rectangle[]{ tran ? 
                                                  getTransitionBounds(i) : 
                                                  getConnectorBounds(toFrom[i][j][1],ox,oy),
                                                  tran ?    
                                                  getConnectorBounds(toFrom[i][j][1],ox,oy) : 
                                                  getTransitionBounds(i)
                                                  };
        }
    }
}

   /**
   Returns the bounds of the source and the target
   */
private Rectangle[] getfromTo( boolean tran, int num1, int num2 ){
    Rectangle from = tran ? getTransitionBounds(num1) : getConnectorBounds(num1);   //area bound source
    Rectangle to = tran ? getConnectorBounds(num2) : getTransitionBounds(num2);     //area bound target
    return new Rectangle[]{ from, to };
}

   /**
   Get the transitions's reactangle bounds
   */
private Rectangle getTransitionBounds( int num ){
    return new Rectangle(transition[num].getXp(),transition[num].getYp(),
                         transition[num].getW(),transition[num].getH());
}

   /**
   Get the transitions's rectangular bounds 
   @param num Transition number
   @param ox Transition x coordinate offset  
   @param oy Transition y coordinate offset  
   */
private Rectangle getTransitionBounds( int num, int ox, int oy ){
    return new Rectangle(ox,oy,
                         transition[num].getW(),transition[num].getH());
}
   /**
   Get the connectors's reactangle bounds
   */
private Rectangle getConnectorBounds( int num ){
    return new Rectangle(connector[num].getXp(),connector[num].getYp(),
                         connector[num].getW(),connector[num].getH());
}

   /**
   Get the connector;s rectangular bounds 
   @param num Connector number
   @param ox Connector x coordinate offset  
   @param oy Connector y coordinate offset  
   */
private Rectangle getConnectorBounds( int num, int ox, int oy ){
    return new Rectangle(ox,oy,
                         connector[num].getW(),connector[num].getH());
}

   /**
   Draws one step of a moving dot between a source and a target, erasing the previous dot
   @param tran True if the source is a transition
   @param from Source number
   @param to Target number
   @param x1 X coordinate of the previous dot, -1 if none
   @param y1 Y coordinate of the previous dot
   @param inc Fraction of the path already travelled
   @param color Color of the dot
   @return Coordinates of the drawn dot
   */
	public synchronized int[] animateTransition( boolean tran, int from, int to, int x1, int y1, double inc, Color color ){

	Rectangle[] fromTo = getfromTo(tran,from,to);
	// Source and target are the centres of the two bounding rectangles.
	double[][] xy = new double[][]{ { fromTo[0].x+fromTo[0].width/2, fromTo[1].x+fromTo[1].width/2 },
	                                { fromTo[0].y+fromTo[0].height/2, fromTo[1].y+fromTo[1].height/2 }
	                              };
	double[] del = new double[]{ xy[0][1]-xy[0][0], (xy[1][1]-xy[1][0]) };

    double[] ang = new double[]{ Math.atan2( del[1], del[0] ), Math.atan2( -del[0], -del[1] ) };
	    
	// True when the direction from source to target is steeper than 45 degrees, meaning more
	// vertical than horizontal.
	boolean inWd = (ang[0] > Math.PI/4 && ang[0] < 3.0*Math.PI/4)
		    || (ang[0] > -3.0*Math.PI/4 && ang[0] < -Math.PI/4 )?true:false;

    double sz = 6;                                      //size of the dot
    double gap = ((inWd?(double)Math.min( fromTo[1].width, fromTo[1].height ):
            (double)Math.max( fromTo[1].width, fromTo[1].height ))/2.0 ) + 2.0*sz;
	
    double dx = Math.sqrt( (xy[0][1]-xy[0][0])*(xy[0][1]-xy[0][0])+(xy[1][1]-xy[1][0])*(xy[1][1]-xy[1][0]) );
    // The dot lies at the fraction inc of the centre-to-centre distance. Example: inc 0.5 puts it
    // at the midpoint.
    double[] see = new double[]{ xy[0][0]+inc*dx*Math.cos(ang[0]), xy[1][0]+inc*dx*Math.sin(ang[0]) };
    int[] xl = new int[]{ (int)see[0], (int)see[1] }; 

	Graphics g = getGraphics();
	((Graphics2D)g).scale(scaleX,scaleY); 
	// An x1 of -1 means there is no earlier dot to erase. Otherwise the old dot is painted over in
	// the background colour.
	if( x1 != -1 )
	drawCircle(g,x1,y1,(int)sz,(int)sz,getBackground());
    drawCircle(g,xl[0],xl[1],(int)sz,(int)sz,color);    	

    return xl;
}
//-------------------------------------------------------------------------------
public void drawCircle( int x, int y, int w, int h ){
	Graphics g = getGraphics();
	g.setColor(Color.red);
((Graphics2D)g).fill( new Ellipse2D.Double(x,y,w,h) );
}
//-------------------------------------------------------------------------------
private void drawCircle( Graphics g, int x, int y, int w, int h, Color color ){
	((Graphics2D)g).setColor(color);
((Graphics2D)g).fill( new Ellipse2D.Double(x,y,w,h) );
}
//-------------------------------------------------------------------------------

	//Resize-Drag array index to mark state being dragged or resized

	/**
	Index number of transition selected for resize/drag, -1 if no transition selected
	*/
	private transient int   transitionDragged = -1;
	/**
	True if the selected transition is being dragged
	*/
	private transient boolean isTransitionDragged = false;
	/**
	True if the selected transition is being resized
	*/
	private transient boolean isTransitionResized = false;
	/**
	Index number of connector selected for resize/drag, -1 if no connector selected
	*/
	private transient int      connectorDragged = -1;             
	/**
	True if the selected connector is being dragged
	*/
	private transient boolean isConnectorDragged = false;        
	/**
	True if the selected connector is being resized
	*/
	private transient boolean isConnectorResized = false;        
	/**
	True while the mouse is dragged over a PetriNet element
	*/
	private transient boolean isDragged = false;

   /**
   Selects the PetriNet element, either transition or connector, the cursor enters
   unless another element is being dragged or resized
   @param ev MouseEvent event
   */
	public void entered( MouseEvent ev ){
	    	       		//state automatically selected when the mouse is first entered
	       	String name = ((Drawn)(ev.getSource())).getName();

	       	if( name.startsWith( "Transition" ) ){
	       		int id = Integer.parseInt(name.substring(10)); 
			    // The selection changes only while nothing is being dragged or resized. Passing
			    // over another element during a drag therefore keeps the original target.
			    transitionDragged = ( isTransitionDragged == true || isTransitionResized == true?
						    	    transitionDragged:
							    	id );
	       	}
	       	else if( name.startsWith("Connector") ){
	       		int id = Integer.parseInt(name.substring(9)); 
			    connectorDragged = ( isConnectorDragged == true || isConnectorResized == true?
						    	    connectorDragged:
							    	id );
	       	}
	}

	/**
	This procedure determines after initial selection wether the PetriNet element is to be resized
	or dragged.
	@param ev MouseEvent event
	*/
	public void pressed( MouseEvent ev ){
				//Determines if the state is to be resized or dragged
	    String name = ((Drawn)(ev.getSource())).getName();

		int x = ev.getX();
		int y = ev.getY();

		if( name.startsWith( "Transition" ) ){
			int id = Integer.parseInt(name.substring(10)); 
			Drawn obj = id >= 0 ? transition[id] : null; 
			if( isTransitionDragged == false && isTransitionResized == false && obj != null ){
				int w = obj.getW();
			    int h = obj.getH();
				int rw = (int)Math.max( w*0.2, 5 );
				int rh = (int)Math.max( h*0.2, 5 );
				// A press inside the bottom or right edge band starts a resize; a press anywhere
				// else starts a drag. The band is 20% of the size, but at least 5 pixels. Example:
				// width 50 gives a 10-pixel band, so x above 40 resizes. Coordinates are relative
				// to the element.
				if( w-x < rw || h-y < rh )
					isTransitionResized = true;
				else
					isTransitionDragged = true;
			}
        }
		else if( name.startsWith( "Connector" ) ){
			int id = Integer.parseInt(name.substring(9)); 
			Drawn obj = id >= 0 ? connector[id] : null; 
			if( isConnectorDragged == false && isConnectorResized == false && obj != null ){
				int w = obj.getW();
			    int h = obj.getH();
				int rw = (int)Math.max( w*0.2, 5 );
				int rh = (int)Math.max( h*0.2, 5 );
				if( w-x < rw || h-y < rh )
					isConnectorResized = true;
				else
					isConnectorDragged = true;
			}
	            }
	}

	/**
	This procedure executes the resize/drag of the PetriNet element.
	@param ev MouseEvent event
	*/
	public void dragged( MouseEvent ev ){
	    String name = ((Drawn)(ev.getSource())).getName();

			
	    isDragged = true;	            //qualify true for removal of next state
	    
	    if( name.startsWith( "Transition" ) ){
	    	int j = transitionDragged;
           	Drawn obj = j >= 0 ? transition[j] : null; 
	    	if( obj != null ){
	    		Point oldLoc = obj.getPosition();	
 	    		if( isTransitionDragged == true ){
	    			// Event coordinates are relative to the element, so they are added to its
	    			// current position to get the new panel position. Only an outline preview is
	    			// drawn; the position is stored on release.
	    			int x =  ev.getX()+oldLoc.x;
	    			int y =	 ev.getY()+oldLoc.y;	
                    obj.draw(false,getGraphics(),x,y);
                    drawTransitionArrows(getGraphics(),false,j,x,y);	           
                }
                else if( isTransitionResized ==true ){
	    			int x =  ev.getX();
	    			int y =	 ev.getY();	
                    // For a resize the pointer offset inside the element becomes the new width and
                    // height of the preview.
                    obj.draw(getGraphics(),x,y);
                }

			    repaint();
            }
        }
	    else if( name.startsWith( "Connector" ) ){
	    	int j = connectorDragged;
           	Drawn obj = j >= 0 ? connector[j] : null; 
	    	if( obj != null ){
	    		Point oldLoc = obj.getPosition();	
 	    		if( isConnectorDragged == true ){
	    			int x =  ev.getX()+oldLoc.x;
	    			int y =	 ev.getY()+oldLoc.y;	
                    obj.draw(false,getGraphics(),x,y);
                    drawConnectorArrows(getGraphics(),false,j,x,y);	           
                }
                else if( isConnectorResized ==true ){
	    			int x =  ev.getX();
	    			int y =	 ev.getY();	
                    obj.draw(getGraphics(),x,y);
                }
			    repaint();
            }
        }
    }

	/**
	This procedure ends the resize/drag of the PetriNet element.
	@param ev MouseEvent event
	*/
	public void released( MouseEvent ev ){
	    String name = ((Drawn)(ev.getSource())).getName();

	    // Position or size is committed only if a drag event occurred after the press. The flags
	    // are cleared here so the next press can choose drag or resize again.
	    if( isDragged == true ){
	    	if( name.startsWith( "Transition" ) ){
	    		int j = transitionDragged;
           		Drawn obj = j >= 0 ? transition[j] : null; 
            	if( obj != null ){
	    			Point oldLoc = obj.getPosition();	    
	    			if( isTransitionDragged == true )
	    				obj.setPosition(ev.getX()+oldLoc.x,ev.getY()+oldLoc.y);
                    else if( isTransitionResized == true )
	    				obj.setStateSize(ev.getX(),ev.getY());
			       	isTransitionDragged = false; 
       		    	isTransitionResized = false;

			       	repaint();	    				      		    	    	
            	}
            }
	    	else if( name.startsWith( "Connector" ) ){
	    		int j = connectorDragged;
           		Drawn obj = j >= 0 ? connector[j] : null; 
            	if( obj != null ){
	    			Point oldLoc = obj.getPosition();	    
	    			if( isConnectorDragged == true )
	    				obj.setPosition(ev.getX()+oldLoc.x,ev.getY()+oldLoc.y);
                    else if( isConnectorResized == true )
	    				obj.setStateSize(ev.getX(),ev.getY());
			       	isConnectorDragged = false; 
       		    	isConnectorResized = false;

			       	repaint();	    				      		    	    	
                    
            	}
            }
        }
	       	    	isDragged = false;	//reset mouse dragged false
	}

	/**
	This procedure causes the display of a selected transition on a click.
	@param ev MouseEvent event
	*/
	public void clicked( MouseEvent ev ){
	       String name = ((Drawn)(ev.getSource())).getName();

	       // A click ends any drag or resize state before the popup opens. Only transitions open a
	       // popup.
	       isDragged = false;                   //qualify false for removal of next state
	       isTransitionDragged = false; 
       	   isTransitionResized = false;
	       isConnectorDragged = false; 
       	   isConnectorResized = false;
	    
	       if( name.startsWith( "Transition" ) )
	    		popupTransition(Integer.parseInt(name.substring(10).trim()));
    }

	/**
	Object used for transitions running dialog display job
	*/
	private transient Object   job = null;

   /**
   Set popup dialog job interface.  The job is used to send subsequent commands through the job interface
   @param obj Job interface 
   */
   public void setJob( Object obj ){
	   		job = obj;
   }

   /**
   Brings up a popup dialog for the specified state
   @param index Transition Number for popup to display
   */
   private void popupTransition( int index ){

   		// Each transition's dialog is built once, on its first click. Later clicks only show it
   		// again, and the initial state is filled in only on that first build.
   		boolean setPanel = panel[index] == null ? true : false;

	    if( setPanel == true ){
	   		Drawn ob = transition[index];
	   		JDialog dialog = new JDialog();

            // Get Fsm Display, otherwise define if NULL
            FsmEmulator fsmEmulator = pnEmulator.getTransition(index).getFsm();
            FsmDisplay display = pnDisplay.getTransitionDisplay(index).getDisplay();

            // A transition with no stored FSM display gets a new one, sized to its FSM's state
            // count.
            if( display == null ){
                display = new FsmDisplay();
                display.init(fsmEmulator.getNstates());
                ComputeThread.setupTextFile(false,fsmEmulator,display);
            }

	       	panel[index] = new FsmDispositionPanel(true,0,display,0,0);

	       	panel[index].setJob(job);
	       	panel[index].setTo(index);
	       	trnDialog[index] = dialog;
            
	       	JScrollPane pane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	       	pane.getViewport().add(panel[index]);

	       	// The dialog name holds the transition index, which closing() parses back.
	       	dialog.setName("" + index );
	       	dialog.addWindowListener(new WindowAdapter(){
	   			         public void windowClosing(WindowEvent ev){ closing(ev); }
			});
	       	dialog.getContentPane().add(pane);
	       	dialog.pack();
	       	dialog.setLocationRelativeTo(ob);
            
	       	dialog.setTitle("Transition < "+pnEmulator.getTransition(index).getName()+" >");
        }
        panel[index].setVisible(true);
        trnDialog[index].setVisible(true);

            // Fill in current state
        if( setPanel == true )
        panel[index].fsmTransition(0,currentState[index],currentState[index],new Date());
    }

   /**
   Closing the dialog
   @param ev WindowEvent event
   */
   public void closing( WindowEvent ev ){
       JDialog dg = (JDialog)ev.getSource();
       int index = Integer.parseInt(dg.getName().trim());
       // The dialog is hidden, not disposed, so the same dialog and panel are reused on the next
       // click. Hiding the panel also makes the fsm* forwarders skip it.
       dg.setVisible(false);
       panel[index].setVisible(false);
    }


	public void close(){
		// Disposes every dialog that was opened and clears its panel slot. Transitions never
		// clicked have null entries and are skipped.
		for( int i=0;panel != null && i<panel.length;i++ ){
    		if( panel[i] != null ){
	    		panel[i].close();
    			trnDialog[i].setVisible(false);
    			trnDialog[i].dispose();
	       		panel[i] = null;
    		}
    	}
    
	    if( area != null ){
	    	JDialog dg = ComputeThread.getDialogFrom(area.getParent());
    	    dg.setVisible(false);
    	    dg.dispose();
		}
	}

   /**
   Displays a popup menu to modulate display settings
   @param ev MouseEvent event
   */
   private void panelClicked( MouseEvent ev ){

	   	JPopupMenu popup = new JPopupMenu();
        
	   	JMenuItem[] item = new JMenuItem[]{ new JMenuItem("Configure Display"),
	   		                                new JMenuItem("Reset Display") 
	                                  		};
	   	JMenu subMenu = new JMenu("Set Display Mode" );

    	JMenuItem[] subItem = new JMenuItem[]{ new JMenuItem("Drag Panel To Scale"),
	   		                                   new JMenuItem("Drag Panel To Translate"),
	   		                                   new JMenuItem("Drag Panel To Rotate"),
	                                  		};
	   	for( int i=0;i<item.length;i++ ){
	    	// The item name is the action id read by panelAction: 0 opens the configuration
	    	// dialog, 1 resets the display.
	    	item[i].setName("" + i );
	       	item[i].addActionListener( new ActionListener(){
	   			                           public void actionPerformed(ActionEvent ev){ panelAction(ev); }
						                   });
		    popup.add(item[i]);
		    if( i == 0 )    popup.addSeparator();
	    	if( i == 1 ){
	      		popup.add(subMenu);
		    	for( int j=0;j<subItem.length;j++ ){
		    		subItem[j].setName("" + (j+2) );
		    		// The entry for the current mode is disabled. Item names 2 to 4 map to modes 1
		    		// to 3 in panelAction.
		    		subItem[j].setEnabled(j == grMode-1 ?false:true);
		    		subItem[j].addActionListener( new ActionListener(){
	   			                           public void actionPerformed(ActionEvent ev){ panelAction(ev); }
						                   });
				    subMenu.add(subItem[j]);
            	}
            }
        }
        popup.show( this, ev.getX(), ev.getY() );
        
    }

    /**
   	Action describing various menu items
    @param ev ActionEvent event
*/
public void panelAction( ActionEvent ev ){
	int id = Integer.parseInt(((JMenuItem)ev.getSource()).getName().trim());

    switch( id ){
    	case 0: configureDisplay(); break;
    	case 1: initGraphics(); break;
    	case 2: grMode = 1; break;
    	case 3: grMode = 2; break;
    	case 4: grMode = 3; break;
    	default: break;
    }
	repaint();    
}

    /**
   	Brings up the display settings dialog
*/
public void configureDisplay(){
    JDialog dialog = new JDialog();
	// This local action shadows the field. It routes the dialog's event through configure() to the
	// action given to the constructor.
	AbstractAction action = new AbstractAction(){
	   	public void actionPerformed( ActionEvent ev ){ configure(ev); }
	};
	dialog.getContentPane().add(new PetriNetConfigurePanel(pnDisplay,action));
    dialog.pack();
	dialog.setLocationRelativeTo(this);
	dialog.setVisible( true );
}    

    /**
    Passes the configure event on to the panel action
    @param ev ActionEvent event
*/
public void configure( ActionEvent ev ){
	    action.actionPerformed(ev);
}    
 
	/**
	Last x-coordinate of the mouse drag on the panel
	*/
private transient int lastX = -1;
	/**
	Last y-coordinate of the mouse drag on the panel
	*/
private transient int lastY = -1;
	/**
	Drag mode, scale, translate, or rotate
    1 scale
    2 translate
    3 rotate
	*/
private transient int grMode = 1; 
	/**
	Magnification in the x-direction
	*/
private transient double scaleX = 1;
	/**
	Magnification in the y-direction
	*/
private transient double scaleY = 1;
	/**
	Translation offset in the x-direction
	*/
private transient double translateX = 0;
	/**
	Translation offset in the y-direction
	*/
private transient double translateY = 0;
	/**
	Rotation angle in radians
	*/
private transient double rotate = 0;          
	/**
	Rotation angle center in the x-direction
	*/
private transient double rotateX = 0;          
	/**
	Rotation angle center in the y-direction
	*/
private transient double rotateY = 0;          
	/**
	Display view state of panel
	*/
private transient double view[] = new double[]{1,1,0,0,0,0,0};
	/**
	True once the rotation center has been set by the current drag
	*/
private transient boolean startDrag = false;
	
	/**
	Returns the entire view state of the display
	*/
	public double[] getView(){ return view; } 
	/**
	Sets the scale, translation and rotation of the display
	*/
	public void setView( double[] view ){
        scaleX = view[0];
        scaleY = view[1];
        translateX = view[2];
        translateY = view[3];
        rotate = view[4];
        rotateX = view[5];
        rotateY = view[6];        
	} 

	/**
	Scales, translates and rotates the display
	*/
private void transform( Graphics g ){
	((Graphics2D)g).scale(scaleX,scaleY);        
	((Graphics2D)g).translate(translateX,translateY);        
	((Graphics2D)g).rotate(rotate,rotateX,rotateY);        
}

	/**
	Scales the display to its original view state
	*/
private void initGraphics(){
        // Does nothing until a panel drag has captured the original layout.
        if( firDisplay == null )    return;
        // The original layout is restored and the panel rebuilt before the view is reset. The
        // rotation centre is left as it was.
        pnDisplay.copy(firDisplay);
		setupPanel();
        scaleY = 1.0;
        scaleX = 1.0;
		rotate = 0;        
		translateY = 0;        
		translateX = 0;        
}

   /**
   Dragging the panel scales, translates or rotates the display by fixed steps
   @param ev MouseEvent event
   */
   private void panelDragged( MouseEvent ev ){

   	int x = ev.getX();
    int y = ev.getY();

    // lastX and lastY start at -1, so the first drag event's direction is measured from that
    // value.
    double[] d = new double[]{ x-lastX, y-lastY };

    double sfX = .1;
    double sfY = .1;
    double tr = 40;

	// Each drag event moves by a fixed step, whatever the pointer distance. Scale changes by 0.1,
	// translation by 4 pixels, and rotation by 10 degrees.
	switch( grMode ){
		case 1:  // Scale
			if( d[0] > 0 )
            	scaleX += sfX;	
			else if( d[0] < 0 )
            	scaleX -= sfX;	
			if( d[1] > 0 )
            	scaleY += sfY;	
			else if( d[1] < 0 )
            	scaleY -= sfY;	
					// limit min. size
            scaleX = Math.max( scaleX, sfX );
            // Scale never drops below 0.1, which keeps the view from collapsing or flipping.
            scaleY = Math.max( scaleY, sfY );
			break;
		case 2:      //Translate 
			if( d[0] > 0 )
            	translateX += tr*sfX;	
			else if( d[0] < 0 )
            	translateX -= tr*sfX;	
			if( d[1] > 0 )
            	translateY += tr*sfY;	
			else if( d[1] < 0 )
            	translateY -= tr*sfY;	
			break;
		case 3:      //Rotate
			if( d[0] > 0 || d[1] > 0 )
	       		rotate += Math.PI/18;	
			else if( d[0] < 0 || d[1] < 0 )
	       		rotate -= Math.PI/18;	
			// The rotation centre is fixed at the first drag point and kept until the mouse is
			// released.
			if( startDrag == false )
	       		rotateX = x;	
			if( startDrag == false )
	       		rotateY = y;	
			startDrag = true;
			break;
		}
        lastX = x;
        lastY = y;

		// Order of the view array: scaleX, scaleY, translateX, translateY, rotate, rotateX,
		// rotateY. setView reads the same order.
		view[0] = scaleX;	
		view[1] = scaleY;
		view[2] = translateX;
		view[3] = translateY;
		view[4] = rotate;
		view[5] = rotateX;
		view[6] = rotateY;
		
       	updateDisplay(false);
	    repaint();	    
   }

   /**
   Ends the panel drag and applies the view to the display
   @param ev MouseEvent event
   */
   public void panelReleased( MouseEvent ev ){
	 startDrag = false;
	 updateDisplay(true);
	 repaint(); 
   }

	/**
	Flag used to qualify if the original display copy has still to be taken
	*/
	private transient boolean isFirstDsp = true; 				  
	/**
	Local scale copy for return to original state
	*/
	private transient PetriNetDisplay firDisplay = null;
	/**
	Incremental view state of display
	*/
	private transient PetriNetDisplay incDisplay = null;

	/**
	Updates the display
	*/
private void updateDisplay(boolean conf){
	// The first call keeps a copy of the untouched layout for "Reset Display". That copy is never
	// replaced afterwards.
	if( isFirstDsp ){
			isFirstDsp = false;
        	firDisplay = new PetriNetDisplay();
        	firDisplay.copy(pnDisplay);
    }
    // The snapshot is taken once per drag, at its first step. Every later step scales from this
    // snapshot, not from the previous step's values.
    if( conf == false && incDisplay == null ){
        	incDisplay = new PetriNetDisplay();
        	incDisplay.copy(pnDisplay);
    }
    // A release without a drag finds no snapshot and returns here, so an ordinary click on the
    // panel leaves the layout untouched.
    if( conf == true && incDisplay == null )     return;

    double sx = scaleX;	
    double sy = scaleY;
    double tx = translateX;	
    double ty = translateY;

	// On release the scale and translation are written into the stored pixel values, starting from
	// the snapshot taken at the first drag step. Example: x 100, scaleX 1.5, translateX 8 gives
	// 158. Rotation is not written into the pixels and stays applied when painting.
	for( int i=0;conf == true && i<pnDisplay.getNtransitions();i++ ){ 
		int x = (int)( sx*incDisplay.getTransitionDisplay(i).getXpixel() );
		int y = (int)( sy*incDisplay.getTransitionDisplay(i).getYpixel() );
		int w = (int)( sx*incDisplay.getTransitionDisplay(i).getWidth() );
		int h = (int)( sy*incDisplay.getTransitionDisplay(i).getHeight() );
		pnDisplay.getTransitionDisplay(i).setXpixel(x+(int)tx);
		pnDisplay.getTransitionDisplay(i).setYpixel(y+(int)ty);
		pnDisplay.getTransitionDisplay(i).setWidth(w);
		pnDisplay.getTransitionDisplay(i).setHeight(h);
	}
	for( int i=0;conf == true && i<pnDisplay.getNplaces();i++ ){ 
		int x = (int)( sx*incDisplay.getPlaceDisplay(i).getXpixel() );
		int y = (int)( sy*incDisplay.getPlaceDisplay(i).getYpixel() );
		int w = (int)( sx*incDisplay.getPlaceDisplay(i).getWidth() );
		int h = (int)( sy*incDisplay.getPlaceDisplay(i).getHeight() );
		pnDisplay.getPlaceDisplay(i).setXpixel(x+(int)tx);
		pnDisplay.getPlaceDisplay(i).setYpixel(y+(int)ty);
		pnDisplay.getPlaceDisplay(i).setWidth(w);
		pnDisplay.getPlaceDisplay(i).setHeight(h);
	}
     
    // After the new pixels are stored, the panel is rebuilt and scale and translation return to
    // identity, so the view is not applied a second time when painting.
    if( conf == true ){
       incDisplay.delete();
       incDisplay = null;
	   setupPanel();
       scaleY = 1.0;
       scaleX = 1.0;
	   translateY = 0;        
	   translateX = 0;        
       repaint();
    }
}

//========================	PetriNet Interface Methods/Procedures =======================

	/**
	Procedure executed by job interface upon transition entrance
	@param to Transition Number that is being entered
	@param place Place Number
	@param state New transition state
	@param date Local date
	*/
	public void fsmEntered( int to, int place, int state, Date date ){
    	// The state is recorded even when no dialog is open, so a popup opened later starts from
    	// the latest state.
    	currentState[to] = state;
	    // The start notice is shown when the last transition is entered and its dialog has never
	    // been opened.
	    if( panel[to] == null && to == pnDisplay.getNtransitions()-1 )
    		JOptionPane.showMessageDialog( this, "PetriNet Start Detected At "+date );

    	// Events for a transition whose dialog was never opened or is hidden are dropped after the
    	// state is recorded.
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
		panel[to].fsmEntered(place,state,date);
	}

	/**
	Procedure executed by dispostion job interface upon transition
	@param to TranitionNumber that is being transitioned
	@param state State before the transition
	@param action Action/Code  applied to the transtions
	@param ntol New state after the transition
	@param date Local date starting transition 
	*/
	public void fsmTransition( int to, int state, int action, int ntol, Date date ){
    	currentState[to] = ntol;
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
		panel[to].fsmTransition(state,action,ntol,date);
	}

	/**
	Procedure executed by job interface upon an action during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param date Local date starting transition
	*/
	public void fsmAction( int to, int place, int state, int action, Date date ){
    	currentState[to] = state;
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
		panel[to].fsmAction(place,state,action,date);
	}

   		//job area for PetriNet transition demo
	private transient JTextArea area = null;
	private transient JTextPane tPane = null;
	private transient int lastDemoLine = -1;
	private transient int jobStartedBy = 0;
	private transient boolean isFocused = false;
	private transient PnParseDialog parseDialog = null;

	public void setJobStarted( int number ){ jobStartedBy = number; }
	
	/**
	Shows the PetriNet text display when the job was started in demo mode (5)
	@param info Demo event information
	*/
	public void fsmDemoMode( int[] info ){
		
    	// Demo text is shown only for jobs started with number 5, and not while the text area has
    	// focus.
    	if( isFocused == true || jobStartedBy != 5 )	return;    
    	try{
       		// The text dialog is created once. areaClosing clears the area, so the next demo event
       		// creates it again.
       		if( area == null ){   
                area = new JTextArea(PnParseDialog.getDisplay(pnEmulator));
                area.setEditable(false);
                area.addFocusListener( new FocusListener(){
					public void focusGained(FocusEvent ev){ gained(ev); }
					public void focusLost(FocusEvent ev){ lost(ev); }
                	});    
	       		JScrollPane scroll = new JScrollPane(area);
	       		JDialog dialog = new JDialog();
                
	       		scroll.setPreferredSize(new Dimension(Math.max(width,200),
	               		                              Math.max(height,200)));
	       		dialog.addWindowListener(new WindowAdapter(){
	               	        public void windowClosing(WindowEvent ev){ areaClosing(ev); }
	                });    
	       		dialog.getContentPane().add(scroll);
	       		dialog.setTitle(pnEmulator.getName());
	       		dialog.setLocationRelativeTo(this);
	       		dialog.pack();
	       		dialog.setVisible(true);        
               }
       		String[] line = null;
       		switch( info[0]-1 ){
            	case 1:
                                     line = new String[]{"<STATE "+info[2]+">"};
                                     break;
            	case 3:
                                     line = new String[]{"<STATE "+info[3]+">"};
                                     break;
           		case 14:
                                     line = new String[]{"<STATE "+info[2]+">", "<ACTION "+info[3]+">"};
                                     break;
           		default:
                                     break;
       		}                                 

    	}
    	catch(Exception ie ){ ie.printStackTrace(); }        
	}
	
	public void gained( FocusEvent ev ){ isFocused = true; }
	public void lost( FocusEvent ev ){ isFocused = false; }
   	public void areaClosing( WindowEvent ev ) { area = null; }
    
	private transient boolean isHidden = false;

	/**
	Procedure executed by job interface upon messages during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this message 
	@param action Action/Code number being applied to the transition 
	@param code Message/output Code number
	@param count Number of messages still to process
	@param date Local date during output
	@param prm Parameter array by code number
	*/
	public void fsmOutput( int to, int place, int state, int action, int code, int count, 
	                       Date date, double[] prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;

		panel[to].fsmOutput(place,state,action,code,count,date,prm);
	}		

	/**
	Procedure executed by job interface upon messages during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this message 
	@param action Action/Code number being applied to the transition 
	@param code Message/output Code number
	@param count Number of messages still to process
	@param date Local date during output
	@param index Parameter array start index
	@param prm Parameter value
	*/
	
	public void fsmOutput( int to, int place, int state, int action, int code, int count, 
	                       Date date, int index, double prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;

		panel[to].fsmOutput(place,state,action,code,count,date,index,prm);
	}		
    
	/**
	Procedure executed by job interface upon settings during the transition, ignored here
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this message 
	@param action Action/Code number being applied to the transition 
	@param code Message/output Code number
	@param count Number of messages still to process
	@param date Local date during output
	@param prm Parameter array by code number
	*/
	public void fsmSetting( int to, int place, int state, int action, int code, int count, 
	                        Date date, double[] prm ){
	}		

	/**
	Procedure executed by job interface upon settings during the transition, ignored here
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this message 
	@param action Action/Code number being applied to the transition 
	@param code Message/output Code number
	@param count Number of messages still to process
	@param date Local date during output
	@param index Parameter array start code number
	@param prm Parameter value
	*/
	public void fsmSetting( int to, int place, int state, int action, int code, int count, 
	                        Date date, int index, double prm ){
	}		

	/**
	Procedure executed by job interface upon exiting the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State being exited
	@param date Local date starting transition end
	*/
	public void fsmExited( int to, int place, int state, Date date ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
		panel[to].fsmExited(place,state,date);
	}

	/**
	Procedure executed by job interface upon an error during the transitions
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param code Error Code number
	@param date Local date starting transition end
	@param errId Error identification number
	*/
	public void fsmError( int to, int place, int state, int action, int code, Date date, int errId ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
		panel[to].fsmError(place,state,action,code,date,errId);
	}

	/**
	Procedure executed by job interface upon printing during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param code Print Code number
	@param date Date local
	@param prm Double parameter array by parameter code
	*/
	public void fsmPrint( int to, int place, int state, int action, int code, 
		                  Date date, double[] prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;

		panel[to].fsmPrint(place,state,action,code,date,prm);
	}

	/**
	Procedure executed by job interface upon printing during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param code Print parameter Code number
	@param date Date local
	@param index Start print text index
	@param prm Double print text value
	*/
	public void fsmPrint( int to, int place, int state, int action, int code, 
		                  Date date, int index, double prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;

		panel[to].fsmPrint(place,state,action,code,date,index,prm);
	}

	/**
	Procedure executed by job interface upon statistics during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param code Statistics Code number
	@param date Date local
	@param prm Double statistics array by parameter code
	*/
	public void fsmStatistics( int to, int place, int state, int action, int code, 
	                           Date date, double[] prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;

		// A ten-element info array. The fixed first value and the zero padding are passed to the
		// FSM panel as they are.
		double[] info = new double[]{ 7, (double)place, (double)state, (double)action, (double)code,  
		                              0, 0, 0, 0, 0 };
		panel[to].fsmStatistics(info,date,prm);
	}

	/**
	Procedure executed by job interface upon statistics during the transition
	@param to TranitionNumber that is being transitioned
	@param place Place number
	@param state State during this action 
	@param action Action/Code number being applied to the transition 
	@param code Statistics Code number
	@param date Date local
	@param index Start statistics index
	@param prm Double statistics value
	*/
	public void fsmStatistics( int to, int place, int state, int action, int code,
	                           Date date, int index, double prm ){
    	if( panel[to] == null || panel[to].isVisible() == false )	return;
        
		panel[to].fsmStatistics(place,state,action,code,date,index,prm);
	}


        /**
        Procedure that shows and animates the connection used by an external message
        @param to Fsm to be transitioned
        @param place Place number
        @param state State during this action 
        @param action Action/Code number being applied to the transition 
        @param code Error Code number
        @param type Message type
        @param from Message sent from
        @param tol Message sent to
        @param date Date local
        @param prm External value that is applied to the transition color
*/
public void fsmExternal( int to, int place, int state, int action, int code, int type, int from, int tol, Date date, double[] prm ){

        	//...........Show if not an invalid Petri net element" 

        showTransition( type, from, tol );
        
        // The connection is added before the animation starts, so the moving dot follows a
        // connection that is already present.
        if( pnDisplay.isAnimated() == true ){
	    	Color color = pnDisplay.getColor(type,from,tol, prm );
	    	new Animation(  this, type, from, tol, pnDisplay.getDelay(), color ).start();
	    }
}

private void showTransition( int type, int from, int tol ){
		if( isTransitionFound( type, from, tol ) == true )    return;
		
		addTransition( type, from, tol );
}


   /**
   Find a connection in the connection index array, or report an invalid one as found
   @param type Connection type, 1 if from a transition
   @param from Source number
   @param to Target number
   */
	private boolean isTransitionFound( int type, int from, int to ){
        boolean isTran = ( type == 1 ? true : false);
        // Some indexes beyond the display counts are reported as found. showTransition then adds
        // no connection for them.
        boolean isFound = isTran == true && ( from >= pnDisplay.getNtransitions() || 
	                    ( to >= pnDisplay.getNplaces()) ) ||
	                    !isTran && ( from >= pnDisplay.getNplaces() || 
	                    ( to >= pnDisplay.getNtransitions() ));
	    // In both directions the key is the transition index. A transition-to-place entry is
	    // matched by its place number, and a place-to-transition entry by its source place number.
	    int key = isTran ? from : to;

		for( int i=0;isFound == false && toFrom[key] != null && i<toFrom[key].length;i++ ){
            isFound = isFound || isTran && 
                      toFrom[key][i][0] == 1 
                      && toFrom[key][i][1] == to
                      || !isTran && toFrom[key][i][0] == 0 && 
                      toFrom[key][i][1] == from;
		}
        return isFound; 
	}

   /**
   Add a connection to the connection index array
   @param type Connection type, 1 if from a transition
   @param from Source number
   @param to Target number
   */
	private void addTransition( int type, int from, int to ){
		
        boolean isTran = ( type == 1 ? true : false);
	    // The connection is stored under the transition index as {type, other end}. The row grows
	    // by one element per call. Example: 2 entries become 3, and the new entry goes last.
	    int key = isTran ? from : to;
	    int index = isTran ? to : from;
        int[] d = new int[]{ type, index };
	    int[][] save = toFrom[key];
	    int len = save == null ? 0 : save.length;
	    toFrom[key] = new int[len+1][2];
	    for( int i=0;i<len;i++ ){
	       	toFrom[key][i] = save[i];
	    }    
	    toFrom[key][len] = d;
	    repaint();
	}

	/**
	 * A thread that moves a dot along one connection. Each step goes through the synchronized
	 * animateTransition, so steps from concurrent animations do not interleave.
	 */
	public class Animation extends Thread implements Serializable {
    	private transient PetriNetTransitionPanel panel = null;
		private transient int type = 0;
		private transient int from = 0;
		private transient int tol = 0;
		private transient int delay = 0;
		private transient Color color = null;

		public Animation( PetriNetTransitionPanel p, int type, int from, int tol, int delay, Color color ){
			panel = p;
			this.type = type;
			this.from = from;
			this.tol = tol; 
			this.delay = delay; 
			this.color = color; 
		}

		public void run(){
			int x = -1;
			int y = -1;
			// 100 steps with inc from 0 to 0.99. Each step sleeps delay/100 ms. Example: a delay
			// of 2000 gives 20 ms per step. With integer division, a delay under 100 gives no
			// pause.
			int nm = 100;
			for( int i=0;i<nm;i++ ){
				boolean tran = type == 1 ? true : false;
				int[] xy = panel.animateTransition( tran, from, tol, x, y, (1.0/nm)*i, color );
				x =xy[0];
				y = xy[1];
				try{ Thread.sleep(delay/nm); } catch(Exception e){}
	       		panel.repaint();	    				      		    	    	
			}
           	panel.repaint();	    				      		    	    	
        }
	}

//========================	Class Drawn =================================

/**
This is the graphic component of this panel.
 */
public class Drawn extends JComponent implements java.io.Serializable {

//=================================	Class Data Areas ========================

		private transient int type = 0;
		/**
	    TransitionDisplay state pixel information
	    */
		private transient PetriNetDisplay.TransitionDisplay transition;
		/**
	    PlaceDisplay state pixel information
	    */
		private transient PetriNetDisplay.PlaceDisplay place;

//=================================	Class Methods  =======================

    /**
    Drawn default constructor
*/
    public Drawn(){}
    
    /**
    Drawn constructor
    @param name Name describing if component is transition or connector
    @param transition TransitionDisplay state pixel information
*/
    public Drawn( String name, PetriNetDisplay.TransitionDisplay transition ){
       	// Type 1 is a transition and type 2 a place. All position and size calls read and write
       	// the shared display entry, so moves and resizes persist in pnDisplay.
       	type = 1;
       	this.transition = transition;
       	setPosition(transition.getXpixel(),transition.getYpixel());
        setStateSize(transition.getWidth(),transition.getHeight());
        setToolTipText(name);
    }

    /**
    Drawn constructor
    @param name Name describing if component is transition or connector
    @param place PlaceDisplay state pixel information
*/
    public Drawn( String name, PetriNetDisplay.PlaceDisplay place ){
       	type = 2;
       this.place = place;
       setPosition(place.getXpixel(),place.getYpixel());
        setStateSize(place.getWidth(),place.getHeight());
        setToolTipText(name);
    }
    
    /**
    Override the JComponent paintComponent procedure
    @param g Graphics pain brush
*/
    public void paintComponent( Graphics g ){ 
        super.paintComponent(g);
    }

    /**
    Draw the component filled
    @param g Graphics pain brush
*/
    public void draw( Graphics g ){
		draw(true,g,getXp(),getYp(),getW(),getH());	    
    }

    public void draw( Graphics g, int w, int h ){
		draw(false,g,getXp(),getYp(),w,h);	    
    }

    private void draw( boolean perm, Graphics g, int x, int y ){
		draw(false,g,x,y,getW(),getH());	    
    }

    /**
     * A permanent draw fills the element, white for transitions and cyan for places, and outlines
     * it in black. Otherwise only a black or light grey outline is drawn as a drag preview.
     */
    private void draw( boolean perm, Graphics g, int x, int y, int w, int h ){
	   	((Graphics2D)g).setColor( perm ? ( type == 1 ? Color.white : Color.cyan ) :
	   	                                ( type == 1 ? Color.black : Color.lightGray ));
		if( perm ){
			((Graphics2D)g).fill3DRect(x,y,w+1,h+1,true);
			((Graphics2D)g).setColor(Color.black);
			((Graphics2D)g).draw3DRect(x,y,w+1,h+1,true);
		}    
		else
		((Graphics2D)g).draw3DRect(x,y,w+1,h+1,false);
    }

    
   /**
   Set the width and height of the component
   @param w Width of evenly spaced rectangle/oval
   @param h Height of evenly spaced rectangle/oval
   */
   public void setStateSize( int w, int h ){
       switch( type ){
	       case 1: 
			    transition.setWidth(w); 
				transition.setHeight(h); 
			    break;
	       case 2:  
			    place.setWidth(w); 
				place.setHeight(h); 
			    break;
       }
       setPreferredSize(getDimension());
	   setSize(getDimension());
   }

   /**
   Set the width and height of the component
   @param w Width of evenly spaced rectangle/oval
   @param h Height of evenly spaced rectangle/oval
   */
   public void fitStateSize( int w, int h ){
       switch( type ){
	       case 1: 
			    transition.setWidth(w); 
				transition.setHeight(h); 
			    break;
	       case 2:  
			    place.setWidth(w); 
				place.setHeight(h); 
			    break;
       }
       setPreferredSize(getDimension());
	   setSize(getDimension());
   }
   
    /**
   	Get the current x and y coordinate position
*/
    public Point getPosition(){
        return new Point(getXp(),getYp());
    }
    

   /**
   Set the x and y coordinate position of the state component
   @param x X position
   @param y Y position
   */
   public void setPosition( int x, int y ){
       switch( type ){
	       case 1:  
				transition.setXpixel(x); 
				transition.setYpixel(y); 
			    break;
	       case 2:  
				place.setXpixel(x); 
				place.setYpixel(y); 
			    break;
       }
       // Both the stored pixels and the component location are updated, so the mouse hit area
       // follows the drawn position.
       setLocation(x,y);
   }

   /**
   Get the width and height of the state component
   @return Width and height of evenly spaced rectangle/oval
   */
   public Dimension getDimension(){
       return type == 1 ? new Dimension(transition.getWidth(),transition.getHeight()) : 
                          new Dimension(place.getWidth(),place.getHeight()) ;
   }
   
    private int getXp(){
	    return type == 1 ? transition.getXpixel() : place.getXpixel();
    }
    private int getYp(){
	    return type == 1 ? transition.getYpixel() : place.getYpixel();
    }
     private int getW(){
	    return type == 1 ? transition.getWidth() : place.getWidth();
   }
    private int getH(){
	    return type == 1 ? transition.getHeight() : place.getHeight();
    }
}
}
