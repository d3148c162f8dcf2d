-- Job-store tables of Quartz 1.8 (JDBC store, PostgreSQLDelegate) with the table prefix sch_sub_ in
-- schema _edb_scheduler. The change triggers replay their rows on the other nodes in event order,
-- which need not follow the order of commits, so the tables carry no foreign keys between them.
CREATE TABLE _edb_scheduler.sch_sub_job_details (
  job_name VARCHAR(200) NOT NULL,
  job_group VARCHAR(200) NOT NULL,
  description VARCHAR(250),
  job_class_name VARCHAR(250) NOT NULL,
  is_durable BOOL NOT NULL,
  is_volatile BOOL NOT NULL,
  is_stateful BOOL NOT NULL,
  requests_recovery BOOL NOT NULL,
  job_data BYTEA,
  PRIMARY KEY (job_name, job_group)
);

CREATE TABLE _edb_scheduler.sch_sub_job_listeners (
  job_name VARCHAR(200) NOT NULL,
  job_group VARCHAR(200) NOT NULL,
  job_listener VARCHAR(200) NOT NULL,
  PRIMARY KEY (job_name, job_group, job_listener)
);

CREATE TABLE _edb_scheduler.sch_sub_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  job_name VARCHAR(200) NOT NULL,
  job_group VARCHAR(200) NOT NULL,
  is_volatile BOOL NOT NULL,
  description VARCHAR(250),
  next_fire_time BIGINT,
  prev_fire_time BIGINT,
  priority INTEGER,
  trigger_state VARCHAR(16) NOT NULL,
  trigger_type VARCHAR(8) NOT NULL,
  start_time BIGINT NOT NULL,
  end_time BIGINT,
  calendar_name VARCHAR(200),
  misfire_instr SMALLINT,
  job_data BYTEA,
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE _edb_scheduler.sch_sub_simple_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  repeat_count BIGINT NOT NULL,
  repeat_interval BIGINT NOT NULL,
  times_triggered BIGINT NOT NULL,
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE _edb_scheduler.sch_sub_cron_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  cron_expression VARCHAR(120) NOT NULL,
  time_zone_id VARCHAR(80),
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE _edb_scheduler.sch_sub_blob_triggers (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  blob_data BYTEA,
  PRIMARY KEY (trigger_name, trigger_group)
);

CREATE TABLE _edb_scheduler.sch_sub_trigger_listeners (
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  trigger_listener VARCHAR(200) NOT NULL,
  PRIMARY KEY (trigger_name, trigger_group, trigger_listener)
);

CREATE TABLE _edb_scheduler.sch_sub_calendars (
  calendar_name VARCHAR(200) NOT NULL,
  calendar BYTEA NOT NULL,
  PRIMARY KEY (calendar_name)
);

CREATE TABLE _edb_scheduler.sch_sub_paused_trigger_grps (
  trigger_group VARCHAR(200) NOT NULL,
  PRIMARY KEY (trigger_group)
);

CREATE TABLE _edb_scheduler.sch_sub_fired_triggers (
  entry_id VARCHAR(95) NOT NULL,
  trigger_name VARCHAR(200) NOT NULL,
  trigger_group VARCHAR(200) NOT NULL,
  is_volatile BOOL NOT NULL,
  instance_name VARCHAR(200) NOT NULL,
  fired_time BIGINT NOT NULL,
  priority INTEGER NOT NULL,
  state VARCHAR(16) NOT NULL,
  job_name VARCHAR(200),
  job_group VARCHAR(200),
  is_stateful BOOL,
  requests_recovery BOOL,
  PRIMARY KEY (entry_id)
);

CREATE TABLE _edb_scheduler.sch_sub_scheduler_state (
  instance_name VARCHAR(200) NOT NULL,
  last_checkin_time BIGINT NOT NULL,
  checkin_interval BIGINT NOT NULL,
  PRIMARY KEY (instance_name)
);

CREATE TABLE _edb_scheduler.sch_sub_locks (
  lock_name VARCHAR(40) NOT NULL,
  PRIMARY KEY (lock_name)
);

INSERT INTO _edb_scheduler.sch_sub_locks (lock_name) VALUES ('TRIGGER_ACCESS');

INSERT INTO _edb_scheduler.sch_sub_locks (lock_name) VALUES ('JOB_ACCESS');

INSERT INTO _edb_scheduler.sch_sub_locks (lock_name) VALUES ('CALENDAR_ACCESS');

INSERT INTO _edb_scheduler.sch_sub_locks (lock_name) VALUES ('STATE_ACCESS');

INSERT INTO _edb_scheduler.sch_sub_locks (lock_name) VALUES ('MISFIRE_ACCESS')
