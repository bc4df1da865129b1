package gov.velvetro.controls.daq.oac.clients.mitune.DataBase;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Formatter;

import org.apache.commons.codec.DecoderException;

/**
 * The Class MITUNEDataBase.
 */
public class MITUNEDataBase implements DbServer.Constants {

    // Database account name
    private static final String DB_ACCOUNT_NAME = "JAC69F45E2";

    // Database table controlSetups
    private static final String TABLE_CONTROL_SETUPS = "apvdb.kjh.mitune_control_setups";

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Adds the control setup.
     *
     * @param controlSetup the control setup
     * @return the MITUNE control setup
     * @throws SQLException the SQL exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static MITUNEControlSetup addControlSetup(MITUNEControlSetup controlSetup) throws SQLException, IOException {
        try (Formatter formatter = new Formatter()) {
            for (byte b : MITUNEControlSetup.serialize(controlSetup)) {
                formatter.format("%02X", b);
            }

            String statement = String.format("INSERT INTO %1$s (name, machine_name, type_name, setup) VALUES ('%2$s', '%3$s', '%4$s', 0x%5$S) SELECT @@identity as \"id\" FROM %1$s",
                    TABLE_CONTROL_SETUPS, escape(controlSetup.getName()), escape(controlSetup.getMachineName()), escape(controlSetup.getTypeName()), formatter.toString());

            ResultSet result = ADBS.executeQuery(statement);
            if(result.next()) {
                controlSetup.setId(result.getInt("id"));
            } else {
                controlSetup = null;
            }
        }

        return controlSetup;
    }

    /**
     * Edits the control setup.
     *
     * @param controlSetup the control setup
     * @return the mitune control setup
     * @throws SQLException the SQL exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static MITUNEControlSetup editControlSetup(MITUNEControlSetup controlSetup) throws SQLException, IOException {
        try (Formatter formatter = new Formatter()) {
            for (byte b : MITUNEControlSetup.serialize(controlSetup)) {
                formatter.format("%02X", b);
            }

            String statement = String.format("UPDATE %1$s SET name = '%2$s', machine_name = '%3$s', type_name = '%4$s', setup =  0x%5$S WHERE id = %6$d",
                    TABLE_CONTROL_SETUPS, escape(controlSetup.getName()), escape(controlSetup.getMachineName()), escape(controlSetup.getTypeName()), formatter.toString(), controlSetup.getId());

            ADBS.executeUpdate(statement);
        }

        return controlSetup;
    }

    /**
     * Gets the control setup.
     *
     * @param id the id
     * @return the control setup
     * @throws SQLException the SQL exception
     * @throws ClassNotFoundException the class not found exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws DecoderException the decoder exception
     */
    public static MITUNEControlSetup getControlSetup(Integer id) throws SQLException, ClassNotFoundException, IOException, DecoderException {
        String statement = String.format("SELECT name, machine_name, type_name, setup FROM %1$s WHERE %1$s.id = %2$d", TABLE_CONTROL_SETUPS, id);

        MITUNEControlSetup controlSetup = null;

        ResultSet result = ADBS.executeQuery(statement);
        if (result.next()) {
            controlSetup = MITUNEControlSetup.deserialize(result.getBytes("setup"));
            controlSetup.setId(id);
        }

        return controlSetup;
    }

    /**
     * Gets the distinct control setup machine names.
     *
     * @return the control setup machine names
     * @throws SQLException the SQL exception
     * @throws ClassNotFoundException the class not found exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws DecoderException the decoder exception
     */
    public static String[] getControlSetupMachineNames() throws SQLException, ClassNotFoundException, IOException, DecoderException {
        String statement = String.format("SELECT machine_name FROM %1$s GROUP BY machine_name ORDER BY machine_name ASC", TABLE_CONTROL_SETUPS);

        ResultSet result = ADBS.executeQuery(statement);

        ArrayList<String> systemNames = new ArrayList<String>();

        while (result.next()) {
            systemNames.add(result.getString("machine_name"));
        }

        return systemNames.toArray(new String[systemNames.size()]);
    }

    /**
     * Gets the distinct control setup type names, grouped by their type_name field.
     *
     * @return all control setup type names as a String array
     * @throws SQLException the SQL exception
     * @throws ClassNotFoundException the class not found exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws DecoderException the decoder exception
     */
    public static String[] getControlSetupTypeNames() throws SQLException, ClassNotFoundException, IOException, DecoderException {
        String statement = String.format("SELECT type_name FROM %1$s GROUP BY type_name ORDER BY type_name ASC", TABLE_CONTROL_SETUPS);

        ResultSet result = ADBS.executeQuery(statement);

        ArrayList<String> systemNames = new ArrayList<String>();

        while (result.next()) {
            systemNames.add(result.getString("type_name"));
        }

        return systemNames.toArray(new String[systemNames.size()]);
    }

    /**
     * Gets all system control setups.
     *
     * @return all system control setups
     * @throws SQLException the SQL exception
     * @throws ClassNotFoundException the class not found exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws DecoderException the decoder exception
     */
    public static MITUNEControlSetup[] getAllControlSetups() throws SQLException, ClassNotFoundException, IOException, DecoderException {
        String statement =String.format("SELECT id, name, setup FROM %1$s ORDER BY machine_name ASC, type_name ASC, name ASC", TABLE_CONTROL_SETUPS);

        ResultSet result = ADBS.executeQuery(statement);

        ArrayList<MITUNEControlSetup> systemControlSetups = new ArrayList<MITUNEControlSetup>();
        while (result.next()) {
            int id = result.getInt("id");
            MITUNEControlSetup setup = MITUNEControlSetup.deserialize(result.getBytes("setup"));
            setup.setId(id);
            systemControlSetups.add(setup);
        }

        return systemControlSetups.toArray(new MITUNEControlSetup[systemControlSetups.size()]);
    }

}
