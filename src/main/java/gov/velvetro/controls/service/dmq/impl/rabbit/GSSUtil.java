/*
 * Wraps one GSS context to authenticate and sign AMQP messages through message headers. init asks
 * the context for its opening token and places it in a "gss-token" header, and on the receiving
 * side accept reads that header and feeds it to its own context. sign and verify compute and check
 * a MIC over one byte form of the body plus message id, correlation id, reply-to, app id and host
 * header, kept in a "signature" header. With a null context each of init, accept, sign and verify
 * does nothing: init and sign return null, accept and verify return without checking.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

class GSSUtil
{
    private static final Logger logger = Logger.getLogger(GSSUtil.class.getName());

    private static final String MIC_HEADER = "signature";   
    private static final String TOKEN_HEADER = "gss-token";
    /**
     * Headroom added to the body length when sizing the createBody buffer, so the length prefix
     * and small property fields usually fit without the stream regrowing.
     */
    private static final int EXTRA_BUFFER_SPACE = 256;

    /**
     * May be null, which is why each of init, accept, sign and verify tests it first.
     */
    private final GSSContext gssCtx;
    
    GSSUtil(GSSContext gssCtx)
    {
        this.gssCtx = gssCtx;
    }

    /**
     * Initializes security context and returns <code>null</code> if no security
     * context is available (no GSS context).
     * 
     */
    AMQP.BasicProperties init(DmqAttributes p) throws GSSException
    {
        if (gssCtx == null)
        {
            return null;
        }

        // Runs before the first token is made; any failure inside is only logged, so init goes on
        // to initSecContext either way.
        removeCryptographyRestrictions();
        // An empty input token asks the context for its opening token; the result is attached to a
        // copy of p, and p itself keeps its old headers.
        byte[] token = gssCtx.initSecContext(new byte[0], 0, 0);
        return setHeader(p, TOKEN_HEADER, token);
    }

    /**
     * Accepts security context offered by the client. This method does nothing when
     * there is no GSS context available.
     */
    void accept(AMQP.BasicProperties p) throws GSSException
    {
        if (gssCtx == null)
        {
            return;
        }

        // A missing token header, or one that is not a byte array, is reported as a defective
        // token rather than as a null pointer failure.
        byte[] token = getHeader(p, TOKEN_HEADER);
        if (token == null)
        {
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);
        }
        
        // The output token of acceptSecContext is not used, so nothing is sent back to the
        // initiator from here.
        gssCtx.acceptSecContext(token, 0, token.length);
    }
    
    /**
     * Signs specified message. If GSS context is unavailable the method returns
     * <code>null</code>.
     */
    AMQP.BasicProperties sign(DmqAttributes p, byte[] body) throws GSSException
    {
        if (gssCtx == null)
        {
            return null;
        }

        // The assert only runs with assertions enabled; otherwise a null p fails with a
        // NullPointerException inside createBody.
        assert p != null;

        // The MIC covers the body and the property fields that createBody writes, so changing any
        // of them after signing breaks verification; the token and signature headers themselves
        // are not covered.
        byte[] data = createBody(p, body);
        byte[] mic = gssCtx.getMIC(data, 0, data.length, new MessageProp(true));
        
        // Returns a copy of p with the signature header added; that copy is what must be sent,
        // because verify reads the MIC from the headers.
        return setHeader(p, MIC_HEADER, mic);
    }
    
    /**
     * Verifies message integrity. No exception is thrown when GSS context is unavailable.
     */
    void verify(AMQP.BasicProperties p, byte[] body) throws GSSException
    {
        if (gssCtx == null)
        {
            return;
        }
        
        // With a context present, a message that has no signature header fails with BAD_MIC.
        byte[] mic = getHeader(p, MIC_HEADER); 
        if (mic == null)
        {
            throw new GSSException(GSSException.BAD_MIC);
        }

        // Rebuilds the same byte form from the received properties, so sender and receiver must
        // agree exactly on createBody's layout.
        byte[] data = createBody(p, body);
        // A mismatch surfaces as the GSSException from verifyMIC, which passes to the caller.
        gssCtx.verifyMIC(mic, 0, mic.length, data, 0, data.length, new MessageProp(true));
    }
    
    private static AMQP.BasicProperties setHeader(DmqAttributes p, String key, byte[] value)
    {
        Map<String, Object> headers = p.getHeaders(); 

        // Copies the map before adding the key, so the map held by p is never modified; an
        // existing entry under the same key is replaced.
        headers = headers == null ? new HashMap<String, Object>() : new HashMap<String, Object>(headers);
        headers.put(key, value);

        // builder() starts from every property of p, so the result keeps message id, correlation
        // id and the rest, and only the headers differ.
        return p.builder().headers(headers).build(); 
    }

    private static byte[] getHeader(AMQP.BasicProperties p, String key)
    {
        // Same lookup rule as DmqAttributes.getHostAddressBytes: a missing map, a missing key or a
        // value of another type all give null.
        Map<String, Object> headers = p.getHeaders();
        if (headers == null)
        {
            return null;
        }
        
        try
        {
            return (byte[]) headers.get(key);
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }
    
    /**
     * Layout is the body's length (4 bytes) and the body, then a zero byte before each of message
     * id, correlation id, reply-to, app id and host bytes, then a final zero. A field that is set
     * is written as a one byte, then the string by writeUTF (its length, then each char whole) or
     * the host bytes, so no two messages give the same bytes. Example: a 3-byte body, message id
     * "ab" and nothing else gives 4 + 3 + 5 + 6 = 18 bytes.
     */
    private static byte[] createBody(AMQP.BasicProperties p, byte[] body)
    {
        try
        {
            // A null body is encoded like an empty one, with length 0 and no bytes, so the two
            // sign and verify identically.
            int size = body == null ? 0 : body.length;
            ByteArrayOutputStream data = new ByteArrayOutputStream(size + EXTRA_BUFFER_SPACE); 
            DataOutputStream buf = new DataOutputStream(data);

            buf.writeInt(size);
            if (body != null)
            {
                buf.write(body);
            }
            
            buf.write(0);
            String s = p.getMessageId();
            if (s != null)
            {
                buf.write(1);
                buf.writeUTF(s);
            }

            buf.write(0);
            s = p.getCorrelationId();
            if (s != null)
            {
                buf.write(1);
                buf.writeUTF(s);
            }

            buf.write(0);
            s = p.getReplyTo();
            if (s != null)
            {
                buf.write(1);
                buf.writeUTF(s);
            }

            buf.write(0);
            s = p.getAppId();
            if (s != null)
            {
                buf.write(1);
                buf.writeUTF(s);
            }

            buf.write(0);
            // The host bytes are written with no length prefix; when set through DmqAttributes
            // they are 4 or 16 bytes, depending on the address family.
            byte[] bytes = DmqAttributes.getHostAddressBytes(p);
            if (bytes != null)
            {
                buf.write(1);
                buf.write(bytes);
            }

            buf.write(0);
            
            buf.flush();
            
            return data.toByteArray();
        }
        catch (IOException e)
        {
            // Writes to a ByteArrayOutputStream do not throw IOException, so this branch is
            // reached when writeUTF rejects a string longer than 65535 encoded bytes.
            throw new RuntimeException(e);
        }
    }
    
    
    private static void removeCryptographyRestrictions()
    {
        if (!isRestrictedCryptography())
        {
            logger.fine("Cryptography restrictions removal not needed");
            return;
        }
        
        try
        {
            String jreVersion = System.getProperty("java.specification.version");

            String policyClassName = "javax.crypto.JceSecurity";
            String fieldName = "isRestricted";
            
            if (jreVersion.equals("1.6"))
            {
                policyClassName = "javax.crypto.SunJCE_b";
                fieldName = "g";
            }
            
            Class<?> policyClass = Class.forName(policyClassName);
            Field field = policyClass.getDeclaredField(fieldName);
            field.setAccessible(true);
    
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
            
            field.set(null, Boolean.FALSE);
    
            if (jreVersion.equals("1.7") || jreVersion.equals("1.8"))
            {
                /*
                 * Java 7/8: clear the permissions of the default policy and
                 * grant CryptoAllPermission instead.
                 */
                Class<?> cryptoPermissionsClass = Class.forName("javax.crypto.CryptoPermissions");
                Class<?> allPermissionClass = Class.forName("javax.crypto.CryptoAllPermission");
            
                Field defaultPolicyField = policyClass.getDeclaredField("defaultPolicy");
                defaultPolicyField.setAccessible(true);
                PermissionCollection defaultPolicy = (PermissionCollection)defaultPolicyField.get(null);
            
                Field perms = cryptoPermissionsClass.getDeclaredField("perms");
                perms.setAccessible(true);
                ((Map<?, ?>)perms.get(defaultPolicy)).clear();
            
                Field instance = allPermissionClass.getDeclaredField("INSTANCE");
                instance.setAccessible(true);
                defaultPolicy.add((Permission)instance.get(null));
            }
            logger.fine("Successfully removed cryptography restrictions");
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Failed to remove cryptography restrictions", e);
            System.out.println("Failed to remove cryptography restrictions: " + e);
            e.printStackTrace();
        }
    }
    
    private static boolean isRestrictedCryptography()
    {
        String name = System.getProperty("java.runtime.name");
        return "Java(TM) SE Runtime Environment".equals(name); 
    }
}
