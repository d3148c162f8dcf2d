ALTER TABLE erep_sub_database RENAME TO xdb_sub_database;
ALTER TABLE rrep_subscriptions RENAME TO xdb_subscriptions;
ALTER TABLE rrep_subscription_tables RENAME TO xdb_subscription_tables
