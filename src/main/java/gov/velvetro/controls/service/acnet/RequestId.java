package gov.velvetro.controls.service.acnet;

/**
 * The 16-bit id the daemon gives a request we sent; its replies carry it.
 */
public final class RequestId {
    private final int id;

    public RequestId(int id) {
        this.id = id & 0xffff;
    }

    public int value() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RequestId) && (((RequestId) o).id == id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.format(" reqid:0x%04x", id);
    }
}
