/*
 * Wraps the app's local ORMLite database behind simple create, query, update and delete calls for
 * device activation, logged-in sessions, saved users, ring records and message-status flags. The
 * constructor obtains the shared helper and makes sure every table exists, so later calls can
 * assume their tables are present. Each method fetches the matching DAO from the lazily cached
 * helper, runs one operation and catches SQLException, so callers get null, false or no effect on
 * a database failure instead of an exception. onDestroy must be called when done so the helper
 * taken from OpenHelperManager is released.
 */
package com.lanbetia.data;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.util.Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.RingUserData;
import com.lanbetia.model.UserMessagesStatus;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppDataManager {

	/**
	 * Taken from the runtime class name, so a subclass logs under its own name.
	 */
	private final String LOG_TAG = getClass().getSimpleName();

	Context context;
	/**
	 * The context must be stored before getHelper runs, because getHelper passes it to
	 * OpenHelperManager; CreateTable runs here so tables exist before any DAO is used, and a
	 * creation failure surfaces as a RuntimeException from this constructor.
	 */
	public AppDataManager(Context context) {
		this.context = context;
		getHelper().CreateTable();
	}
	/**
	 * Reads the session id from the application singleton's last login, not from getLastLogined in
	 * this class.
	 */
	public String getSid() {
		ModeUserLogined logined = MainApplication.getInstance().getLastLogined();
		return logined.getSid();
	}
	/**
	 * Null until the first getHelper call and again after onDestroy, so a call after onDestroy
	 * fetches a fresh helper.
	 */
	private AppDatabaseHelper databaseHelper = null;

	/**
	 * You'll need this in your class to release the helper when done.
	 */
	@SuppressWarnings("deprecation")
	public void onDestroy() {
		// Release only a helper this instance actually obtained; resetting the field afterwards
		// makes a second onDestroy do nothing.
		if (databaseHelper != null) {
			// we're done so we can release our helper
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * This is how, in the code we get a reference to the db helper that has been created by OpenHelperManager.
	 */
	private AppDatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, AppDatabaseHelper.class);
		}
		return databaseHelper;
	}
	public void createActive(ModeDeviceActive user){
		try {
			Dao<ModeDeviceActive, Integer> simpleDao = getHelper().getActiveDao();
			simpleDao.create(user);
			Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}

	}
	/**
	 * True when at least one activation row exists; a query failure also yields false.
	 */
	public boolean isActive(){
		boolean result = false;
		try {
			Dao<ModeDeviceActive, Integer> simpleDao = getHelper().getActiveDao();
			List<ModeDeviceActive> users = simpleDao.queryForAll();
			if(users!=null && users.size()!=0){
				result = true;
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
		return result;
	}

	/**
	 * Returns the first activation row, or null when the table is empty or the query fails.
	 */
	public ModeDeviceActive getActive(){
		ModeDeviceActive result = null;
		try {
			Dao<ModeDeviceActive, Integer> simpleDao = getHelper().getActiveDao();
			List<ModeDeviceActive> users = simpleDao.queryForAll();
			if(users!=null && users.size()!=0){
				result = users.get(0);
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
		return result;
	}
	public void createLogined(ModeUserLogined user){
		try {
			Dao<ModeUserLogined, Integer> simpleDao = getHelper().getLoginedDao();
			simpleDao.create(user);
			Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}

	}
	/**
	 * Returns every login row, or null rather than an empty list when the query throws.
	 */
	public List<ModeUserLogined> selectLogined(){
		List<ModeUserLogined> results = null;
		try {
			Dao<ModeUserLogined, Integer> simpleDao = getHelper().getLoginedDao();
			results = simpleDao.queryForAll();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
		return results;
	}
	/**
	 * The new instance built here is always replaced: by the last element of the list queryForAll
	 * returns when rows exist, otherwise by null, and also by null on SQLException. With three
	 * rows, the one at index 2 is returned.
	 */
	public ModeUserLogined getLastLogined(){
		ModeUserLogined logined = new ModeUserLogined();
		try {
			Dao<ModeUserLogined, Integer> simpleDao = getHelper().getLoginedDao();
			List<ModeUserLogined>  results = simpleDao.queryForAll();
			if(results!=null && results.size()>0){
				logined = results.get(results.size()-1);
			}else{
				logined = null;
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
			logined = null;
		}
		return logined;
	}

	/**
	 * Inserts without checking for an existing uid, so repeated calls for the same user add more
	 * rows.
	 */
	public void createUser(ModeUser user){
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			List<ModeUser> users = simpleDao.queryForAll();
			simpleDao.create(user);
			Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}

	}
	public List<ModeUser> selectUser(){
		List<ModeUser> results = null;
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			results = simpleDao.queryForAll();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
		return results;
	}
	/**
	 * Writes the new password to every stored row whose uid matches, so several rows sharing a uid
	 * are all updated; nothing changes when none match. A failed selectUser returns null and the
	 * loop is skipped.
	 */
	public void updateUser(String uid, String password){
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			List<ModeUser> users = selectUser();
			if(users!=null && users.size()!=0){
				for(int i=0;i<users.size();i++){
					ModeUser user = users.get(i);
					if(user.getUid().equals(uid)){
						user.setPassword(password);
						simpleDao.update(user);
					}
				}
			}
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
	}
	/**
	 * Passes the entity's own current getId value as the new id for its row.
	 */
	public void updateId(ModeUser user){
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			simpleDao.updateId(user, user.getId());
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
	}

	/**
	 * The string is parsed to the integer key; a non-numeric id throws NumberFormatException,
	 * which this catch does not handle.
	 */
	public void deleteUser(String id){
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			simpleDao.deleteById( Integer.parseInt(id));
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
		}
	}
	/**
	 * Matches only rows whose uid column holds the uid joined by a comma to the current
	 * Util.getShortTime value, e.g. uid "42" matches "42," followed by that value; the same uid
	 * stored with another time value does not count.
	 */
	public boolean getCalledUser(String uid){
		boolean exist = false;
		try {
			Dao<RingUserData, Integer> simpleDao = getHelper().getGreetingUserDataDao();
			List<RingUserData> users = simpleDao.queryForEq("uid", uid+","+Util.getShortTime());
			if(users!=null && users.size()>0){
				exist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return exist;
	}
	
	/**
	 * Both uid and uidowner must match in the same row, so a row for this uid under another owner
	 * does not count; false when nothing matches or the query fails.
	 */
	public boolean getRingUser(String uid,String uidowner) {
		boolean result = true;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("uid", uid);
		values.put("uidowner", uidowner);
		Dao<RingUserData, Integer> simpleDao = null;
		try {
			simpleDao = getHelper().getGreetingUserDataDao();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<RingUserData> users = null;
		try {
			users = simpleDao.queryForFieldValues(values);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		if (users == null || users.size() == 0)
			result = false;
		return result;
		
	}
	

	/**
	 * The row's fields come from RingUserData's constructor; the log line runs even when the
	 * insert failed.
	 */
	public void createRing(ModeSearchItem _item,String uidowner) {
		try {
			Dao<RingUserData, Integer> simpleDao = getHelper().getGreetingUserDataDao();
			RingUserData ud = new RingUserData(_item,uidowner);
			simpleDao.create(ud);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
	}
	/**
	 * For when only a uid is known: it is wrapped in a fresh ModeSearchItem so the same
	 * RingUserData constructor can build the row.
	 */
	public void createRing(String uid,String uidowner) {
		try {
			ModeSearchItem _item = new ModeSearchItem();
			_item.setUid(uid);
			Dao<RingUserData, Integer> simpleDao = getHelper().getGreetingUserDataDao();
			RingUserData ud = new RingUserData(_item,uidowner);
			simpleDao.create(ud);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
	}
	
	/**
	 * Same steps as createRing(ModeSearchItem, String).
	 */
	public void createRing2(ModeSearchItem _item,String uidowner) {
		try {
			Dao<RingUserData, Integer> simpleDao = getHelper().getGreetingUserDataDao();
			RingUserData ud = new RingUserData(_item,uidowner);
			simpleDao.create(ud);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
	}
	
	/**
	 * The "_nickname" suffix keeps nickname flags apart from status rows keyed by a plain uid: uid
	 * "42" looks up "42_nickname". True when such a row exists.
	 */
	public boolean getUpdateNickname(String uid) {
		boolean result = true;
		uid += "_nickname";
		Dao<UserMessagesStatus, Integer> simpleDao = null;
		try {
			simpleDao = getHelper().getStatusDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<UserMessagesStatus> s = null;
		try {
			s = simpleDao.queryForEq("uid", uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (s == null || s.size() == 0)
			result = false;
		return result;
	}
	
	/**
	 * Writes the marker getUpdateNickname looks for, with the same suffix; only the uid field is
	 * set on the new row.
	 */
	public void createUpdateNickname(String uid) {
		try {
			Dao<UserMessagesStatus, Integer> simpleDao = getHelper().getStatusDao();
			UserMessagesStatus ud = new UserMessagesStatus();
			ud.setUid(uid+"_nickname");
			simpleDao.create(ud);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
	}
	
	/**
	 * True when any status row holds exactly this status value, whatever its uid.
	 */
	public boolean getMessagesStatus(String status) {
		boolean result = false;
		try {
			Dao<UserMessagesStatus, Integer> simpleDao = getHelper().getStatusDao();
			List<UserMessagesStatus> s = simpleDao.queryForEq("status", status);
			if (s != null && s.size() > 0)
				result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Stores the caller's row as given, for later lookup by getMessagesStatus.
	 */
	public void createMessagesStatus(UserMessagesStatus ud) {
		try {
			Dao<UserMessagesStatus, Integer> simpleDao = getHelper().getStatusDao();
			simpleDao.create(ud);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
	}
	/**
	 * Resets the user table: lists existing rows into a report, deletes them all, inserts one to
	 * three empty ModeUser rows and shows the report in tv.
	 */
	private void doSampleDatabaseStuff(String action, TextView tv) {
		try {
			Dao<ModeUser, Integer> simpleDao = getHelper().getSimpleDataDao();
			List<ModeUser> users = simpleDao.queryForAll();
			StringBuilder sb = new StringBuilder();
			sb.append("got ").append(users.size()).append(" entries in ").append(action).append("\n");
			int simpleC = 0;
			for (ModeUser simple : users) {
				sb.append("------------------------------------------\n");
				sb.append("[").append(simpleC).append("] = ").append(simple).append("\n");
				simpleC++;
			}
			sb.append("------------------------------------------\n");
			for (ModeUser simple : users) {
				simpleDao.delete(simple);
				sb.append("deleted id ").append(simple.getUid()).append("\n");
				Log.i(LOG_TAG, "deleting simple(" + simple.getUid() + ")");
				simpleC++;
			}
			int createNum;
			// Redraws until the count differs from the number of rows just deleted: with 2 deleted
			// only 1 or 3 ends the loop, while with 0 deleted the first draw is kept.
			do {
				createNum = new Random().nextInt(3) + 1;
			
			} while (createNum == users.size());
			for (int i = 0; i < createNum; i++) {
				long millis = System.currentTimeMillis();
				ModeUser simple = new ModeUser();
				simpleDao.create(simple);
				Log.i(LOG_TAG, "created simple(" + millis + ")");
				sb.append("------------------------------------------\n");
				sb.append("created new entry #").append(i+1).append(":\n");
				sb.append(simple).append("\n");
				simpleDao.getSelectStarRowMapper();
				// Pauses 5 ms between inserts; an interrupt is ignored and the loop goes on.
				try {
					Thread.sleep(5);
				} catch (InterruptedException ie) {
				}
			}
			tv.setText(sb.toString());
			
			Log.i(LOG_TAG, "Done with page at " + System.currentTimeMillis());
			
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Database exception", e);
			// On failure the error text is shown in tv instead of the report.
			tv.setText("Database exeption: " + e);
			return;
		}
	}
}
