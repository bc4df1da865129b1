package gov.velvetro.controls.service.acnet;

/**
 * The 16-bit id the daemon gives a request we answer; replies and cancels carry it.
 */
public final class ReplyId {
    private final int id;

    public ReplyId(int id) {
        this.id = id & 0xffff;
    }

    public int value() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ReplyId) && (((ReplyId) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.format(" rpyid:0x%04x", id);
    }
}
