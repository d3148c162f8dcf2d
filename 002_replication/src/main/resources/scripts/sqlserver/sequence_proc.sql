CREATE PROCEDURE _edb_replicator_pub.sp_createsequence @sequenceName VARCHAR(256) AS
BEGIN
  DECLARE @sql NVARCHAR(600)
  SET @sql = N'CREATE TABLE ' + @sequenceName + N' (seq_id BIGINT IDENTITY(1,1) PRIMARY KEY, seq_val CHAR(1) NULL)'
  EXEC sp_executesql @sql
END
go
CREATE PROCEDURE _edb_replicator_pub.sp_dropsequence @sequenceName VARCHAR(256) AS
BEGIN
  DECLARE @sql NVARCHAR(600)
  SET @sql = N'DROP TABLE ' + @sequenceName
  EXEC sp_executesql @sql
END
go
CREATE PROCEDURE _edb_replicator_pub.nextval @sequenceName VARCHAR(256), @nextVal BIGINT OUTPUT AS
BEGIN
  SET NOCOUNT ON
  DECLARE @sql NVARCHAR(1000)
  SET @sql = N'INSERT INTO ' + @sequenceName + N' (seq_val) VALUES (NULL) SET @id = SCOPE_IDENTITY() DELETE FROM '
           + @sequenceName + N' WHERE seq_id = @id'
  EXEC sp_executesql @sql, N'@id BIGINT OUTPUT', @id = @nextVal OUTPUT
END
