/*
 * Declares Java entry points for a native library that mirrors the libpq client API, plus a
 * log-streaming receiver. Every method is native, so the class holds no state and all behavior
 * comes from the loaded library. Connections, results, cancel objects and other C objects travel
 * as long handles: a creating call such as PQconnectdb, PQexec or new_PGnotify returns one, later
 * calls take it as their first argument, and a matching release (PQfinish, PQclear, PQfreeCancel,
 * PQfreemem or a delete_ call) ends its life. ExecStatusType and LPQConstants read their native
 * values through an instance obtained from LPQProxy.
 */
package com.drararix.replication.backend.lpq;

import com.drararix.replication.backend.wal.WALLsnPtr;

public class LPQJNIWrapper {
/* globals */
  public native int PG_COPYRES_ATTRS_get();

  /**
   * Flag values for the second argument of PQcopyResult. LPQConstants exposes them as its
   * PG_COPYRES fields, and they are ORed together to choose which parts of a result are copied.
   */
  public native int PG_COPYRES_TUPLES_get();

  public native int PG_COPYRES_EVENTS_get();

  public native int PG_COPYRES_NOTICEHOOKS_get();

  /**
   * Native code of the failed polling state. Compare PQconnectPoll or PQresetPoll results against
   * it to end a nonblocking connect or reset loop.
   */
  public native int PGRES_POLLING_FAILED_get();

  /**
   * ExecStatusType builds its first constant from this value and numbers the rest upward from it,
   * so swigToEnum's mapping assumes the native result codes are consecutive from here.
   */
  public native int PGRES_EMPTY_QUERY_get();

  /**
   * Struct accessors take the native address as a long plus the matching Java proxy object. For
   * PGnotify, relname is the channel name, be_pid is the notifying server process and extra is the
   * payload.
   */
  public native void PGnotify_relname_set(long jarg1, PGnotify jarg1_, String jarg2);

  public native String PGnotify_relname_get(long jarg1, PGnotify jarg1_);

  public native void PGnotify_be_pid_set(long jarg1, PGnotify jarg1_, int jarg2);

  public native int PGnotify_be_pid_get(long jarg1, PGnotify jarg1_);

  public native void PGnotify_extra_set(long jarg1, PGnotify jarg1_, String jarg2);

  public native String PGnotify_extra_get(long jarg1, PGnotify jarg1_);

  /**
   * next holds the address of the following notification in a chain, so a chain is walked by
   * reading next until it gives zero.
   */
  public native void PGnotify_next_set(long jarg1, PGnotify jarg1_, long jarg2, PGnotify jarg2_);

  public native long PGnotify_next_get(long jarg1, PGnotify jarg1_);

  /**
   * Returns the address of a newly allocated struct, which must go to delete_PGnotify exactly once
   * and must not be used afterwards. The same new_/delete_ pairing holds for every struct below.
   */
  public native long new_PGnotify();

  public native void delete_PGnotify(long jarg1);

  /**
   * Options for PQprint. The char fields are on/off flags for headers, alignment, standard format,
   * HTML output, expanded display and paging; the String fields give the separator, table
   * attributes and caption.
   */
  public native void PQprintOpt_header_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_header_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_align_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_align_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_standard_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_standard_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_html3_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_html3_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_expanded_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_expanded_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_pager_set(long jarg1, PQprintOpt jarg1_, char jarg2);

  public native char PQprintOpt_pager_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_fieldSep_set(long jarg1, PQprintOpt jarg1_, String jarg2);

  public native String PQprintOpt_fieldSep_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_tableOpt_set(long jarg1, PQprintOpt jarg1_, String jarg2);

  public native String PQprintOpt_tableOpt_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_caption_set(long jarg1, PQprintOpt jarg1_, String jarg2);

  public native String PQprintOpt_caption_get(long jarg1, PQprintOpt jarg1_);

  public native void PQprintOpt_fieldName_set(long jarg1, PQprintOpt jarg1_, long jarg2);

  public native long PQprintOpt_fieldName_get(long jarg1, PQprintOpt jarg1_);

  public native long new_PQprintOpt();

  public native void delete_PQprintOpt(long jarg1);

  /**
   * One connection keyword with its environment variable fallback, built-in default, current
   * value, label, display character and display width.
   */
  public native void PQconninfoOption_keyword_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_keyword_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_envvar_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_envvar_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_compiled_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_compiled_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_val_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_val_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_label_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_label_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_dispchar_set(long jarg1, PQconninfoOption jarg1_, String jarg2);

  public native String PQconninfoOption_dispchar_get(long jarg1, PQconninfoOption jarg1_);

  public native void PQconninfoOption_dispsize_set(long jarg1, PQconninfoOption jarg1_, int jarg2);

  public native int PQconninfoOption_dispsize_get(long jarg1, PQconninfoOption jarg1_);

  public native long new_PQconninfoOption();

  public native void delete_PQconninfoOption(long jarg1);

  /**
   * One argument for PQfn: len is its byte length, and isint selects whether the PQArgBlock_u
   * union holds an integer or a pointer.
   */
  public native void PQArgBlock_len_set(long jarg1, PQArgBlock jarg1_, int jarg2);

  public native int PQArgBlock_len_get(long jarg1, PQArgBlock jarg1_);

  public native void PQArgBlock_isint_set(long jarg1, PQArgBlock jarg1_, int jarg2);

  public native int PQArgBlock_isint_get(long jarg1, PQArgBlock jarg1_);

  public native long PQArgBlock_u_get(long jarg1, PQArgBlock jarg1_);

  public native long new_PQArgBlock();

  public native void delete_PQArgBlock(long jarg1);

  public native void PQArgBlock_u_ptr_set(long jarg1, PQArgBlock_u jarg1_, long jarg2);

  public native long PQArgBlock_u_ptr_get(long jarg1, PQArgBlock_u jarg1_);

  public native void PQArgBlock_u_integer_set(long jarg1, PQArgBlock_u jarg1_, int jarg2);

  public native int PQArgBlock_u_integer_get(long jarg1, PQArgBlock_u jarg1_);

  public native long new_PQArgBlock_u();

  public native void delete_PQArgBlock_u(long jarg1);

  /**
   * One result column for PQsetResultAttrs: name, source table and column number, format, type
   * OID, type length and type modifier.
   */
  public native void PGresAttDesc_name_set(long jarg1, PGresAttDesc jarg1_, String jarg2);

  public native String PGresAttDesc_name_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_tableid_set(long jarg1, PGresAttDesc jarg1_, long jarg2);

  public native long PGresAttDesc_tableid_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_columnid_set(long jarg1, PGresAttDesc jarg1_, int jarg2);

  public native int PGresAttDesc_columnid_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_format_set(long jarg1, PGresAttDesc jarg1_, int jarg2);

  public native int PGresAttDesc_format_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_typid_set(long jarg1, PGresAttDesc jarg1_, long jarg2);

  public native long PGresAttDesc_typid_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_typlen_set(long jarg1, PGresAttDesc jarg1_, int jarg2);

  public native int PGresAttDesc_typlen_get(long jarg1, PGresAttDesc jarg1_);

  public native void PGresAttDesc_atttypmod_set(long jarg1, PGresAttDesc jarg1_, int jarg2);

  public native int PGresAttDesc_atttypmod_get(long jarg1, PGresAttDesc jarg1_);

  public native long new_PGresAttDesc();

  public native void delete_PGresAttDesc(long jarg1);

  /**
   * Starts a nonblocking connect and returns the handle at once. The caller then calls
   * PQconnectPoll, waiting on PQsocket between calls, until it reports the ok or failed polling
   * state.
   */
  public native long PQconnectStart(String jarg1);

  public native long PQconnectStartParams(long jarg1, long jarg2, int jarg3);

  public native int PQconnectPoll(long jarg1);

  /**
   * Blocks until the connection succeeds or fails. Check the outcome with PQstatus, and pass the
   * handle to PQfinish even when the status is bad, because the native object still exists.
   */
  public native long PQconnectdb(String jarg1);

  /**
   * Keywords and values are matched by index, so the two arrays run in parallel. The int is the
   * flag that lets the dbname value hold a full connection string.
   */
  public native long PQconnectdbParams(String[] jarg1, String[] jarg2, int jarg3);

  public native long PQsetdbLogin(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6, String jarg7);

  public native void PQfinish(long jarg1);

  public native long PQconndefaults();

  public native long PQconninfoParse(String jarg1, long jarg2);

  public native long PQconninfo(long jarg1);

  /**
   * Frees an option array returned by PQconndefaults, PQconninfoParse or PQconninfo.
   */
  public native void PQconninfoFree(long jarg1, PQconninfoOption jarg1_);

  public native int PQresetStart(long jarg1);

  public native int PQresetPoll(long jarg1);

  public native void PQreset(long jarg1);

  /**
   * Returns a separate cancel object. PQcancel uses it, along with an error buffer and that
   * buffer's size, to ask the server to stop the running command; free the object with
   * PQfreeCancel.
   */
  public native long PQgetCancel(long jarg1);

  public native void PQfreeCancel(long jarg1);

  public native int PQcancel(long jarg1, String jarg2, int jarg3);

  public native int PQrequestCancel(long jarg1);

  public native String PQdb(long jarg1);

  public native String PQuser(long jarg1);

  public native String PQpass(long jarg1);

  public native String PQhost(long jarg1);

  public native String PQport(long jarg1);

  public native String PQtty(long jarg1);

  public native String PQoptions(long jarg1);

  /**
   * Returns a raw code, which ConnStatusType.toEnum turns into one of that class's constants.
   */
  public native int PQstatus(long jarg1);

  public native int PQtransactionStatus(long jarg1);

  public native String PQparameterStatus(long jarg1, String jarg2);

  public native int PQprotocolVersion(long jarg1);

  public native int PQserverVersion(long jarg1);

  public native String PQerrorMessage(long jarg1);

  public native int PQsocket(long jarg1);

  public native int PQbackendPID(long jarg1);

  public native int PQconnectionNeedsPassword(long jarg1);

  public native int PQconnectionUsedPassword(long jarg1);

  public native int PQclientEncoding(long jarg1);

  public native int PQsetClientEncoding(long jarg1, String jarg2);

  public native long PQgetssl(long jarg1);

  public native void PQinitSSL(int jarg1);

  public native void PQinitOpenSSL(int jarg1, int jarg2);

  /**
   * Returns the previous verbosity, so a caller can restore it later; PQsetNoticeReceiver and
   * PQsetNoticeProcessor likewise return the previously installed hook.
   */
  public native int PQsetErrorVerbosity(long jarg1, int jarg2);

  public native void PQtrace(long jarg1, long jarg2);

  public native void PQuntrace(long jarg1);

  public native long PQsetNoticeReceiver(long jarg1, long jarg2, long jarg3);

  public native long PQsetNoticeProcessor(long jarg1, long jarg2, long jarg3);

  public native long PQregisterThreadLock(long jarg1);

  /**
   * Sends a command and waits for its last result. The returned handle goes to PQresultStatus and
   * must later be released with PQclear.
   */
  public native long PQexec(long jarg1, String jarg2);

  public native long PQexecParams(long jarg1, String jarg2, int jarg3, long jarg4, long jarg5, long jarg6, long jarg7, int jarg8);

  public native long PQprepare(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5);

  public native long PQprepareOut(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5, long jarg6);

  public native long PQexecPrepared(long jarg1, String jarg2, int jarg3, long jarg4, long jarg5, long jarg6, int jarg7);

  /**
   * The PQsend calls only queue a request and return 1 on success or 0 on failure. The caller must
   * then call PQgetResult until it returns zero before issuing another command.
   */
  public native int PQsendQuery(long jarg1, String jarg2);

  public native int PQsendQueryParams(long jarg1, String jarg2, int jarg3, long jarg4, long jarg5, long jarg6, long jarg7, int jarg8);

  public native int PQsendPrepare(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5);

  public native int PQsendPrepareOut(long jarg1, String jarg2, String jarg3, int jarg4, long jarg5, long jarg6);

  public native int PQsendQueryPrepared(long jarg1, String jarg2, int jarg3, long jarg4, long jarg5, long jarg6, int jarg7);

  public native int PQsendQueryPreparedOut(long jarg1, String jarg2, int jarg3, long jarg4, long jarg5, long jarg6, int jarg7);

  /**
   * Valid only right after a PQsend call and before the first PQgetResult; it then makes each row
   * arrive as its own result.
   */
  public native int PQsetSingleRowMode(long jarg1);

  public native long PQgetResult(long jarg1);

  public native long PQgetOutResult(long jarg1);

  public native long PQgetCursorResult(long jarg1, int jarg2, int jarg3);

  /**
   * Reports whether PQgetResult would block. PQconsumeInput reads any waiting socket data first so
   * that this answer is current, and it returns 0 on a read failure.
   */
  public native int PQisBusy(long jarg1);

  public native int PQconsumeInput(long jarg1);

  /**
   * Returns the address of the next pending notification, or zero when none is waiting. Read it
   * through PGnotify and free it with PQfreemem.
   */
  public native long PQnotifies(long jarg1);

  /**
   * Returns 1 when the data was queued, 0 when a nonblocking connection has no room yet, and -1 on
   * error.
   */
  public native int PQputCopyData(long jarg1, String jarg2, int jarg3);

  public native int PQputCopyEnd(long jarg1, String jarg2);

  /**
   * The long is the address of a pointer that receives a newly allocated row, which is freed with
   * PQfreemem. The result is the row's byte count, -1 when the copy is done, -2 on error, and 0 in
   * async mode when nothing is ready yet.
   */
  public native int PQgetCopyData(long jarg1, long jarg2, int jarg3);

  public native int PQgetline(long jarg1, String jarg2, int jarg3);

  public native int PQputline(long jarg1, String jarg2);

  public native int PQgetlineAsync(long jarg1, String jarg2, int jarg3);

  public native int PQputnbytes(long jarg1, String jarg2, int jarg3);

  public native int PQendcopy(long jarg1);

  public native int PQsetnonblocking(long jarg1, int jarg2);

  public native int PQisnonblocking(long jarg1);

  public native int PQisthreadsafe();

  public native int PQping(String jarg1);

  public native int PQpingParams(long jarg1, long jarg2, int jarg3);

  /**
   * Returns 0 once all queued output is sent, 1 if some remains and it must be called again, and
   * -1 on failure.
   */
  public native int PQflush(long jarg1);

  public native int PQsendBulkStart(long jarg1, String jarg2, long jarg3, long jarg4);

  public native int PQsendBulk(long jarg1, long jarg2, long jarg3, long jarg4);

  public native int PQsendBulkFinish(long jarg1);

  public native long PQBulkStart(long jarg1, String jarg2, long jarg3, long jarg4);

  public native long PQexecBulk(long jarg1, long jarg2, long jarg3, long jarg4);

  public native long PQBulkFinish(long jarg1);

  public native long PQexecBulkPrepared(long jarg1, String jarg2, long jarg3, long jarg4, long jarg5, long jarg6, long jarg7);

  public native long PQfn(long jarg1, int jarg2, long jarg3, long jarg4, int jarg5, long jarg6, PQArgBlock jarg6_, int jarg7);

  /**
   * Raw code that ExecStatusType.swigToEnum maps to a constant; PQresStatus gives its text name.
   */
  public native int PQresultStatus(long jarg1);

  public native String PQresStatus(int jarg1);

  public native String PQresultErrorMessage(long jarg1);

  public native String PQresultErrorField(long jarg1, int jarg2);

  /**
   * These counts bound the indexes for PQgetvalue, PQgetlength and PQgetisnull, which take the row
   * first and the column second, both starting at zero.
   */
  public native int PQntuples(long jarg1);

  public native int PQnfields(long jarg1);

  public native int PQbinaryTuples(long jarg1);

  public native int PQCursorResult(long jarg1, long jarg2);

  public native int PQnCursor(long jarg1);

  public native String PQfname(long jarg1, int jarg2);

  public native int PQfnumber(long jarg1, String jarg2);

  public native long PQftable(long jarg1, int jarg2);

  public native int PQftablecol(long jarg1, int jarg2);

  public native int PQfformat(long jarg1, int jarg2);

  public native long PQftype(long jarg1, int jarg2);

  public native int PQfsize(long jarg1, int jarg2);

  public native int PQfmod(long jarg1, int jarg2);

  public native String PQcmdStatus(long jarg1);

  public native String PQoidStatus(long jarg1);

  public native long PQoidValue(long jarg1);

  public native String PQcmdTuples(long jarg1);

  public native String PQgetvalue(long jarg1, int jarg2, int jarg3);

  public native int PQgetlength(long jarg1, int jarg2, int jarg3);

  /**
   * Returns 1 for an SQL null field; check it before relying on PQgetvalue.
   */
  public native int PQgetisnull(long jarg1, int jarg2, int jarg3);

  public native int PQnparams(long jarg1);

  public native long PQparamtype(long jarg1, int jarg2);

  public native long PQdescribePrepared(long jarg1, String jarg2);

  public native long PQdescribePortal(long jarg1, String jarg2);

  public native int PQsendDescribePrepared(long jarg1, String jarg2);

  public native int PQsendDescribePortal(long jarg1, String jarg2);

  /**
   * Frees a result and all memory tied to it, including blocks from PQresultAlloc. Every result
   * from PQexec, PQgetResult and similar calls needs exactly one PQclear.
   */
  public native void PQclear(long jarg1);

  /**
   * Releases memory that libpq hands to the caller, such as notifications, copy buffers and
   * unescaped bytea.
   */
  public native void PQfreemem(long jarg1);

  public native String PQnoPasswordSupplied_get();

  /**
   * Creates a result with the given status, so that a result can be built by hand with
   * PQsetResultAttrs and PQsetvalue; it is freed with PQclear like any other result.
   */
  public native long PQmakeEmptyPGresult(long jarg1, int jarg2);

  public native long PQcopyResult(long jarg1, int jarg2);

  public native int PQsetResultAttrs(long jarg1, int jarg2, long jarg3, PGresAttDesc jarg3_);

  public native long PQresultAlloc(long jarg1, long jarg2);

  public native int PQsetvalue(long jarg1, int jarg2, int jarg3, String jarg4, int jarg5);

  public native long PQescapeStringConn(long jarg1, String jarg2, String jarg3, long jarg4, long jarg5);

  public native String PQescapeLiteral(long jarg1, String jarg2, long jarg3);

  public native String PQescapeIdentifier(long jarg1, String jarg2, long jarg3);

  public native long PQescapeByteaConn(long jarg1, long jarg2, long jarg3, long jarg4);

  public native long PQunescapeBytea(long jarg1, long jarg2);

  public native long PQescapeString(String jarg1, String jarg2, long jarg3);

  public native long PQescapeBytea(long jarg1, long jarg2, long jarg3);

  public native void PQprint(long jarg1, long jarg2, long jarg3, PQprintOpt jarg3_);

  public native void PQdisplayTuples(long jarg1, long jarg2, int jarg3, String jarg4, int jarg5, int jarg6);

  public native void PQprintTuples(long jarg1, long jarg2, int jarg3, int jarg4, int jarg5);

  /**
   * Large-object calls work on the descriptor that lo_open returns and must run inside a
   * transaction block; lo_open returns -1 on failure.
   */
  public native int lo_open(long jarg1, long jarg2, int jarg3);

  public native int lo_close(long jarg1, int jarg2);

  public native int lo_read(long jarg1, int jarg2, String jarg3, long jarg4);

  public native int lo_write(long jarg1, int jarg2, String jarg3, long jarg4);

  public native int lo_lseek(long jarg1, int jarg2, int jarg3, int jarg4);

  /**
   * The 64-bit seek and tell variants take and return long offsets, reaching positions beyond the
   * range of the int versions.
   */
  public native long lo_lseek64(long jarg1, int jarg2, long jarg3, int jarg4);

  public native long lo_creat(long jarg1, int jarg2);

  public native long lo_create(long jarg1, long jarg2);

  public native int lo_tell(long jarg1, int jarg2);

  public native long lo_tell64(long jarg1, int jarg2);

  public native int lo_truncate(long jarg1, int jarg2, long jarg3);

  public native int lo_truncate64(long jarg1, int jarg2, long jarg3);

  public native int lo_unlink(long jarg1, long jarg2);

  public native long lo_import(long jarg1, String jarg2);

  public native long lo_import_with_oid(long jarg1, String jarg2, long jarg3);

  public native int lo_export(long jarg1, long jarg2, String jarg3);

  public native int PQlibVersion();

  public native int PQmblen(String jarg1, int jarg2);

  public native int PQdsplen(String jarg1, int jarg2);

  public native int PQenv2encoding();

  public native String PQencryptPassword(String jarg1, String jarg2);

  /**
   * Converts between an encoding name and its numeric id, the form used by PQclientEncoding and
   * PQmblen; pg_encoding_to_char goes the other way.
   */
  public native int pg_char_to_encoding(String jarg1);

  public native String pg_encoding_to_char(int jarg1);

  public native int pg_valid_server_encoding_id(int jarg1);

  /* walreceiver wrapper */
  public native void logstream(long conn, String slotName, IWALStreamData streamReceiver, WALLsnPtr requiredLsn);
  /**
   * logstream, just above, takes a connection handle, a slot name, a callback whose dataReceived
   * gets a byte array and a length, and a WALLsnPtr; timeToAbort takes no handle at all.
   */
  public native void timeToAbort();
  public native boolean sendFeedback(long llconn, long blocksize, WALLsnPtr lastLsn);
}
