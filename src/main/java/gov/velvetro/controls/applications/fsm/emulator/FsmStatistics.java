/*
 * Records a run's status, the latest transition and a list of outputs, and packs them into a flat
 * short[] and back. compress writes the fields in a fixed order, multi-byte numbers as 16-bit
 * words lowest first and strings as a word count followed by their bytes two per word; expand
 * reads the same order from a start index. setTransition and addOutput raise the new-statistics
 * flag, reset lowers it and empties both lists, and compareTo orders by the newest timestamp in
 * those lists.
 */
package gov.velvetro.controls.applications.fsm.emulator;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class FsmStatistics implements Comparable<FsmStatistics>, Serializable
{
	public FsmStatistics()
	{
	}
	/**
	 * Order: a timestamp taken from the clock now, not the time field, then the running, paused,
	 * new-state and new-statistics flags as 1 or 0, the current state, and each list as a count
	 * followed by its entries.
	 */
	public short[] compress()
	{
		short[] statistics = {} ;
		try
		{
			// collect statistics
			final List<short[]> stats = new LinkedList<short[]>() ;
			stats.add( compress( System.currentTimeMillis() ) ) ;
			stats.add( new short[]{ ( short )( isRunning ? 1 : 0 ) } ) ;
			stats.add( new short[]{ ( short )( isPaused ? 1 : 0 ) } ) ;
			stats.add( new short[]{ ( short )( isNewState ? 1 : 0 ) } ) ;
			stats.add( new short[]{ ( short )( isNewStatistics ? 1 : 0 ) } ) ;
			// The current state and both counts take one word each, so values outside -32768 to
			// 32767 wrap; 40000 is read back as -25536.
			stats.add( new short[]{ ( short )currentState } ) ;
			stats.add( new short[]{ ( short )transition.size() } ) ;
			for( Transition tr : transition )
			{
				stats.add( compress( tr.time ) ) ;
				stats.add( compress( tr.id ) ) ;
				stats.add( new short[]{ ( short )tr.nextState } ) ;
			}
			stats.add( new short[]{ ( short )outputs.size() } ) ;
			for( Output e : outputs )
			{
				stats.add( compress( e.time ) ) ;
				stats.add( compress( e.id ) ) ;
				stats.add( compress( e.result ) ) ;
				stats.add( compress( e.error ) ) ;
				stats.add( compress( e.errorText ) ) ;
			}
			// combine
			int nshorts = 0 ;
			for( short[] s : stats )
				nshorts += s.length ;
			// Example: empty lists give 11 words, 4 for the timestamp, 4 flags, the current state
			// and the two counts.
			statistics = new short[nshorts] ;
			int k = 0 ;
			for( short[] p : stats )
			{
				for( short w : p )
					statistics[k++] = w ;
			}
		}
		catch( final Exception ex ) {}
		
		// completed
		return statistics ;
	}
	/**
	 * Returns the index just past the record, ready as the start of the next one; on short or
	 * malformed input it returns index unchanged, though fields read before the failure keep their
	 * new values.
	 */
	public int expand( final int index, final short[] statistics )
	{
		int k0 = index ;
		try
		{
			// parse statistics; each reader advances k[0]
			final int[] k = { index } ;
			// The time field is overwritten by each transition and output time read below, so it
			// ends as the last timestamp read.
			time = expandLong( k, statistics ) ;
			isRunning = statistics[k[0]++] > 0 ;
			isPaused = statistics[k[0]++] > 0 ;
			isNewState = statistics[k[0]++] > 0 ;
			isNewStatistics = statistics[k[0]++] > 0 ;
			currentState = statistics[k[0]++] ;
			transition.clear() ;
			outputs.clear() ;
			final int nTransitions = statistics[k[0]++] ;
			// setTransition never grows the list past one entry, and only a count of exactly 1
			// makes this block read a transition.
			if( nTransitions == 1 )
			{
				time = expandLong( k, statistics ) ;
				final String id = expandString( k, statistics ) ;
				final short nextState = statistics[k[0]++] ;
				transition.add( new Transition( time, id, nextState ) ) ;
			}
			final short nOutputs = statistics[k[0]++] ;
			for( int i = 0 ; i < nOutputs ; i++ )
			{
				time = expandLong( k, statistics ) ;
				final String id = expandString( k, statistics ) ;
				final double result = expandDouble( k, statistics ) ;
				final int error = expandInteger( k, statistics ) ;
				final String errorText = expandString( k, statistics ) ;
				outputs.add( new Output( time, id, result, error, errorText ) ) ;
			}
			k0 = k[0] ;
		}
		catch( final Exception ex ) {}
		return k0 ;
	}
	public boolean isRunning()
	{
		return isRunning ;
	}
	public boolean isPaused()
	{
		return isPaused ;
	}
	public void pause()
	{
		isPaused = true ;
	}
	public void resume()
	{
		isPaused = false ;
	}
	public void setRunning( final boolean isRunning )
	{
		this.isRunning = isRunning ;
	}
	public boolean isNewState()
	{
		return isNewState ;
	}
	public void setNewState( final boolean isNewState )
	{
		this.isNewState = isNewState ;
	}
	public boolean isNewStatistics()
	{
		return isNewStatistics ;
	}
	public int currentState()
	{
		return currentState ;
	}
	public void setCurrentState( final int currentState )
	{
		this.currentState = currentState ;
	}
	/**
	 * Running, paused, new-state and the current state index are kept.
	 */
	public void reset()
	{
		isNewStatistics = false ;
		transition.clear() ;
		outputs.clear() ;
	}
	public List<Transition> getTransition()
	{
		return transition ;
	}
	public void setTransition( final long time, final String id, final int nextState )
	{
		isNewStatistics = true ;
		if( transition.isEmpty() )
			transition.add( new Transition( time, id, nextState ) ) ;
		else
			transition.set( 0, new Transition( time, id, nextState ) ) ;
	}
	public List<Output> getOutputs()
	{
		return outputs ;
	}
	public void addOutput( final long time, final String id, final double[] value, final int error, final String text )
	{
		isNewStatistics = true ;
		// Only value[0] is kept; a null or empty array stores 0.0.
		outputs.add( new Output( time, id, ( value == null || value.length == 0 ) ? 0.0 : value[0], error, text ) ) ;
	}
	@Override public int compareTo( FsmStatistics o )
	{
		return Long.compare( getTime(), o.getTime() ) ;
	}
	/**
	 * The larger of 0, the transition time and the last output's time: a transition at 100 with
	 * outputs at 50 then 80 gives 100, and empty lists give 0.
	 */
	public long getTime()
	{
		long time = 0 ;
		if( !getTransition().isEmpty() )
			time = Math.max( time, getTransition().get( 0 ).time ) ;
		if( !getOutputs().isEmpty() )
			time = Math.max( time, getOutputs().get( getOutputs().size() - 1 ).time ) ;
		return time ;
	}

	/**
	 * As an inner class each instance references its FsmStatistics, so serializing one also
	 * serializes that object.
	 */
	public class Transition implements Serializable
	{
		public Transition( final long time, final String id, final int nextState )
		{
			this.time = time ;
			this.id = id ;
			this.nextState = nextState ;
		}
		public long time ;
		public String id ;
		public int nextState ;
	}
	public class Output implements Serializable
	{
		public Output( final long time, final String id, final double result, final int error, final String errorText )
		{
			this.time = time ;
			this.id = id ;
			this.result = result ;
			this.error = error ;
			this.errorText = errorText ;
		}
		public long time ;
		public String id ;
		public double result ;
		public int error ;
		public String errorText ;
	}
	
	private long time = 0 ;
	private boolean isRunning = false ;
	private boolean isNewState = false ;
	private boolean isNewStatistics = false ;
	private boolean isPaused = false ;
	private int currentState = 0 ;
	private List<Transition> transition = new LinkedList<Transition>() ;
	private List<Output> outputs = new LinkedList<Output>() ;
	
	/**
	 * Packs bytes two per word, first byte low: {1, 2, 3} gives {513, 3}. An odd last byte is
	 * stored sign-extended, so byte -2 becomes word -2.
	 */
	private short[] mapBytes( final byte[] bytes )
	{
		final short[] shorts = new short[bytes.length/2+bytes.length%2] ;
		for( int i = 0 ; i < shorts.length ; i++ )
		{
			final int j = 2*i+1 ;
			if( j < bytes.length )
			{
				final byte low = bytes[j-1] ;
				final byte high = bytes[j] ;
				shorts[i] = ( short )( ( ( high < 0 ) ? 256 + high : high ) * 256 + ( ( low < 0 ) ? 256 + low : low ) ) ;
			}
			else
				shorts[i] = bytes[j-1] ;
		}
		return shorts ;
	}
	/**
	 * Reverses one mapBytes pair: 513 gives {1, 2}.
	 */
	private byte[] compress( final short value )
	{
		return new byte[]{ ( byte )( value & 0xff ), ( byte )( ( value & 0xff00 ) >> 8 ) } ;
	}
	private byte[] compress( final short[] values )
	{
		final byte[] a = new byte[2*values.length] ;
		
		for( int i = 0 ; i < values.length ; i++ )
		{
			final byte[] p = compress( values[i] ) ;
			a[2*i+0] = p[0] ;
			a[2*i+1] = p[1] ;
		}
		return a ;
	}
	private short[] compress( final int value )
	{
		// Little-endian bytes keep mapBytes' low-first order, so 258 gives {258, 0}.
		return mapBytes( ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( value ).array() ) ;
	}
	public short[] compress( final long value )
	{
		return mapBytes( ByteBuffer.allocate( 8 ).order( ByteOrder.LITTLE_ENDIAN ).putLong( value ).array() ) ;
	}
	private short[] compress( final double value )
	{
		return compress( Double.doubleToLongBits( value ) ) ;
	}
	private short[] compress( final String value )
	{
		// getBytes here and the String constructor in expandString both use the platform default
		// charset.
		final short[] part = mapBytes( value.getBytes() ) ;
		final short[] output = new short[1+part.length] ;
		output[0] = ( short )part.length ;
		System.arraycopy( part, 0, output, 1, part.length ) ;
		return output ;
	}
	private int expandInteger( final int[] index, final short[] input )
	{
		index[0] += 2 ;
		// Words {258, 0} become bytes {2, 1, 0, 0} and decode to 258.
		return ByteBuffer.wrap( compress( new short[]{ input[index[0] - 2], input[index[0] - 1] } ) )
						                            .order( ByteOrder.LITTLE_ENDIAN ).getInt() ;
	}
	public long expandLong( final int[] index, final short[] input )
	{
		// The cursor moves before the read, so input that is too short throws after index has
		// already advanced.
		index[0] += 4 ;
		return ByteBuffer.wrap( compress( new short[]{ input[index[0] - 4], input[index[0] - 3], input[index[0] - 2], input[index[0] - 1] } ) )
				                            .order( ByteOrder.LITTLE_ENDIAN ).getLong() ;
	}
	private double expandDouble( final int[] index, final short[] input )
	{
		return Double.longBitsToDouble( expandLong( index, input ) ) ;
	}
	/**
	 * Reads a word count, then that many words; a last word that holds only one sign-extended
	 * byte, as mapBytes writes an odd trailing byte, decodes to that single byte.
	 */
	private String expandString( final int[] index, final short[] input )
	{
		// A negative size makes the byte array allocation throw NegativeArraySizeException.
		final short size = input[index[0]++] ;
		byte[] mapped = new byte[2*size] ;
		for( int i = 0 ; i < size ; i++ )
		{
			final byte[] p = compress( input[index[0]++] ) ;
			mapped[2*i+0] = p[0] ;
			mapped[2*i+1] = p[1] ;
		}
		int length = mapped.length ;
		if( size > 0 && input[index[0] - 1] == mapped[length - 2] )
			length-- ;
		return new String( mapped, 0, length ) ;
	}
}
