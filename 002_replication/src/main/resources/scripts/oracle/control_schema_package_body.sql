CREATE OR REPLACE PACKAGE BODY RREP_PKG AS

  FUNCTION getPackageVersionNumber RETURN VARCHAR2 IS
  BEGIN
    RETURN '@VERSION_NUMBER';
  END getPackageVersionNumber;

  -- Runs the trigger DDL built by the publication server; -1 when the table lock can't be had.
  FUNCTION CreateTableLogTrigger(p_table_name IN VARCHAR2, p_trigger_name IN VARCHAR2, p_trigger_body IN CLOB,
                                 p_disable_trigger IN CHAR, p_acquire_lock IN CHAR) RETURN NUMBER IS
    e_resource_busy EXCEPTION;
    PRAGMA EXCEPTION_INIT(e_resource_busy, -54);
  BEGIN
    IF p_acquire_lock = 'Y' THEN
      EXECUTE IMMEDIATE 'LOCK TABLE ' || p_table_name || ' IN EXCLUSIVE MODE NOWAIT';
    END IF;
    @ORA_VERSION_DEPENDENT_CODE
    IF p_disable_trigger = 'Y' THEN
      EXECUTE IMMEDIATE 'ALTER TRIGGER ' || p_trigger_name || ' DISABLE';
    END IF;
    RETURN 0;
  EXCEPTION
    WHEN e_resource_busy THEN
      RETURN -1;
  END CreateTableLogTrigger;

  -- p_case_sensitive: B = schema and table quoted, S = schema only, Y = table only, N = neither.
  FUNCTION EnableTableTriggers(p_schema_name IN VARCHAR2, p_table_name IN VARCHAR2, p_case_sensitive IN CHAR,
                               p_enable_trigger IN CHAR) RETURN NUMBER IS
    v_schema VARCHAR2(300) := p_schema_name;
    v_table VARCHAR2(300) := p_table_name;
  BEGIN
    IF p_case_sensitive IN ('B', 'S') THEN
      v_schema := '"' || p_schema_name || '"';
    END IF;
    IF p_case_sensitive IN ('B', 'Y') THEN
      v_table := '"' || p_table_name || '"';
    END IF;
    IF p_enable_trigger = 'Y' THEN
      EXECUTE IMMEDIATE 'ALTER TABLE ' || v_schema || '.' || v_table || ' ENABLE ALL TRIGGERS';
    ELSE
      EXECUTE IMMEDIATE 'ALTER TABLE ' || v_schema || '.' || v_table || ' DISABLE ALL TRIGGERS';
    END IF;
    RETURN 0;
  END EnableTableTriggers;

  -- One pending set per publication and subscription, from the last set's end to the highest
  -- sync id now in the publication's shadow tables.
  PROCEDURE CreateTxSet(p_pub_id IN NUMBER, p_sub_id IN NUMBER) IS
    v_start NUMBER;
    v_end NUMBER;
    v_max NUMBER;
    v_set_id NUMBER;
  BEGIN
    SELECT NVL(MAX(end_rrep_sync_id), 0) INTO v_start FROM rrep_txset
     WHERE pub_id = p_pub_id AND sub_id = p_sub_id;
    v_end := v_start;
    FOR r IN (SELECT t.shadow_table_name FROM rrep_tables t, rrep_publication_tables pt
               WHERE pt.table_id = t.table_id AND pt.pub_id = p_pub_id AND t.shadow_table_name <> 'do_not_exist') LOOP
      EXECUTE IMMEDIATE 'SELECT NVL(MAX(rrep_sync_id), 0) FROM ' || r.shadow_table_name INTO v_max;
      IF v_max > v_end THEN
        v_end := v_max;
      END IF;
    END LOOP;
    IF v_end > v_start THEN
      SELECT rrep_txset_seq.NEXTVAL INTO v_set_id FROM dual;
      INSERT INTO rrep_txset (set_id, pub_id, sub_id, status, start_rrep_sync_id, end_rrep_sync_id)
      VALUES (v_set_id, p_pub_id, p_sub_id, 'P', v_start + 1, v_end);
    END IF;
  END CreateTxSet;

  PROCEDURE JobCreateTxSet IS
  BEGIN
    FOR r IN (SELECT DISTINCT pub_id, sub_id FROM rrep_publication_subscriptions) LOOP
      CreateTxSet(r.pub_id, r.sub_id);
    END LOOP;
    COMMIT;
  END JobCreateTxSet;

  PROCEDURE ConfigureCreateTxSetJob IS
    v_job BINARY_INTEGER;
    v_count NUMBER;
  BEGIN
    SELECT COUNT(*) INTO v_count FROM user_jobs WHERE what = 'RREP_PKG.JobCreateTxSet;';
    IF v_count = 0 THEN
      DBMS_JOB.SUBMIT(v_job, 'RREP_PKG.JobCreateTxSet;', SYSDATE, 'SYSDATE + 1/24');
      COMMIT;
    END IF;
  END ConfigureCreateTxSetJob;

  PROCEDURE RemoveCreateTxSetJob IS
  BEGIN
    FOR r IN (SELECT job FROM user_jobs WHERE what = 'RREP_PKG.JobCreateTxSet;') LOOP
      DBMS_JOB.REMOVE(r.job);
    END LOOP;
    COMMIT;
  END RemoveCreateTxSetJob;

  -- Deletes the shadow rows every subscription of the table's publications has applied, their
  -- set log rows, and the completed transaction monitor rows older than the threshold.
  PROCEDURE CleanupShadowTables(p_pub_id IN NUMBER, p_threshold_minutes IN NUMBER) IS
    v_done NUMBER;
  BEGIN
    FOR r IN (SELECT t.table_id, t.shadow_table_name FROM rrep_tables t, rrep_publication_tables pt
               WHERE pt.table_id = t.table_id AND pt.pub_id = p_pub_id AND t.shadow_table_name <> 'do_not_exist') LOOP
      SELECT MIN(NVL(m.max_end, 0)) INTO v_done
        FROM rrep_publication_subscriptions ps
        JOIN rrep_publication_tables pt ON pt.pub_id = ps.pub_id
        LEFT JOIN (SELECT pub_id, sub_id, MAX(end_rrep_sync_id) max_end FROM rrep_txset
                    WHERE status = 'C' GROUP BY pub_id, sub_id) m
          ON m.pub_id = ps.pub_id AND m.sub_id = ps.sub_id
       WHERE pt.table_id = r.table_id;
      IF v_done > 0 THEN
        EXECUTE IMMEDIATE 'DELETE FROM ' || r.shadow_table_name || ' WHERE rrep_sync_id <= :1' USING v_done;
        DELETE FROM rrep_txset_log WHERE table_id = r.table_id AND rrep_sync_id <= v_done;
      END IF;
    END LOOP;
    DELETE FROM rrep_tx_monitor WHERE status = 'C'
       AND creation_timestamp < SYSTIMESTAMP - NUMTODSINTERVAL(NVL(p_threshold_minutes, 0), 'MINUTE');
    COMMIT;
  END CleanupShadowTables;

  PROCEDURE JobCleanup IS
  BEGIN
    FOR r IN (SELECT DISTINCT pub_id FROM rrep_publication_tables) LOOP
      CleanupShadowTables(r.pub_id, 0);
    END LOOP;
  END JobCleanup;

  -- p_interval is the DBMS_JOB interval the server builds, e.g. SYSDATE + 10/1440.
  PROCEDURE ConfigureCleanupJob(p_start_time IN DATE, p_interval IN VARCHAR2) IS
    v_job BINARY_INTEGER;
  BEGIN
    RemoveCleanupJob;
    DBMS_JOB.SUBMIT(v_job, 'RREP_PKG.JobCleanup;', GREATEST(NVL(p_start_time, SYSDATE), SYSDATE), p_interval);
    COMMIT;
  END ConfigureCleanupJob;

  PROCEDURE RemoveCleanupJob IS
  BEGIN
    FOR r IN (SELECT job FROM user_jobs WHERE what = 'RREP_PKG.JobCleanup;') LOOP
      DBMS_JOB.REMOVE(r.job);
    END LOOP;
    COMMIT;
  END RemoveCleanupJob;

  FUNCTION GetCleanupJobInterval RETURN VARCHAR2 IS
    v_interval VARCHAR2(200);
  BEGIN
    SELECT "INTERVAL" INTO v_interval FROM user_jobs WHERE what = 'RREP_PKG.JobCleanup;' AND ROWNUM = 1;
    RETURN v_interval;
  EXCEPTION
    WHEN NO_DATA_FOUND THEN
      RETURN NULL;
  END GetCleanupJobInterval;

END RREP_PKG;
