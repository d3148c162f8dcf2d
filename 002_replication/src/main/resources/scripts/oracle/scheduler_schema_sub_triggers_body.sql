CREATE OR REPLACE TRIGGER sch_sub_blob_triggers_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_blob_triggers
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_blob_triggers (trigger_name, trigger_group, blob_data) VALUES (' ||
      CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.blob_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.blob_data, 16000, 1)) || '''@JOB_DATA_END' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_blob_triggers SET ' ||
      'trigger_name = ' || CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      'trigger_group = ' || CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      'blob_data = ' || CASE WHEN :NEW.blob_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.blob_data, 16000, 1)) || '''@JOB_DATA_END' END || ' WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_blob_triggers WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_calendars_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_calendars
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_calendars (calendar_name, calendar) VALUES (' ||
      CASE WHEN :NEW.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.calendar_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.calendar IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.calendar, 16000, 1)) || '''@JOB_DATA_END' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_calendars SET ' ||
      'calendar_name = ' || CASE WHEN :NEW.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.calendar_name, '''', '''''') || '''' END || ', ' ||
      'calendar = ' || CASE WHEN :NEW.calendar IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.calendar, 16000, 1)) || '''@JOB_DATA_END' END || ' WHERE ' ||
      'calendar_name = ' || CASE WHEN :OLD.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.calendar_name, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_calendars WHERE ' ||
      'calendar_name = ' || CASE WHEN :OLD.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.calendar_name, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_cron_triggers_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_cron_triggers
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_cron_triggers (trigger_name, trigger_group, cron_expression, time_zone_id) VALUES (' ||
      CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.cron_expression IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.cron_expression, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.time_zone_id IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.time_zone_id, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_cron_triggers SET ' ||
      'trigger_name = ' || CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      'trigger_group = ' || CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      'cron_expression = ' || CASE WHEN :NEW.cron_expression IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.cron_expression, '''', '''''') || '''' END || ', ' ||
      'time_zone_id = ' || CASE WHEN :NEW.time_zone_id IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.time_zone_id, '''', '''''') || '''' END || ' WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_cron_triggers WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_job_details_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_job_details
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_job_details (job_name, job_group, description, job_class_name, is_durable, is_volatile, is_stateful, requests_recovery, job_data) VALUES (' ||
      CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.description IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.description, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_class_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_class_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.is_durable IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_durable, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.is_volatile IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_volatile, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.is_stateful IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_stateful, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.requests_recovery IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.requests_recovery, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.job_data, 16000, 1)) || '''@JOB_DATA_END' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_job_details SET ' ||
      'job_name = ' || CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      'job_group = ' || CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      'description = ' || CASE WHEN :NEW.description IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.description, '''', '''''') || '''' END || ', ' ||
      'job_class_name = ' || CASE WHEN :NEW.job_class_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_class_name, '''', '''''') || '''' END || ', ' ||
      'is_durable = ' || CASE WHEN :NEW.is_durable IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_durable, '''', '''''') || '''' END || ', ' ||
      'is_volatile = ' || CASE WHEN :NEW.is_volatile IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_volatile, '''', '''''') || '''' END || ', ' ||
      'is_stateful = ' || CASE WHEN :NEW.is_stateful IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_stateful, '''', '''''') || '''' END || ', ' ||
      'requests_recovery = ' || CASE WHEN :NEW.requests_recovery IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.requests_recovery, '''', '''''') || '''' END || ', ' ||
      'job_data = ' || CASE WHEN :NEW.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.job_data, 16000, 1)) || '''@JOB_DATA_END' END || ' WHERE ' ||
      'job_name = ' || CASE WHEN :OLD.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_name, '''', '''''') || '''' END || ' AND ' ||
      'job_group = ' || CASE WHEN :OLD.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_group, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_job_details WHERE ' ||
      'job_name = ' || CASE WHEN :OLD.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_name, '''', '''''') || '''' END || ' AND ' ||
      'job_group = ' || CASE WHEN :OLD.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_group, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_job_listeners_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_job_listeners
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_job_listeners (job_name, job_group, job_listener) VALUES (' ||
      CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_listener, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_job_listeners SET ' ||
      'job_name = ' || CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      'job_group = ' || CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      'job_listener = ' || CASE WHEN :NEW.job_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_listener, '''', '''''') || '''' END || ' WHERE ' ||
      'job_name = ' || CASE WHEN :OLD.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_name, '''', '''''') || '''' END || ' AND ' ||
      'job_group = ' || CASE WHEN :OLD.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_group, '''', '''''') || '''' END || ' AND ' ||
      'job_listener = ' || CASE WHEN :OLD.job_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_listener, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_job_listeners WHERE ' ||
      'job_name = ' || CASE WHEN :OLD.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_name, '''', '''''') || '''' END || ' AND ' ||
      'job_group = ' || CASE WHEN :OLD.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_group, '''', '''''') || '''' END || ' AND ' ||
      'job_listener = ' || CASE WHEN :OLD.job_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.job_listener, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_triggers_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_triggers
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_triggers (trigger_name, trigger_group, job_name, job_group, is_volatile, description, next_fire_time, prev_fire_time, priority, trigger_state, trigger_type, start_time, end_time, calendar_name, misfire_instr, job_data) VALUES (' ||
      CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.is_volatile IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_volatile, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.description IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.description, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.next_fire_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.next_fire_time) END || ', ' ||
      CASE WHEN :NEW.prev_fire_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.prev_fire_time) END || ', ' ||
      CASE WHEN :NEW.priority IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.priority) END || ', ' ||
      CASE WHEN :NEW.trigger_state IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_state, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.start_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.start_time) END || ', ' ||
      CASE WHEN :NEW.end_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.end_time) END || ', ' ||
      CASE WHEN :NEW.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.calendar_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.misfire_instr IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.misfire_instr) END || ', ' ||
      CASE WHEN :NEW.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.job_data, 16000, 1)) || '''@JOB_DATA_END' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_triggers SET ' ||
      'trigger_name = ' || CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      'trigger_group = ' || CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      'job_name = ' || CASE WHEN :NEW.job_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_name, '''', '''''') || '''' END || ', ' ||
      'job_group = ' || CASE WHEN :NEW.job_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.job_group, '''', '''''') || '''' END || ', ' ||
      'is_volatile = ' || CASE WHEN :NEW.is_volatile IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_volatile, '''', '''''') || '''' END || ', ' ||
      'description = ' || CASE WHEN :NEW.description IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.description, '''', '''''') || '''' END || ', ' ||
      'next_fire_time = ' || CASE WHEN :NEW.next_fire_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.next_fire_time) END || ', ' ||
      'prev_fire_time = ' || CASE WHEN :NEW.prev_fire_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.prev_fire_time) END || ', ' ||
      'priority = ' || CASE WHEN :NEW.priority IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.priority) END || ', ' ||
      'trigger_state = ' || CASE WHEN :NEW.trigger_state IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_state, '''', '''''') || '''' END || ', ' ||
      'trigger_type = ' || CASE WHEN :NEW.trigger_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_type, '''', '''''') || '''' END || ', ' ||
      'start_time = ' || CASE WHEN :NEW.start_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.start_time) END || ', ' ||
      'end_time = ' || CASE WHEN :NEW.end_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.end_time) END || ', ' ||
      'calendar_name = ' || CASE WHEN :NEW.calendar_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.calendar_name, '''', '''''') || '''' END || ', ' ||
      'misfire_instr = ' || CASE WHEN :NEW.misfire_instr IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.misfire_instr) END || ', ' ||
      'job_data = ' || CASE WHEN :NEW.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' || RAWTOHEX(DBMS_LOB.SUBSTR(:NEW.job_data, 16000, 1)) || '''@JOB_DATA_END' END || ' WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_triggers WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_simple_triggers_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_simple_triggers
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_simple_triggers (trigger_name, trigger_group, repeat_count, repeat_interval, times_triggered) VALUES (' ||
      CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.repeat_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.repeat_count) END || ', ' ||
      CASE WHEN :NEW.repeat_interval IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.repeat_interval) END || ', ' ||
      CASE WHEN :NEW.times_triggered IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.times_triggered) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_simple_triggers SET ' ||
      'trigger_name = ' || CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      'trigger_group = ' || CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      'repeat_count = ' || CASE WHEN :NEW.repeat_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.repeat_count) END || ', ' ||
      'repeat_interval = ' || CASE WHEN :NEW.repeat_interval IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.repeat_interval) END || ', ' ||
      'times_triggered = ' || CASE WHEN :NEW.times_triggered IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.times_triggered) END || ' WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_simple_triggers WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER sch_sub_trigger_listeners_trg
AFTER INSERT OR UPDATE OR DELETE ON sch_sub_trigger_listeners
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_trigger_listeners (trigger_name, trigger_group, trigger_listener) VALUES (' ||
      CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.trigger_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_listener, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @SCHEDULER_SCHEMAsch_sub_trigger_listeners SET ' ||
      'trigger_name = ' || CASE WHEN :NEW.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_name, '''', '''''') || '''' END || ', ' ||
      'trigger_group = ' || CASE WHEN :NEW.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_group, '''', '''''') || '''' END || ', ' ||
      'trigger_listener = ' || CASE WHEN :NEW.trigger_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.trigger_listener, '''', '''''') || '''' END || ' WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END || ' AND ' ||
      'trigger_listener = ' || CASE WHEN :OLD.trigger_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_listener, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_trigger_listeners WHERE ' ||
      'trigger_name = ' || CASE WHEN :OLD.trigger_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_name, '''', '''''') || '''' END || ' AND ' ||
      'trigger_group = ' || CASE WHEN :OLD.trigger_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_group, '''', '''''') || '''' END || ' AND ' ||
      'trigger_listener = ' || CASE WHEN :OLD.trigger_listener IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.trigger_listener, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;
