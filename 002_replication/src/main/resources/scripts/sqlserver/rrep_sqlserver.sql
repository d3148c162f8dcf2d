CREATE FUNCTION getPackageVersionNumber() RETURNS VARCHAR(20) AS
BEGIN
  RETURN '@VERSION_NUMBER'
END
GO/
CREATE PROCEDURE CreateTableLogTrigger @tableName VARCHAR(512), @triggerName VARCHAR(256), @triggerBody NVARCHAR(MAX),
  @disableTrigger CHAR(1), @acquireLock CHAR(1) AS
BEGIN
  SET NOCOUNT ON
  DECLARE @sql NVARCHAR(1200)
  BEGIN TRANSACTION
  IF @acquireLock = 'Y'
  BEGIN
    SET @sql = N'SELECT TOP 0 * FROM ' + @tableName + N' WITH (TABLOCKX, HOLDLOCK)'
    EXEC sp_executesql @sql
  END
  EXEC sp_executesql @triggerBody
  IF @disableTrigger = 'Y'
  BEGIN
    SET @sql = N'ALTER TABLE ' + @tableName + N' DISABLE TRIGGER ' + @triggerName
    EXEC sp_executesql @sql
  END
  COMMIT TRANSACTION
  RETURN 0
END
GO/
CREATE PROCEDURE CreateTxSet @pubId NUMERIC(38,0), @subId NUMERIC(38,0) AS
BEGIN
  SET NOCOUNT ON
  DECLARE @startId BIGINT, @endId BIGINT, @maxId BIGINT, @currentTxSetId BIGINT, @txMonitorID BIGINT
  DECLARE @shadowTable VARCHAR(512), @sql NVARCHAR(1200)
  SELECT @startId = ISNULL(MAX(end_rrep_sync_id), 0) FROM @CONTROL_SCHEMA.rrep_txset WHERE pub_id = @pubId AND sub_id = @subId
  SET @endId = @startId
  DECLARE table_cursor CURSOR LOCAL FOR
    SELECT t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
      JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
     WHERE pt.pub_id = @pubId AND t.shadow_table_name <> 'do_not_exist'
  OPEN table_cursor
  FETCH NEXT FROM table_cursor INTO @shadowTable
  WHILE @@FETCH_STATUS = 0
  BEGIN
    SET @sql = N'SELECT @maxId = ISNULL(MAX(rrep_sync_id), 0) FROM ' + @shadowTable
    EXEC sp_executesql @sql, N'@maxId BIGINT OUTPUT', @maxId = @maxId OUTPUT
    IF @maxId > @endId
      SET @endId = @maxId
    FETCH NEXT FROM table_cursor INTO @shadowTable
  END
  CLOSE table_cursor
  DEALLOCATE table_cursor
  IF @endId > @startId
  BEGIN
    @@CURR_TX_SET_ID_SEQ_CONSTRUCT@@
    INSERT INTO @CONTROL_SCHEMA.rrep_txset (set_id, pub_id, sub_id, status, start_rrep_sync_id, end_rrep_sync_id)
      VALUES (@currentTxSetId, @pubId, @subId, 'P', @startId + 1, @endId)
    @@TX_MONITOR_ID_SEQ_CONSTRUCT@@
    INSERT INTO @CONTROL_SCHEMA.rrep_tx_monitor (id, tx_set_id, target_node_id, status)
      VALUES (@txMonitorID, @currentTxSetId, @subId, 'P')
  END
END
GO/
CREATE PROCEDURE CreateTxSet_old @pubId NUMERIC(38,0), @subId NUMERIC(38,0) AS
BEGIN
  EXEC CreateTxSet @pubId, @subId
END
GO/
CREATE PROCEDURE CreateUniTxSet @pubId NUMERIC(38,0), @subId NUMERIC(38,0) AS
BEGIN
  EXEC CreateTxSet @pubId, @subId
END
GO/
CREATE PROCEDURE CreateMultiTxSet @pubId NUMERIC(38,0) AS
BEGIN
  SET NOCOUNT ON
  DECLARE @subId NUMERIC(38,0)
  DECLARE sub_cursor CURSOR LOCAL FOR
    SELECT DISTINCT sub_id FROM @CONTROL_SCHEMA.rrep_publication_subscriptions WHERE pub_id = @pubId
  OPEN sub_cursor
  FETCH NEXT FROM sub_cursor INTO @subId
  WHILE @@FETCH_STATUS = 0
  BEGIN
    EXEC CreateTxSet @pubId, @subId
    FETCH NEXT FROM sub_cursor INTO @subId
  END
  CLOSE sub_cursor
  DEALLOCATE sub_cursor
END
GO/
CREATE PROCEDURE GetNewTxsCount @pubId NUMERIC(38,0), @subId NUMERIC(38,0), @txCount BIGINT OUTPUT AS
BEGIN
  SET NOCOUNT ON
  DECLARE @startId BIGINT, @rowCount BIGINT, @shadowTable VARCHAR(512), @sql NVARCHAR(1200)
  SELECT @startId = ISNULL(MAX(end_rrep_sync_id), 0) FROM @CONTROL_SCHEMA.rrep_txset WHERE pub_id = @pubId AND sub_id = @subId
  SET @txCount = 0
  DECLARE table_cursor CURSOR LOCAL FOR
    SELECT t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
      JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
     WHERE pt.pub_id = @pubId AND t.shadow_table_name <> 'do_not_exist'
  OPEN table_cursor
  FETCH NEXT FROM table_cursor INTO @shadowTable
  WHILE @@FETCH_STATUS = 0
  BEGIN
    SET @sql = N'SELECT @rowCount = COUNT(*) FROM ' + @shadowTable + N' WHERE rrep_sync_id > @startId'
    EXEC sp_executesql @sql, N'@rowCount BIGINT OUTPUT, @startId BIGINT', @rowCount = @rowCount OUTPUT, @startId = @startId
    SET @txCount = @txCount + @rowCount
    FETCH NEXT FROM table_cursor INTO @shadowTable
  END
  CLOSE table_cursor
  DEALLOCATE table_cursor
END
GO/
CREATE PROCEDURE LoadPubTableList @pubId NUMERIC(38,0) AS
BEGIN
  SELECT t.table_id, t.schema_name, t.table_name, t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
    JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id WHERE pt.pub_id = @pubId
END
GO/
CREATE PROCEDURE JobCreateTxSet AS
BEGIN
  SET NOCOUNT ON
  DECLARE @pubId NUMERIC(38,0), @subId NUMERIC(38,0)
  DECLARE pubsub_cursor CURSOR LOCAL FOR
    SELECT DISTINCT pub_id, sub_id FROM @CONTROL_SCHEMA.rrep_publication_subscriptions
  OPEN pubsub_cursor
  FETCH NEXT FROM pubsub_cursor INTO @pubId, @subId
  WHILE @@FETCH_STATUS = 0
  BEGIN
    EXEC CreateTxSet @pubId, @subId
    FETCH NEXT FROM pubsub_cursor INTO @pubId, @subId
  END
  CLOSE pubsub_cursor
  DEALLOCATE pubsub_cursor
END
GO/
CREATE PROCEDURE RemoveCreateTxSetJob AS
BEGIN
  DECLARE @jobName SYSNAME
  SET @jobName = 'rrep_txset_job_' + DB_NAME()
  IF EXISTS (SELECT 1 FROM msdb.dbo.sysjobs WHERE name = @jobName)
    EXEC msdb.dbo.sp_delete_job @job_name = @jobName
END
GO/
CREATE PROCEDURE ConfigureCreateTxSetJob AS
BEGIN
  DECLARE @jobName SYSNAME, @dbName SYSNAME, @command NVARCHAR(400)
  SET @dbName = DB_NAME()
  SET @jobName = 'rrep_txset_job_' + @dbName
  SET @command = N'EXEC ' + QUOTENAME(SCHEMA_NAME()) + N'.JobCreateTxSet'
  IF NOT EXISTS (SELECT 1 FROM msdb.dbo.sysjobs WHERE name = @jobName)
  BEGIN
    EXEC msdb.dbo.sp_add_job @job_name = @jobName
    EXEC msdb.dbo.sp_add_jobstep @job_name = @jobName, @step_name = N'JobCreateTxSet', @subsystem = N'TSQL',
      @database_name = @dbName, @command = @command
    EXEC msdb.dbo.sp_add_jobschedule @job_name = @jobName, @name = @jobName, @freq_type = 4, @freq_interval = 1,
      @freq_subday_type = 8, @freq_subday_interval = 1
    EXEC msdb.dbo.sp_add_jobserver @job_name = @jobName
  END
END
GO/
CREATE PROCEDURE CleanupShadowTables @pubId NUMERIC(38,0) AS
BEGIN
  SET NOCOUNT ON
  DECLARE @tableId NUMERIC(38,0), @shadowTable VARCHAR(512), @done BIGINT, @sql NVARCHAR(1200)
  DECLARE table_cursor CURSOR LOCAL FOR
    SELECT t.table_id, t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
      JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
     WHERE pt.pub_id = @pubId AND t.shadow_table_name <> 'do_not_exist'
  OPEN table_cursor
  FETCH NEXT FROM table_cursor INTO @tableId, @shadowTable
  WHILE @@FETCH_STATUS = 0
  BEGIN
    SELECT @done = MIN(ISNULL(m.max_end, 0))
      FROM @CONTROL_SCHEMA.rrep_publication_subscriptions ps
      JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.pub_id = ps.pub_id
      LEFT JOIN (SELECT pub_id, sub_id, MAX(end_rrep_sync_id) max_end FROM @CONTROL_SCHEMA.rrep_txset
                  WHERE status = 'C' GROUP BY pub_id, sub_id) m ON m.pub_id = ps.pub_id AND m.sub_id = ps.sub_id
     WHERE pt.table_id = @tableId
    IF @done > 0
    BEGIN
      SET @sql = N'DELETE FROM ' + @shadowTable + N' WHERE rrep_sync_id <= @done'
      EXEC sp_executesql @sql, N'@done BIGINT', @done = @done
      DELETE FROM @CONTROL_SCHEMA.rrep_txset_log WHERE table_id = @tableId AND rrep_sync_id <= @done
    END
    FETCH NEXT FROM table_cursor INTO @tableId, @shadowTable
  END
  CLOSE table_cursor
  DEALLOCATE table_cursor
  DELETE FROM @CONTROL_SCHEMA.rrep_tx_monitor WHERE status = 'C'
END
GO/
CREATE PROCEDURE JobCleanup AS
BEGIN
  SET NOCOUNT ON
  DECLARE @pubId NUMERIC(38,0)
  DECLARE pub_cursor CURSOR LOCAL FOR SELECT DISTINCT pub_id FROM @CONTROL_SCHEMA.rrep_publication_tables
  OPEN pub_cursor
  FETCH NEXT FROM pub_cursor INTO @pubId
  WHILE @@FETCH_STATUS = 0
  BEGIN
    EXEC CleanupShadowTables @pubId
    FETCH NEXT FROM pub_cursor INTO @pubId
  END
  CLOSE pub_cursor
  DEALLOCATE pub_cursor
END
GO/
CREATE PROCEDURE RemoveCleanupJob AS
BEGIN
  DECLARE @jobName SYSNAME
  SET @jobName = 'rrep_cleanup_job_' + DB_NAME()
  IF EXISTS (SELECT 1 FROM msdb.dbo.sysjobs WHERE name = @jobName)
    EXEC msdb.dbo.sp_delete_job @job_name = @jobName
END
GO/
CREATE PROCEDURE ConfigureCleanUpJob @intervalType CHAR(1), @jobInterval BIGINT, @dayMask INT AS
BEGIN
  DECLARE @jobName SYSNAME, @dbName SYSNAME, @command NVARCHAR(400)
  SET @dbName = DB_NAME()
  SET @jobName = 'rrep_cleanup_job_' + @dbName
  SET @command = N'EXEC ' + QUOTENAME(SCHEMA_NAME()) + N'.JobCleanup'
  EXEC RemoveCleanupJob
  EXEC msdb.dbo.sp_add_job @job_name = @jobName
  EXEC msdb.dbo.sp_add_jobstep @job_name = @jobName, @step_name = N'JobCleanup', @subsystem = N'TSQL',
    @database_name = @dbName, @command = @command
  IF @intervalType = 'M'
    EXEC msdb.dbo.sp_add_jobschedule @job_name = @jobName, @name = @jobName, @freq_type = 4, @freq_interval = 1,
      @freq_subday_type = 4, @freq_subday_interval = @jobInterval
  ELSE IF @intervalType = 'H'
    EXEC msdb.dbo.sp_add_jobschedule @job_name = @jobName, @name = @jobName, @freq_type = 4, @freq_interval = 1,
      @freq_subday_type = 8, @freq_subday_interval = @jobInterval
  ELSE IF @intervalType = 'D'
    EXEC msdb.dbo.sp_add_jobschedule @job_name = @jobName, @name = @jobName, @freq_type = 4, @freq_interval = 1,
      @freq_subday_type = 1, @active_start_time = @jobInterval
  ELSE IF @intervalType = 'W'
    EXEC msdb.dbo.sp_add_jobschedule @job_name = @jobName, @name = @jobName, @freq_type = 8, @freq_interval = @dayMask,
      @freq_recurrence_factor = 1, @freq_subday_type = 1, @active_start_time = @jobInterval
  EXEC msdb.dbo.sp_add_jobserver @job_name = @jobName
END
