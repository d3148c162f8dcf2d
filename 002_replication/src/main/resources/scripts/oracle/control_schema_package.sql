CREATE OR REPLACE PACKAGE RREP_PKG AS
  FUNCTION getPackageVersionNumber RETURN VARCHAR2;
  FUNCTION CreateTableLogTrigger(p_table_name IN VARCHAR2, p_trigger_name IN VARCHAR2, p_trigger_body IN CLOB,
                                 p_disable_trigger IN CHAR, p_acquire_lock IN CHAR) RETURN NUMBER;
  FUNCTION EnableTableTriggers(p_schema_name IN VARCHAR2, p_table_name IN VARCHAR2, p_case_sensitive IN CHAR,
                               p_enable_trigger IN CHAR) RETURN NUMBER;
  PROCEDURE CreateTxSet(p_pub_id IN NUMBER, p_sub_id IN NUMBER);
  PROCEDURE JobCreateTxSet;
  PROCEDURE ConfigureCreateTxSetJob;
  PROCEDURE RemoveCreateTxSetJob;
  PROCEDURE CleanupShadowTables(p_pub_id IN NUMBER, p_threshold_minutes IN NUMBER);
  PROCEDURE JobCleanup;
  PROCEDURE ConfigureCleanupJob(p_start_time IN DATE, p_interval IN VARCHAR2);
  PROCEDURE RemoveCleanupJob;
  FUNCTION GetCleanupJobInterval RETURN VARCHAR2;
END RREP_PKG;
