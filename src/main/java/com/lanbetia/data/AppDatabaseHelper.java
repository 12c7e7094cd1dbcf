/*
 * Opens the app's SQLite database through ORMLite and hands out one cached DAO per stored entity
 * type. Tables are created by CreateTable, which callers must invoke themselves, because onCreate
 * is empty. onUpgrade drops the SimpleData table and then calls that empty onCreate, so missing
 * entity tables are created only when CreateTable next runs. close clears cached DAOs so they are
 * fetched again later.
 */
package com.lanbetia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.RingUserData;
import com.lanbetia.model.UserMessagesStatus;

import deprecated.yuanfen.SimpleData;

import java.sql.SQLException;
import java.util.List;

public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper{

	/*
	 * The database and version names.
	 */
	private static final String DATABASE_NAME = "___yuanfen.db";
	/**
	 * Raising this value makes the framework call onUpgrade on devices holding an older database.
	 */
	private static final int DATABASE_VERSION = 1;
	private Dao<ModeUser, Integer> simpleDao = null;
	private Dao<RingUserData, Integer> greetingDao = null;
	private Dao<UserMessagesStatus, Integer> statusDao = null;
	private Dao<ModeUserLogined, Integer> loginedDao = null;
	private Dao<ModeDeviceActive, Integer> activeDao = null;
	public AppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * createTableIfNotExists makes repeated calls harmless; any failure is rethrown as
	 * RuntimeException, which aborts the AppDataManager constructor.
	 */
	public void CreateTable (){
		try {
			Log.i(AppDatabaseHelper.class.getName(), "onCreate------------------");
			TableUtils.createTableIfNotExists(connectionSource,ModeDeviceActive.class);
			TableUtils.createTableIfNotExists(connectionSource,ModeUserLogined.class);
			TableUtils.createTableIfNotExists(connectionSource, ModeUser.class);
			TableUtils.createTableIfNotExists(connectionSource, RingUserData.class);
			TableUtils.createTableIfNotExists(connectionSource, UserMessagesStatus.class);
			Log.i(AppDatabaseHelper.class.getName(), "created new entries in onCreate: ");
		} catch (SQLException e) {
			Log.e(AppDatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Left empty; tables come from CreateTable.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		

	}
	@Override

	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			Log.i(AppDatabaseHelper.class.getName(), "onUpgrade");
			// The true argument makes dropTable ignore errors, such as the table being absent.
			TableUtils.dropTable(connectionSource, SimpleData.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(AppDatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Each getter fetches its DAO on first use and reuses it until close clears the field.
	 */
	public Dao<ModeDeviceActive, Integer>getActiveDao() throws SQLException {
		if (activeDao == null) {
			activeDao = getDao(ModeDeviceActive.class);
		}
		return activeDao ;
	}
	public Dao<ModeUser, Integer> getSimpleDataDao() throws SQLException {
		if (simpleDao == null) {
			simpleDao = getDao(ModeUser.class);
		}
		return simpleDao;
	}

	public Dao<RingUserData, Integer> getGreetingUserDataDao() throws SQLException {
		if (greetingDao == null) {
			greetingDao = getDao(RingUserData.class);
		}
		return greetingDao;
	}
	public Dao<UserMessagesStatus, Integer> getStatusDao() throws SQLException {
		if (statusDao == null) {
			statusDao = getDao(UserMessagesStatus.class);
		}
		return statusDao ;
	}

	public Dao<ModeUserLogined, Integer> getLoginedDao() throws SQLException {
        if (loginedDao == null) {
        	loginedDao = getDao(ModeUserLogined.class);
        }
        return loginedDao ;
  }
	/**
	 * Clears the user, ring, logined and status DAOs after closing, so those getters fetch new
	 * ones on next use.
	 */
	@Override
	public void close() {
		super.close();
		simpleDao = null;
		greetingDao = null;
		loginedDao= null;
		statusDao= null;
		}
		public List<ModeUser> select(){
			return null;
		}
		/**
		 * Returns the field directly, so it stays null until getGreetingUserDataDao or the setter
		 * fills it.
		 */
		public Dao<RingUserData, Integer> getGreetingDao() {
			return greetingDao;
		}
		/**
		 * Replaces the cached ring DAO that getGreetingUserDataDao hands out.
		 */
		public void setGreetingDao(Dao<RingUserData, Integer> greetingDao) {
			this.greetingDao = greetingDao;
		}
}
