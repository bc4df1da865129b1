/*
 * Builds an edit panel for one quadrupole with fields for its length, K1, magnet type, current
 * constant in K1 per amp and field constant in tesla per metre-amp. Each field edit or type choice
 * is written into the Quad at once, and then every field is reloaded from the Quad. The reload is
 * needed because the two constants are one stored value seen through the beam line momentum. Each
 * change also stamps the Quad with the current date.
 */
package gov.velvetro.controls.applications.beamline;

import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class    QuadEditPanel extends SpecificElementEditPanel{

	private static final long serialVersionUID = 1L;

	private Quad                    quad;
    private JFormattedTextField     lengthText;
    private JFormattedTextField     k1Text;
    private JFormattedTextField     curConstText;
    private JFormattedTextField     magFieldCurConstText;
    private JComboBox               magTypeCB;

    public  QuadEditPanel(Element element){

        super(element);
        // Any other element gets an empty panel with quad left null; no fields or listeners are
        // created in that case.
        if(!(element instanceof Quad)){
            return;
        }
        this.quad = (Quad) element;
        JFormattedTextFieldChange   jFormattedTextFieldChange = new JFormattedTextFieldChange();
        JComboBoxAction             jComboBoxAction = new JComboBoxAction();

        GridBagLayout           gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints      gbc = new GridBagConstraints();
        double                  defaultweightx = 0.5;
        double                  defaultweighty = 0.5;

        gbc.weightx = defaultweightx;
        gbc.weighty = defaultweighty;

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;

        int row = 0;
        WhiteJPanel tempPanel;
        JLabel      tempLabel;
        double      d;
        String      st;
        String      magt;
        String[]    sat;
        String[]    sa;

        // Row 0 holds length at column 0 and K1 at column 2; row 1 holds magnet type at column 0
        // and both constants at column 2.
        gbc.gridy = row;

        // Length

        gbc.gridx = 0;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel,gbc);
        tempLabel = new JLabel("Length(m): ");
        tempPanel.add(tempLabel);
        d = quad.getLength();
        // Three to six fraction digits and no grouping, so 1.5 shows as 1.500 and 1234.5 as
        // 1234.500, with the decimal sign of the default locale.
        lengthText = new JFormattedTextField(getFormat(3,6));
        lengthText.setValue(new Double(d));
        lengthText.setForeground(DARK_GREEN);
        // Listening on value reacts only once an edit is committed and changes the value, not on
        // each keystroke.
        lengthText.addPropertyChangeListener("value",jFormattedTextFieldChange);
        lengthText.setColumns(10);
        tempPanel.add(lengthText);
        this.add(tempPanel);

        // K1

        gbc.gridx = 2;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel,gbc);
        tempLabel = new JLabel("K1(m\u207b\u00b2): ");
        tempPanel.add(tempLabel);
        d = quad.getK1();
        k1Text = new JFormattedTextField(getFormat(3,6));
        k1Text.setValue(new Double(d));
        k1Text.setForeground(DARK_GREEN);
        k1Text.addPropertyChangeListener("value",jFormattedTextFieldChange);
        k1Text.setColumns(10);
        tempPanel.add(k1Text);
        this.add(tempPanel);

        ++row;
        gbc.gridy = row;
        // Magnet Type

        gbc.gridx = 0;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel,gbc);
        tempLabel = new JLabel("Magnet Type: ");
        tempPanel.add(tempLabel);

        sat = MagnetTypes.getQuadTypes();
        // A blank entry is put first so index 0 means no listed type; three quad types give a
        // four-item list.
        sa = new String[sat.length+1];
        sa[0] = "";
        for(int ii=1;ii<=sat.length;++ii) sa[ii] = sat[ii-1];
        magTypeCB = new JComboBox(sa);
        magTypeCB.setForeground(DARK_GREEN);
        magTypeCB.setBackground(Color.WHITE);
        // Editable, so a type not in the list can be typed in and is passed on as is.
        magTypeCB.setEditable(true);
        magt = quad.getMagnetType();
        int ll = magTypeCB.getItemCount();
        boolean match = false;
        for(int ii=0;ii<ll;++ii){
            st = (String) magTypeCB.getItemAt(ii);
            // Matching ignores case and selects the list's own spelling; a type that is not found
            // leaves the blank entry selected.
            if(magt.equalsIgnoreCase(st)){
                magTypeCB.setSelectedItem(st);
                match = true;
                break;
            }
        }
        if(!match) magTypeCB.setSelectedIndex(0);

        // The listener is added only after the initial selection, so setting up the panel does not
        // write a type or length back into the Quad.
        magTypeCB.addActionListener(jComboBoxAction);
        tempPanel.add(magTypeCB);
        this.add(tempPanel);

        gbc.gridx = 2;
        tempPanel = new WhiteJPanel();
        gbl.setConstraints(tempPanel,gbc);
        tempLabel = new JLabel("Current Constant: ");
        tempPanel.add(tempLabel);

        JPanel  tempPanel2 = new WhiteJPanel();
        tempPanel2.setBorder(BorderFactory.createLineBorder(Color.black));
        d = quad.getXferFn();
        curConstText = new JFormattedTextField(getFormat(3,6));
        curConstText.setValue(new Double(d));
        curConstText.setForeground(DARK_GREEN);
        curConstText.addPropertyChangeListener("value",jFormattedTextFieldChange);
        curConstText.setColumns(10);
        tempPanel2.add(curConstText);
        tempLabel = new JLabel("(K1/Amp)");
        tempPanel2.add(tempLabel);
        tempPanel.add(tempPanel2);

        tempPanel2 = new WhiteJPanel();
        tempPanel2.setBorder(BorderFactory.createLineBorder(Color.black));
        // Derived, not stored: Quad converts the transfer function using the beam line momentum,
        // so momentum 2 and transfer function 0.149895 show 1.0; with no beam line or zero
        // momentum it shows the transfer function itself.
        d = quad.getMagFieldConst();
        magFieldCurConstText = new JFormattedTextField(getFormat(3,6));
        magFieldCurConstText.setValue(new Double(d));
        magFieldCurConstText.setForeground(DARK_GREEN);
        magFieldCurConstText.addPropertyChangeListener("value",jFormattedTextFieldChange);
        magFieldCurConstText.setColumns(10);
        tempPanel2.add(magFieldCurConstText);
        tempLabel = new JLabel("(Tesla/m-Amp)");
        tempPanel2.add(tempLabel);
        tempPanel.add(tempPanel2);
        this.add(tempPanel);
    }

    /**
     * A new NumberFormat per call, so no formatter is shared between text fields.
     */
    private  NumberFormat    getFormat(int minFraction, int maxFraction){

        NumberFormat    f;

        f = NumberFormat.getNumberInstance();
        f.setMinimumFractionDigits(minFraction);
        f.setMaximumFractionDigits(maxFraction);
        f.setGroupingUsed(false);
        return f;
    }
    @Override
	public Dimension   getSize(){
        return new Dimension(500,200);
    }
    public class    JFormattedTextFieldChange implements PropertyChangeListener{
        @Override
		public void propertyChange(PropertyChangeEvent evt) {
            if(quad == null) return;
            Object source = evt.getSource();
            Number  n;
            double  d;

            if(source == lengthText){
                // Cast to Number, not Double, since the formatter may parse a whole number as a
                // Long.
                n = (Number)  lengthText.getValue();
                d = n.doubleValue();
                quad.setLength(d);
                // Storing it back as a Double keeps the field's value type the same as at
                // construction.
                lengthText.setValue(new Double(d));

            } else if(source == k1Text){
                n = (Number)  k1Text.getValue();
                d = n.doubleValue();
                quad.setK1(d);
                k1Text.setValue(new Double(d));

            } else if(source == curConstText){
                n = (Number)  curConstText.getValue();
                d = n.doubleValue();
                quad.setXferFn(d);
                curConstText.setValue(new Double(d));

            } else if(source == magFieldCurConstText){
                n = (Number)  magFieldCurConstText.getValue();
                d = n.doubleValue();
                // Quad turns this into the transfer function by scaling with 0.29979 over the beam
                // line momentum, so the K1-per-amp field changes too.
                quad.setMagFieldConst(d);
                magFieldCurConstText.setValue(new Double(d));
            }

            // All four fields are reloaded because one edit can change another, as the two
            // constants do; setting a field to an equal value raises no further value event.
            d = quad.getLength();
            lengthText.setValue(new Double(d));

            d = quad.getK1();
            k1Text.setValue(new Double(d));

            d = quad.getXferFn();
            curConstText.setValue(new Double(d));

            d = quad.getMagFieldConst();
            magFieldCurConstText.setValue(new Double(d));

            quad.setDate(new Date());
        }
    }
    public class JComboBoxAction implements ActionListener{
        public JComboBoxAction(){
        }
        @Override
		public void actionPerformed(ActionEvent evt){
            Object source = evt.getSource();
            String  s;
            double  d;

            if(source == magTypeCB){
                // The selected item may be text typed into the editable box, or the blank first
                // entry.
                s = (String) magTypeCB.getSelectedItem();
                quad.setMagnetType(s);
                d = MagnetTypes.getLength(s);
                // Only a positive length from MagnetTypes replaces the Quad's length; otherwise
                // the current length is kept.
                if(d > 0) quad.setLength(d);
                d = quad.getLength();
                lengthText.setValue(new Double(d));

                d = quad.getK1();
                k1Text.setValue(new Double(d));

                d = quad.getXferFn();
                curConstText.setValue(new Double(d));

                d = quad.getMagFieldConst();
                magFieldCurConstText.setValue(new Double(d));

                // The date is stamped even when the type choice leaves every value unchanged.
                quad.setDate(new Date());
            }
        }
    }
}
