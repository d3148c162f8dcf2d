CREATE TABLE _edb_replicator_sub.xdb_sub_database (
  sub_db_id NUMERIC(38,0) NOT NULL,
  db_host VARCHAR(256) NOT NULL,
  db_port NUMERIC(38,0),
  db_user VARCHAR(256),
  db_password VARCHAR(256),
  db_name VARCHAR(256),
  db_type SMALLINT,
  url_options VARCHAR(MAX),
  PRIMARY KEY (sub_db_id)
)
GO
CREATE TABLE _edb_replicator_sub.xdb_tables (
  table_id NUMERIC(38,0) NOT NULL,
  schema_name VARCHAR(256),
  table_name VARCHAR(256),
  PRIMARY KEY (table_id)
)
GO
CREATE TABLE _edb_replicator_sub.xdb_subscriptions (
  sub_id NUMERIC(38,0) NOT NULL,
  sub_name VARCHAR(256) NOT NULL,
  sub_db_id NUMERIC(38,0) NOT NULL,
  sub_server_id NUMERIC(38,0) DEFAULT 0 NOT NULL,
  sub_server_name VARCHAR(256),
  pub_id NUMERIC(38,0) NOT NULL,
  pub_server_ip VARCHAR(256) NOT NULL,
  pub_server_port NUMERIC(38,0) NOT NULL,
  pub_rep_type CHAR(1) NOT NULL,
  pub_db_type SMALLINT NOT NULL,
  PRIMARY KEY (sub_id)
)
GO
CREATE TABLE _edb_replicator_sub.xdb_subscription_tables (
  sub_id NUMERIC(38,0) NOT NULL,
  table_id NUMERIC(38,0) NOT NULL,
  PRIMARY KEY (sub_id, table_id)
)
