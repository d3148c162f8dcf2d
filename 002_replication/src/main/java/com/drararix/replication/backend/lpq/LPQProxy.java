/*
 * Gives Java code access to native libpq-style client calls through one shared proxy, and each
 * method forwards to an LPQJNIWrapper instance. Arguments held in TYPE_ and struct handle classes
 * are turned into raw native addresses by their static getCPtr before the call. Pointer results
 * come back as longs: zero becomes null, and any other value is wrapped in a new Java handle.
 * Integer codes are mapped to enums through swigToEnum or toEnum. The proxy and its wrapper are
 * the only shared state; getInstance creates them lazily, and reset discards both so that the next
 * getInstance builds fresh ones.
 */
package com.drararix.replication.backend.lpq;

import com.drararix.replication.backend.wal.WALLsnPtr;

import java.util.logging.Logger;

/**
 * Implementing LPQConstants lets the proxy use the interface's constants without qualifying them.
 */
public class LPQProxy implements LPQConstants{
	
	/**
	 * Only reset writes to this logger, so a reset can be traced in the logs.
	 */
	private static final Logger logger = Logger.getLogger(LPQProxy.class.getName());
	
	/**
	 * Holds null until the first getInstance call, and holds null again after reset.
	 */
	private static LPQProxy proxy = null;
	/**
	 * Each proxy gets its own wrapper. Every forwarding method below dereferences this field, so
	 * once resetLPQJNIWrapper has cleared it, any call on that proxy throws NullPointerException
	 * before it reaches native code.
	 */
	private LPQJNIWrapper lpqJNIwrapper = new LPQJNIWrapper();
	
	/**
	 * The constructor is private, so getInstance is the only way to obtain a proxy.
	 */
	private LPQProxy() {
		
	}
	
	/**
	 * Returns the same wrapper the forwarding methods use, so direct calls on it act on the same
	 * native side. After reset it returns null.
	 */
	public LPQJNIWrapper getLPQJNIWrapper() {
		return lpqJNIwrapper;
	}
	/**
	 * The first call creates the proxy. Later calls return that same object until reset clears it,
	 * and the call after that creates a new proxy with a new wrapper.
	 */
	public static LPQProxy getInstance() {
		if(proxy == null) {
			proxy = new LPQProxy();
		}
		return proxy;
	}
	
	/**
	 * Drops the shared instance together with its JNI wrapper.
	 */
	public static void reset() {
		// With no instance yet, reset does nothing. A second reset in a row neither logs nor
		// clears anything.
		if(proxy != null) {
			logger.info("Resetting lpqJNIwrapper...");
			// The wrapper is cleared before the static field is dropped, so a caller that kept the
			// old proxy reference can no longer reach the old wrapper. For example, with proxy P1
			// holding wrapper W1, a reset leaves P1 with a null wrapper, and the next getInstance
			// returns a new P2 with a new W2.
			proxy.resetLPQJNIWrapper();
			proxy = null;
		}
	}
	
	// lpqJNIwrapper will be set to null here.
	void resetLPQJNIWrapper() {
		lpqJNIwrapper = null;
	}

	/*
	 * Connecting the database
	 */
	public TYPE_p_pg_conn PQconnectStart(String conninfo){
	    // The native call returns the new connection's address as a long. The value 0 is mapped to
	    // null. Any other value, say 4096, becomes new TYPE_p_pg_conn(4096, false). Every method
	    // below that returns a handle and checks for zero follows the same rule, so callers must
	    // test for null.
	    long cPtr= lpqJNIwrapper.PQconnectStart(conninfo);
	    return (cPtr == 0) ? null : new TYPE_p_pg_conn(cPtr, false);
	}

	/**
	 * Here the keyword and value arrays are native pointer arrays passed through getCPtr.
	 * PQconnectdbParams, by contrast, takes plain Java String arrays and passes them to the
	 * wrapper unchanged.
	 */
	public TYPE_p_pg_conn PQconnectStartParams(TYPE_p_p_char keywords,TYPE_p_p_char values,int expand_dbname){
	    long cPtr= lpqJNIwrapper.PQconnectStartParams(TYPE_p_p_char.getCPtr(keywords), TYPE_p_p_char.getCPtr(values), expand_dbname);
	    return (cPtr == 0) ? null : new TYPE_p_pg_conn(cPtr, false);
	}

	/**
	 * The wrapper's int result is converted to PostgresPollingStatusType by swigToEnum. With
	 * libpq, this is called repeatedly after PQconnectStart until it reports success or failure.
	 */
	public PostgresPollingStatusType PQconnectPoll(TYPE_p_pg_conn conn){
	    return PostgresPollingStatusType.swigToEnum(lpqJNIwrapper.PQconnectPoll(TYPE_p_pg_conn.getCPtr(conn)));
	}

	/**
	 * This is the blocking counterpart of PQconnectStart. It uses the same zero-to-null mapping,
	 * so a null result means no connection object was produced at all.
	 */
	public TYPE_p_pg_conn PQconnectdb(String conninfo){
	    long cPtr= lpqJNIwrapper.PQconnectdb(conninfo);
	    return (cPtr == 0) ? null : new TYPE_p_pg_conn(cPtr, false);
	}

	public TYPE_p_pg_conn PQconnectdbParams(String[] keywords,String[] values,int expand_dbname){
	    long cPtr= lpqJNIwrapper.PQconnectdbParams(keywords,values,expand_dbname);
	    return (cPtr == 0) ? null : new TYPE_p_pg_conn(cPtr, false);
	}

	public TYPE_p_pg_conn PQsetdbLogin(String pghost,String pgport,String pgoptions,String pgtty,String dbName,String login,String pwd){
	    // All seven strings are forwarded in the same order as the parameters, with no defaults
	    // filled in on the Java side.
	    long cPtr= lpqJNIwrapper.PQsetdbLogin(pghost,pgport,pgoptions,pgtty,dbName,login,pwd);
	    return (cPtr == 0) ? null : new TYPE_p_pg_conn(cPtr, false);
	}

	public void PQfinish(TYPE_p_pg_conn conn){
		// This is the only method in the class that checks its connection for null. A null conn
		// returns without any native call. Every other method passes conn straight to getCPtr.
		if(conn == null) {
			return;
		}
		lpqJNIwrapper.PQfinish(TYPE_p_pg_conn.getCPtr(conn));
	}

	public PQconninfoOption PQconndefaults(){
	    // PQconndefaults, PQconninfoParse and PQconninfo all return a PQconninfoOption wrapped
	    // with false, or null for a zero address. With libpq, such option arrays are released
	    // through PQconninfoFree.
	    long cPtr= lpqJNIwrapper.PQconndefaults();
	    return (cPtr == 0) ? null : new PQconninfoOption(cPtr, false);
	}

	public PQconninfoOption PQconninfoParse(String conninfo,TYPE_p_p_char errmsg){
	    // errmsg is passed as a pointer-to-pointer address, so the native side can hand back an
	    // error message. A zero result, which comes back as null here, signals that parsing
	    // failed.
	    long cPtr= lpqJNIwrapper.PQconninfoParse(conninfo,TYPE_p_p_char.getCPtr(errmsg));
	    return (cPtr == 0) ? null : new PQconninfoOption(cPtr, false);
	}

	public PQconninfoOption PQconninfo(TYPE_p_pg_conn conn){
	    long cPtr= lpqJNIwrapper.PQconninfo(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ? null : new PQconninfoOption(cPtr, false);
	}

	public void PQconninfoFree(PQconninfoOption connOptions){
		// Unlike most methods, this passes both the native address and the Java object itself to
		// the wrapper.
		lpqJNIwrapper.PQconninfoFree(PQconninfoOption.getCPtr(connOptions), connOptions);
	}

	public int PQresetStart(TYPE_p_pg_conn conn){
	    // PQresetStart and PQresetPoll are the non-blocking pair for re-establishing an existing
	    // connection, just as PQconnectStart and PQconnectPoll are for a new one. PQresetPoll's
	    // result is mapped to PostgresPollingStatusType in the same way.
	    return lpqJNIwrapper.PQresetStart(TYPE_p_pg_conn.getCPtr(conn));
	}

	public PostgresPollingStatusType PQresetPoll(TYPE_p_pg_conn conn){
	    return PostgresPollingStatusType.swigToEnum(lpqJNIwrapper.PQresetPoll(TYPE_p_pg_conn.getCPtr(conn)));
	}

	public void PQreset(TYPE_p_pg_conn conn){
		// This is the blocking reset; it gives no status back to Java.
		lpqJNIwrapper.PQreset(TYPE_p_pg_conn.getCPtr(conn));
	}

	public TYPE_p_pg_cancel PQgetCancel(TYPE_p_pg_conn conn){
	    // A zero address becomes null. With libpq, the cancel handle this returns is released
	    // through PQfreeCancel and used with PQcancel.
	    long cPtr = lpqJNIwrapper.PQgetCancel(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ? null : new TYPE_p_pg_cancel(cPtr, false);
	}

	public void PQfreeCancel(TYPE_p_pg_cancel cancel){
		lpqJNIwrapper.PQfreeCancel(TYPE_p_pg_cancel.getCPtr(cancel));
	}

	public int PQcancel(TYPE_p_pg_cancel cancel,String errbuf,int errbufsize){
	    // Both errbuf and errbufsize are forwarded unchanged along with the cancel handle's
	    // address, and the native int result is returned as is.
	    return lpqJNIwrapper.PQcancel(TYPE_p_pg_cancel.getCPtr(cancel), errbuf, errbufsize);
	}

	public int PQrequestCancel(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQrequestCancel(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQdb(TYPE_p_pg_conn conn){
	    // This accessor and the ones that follow (PQuser through PQoptions) each forward the
	    // connection address and return the native string without any Java-side conversion.
	    return lpqJNIwrapper.PQdb(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQuser(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQuser(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQpass(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQpass(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQhost(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQhost(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQport(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQport(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQtty(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQtty(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQoptions(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQoptions(TYPE_p_pg_conn.getCPtr(conn));
	}

	public ConnStatusType PQstatus(TYPE_p_pg_conn conn){
	    // This is the only enum mapping in the class that uses toEnum; the others use swigToEnum.
	    return ConnStatusType.toEnum(lpqJNIwrapper.PQstatus(TYPE_p_pg_conn.getCPtr(conn)));
	}

	public PGTransactionStatusType PQtransactionStatus(TYPE_p_pg_conn conn){
	    // The raw transaction-status code is mapped to PGTransactionStatusType with swigToEnum.
	    return PGTransactionStatusType.swigToEnum(lpqJNIwrapper.PQtransactionStatus(TYPE_p_pg_conn.getCPtr(conn)));
	}

	public String PQparameterStatus(TYPE_p_pg_conn conn,String paramName){
	    // paramName is forwarded as is, and the returned string comes straight from the wrapper.
	    return lpqJNIwrapper.PQparameterStatus(TYPE_p_pg_conn.getCPtr(conn), paramName);
	}

	public int PQprotocolVersion(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQprotocolVersion(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQserverVersion(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQserverVersion(TYPE_p_pg_conn.getCPtr(conn));
	}

	public String PQerrorMessage(TYPE_p_pg_conn conn){
	    // The message text comes from the connection, so with libpq it describes the most recent
	    // failure on that connection.
	    return lpqJNIwrapper.PQerrorMessage(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQsocket(TYPE_p_pg_conn conn){
	    // Returns the connection's socket descriptor as an int. With libpq, it is used to wait for
	    // input before calling PQconsumeInput.
	    return lpqJNIwrapper.PQsocket(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQbackendPID(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQbackendPID(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQconnectionNeedsPassword(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQconnectionNeedsPassword(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQconnectionUsedPassword(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQconnectionUsedPassword(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQclientEncoding(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQclientEncoding(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQsetClientEncoding(TYPE_p_pg_conn conn,String encoding){
	    return lpqJNIwrapper.PQsetClientEncoding(TYPE_p_pg_conn.getCPtr(conn), encoding);
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_void PQgetssl(TYPE_p_pg_conn conn){
	    long cPtr= lpqJNIwrapper.PQgetssl(TYPE_p_pg_conn.getCPtr(conn));
	    // A zero address becomes null; otherwise the address is wrapped as an opaque TYPE_p_void.
	    return (cPtr == 0) ?null : new TYPE_p_void(cPtr, false);
	}

	@SuppressWarnings("deprecation")
	public void PQinitSSL(int do_init){
		// This affects library-wide initialization, not a single connection, so it takes no conn
		// argument.
		lpqJNIwrapper.PQinitSSL(do_init);
	}

	public void PQinitOpenSSL(int do_ssl,int do_crypto){
		lpqJNIwrapper.PQinitOpenSSL(do_ssl, do_crypto);
	}

	public PGVerbosity PQsetErrorVerbosity(TYPE_p_pg_conn conn,PGVerbosity verbosity){
	    // The new verbosity goes in as its int code via swigValue. The int that comes back is
	    // mapped to PGVerbosity by swigToEnum and returned, so with libpq the caller receives the
	    // previous setting.
	    return PGVerbosity.swigToEnum(lpqJNIwrapper.PQsetErrorVerbosity(TYPE_p_pg_conn.getCPtr(conn), verbosity.swigValue()));
	}

	public void PQtrace(TYPE_p_pg_conn conn,TYPE_p_FILE debug_port){
		// Both the connection and the FILE handle are passed as raw addresses. PQuntrace undoes
		// this for the same connection.
		lpqJNIwrapper.PQtrace(TYPE_p_pg_conn.getCPtr(conn), TYPE_p_FILE.getCPtr(debug_port));
	}

	public void PQuntrace(TYPE_p_pg_conn conn){
		lpqJNIwrapper.PQuntrace(TYPE_p_pg_conn.getCPtr(conn));
	}
	
	public TYPE_p_f_p_void_p_q_const__struct_pg_result__void PQsetNoticeReceiver(TYPE_p_pg_conn conn,TYPE_p_f_p_void_p_q_const__struct_pg_result__void proc,TYPE_p_void arg){
		// The receiver function and its argument are passed as raw addresses. The returned
		// address, which with libpq is the previous receiver, is wrapped, or becomes null if it is
		// zero.
		long cPtr =  lpqJNIwrapper.PQsetNoticeReceiver(TYPE_p_pg_conn.getCPtr(conn), TYPE_p_f_p_void_p_q_const__struct_pg_result__void.getCPtr(proc), TYPE_p_void.getCPtr(arg));
	    return (cPtr == 0) ?null : new TYPE_p_f_p_void_p_q_const__struct_pg_result__void(cPtr, false);
	}
	
	public TYPE_p_f_p_void_p_q_const__char__void PQsetNoticeProcessor(TYPE_p_pg_conn conn,TYPE_p_f_p_void_p_q_const__char__void proc,TYPE_p_void arg){
		// This works like PQsetNoticeReceiver, but for a handler that takes a char pointer instead
		// of a result pointer.
		long cPtr =  lpqJNIwrapper.PQsetNoticeProcessor(TYPE_p_pg_conn.getCPtr(conn), TYPE_p_f_p_void_p_q_const__char__void.getCPtr(proc), TYPE_p_void.getCPtr(arg));
	    return (cPtr == 0) ?null : new TYPE_p_f_p_void_p_q_const__char__void(cPtr, false);
	}
	
	public TYPE_p_f_int__void PQregisterThreadLock(TYPE_p_f_int__void newhandler){
		// The handler is process-wide, so no connection is involved. The returned address is
		// wrapped or mapped to null.
		long cPtr = lpqJNIwrapper.PQregisterThreadLock(TYPE_p_f_int__void.getCPtr(newhandler));
	    return (cPtr == 0) ?null : new TYPE_p_f_int__void(cPtr, false);
	}

	public TYPE_p_pg_result PQexec(TYPE_p_pg_conn conn,String query){
	    // A null result means the native call returned no result object at all. A non-null result
	    // still has to be checked with PQresultStatus.
	    long cPtr = lpqJNIwrapper.PQexec(TYPE_p_pg_conn.getCPtr(conn), query);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQexecParams(TYPE_p_pg_conn conn,String command,int nParams,TYPE_p_Oid paramTypes,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats,int resultFormat){
	    // nParams must match the number of entries behind paramTypes, paramValues, paramLengths
	    // and paramFormats, because only addresses are passed and the native side reads nParams
	    // entries from each.
	    long cPtr = lpqJNIwrapper.PQexecParams(TYPE_p_pg_conn.getCPtr(conn), command,nParams,TYPE_p_Oid.getCPtr(paramTypes),TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths),TYPE_p_int.getCPtr(paramFormats),resultFormat);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQprepare(TYPE_p_pg_conn conn,String stmtName,String query,int nParams,TYPE_p_Oid paramTypes){
	    long cPtr = lpqJNIwrapper.PQprepare(TYPE_p_pg_conn.getCPtr(conn), stmtName, query, nParams, TYPE_p_Oid.getCPtr(paramTypes));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}
	
	public TYPE_p_pg_result PQprepareOut(TYPE_p_pg_conn conn,String stmtName,String query,int nParams,TYPE_p_Oid paramTypes,TYPE_p_int paramDirection){
	    // This is the same as PQprepare, plus a paramDirection array address that is forwarded
	    // next to the parameter types.
	    long cPtr = lpqJNIwrapper.PQprepareOut(TYPE_p_pg_conn.getCPtr(conn), stmtName,query,nParams,TYPE_p_Oid.getCPtr(paramTypes),TYPE_p_int.getCPtr(paramDirection));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQexecPrepared(TYPE_p_pg_conn conn,String stmtName,int nParams,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats,int resultFormat){
	    long cPtr = lpqJNIwrapper.PQexecPrepared(TYPE_p_pg_conn.getCPtr(conn), stmtName, nParams, TYPE_p_p_char.getCPtr(paramValues), TYPE_p_int.getCPtr(paramLengths), TYPE_p_int.getCPtr(paramFormats), resultFormat);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public int PQsendQuery(TYPE_p_pg_conn conn,String query){
	    // This and the other send methods return the wrapper's int status instead of a result
	    // handle. The results are collected afterwards through PQgetResult.
	    return lpqJNIwrapper.PQsendQuery(TYPE_p_pg_conn.getCPtr(conn), query);
	}

	public int PQsendQueryParams(TYPE_p_pg_conn conn,String command,int nParams,TYPE_p_Oid paramTypes,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats,int resultFormat){
	    return lpqJNIwrapper.PQsendQueryParams(TYPE_p_pg_conn.getCPtr(conn), command, nParams,TYPE_p_Oid.getCPtr(paramTypes),TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths),TYPE_p_int.getCPtr(paramFormats), resultFormat);
	}

	public int PQsendPrepare(TYPE_p_pg_conn conn,String stmtName,String query,int nParams,TYPE_p_Oid paramTypes){
	    return lpqJNIwrapper.PQsendPrepare(TYPE_p_pg_conn.getCPtr(conn), stmtName, query, nParams, TYPE_p_Oid.getCPtr(paramTypes));
	}

	public int PQsendPrepareOut(TYPE_p_pg_conn conn,String stmtName,String query,int nParams,TYPE_p_Oid paramTypes,TYPE_p_int paramDirection){
	    return lpqJNIwrapper.PQsendPrepareOut(TYPE_p_pg_conn.getCPtr(conn), stmtName, query, nParams,TYPE_p_Oid.getCPtr(paramTypes),TYPE_p_int.getCPtr(paramDirection));
	}

	public int PQsendQueryPrepared(TYPE_p_pg_conn conn,String stmtName,int nParams,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats,int resultFormat){
	    return lpqJNIwrapper.PQsendQueryPrepared(TYPE_p_pg_conn.getCPtr(conn), stmtName, nParams,TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths),TYPE_p_int.getCPtr(paramFormats),resultFormat);
	}

	public int PQsendQueryPreparedOut(TYPE_p_pg_conn conn,String stmtName,int nParams,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats,int resultFormat){
	    return lpqJNIwrapper.PQsendQueryPreparedOut(TYPE_p_pg_conn.getCPtr(conn), stmtName, nParams,TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths),TYPE_p_int.getCPtr(paramFormats),resultFormat);
	}

	public int PQsetSingleRowMode(TYPE_p_pg_conn conn){
	    // The wrapper's int is returned unchanged, so the caller reads success or failure from it
	    // directly.
	    return lpqJNIwrapper.PQsetSingleRowMode(TYPE_p_pg_conn.getCPtr(conn));
	}

	public TYPE_p_pg_result PQgetResult(TYPE_p_pg_conn conn){
	    // With libpq, this is called in a loop after a send call. A null here, meaning a zero
	    // address, marks the end of that command's results.
	    long cPtr = lpqJNIwrapper.PQgetResult(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQgetOutResult(TYPE_p_pg_conn conn){
	    // This is the result-fetching counterpart for the Out variants of send and prepare. It
	    // uses the same zero-to-null mapping.
	    long cPtr = lpqJNIwrapper.PQgetOutResult(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}
	
	public TYPE_p_pg_result PQgetCursorResult(TYPE_p_pg_result res,int tup_num,int field_num){
	    // This takes an existing result and a tuple and field position instead of a connection,
	    // and returns another result handle, or null.
	    long cPtr = lpqJNIwrapper.PQgetCursorResult(TYPE_p_pg_result.getCPtr(res), tup_num, field_num);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}
	
	public int PQisBusy(TYPE_p_pg_conn conn){
	    // PQisBusy and PQconsumeInput return the wrapper's int unchanged. With libpq,
	    // PQconsumeInput reads pending input so that PQisBusy can report whether PQgetResult would
	    // block.
	    return lpqJNIwrapper.PQisBusy(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQconsumeInput(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQconsumeInput(TYPE_p_pg_conn.getCPtr(conn));
	}

	public PGnotify PQnotifies(TYPE_p_pg_conn conn){
	    // Returns one PGnotify wrapped with false, or null when the native side returns zero.
	    long cPtr =  lpqJNIwrapper.PQnotifies(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ?null : new PGnotify(cPtr, false);
	}

	public int PQputCopyData(TYPE_p_pg_conn conn,String buffer,int nbytes){
	    // The buffer is passed as a Java String together with an explicit byte count, and the
	    // wrapper's int status is returned unchanged.
	    return lpqJNIwrapper.PQputCopyData(TYPE_p_pg_conn.getCPtr(conn), buffer, nbytes);
	}

	public int PQputCopyEnd(TYPE_p_pg_conn conn,String errormsg){
	    return lpqJNIwrapper.PQputCopyEnd(TYPE_p_pg_conn.getCPtr(conn), errormsg);
	}

	public int PQgetCopyData(TYPE_p_pg_conn conn,TYPE_p_p_char buffer,int async){
	    // buffer is a pointer-to-pointer address through which the native side can return the
	    // copied row. async is forwarded as a plain int flag.
	    return lpqJNIwrapper.PQgetCopyData(TYPE_p_pg_conn.getCPtr(conn), TYPE_p_p_char.getCPtr(buffer), async);
	}

	public int PQgetline(TYPE_p_pg_conn conn,String string,int length){
	    // PQgetline, PQputline, PQgetlineAsync, PQputnbytes and PQendcopy each forward their Java
	    // string and length arguments unchanged, along with the connection address.
	    return lpqJNIwrapper.PQgetline(TYPE_p_pg_conn.getCPtr(conn), string, length);
	}

	public int PQputline(TYPE_p_pg_conn conn,String string){
	    return lpqJNIwrapper.PQputline(TYPE_p_pg_conn.getCPtr(conn), string);
	}

	public int PQgetlineAsync(TYPE_p_pg_conn conn,String buffer,int bufsize){
	    return lpqJNIwrapper.PQgetlineAsync(TYPE_p_pg_conn.getCPtr(conn), buffer, bufsize);
	}

	public int PQputnbytes(TYPE_p_pg_conn conn,String buffer,int nbytes){
	    return lpqJNIwrapper.PQputnbytes(TYPE_p_pg_conn.getCPtr(conn), buffer, nbytes);
	}

	public int PQendcopy(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQendcopy(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQsetnonblocking(TYPE_p_pg_conn conn,int arg){
	    // arg is forwarded as an int. PQisnonblocking reads the setting back from the same
	    // connection.
	    return lpqJNIwrapper.PQsetnonblocking(TYPE_p_pg_conn.getCPtr(conn), arg);
	}

	public int PQisnonblocking(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQisnonblocking(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQisthreadsafe(){
	    // This takes no connection; it reports a property of the native library itself.
	    return lpqJNIwrapper.PQisthreadsafe();
	}

	public PGPing PQping(String conninfo){
	    // The ping result code is mapped to PGPing via swigToEnum. PQpingParams does the same with
	    // pointer-array keywords and values.
	    return PGPing.swigToEnum(lpqJNIwrapper.PQping(conninfo));
	}

	public PGPing PQpingParams(TYPE_p_p_char keywords,TYPE_p_p_char values,int expand_dbname){
	    return PGPing.swigToEnum(lpqJNIwrapper.PQpingParams(TYPE_p_p_char.getCPtr(keywords), TYPE_p_p_char.getCPtr(values), expand_dbname));
	}

	public int PQflush(TYPE_p_pg_conn conn){
	    // Returns the wrapper's int unchanged. With libpq, a nonzero value means unsent data
	    // remains or an error occurred.
	    return lpqJNIwrapper.PQflush(TYPE_p_pg_conn.getCPtr(conn));
	}

	public int PQsendBulkStart(TYPE_p_pg_conn conn,String stmtName,long nCols,TYPE_p_int paramFormats){
	    // PQsendBulkStart, PQsendBulk and PQsendBulkFinish return int statuses. The PQBulkStart,
	    // PQexecBulk and PQBulkFinish trio takes the same arguments but returns result handles, or
	    // null for a zero address.
	    return lpqJNIwrapper.PQsendBulkStart(TYPE_p_pg_conn.getCPtr(conn),stmtName,nCols,TYPE_p_int.getCPtr(paramFormats));
	}

	public int PQsendBulk(TYPE_p_pg_conn conn,long nRows,TYPE_p_p_char paramValues,TYPE_p_int paramLengths){
	    // nRows and the addresses of the value and length arrays go straight to the native side,
	    // so the arrays must hold the entries it reads for nRows rows.
	    return lpqJNIwrapper.PQsendBulk(TYPE_p_pg_conn.getCPtr(conn),nRows,TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths));
	}

	public int PQsendBulkFinish(TYPE_p_pg_conn conn){
	    return lpqJNIwrapper.PQsendBulkFinish(TYPE_p_pg_conn.getCPtr(conn));
	}

	public TYPE_p_pg_result PQBulkStart(TYPE_p_pg_conn conn,String stmtName,long nCols,TYPE_p_int paramFormats){
	    long cPtr =  lpqJNIwrapper.PQBulkStart(TYPE_p_pg_conn.getCPtr(conn), stmtName, nCols, TYPE_p_int.getCPtr(paramFormats));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQexecBulk(TYPE_p_pg_conn conn,long nRows,TYPE_p_p_char paramValues,TYPE_p_int paramLengths){
	    long cPtr =  lpqJNIwrapper.PQexecBulk(TYPE_p_pg_conn.getCPtr(conn), nRows, TYPE_p_p_char.getCPtr(paramValues), TYPE_p_int.getCPtr(paramLengths));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQBulkFinish(TYPE_p_pg_conn conn){
	    long cPtr =  lpqJNIwrapper.PQBulkFinish(TYPE_p_pg_conn.getCPtr(conn));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQexecBulkPrepared(TYPE_p_pg_conn conn,String stmtName,long nCols,long nRows,TYPE_p_p_char paramValues,TYPE_p_int paramLengths,TYPE_p_int paramFormats){
		// This is a single call that carries the statement name, column and row counts, and all
		// three array addresses at once.
		long cPtr =  lpqJNIwrapper.PQexecBulkPrepared(TYPE_p_pg_conn.getCPtr(conn),stmtName,nCols,nRows,TYPE_p_p_char.getCPtr(paramValues),TYPE_p_int.getCPtr(paramLengths),TYPE_p_int.getCPtr(paramFormats));
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQfn(TYPE_p_pg_conn conn,int fnid,TYPE_p_int result_buf,TYPE_p_int result_len,int result_is_int,PQArgBlock args,int nargs){
		// The argument block is passed both as an address and as the Java object, and the result
		// handle follows the usual zero-to-null mapping.
		long cPtr =  lpqJNIwrapper.PQfn(TYPE_p_pg_conn.getCPtr(conn), fnid, TYPE_p_int.getCPtr(result_buf), TYPE_p_int.getCPtr(result_len), result_is_int, PQArgBlock.getCPtr(args), args, nargs);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public ExecStatusType PQresultStatus(TYPE_p_pg_result res){
	    // The raw status code is mapped to ExecStatusType by swigToEnum. PQresStatus goes the
	    // other way, turning an enum into its int code and then into text.
	    return ExecStatusType.swigToEnum(lpqJNIwrapper.PQresultStatus(TYPE_p_pg_result.getCPtr(res)));
	}

	public String PQresStatus(ExecStatusType status){
	    return lpqJNIwrapper.PQresStatus(status.swigValue());
	}

	public String PQresultErrorMessage(TYPE_p_pg_result res){
	    // PQresultErrorMessage and PQresultErrorField read from the result, not the connection.
	    // fieldcode is forwarded as a plain int.
	    return lpqJNIwrapper.PQresultErrorMessage(TYPE_p_pg_result.getCPtr(res));
	}

	public String PQresultErrorField(TYPE_p_pg_result res,int fieldcode){
	    return lpqJNIwrapper.PQresultErrorField(TYPE_p_pg_result.getCPtr(res), fieldcode);
	}

	public int PQntuples(TYPE_p_pg_result res){
	    // PQntuples and PQnfields give the row and column counts. Valid tup_num and field_num
	    // values for the getters below run from 0 to these counts minus 1.
	    return lpqJNIwrapper.PQntuples(TYPE_p_pg_result.getCPtr(res));
	}

	public int PQnfields(TYPE_p_pg_result res){
	    return lpqJNIwrapper.PQnfields(TYPE_p_pg_result.getCPtr(res));
	}

	public int PQbinaryTuples(TYPE_p_pg_result res){
	    return lpqJNIwrapper.PQbinaryTuples(TYPE_p_pg_result.getCPtr(res));
	}
	
	public int PQCursorResult(TYPE_p_pg_conn conn,TYPE_p_pg_result res){
		// This forwards both the connection and result addresses and returns the native int.
		return lpqJNIwrapper.PQCursorResult(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_pg_result.getCPtr(res));
	}

	public int PQnCursor(TYPE_p_pg_result res){
		return lpqJNIwrapper.PQnCursor(TYPE_p_pg_result.getCPtr(res));
	}
	
	public String PQfname(TYPE_p_pg_result res,int field_num){
	    // Field metadata getters forward the result address and field_num unchanged. PQfnumber
	    // maps a name back to its column index.
	    return lpqJNIwrapper.PQfname(TYPE_p_pg_result.getCPtr(res), field_num);
	}

	public int PQfnumber(TYPE_p_pg_result res,String field_name){
	    return lpqJNIwrapper.PQfnumber(TYPE_p_pg_result.getCPtr(res), field_name);
	}

	public TYPE_p_Oid PQftable(TYPE_p_pg_result res,int field_num){
	    // The Oid getters are different from the pointer methods above: the long is wrapped with
	    // true and never checked for zero, so they never return null. A native return of 0 becomes
	    // new TYPE_p_Oid(0, true).
	    return new TYPE_p_Oid(lpqJNIwrapper.PQftable(TYPE_p_pg_result.getCPtr(res), field_num), true);
	}

	public int PQftablecol(TYPE_p_pg_result res,int field_num){
	    return lpqJNIwrapper.PQftablecol(TYPE_p_pg_result.getCPtr(res), field_num);
	}

	public int PQfformat(TYPE_p_pg_result res,int field_num){
	    return lpqJNIwrapper.PQfformat(TYPE_p_pg_result.getCPtr(res), field_num);
	}

	public TYPE_p_Oid PQftype(TYPE_p_pg_result res,int field_num){
	    return new TYPE_p_Oid(lpqJNIwrapper.PQftype(TYPE_p_pg_result.getCPtr(res), field_num), true);
	}

	public int PQfsize(TYPE_p_pg_result res,int field_num){
	    return lpqJNIwrapper.PQfsize(TYPE_p_pg_result.getCPtr(res), field_num);
	}

	public int PQfmod(TYPE_p_pg_result res,int field_num){
	    return lpqJNIwrapper.PQfmod(TYPE_p_pg_result.getCPtr(res), field_num);
	}

	public String PQcmdStatus(TYPE_p_pg_result res){
	    return lpqJNIwrapper.PQcmdStatus(TYPE_p_pg_result.getCPtr(res));
	}

	public String PQoidStatus(TYPE_p_pg_result res){
	    return lpqJNIwrapper.PQoidStatus(TYPE_p_pg_result.getCPtr(res));
	}

	public TYPE_p_Oid PQoidValue(TYPE_p_pg_result res){
	    return new TYPE_p_Oid(lpqJNIwrapper.PQoidValue(TYPE_p_pg_result.getCPtr(res)), true);
	}

	public String PQcmdTuples(TYPE_p_pg_result res){
	    return lpqJNIwrapper.PQcmdTuples(TYPE_p_pg_result.getCPtr(res));
	}

	public String PQgetvalue(TYPE_p_pg_result res,int tup_num,int field_num){
	    // The value comes back as a Java String for the given row and column. PQgetlength and
	    // PQgetisnull take the same index pair.
	    return lpqJNIwrapper.PQgetvalue(TYPE_p_pg_result.getCPtr(res), tup_num, field_num);
	}

	public int PQgetlength(TYPE_p_pg_result res,int tup_num,int field_num){
	    return lpqJNIwrapper.PQgetlength(TYPE_p_pg_result.getCPtr(res), tup_num, field_num);
	}

	public int PQgetisnull(TYPE_p_pg_result res,int tup_num,int field_num){
	    return lpqJNIwrapper.PQgetisnull(TYPE_p_pg_result.getCPtr(res), tup_num, field_num);
	}

	public int PQnparams(TYPE_p_pg_result res){
	    // PQnparams and PQparamtype read parameter information from a described-statement result.
	    // PQparamtype wraps its Oid without a zero check.
	    return lpqJNIwrapper.PQnparams(TYPE_p_pg_result.getCPtr(res));
	}

	public TYPE_p_Oid PQparamtype(TYPE_p_pg_result res,int param_num){
	    return new TYPE_p_Oid(lpqJNIwrapper.PQparamtype(TYPE_p_pg_result.getCPtr(res), param_num), true);
	}
	
	public TYPE_p_pg_result PQdescribePrepared(TYPE_p_pg_conn conn,String stmt){
	    // PQdescribePrepared and PQdescribePortal return result handles or null. The send variants
	    // that follow return int statuses, and their results are fetched with PQgetResult.
	    long cPtr =  lpqJNIwrapper.PQdescribePrepared(TYPE_p_pg_conn.getCPtr(conn), stmt);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false); 
	}

	public TYPE_p_pg_result PQdescribePortal(TYPE_p_pg_conn conn,String portal){
		long cPtr = lpqJNIwrapper.PQdescribePortal(TYPE_p_pg_conn.getCPtr(conn), portal);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public int PQsendDescribePrepared(TYPE_p_pg_conn conn,String stmt){
	    return lpqJNIwrapper.PQsendDescribePrepared(TYPE_p_pg_conn.getCPtr(conn), stmt);
	}

	public int PQsendDescribePortal(TYPE_p_pg_conn conn,String portal){
	    return lpqJNIwrapper.PQsendDescribePortal(TYPE_p_pg_conn.getCPtr(conn), portal);
	}

	public void PQclear(TYPE_p_pg_result res){
		// Result handles are wrapped with false, so with libpq every non-null result obtained
		// above is released through this call.
		lpqJNIwrapper.PQclear(TYPE_p_pg_result.getCPtr(res));
	}

	public void PQfreemem(TYPE_p_void ptr){
		// The address of an arbitrary native block is forwarded for release.
		lpqJNIwrapper.PQfreemem(TYPE_p_void.getCPtr(ptr));
	}

	public TYPE_p_pg_result PQmakeEmptyPGresult(TYPE_p_pg_conn conn,ExecStatusType status){
	    // The status enum is passed as its int code through swigValue. The new result is wrapped
	    // or mapped to null.
	    long cPtr =  lpqJNIwrapper.PQmakeEmptyPGresult(TYPE_p_pg_conn.getCPtr(conn), status.swigValue());
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public TYPE_p_pg_result PQcopyResult(TYPE_p_pg_result src,int flags){
	    // flags is forwarded unchanged, and the copy follows the same zero-to-null rule as other
	    // result handles.
	    long cPtr =  lpqJNIwrapper.PQcopyResult(TYPE_p_pg_result.getCPtr(src), flags);
	    return (cPtr == 0) ?null : new TYPE_p_pg_result(cPtr, false);
	}

	public int PQsetResultAttrs(TYPE_p_pg_result res,int numAttributes,PGresAttDesc attDescs){
	    // The attribute descriptors are passed both as an address and as the Java object, with
	    // numAttributes giving their count.
	    return lpqJNIwrapper.PQsetResultAttrs(TYPE_p_pg_result.getCPtr(res),numAttributes,PGresAttDesc.getCPtr(attDescs), attDescs);
	}

	public TYPE_p_void PQresultAlloc(TYPE_p_pg_result res,long nBytes){
	    // Allocates nBytes tied to res and returns the block as a TYPE_p_void, or null when the
	    // address is zero.
	    long cPtr = lpqJNIwrapper.PQresultAlloc(TYPE_p_pg_result.getCPtr(res), nBytes);
	    return (cPtr == 0) ?null : new TYPE_p_void(cPtr, false);
	}

	public int PQsetvalue(TYPE_p_pg_result res,int tup_num,int field_num,String value,int len){
	    // len is forwarded unchanged together with the Java string, and the wrapper's int status
	    // is returned.
	    return lpqJNIwrapper.PQsetvalue(TYPE_p_pg_result.getCPtr(res), tup_num, field_num, value, len);
	}

	public long PQescapeStringConn(TYPE_p_pg_conn conn,String to,String from,long length,TYPE_p_int error){
	    // The error flag is passed as an int-pointer address. The return value is the long count
	    // produced by the native call.
	    return lpqJNIwrapper.PQescapeStringConn(TYPE_p_pg_conn.getCPtr(conn), to,from, length, TYPE_p_int.getCPtr(error));
	}

	public String PQescapeLiteral(TYPE_p_pg_conn conn,String str,long len){
	    // PQescapeLiteral and PQescapeIdentifier take the connection, so escaping follows that
	    // connection's settings. The escaped text comes back as a Java String.
	    return lpqJNIwrapper.PQescapeLiteral(TYPE_p_pg_conn.getCPtr(conn), str, len);
	}

	public String PQescapeIdentifier(TYPE_p_pg_conn conn,String str,long len){
	    return lpqJNIwrapper.PQescapeIdentifier(TYPE_p_pg_conn.getCPtr(conn), str, len);
	}

	public TYPE_p_unsigned_char PQescapeByteaConn(TYPE_p_pg_conn conn,TYPE_p_unsigned_char from,long from_length,TYPE_p_size_t to_length){
	    // from and to_length are native addresses; to_length receives the output size. The escaped
	    // bytes come back wrapped, or null.
	    long cPtr = lpqJNIwrapper.PQescapeByteaConn(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_unsigned_char.getCPtr(from),from_length,TYPE_p_size_t.getCPtr(to_length));
	    return (cPtr == 0) ?null : new TYPE_p_unsigned_char(cPtr, false);
	}

	public TYPE_p_unsigned_char PQunescapeBytea(TYPE_p_unsigned_char strtext,TYPE_p_size_t retbuflen){
	    // This takes no connection. retbuflen receives the decoded length, and a zero address maps
	    // to null.
	    long cPtr = lpqJNIwrapper.PQunescapeBytea(TYPE_p_unsigned_char.getCPtr(strtext), TYPE_p_size_t.getCPtr(retbuflen));
	    return (cPtr == 0) ?null : new TYPE_p_unsigned_char(cPtr, false);
	}

	@SuppressWarnings("deprecation")
	public long PQescapeString(String to,String from,long length){
	    // This is the connection-less escape. The deprecation warning is suppressed because the
	    // native counterpart is deprecated.
	    return lpqJNIwrapper.PQescapeString(to, from, length);
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_unsigned_char PQescapeBytea(TYPE_p_unsigned_char from,long from_length,TYPE_p_size_t to_length){
	    // This is the connection-less bytea escape, with the same zero-to-null mapping as
	    // PQescapeByteaConn.
	    long cPtr = lpqJNIwrapper.PQescapeBytea(TYPE_p_unsigned_char.getCPtr(from), from_length, TYPE_p_size_t.getCPtr(to_length));
	    return (cPtr == 0) ?null : new TYPE_p_unsigned_char(cPtr, false);
	}

	public void PQprint(TYPE_p_FILE fout,TYPE_p_pg_result res,PQprintOpt ps){
		 // The print options are passed both as an address and as the object. The output goes to
		 // the FILE whose address is given.
		 lpqJNIwrapper.PQprint(TYPE_p_FILE.getCPtr(fout),TYPE_p_pg_result.getCPtr(res), PQprintOpt.getCPtr(ps), ps);
	}

	public void PQdisplayTuples(TYPE_p_pg_result res,TYPE_p_FILE fp,int fillAlign,String fieldSep,int printHeader,int quiet){
		// All formatting flags are forwarded as plain ints, and fieldSep as a Java String.
		lpqJNIwrapper.PQdisplayTuples(TYPE_p_pg_result.getCPtr(res),TYPE_p_FILE.getCPtr(fp),fillAlign,fieldSep,printHeader,quiet);
	}

	public void PQprintTuples(TYPE_p_pg_result res,TYPE_p_FILE fout,int printAttName,int terseOutput,int width){
		// printAttName, terseOutput and width are forwarded as ints to the native printer.
		lpqJNIwrapper.PQprintTuples(TYPE_p_pg_result.getCPtr(res),TYPE_p_FILE.getCPtr(fout), printAttName, terseOutput, width);
	}

	public int lo_open(TYPE_p_pg_conn conn,TYPE_p_Oid lobjId,int mode){
	    // The lo_ methods forward the connection address plus a descriptor or object id. lo_open
	    // returns the descriptor that the other calls take as fd.
	    return lpqJNIwrapper.lo_open(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_Oid.getCPtr(lobjId),mode);
	}

	public int lo_close(TYPE_p_pg_conn conn,int fd){
	    return lpqJNIwrapper.lo_close(TYPE_p_pg_conn.getCPtr(conn), fd);
	}

	public int lo_read(TYPE_p_pg_conn conn,int fd,String buf,long len){
	    return lpqJNIwrapper.lo_read(TYPE_p_pg_conn.getCPtr(conn),fd,buf,len);
	}

	public int lo_write(TYPE_p_pg_conn conn,int fd,String buf,long len){
	    return lpqJNIwrapper.lo_write(TYPE_p_pg_conn.getCPtr(conn),fd,buf,len);
	}

	public int lo_lseek(TYPE_p_pg_conn conn,int fd,int offset,int whence){
	    // This seek uses a 32-bit offset. lo_lseek64 passes its offset as a pg_int64 address and
	    // wraps the returned value with true, without a zero check.
	    return lpqJNIwrapper.lo_lseek(TYPE_p_pg_conn.getCPtr(conn), fd, offset, whence);
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_pg_int64 lo_lseek64(TYPE_p_pg_conn conn,int fd,TYPE_p_pg_int64 offset,int whence){
	    return new TYPE_p_pg_int64(lpqJNIwrapper.lo_lseek64(TYPE_p_pg_conn.getCPtr(conn),fd,TYPE_p_pg_int64.getCPtr(offset),whence), true);
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_Oid lo_creat(TYPE_p_pg_conn conn,int mode){
	    return new TYPE_p_Oid(lpqJNIwrapper.lo_creat(TYPE_p_pg_conn.getCPtr(conn),mode), true);
	}

	public TYPE_p_Oid lo_create(TYPE_p_pg_conn conn,TYPE_p_Oid lobjId){
	    return new TYPE_p_Oid(lpqJNIwrapper.lo_create(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_Oid.getCPtr(lobjId)), true);
	}

	public int lo_tell(TYPE_p_pg_conn conn,int fd){
	    return lpqJNIwrapper.lo_tell(TYPE_p_pg_conn.getCPtr(conn), fd);
	}

	public TYPE_p_pg_int64 lo_tell64(TYPE_p_pg_conn conn,int fd){
	    // Like the Oid getters, this always builds a new handle, so the caller never receives
	    // null.
	    return new TYPE_p_pg_int64(lpqJNIwrapper.lo_tell64(TYPE_p_pg_conn.getCPtr(conn), fd), true);
	}

	public int lo_truncate(TYPE_p_pg_conn conn,int fd,long len){
	    // lo_truncate takes a long length directly, while lo_truncate64 passes its length as a
	    // pg_int64 address.
	    return lpqJNIwrapper.lo_truncate(TYPE_p_pg_conn.getCPtr(conn), fd, len);
	}

	public int lo_truncate64(TYPE_p_pg_conn conn,int fd,TYPE_p_pg_int64 len){
	    return lpqJNIwrapper.lo_truncate64(TYPE_p_pg_conn.getCPtr(conn), fd, TYPE_p_pg_int64.getCPtr(len));
	}

	public int lo_unlink(TYPE_p_pg_conn conn,TYPE_p_Oid lobjId){
	    return lpqJNIwrapper.lo_unlink(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_Oid.getCPtr(lobjId));
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_Oid lo_import(TYPE_p_pg_conn conn,String filename){
	    // lo_import and lo_import_with_oid return the new object's Oid wrapped with true. The
	    // second one forwards a requested Oid address.
	    return new TYPE_p_Oid(lpqJNIwrapper.lo_import(TYPE_p_pg_conn.getCPtr(conn),filename), true);
	}

	@SuppressWarnings("deprecation")
	public TYPE_p_Oid lo_import_with_oid(TYPE_p_pg_conn conn,String filename,TYPE_p_Oid lobjId){
	    return new TYPE_p_Oid(lpqJNIwrapper.lo_import_with_oid(TYPE_p_pg_conn.getCPtr(conn),filename,TYPE_p_Oid.getCPtr(lobjId)), true);
	}

	public int lo_export(TYPE_p_pg_conn conn,TYPE_p_Oid lobjId,String filename){
	    return lpqJNIwrapper.lo_export(TYPE_p_pg_conn.getCPtr(conn),TYPE_p_Oid.getCPtr(lobjId),filename);
	}

	public int PQlibVersion(){
	    // Reports the native library's version as an int; no connection is needed.
	    return lpqJNIwrapper.PQlibVersion();
	}

	public int PQmblen(String s,int encoding){
	    // PQmblen and PQdsplen take a string and an encoding id, and return byte length and
	    // display width respectively.
	    return lpqJNIwrapper.PQmblen(s, encoding);
	}

	public int PQdsplen(String s,int encoding){
	    return lpqJNIwrapper.PQdsplen(s, encoding);
	}

	public int PQenv2encoding(){
	    return lpqJNIwrapper.PQenv2encoding();
	}

	public String PQencryptPassword(String passwd,String user){
	    // Both strings are forwarded, and the encrypted form returns as a Java String.
	    return lpqJNIwrapper.PQencryptPassword(passwd, user);
	}

	public int pg_char_to_encoding(String name){
	    // pg_char_to_encoding and pg_encoding_to_char convert between encoding names and numeric
	    // ids. pg_valid_server_encoding_id checks an id.
	    return lpqJNIwrapper.pg_char_to_encoding(name);
	}

	public String pg_encoding_to_char(int encoding){
	    return lpqJNIwrapper.pg_encoding_to_char(encoding);
	}

	public int pg_valid_server_encoding_id(int encoding){
	    return lpqJNIwrapper.pg_valid_server_encoding_id(encoding);
	}
	
	public void logstream (TYPE_p_pg_conn conn, String slotName, IWALStreamData logicalReplicationCallback, final WALLsnPtr walLsnPtr) {
		// Passes the slot name, the callback object and the WALLsnPtr to the wrapper along with
		// the connection address. The method returns nothing, so any progress or result reaches
		// Java through those two objects.
		lpqJNIwrapper.logstream(TYPE_p_pg_conn.getCPtr(conn), slotName, logicalReplicationCallback, walLsnPtr);
	}
	
	public void timeToAbort() {
		// This takes no connection and goes through the shared wrapper, so it acts at the wrapper
		// level rather than on one stream.
		lpqJNIwrapper.timeToAbort();
	}
	
	public boolean sendFeedback (TYPE_p_pg_conn conn, final long logPtr, final WALLsnPtr walLsnPtr) {
		// Forwards logPtr with the WALLsnPtr and connection, and returns the wrapper's boolean
		// result unchanged.
		return lpqJNIwrapper.sendFeedback(TYPE_p_pg_conn.getCPtr(conn), logPtr, walLsnPtr);
	}
}
