EXEC sp_rename '_edb_replicator_sub.erep_sub_database', 'xdb_sub_database';
EXEC sp_rename '_edb_replicator_sub.rrep_subscriptions', 'xdb_subscriptions';
EXEC sp_rename '_edb_replicator_sub.rrep_subscription_tables', 'xdb_subscription_tables';
EXEC sp_rename '_edb_replicator_sub.rrep_tables', 'xdb_tables'
