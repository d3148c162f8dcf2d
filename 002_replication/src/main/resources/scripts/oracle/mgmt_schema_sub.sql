CREATE TABLE xdb_sub_database (
  sub_db_id NUMBER NOT NULL,
  db_host VARCHAR2(256) NOT NULL,
  db_port NUMBER,
  db_user VARCHAR2(256),
  db_password VARCHAR2(256),
  db_name VARCHAR2(256),
  db_type NUMBER(5),
  url_options VARCHAR2(4000),
  PRIMARY KEY (sub_db_id)
);

CREATE TABLE xdb_tables (
  table_id NUMBER NOT NULL,
  schema_name VARCHAR2(256),
  table_name VARCHAR2(256),
  PRIMARY KEY (table_id)
);

CREATE TABLE xdb_subscriptions (
  sub_id NUMBER NOT NULL,
  sub_name VARCHAR2(256) NOT NULL,
  sub_db_id NUMBER NOT NULL,
  sub_server_id NUMBER DEFAULT 0 NOT NULL,
  sub_server_name VARCHAR2(256),
  pub_id NUMBER NOT NULL,
  pub_server_ip VARCHAR2(256) NOT NULL,
  pub_server_port NUMBER NOT NULL,
  pub_rep_type CHAR(1) NOT NULL,
  pub_db_type NUMBER(5) NOT NULL,
  PRIMARY KEY (sub_id)
);

CREATE TABLE xdb_subscription_tables (
  sub_id NUMBER NOT NULL,
  table_id NUMBER NOT NULL,
  PRIMARY KEY (sub_id, table_id)
)
