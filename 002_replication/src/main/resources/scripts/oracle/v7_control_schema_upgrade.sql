CREATE OR REPLACE PROCEDURE create_foreign_keys AS
  TYPE t_ddl_list IS TABLE OF VARCHAR2(400);
  v_ddl t_ddl_list := t_ddl_list(
    'ALTER TABLE xdb_publications ADD CONSTRAINT xdb_publications_fk FOREIGN KEY (pub_db_id) REFERENCES xdb_pub_database (pub_db_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_pubtables_ignoredcols ADD CONSTRAINT xdb_pubtables_ignoredcols_fk FOREIGN KEY (pub_id) REFERENCES xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_publication_subscriptions ADD CONSTRAINT xdb_publication_subs_fk FOREIGN KEY (pub_id) REFERENCES xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_mmr_pub_group ADD CONSTRAINT xdb_mmr_pub_group_fk FOREIGN KEY (pub_id) REFERENCES xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_conflicts_options ADD CONSTRAINT xdb_conflicts_options_fk FOREIGN KEY (pub_id) REFERENCES xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_publication_filter ADD CONSTRAINT xdb_publication_filter_fk FOREIGN KEY (pub_id) REFERENCES xdb_publications (pub_id) ON DELETE CASCADE',
    'ALTER TABLE xdb_publication_filter_rule ADD CONSTRAINT xdb_pub_filter_rule_fk FOREIGN KEY (filter_id) REFERENCES xdb_publication_filter (filter_id) ON DELETE CASCADE');
  e_fk_exists EXCEPTION;
  PRAGMA EXCEPTION_INIT(e_fk_exists, -2275);
  e_name_used EXCEPTION;
  PRAGMA EXCEPTION_INIT(e_name_used, -2264);
BEGIN
  FOR i IN 1 .. v_ddl.COUNT LOOP
    BEGIN
      EXECUTE IMMEDIATE v_ddl(i);
    EXCEPTION
      WHEN e_fk_exists OR e_name_used THEN
        NULL;
    END;
  END LOOP;
END create_foreign_keys;
