/*
 * Presents a JDBC DatabaseMetaData that answers every query by calling the same method on a
 * wrapped target and returning its result unchanged. The target is fixed at construction in a
 * final, protected field, so subclasses can reach it directly and override single queries while
 * inheriting the rest. Unlike the connection wrapper beside it, this class has no dispose step and
 * no volatile field, because the target never changes. No answer is cached: every call reaches the
 * target, and any exception it throws propagates without being caught or translated.
 */
package gov.velvetro.controls.db.direct;

import java.sql.*;

/**
 * A DatabaseMetaData that forwards every call to the one it wraps.
 */
public class DelegatingDatabaseMetaData implements DatabaseMetaData {

    /**
     * Final field semantics make the reference visible to other threads once construction
     * finishes, without further synchronization. Being protected, it lets a subclass query the
     * target directly and so bypass its own overrides.
     */
    protected final DatabaseMetaData databaseMetaData;

    /**
     * No null check is made. A null target surfaces as a NullPointerException on the first query,
     * not at construction.
     */
    public DelegatingDatabaseMetaData(final DatabaseMetaData databaseMetaData) {
        this.databaseMetaData = databaseMetaData;
    }

    /**
     * Resolved by the target, so the answer depends on the target's types rather than on this
     * wrapper's class.
     */
    @Override
    public <T> T unwrap(final Class<T> arg0) throws SQLException {
        return databaseMetaData.unwrap(arg0);
    }

    /**
     * This and the boolean capability queries that follow return the target's answer fresh on each
     * call. Nothing is stored here, so two calls may reach the target twice.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return databaseMetaData.allProceduresAreCallable();
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return databaseMetaData.allTablesAreSelectable();
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return databaseMetaData.autoCommitFailureClosesAllResultSets();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return databaseMetaData.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return databaseMetaData.dataDefinitionIgnoredInTransactions();
    }

    /**
     * The int is a ResultSet type constant such as ResultSet.TYPE_SCROLL_INSENSITIVE. It is passed
     * on unchecked, so an out-of-range value is judged only by the target.
     */
    @Override
    public boolean deletesAreDetected(final int arg0) throws SQLException {
        return databaseMetaData.deletesAreDetected(arg0);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return databaseMetaData.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return databaseMetaData.generatedKeyAlwaysReturned();
    }

    @Override
    public boolean insertsAreDetected(final int arg0) throws SQLException {
        return databaseMetaData.insertsAreDetected(arg0);
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return databaseMetaData.isCatalogAtStart();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return databaseMetaData.isReadOnly();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return databaseMetaData.locatorsUpdateCopy();
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return databaseMetaData.nullPlusNonNullIsNull();
    }

    /**
     * The four null-ordering queries are separate calls on the target; none is derived here from
     * another.
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return databaseMetaData.nullsAreSortedAtEnd();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return databaseMetaData.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return databaseMetaData.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return databaseMetaData.nullsAreSortedLow();
    }

    /**
     * Takes a ResultSet type constant, passed through unchecked as in deletesAreDetected.
     */
    @Override
    public boolean othersDeletesAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.othersDeletesAreVisible(arg0);
    }

    @Override
    public boolean othersInsertsAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.othersInsertsAreVisible(arg0);
    }

    @Override
    public boolean othersUpdatesAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.othersUpdatesAreVisible(arg0);
    }

    /**
     * Same ResultSet type argument as the visibility queries above, passed unchanged.
     */
    @Override
    public boolean ownDeletesAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.ownDeletesAreVisible(arg0);
    }

    @Override
    public boolean ownInsertsAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.ownInsertsAreVisible(arg0);
    }

    @Override
    public boolean ownUpdatesAreVisible(final int arg0) throws SQLException {
        return databaseMetaData.ownUpdatesAreVisible(arg0);
    }

    /**
     * The identifier-case queries are each answered separately by the target. This class never
     * combines them or infers one answer from another.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return databaseMetaData.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return databaseMetaData.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return databaseMetaData.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return databaseMetaData.storesMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return databaseMetaData.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return databaseMetaData.storesUpperCaseQuotedIdentifiers();
    }

    /**
     * The SQL grammar level flags come straight from the target. No relation between the entry,
     * intermediate and full levels is enforced here.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return databaseMetaData.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return databaseMetaData.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return databaseMetaData.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return databaseMetaData.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return databaseMetaData.supportsAlterTableWithDropColumn();
    }

    /**
     * Answered by the target; this wrapper plays no part in batching.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return databaseMetaData.supportsBatchUpdates();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return databaseMetaData.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return databaseMetaData.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return databaseMetaData.supportsCatalogsInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return databaseMetaData.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return databaseMetaData.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return databaseMetaData.supportsColumnAliasing();
    }

    /**
     * The no-argument form is a separate call on the target and is not computed from the
     * two-argument form below.
     */
    @Override
    public boolean supportsConvert() throws SQLException {
        return databaseMetaData.supportsConvert();
    }

    /**
     * Both ints are java.sql.Types codes, source type first and target type second, for example
     * Types.INTEGER then Types.VARCHAR. Swapping them asks a different question, and neither is
     * checked here.
     */
    @Override
    public boolean supportsConvert(final int arg0, final int arg1) throws SQLException {
        return databaseMetaData.supportsConvert(arg0, arg1);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return databaseMetaData.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return databaseMetaData.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return databaseMetaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return databaseMetaData.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return databaseMetaData.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return databaseMetaData.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return databaseMetaData.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return databaseMetaData.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return databaseMetaData.supportsGetGeneratedKeys();
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return databaseMetaData.supportsGroupBy();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return databaseMetaData.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return databaseMetaData.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return databaseMetaData.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return databaseMetaData.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return databaseMetaData.supportsLimitedOuterJoins();
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return databaseMetaData.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return databaseMetaData.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return databaseMetaData.supportsMixedCaseQuotedIdentifiers();
    }

    /**
     * Capability answers such as this one reflect the target driver only. This wrapper adds or
     * removes no support.
     */
    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return databaseMetaData.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return databaseMetaData.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return databaseMetaData.supportsMultipleTransactions();
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return databaseMetaData.supportsNamedParameters();
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return databaseMetaData.supportsNonNullableColumns();
    }

    /**
     * The four open cursor and statement queries are forwarded one by one, so each reports the
     * target's own answer.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return databaseMetaData.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return databaseMetaData.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return databaseMetaData.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return databaseMetaData.supportsOpenStatementsAcrossRollback();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return databaseMetaData.supportsOrderByUnrelated();
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return databaseMetaData.supportsOuterJoins();
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return databaseMetaData.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return databaseMetaData.supportsPositionedUpdate();
    }

    /**
     * The first int is a ResultSet type and the second a concurrency constant, for example
     * TYPE_FORWARD_ONLY with CONCUR_READ_ONLY. The order matters, and both are passed on
     * unchecked.
     */
    @Override
    public boolean supportsResultSetConcurrency(final int arg0, final int arg1) throws SQLException {
        return databaseMetaData.supportsResultSetConcurrency(arg0, arg1);
    }

    /**
     * The int is a ResultSet holdability constant, passed to the target as given.
     */
    @Override
    public boolean supportsResultSetHoldability(final int arg0) throws SQLException {
        return databaseMetaData.supportsResultSetHoldability(arg0);
    }

    @Override
    public boolean supportsResultSetType(final int arg0) throws SQLException {
        return databaseMetaData.supportsResultSetType(arg0);
    }

    /**
     * Reports whether the target supports savepoints. No savepoint is created here.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException {
        return databaseMetaData.supportsSavepoints();
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return databaseMetaData.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return databaseMetaData.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return databaseMetaData.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return databaseMetaData.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return databaseMetaData.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return databaseMetaData.supportsSelectForUpdate();
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return databaseMetaData.supportsStatementPooling();
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return databaseMetaData.supportsStoredFunctionsUsingCallSyntax();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return databaseMetaData.supportsStoredProcedures();
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return databaseMetaData.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return databaseMetaData.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return databaseMetaData.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return databaseMetaData.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return databaseMetaData.supportsTableCorrelationNames();
    }

    /**
     * The int is one of the Connection.TRANSACTION_ isolation constants, forwarded without range
     * checking.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(final int arg0) throws SQLException {
        return databaseMetaData.supportsTransactionIsolationLevel(arg0);
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return databaseMetaData.supportsTransactions();
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return databaseMetaData.supportsUnion();
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return databaseMetaData.supportsUnionAll();
    }

    /**
     * Completes the trio with deletesAreDetected and insertsAreDetected, taking the same ResultSet
     * type argument.
     */
    @Override
    public boolean updatesAreDetected(final int arg0) throws SQLException {
        return databaseMetaData.updatesAreDetected(arg0);
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return databaseMetaData.usesLocalFilePerTable();
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return databaseMetaData.usesLocalFiles();
    }

    /**
     * Answered by the target, on the same basis as unwrap().
     */
    @Override
    public boolean isWrapperFor(final Class<?> arg0) throws SQLException {
        return databaseMetaData.isWrapperFor(arg0);
    }

    /**
     * Version numbers and limits come straight from the target. This class does no parsing or
     * comparing of versions.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return databaseMetaData.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return databaseMetaData.getDatabaseMinorVersion();
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return databaseMetaData.getDefaultTransactionIsolation();
    }

    /**
     * Declared without throws SQLException, matching the interface, so only unchecked exceptions
     * from the target can escape.
     */
    @Override
    public int getDriverMajorVersion() {
        return databaseMetaData.getDriverMajorVersion();
    }

    /**
     * Same signature rule as getDriverMajorVersion: there is no checked exception.
     */
    @Override
    public int getDriverMinorVersion() {
        return databaseMetaData.getDriverMinorVersion();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        return databaseMetaData.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return databaseMetaData.getJDBCMinorVersion();
    }

    /**
     * For the getMax queries, JDBC uses zero to mean no limit or an unknown limit. That zero is
     * returned as is and is not replaced with a bound here.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return databaseMetaData.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return databaseMetaData.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return databaseMetaData.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return databaseMetaData.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return databaseMetaData.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return databaseMetaData.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return databaseMetaData.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return databaseMetaData.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return databaseMetaData.getMaxColumnsInTable();
    }

    /**
     * A zero from the target passes through, with the no-limit or unknown meaning described at
     * getMaxBinaryLiteralLength.
     */
    @Override
    public int getMaxConnections() throws SQLException {
        return databaseMetaData.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return databaseMetaData.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return databaseMetaData.getMaxIndexLength();
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return databaseMetaData.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return databaseMetaData.getMaxRowSize();
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return databaseMetaData.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return databaseMetaData.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return databaseMetaData.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return databaseMetaData.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return databaseMetaData.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return databaseMetaData.getMaxUserNameLength();
    }

    /**
     * Returns the target's default ResultSet holdability constant unchanged.
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        return databaseMetaData.getResultSetHoldability();
    }

    /**
     * Returns whichever of sqlStateXOpen or sqlStateSQL the target reports, with no mapping.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        return databaseMetaData.getSQLStateType();
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return databaseMetaData.getCatalogSeparator();
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return databaseMetaData.getCatalogTerm();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return databaseMetaData.getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return databaseMetaData.getDatabaseProductVersion();
    }

    /**
     * Driver identity strings describe the target's driver, not this wrapper.
     */
    @Override
    public String getDriverName() throws SQLException {
        return databaseMetaData.getDriverName();
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return databaseMetaData.getDriverVersion();
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return databaseMetaData.getExtraNameCharacters();
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return databaseMetaData.getIdentifierQuoteString();
    }

    /**
     * JDBC defines this as one comma-separated list of function names. It is returned as a single
     * string and not split here.
     */
    @Override
    public String getNumericFunctions() throws SQLException {
        return databaseMetaData.getNumericFunctions();
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return databaseMetaData.getProcedureTerm();
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        return databaseMetaData.getSQLKeywords();
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return databaseMetaData.getSchemaTerm();
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        return databaseMetaData.getSearchStringEscape();
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return databaseMetaData.getStringFunctions();
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return databaseMetaData.getSystemFunctions();
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return databaseMetaData.getTimeDateFunctions();
    }

    /**
     * Reports the target's URL as given. JDBC allows null when the URL cannot be generated, and
     * such a null passes through.
     */
    @Override
    public String getURL() throws SQLException {
        return databaseMetaData.getURL();
    }

    @Override
    public String getUserName() throws SQLException {
        return databaseMetaData.getUserName();
    }

    /**
     * Returns the connection the target reports, not a wrapper around it. A caller that reaches
     * the connection this way gets the target's connection directly.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return databaseMetaData.getConnection();
    }

    /**
     * The String arguments are catalog, schema and name patterns, passed unchanged, null included;
     * under JDBC a null catalog or schema drops that criterion. The returned ResultSet comes from
     * the target, no reference to it is kept here, and closing it is left to the caller.
     */
    @Override
    public ResultSet getAttributes(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getAttributes(arg0, arg1, arg2, arg3);
    }

    /**
     * The int is a scope constant such as bestRowSession, and the boolean says whether nullable
     * columns are included. Both are forwarded as given.
     */
    @Override
    public ResultSet getBestRowIdentifier(final String arg0, final String arg1, final String arg2, final int arg3, final boolean arg4) throws SQLException {
        return databaseMetaData.getBestRowIdentifier(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        return databaseMetaData.getCatalogs();
    }

    /**
     * The ResultSet is the target's own and is not tracked here; the caller must close it.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return databaseMetaData.getClientInfoProperties();
    }

    @Override
    public ResultSet getColumnPrivileges(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getColumnPrivileges(arg0, arg1, arg2, arg3);
    }

    @Override
    public ResultSet getColumns(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getColumns(arg0, arg1, arg2, arg3);
    }

    /**
     * The six arguments are parent catalog, schema and table followed by foreign catalog, schema
     * and table. Their order is kept exactly, so swapping the groups reverses the relationship
     * being queried.
     */
    @Override
    public ResultSet getCrossReference(final String arg0, final String arg1, final String arg2, final String arg3, final String arg4, final String arg5) throws SQLException {
        return databaseMetaData.getCrossReference(arg0, arg1, arg2, arg3, arg4, arg5);
    }

    @Override
    public ResultSet getExportedKeys(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getExportedKeys(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getFunctionColumns(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getFunctionColumns(arg0, arg1, arg2, arg3);
    }

    @Override
    public ResultSet getFunctions(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getFunctions(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getImportedKeys(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getImportedKeys(arg0, arg1, arg2);
    }

    /**
     * The two booleans are unique then approximate. Exchanging them changes which indexes are
     * returned and how exact the statistics may be.
     */
    @Override
    public ResultSet getIndexInfo(final String arg0, final String arg1, final String arg2, final boolean arg3, final boolean arg4) throws SQLException {
        return databaseMetaData.getIndexInfo(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public ResultSet getPrimaryKeys(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getPrimaryKeys(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getProcedureColumns(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getProcedureColumns(arg0, arg1, arg2, arg3);
    }

    @Override
    public ResultSet getProcedures(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getProcedures(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getPseudoColumns(final String arg0, final String arg1, final String arg2, final String arg3) throws SQLException {
        return databaseMetaData.getPseudoColumns(arg0, arg1, arg2, arg3);
    }

    /**
     * The no-argument form is a separate call on the target, not a call to the two-pattern form
     * with nulls.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        return databaseMetaData.getSchemas();
    }

    @Override
    public ResultSet getSchemas(final String arg0, final String arg1) throws SQLException {
        return databaseMetaData.getSchemas(arg0, arg1);
    }

    @Override
    public ResultSet getSuperTables(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getSuperTables(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getSuperTypes(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getSuperTypes(arg0, arg1, arg2);
    }

    @Override
    public ResultSet getTablePrivileges(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getTablePrivileges(arg0, arg1, arg2);
    }

    /**
     * Returns the target's list of table type names, which callers may pass back as the types
     * array of getTables.
     */
    @Override
    public ResultSet getTableTypes() throws SQLException {
        return databaseMetaData.getTableTypes();
    }

    /**
     * The String[] of table types may be null, which in JDBC means all types. The wrapper passes
     * the same array reference through without copying it.
     */
    @Override
    public ResultSet getTables(final String arg0, final String arg1, final String arg2, final String[] arg3) throws SQLException {
        return databaseMetaData.getTables(arg0, arg1, arg2, arg3);
    }

    /**
     * The type description rows come from the target unchanged.
     */
    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return databaseMetaData.getTypeInfo();
    }

    /**
     * The int[] holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT; null asks for
     * all kinds. It is forwarded by reference.
     */
    @Override
    public ResultSet getUDTs(final String arg0, final String arg1, final String arg2, final int[] arg3) throws SQLException {
        return databaseMetaData.getUDTs(arg0, arg1, arg2, arg3);
    }

    @Override
    public ResultSet getVersionColumns(final String arg0, final String arg1, final String arg2) throws SQLException {
        return databaseMetaData.getVersionColumns(arg0, arg1, arg2);
    }

    /**
     * Returns the target's RowIdLifetime enum value as is.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return databaseMetaData.getRowIdLifetime();
    }

    /**
     * DatabaseMetaData gives this a default implementation. Forwarding it means the target's
     * answer replaces the interface default.
     */
    @Override
    public boolean supportsRefCursors() throws SQLException {
        return databaseMetaData.supportsRefCursors();
    }

    /**
     * Also a default interface method; the target's answer is used instead.
     */
    @Override
    public boolean supportsSharding() throws SQLException {
        return databaseMetaData.supportsSharding();
    }

    /**
     * A long, unlike the int limits above, and also a default interface method. The target's value
     * is returned in place of the default.
     */
    @Override
    public long getMaxLogicalLobSize() throws SQLException {
        return databaseMetaData.getMaxLogicalLobSize();
    }

}
