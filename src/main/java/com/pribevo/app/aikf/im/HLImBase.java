/*
 * Keeps an Android XMPP chat client's conversations and messages in a local SQLite database
 * through ORMLite, mirrors them in memory, and sends and receives chat messages and presence over
 * a Smack TCP connection. init must run first, because it creates the DAOs and the per-type
 * conversation lists that loadData, addConversation and the removal methods use. connect builds
 * the connection and registers InternalConnectionListener, which logs in once connected and
 * restores the saved presence once authenticated. It also registers InternalChatManagerListener,
 * which attaches a message listener to each new chat so incoming messages go through
 * packageMessage, are stored when their content asks for it, and reach the
 * OnReceiveMessageListener. Presence is shared through mStatus and the "userStatus" preference,
 * and connection events fan out to the registered ConnectionListener objects.
 */
package com.pribevo.app.aikf.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.im.HLMessage.Direction;
import com.pribevo.app.aikf.util.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.AlreadyLoggedInException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public abstract class HLImBase {
	/**
	 * Read from the JVM system property "aikf.xmpp.host", with a fixed default when the property
	 * is unset.
	 */
	public static final String XMPP_HOST = System.getProperty("aikf.xmpp.host", "203.0.113.10");

	public static final int XMPP_PORT = 5222;

	/**
	 * 连接超时时间(4s)
	 */
	public static final int CONNECTION_TIMEOUT = 4000;

	/**
	 * setPresence maps each value to an XMPP presence except changing, which sends nothing; the
	 * connection callbacks set changing only while a reconnect is pending.
	 */
	public enum Status {
		/** 正在登录 */
		changing,
		/** 在线 */
		online,
		/** 我有空 */
		chat,
		/** 忙 */
		busy,
		/** 离开 */
		away,
		/** 离线 */
		offline;
	}

	public interface OnPresenceChangeListener {
		void onChanging(Status status);

		void onSuccess(Status status);

		void onError(HLImException e);
	}

	/**
	 * 会话管理
	 */
	protected Map<String, HLConversation> mConversationMap = Collections.synchronizedMap(new HashMap<String, HLConversation>());
	/**
	 * Keys are conversation types. init creates CopyOnWriteArrayList entries for types 0 to 4, so
	 * those lists can be iterated while other threads add to them. loadData creates a plain
	 * ArrayList for any other type it meets.
	 */
	protected Map<Integer, List<HLConversation>> mConversationListMap = new HashMap<Integer, List<HLConversation>>();

	/**
	 * Written by setPresence and by the connection callbacks (offline on close or failure,
	 * changing while reconnecting), and read by getPresence.
	 */
	private Status mStatus = Status.offline;

	protected XMPPTCPConnection mConnection;
	protected ChatManager mChatManager;
	protected InternalChatManagerListener mChatManagerListener;
	protected OnReceiveMessageListener mOnReceiveMessageListener;
	private Context mContext;
	protected Dao<HLConversation, String> mConversationDao;
	protected Dao<HLMessage, String> mMessageDao;

	public interface ConnectionListener {
		/** 连接成功 */
		void connected(XMPPConnection connection);

		/** 认证成功 */
		void authenticated(XMPPConnection connection, boolean resumed);

		/** 连接断开 */
		void connectionClosed();

		/** 连接中断 */
		void connectionClosedOnError(Exception e);

		/** 登录过程中出现异常 */
		void authenticateOnError(HLImException e);

		/** 重新连接 */
		void reconnectingIn(int seconds);

		/** 重新连接成功 */
		void reconnectionSuccessful();

		/** 重新连接失败 */
		void reconnectionFailed(Exception e);
	}

	/**
	 * Converts an incoming Smack message into an HLMessage; returning null makes the receive path
	 * drop the message without storing it or notifying anyone.
	 */
	protected abstract HLMessage packageMessage(Message message);

	/**
	 * 根据 message的id更新该message在数据库中的值
	 * 
	 * @param hlMessage
	 */
	public void updateMessage(HLMessage hlMessage) {
		try {
			// ORMLite update matches the row by the message's id; a failure is only logged and the
			// caller is not told.
			mMessageDao.update(hlMessage);
		} catch (SQLException e) {
			LogUtil.e(this, "更新message失败", e);
		}
	}

	/**
	 * 将该会话的所有消息标为已读
	 * 
	 * @param hlConversation
	 */
	public void markAllMessagesRead(HLConversation hlConversation) {
		// The in-memory flags are cleared first and the database is then changed with a single SQL
		// UPDATE rather than one update per message.
		List<HLMessage> list = hlConversation.getAllMessages();
		if (list == null || list.size() == 0) {
			return;
		}
		for (HLMessage hlMessage : list) {
			hlMessage.setUnread(false);
		}
		UpdateBuilder<HLMessage, String> ub = mMessageDao.updateBuilder();
		try {
			// The database filter matches only rows whose "from" equals the target id, so stored
			// messages addressed to the target keep their flag in the database, even though the
			// loop above cleared every in-memory message.
			ub.updateColumnValue("isUnread", false).where()
					.eq("from", hlConversation.getTargetId());
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据 conversation的id更新该 conversation在数据库中的值
	 * 
	 * @param hlConversation
	 */
	public void updateConversation(HLConversation hlConversation) {
		try {
			mConversationDao.update(hlConversation);
		} catch (SQLException e) {
			LogUtil.e(this, "更新conversation失败", e);
		}
	}

	/**
	 * 从数据库读取之前的数据
	 * 
	 * @param callback
	 */
	public void loadData(final HLCallback<Object> callback) {
		// The clearing runs on the caller's thread before the worker starts, so readers see empty
		// lists at once, and the lists fill again asynchronously.
		for (List<HLConversation> hlConversations : mConversationListMap
				.values()) {
			hlConversations.clear();
		}
		mConversationMap.clear();
		new Thread() {
			@Override
			public void run() {
				try {
					// This runs on a background thread, and the callback is invoked from that same
					// thread, not the main thread.
					List<HLConversation> list = mConversationDao.queryForAll();
					for (HLConversation hlConversation : list) {
						int type = hlConversation.getType();
						if (!mConversationListMap.containsKey(type)) {
							mConversationListMap.put(type,
									new ArrayList<HLConversation>());
						} else {
							mConversationListMap.get(type).add(hlConversation);
						}
						// The conversation must be in mConversationMap before loadAllMessage runs,
						// because that method looks the conversation up there by target id.
						mConversationMap.put(hlConversation.getTargetId(),
								hlConversation);
						loadAllMessage(hlConversation);
					}
					// Success is reported only after every conversation and its messages are
					// loaded; any SQLException stops the loop and reports error _10019.
					callback.onSuccess(null);
				} catch (SQLException e) {
					callback.onError(HLErrorCode._10019, "初始化失败");
					LogUtil.e(HLImBase.this, "初始化会话数据失败", e);
				}
			}
		}.start();
	}

	/**
	 * 使用前必须调用 此方法对数据库进行初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// The application context is kept, so the database helper and the preferences do not hold
		// on to an Activity.
		mContext = context.getApplicationContext();
		// The database is named "aikf" at version 1. onCreate creates both tables only when the
		// file is first made, and the empty onUpgrade means a version bump leaves the existing
		// tables unchanged.
		OrmLiteSqliteOpenHelper aikfSql = new OrmLiteSqliteOpenHelper(mContext,
				"aikf", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database,
					ConnectionSource connectionSource) {
				try {
					TableUtils.createTableIfNotExists(connectionSource,
							HLConversation.class);
					TableUtils.createTableIfNotExists(connectionSource,
							HLMessage.class);
				} catch (SQLException e) {
					LogUtil.e(HLImBase.this, "建立会话数据库失败", e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database,
					ConnectionSource connectionSource, int oldVersion,
					int newVersion) {
			}
		};
		try {
			// If getting either DAO fails, the error is only printed and that DAO stays null for
			// every later database call.
			mConversationDao = aikfSql.getDao(HLConversation.class);
			mMessageDao = aikfSql.getDao(HLMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Types 0 to 4 get thread-safe lists; addConversation and removeConversations look up the
		// list for a type without checking that it exists.
		for (int i = 0; i < 5; i++) {
			mConversationListMap.put(i, new CopyOnWriteArrayList<HLConversation>());
		}
	}

	/**
	 * 断开连接
	 */
	public void disConnect() {
		// Acts only when currently connected and leaves the chat listener registered; disconnect
		// below also removes that listener.
		if (mConnection != null && mConnection.isConnected()) {
			mConnection.disconnect();
		}
	}

	/**
	 * 启动断线重连机制
	 */
	public void enableAutoReconnect() {
		// Hands automatic reconnection to the ReconnectionManager instance obtained with the
		// application context.
		ReconnectionManager.getInstance(mContext).startReconnect();
	}

	/**
	 * True only while the blocking mConnection.connect() call is running, and reset on both
	 * success and failure.
	 */
	private boolean mIsConnecting = false;
	/**
	 * A plain HashSet, so adding the same listener twice has no effect; it is iterated from
	 * Smack's callback threads.
	 */
	private HashSet<ConnectionListener> mConnectionListeners = new HashSet<ConnectionListener>();

	private void connect(String username, String passwd) throws HLImException {
		// An existing live connection is reused, with no new connection built and no new
		// credentials applied.
		if (isConnected())
			return;
		// 去掉用户名中的特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',//[//]<>/?~\u00a3\u00a1@#\u00a3\u00a4%\u00a1\u00ad\u00a1\u00ad&*\u00a3\u00a8\u00a3\u00a9\u00a1\u00aa\u00a1\u00aa+|{}\u00a1\u00be\u00a1\u00bf\u00a1\u00ae\u00a3\u00bb\u00a3\u00ba\u00a1\u00b1\u00a1\u00b0\u00a1\u00af\u00a1\u00a3\u00a3\u00ac\u00a1\u00a2\u00a3\u00bf]";
		// Removes every character in the class and then trims; for example "  bob!  " becomes "
		// bob  " and then "bob".
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(username);
		username = m.replaceAll("").trim();

		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration
				.builder();
		builder.setHost(XMPP_HOST);
		builder.setPort(HLImBase.XMPP_PORT);
		builder.setUsernameAndPassword(username, passwd);
		// TLS is mandatory. The automatic login presence is turned off, because the authenticated
		// callback sends the saved status instead.
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		builder.setServiceName("robot.example");
		builder.setSendPresence(false);
		// The resource is the site id from GlobalParams.loginResult, so that login result must be
		// set before connecting.
		builder.setResource(GlobalParams.loginResult.getSiteId());
		builder.setConnectTimeout(CONNECTION_TIMEOUT);
		builder.setDebuggerEnabled(false);
		mConnection = new XMPPTCPConnection(builder.build());
		// Stream management with resumption is enabled, so authenticated can report resumed=true
		// when a session is restored instead of newly opened.
		mConnection.setUseStreamManagement(true);
		mConnection.setUseStreamManagementResumption(true);
		// The listener is added before connect(), because its connected callback is what performs
		// login.
		mConnection.addConnectionListener(new InternalConnectionListener());
		try {
			mIsConnecting = true;
			mConnection.connect();
			mIsConnecting = false;
		} catch (SmackException | IOException | XMPPException e) {
			mIsConnecting = false;
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.connectionClosedOnError(new HLImException(e));
			}
			throw new HLImException(e);
		}
		// The chat manager is created only after a successful connect; until then sendMessage
		// throws NotConnectedException.
		mChatManager = ChatManager.getInstanceFor(mConnection);
		mChatManagerListener = new InternalChatManagerListener();
		mChatManager.addChatListener(mChatManagerListener);

	}

	public void connect(final String username, final String passwd,
			final HLCallback<Object> callback) {
		// Runs the blocking connect on a new thread and reports the result to the callback from
		// that thread.
		new Thread() {
			@Override
			public void run() {
				try {
					connect(username, passwd);
					callback.onSuccess(null);
				} catch (HLImException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	public void addConnectionListener(ConnectionListener connectionListener) {
		mConnectionListeners.add(connectionListener);
	}

	public void removeConnectionListener(ConnectionListener connectionListener) {
		mConnectionListeners.remove(connectionListener);
	}

	public Status getPresence() {
		return mStatus;
	}

	public void setPresence(Status status) throws HLImException {
		// Only a missing connection is checked here; on an existing but closed connection,
		// sendStanza throws NotConnectedException, which is wrapped below.
		if (mConnection == null) {
			throw new HLImException(new NotConnectedException());
		}
		Presence presence = null;
		try {
			// Mapping: online is available with the default mode, chat is available/chat, busy is
			// available/dnd, away is available/away, and offline is unavailable. changing falls to
			// default and sends nothing, but is still stored below.
			switch (status) {
			case online:
				presence = new Presence(Presence.Type.available);
				mConnection.sendStanza(presence);
				break;
			case chat:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.chat);
				mConnection.sendStanza(presence);
				break;
			case busy:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.dnd);
				mConnection.sendStanza(presence);
				break;
			case away:
				presence = new Presence(Presence.Type.available);
				presence.setMode(Presence.Mode.away);
				mConnection.sendStanza(presence);
				break;
			case offline:
				presence = new Presence(Presence.Type.unavailable);
				mConnection.sendStanza(presence);
				break;
			default:
				break;
			}
			// Saved in the "setting" preferences so that authenticated can resend the same status
			// after a reconnect or a new login.
			mStatus = status;
			SharedPreferences settingPreferences = mContext
					.getSharedPreferences("setting", 0);
			settingPreferences.edit().putString("userStatus", status.name())
					.apply();
			LogUtil.i(this, "当前保存的状态=" + status.name());
		} catch (NotConnectedException e) {
			throw new HLImException(e);
		}
	}

	public void setPresence(final Status status,
			final HLCallback<Object> callback) {
		// An asynchronous wrapper; success and failure both reach the callback on the new thread.
		new Thread() {
			@Override
			public void run() {
				try {
					setPresence(status);
					callback.onSuccess(null);
				} catch (HLImException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 如果已连接到 XMPP服务器，返回 true，否则返回 false。
	 * 
	 * @return
	 */
	public boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}

	/**
	 * 如果连接正在过程中，返回 true，否则返回 false。
	 * 
	 * @return
	 */
	public boolean isConnecting() {
		return mIsConnecting;
	}

	/**
	 * Removes the chat listener, but keeps mChatManager; a later connect creates a new ChatManager
	 * for the new connection and a new listener.
	 */
	public void disconnect() {
		if (mConnection != null) {
			mConnection.disconnect();
			if (mChatManager != null) {
				mChatManager.removeChatListener(mChatManagerListener);
			}
		}
	}

	/**
	 * 根据对方的id获取会话
	 * 
	 * @param to
	 *            对方的id
	 * @return 会话
	 */
	public HLConversation getConversation(String to) {
		return mConversationMap.get(to);
	}

	/**
	 * Bridges Smack connection events to the registered ConnectionListener objects and keeps
	 * mStatus in step with them.
	 */
	private class InternalConnectionListener implements org.jivesoftware.smack.ConnectionListener {
		@Override
		public void connected(XMPPConnection connection) {
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.connected(connection);
			}
			try {
				// The private connect only opens the socket, so login happens here; the check
				// skips login when the session is already authenticated.
				if (mConnection.isAuthenticated() == false) {
					mConnection.login();
				}
			} catch (XMPPException | SmackException | IOException e) {
				for (ConnectionListener connectionListener : mConnectionListeners) {
					connectionListener.authenticateOnError(new HLImException(e));
				}
			}
		}

		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {
			SharedPreferences settingPreferences = mContext
					.getSharedPreferences("setting", 0);
			String statusString = settingPreferences.getString("userStatus",
					Status.online.name());
			// Falls back to online when nothing is saved. Saved values come from status.name(), so
			// valueOf finds a matching constant.
			Status status = Enum.valueOf(Status.class, statusString);
			// A failure to send presence is only printed, and the listeners are still told about
			// the authentication.
			try {
				setPresence(status);
			} catch (HLImException e) {
				e.printStackTrace();
			}
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.authenticated(connection, resumed);
			}
		}

		@Override
		public void connectionClosed() {
			mStatus = Status.offline;
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.connectionClosed();
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			mStatus = Status.offline;
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.connectionClosedOnError(e);
			}
		}

		@Override
		public void reconnectionSuccessful() {
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.reconnectionSuccessful();
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
			mStatus = Status.changing;
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.reconnectingIn(seconds);
			}
		}

		@Override
		public void reconnectionFailed(Exception e) {
			// AlreadyLoggedInException is ignored completely: mStatus stays the same and no
			// listener is called.
			if (e instanceof AlreadyLoggedInException) {
				return;
			}
			mStatus = Status.offline;
			for (ConnectionListener connectionListener : mConnectionListeners) {
				connectionListener.reconnectionFailed(e);
			}
		}
	}

	public void addConversation(HLConversation conversation) {
		addConversation(conversation, true);
	}

	/**
	 * 添加一个会话
	 * 
	 * @param conversation
	 *            会话
	 */
	public void addConversation(HLConversation conversation, boolean save2db) {
		String to = conversation.getTargetId();
		// A null target id, or one that is already known, leaves everything unchanged. A new
		// conversation goes to the head of its type's list, so each list runs from newest to
		// oldest.
		if (to != null && !mConversationMap.containsKey(to)) {
			// 不存在 则创建一个
			mConversationListMap.get(conversation.getType()).add(0,
					conversation);
			mConversationMap.put(to, conversation);
			if(save2db) {
				try {
					mConversationDao.create(conversation);
				} catch (SQLException e) {
					LogUtil.e(this, "向数据库中存储会话失败", e);
				}
			}
		}
	}

	/**
	 * 读取会话之前的历史消息
	 * 
	 * @param hlConversation
	 *            会话
	 */
	private void loadAllMessage(HLConversation hlConversation) {
		String targetId = hlConversation.getTargetId();
		try {
			QueryBuilder<HLMessage, String> queryBuilder = mMessageDao
					.queryBuilder();
			// Loads the messages where the target is either the receiver or the sender.
			PreparedQuery<HLMessage> query = queryBuilder.where().eq("to",
					targetId).or().eq("from", targetId).prepare();
			List<HLMessage> messages = mMessageDao.query(query);
			// Messages are added to the instance held in mConversationMap, which loadData has just
			// stored for this target id.
			HLConversation conversation = mConversationMap.get(targetId);
			for (HLMessage m : messages) {
				conversation.addMessage(m);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            消息内容
	 * @param callback
	 *            发送结果回调
	 */
	public void sendMessage(final HLMessage message,
			final HLCallback<Object> callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Also reports success when the message was skipped because its content or
					// recipient was null.
					sendMessage(message);
					callback.onSuccess(null);
				} catch (HLImException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 添加好友
	 * 
	 * @param id
	 *            好友的id
	 * @throws HLImException
	 */
	public void addFriend(String id) throws HLImException {
		// Adds the id to the roster under the name "super" with no groups; a failure is rethrown
		// wrapped.
		Roster roster = Roster.getInstanceFor(mConnection);
		try {
			roster.createEntry(id, "super", null);
		} catch (SmackException | XMPPException e) {
			throw new HLImException(e);
		}
	}

	/**
	 * 获取某一类别的最近会话
	 * @return 最近会话列表
	 */
	public List<HLConversation> getConversations(int conversationType) {
		// Returns the live list, which callers share with this class, or null for a type that has
		// no list.
		return mConversationListMap.get(conversationType);
	}

	/**
	 * 移除某一条会话
	 * @param conversationType
	 * 				会话类型
	 * @param targetId
	 * 				对方的站点id或用户id
	 */
	public void removeConversation(int conversationType, String targetId) {
		// The map decides whether the conversation exists. The list and the database are changed
		// only when it was found, and conversationType must name the list that holds it.
		HLConversation hlConversation = mConversationMap.remove(targetId);
		if(hlConversation != null) {
			List<HLConversation> conversations = mConversationListMap
					.get(conversationType);
			conversations.remove(hlConversation);
			try {
				mConversationDao.delete(hlConversation);
			} catch (SQLException e) {
				LogUtil.e(this, "从数据库中移除会话失败", e);
			}
		} 
	}
	
	/**
	 * 清空某一个类别下的所有回话
	 * @param conversationType
	 * 				会话类型
	 */
	public void removeConversations(int conversationType) {
		List<HLConversation> conversations = mConversationListMap
				.get(conversationType);
		// A delete failure is logged and the loop continues, so after the final clear the memory
		// can hold fewer conversations than the database.
		for(HLConversation hlConversation : conversations) {
			mConversationMap.remove(hlConversation.getTargetId());
			try {
				mConversationDao.delete(hlConversation);
			} catch (SQLException e) {
				LogUtil.e(this, "从数据库中批量删除会话失败", e);
			}
		}
		conversations.clear();
	}
	
	/**
	 * 删除一条会话
	 * @param hlConversation
	 * 				会话
	 */
	public void removeConversation(HLConversation hlConversation) {
		if(hlConversation != null)
			removeConversation(hlConversation.getType(), hlConversation.getTargetId());
	}

	public OnReceiveMessageListener getOnReceiveMessageListener() {
		return mOnReceiveMessageListener;
	}

	public void setOnReceiveMessageListener(
			OnReceiveMessageListener onReceiveMessageListener) {
		mOnReceiveMessageListener = onReceiveMessageListener;
	}

	public void sendMessage(HLMessage hlMessage) throws HLImException {
		HLMessageContent content = hlMessage.getContent();
		String to = hlMessage.getTo();
		// A message without content or recipient is dropped silently, with no exception.
		if (content == null || to == null) {
			return;
		}
		// 发送的消息，把消息的状态标记为发送
		hlMessage.setDirection(Direction.SEND);
		if (mChatManager == null)
			throw new HLImException(new NotConnectedException());
		// Each send creates a new chat, and chatCreated then attaches a message listener to it, so
		// replies arriving in that chat are received.
		Chat chat = mChatManager.createChat(to);
		try {
			Message smackMessage = new Message();
			// The content writes itself into the Smack message. The local copy is stored only
			// after the send succeeds and only when the content asks for storage.
			content.encode(smackMessage);
			chat.sendMessage(smackMessage);
			if (content.isNeedStorage()) {
				try {
					mMessageDao.create(hlMessage);
				} catch (SQLException e) {
					LogUtil.e(this, "存储消息失败", e);
				}
			}
		} catch (NotConnectedException e) {
			throw new HLImException(e);
		}
	}

	private class InternalChatManagerListener implements ChatManagerListener {

		/**
		 * This method is called when a chat is created.
		 * 
		 * @param chat
		 *            the created Chat.
		 * @param createdLocally
		 *            if the chat was created by the local user or by the remote
		 *            user.
		 */
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// The listener is attached only to a chat that has none, so each chat's messages are
			// processed once.
			if (chat.getListeners().isEmpty()) {
				ChatMessageListener chatMessageListener = new ChatMessageListener() {
					@Override
					public void processMessage(Chat chat, Message message) {
						String from = message.getFrom();
						// Messages without a sender are dropped before packageMessage is called.
						if (from == null) {
							return;
						}
						HLMessage hlMessage = packageMessage(message);
						if (hlMessage != null) {
							HLMessageContent content = hlMessage.getContent();
							if(content != null) {
								// The content updates the message for its conversation before the
								// message is stored or passed on.
								content.forConversation(hlMessage);
							}
							if (content != null && content.isNeedStorage()) {
								try {
									mMessageDao.create(hlMessage);
								} catch (SQLException e) {
									LogUtil.e(HLImBase.this, "存储消息失败", e);
								}
							}
							// The receive listener, if one is set, is always called; its boolean
							// result leads to no further action here.
							if (mOnReceiveMessageListener != null
									&& mOnReceiveMessageListener
											.onReceiveMessage(hlMessage)) {
								// 已经处理
							}
						}
					}
				};
				chat.addMessageListener(chatMessageListener);
			}
		}

	}

	/**
	 * 获取所有的连接监听器
	 * 
	 * @return
	 */
	public HashSet<ConnectionListener> getConnectionListeners() {
		// Returns the live set, so changes made through it affect which listeners receive events.
		return mConnectionListeners;
	}

	public void insertMessage(HLMessage hlMessage) {
		try {
			// Stores the message without sending it; a failure is only logged.
			mMessageDao.create(hlMessage);
		} catch (SQLException e) {
			LogUtil.e(this, "存储消息失败", e);
		}
	}
}
