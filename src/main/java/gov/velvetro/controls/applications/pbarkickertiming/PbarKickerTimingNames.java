package gov.velvetro.controls.applications.pbarkickertiming;

/**
 * This class supplies the names of the pbar Kicker Timing devices.
 *
 */
public class PbarKickerTimingNames
{
    /**
     * pbar Kicker devices
     */
    private static final String[] pbarKickerNames = new String[]{"D:IKIK",
                                                          "D:EKIK",
                                                          "A:IKIK",
                                                          "A:EKIK"
                                                         };

    /**
     * Debuncher Injection Modules readings
     */
    private static final String[] pbarKickerD_IKIKNamesReadings =
                                                         new String[]{"D:IKIKM1",
                                                                    "D:IKIKM2",
                                                                    "D:IKIKM3"
                                                                   };

    /**
     * Debuncher Injection Modules settings
     */
    private static final String[] pbarKickerD_IKIKNamesSettings =
                                                         new String[]{"D_IKIKM1",
                                                                      "D_IKIKM2",
                                                                      "D_IKIKM3"
                                                                    };
    /**
     * Debuncher Extraction Modules readings
     */
    private static final String[] pbarKickerD_EKIKNamesReadings =
                                                         new String[]{"D:EKIKM1",
                                                                    "D:EKIKM2",
                                                                    "D:EKIKM3"
                                                                   };

    /**
     * Debuncher Extraction Modules settings
     */
    private static final String[] pbarKickerD_EKIKNamesSettings =
                                                         new String[]{"D_EKIKM1",
                                                                      "D_EKIKM2",
                                                                      "D_EKIKM3"
                                                                    };

    /**
     * Accumulator Injection Modules readings
     */
    private static final String[] pbarKickerA_IKIKNamesReadings =
                                                         new String[]{"A:IKIKM1",
                                                                      "A:IKIKM2",
                                                                      "A:IKIKM3"
                                                                    };

    /**
     * Accumulator Injection Modules settings
     */
    private static final String[] pbarKickerA_IKIKNamesSettings =
                                                         new String[]{"A_IKIKM1",
                                                                      "A_IKIKM2",
                                                                      "A_IKIKM3"
                                                                    };

    /**
     * Returns String of device name from the kicker device array using the index
     * @param index
     * @return pbarKickerNames[index]
     */
    public static String getPbarKickerName( int index )
    {
        // Indexes 0 to 3 follow the declared order D:IKIK, D:EKIK, A:IKIK, A:EKIK. Any other index
        // throws ArrayIndexOutOfBoundsException.
        return pbarKickerNames[index];
    }

    /**
     * Returns array of kicker device names
     * @return pbarKickerNames
     */
    public static String[] getPbarKickerNames()
    {
       // This returns the shared static array. Writes by a caller change the names for every user
       // of this class.
       return pbarKickerNames;
    }

    /**
     * Returns String of Debuncher Injection Modules readings using index
     * @param index
     * @return  pbarKickerD_IKIKNamesReadings[index]
     */
    public static String getDebuncherInjectionModuleReadingsName( int index )
    {
       // Reading names use a colon and setting names use an underscore. The same index in the
       // readings and settings arrays names the same module number, from 1 to 3 for indexes 0 to
       // 2.
       return pbarKickerD_IKIKNamesReadings[index];
    }

    /**
     * Returns Array of Debuncher Injection Modules readings
     * @return  pbarKickerD_IKIKNamesReadings
     */
    public static String[] getDebuncherInjectionModuleReadingsNames()
    {
       // This returns the shared static array, not a copy.
       return pbarKickerD_IKIKNamesReadings;
    }

    /**
     * Returns String of Debuncher Injection Modules settings using index
     * @param index
     * @return pbarKickerD_IKIKNamesSettings[index]
     */
    public static String getDebuncherInjectionModuleSettingsName( int index )
    {
       // Only indexes 0 to 2 are valid. The result pairs with
       // getDebuncherInjectionModuleReadingsName at the same index.
       return pbarKickerD_IKIKNamesSettings[index];
    }

    /**
     * Returns Array of Debuncher Injection Modules settings
     * @return pbarKickerD_IKIKNamesSettings
     */
    public static String[] getDebuncherInjectionModuleSettingsNames()
    {
       // This returns the shared static array, not a copy.
       return pbarKickerD_IKIKNamesSettings;
    }

    /**
     * Returns Array of Debuncher Extraction Modules readings
     * @return pbarKickerD_EKIKNamesReadings
     */
    public static String[] getDebuncherExtractionModuleReadingsNames()
    {
       return pbarKickerD_EKIKNamesReadings;
    }

    /**
     * Returns String of Debuncher Extraction Modules  readings using index
     * @param index
     * @return pbarKickerD_EKIKNamesReadings[index]
     */
    public static String getDebuncherExtractionModuleReadingsName( int index )
    {
       // Only indexes 0 to 2 are valid. The result pairs with
       // getDebuncherExtractionModuleSettingsName at the same index.
       return pbarKickerD_EKIKNamesReadings[index];
    }

     /**
     * Returns String of Debuncher Extraction Modules  settings using index
     * @param index
     * @return pbarKickerD_EKIKNamesSettings[index]
     */
    public static String getDebuncherExtractionModuleSettingsName( int index )
    {
       // Only indexes 0 to 2 are valid. The underscore form here matches the colon form returned
       // for the same index by the readings getter.
       return pbarKickerD_EKIKNamesSettings[index];
    }

    /**
     * Returns Array of Debuncher Extraction Modules settings
     * @return pbarKickerD_EKIKNamesSettings
     */
    public static String[] getDebuncherExtractionModuleSettingsNames()
    {
       return pbarKickerD_EKIKNamesSettings;
    }

    /**
     * Returns Array of Accumulator Injection Modules readings
     * @return pbarKickerA_IKIKNamesReadings
     */
    public static String[] getAcculmulatorInjectionModuleReadingsNames()
    {
       return pbarKickerA_IKIKNamesReadings;
    }

    /**
     * Returns String of Accumulator Injection Modules readings using index
     * @param index
     * @return pbarKickerA_IKIKNamesReadings[index]
     */
    public static String getAcculmulatorInjectionModuleReadingsName( int index )
    {
       // Only indexes 0 to 2 are valid. The result pairs with
       // getAcculmulatorInjectionModuleSettingsName at the same index.
       return pbarKickerA_IKIKNamesReadings[index];
    }

    /**
     * Returns String of Accumulator Injection Modules settings using index
     * @param index
     * @return pbarKickerA_IKIKNamesSettings[index]
     */
    public static String getAcculmulatorInjectionModuleSettingsName( int index )
    {
       // Only indexes 0 to 2 are valid. Index 0 gives module 1 and index 2 gives module 3.
       return pbarKickerA_IKIKNamesSettings[index];
    }

    /**
     * Returns Array of Accumulator Injection Modules settings
     * @return pbarKickerA_IKIKNamesSettings
     */
    public static String[] getAcculmulatorInjectionModuleSettingsNames()
    {
       return pbarKickerA_IKIKNamesSettings;
    }

    /**
     *  Creates String representation showing Class and HashCode
     *
     * @return String Representation showing Class and HashCode
     */
    @Override
    public String toString()
    {
        // This gives the same class-name and hash form as Object.toString. All state is static, so
        // no instance data is shown.
        return getClass().getName() + "@" + Integer.toHexString( hashCode() );
    }
}
