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
create table if not exists ctrluser.setting_nodes (ip_name text, id int);
create table if not exists jdoe.setting_nodes (ip_name text, id int);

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

-- the account the engine and its users run under here (root), with all protection classes
insert into accdb.console_user values
 (1, 'root', 'Controls operator', 'controls@localhost', '1', 'MS1', '0', 'Controls', -1, -1, 0, 1),
 (2, 'nobody', 'Nobody', 'nobody@localhost', '2', 'MS1', '0', 'Controls', 0, 0, 0, 0);
insert into jdoe.users values (1, 'root', 'root', 1, true), (2, 'nobody', 'nobody', 2, true);
insert into jdoe.nodes values (1, '127.0.0.1', '127.0.0.255', true);
insert into jdoe.user_node_ownership values (1, 1, true), (2, 1, true);
insert into ctrluser.setting_nodes values ('127.0.0.*', 1);
insert into jdoe.setting_nodes values ('127.0.0.*', 1);
