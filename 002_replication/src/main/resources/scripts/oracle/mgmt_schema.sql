CREATE TABLE xdb_pub_database (
  pub_db_id NUMBER NOT NULL,
  db_host VARCHAR2(256) NOT NULL,
  db_port NUMBER,
  db_user VARCHAR2(256),
  db_password VARCHAR2(256),
  db_name VARCHAR2(256),
  db_type NUMBER(5),
  url_options VARCHAR2(4000),
  rep_group CHAR(1),
  is_mdn VARCHAR2(5),
  status CHAR(1),
  db_priority NUMBER(5),
  changeset_log_mode CHAR(1),
  db_oid NUMBER,
  PRIMARY KEY (pub_db_id)
);

CREATE TABLE xdb_publications (
  pub_id NUMBER NOT NULL,
  pub_name VARCHAR2(256) NOT NULL,
  rep_type CHAR(1) NOT NULL,
  pub_db_id NUMBER NOT NULL,
  PRIMARY KEY (pub_id),
  CONSTRAINT pub_name_unique UNIQUE (pub_name)
);

CREATE TABLE xdb_pubtables_ignoredcols (
  pub_id NUMBER NOT NULL,
  table_id NUMBER NOT NULL,
  ignored_col_name VARCHAR2(256) NOT NULL,
  PRIMARY KEY (pub_id, table_id, ignored_col_name)
);

CREATE TABLE xdb_publication_subscriptions (
  pub_id NUMBER NOT NULL,
  sub_server_id NUMBER NOT NULL,
  sub_id NUMBER NOT NULL,
  considered_id NUMBER DEFAULT 0 NOT NULL,
  is_deleted_table CHAR(1) DEFAULT 'N',
  has_initial_snapshot CHAR(1) DEFAULT 'N',
  PRIMARY KEY (pub_id, sub_server_id, sub_id)
);

CREATE TABLE xdb_column_mappings (
  pub_id NUMBER NOT NULL,
  sub_id NUMBER NOT NULL,
  custom_map_user_expression VARCHAR2(4000),
  PRIMARY KEY (pub_id, sub_id)
);

CREATE TABLE xdb_mmr_pub_group (
  pub_id NUMBER NOT NULL,
  pub_db_id NUMBER NOT NULL,
  mdn_db_id NUMBER NOT NULL,
  has_initial_snapshot CHAR(1) DEFAULT 'N',
  PRIMARY KEY (pub_id, pub_db_id)
);

CREATE TABLE xdb_events (
  event_id NUMBER NOT NULL,
  source_db_id NUMBER,
  event_time TIMESTAMP DEFAULT SYSTIMESTAMP,
  event_type VARCHAR2(255) DEFAULT 'DDL',
  event_data CLOB,
  PRIMARY KEY (event_id)
);

CREATE TABLE xdb_events_status (
  event_id NUMBER NOT NULL,
  target_db_id NUMBER NOT NULL,
  event_status CHAR(1),
  PRIMARY KEY (event_id, target_db_id)
);

CREATE TABLE xdb_conflicts (
  src_db_id NUMBER NOT NULL,
  target_db_id NUMBER NOT NULL,
  src_rrep_sync_id NUMBER NOT NULL,
  target_rrep_sync_id NUMBER NOT NULL,
  table_id NUMBER NOT NULL,
  conflict_time TIMESTAMP DEFAULT SYSTIMESTAMP,
  resolution_status CHAR(1) DEFAULT 'P',
  resolution_strategy CHAR(1),
  resolution_time TIMESTAMP,
  alert_status CHAR(1),
  conflict_type CHAR(2),
  win_db_id NUMBER,
  win_rrep_sync_id NUMBER,
  notes VARCHAR2(4000),
  pk_value VARCHAR2(4000),
  PRIMARY KEY (src_db_id, target_db_id, src_rrep_sync_id, target_rrep_sync_id)
);

CREATE TABLE xdb_conflicts_options (
  table_id NUMBER NOT NULL,
  resolution_strategy CHAR(1) NOT NULL,
  alert_type CHAR(1),
  column_scope CHAR(1),
  standby_resolution_strategy CHAR(1),
  pub_id NUMBER NOT NULL,
  custom_handler_proc_name VARCHAR2(256),
  PRIMARY KEY (table_id)
);

CREATE TABLE xdb_cleanup_conf (
  pub_db_id NUMBER NOT NULL,
  sch_type CHAR(1) NOT NULL,
  rec_day NUMBER DEFAULT 0,
  rec_time NUMBER DEFAULT 0,
  cron_expr VARCHAR2(80),
  PRIMARY KEY (pub_db_id)
);

CREATE TABLE xdb_pub_replog (
  pub_rep_id NUMBER NOT NULL,
  pub_id NUMBER NOT NULL,
  sub_server_id NUMBER NOT NULL,
  pub_server_id NUMBER,
  sub_id NUMBER NOT NULL,
  rep_type CHAR(1) NOT NULL,
  start_time TIMESTAMP NOT NULL,
  end_time TIMESTAMP,
  status CHAR(1),
  row_count NUMBER DEFAULT 0,
  byte_size_kb NUMBER,
  error_msg VARCHAR2(512),
  PRIMARY KEY (pub_rep_id)
);

CREATE TABLE xdb_pub_table_replog (
  pub_rep_id NUMBER NOT NULL,
  table_id NUMBER NOT NULL,
  row_count NUMBER,
  byte_size_kb NUMBER,
  start_rep_sync_id NUMBER,
  end_rep_sync_id NUMBER,
  PRIMARY KEY (pub_rep_id, table_id),
  FOREIGN KEY (pub_rep_id) REFERENCES xdb_pub_replog (pub_rep_id) ON DELETE CASCADE
);

CREATE TABLE xdb_publication_filter (
  filter_id NUMBER NOT NULL,
  filter_name VARCHAR2(255) NOT NULL,
  filter_clause VARCHAR2(4000) NOT NULL,
  pub_id NUMBER NOT NULL,
  table_id NUMBER NOT NULL,
  pub_db_id NUMBER NOT NULL,
  PRIMARY KEY (filter_id)
);

CREATE TABLE xdb_publication_filter_rule (
  filter_id NUMBER NOT NULL,
  target_db_id NUMBER NOT NULL,
  skip_table CHAR(1) DEFAULT 'N',
  PRIMARY KEY (filter_id, target_db_id)
);

CREATE TABLE xdb_sub_servers (
  sub_server_id NUMBER NOT NULL,
  sub_server_ip VARCHAR2(256) NOT NULL,
  sub_server_port NUMBER NOT NULL,
  PRIMARY KEY (sub_server_id),
  UNIQUE (sub_server_ip, sub_server_port)
)
