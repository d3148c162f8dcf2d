CREATE TABLE xdb_column_mappings (
  pub_id NUMBER NOT NULL,
  sub_id NUMBER NOT NULL,
  custom_map_user_expression VARCHAR2(4000),
  PRIMARY KEY (pub_id, sub_id)
)
