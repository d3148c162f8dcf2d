CREATE TRIGGER _edb_scheduler.sch_sub_blob_triggers_trigger ON _edb_scheduler.sch_sub_blob_triggers
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_blob_triggers WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_blob_triggers SET ' +
  'trigger_name = ' + CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  'trigger_group = ' + CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  'blob_data = ' + CASE WHEN i.blob_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.blob_data, 2) + '''@JOB_DATA_END' END + ' WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_blob_triggers (trigger_name, trigger_group, blob_data) VALUES (' +
  CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.blob_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.blob_data, 2) + '''@JOB_DATA_END' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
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
CREATE TRIGGER _edb_scheduler.sch_sub_calendars_trigger ON _edb_scheduler.sch_sub_calendars
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_calendars WHERE ' +
  'calendar_name = ' + CASE WHEN d.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.calendar_name, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.calendar_name = d.calendar_name)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_calendars SET ' +
  'calendar_name = ' + CASE WHEN i.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.calendar_name, '''', '''''') + '''' END + ', ' +
  'calendar = ' + CASE WHEN i.calendar IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.calendar, 2) + '''@JOB_DATA_END' END + ' WHERE ' +
  'calendar_name = ' + CASE WHEN d.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.calendar_name, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.calendar_name = d.calendar_name
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_calendars (calendar_name, calendar) VALUES (' +
  CASE WHEN i.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.calendar_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.calendar IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.calendar, 2) + '''@JOB_DATA_END' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.calendar_name = d.calendar_name)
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
CREATE TRIGGER _edb_scheduler.sch_sub_cron_triggers_trigger ON _edb_scheduler.sch_sub_cron_triggers
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_cron_triggers WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_cron_triggers SET ' +
  'trigger_name = ' + CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  'trigger_group = ' + CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  'cron_expression = ' + CASE WHEN i.cron_expression IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.cron_expression, '''', '''''') + '''' END + ', ' +
  'time_zone_id = ' + CASE WHEN i.time_zone_id IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.time_zone_id, '''', '''''') + '''' END + ' WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_cron_triggers (trigger_name, trigger_group, cron_expression, time_zone_id) VALUES (' +
  CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.cron_expression IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.cron_expression, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.time_zone_id IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.time_zone_id, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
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
CREATE TRIGGER _edb_scheduler.sch_sub_job_details_trigger ON _edb_scheduler.sch_sub_job_details
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_job_details WHERE ' +
  'job_name = ' + CASE WHEN d.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_name, '''', '''''') + '''' END + ' AND ' +
  'job_group = ' + CASE WHEN d.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_group, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.job_name = d.job_name AND i.job_group = d.job_group)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_job_details SET ' +
  'job_name = ' + CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  'job_group = ' + CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  'description = ' + CASE WHEN i.description IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.description, '''', '''''') + '''' END + ', ' +
  'job_class_name = ' + CASE WHEN i.job_class_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_class_name, '''', '''''') + '''' END + ', ' +
  'is_durable = ' + CASE WHEN i.is_durable IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_durable, '''', '''''') + '''' END + ', ' +
  'is_volatile = ' + CASE WHEN i.is_volatile IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_volatile, '''', '''''') + '''' END + ', ' +
  'is_stateful = ' + CASE WHEN i.is_stateful IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_stateful, '''', '''''') + '''' END + ', ' +
  'requests_recovery = ' + CASE WHEN i.requests_recovery IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.requests_recovery, '''', '''''') + '''' END + ', ' +
  'job_data = ' + CASE WHEN i.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.job_data, 2) + '''@JOB_DATA_END' END + ' WHERE ' +
  'job_name = ' + CASE WHEN d.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_name, '''', '''''') + '''' END + ' AND ' +
  'job_group = ' + CASE WHEN d.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_group, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.job_name = d.job_name AND i.job_group = d.job_group
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_job_details (job_name, job_group, description, job_class_name, is_durable, is_volatile, is_stateful, requests_recovery, job_data) VALUES (' +
  CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.description IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.description, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_class_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_class_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.is_durable IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_durable, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.is_volatile IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_volatile, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.is_stateful IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_stateful, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.requests_recovery IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.requests_recovery, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.job_data, 2) + '''@JOB_DATA_END' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.job_name = d.job_name AND i.job_group = d.job_group)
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
CREATE TRIGGER _edb_scheduler.sch_sub_job_listeners_trigger ON _edb_scheduler.sch_sub_job_listeners
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_job_listeners WHERE ' +
  'job_name = ' + CASE WHEN d.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_name, '''', '''''') + '''' END + ' AND ' +
  'job_group = ' + CASE WHEN d.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_group, '''', '''''') + '''' END + ' AND ' +
  'job_listener = ' + CASE WHEN d.job_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_listener, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.job_name = d.job_name AND i.job_group = d.job_group AND i.job_listener = d.job_listener)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_job_listeners SET ' +
  'job_name = ' + CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  'job_group = ' + CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  'job_listener = ' + CASE WHEN i.job_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_listener, '''', '''''') + '''' END + ' WHERE ' +
  'job_name = ' + CASE WHEN d.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_name, '''', '''''') + '''' END + ' AND ' +
  'job_group = ' + CASE WHEN d.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_group, '''', '''''') + '''' END + ' AND ' +
  'job_listener = ' + CASE WHEN d.job_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.job_listener, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.job_name = d.job_name AND i.job_group = d.job_group AND i.job_listener = d.job_listener
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_job_listeners (job_name, job_group, job_listener) VALUES (' +
  CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_listener, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.job_name = d.job_name AND i.job_group = d.job_group AND i.job_listener = d.job_listener)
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
CREATE TRIGGER _edb_scheduler.sch_sub_triggers_trigger ON _edb_scheduler.sch_sub_triggers
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_triggers WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_triggers SET ' +
  'trigger_name = ' + CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  'trigger_group = ' + CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  'job_name = ' + CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  'job_group = ' + CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  'is_volatile = ' + CASE WHEN i.is_volatile IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_volatile, '''', '''''') + '''' END + ', ' +
  'description = ' + CASE WHEN i.description IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.description, '''', '''''') + '''' END + ', ' +
  'next_fire_time = ' + CASE WHEN i.next_fire_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.next_fire_time) END + ', ' +
  'prev_fire_time = ' + CASE WHEN i.prev_fire_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.prev_fire_time) END + ', ' +
  'priority = ' + CASE WHEN i.priority IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.priority) END + ', ' +
  'trigger_state = ' + CASE WHEN i.trigger_state IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_state, '''', '''''') + '''' END + ', ' +
  'trigger_type = ' + CASE WHEN i.trigger_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_type, '''', '''''') + '''' END + ', ' +
  'start_time = ' + CASE WHEN i.start_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.start_time) END + ', ' +
  'end_time = ' + CASE WHEN i.end_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.end_time) END + ', ' +
  'calendar_name = ' + CASE WHEN i.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.calendar_name, '''', '''''') + '''' END + ', ' +
  'misfire_instr = ' + CASE WHEN i.misfire_instr IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.misfire_instr) END + ', ' +
  'job_data = ' + CASE WHEN i.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.job_data, 2) + '''@JOB_DATA_END' END + ' WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_triggers (trigger_name, trigger_group, job_name, job_group, is_volatile, description, next_fire_time, prev_fire_time, priority, trigger_state, trigger_type, start_time, end_time, calendar_name, misfire_instr, job_data) VALUES (' +
  CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.job_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.job_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.is_volatile IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.is_volatile, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.description IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.description, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.next_fire_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.next_fire_time) END + ', ' +
  CASE WHEN i.prev_fire_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.prev_fire_time) END + ', ' +
  CASE WHEN i.priority IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.priority) END + ', ' +
  CASE WHEN i.trigger_state IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_state, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_type IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_type, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.start_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.start_time) END + ', ' +
  CASE WHEN i.end_time IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.end_time) END + ', ' +
  CASE WHEN i.calendar_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.calendar_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.misfire_instr IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.misfire_instr) END + ', ' +
  CASE WHEN i.job_data IS NULL THEN 'NULL' ELSE '@JOB_DATA_START''' + CONVERT(VARCHAR(MAX), i.job_data, 2) + '''@JOB_DATA_END' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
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
CREATE TRIGGER _edb_scheduler.sch_sub_simple_triggers_trigger ON _edb_scheduler.sch_sub_simple_triggers
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_simple_triggers WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_simple_triggers SET ' +
  'trigger_name = ' + CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  'trigger_group = ' + CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  'repeat_count = ' + CASE WHEN i.repeat_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.repeat_count) END + ', ' +
  'repeat_interval = ' + CASE WHEN i.repeat_interval IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.repeat_interval) END + ', ' +
  'times_triggered = ' + CASE WHEN i.times_triggered IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.times_triggered) END + ' WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_simple_triggers (trigger_name, trigger_group, repeat_count, repeat_interval, times_triggered) VALUES (' +
  CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.repeat_count IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.repeat_count) END + ', ' +
  CASE WHEN i.repeat_interval IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.repeat_interval) END + ', ' +
  CASE WHEN i.times_triggered IS NULL THEN 'NULL' ELSE CONVERT(VARCHAR(50), i.times_triggered) END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group)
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
CREATE TRIGGER _edb_scheduler.sch_sub_trigger_listeners_trigger ON _edb_scheduler.sch_sub_trigger_listeners
AFTER INSERT, UPDATE, DELETE AS
BEGIN
SET NOCOUNT ON
DECLARE @sequenceName VARCHAR(256)
DECLARE @event_id BIGINT
DECLARE @event_data VARCHAR(MAX)
SET @sequenceName = '_edb_replicator_pub.rrep_common_seq'
DECLARE event_cursor CURSOR LOCAL FOR
SELECT 'DELETE FROM @SCHEDULER_SCHEMAsch_sub_trigger_listeners WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END + ' AND ' +
  'trigger_listener = ' + CASE WHEN d.trigger_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_listener, '''', '''''') + '''' END
FROM deleted d WHERE NOT EXISTS (SELECT 1 FROM inserted i WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group AND i.trigger_listener = d.trigger_listener)
UNION ALL
SELECT 'UPDATE @SCHEDULER_SCHEMAsch_sub_trigger_listeners SET ' +
  'trigger_name = ' + CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  'trigger_group = ' + CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  'trigger_listener = ' + CASE WHEN i.trigger_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_listener, '''', '''''') + '''' END + ' WHERE ' +
  'trigger_name = ' + CASE WHEN d.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_name, '''', '''''') + '''' END + ' AND ' +
  'trigger_group = ' + CASE WHEN d.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_group, '''', '''''') + '''' END + ' AND ' +
  'trigger_listener = ' + CASE WHEN d.trigger_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(d.trigger_listener, '''', '''''') + '''' END
FROM inserted i JOIN deleted d ON i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group AND i.trigger_listener = d.trigger_listener
UNION ALL
SELECT 'INSERT INTO @SCHEDULER_SCHEMAsch_sub_trigger_listeners (trigger_name, trigger_group, trigger_listener) VALUES (' +
  CASE WHEN i.trigger_name IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_name, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_group IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_group, '''', '''''') + '''' END + ', ' +
  CASE WHEN i.trigger_listener IS NULL THEN 'NULL' ELSE '''' + REPLACE(i.trigger_listener, '''', '''''') + '''' END + ')'
FROM inserted i WHERE NOT EXISTS (SELECT 1 FROM deleted d WHERE i.trigger_name = d.trigger_name AND i.trigger_group = d.trigger_group AND i.trigger_listener = d.trigger_listener)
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
