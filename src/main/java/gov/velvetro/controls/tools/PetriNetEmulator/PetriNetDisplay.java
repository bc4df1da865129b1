/*
 * Holds the on-screen layout of a Petri net (its places, its transitions and the connector paths
 * leaving each) and packs it into a flat double array and back. compress writes a 42-value header,
 * then every place record, every transition record and every connection record. expand reads them
 * back in that same order, and getLength on each part sizes the array beforehand. The connection
 * array runs parallel to places then transitions, so the add and delete methods change connections
 * while the counts still hold their old values. getColor turns a place's state into one of twelve
 * AWT colors by running the stored expression through FsmFunction; since every field is transient,
 * default Java serialization skips them and the double array is what carries the state.
 */
package gov.velvetro.controls.tools.PetriNetEmulator;

import gov.velvetro.controls.tools.FsmEmulator.Conversions;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmFunction;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Scalar layout settings plus three arrays whose lengths follow nPlaces, nTransitions and nPlaces
 * + nTransitions; the modulo lookups, getLength and compress all rely on those lengths matching
 * the counts.
 */
public class PetriNetDisplay implements java.io.Serializable {

	/**
	 * Written as the first value of the outer record and of every place, transition and connection
	 * record, because the nested classes read this outer constant rather than their own typecode
	 * field.
	 */
	public static final int TYPECODE = 2;
	
    private transient int nPlaces = 0;
    private transient int nTransitions = 0;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private transient int [] unused = null;
    /**
     * place[i] carries index i; deletePlaces renumbers the survivors so this stays true after
     * removals.
     */
    private transient PlaceDisplay [] place = null;
    private transient TransitionDisplay [] transition = null;
    /**
     * Place connections occupy 0..nPlaces-1 and transition connections follow in transition order.
     */
    private transient ConnectionDisplay [] connection = null;

    private transient boolean isPopup = true;
    private transient boolean isShown = false;
    private transient boolean isLogged = false;    
    private transient boolean isAnimated = true;
    private transient boolean isReset = false;
    private transient int typecode = 0;
    private transient int xPixel = 0;
    private transient int yPixel = 0;
    private transient int width = 600;
    private transient int height = 400;
    private transient boolean isConnect = false;
    private transient int rate = 0;
    private transient int delay = 2000;
    /**
     * Default expression evaluated by getColor and stored by compress in 20 doubles.
     */
    private transient String expression = "y = ( x.4 _ 0 ) ";
    /**
     * view.length decides how many values compress writes and expand reads, so an array of another
     * length shifts every later field of the record.
     */
    private transient double [] view = new double[] { 1, 1, 0, 0, 0, 0, 0 };
    private transient int panelWidth = 100;
    private transient int trnWidth = 10;
    private transient int trnHeight = 50;
    private transient int conWidth = 10;
    private transient int conHeight = 10;
    private transient int maxCols = 2;
    
	public int getNplaces() { return nPlaces; }
    public int getNtransitions() { return nTransitions; }
    public int [] getUnused() { return unused; }
    public void setUnused(int [] value) { unused = value; }
    /**
     * The index wraps: with 3 places, index 5 returns place[2]. Zero places divides by zero, and a
     * negative index gives a negative remainder that fails the array bounds check.
     */
    public PlaceDisplay getPlaceDisplay(int index) { return place[index % nPlaces]; }
    public TransitionDisplay getTransitionDisplay(int index) { return transition[index % nTransitions]; }
    /**
     * Wraps over the combined array, so with 3 places and 2 transitions index 4 is the connection
     * of transition 1.
     */
    public ConnectionDisplay getConnectionDisplay(int index) { return connection[index % (nPlaces + nTransitions)]; }
    
    public boolean isPopup() { return isPopup; }
    public boolean isShown() { return isShown; }
    public boolean isLogged() { return isLogged; }
    public boolean isAnimated() { return isAnimated; }
    public void setAnimated(boolean value) { isAnimated = value; }
    public int getTypecode() { return typecode; }
    public void setTypecode(int value) { typecode = value; }
    public int getXpixel() { return xPixel; }
    public void setXpixel(int value) { xPixel = value; }
    public int getYpixel() { return yPixel; }
    public void setYpixel(int value) { yPixel = value; }
    public int getWidth() { return width; }
    public void setWidth(int value) { width = value; }
    public int getHeight() { return height; }
    public void setHeight(int value) { height = value; }
    public boolean isConnect() { return isConnect; }
    public void setConnect(boolean value) { isConnect = value; }
    public int getRate() { return rate; }
    /**
     * The cast narrows the long, so values outside the int range wrap.
     */
    public void setRate(long value) { rate = (int)value; }
    public String getExpression() { return expression; }
    public void setExpression(String value) { expression = value; }
    public int getDelay() { return delay; }
    public void setDelay(int value) { delay = value; }
    public double[] getView() { return view; }
    public void setView(double[] value) { view = value; }
    public int getPanelWidth() {return panelWidth;}
    public void setPanelWidth(int value) {panelWidth = value;}
    public int getTrnWidth() {return trnWidth;}
    public void setTrnWidth(int value) {trnWidth = value;}
    public int getTrnHeight() {return trnHeight;}
    public void setTrnHeight(int value) {trnHeight = value;}
    public int getConWidth() {return conWidth;}
    public void setConWidth(int value) {conWidth = value;}
    public int getConHeight() {return conHeight;}
    public void setConHeight(int value) {conHeight = value;}
    public int getMaxCols() {return maxCols;}
    public void setMaxCols(int value) {maxCols = value;}
    public boolean isReset() {return isReset;}
    public void setReset(boolean value) {isReset = value;}
    
    /**
     * The four inputs of a one-expression FsmFunction are state, nstates, tokens and the data
     * samples. The first value of the result, cast to int and taken modulo 12, indexes the color
     * table. data is read before the try, so a null data throws, whereas any exception while
     * running or indexing is caught and red is returned.
     */
    public Color getColor(int state, int nstates, int tokens, double [] data) {
              
        Color color = Color.red;

        // calculate the new place color
        FsmFunction colorfsm = new FsmFunction();

        // create a 2D matrix of all the samples
        double[][] sources = new double[][] {
            new double[] { -1, 1, 1, 0, state },
            new double[] { -1, 1, 1, 0, nstates },
            new double[] { -1, 1, 1, 0, tokens },
            null
        };
 
        // last row contains the sampling information
        sources[3] = new double[4 + data.length];
        sources[3][0] = - 1;// time slot
        sources[3][1] = data.length;// dim 
        sources[3][2] = 1;// extrapolation case
        for(int i = 0; i < data.length; i++) { sources[3][4 + i] = data[i]; }            

        // Input i receives sources[i] below, so the expression sees state, nstates, tokens and
        // data as inputs 0 to 3.
        colorfsm.addExpressions(1);
        colorfsm.setExpression(0, expression);

        // color function
        colorfsm.addInputs(4);
        for(int i = 0; i < 4; i++) {
            colorfsm.getInput(i).setSourceInfo( sources[i]);
        }
        try {

            // A result of 14.7 casts to 14, and 14 % 12 = 2 selects cyan. A negative result leaves
            // a negative remainder, the array index throws, and the catch keeps red.
            int colid = (int) ( (DefaultMatrixExpressionObject)colorfsm.execute(false) ).compressObject()[0];
            Color [] colors = new Color [] { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, 
                Color.green, Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow };
            color = colors[colid % colors.length];

        } catch(Exception e) { System.out.println("Parsing Color String ( " + expression + " ) : " + e); }

        return color;
    }

    /**
     * Takes the layout scalars and rebuilds all three arrays from fresh children filled by each
     * child's copy, so adding or deleting children on one display leaves the other's arrays alone.
     * The view array here, and each place's view and display references, are shared with pnd
     * rather than duplicated. isPopup, isShown, isLogged, isConnect, isReset, rate and unused keep
     * this object's values.
     */
    public void copy(PetriNetDisplay pnd) {

        this.typecode = pnd.getTypecode();
        this.xPixel = pnd.getXpixel();
        this.yPixel = pnd.getYpixel();
        this.width = pnd.getWidth();
        this.height = pnd.getHeight();
        // The counts are set before the loops because the loop bounds and the modulo lookups on
        // pnd use them.
        this.nPlaces = pnd.getNplaces();
        this.nTransitions = pnd.getNtransitions();       
        this.isAnimated = pnd.isAnimated();
        this.delay = pnd.getDelay();
        this.expression = pnd.getExpression();
        this.view = pnd.getView();
        this.panelWidth = pnd.getPanelWidth();	
        this.trnWidth = pnd.getTrnWidth();
        this.trnHeight = pnd.getTrnHeight();
        this.conWidth = pnd.getConWidth();
        this.conHeight = pnd.getConHeight();
        this.maxCols = pnd.getMaxCols();
        
        place = new PlaceDisplay[nPlaces];
        for(int i = 0; i < nPlaces; i++) {
            // The constructor fixes the index, because PlaceDisplay.copy does not take it from the
            // source.
            place[i] = new PlaceDisplay(i);
            place[i].copy( pnd.getPlaceDisplay(i) );
        }

        transition = new TransitionDisplay[nTransitions];
        for(int i = 0; i < nTransitions; i++) {
            transition[i] = new TransitionDisplay(i);
            transition[i].copy( pnd.getTransitionDisplay(i) );
        }

        connection = new ConnectionDisplay[nPlaces + nTransitions];
        for(int i = 0; i < nPlaces + nTransitions; i++) {
            // ConnectionDisplay.copy then overwrites this index with the source's from and
            // deep-copies its connectors.
            connection[i] = new ConnectionDisplay(i);
            connection[i].copy( pnd.getConnectionDisplay(i) );
        }
       
    }

    /**
     * Rebuilds the whole display from data starting at i and returns the position after the last
     * value read. typecode receives the stored version, which is TYPECODE after a compress round
     * trip. Any exception, such as an array that is too short, is swallowed: the fields read so
     * far stay updated, the rest keep their old values, and the position reached is returned.
     */
    public int expand(double [] data, int i) {

        // The layout version is read from the first element of data, not from data[i]. Anything
        // else is read by expand_old starting at 0. compress writes TYPECODE there, so what it
        // writes reads back through this path.
        if(TYPECODE != (int)data[0]) { return expand_old(data, 0); }
        
        try{

            this.typecode = (int)data[i++];
            this.xPixel = (int)data[i++];
            this.yPixel = (int)data[i++];
            this.width = (int)data[i++];
            this.height = (int)data[i++];

            this.nPlaces = (int)data[i++];
            this.nTransitions = (int)data[i++];
            this.isAnimated = data[i++] > 0;
            this.delay = (int)data[i++];

            // The expression always takes 20 slots here, the same 20 that getLength counts;
            // Conversions turns them back into strings, and the first one is kept.
            double[] tt = new double[20];
            for(int j = 0; j < tt.length; j++) { tt[j] = data[i++]; }
            this.expression = Conversions.convertDoublesToStrings(tt)[0];

            // view is filled in place, so an array shared through copy or setView changes for
            // every holder.
            for(int j = 0; j < view.length; j++) this.view[j] = data[i++];

            this.panelWidth = (int)data[i++];
            this.trnWidth = (int)data[i++];
            this.trnHeight = (int)data[i++];
            this.conWidth = (int)data[i++];
            this.conHeight = (int)data[i++];
            this.maxCols = (int)data[i++];
            
            // Children are read in the order compress writes them (all places, then all
            // transitions, then all connections), and each child's expand returns where the next
            // record starts.
            this.place = new PlaceDisplay[nPlaces];
            for(int j = 0; j < nPlaces; j++) {
                this.place[j] = new PlaceDisplay(j);
                i = this.place[j].expand(data, i);
            }

            this.transition = new TransitionDisplay[nTransitions];
            for(int j = 0; j < nTransitions; j++) {
                this.transition[j] = new TransitionDisplay(j);
                i = this.transition[j].expand(data, i);
            }

            this.connection = new ConnectionDisplay[nPlaces + nTransitions];
            for(int j = 0; j < nPlaces + nTransitions; j++) {
                this.connection[j] = new ConnectionDisplay(j);
                i = this.connection[j].expand(data, i);
            }
            
        } catch(Exception e) { /* IGNORE */ }

        return i;
    }

    // this function expands the original format, whose connections are not restored
    public int expand_old(double [] data, int i) {

        // Reads the same header and the place and transition records as expand. It is reached
        // whenever data[0] is not TYPECODE, so the returned position ends after the last
        // transition record.
        try{

            this.typecode = (int)data[i++];
            this.xPixel = (int)data[i++];
            this.yPixel = (int)data[i++];
            this.width = (int)data[i++];
            this.height = (int)data[i++];

            this.nPlaces = (int)data[i++];
            this.nTransitions = (int)data[i++];
            this.isAnimated = data[i++] > 0;
            this.delay = (int)data[i++];

            double[] tt = new double[20];
            for(int j = 0; j < tt.length; j++) { tt[j] = data[i++]; }
            this.expression = Conversions.convertDoublesToStrings(tt)[0];

            for(int j = 0; j < view.length; j++) this.view[j] = data[i++];

            this.panelWidth = (int)data[i++];
            this.trnWidth = (int)data[i++];
            this.trnHeight = (int)data[i++];
            this.conWidth = (int)data[i++];
            this.conHeight = (int)data[i++];
            this.maxCols = (int)data[i++];
            
            this.place = new PlaceDisplay[nPlaces];
            for(int j = 0; j < nPlaces; j++) {
                this.place[j] = new PlaceDisplay(j);
                i = this.place[j].expand(data, i);
            }

            this.transition = new TransitionDisplay[nTransitions];
            for(int j = 0; j < nTransitions; j++) {
                this.transition[j] = new TransitionDisplay(j);
                i = this.transition[j].expand(data, i);
            }

            this.connection = new ConnectionDisplay[nPlaces + nTransitions];
            for(int j = 0; j < nPlaces + nTransitions; j++) {
                // Connections are created with empty maps because this layout holds no connection
                // records.
                this.connection[j] = new ConnectionDisplay(j);
            }
            
        } catch(Exception e) { /* IGNORE */ }

        return i;
    }
    
    /**
     * 42 is the header: 9 scalars, 20 expression slots, 7 view values and 6 sizes. The loops need
     * all three arrays filled up to the counts, otherwise they throw NullPointerException.
     */
    public int getLength() {
        int length = 42;
        for(int i = 0; i < nPlaces; i++) length = length + place[i].getLength();
        for(int i = 0; i < nTransitions; i++) length = length + transition[i].getLength();
        for(int i = 0; i < nPlaces + nTransitions; i++) length = length + connection[i].getLength()[0];
        return length;
    }

    public double [] compress() {

        // getLength runs outside the try, so its exceptions reach the caller. Inside the try, a
        // failure leaves the remaining slots at 0.
        double [] data = new double[getLength()];

        try{

            int i = 0;

            // The constant goes first rather than the typecode field, which is what sends this
            // array down expand's current-format path.
            data[i++] = TYPECODE;
            data[i++] = this.xPixel;
            data[i++] = this.yPixel;
            data[i++] = this.width;
            data[i++] = this.height;

            data[i++] = this.nPlaces;
            data[i++] = this.nTransitions;
            data[i++] = this.isAnimated ? 1 : 0;
            data[i++] = this.delay;
            // expand reads back exactly 20 values for the expression, so the later fields line up
            // only when this conversion yields 20.
            double[] tt = Conversions.convertStringsToDoubles(new String[]{ this.expression });
            for(int j = 0; j < tt.length; j++) { data[i++] = tt[j]; }
           
            for(int j = 0; j < view.length; j++) { data[i++] = this.view[j]; }

            data[i++] = this.panelWidth;
            data[i++] = this.trnWidth;
            data[i++] = this.trnHeight;
            data[i++] = this.conWidth;
            data[i++] = this.conHeight;
            data[i++] = this.maxCols;
            
            for(int j = 0; j < nPlaces; j++) {
                double [] tc = place[j].compress();
                for(int k = 0; k < tc.length; k++) data[i++] = tc[k];
            }

            for(int j = 0; j < nTransitions; j++) {
                double [] tc = transition[j].compress();
                for(int k = 0; k < tc.length; k++) data[i++] = tc[k];
            }

            for(int j = 0; j < nPlaces + nTransitions; j++) {
                double [] tc = connection[j].compress();
                for(int k = 0; k < tc.length; k++) data[i++] = tc[k];
            }

        } catch(Exception e) { /* IGNORE */ }

        return data;
    }

    /**
     * Traced from an empty display with np = 2 and nt = 1: the first two calls leave a 1-element
     * array. addPlaces then replaces it with 2 fresh place connections, and addTransitions appends
     * 1, ending with 3 connections ordered as places then transitions.
     */
    public void init(int np, int nt) {
        addConnections(true, np);
        addConnections(false, nt);
        addPlaces(np);
        addTransitions(nt);
    }

    /**
     * Deleting places first removes their connections and renumbers the transition connections
     * from 0. deleteTransitions then removes those, so both counts and the connection array end
     * empty.
     */
    public void delete() {       
        deletePlaces(null);
        deleteTransitions(null);
    }

    /**
     * Returns at once for n <= 0. Connections are added while nPlaces still holds the old count,
     * since addConnections uses it to find where place connections end. Existing places keep their
     * slots, and new ones get indexes nPlaces..nPlaces+n-1 and are initialised.
     */
    public void addPlaces(int n) {

        if(n <= 0) return;
        
        addConnections(true, n);

        PlaceDisplay [] tp = new PlaceDisplay[nPlaces + n];

        for(int i = 0; i < nPlaces + n; i++) {
            if(i < nPlaces) tp[i] = place[i];
            else {
                tp[i] = new PlaceDisplay(i);
                tp[i].init();
            }
        }

        nPlaces = nPlaces + n;
        place = tp;
    }

    public void deletePlaces(int [] index) {

        // Must run before nPlaces changes, because deleteConnections locates place connections
        // with the old counts.
        deleteConnections(true, index);
        
        // A null index means every place.
        if(index == null) {
            index = new int[nPlaces];
            for(int i = 0; i < nPlaces; i++) index[i] = i;
        }
       
        for(int i = 0; index != null && i < index.length; i++) {
            // Indexes wrap modulo nPlaces: with 4 places, index 5 removes place 1. A repeated
            // index reaches a slot already set to null, and calling delete on it throws
            // NullPointerException.
            int x = index[i] % nPlaces;
            place[x].delete();
            place[x] = null;
        }

        // Survivors are compacted in their old order and renumbered: deleting place 1 of 4 leaves
        // old places 0, 2 and 3 with indexes 0, 1 and 2.
        int ti = 0;
        for(int i = 0; i < nPlaces; i++) ti += place[i] != null ? 1 : 0;

        PlaceDisplay [] tp = new PlaceDisplay[ti];
        ti = 0;
        for(int i = 0; i < nPlaces; i++) if(place[i] != null) {
            place[i].setIndex(ti);
            tp[ti++] = place[i];           
        }
        
        nPlaces = ti;
        place = tp;
    }

    /**
     * Mirrors addPlaces; the new transition connections are appended after all existing
     * connections, because transitions come last.
     */
    public void addTransitions(int n) {

        if(n <= 0) return;

        addConnections(false, n);
        
        TransitionDisplay [] tt = new TransitionDisplay[nTransitions + n];

        for(int i = 0; i < nTransitions + n; i++) {
            if(i < nTransitions) tt[i] = transition[i];
            else {
                tt[i] = new TransitionDisplay(i);
                tt[i].init();
            }
        }

        nTransitions = nTransitions + n;
        transition = tt;
    }

    public void deleteTransitions(int [] index) {

        // deleteConnections clones index before adding the nPlaces offset, so the loop below still
        // sees transition numbers.
        deleteConnections(false, index);
        
        if(index == null) {
            index = new int[nTransitions];
            for(int i = 0; i < nTransitions; i++) index[i] = i;
        }

        for(int i = 0; index != null && i < index.length; i++) {
            // Wraps modulo nTransitions; a repeated index throws on the null slot as in
            // deletePlaces.
            int x = index[i] % nTransitions;
            transition[x].delete();
            transition[x] = null;
        }

        int ti = 0;
        for(int i = 0; i < nTransitions; i++) ti += transition[i] != null ? 1 : 0;

        TransitionDisplay [] tt = new TransitionDisplay[ti];
        ti = 0;
        for(int i = 0; i < nTransitions; i++) {
            if(transition[i] != null) {
                transition[i].setIndex(ti);
                tt[ti++] = transition[i];     
            }
        }

        nTransitions = ti;
        transition = tt;
    }

    // place connections come first, followed by the transition connections
    private void addConnections(boolean isp, int n) {

        // Only resizes the connection array; the caller raises nPlaces or nTransitions afterwards,
        // so the counts read here are the old ones.
        if(n <= 0) return;

        ConnectionDisplay [] tc = new ConnectionDisplay[nPlaces + nTransitions + n];

        for(int i = 0; i < nPlaces + nTransitions + n; i++) {
            // With 2 places, 1 transition and isp with n = 1, the new array keeps slots 0 and 1,
            // creates slot 2, and moves the old transition connection from 2 to 3 with its index
            // reset. When isp is false, new connections are appended after all existing ones.
            if(isp && i < nPlaces) tc[i] = connection[i];
            else if(isp && i < nPlaces + n) {
                tc[i] = new ConnectionDisplay(i);
                tc[i].init();
            }
            else if(isp) {
                tc[i] = connection[i - n];
                tc[i].setIndex(i);
            }
            else if(i < nPlaces + nTransitions) tc[i] = connection[i];
            else {
                tc[i] = new ConnectionDisplay(i);
                tc[i].init();
            }           
        }

        connection = tc;
    }

    private void deleteConnections(boolean isp, int [] index) {

        // A null index deletes every place connection when isp is true, else every transition
        // connection.
        if(index == null) {
            // Transition connections sit after the place connections, hence the nPlaces offset:
            // with 3 places and 2 transitions they are 3 and 4.
            index = new int[isp ? nPlaces : nTransitions];
            for(int i = 0; i < index.length; i++) index[i] = isp ? i : i + nPlaces;
        }
        else if(!isp) {
            // The clone keeps the caller's array unshifted; deleteTransitions reuses it after this
            // call.
            index = index.clone();
            for(int i = 0; index != null && i < index.length; i++) index[i] = index[i] + nPlaces;
        }

        for(int i = 0; index != null && i < index.length; i++) {
            // Reduced modulo the combined length, not per kind: with 3 places and 2 transitions,
            // transition 1 becomes 4, while a place index of 3 would hit the first transition
            // connection.
            int j = index[i] % (nPlaces + nTransitions);
            connection[j].delete();
            connection[j] = null;
        }

        int ci = 0;
        for(int i = 0; i < nPlaces + nTransitions; i++) ci += connection[i] != null ? 1 : 0;

        ConnectionDisplay [] tc = new ConnectionDisplay[ci];
        ci = 0;
        // Each survivor's from is reset to its new position, so transition connections are
        // numbered right after the remaining place connections.
        for(int i = 0; i < nPlaces + nTransitions; i++) {
            if(connection[i] != null) {
                connection[i].setIndex(ci);
                tc[ci++] = connection[i];     
            }
        }

        connection = tc;
    }

    /**
     * One place's position, size, color, view and optional FsmDisplay. Its 12-value record holds
     * only the version, the position, the size and the view; color and display are not stored.
     */
    public static class PlaceDisplay implements java.io.Serializable {

        private transient int plaIndex = 0;
        private transient int typecode = 2;
        private transient int xPixel = 0;
        private transient int yPixel = 0;
        private transient int width = 0;
        private transient int height = 0;
        private transient Color color = Color.cyan;       
        private transient double[] view = new double[] { 1, 1, 0, 0, 0, 0, 0};
        private transient FsmDisplay display = null;
        
        public PlaceDisplay(int i) { plaIndex = i; }

        public int getIndex() { return plaIndex; }
        public void setIndex(int i) { plaIndex = i; }
        public int getTypecode() { return typecode; }
        public void setTypecode(int value) { typecode = value; }
        public int getXpixel() { return xPixel; }
        public void setXpixel(int value) { xPixel = value; }
        public int getYpixel() { return yPixel; }
        public void setYpixel(int value) { yPixel = value; }
        public int getWidth() { return width; }
        public void setWidth(int value) { width = value; }
        public int getHeight() { return height; }
        public void setHeight(int value) { height = value; }
        public Color getColor() { return color; }
        public void setColor(Color value) { color = value; }
        public double[] getView() { return view; }
        public void setView(double[] value) { view = value; }
        public FsmDisplay getDisplay() { return display; }
        public void setDisplay(FsmDisplay value) { display = value; }       

        public void init() { display = null; }
        public void delete() { display = null; }

        /**
         * The index is left as set by the constructor. view and display are shared with pd, so
         * in-place changes to view show in both.
         */
        public void copy(PlaceDisplay pd) {
            
            this.typecode = pd.getTypecode();
            this.xPixel = pd.getXpixel();
            this.yPixel = pd.getYpixel();
            this.width = pd.getWidth();
            this.height = pd.getHeight();
            this.color = pd.getColor();
            this.view = pd.getView();
            this.display = pd.getDisplay();
          
        }

        /**
         * Reads five scalars and view.length values starting at i and returns the next position.
         * On a short array the catch keeps the values read so far.
         */
        public int expand(double [] data, int i) {

            try{
	            this.typecode = (int)data[i++];
	            this.xPixel = (int)data[i++];
	            this.yPixel = (int)data[i++];
	            this.width = (int)data[i++];
	            this.height = (int)data[i++];
	            for(int j = 0; j < view.length; j++) this.view[j] = data[i++];
            } catch(Exception e) { /* IGNORE */ }
          
            return i;
        }
        /**
         * 5 scalars plus the 7 default view values.
         */
        public int getLength() { return 12; }

        /**
         * The first slot is the outer TYPECODE, not this place's typecode field, so expand sets
         * typecode to 2 after a round trip.
         */
        public double [] compress() {

            double [] data = new double[getLength()];

            try{

                int i = 0;
	            data[i++] = TYPECODE;
	            data[i++] = this.xPixel;
	            data[i++] = this.yPixel;
	            data[i++] = this.width;
	            data[i++] = this.height;
	            for(int j = 0; j < view.length; j++) { data[i++] = this.view[j]; }

            } catch(Exception e) { /* IGNORE */ }

            return data;
        }

    }

    /**
     * One transition's position, size, color and optional FsmDisplay. getLength counts the display
     * when present, and expand reads one whenever the stored version is at least 1.
     */
    public static class TransitionDisplay implements java.io.Serializable {

        private transient int typecode = 1;
        private transient int trnIndex = 0;
        private transient int xPixel = 0;
        private transient int yPixel = 0;
        private transient int width = 0;
        private transient int height = 0;
        private transient Color color = Color.white;
        private transient FsmDisplay display = null;

        /**
         * The index comes only from here or setIndex; copy leaves it unchanged.
         */
        public TransitionDisplay(int i) { trnIndex = i; }

        public int getIndex() { return trnIndex; }
        public void setIndex(int i) { trnIndex = i; }
        public int getTypecode() { return typecode; }
        public void setTypecode(int value) { typecode = value; }
        public int getXpixel() { return xPixel; }
        public void setXpixel(int value) { xPixel = value; }
        public int getYpixel() { return yPixel; }
        public void setYpixel(int value) { yPixel = value; }
        public int getWidth() { return width; }
        public void setWidth(int value) { width = value; }
        public int getHeight() { return height; }
        public void setHeight(int value) { height = value; }
        public Color getColor() { return color; }
        public void setColor(Color value) { color = value; }
        public FsmDisplay getDisplay() { return display; }
        public void setDisplay(FsmDisplay value) { display = value; }
        
        public void init() { display = null; }
        public void delete() { display = null; }

        public void copy(TransitionDisplay td) {

            this.typecode = td.getTypecode();
            this.xPixel = td.getXpixel();
            this.yPixel = td.getYpixel();
            this.width = td.getWidth();
            this.height = td.getHeight();
            this.color = td.getColor();
            this.display = td.getDisplay();           
        }

        public int expand(double [] data, int i) {

            try{
	            this.typecode = (int)data[i++];
	            this.xPixel = (int)data[i++];
	            this.yPixel = (int)data[i++];
	            this.width = (int)data[i++];
	            this.height = (int)data[i++];
	            // The value just read decides whether an FsmDisplay record follows, and its expand
	            // returns the position after that record.
	            if(this.typecode >= 1) {
		            display = new FsmDisplay();
		            i = display.expand(data, i);
	            }
           
            } catch(Exception e) { }
            
            return i;
        }
        /**
         * 5 header values, plus the FsmDisplay's own length when one is attached.
         */
        public int getLength() { return display != null ? 5 + display.getLength() : 5; }

        /**
         * Writes the outer TYPECODE and four scalars. tt is empty, so nothing follows them, and
         * any slots that getLength counted for a display stay 0.
         */
        public double [] compress() {

            double [] data = new double[getLength()];

            try{
                int i = 0;
	            data[i++] = TYPECODE;
	            data[i++] = this.xPixel;
	            data[i++] = this.yPixel;
	            data[i++] = this.width;
	            data[i++] = this.height;

	            double[] tt = new double[0];
	            for(int j = 0; j < tt.length; j++) { data[i++] = tt[j]; }
          
            } catch(Exception e) { }
               
            return data;
        }
    }

    /**
     * Connector paths leaving one place or transition, identified by from and grouped by target in
     * connections. Its record is the version, from and the entry count, then for each entry the
     * target, 20 expression slots, a connector count and five ints per connector.
     */
    public static class ConnectionDisplay implements java.io.Serializable {

        private transient int typecode = 2;
        private transient int from = 0;
        /**
         * Each key equals todata[0]; the accessors below look entries up by that key.
         */
        private transient HashMap connections = new HashMap();// { Integer(to), Object[]{ Integer(to), String(expression), Vector(connectorList) }, ... } order doesn't matter
        
        public ConnectionDisplay(int i) { from = i; }

        /**
         * Has no try, so a short array throws to the caller, where PetriNetDisplay.expand swallows
         * it. A target that appears twice replaces its earlier entry in the new map.
         */
        public int expand(double [] data, int i) {

            this.typecode = (int)data[i++];
            this.from = (int)data[i++];
            
            this.connections = new HashMap();
            int nentries = (int)data[i++];
            for(int j = 0; j < nentries; j++) {

                int to = (int)data[i++];
                String expression = "";
                
                double [] tt = new double[20];
                for(int k = 0; k < tt.length; k++) tt[k] = data[i++];
	            // A failed conversion leaves the label empty, but all 20 slots are still consumed,
	            // so later fields stay aligned.
	            try { expression = Conversions.convertDoublesToStrings(tt)[0].trim(); } catch(Exception e) { e.printStackTrace(); }
                
	            int nconnectors = (int)data[i++];
	            Vector connectors = new Vector();
	            for(int k = 0; k < nconnectors; k++) {
	                // Java evaluates arguments left to right, so the five reads fill con, from,
	                // to, xPixel and yPixel in record order.
	                connectors.add( new Connector(
			                (int)data[i++], (int)data[i++], (int)data[i++], (int)data[i++], (int)data[i++]
	                ) );
	            }
	
	            Object[] todata = new Object[]{ new Integer(to), expression, connectors };
	            connections.put(new Integer(to), todata);
            }
            
            return i;
        }
        /**
         * Entries are written in HashMap iteration order; expand keys them by target, so the order
         * read back does not matter.
         */
        public double [] compress() {

            double [] data = new double[getLength()[0]];

            int i = 0;
            data[i++] = TYPECODE;// 2 for current version 
            data[i++] = this.from;
            // getLength()[2] is the number of map entries that the loop below writes.
            data[i++] = getLength()[2];

            Object [] todata = null;

             for( Iterator iter = connections.values().iterator(); iter.hasNext(); ) {

                todata = (Object[])iter.next();

                data[i++] = ((Integer)todata[0]).intValue();
                
                try { 
	                double[] tt = Conversions.convertStringsToDoubles(new String[]{ (String)todata[1] });
		            for(int j = 0; j < tt.length; j++) { data[i++] = tt[j]; }
	            } catch(Exception e) { e.printStackTrace(); }
	
	            Vector cons = (Vector)todata[2];
	
	            data[i++] = cons.size();
	            for(int j = 0; j < cons.size(); j++) {
	                data[i++] = ((Connector)cons.get(j)).con;
	                data[i++] = ((Connector)cons.get(j)).from;
	                data[i++] = ((Connector)cons.get(j)).to;
                    data[i++] = ((Connector)cons.get(j)).xPixel;
                    data[i++] = ((Connector)cons.get(j)).yPixel;
               }
           }

            return data;
        }
        
        // returns length of data, the number of connectors, and number of entries in the HashMap
        public int [] getLength() {
            
            // One entry with 2 connectors gives 3 + 1 + 20 + 1 + 10 = 35 values, 2 connectors and
            // 1 entry.
            int [] length = new int[]{ 3, 0, 0 };// type code, from and number of entries
            Object [] todata = null;
            for( Iterator iter = connections.values().iterator(); iter.hasNext(); ) {
                todata = (Object[])iter.next();
                length[0] = length[0] + 1 + 20 + 1 + 5 * (((Vector)todata[2]).size());
                length[1] = length[1] + (((Vector)todata[2]).size());
                length[2] = length[2] + 1;
            }

            return length;
        }

        /**
         * One row per connector across all entries, holding con, from, to, x, y and the entry's
         * target. Rows follow map iteration order, and within an entry they follow list order.
         */
        public int [][] listConnectors() {
         
            int [][] list = new int[getLength()[1]][6];
            Object [] todata = null;

            int k = 0;
            for( Iterator iter = connections.values().iterator(); iter.hasNext(); ) {

                todata = (Object[])iter.next();
                Vector cons = (Vector)todata[2];

                for(int i = 0; i < cons.size(); i++) {
                    list[k][0] = ((Connector)cons.get(i)).con;
	                list[k][1] = ((Connector)cons.get(i)).from;
	                list[k][2] = ((Connector)cons.get(i)).to;
	                list[k][3] = ((Connector)cons.get(i)).xPixel;
	                list[k][4] = ((Connector)cons.get(i)).yPixel;
                    list[k][5] = ((Integer)todata[0]).intValue();// to-place of this connector
                    k++;
                }
            }

            return list;
        }
        
        public int getIndex() { return from; }
        public void setIndex(int i) { from = i; }
        public HashMap getConnections() { return connections; }
        public void setConnections(HashMap value) { connections = value; }

        /**
         * Each accessor assumes an entry for to exists; a missing key makes the cast-and-index
         * chain throw NullPointerException, and a bad i throws from Vector.get.
         */
        public String getLabel(int to) { return (((String)(((Object[])(connections.get(new Integer(to))))[1])).trim()); }
        public int getXpixel(int to, int i) { return ((Connector)(((Vector)(((Object[])(connections.get(new Integer(to))))[2])).get(i))).xPixel; }
        public int getYpixel(int to, int i) { return ((Connector)(((Vector)(((Object[])(connections.get(new Integer(to))))[2])).get(i))).yPixel; }
        public void setXpixel(int to, int i, int value) { ((Connector)(((Vector)(((Object[])(connections.get(new Integer(to))))[2])).get(i))).xPixel = value; }
        public void setYpixel(int to, int i, int value) { ((Connector)(((Vector)(((Object[])(connections.get(new Integer(to))))[2])).get(i))).yPixel = value; }
        
        /**
         * Clearing each Vector before the map also empties those list objects for anyone else
         * holding them, for example through getConnections.
         */
        public void init() {

            for( Iterator iter = connections.values().iterator(); iter.hasNext(); ) {
                               
                Object[] todata = (Object[])iter.next();
                ((Vector)todata[2]).clear();
            }
            connections.clear();
        }
        
        /**
         * Same as init: empties every connector list, then the map.
         */
        public void delete() {

            for( Iterator iter = connections.values().iterator(); iter.hasNext(); ) {
                
                Object[] todata = (Object[])iter.next();
                ((Vector)todata[2]).clear();
            }
            connections.clear();
        }

        /**
         * Deep copy: each entry gets a new list of new Connector objects, so moving a copied
         * connector does not move the source's. typecode is not copied.
         */
        public void copy(ConnectionDisplay cd) {

            this.from = cd.getIndex();
            this.connections = new HashMap();

			for( Iterator iter = cd.getConnections().values().iterator(); iter.hasNext(); ) {
                
                Object[] todata = (Object[])iter.next();
                int to = ((Integer)todata[0]).intValue();
                String expression = (String)todata[1];
                Vector connectors = (Vector)todata[2];
                
                Vector tc = new Vector();
                
                Object[] ttodata = new Object[]{ new Integer(to),  new String(expression), tc };
                
                for( Iterator iter1 = connectors.iterator(); iter1.hasNext(); ) {
	                Connector connector = (Connector)iter1.next();
	                tc.add(new Connector(
			                connector.con, connector.from, connector.to, connector.xPixel, connector.yPixel
	                ));
                }

                connections.put(new Integer(to), ttodata);
            }
        }

        /**
         * With no entry for to, it creates one whose single connector stores i, from and to1
         * exactly as given, without renumbering. Otherwise it inserts a point into the existing
         * list.
         */
        public void add(boolean after, int to, String expression, int i, int from, int to1, int xPixel, int yPixel) {

            // place still has no connection, hence create connection with the new connector
            if( ( (Object[])(connections.get(new Integer(to))) ) == null ) {
                
                Connector connector = new Connector( i, from, to1, xPixel, yPixel);
                Vector connectors = new Vector();
                connectors.add(connector);
                connections.put(new Integer(to), new Object[]{ new Integer(to), expression, connectors  });
            }
            // insert at connector i into existing connection to place
            else {
                // expression, from and to1 are ignored on this path; insert builds the connector
                // from the pixels alone and renumbers the list.
                insert(after, to, i, xPixel, yPixel);
            }
        }

        // removes connector i from connection to place 
        public boolean remove(int to, int i) {

            // Removes only while more than one connector remains, so an entry keeps at least one.
            // It returns false when nothing was removed, and a bad i throws from Vector.remove.
            Object[] todata = (Object[])(connections.get(new Integer(to)));

            boolean isRemoved = false;
            if( todata != null && ((Vector)todata[2]).size() > 1 ) {

                isRemoved = true;
                ((Vector)todata[2]).remove(i);
                update( (Vector)todata[2], to);
            }
            
            return isRemoved;
        }

        /**
         * Only called from add once an entry exists, so todata is not null when update reads it.
         */
        private void insert(boolean after, int to, int i, int xpixel, int ypixel) {

            Object[] todata = (Object[])(connections.get(new Integer(to)));

            if( todata != null && !isOverlapped( (Vector)todata[2], xpixel, ypixel) ) {
	            ((Vector)todata[2]).add(after ? i : i + 1, new Connector( 0, 0, 0,  xpixel, ypixel ));
            }
            // Renumbering runs even when the point was rejected as overlapping.
            update( (Vector)todata[2], to );
        }

        /**
         * Overlap needs both axes under 5 pixels: against a connector at (100,100), the point
         * (103,96) overlaps but (106,100) does not.
         */
        private boolean isOverlapped(Vector connectors, int xpixel, int ypixel) {

            boolean isOverlapped = false;
            int dist = 5;

            Connector connector = null;
            for( Iterator  iter = connectors.iterator(); !isOverlapped && iter.hasNext(); ) {
                connector = (Connector)iter.next();
                isOverlapped = Math.abs(xpixel - connector.xPixel) < dist
                    && Math.abs(ypixel - connector.yPixel) < dist;
            }

            return isOverlapped;
        }

        /**
         * con becomes the position, the first from is this connection's from, and the last to is
         * the target. The other froms are -i and the other tos are -i-2: with n = 3, from 4 and to
         * 7 this gives (0,4,-2), (1,-1,-3), (2,-2,7). A single connector gets from and to
         * directly.
         */
        private void update(Vector connectors, int to) {

            if(connectors == null) return;

            int n = connectors.size();
            Connector connector = null;
		    for(int i = 0; i < n; i++) {
		        connector = (Connector)connectors.get(i);
		        connector.con = i;
		        connector.from = i == 0 ?  from : - i - 0;
                connector.to = i == n - 1 ? to : - i - 2;
		    }
		}

        /**
         * Maps each point to (int)(left + scale * pixel), truncating toward zero: xleft 10, xscale
         * 0.5 and x 15 give 17.5, stored as 17.
         */
        public void scale(double xscale, double yscale, double xleft, double yleft) {

        	for( Iterator  iter1 = connections.values().iterator(); iter1.hasNext(); ) {
        	    
                Vector connectors = (Vector)(((Object[])iter1.next())[2]);
                
		        for( Iterator iter = connectors.iterator(); iter.hasNext(); ) {
		            Connector connector = (Connector)iter.next();
		            connector.xPixel = (int)(xleft + xscale * connector.xPixel);
		            connector.yPixel = (int)(yleft + yscale * connector.yPixel);
		        }
        	}
        }
        
        /**
         * Mutable holder read and written directly by ConnectionDisplay. con, from and to are the
         * numbers assigned by update or add, and xPixel and yPixel are the point.
         */
        public static class Connector implements java.io.Serializable {
            
            public transient int con = 0;
            public transient int from = 0;
            public transient int to = 0;
            public transient int xPixel = 0;
            public transient int yPixel = 0;
           
            public Connector(int c, int p, int t, int x, int y) {
                con = c;
                from = p;
                to = t;
                xPixel = x;
                yPixel = y;
            }
        }
    }

}
