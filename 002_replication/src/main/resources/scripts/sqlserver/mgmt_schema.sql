CREATE TABLE _edb_replicator_pub.xdb_pub_database (
  pub_db_id NUMERIC(38,0) NOT NULL,
  db_host VARCHAR(256) NOT NULL,
  db_port NUMERIC(38,0),
  db_user VARCHAR(256),
  db_password VARCHAR(256),
  db_name VARCHAR(256),
  db_type SMALLINT,
  url_options VARCHAR(MAX),
  rep_group CHAR(1),
  is_mdn BIT,
  status CHAR(1),
  db_priority SMALLINT,
  changeset_log_mode CHAR(1),
  db_oid NUMERIC(38,0),
  PRIMARY KEY (pub_db_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_publications (
  pub_id NUMERIC(38,0) NOT NULL,
  pub_name VARCHAR(256) NOT NULL,
  rep_type CHAR(1) NOT NULL,
  pub_db_id NUMERIC(38,0) NOT NULL,
  PRIMARY KEY (pub_id),
  CONSTRAINT pub_name_unique UNIQUE (pub_name)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_pubtables_ignoredcols (
  pub_id NUMERIC(38,0) NOT NULL,
  table_id NUMERIC(38,0) NOT NULL,
  ignored_col_name VARCHAR(256) NOT NULL,
  PRIMARY KEY (pub_id, table_id, ignored_col_name)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_publication_subscriptions (
  pub_id NUMERIC(38,0) NOT NULL,
  sub_server_id NUMERIC(38,0) NOT NULL,
  sub_id NUMERIC(38,0) NOT NULL,
  considered_id NUMERIC(38,0) DEFAULT 0 NOT NULL,
  is_deleted_table CHAR(1) DEFAULT 'N',
  has_initial_snapshot CHAR(1) DEFAULT 'N',
  PRIMARY KEY (pub_id, sub_server_id, sub_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_column_mappings (
  pub_id NUMERIC(38,0) NOT NULL,
  sub_id NUMERIC(38,0) NOT NULL,
  custom_map_user_expression VARCHAR(4000),
  PRIMARY KEY (pub_id, sub_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_mmr_pub_group (
  pub_id NUMERIC(38,0) NOT NULL,
  pub_db_id NUMERIC(38,0) NOT NULL,
  mdn_db_id NUMERIC(38,0) NOT NULL,
  has_initial_snapshot CHAR(1) DEFAULT 'N',
  PRIMARY KEY (pub_id, pub_db_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_events (
  event_id NUMERIC(38,0) NOT NULL,
  source_db_id NUMERIC(38,0),
  event_time DATETIME DEFAULT sysdatetime(),
  event_type VARCHAR(255) DEFAULT 'DDL',
  event_data VARCHAR(MAX),
  PRIMARY KEY (event_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_events_status (
  event_id NUMERIC(38,0) NOT NULL,
  target_db_id NUMERIC(38,0) NOT NULL,
  event_status CHAR(1),
  PRIMARY KEY (event_id, target_db_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_conflicts (
  src_db_id NUMERIC(38,0) NOT NULL,
  target_db_id NUMERIC(38,0) NOT NULL,
  src_rrep_sync_id NUMERIC(38,0) NOT NULL,
  target_rrep_sync_id NUMERIC(38,0) NOT NULL,
  table_id NUMERIC(38,0) NOT NULL,
  conflict_time DATETIME DEFAULT sysdatetime(),
  resolution_status CHAR(1) DEFAULT 'P',
  resolution_strategy CHAR(1),
  resolution_time DATETIME,
  alert_status CHAR(1),
  conflict_type CHAR(2),
  win_db_id NUMERIC(38,0),
  win_rrep_sync_id NUMERIC(38,0),
  notes VARCHAR(MAX),
  pk_value VARCHAR(MAX),
  PRIMARY KEY (src_db_id, target_db_id, src_rrep_sync_id, target_rrep_sync_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_conflicts_options (
  table_id NUMERIC(38,0) NOT NULL,
  resolution_strategy CHAR(1) NOT NULL,
  alert_type CHAR(1),
  column_scope CHAR(1),
  standby_resolution_strategy CHAR(1),
  pub_id NUMERIC(38,0) NOT NULL,
  custom_handler_proc_name VARCHAR(256),
  PRIMARY KEY (table_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_cleanup_conf (
  pub_db_id NUMERIC(38,0) NOT NULL,
  sch_type CHAR(1) NOT NULL,
  rec_day NUMERIC(38,0) DEFAULT 0,
  rec_time NUMERIC(38,0) DEFAULT 0,
  cron_expr VARCHAR(80),
  PRIMARY KEY (pub_db_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_pub_replog (
  pub_rep_id NUMERIC(38,0) NOT NULL,
  pub_id NUMERIC(38,0) NOT NULL,
  sub_server_id NUMERIC(38,0) NOT NULL,
  pub_server_id NUMERIC(38,0),
  sub_id NUMERIC(38,0) NOT NULL,
  rep_type CHAR(1) NOT NULL,
  start_time DATETIME NOT NULL,
  end_time DATETIME,
  status CHAR(1),
  row_count NUMERIC(38,0) DEFAULT 0,
  byte_size_kb NUMERIC(38,2),
  error_msg VARCHAR(512),
  PRIMARY KEY (pub_rep_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_pub_table_replog (
  pub_rep_id NUMERIC(38,0) NOT NULL,
  table_id NUMERIC(38,0) NOT NULL,
  row_count NUMERIC(38,0),
  byte_size_kb NUMERIC(38,2),
  start_rep_sync_id NUMERIC(38,0),
  end_rep_sync_id NUMERIC(38,0),
  PRIMARY KEY (pub_rep_id, table_id),
  FOREIGN KEY (pub_rep_id) REFERENCES _edb_replicator_pub.xdb_pub_replog (pub_rep_id) ON DELETE CASCADE
)
GO
CREATE TABLE _edb_replicator_pub.xdb_publication_filter (
  filter_id NUMERIC(38,0) NOT NULL,
  filter_name VARCHAR(255) NOT NULL,
  filter_clause VARCHAR(4000) NOT NULL,
  pub_id NUMERIC(38,0) NOT NULL,
  table_id NUMERIC(38,0) NOT NULL,
  pub_db_id NUMERIC(38,0) NOT NULL,
  PRIMARY KEY (filter_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_publication_filter_rule (
  filter_id NUMERIC(38,0) NOT NULL,
  target_db_id NUMERIC(38,0) NOT NULL,
  skip_table CHAR(1) DEFAULT 'N',
  PRIMARY KEY (filter_id, target_db_id)
)
GO
CREATE TABLE _edb_replicator_pub.xdb_sub_servers (
  sub_server_id NUMERIC(38,0) NOT NULL,
  sub_server_ip VARCHAR(256) NOT NULL,
  sub_server_port NUMERIC(38,0) NOT NULL,
  PRIMARY KEY (sub_server_id),
  UNIQUE (sub_server_ip, sub_server_port)
)
