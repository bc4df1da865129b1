-- PostgreSQL schema that the autotunedb servlets' SQL reads (AutotuneDbServlet: beams and states;
-- ControlFileIndexServlet: postgres.autotune2_getindex_new). The servlets connect through
-- DbServer "adbs" as the role autotu, to the database named by -DPostgreSQLServer.database.adbs:
--   createdb webapps && psql -d webapps -f autotunedb.sql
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
