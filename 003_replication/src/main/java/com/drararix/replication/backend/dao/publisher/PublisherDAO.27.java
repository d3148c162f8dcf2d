package com.drararix.replication.backend.dao.publisher;
import com.drararix.replication.backend.RepConstants;
import com.drararix.replication.backend.dao.connection.ConnectionManager;
import com.drararix.replication.backend.dao.connection.RREPConnection;
import com.drararix.replication.backend.metadata.ITable;
import com.drararix.replication.backend.metadata.Publication;
import com.drararix.replication.backend.wal.WALDataController;
import com.drararix.replication.common.DBConnInfo;
import com.drararix.replication.common.RepException;
import com.drararix.replication.common.SubInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for publisher data access. It replicates tables added to or removed from a publication to
 * the other SMR and MMR nodes, and rolls the publication context back when that fails.
 */
public abstract class PublisherDAO implements IPublisher {

	/**
	   Logger for this class
	 */
	private static final Logger      logger;
	
	/**
	 * Database type used to open the rollback connections in the MMR add path, whatever each
	 * node's own type is.
	 */
	protected RepConstants.DATABASE_TYPE	publicationDBType  = RepConstants.DATABASE_TYPE.ORACLE;

	private final List<Thread> alterDDLMessagesThreads = new ArrayList<>();

	private boolean isAnySyncFailed(RepConstants.REPLICATION_STATUS[] repStatus){

		// True as soon as one entry is FAILED. An empty array gives false.
		for(int i=0;i<repStatus.length;i++){

			if(repStatus[i] == RepConstants.REPLICATION_STATUS.FAILED){
				return true;
			}
		}
		return false;
	}
	protected long mdnDBId = -1;

	private void sendAlterTableMessage(WALDataController walDataController, long dbID, String tableFullName){

		// Records a locked table only when none is locked yet, no threshold block is pending and
		// streaming is running, so at most one table is locked at a time.
		if(walDataController.getLockedTableFullName() == null && !walDataController.isPendingTxSetThresholdBlockState() && walDataController.isStreamingInProgress() ){

			addLockedTableInfo(walDataController, dbID, tableFullName);
		}
	}
	private void waitForAlterTableMessage(final WALDataController walDataController){

		// Polls once a second until the lock is released, a threshold block begins or streaming
		// stops, then clears the lock. The thread is kept in alterDDLMessagesThreads.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (walDataController.getLockedTableFullName() != null && !(walDataController.isPendingTxSetThresholdBlockState())
							&& walDataController.isStreamingInProgress()) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {

				}
				// Runs even after an interrupt, so the locked table name is cleared whenever the
				// thread ends.
				walDataController.setLockedTableFullName(null);

			}

		});
		t.start();
		alterDDLMessagesThreads.add(t);
	}
	@Override
    public void replicateAddedPublicationTables(long pubID,String[] tables,RepConstants.REPLICATION_GROUP	repGroup,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		// The SMR group replicates to SMR only. Otherwise MMR nodes come first, and SMR
		// subscribers follow only if the publication has an SMR subscription.
		if(repGroup == RepConstants.REPLICATION_GROUP.SMR){
			
			replicateSMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
		}
		else{
			
			replicateMMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
			
			if(this.hasPubSMRSubAssociation(pubID)){
				
				replicateSMRAddedPublicationTables(pubID, tables, replicateTableSchema, initialSnapshot);
			}
		}
	}
	
	protected void replicateSMRAddedPublicationTables(long pubID,String[] tables,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		ArrayList<Connection> connList = new ArrayList<Connection>();
		Publication publication   = null;
		boolean removed = false;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;
		
		try{
			publication  = this.getPublication(pubID);
			// Held for the whole method. The finally block unlocks whenever the publication was
			// obtained.
			publication.lock("replicateSMRAddedPublicationTables");
			
			publishedTables = publication.getTablesList();
			
			List<DBConnInfo> listDBConnInfo = new ArrayList<DBConnInfo>();
			DBConnInfo pubDBConnInfo = PublisherDAO.getPubDBConnInfo(publication.getPubDBId());
			listDBConnInfo.add(pubDBConnInfo);
		    listDBConnInfo.addAll(loadSubDBConnInfo(publication.getId(),false));
			
			DBConnInfo  connInfo     = null;
			Connection conn = null;
			String dbPrefix = null;
			String pubDBPrefix = "_pub";
			String subDBPrefix = "_sub";
			
			if(!listDBConnInfo.isEmpty()){
			// Connections are opened only to prove every node is reachable and are always closed
			// in the finally block. One unreachable node aborts with replicate_ddl_node_down
			// before any schema change.
			try{
				
				for(Iterator it = listDBConnInfo.iterator();it.hasNext();){
					
					connInfo = (DBConnInfo)it.next();
					
					if(connInfo != null){
						
						// Reference comparison works because the publisher entry is the exact
						// object added first to the list.
						if(connInfo == pubDBConnInfo){
							
							dbPrefix = pubDBPrefix;
							conn=ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(),publication.getDatabaseMode()).getConnection();
						}
						else{
							
							dbPrefix = subDBPrefix;
							conn=ConnectionManager.getInstance().getSubscriberConnection(connInfo.getDBId()).getConnection();
						}
						
						connList.add(conn);
					}
				}
			}
			catch(SQLException sqle){
				
				logger.log(Level.SEVERE,sqle.getMessage(),sqle);
				throw new RepException("replicate_ddl_node_down", new String[] { "SMR", sqle.getMessage() });
			}
			finally{
				
				for(Iterator it = connList.iterator();it.hasNext();){
					
					conn =(Connection)it.next();
					RREPConnection.closeConnection(conn);
				}
			}
			
			ArrayList<SubInfo> listSubInfo = (ArrayList)PublisherDAO.loadSubInfo(publication.getId());
			ArrayList<Long> replicatedDBIds = new ArrayList<Long>();
			
			for(Iterator it = listDBConnInfo.iterator();it.hasNext();){
				
				connInfo = (DBConnInfo)it.next();
				
				// The publisher database already has the tables, so schema and snapshot go only to
				// subscriber databases.
				if(connInfo != null && connInfo != pubDBConnInfo){
				
					try{
								
						if(replicateTableSchema){

								this.replicatePubTablesSchema(pubID,RepConstants.REPLICATION_GROUP.SMR,publication.getDatabaseMode(),
																		RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType()),connInfo.getDBId(),
																		 false,tables, true, null, null);

							replicatedDBIds.add(connInfo.getDBId());
						}
						
						
						if(initialSnapshot){
							
							SubInfo	targetSubInfo = null;
							
							for(Iterator itSub = listSubInfo.iterator();itSub.hasNext();){
								
								SubInfo subInfo = (SubInfo)itSub.next();
								
								// Finds the subscription whose subscriber database is this node,
								// to take its snapshot.
								if(subInfo.getSubDBId() == connInfo.getDBId()){
									
									targetSubInfo = subInfo;
									break;
								}
							}
							
							takeSMRSnapShot(pubID,targetSubInfo.getSubId(),targetSubInfo.getSubName(),targetSubInfo.getSubServerId(),connInfo,null,tables,true);
						}
					}
					catch(Exception ex){
						
						try{
							
							// A failure on any subscriber drops the added tables from the
							// publication on the publisher database. A drop error is only logged,
							// so the original error is the one rethrown.
							this.dropTablesFromPublication(pubID, publication.getPubDBId(),tables,true,RepConstants.REPLICATION_GROUP.SMR,false);
						}
						catch(RepException re){
							
							logger.warning(re.getMessage());
						}
												
						removed = true;
						throw new RepException(ex.getMessage());
					}
				}
			}
			}
		}
		catch(RepException re){
			// Passes a RepException through unchanged, so the generic catch does not wrap it again
			// or set removed.
			throw re;
		}
		catch(Exception ex){
			removed = true;
			throw new RepException(ex.getMessage());
		}
		finally{
			
			if(publication != null){
				
				// On failure remove the added tables from the publication context
				
				if(removed){
					
					// Matching tables are gathered first and removed afterwards, because removing
					// while iterating publishedTables would throw ConcurrentModificationException.
					for(ITable t : publishedTables){
						
						if(tablesList.contains(t.getFullName(false, true))){
							
							dropTables.add(t);
						}
					}
					
					for(ITable table : dropTables){
						
						publishedTables.remove(table);
						publication.removeTableFromHashMap(table.getFullName(false,true));
					}
				}
			
				publication.unlock("replicateSMRAddedPublicationTables");
			}
		}
	}

	private void performClusterNodesAliveCheck(List<DBConnInfo> listDBConnInfo, RepConstants.REPLICATION_GROUP repGroup) throws RepException {
		ArrayList<Connection> connList = new ArrayList<>();
		try {
			DBConnInfo  connInfo     = null;
			Connection conn;
			for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

				connInfo = aListDBConnInfo;

				if (connInfo != null) {

					// Each node is opened with its own database type. Every connection is closed
					// again, whether or not the check passes.
					conn = ConnectionManager.getInstance().getPublisherConnection(connInfo.getDBId(), RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType())).getConnection();
					connList.add(conn);
				}
			}
		} catch (SQLException sqle) {
			throw new RepException("replicate_ddl_node_down", new String[] { repGroup.toString(), sqle.getMessage() });
		} finally {

			for (Connection conn : connList) {
				RREPConnection.closeConnection(conn);
			}
		}
	}

	protected void replicateMMRAddedPublicationTables(long pubID,String[] tables,boolean replicateTableSchema,boolean initialSnapshot)throws RepException{
		
		Publication publication   = null;
		boolean removed = false;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;

		try{
			publication  = this.getPublication(pubID);
			publication.lock("replicateMMRAddedPublicationTables");

			publishedTables = publication.getTablesList();


			List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);

			if(!listDBConnInfo.isEmpty()){

				performClusterNodesAliveCheck(listDBConnInfo, RepConstants.REPLICATION_GROUP.MMR);

				DBConnInfo  connInfo     = null;

				ArrayList<Long> replicatedDBIds = new ArrayList<Long>();
				for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

					connInfo = aListDBConnInfo;

					// Skips the publication database, where the tables were added.
					if (connInfo != null && publication.getPubDBId() != connInfo.getDBId()) {

						try {
							if (replicateTableSchema) {

								this.replicatePubTablesSchema(pubID, RepConstants.REPLICATION_GROUP.MMR, publication.getDatabaseMode(),
										RepConstants.DATABASE_TYPE.getDatabaseType(connInfo.getDbType()), connInfo.getDBId(),
										false, tables, true, null, null);

								replicatedDBIds.add(connInfo.getDBId());
							}

							if (initialSnapshot) {

								takeMMRSnapShot(publication.getPubName(), pubID, connInfo.getDBId(), publication.getPubDBId(), null, tables, true, false, connInfo.getDbType());
							}
						} catch (Exception ex) {
							// mdnDBId is added so the rollback also drops the tables from the
							// publication on that node. For mdnDBId only the publication entry is
							// dropped, with no DROP TABLE.
							replicatedDBIds.add(this.mdnDBId);
							for (Long replicatedDBId : replicatedDBIds) {
								Connection dbConn = null;
								try{

									this.dropTablesFromPublication(pubID, replicatedDBId, tables, true, RepConstants.REPLICATION_GROUP.MMR, false);

									if(replicatedDBId != this.mdnDBId){

										// Physical tables are dropped on each node whose schema
										// was replicated before the failure.
										dbConn = ConnectionManager.getInstance().getPublisherConnection(replicatedDBId, publicationDBType).getConnection();
										for(String pubTable : tables){

											PublisherUtil.executeQuery("DROP TABLE IF EXISTS " + pubTable, dbConn, true);
										}
									}

								}
								catch(RepException re){

									logger.warning(re.getMessage());
								}finally {
									RREPConnection.closeConnection(dbConn);
								}
							}

							removed = true;
							throw new RepException(ex.getMessage());
						}
					}
				}
			}
		} catch (Exception ex) {
			// Every failure here, a RepException included, is rewrapped with its message only and
			// marks the added tables for removal.
			removed = true;
			throw new RepException(ex.getMessage());
		} finally {

			if (publication != null) {

				// On failure remove the added tables from the publication context

				if (removed) {

					for (ITable t : publishedTables) {

						if (tablesList.contains(t.getFullName(false, true))) {

							dropTables.add(t);
						}
					}

					for (ITable table : dropTables) {

						publishedTables.remove(table);
						publication.removeTableFromHashMap(table.getFullName(false, true));
					}
				}

				publication.unlock("replicateMMRAddedPublicationTables");
			}
		}
	}

	@Override
    public void replicateMMRRemovedPublicationTables(long pubID,String[] tables)throws RepException{
		Publication publication   = null;
		List<String> tablesList = Arrays.asList(tables);
		ArrayList<ITable> dropTables = new ArrayList<ITable>();
		ArrayList<ITable> publishedTables = null;

		try{
			publication  = this.getPublication(pubID);
			publication.lock("replicateMMRRemovedPublicationTables");

			publishedTables = publication.getTablesList();

			List<DBConnInfo> listDBConnInfo = PublisherDAO.getPubDBConnInfo(RepConstants.REPLICATION_GROUP.MMR);

			if(!listDBConnInfo.isEmpty()) {

				performClusterNodesAliveCheck(listDBConnInfo, RepConstants.REPLICATION_GROUP.MMR);

				DBConnInfo connInfo = null;

				for (DBConnInfo aListDBConnInfo : listDBConnInfo) {

					connInfo = aListDBConnInfo;

					if (connInfo != null && publication.getPubDBId() != connInfo.getDBId()) {

						try {
							this.dropTablesFromPublication(pubID, connInfo.getDBId(), tables, true, RepConstants.REPLICATION_GROUP.MMR, false);
						} catch (Exception ex) {

							// After a failed drop, the drop is repeated with the fourth argument
							// false, then the first error is rethrown.
							this.dropTablesFromPublication(pubID, connInfo.getDBId(), tables, false, RepConstants.REPLICATION_GROUP.MMR, false);

							throw new RepException(ex.getMessage());

						}
					}

				}

				// Reload is requested only after every node has been processed without error.
				publication.setReloadState(true);
			}
		}catch(Exception ex) {
			throw new RepException(ex.getMessage());
		}finally {
			if(publication != null) {
				// The tables leave the in-memory context whether or not the remote drops
				// succeeded.
				for (ITable t : publishedTables) {

					if (tablesList.contains(t.getFullName(false, true))) {

						dropTables.add(t);
					}
				}

				for (ITable table : dropTables) {

					publishedTables.remove(table);
					publication.removeTableFromHashMap(table.getFullName(false, true));
				}

				publication.unlock("replicateMMRRemovedPublicationTables");
			}
		}
	}

		
	@Override
	public void replicateMMRTableSchema(RepConstants.DATABASE_TYPE targetDBType,long targetDBID, boolean dataOnly) throws RepException {
		
		long pubid = -1;
		int srcDBMode = -1;
		
		try{
			
			String  pubControlSchema = ConnectionManager.getInstance().getCtrlDBType().getPubDBCtrlSchemaQualifier();
			StringBuilder queryBuffer=new StringBuilder();
			
			// Selects the publication and database type of the database flagged is_mdn = '1'. Only
			// the first row is read.
			queryBuffer.append(" select ").append("pub_id")
		               .append(",").append("d.").append("db_type")
		               .append(" from ").append(pubControlSchema).append("xdb_publications")
		               .append(" p,").append(pubControlSchema).append("xdb_pub_database")
		               .append(" d where d.is_mdn=").append("'1' and d.").append("pub_db_id")
		               .append("=p.").append("pub_db_id");

			try (Connection conn = ConnectionManager.getInstance().getControlDBConnection().getConnection();
				 Statement stmt = conn.createStatement();
				 ResultSet rs = stmt.executeQuery(queryBuffer.toString())) {
				// With no matching row, pubid and srcDBMode stay -1 and are passed on as they are.
				if (rs.next()) {
					pubid = rs.getLong(1);
					srcDBMode = rs.getInt(2);
				}
			}

			this.replicatePubTablesSchema(pubid,RepConstants.REPLICATION_GROUP.MMR,
										RepConstants.DATABASE_TYPE.getDatabaseType(srcDBMode),targetDBType,
										  targetDBID,dataOnly, null, false, null,
										null);

		}
		catch(SQLException sqle){

			throw new RepException(sqle);
		}
	}
}
