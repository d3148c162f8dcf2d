CREATE OR REPLACE PACKAGE BODY @CONTROL_SCHEMA.RREP_PKG AS

  FUNCTION getPackageVersionNumber RETURN VARCHAR2 IS
  BEGIN
    RETURN '@VERSION_NUMBER';
  END getPackageVersionNumber;

  -- Runs the trigger DDL built by the publication server, under a table lock when asked to.
  FUNCTION CreateTableLogTrigger(p_table_name VARCHAR2, p_trigger_name VARCHAR2, p_trigger_body VARCHAR2,
                                 p_disable_trigger CHAR, p_acquire_lock CHAR) RETURN INTEGER IS
  BEGIN
    IF p_acquire_lock = 'Y' THEN
      EXECUTE IMMEDIATE 'LOCK TABLE ' || p_table_name || ' IN EXCLUSIVE MODE';
    END IF;
    EXECUTE IMMEDIATE p_trigger_body;
    IF p_disable_trigger = 'Y' THEN
      EXECUTE IMMEDIATE 'ALTER TABLE ' || p_table_name || ' DISABLE TRIGGER ' || p_trigger_name;
    END IF;
    RETURN 0;
  END CreateTableLogTrigger;

  -- p_case_sensitive: B = schema and table quoted, S = schema only, Y = table only, N = neither.
  -- The replication triggers of a table are the ones named rrep_*.
  FUNCTION EnableTableTriggers(p_schema_name VARCHAR2, p_table_name VARCHAR2, p_case_sensitive CHAR,
                               p_enable_trigger CHAR, p_rep_group CHAR) RETURN INTEGER IS
    v_table VARCHAR2(600);
  BEGIN
    v_table := CASE WHEN p_case_sensitive IN ('B', 'S') THEN '"' || p_schema_name || '"' ELSE p_schema_name END || '.' ||
               CASE WHEN p_case_sensitive IN ('B', 'Y') THEN '"' || p_table_name || '"' ELSE p_table_name END;
    FOR r IN (SELECT t.tgname FROM pg_trigger t, pg_class c, pg_namespace n
               WHERE t.tgrelid = c.oid AND c.relnamespace = n.oid AND NOT t.tgisinternal
                 AND n.nspname = CASE WHEN p_case_sensitive IN ('B', 'S') THEN p_schema_name ELSE LOWER(p_schema_name) END
                 AND c.relname = CASE WHEN p_case_sensitive IN ('B', 'Y') THEN p_table_name ELSE LOWER(p_table_name) END
                 AND t.tgname LIKE 'rrp%') LOOP
      EXECUTE IMMEDIATE 'ALTER TABLE ' || v_table || CASE WHEN p_enable_trigger = 'Y' THEN ' ENABLE' ELSE ' DISABLE' END
                        || ' TRIGGER "' || r.tgname || '"';
    END LOOP;
    RETURN 0;
  END EnableTableTriggers;

  -- One pending set per publication and subscription, from the last set's end to the highest
  -- sync id now in the publication's shadow tables.
  PROCEDURE CreateTxSet(p_pub_id NUMBER, p_sub_id NUMBER) IS
    v_start NUMBER;
    v_end NUMBER;
    v_max NUMBER;
  BEGIN
    SELECT NVL(MAX(end_rrep_sync_id), 0) INTO v_start FROM @CONTROL_SCHEMA.rrep_txset
     WHERE pub_id = p_pub_id AND sub_id = p_sub_id;
    v_end := v_start;
    FOR r IN (SELECT t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t, @CONTROL_SCHEMA.rrep_publication_tables pt
               WHERE pt.table_id = t.table_id AND pt.pub_id = p_pub_id AND t.shadow_table_name <> 'do_not_exist') LOOP
      EXECUTE IMMEDIATE 'SELECT NVL(MAX(rrep_sync_id), 0) FROM @CONTROL_SCHEMA.' || r.shadow_table_name INTO v_max;
      IF v_max > v_end THEN
        v_end := v_max;
      END IF;
    END LOOP;
    IF v_end > v_start THEN
      INSERT INTO @CONTROL_SCHEMA.rrep_txset (set_id, pub_id, sub_id, status, start_rrep_sync_id, end_rrep_sync_id)
      VALUES (@CONTROL_SCHEMA.rrep_txset_seq.NEXTVAL, p_pub_id, p_sub_id, 'P', v_start + 1, v_end);
    END IF;
  END CreateTxSet;

  PROCEDURE JobCreateTxSet IS
  BEGIN
    FOR r IN (SELECT DISTINCT pub_id, sub_id FROM @CONTROL_SCHEMA.rrep_publication_subscriptions) LOOP
      CreateTxSet(r.pub_id, r.sub_id);
    END LOOP;
  END JobCreateTxSet;

  PROCEDURE ConfigureCreateTxSetJob IS
    v_job INTEGER;
    v_count INTEGER;
  BEGIN
    SELECT COUNT(*) INTO v_count FROM user_jobs WHERE what = '@CONTROL_SCHEMA.RREP_PKG.JobCreateTxSet;';
    IF v_count = 0 THEN
      DBMS_JOB.SUBMIT(v_job, '@CONTROL_SCHEMA.RREP_PKG.JobCreateTxSet;', SYSDATE, 'SYSDATE + 1/24');
    END IF;
  END ConfigureCreateTxSetJob;

  PROCEDURE RemoveCreateTxSetJob IS
  BEGIN
    FOR r IN (SELECT job FROM user_jobs WHERE what = '@CONTROL_SCHEMA.RREP_PKG.JobCreateTxSet;') LOOP
      DBMS_JOB.REMOVE(r.job);
    END LOOP;
  END RemoveCreateTxSetJob;

  -- Deletes the shadow rows every subscription of the table's publications (on a multi-master
  -- node, every other node: its sets in rrep_mmr_txset) has applied, their
  -- set log rows, and the completed transaction monitor rows older than the threshold.
  PROCEDURE CleanupShadowTables(p_pub_id NUMBER, p_threshold_minutes INTEGER) IS
    v_done NUMBER;
  BEGIN
    FOR r IN (SELECT t.table_id, t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t, @CONTROL_SCHEMA.rrep_publication_tables pt
               WHERE pt.table_id = t.table_id AND pt.pub_id = p_pub_id AND t.shadow_table_name <> 'do_not_exist') LOOP
      SELECT MIN(NVL(m.max_end, 0)) INTO v_done
        FROM @CONTROL_SCHEMA.rrep_publication_subscriptions ps
        JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.pub_id = ps.pub_id
        LEFT JOIN (SELECT pub_id, sub_id, MAX(end_rrep_sync_id) max_end FROM @CONTROL_SCHEMA.rrep_txset
                    WHERE status = 'C' GROUP BY pub_id, sub_id) m
          ON m.pub_id = ps.pub_id AND m.sub_id = ps.sub_id
       WHERE pt.table_id = r.table_id;
      SELECT NVL(MIN(CASE WHEN status IN ('P', 'R') THEN start_rrep_sync_id END) - 1, NVL(MAX(end_rrep_sync_id), v_done))
        INTO v_done FROM @CONTROL_SCHEMA.rrep_mmr_txset WHERE pub_id = p_pub_id;
      IF v_done > 0 THEN
        EXECUTE IMMEDIATE 'DELETE FROM @CONTROL_SCHEMA.' || r.shadow_table_name || ' WHERE rrep_sync_id <= :1' USING v_done;
        DELETE FROM @CONTROL_SCHEMA.rrep_txset_log WHERE table_id = r.table_id AND rrep_sync_id <= v_done;
      END IF;
    END LOOP;
    DELETE FROM @CONTROL_SCHEMA.rrep_tx_monitor WHERE status = 'C'
       AND creation_timestamp < LOCALTIMESTAMP - NUMTODSINTERVAL(NVL(p_threshold_minutes, 0), 'MINUTE');
  END CleanupShadowTables;

  PROCEDURE JobCleanup(p_threshold_minutes INTEGER) IS
  BEGIN
    FOR r IN (SELECT DISTINCT pub_id FROM @CONTROL_SCHEMA.rrep_publication_tables) LOOP
      CleanupShadowTables(r.pub_id, p_threshold_minutes);
    END LOOP;
  END JobCleanup;

  -- p_type is the schedule type code: M = every p_time minutes, H = every p_time hours,
  -- D = daily at hour p_time, W = weekly on day p_day at hour p_time.
  PROCEDURE ConfigureCleanupJob(p_time INTEGER, p_type VARCHAR2, p_day VARCHAR2) IS
    v_job INTEGER;
    v_interval VARCHAR2(200);
  BEGIN
    RemoveCleanupJob;
    IF p_type = 'M' THEN
      v_interval := 'SYSDATE + ' || p_time || '/1440';
    ELSIF p_type = 'H' THEN
      v_interval := 'SYSDATE + ' || p_time || '/24';
    ELSIF p_type = 'D' THEN
      v_interval := 'TRUNC(SYSDATE + 1) + ' || p_time || '/24';
    ELSE
      v_interval := 'NEXT_DAY(TRUNC(SYSDATE), ''' || p_day || ''') + ' || p_time || '/24';
    END IF;
    DBMS_JOB.SUBMIT(v_job, '@CONTROL_SCHEMA.RREP_PKG.JobCleanup(0);', SYSDATE, v_interval);
  END ConfigureCleanupJob;

  PROCEDURE RemoveCleanupJob IS
  BEGIN
    FOR r IN (SELECT job FROM user_jobs WHERE what = '@CONTROL_SCHEMA.RREP_PKG.JobCleanup(0);') LOOP
      DBMS_JOB.REMOVE(r.job);
    END LOOP;
  END RemoveCleanupJob;

END RREP_PKG;
