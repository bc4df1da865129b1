-- The device database a DAE reads, for a DAE on this machine: PostgreSQL database adbs, role guest.
--   psql -h 127.0.0.1 -U postgres -c "create role guest login" -c "create database adbs owner guest"
--   psql -h 127.0.0.1 -U guest -d adbs -f dae-db.sql
-- Nodes: the engine DAE01 (trunk 9 node 1) and the pseudo nodes of the two open access clients it
-- hosts, OACTST (9:16, a repository client) and TIMEAV (9:17, a time average client); the same
-- names stand in acnet-nodes.txt beside this file. Devices Z:OACT01 and Z:TAV001, reading
-- (property 12) and setting (13), 4-byte integers scaled one to one.

create schema if not exists accdb;
create schema if not exists acnetadmin;
create schema if not exists oafowner;
create schema if not exists hendricks;
create schema if not exists jdoe;
create schema if not exists ctrluser;
create schema if not exists dlowner;
create schema if not exists sample_user;
create schema if not exists errschema;
create schema if not exists opsuser;
create schema if not exists opsdb;
create schema if not exists pageowner;
create schema if not exists mccusker;
create schema if not exists appuser;
create schema if not exists zyuan;
create schema if not exists sampleuser;
create schema if not exists mjones;
create schema if not exists fsmops;
create schema if not exists rtpuser;
create schema if not exists kjh;
create schema if not exists cryouser;
create schema if not exists appuserw;
create schema if not exists dtuser;
create schema if not exists linden;
create schema if not exists bpmuserw;
create schema if not exists marshw;
create schema if not exists notifyowner;

-- ACNET nodes
create table if not exists accdb.acnet_node (trunk int, node int, node_name text);
create table if not exists acnetadmin.acnet_view_node_info (
  node_name text, description text, location text, keeper_name text, keeper_email text,
  devname_read text, devname_set text, devname_tod text, devname_uptime text,
  is_front_end int, is_open_access int, is_console int, is_central int, is_subordinate int, is_alternate int,
  system text, status text, software text, area text, hardware text,
  is_alarmer int, is_ftp_fe int, is_tclk_fe int, url text, is_gets32_sets32 int);

-- open access clients (oafr_oacnode: the engine that hosts the client, trunk << 8 | node)
create table if not exists oafowner.oaf_registration (
  oafr_oactime int, oafr_oacrname int, oafr_oacasc_name text, oafr_oacabs text, oafr_oacnode int, oafr_oastest int,
  oafr_oacclass int, oafr_oacsubclass int, oafr_oacerr int, oafr_isoaf int, oafr_tester int,
  oafr_mailto text, oafr_almdev int, oafr_operenabled int, oafr_testenabled int);

-- devices
create table if not exists accdb.device (di int primary key, name text, description text, node int, flags int default 0,
  protection_mask int default 0, vmdi int default 0, vm_property_mask int default 0, trunk int,
  save_subsys_list_id int default 0, save_type_code int default 0, save_subtype_code int default 0,
  display_code int default 0, save_mask int default 0);
create table if not exists accdb.device_aux (di int, long_name text);
create or replace view accdb.device_combined_view as
  select D.di, D.name, A.long_name as full_name, D.description, D.flags
  from accdb.device D left join accdb.device_aux A on A.di = D.di;
create table if not exists accdb.property (di int, pi int, atomic_size int, size int, def_size int, ssdn bytea, ftd int,
  node int, trunk int, data_type_id int default 0, device_class_id int default 0);
create table if not exists accdb.broadcast_pool (di int, pi int, pool_id int);
create table if not exists accdb.data_type (data_type_id int, raw_offset int, num_elements int);
create table if not exists accdb.device_scaling (di int, pi int, primary_index int, common_index int, primary_text text,
  common_text text, minimum double precision, maximum double precision, display_format int, display_length int,
  scaling_length int, scaling_offset int, num_constants int, const1 double precision, const2 double precision,
  const3 double precision, const4 double precision, const5 double precision, const6 double precision,
  const7 double precision, const8 double precision, const9 double precision, const10 double precision);
create table if not exists accdb.device_flags (di int, pi int, is_step_motor int default 0);
create table if not exists accdb.device_type (device_type_id int, description text, label text);
create table if not exists accdb.device_class (device_class_id int, device_class int, device_type_id int);
create table if not exists accdb.device_location (di int, pi int, rack text, crate int, slot int, channel int,
  madc_number int, madc_channel int, x double precision, y double precision, z double precision);
create table if not exists accdb.device_out_of_service (di int);
create table if not exists hendricks.device_out_of_service (di int);
create table if not exists accdb.property_setting (di int, pi int, segment int, setting_data bytea);

-- accounts, node ownership and the nodes that may make settings
create table if not exists accdb.console_user (console_user_id int, name text, full_name text, email text, user_id text,
  mail_station text, phone_ext text, affiliation text, classes int default 0, permissions int default 0,
  inactive int default 0, off_site_allowed int default 0);
create table if not exists jdoe.users (user_id int, name text, kerberos_principal text, console_user_id int,
  valid boolean default true);
create table if not exists jdoe.nodes (node_id int, start_ip text, end_ip text, valid boolean default true);
create table if not exists jdoe.user_node_ownership (user_id int, node_id int, valid boolean default true);
-- the users, nodes and ownerships RbacLoader adds on its own (new users and nodes get an automatic id)
create sequence if not exists jdoe.nodes_node_id_seq start 100;
alter table jdoe.nodes add column if not exists name text, add column if not exists description text,
  alter column node_id set default nextval('jdoe.nodes_node_id_seq');
create sequence if not exists jdoe.users_user_id_seq start 100;
alter table jdoe.users alter column user_id set default nextval('jdoe.users_user_id_seq');
alter table jdoe.user_node_ownership add column if not exists description text;
-- the security console's privileges (one row per account, node or service privilege, with the class bits) and
-- telephone directory (SecurityConsoleFrame, ConsoleUserDirectory, FermiTelephoneDirectory)
create table if not exists zyuan.privilege_pool (entry_id serial, console_user_id int, name text, node_name text,
  account_name text, privilege_type text, deleted int, ap_timeout int, unlock_time int, default_unlocked int,
  is_unlocked int, off_site_allowed int, allow_unlock int, unused_0 int, mcr_1 int, remotemcr_2 int, chl_3 int,
  mcrcc_4 int, dzero_5 int, cdf_6 int, webuser_7 int, minimal_8 int, operations_9 int, ktev_10 int,
  accelprgmmer_11 int, meson_12 int, proton_13 int, centralother_14 int, centralserv_15 int, pbar_16 int,
  fswriteok_17 int, development_18 int, collider_19 int, linac_20 int, booster_21 int, maininjector_22 int,
  switchyard_23 int, tevatron_24 int, numi_25 int, boone_26 int, rf_27 int, frig_28 int, rpc_29 int,
  remoteset_30 int, manager_31 int);
create table if not exists sampleuser.telephone (lastname text, firstname text, middlename text, id text,
  university text, network text, email text, street text, city text, state text, postal text, homephone text,
  labpager text, section text, experiment text, location text, ms text, ext1 text, ext2 text, ext3 text,
  longpager text, cu_console_user_id int, password text, cu_name text);
create or replace view zyuan.telephone as select * from sampleuser.telephone;
create or replace view accdb.console_user_expanded as select * from accdb.console_user;
create table if not exists ctrluser.setting_nodes (ip_name text, id int);
create table if not exists jdoe.setting_nodes (ip_name text, id int);

-- read by the engine at start: data loggers (DataLoggerSource), foreign devices (ForeignDevice), composite
-- devices (CompositeByteArrayItem: the time average client looks its devices' control strings up here)
create table if not exists dlowner.lj_specs_table (node_name text, node int, historic_id int);
create table if not exists dlowner.lj_dlg_table (logger_node int, listid int, logger_rate int, list_data_event text,
  button_name text, max_entries int);
create table if not exists dlowner.lj_data_events_table (logger_node int, listid int, logger_rate int,
  data_events_1 text, data_events_2 text, data_events_3 text, data_events_4 text, data_events_5 text,
  data_events_6 text);
create table if not exists accdb.foreign_data_types (control_system_id int, value int, name text, description text);
create table if not exists accdb.control_systems (name text, description text, max_device_name_len int,
  control_system_id int);
create table if not exists accdb.foreign_device_mapping (di int, pi int, system_type int, field_number int,
  pv_name text, start_index int, num_elements int, data_type int, data_length int, modify_date timestamp);
create table if not exists accdb.composite_devices (di int, devices text, devices_cont text, devname text);

-- a device and its properties as the device programs (D80 UnitDevice, DeviceProperty: ArrayDevicePlot) read them
alter table accdb.device add column if not exists controlled_by_di int default 0,
  add column if not exists device_record_id int default 0, add column if not exists device_usage_id int default 0,
  add column if not exists emcs bytea default '\x00000000000000000000000000000000',
  add column if not exists prev_sib_di int default 0, add column if not exists next_sib_di int default 0,
  add column if not exists save_size int default 0;
alter table accdb.property add column if not exists chan_no int default 0,
  add column if not exists controlled_by_di int default 0, add column if not exists pdb_id int default 0,
  add column if not exists addressing_mode int default 0, add column if not exists default_data_event text default '';
create table if not exists accdb.alarm_text (alarm_text_id int, length int, priority int, text text);
create table if not exists accdb.device_analog_alarm (di int, alarm_text_id int);
create table if not exists accdb.alarm_block (di int, pi int, clock_event_no int, max_or_tol int, min_or_nom int,
  specific_data bytea, status int, subfunction_code int, tries_needed int, tries_now int);
create table if not exists sample_user.device_out_of_service (di int);

-- status scalings (BasicStatusScaling, DigitalStatusScaling, the digital status dialogs)
create table if not exists accdb.scaling_length (di int, pi int, length int);
create table if not exists accdb.basic_status_scaling (di int, mask_value bigint, match_value bigint,
  invert_flag boolean, order_number int, short_name text, long_name text, true_string text, true_color int,
  true_char text, false_string text, false_color int, false_char text);
create table if not exists accdb.digital_status (digital_status_id int, bit_description text, short_name_0 text,
  short_name_1 text, color_id_0 int, color_id_1 int);
create table if not exists accdb.device_digital_status (di int, bit_no int, digital_status_id int);

-- names: clock events (ClockEvent, the event pickers), alarm lists (naming DeviceProvider), ACNET errors
-- (AcnetErrorsGenerator), engineering names (EngineeringFermiName: no names here, so the lookup finds none)
create table if not exists hendricks.clock_events (event_number int, name text, description text, event_type int);
create table if not exists hendricks.alarm_list_info (list_number int, name text);
alter table accdb.device add column if not exists alarm_list_id int default 0;
alter table accdb.device_aux add column if not exists long_description text;
create table if not exists errschema.acnet_errors (facility_number int, error_code int, error_text text,
  full_error_text text);
create table if not exists errschema.acnet_error_text (facility_number int, error_code int, error_text text);
create or replace function accdb.efa_lookup_index(integer) returns table (viewname text, system text, typename text,
  machine text, location text, name text, extension text, class text)
  language sql as 'select null::text, null, null, null, null, null, null, null where false';

-- application tables: Serbal's DAE loads (SerbalImpl), the Booster BLM update times (BblmUpdate), the parameter
-- pages of users (ParamPage, FastTimePlot: DBDataAccess), notify priorities and categories (Ticker), D25's
-- transrecs, the Linac downtime lists, logs, backup and users (LinacDT). XMin and XMax are quoted: unquoted, they
-- are names of PostgreSQL's own system columns
create table if not exists opsuser.serbal_change (changed text);
create table if not exists opsuser.serbal_dae (id int, name text, device text);
create table if not exists opsuser.serbal_group (id int, name text);
create table if not exists opsuser.serbal_dae_group (dae_id int, group_id int);
create table if not exists opsdb.booster_chip_times (last int);
create table if not exists opsdb.booster_blm_times (last int);
create table if not exists pageowner.ppdb_users (userid int, username text);
create table if not exists pageowner.ppdb_page_titles (userid int, pageid int, pageapp text, pagetitle text,
  machinetype text, clk_event int, mult_event text, rate int, plottype text, plotoptiontype text, "XMin" real,
  "XMax" real, background text, foreground text, xtrigger int, chgcolors int, mtspace int, xdevice text);
create table if not exists pageowner.ppdb_page_devices (pageid int, devicename text, row int,
  maxvalue double precision, minvalue double precision, rgbcolor int);
create or replace view mccusker.v_notify_priority (priority, name) as
  values (0, 'low'), (1, 'normal'), (2, 'exception'), (3, 'announcement');
create or replace view mccusker.v_notify_category (category, name) as
  values (0, 'Linac'), (1, 'Booster'), (2, 'MainInjector'), (3, 'Tevatron'), (4, 'AntiProton'), (5, 'Recycler'),
  (6, 'Switchyard'), (7, 'Store'), (8, 'Accelerator Messages'), (9, 'Site Messages'), (10, 'tmpAccelerator Messages');
-- the message archive (MessageArchiveFrame): the notify priorities and categories above, the primary indexes, and
-- the messages, read by column number
create or replace view notifyowner.v_notify_priority as select * from mccusker.v_notify_priority;
create or replace view notifyowner.v_notify_category as select * from mccusker.v_notify_category;
create or replace view notifyowner.v_notify_names (primaryindex, name) as values (5986, 'Store 5986');
create table if not exists notifyowner.v_notify (row_id int, source text, tod timestamp, primaryindex int,
  url_location text, priority int, category int, description text, newline int, username text);
create table if not exists appuser.transrecs (id_num int, name text, description_size text, description_text text,
  timestamps_size text, timestamps_data text, buffer_flag text, buffer_request text, buffer_timestamp text,
  buffer_data text);
create table if not exists appuser.appuser_ldt_listdb (name text);
create table if not exists appuser.appuser_ldt_logsdb (path text, durationtime double precision,
  includecase boolean, includefield0 text, includefield1 text, includefield2 text, includefield3 text,
  excludecase boolean, excludefield0 text, excludefield1 text, excludefield2 text, excludefield3 text);
create table if not exists appuser.appuser_ldt_backupdb (startdate timestamp, duration text, system text, text text);
create table if not exists appuser.appuser_ldt_usersdb (username text, password text);
-- RealTimePlotterTest's plot files (RTPDBAccess.userFilesTableColumns, in its order)
create table if not exists rtpuser.rtp_userfiles (username varchar(100), groupname varchar(100), filename
  varchar(100), plotcolorred smallint, plotcolorgreen smallint, plotcolorblue smallint, plotdevice varchar(12),
  plotrangemin varchar(100), plotrangemax varchar(100), plottype varchar(12), plotrate varchar(12), plotevent0 real,
  plotevent1 real, plotevent2 real, plotevent3 real, tracedevice0 varchar(12), tracedevice1 varchar(12), tracedevice2
  varchar(12), tracedevice3 varchar(12), tracedevice4 varchar(12), tracedevice5 varchar(12), tracecolorred0 smallint,
  tracecolorred1 smallint, tracecolorred2 smallint, tracecolorred3 smallint, tracecolorred4 smallint, tracecolorred5
  smallint, tracecolorgreen0 smallint, tracecolorgreen1 smallint, tracecolorgreen2 smallint, tracecolorgreen3
  smallint, tracecolorgreen4 smallint, tracecolorgreen5 smallint, tracecolorblue0 smallint, tracecolorblue1 smallint,
  tracecolorblue2 smallint, tracecolorblue3 smallint, tracecolorblue4 smallint, tracecolorblue5 smallint,
  tracerangemin0 varchar(100), tracerangemin1 varchar(100), tracerangemin2 varchar(100), tracerangemin3 varchar(100),
  tracerangemin4 varchar(100), tracerangemin5 varchar(100), tracerangemax0 varchar(100), tracerangemax1 varchar(100),
  tracerangemax2 varchar(100), tracerangemax3 varchar(100), tracerangemax4 varchar(100), tracerangemax5 varchar(100),
  tracerangetype0 varchar(12), tracerangetype1 varchar(12), tracerangetype2 varchar(12), tracerangetype3 varchar(12),
  tracerangetype4 varchar(12), tracerangetype5 varchar(12), tracerenderer0 varchar(12), tracerenderer1 varchar(12),
  tracerenderer2 varchar(12), tracerenderer3 varchar(12), tracerenderer4 varchar(12), tracerenderer5 varchar(12),
  tracestrokesize0 smallint, tracestrokesize1 smallint, tracestrokesize2 smallint, tracestrokesize3 smallint,
  tracestrokesize4 smallint, tracestrokesize5 smallint);

-- finite state machines: setup rows (id, type, name, rows of data, five spare numbers) and data rows (an index and
-- 200 numbers), as the FSM emulators (FsmDataBaseHandler), FsmBuilder, FsmDisposition and the PetriNet programs
-- keep them
create table if not exists mjones.fsmsetup (id int, type int, name text, nrows int, unused1 int, unused2 int,
  unused3 int, unused4 int, unused5 int);
create table if not exists fsmops.fsmsetup (like mjones.fsmsetup);
create table if not exists fsmops.fsmextended (type int, id int, category int, unused1 int, unused2 int, unused3 int,
  unused4 int, unused5 int, owner text, text1 text, text2 text, text3 text, text4 text, text5 text);
create table if not exists fsmops.fsmcategory (show int, category int, label text);
do $$ declare t text; begin
  foreach t in array array['mjones.fsmdata', 'mjones.fsmdisplaydata', 'mjones.fsmpositiondata', 'fsmops.fsmdata',
      'fsmops.fsmdisplaydata', 'fsmops.fsmpositiondata'] loop
    execute 'create table if not exists ' || t || ' (dataindex int, '
      || (select string_agg('data' || i || ' double precision', ', ') from generate_series(1, 200) i) || ')';
  end loop;
end $$;
-- the FSM server's launches (fsmx DatabaseManager: FsmTaskManager.start inserts a row, the task's minute beat sets
-- updated, stop sets completed; times in seconds)
create schema if not exists fsmdata;
create table if not exists fsmdata.fsm_launched (launchid text, path text, started int, updated int, completed int,
  "where" text);

-- more application tables: DALE's machines, locations, configurations, surveys and survey entries (DALEDataBase),
-- LinacSteer's restores, nominals and tolerances, calibrations (LSDBAccess; active is 'true' or 'false'), D80's
-- desktops (D80XmlUtil), the cryo map (cryo.MapEditor), the scatter plot definitions of Display400MevLineBPM
-- (ScatterPlotDefinition through DBSimpleFile: a header table and the horizontal, vertical and BLM tables of 30 plots,
-- read by column number), the Booster downtime lists, logs, backup and users (BoosterDT: DTDBAccess), the MPS
-- registers and BLM trips (astamps.registers.DatabaseAccess: 128 values a row, read by column number)
create table if not exists kjh.dale_machines (machine_id int, machine_name text,
  creation_date timestamp default now(), modification_date timestamp default now());
create table if not exists kjh.dale_machines_locations (location_id int, machine_id int, location_name text,
  location_position double precision);
create table if not exists kjh.dale_configurations (configuration_id int, configuration_name text,
  creation_date timestamp default now(), modification_date timestamp default now(),
  wheel_circumference double precision, loss_calibration double precision, notes text);
create table if not exists kjh.dale_surveys (survey_id serial, configuration_id int, machine_id int,
  start_location_id int, beam_disabled_date timestamp, is_counter_clockwise boolean, survey_date timestamp, notes text,
  creation_date timestamp default now(), modification_date timestamp default now());
create table if not exists kjh.dale_surveys_entries (entry_id serial, survey_id int, date timestamp,
  distance_to_machine double precision, distance_to_aisle double precision, wheel_revolution int,
  wheel_revolutions_per_second double precision, light double precision, temperature double precision,
  humidity double precision, loss_counts int, loss_counts_high int, heat_index double precision,
  air_quality double precision, marker int);
create table if not exists kjh.linac_steer_restores (date timestamp, console_name text,
  d72tmh_setting double precision, d73tmh_setting double precision, d72tmv_setting double precision,
  d74tmv_setting double precision);
create table if not exists kjh.linac_steer_nominals_tolerances (date timestamp, active text,
  d74bph_nominal double precision, d74bph_tolerance double precision, hpq2_nominal double precision,
  hpq2_tolerance double precision, d74bpv_nominal double precision, d74bpv_tolerance double precision,
  vpq2_nominal double precision, vpq2_tolerance double precision);
create table if not exists kjh.linac_steer_calibration (date timestamp, active text,
  d74bph_d72tmh_calibration double precision, hpq2_d72tmh_calibration double precision,
  d74bpv_d72tmh_calibration double precision, vpq2_d72tmh_calibration double precision,
  d74bph_d73tmh_calibration double precision, hpq2_d73tmh_calibration double precision,
  d74bpv_d73tmh_calibration double precision, vpq2_d73tmh_calibration double precision,
  d74bph_d72tmv_calibration double precision, hpq2_d72tmv_calibration double precision,
  d74bpv_d72tmv_calibration double precision, vpq2_d72tmv_calibration double precision,
  d74bph_d74tmv_calibration double precision, hpq2_d74tmv_calibration double precision,
  d74bpv_d74tmv_calibration double precision, vpq2_d74tmv_calibration double precision);
create table if not exists zyuan.device_xml (user_id int, desktop_name text, di int, device_content text);
create table if not exists cryouser.cryogenics_oac_cryo1_map (acnet_device_name text, apacs_data_tag text);
do $$ begin
  execute 'create table if not exists appuserw.java400mevscatplotdefheaderv1 (file int, sqldate timestamp, title text, '
    || 'protected int, '
    || (select string_agg('title' || i || ' text default ''''', ', ') from generate_series(1, 30) i) || ', '
    || (select string_agg('radius' || i || ' double precision default 0', ', ') from generate_series(1, 30) i) || ', '
    || (select string_agg('doplot' || i || ' int default 0', ', ') from generate_series(1, 30) i) || ')';
  execute 'create table if not exists appuserw.java400mevscatplotdefhorzv1 (file int, '
    || (select string_agg('bpm' || i || ' text default ''''', ', ') from generate_series(1, 30) i) || ', '
    || (select string_agg(c || i || ' double precision default 0', ', ' order by n, i)
        from unnest(array['min', 'max', 'center', 'target']) with ordinality k(c, n), generate_series(1, 30) i) || ')';
  execute 'create table if not exists appuserw.java400mevscatplotdefvertv1 '
    || '(like appuserw.java400mevscatplotdefhorzv1 including defaults)';
  execute 'create table if not exists appuserw.java400mevscatplotdefblmv1 (file int, '
    || (select string_agg('plotblm' || i || ' int default 0', ', ') from generate_series(1, 30) i) || ', '
    || (select string_agg('blm' || i || ' text default ''''', ', ') from generate_series(1, 30) i) || ', '
    || (select string_agg('blmmax' || i || ' double precision default 0', ', ') from generate_series(1, 30) i) || ')';
end $$;
create table if not exists dtuser.dtuser_bdt_listdb (name text);
create table if not exists dtuser.dtuser_bdt_logsdb (path text, durationtime double precision, includecase boolean,
  includefield0 text, includefield1 text, includefield2 text, includefield3 text, excludecase boolean,
  excludefield0 text, excludefield1 text, excludefield2 text, excludefield3 text);
create table if not exists dtuser.dtuser_bdt_backupdb (startdate timestamp, duration text, system text, text text);
create table if not exists dtuser.dtuser_bdt_usersdb (username text, password text);
do $$ begin
  execute 'create table if not exists linden.mps_registers (timeid int, typeid int, rowid int, '
    || (select string_agg('data' || i || ' double precision', ', ') from generate_series(1, 128) i) || ')';
  execute 'create table if not exists linden.mps_trips (timeid int, rowid int, '
    || (select string_agg('data' || i || ' double precision', ', ') from generate_series(1, 128) i) || ')';
end $$;
-- Display400MevLineBPM's desired positions (DesiredPositions: a header and 50 bpm names and values), plot options
-- (PlotOptions400Mev: a header and its flags, clock events, limits, history and scatter plot options, written at exit)
-- and apertures (Aperature: a header and 50 positions, lower and upper limits a plane), read by column number through
-- DBSimpleFile;
-- the rack monitor alarms (RackMonitorDB: its statements name the view); the MPS mode names, components and mode
-- mappings (astamps.modes.DatabaseAccess: 16 values a mapping row, read by column number)
do $$ begin
  execute 'create table if not exists bpmuserw.java400mevdesiredposheader (file int, sqldate timestamp, title text, '
    || 'protected int)';
  execute 'create table if not exists bpmuserw.java400mevdesiredposnames (file int, '
    || (select string_agg('name' || i || ' text default ''''', ', ') from generate_series(1, 50) i) || ')';
  execute 'create table if not exists bpmuserw.java400mevdesiredposvalues (file int, '
    || (select string_agg('value' || i || ' double precision default 0', ', ') from generate_series(1, 50) i) || ')';
  execute 'create table if not exists bpmuserw.java400mevplotoptionsheaderv4 '
    || '(like bpmuserw.java400mevdesiredposheader)';
  execute 'create table if not exists bpmuserw.java400mevplotoptionsvaluesv4 (file int, '
    || (select string_agg('flag' || i || ' int', ', ') from generate_series(1, 13) i) || ', '
    || (select string_agg('clockevent' || i || ' int', ', ') from generate_series(1, 4) i) || ', '
    || (select string_agg('limit' || i || ' double precision', ', ') from generate_series(1, 11) i) || ', '
    || (select string_agg('history' || i || ' int', ', ') from generate_series(1, 4) i) || ', '
    || (select string_agg('scatter' || i || ' int', ', ') from generate_series(1, 16) i) || ', '
    || 'plothorzmean int, plotvertmean int, listmean int, plotboostereff int, boostereffdevice text, '
    || 'boostereffmin double precision, boostereffmax double precision)';
  execute 'create table if not exists marshw.java400mevaperatureheader '
    || '(like bpmuserw.java400mevdesiredposheader)';
  execute 'create table if not exists marshw.java400mevaperaturehorz (file int, '
    || (select string_agg(c || i || ' double precision default 0', ', ' order by n, i)
        from unnest(array['z', 'lower', 'upper']) with ordinality k(c, n), generate_series(1, 50) i) || ')';
  execute 'create table if not exists marshw.java400mevaperaturevert '
    || '(like marshw.java400mevaperaturehorz including defaults)';
  execute 'create table if not exists linden.mps_mode_mappings (modeids int, selectid int, rowid int, '
    || (select string_agg('data' || i || ' double precision', ', ') from generate_series(1, 16) i) || ')';
end $$;
create table if not exists kjh.rack_monitors_alarms (date timestamp, node_id int, channel_id int, type text,
  state text, is_beam_inhibiting boolean, name text, message text, value real, units text);
create or replace view kjh.v_rack_monitors_alarms as select * from kjh.rack_monitors_alarms;
create table if not exists linden.mps_mode_names (modeids int, selectid int, name text, description text);
create table if not exists linden.mps_components (compids int, name text, description text, device text);

delete from accdb.acnet_node;
delete from acnetadmin.acnet_view_node_info;
delete from oafowner.oaf_registration;
delete from accdb.device;
delete from accdb.device_aux;
delete from accdb.property;
delete from accdb.device_scaling;
delete from accdb.device_flags;
delete from accdb.property_setting;
delete from accdb.console_user;
delete from jdoe.users;
delete from jdoe.nodes;
delete from jdoe.user_node_ownership;
delete from ctrluser.setting_nodes;
delete from jdoe.setting_nodes;

insert into accdb.acnet_node values (9, 1, 'DAE01'), (9, 16, 'OACTST'), (9, 17, 'TIMEAV'), (9, 2, 'CLIENT');
insert into acnetadmin.acnet_view_node_info values
 ('DAE01', 'data acquisition engine on this machine', 'here', 'controls', 'controls@localhost', ' ', ' ', ' ', ' ',
  0, 0, 0, 0, 0, 0, 'Linux', 'Operational', 'Java', 'Controls', 'PC', 0, 0, 0, ' ', 0),
 ('OACTST', 'test open access client', 'here', 'controls', 'controls@localhost', ' ', ' ', ' ', ' ',
  1, 1, 0, 0, 0, 0, 'Linux', 'Operational', 'Java', 'Controls', 'PC', 0, 0, 0, ' ', 0),
 ('TIMEAV', 'time average open access client', 'here', 'controls', 'controls@localhost', ' ', ' ', ' ', ' ',
  1, 1, 0, 0, 0, 0, 'Linux', 'Operational', 'Java', 'Controls', 'PC', 0, 0, 0, ' ', 0),
 ('CLIENT', 'programs on this machine', 'here', 'controls', 'controls@localhost', ' ', ' ', ' ', ' ',
  0, 0, 1, 0, 0, 0, 'Linux', 'Operational', 'Java', 'Controls', 'PC', 0, 0, 0, ' ', 0);
insert into oafowner.oaf_registration values
 (60, 0, 'OACTST', 'test client', 2305, 0, 16, 0, -1, 1, 0, 'controls@localhost', 0, 1, 0),
 (60, 0, 'TIMEAV', 'time average client', 2305, 0, 17, 0, -1, 1, 0, 'controls@localhost', 0, 1, 0);

insert into accdb.device (di, name, description, node, flags, protection_mask, trunk) values
 (100001, 'Z:OACT01', 'OACTST test device', 16, 0, 1, 9), (100002, 'Z:TAV001', 'TIMEAV test device', 17, 0, 1, 9);
insert into accdb.device_aux values (100001, 'Z:OACT01'), (100002, 'Z:TAV001');
insert into accdb.property (di, pi, atomic_size, size, def_size, ssdn, ftd, node, trunk) values
 (100001, 12, 4, 4, 4, '\x0000001000000000', 0, 16, 9), (100001, 13, 4, 4, 4, '\x0000001000000000', 0, 16, 9),
 (100002, 12, 4, 4, 4, '\x0000001100000000', 0, 17, 9), (100002, 13, 4, 4, 4, '\x0000001100000000', 0, 17, 9);
insert into accdb.device_scaling (di, pi, primary_index, common_index, primary_text, common_text, minimum, maximum,
  display_format, display_length, scaling_length, scaling_offset, num_constants, const1, const2, const3)
 select di, pi, 10, 0, 'cnt', 'cnt', 0, 1000, 0, 10, 4, 0, 3, 1, 1, 0 from accdb.property;
insert into accdb.device_flags select di, pi, 0 from accdb.property;
-- last settings (4-byte integers, low byte first), downloaded into the clients at start
insert into accdb.property_setting values (100001, 13, 0, '\x05000000'), (100002, 13, 0, '\x02000000');
-- autotune's state devices (webapps autotune2_params stateDevice*Name): settings of OACTST, 0 at start
insert into accdb.device (di, name, description, node, flags, protection_mask, trunk)
 select 100010 + i, n, 'autotune state device', 16, 0, 1, 9
 from unnest(array['Z:ATSCTIME','Z:ATSCLENG','Z:ATFILE','Z:ATAUTO','Z:ATPULSE','Z:ATSETS','Z:ATUSERS','Z:ATSTATUS']) with ordinality d(n, i);
insert into accdb.device_aux select di, name from accdb.device where di between 100011 and 100018;
insert into accdb.property (di, pi, atomic_size, size, def_size, ssdn, ftd, node, trunk)
 select di, pi, 4, 4, 4, '\x0000001000000000', 0, 16, 9 from accdb.device, (values (12), (13)) p(pi) where di between 100011 and 100018;
insert into accdb.device_scaling (di, pi, primary_index, common_index, primary_text, common_text, minimum, maximum,
  display_format, display_length, scaling_length, scaling_offset, num_constants, const1, const2, const3)
 select di, pi, 10, 0, 'cnt', 'cnt', 0, 65535, 0, 10, 4, 0, 3, 1, 1, 0 from accdb.property where di between 100011 and 100018;
insert into accdb.device_flags select di, pi, 0 from accdb.property where di between 100011 and 100018;
insert into accdb.property_setting select di, 13, 0, '\x00000000' from accdb.device where di between 100011 and 100018;

-- the account the engine and its users run under here (root), with all protection classes
insert into accdb.console_user values
 (1, 'root', 'Controls operator', 'controls@localhost', '1', 'MS1', '0', 'Controls', -1, -1, 0, 1),
 (2, 'nobody', 'Nobody', 'nobody@localhost', '2', 'MS1', '0', 'Controls', 0, 0, 0, 0);
insert into jdoe.users values (1, 'root', 'root', 1, true), (2, 'nobody', 'nobody', 2, true);
insert into jdoe.nodes values (1, '127.0.0.1', '127.0.0.255', true);
insert into jdoe.user_node_ownership values (1, 1, true), (2, 1, true);
insert into ctrluser.setting_nodes values ('127.0.0.*', 1);
insert into jdoe.setting_nodes values ('127.0.0.*', 1);

-- rows the lookups need: clock events, the alarm list of the test devices, an ACNET error, the last BLM update
-- times (now), a parameter page of the user root with Z:OACT01 and Z:TAV001, a message of the archive (now: the
-- archive's search lists the last two days; priority normal, category Site Messages)
delete from hendricks.clock_events;
delete from hendricks.alarm_list_info;
delete from errschema.acnet_errors;
delete from errschema.acnet_error_text;
delete from opsdb.booster_chip_times;
delete from opsdb.booster_blm_times;
delete from pageowner.ppdb_users;
delete from pageowner.ppdb_page_titles;
delete from pageowner.ppdb_page_devices;
delete from notifyowner.v_notify;
insert into hendricks.clock_events values (2, '$02', 'test clock event 02', 0), (15, '$0F', 'test clock event 0F', 0);
insert into hendricks.alarm_list_info values (0, 'TEST');
insert into errschema.acnet_errors values (1, -49, 'UTIME', 'ACNET_UTIME'), (1, -33, 'NO_TASK', 'ACNET_NO_TASK');
insert into errschema.acnet_error_text values (1, -49, 'reply timeout'), (1, -33, 'no such task');
insert into opsdb.booster_chip_times select extract(epoch from now())::int;
insert into opsdb.booster_blm_times select extract(epoch from now())::int;
insert into pageowner.ppdb_users values (1, 'root');
insert into pageowner.ppdb_page_titles (userid, pageid, pageapp, pagetitle, machinetype, clk_event)
 values (1, 1, 'ParamPageFrame', 'Test devices', 'Linac', 2);
insert into pageowner.ppdb_page_devices values (1, 'Z:OACT01', 0, 0, 0, 0), (1, 'Z:TAV001', 1, 0, 0, 0);
insert into notifyowner.v_notify values
 (1, 'Test message', now(), 5986, null, 1, 9, null, 0, 'root');

-- rows the application lookups need: DALE's two machines with a start location each and a configuration (the newest
-- is taken for a new survey); LinacSteer's active nominals and tolerances (at 0, tolerance 1) and active calibration
-- (each BPM follows one corrector one to one); file 1 of Display400MevLineBPM's scatter plot definitions, read at its
-- start (no plot defined), as are file 1 of its desired positions (no bpm named: the built-in ones stay) and of its
-- apertures (at 0); two rack monitor alarms of node DAE01 from the time of loading (a search lists the last day)
delete from kjh.dale_machines;
delete from kjh.dale_machines_locations;
delete from kjh.dale_configurations;
delete from kjh.linac_steer_nominals_tolerances;
delete from kjh.linac_steer_calibration;
delete from appuserw.java400mevscatplotdefheaderv1;
delete from appuserw.java400mevscatplotdefhorzv1;
delete from appuserw.java400mevscatplotdefvertv1;
delete from appuserw.java400mevscatplotdefblmv1;
delete from bpmuserw.java400mevdesiredposheader;
delete from bpmuserw.java400mevdesiredposnames;
delete from bpmuserw.java400mevdesiredposvalues;
delete from marshw.java400mevaperatureheader;
delete from marshw.java400mevaperaturehorz;
delete from marshw.java400mevaperaturevert;
delete from kjh.rack_monitors_alarms;
insert into kjh.dale_machines (machine_id, machine_name) values (1, 'Main Injector'), (2, 'Main Injector 8 GeV Line');
insert into kjh.dale_machines_locations values (1, 1, 'MI10', 0), (2, 2, '801', 0);
insert into kjh.dale_configurations (configuration_id, configuration_name, wheel_circumference, loss_calibration)
 values (1, 'default', 1, 1);
insert into kjh.linac_steer_nominals_tolerances values (now(), 'true', 0, 1, 0, 1, 0, 1, 0, 1);
insert into kjh.linac_steer_calibration (date, active, d74bph_d72tmh_calibration, hpq2_d73tmh_calibration,
  d74bpv_d72tmv_calibration, vpq2_d74tmv_calibration) values (now(), 'true', 1, 1, 1, 1);
insert into appuserw.java400mevscatplotdefheaderv1 (file, sqldate, title, protected) values (1, now(), 'default', 0);
insert into appuserw.java400mevscatplotdefhorzv1 (file) values (1);
insert into appuserw.java400mevscatplotdefvertv1 (file) values (1);
insert into appuserw.java400mevscatplotdefblmv1 (file) values (1);
insert into bpmuserw.java400mevdesiredposheader values (1, now(), 'default', 0);
insert into bpmuserw.java400mevdesiredposnames (file) values (1);
insert into bpmuserw.java400mevdesiredposvalues (file) values (1);
insert into marshw.java400mevaperatureheader values (1, now(), 'default', 0);
insert into marshw.java400mevaperaturehorz (file) values (1);
insert into marshw.java400mevaperaturevert (file) values (1);
insert into kjh.rack_monitors_alarms values
 (now() - interval '1 minute', 2305, 1, 'Analog', 'Bad', false, 'Z:OACT01', 'test alarm', 5, 'cnt'),
 (now(), 2305, 1, 'Analog', 'Good', false, 'Z:OACT01', 'test alarm', 5, 'cnt');

-- G:SCTIME and X:SCTIME, the readings of the FSM of the FSM server item's test main (FsmFactory.fib): OACTST's, like
-- Z:OACT01
insert into accdb.device (di, name, description, node, flags, protection_mask, trunk) values
 (100003, 'G:SCTIME', 'FSM test reading', 16, 0, 1, 9), (100004, 'X:SCTIME', 'FSM test reading', 16, 0, 1, 9);
insert into accdb.device_aux values (100003, 'G:SCTIME'), (100004, 'X:SCTIME');
insert into accdb.property (di, pi, atomic_size, size, def_size, ssdn, ftd, node, trunk) values
 (100003, 12, 4, 4, 4, '\x0000001000000000', 0, 16, 9), (100003, 13, 4, 4, 4, '\x0000001000000000', 0, 16, 9),
 (100004, 12, 4, 4, 4, '\x0000001000000000', 0, 16, 9), (100004, 13, 4, 4, 4, '\x0000001000000000', 0, 16, 9);
insert into accdb.device_scaling (di, pi, primary_index, common_index, primary_text, common_text, minimum, maximum,
  display_format, display_length, scaling_length, scaling_offset, num_constants, const1, const2, const3)
 select di, pi, 10, 0, 'cnt', 'cnt', 0, 1000, 0, 10, 4, 0, 3, 1, 1, 0 from accdb.property where di in (100003, 100004);
insert into accdb.device_flags select di, pi, 0 from accdb.property where di in (100003, 100004);
insert into accdb.property_setting values (100003, 13, 0, '\x05000000'), (100004, 13, 0, '\x02000000');
