/*
 * Keeps one row per package in a local UltraLite table recording its subscription status, an
 * operation awaiting confirmation, and the status to fall back to. updateSubscriptionStatus marks
 * a change as pending and saves the prior status in old_status; a later commitSubscriptionStatus
 * or rollBackSubscriptionStatus for the same package and operation clears the pending flag, and
 * the rollback also restores the saved status. The query methods lock the connection wrapper
 * around their read-then-write and wrap a ULjException in PersistenceException code 21105. Those
 * that write also commit, and they roll back when that exception occurs. Status codes move as ints
 * and are stored as single letters.
 */
package com.sybase.sup.client.mbs;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.DatabaseBase;
import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.StringList;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;

public class SubscriptionManager {

	/**
	 * These names are concatenated directly into the SQL below, but several queries also spell
	 * pkg, operation and status literally, so renaming a column needs both kinds of edit.
	 */
	private static String SUBSCRIPTION_TABLE_NAME = "mbs_subscription";

	private static String PKG_COL = "pkg";
	private static String OPERATION_COL = "operation";
	private static String STATUS_COL = "status";
	private static String OLD_STATUS_COL = "old_status";
	private static String PENDING_COL = "pending";

	public static void createSubscriptionTable(ConnectionWrapper conn)
	{
		StringList _sqls = new StringList();
		// pkg is the primary key, so each package has at most one row; status and old_status hold
		// one letter from StatusToChar, and pending holds 'P' or 'N'.
		_sqls.add("create table  \""+SUBSCRIPTION_TABLE_NAME+"\" ( \""+PKG_COL+"\" varchar(300) " 
				            + ", \""+OPERATION_COL+"\" varchar(20)"
				            + ", \""+STATUS_COL+"\" varchar(1)"
				            + ", \""+OLD_STATUS_COL+"\" varchar(1)"
				            + ", \""+PENDING_COL+"\" varchar(1) "
				            +",primary key(\""+PKG_COL+"\"))");
		DatabaseBase.executeBatchSQLs(conn, _sqls);  			
	}
	

	/**
	 * Returns true only when the row's operation is exactly "unsubscribe"; the pending flag is not
	 * checked, and a missing row or any other operation gives false. It never writes, so it
	 * neither commits nor rolls back.
	 */
	public static boolean isUnsubscribedPending(ConnectionWrapper conn,
			String sPkg)
	{
		try	{
			synchronized (conn) {
				PreparedStatement selPs = null;
				ResultSet rs = null;

				String operation = null;
				try	{
					selPs = StatementUtil.prepareStatement(conn, 
							"SELECT operation "
							+ " FROM "+SUBSCRIPTION_TABLE_NAME
							+ " WHERE pkg = ?");
					StatementUtil.setString(conn, selPs, PKG_COL, 1, sPkg);
					rs = selPs.executeQuery();		

					if (ResultUtil.next(conn.getConnectionProfile(), rs)) {
						operation = ResultUtil.getString(conn.getConnectionProfile(), rs, OPERATION_COL, 1);
					}
				}
				finally {
					if (rs != null)
						ResultUtil.close(conn.getConnectionProfile(), rs, 1);
					if (selPs != null)
						StatementUtil.close(conn.getConnectionProfile(), selPs);
				}				

				if("unsubscribe".equals(operation))
				{					
					return true;					
				}
			}
			
			return false;
		}
			catch (ULjException ex) {
				Object[] args = new Object[1];
				args[0] = "selectSubscriptionStatus";
				throw new PersistenceException(21105,
						"SubscriptionManager.selectSubscriptionStatus failed", args, ex);
			}
	}

	/**
	 * Returns the package's int status code, or 0 when no row exists; in that case it also inserts
	 * and commits a default row with an empty operation and every flag 'N'.
	 */
	public static int selectSubscriptionStatus(ConnectionWrapper conn, String sPkg)
	{		
		int cStatus = 0;
		try	{
			synchronized (conn) {
				PreparedStatement selPs = null;
				PreparedStatement updPs = null;
				ResultSet rs = null;

				try	{
					selPs = StatementUtil.prepareStatement(conn, 
							"SELECT "+STATUS_COL+", "+PENDING_COL 
							+ " FROM "+SUBSCRIPTION_TABLE_NAME
							+ " WHERE pkg = ?");
					StatementUtil.setString(conn, selPs, PKG_COL, 1, sPkg);
					rs = selPs.executeQuery();		

					if (ResultUtil.next(conn.getConnectionProfile(), rs)) {
						char status = ResultUtil.getChar(conn.getConnectionProfile(), rs, STATUS_COL, 1);
						char pending = ResultUtil.getChar(conn.getConnectionProfile(), rs, PENDING_COL, 2);
						// For example, a row with status 'S' and pending 'P' maps to 2 and is then
						// reported as 1, the SUBSCRIBE_PENDING value in SubscriptionStatus.
						cStatus = CharToStatus(status);
						// a successful subscription with a pending change is reported as pending
						if(cStatus == 2 &&
								pending == 'P')
						{
							cStatus = 1;
						}
					}
					else
					{
						
						updPs = StatementUtil.prepareStatement(conn, 
								"INSERT INTO "+SUBSCRIPTION_TABLE_NAME+
								" (pkg, operation, status, old_status, pending) values (?, '', 'N', 'N', 'N')");
						StatementUtil.setString(conn, updPs, PKG_COL, 1, sPkg);
						updPs.execute();
						ConnectionUtil.autoCommit(conn);
					}					
				}
				finally {
					if (rs != null)
						ResultUtil.close(conn.getConnectionProfile(), rs, 1);
                    if (selPs != null)
                    	StatementUtil.close(conn.getConnectionProfile(), selPs);
                    if (updPs != null)
                    	StatementUtil.close(conn.getConnectionProfile(), updPs);
				}				
			}

			return cStatus;
		}
		catch (ULjException ex) {
			ConnectionUtil.autoRollback(conn);
			Object[] args = new Object[1];
			args[0] = "selectSubscriptionStatus";
			throw new PersistenceException(21105,
					"SubscriptionManager.selectSubscriptionStatus failed", args, ex);
		}
	}

	/**
	 * Stores cStatus and sOperation, sets pending to 'P' and fills old_status with the status to
	 * restore on rollback; a missing row is inserted with old_status 'N'. Example: a row with
	 * status 'S' and pending 'N', called with 10 and "unsubscribe", becomes status 'P' with
	 * old_status 'S'; a second call before commit keeps old_status 'S', because pending is already
	 * 'P'.
	 */
	public static void updateSubscriptionStatus(ConnectionWrapper conn, 
			String sPkg, int cStatus, String sOperation)
	{		
		// Only 0, 2, 3 and 10 pass this check, and a rejected value fails before any database
		// access.
		if(cStatus != 2 &&
				cStatus != 0 &&
				cStatus != 10 &&
				cStatus != 3) {
			throw new IllegalArgumentException("SubscriptionManager.updateSubscriptionStatus status is invalid.");
		}

		int cOldStatus = 0;
		try	{

			synchronized (conn) {
				PreparedStatement selPs = null;
                PreparedStatement updPs = null;
				ResultSet rs = null;
				try	{
					selPs = StatementUtil.prepareStatement(conn, "SELECT "
                                                                      + STATUS_COL + ", "+OLD_STATUS_COL + ", "+ PENDING_COL
                            + " FROM " + SUBSCRIPTION_TABLE_NAME + " WHERE pkg = ?");
					StatementUtil.setString(conn, selPs, PKG_COL, 1, sPkg);
					rs = selPs.executeQuery();	
					
					String sUpdSql = "";
					if(ResultUtil.next(conn.getConnectionProfile(), rs))
					{
						char cPending = rs.getString(3).toCharArray()[0];
						// keep the status from before the pending change
						if(cPending == 'P')
						{
							cOldStatus = CharToStatus(ResultUtil.getChar(conn.getConnectionProfile(), rs, OLD_STATUS_COL, 2));
						}
						else
						{
							cOldStatus = CharToStatus(ResultUtil.getChar(conn.getConnectionProfile(), rs, STATUS_COL, 1));
						}

						sUpdSql = "UPDATE "+SUBSCRIPTION_TABLE_NAME+" set status = ?, old_status = ?, operation = ?, pending = 'P' WHERE pkg = ?";
					}
					else
					{
						sUpdSql = "INSERT INTO "+SUBSCRIPTION_TABLE_NAME+" (status, old_status, operation, pending, pkg) values (?, ?, ?, 'P', ?)";
					}

					// The INSERT lists its columns in the same order as the UPDATE's placeholders,
					// so these four bindings serve either statement.
					updPs = StatementUtil.prepareStatement(conn, sUpdSql);
					StatementUtil.setChar(conn, updPs, STATUS_COL, 1, StatusToChar(cStatus));
					StatementUtil.setChar(conn, updPs, OLD_STATUS_COL, 2, StatusToChar(cOldStatus));
					StatementUtil.setString(conn, updPs, OPERATION_COL, 3, sOperation);
					StatementUtil.setString(conn, updPs, PKG_COL, 4, sPkg);                                                                           
                    updPs.execute();
                    ConnectionUtil.autoCommit(conn);
				}
				finally {
					if (rs != null)
						ResultUtil.close(conn.getConnectionProfile(), rs, 1);
                    if (selPs != null)
                    	StatementUtil.close(conn.getConnectionProfile(), selPs);
                    if (updPs != null)
                    	StatementUtil.close(conn.getConnectionProfile(), updPs);
				}
			}
		}
		catch (ULjException ex) {
			ConnectionUtil.autoRollback(conn);
			Object[] args = new Object[1];
			args[0] = "updateSubscriptionStatus";
			throw new PersistenceException(21105,
					"SubscriptionManager.updateSubscriptionStatus failed.", args, ex);
		}
	}

	/**
	 * Succeeds only if the row is pending and its operation equals sOperation. It then resets
	 * old_status, operation and pending to 'N' and leaves status as updateSubscriptionStatus set
	 * it. Otherwise it returns false and writes nothing, as happens after an earlier commit.
	 */
	public static boolean commitSubscriptionStatus(ConnectionWrapper conn, 
			String sPkg, String sOperation)
	{		
		boolean bCommit = false;
		try	{
			synchronized (conn) {
				PreparedStatement selPs = null;
				PreparedStatement updPs = null;
				ResultSet rs = null;

				try	{
					// No columns are read; the query only tests whether a matching pending row
					// exists.
					selPs = StatementUtil.prepareStatement(conn, 
							                                          "SELECT * FROM "+SUBSCRIPTION_TABLE_NAME+
							                                          " WHERE pkg = ? AND operation = ? AND pending = 'P'");
					StatementUtil.setString(conn, selPs, PKG_COL, 1, sPkg);
					StatementUtil.setString(conn, selPs, OPERATION_COL, 2, sOperation);
					rs = selPs.executeQuery();				

					if(ResultUtil.next(conn.getConnectionProfile(), rs))
					{
						bCommit = true;
						
						updPs = StatementUtil.prepareStatement(conn, 
								"UPDATE "+SUBSCRIPTION_TABLE_NAME+" set old_status = 'N', operation = 'N', pending = 'N' WHERE pkg = ?");                                                                           
						StatementUtil.setString(conn, updPs, PKG_COL, 1, sPkg);                                                                           
						updPs.execute();
						ConnectionUtil.autoCommit(conn);
					}
				}
				finally {
					if (rs != null)
						ResultUtil.close(conn.getConnectionProfile(), rs, 1);
					if (selPs != null)
						StatementUtil.close(conn.getConnectionProfile(), selPs);
					if (updPs != null)
						StatementUtil.close(conn.getConnectionProfile(), updPs);
				}	
			}

			return bCommit;
		}
		catch (ULjException ex) {
			ConnectionUtil.autoRollback(conn);
			Object[] args = new Object[1];
			args[0] = "commitSubscriptionStatus";
			throw new PersistenceException(21105,
					"SubscriptionManager.commitSubscriptionStatus failed.", args, ex);
		}		
	}

	/**
	 * Copies old_status back into status and resets the other fields to 'N' when a pending row
	 * matches sPkg and sOperation; otherwise it returns false and writes nothing. Example:
	 * old_status 'S' with operation "unsubscribe" restores status 'S', while the same row with
	 * "subscribe" gets 'F' (3).
	 */
	public static boolean rollBackSubscriptionStatus(ConnectionWrapper conn, 
			String sPkg, String sOperation)
	{		
		boolean bRollback = false;
		try	{
			synchronized (conn) {
				PreparedStatement selPs = null;
				PreparedStatement updPs = null;
				ResultSet rs = null;
				int cOldStatus = 0;

				try	{
					selPs = StatementUtil.prepareStatement(conn, 
							"SELECT "+OLD_STATUS_COL+" "
							+"FROM "+SUBSCRIPTION_TABLE_NAME
							+" WHERE pkg = ? AND operation = ? AND pending = 'P'");
					StatementUtil.setString(conn, selPs, PKG_COL, 1, sPkg);
					StatementUtil.setString(conn, selPs, OPERATION_COL, 2, sOperation);
					rs = selPs.executeQuery();				

					if(ResultUtil.next(conn.getConnectionProfile(), rs))
					{
						bRollback = true;

						// a rolled back subscribe from a successful state is recorded as a failure
						cOldStatus = CharToStatus(ResultUtil.getChar(conn.getConnectionProfile(), rs, OLD_STATUS_COL, 1));
						if(cOldStatus == 2 &&
								"subscribe".equalsIgnoreCase(sOperation))
						{
							cOldStatus = 3;
						}

						updPs = StatementUtil.prepareStatement(conn, 
								"UPDATE "+SUBSCRIPTION_TABLE_NAME+" set status = ?, old_status = 'N', operation = 'N', pending = 'N' WHERE pkg = ?");
						StatementUtil.setChar(conn, updPs, STATUS_COL, 1, StatusToChar(cOldStatus));
						StatementUtil.setString(conn, updPs, PKG_COL, 2, sPkg);                                                                           
						updPs.execute();
						ConnectionUtil.autoCommit(conn);
					}
				}
				finally {
					if (rs != null)
						ResultUtil.close(conn.getConnectionProfile(), rs, 1);
					if (selPs != null)
						StatementUtil.close(conn.getConnectionProfile(), selPs);
					if (updPs != null)
						StatementUtil.close(conn.getConnectionProfile(), updPs);
				}
			}

			return bRollback;
		}
		catch (ULjException ex) {
			ConnectionUtil.autoRollback(conn);
			Object[] args = new Object[1];
			args[0] = "rollBackSubscriptionStatus";
			throw new PersistenceException(21105,
					"SubscriptionManager.rollBackSubscriptionStatus failed.", args, ex);
		}
	}

	/**
	 * Letters map to codes as N 0, P 10, S 2, F 3 and B 4. Any other letter throws
	 * IllegalArgumentException, which is not a ULjException, so it passes the callers' handlers
	 * without a rollback.
	 */
	private static int CharToStatus(char ch)
	{
		switch(ch)
		{
		case 'N':
			return 0;
		case 'P':
			return 10;
		case 'S':
			return 2;
		case 'F':
			return 3;
		case 'B':
			return 4;
		default:
			throw new IllegalArgumentException("no such status: \'"+ch+'\'');
		}
	}
	/**
	 * Inverse of CharToStatus over the same five codes; 1 has no letter, so the pending value
	 * reported by selectSubscriptionStatus cannot be stored.
	 */
	private static char StatusToChar(int status)
	{
		switch(status)
		{
		case 0:
			return 'N';
		case 10:
			return 'P';
		case 2:
			return 'S';
		case 3:
			return 'F';	
		case 4:
			return 'B';
		default:
			throw new IllegalArgumentException("no this status: \'"+status+ '\'');
		}
	}

}
