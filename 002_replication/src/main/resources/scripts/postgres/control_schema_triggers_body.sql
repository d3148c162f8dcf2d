@EDB_REDWOOD_STRINGS_OFF
-- Change triggers of the control tables xdb_*: each row change is written to xdb_events as the
-- SQL that repeats it on another node, with one pending (P) xdb_events_status row for every
-- publication database except this one (rrep_properties my_db_id), as SyncEventsJob replays them.
-- Placeholders in the event text: @CONTROL_SCHEMA, @CONTROL_SCHEMA_SUB, @SCHEDULER_SCHEMA for the
-- table's schema, @TIMESTAMP'...'@TIMESTAMP_END for timestamps, @JOB_DATA_START'hex'@JOB_DATA_END
-- for binary values. Booleans are written as '1' / '0'. The key of an UPDATE or DELETE is the
-- primary key (every column if the table has none).

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_record_event(p_op TEXT, p_relid OID, p_new JSON, p_old JSON)
RETURNS VOID AS $BODY$
DECLARE
  v_schema TEXT;
  v_table TEXT;
  v_prefix TEXT;
  v_has_pk BOOLEAN;
  v_cols TEXT := '';
  v_vals TEXT := '';
  v_set TEXT := '';
  v_where TEXT := '';
  v_val TEXT;
  v_sql TEXT;
  v_event_id NUMERIC;
  r RECORD;
BEGIN
  SELECT n.nspname, c.relname INTO v_schema, v_table
    FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace WHERE c.oid = p_relid;
  v_prefix := CASE v_schema WHEN '_edb_replicator_sub' THEN '@CONTROL_SCHEMA_SUB'
                            WHEN '_edb_scheduler' THEN '@SCHEDULER_SCHEMA'
                            ELSE '@CONTROL_SCHEMA' END;
  SELECT EXISTS (SELECT 1 FROM pg_index WHERE indrelid = p_relid AND indisprimary) INTO v_has_pk;

  FOR r IN SELECT a.attname, t.typname, t.typcategory,
                  EXISTS (SELECT 1 FROM pg_index i WHERE i.indrelid = p_relid AND i.indisprimary
                             AND a.attnum = ANY (i.indkey)) AS is_key
             FROM pg_attribute a JOIN pg_type t ON t.oid = a.atttypid
            WHERE a.attrelid = p_relid AND a.attnum > 0 AND NOT a.attisdropped
            ORDER BY a.attnum LOOP
    IF p_new IS NOT NULL THEN
      v_val := p_new ->> r.attname;
      v_val := CASE WHEN v_val IS NULL THEN 'NULL'
                    WHEN r.typcategory = 'N' THEN v_val
                    WHEN r.typcategory = 'B' THEN CASE WHEN v_val = 'true' THEN '''1''' ELSE '''0''' END
                    WHEN r.typname = 'bytea' THEN '@JOB_DATA_START''' || substr(v_val, 3) || '''@JOB_DATA_END'
                    WHEN r.typname IN ('timestamp', 'timestamptz')
                      THEN '@TIMESTAMP''' || to_char(v_val::TIMESTAMP, 'YYYY-MM-DD HH24:MI:SS.US') || '''@TIMESTAMP_END'
                    ELSE '''' || replace(v_val, '''', '''''') || '''' END;
      v_cols := v_cols || ', ' || r.attname;
      v_vals := v_vals || ', ' || v_val;
      v_set := v_set || ', ' || r.attname || ' = ' || v_val;
    END IF;
    IF p_old IS NOT NULL AND (r.is_key OR NOT v_has_pk) THEN
      v_val := p_old ->> r.attname;
      v_where := v_where || ' AND ' || r.attname ||
                 CASE WHEN v_val IS NULL THEN ' IS NULL'
                      WHEN r.typcategory = 'N' THEN ' = ' || v_val
                      WHEN r.typcategory = 'B' THEN CASE WHEN v_val = 'true' THEN ' = ''1''' ELSE ' = ''0''' END
                      WHEN r.typname IN ('timestamp', 'timestamptz')
                        THEN ' = @TIMESTAMP''' || to_char(v_val::TIMESTAMP, 'YYYY-MM-DD HH24:MI:SS.US') || '''@TIMESTAMP_END'
                      ELSE ' = ''' || replace(v_val, '''', '''''') || '''' END;
    END IF;
  END LOOP;

  IF p_op = 'INSERT' THEN
    v_sql := 'INSERT INTO ' || v_prefix || v_table || ' (' || substr(v_cols, 3) || ') VALUES (' || substr(v_vals, 3) || ')';
  ELSIF p_op = 'UPDATE' THEN
    v_sql := 'UPDATE ' || v_prefix || v_table || ' SET ' || substr(v_set, 3) || ' WHERE ' || substr(v_where, 6);
  ELSE
    v_sql := 'DELETE FROM ' || v_prefix || v_table || ' WHERE ' || substr(v_where, 6);
  END IF;

  v_event_id := nextval('_edb_replicator_pub.rrep_common_seq');
  INSERT INTO _edb_replicator_pub.xdb_events (event_id, event_type, event_data) VALUES (v_event_id, 'DML', v_sql);
  INSERT INTO _edb_replicator_pub.xdb_events_status (event_id, target_db_id, event_status)
    SELECT v_event_id, pub_db_id, 'P' FROM _edb_replicator_pub.xdb_pub_database
     WHERE pub_db_id::TEXT NOT IN (SELECT value FROM _edb_replicator_pub.rrep_properties WHERE key = 'my_db_id')
       AND (SELECT count(*) FROM _edb_replicator_pub.rrep_properties WHERE key = 'my_db_id') > 0;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_cleanup_conf_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_conflicts_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_conflicts_options_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_mmr_pub_group_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_pub_database_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_pub_replog_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_pub_table_replog_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_publication_filter_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_publication_filter_rule_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_publication_subscriptions_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_publications_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_pubtables_ignoredcols_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION _edb_replicator_pub.xdb_sub_servers_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
BEGIN
  IF TG_OP = 'INSERT' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), NULL);
  ELSIF TG_OP = 'UPDATE' THEN
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, row_to_json(NEW), row_to_json(OLD));
  ELSE
    PERFORM _edb_replicator_pub.xdb_record_event(TG_OP, TG_RELID, NULL, row_to_json(OLD));
  END IF;
  RETURN NULL;
END;
$BODY$ LANGUAGE plpgsql;
