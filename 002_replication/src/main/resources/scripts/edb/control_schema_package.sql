CREATE OR REPLACE PACKAGE @CONTROL_SCHEMA.RREP_PKG AS
  FUNCTION getPackageVersionNumber RETURN VARCHAR2;
  FUNCTION CreateTableLogTrigger(p_table_name VARCHAR2, p_trigger_name VARCHAR2, p_trigger_body VARCHAR2,
                                 p_disable_trigger CHAR, p_acquire_lock CHAR) RETURN INTEGER;
  FUNCTION EnableTableTriggers(p_schema_name VARCHAR2, p_table_name VARCHAR2, p_case_sensitive CHAR,
                               p_enable_trigger CHAR, p_rep_group CHAR) RETURN INTEGER;
  PROCEDURE CreateTxSet(p_pub_id NUMBER, p_sub_id NUMBER);
  PROCEDURE JobCreateTxSet;
  PROCEDURE ConfigureCreateTxSetJob;
  PROCEDURE RemoveCreateTxSetJob;
  PROCEDURE CleanupShadowTables(p_pub_id NUMBER, p_threshold_minutes INTEGER);
  PROCEDURE JobCleanup(p_threshold_minutes INTEGER);
  PROCEDURE ConfigureCleanupJob(p_time INTEGER, p_type VARCHAR2, p_day VARCHAR2);
  PROCEDURE RemoveCleanupJob;
END RREP_PKG;
