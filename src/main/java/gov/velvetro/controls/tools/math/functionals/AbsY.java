package gov.velvetro.controls.tools.math.functionals;

/**
 *
 * <p>Title: AbsY</p>
 *
 **/
public class AbsY extends FunctionalAdapter {
  public AbsY() {
    super();
  }

  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
 public void transform(Basic1DData data){
    data.description="Abs Y";
     // Each Y is replaced by its magnitude in place and X is left as is. The loop runs over the X
     // length, which setData and split keep equal to the Y length.
     for (int i = 0; i < data.data[0].length; i++) {
       data.data[1][i] = Math.abs(data.data[1][i]);
     }
     if(getNext()!=null ) getNext().transform(data);
 }
 /**
  * @return string Abs(Y)
  */
 public String toString(){
    return "Abs(Y)";
 }
}
