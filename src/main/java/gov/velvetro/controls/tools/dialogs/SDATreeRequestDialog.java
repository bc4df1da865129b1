/*
 * Builds a Swing panel where the user picks, for each of four shot categories (Collider Shot,
 * E835, P-bar Transfer and Recycler), one way to select shots. The choices are all, the last N,
 * none, a T1-T2 time window, or a min-max range by file alias or file index, plus a separate "hide
 * test shots" toggle. The constructor runs jbInit, which sets up every component and lays out one
 * grid row per category. jbInit also puts each category's six mode buttons into its own
 * ButtonGroup, so only one mode per category is on. Action listeners enable the N and min/max
 * fields when their modes are clicked, and pop up a reused T1T2Panel in a modal dialog when a
 * T1-T2 button is selected. Callers read and restore the choices through paired accessors; the
 * value getters return 0 or -1 when the mode that owns the value is not selected.
 */
package gov.velvetro.controls.tools.dialogs;

import gov.velvetro.controls.daq.tools.ObjectBuilder.T1T2Panel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * A JPanel rather than a window, so a caller places it in its own container or dialog; the only
 * window it opens itself is the T1-T2 popup.
 */
public class SDATreeRequestDialog extends JPanel {
	/**
	 * Each is/set pair reads or writes the selected state of one radio button. Passing true to a
	 * mode button selects it, and its ButtonGroup deselects the rest of that category's modes.
	 */
	public boolean isRecyclerAll() {
		return allRecyclerShot.isSelected();
	}
	/**
	 * Passing false to the selected button of a group leaves it selected, because a ButtonGroup
	 * only acts on a true selection; to clear a mode, select another, such as None. setSelected
	 * fires no ActionEvent, so these setters neither enable the N or min/max fields nor open the
	 * T1-T2 popup.
	 */
	public void setRecyclerAll(boolean isRecyclerAll) {
		allRecyclerShot.setSelected(isRecyclerAll);
	}

	/**
	 * None is reported only through this flag; while it is selected every recycler value getter
	 * returns its neutral value.
	 */
	public boolean isRecyclerNone() {
		return recyclerNone.isSelected();
	}
	public void setRecyclerNone(boolean isRecyclerNone) {
		recyclerNone.setSelected(isRecyclerNone);
	}

	public boolean isRecyclerLastN() {
		return lastNRecyclerShot.isSelected();
	}
	public void setRecyclerLastN(boolean isRecyclerLastN) {
		lastNRecyclerShot.setSelected(isRecyclerLastN);
	}

	public boolean isRecyclerT1T2() {
		return recyclerT1T2.isSelected();
	}
	public void setRecyclerT1T2(boolean isRecyclerT1T2) {
		recyclerT1T2.setSelected(isRecyclerT1T2);
	}

	public boolean isRecyclerFA() {
		return recyclerFA.isSelected();
	}
	public void setRecyclerFA(boolean isRecyclerFA) {
		recyclerFA.setSelected(isRecyclerFA);
	}

	public boolean isRecyclerFI() {
		return recyclerFI.isSelected();
	}
	public void setRecyclerFI(boolean isRecyclerFI) {
		recyclerFI.setSelected(isRecyclerFI);
	}

	/**
	 * hideTestR belongs to no ButtonGroup, so it toggles independently of the mode,
	 * setHideTestR(false) does clear it, and it starts selected.
	 */
	public boolean isHideTestR() {
		return hideTestR.isSelected();
	}
	public void setHideTestR(boolean isHideTestR) {
		hideTestR.setSelected(isHideTestR);
	}

	/**
	 * Collider accessors mirror the Recycler ones above, over the buttons in csGroup.
	 */
	public boolean isColliderAll() {
		return allColliderShot.isSelected();
	}
	public void setColliderAll(boolean isColliderAll) {
		allColliderShot.setSelected(isColliderAll);
	}

	public boolean isColliderNone() {
		return colliderNone.isSelected();
	}
	public void setColliderNone(boolean isColliderNone) {
		colliderNone.setSelected(isColliderNone);
	}

	public boolean isColliderLastN() {
		return lastNColliderShot.isSelected();
	}
	public void setColliderLastN(boolean isColliderLastN) {
		lastNColliderShot.setSelected(isColliderLastN);
	}

	public boolean isColliderT1T2() {
		return colliderT1T2.isSelected();
	}
	public void setColliderT1T2(boolean isColliderT1T2) {
		colliderT1T2.setSelected(isColliderT1T2);
	}

	public boolean isColliderFA() {
		return colliderFA.isSelected();
	}
	public void setColliderFA(boolean isColliderFA) {
		colliderFA.setSelected(isColliderFA);
	}

	public boolean isColliderFI() {
		return colliderFI.isSelected();
	}
	public void setColliderFI(boolean isColliderFI) {
		colliderFI.setSelected(isColliderFI);
	}

	public boolean isHideTestCS() {
		return hideTestCS.isSelected();
	}
	public void setHideTestCS(boolean isHideTestCS) {
		hideTestCS.setSelected(isHideTestCS);
	}
	
	/**
	 * E835 accessors mirror the Recycler ones, over the buttons in e835Group.
	 */
	public boolean isE835All() {
		return allE835.isSelected();
	}
	public void setE835All(boolean isE835All) {
		allE835.setSelected(isE835All);
	}

	public boolean isE835None() {
		return e835None.isSelected();
	}
	public void setE835None(boolean isE835None) {
		e835None.setSelected(isE835None);
	}

	public boolean isE835LastN() {
		return lastNE835.isSelected();
	}
	public void setE835LastN(boolean isE835LastN) {
		lastNE835.setSelected(isE835LastN);
	}

	public boolean isE835T1T2() {
		return e835T1T2.isSelected();
	}
	public void setE835T1T2(boolean isE835T1T2) {
		e835T1T2.setSelected(isE835T1T2);
	}

	public boolean isE835FA() {
		return e835FA.isSelected();
	}
	public void setE835FA(boolean isE835FA) {
		e835FA.setSelected(isE835FA);
	}

	public boolean isE835FI() {
		return e835FI.isSelected();
	}
	public void setE835FI(boolean isE835FI) {
		e835FI.setSelected(isE835FI);
	}

	public boolean isHideTestE835() {
		return hideTestE835.isSelected();
	}
	public void setHideTestE835(boolean isHideTestE835) {
		hideTestE835.setSelected(isHideTestE835);
	}
	
	/**
	 * P-bar Transfer accessors mirror the Recycler ones, over the buttons in pbarGroup.
	 */
	public boolean isPbarAll() {
		return allPbar.isSelected();
	}
	public void setPbarAll(boolean isPbarAll) {
		allPbar.setSelected(isPbarAll);
	}

	public boolean isPbarNone() {
		return pbarNone.isSelected();
	}
	public void setPbarNone(boolean isPbarNone) {
		pbarNone.setSelected(isPbarNone);
	}

	public boolean isPbarLastN() {
		return lastNPbar.isSelected();
	}
	public void setPbarLastN(boolean isPbarLastN) {
		lastNPbar.setSelected(isPbarLastN);
	}

	public boolean isPbarT1T2() {
		return pbarT1T2.isSelected();
	}
	public void setPbarT1T2(boolean isPbarT1T2) {
		pbarT1T2.setSelected(isPbarT1T2);
	}

	public boolean isPbarFA() {
		return pbarFA.isSelected();
	}
	public void setPbarFA(boolean isPbarFA) {
		pbarFA.setSelected(isPbarFA);
	}

	public boolean isPbarFI() {
		return pbarFI.isSelected();
	}
	public void setPbarFI(boolean isPbarFI) {
		pbarFI.setSelected(isPbarFI);
	}

	public boolean isHideTestPbar() {
		return hideTestPbar.isSelected();
	}
	public void setHideTestPbar(boolean isHideTestPbar) {
		hideTestPbar.setSelected(isHideTestPbar);
	}
	
	/**
	 * Returns recyclerT1T2Panel's T1 in milliseconds since the epoch only while T1-T2 is the
	 * selected recycler mode. Any other mode gives -1, even though the panel still holds the last
	 * dates entered.
	 */
	public long getRecyclerT1() {
		return isRecyclerT1T2() ? recyclerT1T2Panel.getT1().getTime() : -1;
	}
	/**
	 * Writes into the panel without selecting recyclerT1T2, and skips -1. Feeding back what
	 * getRecyclerT1 returned outside T1-T2 mode therefore leaves the panel's date unchanged.
	 * Example: mode is last N, getRecyclerT1() gives -1, and setRecyclerT1(-1) does nothing.
	 */
	public void setRecyclerT1(long t1) {
		if(t1 != -1)
			recyclerT1T2Panel.setT1(new Date(t1));
	}

	/**
	 * Same rule as getRecyclerT1, for the end of the window.
	 */
	public long getRecyclerT2() {
		return isRecyclerT1T2() ? recyclerT1T2Panel.getT2().getTime() : -1;
	}
	public void setRecyclerT2(long t2) {
		if(t2 != -1)
			recyclerT1T2Panel.setT2(new Date(t2));
	}

	/**
	 * Reads rN through IntField.intValue only while last N is selected, else 0; with the initial
	 * state (last N selected, text "10") it returns 10.
	 */
	public int getRecyclerN() {
		return isRecyclerLastN() ? rN.intValue() : 0;
	}
	/**
	 * Stores the number as text for the IntField, without changing the mode; call
	 * setRecyclerLastN(true) as well if getRecyclerN should report it.
	 */
	public void setRecyclerN(int n) {
		rN.setText(""+n);
	}

	/**
	 * File alias and file index share one pair of range fields, so this returns recyclerFAMin's
	 * value when either mode is selected and 0 otherwise; the field's initial text is "-1".
	 */
	public int getRecyclerMin() {
		return isRecyclerFA() || isRecyclerFI() ? recyclerFAMin.intValue() : 0;
	}
	public void setRecyclerMin(int min) {
		recyclerFAMin.setText(""+min);
	}
	
	/**
	 * Same rule as getRecyclerMin, for the upper end of the range.
	 */
	public int getRecyclerMax() {
		return isRecyclerFA() || isRecyclerFI() ? recyclerFAMax.intValue() : 0;
	}
	public void setRecyclerMax(int max) {
		recyclerFAMax.setText(""+max);
	}
	
	/**
	 * Collider time, count and range accessors keep the Recycler rules: T1/T2 are -1 outside T1-T2
	 * mode, N and min/max are 0 outside their modes, and setters change values but never the mode.
	 */
	public long getColliderT1() {
		return isColliderT1T2() ? colliderT1T2Panel.getT1().getTime() : -1;
	}
	public void setColliderT1(long t1) {
		if(t1 != -1)
			colliderT1T2Panel.setT1(new Date(t1));
	}

	public long getColliderT2() {
		return isColliderT1T2() ? colliderT1T2Panel.getT2().getTime() : -1;
	}
	public void setColliderT2(long t2) {
		if(t2 != -1)
			colliderT1T2Panel.setT2(new Date(t2));
	}

	public int getColliderN() {
		return isColliderLastN() ? csN.intValue() : 0;
	}
	public void setColliderN(int n) {
		csN.setText(""+n);
	}
		
	public int getColliderMin() {
		return isColliderFA() || isColliderFI() ? colliderFAMin.intValue() : 0;
	}
	public void setColliderMin(int min) {
		colliderFAMin.setText(""+min);
	}
	
	public int getColliderMax() {
		return isColliderFA() || isColliderFI() ? colliderFAMax.intValue() : 0;
	}
	public void setColliderMax(int max) {
		colliderFAMax.setText(""+max);
	}
	
	/**
	 * E835 value accessors follow the same rules, reading e835T1T2Panel, e835N, e835FAMin and
	 * e835FAMax.
	 */
	public long getE835T1() {
		return isE835T1T2() ? e835T1T2Panel.getT1().getTime() : -1;
	}
	public void setE835T1(long t1) {
		if(t1 != -1)
			e835T1T2Panel.setT1(new Date(t1));
	}

	public long getE835T2() {
		return isE835T1T2() ? e835T1T2Panel.getT2().getTime() : -1;
	}
	public void setE835T2(long t2) {
		if(t2 != -1)
			e835T1T2Panel.setT2(new Date(t2));
	}

	public int getE835N() {
		return isE835LastN() ? e835N.intValue() : 0;
	}
	public void setE835N(int n) {
		e835N.setText("" + n);
	}

	public int getE835Min() {
		return isE835FA() || isE835FI() ? e835FAMin.intValue() : 0;
	}
	public void setE835Min(int min) {
		e835FAMin.setText("" + min);
	}
	
	public int getE835Max() {
		return isE835FA() || isE835FI() ? e835FAMax.intValue() : 0;
	}
	public void setE835Max(int max) {
		e835FAMax.setText("" + max);
	}
	
	/**
	 * P-bar Transfer value accessors follow the same rules, reading pbarT1T2Panel, pbarN,
	 * pbarFAMin and pbarFAMax.
	 */
	public long getPbarT1() {
		return isPbarT1T2() ? pbarT1T2Panel.getT1().getTime() : -1;
	}
	public void setPbarT1(long t1) {
		if(t1 != -1)
			pbarT1T2Panel.setT1(new Date(t1));
	}

	public long getPbarT2() {
		return isPbarT1T2() ? pbarT1T2Panel.getT2().getTime() : -1;
	}
	public void setPbarT2(long t2) {
		if(t2 != -1)
			pbarT1T2Panel.setT2(new Date(t2));
	}

	public int getPbarN() {
		return isPbarLastN() ? pbarN.intValue() : 0;
	}
	public void setPbarN(int n) {
		pbarN.setText("" + n);
	}

	public int getPbarMin() {
		return isPbarFA() || isPbarFI() ? pbarFAMin.intValue() : 0;
	}
	public void setPbarMin(int min) {
		pbarFAMin.setText("" + min);
	}
	
	public int getPbarMax() {
		return isPbarFA() || isPbarFI() ? pbarFAMax.intValue() : 0;
	}
	public void setPbarMax(int max) {
		pbarFAMax.setText("" + max);
	}
	
    /**
     * All field initializers, including the T1T2Panel fields declared further down, run before
     * this body, so jbInit finds every component already created. An exception from jbInit is only
     * printed, which leaves a partly built panel instead of failing construction.
     */
    public SDATreeRequestDialog() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FA buttons select the file alias mode; each category's FAMin and FAMax fields hold the range
     * for both its alias and its index mode.
     */
    protected JRadioButton e835FA = new JRadioButton();
    protected JRadioButton pbarFA = new JRadioButton();
    /**
     * Range fields start disabled with text "-1"; the FA/FI handlers enable them.
     */
    protected IntField recyclerFAMin = new IntField();
    protected IntField colliderFAMin = new IntField();
    protected IntField e835FAMin = new IntField();
    protected IntField pbarFAMin = new IntField();
    protected IntField colliderFAMax = new IntField();
    protected IntField recyclerFAMax = new IntField();
    protected IntField e835FAMax = new IntField();
    protected IntField pbarFAMax = new IntField();
    /**
     * gridLayout1 is shared by jPanel1 and jPanel4. A GridLayout stores only rows, columns and
     * gaps and lays out whichever container calls it, so both panels get the same two-row stack.
     */
    protected GridLayout gridLayout1 = new GridLayout();
    protected JRadioButton colliderFA = new JRadioButton();
    protected JRadioButton colliderFI = new JRadioButton();
    protected JRadioButton recyclerFA = new JRadioButton();
    protected JRadioButton recyclerFI = new JRadioButton();
    /**
     * jPanel1 to jPanel4 each stack one category's file Alias and file Index buttons in a single
     * grid cell; jPanel5 to jPanel7 are empty gray strips between category rows.
     */
    protected JPanel jPanel1 = new JPanel();
    protected JPanel jPanel2 = new JPanel();
    protected JPanel jPanel3 = new JPanel();
    protected JPanel jPanel4 = new JPanel();
    protected JPanel jPanel5 = new JPanel();
    protected JPanel jPanel6 = new JPanel();
    protected JPanel jPanel7 = new JPanel();
    protected GridLayout gridLayout2 = new GridLayout();
    protected JRadioButton e835FI = new JRadioButton();
    protected GridLayout gridLayout3 = new GridLayout();
    protected JRadioButton pbarFI = new JRadioButton();
    protected Border border1;
    protected GridBagLayout gridBagLayout3 = new GridBagLayout();
    protected GridBagLayout gridBagLayout4 = new GridBagLayout();
    protected Border border2;
    /**
     * Ungrouped toggles, one per category, each selected at start.
     */
    protected JRadioButton hideTestR = new JRadioButton();
    protected JRadioButton hideTestCS = new JRadioButton();
    protected JRadioButton hideTestE835 = new JRadioButton();
    protected JRadioButton hideTestPbar = new JRadioButton();
    protected GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * The all and last buttons per category; the N values live in rN, csN, e835N and pbarN, each
     * starting at "10".
     */
    protected JRadioButton allColliderShot = new JRadioButton();
    protected JRadioButton lastNColliderShot = new JRadioButton();
    protected JRadioButton allRecyclerShot = new JRadioButton();
    protected JRadioButton lastNRecyclerShot = new JRadioButton();
    protected IntField rN = new IntField();
    protected IntField csN = new IntField();
    /**
     * jLabel1, jLabel3, jLabel5 and rLabel0 are the bold category titles; the rest are the
     * "shots", "from" and "to" captions beside the value fields.
     */
    protected JLabel jLabel1 = new JLabel();
    protected JLabel jLabel2 = new JLabel();
    protected JLabel jLabel3 = new JLabel();
    protected JLabel jLabel4 = new JLabel();
    protected JLabel jLabel5 = new JLabel();
    protected JLabel jLabel6 = new JLabel();
    protected JLabel jLabel7 = new JLabel();
    protected JLabel jLabel8 = new JLabel();
    protected JLabel jLabel9 = new JLabel();
    protected JLabel jLabel10 = new JLabel();
    protected JLabel jLabel11 = new JLabel();
    protected JLabel jLabel12 = new JLabel();
    protected JLabel rLabel1 = new JLabel();
    protected JLabel rLabel2 = new JLabel();
    protected JLabel rLabel3 = new JLabel();
    protected JLabel rLabel0 = new JLabel();
    protected JRadioButton allE835 = new JRadioButton();
    protected JRadioButton lastNE835 = new JRadioButton();
    protected IntField e835N = new IntField();
    protected JRadioButton allPbar = new JRadioButton();
    protected JRadioButton lastNPbar = new JRadioButton();
    protected IntField pbarN = new IntField();
    /**
     * One ButtonGroup per category, each filled at the end of jbInit with that category's six mode
     * buttons: all, last, None, T1-T2, file Alias and file Index.
     */
    protected ButtonGroup rGroup = new ButtonGroup();
    protected ButtonGroup csGroup = new ButtonGroup();
    protected ButtonGroup e835Group = new ButtonGroup();
    protected ButtonGroup pbarGroup = new ButtonGroup();
    protected JRadioButton recyclerNone = new JRadioButton();
    protected JRadioButton colliderNone = new JRadioButton();
    protected JRadioButton e835None = new JRadioButton();
    protected JRadioButton pbarNone = new JRadioButton();
    /**
     * Selecting one of these opens its category's T1T2Panel in a popup.
     */
    protected JRadioButton recyclerT1T2 = new JRadioButton();
    protected JRadioButton colliderT1T2 = new JRadioButton();
    protected JRadioButton e835T1T2 = new JRadioButton();
    protected JRadioButton pbarT1T2 = new JRadioButton();

    /**
     * Configures every component, adds each to this panel's GridBagLayout, and only then fills the
     * ButtonGroups. Rows 0, 2, 4 and 6 hold Collider Shot, E835, P-bar Transfer and Recycler; rows
     * 1, 3 and 5 hold the separators. Columns are: title 0, hide test shots 2-3, all 4, last 5, N
     * field 6, "shots" 7, T1-T2 8, alias/index stack 9, "from" 10, min 11, "to" 12, max 13 and
     * None 14.
     */
    private void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,new Color(3, 3, 3),Color.black);
        border2 =  BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(Color.lightGray,1),
                            BorderFactory.createEmptyBorder(1,1,1,1));
        // Font style 1 is bold; the file Alias and file Index buttons later use style 0, plain, at
        // size 11.
        jLabel1.setFont(new Font("Dialog", 1, 12));
        jLabel1.setText("Collider Shot");
        rLabel0.setFont(new Font("Dialog", 1, 12));
        rLabel0.setText("Recycler");
        setLayout(gridBagLayout1);
        // Non-opaque buttons let the panel's background show through behind them.
        allColliderShot.setOpaque(false);
        allColliderShot.setText("all");
        // Sends keyboard focus from this button directly to hideTestCS.
        lastNColliderShot.setNextFocusableComponent(hideTestCS);
        lastNColliderShot.setOpaque(false);
        // Last N is the initial mode of every category, and N is preset to 10 below, so an
        // untouched panel reports last N with N of 10 for all four categories.
        lastNColliderShot.setSelected(true);
        lastNColliderShot.setText("last ");
        // The anonymous listeners only forward to the _actionPerformed methods at the end of the
        // class, where the enabling and popups happen.
        lastNColliderShot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastNColliderShot_actionPerformed(e);
            }
        });
        csN.setOpaque(false);
        csN.setText("10");
        allRecyclerShot.setOpaque(false);
        allRecyclerShot.setText("all");
        lastNRecyclerShot.setNextFocusableComponent(hideTestCS);
        lastNRecyclerShot.setOpaque(false);
        lastNRecyclerShot.setSelected(true);
        lastNRecyclerShot.setText("last ");
        lastNRecyclerShot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastNRecyclerShot_actionPerformed(e);
            }
        });
        rN.setOpaque(false);
        rN.setText("10");
        jLabel2.setText("shots");
        jLabel3.setFont(new Font("Dialog", 1, 12));
        jLabel3.setText("E835");
        allE835.setOpaque(false);
        allE835.setText("all");
        lastNE835.setNextFocusableComponent(hideTestE835);
        lastNE835.setOpaque(false);
        lastNE835.setSelected(true);
        lastNE835.setText("last");
        lastNE835.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastNE835_actionPerformed(e);
            }
        });
        e835N.setOpaque(false);
        e835N.setText("10");
        rLabel1.setText("shots");
        jLabel4.setText("shots");
        jLabel5.setFont(new Font("Dialog", 1, 12));
        jLabel5.setText("P-bar Transfer");
        allPbar.setOpaque(false);
        allPbar.setText("all");
        lastNPbar.setNextFocusableComponent(hideTestPbar);
        lastNPbar.setOpaque(false);
        lastNPbar.setSelected(true);
        lastNPbar.setText("last");
        lastNPbar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastNPbar_actionPerformed(e);
            }
        });
        pbarN.setOpaque(false);
        pbarN.setText("10");
        jLabel6.setText("shots");
        recyclerNone.setOpaque(false);
        recyclerNone.setText("None");
        colliderNone.setOpaque(false);
        colliderNone.setText("None");
        e835None.setOpaque(false);
        e835None.setText("None");
        pbarNone.setOpaque(false);
        pbarNone.setText("None");
        colliderT1T2.setOpaque(false);
        colliderT1T2.setText("T1-T2");
        colliderT1T2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colliderT1T2_actionPerformed(e);
            }
        });
        recyclerT1T2.setOpaque(false);
        recyclerT1T2.setText("T1-T2");
        recyclerT1T2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recyclerT1T2_actionPerformed(e);
            }
        });
        e835T1T2.setOpaque(false);
        e835T1T2.setText("T1-T2");
        e835T1T2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                e835T1T2_actionPerformed(e);
            }
        });
        pbarT1T2.setOpaque(false);
        pbarT1T2.setText("T1-T2");
        pbarT1T2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pbarT1T2_actionPerformed(e);
            }
        });
        e835FA.setOpaque(false);
        e835FA.setText("file Alias");
        e835FA.setFont(new Font("Dialog", 0, 11));
        e835FA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                e835FA_actionPerformed(e);
            }
        });
        pbarFA.setOpaque(false);
        pbarFA.setText("file Alias");
        pbarFA.setFont(new Font("Dialog", 0, 11));
        pbarFA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pbarFA_actionPerformed(e);
            }
        });
        jLabel7.setText("from");
        jLabel8.setText("from");
        jLabel9.setText("from");
        rLabel2.setText("from");
        // Range fields start disabled because no category starts in a file mode.
        recyclerFAMin.setEnabled(false);
        recyclerFAMin.setOpaque(false);
        recyclerFAMin.setText("-1");
        colliderFAMin.setEnabled(false);
        colliderFAMin.setOpaque(false);
        colliderFAMin.setText("-1");
        e835FAMin.setEnabled(false);
        e835FAMin.setOpaque(false);
        e835FAMin.setText("-1");
        pbarFAMin.setEnabled(false);
        pbarFAMin.setOpaque(false);
        pbarFAMin.setText("-1");
        jLabel10.setText("to");
        jLabel11.setText("to");
        jLabel12.setText("to");
        rLabel3.setText("to");
        recyclerFAMax.setEnabled(false);
        recyclerFAMax.setOpaque(false);
        recyclerFAMax.setText("-1");
        colliderFAMax.setEnabled(false);
        colliderFAMax.setOpaque(false);
        colliderFAMax.setText("-1");
        e835FAMax.setEnabled(false);
        e835FAMax.setOpaque(false);
        e835FAMax.setText("-1");
        pbarFAMax.setEnabled(false);
        pbarFAMax.setOpaque(false);
        pbarFAMax.setText("-1");
        jPanel1.setOpaque(false);
        jPanel1.setLayout(gridLayout1);
        jPanel4.setOpaque(false);
        jPanel4.setLayout(gridLayout1);
        // Rows and columns are set after setLayout, which works because GridLayout reads them only
        // when it lays out the container; 2 by 1 puts alias above index.
        gridLayout1.setRows(2);
        gridLayout1.setColumns(1);
        colliderFA.setOpaque(false);
        colliderFA.setText("file Alias");
        colliderFA.setFont(new Font("Dialog", 0, 11));
        colliderFA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colliderFA_actionPerformed(e);
            }
        });
        colliderFI.setOpaque(false);
        colliderFI.setText("file Index");
        colliderFI.setFont(new Font("Dialog", 0, 11));
        colliderFI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colliderFI_actionPerformed(e);
            }
        });
        recyclerFA.setOpaque(false);
        recyclerFA.setText("file Alias");
        recyclerFA.setFont(new Font("Dialog", 0, 11));
        recyclerFA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recyclerFA_actionPerformed(e);
            }
        });
        recyclerFI.setOpaque(false);
        recyclerFI.setText("file Index");
        recyclerFI.setFont(new Font("Dialog", 0, 11));
        recyclerFI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recyclerFI_actionPerformed(e);
            }
        });
        jPanel2.setOpaque(false);
        jPanel2.setLayout(gridLayout2);
        gridLayout2.setRows(2);
        gridLayout2.setColumns(1);
        e835FI.setOpaque(false);
        e835FI.setText("file Index");
        e835FI.setFont(new Font("Dialog", 0, 11));
        e835FI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                e835FI_actionPerformed(e);
            }
        });
        jPanel3.setOpaque(false);
        jPanel3.setLayout(gridLayout3);
        gridLayout3.setRows(2);
        gridLayout3.setColumns(1);
        pbarFI.setOpaque(false);
        pbarFI.setText("file Index");
        pbarFI.setFont(new Font("Dialog", 0, 11));
        pbarFI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pbarFI_actionPerformed(e);
            }
        });
        setEnabled(true);
        setBorder(BorderFactory.createEtchedBorder());
        // jPanel5 and jPanel7 contain no components, so their height comes from the ipady of 1 in
        // their constraints, and the gray background shows as a thin line across the row.
        jPanel5.setLayout(gridBagLayout3);
        jPanel5.setBackground(Color.lightGray);
        jPanel5.setForeground(Color.lightGray);
        jPanel7.setLayout(gridBagLayout3);
        jPanel7.setBackground(Color.lightGray);
        jPanel7.setForeground(Color.lightGray);
        jPanel6.setLayout(gridBagLayout4);
        jPanel6.setBackground(Color.lightGray);
        // Radio buttons do not paint a border by default; this turns it on for the hide test
        // toggles.
        hideTestR.setBorderPainted(true);
        hideTestR.setSelected(true);
        hideTestR.setText("hide test shots");
        hideTestCS.setBorderPainted(true);
        hideTestCS.setSelected(true);
        hideTestCS.setText("hide test shots");
        hideTestE835.setBorderPainted(true);
        hideTestE835.setSelected(true);
        hideTestE835.setText("hide test shots");
        hideTestPbar.setBorderPainted(true);
        hideTestPbar.setSelected(true);
        hideTestPbar.setText("hide test shots");
        // Each add uses GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
        // anchor, fill, insets, ipadx, ipady). Every weight is 0, so the grid keeps its preferred
        // size and is centered in any extra space.
        add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        add(rLabel0, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 0), 0, 0));
        add(lastNColliderShot, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(lastNRecyclerShot, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        // An ipadx of 30 widens each N and range field by 30 pixels over its preferred width.
        add(csN, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(rN, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(jLabel2, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(rLabel1, new GridBagConstraints(7, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel3, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(allE835, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(lastNE835, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(e835N, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(jLabel4, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel5, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(allPbar, new GridBagConstraints(4, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(lastNPbar, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(pbarN, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(jLabel6, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        // The None buttons sit at column 14, the far end of each category row.
        add(colliderNone, new GridBagConstraints(14, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(recyclerNone, new GridBagConstraints(14, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(e835None, new GridBagConstraints(14, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(pbarNone, new GridBagConstraints(14, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(colliderT1T2, new GridBagConstraints(8, 0, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(recyclerT1T2, new GridBagConstraints(8, 6, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(e835T1T2, new GridBagConstraints(8, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(pbarT1T2, new GridBagConstraints(8, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel8, new GridBagConstraints(10, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel9, new GridBagConstraints(10, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(rLabel2, new GridBagConstraints(10, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(colliderFAMin, new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(recyclerFAMin, new GridBagConstraints(11, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(e835FAMin, new GridBagConstraints(11, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(pbarFAMin, new GridBagConstraints(11, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(jLabel10, new GridBagConstraints(12, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel11, new GridBagConstraints(12, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(jLabel12, new GridBagConstraints(12, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(rLabel3, new GridBagConstraints(12, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(colliderFAMax, new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(recyclerFAMax, new GridBagConstraints(13, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(e835FAMax, new GridBagConstraints(13, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(pbarFAMax, new GridBagConstraints(13, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 30, 0));
        add(allColliderShot, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        add(allRecyclerShot, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        // The alias/index stacks fill column 9 of their row, with fill BOTH so both stacked
        // buttons get the full cell.
        add(jPanel1, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        add(jPanel4, new GridBagConstraints(9, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        // GridLayout ignores the null constraint and places children in add order: alias in the
        // first row, index in the second.
        jPanel1.add(colliderFA, null);
        jPanel1.add(colliderFI, null);
        jPanel4.add(recyclerFA, null);
        jPanel4.add(recyclerFI, null);
        add(jPanel2, new GridBagConstraints(9, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        jPanel2.add(e835FA, null);
        jPanel2.add(e835FI, null);
        add(jPanel3, new GridBagConstraints(9, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 0, 0), 0, 0));
        jPanel3.add(pbarFA, null);
        jPanel3.add(pbarFI, null);
        add(jLabel7, new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));
        // The separators span the whole width of the grid, with fill BOTH, on rows 1, 3 and 5.
        add(jPanel5,  new GridBagConstraints(0, 1, 16, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 1));
        add(jPanel6,  new GridBagConstraints(0, 3, 17, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 1));
        add(jPanel7,  new GridBagConstraints(0, 5, 17, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 1));
        // The hide test toggles sit in columns 2-3; three are anchored east, while hideTestPbar
        // takes only column 3, centered.
        add(hideTestPbar, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(hideTestE835, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(hideTestCS, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(hideTestR, new GridBagConstraints(2, 6, 2, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // A ButtonGroup keeps the first selected button it is given and deselects any later
        // selected ones. In each group the last button is the only one already selected, so last N
        // stays the initial mode everywhere.
        csGroup.add(lastNColliderShot);
        csGroup.add(allColliderShot);
        csGroup.add(colliderNone);
        csGroup.add(colliderT1T2);
        csGroup.add(colliderFI);
        csGroup.add(colliderFA);
        rGroup.add(lastNRecyclerShot);
        rGroup.add(allRecyclerShot);
        rGroup.add(recyclerNone);
        rGroup.add(recyclerT1T2);
        rGroup.add(recyclerFI);
        rGroup.add(recyclerFA);
        e835Group.add(allE835);
        e835Group.add(lastNE835);
        e835Group.add(e835None);
        e835Group.add(e835T1T2);
        e835Group.add(e835FA);
        e835Group.add(e835FI);
        pbarGroup.add(allPbar);
        pbarGroup.add(lastNPbar);
        pbarGroup.add(pbarNone);
        pbarGroup.add(pbarT1T2);
        pbarGroup.add(pbarFA);
        pbarGroup.add(pbarFI);
    }

    /**
     * Enables rN while last N is selected; called only when lastNRecyclerShot itself fires an
     * action.
     */
    void lastNRecyclerShot_actionPerformed(ActionEvent e) {
    	rN.setEnabled(lastNRecyclerShot.isSelected());
    }

    /**
     * Same as the recycler handler, for csN and lastNColliderShot.
     */
    void lastNColliderShot_actionPerformed(ActionEvent e) {
    	csN.setEnabled(lastNColliderShot.isSelected());
    }

    /**
     * Same as the recycler handler, for e835N and lastNE835.
     */
    void lastNE835_actionPerformed(ActionEvent e) {
    	e835N.setEnabled(lastNE835.isSelected());
    }

    /**
     * Same as the recycler handler, for pbarN and lastNPbar.
     */
    void lastNPbar_actionPerformed(ActionEvent e) {
    	pbarN.setEnabled(lastNPbar.isSelected());
    }

    /**
     * One T1T2Panel per category, created once and reused. Dates entered in the popup stay in the
     * panel and are what the T1/T2 getters read later.
     */
    protected T1T2Panel colliderT1T2Panel = new T1T2Panel();
    protected T1T2Panel recyclerT1T2Panel = new T1T2Panel();
    protected T1T2Panel e835T1T2Panel = new T1T2Panel();
    protected T1T2Panel pbarT1T2Panel = new T1T2Panel();
    
    /**
     * When the button is now selected, shows colliderT1T2Panel as the message of a modal dialog;
     * control returns after the user closes it, with the dates kept in the panel. The fourth
     * argument fills the message-type slot, where DEFAULT_OPTION has the same value as
     * PLAIN_MESSAGE, so the dialog shows no icon.
     */
    void colliderT1T2_actionPerformed(ActionEvent e) {
    	if(colliderT1T2.isSelected()) 
    		JOptionPane.showMessageDialog(this, colliderT1T2Panel, 
    				"T1T2 for collider", JOptionPane.DEFAULT_OPTION, null);
    }

    /**
     * Same popup for the recycler, using recyclerT1T2Panel.
     */
    void recyclerT1T2_actionPerformed(ActionEvent e) {
    	if(recyclerT1T2.isSelected())
    		JOptionPane.showMessageDialog(this, recyclerT1T2Panel, 
    				"T1T2 for recycler", JOptionPane.DEFAULT_OPTION, null);
    }

    /**
     * Same popup for E835, using e835T1T2Panel.
     */
    void e835T1T2_actionPerformed(ActionEvent e) {
    	if(e835T1T2.isSelected())
    		JOptionPane.showMessageDialog(this, e835T1T2Panel, 
    				"T1T2 for e835", JOptionPane.DEFAULT_OPTION, null);
    }

    /**
     * Same popup for P-bar Transfer, using pbarT1T2Panel.
     */
    void pbarT1T2_actionPerformed(ActionEvent e) {
    	if(pbarT1T2.isSelected())
    		JOptionPane.showMessageDialog(this, pbarT1T2Panel, 
    				"T1T2 for Pbar Transfer", JOptionPane.DEFAULT_OPTION, null);
    }

    /**
     * Serves both colliderFA and colliderFI: the range fields are enabled when either file mode is
     * selected. Example: clicking file Index selects colliderFI, the OR is true, and colliderFAMin
     * and colliderFAMax become editable.
     */
    void colliderFA_actionPerformed(ActionEvent e) {
        colliderFAMin.setEnabled(colliderFA.isSelected() || colliderFI.isSelected());
        colliderFAMax.setEnabled(colliderFA.isSelected() || colliderFI.isSelected());
    }

    /**
     * Same rule for the recycler range fields.
     */
    void recyclerFA_actionPerformed(ActionEvent e) {
        recyclerFAMin.setEnabled(recyclerFA.isSelected() || recyclerFI.isSelected());
        recyclerFAMax.setEnabled(recyclerFA.isSelected() || recyclerFI.isSelected());
    }

    /**
     * Same rule for the E835 range fields.
     */
    void e835FA_actionPerformed(ActionEvent e) {
        e835FAMin.setEnabled(e835FA.isSelected() || e835FI.isSelected());
        e835FAMax.setEnabled(e835FA.isSelected() || e835FI.isSelected());
    }

    /**
     * Same rule for the P-bar Transfer range fields.
     */
    void pbarFA_actionPerformed(ActionEvent e) {
        pbarFAMin.setEnabled(pbarFA.isSelected() || pbarFI.isSelected());
        pbarFAMax.setEnabled(pbarFA.isSelected() || pbarFI.isSelected());
    }

    /**
     * File Index reuses the alias handler because both modes share the same min/max fields.
     */
    void recyclerFI_actionPerformed(ActionEvent e) {
        recyclerFA_actionPerformed(e);
    }

    void colliderFI_actionPerformed(ActionEvent e) {
        colliderFA_actionPerformed(e);
    }

    void e835FI_actionPerformed(ActionEvent e) {
        e835FA_actionPerformed(e);
    }

    void pbarFI_actionPerformed(ActionEvent e) {
        pbarFA_actionPerformed(e);
    }

	/**
	 * Static helper that prints one line to standard output.
	 */
	public static void pln(String st){
		System.out.println(st);
	}

}
