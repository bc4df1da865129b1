/*
 * Describes a named picker whose Swing component is made by invoking a no-argument method on a
 * ClassDescriptor's class-info object. getPickersForClass builds the list in one of two ways.
 * First it calls a pickers() method on a new instance of the class-info class, then binds each
 * result's cd and method by name. If any step throws, it instead scans the declared methods named
 * create…PickerComponent. createPickerComponent needs cd and pickerComponentMethod set, which the
 * public constructors leave null.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JComponent;

public class PickerDescriptor{

    protected ClassDescriptor cd;
    protected String name; // name shown for the picker
    protected String methodName; // methodName of create component method
    protected Method pickerComponentMethod;
    /**
     * Only the three-argument public constructor sets this. Pickers found by the method-name scan
     * keep 0.
     */
    protected int orderingValue = 0;

    public PickerDescriptor(String name, String methodName){
        this.name = name;
        this.methodName = methodName;
    }

    public PickerDescriptor(String name, String methodName, int orderingValue){
        this.name = name;
        this.methodName = methodName;
        this.orderingValue = orderingValue;
    }

    protected PickerDescriptor(ClassDescriptor cd,
                   String name,
                   Method pickerComponentMethod){
        this.cd = cd;
        this.name = name;
        this.pickerComponentMethod = pickerComponentMethod;
        methodName = pickerComponentMethod.getName();
    }

    public JComponent createPickerComponent()
    throws IllegalAccessException, InvocationTargetException{
        // The method runs on cd.getClassInfo(), not on the temporary instance that pickers() was
        // called on.
        return
        (JComponent)pickerComponentMethod.invoke(cd.getClassInfo());
    }

    public String toString(){
        return name;
    }

    public int getOrderingValue(){
        return orderingValue;
    }

    public static PickerDescriptor[] getPickersForClass(ClassDescriptor cd){
        Class beanClass = cd.getClassInfo().getClass();
        PickerDescriptor pickers[];

        try{
        Method pickersMethod = beanClass.getMethod("pickers");
        // The class-info class needs an accessible no-argument constructor. Any failure here, or
        // in a later method lookup, discards the whole list and falls back to the scan.
        pickers = (PickerDescriptor[])(pickersMethod.invoke(beanClass.newInstance()));

        // init the method references and class descriptors...

        for (int n = 0; n < pickers.length; n++){
            pickers[n].cd = cd;
            pickers[n].pickerComponentMethod =
            beanClass.getMethod(pickers[n].methodName);
        }

        }catch(Exception e){
        // no usable pickers() method: look for create...PickerComponent methods
        Method m[] = beanClass.getDeclaredMethods();
        ArrayList<PickerDescriptor> pickerList =
            new ArrayList<PickerDescriptor>(m.length);
        // getDeclaredMethods skips inherited methods and returns them in no set order, so the
        // picker order can vary.
        for (int n = 0; n < m.length; n++){
            // The match ignores case, but the name is cut from the original spelling. For example,
            // "createRangePickerComponent" (26 chars) gives substring(6, 26 - 15) = "Range".
            String methodName = m[n].getName().toLowerCase();
            if (methodName.startsWith("create") &&
            methodName.endsWith("pickercomponent")){
            String name = m[n].getName().substring("create".length(),
                methodName.length()-"pickercomponent".length());
            PickerDescriptor pickDesc = new PickerDescriptor(cd,
                                           name,
                                           m[n]);
            pickerList.add(pickDesc);
            }
        }
        pickers = pickerList.toArray(new PickerDescriptor[pickerList.size()]);
        }
        return pickers;
    }

}
