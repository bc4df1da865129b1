/*
 * Command-line walk-through of the naming tree. It builds an InitialDirContext through
 * ContextFactory, prints the root and its names and bindings, then looks up devices and properties
 * both by absolute names and relative to earlier contexts.
 */
package gov.velvetro.controls.service.naming;

import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class Example {
	private Example() {
	}

	public static void main(String[] args) throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());

		InitialDirContext ctx = new InitialDirContext(env);

		// An empty name makes RootContext.lookup return the root context itself.
		Object root = ctx.lookup("");
		System.out.println("\nRoot: " + root);

		System.out.println("\nRoot list:");
		NamingEnumeration<NameClassPair> list = ctx.list("");
		while (list.hasMore()) {
			NameClassPair pair = list.next();
			System.out.println(pair.getName() + "->" + pair.getClassName());
		}

		System.out.println("\nRoot binding list:");
		NamingEnumeration<Binding> blist = ctx.listBindings("");
		while (blist.hasMore()) {
			Binding binding = blist.next();
			System.out.println(binding.getName() + "->" + binding.getObject());
		}

		// The cast holds because RootContext builds a DirContext for every entry it returns.
		DirContext dev = (DirContext) ctx.lookup("device");
		System.out.println("\nDevice Context: " + dev);

		Object device1 = ctx.lookup("device/M:OUTTMP");
		System.out.println("\nDevice #1: " + device1);

		// A relative lookup: the subcontext composes "m:outhum" with its own full name and passes
		// the result to the root.
		DirContext device2 = (DirContext) dev.lookup("m:outhum");
		System.out.println("\nDevice #2: " + device2);

		Object property1 = ctx.lookup("DEVICE/z:cache.analog");
		System.out.println("\nProperty #1: " + property1);

		Object property2 = dev.lookup("z:serbal.set");
		System.out.println("\nProperty #2: " + property2);

		// Resolved relative to device2's full name, not to the device namespace.
		Object property3 = device2.lookup("READ");
		System.out.println("\nProperty #3: " + property3);
	}
}
