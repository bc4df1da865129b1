package gov.velvetro.controls.tools.deployment.NetworkedClassFinder;

import gov.velvetro.controls.tools.java.ClassLoaders.ClasspathClassLoader;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClassnameVisitor;
import gov.velvetro.controls.tools.java.ClassnameIterator.ClasspathClassnameIterator;
import gov.velvetro.controls.tools.java.Utils.Utils;
import gov.velvetro.controls.tools.java.typegraph.DirectedTypeGraph;
import gov.velvetro.controls.tools.java.typegraph.DirectedTypeGraph.BreadthFirstTree;
import gov.velvetro.controls.tools.java.typegraph.DirectedTypeGraph.Edge;
import gov.velvetro.controls.tools.java.typegraph.DirectedTypeGraph.EdgeInfo;
import gov.velvetro.controls.tools.java.typegraph.DirectedTypeGraph.VertexSet;
import gov.velvetro.controls.tools.java.typegraph.WouldCycleException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that analyzes a classpath for Serializable types that
 * are reachable from Remote interfaces (i.e. could be used in
 * RMI calls).
 */
class SerializedClassFinder implements ClassnameVisitor {
	private ClasspathClassLoader classLoader;
	
	private Class remoteInterface=null;
	private Vector remoteClasses;
	private Vector remoteInterfaces;
	
	private Class serializableInterface=null;
	private Vector serializableClasses;
	private Vector serializableInterfaces;
	
	private DirectedTypeGraph dependenciesGraph;
	private VertexSet safeNodesSet;
	private DirectedTypeGraph serializationGraph;
	private BreadthFirstTree serializationTree;
	private FrontierType[] frontierTypes;
	
	private static class FrontierType {
		public Class type;
		public BreadthFirstTree.Path path;
		public Edge[] unsafeEdges;
		
		public FrontierType(Class type, BreadthFirstTree.Path path, Edge[] unsafeEdges) {
			this.type = type;
			this.path = path;
			this.unsafeEdges = unsafeEdges;
		}
	}
	
	private static class FrontierTypeComparator implements Comparator {
		public FrontierTypeComparator() {
		}
		
		public int compare(Object o0, Object o1) {
			FrontierType ft0 = (FrontierType) o0;
			FrontierType ft1 = (FrontierType) o1;
			
			// Types with more unsafe edges come first (5 sorts before 2). Ties are broken by class
			// name, ascending. The lengths are never negative, so the subtraction cannot overflow.
			int c = ft1.unsafeEdges.length-ft0.unsafeEdges.length;
			
			if (c!=0) return(c);
			
			return(ft0.type.getName().compareTo(ft1.type.getName()));
		}
	}
	
	private static class EdgeComparator implements Comparator {
		public EdgeComparator() {
		}
		
		public int compare(Object o0, Object o1) {
			Edge edge0 = (Edge) o0;
			Edge edge1 = (Edge) o1;
			
			int c;
			
			// The order is by "from" name, then by "to" name. Two edges that join the same pair of
			// types compare as equal, whatever their edge info.
			c = edge0.getFromVertex().getName().compareTo(edge1.getFromVertex().getName());
			if (c!=0) return(c);
			
			c = edge0.getToVertex().getName().compareTo(edge1.getToVertex().getName());
			if (c!=0) return(c);
			
			return(0);
		}
	}
	
	/**
	 * Textual description of an edge, along with its HTML form.
	 */
	public static class Dependency extends EdgeInfo {
		private final String text;
		private final String htmlLink;
		
		/**
		 * With no separate HTML form given, the plain text is used for both.
		 */
		private Dependency(String text) {
			this.text = text;
			this.htmlLink = text;
		}
		
		private Dependency(String text, String htmlLink) {
			this.text = text;
			this.htmlLink = htmlLink;
		}
		
		public String toString() {
			return(text);
		}
		
		public String toHtmlLink() {
			return(htmlLink);
		}
	}
	
	/**
	 * Description of a composition relation - one class has
	 * a member of the other.
	 * Dependency meaning: "from" class has a data member of the
	 * "to" class.
	 */
	public static class CompositionDependency extends Dependency {
		private final Field field;
		
		private CompositionDependency(Field field) {
			super("has member "+field.getName()+" of type",
			      "has member "+Utils.toHtmlLink(field)+" of type");
			this.field = field;
		}
	}
	
	/**
	 * Description of a dependence on a method of an interface.
	 * Dependency meaning: "from" class (the interface) has a method
	 * that (1) returns an object of the to class, or, (2) takes an
	 * object of the "to" class as an argument, or, (3) throws an
	 * exception of the "to" class.
	 */
	public static abstract class MethodDependency extends Dependency {
		private final Method method;
		
		private MethodDependency(Method method, String suffix) {
			super(Utils.getNameWithArgumentTypes(method,false,false)+
		             " "+suffix,
			      Utils.toHtmlLink(method)+" "+suffix);
			this.method = method;
		}
	}
	
	/**
	 * Description of a dependence on a method argument of an interface.
	 * Dependency meaning: "from" class (the interface) has a method
	 * that takes an   object of the "to" class as an argument.
	 */
	public static class ArgumentDependency extends MethodDependency {
		private ArgumentDependency(Method method, int argumentPosition) {
			// The position is 1-based, since the caller passes j+1.
			super(method, "has "+argumentPosition+"th argument of type");
		}
	}
	
	/**
	 * Description of a dependence on a method return type of an interface.
	 * Dependency meaning: "from" class (the interface) has a method
	 * that returns an   object of the "to" class.
	 */
	public static class ReturnsDependency extends MethodDependency {
		private ReturnsDependency(Method method) {
			super(method, "returns");
		}
	}
	
	/**
	 * Description of a dependence on a method exception of an interface.
	 * Dependency meaning: "from" class (the interface) has a method
	 * that throws an   object of the "to" class.
	 */
	public static class ThrowsDependency extends MethodDependency {
		private ThrowsDependency(Method method) {
			super(method, "throws");
		}
	}
	
	/**
	 * Description of interface implementation relation.
	 *  Dependency meaning: "from" interface is implemented by
	 * the "to" class.
	 */
	public static final Dependency IMPLEMENTED_BY =
	        new Dependency("implemented by");
	
	/**
	 * Description of super-class relation.
	 *  Dependency meaning: "from" class is extended by
	 * the "to" class.
	 */
	public static final Dependency EXTENDED_BY =
	        new Dependency("extended by");
	
	public static String toHtmlTableRow(Edge edge, boolean showStartPoint) {
		String desc = edge.getEdgeInfo().toHtmlLink();
		String toHtmlLink = Utils.toHtmlLink(edge.getToVertex());
		
		String row;
		if (showStartPoint) {
			String fromHtmlLink = Utils.toHtmlLink(edge.getFromVertex());
			// Rows have three cells (from, relation, to). Without the start point they have two.
			row = new String("<TR><TD>"+
			                 fromHtmlLink+
			                 "</TD><TD>-"+
			                 desc+"-&gt</TD><TD>"+
				                 toHtmlLink+"</TD></TR>");
		} else {
			row = new String("<TR><TD>-"+
			                 desc+"-&gt</TD><TD>"+
				                 toHtmlLink+"</TD></TR>");
		}
		
		return(row);
	}
	
	/**
	 * This is a non-static inner class, so it can only be created with an enclosing instance. It
	 * is thrown only from instance methods.
	 */
	public class InitializationProblem extends java.lang.Exception {
		public InitializationProblem(String mitigation, Throwable t) {
			super(mitigation, t);
		}
	}
	
	/**
	 * The steps must run in this order: the safe set must exist before the serialization graph is
	 * filtered with it, and the frontier step needs both the tree and the safe set. The
	 * dependencies graph and the safe set are dropped afterwards, so visit() cannot be used once
	 * construction has finished.
	 */
	public SerializedClassFinder(String sourceClasspath, String libraryClasspath) throws InitializationProblem {
		computeDependenciesGraph(sourceClasspath,libraryClasspath);
		computeSafeNodesSet();
		computeSerializationGraphAndTree();
		computeFrontierTypes();
		dependenciesGraph = null;
		safeNodesSet = null;
	}	
	
	private void computeFrontierTypes() {
		Edge[] frontierEdges =
		        serializationGraph.partioningEdges(safeNodesSet);
		
		// Group the frontier edges by their "from" type.
		
		Hashtable hash = new Hashtable();
		for (int i=0; i<frontierEdges.length; ++i) {
			Edge edge = frontierEdges[i];
			Class from = edge.getFromVertex();
			Vector edges = (Vector) hash.get(from);
			
			// A type's first edge creates its list. Later edges are added only if Vector.contains
			// finds no equal edge, so duplicates are skipped.
			if (edges==null) {
				edges = new Vector();
				hash.put(from,edges);
				edges.add(edge);
			} else if (!edges.contains(edge)) edges.add(edge);
		}
		
		// A Hashtable enumeration yields exactly size() keys, so the loop consumes it fully. Key
		// order is arbitrary, which is why the array is sorted at the end.
		frontierTypes = new FrontierType[hash.size()];
		Enumeration keys = hash.keys();
		for (int i=0; i<frontierTypes.length; ++i) {
			Class type = (Class) keys.nextElement();
			// This is the breadth-first path in the serialization tree that leads from Remote to
			// this type.
			BreadthFirstTree.Path path = new BreadthFirstTree.Path(serializationTree,type);
			Edge[] edges = (Edge[])
			                       ((Vector) hash.get(type)).toArray(new Edge[0]);
			Arrays.sort(edges,new EdgeComparator());
			frontierTypes[i] = new FrontierType(type,path,edges);
		}
		
		Arrays.sort(frontierTypes,new FrontierTypeComparator());
	}
	
	private void computeDependenciesGraph(String sourceClasspath, String libraryClasspath) throws InitializationProblem {
		try {
			// Install class loader.
			String classpathArgument =
			        sourceClasspath+File.pathSeparator+libraryClasspath;
			classLoader = new ClasspathClassLoader(classpathArgument,ClassLoader.getPlatformClassLoader());
			
			// Fetch Remote interface type.
			remoteInterface =
			        Class.forName("java.rmi.Remote",false,classLoader);
			remoteClasses = new Vector();
			remoteInterfaces = new Vector();
			
			// Fetch Serializable interface type.
			serializableInterface =
			        Class.forName("java.io.Serializable",false,classLoader);
			serializableClasses = new Vector();
			serializableInterfaces = new Vector();
			
			// Create dependencies graph.
			dependenciesGraph = new DirectedTypeGraph();
			
			// Generate classnames and use to populate graph.
			String[] classpath = sourceClasspath.split(File.pathSeparator);
			ClasspathClassnameIterator classnameIterator =
			        new ClasspathClassnameIterator(classpath);
			classnameIterator.iterate(this);
		} catch (Throwable t) {
			throw new InitializationProblem("Unable to init dependencies graph.",t);
		}
	}
	
	private void computeSafeNodesSet() throws InitializationProblem {
		try {
			// Safe from dependent classes - primitives, other packages.
			VertexSet.Union primitivesAndOtherPackages =
			        new VertexSet.Union(
			                            new VertexSet[] {
				                    new VertexSet.PackagePrefix("gov.velvetro.controls.daq."),
				                            new VertexSet.PackagePrefix("gov.velvetro.controls.acnet."),
				                            new VertexSet.Primitives(),
				                            new VertexSet.PackagePrefix("java."),
				                            new VertexSet.PackagePrefix("javax.")
			                            });
			
			// Types used to build the frontier sets; anything not
			// Serializable is also considered safe.
			Class mapType =
			        Class.forName("java.util.Map",false,classLoader);
			Class collectionType =
			        Class.forName("java.util.Collection",false,classLoader);
			Class objectType =
			        Class.forName("java.lang.Object",false,classLoader);
			Class serializableType =
			        Class.forName("java.io.Serializable",false,classLoader);
			VertexSet notSerializable =
			        new VertexSet.Negation(new VertexSet.Type(serializableType,true));
			
			VertexSet safeFromDependents =
			        new VertexSet.Union(
			                            new VertexSet[] {
				                    primitivesAndOtherPackages,
				                            notSerializable
			                            });
			
			// Frontier from safe.  No dependencies from objects
			// and, if configured so, from Maps and Collections.
			boolean mapAndCollectionConsideredSafe = false;
			VertexSet frontierType;
			if (mapAndCollectionConsideredSafe)
				frontierType=
				        new VertexSet.Union(
				                            new VertexSet[] {
					                    new VertexSet.Type(mapType,true),
					                            new VertexSet.Type(collectionType,true),
					                            new VertexSet.Type(objectType,false),
					                            new VertexSet.Type(serializableType,false)
				                            });
			else frontierType=
			             new VertexSet.Union(
			                                 new VertexSet[] {
				                         new VertexSet.Type(objectType,false),
				                                 new VertexSet.Type(serializableType,false)
			                                 });
			
			// A vertex is safe when it is a primitive, lies in one of the listed packages, or is
			// not Serializable. It stops being safe when it also matches Object or Serializable,
			// or Map and Collection when that flag is on.
			safeNodesSet = new VertexSet.Subtraction(safeFromDependents,frontierType);
		} catch (ClassNotFoundException cnfe) {
			throw new InitializationProblem("Unable to init safe nodes set.",cnfe);
		}
	}
	
	private void computeSerializationGraphAndTree() throws InitializationProblem {
		try {
			// Produce subgraph of nodes reachable in dependency
			// graph from Remote nodes (eliminating extraneous nodes
			// that preclude it being tree).
			
			// First reduce dependencies graph to a tree.
			Class remoteType =
			        Class.forName("java.rmi.Remote",false,classLoader);
			// This breadth-first search from Remote decides which vertices count as connected.
			// Anything not reachable from Remote is dropped in the next step.
			BreadthFirstTree remoteTree =
			        dependenciesGraph.breadthFirstSearch(remoteType);
			
			// Second, reduce dependencies graph to node set.
			Class[] connectedNodes = remoteTree.getVertices();
			DirectedTypeGraph reducedDependencies =
			        new DirectedTypeGraph(dependenciesGraph,connectedNodes);
			
			serializationGraph = new DirectedTypeGraph();
			Edge[] reducedEdges = reducedDependencies.edges();
			for (int i=0; i<reducedEdges.length; ++i) {
				Edge edge = reducedEdges[i];
				Class from = edge.getFromVertex();
				Class to = edge.getToVertex();
				EdgeInfo info = edge.getEdgeInfo();
				// Only edges whose "from" vertex is in the safe set are copied. Every other edge
				// of the reachable subgraph is left out of the serialization graph.
				if (safeNodesSet.contains(from)) serializationGraph.addEdge(from,to,info);
			}
			
			// And then produce a breadth first tree rooted by Remote interface.
			serializationTree =
							serializationGraph.breadthFirstSearch(remoteType);
			
			// Finally, throw away gratuitous nodes.
			connectedNodes = serializationTree.getVertices();
			// This keeps only the vertices reachable from Remote in the filtered graph, so the
			// graph and the tree cover the same types.
			serializationGraph = new DirectedTypeGraph(serializationGraph,connectedNodes);
		} catch (Throwable t) {
			throw new InitializationProblem("Unable to init serialization graph and/or tree.",t);
		}
	}
	
	// This is invoked for each class in the classpath.
	public void visit(String classname) throws java.lang.ClassNotFoundException {
		try {
			// Classes are loaded without initialization, so visiting a class runs none of its
			// code.
			Class type = Class.forName(classname,false,classLoader);
			dependenciesGraph.addVertex(type);
			
			boolean isRemote =
				remoteInterface.isAssignableFrom(type);
			if (isRemote) {
				if (type.isInterface()) {
					remoteInterfaces.add(type);
					
					// Derive relations from each method declared in the Remote interface.
					Method methods[] = type.getDeclaredMethods();
					for (int i=0; i<methods.length; ++i) {
						// Get return type.
						Class returnType = Utils.getDiscreteType(methods[i].getReturnType());
						// Remote return, argument and exception types get no edge: RMI passes them
						// as remote references, so they are not serialized.
						if (!remoteInterface.isAssignableFrom(returnType)) {
							dependenciesGraph.addEdge(type,returnType,new ReturnsDependency(methods[i]));
						}
						
						// Get argument types
						Class paramTypes[] = methods[i].getParameterTypes();
						for (int j=0; j<paramTypes.length; ++j) {
							Class paramType = Utils.getDiscreteType(paramTypes[j]);
							if (!remoteInterface.isAssignableFrom(paramType)) {
								dependenciesGraph.addEdge(type,paramType,
								                          new ArgumentDependency(methods[i],j+1));
							}
						}
						
						// Get throws types
						Class exceptionTypes[] = methods[i].getExceptionTypes();
						for (int j=0; j<exceptionTypes.length; ++j) {
							Class exceptionType = Utils.getDiscreteType(exceptionTypes[j]);
							if (!remoteInterface.isAssignableFrom(exceptionType)) {
								dependenciesGraph.addEdge(type,exceptionType,
								                          new ThrowsDependency(methods[i]));
							}
						}
					}
				} else {
					remoteClasses.add(type);
				}
			}
			
			boolean isSerializable =
			        serializableInterface.isAssignableFrom(type);
			if (isSerializable) {
				if (type.isInterface()) {
					serializableInterfaces.add(type);
				} else {
					serializableClasses.add(type);
				}
			}
			
			// Draw inheritance relations if direct parentage.
			Class parentClass = type.getSuperclass();
			// getSuperclass() is null for Object, interfaces and primitives. The edge runs from
			// parent to child, so a search reaches the subclasses that may stand in for a declared
			// type.
			if (parentClass!=null) {
				dependenciesGraph.addEdge(parentClass,type,EXTENDED_BY);
			}
			
			// Draw implementation relations.  A class (not an interface)
			// gets no relation to the Remote interfaces it implements.
			boolean isInterface = type.isInterface();
			Class[] interfaces =  type.getInterfaces();
			for (int i=0; i<interfaces.length; ++i) {
				boolean isInterfaceRemote =
				        remoteInterface.isAssignableFrom(interfaces[i]);
				
				// An interface gets an edge from each of its super-interfaces, which makes every
				// Remote sub-interface reachable from Remote. A class gets no edge from the Remote
				// interfaces it implements, so implementation classes are not reached that way.
				if (isInterface || !isInterfaceRemote) {
					dependenciesGraph.addEdge(interfaces[i],type,IMPLEMENTED_BY);
				}
			}
			
			// Draw composition relations if serialized class.
			if (isSerializable) {
				Field[] fields = type.getDeclaredFields();
				for (int i=0; i<fields.length; ++i) {
					if (Utils.isSerializedField(fields[i])) {
						Class fieldType = Utils.getDiscreteType(fields[i].getType());
						dependenciesGraph.addEdge(type,fieldType,new CompositionDependency(fields[i]));
					}
				}
			}
		} catch (WouldCycleException wce) {
			System.err.println("Internal software error - please report  bug to keeper along with following stack trace.");
			wce.printStackTrace();
			System.err.println("End of stack trace.");
		}
	}
	
	/**
	 * arguments[0] is the source classpath and arguments[1] is the library classpath. Any failure,
	 * including missing arguments, is printed to stderr, and the exit status is 0 in every case.
	 */
	public static void main(String[] arguments) {
		try {
			SerializedClassFinder serializedClassFinder =
			        new SerializedClassFinder(arguments[0],arguments[1]);
			
			System.out.println("<HTML><TITLE>Java Controls Serialization Dependencies</TITLE><BODY>");
			System.out.println("<CENTER><H1>Java Controls Serialization Dependencies</H1></CENTER>");
			System.out.println("<CENTER><H2><A href=\"http://www.nightflight.com/foldoc-bin/foldoc.cgi?query=SWAG\">SWAG</A> on "+(new Date())+"</H2></CENTER>");
			System.out.println("<H2><CENTER>Collection and Map classes omitted.</CENTER></H2>");
			
			System.out.println("<H3>Frontier Types with Number of Dependencies</H3>");
			System.out.println("<TABLE>");
			int totalFrontiers = 0;
			for (int i=0; i<serializedClassFinder.frontierTypes.length; ++i) {
				int count = serializedClassFinder.frontierTypes[i].unsafeEdges.length;
				// The anchor name is the class name, which matches the target written for each
				// detail table below.
				System.out.println("<TR><TD>"+Utils.toHtmlLink(serializedClassFinder.frontierTypes[i].type)+"</TD><TD align=\"right\">"+count+"</TD><TD><A href=\"#"+serializedClassFinder.frontierTypes[i].type.getName()+"\">details</A></TD></TR>");
				totalFrontiers += count;
			}
			// The total is the sum of unsafe edges over all frontier types, not the number of
			// frontier types.
			System.out.println("<TR><TD>TOTAL</TD><TD align=\"right\">"+totalFrontiers+"</TD><TD></TD></TR>");
			System.out.println("</TABLE>");
			
			// Now print out a table for each frontier type.
			for (int i=0; i<serializedClassFinder.frontierTypes.length; ++i) {
				System.out.println("<H3><A name=\""+serializedClassFinder.frontierTypes[i].type.getName()+"\">"+Utils.toHtmlLink(serializedClassFinder.frontierTypes[i].type)+"</A></H3>");
				System.out.println(serializedClassFinder.frontierTypes[i].path.toHtmlTable());
				
				System.out.println("<TABLE>");
				for (int i2=0; i2<serializedClassFinder.frontierTypes[i].unsafeEdges.length; ++i2) {
					Edge edge = serializedClassFinder.frontierTypes[i].unsafeEdges[i2];
					System.out.println(toHtmlTableRow(edge,false));
				}
				System.out.println("</TABLE>");
			}
			System.out.println("</BODY></HTML>");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		System.exit(0);
	}
}
