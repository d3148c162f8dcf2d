CREATE TABLE _edb_replicator_pub.xdb_column_mappings (
  pub_id NUMERIC(38,0) NOT NULL,
  sub_id NUMERIC(38,0) NOT NULL,
  custom_map_user_expression VARCHAR(4000),
  PRIMARY KEY (pub_id, sub_id)
)
