/*
 * Pairs two PreDet digit panels under a title, one for an ON time and one for an OFF time, inside
 * a raised bevel border. Callers push times in through setOn and setOff. One listener given to
 * addActionListener hears changes from either panel. setTitle labels the panel and names the two
 * PreDet components with -ON and -OFF suffixes.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class
OnOffControl extends JPanel
{
private static final long serialVersionUID = 1L;
  JLabel       titleLabel = new JLabel();
  public PreDet onPreDet  = new PreDet();
  public PreDet offPreDet = new PreDet();
  int          deviceIndex;


  public
  OnOffControl( int devIndex )
  {
    this.deviceIndex = devIndex;
    init();
  }


  void
  init()
  {
    setBorder( new BevelBorder( BevelBorder.RAISED ) );

    titleLabel.setFont( new Font( "CourierNew", Font.BOLD, 18 ) );
    titleLabel.setForeground( Color.black );

    JLabel onLabel = new JLabel( "ON" );
    onLabel.setForeground( Color.white );
    onLabel.setAlignmentX( JLabel.RIGHT_ALIGNMENT );
    onLabel.setFont( new Font( "CourierNew", Font.BOLD, 14 ) );

    JLabel offLabel = new JLabel( "OFF" );
    offLabel.setFont( new Font( "CourierNew", Font.BOLD, 14 ) );
    offLabel.setForeground( Color.white );
    offLabel.setAlignmentX( JLabel.RIGHT_ALIGNMENT );

    // Three rows: the title spans the full width, then the ON and the OFF label each sit to the
    // left of their own PreDet.
    this.setLayout( new GridBagLayout() );
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.ipadx = 10;
    gbc.gridwidth = GridBagConstraints.REMAINDER; this.add( titleLabel, gbc );
    gbc.gridwidth = GridBagConstraints.RELATIVE;  this.add( onLabel, gbc );
    gbc.gridwidth = GridBagConstraints.REMAINDER; this.add( onPreDet, gbc );
    gbc.gridwidth = GridBagConstraints.RELATIVE;  this.add( offLabel, gbc );
    this.add( offPreDet, gbc );
  }


  public void
   setOn( double onTime )
{
       // The double is narrowed to float before PreDet formats it to one decimal place.
       onPreDet.setTime( (float)onTime );
}


  public void
  setOff( double offTime )
{
    offPreDet.setTime( (float)offTime );
}


  public void
   addActionListener( ActionListener l )
{
  // PreDet keeps only one listener, so a later call replaces the listener on both panels.
  onPreDet.addActionListener( l );
  offPreDet.addActionListener( l );
}


 public void
  setTitle( String title )
{
  titleLabel.setText( title );
  onPreDet.setName( title + "-ON" );
  offPreDet.setName( title + "-OFF" );
}


}
