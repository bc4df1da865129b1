/*
 * Two-way conversion contract: scale maps a Number to T, unscale reverses it, append chains
 * another Scaler.
 */
package gov.velvetro.controls.acnet.scaling;

public interface Scaler<T> {
		
	public T scale(Number value) throws ScalingException;

	public Number unscale(T value) throws ScalingException;
	
	public Class<T>	getType();
	
	public <Q> Scaler<Q> append(Scaler<Q> next) throws UnsupportedOperationException;
}
