/*
 * Builds a Thinlet control panel from an XML layout that shows live damper readings and writes
 * settings back through the DAE layer. Readings are described as functor trees. formExpressions
 * groups them into a general list, one list per tab, and per-state lists indexed by state and tab;
 * buildPlotExpressions adds the scope traces. OnlineFUtils turns a list into jobs, and at most one
 * set runs for each of three kinds: general jobs, jobs for the selected tab, and jobs for the
 * selected tab and editing state. Tab or state changes stop the current set before starting the
 * next. A DAE disconnect stops all three sets, and reconnecting rebuilds them. Settings live in
 * control2functor, keyed by control name, and run when Enter is typed after an editable field has
 * been marked active.
 */
package gov.velvetro.controls.applications.thinlet.damper.control;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.applications.thinlet.IntArrayGraphics.IntGraphics;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JThinletFrame;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.OnlineFUtils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import thinlet.Thinlet;

/**
 * Serves both as the Thinlet UI root and as a DAE connection listener, so changes in link status
 * can stop or restart polling.
 */
public class MIDamperControl extends CommonThinlet implements DaeConnectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * One slot per tab of "tabpane". Each slot is null or a list of functors, filled by
     * formExpressions at indices 0 to 5, 9 and 10. A null or empty slot starts no jobs.
     */
    private List<Object> tabExpressions;

    /**
     * Jobs running for the selected tab, or for the Plotter when tab 11 is shown. Null when none
     * are running.
     */
    private List<Object> curTabJobs;

    /**
     * Functors polled whatever tab is shown. formExpressions appends to this list, so boardChange
     * swaps in a fresh list before calling it.
     */
    private List<Object> generalExpressions;

    /**
     * Jobs built from generalExpressions. Set to null once stopped so that later stop calls skip
     * it.
     */
    private List<Object>generalJobs;

    /**
     * Jobs for the selected tab under the selected editing state. Null when none are running.
     */
    private List<Object> curTabStateJobs;

    /**
     * Indexed as [state][tab] for the 30 editing states (0-based). Each element is a list with one
     * slot per tab, and a slot is null where that tab has no per-state expressions.
     */
    private List[] tabStateExpressions;

    /**
     * The IntGraphics bean placed in "Scope Holder" by the constructor. Plotter pushes colours and
     * data into it.
     */
    private IntGraphics gs = null;

    /**
     * Rebuilds every expression for the damper now chosen in "WhatDamper" and restarts polling.
     * The order matters. Both expression tables must already hold one null per tab, because
     * formExpressions fills them with List.set, which throws on an index beyond the current size.
     * createSettingsExpression runs last, so control2functor exists before the constructor calls
     * reflectSettings.
     */
    public void boardChange() {
        buildPlotExpressions();
        // The null placeholders give each tab an index that formExpressions can set later.
        tabExpressions = new ArrayList<Object>();
        for (int i = 0; i < getCount(find("tabpane")); i++) {
            tabExpressions.add(null);
        }
        ((ArrayList<Object>) tabExpressions).trimToSize();
        generalExpressions = new LinkedList<Object>();
        // Thirty states, matching the 0..29 clamp in setEditingState and the [1:30] device ranges.
        tabStateExpressions = new List[30];
        for (int i = 0; i < tabStateExpressions.length; i++) {
            tabStateExpressions[i] = new ArrayList<Object>(getCount(find("tabpane")));
            for (int j = 0; j < getCount(find("tabpane")); j++) {
                tabStateExpressions[i].add(null);
            }
        }
        formExpressions();
        // restartAllJobs also calls tabChange, so tab and state jobs are rebuilt from the tables
        // just filled.
        restartAllJobs();
        createSettingsExpression();
    }

    public MIDamperControl() {
        try {
            // Nothing in the panel works without the layout, so a parse failure ends the process.
            add(parse("MIControl.xml"));
        } catch (Exception exc) {
            exc.printStackTrace();
            System.exit(1);
        }
        Object bean = null;
        Object panel = find("Scope Holder");
        try {
            // Parses a one-element XML snippet so that Thinlet wraps an IntGraphics instance as a
            // bean component. The bean is sized 8 pixels smaller than "Scope Holder" in each
            // direction.
            ByteArrayInputStream bais = new ByteArrayInputStream(("<bean weightx=\"1\" weighty=\"1\"" +
                " bean=\"gov.velvetro.controls.applications.thinlet.IntArrayGraphics.IntGraphics\" />").getBytes());
            bean = parse(bais);
            bais.close();
            setInteger(bean, "width", getInteger(panel, "width") - 8);
            setInteger(bean, "height", getInteger(panel, "height") - 8);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        add(panel, bean);
        // Fetches the actual IntGraphics object held by the bean component. Plotter draws through
        // this reference.
        gs = (IntGraphics) get(bean, "bean");
        gs.setBackground(new Color(0x00F0F0F0));
        // Runs before setColorToAll, so the generated fields receive the same styling and setMe
        // hooks as the fields from the layout.
        fillADCFakeTable();

        setColorToAll(getDesktop());

        // boardChange must come before reflectSettings, which reads control2functor.
        boardChange();

        // A daemon timer, so it does not keep the JVM alive after the window closes.
        settingsDaemon = new Timer(true);
        settingsDaemon.schedule(new TimerTask() {
            public void run(){
                // Runs every second. It drops the active settings control once more than 5000 ms
                // have passed since setMe. For example, if setMe runs at t and Enter comes at
                // t+6000, the name is already "none", doSettings finds no functor and nothing is
                // written.
                if (!settingsActiveControl.equals("none") && (settingsLastTime != -1) && (Math.abs(System.currentTimeMillis()-settingsLastTime) > 5000)){
                    settingsLastTime = -1;
                    settingsActiveControl = "none";
                }
            }
        }, 1000, 1000);
        // Starts with every settings control locked (non-editable or disabled) until
        // settingsLockChange passes false.
        reflectSettings(false, getDesktop());
        // Registered last, so status callbacks only arrive after the job lists exist.
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
    }

    /**
     * Stops the general jobs, recreates them from generalExpressions, then lets tabChange replace
     * the tab and state jobs. The mirror flag is pushed to OnlineFUtils before each createJobs
     * call here, in tabChange and in tabStateChange.
     */
    public void restartAllJobs() {
        if (generalJobs != null) {
            OnlineFUtils.stopJobs(generalJobs);
            generalJobs = null;
        }
        OnlineFUtils.setMirror(isMirror());
        generalJobs = OnlineFUtils.createJobs(generalExpressions);
        tabChange();
        repaint();
    }

    public void tabChange() {
        int tab = getSelectedIndex(find("tabpane"));
        // Tab 11 is the scope. plotSwitch reuses curTabJobs for its Plotter and does not call
        // tabStateChange, so the state jobs of the previous tab are left running.
        if (tab == 11) {
            plotSwitch();
        } else {
            if (curTabJobs != null) {
                OnlineFUtils.stopJobs(curTabJobs);
                curTabJobs = null;
            }
            OnlineFUtils.setMirror(isMirror());
            // Unlike the state lookup, the tab lookup has no guard. Slots that formExpressions
            // never filled are null and simply start no jobs.
            List l = (List) tabExpressions.get(tab);
            if ((l != null) && (l.size() > 0)) {
                curTabJobs = OnlineFUtils.createJobs(l);
            }
            tabStateChange();
        }
    }

    /**
     * Replaces the per-state jobs for the current tab and editing state.
     */
    public void tabStateChange() {
        int tab = getSelectedIndex(find("tabpane"));
        int state = getSelectedIndex(find("MI State for Editing"));
        // With no state selected it returns before stopping anything, so the previous state jobs
        // keep running.
        if (state < 0) {
            return;
        }
        if (curTabStateJobs != null) {
            OnlineFUtils.stopJobs(curTabStateJobs);
            curTabStateJobs = null;
        }
        // Looks up by state first, then tab. An empty list, as built for tab 5, leaves no state
        // jobs running.
        List l = (List) tabStateExpressions[state].get(tab);
        if ((l == null) || (l.size() == 0)) {
            return;
        }
        OnlineFUtils.setMirror(isMirror());
        curTabStateJobs = OnlineFUtils.createJobs(l);
    }

    public static void main(String[] args) {
        try {
            // Loads ApplicationManager by name before init. A failure is only printed, and the
            // frame is still built.
            Class.forName("gov.velvetro.controls.framework.ApplicationManager");
            ApplicationManager.init(args);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        JThinletFrame jtf = new JThinletFrame();
        jtf.setTitle("MI Damper Control Panel");
        Thinlet th = new MIDamperControl();
        jtf.setContentPane(th);
        try {
            // Enables the "isMirror" checkbox only when the canonical local host name equals a
            // fixed name, ignoring case. Any lookup error leaves the layout's setting in place.
            th.setBoolean(th.find("isMirror"), "enabled",
                InetAddress.getLocalHost().getCanonicalHostName().equalsIgnoreCase("mirror-host.example"));
        } catch (Exception ignore) {
        }
    }

    /**
     * The preferred and minimum sizes are the same fixed size, so the layout never shrinks below
     * it.
     */
    public Dimension getPreferredSize() {
        return new Dimension(830, 745);
    }

    public Dimension getMinimumSize() {
        return new Dimension(830, 745);
    }

    /**
     * Reports the selection of a named control. It returns -1 when the control is missing, reads
     * the "selected" property of combo boxes, and uses getSelectedIndex for any other control.
     */
    private class GetSelectedIndexFunctor extends AbstractFunctor {
        GetSelectedIndexFunctor(String control) {
            super("GetSelectedIndexFunctor", new LinkedList());
            setArgument(0, control);
        }

        public Object evaluate() {
            String name = (String) getArgument(0);
            Object control = find(name);
            if (control == null) {
                return new Integer(-1);
            } else if ("combobox".equals(MIDamperControl.getClass(control))) {
                return new Integer(getInteger(control, "selected"));
            } else {
                return new Integer(getSelectedIndex(control));
            }
        }
    }

    /**
     * Copies the evaluated first argument into the text of the named control and returns the value
     * unchanged.
     */
    private class SetTextFunctor extends AbstractFunctor {
        private String name = null;

        private NumberFormat df = null;

        SetTextFunctor(String control) {
            // The default format gives three decimals with no grouping, so 12.5 becomes "12.500".
            this(control, new DecimalFormat("######.000"));
        }

        SetTextFunctor(String control, NumberFormat df) {
            super("SetTextFunctor", new LinkedList());
            this.name = control;
            this.df = df;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            // Skips the write while the user is editing this control (it is
            // settingsActiveControl), so polling does not overwrite typed input.
            if (!name.equals(settingsActiveControl)) {
                if (o instanceof Number) {
                    setString(find(name), "text", df.format(((Number) o).doubleValue()));
                } else {
                    setString(find(name), "text", o.toString());
                }
            }
            return o;
        }
    }

    /**
     * Selects radio button number n of a fixed group, where n is the numeric first argument. An
     * out-of-range index is printed, as in "group is 2 and index is 5", and nothing changes.
     */
    private class SelectRadioFunctor extends AbstractFunctor {
        private List<Object> aGroup;

        SelectRadioFunctor(List<Object> group) {
            super("SelectRadioFunctor", new LinkedList());
            aGroup = group;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            if (o instanceof Number) {
                int i = ((Number) o).intValue();
                if (  (i >= 0) && (i < aGroup.size())) {
                    setBoolean(aGroup.get(i), "selected", true);
                } else {
                    pln("group is " + aGroup.size() + " and index is " + i);
                }
            } else {
                System.out.println(o);
            }
            return o;
        }
    }

    /**
     * Sets checkbox i of the group from argument i, selecting it when the value is above zero.
     * Non-numeric values are printed and that checkbox is left as it was.
     */
    private class SetChecksFunctor extends AbstractFunctor {
        private List<Object> aGroup;

        SetChecksFunctor(List<Object> group) {
            super("SetChecks", new LinkedList());
            aGroup = group;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            for (int i = 0; i < aGroup.size(); i++) {
                Object o = getArgument(i);
                if (o instanceof Number) {
                    setBoolean(aGroup.get(i), "selected", ((Number) o).intValue() > 0);
                } else {
                    System.out.println("index " + i + " value " + o);
                }
            }
            return getArguments();
        }
    }

    /**
     * Sets the value of slider i from argument i, truncated to int. Non-numeric entries are
     * printed and skipped.
     */
    private class SetSlidersFunctor extends AbstractFunctor {
        private List aGroup;

        SetSlidersFunctor(List group) {
            super("SetSliders", new LinkedList());
            aGroup = group;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            for (int i = 0; i < aGroup.size(); i++) {
                Object o = getArgument(i);
                if (o instanceof Number) {
                    setInteger(aGroup.get(i), "value", ((Number) o).intValue());
                } else {
                    System.out.println("index " + i + " value " + o);
                }
            }
            return getArguments();
        }
    }

    /**
     * A positive number selects the control. Zero or a negative number clears it.
     */
    private class SetSelectedFunctor extends AbstractFunctor { // for RadioButtons, CheckBoxes

        private Object control;

        SetSelectedFunctor(Object target) {
            super("SetSelected", new LinkedList());
            control = target;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            if (o instanceof Number) {
                setBoolean(control, "selected", ((Number) o).intValue() > 0);
            } else {
                pln("setSelected value " + o);
            }
            return getArguments();
        }
    }

    /**
     * Shows a status word and colour from three readings, set in enDisLogicFunctor as 0 power, 1
     * fake, 2 activity. The tests run in priority order: power 0, then fake nonzero, then activity
     * bit value 4, then bit value 2, then all three numeric (DISABLED), else ERROR. For example,
     * power 1, fake 0 and activity 6 gives ACTIVE, because the bit with value 4 is tested before
     * the one with value 2.
     */
    private class EnDisLogicFunctor extends AbstractFunctor { // for XYZ-ACT

        private String control;

        private boolean firstTime = true;

        EnDisLogicFunctor(String target) {
            super("EnDisLogic for " + target, new LinkedList());
            control = target;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object cpwr = getArgument(0);
            Object fke = getArgument(1);
            Object act = getArgument(2);
            Object cntrl = find(control);
            if (cntrl != null) { // ERROR and all other when control is found
                // The foreground is set to white once, on the first evaluation, and is not touched
                // again.
                if (firstTime) {
                    firstTime = false;
                    setColor(cntrl, "foreground", Color.WHITE);
                }
                if ((cpwr instanceof Number) && (((Number) cpwr).intValue() == 0)) {
                    // Power Off
                    setString(cntrl, "text", "POWER OFF");
                    setColor(cntrl, "background", Color.DARK_GRAY);
                } else if ((fke instanceof Number) && (((Number) fke).intValue() != 0)) {
                    // Fake Data
                    setString(cntrl, "text", "FAKE DATA");
                    setColor(cntrl, "background", Color.MAGENTA);
                } else if ((act instanceof Number) && ((((Number) act).intValue() & 4) != 0)) {
                    // active
                    setString(cntrl, "text", "ACTIVE");
                    setColor(cntrl, "background", Color.BLUE);
                } else if ((act instanceof Number) && ((((Number) act).intValue() & 2) != 0)) {
                    // enabled
                    setString(cntrl, "text", "ENABLED");
                    setColor(cntrl, "background", Color.GREEN.brighter());
                } else if (  ( act instanceof Number) &&
                             (cpwr instanceof Number) &&
                             ( fke instanceof Number)  ){
                    // disabled
                    setString(cntrl, "text", "DISABLED");
                    setColor(cntrl, "background", Color.DARK_GRAY);
                } else {
                    // ERROR - readings are not numbers
                    setString(cntrl, "text", "ERROR");
                    setColor(cntrl, "background", Color.RED);
                    System.out.println("cntrl " + cntrl + " its name " + control +
                        " cpwr " + cpwr + " fke " + fke + " act " + act);
                }
            } else {
                // ERROR - control not FOUND
                setString(cntrl, "text", "ERROR");
                setColor(cntrl, "background", Color.RED);
                System.out.println("cntrl == null & its name " + control);
            }
            return getArguments();
        }
    }

    /**
     * Builds the name of a 588-entry slice as the damper prefix, the selected "bb_device" text and
     * "[first:last]". The state stays 0 unless "BBRam" is selected. For example, state 2 gives
     * [1176:1763], that is 2*588 to 3*588-1.
     */
    private class GetBBDeviceNameFunctor extends AbstractFunctor {
        GetBBDeviceNameFunctor() {
            super("GetBBDeviceNameFunctor", new LinkedList());
        }

        public Object evaluate() {
            StringBuffer devName = new StringBuffer();
            devName.append(prefs[getInteger(find("WhatDamper"), "selected")]);
            devName.append(getString(getSelectedItem(find("bb_device")), "text")).append('[');
            int state = 0;
            if (getBoolean(find("BBRam"), "selected")) {
                state = getInteger(find("MI State for Editing"), "selected");
            }
            devName.append(state * 588).append(':').append((state + 1) * 588 - 1).append(']');
            return devName.toString();
        }
    }

    /**
     * Paints panel "bb" from the 588 values in argument 0. It walks the panel's children in order,
     * skipping anything that is not a text field, and gives the i-th text field value i. The top
     * two bits pick the mode. 0x00 shows the low six bits as a number (0x25 shows "37"); 0x40,
     * 0x80 and 0xC0 show a blank. The colours are taken from the foregrounds of the four mode
     * controls, so the panel matches them. Text and background are written only when they change.
     */
    private class SetBBDisplayFunctor extends AbstractFunctor {
        SetBBDisplayFunctor(Object expr) {
            super("SetBBDisplayFunctor", new LinkedList());
            setArgument(0, expr);
        }

        public Object evaluate() {
            List values = (List) getArgument(0);
            Object panel = find("bb");
            Color[] colors = new Color[] {
                (Color) get(find("BBArbitrary"), "foreground"),
                (Color) get(find("BBDamp"), "foreground"),
                (Color) get(find("BBPing"), "foreground"),
                (Color) get(find("BBNoise"), "foreground") };
            Object[] items = getItems(panel);
            Object tf;
            int j = 0;
            for (int i = 0; i < 588; i++) {
                do {
                    tf = items[j++];
                } while (!"textfield".equals(MIDamperControl.getClass(tf)));
                // Keeps only the low byte. For example, 0x85 masks with 0xC0 to 0x80, which gives
                // the third colour and a blank.
                int flags = ((Number) values.get(i)).intValue() & 0xFF;
                Color c = null;
                String txt = null;
                switch (flags & 0xC0) {
                case 0x00:
                    c = colors[0];
                    txt = Integer.toString(flags & 0x3F);
                    break;
                case 0x40:
                    c = colors[1];
                    txt = " ";
                    break;
                case 0x80:
                    c = colors[2];
                    txt = " ";
                    break;
                case 0xC0:
                    c = colors[3];
                    txt = " ";
                    break;
                }
                if (!txt.equals(getString(tf, "text"))) {
                    setString(tf, "text", txt);
                }
                if (!c.equals(get(tf, "background"))) {
                    setColor(tf, "background", c);
                }
            }
            return values;
        }
    }

    /**
     * Evaluates every argument and returns the argument list. fList uses it to run two functors in
     * order.
     */
    private static class FList extends AbstractFunctor {
        FList() {
            super("FList", new LinkedList());
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            return getArguments();
        }
    }

    /**
     * Reduces a 4-bit field to a 3-bit magnitude. When bit 3 is set it returns (-n)&7, otherwise
     * n&7. For example, 0xE (14) gives -14&7 = 2, and 5 gives 5. No sign is attached to the
     * result, and a non-number gives NaN.
     */
    private static class Nibble2Signed extends AbstractFunctor {
        Nibble2Signed() {
            super("Nibble2Signed", new LinkedList());
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            if (o instanceof Number) {
                int nibble = ((Number) o).intValue();
                if ((nibble & 0x8) != 0) {
                    return new Integer(((-nibble) & 7));
                } else {
                    return new Integer(nibble & 7);
                }
            } else {
                return new Double(Double.NaN);
            }
        }
    }

    /**
     * Returns a Long equal to mask AND the argument's long value. For example, mask 0xF on 0x1234
     * gives 4. The constructor always replaces the field's initial mask.
     */
    private static class IntegerAnd extends AbstractFunctor {
        private long mask = 0xFFFFFFFF;

        IntegerAnd(long mask) {
            super("IntegerAnd 0x" + Long.toHexString(mask), new LinkedList());
            this.mask = mask;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            if (o instanceof Number) {
                return new Long(mask & ((Number) o).longValue());
            } else {
                return new Double(Double.NaN);
            }
        }
    }

    /**
     * Logical inversion: a reading of 0 gives the shared one, any other number gives zero, and a
     * non-number gives NaN.
     */
    private static class IntegerNot extends AbstractFunctor {

        IntegerNot(Object o) {
            super("IntegerNot", new LinkedList());
            setArgument(0, o);
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            Object o = getArgument(0);
            if (o instanceof Number) {
                return ((Number) o).intValue() == 0 ? one : zero;
            } else {
                return new Double(Double.NaN);
            }
        }
    }

    private static Functor integerAnd(long mask, Object expr) {
        Functor f = new IntegerAnd(mask);
        f.setArgument(0, expr);
        return f;
    }

    private static Functor integerNot(Object expr) {
        return new IntegerNot(expr);
    }

    private static Functor fList(Functor f1, Functor f2) {
        Functor f = new FList();
        f.addArgument(f1);
        f.addArgument(f2);
        return f;
    }

    /**
     * Evaluates both arguments and returns them together as the argument list.
     */
    private static class Join extends AbstractFunctor {
        Join(Object first, Object second) {
            super("Join", new LinkedList());
            setArgument(0, first);
            setArgument(1, second);
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            return getArguments();
        }
    }

    private static Functor join(Object o1, Object o2) {
        return new Join(o1, o2);
    }

    /**
     * Repeats each element of the argument list mult times in a new list, so [a, b] with mult 4
     * becomes [a, a, a, a, b, b, b, b]. The scope uses mult 4 on 588-entry readings that are
     * plotted next to 2352-entry raw readings.
     */
    private static class Expander extends AbstractFunctor {
        private int mult;

        Expander(int mult, Object expr) {
            super("Expander x" + mult, new LinkedList());
            setArgument(0, expr);
            this.mult = mult;
        }

        public Object evaluate() {
            FUtils.evaluateArguments(getArguments());
            ArrayList<Object> al = new ArrayList<Object>();
            for (Iterator<Object> iter = getArguments().iterator(); iter.hasNext(); ) {
                Object o = iter.next();
                for (int j = 0; j < mult; j++) {
                    al.add(o);
                }
            }
            al.trimToSize();
            return al;
        }
    }

    private static Functor expander(int mult, Object o2) {
        return new Expander(mult, o2);
    }

    private static void pln(Object o) {
        System.out.println(o);
    }

    /**
     * Returns false when the layout has no "isMirror" component.
     */
    public boolean isMirror() {
        Object comp = find("isMirror");
        return (comp != null)  && getBoolean(comp, "selected");
    }

    /**
     * When in mirror mode, draws three adjacent yellow diagonals from the top right to the bottom
     * left over the whole panel.
     */
    public void paint(Graphics g){
        super.paint(g);
        if (isMirror()){
            int w = getWidth();
            int h = getHeight();
            g.setColor(Color.YELLOW);
            g.drawLine(w, 0, 0, h);
            g.drawLine(w-1, 0, 0, h-1);
            g.drawLine(w, 1, 1, h);
        }
    }

    private Functor setBBDisplayFunctor(Object expr) {
        return new SetBBDisplayFunctor(expr);
    }

    private Functor getBBDeviceNameFunctor() {
        return new GetBBDeviceNameFunctor();
    }

    /**
     * The target control is named from the lower-cased axis, so "X" updates "x status" from the
     * prefix plus CPWR, XFKE and XACT.
     */
    private Functor enDisLogicFunctor(String pref, String dir, Object event) {
        Functor f = new EnDisLogicFunctor(dir.toLowerCase() + " status");
        f.setArgument(0, OnlineFUtils.onlineReadings(event, pref + "CPWR"));
        f.setArgument(1, OnlineFUtils.onlineReadings(event, pref + dir + "FKE"));
        f.setArgument(2, OnlineFUtils.onlineReadings(event, pref + dir + "ACT"));
        return f;
    }

    private Functor setSelectedFunctor(Object control, Object expr) {
        Functor f = new SetSelectedFunctor(control);
        f.setArgument(0, expr);
        return f;
    }

    private Functor getSelectedIndexFunctor(String control) {
        return new GetSelectedIndexFunctor(control);
    }

    private Functor setChecksFunctor(List<Object> controls, Object expr) {
        Functor f = new SetChecksFunctor(controls);
        f.setArgument(0, expr);
        return f;
    }

    private Functor setSlidersFunctor(List controls, Object expr) {
        Functor f = new SetSlidersFunctor(controls);
        f.setArgument(0, expr);
        return f;
    }

    private Functor selectRadioFunctor(List<Object> controls, Object expr) {
        Functor f = new SelectRadioFunctor(controls);
        f.setArgument(0, expr);
        return f;
    }

    private Functor nibble2Signed(Object expr) {
        Functor f = new Nibble2Signed();
        f.setArgument(0, expr);
        return f;
    }

    private Functor setTextFunctor(String control, Object expr) {
        Functor f = new SetTextFunctor(control);
        f.setArgument(0, expr);
        return f;
    }

    private Functor setTextFunctor(String control, NumberFormat df, Object expr) {
        Functor f = new SetTextFunctor(control, df);
        f.setArgument(0, expr);
        return f;
    }

    /**
     * Formats a count of seconds as h:m:s without zero padding. For example, 3725 becomes "1:2:5".
     * Doubles are truncated first, and parsing always gives NaN.
     */
    private static class HMSFormat extends NumberFormat {
        private static final long serialVersionUID = 1L;

        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            return format((long) number, toAppendTo, pos);
        }

        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return toAppendTo.append(Long.toString(number / 3600)).append(':').append(
                Long.toString((number / 60) % 60)).append(':').append(Long.toString(number % 60));
        }

        public Number parse(String source, ParsePosition parsePosition) {
            return new Double(Double.NaN);
        }
    }

    /**
     * Writes "$" plus upper-case hex. For example, 255 becomes "$FF". A negative long prints all
     * 16 two's-complement digits, which is why 32-bit readings are masked before use.
     */
    private static class HexFormat extends NumberFormat {
        private static final long serialVersionUID = 1L;

        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            return format((long) number, toAppendTo, pos);
        }

        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            return toAppendTo.append('$').append(Long.toHexString(number).toUpperCase());
        }

        public Number parse(String source, ParsePosition parsePosition) {
            return new Double(Double.NaN);
        }
    }

    /**
     * Writes exactly the given number of binary digits. Shorter values are zero-padded, so 5 with
     * 8 bits is "00000101". Longer ones keep only the low bits, so 0x1FF becomes "11111111".
     */
    private static class BinFormat extends NumberFormat {
        private static final long serialVersionUID = 1L;

        int bits = 8;

        public BinFormat(int bits) {
            this.bits = bits;
        }

        public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
            return format((long) number, toAppendTo, pos);
        }

        public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
            String l = Long.toBinaryString(number);
            if (l.length() > bits) {
                l = l.substring(l.length() - bits);
            } else {
                for (int pad = bits - l.length(); pad > 0; pad--) {
                    toAppendTo.append('0');
                }
            }
            return toAppendTo.append(l);
        }

        public Number parse(String source, ParsePosition parsePosition) {
            return new Double(Double.NaN);
        }
    }

    /**
     * Indexed by the "WhatDamper" selection. Index 0 is the damper that isZero singles out in
     * formExpressions and createSettingsExpression.
     */
    private static String[] prefs = {
        "I:DD", "I:D1", "I:D2", "I:D3", "I:D4", "I:D5"
    };

    private Color Green = map("lawngreen");

    private Color Black = Color.BLACK;

    /**
     * Walks the component tree recursively. Enabled read-only text fields get green on black.
     * Enabled editable ones get an action that calls setMe with their own name, so Enter later
     * applies that field's setting. Text fields matched by either branch are not descended into,
     * and every other component is recursed.
     */
    private void setColorToAll(Object comp) {
        if (getCount(comp) == 0) {
            return;
        }
        Object[] children = getItems(comp);
        for  (int i = 0; i < children.length; i++) {
            if ("textfield".equals(getClass(children[i])) && !getBoolean(children[i], "editable") &&
                                                              getBoolean(children[i], "enabled")){
                setColor(children[i], "foreground", Green);
                setColor(children[i], "background", Black);
            } else if ("textfield".equals(getClass(children[i])) && getBoolean(children[i], "editable") &&
                                                              getBoolean(children[i], "enabled")){
                setMethod(children[i], "action", "setMe(this.name)", this, this);
            } else {
                setColorToAll(children[i]);
            }
        }
    }

    /**
     * Keeps the spinner (1-based), the "MI State for Editing" combo (0-based) and the "mi states"
     * list (0-based) in step, then restarts the state jobs. Input is clamped to 0..29, so spinner
     * text "31" passes 30, which is clamped to 29 and shown back as 30.
     */
    private void setEditingState(int state) {
        if (state < 0) {
            state = 0;
        } else if (state > 29) {
            state = 29;
        }
        setInteger(find("MI State Spinner"), "value", state + 1);
        setString(find("MI State Spinner"), "text", Integer.toString(state + 1));
        setInteger(find("MI State for Editing"), "selected", state);
        // Clears the old list selection first, so only the new state stays highlighted.
        if (getSelectedIndex(find("mi states")) >= 0) {
            setBoolean(getItem(find("mi states"), getSelectedIndex(find("mi states"))),
                "selected", false);
        }
        setBoolean(getItem(find("mi states"), state), "selected", true);
        repaint();
        tabStateChange();
    }

    /**
     * Propagates the combo's state to the spinner and the list.
     */
    public void setStatesList() {
        setEditingState(getInteger(find("MI State for Editing"), "selected"));
    }

    /**
     * Propagates the list selection to the spinner and the combo. With no selection, -1 is clamped
     * to state 0.
     */
    public void setStatesCombo() {
        setEditingState(getSelectedIndex(find("mi states")));
    }

    /**
     * Integer.parseInt throws on text that is not a number, and the exception leaves every control
     * unchanged.
     */
    public void stateSpinner() {
        setEditingState(Integer.parseInt(getString(find("MI State Spinner"), "text")) - 1);
    }

    private void fillADCFakeTable() { // fills the fake ADC table with turn/bucket/sample indices and zero values
        // Builds 8 turns x 2 buckets x 8 samples = 128 rows of eight fields each, 1024 in all.
        // Each row has three read-only index fields with weight 3, followed by five editable
        // fields starting at "0". Bucket numbers run from 1 to 2.
        int nturns = 8;
        int nbuckets = 2;
        int nsamples = 8;
        Object tf;
        Object panel = find("fake ADC table");
        for (int turn = 0; turn < nturns; turn++) {
            for (int bucket = 1; bucket < nbuckets + 1; bucket++) {
                for (int sample = 0; sample < nsamples; sample++) {
                    tf = create("textfield");
                    setInteger(tf, "weightx", 3);
                    setBoolean(tf, "editable", false);
                    setString(tf, "text", Integer.toString(turn));
                    add(panel, tf);
                    tf = create("textfield");
                    setInteger(tf, "weightx", 3);
                    setBoolean(tf, "editable", false);
                    setString(tf, "text", Integer.toString(bucket));
                    add(panel, tf);
                    tf = create("textfield");
                    setInteger(tf, "weightx", 3);
                    setBoolean(tf, "editable", false);
                    setString(tf, "text", Integer.toString(sample));
                    add(panel, tf);
                    tf = create("textfield");
                    setString(tf, "text", "0");
                    add(panel, tf);
                    tf = create("textfield");
                    setString(tf, "text", "0");
                    add(panel, tf);
                    tf = create("textfield");
                    setString(tf, "text", "0");
                    add(panel, tf);
                    tf = create("textfield");
                    setString(tf, "text", "0");
                    add(panel, tf);
                    tf = create("textfield");
                    setString(tf, "text", "0");
                    add(panel, tf);
                }
            }
        }
    }

    /**
     * Applies the spinner text to itself and to its sibling at index 0 of the same parent, clamped
     * to 0..587. For example, "600" becomes 587 in both. Text that does not parse is ignored.
     */
    public void setScopeSpinner(Object o) {
        int i;
        try {
            i = Integer.parseInt(getString(o, "text"));
        } catch (Exception exc) {
            return;
        }
        if (i < 0) {
            i = 0;
        } else if (i > 587) {
            i = 587;
        }
        setInteger(o, "value", i);
        setString(o, "text", Integer.toString(i));
        setInteger(getItem(getParent(o), 0), "value", i);
    }

    /**
     * The reverse direction: it copies the slider value to the sibling spinner at index 1, both
     * its value and its text.
     */
    public void setScopeSlider(Object o) {
        int i = getInteger(o, "value");
        setInteger(o = getItem(getParent(o), 1), "value", i);
        setString(o, "text", Integer.toString(i));
    }

    /**
     * The base polling period in ms. formExpressions derives 500 ms (dblSpeed) and 200 ms
     * (fastSpeed) events from it.
     */
    private long period = 1000L;

    /**
     * Maps a scope checkbox name to the reading functor for that trace.
     */
    private Map<String, Functor> plotMap;

    private void formExpressions() {

        // Damper 0 reads different device names in several places (RPBR, ZTHK and the *S0 names)
        // and gets no ADC alignment or maximum rows.
        boolean isZero = getInteger(find("WhatDamper"), "selected") == 0;

        Object event = OnlineFUtils.periodicEvent(period);
        OnlineFUtils.defaultEvent();
        Object dblSpeed = OnlineFUtils.periodicEvent(period/2);
        Object fastSpeed = OnlineFUtils.periodicEvent(period/5);

        String prefix = prefs[getInteger(find("WhatDamper"), "selected")];
        // "00" zero-pads to two digits, so 7 shows as "07". The tens format rounds and appends "
        // %", so 42.3 shows "42 %". "#0" drops the decimals.
        DecimalFormat int2Format = new DecimalFormat("00");
        DecimalFormat tens = new DecimalFormat("00 '%'");
        DecimalFormat oneDigitFormat = new DecimalFormat("#0");
        HexFormat hf = new HexFormat();
        BinFormat bf8 = new BinFormat(8);

        // Make Expressions for the General Tab of the DamperControl

        if (generalExpressions == null) {
            generalExpressions = new LinkedList<Object>();
        }
        generalExpressions.add(setTextFunctor("x nkicked", int2Format, OnlineFUtils.onlineReadings(dblSpeed, prefix + "XNKI")));
        generalExpressions.add(setTextFunctor("y nkicked", int2Format, OnlineFUtils.onlineReadings(dblSpeed, prefix + "YNKI")));
        generalExpressions.add(setTextFunctor("z nkicked", int2Format, OnlineFUtils.onlineReadings(dblSpeed, prefix + "ZNKI")));
        generalExpressions.add(setTextFunctor("State", int2Format, OnlineFUtils.onlineReadings(dblSpeed, prefix + "CMIS")));
        generalExpressions.add(setTextFunctor("Event", hf, OnlineFUtils.onlineReadings(dblSpeed, prefix + "CMIR")));
        // "Damper off" is selected when the power reading is 0, through integerNot. "Damper on" is
        // selected when the reading is positive.
        generalExpressions.add(setSelectedFunctor(find("Damper off"), integerNot(OnlineFUtils.onlineReadings(dblSpeed, prefix + "CPWR"))));
        generalExpressions.add(setSelectedFunctor(find("Damper on"), OnlineFUtils.onlineReadings(dblSpeed, prefix + "CPWR")));
        generalExpressions.add(enDisLogicFunctor(prefix, "X", dblSpeed));
        generalExpressions.add(enDisLogicFunctor(prefix, "Y", dblSpeed));
        generalExpressions.add(enDisLogicFunctor(prefix, "Z", dblSpeed));

        // Make Expressions of the State Tabs for current State of the chosen Module

        List<Functor> ll = new LinkedList<Functor>();
        ArrayList<Object> xl = new ArrayList<Object>();
        ArrayList<Object> yl = new ArrayList<Object>();
        ArrayList<Object> zl = new ArrayList<Object>();
        Object panel = find("states panel");
        // Sorts the state checkboxes of "states panel" into x, y and z by the last letter of their
        // names, keeping layout order. SetChecksFunctor then matches checkbox position i to
        // argument i.
        for (int i = 0; i < getCount(panel); i++) {
            Object control = getItem(panel, i);
            if ("checkbox".equals(getClass(control))) {
                if (getString(control, "name").endsWith("x")) {
                    xl.add(control);
                } else if (getString(control, "name").endsWith("y")) {
                    yl.add(control);
                } else if (getString(control, "name").endsWith("z")) {
                    zl.add(control);
                }
            }
        }
        xl.trimToSize();
        yl.trimToSize();
        zl.trimToSize();
        ll.add(setChecksFunctor(xl, OnlineFUtils.onlineReadings(event, prefix + "XDEN[1:30]")));
        ll.add(setChecksFunctor(yl, OnlineFUtils.onlineReadings(event, prefix + "YDEN[1:30]")));
        ll.add(setChecksFunctor(zl, OnlineFUtils.onlineReadings(event, prefix + "ZDEN[1:30]")));
        // Tab 0 is general and holds no per-state lists.
        tabExpressions.set(0, ll);

        // The device index i is 1-based, while the table row i-1 is 0-based, matching the state+1
        // written by StateIndexedDevice.
        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            ll.add(selectRadioFunctor(Arrays.asList(find("setup proton radio"), find("setup pbar radio")),
                OnlineFUtils.onlineReadings(event, prefix + (isZero ? "RPBR[" : "CPBR[") + i + "]")));
            ll.add(setTextFunctor("ATCountTurnsX", int2Format, OnlineFUtils.onlineReadings(fastSpeed, prefix + "XDTA[" + i + "]")));
            ll.add(setTextFunctor("ATCountTurnsY", int2Format, OnlineFUtils.onlineReadings(fastSpeed, prefix + "YDTA[" + i + "]")));
            ll.add(setTextFunctor("ATCountTurnsZ", int2Format, OnlineFUtils.onlineReadings(fastSpeed, prefix + "ZDTA[" + i + "]")));
            ll.add(setTextFunctor("ATFirstX", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XD1T[" + i + "]")));
            ll.add(setTextFunctor("ATFirstY", int2Format, OnlineFUtils.onlineReadings(event, prefix + "YD1T[" + i + "]")));
            ll.add(setTextFunctor("ATFirstZ", int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZD1T[" + i + "]")));
            ll.add(setTextFunctor("ATNTurnsX", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XDLT[" + i + "]")));
            ll.add(setTextFunctor("ATNTurnsY", int2Format, OnlineFUtils.onlineReadings(event, prefix + "YDLT[" + i + "]")));
            ll.add(setTextFunctor("ATNTurnsZ", int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZDLT[" + i + "]")));
            ll.add(setTextFunctor("DAQTFirstAll", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XQ1T[" + i + "]")));
            ll.add(setTextFunctor("DAQTNTurnsAll", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XQLT[" + i + "]")));
            ll.add(setTextFunctor("DAQTSTurnsAll", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XQSK[" + i + "]")));
            ll.add(setTextFunctor("DAQTFirstBucketAll", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XQ1B[" + i + "]")));
            ll.add(setTextFunctor("DAQTNBucketsAll", OnlineFUtils.onlineReadings(event, prefix + "XQLB[" + i + "]")));
            tabStateExpressions[i - 1].set(1, ll);
        }

        ll = new LinkedList<Functor>();
        ll.add(setTextFunctor("DAQTCountTurnsN", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CQTC")));
        ll.add(setTextFunctor("DAQTCountWord", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CQWC")));
        // Shows CQWC as a percentage of 262144. For example, a reading of 131072 gives 100 * 0.5 =
        // 50, shown as "50 %".
        ll.add(setTextFunctor("DAQTCountWordPers", tens, FUtils.mult(100.0, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "CQWC"), 262144.0))));
        tabExpressions.set(1, ll);

        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            ll.add(setTextFunctor("LDGain",  OnlineFUtils.onlineReadings(event, prefix + "ZGAI[" + i + ']')));
            ll.add(setTextFunctor("LDKickThreshold", OnlineFUtils.onlineReadings(event, prefix + (isZero ? "ZTHK[" : "ZTHP[") + i + ']')));
            ll.add(setTextFunctor("LDmomentum",  OnlineFUtils.onlineReadings(event, prefix + "ZTC0[" + i + ']')));
            ll.add(setTextFunctor("LDAntiMomentum",  OnlineFUtils.onlineReadings(event, prefix + "ZTC1[" + i + ']')));
            // Masks to 32 bits so the hex shows at most eight digits. A reading of -1 becomes
            // 4294967295, shown as "$FFFFFFFF".
            ll.add(setTextFunctor("LDFirHEX", hf, integerAnd(0xFFFFFFFFL, OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'))));
            // Splits ZFIR into eight 4-bit fields, most significant first. Dividing by 16^k moves
            // field k to the bottom, and the 0xF mask (through longValue, which truncates) keeps
            // it. For example, 0x12345678 gives field 0 = 1, field 1 = 0x12 & 0xF = 2, and so on
            // up to field 7 = 8.
            ll.add(setTextFunctor("LDFir0", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x10000000))))));
            ll.add(setTextFunctor("LDFir1", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x01000000))))));
            ll.add(setTextFunctor("LDFir2", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x00100000))))));
            ll.add(setTextFunctor("LDFir3", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x00010000))))));
            ll.add(setTextFunctor("LDFir4", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x00001000))))));
            ll.add(setTextFunctor("LDFir5", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x00000100))))));
            ll.add(setTextFunctor("LDFir6", oneDigitFormat, nibble2Signed(integerAnd(0xF, FUtils.div(OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']'), new Integer(0x00000010))))));
            ll.add(setTextFunctor("LDFir7", oneDigitFormat, nibble2Signed(integerAnd(0xF, OnlineFUtils.onlineReadings(event, prefix + "ZFIR[" + i + ']')))));
            tabStateExpressions[i - 1].set(2, ll);
        }

        ll = new LinkedList<Functor>(); // Longitudinal Monitor
        // Divides the signal reading by the ZNPR count to give a per-bunch average.
        ll.add(setTextFunctor("average signal per bunch", FUtils.div(OnlineFUtils.onlineReadings(event, prefix + (isZero ? "ZIS0" : "ZINS")), OnlineFUtils.onlineReadings(event, prefix + "ZNPR"))));
        ll.add(setTextFunctor("NBunches on RWM", int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZNPR")));
        ll.add(setTextFunctor("LDRMSSignalPerBunch", OnlineFUtils.onlineReadings(event, prefix + "ZRMS")));
        ll.add(setTextFunctor("LDBunchesKicked", int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZNKI")));
        tabExpressions.set(2, ll);

        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            ll.add(setTextFunctor("HDGain", OnlineFUtils.onlineReadings(event, prefix + "XGAI[" + i + ']')));
            ll.add(setTextFunctor("VDGain",  OnlineFUtils.onlineReadings(event, prefix + "YGAI[" + i + ']')));
            ll.add(setTextFunctor("HDKickThreshold", OnlineFUtils.onlineReadings(event, prefix + "XTHK[" + i + ']')));
            ll.add(setTextFunctor("VDKickThreshold",  OnlineFUtils.onlineReadings(event, prefix + "YTHK[" + i + ']')));
            ll.add(setTextFunctor("H FIR Coeffs", hf, integerAnd(0xFFFFFFFFL, OnlineFUtils.onlineReadings(event, prefix + "XFIR[" + i + ']'))));
            ll.add(setTextFunctor("V FIR Coeffs", hf, integerAnd(0xFFFFFFFFL, OnlineFUtils.onlineReadings(event, prefix + "YFIR[" + i + ']'))));
            ll.add(setTextFunctor("H Betatron Phase", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XPHA[" + i + ']')));
            ll.add(setTextFunctor("V Betatron Phase", int2Format, OnlineFUtils.onlineReadings(event, prefix + "YPHA[" + i + ']')));
            tabStateExpressions[i - 1].set(3, ll);
        }

        ll = new LinkedList<Functor>(); // Stochastic Monitor
        ll.add(setTextFunctor("HDRMSSignalPerBunch", OnlineFUtils.onlineReadings(event, prefix + "XRMS")));
        ll.add(setTextFunctor("HDBunchesKicked", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XNKI")));
        ll.add(setTextFunctor("VDGain",  OnlineFUtils.onlineReadings(event, prefix + "YGAI")));
        ll.add(setTextFunctor("VDRMSSignalPerBunch", OnlineFUtils.onlineReadings(event, prefix + "YRMS")));
        ll.add(setTextFunctor("VDBunchesKicked", int2Format, OnlineFUtils.onlineReadings(event, prefix + "YNKI")));
        tabExpressions.set(3, ll);

        // Collects the sliders of each waveform panel in layout order. SetSlidersFunctor pairs
        // slider i with element i of the slice read below.
        List xSliders = new ArrayList();
        List ySliders = new ArrayList();
        List zSliders = new ArrayList();
        List[] sliderGroups = { xSliders, ySliders, zSliders };
        String[] panelNames = { "XWaveform panel", "YWaveform panel", "ZWaveform panel" };
        for (int i = 0; i < 3; i++) {
            panel = find(panelNames[i]);
            for (int j = 0; j < getCount(panel); j++) {
                Object item = getItem(panel, j);
                if ("slider".equals(getClass(item))) {
                    sliderGroups[i].add(item);
                }
            }
            ((ArrayList) sliderGroups[i]).trimToSize();
        }
        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            ll.add(setTextFunctor("XKickDelay", int2Format, OnlineFUtils.onlineReadings(event, prefix + "XKDL[" + i + "]")));
            ll.add(setTextFunctor("YKickDelay", int2Format, OnlineFUtils.onlineReadings(event, prefix + "YKDL[" + i + "]")));
            ll.add(setTextFunctor("ZKickDelay", int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZKDL[" + i + "]")));
            // State i reads the 24 entries from (i-1)*24 to (i-1)*24+23, so state 2 reads
            // XPEC[24:47]. SliderIndexedDevice writes with the same stride.
            ll.add(setSlidersFunctor(xSliders, OnlineFUtils.onlineReadings(event, prefix + "XPEC[" + ((i - 1) * 24) + ":" + (((i - 1) * 24) + 23) + "]")));
            ll.add(setSlidersFunctor(ySliders, OnlineFUtils.onlineReadings(event, prefix + "YPEC[" + ((i - 1) * 24) + ":" + (((i - 1) * 24) + 23) + "]")));
            ll.add(setSlidersFunctor(zSliders, OnlineFUtils.onlineReadings(event, prefix + "ZPEC[" + ((i - 1) * 24) + ":" + (((i - 1) * 24) + 23) + "]")));
            tabStateExpressions[i - 1].set(4, ll);
        }

        ll = new LinkedList(); // BBFB
        // An empty list, so tabChange starts no tab jobs for tab 4. Its display runs only as the
        // state job at slot 6.
        tabExpressions.set(4, ll);

        ll = new LinkedList<Functor>(); // System Status
        // Firmware versions are scaled by 0.01, so 123 shows as "1.23". The RF reading at 1033 is
        // scaled by 1000 and shown with grouping separators.
        ll.add(setTextFunctor("Firmware version", new DecimalFormat("##0.00"), FUtils.mult(0.01, OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "CVER"))));
        ll.add(setTextFunctor("Firmware version x", new DecimalFormat("##0.00"), FUtils.mult(0.01, OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "XVER"))));
        ll.add(setTextFunctor("Firmware version y", new DecimalFormat("##0.00"), FUtils.mult(0.01, OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "YVER"))));
        ll.add(setTextFunctor("Firmware version z", new DecimalFormat("##0.00"), FUtils.mult(0.01, OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "ZVER"))));
        ll.add(setTextFunctor("53 MHz RF Frequency", new DecimalFormat("##,000,000"), FUtils.mult(1000.0, OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "CRFC"))));
        ll.add(setTextFunctor("Up Time", new HMSFormat(), OnlineFUtils.onlineReadings(OnlineFUtils.onceImmediateEvent(), prefix + "CUPT")));
        ll.add(setTextFunctor("Counter 53 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C053")));
        ll.add(setTextFunctor("Counter 106 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C106")));
        ll.add(setTextFunctor("Counter 212 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C212")));
        ll.add(setTextFunctor("Counter 424 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C424")));
        ll.add(setTextFunctor("Counter 25 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C025")));
        ll.add(setTextFunctor("Counter 50 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C050")));
        ll.add(setTextFunctor("Counter 100 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C100")));
        ll.add(setTextFunctor("Counter 200 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C200")));
        ll.add(setTextFunctor("Counter 400 MHz", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C400")));
        ll.add(setTextFunctor("Marker Phase (0-7)", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CS53")));
        // Keeps the low byte and shows it as exactly eight binary digits.
        ll.add(setTextFunctor("Marker Phase Bits", bf8, integerAnd(0x00FF, OnlineFUtils.onlineReadings(event, prefix + "CP53"))));
        ll.add(setTextFunctor("Marker Glitch Count", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CSGC")));
        ll.add(setTextFunctor("Revolution / Market Setup: Bucket Zero Adjust", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CBK0")));
        tabExpressions.set(10, ll);

        ll = new LinkedList<Functor>(); // MDAT/TCLK/Markers
        ll.add(setTextFunctor("MDAT Frames Received", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CMDF")));
        ll.add(setTextFunctor("MDAT Errors", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CMDE")));
        ll.add(setTextFunctor("MI State (from MDAT)", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CMIS")));
        ll.add(setTextFunctor("MDAT Momentum", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CMDP")));
        ll.add(setTextFunctor("MDAT Frame to Match", hf, OnlineFUtils.onlineReadings(event, prefix + "CMDT")));
        ll.add(setTextFunctor("MDAT Match Count", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CMDM")));
        ll.add(setTextFunctor("MDAT Match Data", hf, OnlineFUtils.onlineReadings(event, prefix + "CMDD")));
        ll.add(setTextFunctor("TCLK Frames Received", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CTCF")));
        ll.add(setTextFunctor("TCLK Errors", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CTCE")));
        ll.add(setTextFunctor("TCLK 720 Herz Freq.", int2Format, OnlineFUtils.onlineReadings(event, prefix + "C720")));
        ll.add(setTextFunctor("TCLK 10 MHz Clock", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CT10")));
        ll.add(setTextFunctor("TCLK MI Reset Event", hf, OnlineFUtils.onlineReadings(event, prefix + "CMIR")));
        ll.add(setTextFunctor("TCLK MI Reset Event Count", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CNMR")));
        ll.add(setTextFunctor("Turns Since Reset", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CTCR")));
        ll.add(setTextFunctor("TCLK Frame to Match", hf, OnlineFUtils.onlineReadings(event, prefix + "CTCT")));
        ll.add(setTextFunctor("TCLK Match Count", int2Format, OnlineFUtils.onlineReadings(event, prefix + "CTCM")));
        tabExpressions.set(9, ll);

        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            // Empty per-state lists for tab 5, so tabStateChange stops the old state jobs and
            // starts none.
            tabStateExpressions[i - 1].set(5, ll);
        }

        ll = new LinkedList<Functor>();
        // The ADC alignment and maximum rows exist only for dampers other than 0.
        if (!isZero) {
            ll.add(setTextFunctor("ADC Alignment X",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "XADL")));
            ll.add(setTextFunctor("ADC Alignment Y",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "YADL")));
            ll.add(setTextFunctor("ADC Alignment Z",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZADL")));
            ll.add(setTextFunctor("ADC Alignment R",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "RADL")));
            ll.add(setTextFunctor("ADCMaxX",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "XAMT")));
            ll.add(setTextFunctor("ADCMaxY",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "YAMT")));
            ll.add(setTextFunctor("ADCMaxZ",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "ZAMT")));
            ll.add(setTextFunctor("ADCMaxR",  int2Format, OnlineFUtils.onlineReadings(event, prefix + "RAMT")));
        }
        ll.add(setTextFunctor("InPhaseX", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "XIS0" : "XINS"))));
        ll.add(setTextFunctor("InPhaseY", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "YIS0" : "YINS"))));
        ll.add(setTextFunctor("InPhaseZ", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "ZIS0" : "ZINS"))));
        ll.add(setTextFunctor("InPhaseR", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "RIS0" : "RINS"))));
        ll.add(setTextFunctor("QuadratureX", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "XQS0" : "XQDS"))));
        ll.add(setTextFunctor("QuadratureY", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "YQS0" : "YQDS"))));
        ll.add(setTextFunctor("QuadratureZ", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "ZQS0" : "ZQDS"))));
        ll.add(setTextFunctor("QuadratureR", int2Format, OnlineFUtils.onlineReadings(event, prefix + (isZero ? "RQS0" : "RQDS"))));
        tabExpressions.set(5, ll);

        // One functor is shared by all 30 states. It gets its device name from
        // GetBBDeviceNameFunctor, which reads the editing state and "BBRam".
        Functor bbReader = setBBDisplayFunctor(OnlineFUtils.onlineReadings(event, getBBDeviceNameFunctor()));
        for (int i = 1; i <= 30; i++) {
            ll = new LinkedList<Functor>();
            ll.add(bbReader);
            tabStateExpressions[i - 1].set(6, ll);
        }

    }

    /**
     * Rebuilt for the current damper on every boardChange. The raw traces read 2352 entries
     * (0..2351). The four "53" traces read 588 entries, expanded by 4 to the same length.
     */
    private void buildPlotExpressions() {
        plotMap = new HashMap<String, Functor>();
        Object event = OnlineFUtils.defaultEvent();
        String prefix = prefs[getInteger(find("WhatDamper"), "selected")];
        plotMap.put("X Scope Raw", OnlineFUtils.onlineReadings(event, prefix + "XRAW[0:2351]"));
        plotMap.put("Y Scope Raw", OnlineFUtils.onlineReadings(event, prefix + "YRAW[0:2351]"));
        plotMap.put("Z Scope Raw", OnlineFUtils.onlineReadings(event, prefix + "ZRAW[0:2351]"));
        plotMap.put("R Scope Raw", OnlineFUtils.onlineReadings(event, prefix + "RRAW[0:2351]"));
        plotMap.put("X Scope 53", expander(4, OnlineFUtils.onlineReadings(event, prefix + "XRAD[0:587]")));
        plotMap.put("Y Scope 53", expander(4, OnlineFUtils.onlineReadings(event, prefix + "YRAD[0:587]")));
        plotMap.put("Z Scope 53", expander(4, OnlineFUtils.onlineReadings(event, prefix + "ZRAD[0:587]")));
        plotMap.put("R Scope 53", expander(4, OnlineFUtils.onlineReadings(event, prefix + "RRAD[0:587]")));
    }

    /**
     * Replaces the tab jobs with a single Plotter over every trace whose checkbox is selected.
     * Colours are taken from the checkbox foregrounds in the same pass, so argument i+1 always
     * pairs with colour i, even though HashMap order varies. With nothing selected no job starts
     * and the scope keeps its last image.
     */
    public void plotSwitch() {
        if (curTabJobs != null) {
            OnlineFUtils.stopJobs(curTabJobs);
            curTabJobs = null;
        }
        List<Functor> expressions = new LinkedList<Functor>();
        List<Object> colors = new LinkedList<Object>();
        for (Iterator iter = plotMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String cname = (String) entry.getKey();
            if (getBoolean(find(cname), "selected")) {
                expressions.add((Functor) entry.getValue());
                colors.add(get(find(cname), "foreground"));
            }
        }
        if (expressions.size() > 0) {
            String prefix = prefs[getInteger(find("WhatDamper"), "selected")];
            // The CMIS reading becomes argument 0, which Plotter uses to gate drawing by state.
            expressions.add(0, OnlineFUtils.onlineReadings(OnlineFUtils.defaultEvent(), prefix + "CMIS"));
            Functor plotter = new Plotter(colors, expressions);
            curTabJobs = OnlineFUtils.createJobs(Collections.singletonList(plotter));
        }
    }

    /**
     * The last numeric state seen by Plotter. It is -1 until the first reading arrives.
     */
    private int pState = -1;

     /**
      * Draws the selected traces into gs. On the first evaluation it hands the colours to gs and
      * allocates one empty array per trace.
      */
     private class Plotter extends AbstractFunctor {

        private List<Object> colors;

        private boolean first = true;

        Plotter(List<Object> colors, List<Functor> expressions) {
            super("Plotter", expressions);
            this.colors = colors;
        }

        private double[][] arr = null;

        public Object evaluate() {
            if (first) {
                first = false;
                Color[] cl = new Color[colors.size()];
                for (int i = 0; i < colors.size(); i++) {
                    cl[i] = (Color) colors.get(i);
                }
                gs.setColors(cl);
                gs.setMode(0);

                arr = new double[colors.size()][0];
            }
            // The sliders count in units of four samples. First 10 and count 20 give samples 40 to
            // 120, and the end is capped at 2351.
            int start = getInteger((find("Scope First Bucket Slider")), "value") * 4;
            int finish = Math.min(2351, start + getInteger((find("Scope N of Buckets Slider")), "value") * 4);

            Object state = FUtils.evaluateArgument(getArgument(0));
            int prevState = pState;
            if (state instanceof Number) {
                pState = ((Number) state).intValue();
            }
            // While "Scope Selected States" is checked, it draws only when the state reading
            // equals both the previous reading and the editing state + 1. The first evaluation
            // after a state change is therefore skipped. A non-numeric state skips drawing too.
            if (getBoolean(find("Scope Selected States"), "selected") && (state instanceof Number)) {
                if (!((prevState == ((Number) state).intValue()) && (prevState == getInteger(find("MI State for Editing"), "selected") + 1))) {
                    return getArguments();
                }
            } else if (getBoolean(find("Scope Selected States"), "selected")) {
                return getArguments();
            }

            for (int i = 1; i < nArguments(); i++) {
                Object o = FUtils.evaluateArgument(getArgument(i));
                if (o instanceof List) {
                    List l = (List) o;
                    // Each array grows to the longest list seen and never shrinks. finish is
                    // clipped to the last index of each list.
                    if (arr[i - 1].length < l.size()) {
                        arr[i - 1] = new double[l.size()];
                    }
                    finish = Math.min(finish, l.size() - 1);
                    for (int j = 0; j < arr[i - 1].length; j++) {
                        arr[i - 1][j] = ((Number) l.get(j)).doubleValue();
                    }
                    // The copied list is emptied after its values go into arr.
                    l.clear();
                } else {
                    System.out.println("i=" + i + " value " + o);
                }
            }
            gs.setData(arr, 0, arr.length - 1, start, finish);
            gs.recounted = false;
            gs.recount();
            repaint();
            double ymin = gs.getYMin();
            double ymax = gs.getYMax();
            // Five y labels at 0, 25, 50, 75 and 100 percent of the range. Limits 0 and 100 give
            // 0, 25, 50, 75, 100.
            for (int i = 0; i < ylabels.length; i++) {
                setString(find(ylabels[i]), "text", scopeDF.format(ymin + i * (ymax - ymin) * 0.25));
            }
            // Converts back to bucket units. Samples 40..120 become 10..30, giving x labels 10,
            // 15, 20, 25, 30.
            start /= 4;
            finish /= 4;
            for (int i = 0; i < xlabels.length; i++) {
                setString(find(xlabels[i]), "text", scopeDF.format(start + i * (finish - start) * 0.25));
            }
            return getArguments();
        }
    }

    private static String[] xlabels = { "scope x 0.0", "scope x 0.25",
                                 "scope x 0.5", "scope x 0.75", "scope x 1.0" };

    private static String[] ylabels = { "scope y 0.0", "scope y 0.25",
                                 "scope y 0.5", "scope y 0.75", "scope y 1.0" };

    private static DecimalFormat scopeDF = new DecimalFormat("#####0.##");

    /**
     * Shared constants returned by IntegerNot and substituted for "parameter" in
     * setSelectionStatus2DeviceAs01.
     */
    private static Integer zero = new Integer(0);
    private static Integer one = new Integer(1);

    /**
     * Writes one scalar per index into the current slice, at state*588 + index. For example, state
     * 1 and index 5 write element [593]. The iterator removes each index, so the caller's list
     * ends up empty.
     */
    private void setBBValues(List<Integer> indices, int what) {
        StringBuffer devName = new StringBuffer();
        devName.append(prefs[getInteger(find("WhatDamper"), "selected")]);
        devName.append(getString(getSelectedItem(find("bb_device")), "text")).append('[');
        int state = 0;
        if (getBoolean(find("BBRam"), "selected")) {
            state = getInteger(find("MI State for Editing"), "selected");
        }

        List<Functor> settings = new LinkedList<Functor>();
        String dn = devName.toString();
        Integer val = new Integer(what);
        for (Iterator<Integer> iter = indices.iterator(); iter.hasNext(); ) {
            Number n = iter.next();
            iter.remove();
            settings.add(OnlineFUtils.daeSetScalar(dn + (state * 588 + n.intValue()) + ']', val));
        }

        // Runs every write, then shows the first nonzero error code returned, if there is one.
        Functor f = new SelectOneError(settings);
        Object o = f.evaluate();
        if (((Number) ((List) o).get(0)).intValue() != 0) {
            messageBox(o.toString());
        }
    }

    /**
     * Parses "BBInterval" as comma-separated single indices or low-high ranges, with range ends
     * clamped to 0..587. For example, "3, 10-12, 700-800" gives 3, 10, 11, 12, 587. Single indices
     * are not clamped. Unparsable tokens are skipped, and a range with high below low adds
     * nothing.
     */
    private void setBBValues(String what) {
        String typedRange = getString(find("BBInterval"), "text").trim();
        ensure(typedRanges, typedRange, find("BBInterval"));
        List<Integer> indices = new ArrayList<Integer>();
        for (StringTokenizer rangeTokens = new StringTokenizer(typedRange, ","); rangeTokens.hasMoreTokens(); ) {
            String token = rangeTokens.nextToken().trim();
            StringTokenizer dashTokens = new StringTokenizer(token, "-");
            // A token like "5-" also yields one token, so it is treated as the single index 5.
            if (dashTokens.countTokens() == 1) {
                try {
                    Integer ind = new Integer(dashTokens.nextToken().trim());
                    indices.add(ind);
                } catch (Exception ignoreErrors) {
                    // ignore
                }
                continue;
            }
            // otherwise the token is a range "low-high"
            try {
                int low = Integer.parseInt(dashTokens.nextToken().trim());
                if (low < 0) {
                    low = 0;
                } else if (low > 587) {
                    low = 587;
                }
                int high = Integer.parseInt(dashTokens.nextToken().trim());
                if (high < 0) {
                    high = 0;
                } else if (high > 587) {
                    high = 587;
                }
                for (int i = low; i <= high; i++) {
                    indices.add(new Integer(i));
                }
            } catch (Exception ignoreErrors) {
                // ignore
            }
        }


        int flags = 0;
        // Encodes the mode the same way SetBBDisplayFunctor decodes it. Arbitrary keeps the low
        // six bits of the typed value (70 becomes 6), Damp is 0x40, Ping 0x80 and Noise 0xC0, and
        // no mode gives 0. Non-numeric text in arbitrary mode throws from parseInt.
        if (getBoolean(find("BBArbitrary"), "selected")) {
            flags |= Integer.parseInt(what) & 0x3F;
        } else if (getBoolean(find("BBDamp"), "selected")) {
            flags = 0x40;
        } else if (getBoolean(find("BBPing"), "selected")) {
            flags = 0x80;
        } else if (getBoolean(find("BBNoise"), "selected")) {
            flags = 0xC0;
        }
        setBBValues(indices, flags);
    }

    public void setBBValues() {
        String value = getString(find("BBValue"), "text").trim();
        setBBValues(value);
        // The value is remembered only once the writes have returned without throwing.
        ensure(typedValues, value, find("BBValue"));
    }

    /**
     * Pushes a new non-empty entry and inserts it as the first choice of the combo. Entries
     * already on the stack are ignored.
     */
    private void ensure(Stack<String> stack, String typed, Object combo) {
        if (!stack.contains(typed) && (typed.length() > 0)) {
            stack.push(typed);
            Object choice = create("choice");
            setString(choice, "text", typed);
            add(combo, choice, 0);
        }
    }

    private Stack<String> typedRanges = new Stack<String>();
    private Stack<String> typedValues = new Stack<String>();

    /**
     * Evaluates a fresh clone of the settings functor and expects a list [code, text, detail].
     * Code 0 turns the control white and removes any popup. A nonzero code turns it red and adds a
     * popup item showing code and text; clicking the item opens a message box with the detail.
     */
    private class ShowSettingsError extends AbstractFunctor {
        public ShowSettingsError(String control, Object settings) {
            super("Show Error in " + control, new LinkedList());
            setArgument(0, control);
            setArgument(1, settings);
        }

        public Object evaluate() {
            Object control = find((String) getArgument(0));
            Object val = FUtils.evaluateArgument(((Functor) getArgument(1)).clone());
            if (!(val instanceof List)) {
                messageBox("Error in settings " + val);
                return val;
            }
            Object errorCode = ((List) val).get(0);
            if (!(errorCode instanceof Number)) {
                messageBox("Error in settings: first arg. is not a number " + errorCode);
                return val;
            }
            if (((Number) errorCode).intValue() == 0) {
                setColor(control, "background", Color.WHITE);
                Object pm = getWidget(control, "popupmenu");
                if (pm != null) {
                    remove(pm);
                }
            } else {
                setColor(control, "background", Color.RED.brighter().brighter());
                Object pm = create("popupmenu");
                add(control, pm);
                Object error = create("menuitem");
                setString(error, "text", errorCode + " - " + ((List) val).get(1));
                setString(error, "name", (String) ((List) val).get(2));
                setMethod(error, "action", "messageBox(this.name)", MIDamperControl.this, MIDamperControl.this);
                add(pm, error);
            }
            return val;
        }
    }

    private Functor showSettingsError(String control, Functor f) {
        return new ShowSettingsError(control, f);
    }

    /**
     * Same result checks as ShowSettingsError, but a nonzero code is reported in a three-line
     * message box instead of by colouring a control.
     */
    private class ShowMessageOnError extends AbstractFunctor {
        public ShowMessageOnError(Object settings) {
            super("Show Message on Error", new LinkedList());
            setArgument(0, settings);
        }

        public Object evaluate() {
            Object val = FUtils.evaluateArgument(((Functor) getArgument(0)).clone());
            if (!(val instanceof List)) {
                messageBox("Error in settings " + val);
                return val;
            }
            Object errorCode = ((List) val).get(0);
            if (!(errorCode instanceof Number)) {
                messageBox("Error in settings: first arg. is not a number " + errorCode);
            } else if (((Number) errorCode).intValue() != 0) {
                messageBox(((List) val).get(0) + ":\n" + ((List) val).get(1) + "\n" + ((List) val).get(2));
            }
            return val;
        }
    }

    private Functor showMessageOnError(Functor f) {
        return new ShowMessageOnError(f);
    }

    /**
     * Parses the control's text as a double when evaluated. Text that is not a number throws
     * NumberFormatException.
     */
    private class GetNumber extends AbstractFunctor {

        public GetNumber(String control) {
            super("GetNumber", new LinkedList());
            setArgument(0, control);
        }

        public Object evaluate() {
            return new Double(getString(find((String) getArgument(0)), "text"));
        }
    }

    private Functor getNumber(String control) {
        return new GetNumber(control);
    }

    /**
     * Returns the control's integer "value" property as a double, as used for sliders.
     */
    private class GetValue extends AbstractFunctor {

        public GetValue(String control) {
            super("GetValue", new LinkedList());
            setArgument(0, control);
        }

        public Object evaluate() {
            return new Double(getInteger(find((String) getArgument(0)), "value"));
        }
    }

    private Functor getValue(String control) {
        return new GetValue(control);
    }

    /**
     * Replaces each argument with the result of evaluating its clone, so every write is attempted
     * before any result is checked. It then returns the first result that is not a list, whose
     * head is not a number, or whose code is nonzero. Otherwise it returns the last result, or
     * null when there are no arguments. For example, results with codes 0, 5, 0 return the second.
     */
    private class SelectOneError extends AbstractFunctor {
        public SelectOneError(List<Functor> l) {
            super("SelectOneError", l);
        }

        public SelectOneError() {
            super("SelectOneError",  new LinkedList());
        }

        public Object evaluate() {
            Object o = null;
            for (int i = 0; i < nArguments() ; i++) {
                o = FUtils.evaluateArgument(((Functor) getArgument(i)).clone());
                setArgument(i, o);
            }
            for (int i = 0; i < nArguments() ; i++) {
                o = getArgument(i);
                if (!(o instanceof List)) return o;
                if (!(((List) o).get(0) instanceof Number)) return o;
                if (((Number) ((List) o).get(0)).intValue() != 0) return o;
            }
            return o;
        }
    }

    private Functor selectOneError(Object first, Object second) {
        Functor f = new SelectOneError();
        f.setArgument(0, first);
        f.setArgument(1, second);
        return f;
    }

    private Functor selectOneError(Object first, Object second, Object third){
        Functor f = selectOneError(first, second);
        f.setArgument(2, third);
        return f;
    }

    private Functor selectOneError(Object first, Object second, Object third, Object fourth){
        Functor f = selectOneError(first, second, third);
        f.setArgument(3, fourth);
        return f;
    }

    /**
     * Appends the 1-based editing state read at evaluation time, so a write made in state 0 goes
     * to DEV[1].
     */
    private class StateIndexedDevice extends AbstractFunctor {
        public StateIndexedDevice() {
            super("StateIndexedDevice", new LinkedList());
        }

        public Object evaluate(){
            return (new StringBuffer((String) getArgument(0))).append('[').append(
                getSelectedIndex(find("MI State for Editing")) + 1).append(']').toString();
        }
    }

    private Object stateIndexedDevice(String dev){
        Functor f = new StateIndexedDevice();
        f.setArgument(0, dev);
        return f;
    }

    /**
     * Adds 24 times the 0-based editing state to the slider base. For example, slider 5 in state 2
     * gives [53], the same layout read by the waveform expressions.
     */
    private class SliderIndexedDevice extends AbstractFunctor {
        public SliderIndexedDevice() {
            super("SliderIndexedDevice", new LinkedList());
        }

        public Object evaluate(){
            Object base = FUtils.evaluateArgument(getArgument(1));
            int iBase = ((Number) base).intValue();
            return (new StringBuffer((String) getArgument(0))).append('[').append(
                iBase + 24 * getSelectedIndex(find("MI State for Editing"))).append(']').toString();
        }
    }

    private Object sliderIndexedDevice(String dev, int ind){
        Functor f = new SliderIndexedDevice();
        f.setArgument(0, dev);
        f.setArgument(1, new Integer(ind));
        return f;
    }

    private class MessageBoxFunctor extends AbstractFunctor {
        public MessageBoxFunctor(Object mess) {
            super("Show Message on Error", new LinkedList());
            setArgument(0, mess);
        }

        public Object evaluate() {
            messageBox(getArgument(0).toString());
            return getArguments();
        }
    }

    private Object message(String s) {
        return new MessageBoxFunctor(s);
    }

    /**
     * Writes the power setting, then sets the opposite radio to the inverse so the pair stays
     * consistent.
     */
    public void damperOn(boolean flag){
        setSelectionStatus2DeviceAs01("Damper on", flag);
        setBoolean(find("Damper off"), "selected", !flag);
    }

    public void damperOff(boolean flag){
        setSelectionStatus2DeviceAs01("Damper off", flag);
        setBoolean(find("Damper on"), "selected", !flag);
    }

    /**
     * Substitutes one or zero for the "parameter" placeholder in the control's functor and
     * evaluates the result. "Damper off" wraps it in integerNot, so checking it writes 0 to CPWR.
     */
    public void setSelectionStatus2DeviceAs01(String name, boolean val){
        Functor f = control2functor.get(name);
        if (f != null){
            FUtils.substituteVariable("parameter", val ? one : zero, f).evaluate();
        }
    }

    /**
     * Name of the editable field last activated through setMe, or "none". SetTextFunctor skips
     * updating it, and the Enter key applies its setting.
     */
    private String settingsActiveControl = "none";
    private Timer settingsDaemon;
    /**
     * Time setMe last ran, or -1 when nothing is pending. The timer compares it with the current
     * time.
     */
    private long settingsLastTime = -1;

    /**
     * Called from the text field action that setColorToAll installs.
     */
    public void setMe(String name){
        settingsActiveControl = name;
        settingsLastTime = System.currentTimeMillis();
    }

    protected void processEvent(AWTEvent e) {
        // An Enter keystroke applies the setting for the active field and is not passed on. The
        // state is cleared before doSettings runs, so polling resumes updating that field.
        if ((e.getID() == KeyEvent.KEY_TYPED) && (((KeyEvent) e).getKeyChar() == '\n')){
            String sac = settingsActiveControl;
            settingsLastTime = -1;
            settingsActiveControl = "none";
            doSettings(sac);
            pln("did Settings for " + sac);
        } else {
            super.processEvent(e);
        }
    }

    /**
     * A name with no entry, such as "none", writes nothing.
     */
    public void doSettings(String name){
        Functor f = control2functor.get(name);
        if (f != null){
            f.evaluate();
        }
        settingsActiveControl = "none";
    }


    /**
     * Writes the field's parsed text to a device that has no state index, and colours the field by
     * the result.
     */
    private void putStd(String cname, String dname){
        control2functor.put(cname, showSettingsError(cname,
            OnlineFUtils.daeSetScalar(dname, getNumber(cname))));
    }

    /**
     * Writes to the state-indexed device, then blanks the text of the combined control named by
     * allName. The empty string is not a Number, so it is copied as-is.
     */
    private void putIndexedStd(String cname, String dname, String allName){
        control2functor.put(cname, fList(showSettingsError(cname,
            OnlineFUtils.daeSetScalar(stateIndexedDevice(dname), getNumber(cname))), setTextFunctor(allName, "")));
    }

    private void putIndexedStd(String cname, String dname){
        control2functor.put(cname, showSettingsError(cname,
            OnlineFUtils.daeSetScalar(stateIndexedDevice(dname), getNumber(cname))));
    }

    /**
     * Produces the same three writes as the four-string overload.
     */
    private void putAllIndexedStd(String cname, String d0, String d1, String d2, String[] other){
        control2functor.put(cname,showSettingsError(cname, selectOneError(OnlineFUtils.daeSetScalar(stateIndexedDevice(d0), getNumber(cname)),
            OnlineFUtils.daeSetScalar(stateIndexedDevice(d1), getNumber(cname)), OnlineFUtils.daeSetScalar(stateIndexedDevice(d2), getNumber(cname)))));
    }

    /**
     * One field written to three state-indexed devices. SelectOneError reports the first failing
     * write.
     */
    private void putAllIndexedStd(String cname, String d0, String d1, String d2){
        control2functor.put(cname,showSettingsError(cname, selectOneError(OnlineFUtils.daeSetScalar(stateIndexedDevice(d0), getNumber(cname)),
            OnlineFUtils.daeSetScalar(stateIndexedDevice(d1), getNumber(cname)), OnlineFUtils.daeSetScalar(stateIndexedDevice(d2), getNumber(cname)))));
    }

    private void putAllIndexedStd(String cname, String d0, String d1, String d2, String d3){
        control2functor.put(cname,showSettingsError(cname, selectOneError(OnlineFUtils.daeSetScalar(stateIndexedDevice(d0), getNumber(cname)),
            OnlineFUtils.daeSetScalar(stateIndexedDevice(d1), getNumber(cname)), OnlineFUtils.daeSetScalar(stateIndexedDevice(d2), getNumber(cname)),
            OnlineFUtils.daeSetScalar(stateIndexedDevice(d3), getNumber(cname)))));
    }

    /**
     * Lower-case letters form control names such as "5 x". The upper-case letters at i+3 form
     * device names.
     */
    private static final char[] xyz = {'x', 'y', 'z', 'X', 'Y', 'Z'};

    /**
     * Maps a control name to the functor that writes its setting. reflectSettings also uses the
     * keys to decide which controls to lock.
     */
    private Map<String, Functor> control2functor;

    private void createSettingsExpression(){
        String prefix  = prefs[getInteger(find("WhatDamper"), "selected")];
        boolean isZero = (getInteger(find("WhatDamper"), "selected") == 0);

        control2functor = new HashMap<String, Functor>();

        // "parameter" is a placeholder that setSelectionStatus2DeviceAs01 replaces with one or
        // zero.
        control2functor.put("Damper off", showMessageOnError(OnlineFUtils.daeSetScalar(prefix + "CPWR", integerNot("parameter"))));
        control2functor.put("Damper on", showMessageOnError(OnlineFUtils.daeSetScalar(prefix + "CPWR", "parameter")));

        // 3 axes x 30 states = 90 entries. For example, "7 y" writes 2 x parameter to the prefix
        // plus "YDEN[7]".
        for (int i = 0; i < 3; i++){
            for (int j = 1; j <= 30; j++){
                String cntrl = new StringBuffer().append(j).append(' ').append(xyz[i]).toString();
                String devn  = new StringBuffer(prefix).append(xyz[i+3]).append("DEN[").append(j).append(']').toString();
                control2functor.put(cntrl, showMessageOnError(OnlineFUtils.daeSetScalar(devn, FUtils.mult(2.,"parameter"))));
            }
        }

        // ATTune Tab
        putIndexedStd("ATFirstX", prefix + "XD1T", "ATFirstAll");
        putIndexedStd("ATFirstY", prefix + "YD1T", "ATFirstAll");
        putIndexedStd("ATFirstZ", prefix + "ZD1T", "ATFirstAll");
        putAllIndexedStd("ATFirstAll", prefix + "XD1T", prefix + "YD1T", prefix + "ZD1T");
        putIndexedStd("ATNTurnsX", prefix + "XDLT", "ATNTurnsAll");
        putIndexedStd("ATNTurnsY", prefix + "YDLT", "ATNTurnsAll");
        putIndexedStd("ATNTurnsZ", prefix + "ZDLT", "ATNTurnsAll");
        putAllIndexedStd("ATNTurnsAll", prefix + "XDLT", prefix + "YDLT", prefix + "ZDLT");

        // DAQ SetUp Tab
        putAllIndexedStd("DAQTFirstAll", prefix + "XQ1T", prefix + "YQ1T", prefix + "ZQ1T", prefix + "RQ1T");
        putAllIndexedStd("DAQTNTurnsAll", prefix + "XQLT", prefix + "YQLT", prefix + "ZQLT", prefix + "RQLT");
        putAllIndexedStd("DAQTSTurnsAll", prefix + "XQST", prefix + "YQST", prefix + "ZQST", prefix + "RQST");
        putAllIndexedStd("DAQTFirstBucketAll", prefix + "XQ1B", prefix + "YQ1B", prefix + "ZQ1B", prefix + "RQ1B");
        putAllIndexedStd("DAQTNBucketsAll", prefix + "XQLB", prefix + "YQLB", prefix + "ZQLB", prefix + "RQLB");

        // Longitudinal Damper Setup Tab
        putIndexedStd("LDGain", prefix + "ZGAI");
        putIndexedStd("LDKickThreshold", prefix + ((isZero) ? "ZTHK" : "ZTHP"));
        putIndexedStd("LDmomentum", prefix + "ZTC0");
        putIndexedStd("LDAntiMomentum", prefix + "ZTC1");

        // Stochastic Damper Setup Tab
        putIndexedStd("HDGain", prefix + "XGAI");
        putIndexedStd("HDKickThreshold", prefix + "XTHK");
        putIndexedStd("H Betatron Phase", prefix + "XPHA");
        putIndexedStd("VDGain", prefix + "YGAI");
        putIndexedStd("VDKickThreshold", prefix + "YTHK");
        putIndexedStd("V Betatron Phase", prefix + "YPHA");

        // Stochastic sliders Tab
        for (int i = 0; i < 24; i++){
            control2functor.put("kick slider x " + i, showMessageOnError(
                OnlineFUtils.daeSetScalar(sliderIndexedDevice(prefix + "XPEC", i), getValue("kick slider x " + i))));
            control2functor.put("kick slider y " + i, showMessageOnError(
                OnlineFUtils.daeSetScalar(sliderIndexedDevice(prefix + "YPEC", i), getValue("kick slider y " + i))));
            control2functor.put("kick slider z " + i, showMessageOnError(
                OnlineFUtils.daeSetScalar(sliderIndexedDevice(prefix + "ZPEC", i), getValue("kick slider z " + i))));
        }
        putIndexedStd("XKickDelay", prefix + "XKDL");
        putIndexedStd("YKickDelay", prefix + "YKDL");
        putIndexedStd("ZKickDelay", prefix + "ZKDL");

        // Emittance Tab
        putStd("ADC Alignment X", prefix + "XADD");
        putStd("ADC Alignment Y", prefix + "YADD");
        putStd("ADC Alignment Z", prefix + "ZADD");
        putStd("ADC Alignment R", prefix + "RADD");

        // States Model Tab
        putIndexedStd("ADC N of buckets X", prefix + "XFKB");
        putIndexedStd("ADC N of buckets Y", prefix + "YFKB");
        putIndexedStd("ADC N of buckets Z", prefix + "ZFKB");
        putIndexedStd("ADC N of buckets R", prefix + "RFKB");
        putAllIndexedStd("ADC N of buckets",   prefix + "XFKB", prefix + "YFKB", prefix + "ZFKB", prefix + "RFKB");
        putIndexedStd("ADC N of skip turns X",  prefix + "XFKT");
        putIndexedStd("ADC N of skip turns Y",  prefix + "YFKT");
        putIndexedStd("ADC N of skip turns Z",  prefix + "ZFKT");
        putIndexedStd("ADC N of skip turns R",  prefix + "RFKT");
        putAllIndexedStd("ADC N of skip turns",   prefix + "XFKT", prefix + "YFKT", prefix + "ZFKT", prefix + "RFKT");

        // settings are disabled for damper 0
        Object tempMess = message("Settings are temporary disabled for Damper 0 - oprational");
        // For damper 0 every entry becomes a message functor, so any attempt shows the message
        // instead of writing. The keys stay, so reflectSettings still toggles those controls.
        if (isZero){
            for (Iterator entries = control2functor.entrySet().iterator(); entries.hasNext();){
                Map.Entry entry = (Map.Entry) entries.next();
                entry.setValue(tempMess);
            }
        }
    }

    // methods from interface DaeConnectionListener

    public void daeStatusChange(short oldStatus, short newStatus){
        // Status DAE_CONNECTED restarts all polling. Any other status stops the general, tab and
        // state jobs.
        if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
            // Rebuilds jobs from the expressions already formed. The expressions themselves are
            // not re-created.
            restartAllJobs();
        } else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
            if (generalJobs != null) {
                OnlineFUtils.stopJobs(generalJobs);
                generalJobs = null;
            }
            if (curTabJobs != null) {
                OnlineFUtils.stopJobs(curTabJobs);
                curTabJobs = null;
            }
            if (curTabStateJobs != null) {
                OnlineFUtils.stopJobs(curTabStateJobs);
                curTabStateJobs = null;
            }
        }
    }

     /**
      * A locked flag of true makes the settings controls read-only or disabled.
      */
     public void settingsLockChange(boolean newVal){
        reflectSettings(!newVal, getDesktop());
    }

     /**
      * Recursively toggles only controls whose names are keys in control2functor. Text fields
      * change "editable" and everything else changes "enabled", so read-only displays stay
      * enabled.
      */
     private void reflectSettings(boolean enabled, Object comp){
        Object o, n;
        for (int i = 0; i < getCount(comp); i++){
            o = getItem(comp, i);
            n = getString(o, "name");
            if ((n != null) && control2functor.containsKey(n)){ // n is the name of a control that has a setting
                if ("textfield".equalsIgnoreCase(getClass(o))){
                    setBoolean(o, "editable", enabled);
                } else {
                    setBoolean(o, "enabled", enabled);
                }
            }
            reflectSettings(enabled, o);
        }
    }

     /**
      * Any DAE exception is shown to the user as a message box.
      */
     public void daeException(Exception exception){
        messageBox(exception.getMessage());
    }

}
