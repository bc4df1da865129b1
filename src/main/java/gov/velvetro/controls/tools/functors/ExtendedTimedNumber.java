/*
 * Extends TimedNumber with public metadata: cname, name, owner, and the integer fields fa, fi, ci,
 * ca, sa and idx. The copy constructor takes a new time and value but copies all metadata from an
 * existing instance, moving idx by an offset. The getters only return the fields.
 */
package gov.velvetro.controls.tools.functors;

public class ExtendedTimedNumber extends TimedNumber {
    public ExtendedTimedNumber(
            ExtendedTimedNumber orig, long time, double number, int idxI) {
        super(time, number);
        
        cname = orig.cname;
        name  = orig.name;
        owner = orig.owner;
        fa    = orig.fa;
        fi    = orig.fi;
        ca    = orig.ca;
        sa    = orig.sa;
        ci    = orig.ci;
        // idx is shifted by idxI, so orig.idx 5 with idxI 3 gives 8. A copy of a default instance
        // with idxI 0 keeps -1.
        idx   = orig.idx + idxI;
    }
    
    public ExtendedTimedNumber(long time, double number) {
        super(time, number);
    }
    public String getCName() {
        return cname;
    }
    
    public String getName() {
        return name;
    }
    
    public String getOwner() {
        return owner;
    }
    
    public int getCA() {
        return ca;
    }
    
    public int getFA() {
        return fa;
    }
    
    public int getCI() {
        return ci;
    }
    
    public int getFI() {
        return fi;
    }
    
    public int getSA() {
        return sa;
    }
    
    public int getIdx() {
        return idx;
    }
    
    
    
    public String cname = "unknown";
    public String name  = null;
    public String owner = "ColliderShot";
    public int    fa    = -1;
    public int    fi    = -1;
    public int    ci    = -1;
    public int    ca    = -1;
    public int    sa    = -1;
    public int    idx   = -1;
}
