package com.drararix.replication.backend.wal;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.ReplicationHandler;
import com.drararix.replication.backend.Utility;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.dao.dbhandler.DBHandler;
import com.drararix.replication.backend.dao.publisher.IPublisher;
import com.drararix.replication.backend.dao.publisher.PubDBNode;
import com.drararix.replication.backend.dao.publisher.PublisherDAO;
import com.drararix.replication.backend.lpq.TYPE_p_pg_conn;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.upgrade.UpgradeController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.ServerConf;
import com.drararix.replication.common.ServerConfProperty;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts streaming from a publication database's replication slot. It runs the stream logger plus
 * the parse, transaction set and heartbeat tasks on a shared executor, and a separate pool for
 * per-target data sync.
 */
public class WALDataController implements Serializable, ILPQConnectionMonitor {

  private static final Logger logger = Logger.getLogger(WALDataController.class.getName());
  /**
   * Volatile so a change made on one thread is seen by the others; cleared once the target list
   * has been rebuilt.
   */
  private volatile boolean reloadTargetDBList = false;
  private BlockingQueue<WALStreamData> walDataQueue;
  private WALStreamLogger walStreamLogger;
  private ExecutorService executorService;
  private WALDataReceiver walDataReceiver;
  private ExecutorService walDataSyncTaskExecuter = null;
  private String replicationSlotName = null;
  private TYPE_p_pg_conn srcDBNativeConn;
  private final Publication publication;
  private final IPublisher publisher;
  private final ReplicationHandler repHandler;
  private final WALLsnPtr walLsnPtr;

  private volatile boolean isStreamingInProgress = false;

  Connection walDataRecieverConnection;

  private DBConnInfo pubDBConnInfo;
  private RepConstants.REPLICATION_GROUP repGroup;
  private long dbId;
  /**
   * Replaced as a whole on reload; iteration works on a snapshot, so concurrent replacement cannot
   * break a running loop.
   */
  private CopyOnWriteArrayList<Long> targetDBList;

  /**
   * The fair lock serializes startStreaming calls and grants it to waiting callers in arrival
   * order.
   */
  private final ReentrantLock startStreamingLock = new ReentrantLock(true);
  private volatile boolean inconsistentTxSetStatusCheck = false;
  private boolean walStreamAbnormalTermination = false;


  /**
   * Starts WAL streaming for the replication slot together with the tasks
   * that parse the stream data, create transaction sets and check the connection.
   */
  public void startStreaming() throws RepException
  {
    boolean slotVerificationCheck;
    Connection pubDBConn = null;
    try
    {
      Utility.lock(startStreamingLock, "startStreaming",
                   "startStreamingLock");
      logger.log(Level.INFO,
                 "Starting streaming for slot {0} on database {1}...",
                 new Object[]{getSlotIdentity(), pubDBConnInfo.getDBIdentity()});
      pubDBConn = ConnectionManager.getInstance().getPublisherConnection(Long.valueOf(this.
                                                                                          dbId)).getConnection();
      // A verification error is logged and treated as "no slot", so startup stops with the error
      // below.
      if (replicationSlotName == null)
      {
        slotVerificationCheck = false;
        try
        {
          slotVerificationCheck = isReplicationSlotExist(pubDBConn);
        }
        catch (RepException re)
        {
          logger.log(Level.WARNING,
                     "Replication slot verification failed! Reason: {0}",
                     re.getMessage());
        }
        if (!slotVerificationCheck)
        {
          throw new RepException(
              "Streaming cannot be started, no replication slot is associated with the Publication database id " +
              this.dbId + ".");
        }
      }
      // Checked under the lock, so concurrent calls cannot both pass it. The finally block still
      // closes pubDBConn and unlocks on this early return.
      if (isStreamingInProgress)
      {
        return;
      }

      UpgradeController.apply601MinorUpgradeForPGPubDB(this.dbId);

      // Comparing as float means 9.4 itself does not qualify; 9.5 and later do.
      if (repGroup == RepConstants.REPLICATION_GROUP.MMR && inconsistentTxSetStatusCheck && DBHandler
          .getProductVersion(pubDBConn) > 9.4f)
      {
        createReplicationOrigins(pubDBConn, true);
      }

      logger.log(Level.INFO,
                 "Opening WAL streaming for replication slot of Publication {0} on Publication database {1}...",
                 new Object[]{publication.getPubName(), pubDBConnInfo.getDBIdentity()});
      this.openReplicationConnection();
      populateTargetDBIdList(true,
                             false);
      walLsnPtr.setSlotName(this.replicationSlotName);
      walLsnPtr.setIncludeTimestamp(true);
      // On 9.4 and earlier the only-local option is left untouched.
      if (DBHandler.getProductVersion(pubDBConn) > 9.4f)
      {
        if (this.publication.isParentBDRNode())
        {
          this.walLsnPtr.setOnlyLocal(false);
          logger.log(Level.INFO,
                     "The Publication database is part of BDR cluster, the only-local option for replication slot {0} will be disabled.",
                     new Object[]{getSlotIdentity()});
        }
        else
        {
          this.walLsnPtr.setOnlyLocal(true);
        }
      }
      this.walLsnPtr.setSkipEmptyXacts(true);

      // Zero gives an unbounded queue. A positive value caps how many stream entries can wait for
      // parsing.
      int walStreamQueueLimit = ServerConf.getPositiveOrZeroIntProperty(
          ServerConfProperty.WAL_STREAM_QUEUE_LIMIT);
      if (walStreamQueueLimit <= 0)
      {
        this.walDataQueue = new LinkedBlockingQueue();
      }
      else
      {
        this.walDataQueue = new LinkedBlockingQueue(walStreamQueueLimit);
      }
      try
      {
        // Failures here are only logged, and startup goes on.
        this.walDataRecieverConnection = ConnectionManager.getInstance().
            getPublisherConnection(Long.valueOf(this.dbId)).getConnection();
      }
      catch (RepException ex)
      {
        logger.log(Level.SEVERE,
                   null,
                   ex);
      }
      catch (SQLException ex)
      {
        logger.log(Level.SEVERE,
                   null,
                   ex);
      }

      loadCustomCharacterMapping(RepConstants.EUC_JP_MAP_FILE, pubDBConn);
      loadPG2JavaEncodingMapping(RepConstants.ENCODING_MAPPING_FILE);
      this.walDataReceiver = new WALDataReceiver(this.walDataQueue,
                                                 this.replicationSlotName,
                                                 getDatabaseEncoding(pubDBConn));
      this.walStreamLogger = new WALStreamLogger(this.replicationSlotName,
                                                 this.srcDBNativeConn,
                                                 this.walDataReceiver,
                                                 this.walLsnPtr);
      // This controller receives the logger's connection monitoring callbacks.
      this.walStreamLogger.setLPQConnectionMonitor(this);
      resetTxCollections();
      boolean replicationServerRestarted = false;
      long txSetMaxCreationTime = this.repHandler.loadTxSetMaxCreationTime(pubDBConn,
          "_edb_replicator_pub",
          this.repGroup);
      logger.log(Level.CONFIG,
                 "txSetMaxCreationTime for slot {0} (ms): {1}",
                 new Object[]{getSlotIdentity(),
                              String.valueOf(txSetMaxCreationTime)});
      // Detects a restart since the newest transaction set was created. Example: newest set at
      // 1000 ms, server started at 2000 ms, so it counts as restarted. A value of 0 means no set
      // was found and skips the test.
      if (txSetMaxCreationTime > 0L && this.publisher.serverStartTime() > txSetMaxCreationTime)
      {
        logger.log(Level.CONFIG,
                   "Server start time (ms): {0}",
                   String.valueOf(this.publisher.serverStartTime()));
        replicationServerRestarted = true;
      }

      boolean inconsistentTxSetStatusDetected = false;
      long lastReplicatedLSN = 0L;
      if (inconsistentTxSetStatusCheck || replicationServerRestarted)
      {
        for (Long targetDBId : this.targetDBList)
        {
          // The MMR list includes the source database itself, which must not be checked against
          // itself.
          if (this.dbId == targetDBId)
          {
            continue;
          }
          logger.log(Level.INFO,
                     "Performing inconsistency check for source db slot {0} against target node db id {1}...",
                     new Object[]{getSlotIdentity(), String.valueOf(targetDBId)});
          Connection targetDBConn = null;
          try
          {
            if (this.repGroup == RepConstants.REPLICATION_GROUP.MMR)
            {
              // In MMR the targets are other publication nodes; in SMR they are subscription
              // databases.
              targetDBConn = ConnectionManager.getInstance().getPublisherConnection(
                  targetDBId).getConnection();
            }
            else
            {
              targetDBConn = ConnectionManager.getInstance().getSubscriberConnection(
                  targetDBId).getConnection();
            }
            lastReplicatedLSN = fixInconsistentTxSetStatus(pubDBConn,
                                                           targetDBConn,
                                                           this.publication.getId(),
                                                           targetDBId.longValue(),
                                                           this.repGroup,
                                                           this.dbId);
            // Each target with a positive LSN overwrites the pointer, so the last such target in
            // list order decides the resume position.
            if (lastReplicatedLSN > 0L)
            {
              inconsistentTxSetStatusDetected = true;

              this.walLsnPtr.setLastConsumedLSN(lastReplicatedLSN);
              this.walLsnPtr.setLastWrittenLSN(lastReplicatedLSN);
              logger.log(Level.INFO,
                         "Using last replicated lsn value of {0} for slot {1}...",
                         new Object[]{String.valueOf(lastReplicatedLSN),
                                      getSlotIdentity()});
            }
            else
            {
              logger.log(Level.INFO,
                         "No inconsistency detected for source db slot {0} against target node db id {1}.",
                         new Object[]{getSlotIdentity(), String.valueOf(targetDBId)});
            }
          }
          catch (SQLException | RepException ex)
          {
            logger.log(Level.WARNING,
                       "Inconsistency check failed for source db slot {0} against target node db id {1}! Reason: {2}",
                       new Object[]{getSlotIdentity(), String.valueOf(targetDBId),
                                    ex.getMessage()});
          }
          finally
          {
            RREPConnection.closeConnection(targetDBConn);
          }
        }
        // Cleared even when some targets failed, so those checks are not retried on the next start
        // unless a restart is detected again.
        inconsistentTxSetStatusCheck = false;
      }

      boolean useCustomSlotRestartLSN = Boolean.parseBoolean(ServerConf.getProperty(
          ServerConfProperty.USE_CUSTOM_SLOT_RESTART_LSN));
      // The stored acknowledged LSN is used when configured, after an abnormal stream end or after
      // a restart. It is never used when the inconsistency check already set the position, so that
      // position is not overwritten.
      if ((useCustomSlotRestartLSN || walStreamAbnormalTermination || replicationServerRestarted) &&
          !inconsistentTxSetStatusDetected)
      {
        try
        {
          logger.log(Level.INFO,
                     "Reading custom restart lsn value for slot {0} using key {1}...",
                     new Object[]{getSlotIdentity(), getPubSlotLastAcknowledgedLSNKey()});

          String customSlotRestartLSN = this.publisher.loadPubDBProperty(pubDBConn,
              getPubSlotLastAcknowledgedLSNKey());
          if (walStreamAbnormalTermination)
          {
            logger.log(Level.INFO,
                       "An abnormal WAL streaming connection termination encountered, resume streaming at LSN value {0}...",
                       customSlotRestartLSN);
          }
          if (customSlotRestartLSN != null)
          {
            logger.log(Level.CONFIG,
                       "Custom restart lsn value for slot {0}: {1}...",
                       new Object[]{getSlotIdentity(),
                                    customSlotRestartLSN});
            long slotRestartLSN = 0L;
            try
            {
              // Decimal is tried first, so a hex string made only of digits, such as "1000", is
              // read as decimal 1000. "1A2B" fails decimal and becomes 6699 from hex. A value
              // matching neither form throws here and falls to the outer catch, leaving the
              // default position.
              slotRestartLSN = Long.parseLong(customSlotRestartLSN);
              logger.log(Level.FINE,
                         "Custom restart lsn value parsed for slot {0}: {1}...",
                         new Object[]{getSlotIdentity(),
                                      String.valueOf(slotRestartLSN)});
            }
            catch (NumberFormatException nfe)
            {
              // Not a decimal value, read it as hexadecimal
              slotRestartLSN = Long.parseLong(customSlotRestartLSN,
                                              16);
              logger.log(Level.FINE,
                         "Custom restart lsn hex value parsed for slot {0}: {1}...",
                         new Object[]{getSlotIdentity(),
                                      String.valueOf(slotRestartLSN)});
            }
            this.walLsnPtr.setLastConsumedLSN(slotRestartLSN);
            this.walLsnPtr.setLastWrittenLSN(slotRestartLSN);
            logger.log(Level.INFO,
                       "Using restart_lsn value of {0} for slot {1}...",
                       new Object[]{customSlotRestartLSN, getSlotIdentity()});
          }
          else
          {
            logger.log(Level.WARNING,
                       "Custom restart lsn value for slot {0} not found!",
                       new Object[]{getSlotIdentity()});
          }
        }
        catch (SQLException | NumberFormatException ex)
        {
          logger.log(Level.WARNING,
                     "Failed to load last_ack_lsn property value for slot {0}, default lsn position will be used! Reason: {1}",
                     new Object[]{getSlotIdentity(), ex.getMessage()});
        }
      }
      // The stream logger is submitted before the flag is set. The worker loops below test the
      // flag, so it must be true before they are submitted.
      this.executorService.submit(this.walStreamLogger);
      this.isStreamingInProgress = true;
      this.walStreamAbnormalTermination = false;
      // The acknowledgment is sent only after the stream logger has been submitted.
      if (inconsistentTxSetStatusDetected)
      {
        sleep(1000L);
        sendLastTxSetAcknowledgment(lastReplicatedLSN);
      }
      this.executorService.submit(new Runnable()
      {
        public void run()

        {
          Thread.currentThread().setName("Parse WAL Stream Data Task");
          WALDataController.logger.log(Level.INFO,
                                       "Starting parseWAlStreamData thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());

          while (WALDataController.this.isStreamingInProgress)
          {
            try
            {
              WALDataController.this.parseWAlStreamData();
            }
            catch (Error err)
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "parseWAlStreamData thread encountered an error. Reason: {0}",
                                               new Object[]{err == null ? "Error is null" :
                                                            err.getMessage()}), err);
              throw err;
            }
            catch (Exception ex)
            {
              // A DDL change and an interrupt during an abort keep the loop running. Any other
              // exception ends this task while isStreamingInProgress stays true. An Error is
              // rethrown and also ends it.
              if (((ex instanceof RepException)) &&
                  (((RepException) ex).getErrorCode().
                  equalsIgnoreCase("publisher.pub_table_ddl_modified")))
              {
                continue;
              }
              if (((ex instanceof InterruptedException)) &&
                  (WALDataController.this.walLsnPtr.isCallToAbortStreaming()))
              {
                continue;
              }
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "parseWAlStreamData thread encountered an exception. Reason: {0}",
                                               new Object[]{ex == null ? "exception is null" :
                                                            ex.getMessage()}), ex);

              break;
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "parseWAlStreamData thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
      this.executorService.submit(new Runnable()
      {
        public void run()
        {
          Thread.currentThread().setName("Create TX Set Task");
          WALDataController.logger.log(Level.INFO,
                                       "Starting createTXSet thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());

          // Read once when the task starts; later config changes apply only after streaming is
          // restarted.
          long walTxSetCreationInterval = ServerConf.getPositiveLongProperty(ServerConfProperty.WAL_TX_SET_CREATION_INTERVAL);
          while (WALDataController.this.isStreamingInProgress)
          {
            try
            {
              WALDataController.this.createTXSet(false);


              Thread.sleep(walTxSetCreationInterval);
            }
            catch (Error err)
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "createTXSet thread encountered an error. Reason: {0}",
                                               new Object[]{err == null ? "Error is null" :
                                                            err.getMessage()}), err);
              throw err;
            }
            catch (Exception ex)
            {
              // Unlike the parse task, exceptions never end this loop; only an Error or a cleared
              // flag stops it. An interrupt during an abort is not logged.
              if (!(ex instanceof InterruptedException) ||
                  !WALDataController.this.walLsnPtr.isCallToAbortStreaming())
              {
                WALDataController.logger.log(Level.WARNING,
                                             MessageFormat.format(
                                                 "createTXSet thread encountered an exception. Reason: {0}",
                                                 new Object[]{ex == null ? "exception is null" :
                                                              ex.getMessage()}), ex);
              }
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "createTXSet thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
      this.executorService.submit(new Runnable()
      {
        public void run()

        {
          Thread.currentThread().setName("Connection Heartbeat Check");
          WALDataController.logger.log(Level.INFO,
                                       "Starting connectionHeartbeatCheck thread for slot {0}...",
                                       WALDataController.this.getSlotIdentity());
          try
          {
            // The first check runs only after the first 60 s sleep. Any exception, including an
            // interrupt, ends the heartbeat task for good.
            while (WALDataController.this.isStreamingInProgress)
            {
              WALDataController.this.sleep(60000L);
              WALDataController.this.connectionHeartbeatCheck();
            }
          }
          catch (Exception ex)
          {
            if (((!(ex instanceof InterruptedException)) ||
                 (!WALDataController.this.walLsnPtr.isCallToAbortStreaming())))
            {
              WALDataController.logger.log(Level.SEVERE,
                                           MessageFormat.format(
                                               "connectionHeartbeatCheck thread encountered an error. Reason: {0}",
                                               new Object[]{ex == null ? "exception is null" :
                                                            ex.getMessage()}), ex);
            }
          }
          WALDataController.logger.log(Level.INFO,
                                       "connectionHeartbeatCheck thread stopped for slot {0}.",
                                       WALDataController.this.getSlotIdentity());
        }
      });
    }
    catch (SQLException sqle)
    {
      throw new RepException(sqle);
    }
    finally
    {
      // Runs on every exit path, including the early return, so the lock is always released.
      RREPConnection.closeConnection(pubDBConn);
      logger.log(Level.INFO,
                 "Completed streaming intialization for database {0}.",
                 new Object[]{this.pubDBConnInfo.getDBIdentity()});

      Utility.unLock(this.startStreamingLock, "startStreaming",
                     "startStreamingLock");
    }
  }

  private void populateTargetDBIdList(boolean skipDBWithNoInitialSnapshot,
                                      boolean includeDBWithSnapshotInProgress) throws RepException
  {
    this.targetDBList = new CopyOnWriteArrayList(loadTargetDBIdList(skipDBWithNoInitialSnapshot,
                                                                    includeDBWithSnapshotInProgress));

    // In MMR the list also holds the source database itself
    int targetNodeCount = this.repGroup == RepConstants.REPLICATION_GROUP.SMR ? this.targetDBList.
        size() : this.targetDBList.size() - 1;

    // Must come before initDataSyncTaskExecutor, which throws if an executor is still set.
    shutdownDataSyncTaskExecutor();

    // With no targets (MMR list holding only the source gives 0, an empty MMR list gives -1) the
    // executor stays null.
    if (targetNodeCount > 0)
    {
      initDataSyncTaskExecutor(targetNodeCount);
    }

    // Cleared only after a successful reload; an exception above leaves it unchanged.
    this.reloadTargetDBList = false;
  }

  private List<Long> loadTargetDBIdList(boolean skipDBWithNoInitialSnapshot,
                                        boolean includeDBWithSnapshotInProgress) throws RepException
  {
    // The snapshot flags apply only to MMR; SMR returns the subscription list unchanged.
    if (this.repGroup == RepConstants.REPLICATION_GROUP.SMR)
    {
      List<Long> subDBIdList = this.publisher.getSMRSubcriptionListByPubID(this.publication.getId());

      return subDBIdList;
    }
    ArrayList<Long> dbIdList = new ArrayList();
    List<PubDBNode> mmrPublicationDBList = PublisherDAO.getMMRPublicationGroup(this.publication.getId(),
        skipDBWithNoInitialSnapshot,
        includeDBWithSnapshotInProgress);
    for (PubDBNode mmrPublicationDB : mmrPublicationDBList)
    {
      dbIdList.add(Long.valueOf(mmrPublicationDB.getDBId()));
    }
    logger.log(Level.CONFIG,
               "Src DB Id: {0}, Target db Ids: {1}",
               new Object[]{Long.valueOf(this.dbId),
                            Arrays.deepToString(mmrPublicationDBList.toArray())});

    return dbIdList;
  }

  private void initDataSyncTaskExecutor(int targetNodeCount) throws RepException
  {
    // Checked only when assertions are enabled; otherwise newFixedThreadPool rejects values below
    // 1.
    assert (targetNodeCount > 0) : "The targetNodeCount should be non-zero!";

    logger.log(Level.INFO,
               "Initializing DataSyncTaskExcecutor...");
    if (this.walDataSyncTaskExecuter != null)
    {
      throw new RepException("The DataSyncTaskExcecutor is aleady initialized!");
    }

    int dataSyncThreadCount = ServerConf.getPositiveOrZeroIntProperty(
        ServerConfProperty.DATA_SYNC_THREAD_COUNT);

    // The pool size is the smaller of the configured count and the target count, and 0 means the
    // target count. With 3 targets: config 8 gives 3, config 2 gives 2, config 0 gives 3.
    int dataSyncThreadPoolSize = dataSyncThreadCount > 0 && dataSyncThreadCount < targetNodeCount ?
        dataSyncThreadCount : targetNodeCount;

    logger.log(Level.CONFIG,
               "WAL data sync thread pool size: {0}",
               dataSyncThreadPoolSize);
    this.walDataSyncTaskExecuter = Executors.newFixedThreadPool(dataSyncThreadPoolSize);
  }

  private void shutdownDataSyncTaskExecutor()
  {
    if (this.walDataSyncTaskExecuter == null)
    {
      return;
    }
    logger.log(Level.INFO,
               "Stopping DataSyncTaskExcecutor...");
    // Queued tasks still finish, but this call does not wait for them. Clearing the field lets a
    // new executor be created.
    this.walDataSyncTaskExecuter.shutdown();
    this.walDataSyncTaskExecuter = null;
  }

}
