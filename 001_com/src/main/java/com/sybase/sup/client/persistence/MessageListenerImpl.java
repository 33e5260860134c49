/*
 * Receives JSON messages from the messaging layer, parses their text content when needed, and,
 * while holding the delegate's lock, routes asyncReplayCompleted and tcn messages to
 * handleRBSPushMessage and all others to handleMBSMessage. The MBS path drops messages with a
 * stale registration id and opens a write transaction on the delegate's connection. It then checks
 * the protocol version, login and subscription headers and imports server logs. Next it either
 * maps a method name ending in Result or Failed to a CallbackHandler call or hands the message to
 * the named MBO's own listener. The transaction commits only when that path ends without an
 * exception; otherwise it rolls back and the handler gets the exception.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.LogLevel;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ProtocolException;
import com.sybase.persistence.SynchronizationContext;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.sup.client.mbs.MBOMessageListener;
import com.sybase.sup.client.mbs.MessageListener;
import com.sybase.sup.client.mbs.RegistryUtil;
import com.sybase.sup.client.mbs.SubscriptionManager;

import java.util.List;

public class MessageListenerImpl implements MessageListener {

	/**
	 * Shared by every handler; onMessage locks on it, so messages for one delegate are handled one
	 * at a time.
	 */
	protected DatabaseDelegate DELEGATE = null;

	public MessageListenerImpl(final DatabaseDelegate refDelegate) {
		DELEGATE = refDelegate;
	}

	@Override
	public void onMessage(final JsonMessage msg) {
		final String method = msg.getHeaders().getString("method");

		// Only asyncReplayCompleted and tcn take the push path; every other method is treated as
		// an MBS message.
		final boolean _isAsync = "asyncReplayCompleted".equals(method);
		final boolean _isTcn = "tcn".equals(method);
		final boolean isMbsMessage = !_isAsync && !_isTcn;

		final Object content = msg.getContent();

		// Text content is parsed unless this is an MBS import and streaming import is supported,
		// in which case content stays null. For example, a tcn message with null content is always
		// parsed, while a streaming MBS import is not.
		if (content == null
				&& (!(isMbsMessage)
				|| !(method.equals("import") && DatabaseDelegateHelper
						.isStreamingImportSupport(DELEGATE)))) {
			final String sData = msg.getContentString();
			try {
				msg.setContent(JsonReader.parse(sData));
			} catch (final Exception je) {
				// Unparseable content drops the message without reaching any callback.
				Log.w("MessageListenerImpl", "SupHandler: Invalid JSON content:" + sData);
				return;
			}
		}

		synchronized (DELEGATE) {
			if (isMbsMessage) {
				handleMBSMessage(msg);
			} else {
				handleRBSPushMessage(msg);
			}
		}
	}

	private void handleRBSPushMessage(final JsonMessage msg) {

		final String notification = msg.getHeaders().getNullableString("SUPObjCmd");
		// A reregister notification ends the subscription and skips the remoteId check and
		// synchronization.
		final boolean reregistered = notification != null && notification.equals("reregister");
		if (reregistered) {
			((RbsDatabaseDelegate) DELEGATE).getCallbackHandler().onSubscriptionEnd();
			return;
		}

		final String method = msg.getHeaders().getString("method");
		final String serverRemoteId = msg.getHeaders().getNullableString("remoteId");
		final String clientRemoteId = DELEGATE.getRemoteId();
		// A message for another remoteId is ignored; if either id is null the message is accepted.
		if (serverRemoteId != null && clientRemoteId != null
				&& !serverRemoteId.equals(clientRemoteId)) {
			return;
		}
		DELEGATE.getCallbackHandler();

		final JsonObject _content = (JsonObject) msg.getContent();
		final String userContext = _content.getString("userContext");
		final String synchronizationGroup = _content.getString("synchronizationGroup");

		SynchronizationContext syncContext = new SynchronizationContext();

		syncContext.setUserContext(userContext);
		GenericList<SynchronizationGroup> sgs = new GenericList<SynchronizationGroup>();
		// The group header is comma separated, so "a,b" yields two groups looked up on the
		// delegate.
		final List<String> sGroups = StringUtil.getCommaSeparatedList(synchronizationGroup);
		for (final String sg : sGroups) {
			sgs.add(DELEGATE.getSynchronizationGroup(sg));
		}

		final boolean _isTcn = "tcn".equals(method);
		// tcn uses status 8 and replaces the user context with a fixed text; asyncReplayCompleted
		// keeps the sent context and uses status 7.
		if (_isTcn) {
			syncContext.setStatus(8);
			syncContext.setUserContext("server notification");
		} else {
			syncContext.setStatus(7);
		}
		// The handler's answer decides whether a synchronization follows: 0 stops here, and any
		// other value starts beginSynchronize for the same groups.
		int action = DELEGATE.getCallbackHandler().onSynchronize(sgs, syncContext);
		if (action == 0) {
			return;
		}

		((RbsDatabaseDelegate) DELEGATE).beginSynchronize(sgs, null, false, true);
	}

	private void handleMBSMessage(final JsonMessage msg) {
		// Any delegate other than MbsDatabaseDelegate raises error 21127 before a transaction is
		// opened.
		if (!(DELEGATE instanceof MbsDatabaseDelegate)) {
			throw new PersistenceException(21127,
					"Incompatable database delegate for MBS.");
		}
		MbsDatabaseDelegate MBS_DELEGATE = (MbsDatabaseDelegate) DELEGATE;

		final Object content = msg.getContent();
		JsonObject header = msg.getHeaders();

		String mbo = header.getNullableString("mbo");
		String pkg = header.getNullableString("pkg");
		String method = header.getString("method");
		String id = header.getNullableString("id");
		// The id header is optional; without it requestId is 0.
		long requestId = id == null ? 0 : Long.valueOf(id);
		Object logs = header.get("log");
		String notification = header.getNullableString("SUPObjCmd");

		CallbackHandler cbh = MBS_DELEGATE.getCallbackHandler();
		LocalTransaction tx = null;
		boolean ok = false;
		boolean loginFailed = false;
		boolean reregistered = (notification != null && notification.equals("reregister"));
		boolean bulkloadNotify = (notification != null && notification
				.equals("bulkDownloadProgress"));

		boolean needReplaceDB = false;
		boolean unsubscribeNotified = false;
		boolean subscribed = true;

		ConnectionWrapper conn;

		final int cid = RegistryUtil.getCid();
		final int preCid = RegistryUtil.getPreCid();

		final int messageCid = msg.getHeaders().getInt("cid");
		if (messageCid != cid) {
			Log.d("handleMBSMessage", "messageCid : " + messageCid + "  cid : " + cid
					+ "  preCid : " + preCid);
			// Messages with another cid are dropped unless they are an unsubscribe reply sent
			// under the previous id, such as unsubscribeResult with messageCid equal to preCid.
			if (!method.startsWith("unsubscribe") || messageCid != preCid) {
				Log.d("handleMBSMessage", "ignore message : " + msg.getHeaders().toString());
				return;
			}

			// If the database is already gone, the unsubscribe outcome is reported from the suffix
			// and handling stops; if it still exists, the message falls through to normal
			// handling.
			boolean unsubsribed = !MBS_DELEGATE.databaseExists();

			if (unsubsribed) {
				if (method.endsWith("Result")) {
					cbh.onUnsubscribeSuccess();
				} else if (method.endsWith("Failed")) {
					cbh.onUnsubscribeFailure();
				}
				return;
			}
		}

		if (reregistered) {
			boolean dbExists = MBS_DELEGATE.databaseExists();
			if (!dbExists) {
				// No database left to reregister; ignore this message.
				return;
			}
		}

		// The transaction begins inside the try, so the finally block checks for a null transaction
		// before rolling back.
		conn = MBS_DELEGATE.acquireDBWriteConnection();
		try {

			// Log imports and subscription status updates below use this connection, so they
			// commit or roll back together.
			tx = conn.beginTransaction();

			// checkPVFailed becomes a ProtocolException carrying the first log entry's message,
			// which the catch block reports and which rolls the transaction back.
			if (method.equals("checkPVFailed")) {
				JsonArray log_arr = (JsonArray) logs;
				String _msg = "checkPVFailed";
				if (log_arr != null && log_arr.size() > 0) {
					JsonObject _obj = (JsonObject) log_arr.get(0);
					_msg = (String) _obj.get("message");
				}
				// checkPVFailed Message need notice to callback
				throw new ProtocolException(22709, _msg);
			}

			int _pv = 0;
			if (header.containsKey("pv")) {
				_pv = Integer.valueOf((String) header.get("pv"));
			}

			// Notifications skip this check, and a pv of -1 disables it; otherwise a pv of "2", or
			// a missing pv (0), throws ProtocolException 22700 with the client and server versions
			// as arguments.
			if (_pv != -1 && notification == null && _pv < 3) {
				String _msg = "device's protocol version is incompatible with the server's protocol version. ("
						+ MBS_DELEGATE.getProtocolVersion() + " > " + _pv + ")";
				Object[] args = new Object[2];
				args[0] = MBS_DELEGATE.getProtocolVersion();
				args[1] = _pv;
				throw new ProtocolException(22700, _msg, args);
			}

			if (header.containsKey("loginFailed")) {
				loginFailed = header.getBoolean("loginFailed");
			}

			if (header.containsKey("subscribed")) {
				subscribed = header.getBoolean("subscribed");
			}

			// Starts as an empty array so later code can read log_arr when the header has no log.
			JsonArray log_arr = (JsonArray) JsonReader.parse("[]");

			if (logs != null) {
				log_arr = (JsonArray) logs;
				// With local logging every entry is stored as a log record; otherwise header logs
				// are imported only for subscribeFailed or when the server reports the package as
				// not subscribed.
				if (ContextRepository.getInstance().isLocalLog()) {
					improtLocalLog(log_arr, mbo, (JsonObject) content, requestId);
				} else {
					if (method.equals("subscribeFailed") || !subscribed)
						ImportLogFromMessageHeader(log_arr, mbo, (JsonObject) msg.getContent());
				}
			}

			if (loginFailed) {
				String message = "Login failed";
				int _code = -1;
				// The first log entry, when present, supplies the message and code; otherwise
				// "Login failed" and -1 are used.
				if (log_arr != null && log_arr.size() > 0) {
					JsonObject _obj = (JsonObject) log_arr.get(0);
					message = (String) _obj.get("message");
					_code = _obj.getInt("code");
				}
				MBS_DELEGATE.notifyOnlineLoginFailed(id, _code, message);
				cbh.onLoginFailure();
			}

			if (bulkloadNotify) {
				// DbFileState 2 sets needReplaceDB and reports no progress; other states report
				// progress only to a DefaultCallbackHandler.
				if (header.getInt("DbFileState") == 2)
					needReplaceDB = true;
				else {
					if (cbh instanceof DefaultCallbackHandler)
						((DefaultCallbackHandler) cbh).onBulkDownloadProgress(header.getInt("Current"),
								header.getLong("Total"));
				}
			} else if (!reregistered) {
				// resetAccepted clears all local data inside this transaction before reporting
				// success.
				if (method.equals("resetAccepted")) {
					MBS_DELEGATE.cleanAllData(true);
					cbh.onResetSuccess();

				} else if (method.equals("unsubscribe")) {
					// A server-side unsubscribe is only flagged here; the cleanup shared with
					// reregister runs after this branch.
					unsubscribeNotified = true;

				} else {
					if (mbo == null) {

						// Both suffixes have six characters, so cutting six gives the base name:
						// subscribeResult becomes subscribe and loginFailed becomes login. Names
						// of six characters or fewer get no callback.
						if (method.length() > 6) {
							String methodName = method.substring(0, method.length() - 6);

							if (method.endsWith("Result")) {
								if (methodName.equals("subscribe") || methodName.equals("unsubscribe")
										|| methodName.equals("suspend") || methodName.equals("resume")) {
									// Subscription status is committed on Result and rolled back
									// on Failed through the same connection, so the change belongs
									// to this transaction.
									SubscriptionManager.commitSubscriptionStatus(conn, pkg, methodName);
								} else if (methodName.equals("login")) {
									MBS_DELEGATE.notifyOnlineLoginSuccess(id);
								}
								callbackOnSuccess(requestId, methodName, pkg, content, log_arr);

							} else if (method.endsWith("Failed")) {
								if (methodName.equals("subscribe") || methodName.equals("unsubscribe")
										|| methodName.equals("suspend") || methodName.equals("resume")) {
									SubscriptionManager.rollBackSubscriptionStatus(conn, pkg,
											methodName);
								} else if (methodName.equals("login")) {
									String message = "Login failed";
									int code = -1;
									if (log_arr != null && log_arr.size() > 0) {
										JsonObject obj = (JsonObject) log_arr.get(0);
										message = (String) obj.get("message");
										code = obj.getInt("code");
									}
									MBS_DELEGATE.notifyOnlineLoginFailed(id, code, message);

								}
								callbackOnFailure(requestId, methodName, pkg, content, log_arr);
							}
						}
					} else {
						// A message naming an MBO goes to that MBO's listener instead of the
						// callback mapping.
						dispatchMBOMessage(mbo, msg);
					}

					// Reported through onMessageException but not thrown, so the transaction still
					// commits.
					if (!subscribed && MBS_DELEGATE.isSubscribed()) {
						cbh.onMessageException(new PersistenceException(21128,
								"Package not subscribed on server, but client thinks it was subscribed."));
					}
				}
			}

			// Reregister and server unsubscribe both wipe local data, mark the package
			// unsubscribed and end the subscription.
			if (reregistered || unsubscribeNotified) {

				MBS_DELEGATE.cleanAllData(true);
				SubscriptionManager.updateSubscriptionStatus(conn, pkg, 0, "unsubscribe");
				SubscriptionManager.commitSubscriptionStatus(conn, pkg, "unsubscribe");
				cbh.onSubscriptionEnd();
			}
			ok = true;

		} catch (Exception e) {
			Log.d(MessageListenerImpl.class.getName(), "handleMBSMessage", e);
			// The exception is not rethrown; the handler is told, and the finally block rolls
			// back.
			cbh.onMessageException(e);

		} finally {
			// ok is set only as the last step of the try, so any exception leads to rollback; if
			// beginTransaction itself failed, tx is null and the connection is released instead.
			if (ok) {
				tx.commit();
				cbh.onTransactionCommit();

			} else {
				if (tx != null) {
					tx.rollback();
				} else {
					MBS_DELEGATE.releaseDBConnection();
				}
				cbh.onTransactionRollback();
			}
		}
	}

	/**
	 * ServerPersonalization goes to a personalization delegate created from this delegate; other
	 * names go to the entity delegate's listener, and unknown entities or ones without a listener
	 * are skipped.
	 */
	private void dispatchMBOMessage(final String mboName, final JsonMessage message) {
		if (mboName.equals("ServerPersonalization")) {
			MbsServerPersonalizationDelegate delegate = (MbsServerPersonalizationDelegate) DelegateFactory
					.createServerPersonalizationDelegate(DELEGATE);
			delegate.getMessageListener().onMessage(message);
		} else {
			EntityDelegate entity = DELEGATE.getEntityDelegate(mboName);
			if (entity != null) {
				MBOMessageListener mboListener = entity.getMessageListener();
				if (mboListener != null)
					mboListener.onMessage(message);
			}
		}
	}

	/**
	 * Turns each header log entry into a log record, fills in component, entityKey and requestId,
	 * and creates the record when it is a local entity.
	 */
	private void improtLocalLog(final JsonArray log_arry, final String mbo,
			final JsonObject content, final long requestId) {
		EntityDelegate logDelegate = DELEGATE.getEntityDelegate("LogRecordImpl");

		boolean _hasMBO = mbo != null;

		for (Object _o : log_arry) {
			JsonObject _log = (JsonObject) _o;
			Object _o_level = _log.get("level");
			String _component = _log.getString("component");
			String _entityKey = _log.getNullableString("entityKey");

			// A level sent as a name is replaced by its numeric LogLevel value before conversion.
			if (_o_level instanceof String) {
				_log.remove("level");
				int temp = LogLevel.valueOf((String) _o_level);
				_log.put("level", new NumberValue(String.valueOf(temp)));
			}

			AbstractStructure _clientLog = logDelegate.fromJsonObject(_log);

			AttributeMetaData componentAttrMD = logDelegate.getClassMetaData().getAttribute(
					"component");
			String componentValue = null;
			// A blank component defaults to the message's MBO, or to the delegate's metadata name
			// when there is none.
			if (_component == null || _component.trim().length() == 0) {
				componentValue = _hasMBO ? mbo : DELEGATE.getMetaData().getName();
			} else {
				componentValue = _component;
			}

			componentAttrMD.setValue(_clientLog, componentValue);

			// A missing entityKey on a log about this MBO is taken from the key found in the
			// message content; KeyGeneratorPK keys are stored as JSON text.
			if (_entityKey == null && _component.equals(mbo)) {
				Object key = DELEGATE.getEntityDelegate(mbo).retrieveKeyFromContent(content);
				if (key != null) {
					if (key instanceof KeyGeneratorPK)
						_entityKey = KeyGeneratorPK.toJSON((KeyGeneratorPK) key).toString();
					else
						_entityKey = key.toString();
				}
			}

			AttributeMetaData entityKeyAttrMD = logDelegate.getClassMetaData().getAttribute(
					"entityKey");
			entityKeyAttrMD.setValue(_clientLog, _entityKey);

			AttributeMetaData requestIdAttrMD = logDelegate.getClassMetaData().getAttribute(
					"requestId");
			// Stored as text, so a message without an id header gives "0".
			requestIdAttrMD.setValue(_clientLog, String.valueOf(requestId));

			if (_clientLog instanceof AbstractLocalEntity) {
				((AbstractLocalEntity) _clientLog).create();
			}

		}

	}

	/**
	 * Builds a synchronization context from the result's groups and context fields, then notifies
	 * the delegate and the handler; status 5 counts as failure and any other status as success.
	 */
	private void onSynchronizeResponse(final Object result, final int status,
			final String _errorMessage) {
		JsonObject o = (JsonObject) result;
		String syncGroups = o.getString("groups");
		String context = o.getString("context");
		SynchronizationContext syncContext = new SynchronizationContext();
		syncContext.setUserContext(context);
		GenericList<SynchronizationGroup> sgs = new GenericList<SynchronizationGroup>();
		for (final String sg : StringUtil.getCommaSeparatedList(syncGroups)) {
			sgs.add(DELEGATE.getSynchronizationGroup(sg));
		}
		syncContext.setStatus(status);

		if (_errorMessage != null)
			syncContext.setException(new PersistenceException(21999,
					_errorMessage));

		if (!(DELEGATE instanceof MbsDatabaseDelegate)) {
			throw new PersistenceException(21127,
					"Incompatable database delegate for MBS.");
		}
		MbsDatabaseDelegate mbsDelegate = (MbsDatabaseDelegate) DELEGATE;

		boolean isSuccess = status != 5;
		// The delegate learns the outcome before the handler callbacks run.
		mbsDelegate.notifySynchronizeFinished(isSuccess);
		mbsDelegate.getCallbackHandler().onSynchronize(sgs, syncContext);
		if (isSuccess)
			mbsDelegate.getCallbackHandler().onSynchronizeSuccess(sgs);
		else
			mbsDelegate.getCallbackHandler().onSynchronizeFailure(sgs);

	}

	/**
	 * Maps the base method name to its success callback; unsubscribe first clears all local data,
	 * synchronize goes through onSynchronizeResponse with status 4, and unknown names do nothing.
	 */
	private void callbackOnSuccess(final long requestID, final String methodName,
			final String pkg, final Object result, final JsonArray arr) {

		CallbackHandler cbh = DELEGATE.getCallbackHandler();
		if (methodName.equals("subscribe")) {
			cbh.onSubscribeSuccess();

		} else if (methodName.equals("unsubscribe")) {
			DELEGATE.cleanAllData(true);
			cbh.onUnsubscribeSuccess();

		} else if (methodName.equals("suspend")) {
			cbh.onSuspendSubscriptionSuccess();

		} else if (methodName.equals("resume")) {
			cbh.onResumeSubscriptionSuccess();

		} else if (methodName.equals("recover")) {
			cbh.onRecoverSuccess();

		} else if (methodName.equals("import")) {
			cbh.onImportSuccess();

		} else if (methodName.equals("login")) {
			cbh.onLoginSuccess();

		} else if (methodName.equals("synchronize")) {
			onSynchronizeResponse(result, 4, null);

		}
	}

	/**
	 * Names without a branch here, such as login and import, produce no failure callback; login
	 * failures are reported by the caller through notifyOnlineLoginFailed.
	 */
	private void callbackOnFailure(final long requestID, final String methodName,
			final String pkg, final Object result, final JsonArray arr) {
		CallbackHandler cbh = DELEGATE.getCallbackHandler();
		if (methodName.equals("subscribe")) {
			cbh.onSubscribeFailure();

		} else if (methodName.equals("unsubscribe")) {
			cbh.onUnsubscribeFailure();

		} else if (methodName.equals("suspend")) {
			cbh.onSuspendSubscriptionFailure();

		} else if (methodName.equals("resume")) {
			cbh.onResumeSubscriptionFailure();

		} else if (methodName.equals("recover")) {
			cbh.onRecoverFailure();

		} else if (methodName.equals("synchronize")) {
			String _errorMessage = null;
			// The first log entry's message becomes the synchronization exception text.
			if (arr.size() > 0) {
				_errorMessage = ((JsonObject) arr.get(0)).getString("message");
			}
			onSynchronizeResponse(result, 5, _errorMessage);

		}
	}

	/**
	 * Fills in missing entity keys on logs about the given MBO from the message content, writing
	 * them back into the entries, then passes the whole array to the log record delegate's
	 * importHandler. Entries that already have a key stay as they are, and without an MBO the
	 * array is imported unchanged.
	 */
	private void ImportLogFromMessageHeader(final JsonArray log_arr, final String mbo,
			final JsonObject content) {
		String entityKey = "";
		if (mbo != null) {
			for (Object o : log_arr) {
				JsonObject log = (JsonObject) o;
				String component = log.getString("component");
				entityKey = log.getNullableString("entityKey");
				if (entityKey != null && entityKey.length() != 0)
					continue;
				if (component.equals(mbo)) {
					// parse from content
					Object key = DELEGATE.getEntityDelegate(mbo).retrieveKeyFromContent(content);
					if (key != null) {
						if (key instanceof KeyGeneratorPK)
							entityKey = KeyGeneratorPK.toJSON((KeyGeneratorPK) key).toString();
						else
							entityKey = key.toString();
						log.setString("entityKey", entityKey);
					}

				}
			}
		}
		DELEGATE.getEntityDelegate("LogRecordImpl").importHandler(log_arr);
	}

}
