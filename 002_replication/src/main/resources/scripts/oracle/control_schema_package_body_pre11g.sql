-- Before Oracle 11g EXECUTE IMMEDIATE takes at most a VARCHAR2 of 32767 characters.
EXECUTE IMMEDIATE DBMS_LOB.SUBSTR(p_trigger_body, 32767, 1);
