ALTER TABLE IF EXISTS _edb_replicator_sub.erep_sub_database RENAME TO xdb_sub_database;
ALTER TABLE IF EXISTS _edb_replicator_sub.rrep_subscriptions RENAME TO xdb_subscriptions;
ALTER TABLE IF EXISTS _edb_replicator_sub.rrep_subscription_tables RENAME TO xdb_subscription_tables;
ALTER TABLE IF EXISTS _edb_replicator_sub.rrep_tables RENAME TO xdb_tables
