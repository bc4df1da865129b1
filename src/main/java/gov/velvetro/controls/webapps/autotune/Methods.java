package gov.velvetro.controls.webapps.autotune;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches public-method lookups by name. Every name uses the same argTypes, so overloads with other
 * parameter types cannot be reached.
 */
public class Methods
    {
        private final Map<String,Method> methods = new HashMap<String,Method>();
        private final Class<?> clazz;
        private final Class<?>[] argTypes;

        /**
         * Creates a Methods object.  This is a simple utility that help in
         * proving a clearer error on method lookup failure.
         * 
         * @param clazz class the methods are from
         * @param argTypes parameter types
         */
        public Methods(final Class<?> clazz, final Class<?>... argTypes)
        {
            this.clazz = clazz;
            this.argTypes = argTypes;
        }

        /**
         * Synchronized so the check and put happen together. A failed lookup throws
         * NoSuchMethodException and caches nothing.
         */
        private synchronized Method getMethod(final String methodName)
            throws NoSuchMethodException
        {
            if (! this.methods.containsKey(methodName))
            {
                this.methods.put(methodName, this.clazz.getMethod(methodName, this.argTypes));
            }

            return this.methods.get(methodName);
        }

        /**
         * Invokes the named method.  The call may throw an exception, which
         * is the same one thrown by the method, not the underlying
         * InvocationTargetException.
         * 
         * @param target object to make the call on
         * @param methodName method to invoke
         * @param args actual arguments
         * 
         * @return method result
         * 
         * @throws Exception the exception thrown by the invoked method or by the lookup
         */
        public Object invoke(final Object target, final String methodName, final Object... args)
            throws Exception
        {
            try
            {
                return getMethod(methodName).invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
                // Only Exception causes are unwrapped; an Error cause stays wrapped in
                // InvocationTargetException.
                if (e.getCause() instanceof Exception)
                {
                    throw (Exception)e.getCause();
                }
                else
                {
                    throw e;
                }
            }
        }
    }
