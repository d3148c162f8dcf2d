CREATE OR REPLACE TRIGGER xdb_cleanup_conf_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_cleanup_conf
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_cleanup_conf (pub_db_id, sch_type, rec_day, rec_time, cron_expr) VALUES (' ||
      CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      CASE WHEN :NEW.sch_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sch_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.rec_day IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.rec_day) END || ', ' ||
      CASE WHEN :NEW.rec_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.rec_time) END || ', ' ||
      CASE WHEN :NEW.cron_expr IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.cron_expr, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_cleanup_conf SET ' ||
      'pub_db_id = ' || CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      'sch_type = ' || CASE WHEN :NEW.sch_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sch_type, '''', '''''') || '''' END || ', ' ||
      'rec_day = ' || CASE WHEN :NEW.rec_day IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.rec_day) END || ', ' ||
      'rec_time = ' || CASE WHEN :NEW.rec_time IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.rec_time) END || ', ' ||
      'cron_expr = ' || CASE WHEN :NEW.cron_expr IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.cron_expr, '''', '''''') || '''' END || ' WHERE ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_cleanup_conf WHERE ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_conflicts_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_conflicts
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_conflicts (src_db_id, target_db_id, src_rrep_sync_id, target_rrep_sync_id, table_id, conflict_time, resolution_status, resolution_strategy, resolution_time, alert_status, conflict_type, win_db_id, win_rrep_sync_id, notes, pk_value) VALUES (' ||
      CASE WHEN :NEW.src_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.src_db_id) END || ', ' ||
      CASE WHEN :NEW.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_db_id) END || ', ' ||
      CASE WHEN :NEW.src_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.src_rrep_sync_id) END || ', ' ||
      CASE WHEN :NEW.target_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_rrep_sync_id) END || ', ' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.conflict_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.conflict_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      CASE WHEN :NEW.resolution_status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_status, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_strategy, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.resolution_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.resolution_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      CASE WHEN :NEW.alert_status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.alert_status, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.conflict_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.conflict_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.win_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.win_db_id) END || ', ' ||
      CASE WHEN :NEW.win_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.win_rrep_sync_id) END || ', ' ||
      CASE WHEN :NEW.notes IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.notes, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pk_value IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pk_value, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_conflicts SET ' ||
      'src_db_id = ' || CASE WHEN :NEW.src_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.src_db_id) END || ', ' ||
      'target_db_id = ' || CASE WHEN :NEW.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_db_id) END || ', ' ||
      'src_rrep_sync_id = ' || CASE WHEN :NEW.src_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.src_rrep_sync_id) END || ', ' ||
      'target_rrep_sync_id = ' || CASE WHEN :NEW.target_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_rrep_sync_id) END || ', ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'conflict_time = ' || CASE WHEN :NEW.conflict_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.conflict_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      'resolution_status = ' || CASE WHEN :NEW.resolution_status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_status, '''', '''''') || '''' END || ', ' ||
      'resolution_strategy = ' || CASE WHEN :NEW.resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_strategy, '''', '''''') || '''' END || ', ' ||
      'resolution_time = ' || CASE WHEN :NEW.resolution_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.resolution_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      'alert_status = ' || CASE WHEN :NEW.alert_status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.alert_status, '''', '''''') || '''' END || ', ' ||
      'conflict_type = ' || CASE WHEN :NEW.conflict_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.conflict_type, '''', '''''') || '''' END || ', ' ||
      'win_db_id = ' || CASE WHEN :NEW.win_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.win_db_id) END || ', ' ||
      'win_rrep_sync_id = ' || CASE WHEN :NEW.win_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.win_rrep_sync_id) END || ', ' ||
      'notes = ' || CASE WHEN :NEW.notes IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.notes, '''', '''''') || '''' END || ', ' ||
      'pk_value = ' || CASE WHEN :NEW.pk_value IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pk_value, '''', '''''') || '''' END || ' WHERE ' ||
      'src_db_id = ' || CASE WHEN :OLD.src_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.src_db_id) END || ' AND ' ||
      'target_db_id = ' || CASE WHEN :OLD.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_db_id) END || ' AND ' ||
      'src_rrep_sync_id = ' || CASE WHEN :OLD.src_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.src_rrep_sync_id) END || ' AND ' ||
      'target_rrep_sync_id = ' || CASE WHEN :OLD.target_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_rrep_sync_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_conflicts WHERE ' ||
      'src_db_id = ' || CASE WHEN :OLD.src_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.src_db_id) END || ' AND ' ||
      'target_db_id = ' || CASE WHEN :OLD.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_db_id) END || ' AND ' ||
      'src_rrep_sync_id = ' || CASE WHEN :OLD.src_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.src_rrep_sync_id) END || ' AND ' ||
      'target_rrep_sync_id = ' || CASE WHEN :OLD.target_rrep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_rrep_sync_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_conflicts_options_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_conflicts_options
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_conflicts_options (table_id, resolution_strategy, alert_type, column_scope, standby_resolution_strategy, pub_id, custom_handler_proc_name) VALUES (' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_strategy, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.alert_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.alert_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.column_scope IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.column_scope, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.standby_resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.standby_resolution_strategy, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.custom_handler_proc_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.custom_handler_proc_name, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_conflicts_options SET ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'resolution_strategy = ' || CASE WHEN :NEW.resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.resolution_strategy, '''', '''''') || '''' END || ', ' ||
      'alert_type = ' || CASE WHEN :NEW.alert_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.alert_type, '''', '''''') || '''' END || ', ' ||
      'column_scope = ' || CASE WHEN :NEW.column_scope IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.column_scope, '''', '''''') || '''' END || ', ' ||
      'standby_resolution_strategy = ' || CASE WHEN :NEW.standby_resolution_strategy IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.standby_resolution_strategy, '''', '''''') || '''' END || ', ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'custom_handler_proc_name = ' || CASE WHEN :NEW.custom_handler_proc_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.custom_handler_proc_name, '''', '''''') || '''' END || ' WHERE ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_conflicts_options WHERE ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_mmr_pub_group_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_mmr_pub_group
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_mmr_pub_group (pub_id, pub_db_id, mdn_db_id, has_initial_snapshot) VALUES (' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      CASE WHEN :NEW.mdn_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.mdn_db_id) END || ', ' ||
      CASE WHEN :NEW.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.has_initial_snapshot, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_mmr_pub_group SET ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'pub_db_id = ' || CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      'mdn_db_id = ' || CASE WHEN :NEW.mdn_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.mdn_db_id) END || ', ' ||
      'has_initial_snapshot = ' || CASE WHEN :NEW.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.has_initial_snapshot, '''', '''''') || '''' END || ' WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_mmr_pub_group WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_pub_database_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_pub_database
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_pub_database (pub_db_id, db_host, db_port, db_user, db_password, db_name, db_type, url_options, rep_group, is_mdn, status, db_priority, changeset_log_mode, db_oid) VALUES (' ||
      CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      CASE WHEN :NEW.db_host IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_host, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_port) END || ', ' ||
      CASE WHEN :NEW.db_user IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_user, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_password IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_password, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_type) END || ', ' ||
      CASE WHEN :NEW.url_options IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.url_options, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.rep_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_group, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.is_mdn IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_mdn, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.status, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_priority IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_priority) END || ', ' ||
      CASE WHEN :NEW.changeset_log_mode IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.changeset_log_mode, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_oid IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_oid) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_pub_database SET ' ||
      'pub_db_id = ' || CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ', ' ||
      'db_host = ' || CASE WHEN :NEW.db_host IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_host, '''', '''''') || '''' END || ', ' ||
      'db_port = ' || CASE WHEN :NEW.db_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_port) END || ', ' ||
      'db_user = ' || CASE WHEN :NEW.db_user IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_user, '''', '''''') || '''' END || ', ' ||
      'db_password = ' || CASE WHEN :NEW.db_password IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_password, '''', '''''') || '''' END || ', ' ||
      'db_name = ' || CASE WHEN :NEW.db_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_name, '''', '''''') || '''' END || ', ' ||
      'db_type = ' || CASE WHEN :NEW.db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_type) END || ', ' ||
      'url_options = ' || CASE WHEN :NEW.url_options IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.url_options, '''', '''''') || '''' END || ', ' ||
      'rep_group = ' || CASE WHEN :NEW.rep_group IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_group, '''', '''''') || '''' END || ', ' ||
      'is_mdn = ' || CASE WHEN :NEW.is_mdn IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_mdn, '''', '''''') || '''' END || ', ' ||
      'status = ' || CASE WHEN :NEW.status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.status, '''', '''''') || '''' END || ', ' ||
      'db_priority = ' || CASE WHEN :NEW.db_priority IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_priority) END || ', ' ||
      'changeset_log_mode = ' || CASE WHEN :NEW.changeset_log_mode IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.changeset_log_mode, '''', '''''') || '''' END || ', ' ||
      'db_oid = ' || CASE WHEN :NEW.db_oid IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_oid) END || ' WHERE ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_pub_database WHERE ' ||
      'pub_db_id = ' || CASE WHEN :OLD.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_db_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT DISTINCT v_event_id, pub_db_id, 'P' FROM xdb_mmr_pub_group;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_pub_replog_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_pub_replog
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_pub_replog (pub_rep_id, pub_id, sub_server_id, pub_server_id, sub_id, rep_type, start_time, end_time, status, row_count, byte_size_kb, error_msg) VALUES (' ||
      CASE WHEN :NEW.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_rep_id) END || ', ' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      CASE WHEN :NEW.pub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_server_id) END || ', ' ||
      CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      CASE WHEN :NEW.rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.start_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.start_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      CASE WHEN :NEW.end_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.end_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      CASE WHEN :NEW.status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.status, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.row_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.row_count) END || ', ' ||
      CASE WHEN :NEW.byte_size_kb IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.byte_size_kb) END || ', ' ||
      CASE WHEN :NEW.error_msg IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.error_msg, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_pub_replog SET ' ||
      'pub_rep_id = ' || CASE WHEN :NEW.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_rep_id) END || ', ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'sub_server_id = ' || CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      'pub_server_id = ' || CASE WHEN :NEW.pub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_server_id) END || ', ' ||
      'sub_id = ' || CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      'rep_type = ' || CASE WHEN :NEW.rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_type, '''', '''''') || '''' END || ', ' ||
      'start_time = ' || CASE WHEN :NEW.start_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.start_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      'end_time = ' || CASE WHEN :NEW.end_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' || TO_CHAR(:NEW.end_time, 'YYYY-MM-DD HH24:MI:SS.FF') || '''@TIMESTAMP_END' END || ', ' ||
      'status = ' || CASE WHEN :NEW.status IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.status, '''', '''''') || '''' END || ', ' ||
      'row_count = ' || CASE WHEN :NEW.row_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.row_count) END || ', ' ||
      'byte_size_kb = ' || CASE WHEN :NEW.byte_size_kb IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.byte_size_kb) END || ', ' ||
      'error_msg = ' || CASE WHEN :NEW.error_msg IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.error_msg, '''', '''''') || '''' END || ' WHERE ' ||
      'pub_rep_id = ' || CASE WHEN :OLD.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_rep_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE ' ||
      'pub_rep_id = ' || CASE WHEN :OLD.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_rep_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_pub_table_replog_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_pub_table_replog
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_pub_table_replog (pub_rep_id, table_id, row_count, byte_size_kb, start_rep_sync_id, end_rep_sync_id) VALUES (' ||
      CASE WHEN :NEW.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_rep_id) END || ', ' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.row_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.row_count) END || ', ' ||
      CASE WHEN :NEW.byte_size_kb IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.byte_size_kb) END || ', ' ||
      CASE WHEN :NEW.start_rep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.start_rep_sync_id) END || ', ' ||
      CASE WHEN :NEW.end_rep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.end_rep_sync_id) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_pub_table_replog SET ' ||
      'pub_rep_id = ' || CASE WHEN :NEW.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_rep_id) END || ', ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'row_count = ' || CASE WHEN :NEW.row_count IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.row_count) END || ', ' ||
      'byte_size_kb = ' || CASE WHEN :NEW.byte_size_kb IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.byte_size_kb) END || ', ' ||
      'start_rep_sync_id = ' || CASE WHEN :NEW.start_rep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.start_rep_sync_id) END || ', ' ||
      'end_rep_sync_id = ' || CASE WHEN :NEW.end_rep_sync_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.end_rep_sync_id) END || ' WHERE ' ||
      'pub_rep_id = ' || CASE WHEN :OLD.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_rep_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE ' ||
      'pub_rep_id = ' || CASE WHEN :OLD.pub_rep_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_rep_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_publication_filter_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_publication_filter
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_publication_filter (filter_id, filter_name, filter_clause, pub_id, table_id, pub_db_id) VALUES (' ||
      CASE WHEN :NEW.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.filter_id) END || ', ' ||
      CASE WHEN :NEW.filter_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.filter_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.filter_clause IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.filter_clause, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_publication_filter SET ' ||
      'filter_id = ' || CASE WHEN :NEW.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.filter_id) END || ', ' ||
      'filter_name = ' || CASE WHEN :NEW.filter_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.filter_name, '''', '''''') || '''' END || ', ' ||
      'filter_clause = ' || CASE WHEN :NEW.filter_clause IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.filter_clause, '''', '''''') || '''' END || ', ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'pub_db_id = ' || CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ' WHERE ' ||
      'filter_id = ' || CASE WHEN :OLD.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.filter_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_publication_filter WHERE ' ||
      'filter_id = ' || CASE WHEN :OLD.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.filter_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_publication_filter_rul_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_publication_filter_rule
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_publication_filter_rule (filter_id, target_db_id, skip_table) VALUES (' ||
      CASE WHEN :NEW.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.filter_id) END || ', ' ||
      CASE WHEN :NEW.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_db_id) END || ', ' ||
      CASE WHEN :NEW.skip_table IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.skip_table, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_publication_filter_rule SET ' ||
      'filter_id = ' || CASE WHEN :NEW.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.filter_id) END || ', ' ||
      'target_db_id = ' || CASE WHEN :NEW.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.target_db_id) END || ', ' ||
      'skip_table = ' || CASE WHEN :NEW.skip_table IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.skip_table, '''', '''''') || '''' END || ' WHERE ' ||
      'filter_id = ' || CASE WHEN :OLD.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.filter_id) END || ' AND ' ||
      'target_db_id = ' || CASE WHEN :OLD.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_db_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_publication_filter_rule WHERE ' ||
      'filter_id = ' || CASE WHEN :OLD.filter_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.filter_id) END || ' AND ' ||
      'target_db_id = ' || CASE WHEN :OLD.target_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.target_db_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_publication_subscripti_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_publication_subscriptions
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_publication_subscriptions (pub_id, sub_server_id, sub_id, considered_id, is_deleted_table, has_initial_snapshot) VALUES (' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      CASE WHEN :NEW.considered_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.considered_id) END || ', ' ||
      CASE WHEN :NEW.is_deleted_table IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_deleted_table, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.has_initial_snapshot, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_publication_subscriptions SET ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'sub_server_id = ' || CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      'sub_id = ' || CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      'considered_id = ' || CASE WHEN :NEW.considered_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.considered_id) END || ', ' ||
      'is_deleted_table = ' || CASE WHEN :NEW.is_deleted_table IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.is_deleted_table, '''', '''''') || '''' END || ', ' ||
      'has_initial_snapshot = ' || CASE WHEN :NEW.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.has_initial_snapshot, '''', '''''') || '''' END || ' WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'sub_server_id = ' || CASE WHEN :OLD.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_server_id) END || ' AND ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_publication_subscriptions WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'sub_server_id = ' || CASE WHEN :OLD.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_server_id) END || ' AND ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_publications_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_publications
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_publications (pub_id, pub_name, rep_type, pub_db_id) VALUES (' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.pub_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_publications SET ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'pub_name = ' || CASE WHEN :NEW.pub_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_name, '''', '''''') || '''' END || ', ' ||
      'rep_type = ' || CASE WHEN :NEW.rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.rep_type, '''', '''''') || '''' END || ', ' ||
      'pub_db_id = ' || CASE WHEN :NEW.pub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_id) END || ' WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_publications WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_pubtables_ignoredcols_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_pubtables_ignoredcols
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_pubtables_ignoredcols (pub_id, table_id, ignored_col_name) VALUES (' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.ignored_col_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.ignored_col_name, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_pubtables_ignoredcols SET ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'ignored_col_name = ' || CASE WHEN :NEW.ignored_col_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.ignored_col_name, '''', '''''') || '''' END || ' WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END || ' AND ' ||
      'ignored_col_name = ' || CASE WHEN :OLD.ignored_col_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.ignored_col_name, '''', '''''') || '''' END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_pubtables_ignoredcols WHERE ' ||
      'pub_id = ' || CASE WHEN :OLD.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.pub_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END || ' AND ' ||
      'ignored_col_name = ' || CASE WHEN :OLD.ignored_col_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:OLD.ignored_col_name, '''', '''''') || '''' END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_sub_servers_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_sub_servers
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMAxdb_sub_servers (sub_server_id, sub_server_ip, sub_server_port) VALUES (' ||
      CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      CASE WHEN :NEW.sub_server_ip IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_server_ip, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.sub_server_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_port) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMAxdb_sub_servers SET ' ||
      'sub_server_id = ' || CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      'sub_server_ip = ' || CASE WHEN :NEW.sub_server_ip IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_server_ip, '''', '''''') || '''' END || ', ' ||
      'sub_server_port = ' || CASE WHEN :NEW.sub_server_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_port) END || ' WHERE ' ||
      'sub_server_id = ' || CASE WHEN :OLD.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_server_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMAxdb_sub_servers WHERE ' ||
      'sub_server_id = ' || CASE WHEN :OLD.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_server_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;
