/*
 * Single callback that accepts a message object of any type.
 */
package gov.velvetro.controls.applications.fsm.interfaces;

public interface MessageInterface
{
	public void message(Object messageObject);
}
