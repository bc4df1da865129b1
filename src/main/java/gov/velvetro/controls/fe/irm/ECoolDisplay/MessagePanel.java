/*
 * Draws a transparent, layout-free panel of small buttons, one per entry of a location-to-name
 * table, each placed at pixel coordinates derived from its location code. setToolTips must run
 * first, because it builds the button array that locateButtons, clearButtons and showAlarm walk.
 * Clicking a button hands its location to the owning frame's dialog. showAlarm turns the first
 * button whose name matches a coordinate red, labels it and plays a sound, and a right-click menu
 * resets every button.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.BevelBorder;

public class MessagePanel extends JPanel
{
    

    private static final long serialVersionUID = 1L;
    ECoolDisplayFrame frame;
	
	public MessagePanel()
	{
		init();
	}
	void 	init()
	{
		this.setOpaque( false );
		// Null layout, so each button keeps the exact bounds computed from getPoint.
		this.setLayout(null);
	
		this.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent me )
			{
				// Only the right (third) mouse button opens the menu, and a fresh popup is built
				// on every such click.
				if( me.getButton() == MouseEvent.BUTTON3 )
				{
					JPopupMenu	popMenu = new JPopupMenu();
					JMenuItem	menuItem = new JMenuItem("Clear Buttons");
					menuItem.addActionListener( new ActionListener() {
						public void actionPerformed( ActionEvent ae )
						{
							clearButtons();
							popMenu.setVisible(false);
						}});

					popMenu.add( menuItem );
					popMenu.setLocation( me.getPoint() );
					popMenu.setVisible(true);
				}
			}
		});
	}
	public void setToolTips( ECoolDisplayFrame frame, Hashtable<String,String> tt )
	{
		this.frame = frame;
		Object[] keys = tt.keySet().toArray();
		// Button order follows the table's key order, which Hashtable leaves unspecified.
		button = new MessageButton[keys.length];
		for( int cntr=0;cntr<keys.length;cntr++ )
		{
			String key = (String)keys[cntr];
			Point	loc = this.getPoint(key);
			button[cntr] = new MessageButton();
			// Each button is 55 by 20 pixels while getPoint spaces letter columns 40 apart, so
			// buttons in neighbouring columns overlap horizontally.
			button[cntr].setBounds( loc.x,loc.y,55,20);
			button[cntr].setBorder(null);
			button[cntr].setBackground(Color.black);
			button[cntr].setOpaque(false);
			button[cntr].setLocation(key);
			// The table value becomes the name that showAlarm searches and the tooltip shows; the
			// key is kept as the location sent to the frame on click.
			button[cntr].setName(tt.get(key));
			button[cntr].setToolTipText(button[cntr].getName(), cntr);
			button[cntr].addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent ae )
				{
					MessageButton mb = (MessageButton)ae.getSource();
					mb.setOpaque(false);
					getPosition(mb.getString());

					mb.setText("");
					mb.setOpaque(false);
				}
			});

			this.add( button[cntr] );
		}
	}
	void	frameRepaint()
	{
		frame.repaint();
	}
	void	locateButtons()
	{
		for( int cntr=0;cntr<button.length;cntr++ )
		{
			button[cntr].setBorder(new BevelBorder(BevelBorder.RAISED));
			
		}
	}
	void	clearButtons()
	{
		for( int cntr=0;cntr<button.length;cntr++ )
		{
			button[cntr].setText("");
			button[cntr].setBorder(null);
			button[cntr].setOpaque(false);
			
		}
	}
	/**
	 * Maps a code of capital letters then digits to pixels, 40 per letter column and 20 per
	 * numbered row. "E5" gives (160,100) and "B12" gives (40,240). With two letters, as in "AB12",
	 * the first counts 26 columns per step past '@', giving (1040+40, 240) = (1080,240). A
	 * three-character code whose second character is a letter sets only x, and any other length
	 * yields (0,0).
	 */
	public Point getPoint( String location)
	{
		int	x=0;
		int	y=0;
		byte[] loc = location.getBytes();
		switch( loc.length )
		{
		case 2://E5
			x = (loc[0]-65)*40;
			y = (loc[1]-48)*20;
		break;
		case 3:
			if( loc[1] > 64 )
				x = (loc[0]-65)*40;
			else
			{
				x = (loc[0]-65)*40;
				y = ((loc[1]-48)*10+(loc[2]-48))*20;
			}
		break;
		case 4:
			x = ((loc[0]-64)*40*26)+((loc[1]-65)*40);
			y = ((loc[2]-48)*10+(loc[3]-48))*20;
		
		break;
		default:
		
		}
		return new Point(x,y);
	}
	public void getPosition( String location )
	{
		frame.showDialog(location);
	}
	public void	showAlarm( String coord,String first, String val )
	{
		frame.publish(
			new String(coord+" first = "+first +" new = "+val));
		// A trailing 'V' is dropped only for matching, so "E5V" lights a button whose name
		// contains "E5" while the label still reads "E5V".
		byte[] loc = coord.getBytes();
		String cmp = "";
		if( loc[coord.length()-1] == 'V' )
			cmp=coord.substring(0,coord.length()-1);
		else
			cmp=coord;
		
		for( int cntr=0;cntr<button.length;cntr++ )
		{
			// Substring match; the break below stops at the first hit, so at most one button is
			// lit per call.
			if( button[cntr].getName().indexOf(cmp) != -1 )
			{
				button[cntr].setOpaque(true);
				button[cntr].setBackground(Color.red);
				button[cntr].setForeground(Color.white);
				button[cntr].setText(coord);
				try
				{
					// The clip is fetched from a fixed URL on every alarm; any failure is printed
					// and the button stays highlighted.
					URL base=new URL("http://sounds.example/Integrated_Eng/sounds/zumm.au");
					if (base !=null)
					Applet.newAudioClip(base).play();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				break;
			}
		}		
	}
	
	
	
	MessageButton[] button;
	public class MessageButton extends JButton
	{
	
		
	
		private static final long serialVersionUID = 1L;
		public void setLocation( String location)
		{
			loc = location;
		}
		public void setName( String n )
		{
			name = n;
		}
		public String getName( )
		{
			return name;
		}
		public String getString()
		{
			return loc;
		}
		public MessageButton()
		{
		
		}
		public void	setToolTipText( String description,int index)
		{
			setToolTipText(new String(
			"Click to Display Values "+description));
		}
		String	loc;
		String	name;
	}
	
	
}
