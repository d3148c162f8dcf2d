/*
 * Values read from the native library through LPQProxy when the interface initializes. They are
 * not compile-time constants, so they are never inlined, and each use reads the loaded library's
 * value.
 */
package com.drararix.replication.backend.lpq;

public interface LPQConstants {
  public final static int PG_COPYRES_ATTRS = LPQProxy.getInstance().getLPQJNIWrapper().PG_COPYRES_ATTRS_get();
  public final static int PG_COPYRES_TUPLES = LPQProxy.getInstance().getLPQJNIWrapper().PG_COPYRES_TUPLES_get();
  public final static int PG_COPYRES_EVENTS = LPQProxy.getInstance().getLPQJNIWrapper().PG_COPYRES_EVENTS_get();
  public final static int PG_COPYRES_NOTICEHOOKS = LPQProxy.getInstance().getLPQJNIWrapper().PG_COPYRES_NOTICEHOOKS_get();
  public final static String PQnoPasswordSupplied = LPQProxy.getInstance().getLPQJNIWrapper().PQnoPasswordSupplied_get();
}
