/*
 * Holds two values reachable as first/second or key/value. Equality and hashing use both entries,
 * and ordering compares first entries and falls back to second entries on a tie.
 */
package gov.velvetro.sda;

	public class Pair<K,V> implements Comparable<Pair<K, V>>
	{
		private K k;
		private V v;
		@Override
		public String toString() {
			return "<" + this.k + ", " + this.v + ">";
		}
		
		public K first() {return k;}
		
		public V second(){return v;}
		
		public K key(){return k;}
		
		public V value(){return v;}
		
		public Object[] toArray(){return new Object[] {k, v};}
		
		public Pair(K k, V v) {
			this.k = k;
			this.v = v;
			// Set once here. compareTo reads only the receiving pair's flags, so a pair holding
			// any non-Comparable entry throws on compareTo.
			this.kIsComparable = k instanceof Comparable ? 1 : -1;
			this.vIsComparable = v instanceof Comparable ? 1 : -1;
		}

		@SuppressWarnings({ "rawtypes" })
		@Override
		public boolean equals(Object o) {
			// true if both pairs have equal first and equal second entries
			if (o == this){
				return true;
			}
			else{
				if(o instanceof Pair){
					Pair p = (Pair) o;
					return (this.first().equals(p.first()) && this.second().equals(p.second()));
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hash(this.k, this.v);
		}
		
		int kIsComparable = 0;
		int vIsComparable = 0;
		
		@SuppressWarnings({ "unchecked" })
		@Override
		public int compareTo(Pair<K, V> p) {
			// Example: <1,"b"> against <1,"a"> ties on 1, so the result is "b".compareTo("a"),
			// which is positive.
			if(this.kIsComparable >= 0 && this.vIsComparable >= 0){
				int eq = (((Comparable<K>) this.first()).compareTo(p.first()));
				if(eq > 0) return 1;
				if(eq < 0) return -1;
				return (((Comparable<V>) this.second()).compareTo(p.second()));
			}
			throw new RuntimeException("not implemented Comparable interface by the Pair where at least one item is not comparable!");
		}
	}
