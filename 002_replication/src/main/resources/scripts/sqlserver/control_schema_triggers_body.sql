CREATE TRIGGER _edb_replicator_pub.xdb_cleanup_conf_trigger ON _edb_replicator_pub.xdb_cleanup_conf
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_cleanup_conf WHERE ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_db_id = d.pub_db_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_cleanup_conf SET ' +
  'pub_db_id = ' + CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  'sch_type = ' + CASE WHEN i.sch_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sch_type, '''', '''''') + '''' END + ', ' +
  'rec_day = ' + CASE WHEN i.rec_day IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.rec_day) END + ', ' +
  'rec_time = ' + CASE WHEN i.rec_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.rec_time) END + ', ' +
  'cron_expr = ' + CASE WHEN i.cron_expr IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.cron_expr, '''', '''''') + '''' END + ' WHERE ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM inserted i JOIN deleted d ON i.pub_db_id = d.pub_db_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_cleanup_conf (pub_db_id, sch_type, rec_day, rec_time, cron_expr) VALUES (' +
  CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  CASE WHEN i.sch_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sch_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.rec_day IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.rec_day) END + ', ' +
  CASE WHEN i.rec_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.rec_time) END + ', ' +
  CASE WHEN i.cron_expr IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.cron_expr, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_db_id = d.pub_db_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_conflicts_trigger ON _edb_replicator_pub.xdb_conflicts
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_conflicts WHERE ' +
  'src_db_id = ' + CASE WHEN d.src_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.src_db_id) END + ' AND ' +
  'target_db_id = ' + CASE WHEN d.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_db_id) END + ' AND ' +
  'src_rrep_sync_id = ' + CASE WHEN d.src_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.src_rrep_sync_id) END + ' AND ' +
  'target_rrep_sync_id = ' + CASE WHEN d.target_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_rrep_sync_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.src_db_id = d.src_db_id AND i.target_db_id = d.target_db_id AND i.src_rrep_sync_id = d.src_rrep_sync_id AND i.target_rrep_sync_id = d.target_rrep_sync_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_conflicts SET ' +
  'src_db_id = ' + CASE WHEN i.src_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.src_db_id) END + ', ' +
  'target_db_id = ' + CASE WHEN i.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_db_id) END + ', ' +
  'src_rrep_sync_id = ' + CASE WHEN i.src_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.src_rrep_sync_id) END + ', ' +
  'target_rrep_sync_id = ' + CASE WHEN i.target_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_rrep_sync_id) END + ', ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'conflict_time = ' + CASE WHEN i.conflict_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.conflict_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  'resolution_status = ' + CASE WHEN i.resolution_status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_status, '''', '''''') + '''' END + ', ' +
  'resolution_strategy = ' + CASE WHEN i.resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_strategy, '''', '''''') + '''' END + ', ' +
  'resolution_time = ' + CASE WHEN i.resolution_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.resolution_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  'alert_status = ' + CASE WHEN i.alert_status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.alert_status, '''', '''''') + '''' END + ', ' +
  'conflict_type = ' + CASE WHEN i.conflict_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.conflict_type, '''', '''''') + '''' END + ', ' +
  'win_db_id = ' + CASE WHEN i.win_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.win_db_id) END + ', ' +
  'win_rrep_sync_id = ' + CASE WHEN i.win_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.win_rrep_sync_id) END + ', ' +
  'notes = ' + CASE WHEN i.notes IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.notes, '''', '''''') + '''' END + ', ' +
  'pk_value = ' + CASE WHEN i.pk_value IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pk_value, '''', '''''') + '''' END + ' WHERE ' +
  'src_db_id = ' + CASE WHEN d.src_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.src_db_id) END + ' AND ' +
  'target_db_id = ' + CASE WHEN d.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_db_id) END + ' AND ' +
  'src_rrep_sync_id = ' + CASE WHEN d.src_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.src_rrep_sync_id) END + ' AND ' +
  'target_rrep_sync_id = ' + CASE WHEN d.target_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_rrep_sync_id) END
FROM inserted i JOIN deleted d ON i.src_db_id = d.src_db_id AND i.target_db_id = d.target_db_id AND i.src_rrep_sync_id = d.src_rrep_sync_id AND i.target_rrep_sync_id = d.target_rrep_sync_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_conflicts (src_db_id, target_db_id, src_rrep_sync_id, target_rrep_sync_id, table_id, conflict_time, resolution_status, resolution_strategy, resolution_time, alert_status, conflict_type, win_db_id, win_rrep_sync_id, notes, pk_value) VALUES (' +
  CASE WHEN i.src_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.src_db_id) END + ', ' +
  CASE WHEN i.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_db_id) END + ', ' +
  CASE WHEN i.src_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.src_rrep_sync_id) END + ', ' +
  CASE WHEN i.target_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_rrep_sync_id) END + ', ' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.conflict_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.conflict_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  CASE WHEN i.resolution_status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_status, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_strategy, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.resolution_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.resolution_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  CASE WHEN i.alert_status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.alert_status, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.conflict_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.conflict_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.win_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.win_db_id) END + ', ' +
  CASE WHEN i.win_rrep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.win_rrep_sync_id) END + ', ' +
  CASE WHEN i.notes IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.notes, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pk_value IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pk_value, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.src_db_id = d.src_db_id AND i.target_db_id = d.target_db_id AND i.src_rrep_sync_id = d.src_rrep_sync_id AND i.target_rrep_sync_id = d.target_rrep_sync_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_conflicts_options_trigger ON _edb_replicator_pub.xdb_conflicts_options
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_conflicts_options WHERE ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.table_id = d.table_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_conflicts_options SET ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'resolution_strategy = ' + CASE WHEN i.resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_strategy, '''', '''''') + '''' END + ', ' +
  'alert_type = ' + CASE WHEN i.alert_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.alert_type, '''', '''''') + '''' END + ', ' +
  'column_scope = ' + CASE WHEN i.column_scope IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.column_scope, '''', '''''') + '''' END + ', ' +
  'standby_resolution_strategy = ' + CASE WHEN i.standby_resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.standby_resolution_strategy, '''', '''''') + '''' END + ', ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'custom_handler_proc_name = ' + CASE WHEN i.custom_handler_proc_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.custom_handler_proc_name, '''', '''''') + '''' END + ' WHERE ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM inserted i JOIN deleted d ON i.table_id = d.table_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_conflicts_options (table_id, resolution_strategy, alert_type, column_scope, standby_resolution_strategy, pub_id, custom_handler_proc_name) VALUES (' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.resolution_strategy, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.alert_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.alert_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.column_scope IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.column_scope, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.standby_resolution_strategy IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.standby_resolution_strategy, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.custom_handler_proc_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.custom_handler_proc_name, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.table_id = d.table_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_mmr_pub_group_trigger ON _edb_replicator_pub.xdb_mmr_pub_group
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_mmr_pub_group WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_id = d.pub_id AND i.pub_db_id = d.pub_db_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_mmr_pub_group SET ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'pub_db_id = ' + CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  'mdn_db_id = ' + CASE WHEN i.mdn_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.mdn_db_id) END + ', ' +
  'has_initial_snapshot = ' + CASE WHEN i.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.has_initial_snapshot, '''', '''''') + '''' END + ' WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM inserted i JOIN deleted d ON i.pub_id = d.pub_id AND i.pub_db_id = d.pub_db_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_mmr_pub_group (pub_id, pub_db_id, mdn_db_id, has_initial_snapshot) VALUES (' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  CASE WHEN i.mdn_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.mdn_db_id) END + ', ' +
  CASE WHEN i.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.has_initial_snapshot, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_id = d.pub_id AND i.pub_db_id = d.pub_db_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_pub_database_trigger ON _edb_replicator_pub.xdb_pub_database
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_pub_database WHERE ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_db_id = d.pub_db_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_pub_database SET ' +
  'pub_db_id = ' + CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  'db_host = ' + CASE WHEN i.db_host IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_host, '''', '''''') + '''' END + ', ' +
  'db_port = ' + CASE WHEN i.db_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_port) END + ', ' +
  'db_user = ' + CASE WHEN i.db_user IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_user, '''', '''''') + '''' END + ', ' +
  'db_password = ' + CASE WHEN i.db_password IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_password, '''', '''''') + '''' END + ', ' +
  'db_name = ' + CASE WHEN i.db_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_name, '''', '''''') + '''' END + ', ' +
  'db_type = ' + CASE WHEN i.db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_type) END + ', ' +
  'url_options = ' + CASE WHEN i.url_options IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.url_options, '''', '''''') + '''' END + ', ' +
  'rep_group = ' + CASE WHEN i.rep_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_group, '''', '''''') + '''' END + ', ' +
  'is_mdn = ' + CASE WHEN i.is_mdn IS NULL THEN 'NULL' WHEN i.is_mdn = 1 THEN '''true''' ELSE '''false''' END + ', ' +
  'status = ' + CASE WHEN i.status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.status, '''', '''''') + '''' END + ', ' +
  'db_priority = ' + CASE WHEN i.db_priority IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_priority) END + ', ' +
  'changeset_log_mode = ' + CASE WHEN i.changeset_log_mode IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.changeset_log_mode, '''', '''''') + '''' END + ', ' +
  'db_oid = ' + CASE WHEN i.db_oid IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_oid) END + ' WHERE ' +
  'pub_db_id = ' + CASE WHEN d.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_db_id) END
FROM inserted i JOIN deleted d ON i.pub_db_id = d.pub_db_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_pub_database (pub_db_id, db_host, db_port, db_user, db_password, db_name, db_type, url_options, rep_group, is_mdn, status, db_priority, changeset_log_mode, db_oid) VALUES (' +
  CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ', ' +
  CASE WHEN i.db_host IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_host, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_port) END + ', ' +
  CASE WHEN i.db_user IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_user, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_password IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_password, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_type) END + ', ' +
  CASE WHEN i.url_options IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.url_options, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.rep_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.is_mdn IS NULL THEN 'NULL' WHEN i.is_mdn = 1 THEN '''true''' ELSE '''false''' END + ', ' +
  CASE WHEN i.status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.status, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_priority IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_priority) END + ', ' +
  CASE WHEN i.changeset_log_mode IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.changeset_log_mode, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_oid IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_oid) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_db_id = d.pub_db_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_pub_replog_trigger ON _edb_replicator_pub.xdb_pub_replog
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_pub_replog WHERE ' +
  'pub_rep_id = ' + CASE WHEN d.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_rep_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_rep_id = d.pub_rep_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_pub_replog SET ' +
  'pub_rep_id = ' + CASE WHEN i.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_rep_id) END + ', ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'sub_server_id = ' + CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  'pub_server_id = ' + CASE WHEN i.pub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_server_id) END + ', ' +
  'sub_id = ' + CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  'rep_type = ' + CASE WHEN i.rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_type, '''', '''''') + '''' END + ', ' +
  'start_time = ' + CASE WHEN i.start_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.start_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  'end_time = ' + CASE WHEN i.end_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.end_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  'status = ' + CASE WHEN i.status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.status, '''', '''''') + '''' END + ', ' +
  'row_count = ' + CASE WHEN i.row_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.row_count) END + ', ' +
  'byte_size_kb = ' + CASE WHEN i.byte_size_kb IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.byte_size_kb) END + ', ' +
  'error_msg = ' + CASE WHEN i.error_msg IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.error_msg, '''', '''''') + '''' END + ' WHERE ' +
  'pub_rep_id = ' + CASE WHEN d.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_rep_id) END
FROM inserted i JOIN deleted d ON i.pub_rep_id = d.pub_rep_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_pub_replog (pub_rep_id, pub_id, sub_server_id, pub_server_id, sub_id, rep_type, start_time, end_time, status, row_count, byte_size_kb, error_msg) VALUES (' +
  CASE WHEN i.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_rep_id) END + ', ' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  CASE WHEN i.pub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_server_id) END + ', ' +
  CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  CASE WHEN i.rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.start_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.start_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  CASE WHEN i.end_time IS NULL THEN 'NULL' ELSE '@TIMESTAMP''' + CONVERT(VARCHAR(30), i.end_time, 121) + '''@TIMESTAMP_END' END + ', ' +
  CASE WHEN i.status IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.status, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.row_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.row_count) END + ', ' +
  CASE WHEN i.byte_size_kb IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.byte_size_kb) END + ', ' +
  CASE WHEN i.error_msg IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.error_msg, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_rep_id = d.pub_rep_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_pub_table_replog_trigger ON _edb_replicator_pub.xdb_pub_table_replog
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_pub_table_replog WHERE ' +
  'pub_rep_id = ' + CASE WHEN d.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_rep_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_rep_id = d.pub_rep_id AND i.table_id = d.table_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_pub_table_replog SET ' +
  'pub_rep_id = ' + CASE WHEN i.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_rep_id) END + ', ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'row_count = ' + CASE WHEN i.row_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.row_count) END + ', ' +
  'byte_size_kb = ' + CASE WHEN i.byte_size_kb IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.byte_size_kb) END + ', ' +
  'start_rep_sync_id = ' + CASE WHEN i.start_rep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.start_rep_sync_id) END + ', ' +
  'end_rep_sync_id = ' + CASE WHEN i.end_rep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.end_rep_sync_id) END + ' WHERE ' +
  'pub_rep_id = ' + CASE WHEN d.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_rep_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM inserted i JOIN deleted d ON i.pub_rep_id = d.pub_rep_id AND i.table_id = d.table_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_pub_table_replog (pub_rep_id, table_id, row_count, byte_size_kb, start_rep_sync_id, end_rep_sync_id) VALUES (' +
  CASE WHEN i.pub_rep_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_rep_id) END + ', ' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.row_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.row_count) END + ', ' +
  CASE WHEN i.byte_size_kb IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.byte_size_kb) END + ', ' +
  CASE WHEN i.start_rep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.start_rep_sync_id) END + ', ' +
  CASE WHEN i.end_rep_sync_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.end_rep_sync_id) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_rep_id = d.pub_rep_id AND i.table_id = d.table_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_publication_filter_trigger ON _edb_replicator_pub.xdb_publication_filter
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_publication_filter WHERE ' +
  'filter_id = ' + CASE WHEN d.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.filter_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.filter_id = d.filter_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_publication_filter SET ' +
  'filter_id = ' + CASE WHEN i.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.filter_id) END + ', ' +
  'filter_name = ' + CASE WHEN i.filter_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.filter_name, '''', '''''') + '''' END + ', ' +
  'filter_clause = ' + CASE WHEN i.filter_clause IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.filter_clause, '''', '''''') + '''' END + ', ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'pub_db_id = ' + CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ' WHERE ' +
  'filter_id = ' + CASE WHEN d.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.filter_id) END
FROM inserted i JOIN deleted d ON i.filter_id = d.filter_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_publication_filter (filter_id, filter_name, filter_clause, pub_id, table_id, pub_db_id) VALUES (' +
  CASE WHEN i.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.filter_id) END + ', ' +
  CASE WHEN i.filter_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.filter_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.filter_clause IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.filter_clause, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.filter_id = d.filter_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_public_filter_rule_trigger ON _edb_replicator_pub.xdb_publication_filter_rule
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_publication_filter_rule WHERE ' +
  'filter_id = ' + CASE WHEN d.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.filter_id) END + ' AND ' +
  'target_db_id = ' + CASE WHEN d.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_db_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.filter_id = d.filter_id AND i.target_db_id = d.target_db_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_publication_filter_rule SET ' +
  'filter_id = ' + CASE WHEN i.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.filter_id) END + ', ' +
  'target_db_id = ' + CASE WHEN i.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_db_id) END + ', ' +
  'skip_table = ' + CASE WHEN i.skip_table IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.skip_table, '''', '''''') + '''' END + ' WHERE ' +
  'filter_id = ' + CASE WHEN d.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.filter_id) END + ' AND ' +
  'target_db_id = ' + CASE WHEN d.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.target_db_id) END
FROM inserted i JOIN deleted d ON i.filter_id = d.filter_id AND i.target_db_id = d.target_db_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_publication_filter_rule (filter_id, target_db_id, skip_table) VALUES (' +
  CASE WHEN i.filter_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.filter_id) END + ', ' +
  CASE WHEN i.target_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.target_db_id) END + ', ' +
  CASE WHEN i.skip_table IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.skip_table, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.filter_id = d.filter_id AND i.target_db_id = d.target_db_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_publication_subscription_triggers ON _edb_replicator_pub.xdb_publication_subscriptions
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_publication_subscriptions WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'sub_server_id = ' + CASE WHEN d.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_server_id) END + ' AND ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_id = d.pub_id AND i.sub_server_id = d.sub_server_id AND i.sub_id = d.sub_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_publication_subscriptions SET ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'sub_server_id = ' + CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  'sub_id = ' + CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  'considered_id = ' + CASE WHEN i.considered_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.considered_id) END + ', ' +
  'is_deleted_table = ' + CASE WHEN i.is_deleted_table IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_deleted_table, '''', '''''') + '''' END + ', ' +
  'has_initial_snapshot = ' + CASE WHEN i.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.has_initial_snapshot, '''', '''''') + '''' END + ' WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'sub_server_id = ' + CASE WHEN d.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_server_id) END + ' AND ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END
FROM inserted i JOIN deleted d ON i.pub_id = d.pub_id AND i.sub_server_id = d.sub_server_id AND i.sub_id = d.sub_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_publication_subscriptions (pub_id, sub_server_id, sub_id, considered_id, is_deleted_table, has_initial_snapshot) VALUES (' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  CASE WHEN i.considered_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.considered_id) END + ', ' +
  CASE WHEN i.is_deleted_table IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_deleted_table, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.has_initial_snapshot IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.has_initial_snapshot, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_id = d.pub_id AND i.sub_server_id = d.sub_server_id AND i.sub_id = d.sub_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_publications_trigger ON _edb_replicator_pub.xdb_publications
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_publications WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_id = d.pub_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_publications SET ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'pub_name = ' + CASE WHEN i.pub_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_name, '''', '''''') + '''' END + ', ' +
  'rep_type = ' + CASE WHEN i.rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_type, '''', '''''') + '''' END + ', ' +
  'pub_db_id = ' + CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ' WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END
FROM inserted i JOIN deleted d ON i.pub_id = d.pub_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_publications (pub_id, pub_name, rep_type, pub_db_id) VALUES (' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.pub_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.rep_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_id) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_id = d.pub_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_pubtables_ignoredcols_trig ON _edb_replicator_pub.xdb_pubtables_ignoredcols
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_pubtables_ignoredcols WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END + ' AND ' +
  'ignored_col_name = ' + CASE WHEN d.ignored_col_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.ignored_col_name, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.pub_id = d.pub_id AND i.table_id = d.table_id AND i.ignored_col_name = d.ignored_col_name)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_pubtables_ignoredcols SET ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'ignored_col_name = ' + CASE WHEN i.ignored_col_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.ignored_col_name, '''', '''''') + '''' END + ' WHERE ' +
  'pub_id = ' + CASE WHEN d.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.pub_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END + ' AND ' +
  'ignored_col_name = ' + CASE WHEN d.ignored_col_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.ignored_col_name, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.pub_id = d.pub_id AND i.table_id = d.table_id AND i.ignored_col_name = d.ignored_col_name
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_pubtables_ignoredcols (pub_id, table_id, ignored_col_name) VALUES (' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.ignored_col_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.ignored_col_name, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.pub_id = d.pub_id AND i.table_id = d.table_id AND i.ignored_col_name = d.ignored_col_name)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END

--@SPLIT
CREATE TRIGGER _edb_replicator_pub.xdb_sub_servers_trigger ON _edb_replicator_pub.xdb_sub_servers
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMAxdb_sub_servers WHERE ' +
  'sub_server_id = ' + CASE WHEN d.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_server_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.sub_server_id = d.sub_server_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMAxdb_sub_servers SET ' +
  'sub_server_id = ' + CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  'sub_server_ip = ' + CASE WHEN i.sub_server_ip IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_server_ip, '''', '''''') + '''' END + ', ' +
  'sub_server_port = ' + CASE WHEN i.sub_server_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_port) END + ' WHERE ' +
  'sub_server_id = ' + CASE WHEN d.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_server_id) END
FROM inserted i JOIN deleted d ON i.sub_server_id = d.sub_server_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMAxdb_sub_servers (sub_server_id, sub_server_ip, sub_server_port) VALUES (' +
  CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  CASE WHEN i.sub_server_ip IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_server_ip, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.sub_server_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_port) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.sub_server_id = d.sub_server_id)
OPEN event_cursor
FETCH NEXT FROM event_cursor INTO @event_data
WHILE @@FETCH_STATUS = 0
BEGIN
@@EVENT_ID_SEQ_CONSTRUCT@@
INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_data) VALUES (@event_id, @event_data)
INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
  SELECT @event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
FETCH NEXT FROM event_cursor INTO @event_data
END
CLOSE event_cursor
DEALLOCATE event_cursor
END
