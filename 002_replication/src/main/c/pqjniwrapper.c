/*
 * pqjniwrapper: the natives of com.drararix.replication.backend.lpq.LPQJNIWrapper, over libpq.
 *
 * Only the natives that the replication server (WALDataController, WALStreamLogger,
 * PGPublisherDAO.testDBMSConnection) and TestAPP call are here; the other declared natives have no
 * symbol and throw UnsatisfiedLinkError if called. A long is a raw PGconn / PGresult address
 * (0 = NULL). The header is the one javac -h writes from LPQJNIWrapper.java.
 */
#include <jni.h>
#include <libpq-fe.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include "com_drararix_replication_backend_lpq_LPQJNIWrapper.h"

#define PTR(x) ((void *) (intptr_t) (x))
#define FN(name) Java_com_drararix_replication_backend_lpq_LPQJNIWrapper_##name

/* Status update interval, well below the server's default wal_sender_timeout of 60 s. */
#define STATUS_INTERVAL_US 10000000LL
/* µs from 1970-01-01 to 2000-01-01, the epoch of replication protocol time stamps. */
#define PG_EPOCH_OFFSET_US 946684800000000LL

/* Set by timeToAbort: every running logstream of the process ends. */
static volatile int abortAll = 0;

static jstring newString(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL FN(PGRES_1EMPTY_1QUERY_1get)(JNIEnv *env, jobject self)
{
	return PGRES_EMPTY_QUERY;
}

JNIEXPORT jint JNICALL FN(PQlibVersion)(JNIEnv *env, jobject self)
{
	return PQlibVersion();
}

JNIEXPORT jlong JNICALL FN(PQconnectdbParams)(JNIEnv *env, jobject self, jobjectArray jkeys,
		jobjectArray jvalues, jint expandDbname)
{
	jsize n = (*env)->GetArrayLength(env, jkeys), i;
	const char **keys = calloc(n + 1, sizeof(char *));
	const char **values = calloc(n + 1, sizeof(char *));
	jstring *jk = calloc(n + 1, sizeof(jstring)), *jv = calloc(n + 1, sizeof(jstring));
	PGconn *conn;

	/* NULL-terminated arrays; a null Java value (e.g. no password) is left out by libpq. */
	for (i = 0; i < n; i++) {
		jk[i] = (*env)->GetObjectArrayElement(env, jkeys, i);
		jv[i] = (*env)->GetObjectArrayElement(env, jvalues, i);
		keys[i] = jk[i] ? (*env)->GetStringUTFChars(env, jk[i], NULL) : NULL;
		values[i] = jv[i] ? (*env)->GetStringUTFChars(env, jv[i], NULL) : NULL;
	}
	conn = PQconnectdbParams(keys, values, expandDbname);
	for (i = 0; i < n; i++) {
		if (keys[i]) (*env)->ReleaseStringUTFChars(env, jk[i], keys[i]);
		if (values[i]) (*env)->ReleaseStringUTFChars(env, jv[i], values[i]);
	}
	free(keys); free(values); free(jk); free(jv);
	return (jlong) (intptr_t) conn;
}

JNIEXPORT jint JNICALL FN(PQstatus)(JNIEnv *env, jobject self, jlong conn)
{
	return PQstatus(PTR(conn));
}

JNIEXPORT jstring JNICALL FN(PQerrorMessage)(JNIEnv *env, jobject self, jlong conn)
{
	return newString(env, PQerrorMessage(PTR(conn)));
}

JNIEXPORT void JNICALL FN(PQfinish)(JNIEnv *env, jobject self, jlong conn)
{
	PQfinish(PTR(conn));
}

JNIEXPORT jlong JNICALL FN(PQexec)(JNIEnv *env, jobject self, jlong conn, jstring jquery)
{
	const char *query = (*env)->GetStringUTFChars(env, jquery, NULL);
	PGresult *res = PQexec(PTR(conn), query);

	(*env)->ReleaseStringUTFChars(env, jquery, query);
	return (jlong) (intptr_t) res;
}

JNIEXPORT jint JNICALL FN(PQresultStatus)(JNIEnv *env, jobject self, jlong res)
{
	return PQresultStatus(PTR(res));
}

JNIEXPORT jint JNICALL FN(PQntuples)(JNIEnv *env, jobject self, jlong res)
{
	return PQntuples(PTR(res));
}

JNIEXPORT jint JNICALL FN(PQnfields)(JNIEnv *env, jobject self, jlong res)
{
	return PQnfields(PTR(res));
}

JNIEXPORT jstring JNICALL FN(PQfname)(JNIEnv *env, jobject self, jlong res, jint field)
{
	return newString(env, PQfname(PTR(res), field));
}

JNIEXPORT jstring JNICALL FN(PQgetvalue)(JNIEnv *env, jobject self, jlong res, jint row, jint field)
{
	return newString(env, PQgetvalue(PTR(res), row, field));
}

JNIEXPORT void JNICALL FN(PQclear)(JNIEnv *env, jobject self, jlong res)
{
	PQclear(PTR(res));
}

JNIEXPORT void JNICALL FN(timeToAbort)(JNIEnv *env, jobject self)
{
	abortAll = 1;
}

/* ---- logstream: logical replication over libpq's COPY BOTH protocol ---- */

typedef struct {
	JNIEnv *env;
	jobject lsnPtr;
	jmethodID isAbort, setAbort, isSendAck, setSendAck, getWritten, getConsumed, setAckLSN,
		setError, setPID, logMessage;
} LsnPtr;

static int64_t nowMicros(void)
{
	struct timeval tv;

	gettimeofday(&tv, NULL);
	return (int64_t) tv.tv_sec * 1000000 + tv.tv_usec;
}

static void putInt64(char *buf, uint64_t v)
{
	int i;

	for (i = 7; i >= 0; i--, v >>= 8)
		buf[i] = (char) (v & 0xff);
}

static uint64_t getInt64(const char *buf)
{
	uint64_t v = 0;
	int i;

	for (i = 0; i < 8; i++)
		v = (v << 8) | (unsigned char) buf[i];
	return v;
}

/* Logs through WALLsnPtr.logMessage(int level, byte[] utf8), java.util.logging level values. */
static void logMessage(LsnPtr *p, int level, const char *fmt, const char *arg)
{
	JNIEnv *env = p->env;
	char msg[1024];
	jbyteArray bytes;

	snprintf(msg, sizeof(msg), fmt, arg ? arg : "");
	bytes = (*env)->NewByteArray(env, (jsize) strlen(msg));
	if (bytes == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) strlen(msg), (const jbyte *) msg);
	(*env)->CallVoidMethod(env, p->lsnPtr, p->logMessage, (jint) level, bytes);
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, bytes);
}

/*
 * Standby status update ('r'): written, flushed and applied LSN, send time, no reply wanted.
 * The LSN is the one Java acknowledged, never the position received, so the slot does not pass
 * changes not yet applied.
 */
static int sendStatus(PGconn *conn, int64_t written, int64_t flushed)
{
	char msg[34];

	msg[0] = 'r';
	putInt64(msg + 1, (uint64_t) written);
	putInt64(msg + 9, (uint64_t) flushed);
	putInt64(msg + 17, (uint64_t) flushed);
	putInt64(msg + 25, (uint64_t) (nowMicros() - PG_EPOCH_OFFSET_US));
	msg[33] = 0;
	return PQputCopyData(conn, msg, sizeof(msg)) == 1 && PQflush(conn) == 0;
}

/*
 * Blocks until the stream ends: on WALLsnPtr's abort flag, on timeToAbort, or when the server or
 * the connection ends it (then the error flag is set). Each XLogData message goes to
 * streamReceiver.dataReceived(payload, its start LSN). The connection is left open for Java.
 */
JNIEXPORT void JNICALL FN(logstream)(JNIEnv *env, jobject self, jlong jconn, jstring jslot,
		jobject receiver, jobject lsnPtr)
{
	PGconn *conn = PTR(jconn);
	jclass lc = (*env)->GetObjectClass(env, lsnPtr);
	jmethodID dataReceived = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, receiver),
		"dataReceived", "([BJ)V");
	LsnPtr p = { env, lsnPtr,
		(*env)->GetMethodID(env, lc, "isCallToAbortStreaming", "()Z"),
		(*env)->GetMethodID(env, lc, "setCallToAbortStreaming", "(Z)V"),
		(*env)->GetMethodID(env, lc, "isSendLSNAck", "()Z"),
		(*env)->GetMethodID(env, lc, "setSendLSNAck", "(Z)V"),
		(*env)->GetMethodID(env, lc, "getLastWrittenLSN", "()J"),
		(*env)->GetMethodID(env, lc, "getLastConsumedLSN", "()J"),
		(*env)->GetMethodID(env, lc, "setLastAckLSN", "(J)V"),
		(*env)->GetMethodID(env, lc, "setErrorReportedByLPQWrapper", "(Z)V"),
		(*env)->GetMethodID(env, lc, "setWALSenderPID", "(J)V"),
		(*env)->GetMethodID(env, lc, "logMessage", "(I[B)V") };
	const char *slot;
	char query[1024];
	int64_t written, flushed, lastStatus;
	int aborted = 0, copyEnded = 0;
	PGresult *res;

	if ((*env)->ExceptionCheck(env))
		return;		/* a method is missing: NoSuchMethodError is pending */

	/* No Java code clears the abort flag of a previous stop. */
	(*env)->CallVoidMethod(env, lsnPtr, p.setAbort, JNI_FALSE);
	(*env)->CallVoidMethod(env, lsnPtr, p.setPID, (jlong) PQbackendPID(conn));
	written = (*env)->CallLongMethod(env, lsnPtr, p.getWritten);
	flushed = (*env)->CallLongMethod(env, lsnPtr, p.getConsumed);

	/* Start at the resume LSN Java set (0/0 = the slot's confirmed position). */
	slot = (*env)->GetStringUTFChars(env, jslot, NULL);
	snprintf(query, sizeof(query),
		"START_REPLICATION SLOT \"%s\" LOGICAL %X/%X (\"include-xids\" 'on'%s%s%s)", slot,
		(unsigned) ((uint64_t) flushed >> 32), (unsigned) flushed,
		(*env)->CallBooleanMethod(env, lsnPtr, (*env)->GetMethodID(env, lc, "isIncludeTimestamp", "()Z"))
			? ", \"include-timestamp\" 'on'" : "",
		(*env)->CallBooleanMethod(env, lsnPtr, (*env)->GetMethodID(env, lc, "isSkipEmptyXacts", "()Z"))
			? ", \"skip-empty-xacts\" 'on'" : "",
		(*env)->CallBooleanMethod(env, lsnPtr, (*env)->GetMethodID(env, lc, "isOnlyLocal", "()Z"))
			? ", \"only-local\" 'on'" : "");
	(*env)->ReleaseStringUTFChars(env, jslot, slot);
	logMessage(&p, 800, "%s", query);

	res = PQexec(conn, query);
	if (PQresultStatus(res) != PGRES_COPY_BOTH) {
		logMessage(&p, 1000, "Could not start WAL streaming: %s", PQerrorMessage(conn));
		PQclear(res);
		(*env)->CallVoidMethod(env, lsnPtr, p.setError, JNI_TRUE);
		return;
	}
	PQclear(res);
	lastStatus = nowMicros();

	for (;;) {
		char *buf = NULL;
		int len;

		if (abortAll || (*env)->CallBooleanMethod(env, lsnPtr, p.isAbort)) {
			aborted = 1;
			break;
		}
		/* Java acknowledged a commit LSN (sendLSNAcknowledgment): report it now. */
		if ((*env)->CallBooleanMethod(env, lsnPtr, p.isSendAck)) {
			(*env)->CallVoidMethod(env, lsnPtr, p.setSendAck, JNI_FALSE);
			written = (*env)->CallLongMethod(env, lsnPtr, p.getWritten);
			flushed = (*env)->CallLongMethod(env, lsnPtr, p.getConsumed);
			if (!sendStatus(conn, written, flushed))
				break;
			(*env)->CallVoidMethod(env, lsnPtr, p.setAckLSN, (jlong) flushed);
			lastStatus = nowMicros();
		}
		if (nowMicros() - lastStatus >= STATUS_INTERVAL_US) {
			if (!sendStatus(conn, written, flushed))
				break;
			lastStatus = nowMicros();
		}

		len = PQgetCopyData(conn, &buf, 1);
		if (len == 0) {
			/* Nothing yet: wait up to 1 s so the flags above are polled without traffic. */
			struct pollfd pfd = { PQsocket(conn), POLLIN, 0 };

			if (poll(&pfd, 1, 1000) > 0 && !PQconsumeInput(conn))
				break;
			continue;
		}
		if (len < 0) {
			copyEnded = 1;	/* -1: server ended the copy, -2: error */
			break;
		}
		if (buf[0] == 'w' && len >= 25) {
			/* XLogData: dataStart(8) walEnd(8) sendTime(8), then the plugin's text. */
			jbyteArray data = (*env)->NewByteArray(env, len - 25);

			if (data != NULL) {
				(*env)->SetByteArrayRegion(env, data, 0, len - 25, (const jbyte *) buf + 25);
				(*env)->CallVoidMethod(env, receiver, dataReceived, data, (jlong) getInt64(buf + 1));
				(*env)->DeleteLocalRef(env, data);
			}
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
		} else if (buf[0] == 'k' && len >= 18 && buf[17]) {
			/* Keepalive walEnd(8) sendTime(8) replyRequested(1): answer at once. */
			if (!sendStatus(conn, written, flushed)) {
				PQfreemem(buf);
				break;
			}
			lastStatus = nowMicros();
		}
		PQfreemem(buf);
	}

	if (!copyEnded && PQputCopyEnd(conn, NULL) == 1 && PQflush(conn) == 0) {
		char *buf = NULL;

		/* Skip what the server still sends until it ends the copy too. */
		while (PQgetCopyData(conn, &buf, 0) >= 0)
			PQfreemem(buf);
	}
	while ((res = PQgetResult(conn)) != NULL) {
		ExecStatusType st = PQresultStatus(res);

		if (st == PGRES_FATAL_ERROR && !aborted)
			logMessage(&p, 1000, "WAL streaming ended: %s", PQresultErrorMessage(res));
		PQclear(res);
		if (st == PGRES_COPY_OUT || st == PGRES_COPY_IN || st == PGRES_COPY_BOTH)
			break;
	}
	if (!aborted) {
		logMessage(&p, 900, "WAL streaming stopped without an abort request: %s", PQerrorMessage(conn));
		(*env)->CallVoidMethod(env, lsnPtr, p.setError, JNI_TRUE);
	}
	/* WALStreamLogger wakes stopStreaming only while the abort flag is still true. */
	if (aborted)
		(*env)->CallVoidMethod(env, lsnPtr, p.setAbort, JNI_TRUE);
}
