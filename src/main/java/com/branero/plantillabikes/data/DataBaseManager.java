package com.branero.plantillabikes.data;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.branero.plantillabikes.ApplicationContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Singleton over a database copied from the assets. The helper is registered as "DBcarriles.db",
 * but every query goes to the file named by DB_NAME.
 */
public class DataBaseManager extends SQLiteOpenHelper {
	/**
	 * Changing this changes the preference key, so the next start deletes the copied file and
	 * copies it again.
	 */
	private final static int FORMATO_DB = 2;
	
	private static final int DATABASE_VERSION = 2;
	private String DB_NAME = "db.db";
	private static SQLiteDatabase mDataBase ; 
	
	
	/******************************Singleton*******************************/
	private static DataBaseManager sInstance;
	
	public static DataBaseManager instance() {
		if (sInstance == null) {
			sInstance = new DataBaseManager();
		}
		return sInstance;
	}
	
	/**
	 * Constructor
	 * Copies the database from the assets if needed and opens it.
	 */
	private DataBaseManager() {
		// A copy failure already comes out of createDataBase as a RuntimeException. If opening
		// fails, mDataBase stays null and later queries throw.
		super(ApplicationContextProvider.getContext(), "DBcarriles.db", null, DATABASE_VERSION);
		try {
			createDataBase();
			openDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty because the schema and data come from the asset copy, not from SQL.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Creates an empty database and fills it with the copy from the assets if it doesn't exist yet
	 * */
	private void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();

 		if(!dbExist){
			//create an empty DB
			this.getReadableDatabase();
			try {
				//copy the local version to the empty database
	    		copyDataBase();
				// Stored only once the copy has finished, so a copy cut short is made again.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()).edit();
				editor.putBoolean("copiedversionDB_" + FORMATO_DB, true);
				editor.commit();
	    	} catch (IOException e) {
	    		throw new RuntimeException(e);
	    	}
    	}
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 */
	private boolean checkDataBase(){
		File dbFile = ApplicationContextProvider.getContext().getDatabasePath(DB_NAME);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
		// The flag is stored by createDataBase after the copy. Until then, each start deletes
		// whatever file is left and copies again.
		if (!preferences.getBoolean("copiedversionDB_" + FORMATO_DB, false)){
			if ( dbFile.exists() ) dbFile.delete();
			
			return false;
		}
		
		return dbFile.exists();
	}

	/**
	 * Copies the database from local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transfering byte stream.
	 * */
    public void copyDataBase() throws IOException {
 
    	//Open the target db file as the output stream
		File dbFile = ApplicationContextProvider.getContext().getDatabasePath(DB_NAME);
		
    	AssetManager assManager = ApplicationContextProvider.getContext().getAssets();
    	OutputStream myOutput = new FileOutputStream(dbFile);
    	dbFile.createNewFile();

    	//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;

		// binarySearch needs a sorted array. The loop runs at most once, and if the asset is
		// missing the output file is left empty.
		String[] assetList = assManager.list("");
		Arrays.sort(assetList);
		for (int i =0; i<1 ; i++){
			
			if (Arrays.binarySearch(assetList, DB_NAME)<0) break;
			
			InputStream myInput = assManager.open(DB_NAME);
			
	    	// read returns -1 at end of stream, which ends the loop.
	    	while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}

			myInput.close();

    	}
    	
    	//Close the streams
    	myOutput.close();
    }
 
    /**
     * Opens the local database
     * @throws SQLException thrown if database could not be opened
     */
	private void openDataBase() throws SQLException{
 
		//Open the database
		File dbFile = ApplicationContextProvider.getContext().getDatabasePath(DB_NAME);
		
		// The handle is static and shared by all callers.
		mDataBase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Runs a query on the database
	 * @param sql the SQL Query
	 */
	public Cursor select ( String sql ) throws SQLException {
		// The SQL runs exactly as given, with no bound arguments; callers build table names by
		// concatenation.
		return mDataBase.rawQuery(sql, null);
	}

	/**
	 * Inserts a row into a table
	 * @param table the table name
	 * @param values as a ContentValues File, getting inserted in respective columns
	 */
	public void insert ( String table, ContentValues values ) throws SQLException {
		mDataBase.insert(table, null, values);
	}
	
	/**
	 * Deletes the records of a table that match the where clause
	 * @param table the table name
	 * @param query where clause selecting the entries to be deleted
	 */
	public void delete ( String table, String query ) throws SQLException {
		mDataBase.delete(table, query, null);
	}
	
	/**
	 * Updates rows of a table
	 * @param table the table name
	 * @param newValues attributes that shall change with respective names of columns 
	 * @param whereClause conditions under which shall update happen 
	 */
	public void update (String table, ContentValues newValues, String whereClause) {
		mDataBase.update(table, newValues, whereClause, null);
	}
	
	public void sqlCommand (String command) {
		mDataBase.execSQL(command);
	}
	
	@Override
	public synchronized void close() {
		// instance() does not reopen the handle, so later queries through the singleton fail.
		if (mDataBase != null) mDataBase.close();
		super.close();
	}
}
