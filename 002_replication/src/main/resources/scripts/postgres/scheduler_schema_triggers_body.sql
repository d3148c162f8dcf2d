@EDB_REDWOOD_STRINGS_OFF
-- Change triggers of the Quartz job-store tables sch_pub_*: each row change is recorded in
-- _edb_replicator_pub.xdb_events / xdb_events_status by xdb_record_event
-- (control_schema_triggers_body.sql), with @SCHEDULER_SCHEMA as the table's schema.

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_blob_triggers_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_calendars_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_cron_triggers_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_job_details_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_job_listeners_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_triggers_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_simple_triggers_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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

CREATE OR REPLACE FUNCTION _edb_scheduler.sch_pub_trigger_listeners_trigger_tgfunc() RETURNS TRIGGER AS $BODY$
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
