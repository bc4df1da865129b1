/*
 * Handles Kerberos EncryptedData in one direction, fixed at construction. In encrypt mode, convert
 * DER-encodes an ASN.1 value, encrypts it with the first key found in the key map and returns a
 * sequence of key type, optional key version and ciphertext. In decrypt mode it reads those
 * fields, picks a matching key, decrypts and parses the plaintext back into ASN.1. Keys are
 * registered with addKey and get their KrbCipher lazily on first use. Scratch buffers are reused
 * across calls, and destroy blocks any further use.
 */
package gov.velvetro.controls.kerberos.proto;

import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.DestroyFailedException;
import javax.security.auth.Destroyable;
import javax.security.auth.kerberos.KerberosKey;

public class Enigma implements Destroyable{
    
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    
    /**
     * For example, a size of 100 yields max(150, 200) = 200 and 1000 yields 1500, so small
     * messages all get the minimum-size buffer.
     */
    private static ByteBuffer createBuffer(int size){
        //At least 200 bytes, with half of the size as extra room
        return ByteBuffer.allocate(Math.max((int)(size*1.5), 200));
    }
    
    private final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.proto");
    private final int mode;
    /**
     * Maps each registered key to its cipher; the value stays null until getCipher first needs it,
     * and every access synchronizes on the map itself.
     */
    private final Map<KerberosKey,KrbCipher> keys = new HashMap<>();
    private boolean destroyed = false;
    /**
     * Reused scratch buffers: in encrypt mode inp holds the DER plaintext and out the ciphertext;
     * in decrypt mode inp is the ciphertext taken from the message and out receives the plaintext.
     */
    private ByteBuffer inp, out;
        
    /**
     * Only ENCRYPT_MODE or DECRYPT_MODE is accepted; the mode also decides which kind of cipher
     * getCipher creates for every key.
     */
    public Enigma(int mode){
        if (mode != ENCRYPT_MODE && mode != DECRYPT_MODE){
            throw new IllegalArgumentException("Invalid cipher mode");
        }
        this.mode = mode;
    }
    
    public Enigma(int mode, KerberosKey key){
        this(mode);
        addKey(key);
    }
    
    /**
     * Registering a key that is already present resets its cached cipher to null, so a new one is
     * built on next use.
     */
    public void addKey(KerberosKey key){
        if (destroyed){
            throw new IllegalStateException("Already destroyed");
        }
        synchronized(keys){
            keys.put(key, null);
        }
    }
    
    /**
     * Drops the key and destroys its cached cipher when one was built and implements Destroyable;
     * a failure there is only logged.
     */
    public void removeKey(KerberosKey key){
        if (destroyed){
            throw new IllegalStateException("Already destroyed");
        }
        synchronized(keys){
            KrbCipher cipher = keys.remove(key);
            if (cipher != null && cipher instanceof Destroyable){
                try {
                    ((Destroyable)cipher).destroy();
                } catch (DestroyFailedException ex) {
                    log.log(Level.WARNING,"Can't destroy KrbCipher", ex);
                }
            }
        }
    }
    
    /**
     * Builds the KrbCipher for a key on first use and caches it in the map; callers hold the keys
     * lock, which covers both the lookup and the put.
     */
    private KrbCipher getCipher(KerberosKey key) throws KerberosException{
        KrbCipher c = keys.get(key);
        if (c == null){
            c = KrbCipher.getInstance(mode, key);
            keys.put(key, c);
        }
        return c;
    }
    
    private AsnEntry encrypt(AsnEntry value) throws KerberosException, IOException{
        KerberosKey key; KrbCipher cipher;
        synchronized(keys){
            // With several keys, the one returned first by HashMap iteration is used, so the
            // choice follows hash order rather than insertion order.
            if (keys.isEmpty()){
                throw new KerberosException(44, "Specified key version is not available");
            }
            key = keys.keySet().iterator().next();
            cipher = getCipher(key);
        }
        int enc_len = value.length();
        // The input buffer is replaced only when too small; the old one is zeroed first because it
        // held the plaintext encoding of an earlier value.
        if (inp == null || inp.capacity() < enc_len){
            clearBuffer(inp);
            inp = createBuffer(enc_len);
        }
        // Clear, encode and flip leave exactly the encoded bytes between position and limit for
        // the cipher to read.
        inp.clear();
        value.derEncode(inp);
        inp.flip();
        // The output is sized from the cipher's own estimate for enc_len input bytes, so any extra
        // room the cipher needs comes from it.
        int out_len = cipher.getOutputSize(enc_len);
        if (out == null || out.capacity() < out_len){
            out = createBuffer(out_len);
        }
        out.clear();
        try {
            cipher.convert(inp, out);
        } catch (GeneralSecurityException ex) {
            throw new KerberosException("Can not encrypt", ex);
        }
        out.flip();
        AsnSequence enc_value = new AsnSequence();
        enc_value.add(0, new AsnInteger(key.getKeyType()));
        // Version 0 means no version: field 1 is left out, and decrypt reads a missing field 1
        // back as 0.
        if (key.getVersionNumber() != 0){
            enc_value.add(1, new AsnInteger(key.getVersionNumber()));
        }
        enc_value.add(2, new AsnOctString(out));
        return enc_value;
    }
    
    private AsnEntry decrypt(AsnEntry value) throws KerberosException, IOException{
        // Both stay 0 when the message carries no key version field.
        int etype = 0, kvno = 0;
        try{
            // A field of the wrong ASN.1 type raises ClassCastException, which is reported as a
            // malformed EncryptedData; inp is pointed at the message's own octet-string buffer
            // rather than filled by copying.
            final AsnSequence enc_value = (AsnSequence)value;
            etype = ((AsnInteger)enc_value.get(0)).getInt32();
            inp = ((AsnOctString)enc_value.get(2)).getByteBuffer();
            AsnInteger kvno_asn = (AsnInteger)enc_value.get(1);
            if (kvno_asn != null){
                kvno = kvno_asn.getInt32();
            }
        } catch (ClassCastException ex){
            throw new KerberosException("Invalid EncryptedData format", ex);
        }
        KrbCipher cipher; KerberosKey exact_key = null, non_versional = null;
        synchronized(keys){
            // Prefers a key of the same type with the exact version and stops at the first one;
            // failing that, a same-type key with version 0 is used. Example: etype 18, kvno 3
            // against keys (18, 0) and (18, 3) picks (18, 3); against (18, 0) alone it falls back
            // to that key.
            for (KerberosKey key : keys.keySet()){
                if (key.getKeyType() != etype){
                    continue;
                }
                int key_kvno = key.getVersionNumber();
                if (key_kvno == kvno){
                    exact_key = key;
                    break;
                }
                if (key_kvno == 0){
                    non_versional = key;
                }
            }
            KerberosKey key = (exact_key != null) ? exact_key : non_versional;
            if (key == null){
                throw new KerberosException(44, "Can not decode the message, key [type=" +
                    etype + ";kvno=" + kvno + "] is unvailable.");
            }
            cipher = getCipher(key);
        }
        // The output buffer is reused when large enough; a replaced one is zeroed first since it
        // held earlier plaintext.
        int out_len = cipher.getOutputSize(inp.remaining());
        if (out == null || out.capacity() < out_len){
            clearBuffer(out);
            out = createBuffer(out_len);
        }
        out.clear();
        try {
            cipher.convert(inp, out);
            out.flip();
            // The decrypted bytes are parsed as DER directly from out; a cipher failure is
            // reported as an integrity error.
            return AsnEntry.derParse(out);
        } catch (GeneralSecurityException ex) {
            throw new KerberosException(31, "Integrity check on decrypted field failed", ex);
        }
    }
    
    public AsnEntry convert(AsnEntry value) throws KerberosException, IOException{
        // After destroy, every call fails with IllegalStateException instead of running with the
        // emptied key map.
        if (destroyed){
            throw new IllegalStateException("Enigma destroyed");
        }
        return mode == ENCRYPT_MODE ? encrypt(value): decrypt(value);
    }
    
    /**
     * Zeroes the whole capacity, not just the old limit, because clear resets the position to 0
     * and the limit to capacity before the loop.
     */
    private void clearBuffer(ByteBuffer buf){
        if (buf != null){
            buf.clear();
            while(buf.hasRemaining()){
                buf.put((byte)0);
            }
        }
    }
    
    @Override
    public void destroy() {
        // Marks the instance unusable first, then empties the key map and wipes the buffer that
        // held plaintext in this mode: inp for encryption, out for decryption.
        destroyed = true;
        keys.clear();
        if (mode == ENCRYPT_MODE){
            clearBuffer(inp);
        } else {
            clearBuffer(out);
        }        
    }
    
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }
}
