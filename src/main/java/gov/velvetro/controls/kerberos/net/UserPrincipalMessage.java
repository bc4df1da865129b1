/*
 * Converts a UserPrincipal to and from a private-class, tag-1 ASN.1 composite whose inner sequence
 * holds name, full name, optional user id, optional roles and optional attributes at fixed
 * indexes. toAsn writes each attribute value into an octet string with Java serialization.
 * newInstance reads each one back through an object stream that loads only classes accepted by
 * isPermittedClass. Attribute failures on either side are logged and skipped, so one bad attribute
 * does not stop the rest of the principal from being built or sent.
 */
package gov.velvetro.controls.kerberos.net;

import gov.velvetro.controls.kerberos.login.UserPrincipal;
import gov.velvetro.controls.kerberos.proto.KerberosException;
import gov.velvetro.controls.tools.asn.AsnComposite;
import gov.velvetro.controls.tools.asn.AsnEntry;
import gov.velvetro.controls.tools.asn.AsnInteger;
import gov.velvetro.controls.tools.asn.AsnOctString;
import gov.velvetro.controls.tools.asn.AsnSequence;
import gov.velvetro.controls.tools.asn.AsnString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class UserPrincipalMessage
{
	private static final Logger log = Logger.getLogger("gov.velvetro.controls.kerberos.net");
	
	/**
	 * Indexes 2 and 3 are required strings. Indexes 4, 5 and 6 may be absent, giving a null user
	 * id, null roles or no attributes. Indexes 0 and 1, which toAsn writes, are not read here.
	 */
	public static UserPrincipal newInstance(AsnEntry entry) throws KerberosException, IOException
	{
        // application-class tag 30 carries a Kerberos error message
        if ((entry.getTagClass() == AsnEntry.APPLICATION) && (entry.getTag() == 30))
            throw KerberosException.newInstance(entry);
        // Any other tag, or a non-private class, is refused before the body is cast.
        if ((entry.getTagClass() != AsnEntry.PRIVATE) || (entry.getTag() != 1))
            throw new KerberosException(40, "Invalid message type, '1' expected.");
		try {
			final AsnSequence sequence = (AsnSequence)((AsnComposite)entry).getEntry();
			final AsnString userIdStr = (AsnString)sequence.get(4);
			final String userId = (userIdStr == null)? null : userIdStr.getString();
			final Collection<String> roles;
			// An absent roles field yields null rather than an empty set, and duplicate role
			// strings collapse in the HashSet.
			final AsnSequence rolesSequence = (AsnSequence)sequence.get(5);
			if (rolesSequence != null) {
				roles = new HashSet<String>();
				for (AsnEntry nextEntry : rolesSequence)
					roles.add(((AsnString)nextEntry).getString());
			} 
            else
				roles = null;
			final UserPrincipal userPrincipal = new UserPrincipal(((AsnString)sequence.get(2)).getString(),
					((AsnString)sequence.get(3)).getString(), userId, roles);
			// Attributes go into the map that the principal itself returns, so they can only be
			// added after the principal is constructed.
			final AsnSequence attributeSequence = (AsnSequence)sequence.get(6);
			if (attributeSequence != null) {
				final Map<String,Object> attributeMap = userPrincipal.getAttributes();
				for (AsnEntry nextEntry : attributeSequence) {
					final AsnSequence nextSequence = (AsnSequence)nextEntry;
					final String attribName = ((AsnString)nextSequence.get(0)).getString();
					// Each attribute entry is a two-element sequence: the name at index 0 and the
					// serialized bytes at index 1.
					final ByteArrayInputStream bais = new ByteArrayInputStream(((AsnOctString)nextSequence.get(1)).getBytes());
					try {
						final ObjectInputStream ois = new ObjectInputStream(bais) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
							{
								// Classes are checked by name before they are loaded, so a stream
								// naming a class that isPermittedClass refuses fails with
								// InvalidClassException.
								if (!isPermittedClass(desc.getName()))
									throw new InvalidClassException(desc.getName(), "Class not permitted in user attributes");
								return super.resolveClass(desc);
							}
						};
						try {
							attributeMap.put(attribName,ois.readObject());
						}
						finally {
							ois.close();
						}
					}
					catch (Exception e) {
						// Any failure, including a refused class, leaves that attribute out, and
						// decoding continues with the next one.
						log.log(Level.WARNING,"Can not read user's attribute '"+attribName+"'",e);
					}
				}
			}
			return userPrincipal;
		}
		catch (ClassCastException e) {
			// Only cast mismatches caused by an unexpected structure are turned into a
			// KerberosException here.
			throw new KerberosException("Invalid AP-REQ format",e);
		}
	}
	
	/**
	 * Strips leading '[' from array descriptors. For example, "[[Ljava.lang.String;" becomes
	 * "Ljava.lang.String;" and then "java.lang.String", which passes. "[I" leaves "I", a
	 * one-letter primitive code, which passes. Non-array names pass only with the java. prefix.
	 */
	private static boolean isPermittedClass(String className)
	{
		String name = className;
		final boolean isArray = name.startsWith("[");
		while (name.startsWith("["))
			name = name.substring(1);
		if (isArray) {
			if (name.length() == 1)
				return true;
			if (name.startsWith("L") && name.endsWith(";"))
				name = name.substring(1, name.length() - 1);
		}
		return name.startsWith("java.");
	}
	
	public static AsnEntry toAsn(UserPrincipal userPrincipal) throws IOException
	{
		final AsnSequence sequence = new AsnSequence();
		// Indexes 0 and 1 are always written as 1, and newInstance ignores them.
		sequence.add(0,new AsnInteger(1));
		sequence.add(1,new AsnInteger(1));
		sequence.add(2,new AsnString(userPrincipal.getName()));
		sequence.add(3,new AsnString(userPrincipal.getFullName()));
		if (userPrincipal.getUserId() != null)
			sequence.add(4,new AsnString(userPrincipal.getUserId()));
		final Collection<String> roles = userPrincipal.getRoles();
		// Empty roles are omitted, so the receiving side gets null roles instead of an empty
		// collection.
		if (!roles.isEmpty()) {
			final AsnSequence rolesSequence = new AsnSequence();
			for (String nextRole : roles)
				rolesSequence.add(new AsnString(nextRole));
			sequence.add(5,rolesSequence);
		}
		final Map<String,Object> attributeMap = userPrincipal.getAttributes();
		if (!attributeMap.isEmpty()) {
			final AsnSequence attributeSequence = new AsnSequence();
			// Each value is serialized with its own fresh stream, so a failing value cannot leave
			// partial bytes in another attribute's octet string.
			for (String attribName : attributeMap.keySet()) {
				try {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						final ObjectOutputStream oos = new ObjectOutputStream(baos);
						try {
							oos.writeObject(attributeMap.get(attribName));
							oos.flush();
							final AsnSequence nextSequence = new AsnSequence();
							nextSequence.add(0,new AsnString(attribName));
							nextSequence.add(1,new AsnOctString(baos.toByteArray()));
							attributeSequence.add(nextSequence);
						}
						finally {
							oos.close();
						}
					}
					finally {
						baos.close();
					}
				}
				catch (Exception e) {
					// A value that cannot be serialized is logged and omitted. Index 6 is still
					// added, as an empty sequence, even if every attribute failed.
					log.log(Level.WARNING,"Can not write user's attribute '"+attribName+"'",e);
				}
			}
			sequence.add(6,attributeSequence);
		}
		// The private class and tag 1 match what newInstance checks.
		return new AsnComposite(AsnEntry.PRIVATE,1,sequence);
	}
}
