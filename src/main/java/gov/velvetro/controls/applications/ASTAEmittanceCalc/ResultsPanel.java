package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/* This class represents a view that contains the info needed to
 * display emittance calculator results. This class uses the extracted
 * emittance calculator results to update the various widgets
 * with the most current information pertaining to the computed
 * emittance.
 */
public class ResultsPanel extends JPanel
                          implements IActiveResultsObserver {

    // Private Class Constants ************************************************
    /** The size given to each label. */
    private static final Dimension LBL_SIZE = new Dimension(75,0);
    /**
     * Every caption and value label shares this one font.
     */
    private static final Font LBL_FONT = new Font("Serif", Font.PLAIN, 18);

    // Private Instance Fields ************************************************
    /** The alpha label. */
    private JLabel _alphaLbl;

    /** The beta label. */
    private JLabel _betaLbl;

    /** The gamma label. */
    private JLabel _gammaLbl;

    /** The bunch size label. */
    private JLabel _bunchSizeLbl;

    /** The bunch divergence label. */
    private JLabel _bunchDivergenceLbl;

    /** The beam energy label. */
    private JLabel _beamEnergyLbl;

    /** The emittance label. */
    private JLabel _emittanceLbl;

    /** The message label. */
    private JLabel _msgLbl;

    // Interface Impl: IActiveResultsObserver Implementation ******************
    /**
     * This method uses the passed emittance calculator results
     * information to update the emittance display.
     * @param activeResults a non-null reference to the active emittance
     *                      calculator results.
     */
    @Override
    public void activeResultsUpdate(ActiveResults activeResults) {

        // The observer hands over a non-null holder. A null result inside it means there is
        // nothing to show, and every value then reads "n/a".
        EmittanceCalculatorResults results = activeResults.get();

        if(results != null) {
            // Values are shown with two decimals in the default locale, so 0.4567 shows as "0.46"
            // and 12.0 as "12.00".
            _alphaLbl.setText(String.format("%.2f", results.getAlpha()));
            _betaLbl.setText(String.format("%.2f", results.getBeta()));
            _gammaLbl.setText(String.format("%.2f", results.getGamma()));
            _bunchSizeLbl.setText(String.format("%.2f", results.getBunchSize()));
            _bunchDivergenceLbl.setText(String.format("%.2f", results.getDivergence()));
            _beamEnergyLbl.setText(String.format("%.2f", results.getBeamEnergy()));
            _emittanceLbl.setText(String.format("%.2f", results.getEmittance()));
        }

        else {
            _alphaLbl.setText("n/a");
            _betaLbl.setText("n/a");
            _gammaLbl.setText("n/a");
            _bunchSizeLbl.setText("n/a");
            _bunchDivergenceLbl.setText("n/a");
            _beamEnergyLbl.setText("n/a");
            _emittanceLbl.setText("n/a");
        }
        // The message is replaced in both branches, so it always matches the values shown above
        // it.
        _msgLbl.setText(activeResults.getMessage());
    }

    // Public Instance Methods ************************************************
    /** Constructs the panel's UI contents. */
    public void _init() {

        // Labels go into p in caption/value order, and the panel's default FlowLayout places them
        // in that order. Calling _init again would replace the value labels and add a second pair
        // of panels.
        JPanel p = new JPanel();
        JLabel lbl = new JLabel("Alpha:");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _alphaLbl = new JLabel("n/a");
        _alphaLbl.setSize(LBL_SIZE);
        _alphaLbl.setFont(LBL_FONT);
        p.add(_alphaLbl);

        lbl = new JLabel("Beta: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _betaLbl = new JLabel("n/a");
        _betaLbl.setSize(LBL_SIZE);
        _betaLbl.setFont(LBL_FONT);
        p.add(_betaLbl);

        lbl = new JLabel("Gamma: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _gammaLbl = new JLabel("n/a");
        _gammaLbl.setSize(LBL_SIZE);
        _gammaLbl.setFont(LBL_FONT);
        p.add(_gammaLbl);

        lbl = new JLabel("Bunch size: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _bunchSizeLbl = new JLabel("n/a");
        _bunchSizeLbl.setSize(LBL_SIZE);
        _bunchSizeLbl.setFont(LBL_FONT);
        p.add(_bunchSizeLbl);

        lbl = new JLabel("Bunch divergence: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _bunchDivergenceLbl = new JLabel("n/a");
        _bunchDivergenceLbl.setSize(LBL_SIZE);
        _bunchDivergenceLbl.setFont(LBL_FONT);
        p.add(_bunchDivergenceLbl);

        lbl = new JLabel("Beam energy: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _beamEnergyLbl = new JLabel("n/a");
        _beamEnergyLbl.setSize(LBL_SIZE);
        _beamEnergyLbl.setFont(LBL_FONT);
        p.add(_beamEnergyLbl);

        lbl = new JLabel("Emittance: ");
        lbl.setSize(LBL_SIZE);
        lbl.setFont(LBL_FONT);
        p.add(lbl);

        _emittanceLbl = new JLabel("n/a");
        _emittanceLbl.setSize(LBL_SIZE);
        _emittanceLbl.setFont(LBL_FONT);
        p.add(_emittanceLbl);

        JPanel msgPanel = new JPanel();

        // This prompt stays until the first results update replaces it.
        _msgLbl = new JLabel("Please provide a beam profile image.");
        msgPanel.add(_msgLbl);

        // Stacked vertically, with the message row added first so it sits above the values.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(msgPanel);
        add(p);
    }

    // Ctors / Dtors **********************************************************
    /** Constructs a default new instance. */
    public ResultsPanel() { _init(); }
}
