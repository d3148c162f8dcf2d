CREATE TRIGGER _edb_replicator_sub.xdb_sub_database_trigger ON _edb_replicator_sub.xdb_sub_database
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_sub_database WHERE ' +
  'sub_db_id = ' + CASE WHEN d.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_db_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.sub_db_id = d.sub_db_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMA_SUBxdb_sub_database SET ' +
  'sub_db_id = ' + CASE WHEN i.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_db_id) END + ', ' +
  'db_host = ' + CASE WHEN i.db_host IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_host, '''', '''''') + '''' END + ', ' +
  'db_port = ' + CASE WHEN i.db_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_port) END + ', ' +
  'db_user = ' + CASE WHEN i.db_user IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_user, '''', '''''') + '''' END + ', ' +
  'db_password = ' + CASE WHEN i.db_password IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_password, '''', '''''') + '''' END + ', ' +
  'db_name = ' + CASE WHEN i.db_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_name, '''', '''''') + '''' END + ', ' +
  'db_type = ' + CASE WHEN i.db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_type) END + ', ' +
  'url_options = ' + CASE WHEN i.url_options IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.url_options, '''', '''''') + '''' END + ' WHERE ' +
  'sub_db_id = ' + CASE WHEN d.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_db_id) END
FROM inserted i JOIN deleted d ON i.sub_db_id = d.sub_db_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_sub_database (sub_db_id, db_host, db_port, db_user, db_password, db_name, db_type, url_options) VALUES (' +
  CASE WHEN i.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_db_id) END + ', ' +
  CASE WHEN i.db_host IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_host, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_port) END + ', ' +
  CASE WHEN i.db_user IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_user, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_password IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_password, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.db_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.db_type) END + ', ' +
  CASE WHEN i.url_options IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.url_options, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.sub_db_id = d.sub_db_id)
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
CREATE TRIGGER _edb_replicator_sub.xdb_tables_trigger ON _edb_replicator_sub.xdb_tables
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_tables WHERE ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.table_id = d.table_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMA_SUBxdb_tables SET ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  'schema_name = ' + CASE WHEN i.schema_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.schema_name, '''', '''''') + '''' END + ', ' +
  'table_name = ' + CASE WHEN i.table_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.table_name, '''', '''''') + '''' END + ' WHERE ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM inserted i JOIN deleted d ON i.table_id = d.table_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_tables (table_id, schema_name, table_name) VALUES (' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ', ' +
  CASE WHEN i.schema_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.schema_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.table_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.table_name, '''', '''''') + '''' END + ')'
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
CREATE TRIGGER _edb_replicator_sub.xdb_subscriptions_trigger ON _edb_replicator_sub.xdb_subscriptions
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_subscriptions WHERE ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.sub_id = d.sub_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMA_SUBxdb_subscriptions SET ' +
  'sub_id = ' + CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  'sub_name = ' + CASE WHEN i.sub_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_name, '''', '''''') + '''' END + ', ' +
  'sub_db_id = ' + CASE WHEN i.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_db_id) END + ', ' +
  'sub_server_id = ' + CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  'sub_server_name = ' + CASE WHEN i.sub_server_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_server_name, '''', '''''') + '''' END + ', ' +
  'pub_id = ' + CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  'pub_server_ip = ' + CASE WHEN i.pub_server_ip IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_server_ip, '''', '''''') + '''' END + ', ' +
  'pub_server_port = ' + CASE WHEN i.pub_server_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_server_port) END + ', ' +
  'pub_rep_type = ' + CASE WHEN i.pub_rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_rep_type, '''', '''''') + '''' END + ', ' +
  'pub_db_type = ' + CASE WHEN i.pub_db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_type) END + ' WHERE ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END
FROM inserted i JOIN deleted d ON i.sub_id = d.sub_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_subscriptions (sub_id, sub_name, sub_db_id, sub_server_id, sub_server_name, pub_id, pub_server_ip, pub_server_port, pub_rep_type, pub_db_type) VALUES (' +
  CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  CASE WHEN i.sub_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.sub_db_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_db_id) END + ', ' +
  CASE WHEN i.sub_server_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_server_id) END + ', ' +
  CASE WHEN i.sub_server_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.sub_server_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_id) END + ', ' +
  CASE WHEN i.pub_server_ip IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_server_ip, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_server_port IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_server_port) END + ', ' +
  CASE WHEN i.pub_rep_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.pub_rep_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.pub_db_type IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.pub_db_type) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.sub_id = d.sub_id)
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
CREATE TRIGGER _edb_replicator_sub.xdb_subscription_tables_trigger ON _edb_replicator_sub.xdb_subscription_tables
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @CONTROL_SCHEMA_SUBxdb_subscription_tables WHERE ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.sub_id = d.sub_id AND i.table_id = d.table_id)
UNION ALL
SELECT 'UPDATE @CONTROL_SCHEMA_SUBxdb_subscription_tables SET ' +
  'sub_id = ' + CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  'table_id = ' + CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ' WHERE ' +
  'sub_id = ' + CASE WHEN d.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.sub_id) END + ' AND ' +
  'table_id = ' + CASE WHEN d.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), d.table_id) END
FROM inserted i JOIN deleted d ON i.sub_id = d.sub_id AND i.table_id = d.table_id
UNION ALL
SELECT 'INSERT INTO @CONTROL_SCHEMA_SUBxdb_subscription_tables (sub_id, table_id) VALUES (' +
  CASE WHEN i.sub_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.sub_id) END + ', ' +
  CASE WHEN i.table_id IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.table_id) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.sub_id = d.sub_id AND i.table_id = d.table_id)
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
