CREATE TABLE IF NOT EXISTS _edb_replicator_pub.xdb_column_mappings (
  pub_id NUMERIC NOT NULL,
  sub_id NUMERIC NOT NULL,
  custom_map_user_expression VARCHAR(4000),
  PRIMARY KEY (pub_id, sub_id)
)
