-- PostgreSQL schema that the given SQL of some webapps servlets reads, with a few sample rows:
--   autotunedb (AutotuneDbServlet: beams and states; ControlFileIndexServlet: postgres.autotune2_getindex_new),
--   ParameterPage.Catalog and Page (smeding.param_page_header, param_page_subpage),
--   jpp.ErrorServlet (hendricks.acnet_error_text),
--   autotunedb.BeamServlet and SetLogServlet (autotu.v_autotune2_5log_*; accdb, kroe.v_setsdb), appix2 (appadmin, appowner),
--   pp.AcnetPageServlet (ppschema, ixowner), webcal (postgres.webcal_*, calowner),
--   and the web applications of their own: autotune (postgres.autotune2_params, autotune2_getindex_new/getactive_new),
--   Elog and Elog client (schema elog, DbServer "elog"), EnclosureStatus (esdata) and codewatch2 (postgres.codewatch2_*,
--   accdb, jdoe).
-- The servlets connect through DbServer "adbs" (as the role autotu, or guest when they name no account) to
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
  (1, 'P1', 1, true, true), (2, 'P2', 0, false, false), (3, 'AP1', 0, false, false),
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
  (0, 'daeName', 'DAE'),
  (0, 'titleString', 'Autotune'),
  (0, 'bpmjobclass', 'gov.velvetro.controls.webapps.autotune.GenericBPMJob'),
  (0, 'stateDeviceAutoName', 'Z:ATAUTO'),
  (0, 'stateDeviceAutoRead', 'Z:ATAUTO.SETTING'),
  (0, 'stateDeviceAutoReadRate', '1000'),
  (0, 'stateDeviceAutoSetRate', '1000'),
  (0, 'stateDeviceFileName', 'Z:ATFILE'),
  (0, 'stateDeviceFileRead', 'Z:ATFILE.SETTING'),
  (0, 'stateDeviceFileReadRate', '1000'),
  (0, 'stateDeviceFileSetRate', '1000'),
  (0, 'stateDevicePulseName', 'Z:ATPULSE'),
  (0, 'stateDevicePulseRead', 'Z:ATPULSE.SETTING'),
  (0, 'stateDevicePulseReadRate', '1000'),
  (0, 'stateDevicePulseSetRate', '1000'),
  (0, 'stateDeviceSCLengthName', 'Z:ATSCLENG'),
  (0, 'stateDeviceSCLengthRead', 'Z:ATSCLENG.SETTING'),
  (0, 'stateDeviceSCLengthReadRate', '1000'),
  (0, 'stateDeviceSCLengthSetRate', '1000'),
  (0, 'stateDeviceSCTimeName', 'Z:ATSCTIME'),
  (0, 'stateDeviceSCTimeRead', 'Z:ATSCTIME.SETTING'),
  (0, 'stateDeviceSCTimeReadRate', '1000'),
  (0, 'stateDeviceSCTimeSetRate', '1000'),
  (0, 'stateDeviceSetsName', 'Z:ATSETS'),
  (0, 'stateDeviceSetsRead', 'Z:ATSETS.SETTING'),
  (0, 'stateDeviceSetsReadRate', '1000'),
  (0, 'stateDeviceSetsSetRate', '1000'),
  (0, 'stateDeviceStatusName', 'Z:ATSTATUS'),
  (0, 'stateDeviceStatusRead', 'Z:ATSTATUS.SETTING'),
  (0, 'stateDeviceStatusReadRate', '1000'),
  (0, 'stateDeviceStatusSetRate', '1000'),
  (0, 'stateDeviceUsersName', 'Z:ATUSERS'),
  (0, 'stateDeviceUsersRead', 'Z:ATUSERS.SETTING'),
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

CREATE TABLE IF NOT EXISTS autotu.v_autotune2_5log_header2 (
  beam_id    integer NOT NULL,
  crtime_utc timestamp NOT NULL,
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
INSERT INTO autotu.v_autotune2_5log_header2 (beam_id, crtime_utc, file_id, state_id) VALUES
  (1, '2026-01-05 08:10:00', 1, 3), (1, '2026-01-06 09:40:00', 2, 0)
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

INSERT INTO accdb.device (di, name) VALUES (1001, 'P:TRIM1') ON CONFLICT DO NOTHING;
INSERT INTO accdb.property_descr (pi, reference_name) VALUES (13, 'SETTING') ON CONFLICT DO NOTHING;
INSERT INTO accdb.property (di, pi, def_size) VALUES (1001, 13, 2) ON CONFLICT DO NOTHING;
UPDATE accdb.console_user SET phone_ext = '4242' WHERE console_user_id = 1 AND phone_ext IS NULL;
INSERT INTO kroe.application (app_id, app_title) VALUES (1, 'Autotune') ON CONFLICT DO NOTHING;
INSERT INTO kroe.v_setsdb (time_stamp, di, pi, data_length, data_offset, data, console, index_page, application_id,
    engine_node, desktop_name, console_user_id, user_local_account_name, task, status)
  SELECT '2026-01-05 08:12:00', 1001, 13, 2, 0, 512, 'CNS1', 'P1', 1, 'localhost', 'desk1', 1, 'operator', 'AUTOTU', 0
  WHERE NOT EXISTS (SELECT 1 FROM kroe.v_setsdb);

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

-- webcal (eCalendarServlet): one calendar table per project (postgres.webcal_<project>: date and entry), role guest;
-- calowner.ad_app_people: the people of each department for the per-person calendars.
GRANT USAGE ON SCHEMA postgres TO guest;
DO $$ DECLARE t text; BEGIN
  FOREACH t IN ARRAY ARRAY['vacation', 'proton_vacation', 'antiproton', 'cryo_vacation', 'booster_vacation',
      'bdms_vacation', 'ap_vacation', 'tevatron', 'rf', 'eb', 'mi', 'recycler', 'operations', 'esh', 'ees',
      'intrumentation', 'headquarters', 'apc', 'a0', 'garden'] LOOP
    EXECUTE format('CREATE TABLE IF NOT EXISTS postgres.%I (whatdate timestamp NOT NULL, what varchar(255) NOT NULL)',
                   'webcal_' || t);
    EXECUTE format('GRANT SELECT, INSERT, DELETE ON postgres.%I TO guest', 'webcal_' || t);
  END LOOP;
END $$;
INSERT INTO postgres.webcal_vacation (whatdate, what)
  SELECT d::timestamp, w FROM (VALUES ('2026-12-21', 'JDEV VA'), ('2026-12-22', 'KDEV FU')) AS s(d, w)
  WHERE NOT EXISTS (SELECT 1 FROM postgres.webcal_vacation);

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

