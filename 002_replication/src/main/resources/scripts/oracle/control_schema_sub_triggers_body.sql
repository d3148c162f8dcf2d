CREATE OR REPLACE TRIGGER xdb_sub_database_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_sub_database
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_sub_database (sub_db_id, db_host, db_port, db_user, db_password, db_name, db_type, url_options) VALUES (' ||
      CASE WHEN :NEW.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_db_id) END || ', ' ||
      CASE WHEN :NEW.db_host IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_host, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_port) END || ', ' ||
      CASE WHEN :NEW.db_user IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_user, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_password IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_password, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_type) END || ', ' ||
      CASE WHEN :NEW.url_options IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.url_options, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMA_SUBxdb_sub_database SET ' ||
      'sub_db_id = ' || CASE WHEN :NEW.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_db_id) END || ', ' ||
      'db_host = ' || CASE WHEN :NEW.db_host IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_host, '''', '''''') || '''' END || ', ' ||
      'db_port = ' || CASE WHEN :NEW.db_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_port) END || ', ' ||
      'db_user = ' || CASE WHEN :NEW.db_user IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_user, '''', '''''') || '''' END || ', ' ||
      'db_password = ' || CASE WHEN :NEW.db_password IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_password, '''', '''''') || '''' END || ', ' ||
      'db_name = ' || CASE WHEN :NEW.db_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.db_name, '''', '''''') || '''' END || ', ' ||
      'db_type = ' || CASE WHEN :NEW.db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.db_type) END || ', ' ||
      'url_options = ' || CASE WHEN :NEW.url_options IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.url_options, '''', '''''') || '''' END || ' WHERE ' ||
      'sub_db_id = ' || CASE WHEN :OLD.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_db_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_sub_database WHERE ' ||
      'sub_db_id = ' || CASE WHEN :OLD.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_db_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_tables_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_tables
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_tables (table_id, schema_name, table_name) VALUES (' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      CASE WHEN :NEW.schema_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.schema_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.table_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.table_name, '''', '''''') || '''' END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMA_SUBxdb_tables SET ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ', ' ||
      'schema_name = ' || CASE WHEN :NEW.schema_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.schema_name, '''', '''''') || '''' END || ', ' ||
      'table_name = ' || CASE WHEN :NEW.table_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.table_name, '''', '''''') || '''' END || ' WHERE ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_tables WHERE ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_subscriptions_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_subscriptions
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_subscriptions (sub_id, sub_name, sub_db_id, sub_server_id, sub_server_name, pub_id, pub_server_ip, pub_server_port, pub_rep_type, pub_db_type) VALUES (' ||
      CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      CASE WHEN :NEW.sub_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_db_id) END || ', ' ||
      CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      CASE WHEN :NEW.sub_server_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_server_name, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      CASE WHEN :NEW.pub_server_ip IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_server_ip, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_server_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_server_port) END || ', ' ||
      CASE WHEN :NEW.pub_rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_rep_type, '''', '''''') || '''' END || ', ' ||
      CASE WHEN :NEW.pub_db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_type) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMA_SUBxdb_subscriptions SET ' ||
      'sub_id = ' || CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      'sub_name = ' || CASE WHEN :NEW.sub_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_name, '''', '''''') || '''' END || ', ' ||
      'sub_db_id = ' || CASE WHEN :NEW.sub_db_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_db_id) END || ', ' ||
      'sub_server_id = ' || CASE WHEN :NEW.sub_server_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_server_id) END || ', ' ||
      'sub_server_name = ' || CASE WHEN :NEW.sub_server_name IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.sub_server_name, '''', '''''') || '''' END || ', ' ||
      'pub_id = ' || CASE WHEN :NEW.pub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_id) END || ', ' ||
      'pub_server_ip = ' || CASE WHEN :NEW.pub_server_ip IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_server_ip, '''', '''''') || '''' END || ', ' ||
      'pub_server_port = ' || CASE WHEN :NEW.pub_server_port IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_server_port) END || ', ' ||
      'pub_rep_type = ' || CASE WHEN :NEW.pub_rep_type IS NULL THEN 'NULL' ELSE '''' || REPLACE(:NEW.pub_rep_type, '''', '''''') || '''' END || ', ' ||
      'pub_db_type = ' || CASE WHEN :NEW.pub_db_type IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.pub_db_type) END || ' WHERE ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_subscriptions WHERE ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;

--@SPLIT
CREATE OR REPLACE TRIGGER xdb_subscription_tables_trg
AFTER INSERT OR UPDATE OR DELETE ON xdb_subscription_tables
FOR EACH ROW
DECLARE
  v_event_id NUMBER;
  v_event_data VARCHAR2(32767);
BEGIN
  IF INSERTING THEN
    v_event_data := 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_subscription_tables (sub_id, table_id) VALUES (' ||
      CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ')';
  ELSIF UPDATING THEN
    v_event_data := 'UPDATE @CONTROL_SCHEMA_SUBxdb_subscription_tables SET ' ||
      'sub_id = ' || CASE WHEN :NEW.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.sub_id) END || ', ' ||
      'table_id = ' || CASE WHEN :NEW.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:NEW.table_id) END || ' WHERE ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  ELSE
    v_event_data := 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_subscription_tables WHERE ' ||
      'sub_id = ' || CASE WHEN :OLD.sub_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.sub_id) END || ' AND ' ||
      'table_id = ' || CASE WHEN :OLD.table_id IS NULL THEN 'NULL' ELSE TO_CHAR(:OLD.table_id) END;
  END IF;
  SELECT rrep_common_seq.NEXTVAL INTO v_event_id FROM dual;
  INSERT INTO xdb_events (event_id, event_data) VALUES (v_event_id, v_event_data);
  INSERT INTO xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM xdb_pub_database;
END;
