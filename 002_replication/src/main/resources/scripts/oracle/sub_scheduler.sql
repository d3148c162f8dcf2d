CREATE TABLE sch_sub_job_details (
  job_name VARCHAR2(200) NOT NULL,
  job_group VARCHAR2(200) NOT NULL,
  description VARCHAR2(250),
  job_class_name VARCHAR2(250) NOT NULL,
  is_durable VARCHAR2(1) NOT NULL,
  is_volatile VARCHAR2(1) NOT NULL,
  is_stateful VARCHAR2(1) NOT NULL,
  requests_recovery VARCHAR2(1) NOT NULL,
  job_data BLOB,
  PRIMARY KEY (job_name, job_group)
);

CREATE TABLE sch_sub_job_listeners (
  job_name VARCHAR2(200) NOT NULL,
  job_group VARCHAR2(200) NOT NULL,
  job_listener VARCHAR2(200) NOT NULL,
  PRIMARY KEY (job_name, job_group, job_listener),
  FOREIGN KEY (job_name, job_group) REFERENCES sch_sub_job_details (job_name, job_group)
);

CREATE TABLE sch_sub_triggers (
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  job_name VARCHAR2(200) NOT NULL,
  job_group VARCHAR2(200) NOT NULL,
  is_volatile VARCHAR2(1) NOT NULL,
  description VARCHAR2(250),
  next_fire_time NUMBER(13),
  prev_fire_time NUMBER(13),
  priority NUMBER(13),
  trigger_state VARCHAR2(16) NOT NULL,
  trigger_type VARCHAR2(8) NOT NULL,
  start_time NUMBER(13) NOT NULL,
  end_time NUMBER(13),
  calendar_name VARCHAR2(200),
  misfire_instr NUMBER(2),
  job_data BLOB,
  PRIMARY KEY (trigger_name, trigger_group),
  FOREIGN KEY (job_name, job_group) REFERENCES sch_sub_job_details (job_name, job_group)
);

CREATE TABLE sch_sub_simple_triggers (
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  repeat_count NUMBER(7) NOT NULL,
  repeat_interval NUMBER(12) NOT NULL,
  times_triggered NUMBER(10) NOT NULL,
  PRIMARY KEY (trigger_name, trigger_group),
  FOREIGN KEY (trigger_name, trigger_group) REFERENCES sch_sub_triggers (trigger_name, trigger_group)
);

CREATE TABLE sch_sub_cron_triggers (
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  cron_expression VARCHAR2(120) NOT NULL,
  time_zone_id VARCHAR2(80),
  PRIMARY KEY (trigger_name, trigger_group),
  FOREIGN KEY (trigger_name, trigger_group) REFERENCES sch_sub_triggers (trigger_name, trigger_group)
);

CREATE TABLE sch_sub_blob_triggers (
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  blob_data BLOB,
  PRIMARY KEY (trigger_name, trigger_group),
  FOREIGN KEY (trigger_name, trigger_group) REFERENCES sch_sub_triggers (trigger_name, trigger_group)
);

CREATE TABLE sch_sub_trigger_listeners (
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  trigger_listener VARCHAR2(200) NOT NULL,
  PRIMARY KEY (trigger_name, trigger_group, trigger_listener),
  FOREIGN KEY (trigger_name, trigger_group) REFERENCES sch_sub_triggers (trigger_name, trigger_group)
);

CREATE TABLE sch_sub_calendars (
  calendar_name VARCHAR2(200) NOT NULL,
  calendar BLOB NOT NULL,
  PRIMARY KEY (calendar_name)
);

CREATE TABLE sch_sub_paused_trigger_grps (
  trigger_group VARCHAR2(200) NOT NULL,
  PRIMARY KEY (trigger_group)
);

CREATE TABLE sch_sub_fired_triggers (
  entry_id VARCHAR2(95) NOT NULL,
  trigger_name VARCHAR2(200) NOT NULL,
  trigger_group VARCHAR2(200) NOT NULL,
  is_volatile VARCHAR2(1) NOT NULL,
  instance_name VARCHAR2(200) NOT NULL,
  fired_time NUMBER(13) NOT NULL,
  priority NUMBER(13) NOT NULL,
  state VARCHAR2(16) NOT NULL,
  job_name VARCHAR2(200),
  job_group VARCHAR2(200),
  is_stateful VARCHAR2(1),
  requests_recovery VARCHAR2(1),
  PRIMARY KEY (entry_id)
);

CREATE TABLE sch_sub_scheduler_state (
  instance_name VARCHAR2(200) NOT NULL,
  last_checkin_time NUMBER(13) NOT NULL,
  checkin_interval NUMBER(13) NOT NULL,
  PRIMARY KEY (instance_name)
);

CREATE TABLE sch_sub_locks (
  lock_name VARCHAR2(40) NOT NULL,
  PRIMARY KEY (lock_name)
);

INSERT INTO sch_sub_locks (lock_name) VALUES ('TRIGGER_ACCESS');

INSERT INTO sch_sub_locks (lock_name) VALUES ('JOB_ACCESS');

INSERT INTO sch_sub_locks (lock_name) VALUES ('CALENDAR_ACCESS');

INSERT INTO sch_sub_locks (lock_name) VALUES ('STATE_ACCESS');

INSERT INTO sch_sub_locks (lock_name) VALUES ('MISFIRE_ACCESS')
