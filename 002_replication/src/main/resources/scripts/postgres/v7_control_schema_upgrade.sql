-- Foreign keys of the control tables (ON DELETE CASCADE); a constraint that is already there is kept.
DO $BODY$
DECLARE
  v_ddl TEXT;
BEGIN
  FOREACH v_ddl IN ARRAY ARRAY[
    'ALTER TABLE _edb_replicator_pub.xdb_publications ADD CONSTRAINT xdb_publications_fk FOREIGN KEY (pub_db_id) REFERENCES _edb_replicator_pub.xdb_pub_database (pub_db_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_pubtables_ignoredcols ADD CONSTRAINT xdb_pubtables_ignoredcols_fk FOREIGN KEY (pub_id) REFERENCES _edb_replicator_pub.xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_publication_subscriptions ADD CONSTRAINT xdb_publication_subs_fk FOREIGN KEY (pub_id) REFERENCES _edb_replicator_pub.xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_mmr_pub_group ADD CONSTRAINT xdb_mmr_pub_group_fk FOREIGN KEY (pub_id) REFERENCES _edb_replicator_pub.xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_conflicts_options ADD CONSTRAINT xdb_conflicts_options_fk FOREIGN KEY (pub_id) REFERENCES _edb_replicator_pub.xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_publication_filter ADD CONSTRAINT xdb_publication_filter_fk FOREIGN KEY (pub_id) REFERENCES _edb_replicator_pub.xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE _edb_replicator_pub.xdb_publication_filter_rule ADD CONSTRAINT xdb_pub_filter_rule_fk FOREIGN KEY (filter_id) REFERENCES _edb_replicator_pub.xdb_publication_filter (filter_id) ON DELETE CASCADE'
  ] LOOP
    BEGIN
      EXECUTE v_ddl;
    EXCEPTION WHEN duplicate_object THEN
      NULL;
    END;
  END LOOP;
END;
$BODY$
