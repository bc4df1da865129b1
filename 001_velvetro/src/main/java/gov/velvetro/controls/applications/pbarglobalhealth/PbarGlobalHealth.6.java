package gov.velvetro.controls.applications.pbarglobalhealth;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Frame whose five panels each carry a small link area that turns gray while the pointer is over
 * it. A click on that area either opens an options popup in the layered pane or posts an
 * information message.
 */
public final class PbarGlobalHealth 
       extends JControlsFrame 
       implements   ReadingCallback,
                    MouseListener,
                    ActionListener,
                    MouseMotionListener,
                    DataEventObserver
{
    /*
    **********************
    * PRIVATE DATA BEGIN *
    **********************
    */

    /** 
     * The layeredPane is used to allow the comboBox lists to dynamically appear/disappear
     */
    private JLayeredPane    layeredPane = null;

    /**
     *  Panels using mouse listeners
     */
    private JPanel          m_tor109Panel;
    private JPanel          d_tgtchkPanel;
    private JPanel          a_prdctnPanel;
    private JPanel          a_emt3hnPanel;
    private JPanel          a_emt3vnPanel;

    /**
     *  Text fields in the panels using mouse listeners
     */
    private JTextField      m_tor109TextField;
    private JTextField      d_tgtchkTextField;
    private JTextField      a_prdctnTextField;
    private JTextField      a_emt3hnTextField;
    private JTextField      a_emt3vnTextField;

    /**
     *  Gray color for highlighting
     */
    private Color myGrayColor = new Color(230, 230, 230);

    /**
     *  ComboBox for m_tor109
     */
    private JComboBox m_tor109ComboBox = null;

    /**
     *  ComboBox panel for m_tor109
     */
    private JPanel m_tor109ComboBoxPanel = null;

    /**
     *  ComboBox for d_tgtchk
     */
    private JComboBox d_tgtchkComboBox = null;

    /**
     *  ComboBox panel for d_tgtchk
     */
    private JPanel d_tgtchkComboBoxPanel = null;

    /*
     * ACTION METHODS BEGIN
     * --------------------
     */

        // Method for mouseClicked()
        public void mouseClicked( MouseEvent e )
        {
            // The five source checks are separate ifs rather than else-ifs, but each event has one
            // source, so at most one branch runs.
            if ( e.getSource() == m_tor109Panel )
            {
                // The point is relative to the source panel's top-left corner. The hit box is
                // therefore the same inside every panel, wherever the panel sits in the frame.
                Point point = e.getPoint();

                // "m_tor109" hyperlink flag is at (16, 11, 55, 10)
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // If the combo box panel is null, create a new one
                    if ( m_tor109ComboBoxPanel == null )
                    {
                        // Built only on the first click and kept afterwards, so a later click
                        // reuses it and keeps the last selection. The setBounds below is needed
                        // because a JLayeredPane places children only by their bounds. layeredPane
                        // must be set before this runs, since it starts null.
                        m_tor109ComboBoxPanel = new JPanel();
                        JLabel m_tor109ComboBoxLabel = new JLabel( "M:TR105B Options" );

                        // Add combo box of options
                        m_tor109ComboBox = new JComboBox( PbarGlobalHealthNames.getM_tor109LinkNames() );
                        // Requires a non-empty name list, since JComboBox rejects index 0 when it
                        // has no items. Selecting before the listener is added keeps this initial
                        // choice from reaching actionPerformed.
                        m_tor109ComboBox.setSelectedIndex(0);
                        m_tor109ComboBox.addActionListener( this );
                        m_tor109ComboBox.setBorder( BorderFactory.createRaisedBevelBorder() );
                        m_tor109ComboBox.setEnabled( true );

                        // Position the new panel
                        m_tor109ComboBoxPanel.setBounds( 650, 90, 170, 75 );

                        // Add to the combo box panel
                        m_tor109ComboBoxPanel.add( m_tor109ComboBoxLabel );
                        m_tor109ComboBoxPanel.add( m_tor109ComboBox );
                        m_tor109ComboBoxPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
                        m_tor109ComboBoxPanel.setVisible( true );

                        // Add the combo box panel to the layered pane
                        layeredPane.add( m_tor109ComboBoxPanel, new Integer( 2 ));
                    }
                    
                    // Combo box panel previously created so make visible and add to layered pane
                    else
                    {
                        m_tor109ComboBoxPanel.setVisible( true );
                        // Adding a component to the container it already belongs to moves it
                        // rather than duplicating it. This call only re-raises the panel to layer
                        // 2, above the default layer 0.
                        layeredPane.add( m_tor109ComboBoxPanel, new Integer( 2 ));
                    }

                    // Reset background color
                    m_tor109Panel.setBackground( Color.white );
                    // mouseExited does nothing, so without this reset the gray highlight would
                    // stay once the pointer moves on to the popup.
                    m_tor109TextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == d_tgtchkPanel )
            {
                Point point = e.getPoint();
                // Same hit box as the m_tor109 link: x from 16 to 70 and y from 11 to 21, both
                // ends included. It must match the box in mouseMoved, or a click could land where
                // no highlight was shown.
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // If the combo box panel is null, create a new one
                    if ( d_tgtchkComboBoxPanel == null )
                    {
                        // Built once like the m_tor109 popup, with its own fixed bounds at (400,
                        // 350). Its label and option list come from different sources, though.
                        d_tgtchkComboBoxPanel = new JPanel();
                        JLabel d_tgtchkComboBoxLabel = new JLabel( "D:TGTCHK Options" );

                        // Add combo box of options
                        d_tgtchkComboBox = new JComboBox( PbarGlobalHealthNames.getD_tgtchkLinkNames() );
                        d_tgtchkComboBox.setSelectedIndex(0);
                        d_tgtchkComboBox.addActionListener( this );
                        d_tgtchkComboBox.setBorder( BorderFactory.createRaisedBevelBorder() );
                        d_tgtchkComboBox.setEnabled( true );

                        // Position the new panel
                        d_tgtchkComboBoxPanel.setBounds( 400, 350, 170, 75 );

                        // Add to the combo box panel
                        d_tgtchkComboBoxPanel.add( d_tgtchkComboBoxLabel );
                        d_tgtchkComboBoxPanel.add( d_tgtchkComboBox );
                        d_tgtchkComboBoxPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
                        d_tgtchkComboBoxPanel.setVisible( true );

                        // Add the combo box panel to the layered pane
                        layeredPane.add( d_tgtchkComboBoxPanel, new Integer( 2 ));
                    }
                    
                    // Combo box panel previously created so make visible and add to layered pane
                    else
                    {
                        d_tgtchkComboBoxPanel.setVisible( true );
                        layeredPane.add( d_tgtchkComboBoxPanel, new Integer( 2 ));
                    }

                    // Reset background color
                    d_tgtchkPanel.setBackground( Color.white );
                    d_tgtchkTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_prdctnPanel )
            {
                Point point = e.getPoint();
                // For this link and the next two, a click only posts a message and opens no popup.
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_prdctnPanel.setBackground( Color.white );
                    a_prdctnTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_emt3hnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_emt3hnPanel.setBackground( Color.white );
                    a_emt3hnTextField.setBackground( Color.white );
                }
            }

            if ( e.getSource() == a_emt3vnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    postInformationMessage( "No URL to tuning guide available yet!" ); 

                    // Reset background color
                    a_emt3vnPanel.setBackground( Color.white );
                    a_emt3vnTextField.setBackground( Color.white );
                }
            }

        } // Method mouseClicked()
            
        // Method for mousePressed()
        public void mousePressed( MouseEvent e )
        {
        } // Method mousePressed()
            
        // Method for mouseReleased()
        public void mouseReleased( MouseEvent e )
        {
        } // Method mouseReleased()
        
        // Method for mouseEntered()
        public void mouseEntered( MouseEvent e )
        {
        } // Method mouseEntered()
        
        // Method for mouseExited()
        public void mouseExited( MouseEvent e )
        {
        } // Method mouseExited()
            
        // Method for mouseDragged()
        public void mouseDragged( MouseEvent e )
        {
        } // Method mouseDragged()
            
        // Method for mouseMoved()
        public void mouseMoved( MouseEvent e )
        {
            // Every move inside a listening panel sets its color again. Inside the hit box (x 16
            // to 70, y 11 to 21) it is gray (230, 230, 230), and anywhere else white. For example,
            // a move to (70, 21) grays the panel, and a move to (71, 21) clears it.
            if ( e.getSource() == m_tor109Panel )
            {
                Point point = e.getPoint();

                // "m_tor109" hyperlink flag is at (16, 11, 55, 10)
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    // The panel and its text field are both recolored so the highlight looks
                    // uniform. Only one of them would leave a white field inside a gray panel.
                    m_tor109Panel.setBackground( myGrayColor );
                    m_tor109TextField.setBackground( myGrayColor );
                }
                else
                {
                    // Moving out of the panel past its edge sends no mouseMoved, and mouseExited
                    // is empty. A highlight shown at the moment of leaving therefore stays until
                    // the pointer comes back or a click resets it.
                    m_tor109Panel.setBackground( Color.WHITE );
                    m_tor109TextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == d_tgtchkPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    d_tgtchkPanel.setBackground( myGrayColor );
                    d_tgtchkTextField.setBackground( myGrayColor );
                }
                else
                {
                    d_tgtchkPanel.setBackground( Color.WHITE );
                    d_tgtchkTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_prdctnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_prdctnPanel.setBackground( myGrayColor );
                    a_prdctnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_prdctnPanel.setBackground( Color.WHITE );
                    a_prdctnTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_emt3hnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_emt3hnPanel.setBackground( myGrayColor );
                    a_emt3hnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_emt3hnPanel.setBackground( Color.WHITE );
                    a_emt3hnTextField.setBackground( Color.WHITE );
                }
            }

            if ( e.getSource() == a_emt3vnPanel )
            {
                Point point = e.getPoint();
                if ( point.getX() >= 16 && point.getX() <= 70 &&
                     point.getY() >= 11 && point.getY() <= 21 )
                {
                    a_emt3vnPanel.setBackground( myGrayColor );
                    a_emt3vnTextField.setBackground( myGrayColor );
                }
                else
                {
                    a_emt3vnPanel.setBackground( Color.WHITE );
                    a_emt3vnTextField.setBackground( Color.WHITE );
                }
            }

        } // Method mouseMoved()
            
    /*
     * ACTION METHODS END
     * ------------------
     */
}
