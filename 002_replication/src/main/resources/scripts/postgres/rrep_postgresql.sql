-- Functions of the publication control schema @CONTROL_SCHEMA, on the tables and sequences that the
-- publication server creates there (rrep_*, shadow tables rrst_*). PostgreSQL runs this file as one
-- statement; EnterpriseDB in PostgreSQL mode splits it at the split markers and runs each piece.
-- A transaction set (rrep_txset) of a publication covers the shadow-table rows whose rrep_sync_id lies
-- between start_rrep_sync_id and end_rrep_sync_id, one row per subscription; the highest sync id
-- already in a set is kept in rrep_properties under '<pub_id>_txset_max_sync_id'.

CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.getpackageversionnumber() RETURNS VARCHAR AS $BODY$
BEGIN
  RETURN '@VERSION_NUMBER';
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Runs the trigger DDL built by the publication server (p_trigger_body), under an exclusive lock of
-- the table when p_acquire_lock is Y, and leaves the trigger disabled when p_disable_trigger is Y.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.createtablelogtrigger(p_table_name VARCHAR, p_trigger_name VARCHAR,
    p_trigger_body VARCHAR, p_disable_trigger VARCHAR, p_acquire_lock VARCHAR) RETURNS INTEGER AS $BODY$
BEGIN
  IF p_acquire_lock = 'Y' THEN
    EXECUTE 'LOCK TABLE ' || p_table_name || ' IN EXCLUSIVE MODE';
  END IF;
  EXECUTE p_trigger_body;
  IF p_disable_trigger = 'Y' THEN
    EXECUTE 'ALTER TABLE ' || p_table_name || ' DISABLE TRIGGER ' || p_trigger_name;
  END IF;
  RETURN 0;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Enables (p_enable_trigger Y) or disables the replication triggers of a table: rrp*_ (insert,
-- update, delete, truncate) and mmr_b*_ (performance statistics). p_case_sensitive: B = schema and
-- table as given, S = schema only, Y = table only, N = neither (folded to lower case).
-- p_rep_group P (REPLICATION_GROUP.SMR_PGD) enables them ALWAYS, so that they fire in replica sessions too.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.enabletabletriggers(p_schema_name VARCHAR, p_table_name VARCHAR,
    p_case_sensitive VARCHAR, p_enable_trigger VARCHAR, p_rep_group VARCHAR) RETURNS INTEGER AS $BODY$
DECLARE
  v_schema TEXT := CASE WHEN p_case_sensitive IN ('B', 'S') THEN p_schema_name ELSE lower(p_schema_name) END;
  v_table TEXT := CASE WHEN p_case_sensitive IN ('B', 'Y') THEN p_table_name ELSE lower(p_table_name) END;
  r RECORD;
BEGIN
  FOR r IN SELECT t.tgname FROM pg_trigger t JOIN pg_class c ON c.oid = t.tgrelid
                                JOIN pg_namespace n ON n.oid = c.relnamespace
            WHERE n.nspname = v_schema AND c.relname = v_table AND NOT t.tgisinternal
              AND (t.tgname LIKE 'rrp%' OR t.tgname LIKE 'mmr\_b%') LOOP
    EXECUTE 'ALTER TABLE ' || quote_ident(v_schema) || '.' || quote_ident(v_table) ||
            CASE WHEN p_enable_trigger <> 'Y' THEN ' DISABLE' WHEN p_rep_group = 'P' THEN ' ENABLE ALWAYS' ELSE ' ENABLE' END ||
            ' TRIGGER ' || quote_ident(r.tgname);
  END LOOP;
  RETURN 0;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Number of shadow-table rows of a publication that are in no transaction set yet.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.gettxsrowscount(p_pub_id BIGINT) RETURNS BIGINT AS $BODY$
DECLARE
  v_max_sync_id NUMERIC;
  v_count BIGINT;
  v_total BIGINT := 0;
  r RECORD;
BEGIN
  SELECT COALESCE(MAX(value::NUMERIC), 0) INTO v_max_sync_id FROM @CONTROL_SCHEMA.rrep_properties
   WHERE key = p_pub_id || '_txset_max_sync_id';
  FOR r IN SELECT t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
             JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
            WHERE pt.pub_id = p_pub_id
              AND to_regclass('@CONTROL_SCHEMA.' || t.shadow_table_name) IS NOT NULL LOOP
    EXECUTE 'SELECT count(*) FROM @CONTROL_SCHEMA.' || r.shadow_table_name || ' WHERE rrep_sync_id > $1'
       INTO v_count USING v_max_sync_id;
    v_total := v_total + v_count;
  END LOOP;
  RETURN v_total;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Creates one pending (P) transaction set of a publication, for each of its subscriptions, over the
-- shadow-table rows after the last set. Returns the new set id, or -1 when there is nothing new or
-- no subscription. The publication's rrep_lock row serializes concurrent calls.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.createtxset(p_pub_id BIGINT) RETURNS BIGINT AS $BODY$
DECLARE
  v_key TEXT := p_pub_id || '_txset_max_sync_id';
  v_start NUMERIC;
  v_end NUMERIC;
  v_max NUMERIC;
  v_set_id BIGINT;
  r RECORD;
BEGIN
  PERFORM 1 FROM @CONTROL_SCHEMA.rrep_lock WHERE lock_id = p_pub_id FOR UPDATE;
  IF NOT EXISTS (SELECT 1 FROM @CONTROL_SCHEMA.rrep_publication_subscriptions WHERE pub_id = p_pub_id) THEN
    RETURN -1;
  END IF;
  SELECT COALESCE(MAX(value::NUMERIC), 0) INTO v_start FROM @CONTROL_SCHEMA.rrep_properties WHERE key = v_key;
  v_end := v_start;
  FOR r IN SELECT t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
             JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
            WHERE pt.pub_id = p_pub_id
              AND to_regclass('@CONTROL_SCHEMA.' || t.shadow_table_name) IS NOT NULL LOOP
    EXECUTE 'SELECT MAX(rrep_sync_id) FROM @CONTROL_SCHEMA.' || r.shadow_table_name INTO v_max;
    IF v_max > v_end THEN
      v_end := v_max;
    END IF;
  END LOOP;
  IF v_end <= v_start THEN
    RETURN -1;
  END IF;
  v_set_id := nextval('@CONTROL_SCHEMA.rrep_txset_seq');
  INSERT INTO @CONTROL_SCHEMA.rrep_txset (set_id, pub_id, sub_id, status, start_rrep_sync_id, end_rrep_sync_id)
    SELECT DISTINCT v_set_id, pub_id, sub_id, 'P', v_start + 1, v_end
      FROM @CONTROL_SCHEMA.rrep_publication_subscriptions WHERE pub_id = p_pub_id;
  UPDATE @CONTROL_SCHEMA.rrep_properties SET value = v_end::TEXT WHERE key = v_key;
  IF NOT FOUND THEN
    INSERT INTO @CONTROL_SCHEMA.rrep_properties (key, value) VALUES (v_key, v_end::TEXT);
  END IF;
  RETURN v_set_id;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Creates the transaction sets of every publication that has a subscription.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.jobcreatetxset() RETURNS VOID AS $BODY$
DECLARE
  r RECORD;
BEGIN
  FOR r IN SELECT DISTINCT pub_id FROM @CONTROL_SCHEMA.rrep_publication_subscriptions ORDER BY pub_id LOOP
    PERFORM @CONTROL_SCHEMA.createtxset(r.pub_id::BIGINT);
  END LOOP;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Removes from the shadow tables of a publication the rows that every subscription is done with:
-- those before the first set still pending (P) or in progress (R), else up to the last set made.
-- A multi-master node reads its sets for the other nodes (rrep_mmr_txset) the same way.
-- Transaction monitor rows older than p_threshold_minutes go too.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.cleanupshadowtables(p_pub_id BIGINT, p_threshold_minutes INTEGER)
RETURNS VOID AS $BODY$
DECLARE
  v_done NUMERIC;
  r RECORD;
BEGIN
  SELECT MIN(start_rrep_sync_id) - 1 INTO v_done FROM @CONTROL_SCHEMA.rrep_txset
   WHERE pub_id = p_pub_id AND status IN ('P', 'R');
  IF v_done IS NULL THEN
    SELECT MAX(value::NUMERIC) INTO v_done FROM @CONTROL_SCHEMA.rrep_properties
     WHERE key = p_pub_id || '_txset_max_sync_id';
  END IF;
  SELECT COALESCE(MIN(start_rrep_sync_id) FILTER (WHERE status IN ('P', 'R')) - 1, MAX(end_rrep_sync_id), v_done)
    INTO v_done FROM @CONTROL_SCHEMA.rrep_mmr_txset WHERE pub_id = p_pub_id;
  IF v_done IS NOT NULL THEN
    FOR r IN SELECT t.table_id, t.shadow_table_name FROM @CONTROL_SCHEMA.rrep_tables t
               JOIN @CONTROL_SCHEMA.rrep_publication_tables pt ON pt.table_id = t.table_id
              WHERE pt.pub_id = p_pub_id
                AND to_regclass('@CONTROL_SCHEMA.' || t.shadow_table_name) IS NOT NULL LOOP
      EXECUTE 'DELETE FROM @CONTROL_SCHEMA.' || r.shadow_table_name || ' WHERE rrep_sync_id <= $1' USING v_done;
      DELETE FROM @CONTROL_SCHEMA.rrep_txset_log WHERE table_id = r.table_id AND rrep_sync_id <= v_done;
    END LOOP;
  END IF;
  DELETE FROM @CONTROL_SCHEMA.rrep_tx_monitor
   WHERE creation_timestamp < LOCALTIMESTAMP - COALESCE(p_threshold_minutes, 0) * INTERVAL '1 minute';
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Shadow-table cleanup of every publication in this database.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.jobcleanup(p_threshold_minutes INTEGER) RETURNS VOID AS $BODY$
DECLARE
  r RECORD;
BEGIN
  FOR r IN SELECT DISTINCT pub_id FROM @CONTROL_SCHEMA.rrep_publication_tables ORDER BY pub_id LOOP
    PERFORM @CONTROL_SCHEMA.cleanupshadowtables(r.pub_id::BIGINT, p_threshold_minutes);
  END LOOP;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Whether the pgAgent job agent's schema is installed (needed by the configure*job functions).
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.check_pgagent() RETURNS BOOLEAN AS $BODY$
BEGIN
  RETURN to_regclass('pgagent.pga_job') IS NOT NULL;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Removes the pgAgent job that creates the transaction sets of this database.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.removecreatetxsetjob() RETURNS VOID AS $BODY$
BEGIN
  IF @CONTROL_SCHEMA.check_pgagent() THEN
    EXECUTE 'DELETE FROM pgagent.pga_job WHERE jobname = $1' USING 'rrep_txset_job_' || current_database();
  END IF;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- pgAgent job that runs jobcreatetxset() every hour.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.configurecreatetxsetjob() RETURNS VOID AS $BODY$
DECLARE
  v_job_id INTEGER;
BEGIN
  IF NOT @CONTROL_SCHEMA.check_pgagent() THEN
    RAISE EXCEPTION 'pgAgent is not installed in database %', current_database();
  END IF;
  PERFORM @CONTROL_SCHEMA.removecreatetxsetjob();
  EXECUTE 'INSERT INTO pgagent.pga_job (jobjclid, jobname) SELECT MIN(jclid), $1 FROM pgagent.pga_jobclass RETURNING jobid'
     INTO v_job_id USING 'rrep_txset_job_' || current_database();
  EXECUTE 'INSERT INTO pgagent.pga_jobstep (jstjobid, jstname, jstkind, jstcode, jstdbname) VALUES ($1, $2, ''s'', $3, $4)'
     USING v_job_id, 'jobcreatetxset', 'SELECT @CONTROL_SCHEMA.jobcreatetxset()', current_database();
  EXECUTE 'INSERT INTO pgagent.pga_schedule (jscjobid, jscname, jscminutes) VALUES ($1, $2, $3)'
     USING v_job_id, 'hourly', ARRAY(SELECT m = 0 FROM generate_series(0, 59) m);
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- Removes the pgAgent job that cleans up the shadow tables of this database.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.removecleanupjob() RETURNS VOID AS $BODY$
BEGIN
  IF @CONTROL_SCHEMA.check_pgagent() THEN
    EXECUTE 'DELETE FROM pgagent.pga_job WHERE jobname = $1' USING 'rrep_cleanup_job_' || current_database();
  END IF;
END;
$BODY$ LANGUAGE plpgsql;

--@SPLIT
-- pgAgent job that runs jobcleanup(). p_type: M = every p_time minutes, H = every p_time hours,
-- D = daily at hour p_time, W = weekly on day p_day (1 = Sunday ... 7 = Saturday) at hour p_time.
CREATE OR REPLACE FUNCTION @CONTROL_SCHEMA.configurecleanupjob(p_type VARCHAR, p_time INTEGER, p_day INTEGER)
RETURNS VOID AS $BODY$
DECLARE
  v_job_id INTEGER;
BEGIN
  IF NOT @CONTROL_SCHEMA.check_pgagent() THEN
    RAISE EXCEPTION 'pgAgent is not installed in database %', current_database();
  END IF;
  PERFORM @CONTROL_SCHEMA.removecleanupjob();
  EXECUTE 'INSERT INTO pgagent.pga_job (jobjclid, jobname) SELECT MIN(jclid), $1 FROM pgagent.pga_jobclass RETURNING jobid'
     INTO v_job_id USING 'rrep_cleanup_job_' || current_database();
  EXECUTE 'INSERT INTO pgagent.pga_jobstep (jstjobid, jstname, jstkind, jstcode, jstdbname) VALUES ($1, $2, ''s'', $3, $4)'
     USING v_job_id, 'jobcleanup', 'SELECT @CONTROL_SCHEMA.jobcleanup(1440)', current_database();
  EXECUTE 'INSERT INTO pgagent.pga_schedule (jscjobid, jscname, jscminutes, jschours, jscweekdays) VALUES ($1, $2, $3, $4, $5)'
     USING v_job_id, 'cleanup',
           ARRAY(SELECT CASE WHEN p_type = 'M' THEN m % GREATEST(p_time, 1) = 0 ELSE m = 0 END FROM generate_series(0, 59) m),
           ARRAY(SELECT CASE WHEN p_type = 'H' THEN h % GREATEST(p_time, 1) = 0
                             WHEN p_type IN ('D', 'W') THEN h = p_time ELSE FALSE END FROM generate_series(0, 23) h),
           ARRAY(SELECT p_type = 'W' AND d = p_day FROM generate_series(1, 7) d);
END;
$BODY$ LANGUAGE plpgsql;
