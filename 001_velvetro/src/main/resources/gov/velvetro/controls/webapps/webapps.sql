-- PostgreSQL schema that the given SQL of some webapps servlets reads, with a few sample rows:
--   autotunedb (AutotuneDbServlet: beams and states; ControlFileIndexServlet: postgres.autotune2_getindex_new),
--   ParameterPage.Catalog and Page (smeding.param_page_header, param_page_subpage),
--   jpp.ErrorServlet (hendricks.acnet_error_text).
-- The servlets connect through DbServer "adbs" (as the role autotu, or guest when they name no account) to
-- the database named by -DPostgreSQLServer.database.adbs:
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
