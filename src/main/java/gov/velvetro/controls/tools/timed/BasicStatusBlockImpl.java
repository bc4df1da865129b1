/*
 * Holds five immutable status flags that may each be null. toString names only the flags that are
 * set, and equals and hashCode treat null as a value of its own.
 */
package gov.velvetro.controls.tools.timed;

class BasicStatusBlockImpl implements BasicStatusBlock {
    private final Boolean on;
    private final Boolean positive;
    private final Boolean ready;
    private final Boolean remote;
    private final Boolean ramp;

    /**
     * The parameter order is on, ready, remote, positive, ramp, which differs from the order the
     * fields are declared in; callers must follow the parameter order.
     */
    BasicStatusBlockImpl(Boolean on, Boolean ready, Boolean remote,
                         Boolean positive, Boolean ramp) {
        this.on = on;
        this.ready = ready;
        this.remote = remote;
        this.positive = positive;
        this.ramp = ramp;
    }

    public Boolean isOn() {
        return on;
    }

    public Boolean isReady() {
        return ready;
    }

    public Boolean isRemote() {
        return remote;
    }

    public Boolean isPositive() {
        return positive;
    }

    public Boolean isRamp() {
        return ramp;
    }

    /**
     * Null flags are left out: on=true, ready=false, remote=null, positive=true, ramp=null prints
     * [ON,TRIPPED,POSITIVE], and all null prints [].
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, on, "ON", "OFF");
        append(sb, ready, "READY", "TRIPPED");
        append(sb, remote, "REMOTE", "LOCAL");
        append(sb, positive, "POSITIVE", "NEGATIVE");
        append(sb, ramp, "RAMP", "DC");
        return '[' + sb.toString() + ']';
    }

    private void append(StringBuilder sb, Boolean b, String ifTrue, String ifFalse) {
        if (b == null) return;
        // A comma is added only before the second and later entries, never at the start.
        if (sb.length() > 0) sb.append(',');
        sb.append(b ? ifTrue : ifFalse);
    }

    /**
     * Each true flag sets one bit (on=1, ready=2, remote=4, positive=8, ramp=16). Null and false
     * both give 0, so such blocks share a hash, but equals still tells them apart.
     */
    public int hashCode() {
      return (on != null && on ? 1 : 0) | 
	      (ready != null && ready ? 2 : 0) | 
	      (remote != null && remote ? 4 : 0) |
	      (positive != null && positive ? 8 : 0) |
	      (ramp != null && ramp ? 16 : 0);
    }

    /**
     * Two null fields match each other, but a null on one side and a value on the other do not.
     */
    public boolean equals(Object o) {
      return ((o instanceof BasicStatusBlockImpl)
        && (((BasicStatusBlockImpl)o).on == null ? on == null : ((BasicStatusBlockImpl)o).on.equals(on))
        && (((BasicStatusBlockImpl)o).ready == null ? ready == null : ((BasicStatusBlockImpl)o).ready.equals(ready))
        && (((BasicStatusBlockImpl)o).remote == null ? remote == null : ((BasicStatusBlockImpl)o).remote.equals(remote))
        && (((BasicStatusBlockImpl)o).positive == null ? positive == null : ((BasicStatusBlockImpl)o).positive.equals(positive))
        && (((BasicStatusBlockImpl)o).ramp == null ? ramp == null : ((BasicStatusBlockImpl)o).ramp.equals(ramp))
      );
    }
}
