-- PostgreSQL schema that the given SQL of some webapps servlets reads, with a few sample rows:
--   autotunedb (AutotuneDbServlet: beams and states; ControlFileIndexServlet: postgres.autotune2_getindex_new),
--   ParameterPage.Catalog and Page (smeding.param_page_header, param_page_subpage),
--   jpp.ErrorServlet (hendricks.acnet_error_text),
--   autotunedb.BeamServlet and SetLogServlet (autotu.v_autotune2_5log_*; accdb, kroe.v_setsdb), appix2 (appadmin, appowner),
--   pp.AcnetPageServlet (ppschema, ixowner), webcal (postgres.webcal_*, calowner),
--   the other autotunedb servlets (postgres.autotune2_trim/aux/bpm/..., autotu.v_autotune2_5log_data2), jpp Device and
--   Search (apetrov), jpp Index (jppadmin), BossOSchedule (kjh.bos_*, kjh.boprograms_*), MIData and MICharts (dwuser, dtowner, miuser,
--   kjh.dale_*), rbac (rbacadm), monitor (appowner.monitor_*, opsmon, monowner), the appix2 start, catalog and
--   heartbeat/lock/log services (appdata, jsmith, appadmin.af_heartbeat, appowner.af_log),
--   and the web applications of their own: autotune (postgres.autotune2_params, autotune2_getindex_new/getactive_new),
--   Elog and Elog client (schema elog, DbServer "elog"), EnclosureStatus (esdata) and codewatch2 (postgres.codewatch2_*,
--   accdb, jdoe, zyuan).
-- The servlets connect through DbServer "adbs" (as the account they name: autotu, bossos, midata, opsweb, ...; or guest) to
-- the database named by -DPostgreSQLServer.database.adbs (Elog: DbServer "elog", -DPostgreSQLServer.database.elog):
--   createdb -T template0 webapps && psql -d webapps -f webapps.sql
-- Run again, it leaves the tables as they are (no sample rows are added twice).

DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'autotu') THEN CREATE ROLE autotu LOGIN; END IF;
END $$;

CREATE SCHEMA IF NOT EXISTS postgres;
GRANT USAGE ON SCHEMA postgres TO autotu;

CREATE TABLE IF NOT EXISTS postgres.autotune2_beam (
  beam_id     integer PRIMARY KEY,
  beam_name   varchar(32) NOT NULL UNIQUE,
  active_file integer NOT NULL DEFAULT 0,
  live        boolean NOT NULL DEFAULT false,
  enable_log  boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS postgres.autotune2_states (
  state_id   integer PRIMARY KEY,
  state_name varchar(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS postgres.autotune2_user (
  user_id   integer PRIMARY KEY,
  user_name varchar(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS postgres.autotune2_averager (
  averager_id   integer PRIMARY KEY,
  averager_name varchar(32) NOT NULL,
  cut           double precision NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS postgres.autotune2_file (
  file_id        integer PRIMARY KEY,
  beam_id        integer NOT NULL REFERENCES postgres.autotune2_beam,
  filename       varchar(64) NOT NULL,
  crtime         timestamp NOT NULL DEFAULT now(),
  user_id        integer NOT NULL REFERENCES postgres.autotune2_user,
  dataevent      varchar(64),
  averager_id    integer REFERENCES postgres.autotune2_averager,
  autogen        boolean NOT NULL DEFAULT false,
  parent_file_id integer NOT NULL DEFAULT 0
);

-- A file listed here is deleted; a file listed in autotune2_caution carries that caution text.
CREATE TABLE IF NOT EXISTS postgres.autotune2_deleted (
  file_id integer PRIMARY KEY REFERENCES postgres.autotune2_file
);

CREATE TABLE IF NOT EXISTS postgres.autotune2_caution (
  file_id integer PRIMARY KEY REFERENCES postgres.autotune2_file,
  caution varchar(256) NOT NULL
);

-- The control file index of one beam (by name), newest first; active marks the beam's active file.
CREATE OR REPLACE FUNCTION postgres.autotune2_getindex_new(beam varchar)
RETURNS TABLE (file_id integer, filename varchar, crtime timestamp, user_name varchar, dataevent varchar,
               deleted boolean, averager_name varchar, cut double precision, active boolean, autogen boolean,
               parent_file_id integer, caution varchar)
LANGUAGE sql STABLE AS $$
  SELECT f.file_id, f.filename, f.crtime, u.user_name, f.dataevent,
         d.file_id IS NOT NULL, a.averager_name, coalesce(a.cut, 0), b.active_file = f.file_id, f.autogen,
         f.parent_file_id, c.caution
  FROM postgres.autotune2_file f
       JOIN postgres.autotune2_beam b ON b.beam_id = f.beam_id
       JOIN postgres.autotune2_user u ON u.user_id = f.user_id
       LEFT JOIN postgres.autotune2_averager a ON a.averager_id = f.averager_id
       LEFT JOIN postgres.autotune2_deleted d ON d.file_id = f.file_id
       LEFT JOIN postgres.autotune2_caution c ON c.file_id = f.file_id
  WHERE b.beam_name = beam
  ORDER BY f.crtime DESC, f.file_id DESC
$$;

GRANT SELECT ON ALL TABLES IN SCHEMA postgres TO autotu;
GRANT EXECUTE ON FUNCTION postgres.autotune2_getindex_new(varchar) TO autotu;

-- Sample rows: the five beams AutotuneDbServlet knows (ids 1..5) and the tune states (autotune.TuneState).
INSERT INTO postgres.autotune2_beam (beam_id, beam_name, active_file, live, enable_log) VALUES
  (1, 'P1', 1, true, false), (2, 'P2', 0, false, false), (3, 'AP1', 0, false, false),
  (4, 'A1', 0, false, false), (5, 'MI8', 0, false, false)
ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_states (state_id, state_name) VALUES
  (0, 'DAQ Error'), (1, 'Intensity Low'), (2, 'Aux Bad'), (3, 'Beam OK'), (4, 'Large Move'), (5, 'Large Setting'),
  (6, 'No Auto'), (7, 'First Pass'), (8, 'Set Error'), (9, 'Beam Moved'), (10, 'Move Pending'), (11, 'Vernier Move')
ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_user (user_id, user_name) VALUES (1, 'operator') ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_averager (averager_id, averager_name, cut) VALUES (1, 'mean', 2.5) ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_file (file_id, beam_id, filename, crtime, user_id, dataevent, averager_id) VALUES
  (1, 1, 'p1_nominal', '2026-01-05 08:00:00', 1, 'e,29,e,0', 1),
  (2, 1, 'p1_test', '2026-01-06 09:30:00', 1, 'e,29,e,0', 1)
ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_caution (file_id, caution) VALUES (2, 'test file') ON CONFLICT DO NOTHING;

-- ParameterPage: the parameter page catalog and the subpages of each page (role guest).
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'guest') THEN CREATE ROLE guest LOGIN; END IF;
END $$;

CREATE SCHEMA IF NOT EXISTS smeding;
GRANT USAGE ON SCHEMA smeding TO guest;

CREATE TABLE IF NOT EXISTS smeding.param_page_header (
  index_page  varchar(16) PRIMARY KEY,
  -- the column titles of the page's levels, 68 characters each, split evenly over ndim2 columns
  dim2_3_txt0 char(68), dim2_3_txt1 char(68), dim2_3_txt2 char(68), dim2_3_txt3 char(68),
  dim2_3_txt4 char(68), dim2_3_txt5 char(68), dim2_3_txt6 char(68), dim2_3_txt7 char(68),
  ndim1       integer NOT NULL DEFAULT 1,
  ndim2       integer NOT NULL DEFAULT 1,
  ndim3       integer NOT NULL DEFAULT 1,
  use_hstext  integer NOT NULL DEFAULT 0,
  hstext      varchar(80),
  nrows       integer NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smeding.param_page_subpage (
  index_page varchar(16) NOT NULL REFERENCES smeding.param_page_header,
  csbpag_id  integer NOT NULL,
  csbpag     integer NOT NULL,
  PRIMARY KEY (index_page, csbpag_id)
);

GRANT SELECT ON ALL TABLES IN SCHEMA smeding TO guest;

INSERT INTO smeding.param_page_header (index_page, dim2_3_txt0, dim2_3_txt1, dim2_3_txt2, dim2_3_txt3,
    dim2_3_txt4, dim2_3_txt5, dim2_3_txt6, dim2_3_txt7, ndim1, ndim2, ndim3, nrows) VALUES
  ('B1', 'Booster', 'Booster', 'Booster', 'Booster', 'Booster', 'Booster', 'Booster', 'Booster', 2, 1, 1, 20),
  ('B2', 'Booster RF', 'Booster RF', 'Booster RF', 'Booster RF', 'Booster RF', 'Booster RF', 'Booster RF', 'Booster RF', 1, 1, 1, 20),
  ('L5', 'Linac', 'Linac', 'Linac', 'Linac', 'Linac', 'Linac', 'Linac', 'Linac', 1, 1, 1, 40)
ON CONFLICT DO NOTHING;
INSERT INTO smeding.param_page_subpage (index_page, csbpag_id, csbpag) VALUES
  ('B1', 1, 1), ('B1', 2, 2), ('B2', 1, 1), ('L5', 1, 1)
ON CONFLICT DO NOTHING;

-- jpp: the texts of ACNET errors by facility and error number, in segments (role guest).
CREATE SCHEMA IF NOT EXISTS hendricks;
GRANT USAGE ON SCHEMA hendricks TO guest;

CREATE TABLE IF NOT EXISTS hendricks.acnet_error_text (
  facility_number integer NOT NULL,
  error_code      integer NOT NULL,
  segment         integer NOT NULL,
  error_text      varchar(80) NOT NULL,
  PRIMARY KEY (facility_number, error_code, segment)
);

GRANT SELECT ON ALL TABLES IN SCHEMA hendricks TO guest;

-- jpp.DeviceServlet (name=: a device's page attributes) and SearchServlet (title=, device=: the pages that hold a
-- title or device), role guest.
CREATE SCHEMA IF NOT EXISTS apetrov;
GRANT USAGE ON SCHEMA apetrov TO guest;
CREATE TABLE IF NOT EXISTS apetrov.jpp_device (
  di integer PRIMARY KEY, devtxt varchar(32) NOT NULL, description varchar(128), next integer, node_name varchar(32),
  freq integer, s1 varchar(32), s3 varchar(32), s4 varchar(32), s12 varchar(32), s13 varchar(32), catt integer,
  ratt integer, satt integer, ae3 integer, ae4 integer, ae12 integer, ae13 integer, dead integer
);
CREATE TABLE IF NOT EXISTS apetrov.jpp_search_pagetitle (
  index_page varchar(16) NOT NULL, page_id integer NOT NULL, title varchar(128) NOT NULL,
  page_letter varchar(1) NOT NULL, page_number integer NOT NULL, PRIMARY KEY (index_page, page_id)
);
CREATE TABLE IF NOT EXISTS apetrov.jpp_search_pagedevice (
  index_page varchar(16) NOT NULL, page_id integer NOT NULL, title varchar(128) NOT NULL, di integer NOT NULL,
  page_letter varchar(1) NOT NULL, page_number integer NOT NULL
);
GRANT SELECT ON ALL TABLES IN SCHEMA apetrov TO guest;
INSERT INTO apetrov.jpp_device (di, devtxt, description, node_name, freq, s1, dead) VALUES
  (1001, 'B:HS01', 'Booster horizontal steering 1', 'NODE0600', 15, 'Amps', 0) ON CONFLICT DO NOTHING;
INSERT INTO apetrov.jpp_search_pagetitle VALUES ('B1', 1, 'Booster magnets', 'B', 1) ON CONFLICT DO NOTHING;
INSERT INTO apetrov.jpp_search_pagedevice SELECT 'B1', 1, 'Booster magnets', 1001, 'B', 1
  WHERE NOT EXISTS (SELECT 1 FROM apetrov.jpp_search_pagedevice);

-- jpp.IndexServlet (webapps.jpp.AcnetIndexParser, the pages of jpp.JPP): the pages with their layout, the subpages of
-- each page, the rows of each subpage (role guest). Page Z1, one subpage with Z:OACT01 and Z:TAV001 (s12, s13: the
-- reading and setting properties).
CREATE SCHEMA IF NOT EXISTS jppadmin;
GRANT USAGE ON SCHEMA jppadmin TO guest;
CREATE TABLE IF NOT EXISTS jppadmin.jpp_acnet_pages (
  index_page varchar(16) PRIMARY KEY, title varchar(128), use_hstext integer NOT NULL DEFAULT 0, hstext varchar(80),
  ndim1 integer NOT NULL DEFAULT 1, ndim2 integer NOT NULL DEFAULT 1, ndim3 integer NOT NULL DEFAULT 1,
  dim2_3_txt0 varchar(68), dim2_3_txt1 varchar(68), dim2_3_txt2 varchar(68), dim2_3_txt3 varchar(68),
  dim2_3_txt4 varchar(68), dim2_3_txt5 varchar(68), dim2_3_txt6 varchar(68), dim2_3_txt7 varchar(68),
  nrows integer NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS jppadmin.jpp_acnet_subpages (
  id integer PRIMARY KEY, index_page varchar(16) NOT NULL, subpage integer NOT NULL, title varchar(68),
  devcount integer NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS jppadmin.jpp_acnet_content (
  subpage_id integer NOT NULL, rownum integer NOT NULL, di integer NOT NULL DEFAULT 0, devtxt varchar(80),
  description varchar(128), next varchar(32), node_name varchar(32), freq varchar(16), s1 integer, s3 integer,
  s4 integer, s12 integer, s13 integer, catt integer, ratt integer, satt integer, "offset" integer,
  sf double precision, ae3 integer, ae4 integer, ae12 integer, ae13 integer, dead integer,
  PRIMARY KEY (subpage_id, rownum)
);
GRANT SELECT ON ALL TABLES IN SCHEMA jppadmin TO guest;
INSERT INTO jppadmin.jpp_acnet_pages (index_page, title, nrows) VALUES ('Z1', 'DAE01 test devices', 20)
ON CONFLICT DO NOTHING;
INSERT INTO jppadmin.jpp_acnet_subpages (id, index_page, subpage, title, devcount) VALUES
  (1, 'Z1', 1, ' OACTST and TIMEAV', 2)
ON CONFLICT DO NOTHING;
INSERT INTO jppadmin.jpp_acnet_content (subpage_id, rownum, di, devtxt, description, s12, s13) VALUES
  (1, 1, 100001, 'Z:OACT01', 'OACTST test device', 12, 13), (1, 2, 100002, 'Z:TAV001', 'TIMEAV test device', 12, 13)
ON CONFLICT DO NOTHING;

-- rbac.RbacServlet (service.rbac.RbacUtil, direct access): the users (by account or Kerberos principal) and nodes (by
-- id, address range) with their roles, and the log of authentications. User jdev (no console user, so no console
-- privileges are read) with role Operations; node 1 the loopback addresses. Role guest.
CREATE SCHEMA IF NOT EXISTS rbacadm;
GRANT USAGE ON SCHEMA rbacadm TO guest;
CREATE TABLE IF NOT EXISTS rbacadm.users (user_id integer PRIMARY KEY, name varchar(32) NOT NULL,
  kerberos_principal varchar(255), badge_id varchar(16), console_user_id integer, valid boolean NOT NULL DEFAULT true);
CREATE TABLE IF NOT EXISTS rbacadm.roles (role_id integer PRIMARY KEY, name varchar(32) NOT NULL, description varchar(255),
  for_user boolean NOT NULL DEFAULT true);
CREATE TABLE IF NOT EXISTS rbacadm.user_to_roles (user_id integer NOT NULL, role_id integer NOT NULL, PRIMARY KEY (user_id, role_id));
CREATE TABLE IF NOT EXISTS rbacadm.nodes (node_id integer PRIMARY KEY, name varchar(32), description varchar(255),
  start_ip varchar(15) NOT NULL, end_ip varchar(15) NOT NULL, console_user_id integer, valid boolean NOT NULL DEFAULT true);
CREATE TABLE IF NOT EXISTS rbacadm.node_to_roles (node_id integer NOT NULL, role_id integer NOT NULL, PRIMARY KEY (node_id, role_id));
CREATE TABLE IF NOT EXISTS rbacadm.rbac_log (auth_id integer, service varchar(64), address varchar(64),
  princ_name varchar(255), user_id integer, fingerprint varchar(255), log_time timestamp NOT NULL DEFAULT now());
GRANT SELECT ON ALL TABLES IN SCHEMA rbacadm TO guest;
GRANT INSERT ON rbacadm.rbac_log TO guest;
INSERT INTO rbacadm.users (user_id, name, kerberos_principal, badge_id) VALUES (1, 'jdev', 'jdev@EXAMPLE.ORG', '10001')
  ON CONFLICT DO NOTHING;
INSERT INTO rbacadm.roles VALUES (1, 'Operations', 'Operations crew', true) ON CONFLICT DO NOTHING;
INSERT INTO rbacadm.user_to_roles VALUES (1, 1) ON CONFLICT DO NOTHING;
INSERT INTO rbacadm.nodes VALUES (1, 'localhost', 'This machine', '127.0.0.1', '127.0.0.255', NULL, true) ON CONFLICT DO NOTHING;
INSERT INTO rbacadm.node_to_roles VALUES (1, 1) ON CONFLICT DO NOTHING;

-- monitor (MonitorServlet, MonitorServletConfig, MonitorServletAdmin, Utilities): the people and their contacts, the
-- contact types, the events one can monitor, the monitors (monitor_what: who is told what on which event, by group)
-- with their alarm devices, and the immediate messages. Read in schema appowner (guest); written in schema opsmon as
-- account OPSWEB (MonitorServletAdmin: monowner) — the same tables (views); the INSERTs give values in column order.
-- Person jdev (phone extension: people contact type 0) with an e-mail contact who monitors event 2 (device M:OUTTMP).
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'opsweb') THEN CREATE ROLE opsweb LOGIN; END IF;
END $$;
CREATE SCHEMA IF NOT EXISTS appowner;
GRANT USAGE ON SCHEMA appowner TO opsweb;
CREATE TABLE IF NOT EXISTS appowner.ad_app_people (person_id integer PRIMARY KEY, fnal_id integer NOT NULL,
  lname varchar(64) NOT NULL, fname varchar(64) NOT NULL, email varchar(128), kerberos varchar(64));
CREATE TABLE IF NOT EXISTS appowner.ad_app_people_contacts (person_id integer NOT NULL, contact_type_id integer NOT NULL,
  contact varchar(128) NOT NULL);
CREATE TABLE IF NOT EXISTS appowner.monitor_contact_types (contact_type_id integer PRIMARY KEY,
  contact_type_name varchar(32) NOT NULL, text_message integer NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS appowner.monitor_contacts (contact_id integer PRIMARY KEY, fnal_id integer NOT NULL,
  contact_address varchar(128) NOT NULL, contact_type_id integer NOT NULL, allow_immediate integer NOT NULL DEFAULT 0,
  date_add timestamp, date_delete timestamp);
CREATE TABLE IF NOT EXISTS appowner.monitor_events (monitor_event_id integer PRIMARY KEY,
  monitor_event_name varchar(64) NOT NULL);
CREATE TABLE IF NOT EXISTS appowner.monitor_what_group (group_id integer PRIMARY KEY, group_name varchar(64),
  status integer NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS appowner.monitor_what (monitor_what_id integer PRIMARY KEY, contact_id integer NOT NULL,
  group_id integer NOT NULL, on_what varchar(255) NOT NULL, do_what varchar(255), throttle integer,
  acknowledge integer NOT NULL DEFAULT 0, ack_time integer, ack_backup varchar(255), date_add timestamp,
  date_delete timestamp, suspend integer NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS appowner.monitor_alarm (monitor_what_id integer NOT NULL, device varchar(64) NOT NULL);
CREATE TABLE IF NOT EXISTS appowner.monitor_immediate (contact_id integer NOT NULL, message varchar(1024),
  date_add timestamp);
GRANT SELECT ON appowner.ad_app_people, appowner.ad_app_people_contacts, appowner.monitor_contact_types,
  appowner.monitor_contacts, appowner.monitor_events, appowner.monitor_what_group, appowner.monitor_what,
  appowner.monitor_alarm, appowner.monitor_immediate TO guest, opsweb;
-- ack_time: the minutes to wait for an acknowledgement (-1 without one); a database loaded before has a timestamp there.
DO $$ BEGIN
  IF (SELECT data_type FROM information_schema.columns WHERE table_schema = 'appowner' AND table_name = 'monitor_what'
      AND column_name = 'ack_time') <> 'integer' THEN
    DROP VIEW IF EXISTS opsmon.monitor_what;
    ALTER TABLE appowner.monitor_what ALTER COLUMN ack_time TYPE integer USING NULL;
  END IF;
END $$;
-- contact_name: the name MonitorServletAdmin's contact update writes.
ALTER TABLE appowner.monitor_contacts ADD COLUMN IF NOT EXISTS contact_name varchar(128);
CREATE SCHEMA IF NOT EXISTS opsmon;
CREATE SCHEMA IF NOT EXISTS monowner;
GRANT USAGE ON SCHEMA opsmon, monowner TO guest, opsweb;
DO $$ DECLARE t text; BEGIN
  FOREACH t IN ARRAY ARRAY['ad_app_people', 'monitor_contacts', 'monitor_what_group', 'monitor_what', 'monitor_alarm',
      'monitor_immediate'] LOOP
    EXECUTE format('CREATE OR REPLACE VIEW opsmon.%I AS SELECT * FROM appowner.%I', t, t);
    EXECUTE format('GRANT SELECT ON opsmon.%I TO guest', t);
    EXECUTE format('GRANT SELECT, INSERT, UPDATE, DELETE ON opsmon.%I TO opsweb', t);
  END LOOP;
  FOREACH t IN ARRAY ARRAY['ad_app_people', 'monitor_contacts'] LOOP
    EXECUTE format('CREATE OR REPLACE VIEW monowner.%I AS SELECT * FROM appowner.%I', t, t);
    EXECUTE format('GRANT SELECT ON monowner.%I TO guest', t);
    EXECUTE format('GRANT SELECT, UPDATE ON monowner.%I TO opsweb', t);
  END LOOP;
END $$;
INSERT INTO appowner.ad_app_people VALUES (1, 10001, 'Dev', 'John', 'jdev@mail.example', 'jdev') ON CONFLICT DO NOTHING;
INSERT INTO appowner.ad_app_people_contacts SELECT 1, 0, '4242'
  WHERE NOT EXISTS (SELECT 1 FROM appowner.ad_app_people_contacts);
INSERT INTO appowner.monitor_contact_types VALUES (1, 'email', 0), (2, 'text', 1) ON CONFLICT DO NOTHING;
INSERT INTO appowner.monitor_contacts VALUES (1, 10001, 'jdev@mail.example', 1, 1, '2026-12-01 08:00:00', NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO appowner.monitor_events VALUES (1, 'Beam permit lost'), (2, 'Device out of tolerance') ON CONFLICT DO NOTHING;
INSERT INTO appowner.monitor_what_group VALUES (1, NULL, 0) ON CONFLICT DO NOTHING;
INSERT INTO appowner.monitor_what VALUES (1, 1, 1, '2', 'email', 60, 0, NULL, NULL, '2026-12-01 08:00:00', NULL, 0)
  ON CONFLICT DO NOTHING;
INSERT INTO appowner.monitor_alarm SELECT 1, 'M:OUTTMP' WHERE NOT EXISTS (SELECT 1 FROM appowner.monitor_alarm);

-- errors.ErrorHistory (account ERRORS): the ACNET errors the DAEs logged (daq.errors.ErrorEntry), summed by class and
-- error (appowner.errors_webapp_view) and listed by device (the same rows as jdoe.errors_webapp_view). Times are
-- compared with DateFormat MEDIUM text (ErrorHistory.dateTimeFormatUTC). One camac error (ACNET_REQTMO, 1 -6) on 12/01/2026.
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'errors') THEN CREATE ROLE errors LOGIN; END IF;
END $$;
CREATE SCHEMA IF NOT EXISTS jdoe;
GRANT USAGE ON SCHEMA appowner, jdoe TO errors;
CREATE TABLE IF NOT EXISTS appowner.errors_webapp_view (deviceName varchar(32) NOT NULL, pi integer NOT NULL,
  error integer NOT NULL, class varchar(16) NOT NULL, deviceType varchar(32), frontEndTrunk integer, frontEndNode integer,
  frontEndNodeName varchar(32), crate integer, slot integer, madc integer, firstTask varchar(32), firstNode varchar(32),
  firstTime_utc timestamp NOT NULL, lastTask varchar(32), lastNode varchar(32), lastTime_utc timestamp NOT NULL,
  error_count integer NOT NULL DEFAULT 1, errorSet integer NOT NULL DEFAULT 0, errorGroup integer NOT NULL DEFAULT 0);
CREATE OR REPLACE VIEW jdoe.errors_webapp_view AS SELECT * FROM appowner.errors_webapp_view;
GRANT SELECT ON appowner.errors_webapp_view, jdoe.errors_webapp_view TO errors;
INSERT INTO appowner.errors_webapp_view (deviceName, pi, error, class, deviceType, frontEndTrunk, frontEndNode,
    frontEndNodeName, crate, slot, madc, firstTask, firstNode, firstTime_utc, lastTask, lastNode, lastTime_utc, error_count)
  SELECT 'Z:OACT01', 12, -1535, 'camac', 'C190', 9, 1, 'OACTST', 1, 2, 0, 'PARAMS', 'CNS1', '2026-12-01 10:00:00',
         'PARAMS', 'CNS1', '2026-12-01 10:05:00', 3
  WHERE NOT EXISTS (SELECT 1 FROM appowner.errors_webapp_view);

INSERT INTO hendricks.acnet_error_text (facility_number, error_code, segment, error_text) VALUES
  (1, 1, 0, 'ACNET_PEND: operation pending'),
  (1, -6, 0, 'ACNET_REQTMO: request timed out'),
  (1, -6, 1, 'no reply arrived within the request timeout')
ON CONFLICT DO NOTHING;

-- autotune (web application /autotune): the parameters SCLParameters reads for a beam (beam_id 0: defaults for
-- every beam, a beam's own rows replace them); one row for every getter of autotune.Parameters.
CREATE TABLE IF NOT EXISTS postgres.autotune2_params (
  beam_id integer NOT NULL,
  name    varchar(64) NOT NULL,
  value   varchar(255),
  PRIMARY KEY (beam_id, name)
);
GRANT SELECT ON postgres.autotune2_params TO autotu;

INSERT INTO postgres.autotune2_params (beam_id, name, value) VALUES
  (0, 'applicationName', 'autotune'),
  (0, 'userName', 'autotune'),
  (0, 'daeName', 'DAE01'),
  (0, 'titleString', 'Autotune'),
  (0, 'bpmjobclass', 'gov.velvetro.controls.webapps.autotune.GenericBPMJob'),
  (0, 'stateDeviceAutoName', 'Z:ATAUTO'),
  (0, 'stateDeviceAutoRead', 'PRSET'),
  (0, 'stateDeviceAutoReadRate', '1000'),
  (0, 'stateDeviceAutoSetRate', '1000'),
  (0, 'stateDeviceFileName', 'Z:ATFILE'),
  (0, 'stateDeviceFileRead', 'PRSET'),
  (0, 'stateDeviceFileReadRate', '1000'),
  (0, 'stateDeviceFileSetRate', '1000'),
  (0, 'stateDevicePulseName', 'Z:ATPULSE'),
  (0, 'stateDevicePulseRead', 'PRSET'),
  (0, 'stateDevicePulseReadRate', '1000'),
  (0, 'stateDevicePulseSetRate', '1000'),
  (0, 'stateDeviceSCLengthName', 'Z:ATSCLENG'),
  (0, 'stateDeviceSCLengthRead', 'PRSET'),
  (0, 'stateDeviceSCLengthReadRate', '1000'),
  (0, 'stateDeviceSCLengthSetRate', '1000'),
  (0, 'stateDeviceSCTimeName', 'Z:ATSCTIME'),
  (0, 'stateDeviceSCTimeRead', 'PRSET'),
  (0, 'stateDeviceSCTimeReadRate', '1000'),
  (0, 'stateDeviceSCTimeSetRate', '1000'),
  (0, 'stateDeviceSetsName', 'Z:ATSETS'),
  (0, 'stateDeviceSetsRead', 'PRSET'),
  (0, 'stateDeviceSetsReadRate', '1000'),
  (0, 'stateDeviceSetsSetRate', '1000'),
  (0, 'stateDeviceStatusName', 'Z:ATSTATUS'),
  (0, 'stateDeviceStatusRead', 'PRSET'),
  (0, 'stateDeviceStatusReadRate', '1000'),
  (0, 'stateDeviceStatusSetRate', '1000'),
  (0, 'stateDeviceUsersName', 'Z:ATUSERS'),
  (0, 'stateDeviceUsersRead', 'PRSET'),
  (0, 'stateDeviceUsersReadRate', '1000'),
  (0, 'stateDeviceUsersSetRate', '1000'),
  (0, 'stateDeviceSettingTimeout', '5000'),
  (0, 'allowBadPos', '0'),
  (0, 'settingDelay', '0'),
  (0, 'settingDelayIsClock', 'false'),
  (0, 'heartRate', '1000'),
  (0, 'vernier', '0'),
  (0, 'setsMask', '0'),
  (0, 'pulseMask', '0'),
  (0, 'histSaveTime', '86400'),
  (0, 'averagerStaleTime', '60'),
  (0, 'tardyHeartbeat', '30'),
  (0, 'tardyHeartcheck', '10'),
  (0, 'tardyTime', '60'),
  (0, 'tardyBPMHeartbeat', '30'),
  (0, 'tardyBPMHeartcheck', '10'),
  (0, 'logIndexBatchSize', '100'),
  (0, 'allowOoS', 'true'),
  (0, 'invalidFile', '-1'),
  (0, 'invalidPriv', '-2'),
  (0, 'invalidCopy', '-3'),
  (0, 'invalidDelete', '-4'),
  (0, 'invalidAverager', '-5'),
  (0, 'invalidBeam', '-6'),
  (0, 'triesNeeded', '3'),
  (0, 'trimRate', '15'),
  (0, 'averagerMaxQueue', '100'),
  (0, 'daeSyncLimit', '5'),
  (0, 'logHTTPHeader', 'false'),
  (0, 'supportsDBImport', 'true'),
  (0, 'setLogInterval', '60'),
  (0, 'maxSetLogQLength', '1000'),
  (0, 'setLogQFlushLimit', '100'),
  (0, 'dbDelay', '0'),
  (0, 'isWriteBpms', 'false'),
  (0, 'isEnabled', 'true'),
  (0, 'maxClientQueueLength', '100'),
  (0, 'maxClientTries', '3'),
  (1, 'titleString', 'P1 Autotune')
ON CONFLICT DO NOTHING;

-- Elog and Elog client (web applications /Elog and /ElogClient): DbServer "elog" (-DPostgreSQLServer.database.elog=webapps),
-- account elog; the tables are unqualified in their SQL, so they stand in the schema elog (the role's own).
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'elog') THEN CREATE ROLE elog LOGIN; END IF;
END $$;

CREATE SCHEMA IF NOT EXISTS elog AUTHORIZATION elog;

CREATE TABLE IF NOT EXISTS elog.categories (
  category_id   serial PRIMARY KEY,
  category_name varchar(255) NOT NULL UNIQUE,
  description   varchar(1024),
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  is_active     boolean NOT NULL DEFAULT true,
  is_shared     boolean NOT NULL DEFAULT false
);
ALTER TABLE elog.categories OWNER TO elog;

INSERT INTO elog.categories (category_name, description, modified_date, is_active, is_shared) VALUES
  ('Operations', 'Shift operations', '2026-01-05 08:00:00', true, true),
  ('Cryo', 'Cryogenics', '2026-01-06 09:30:00', true, false)
ON CONFLICT DO NOTHING;

-- The tables the rest of Elog's SQL reads and writes (Elog, DataBase.ElogDataBase): logs, users, entries, comments,
-- files and their links, and the Elog client's saved filters; two logs, two users, three entries, a comment, a file.
CREATE TABLE IF NOT EXISTS elog.logs (
  log_id        serial PRIMARY KEY,
  log_name      varchar(255) NOT NULL UNIQUE,
  description   varchar(1024),
  is_active     boolean NOT NULL DEFAULT true,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS elog.users (
  user_id        serial PRIMARY KEY,
  user_name      varchar(255) NOT NULL UNIQUE,
  last_name      varchar(255),
  first_name     varchar(255),
  middle_initial varchar(8),
  nick_name      varchar(255),
  fnal_id        varchar(32),
  email_address  varchar(255),
  sms_address    varchar(255),
  admin_level    integer NOT NULL DEFAULT 0,
  affiliation    varchar(255),
  is_active      boolean NOT NULL DEFAULT true,
  is_program     boolean NOT NULL DEFAULT false,
  modified_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS elog.entries (
  entry_id       serial PRIMARY KEY,
  creation_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  modified_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  subject        varchar(1024),
  subject_vector tsvector GENERATED ALWAYS AS (to_tsvector('english', coalesce(subject, ''))) STORED,
  text           text,
  is_important   boolean NOT NULL DEFAULT false,
  is_hidden      boolean NOT NULL DEFAULT false,
  is_imported    boolean NOT NULL DEFAULT false,
  is_memo        boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS elog.comments (
  comment_id    serial PRIMARY KEY,
  entry_id      integer NOT NULL REFERENCES elog.entries,
  creation_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP,
  text          text,
  is_hidden     boolean NOT NULL DEFAULT false,
  is_imported   boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS elog.files (
  file_id       serial PRIMARY KEY,
  file          bytea,
  file_name     varchar(1024) NOT NULL,
  mime_type     varchar(255),
  size          integer,
  is_imported   boolean NOT NULL DEFAULT false,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS elog.entries_logs (
  entry_id integer NOT NULL REFERENCES elog.entries, log_id integer NOT NULL REFERENCES elog.logs, PRIMARY KEY (entry_id, log_id));
CREATE TABLE IF NOT EXISTS elog.entries_categories (
  entry_id integer NOT NULL REFERENCES elog.entries, category_id integer NOT NULL REFERENCES elog.categories, PRIMARY KEY (entry_id, category_id));
CREATE TABLE IF NOT EXISTS elog.entries_users (
  entry_id integer NOT NULL REFERENCES elog.entries, user_id integer NOT NULL REFERENCES elog.users,
  is_author boolean NOT NULL DEFAULT false, is_co_author boolean NOT NULL DEFAULT false, PRIMARY KEY (entry_id, user_id));
CREATE TABLE IF NOT EXISTS elog.entries_files (
  entry_id integer NOT NULL REFERENCES elog.entries, file_id integer NOT NULL REFERENCES elog.files,
  caption varchar(1024), ordering integer NOT NULL DEFAULT 0, PRIMARY KEY (entry_id, file_id));
CREATE TABLE IF NOT EXISTS elog.entries_likes (
  entry_id integer NOT NULL REFERENCES elog.entries, user_id integer NOT NULL REFERENCES elog.users, PRIMARY KEY (entry_id, user_id));
CREATE TABLE IF NOT EXISTS elog.comments_users (
  comment_id integer NOT NULL REFERENCES elog.comments, user_id integer NOT NULL REFERENCES elog.users,
  is_author boolean NOT NULL DEFAULT false, is_co_author boolean NOT NULL DEFAULT false, PRIMARY KEY (comment_id, user_id));
CREATE TABLE IF NOT EXISTS elog.comments_files (
  comment_id integer NOT NULL REFERENCES elog.comments, file_id integer NOT NULL REFERENCES elog.files,
  caption varchar(1024), ordering integer NOT NULL DEFAULT 0, PRIMARY KEY (comment_id, file_id));
CREATE TABLE IF NOT EXISTS elog.logs_users (
  log_id integer NOT NULL REFERENCES elog.logs, user_id integer NOT NULL REFERENCES elog.users,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (log_id, user_id));
CREATE TABLE IF NOT EXISTS elog.logs_categories (
  log_id integer NOT NULL REFERENCES elog.logs, category_id integer NOT NULL REFERENCES elog.categories,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (log_id, category_id));
CREATE TABLE IF NOT EXISTS elog.filters (
  filter_id                serial PRIMARY KEY,
  filter_name              varchar(255),
  is_active                boolean NOT NULL DEFAULT true,
  sorting_field            varchar(64) NOT NULL DEFAULT 'Creation Date',
  sorting_direction        varchar(8) NOT NULL DEFAULT 'DESC',
  search_string            text,
  date_index               bigint NOT NULL DEFAULT 0,
  date_span                varchar(32) NOT NULL DEFAULT 'None',
  is_search_case_sensitive boolean NOT NULL DEFAULT false,
  is_search_regex          boolean NOT NULL DEFAULT false,
  do_search_entries        boolean NOT NULL DEFAULT true,
  do_search_comments       boolean NOT NULL DEFAULT true,
  do_search_files          boolean NOT NULL DEFAULT true,
  is_important             boolean,
  is_hidden                boolean,
  is_imported              boolean,
  is_saved                 boolean,
  is_memo                  boolean,
  entry_limit              integer NOT NULL DEFAULT 25,
  entry_offset             integer NOT NULL DEFAULT 0,
  minimum_entry_id         integer,
  maximum_entry_id         integer,
  minimum_comment_id       integer,
  maximum_comment_id       integer,
  start_date               timestamp,
  end_date                 timestamp,
  minimum_creation_date    timestamp,
  maximum_creation_date    timestamp,
  minimum_modified_date    timestamp,
  maximum_modified_date    timestamp
);
CREATE TABLE IF NOT EXISTS elog.client_filters (
  filter_id integer PRIMARY KEY REFERENCES elog.filters ON DELETE CASCADE, display_thumbnails boolean, thumbnail_scale double precision,
  thumbnail_quality integer, do_collapse_entries boolean, do_infinite_scroll boolean, is_auto_update boolean,
  do_hide_top boolean, do_hide_left boolean, do_hide_right boolean);
CREATE TABLE IF NOT EXISTS elog.subscription_filters (
  filter_id integer PRIMARY KEY REFERENCES elog.filters ON DELETE CASCADE, do_include_modified boolean, do_sms_notification boolean,
  do_immediate_notification boolean, recheck_interval integer);
CREATE TABLE IF NOT EXISTS elog.users_client_filters (user_id integer NOT NULL, filter_id integer NOT NULL, PRIMARY KEY (user_id, filter_id));
CREATE TABLE IF NOT EXISTS elog.users_subscription_filters (user_id integer NOT NULL, filter_id integer NOT NULL, PRIMARY KEY (user_id, filter_id));
CREATE TABLE IF NOT EXISTS elog.filters_entries (filter_id integer NOT NULL, entry_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_comments (filter_id integer NOT NULL, comment_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_files (filter_id integer NOT NULL, file_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_logs (filter_id integer NOT NULL, log_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_categories (filter_id integer NOT NULL, category_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_authors (filter_id integer NOT NULL, user_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_coauthors (filter_id integer NOT NULL, user_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_participants (filter_id integer NOT NULL, user_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_users (filter_id integer NOT NULL, user_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_savers (filter_id integer NOT NULL, user_id integer NOT NULL, logic varchar(8) NOT NULL);
CREATE TABLE IF NOT EXISTS elog.filters_subjects (filter_id integer NOT NULL, subject varchar(1024) NOT NULL, logic varchar(8) NOT NULL);
GRANT ALL ON ALL TABLES IN SCHEMA elog TO elog;
GRANT ALL ON ALL SEQUENCES IN SCHEMA elog TO elog;

INSERT INTO elog.logs (log_id, log_name, description, modified_date) VALUES
  (1, 'Main Control Room', 'Operations log', '2026-01-05 08:00:00'),
  (2, 'Cryogenics', 'Cryo log', '2026-01-06 09:30:00')
ON CONFLICT DO NOTHING;
INSERT INTO elog.users (user_id, user_name, last_name, first_name, middle_initial, email_address, admin_level, affiliation, modified_date) VALUES
  (1, 'jdev', 'Developer', 'Jane', 'Q', 'jdev@localhost', 2, 'AD', '2026-01-05 08:00:00'),
  (2, 'kdev', 'Developer', 'Ken', NULL, 'kdev@localhost', 0, 'AD', '2026-01-05 08:00:00')
ON CONFLICT DO NOTHING;
INSERT INTO elog.entries (entry_id, creation_date, modified_date, subject, text, is_important) VALUES
  (1, '2026-01-07 08:15:00', '2026-01-07 08:15:00', 'Shift change', 'Owl shift handed over; beam to the Booster.', false),
  (2, '2026-01-07 10:40:00', '2026-01-07 10:40:00', 'Compressor trip', 'Compressor 2 tripped; restarted at 10:35.', true),
  (3, '2026-01-08 14:05:00', '2026-01-08 14:05:00', 'Shift change', 'Day shift: studies on the Linac.', false)
ON CONFLICT DO NOTHING;
INSERT INTO elog.comments (comment_id, entry_id, creation_date, modified_date, text) VALUES
  (1, 2, '2026-01-07 11:00:00', '2026-01-07 11:00:00', 'Oil level checked.')
ON CONFLICT DO NOTHING;
INSERT INTO elog.files (file_id, file, file_name, mime_type, size, modified_date) VALUES
  (1, convert_to('compressor 2 log', 'UTF8'), 'compressor2.txt', 'text/plain', 16, '2026-01-07 10:40:00')
ON CONFLICT DO NOTHING;
INSERT INTO elog.entries_logs (entry_id, log_id) VALUES (1, 1), (2, 2), (2, 1), (3, 1) ON CONFLICT DO NOTHING;
INSERT INTO elog.entries_categories (entry_id, category_id)
  SELECT e, category_id FROM elog.categories, (VALUES (1, 'Operations'), (2, 'Cryo'), (3, 'Operations')) AS v(e, c)
  WHERE category_name = c ON CONFLICT DO NOTHING;
INSERT INTO elog.entries_users (entry_id, user_id, is_author) VALUES (1, 1, true), (2, 2, true), (3, 1, true) ON CONFLICT DO NOTHING;
INSERT INTO elog.entries_files (entry_id, file_id, caption, ordering) VALUES (2, 1, 'Compressor log', 0) ON CONFLICT DO NOTHING;
INSERT INTO elog.comments_users (comment_id, user_id, is_author) VALUES (1, 1, true) ON CONFLICT DO NOTHING;
INSERT INTO elog.logs_users (log_id, user_id) VALUES (1, 1), (2, 1), (2, 2) ON CONFLICT DO NOTHING;
INSERT INTO elog.logs_categories (log_id, category_id)
  SELECT l, category_id FROM elog.categories, (VALUES (1, 'Operations'), (2, 'Cryo')) AS v(l, c)
  WHERE category_name = c ON CONFLICT DO NOTHING;
SELECT setval('elog.logs_log_id_seq', (SELECT max(log_id) FROM elog.logs));
SELECT setval('elog.users_user_id_seq', (SELECT max(user_id) FROM elog.users));
SELECT setval('elog.entries_entry_id_seq', (SELECT max(entry_id) FROM elog.entries));
SELECT setval('elog.comments_comment_id_seq', (SELECT max(comment_id) FROM elog.comments));
SELECT setval('elog.files_file_id_seq', (SELECT max(file_id) FROM elog.files));

-- EnclosureStatus (web application /EnclosureStatus): DbServer "adbs", account ENCSTAT; EnclosureStatusDB reads and
-- inserts through the views esdata.v_enclosure_status_*.
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'encstat') THEN CREATE ROLE encstat LOGIN; END IF;
END $$;

CREATE SCHEMA IF NOT EXISTS esdata;
GRANT USAGE ON SCHEMA esdata TO encstat;

CREATE TABLE IF NOT EXISTS esdata.enclosure_status_enclosures (
  enclosure_id   integer PRIMARY KEY,
  enclosure_name varchar(64) NOT NULL,
  is_active      boolean NOT NULL DEFAULT true,
  modified_date  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS esdata.enclosure_status_statuses (
  status_id     integer PRIMARY KEY,
  status_name   varchar(64) NOT NULL,
  is_active     boolean NOT NULL DEFAULT true,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS esdata.enclosure_status_entries (
  entry_id      serial PRIMARY KEY,
  enclosure_id  integer NOT NULL REFERENCES esdata.enclosure_status_enclosures,
  status_id     integer NOT NULL REFERENCES esdata.enclosure_status_statuses,
  modified_date timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE OR REPLACE VIEW esdata.v_enclosure_status_enclosures AS SELECT * FROM esdata.enclosure_status_enclosures;
CREATE OR REPLACE VIEW esdata.v_enclosure_status_statuses AS SELECT * FROM esdata.enclosure_status_statuses;
CREATE OR REPLACE VIEW esdata.v_enclosure_status_entries AS SELECT * FROM esdata.enclosure_status_entries;
GRANT SELECT ON ALL TABLES IN SCHEMA esdata TO encstat;
GRANT INSERT ON esdata.v_enclosure_status_entries, esdata.enclosure_status_entries TO encstat;
GRANT USAGE ON ALL SEQUENCES IN SCHEMA esdata TO encstat;

INSERT INTO esdata.enclosure_status_enclosures (enclosure_id, enclosure_name, modified_date) VALUES
  (1, 'Linac', '2026-01-05 08:00:00'), (2, 'Booster', '2026-01-05 08:00:00')
ON CONFLICT DO NOTHING;
INSERT INTO esdata.enclosure_status_statuses (status_id, status_name, modified_date) VALUES
  (1, 'Secured', '2026-01-05 08:00:00'), (2, 'Controlled Access', '2026-01-05 08:00:00'), (3, 'Supervised Access', '2026-01-05 08:00:00')
ON CONFLICT DO NOTHING;
INSERT INTO esdata.enclosure_status_entries (entry_id, enclosure_id, status_id, modified_date) VALUES
  (1, 1, 2, '2026-01-05 09:00:00'), (2, 1, 1, '2026-01-05 17:00:00'), (3, 2, 3, '2026-01-06 10:00:00')
ON CONFLICT DO NOTHING;
SELECT setval('esdata.enclosure_status_entries_entry_id_seq', GREATEST(3, (SELECT MAX(entry_id) FROM esdata.enclosure_status_entries)));

-- codewatch2 (web application /codewatch2): DbServer "adbs", account cwatch; the site parameters and, as isLive is
-- false, the *_test tables of the developers' coordinator, wish and stop lists and of the message of the day; the
-- developers are the console users with the role developer.
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'cwatch') THEN CREATE ROLE cwatch LOGIN; END IF;
END $$;

GRANT USAGE ON SCHEMA postgres TO cwatch;
CREATE SCHEMA IF NOT EXISTS accdb;
CREATE SCHEMA IF NOT EXISTS jdoe;
GRANT USAGE ON SCHEMA accdb, jdoe TO cwatch;

CREATE TABLE IF NOT EXISTS postgres.codewatch2_params (
  host  varchar(255),
  name  varchar(64) NOT NULL,
  value varchar(255)
);
CREATE TABLE IF NOT EXISTS postgres.codewatch2_build_type (
  type      varchar(16) PRIMARY KEY,
  type_name varchar(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS postgres.codewatch2_coord_test (name varchar(32) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS postgres.codewatch2_stop_test (name varchar(32) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS postgres.codewatch2_wish_test (
  name varchar(32) PRIMARY KEY,
  type varchar(16),
  alt  boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS postgres.codewatch2_motd_test (
  motd          text,
  modified_date timestamp NOT NULL
);
-- The test build history (BuildHistoryFactory: the columns AbstractBuildHistory reads); main.jsp links each build's
-- log and listings under <work>/PR-<id>.tar(.gz).
CREATE TABLE IF NOT EXISTS postgres.codewatch2_build_view_test (
  id     integer PRIMARY KEY,
  start  timestamp,
  finish timestamp,
  type   varchar(16),
  result varchar(64)
);
CREATE TABLE IF NOT EXISTS accdb.console_user (
  console_user_id integer PRIMARY KEY,
  name            varchar(32) NOT NULL,
  email           varchar(255),
  full_name       varchar(255),
  inactive        boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS jdoe.users (
  user_id         integer PRIMARY KEY,
  console_user_id integer NOT NULL,
  kerberos_principal varchar(255)
);
CREATE TABLE IF NOT EXISTS jdoe.roles (
  role_id integer PRIMARY KEY,
  name    varchar(32) NOT NULL
);
CREATE TABLE IF NOT EXISTS jdoe.user_to_roles (
  user_id integer NOT NULL,
  role_id integer NOT NULL,
  PRIMARY KEY (user_id, role_id)
);
GRANT SELECT ON ALL TABLES IN SCHEMA accdb, jdoe TO cwatch;
GRANT SELECT ON postgres.codewatch2_params, postgres.codewatch2_build_type, postgres.codewatch2_build_view_test TO cwatch;
GRANT SELECT, INSERT, UPDATE, DELETE ON postgres.codewatch2_coord_test, postgres.codewatch2_stop_test,
  postgres.codewatch2_wish_test, postgres.codewatch2_motd_test TO cwatch;

INSERT INTO postgres.codewatch2_params (host, name, value)
SELECT NULL, v.name, v.value FROM (VALUES
  ('isLive', 'false'), ('home', '/tmp/webapps/codewatch2'), ('work', '/tmp/webapps/codewatch2/work'),
  ('deploy', '/tmp/webapps/codewatch2/deploy'), ('alphaTag', 'alpha'), ('deleteTag', 'deleted'),
  ('defaultHistSize', '10'), ('updateRate', '60'), ('logUpdateRate', '10')) AS v(name, value)
WHERE NOT EXISTS (SELECT 1 FROM postgres.codewatch2_params);
INSERT INTO postgres.codewatch2_build_type (type, type_name) VALUES ('R', 'Release'), ('A', 'Alpha') ON CONFLICT DO NOTHING;
INSERT INTO postgres.codewatch2_build_view_test (id, start, finish, type, result) VALUES
  (1, '2026-01-07 02:00:00', '2026-01-07 02:41:00', 'R', 'OK'),
  (2, '2026-01-08 02:00:00', '2026-01-08 02:12:00', 'A', 'FAILED')
ON CONFLICT DO NOTHING;
INSERT INTO accdb.console_user (console_user_id, name, email, full_name) VALUES
  (1, 'JDEV', 'jdev@localhost', 'Jane Developer'), (2, 'KDEV', 'kdev@localhost', 'Ken Developer')
ON CONFLICT DO NOTHING;
INSERT INTO jdoe.users (user_id, console_user_id, kerberos_principal) VALUES (1, 1, 'jdev'), (2, 2, 'kdev') ON CONFLICT DO NOTHING;
INSERT INTO jdoe.roles (role_id, name) VALUES (1, 'developer') ON CONFLICT DO NOTHING;
INSERT INTO jdoe.user_to_roles (user_id, role_id) VALUES (1, 1), (2, 1) ON CONFLICT DO NOTHING;
-- UserNameFilter maps the signed-in user to its console user through zyuan.users: the same rows.
CREATE SCHEMA IF NOT EXISTS zyuan;
GRANT USAGE ON SCHEMA zyuan TO cwatch;
CREATE OR REPLACE VIEW zyuan.users AS SELECT * FROM jdoe.users;
GRANT SELECT ON zyuan.users TO cwatch;

-- autotunedb.BeamServlet: the autotune log's purge settings, purge runs and log headers (schema autotu, role autotu);
-- its SQL calls ISNULL(value, default) (the Sybase form): a plain function standing for coalesce.
CREATE OR REPLACE FUNCTION public.isnull(anyelement, anyelement) RETURNS anyelement
LANGUAGE sql IMMUTABLE AS 'SELECT coalesce($1, $2)';

CREATE SCHEMA IF NOT EXISTS autotu;
GRANT USAGE ON SCHEMA autotu TO autotu;

-- One row a beam: prune_days, the days its log records of state_id are kept; purge_days, those of the other states.
CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_purge_info (
  beam_id    integer NOT NULL,
  state_id   integer NOT NULL,
  prune_days integer,
  purge_days integer NOT NULL,
  PRIMARY KEY (beam_id, state_id)
);

CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_purge_busy (
  started timestamp NOT NULL,
  pid     integer NOT NULL,
  host    varchar(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_purge_rec (
  purgetime timestamp PRIMARY KEY,
  num       integer NOT NULL,
  duration  integer NOT NULL
);

-- crtime_utc (and crtime, the same) is the UTC time as text, yyyyMMddTHHmmss.SSSZ (AutotuneDbServlet.dateToUtc).
CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_header2 (
  beam_id    integer NOT NULL,
  crtime_utc varchar(20) NOT NULL,
  file_id    integer NOT NULL,
  state_id   integer NOT NULL,
  PRIMARY KEY (beam_id, crtime_utc)
);

GRANT SELECT ON ALL TABLES IN SCHEMA autotu TO autotu;

INSERT INTO autotu.v_autotune2_5log_purge_info (beam_id, state_id, prune_days, purge_days) VALUES
  (1, 3, 30, 7)
ON CONFLICT DO NOTHING;
INSERT INTO autotu.v_autotune2_5log_purge_rec (purgetime, num, duration) VALUES
  ('2026-01-05 03:00:00', 120, 4), ('2026-01-06 03:00:00', 80, 3)
ON CONFLICT DO NOTHING;
DO $$ BEGIN
  IF (SELECT data_type FROM information_schema.columns WHERE table_schema = 'autotu'
      AND table_name = 'v_autotune2_5log_header2' AND column_name = 'crtime_utc') <> 'character varying' THEN
    ALTER TABLE autotu.v_autotune2_5log_header2 ALTER COLUMN crtime_utc TYPE varchar(20)
      USING to_char(crtime_utc, 'YYYYMMDD"T"HH24MISS".000Z"');
  END IF;
END $$;
INSERT INTO autotu.v_autotune2_5log_header2 (beam_id, crtime_utc, file_id, state_id) VALUES
  (1, '20260105T081000.000Z', 1, 3), (1, '20260106T094000.000Z', 2, 0)
ON CONFLICT DO NOTHING;

-- autotunedb.SetLogServlet: the settings log of a device (kroe.v_SETSDB) with the device, property and console user
-- of each setting (schemas accdb, kroe; role autotu).
CREATE SCHEMA IF NOT EXISTS kroe;
GRANT USAGE ON SCHEMA accdb, kroe TO autotu;

CREATE TABLE IF NOT EXISTS accdb.device (
  di   integer PRIMARY KEY,
  name varchar(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS accdb.property_descr (
  pi             integer PRIMARY KEY,
  reference_name varchar(32) NOT NULL
);

CREATE TABLE IF NOT EXISTS accdb.property (
  di       integer NOT NULL,
  pi       integer NOT NULL,
  def_size integer NOT NULL,
  PRIMARY KEY (di, pi)
);

CREATE TABLE IF NOT EXISTS kroe.application (
  app_id    integer PRIMARY KEY,
  app_title varchar(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS kroe.v_setsdb (
  time_stamp              timestamp NOT NULL,
  di                      integer NOT NULL,
  pi                      integer NOT NULL,
  data_length             integer,
  data_offset             integer,
  data                    integer,
  console                 varchar(32),
  index_page              varchar(16),
  application_id          integer,
  engine_node             varchar(32),
  desktop_name            varchar(32),
  console_user_id         integer,
  user_local_account_name varchar(32),
  task                    varchar(32),
  status                  integer
);

ALTER TABLE accdb.console_user ADD COLUMN IF NOT EXISTS phone_ext varchar(16);
GRANT SELECT ON accdb.device, accdb.property_descr, accdb.property, accdb.console_user, kroe.application, kroe.v_setsdb TO autotu;

-- P:TRIM1 is di 1101 (1001 is B:HS01 of the jpp and pp pages); a database loaded before has it at 1001.
UPDATE accdb.device SET di = 1101 WHERE di = 1001 AND name = 'P:TRIM1';
UPDATE accdb.property SET di = 1101 WHERE di = 1001 AND pi = 13 AND def_size = 2;
UPDATE kroe.v_setsdb SET di = 1101 WHERE di = 1001;
INSERT INTO accdb.device (di, name) VALUES (1001, 'B:HS01'), (1101, 'P:TRIM1') ON CONFLICT DO NOTHING;
INSERT INTO accdb.property_descr (pi, reference_name) VALUES (13, 'SETTING') ON CONFLICT DO NOTHING;
INSERT INTO accdb.property (di, pi, def_size) VALUES (1101, 13, 2) ON CONFLICT DO NOTHING;
UPDATE accdb.console_user SET phone_ext = '4242' WHERE console_user_id = 1 AND phone_ext IS NULL;
INSERT INTO kroe.application (app_id, app_title) VALUES (1, 'Autotune') ON CONFLICT DO NOTHING;
INSERT INTO kroe.v_setsdb (time_stamp, di, pi, data_length, data_offset, data, console, index_page, application_id,
    engine_node, desktop_name, console_user_id, user_local_account_name, task, status)
  SELECT '2026-01-05 08:12:00', 1101, 13, 2, 0, 512, 'CNS1', 'P1', 1, 'localhost', 'desk1', 1, 'operator', 'AUTOTU', 0
  WHERE NOT EXISTS (SELECT 1 FROM kroe.v_setsdb);

-- autotunedb.ControlFileServlet, LogFileServlet, LogIndexServlet, CurrentUsersServlet: a control file's trims, auxiliary
-- devices, BPMs with their intensity devices and response matrix (by beam and file); the logged readings of a log
-- header (device_id 100 + bpm, 200 + intensity, 300 + trim reading, 400 + trim setting, 500 + aux); the users logged
-- in to a beam's autotune.
ALTER TABLE postgres.autotune2_file ADD COLUMN IF NOT EXISTS cut double precision NOT NULL DEFAULT 0;
ALTER TABLE postgres.autotune2_deleted ADD COLUMN IF NOT EXISTS beam_id integer;
ALTER TABLE postgres.autotune2_caution ADD COLUMN IF NOT EXISTS beam_id integer;
UPDATE postgres.autotune2_caution c SET beam_id = f.beam_id FROM postgres.autotune2_file f WHERE f.file_id = c.file_id AND c.beam_id IS NULL;
ALTER TABLE autotu.v_autotune2_5log_header2 ADD COLUMN IF NOT EXISTS crtime varchar(20);
UPDATE autotu.v_autotune2_5log_header2 SET crtime = crtime_utc WHERE crtime IS NULL;

CREATE TABLE IF NOT EXISTS postgres.autotune2_trim (
  beam_id integer NOT NULL, file_id integer NOT NULL, trim_id integer NOT NULL, trim_name varchar(32) NOT NULL,
  property integer NOT NULL, length integer NOT NULL, "offset" integer NOT NULL, "limit" double precision,
  orientation varchar(1), PRIMARY KEY (beam_id, file_id, trim_id)
);
CREATE TABLE IF NOT EXISTS postgres.autotune2_aux (
  beam_id integer NOT NULL, file_id integer NOT NULL, aux_id integer NOT NULL, aux_name varchar(32) NOT NULL,
  property integer NOT NULL, length integer NOT NULL, "offset" integer NOT NULL, lowerlimit double precision,
  upperlimit double precision, PRIMARY KEY (beam_id, file_id, aux_id)
);
CREATE TABLE IF NOT EXISTS postgres.autotune2_bpm (
  beam_id integer NOT NULL, file_id integer NOT NULL, bpm_id integer NOT NULL, bpm_name varchar(32) NOT NULL,
  property integer NOT NULL, length integer NOT NULL, "offset" integer NOT NULL, nominal double precision,
  tolerance double precision, "limit" double precision, converge double precision, orientation varchar(1),
  PRIMARY KEY (beam_id, file_id, bpm_id)
);
CREATE TABLE IF NOT EXISTS postgres.autotune2_intensity (
  beam_id integer NOT NULL, file_id integer NOT NULL, bpm_id integer NOT NULL, bpm_iname varchar(32) NOT NULL,
  iproperty integer NOT NULL, ilength integer NOT NULL, ioffset integer NOT NULL, ilimit double precision,
  PRIMARY KEY (beam_id, file_id, bpm_id)
);
CREATE TABLE IF NOT EXISTS postgres.autotune2_matrix (
  beam_id integer NOT NULL, file_id integer NOT NULL, bpm_id integer NOT NULL, trim_id integer NOT NULL,
  mm_amp double precision NOT NULL, PRIMARY KEY (beam_id, file_id, bpm_id, trim_id)
);
CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_data2 (
  beam_id integer NOT NULL, crtime_utc varchar(20) NOT NULL, device_id integer NOT NULL, value varchar(32),
  PRIMARY KEY (beam_id, crtime_utc, device_id)
);
CREATE TABLE IF NOT EXISTS postgres.autotune2_login (
  beam_id integer NOT NULL, user_name varchar(32) NOT NULL, location varchar(32), admin boolean NOT NULL DEFAULT false,
  crtime timestamp NOT NULL DEFAULT now()
);
CREATE OR REPLACE FUNCTION postgres.autotune2_getlogin2_new(beam varchar)
RETURNS TABLE (user_name varchar, location varchar, admin boolean, crtime timestamp, full_name varchar, phone_ext varchar)
LANGUAGE sql STABLE AS $$
  SELECT l.user_name, l.location, l.admin, l.crtime, u.full_name, u.phone_ext
  FROM postgres.autotune2_login l
       JOIN postgres.autotune2_beam b ON b.beam_id = l.beam_id
       LEFT JOIN accdb.console_user u ON u.name = l.user_name
  WHERE b.beam_name = beam
  ORDER BY l.crtime
$$;
GRANT SELECT ON postgres.autotune2_trim, postgres.autotune2_aux, postgres.autotune2_bpm, postgres.autotune2_intensity,
  postgres.autotune2_matrix, postgres.autotune2_login, autotu.v_autotune2_5log_data2 TO autotu;
GRANT EXECUTE ON FUNCTION postgres.autotune2_getlogin2_new(varchar) TO autotu;

INSERT INTO postgres.autotune2_trim VALUES (1, 1, 1, 'P:TRIM1', 13, 2, 0, 5.0, 'H') ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_aux VALUES (1, 1, 1, 'P:AUX1', 12, 2, 0, -1.0, 1.0) ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_bpm VALUES (1, 1, 1, 'P:BPM1', 12, 2, 0, 0.0, 0.5, 2.0, 0.1, 'H') ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_intensity VALUES (1, 1, 1, 'P:BPMI1', 12, 2, 0, 1.0) ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_matrix VALUES (1, 1, 1, 1, 0.25) ON CONFLICT DO NOTHING;
INSERT INTO autotu.v_autotune2_5log_data2 VALUES
  (1, '20260105T081000.000Z', 101, '0.12'), (1, '20260105T081000.000Z', 201, '3.5'), (1, '20260105T081000.000Z', 301, '1.5'),
  (1, '20260105T081000.000Z', 401, '1.6'), (1, '20260105T081000.000Z', 501, '0.2')
ON CONFLICT DO NOTHING;
INSERT INTO postgres.autotune2_login (beam_id, user_name, location, admin, crtime)
  SELECT 1, 'operator', 'CNS1', true, '2026-01-06 10:00:00' WHERE NOT EXISTS (SELECT 1 FROM postgres.autotune2_login);

-- autotune (/autotune) SCLDb.getIndex / getActiveFile: the control file index and the active file of a beam by its id.
CREATE OR REPLACE FUNCTION postgres.autotune2_getindex_new(beam integer)
RETURNS TABLE (file_id integer, filename varchar, crtime timestamp, user_name varchar, dataevent varchar,
               deleted boolean, averager_name varchar, cut double precision, active boolean, autogen boolean,
               parent_file_id integer, caution varchar)
LANGUAGE sql STABLE AS $$
  SELECT i.file_id, i.filename, i.crtime, i.user_name, coalesce(i.dataevent, ''), i.deleted, i.averager_name, i.cut,
         i.active, i.autogen, i.parent_file_id, coalesce(i.caution, '')
  FROM postgres.autotune2_beam b, postgres.autotune2_getindex_new(b.beam_name) i
  WHERE b.beam_id = beam
$$;

CREATE OR REPLACE FUNCTION postgres.autotune2_getactive_new(beam integer)
RETURNS TABLE (active_file integer)
LANGUAGE sql STABLE AS $$
  SELECT b.active_file FROM postgres.autotune2_beam b WHERE b.beam_id = beam
$$;

GRANT EXECUTE ON FUNCTION postgres.autotune2_getindex_new(integer), postgres.autotune2_getactive_new(integer) TO autotu;

-- appix2.AppDescServlet (an application's description and the permission mask of its writers; an unknown one is
-- recorded in af_alien) and ScfStatusBridge (the SCF servers it asks for their status; none here), role guest.
CREATE SCHEMA IF NOT EXISTS appadmin;
CREATE SCHEMA IF NOT EXISTS appowner;
GRANT USAGE ON SCHEMA appadmin, appowner TO guest;

CREATE TABLE IF NOT EXISTS appadmin.af_usr2list0 (
  id   integer PRIMARY KEY,
  name varchar(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS appadmin.af_app (
  id          integer PRIMARY KEY,
  name        varchar(64) NOT NULL,
  description varchar(255),
  help_url    varchar(255),
  void        char(1) NOT NULL DEFAULT '0',
  zpage_id    integer,
  iddb_usr_id integer NOT NULL
);

CREATE TABLE IF NOT EXISTS appadmin.af_appref (
  id         integer PRIMARY KEY,
  reftype_id integer NOT NULL,
  app_id     integer NOT NULL,
  reference  varchar(255) NOT NULL,
  void       char(1) NOT NULL DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS appadmin.af_cls2 (
  id       integer PRIMARY KEY,
  vms_mask integer
);

CREATE TABLE IF NOT EXISTS appadmin.af_perm2 (
  appref_id  integer NOT NULL,
  cls2_id    integer NOT NULL,
  iswritable char(1) NOT NULL DEFAULT '0',
  PRIMARY KEY (appref_id, cls2_id)
);

CREATE TABLE IF NOT EXISTS appadmin.af_alien (
  main_class   varchar(255),
  app_type     varchar(16),
  host_address varchar(64)
);

CREATE TABLE IF NOT EXISTS appowner.scf_servers (
  name         varchar(64) PRIMARY KEY,
  manager_port varchar(8) NOT NULL
);

-- appix2.PropsServlet (/appix/service/props): the remote properties of the applications, by class and user.
CREATE TABLE IF NOT EXISTS appowner.af_properties (
  name       varchar(255) NOT NULL,
  app_class  varchar(255),
  user_name  varchar(64),
  value      varchar(1024)
);

GRANT SELECT ON ALL TABLES IN SCHEMA appadmin, appowner TO guest;
GRANT INSERT ON appadmin.af_alien TO guest;
GRANT INSERT, UPDATE, DELETE ON appowner.af_properties TO guest;

INSERT INTO appadmin.af_usr2list0 (id, name) VALUES (1, 'John Doe') ON CONFLICT DO NOTHING;
INSERT INTO appadmin.af_app (id, name, description, help_url, iddb_usr_id) VALUES
  (1, 'Parameter Page', ' The parameter page', ' http://localhost:8080/ParameterPage/', 1)
ON CONFLICT DO NOTHING;
INSERT INTO appadmin.af_appref (id, reftype_id, app_id, reference) VALUES
  (1, 1, 1, 'gov.velvetro.controls.applications.parameterpage.ParameterPage')
ON CONFLICT DO NOTHING;
INSERT INTO appadmin.af_cls2 (id, vms_mask) VALUES (1, 5), (2, 16) ON CONFLICT DO NOTHING;
INSERT INTO appadmin.af_perm2 (appref_id, cls2_id, iswritable) VALUES (1, 1, '1'), (1, 2, '1') ON CONFLICT DO NOTHING;

-- appix2.HeartbeatServlet, LockServlet, LoggingServlet (/appix/service/heartbeat, lock, log: framework HeartbeatSupport,
-- the application log handler): the running sessions of the applications (af_app_started gives the new session's id),
-- the operation locks of the sessions (af_set_lock answers Ok, Already or who holds the lock; af_release_lock Ok) and
-- the log records of the applications by level code. Role guest.
CREATE TABLE IF NOT EXISTS appadmin.af_heartbeat (
  id serial PRIMARY KEY, appref_id integer, version varchar(64), user_name varchar(64), host_address varchar(64),
  start_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP(3), check_time timestamp, end_time timestamp
);
CREATE TABLE IF NOT EXISTS appadmin.af_lock (name varchar(255) PRIMARY KEY, session_id integer NOT NULL);
CREATE OR REPLACE FUNCTION appadmin.af_app_started(appref varchar, ver varchar, usr varchar, host varchar)
RETURNS integer LANGUAGE sql AS $$
  INSERT INTO appadmin.af_heartbeat (appref_id, version, user_name, host_address)
  VALUES (appref::integer, ver, usr, host) RETURNING id
$$;
CREATE OR REPLACE FUNCTION appadmin.af_set_lock(sid varchar, lname varchar) RETURNS varchar LANGUAGE plpgsql AS $$
DECLARE holder integer;
BEGIN
  DELETE FROM appadmin.af_lock l USING appadmin.af_heartbeat h WHERE h.id = l.session_id AND h.end_time IS NOT NULL;
  SELECT session_id INTO holder FROM appadmin.af_lock WHERE name = lname;
  IF holder IS NULL THEN
    INSERT INTO appadmin.af_lock (name, session_id) VALUES (lname, sid::integer);
    RETURN 'Ok';
  ELSIF holder = sid::integer THEN
    RETURN 'Already';
  END IF;
  RETURN (SELECT 'Locked by ' || coalesce(user_name, '?') || ' on ' || coalesce(host_address, '?')
          FROM appadmin.af_heartbeat WHERE id = holder);
END $$;
CREATE OR REPLACE FUNCTION appadmin.af_release_lock(sid varchar, lname varchar) RETURNS varchar LANGUAGE sql AS $$
  DELETE FROM appadmin.af_lock WHERE name = lname AND session_id = sid::integer;
  SELECT 'Ok'::varchar
$$;
CREATE TABLE IF NOT EXISTS appowner.af_loglev (id integer PRIMARY KEY, code varchar(16) NOT NULL);
CREATE TABLE IF NOT EXISTS appowner.af_log (
  rec_date timestamp, sequence bigint, logger varchar(255), level_id integer, class varchar(255), method varchar(255),
  thread integer, message varchar(255), appref_id integer, user_name varchar(64), host_address varchar(64)
);
GRANT SELECT, INSERT, UPDATE, DELETE ON appadmin.af_heartbeat, appadmin.af_lock TO guest;
GRANT USAGE ON SEQUENCE appadmin.af_heartbeat_id_seq TO guest;
GRANT SELECT ON appowner.af_loglev TO guest;
GRANT INSERT ON appowner.af_log TO guest;
INSERT INTO appowner.af_loglev (id, code) VALUES (1, 'SEVERE'), (2, 'WARNING'), (3, 'INFO'), (4, 'CONFIG'), (5, 'FINE'),
  (6, 'FINER'), (7, 'FINEST') ON CONFLICT DO NOTHING;

-- appix2.StartServlet (/appix2/StartServlet/<program id>[-<node id>][.jnlp]): the catalog's applications and program
-- references (schema appdata: the appadmin tables; reftype 0 command line, 1/3/6 URL, 2 Java Web Start, 4 synoptic),
-- the catalog nodes that start a program with their arguments, the libraries of each program and the start settings
-- ($APPIX-CONFIG$) and Java properties ($JDK-PROPERTY$) of the catalog. Its SQL orders by datalength(name) (Sybase).
-- Program 2 starts the parameter page from a command line. Role guest.
CREATE OR REPLACE FUNCTION public.datalength(text) RETURNS integer LANGUAGE sql IMMUTABLE AS 'SELECT octet_length($1)';
CREATE SCHEMA IF NOT EXISTS appdata;
GRANT USAGE ON SCHEMA appdata TO guest;
CREATE OR REPLACE VIEW appdata.af_app AS
  SELECT id, name, description, help_url, void, zpage_id::varchar AS zpage_id, iddb_usr_id FROM appadmin.af_app;
CREATE OR REPLACE VIEW appdata.af_appref AS SELECT * FROM appadmin.af_appref;
CREATE TABLE IF NOT EXISTS appdata.af_nodes (id integer PRIMARY KEY, app_id integer NOT NULL, params varchar(255));
CREATE TABLE IF NOT EXISTS appdata.af_properties (name varchar(255) NOT NULL, app_class varchar(255),
  user_name varchar(64), value varchar(1024));
CREATE TABLE IF NOT EXISTS appdata.af_lib (id integer PRIMARY KEY, reference varchar(255) NOT NULL);
CREATE TABLE IF NOT EXISTS appdata.af_libapp (appref_id integer NOT NULL, lib_id integer NOT NULL, ord integer NOT NULL);
GRANT SELECT ON ALL TABLES IN SCHEMA appdata TO guest;
INSERT INTO appadmin.af_appref (id, reftype_id, app_id, reference) VALUES
  (2, 0, 1, 'gov.velvetro.controls.applications.parameterpage.ParameterPage') ON CONFLICT DO NOTHING;
INSERT INTO appdata.af_nodes (id, app_id, params) VALUES (1, 1, NULL) ON CONFLICT DO NOTHING;
INSERT INTO appdata.af_lib (id, reference) VALUES (1, 'jars/controls.jar') ON CONFLICT DO NOTHING;
INSERT INTO appdata.af_libapp SELECT 2, 1, 1 WHERE NOT EXISTS (SELECT 1 FROM appdata.af_libapp);
INSERT INTO appdata.af_properties (name, app_class, user_name, value)
  SELECT * FROM (VALUES ('jws.codebase', '$APPIX-CONFIG$', NULL, 'http://localhost:8080/appix2'),
                        ('jws.jdk.version', '$APPIX-CONFIG$', NULL, '1.8+'),
                        ('jws.jdk.url', '$APPIX-CONFIG$', NULL, 'http://java.sun.com/products/autodl/j2se'),
                        ('console.codebase', '$APPIX-CONFIG$', NULL, '/usr/local/controls'),
                        ('appix_server', '$JDK-PROPERTY$', NULL, 'http://localhost:8080/appix')) AS p
  WHERE NOT EXISTS (SELECT 1 FROM appdata.af_properties);

-- appix2.CatalogProvider (TreeBuilder, schema jsmith): the catalog tree, its directories (catalog nodes without an
-- application) and the programs of its application nodes with the start command mask (appix.start.mask); the search
-- (a part of the application name) and the history (the "*<program>/<node>*" list of the APPIX_HISTORY cookie) list
-- the matching programs; no program is advertised (ad). Role guest.
ALTER TABLE appdata.af_nodes ALTER COLUMN app_id DROP NOT NULL;
ALTER TABLE appdata.af_nodes ADD COLUMN IF NOT EXISTS parent_id integer;
ALTER TABLE appdata.af_nodes ADD COLUMN IF NOT EXISTS name varchar(64);
ALTER TABLE appdata.af_nodes ADD COLUMN IF NOT EXISTS icon varchar(255) NOT NULL DEFAULT 'images/app.gif';
INSERT INTO appdata.af_nodes (id, app_id, parent_id, name) VALUES (10, NULL, NULL, 'Parameter pages') ON CONFLICT DO NOTHING;
UPDATE appdata.af_nodes SET parent_id = 10 WHERE id = 1 AND parent_id IS NULL;
INSERT INTO appdata.af_properties (name, app_class, user_name, value)
  SELECT 'appix.start.mask', '$APPIX-CONFIG$', NULL, 'StartServlet/{prg_id}-{node_id}'
  WHERE NOT EXISTS (SELECT 1 FROM appdata.af_properties WHERE name = 'appix.start.mask');
CREATE SCHEMA IF NOT EXISTS jsmith;
GRANT USAGE ON SCHEMA jsmith TO guest;
CREATE OR REPLACE VIEW jsmith.af_properties AS SELECT * FROM appdata.af_properties;
CREATE OR REPLACE FUNCTION jsmith.af_apptree(usr varchar, tree varchar, search varchar, history varchar, ad varchar)
RETURNS TABLE (node_id integer, parent_id integer, app_id integer, prg_id integer, name varchar, help varchar,
               description varchar, owner_id integer, owner_name varchar, code integer, icon varchar, new_window varchar,
               writable varchar, local varchar)
LANGUAGE sql STABLE AS $$
  SELECT n.id, n.parent_id, a.id, r.id, coalesce(ltrim(a.name), n.name), ltrim(a.help_url), ltrim(a.description),
         u.id, u.name, r.reftype_id, n.icon, '0', '1', CASE WHEN r.reftype_id IN (1, 3, 6) THEN '1' ELSE '0' END
  FROM appdata.af_nodes n
       LEFT JOIN appadmin.af_app a ON a.id = n.app_id AND a.void = '0'
       LEFT JOIN appadmin.af_appref r ON r.app_id = a.id AND r.void = '0'
       LEFT JOIN appadmin.af_usr2list0 u ON u.id = a.iddb_usr_id
  WHERE (tree = '1' OR r.id IS NOT NULL)
    AND (search IS NULL OR a.name ILIKE '%' || search || '%')
    AND (history IS NULL OR position('*' || r.id || '/' || n.id || '*' IN history) > 0)
    AND ad IS NULL
  ORDER BY n.parent_id NULLS FIRST, n.id, r.id
$$;
CREATE OR REPLACE FUNCTION jsmith.af_get_dirnames(parent integer) RETURNS TABLE (node_id integer, name varchar)
LANGUAGE sql STABLE AS $$ SELECT id, name FROM appdata.af_nodes WHERE app_id IS NULL $$;
GRANT SELECT ON jsmith.af_properties TO guest;

-- pp.AcnetPageServlet: the parameter pages (header, subpages with their titles, the devices of each row) and the
-- index page titles (schemas ppschema, ixowner; role guest).
CREATE SCHEMA IF NOT EXISTS ppschema;
CREATE SCHEMA IF NOT EXISTS ixowner;
GRANT USAGE ON SCHEMA ppschema, ixowner TO guest;

CREATE TABLE IF NOT EXISTS ppschema.param_page_header (
  index_page  varchar(16) PRIMARY KEY,
  dim2_3_txt0 char(68), dim2_3_txt1 char(68), dim2_3_txt2 char(68), dim2_3_txt3 char(68),
  dim2_3_txt4 char(68), dim2_3_txt5 char(68), dim2_3_txt6 char(68), dim2_3_txt7 char(68),
  ndim1       integer NOT NULL DEFAULT 1,
  ndim2       integer NOT NULL DEFAULT 1,
  ndim3       integer NOT NULL DEFAULT 1,
  use_hstext  integer NOT NULL DEFAULT 0,
  hstext      varchar(80),
  nrows       integer NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ppschema.param_page_subpage (
  index_page varchar(16) NOT NULL REFERENCES ppschema.param_page_header,
  csbpag_id  integer PRIMARY KEY,
  csbpag     integer NOT NULL,
  sptitl     varchar(68)
);

CREATE TABLE IF NOT EXISTS ppschema.param_page_subdata (
  csbpag_id integer NOT NULL REFERENCES ppschema.param_page_subpage,
  rownum    integer NOT NULL,
  di        integer,
  devtxt    varchar(80),
  offsett   integer,
  sf        double precision,
  PRIMARY KEY (csbpag_id, rownum)
);

CREATE TABLE IF NOT EXISTS ixowner.index_page_entries (
  id         char(1) NOT NULL,
  page_index integer NOT NULL,
  title      varchar(64) NOT NULL,
  PRIMARY KEY (id, page_index)
);

GRANT SELECT ON ALL TABLES IN SCHEMA ppschema, ixowner TO guest;

INSERT INTO ppschema.param_page_header (index_page, dim2_3_txt0, ndim1, ndim2, ndim3, nrows) VALUES
  ('B1', 'Booster', 2, 1, 1, 20), ('L5', 'Linac', 1, 1, 1, 40)
ON CONFLICT DO NOTHING;
INSERT INTO ppschema.param_page_subpage (index_page, csbpag_id, csbpag, sptitl) VALUES
  ('B1', 1, 1, ' Booster magnets'), ('B1', 2, 2, ' Booster RF'), ('L5', 3, 1, ' Linac')
ON CONFLICT DO NOTHING;
INSERT INTO ppschema.param_page_subdata (csbpag_id, rownum, di, devtxt, offsett, sf) VALUES
  (1, 1, 1001, 'B:HS01  Booster horizontal corrector 1', 0, 1), (1, 2, 1002, 'B:VS01  Booster vertical corrector 1', 0, 1),
  (3, 1, 1003, 'L:TO1IN Linac toroid 1', 0, 1)
ON CONFLICT DO NOTHING;
INSERT INTO ixowner.index_page_entries (id, page_index, title) VALUES
  ('B', 1, ' Booster'), ('L', 5, ' Linac')
ON CONFLICT DO NOTHING;

-- webcal (eCalendarServlet): one calendar table per project (postgres.webcal_<project>: date and entry; webcal_pipII,
-- which its SQL names unquoted, is webcal_pipii), role guest; ?project=allFurlough reads the FU entries of them all;
-- calowner.ad_app_people: the people of each department for the per-person calendars.
GRANT USAGE ON SCHEMA postgres TO guest;
DO $$ DECLARE t text; BEGIN
  FOREACH t IN ARRAY ARRAY['vacation', 'proton_vacation', 'antiproton', 'cryo_vacation', 'booster_vacation',
      'bdms_vacation', 'ap_vacation', 'tevatron', 'rf', 'eb', 'mi', 'recycler', 'operations', 'esh', 'ees',
      'intrumentation', 'headquarters', 'apc', 'a0', 'garden', 'mdb', 'muon', 'srf_proton', 'srf_electron', 'dept_heads',
      'admin_staff', 'engineering', 'pipii', 'cryo_ops', 'tsd', 'sc_linac', 'fast_coord', 'eb_site_access'] LOOP
    EXECUTE format('CREATE TABLE IF NOT EXISTS postgres.%I (whatdate timestamp NOT NULL, what varchar(255) NOT NULL)',
                   'webcal_' || t);
    EXECUTE format('GRANT SELECT, INSERT, DELETE ON postgres.%I TO guest', 'webcal_' || t);
  END LOOP;
END $$;
INSERT INTO postgres.webcal_vacation (whatdate, what)
  SELECT d::timestamp, w FROM (VALUES ('2026-12-21', 'JDEV VA'), ('2026-12-22', 'KDEV FU')) AS s(d, w)
  WHERE NOT EXISTS (SELECT 1 FROM postgres.webcal_vacation);
INSERT INTO postgres.webcal_fast_coord (whatdate, what) SELECT '2026-12-28', 'JDEV FU'
  WHERE NOT EXISTS (SELECT 1 FROM postgres.webcal_fast_coord);

CREATE SCHEMA IF NOT EXISTS calowner;
GRANT USAGE ON SCHEMA calowner TO guest;
CREATE TABLE IF NOT EXISTS calowner.ad_app_people (
  person_id       integer PRIMARY KEY,
  fnal_id         integer NOT NULL,
  lname           varchar(64) NOT NULL,
  fname           varchar(64) NOT NULL,
  organization_id integer NOT NULL,
  deleted         integer NOT NULL DEFAULT 0
);
GRANT SELECT ON calowner.ad_app_people TO guest;
INSERT INTO calowner.ad_app_people (person_id, fnal_id, lname, fname, organization_id) VALUES
  (1, 10001, 'Dev', 'John', 26), (2, 10002, 'Dev', 'Kate', 26)
ON CONFLICT DO NOTHING;

-- BossOSchedule (BOSDBAccess: DbServer "adbs", account BOSSOS, schema kjh): the operators, their absences, coverages,
-- crew chief shifts and comments, the application's users and log, and the accounts that may log in with their
-- privilege level (Sybase datetime = timestamp). One operator and one crew chief of crew A, a log entry.
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'bossos') THEN CREATE ROLE bossos LOGIN; END IF;
END $$;
CREATE SCHEMA IF NOT EXISTS kjh;
GRANT USAGE ON SCHEMA kjh TO bossos;
CREATE TABLE IF NOT EXISTS kjh.bos_users (user_name varchar(25) PRIMARY KEY, last_name varchar(100),
  first_name varchar(100), id_number varchar(10), email_address varchar(100));
CREATE TABLE IF NOT EXISTS kjh.bos_users_privileges (user_name varchar(25) PRIMARY KEY, privilege_level integer NOT NULL);
CREATE TABLE IF NOT EXISTS kjh.boprograms_operators (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  jobTitle varchar(100), crewName varchar(1), emailAddress varchar(100));
CREATE TABLE IF NOT EXISTS kjh.boprograms_users (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  userName varchar(25), passWord varchar(25), permissions varchar(25));
CREATE TABLE IF NOT EXISTS kjh.boprograms_logs (date timestamp, userName varchar(25), machineName varchar(25),
  action varchar(25), description varchar(100));
CREATE TABLE IF NOT EXISTS kjh.boprograms_absences (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  shift varchar(25), absenceType varchar(25), approval varchar(5), date timestamp);
CREATE TABLE IF NOT EXISTS kjh.boprograms_coverages (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  shift varchar(25), date timestamp);
CREATE TABLE IF NOT EXISTS kjh.boprograms_chiefs (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  shift varchar(25), date timestamp, chief varchar(5));
CREATE TABLE IF NOT EXISTS kjh.boprograms_comments (lastName varchar(100), firstName varchar(100), idNumber varchar(10),
  shift varchar(25), date timestamp, comment varchar(100));
GRANT SELECT, INSERT, DELETE ON ALL TABLES IN SCHEMA kjh TO bossos;
INSERT INTO kjh.bos_users_privileges (user_name, privilege_level) VALUES ('jdev', 2) ON CONFLICT DO NOTHING;
INSERT INTO kjh.bos_users (user_name, last_name, first_name, id_number, email_address) VALUES
  ('jdev', 'Dev', 'John', '10001', 'jdev@mail.example') ON CONFLICT DO NOTHING;
INSERT INTO kjh.boprograms_operators
  SELECT * FROM (VALUES ('Dev', 'John', '10001', 'Operator', 'A', 'jdev@mail.example'),
                        ('Dev', 'Kate', '10002', 'Crew Chief', 'A', 'kdev@mail.example')) AS o
  WHERE NOT EXISTS (SELECT 1 FROM kjh.boprograms_operators);
INSERT INTO kjh.boprograms_logs
  SELECT '2026-12-01 08:00:00'::timestamp, 'jdev', 'console1', 'log_in', 'Logged in'
  WHERE NOT EXISTS (SELECT 1 FROM kjh.boprograms_logs);

-- MICharts (MIChartsServlet: its DALE loss charts, applications.DALE.DataBase.DALEDataBase as guest): the DALE machines
-- with their locations, surveys, survey entries and configurations (schema kjh). The two machines the charts name; no
-- survey (the charts are drawn without survey data).
GRANT USAGE ON SCHEMA kjh TO guest;
CREATE TABLE IF NOT EXISTS kjh.dale_machines (machine_id serial PRIMARY KEY, machine_name varchar(64) NOT NULL,
  creation_date timestamp NOT NULL DEFAULT now(), modification_date timestamp NOT NULL DEFAULT now());
CREATE TABLE IF NOT EXISTS kjh.dale_machines_locations (location_id serial PRIMARY KEY, machine_id integer NOT NULL,
  location_name varchar(64) NOT NULL, location_position double precision NOT NULL);
CREATE TABLE IF NOT EXISTS kjh.dale_configurations (configuration_id serial PRIMARY KEY, configuration_name varchar(64),
  creation_date timestamp NOT NULL DEFAULT now(), modification_date timestamp NOT NULL DEFAULT now(),
  wheel_circumference double precision, loss_calibration double precision, notes varchar(1024));
CREATE TABLE IF NOT EXISTS kjh.dale_surveys (survey_id serial PRIMARY KEY, configuration_id integer, machine_id integer,
  start_location_id integer, beam_disabled_date timestamp, is_counter_clockwise boolean, survey_date timestamp,
  notes varchar(1024), creation_date timestamp NOT NULL DEFAULT now(), modification_date timestamp NOT NULL DEFAULT now());
CREATE TABLE IF NOT EXISTS kjh.dale_surveys_entries (entry_id serial PRIMARY KEY, survey_id integer NOT NULL,
  date timestamp, distance_to_machine double precision, distance_to_aisle double precision, wheel_revolution integer,
  wheel_revolutions_per_second double precision, light double precision, temperature double precision,
  humidity double precision, loss_counts integer, loss_counts_high integer, heat_index double precision,
  air_quality double precision, marker varchar(64));
GRANT SELECT ON kjh.dale_machines, kjh.dale_machines_locations, kjh.dale_configurations, kjh.dale_surveys,
  kjh.dale_surveys_entries TO guest;
INSERT INTO kjh.dale_machines (machine_id, machine_name) VALUES (1, 'Main Injector'), (2, 'Main Injector 8 GeV Line')
  ON CONFLICT DO NOTHING;
INSERT INTO kjh.dale_machines_locations (location_id, machine_id, location_name, location_position) VALUES
  (1, 1, 'MI10', 0), (2, 2, '801', 0) ON CONFLICT DO NOTHING;

-- MIData (MIDataServlet): the down time entries of the machines (schema dwuser, role guest) and, as account midata
-- (schema miuser), the Main Injector tune/chromaticity tables (i2_tables_1: table tid 2 tunes, 3 chromaticities, by
-- cycle tclk and ramp rid; F1.. four values a slot) and the Recycler ones (pa4208: table 1 tunes, 11 chromaticities;
-- slot id = table * 1000000 + cycle * 100 + fid). Sample: an MI down time, MI tunes and RR tunes of cycle 0x1a.
CREATE SCHEMA IF NOT EXISTS dwuser;
GRANT USAGE ON SCHEMA dwuser TO guest;
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_entries (entry_id integer PRIMARY KEY, text varchar(1024) NOT NULL,
  start_date timestamp NOT NULL, end_date timestamp NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_machines (machine_id integer PRIMARY KEY, machine_name varchar(32) NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_systems (system_id integer PRIMARY KEY, system_name varchar(64) NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_types (type_id integer PRIMARY KEY, type_name varchar(64) NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_entries_machines (entry_id integer NOT NULL, machine_id integer NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_entries_systems (entry_id integer NOT NULL, system_id integer NOT NULL);
CREATE TABLE IF NOT EXISTS dwuser.acc_dwtime_entries_times_types (entry_id integer NOT NULL, type_id integer NOT NULL);
GRANT SELECT ON ALL TABLES IN SCHEMA dwuser TO guest;
INSERT INTO dwuser.acc_dwtime_machines VALUES (1, 'MAINJECT'), (2, 'RECYCLER') ON CONFLICT DO NOTHING;
INSERT INTO dwuser.acc_dwtime_systems VALUES (1, 'RF') ON CONFLICT DO NOTHING;
INSERT INTO dwuser.acc_dwtime_types VALUES (1, 'Unscheduled') ON CONFLICT DO NOTHING;
INSERT INTO dwuser.acc_dwtime_entries VALUES (1, 'RF station 3 trip', '2026-03-01 10:00:00', '2026-03-01 11:30:00')
  ON CONFLICT DO NOTHING;
INSERT INTO dwuser.acc_dwtime_entries_machines SELECT 1, 1 WHERE NOT EXISTS (SELECT 1 FROM dwuser.acc_dwtime_entries_machines);
INSERT INTO dwuser.acc_dwtime_entries_systems SELECT 1, 1 WHERE NOT EXISTS (SELECT 1 FROM dwuser.acc_dwtime_entries_systems);
INSERT INTO dwuser.acc_dwtime_entries_times_types SELECT 1, 1
  WHERE NOT EXISTS (SELECT 1 FROM dwuser.acc_dwtime_entries_times_types);
-- MICharts' down time charts read the same tables as schema dtowner.
CREATE SCHEMA IF NOT EXISTS dtowner;
GRANT USAGE ON SCHEMA dtowner TO guest;
DO $$ DECLARE t text; BEGIN
  FOREACH t IN ARRAY ARRAY['acc_dwtime_entries', 'acc_dwtime_machines', 'acc_dwtime_systems', 'acc_dwtime_types',
      'acc_dwtime_entries_machines', 'acc_dwtime_entries_systems', 'acc_dwtime_entries_times_types'] LOOP
    EXECUTE format('CREATE OR REPLACE VIEW dtowner.%I AS SELECT * FROM dwuser.%I', t, t);
    EXECUTE format('GRANT SELECT ON dtowner.%I TO guest', t);
  END LOOP;
END $$;

DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'midata') THEN CREATE ROLE midata LOGIN; END IF;
END $$;
CREATE SCHEMA IF NOT EXISTS miuser;
GRANT USAGE ON SCHEMA miuser TO midata;
CREATE TABLE IF NOT EXISTS miuser.i2_tables_1 (tid integer NOT NULL, tclk integer NOT NULL, rid integer NOT NULL,
  fid integer NOT NULL, num_slots integer NOT NULL, date_sent timestamp NOT NULL, f1 double precision,
  f2 double precision, f3 double precision, f4 double precision, f5 double precision, f6 double precision,
  f7 double precision, f8 double precision, PRIMARY KEY (tid, tclk, rid, fid));
CREATE TABLE IF NOT EXISTS miuser.pa4208_tune_pars (bare_q_h double precision NOT NULL, bare_q_v double precision NOT NULL);
CREATE TABLE IF NOT EXISTS miuser.pa4208_q_hdr (tid integer NOT NULL, cyc integer NOT NULL, fid integer NOT NULL,
  date_sent timestamp NOT NULL, PRIMARY KEY (tid, cyc, fid));
CREATE TABLE IF NOT EXISTS miuser.pa4208_q_slot (id integer NOT NULL, x double precision, y1 double precision,
  y2 double precision);
GRANT SELECT ON ALL TABLES IN SCHEMA miuser TO midata;
INSERT INTO miuser.i2_tables_1 VALUES (2, 26, 1, 1, 2, '2026-03-01 09:00:00', 0.0, 8.9, 0.42, 0.41, 0.5, 120.0, 0.43, 0.42)
  ON CONFLICT DO NOTHING;
INSERT INTO miuser.pa4208_tune_pars SELECT 25.4, 24.4 WHERE NOT EXISTS (SELECT 1 FROM miuser.pa4208_tune_pars);
INSERT INTO miuser.pa4208_q_hdr VALUES (1, 26, 1, '2026-03-01 09:00:00') ON CONFLICT DO NOTHING;
INSERT INTO miuser.pa4208_q_slot SELECT 1002601, 0.1, 0.02, -0.01 WHERE NOT EXISTS (SELECT 1 FROM miuser.pa4208_q_slot);

-- The device tables (schema accdb) that the servlets which look devices up themselves read (daq.db DeviceNameIndex
-- and its kin in ReadingJobServlet, SDA DescriptionsServlet, CompositeDevices, DataPlotter; jpp DeviceServlet search,
-- messages), as servers/dae/dae-db.sql makes them, with its devices Z:OACT01 and Z:TAV001 (the DAE01 test devices);
-- CompositeDevices' composite devices (Z:TAV001 of Z:OACT01; CDServlet writes them as guest: CompositeByteArrayItem's
-- INSERT gives di, devices, devices_cont in this order). Read by guest and the roles that log in as members of it.
ALTER TABLE accdb.device ADD COLUMN IF NOT EXISTS description text, ADD COLUMN IF NOT EXISTS node int,
  ADD COLUMN IF NOT EXISTS flags int DEFAULT 0, ADD COLUMN IF NOT EXISTS protection_mask int DEFAULT 0,
  ADD COLUMN IF NOT EXISTS vmdi int DEFAULT 0, ADD COLUMN IF NOT EXISTS vm_property_mask int DEFAULT 0,
  ADD COLUMN IF NOT EXISTS trunk int, ADD COLUMN IF NOT EXISTS save_subsys_list_id int DEFAULT 0,
  ADD COLUMN IF NOT EXISTS save_type_code int DEFAULT 0, ADD COLUMN IF NOT EXISTS save_subtype_code int DEFAULT 0,
  ADD COLUMN IF NOT EXISTS display_code int DEFAULT 0, ADD COLUMN IF NOT EXISTS save_mask int DEFAULT 0;
ALTER TABLE accdb.property ADD COLUMN IF NOT EXISTS atomic_size int, ADD COLUMN IF NOT EXISTS size int,
  ADD COLUMN IF NOT EXISTS ssdn bytea, ADD COLUMN IF NOT EXISTS ftd int, ADD COLUMN IF NOT EXISTS node int,
  ADD COLUMN IF NOT EXISTS trunk int, ADD COLUMN IF NOT EXISTS data_type_id int DEFAULT 0,
  ADD COLUMN IF NOT EXISTS device_class_id int DEFAULT 0;
CREATE TABLE IF NOT EXISTS accdb.device_aux (di int, long_name text);
CREATE OR REPLACE VIEW accdb.device_combined_view AS
  SELECT D.di, D.name, A.long_name AS full_name, D.description, D.flags
  FROM accdb.device D LEFT JOIN accdb.device_aux A ON A.di = D.di;
CREATE TABLE IF NOT EXISTS accdb.broadcast_pool (di int, pi int, pool_id int);
CREATE TABLE IF NOT EXISTS accdb.data_type (data_type_id int, raw_offset int, num_elements int);
CREATE TABLE IF NOT EXISTS accdb.device_scaling (di int, pi int, primary_index int, common_index int, primary_text text,
  common_text text, minimum double precision, maximum double precision, display_format int, display_length int,
  scaling_length int, scaling_offset int, num_constants int, const1 double precision, const2 double precision,
  const3 double precision, const4 double precision, const5 double precision, const6 double precision,
  const7 double precision, const8 double precision, const9 double precision, const10 double precision);
CREATE TABLE IF NOT EXISTS accdb.device_flags (di int, pi int, is_step_motor int DEFAULT 0);
CREATE TABLE IF NOT EXISTS accdb.device_type (device_type_id int, description text, label text);
CREATE TABLE IF NOT EXISTS accdb.device_class (device_class_id int, device_class int, device_type_id int);
CREATE TABLE IF NOT EXISTS accdb.device_location (di int, pi int, rack text, crate int, slot int, channel int,
  madc_number int, madc_channel int, x double precision, y double precision, z double precision);
CREATE TABLE IF NOT EXISTS accdb.device_out_of_service (di int);
CREATE TABLE IF NOT EXISTS accdb.property_setting (di int, pi int, segment int, setting_data bytea);
-- (made anew where it was made before with devname second)
DO $$ BEGIN
  IF (SELECT ordinal_position FROM information_schema.columns WHERE table_schema = 'accdb'
      AND table_name = 'composite_devices' AND column_name = 'devname') = 2 THEN
    DROP TABLE accdb.composite_devices;
  END IF;
END $$;
CREATE TABLE IF NOT EXISTS accdb.composite_devices (di int PRIMARY KEY, devices varchar(255), devices_cont text,
  devname varchar(32));
GRANT USAGE ON SCHEMA accdb TO guest;
GRANT SELECT ON ALL TABLES IN SCHEMA accdb TO guest;
GRANT INSERT, UPDATE, DELETE ON accdb.composite_devices TO guest;
INSERT INTO accdb.composite_devices (di, devices, devices_cont, devname) VALUES (100002, 'Z:OACT01', '', 'Z:TAV001')
ON CONFLICT DO NOTHING;
INSERT INTO accdb.device (di, name, description, node, flags, protection_mask, trunk) VALUES
 (100001, 'Z:OACT01', 'OACTST test device', 16, 0, 1, 9), (100002, 'Z:TAV001', 'TIMEAV test device', 17, 0, 1, 9)
ON CONFLICT DO NOTHING;
INSERT INTO accdb.device_aux SELECT * FROM (VALUES (100001, 'Z:OACT01'), (100002, 'Z:TAV001')) AS v
  WHERE NOT EXISTS (SELECT 1 FROM accdb.device_aux WHERE di = 100001);
INSERT INTO accdb.property (di, pi, atomic_size, size, def_size, ssdn, ftd, node, trunk) VALUES
 (100001, 12, 4, 4, 4, '\x0000001000000000', 0, 16, 9), (100001, 13, 4, 4, 4, '\x0000001000000000', 0, 16, 9),
 (100002, 12, 4, 4, 4, '\x0000001100000000', 0, 17, 9), (100002, 13, 4, 4, 4, '\x0000001100000000', 0, 17, 9)
ON CONFLICT DO NOTHING;
INSERT INTO accdb.device_scaling (di, pi, primary_index, common_index, primary_text, common_text, minimum, maximum,
  display_format, display_length, scaling_length, scaling_offset, num_constants, const1, const2, const3)
 SELECT di, pi, 10, 0, 'cnt', 'cnt', 0, 1000, 0, 10, 4, 0, 3, 1, 1, 0 FROM accdb.property
 WHERE di IN (100001, 100002) AND NOT EXISTS (SELECT 1 FROM accdb.device_scaling WHERE di = 100001);
INSERT INTO accdb.device_flags SELECT di, pi, 0 FROM accdb.property
 WHERE di IN (100001, 100002) AND NOT EXISTS (SELECT 1 FROM accdb.device_flags WHERE di = 100001);
INSERT INTO accdb.property_setting SELECT * FROM (VALUES (100001, 13, 0, '\x05000000'::bytea), (100002, 13, 0, '\x02000000'::bytea)) AS v
  WHERE NOT EXISTS (SELECT 1 FROM accdb.property_setting WHERE di = 100001);

-- appix2.JarFinder (StartServlet's z-page libraries): the code base settings in appadmin.af_properties, the same rows
-- as appdata's (jws.codebase and the z-page qualifier). StatImageServlet: the applications' uptime (minutes) and
-- number of starts in the last 24 hours, from the heartbeats (jsmith.af_timestat, af_startstat). Role guest.
CREATE OR REPLACE VIEW appadmin.af_properties AS SELECT * FROM appdata.af_properties;
INSERT INTO appdata.af_properties (name, app_class, user_name, value)
  SELECT 'zpage.codebase.qualifier', '$APPIX-CONFIG$', NULL, 'zpage'
  WHERE NOT EXISTS (SELECT 1 FROM appdata.af_properties WHERE name = 'zpage.codebase.qualifier');
CREATE OR REPLACE VIEW jsmith.af_startstat AS
  SELECT a.name, count(*)::integer AS starts
  FROM appadmin.af_heartbeat h JOIN appadmin.af_appref r ON r.id = h.appref_id JOIN appadmin.af_app a ON a.id = r.app_id
  WHERE h.start_time > now() - interval '1 day' GROUP BY a.name;
CREATE OR REPLACE VIEW jsmith.af_timestat AS
  SELECT a.name, (sum(extract(epoch FROM coalesce(h.end_time, h.check_time, h.start_time)
                   - greatest(h.start_time, now() - interval '1 day'))) / 60)::integer AS minutes
  FROM appadmin.af_heartbeat h JOIN appadmin.af_appref r ON r.id = h.appref_id JOIN appadmin.af_app a ON a.id = r.app_id
  WHERE coalesce(h.end_time, h.check_time, h.start_time) > now() - interval '1 day' GROUP BY a.name;
GRANT SELECT ON appadmin.af_properties, jsmith.af_startstat, jsmith.af_timestat TO guest;

-- autotune (SCLDb.getFile, XML-RPC getFile): a control file's header, auxiliary devices, trims, BPMs with their
-- intensity devices and response matrix, by beam and file (role autotu).
ALTER TABLE postgres.autotune2_bpm ADD COLUMN IF NOT EXISTS innertol double precision;
CREATE OR REPLACE FUNCTION postgres.autotune2_getfile_new(beam integer, fid integer)
RETURNS TABLE (file_id integer, filename varchar, crtime timestamp, user_name varchar, dataevent varchar,
               autogen boolean, parent_file_id integer)
LANGUAGE sql STABLE AS $$
  SELECT f.file_id, f.filename, f.crtime, u.user_name, f.dataevent, f.autogen, f.parent_file_id
  FROM postgres.autotune2_file f JOIN postgres.autotune2_user u ON u.user_id = f.user_id
  WHERE f.beam_id = beam AND f.file_id = fid
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_getaux_new(beam integer, fid integer)
RETURNS TABLE (aux_name varchar, property integer, length integer, offsett integer, lowerlimit double precision,
               upperlimit double precision)
LANGUAGE sql STABLE AS $$
  SELECT a.aux_name, a.property, a.length, a."offset", a.lowerlimit, a.upperlimit FROM postgres.autotune2_aux a
  WHERE a.beam_id = beam AND a.file_id = fid ORDER BY a.aux_id
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_gettrim_new(beam integer, fid integer)
RETURNS TABLE (trim_name varchar, property integer, length integer, offsett integer, limitt double precision,
               orientation varchar)
LANGUAGE sql STABLE AS $$
  SELECT t.trim_name, t.property, t.length, t."offset", t."limit", t.orientation FROM postgres.autotune2_trim t
  WHERE t.beam_id = beam AND t.file_id = fid ORDER BY t.trim_id
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_getbpm_new(beam integer, fid integer)
RETURNS TABLE (bpm_name varchar, property integer, length integer, offsett integer, nominal double precision,
               tolerance double precision, innertol double precision, limitt double precision,
               converge double precision, orientation varchar, bpm_iname varchar, iproperty integer, ilength integer,
               ioffset integer, ilimit double precision)
LANGUAGE sql STABLE AS $$
  SELECT b.bpm_name, b.property, b.length, b."offset", b.nominal, b.tolerance, b.innertol, b."limit", b.converge,
         b.orientation, i.bpm_iname, i.iproperty, i.ilength, i.ioffset, i.ilimit
  FROM postgres.autotune2_bpm b LEFT JOIN postgres.autotune2_intensity i
       ON i.beam_id = b.beam_id AND i.file_id = b.file_id AND i.bpm_id = b.bpm_id
  WHERE b.beam_id = beam AND b.file_id = fid ORDER BY b.bpm_id
$$;
-- bpm_id and trim_id as ControlFileImpl and the client index the matrix: the 0-based positions of the BPM and the trim
-- in the order autotune2_getbpm_new and autotune2_gettrim_new return them.
CREATE OR REPLACE FUNCTION postgres.autotune2_getmatrix_new(beam integer, fid integer)
RETURNS TABLE (bpm_id integer, trim_id integer, mm_amp double precision)
LANGUAGE sql STABLE AS $$
  SELECT (SELECT count(*) FROM postgres.autotune2_bpm b WHERE b.beam_id = beam AND b.file_id = fid AND b.bpm_id < m.bpm_id)::integer,
         (SELECT count(*) FROM postgres.autotune2_trim t WHERE t.beam_id = beam AND t.file_id = fid AND t.trim_id < m.trim_id)::integer,
         m.mm_amp
  FROM postgres.autotune2_matrix m
  WHERE m.beam_id = beam AND m.file_id = fid ORDER BY m.bpm_id, m.trim_id
$$;

-- autotune (/autotune) state devices: the settings of the repository client OACTST that SCLStateDevice reads and sets
-- through DAE01 (here for their scaling; the DAE reads the same rows from dae-db.sql).
INSERT INTO accdb.device (di, name, description, node, flags, protection_mask, trunk)
  SELECT 100010 + i, n, 'autotune state device', 16, 0, 1, 9
  FROM unnest(ARRAY['Z:ATSCTIME','Z:ATSCLENG','Z:ATFILE','Z:ATAUTO','Z:ATPULSE','Z:ATSETS','Z:ATUSERS','Z:ATSTATUS']) WITH ORDINALITY d(n, i)
ON CONFLICT DO NOTHING;
INSERT INTO accdb.device_aux SELECT di, name FROM accdb.device
  WHERE di BETWEEN 100011 AND 100018 AND NOT EXISTS (SELECT 1 FROM accdb.device_aux WHERE di = 100011);
INSERT INTO accdb.property (di, pi, atomic_size, size, def_size, ssdn, ftd, node, trunk)
  SELECT di, pi, 4, 4, 4, '\x0000001000000000', 0, 16, 9 FROM accdb.device, (VALUES (12), (13)) p(pi)
  WHERE di BETWEEN 100011 AND 100018
ON CONFLICT DO NOTHING;
INSERT INTO accdb.device_scaling (di, pi, primary_index, common_index, primary_text, common_text, minimum, maximum,
  display_format, display_length, scaling_length, scaling_offset, num_constants, const1, const2, const3)
  SELECT di, pi, 10, 0, 'cnt', 'cnt', 0, 65535, 0, 10, 4, 0, 3, 1, 1, 0 FROM accdb.property
  WHERE di BETWEEN 100011 AND 100018 AND NOT EXISTS (SELECT 1 FROM accdb.device_scaling WHERE di = 100011);
INSERT INTO accdb.device_flags SELECT di, pi, 0 FROM accdb.property
  WHERE di BETWEEN 100011 AND 100018 AND NOT EXISTS (SELECT 1 FROM accdb.device_flags WHERE di = 100011);
INSERT INTO accdb.property_setting SELECT di, 13, 0, '\x00000000'::bytea FROM accdb.device
  WHERE di BETWEEN 100011 AND 100018 AND NOT EXISTS (SELECT 1 FROM accdb.property_setting WHERE di = 100011);

-- autotune (/autotune) SCLDb: a user's id (a name not yet known is added), the clients logged in to a beam (their
-- callback URL in location, and host; SCLClientManager), the beam's setting-log bit (SCLSetLogger) and its active file
-- (SCLTuner); OutOfServiceImpl: the devices out of service (none).
ALTER TABLE postgres.autotune2_login ADD COLUMN IF NOT EXISTS hostname varchar(255);
CREATE OR REPLACE FUNCTION postgres.autotune2_getuserid_new(uname varchar, OUT uid integer) LANGUAGE plpgsql AS $$
BEGIN
  SELECT user_id INTO uid FROM postgres.autotune2_user WHERE user_name = uname;
  IF uid IS NULL THEN
    SELECT coalesce(max(user_id), 0) + 1 INTO uid FROM postgres.autotune2_user;
    INSERT INTO postgres.autotune2_user (user_id, user_name) VALUES (uid, uname);
  END IF;
END $$;
CREATE OR REPLACE FUNCTION postgres.autotune2_getlogin_new(beam integer)
RETURNS TABLE (user_name varchar, location varchar, hostname varchar, crtime timestamp)
LANGUAGE sql STABLE AS $$
  SELECT l.user_name, l.location, l.hostname, l.crtime FROM postgres.autotune2_login l
  WHERE l.beam_id = beam AND l.hostname IS NOT NULL
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_addlogin_new(beam integer, uid integer, url varchar, host varchar, OUT n integer)
LANGUAGE sql AS $$
  INSERT INTO postgres.autotune2_login (beam_id, user_name, location, hostname, admin)
    SELECT beam, u.user_name, url, host, uid = 1 FROM postgres.autotune2_user u WHERE u.user_id = uid RETURNING 1
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_deletelogin_new(beam integer, uid integer, url varchar) RETURNS void
LANGUAGE sql AS $$
  DELETE FROM postgres.autotune2_login l USING postgres.autotune2_user u
  WHERE l.beam_id = beam AND l.location = url AND u.user_id = uid AND l.user_name = u.user_name
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_islog_new(beam integer, OUT b boolean) LANGUAGE sql STABLE AS $$
  SELECT enable_log FROM postgres.autotune2_beam WHERE beam_id = beam
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_validate_fileid(beam integer, fid integer, OUT n integer) LANGUAGE sql STABLE AS $$
  SELECT count(*)::integer FROM postgres.autotune2_file WHERE beam_id = beam AND file_id = fid
$$;
CREATE OR REPLACE FUNCTION postgres.autotune2_make_active2_new(beam integer, fid integer) RETURNS void LANGUAGE sql AS $$
  UPDATE postgres.autotune2_beam SET active_file = fid WHERE beam_id = beam
$$;
CREATE SCHEMA IF NOT EXISTS jsmith;
CREATE TABLE IF NOT EXISTS jsmith.device_out_of_service (di integer PRIMARY KEY);
GRANT INSERT ON postgres.autotune2_user TO autotu;
GRANT INSERT, DELETE ON postgres.autotune2_login TO autotu;
GRANT UPDATE ON postgres.autotune2_beam TO autotu;
GRANT USAGE ON SCHEMA jsmith, accdb TO autotu;
GRANT SELECT ON jsmith.device_out_of_service, accdb.device TO autotu;
GRANT EXECUTE ON FUNCTION postgres.autotune2_getuserid_new(varchar), postgres.autotune2_getlogin_new(integer),
  postgres.autotune2_addlogin_new(integer, integer, varchar, varchar), postgres.autotune2_deletelogin_new(integer, integer, varchar),
  postgres.autotune2_islog_new(integer), postgres.autotune2_validate_fileid(integer, integer),
  postgres.autotune2_make_active2_new(integer, integer) TO autotu;

-- HeliumLossControl: DBAccess (/db/dbaccess, the client's SQL as account hlc01) and HLCExcelServlet (/webhlc/*, as
-- guest: a month's report, whose XML the client writes, and the water volume table ?wvreport=wvtable); schema appuser.
DO $$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'hlc01') THEN CREATE ROLE hlc01 LOGIN; END IF;
END $$;
CREATE SCHEMA IF NOT EXISTS appuser;
GRANT USAGE ON SCHEMA appuser TO guest, hlc01;
CREATE TABLE IF NOT EXISTS appuser.hlc_report (year integer NOT NULL, month integer NOT NULL,
  status integer NOT NULL DEFAULT 0, xml text NOT NULL);
CREATE TABLE IF NOT EXISTS appuser.wvtable (id integer PRIMARY KEY, value real, comment varchar(255));
GRANT SELECT ON ALL TABLES IN SCHEMA appuser TO guest;
GRANT SELECT, INSERT, UPDATE, DELETE ON ALL TABLES IN SCHEMA appuser TO hlc01;
INSERT INTO appuser.hlc_report (year, month, xml) SELECT 2026, 1, '<report year="2026" month="1" GAS_IN_TRAILERS="100"'
  || ' GAS_IN_TANKS="50" TOTAL_GAS_ON_HAND="150" EXPORT_AREAS_OR_TD_USAGE="5" TEV_NET_LOSS="12" TEV_AVERAGE_DAILY_LOSS="12"'
  || ' A0_GHE_RECOVERY="2" TEV_NET_LOSS_INCLUDE_RECOVERY="10" TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY="10"><day date="1">'
  || '<TR_LOSS>1.5</TR_LOSS><NET_LOSS>12</NET_LOSS><TEV_RATE>11</TEV_RATE><IN_TANK>50</IN_TANK>'
  || '<A0_GHE_RECOVERY>2</A0_GHE_RECOVERY><EXPT_AREA>5</EXPT_AREA><AREA_NAME>Meson</AREA_NAME>'
  || '<TR_INVENTORY>100</TR_INVENTORY></day></report>'
  WHERE NOT EXISTS (SELECT 1 FROM appuser.hlc_report);
INSERT INTO appuser.wvtable VALUES (1, 1.25, 'Trailer 1') ON CONFLICT DO NOTHING;


-- ===== SDA and D44 (web applications /SDA, /D44): block kept by the SDA/D44 part; add nothing of other parts here. =====
-- D44 (DataLoggerSource through DbServer "adbs", DLPNodes as guest): the data loggers (node name, ACNET trunk/node,
-- historic id, CNS name), their lists (rate, data event, button), the full events of each list and the logged device
-- names; DLPNodes reads the same tables as ljuser.* (views here). A logger is only offered when its node is in the
-- ACNET node table of the run (acnet.nodetable); the five standard loggers below are named as DLPNodes expects them.
CREATE SCHEMA IF NOT EXISTS dlowner;
CREATE SCHEMA IF NOT EXISTS ljuser;
CREATE SCHEMA IF NOT EXISTS pauser;
GRANT USAGE ON SCHEMA dlowner, ljuser, pauser TO guest;
CREATE TABLE IF NOT EXISTS dlowner.lj_specs_table (
  node_name   char(6) NOT NULL,
  node        integer PRIMARY KEY,
  historic_id integer NOT NULL,
  cns_name    varchar(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS dlowner.lj_dlg_table (
  logger_node     integer NOT NULL,
  listid          integer NOT NULL,
  logger_rate     integer NOT NULL,
  list_data_event varchar(64) NOT NULL DEFAULT '',
  button_name     varchar(32) NOT NULL DEFAULT '',
  max_entries     integer NOT NULL DEFAULT 0,
  PRIMARY KEY (logger_node, listid)
);
CREATE TABLE IF NOT EXISTS dlowner.lj_data_events_table (
  logger_node   integer NOT NULL,
  listid        integer NOT NULL,
  logger_rate   integer NOT NULL,
  data_events_1 varchar(64), data_events_2 varchar(64), data_events_3 varchar(64),
  data_events_4 varchar(64), data_events_5 varchar(64), data_events_6 varchar(64),
  PRIMARY KEY (logger_node, listid)
);
CREATE TABLE IF NOT EXISTS dlowner.lj_device_name_table (
  logger_node integer NOT NULL,
  listid      integer NOT NULL,
  dsp_index   integer NOT NULL,
  dnx_devname varchar(32) NOT NULL,
  dnx_active  integer NOT NULL DEFAULT 1,
  PRIMARY KEY (logger_node, listid, dsp_index)
);
CREATE OR REPLACE VIEW ljuser.lj_specs_table AS SELECT * FROM dlowner.lj_specs_table;
CREATE OR REPLACE VIEW ljuser.lj_dlg_table AS SELECT * FROM dlowner.lj_dlg_table;
CREATE OR REPLACE VIEW ljuser.lj_data_events_table AS SELECT * FROM dlowner.lj_data_events_table;
CREATE OR REPLACE VIEW ljuser.lj_device_name_table AS SELECT * FROM dlowner.lj_device_name_table;
GRANT SELECT ON ALL TABLES IN SCHEMA dlowner, ljuser TO guest;
INSERT INTO dlowner.lj_specs_table (node_name, node, historic_id, cns_name) VALUES
  ('ArkIv ', 2561, 31, 'DCE25'), ('Backup', 2562, 96, 'DPE09'), ('EventV', 2563, 88, 'DUE29'),
  ('Sets  ', 2564, 6, 'DSE03'), ('State ', 2565, 44, 'DSE02')
ON CONFLICT DO NOTHING;

-- DLPNodes: the logger each console (by IP address) last chose (its INSERT fills the row by position: console, node,
-- the times of the choice, then the other fields empty), the saved plot names of each logger (lib_titles0..2: up to
-- 20 names of 11 characters each, curr_record the current one) and the saved plot layouts (lumberjack1).
CREATE TABLE IF NOT EXISTS pauser.pa1516_console1 (
  console bigint PRIMARY KEY, node integer NOT NULL, first_time varchar(32), last_time varchar(32),
  field5 varchar(64), field6 integer, field7 varchar(64), field8 integer, field9 integer, field10 integer,
  field11 integer, field12 integer, field13 varchar(64)
);
CREATE TABLE IF NOT EXISTS pauser.pa1516_node1 (
  node integer PRIMARY KEY, curr_record integer NOT NULL DEFAULT 0,
  lib_titles0 varchar(220), lib_titles1 varchar(220), lib_titles2 varchar(220)
);
CREATE TABLE IF NOT EXISTS pauser.lumberjack1 (
  node integer NOT NULL, record_number integer NOT NULL,
  text1 varchar(255) NOT NULL DEFAULT '', text2 varchar(255) NOT NULL DEFAULT '', text3 varchar(255) NOT NULL DEFAULT '',
  text4 varchar(255) NOT NULL DEFAULT '', text5 varchar(255) NOT NULL DEFAULT '',
  PRIMARY KEY (node, record_number)
);
GRANT SELECT, INSERT, UPDATE ON ALL TABLES IN SCHEMA pauser TO guest;
INSERT INTO pauser.pa1516_node1 (node, curr_record, lib_titles0) VALUES (32, 1, 'Cryo temps Linac vac')
ON CONFLICT DO NOTHING;

-- SDA cases (CaseDeviceMapper, SdaAPI: PostgreSQL server "srdb", -DPostgreSQLServer.database.srdb=webapps; the
-- devices of the cases through DbServer "adbs", schema mccusker): one case in each of the four usages the SDA trees
-- read (ColliderShot, E835Store, PbarTransferShot, RecyclerShot), no devices.
CREATE SCHEMA IF NOT EXISTS srdb;
CREATE SCHEMA IF NOT EXISTS mccusker;
GRANT USAGE ON SCHEMA srdb, mccusker TO guest;
CREATE TABLE IF NOT EXISTS srdb.usage (
  name_key integer PRIMARY KEY,
  name     varchar(32) NOT NULL
);
CREATE TABLE IF NOT EXISTS srdb.case_table (
  usage_no integer NOT NULL, order_no integer NOT NULL, case_no integer PRIMARY KEY, name varchar(64) NOT NULL,
  suppress integer NOT NULL DEFAULT 0, multiple_collections integer NOT NULL DEFAULT 0,
  multiple_sets integer NOT NULL DEFAULT 0, concurrent_ok integer NOT NULL DEFAULT 0,
  arm1 varchar(64) NOT NULL DEFAULT '', arm2 varchar(64) NOT NULL DEFAULT '', dis_arm1 varchar(64) NOT NULL DEFAULT '',
  dis_arm2 varchar(64) NOT NULL DEFAULT '', end1 varchar(64) NOT NULL DEFAULT '', end2 varchar(64) NOT NULL DEFAULT '',
  set1 varchar(64) NOT NULL DEFAULT '', set2 varchar(64) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS mccusker.v_scalar (
  usage_no integer NOT NULL, case_no integer NOT NULL, atom_index integer NOT NULL, length integer NOT NULL,
  offsett integer NOT NULL, data_event varchar(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS mccusker.v_snapshot (
  usage_no integer NOT NULL, case_no integer NOT NULL, atom_index integer NOT NULL, pretriggered integer NOT NULL,
  array_index integer NOT NULL, specification varchar(128) NOT NULL, is_ftp integer NOT NULL DEFAULT 0
);
GRANT SELECT ON ALL TABLES IN SCHEMA srdb, mccusker TO guest;
INSERT INTO srdb.usage (name_key, name) VALUES
  (1, 'ColliderShot'), (2, 'E835Store'), (3, 'PbarTransferShot'), (4, 'RecyclerShot')
ON CONFLICT DO NOTHING;
INSERT INTO srdb.case_table (usage_no, order_no, case_no, name) VALUES
  (1, 0, 1, 'Proton Injection Porch'), (2, 0, 2, 'Store Start'), (3, 0, 3, 'Pbar Transfer'), (4, 0, 4, 'Recycler Extraction')
ON CONFLICT DO NOTHING;

-- SDA tables of the Sybase servers BDBS (finstrom: the SDA files, their shot mapping, the index of their scalar data
-- and their snapshot headers) and ADBS (hendricks: the Tevatron BPM houses), here in PostgreSQL; a run reaches them with the Sybase server settings pointed at this database:
--   -DSybaseServer.url=jdbc:postgresql://<host> -DSybaseServer.host.BDBS=127.0.0.1/webapps -DSybaseServer.host.ADBS=127.0.0.1/webapps
-- (queries that name the column offset or column, or quote dates in double quotes, are Sybase's own and fail here).
CREATE SCHEMA IF NOT EXISTS finstrom;
GRANT USAGE ON SCHEMA finstrom TO guest;
CREATE TABLE IF NOT EXISTS finstrom.save_header (
  file_index integer PRIMARY KEY, file_alias integer NOT NULL, owner varchar(32) NOT NULL,
  start_time timestamp NOT NULL, stop_time timestamp, title varchar(64), comment3 varchar(64),
  incomplete integer NOT NULL DEFAULT 0, delete_file integer NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS finstrom.shot_mapping (
  collider_file_index integer, collider_file_alias integer, pbar_file_index integer, pbar_file_alias integer,
  recycler_file_index integer, recycler_file_alias integer
);
CREATE TABLE IF NOT EXISTS finstrom.sda_data (
  file_index integer NOT NULL, collection_index integer NOT NULL, collection_alias integer NOT NULL,
  set_alias integer NOT NULL, di integer NOT NULL, pi integer NOT NULL, length integer NOT NULL, "offset" integer NOT NULL,
  timestamp timestamp NOT NULL
);
GRANT SELECT ON ALL TABLES IN SCHEMA finstrom TO guest;
INSERT INTO finstrom.save_header (file_index, file_alias, owner, start_time, stop_time, title, comment3, incomplete)
  SELECT * FROM (VALUES
    (101, 5001, 'ColliderShot', timestamp '2026-12-01 08:00:00', timestamp '2026-12-01 20:00:00', 'Store 5001', 'Shot', 0),
    (102, 5002, 'ColliderShot', timestamp '2026-12-14 08:00:00', NULL, 'Store 5002', 'Shot', 1)) AS s
  WHERE NOT EXISTS (SELECT 1 FROM finstrom.save_header);
INSERT INTO finstrom.sda_data
  SELECT * FROM (VALUES
    (101, 1, 0, 0, 151454, 12, 4, 0, timestamp '2026-12-01 08:05:00'),
    (101, 2, 1, 0, 151454, 12, 4, 0, timestamp '2026-12-01 09:10:00')) AS s
  WHERE NOT EXISTS (SELECT 1 FROM finstrom.sda_data);
INSERT INTO finstrom.shot_mapping
  SELECT 101, 5001, 201, 7001, 301, 8001 WHERE NOT EXISTS (SELECT 1 FROM finstrom.shot_mapping);
-- The snapshot headers (SavedDataDisposition writes them in this column order: the file and collection, owner,
-- error, time, device and property, the arm and sample settings SnapShotPropertiesServlet names by position, the
-- snapshot's reconstruction string and the FTP flag); the SDA snapshot tree reads them as sdauser.snap_header_blob.
CREATE TABLE IF NOT EXISTS finstrom.snap_header_blob (
  file_index integer NOT NULL, file_alias integer NOT NULL, collection_index integer NOT NULL,
  collection_alias integer NOT NULL, set_alias integer NOT NULL, owner varchar(32) NOT NULL, error integer NOT NULL,
  date timestamp NOT NULL, di integer NOT NULL, pi integer NOT NULL, delete_file integer NOT NULL DEFAULT 0,
  field12 double precision, field13 double precision, field14 double precision,
  arm_mask integer, arm_ext_source integer, arm_source_mod integer, arm_delay_ext double precision,
  arm_offset integer, arm_value integer, arm_events varchar(64), arm_delay_clock integer, rate integer,
  duration double precision, sample_events varchar(64), sample_on_clock integer, sample_on_period integer,
  sample_on_ext_source integer, sample_trigger_mod integer, reconstruction varchar(255), is_ftp integer NOT NULL
);
GRANT SELECT ON finstrom.snap_header_blob TO guest;
INSERT INTO finstrom.snap_header_blob
  SELECT 101, 5001, 3, 0, 0, 'ColliderShot', 0, timestamp '2026-12-01 08:06:00', 151454, 12, 0, 0.0, 0.0, 0.0,
         0, 0, 0, 0.0, 0, 0, 'null', 0, 1000, 2.0, 'null', 0, 0, 0, 0, 'null', 0
  WHERE NOT EXISTS (SELECT 1 FROM finstrom.snap_header_blob);

-- The SDA trees read the same headers, snapshot headers and shot mapping as sdauser.*.
CREATE SCHEMA IF NOT EXISTS sdauser;
GRANT USAGE ON SCHEMA sdauser TO guest;
CREATE OR REPLACE VIEW sdauser.save_header AS SELECT * FROM finstrom.save_header;
CREATE OR REPLACE VIEW sdauser.shot_mapping AS SELECT * FROM finstrom.shot_mapping;
CREATE OR REPLACE VIEW sdauser.snap_header_blob AS SELECT * FROM finstrom.snap_header_blob;
GRANT SELECT ON ALL TABLES IN SCHEMA sdauser TO guest;

CREATE TABLE IF NOT EXISTS hendricks.bpm_crates (
  system_id integer NOT NULL, entry_number integer NOT NULL, name varchar(16) NOT NULL,
  PRIMARY KEY (system_id, entry_number)
);
CREATE TABLE IF NOT EXISTS hendricks.bpm_config_data (
  system_id integer NOT NULL, crate_number integer NOT NULL, plane integer NOT NULL, channel_number integer NOT NULL,
  order_number integer NOT NULL, name varchar(16) NOT NULL, relative_position double precision NOT NULL,
  PRIMARY KEY (system_id, crate_number, plane, channel_number)
);
GRANT SELECT ON hendricks.bpm_crates, hendricks.bpm_config_data TO guest;
INSERT INTO hendricks.bpm_crates VALUES (3, 1, 'A1') ON CONFLICT DO NOTHING;
INSERT INTO hendricks.bpm_config_data VALUES
  (3, 1, 0, 5, 12, 'HA12', 0.25), (3, 1, 1, 6, 12, 'VA12', 0.25)
ON CONFLICT DO NOTHING;
-- ===== end of the SDA and D44 block =====
