/*
 * Hands back a Vector's elements in order, one String per readLine call.
 */
package gov.velvetro.controls.fe.irm.util.Dabbel;

import java.util.Vector;

public class StringArrayReader{
 Vector<Object> vector;
 int index=0;
	
 public StringArrayReader(Vector<Object> vecin){
   vector = vecin; 
 }

 public String readLine(){
  return (String)(vector.elementAt(index++));
 }
}
