/*
 * Converts between Echo references and their CORBA forms. Any insertion marshals the reference
 * into a scratch stream and then reads it back into the Any under the cached type code. Reading
 * from a stream asks for an _EchoStub and passes the result through narrow. narrow returns an
 * existing Echo as it is, or checks the repository id and wraps the object's delegate in a new
 * stub.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Static helper for the Echo interface: its repository id and type code, Any insertion and
 * extraction, marshalling of references, and narrowing of a CORBA object to an Echo stub.
 */
abstract public class EchoHelper {
    private static String _id = "IDL:Echo:1.0";

    /**
     * Built on first use by type() and kept afterwards, and only read or set under that method's
     * class lock.
     */
    private static TypeCode __typeCode = null;

    public static void insert(Any a, Echo that) {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        // The written stream is reopened as input, so the Any ends up holding the marshalled
        // reference.
        a.read_value(out.create_input_stream(), type());
    }

    public static Echo extract(Any a) {
        return read(a.create_input_stream());
    }

    synchronized public static TypeCode type() {
        if (__typeCode == null) {
            // The no-argument ORB.init() gives the process-wide singleton ORB.
            __typeCode = ORB.init().create_interface_tc(EchoHelper.id(), "Echo");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static Echo read(InputStream istream) {
        return narrow(istream.read_Object(_EchoStub.class));
    }

    public static void write(OutputStream ostream, Echo value) {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    public static Echo narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        else if (obj instanceof Echo)
            return (Echo) obj;
        else if (!obj._is_a(id()))
            throw new BAD_PARAM();
        else {
            // The new stub shares the delegate, so its calls reach the same remote object.
            Delegate delegate = ((ObjectImpl) obj)._get_delegate();
            _EchoStub stub = new _EchoStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Client stub: each call goes to the remote object as a request of the same name.
     */
    public static class _EchoStub extends ObjectImpl implements Echo {
        private static String[] __ids = { "IDL:Echo:1.0" };

        public String echoString(String toEcho) {
            InputStream $in = null;
            try {
                OutputStream $out = _request("echoString", true);
                $out.write_string(toEcho);
                $in = _invoke($out);
                String $result = $in.read_string();
                return $result;
            } catch (ApplicationException $ex) {
                $in = $ex.getInputStream();
                String _id = $ex.getId();
                // Any application exception the server raises is turned into MARSHAL carrying that
                // exception's id.
                throw new org.omg.CORBA.MARSHAL(_id);
            } catch (RemarshalException $rm) {
                // A remarshal request repeats the whole call.
                return echoString(toEcho);
            } finally {
                _releaseReply($in);
            }
        }

        public String[] _ids() {
            // The clone keeps callers from changing the shared id array.
            return __ids.clone();
        }
    }
}
