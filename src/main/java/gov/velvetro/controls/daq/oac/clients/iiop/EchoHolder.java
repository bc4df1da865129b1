/*
 * Lets an Echo reference be passed as a CORBA out or inout parameter. _read replaces value, and
 * reading, writing and type lookup all go through EchoHelper.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EchoHolder implements Streamable { 
    public Echo value = null;
    public EchoHolder( ) { }
    public EchoHolder( Echo initial ) { value = initial; }
    public void _read( InputStream i              ) { value = EchoHelper.read( i ); }
    public void _write( OutputStream o            ) { EchoHelper.write( o, value ); } 
    public TypeCode _type(                        ) { return EchoHelper.type( ); }
}
