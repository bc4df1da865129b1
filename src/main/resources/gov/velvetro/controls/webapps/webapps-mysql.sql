-- MySQL/MariaDB databases of the web applications enginestats and sqlstats, and of the storephysics fits.
--
-- enginestats: the tables Estats (daq.oac.clients.estats) writes, the engines' client connections and
-- their jobs, which EngineStatsMainServlet reads (jdbc:mysql://localhost/enginestats, user enginestats).
-- SQLStats: the table of SQL queries SQLStatistics writes, which SqlStatsMainServlet reads
-- (jdbc:mysql://localhost/SQLStats, user SQLStats). Times are epoch milliseconds, 0 = not yet ended.
-- Each database holds a few sample rows; the index tables hold the last ring slot used.
--
-- Load (again on top works too):  mysql -u root < src/main/resources/gov/velvetro/controls/webapps/webapps-mysql.sql

CREATE DATABASE IF NOT EXISTS enginestats;

CREATE TABLE IF NOT EXISTS enginestats.connections (
	engine varchar(64),
	loginName varchar(64),
	ipName varchar(255),
	serviceName varchar(255),
	name varchar(255),
	isContinuation int,
	circularEntry int PRIMARY KEY,
	connectTime bigint,
	disconnectTime bigint
);

CREATE TABLE IF NOT EXISTS enginestats.jobDescriptions (
	scheduler varchar(255),
	source varchar(255),
	disposition varchar(255),
	item varchar(255),
	event varchar(255),
	startTime bigint,
	endTime bigint,
	connectionId int,
	circularEntry int PRIMARY KEY,
	jobsStarted int,
	jobsEnded int,
	engine varchar(64)
);

CREATE TABLE IF NOT EXISTS enginestats.connectionIndex (circularEntry int);
CREATE TABLE IF NOT EXISTS enginestats.jobIndex (circularEntry int);

INSERT IGNORE INTO enginestats.connections (engine, loginName, ipName, serviceName, name, isContinuation, circularEntry, connectTime, disconnectTime) VALUES
	('DAE01', 'jdev', 'clx01.example', 'ParameterPage', 'jdev_ParameterPage', 0, 1, 1796112000000, 1796119200000),
	('DAE02', 'kdev', 'clx02.example', 'SDA', 'webapp_SDA', 0, 2, 1796220000000, 0);

INSERT IGNORE INTO enginestats.jobDescriptions (scheduler, source, disposition, item, event, startTime, endTime, connectionId, circularEntry, jobsStarted, jobsEnded, engine) VALUES
	('Periodic', 'AcceleratorSource', 'ClientDisposition', 'Z:OACT01', 'p,1000', 1796112300000, 1796117400000, 1, 1, 1, 1, 'DAE01'),
	('OneShot', 'AcceleratorSource', 'ClientDisposition', 'M:OUTTMP', 'i', 1796119260000, 1796119260000, 1, 2, 2, 2, 'DAE01'),
	('Periodic', 'SavedDataSource', 'ClientDisposition', 'T:IBEAM', 'p,1000', 1796220002000, 0, 2, 3, 1, 0, 'DAE02');

INSERT INTO enginestats.connectionIndex (circularEntry) SELECT 2 FROM DUAL WHERE NOT EXISTS (SELECT * FROM enginestats.connectionIndex);
INSERT INTO enginestats.jobIndex (circularEntry) SELECT 3 FROM DUAL WHERE NOT EXISTS (SELECT * FROM enginestats.jobIndex);

CREATE DATABASE IF NOT EXISTS SQLStats;

CREATE TABLE IF NOT EXISTS SQLStats.queries (
	ipName varchar(255),
	loginName varchar(64),
	serviceName varchar(255),
	daqUserName varchar(255),
	engine varchar(64),
	circularEntry int PRIMARY KEY,
	sqlQueryCount int,
	elapsedMillis int,
	queryTime bigint,
	operationType int,
	originalLength int,
	sqlString text,
	stackTrace text
);

CREATE TABLE IF NOT EXISTS SQLStats.SQLIndex (circularEntry int);

INSERT IGNORE INTO SQLStats.queries (ipName, loginName, serviceName, daqUserName, engine, circularEntry, sqlQueryCount, elapsedMillis, queryTime, operationType, originalLength, sqlString, stackTrace) VALUES
	('clx01.example', 'jdev', 'ParameterPage', 'jdev', 'DAE01', 1, 1, 12, 1796112300000, 1, 45,
	 'select di from accdb.device where name = ''Z:OACT01''',
	 'java.lang.Exception: SQL statistics\r\n\tat gov.velvetro.controls.db.DbServer.executeQuery(DbServer.java)'),
	('clx02.example', 'kdev', 'SDA', 'webapp_SDA', 'DAE02', 2, 3, 250, 1796220002000, 1, 52,
	 'select * from srdb.save_header where file_alias = ''5001''',
	 'java.lang.Exception: SQL statistics\r\n\tat gov.velvetro.controls.sda.SDAFile.open(SDAFile.java)');

INSERT INTO SQLStats.SQLIndex (circularEntry) SELECT 2 FROM DUAL WHERE NOT EXISTS (SELECT * FROM SQLStats.SQLIndex);

-- The accounts the servlets (and the statistics writers) log in with, with the password the servlets give;
-- 127.0.0.1 for JDBC (MariaDB here skips name resolution), localhost for the socket.
CREATE USER IF NOT EXISTS 'enginestats'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'enginestats'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT SELECT, INSERT, UPDATE, DELETE ON enginestats.* TO 'enginestats'@'localhost', 'enginestats'@'127.0.0.1';
CREATE USER IF NOT EXISTS 'SQLStats'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'SQLStats'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT, INSERT, UPDATE, DELETE ON SQLStats.* TO 'SQLStats'@'localhost', 'SQLStats'@'127.0.0.1';

-- Fits: the stores and the per-bunch fit results storephysics GetAllFitResults writes and OverlayFitResults
-- reads (jdbc:mysql://localhost/, user tevatron, then USE Fits).
CREATE DATABASE IF NOT EXISTS Fits;
CREATE TABLE IF NOT EXISTS Fits.Stores (store int PRIMARY KEY);
CREATE TABLE IF NOT EXISTS Fits.TableData (
	columnNumber int,
	store int,
	bunchNumber int,
	dataSource varchar(64),
	Value double
);
CREATE USER IF NOT EXISTS 'tevatron'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'tevatron'@'127.0.0.1' IDENTIFIED BY 'CHANGE_ME';
GRANT SELECT, INSERT, DELETE ON Fits.* TO 'tevatron'@'localhost', 'tevatron'@'127.0.0.1';
