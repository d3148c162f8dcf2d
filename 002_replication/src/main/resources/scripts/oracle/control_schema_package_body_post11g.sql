-- Oracle 11g and later: EXECUTE IMMEDIATE takes the CLOB trigger text as it is.
EXECUTE IMMEDIATE p_trigger_body;
