package syvino.services.content;

import android.content.Context;

import com.google.common.base.Strings;

import syvino.framework.content.ISyvinoSharedPreferences;
import syvino.framework.diagnostics.LogManager;
import syvino.framework.exceptions.FrameworkException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An object wrapper to SQLite to write and read application context data settings.
 * 
 */
public final class XPreferencesDatabaseWrapper extends DatabaseListWrapper implements ISyvinoSharedPreferences {
	
	/**
	 * This is passed as the list name to every read, update, insert and clear. The same key in
	 * different groups is therefore stored separately.
	 */
	private final String mGroupName;
	
	/**
	 * Constructs an instance of the shared preferences object wrapper.
	 * 
	 * @param context
	 * 		  The Android application context to initialize the database.
	 */
	public XPreferencesDatabaseWrapper(Context context) {
		// Preferences created without a group name share the "default" group.
		this(context, "default");
	}
	
	/**
	 * Constructs an instance of the shared preferences object wrapper.
	 * 
	 * @param context
	 * 		  The Android application context to initialize the database.
	 * @param groupName
	 *        The name of the preference group.
	 */
	public XPreferencesDatabaseWrapper(Context context, String groupName) {
		// Rows go to the "prefs" table of the Syvino database.
		super(context, DatabaseContentProviderType.SYVINO_DATABASE);
		mGroupName = groupName;
	}

    /**
	 * Gets the base name of the table.
	 * 
	 * @return
	 *      The base string name for the preferences table
	 */
	@Override
	protected final String getTableBaseName() { return "prefs"; }
	
	/**
	 * Gets a boolean value from SQLite by invoking the base getString, and then casting the 
	 * DB stored string to a boolean type.
	 * 
     * @param key
     *      The name that identifies the boolean value in SQLite.
	 *      
	 * @return
	 *      The boolean value for the name provided in SQLite if it exists, or false 
     *      if it does not.
	 */
	public final Boolean getBoolean(String key) throws FrameworkException {

	    String stringValue = this.getStoredString(key);
		// A missing or empty value gives false. Boolean.parseBoolean returns true only for "true",
		// ignoring case, so any other stored text also gives false.
		Boolean returnValue = false;
	    if(! Strings.isNullOrEmpty(stringValue)){
	    	returnValue = Boolean.parseBoolean(stringValue);
	    }
        return returnValue;
	}

    /**
     * Saves or replaces an SQLite boolean value wth the specified name.
     * 
     * @param key
     *      The name that identifies the boolean value in SQLite.
     * @param value
     *      The boolean value to store in SQLite.
     */
	public final void putBoolean(String key, boolean value) throws FrameworkException {
    	
        // Stores the string value on SQLite.
    	this.putString(key, Boolean.toString(value), true);
	}

    /**
     * Gets an integer value from SQLite by invoking the base getString, and then casting the 
     * DB stored string to a integer type.
     * 
     * @param key
     *      The name that identifies the integer value in SQLite.
     *      
     * @return
     *      The integer value for the name provided in SQLite if it exists and is valid,
     *      or 0 otherwise.
     */
	public final int getInteger(String key) throws FrameworkException {

	    // A missing, empty or non-numeric value gives 0, so a stored 0 cannot be told apart from
	    // an absent key.
	    int returnValue = 0;
	    
	    String stringValue = this.getStoredString(key);
        if(! Strings.isNullOrEmpty(stringValue)) {
        	try {
        		returnValue = Integer.parseInt(stringValue); 
        	} 
            catch (NumberFormatException ex) {
				//Ignore this failure and return 0
            }
	    }
	    return returnValue;
	}

    /**
     * Saves or replaces an SQLite integer value wth the specified name.
     * 
     * @param key
     *      The name that identifies the integer value in SQLite.
     * @param value
     *      The integer value to store in SQLite.
     */
	public final void putInteger(String key, int value) throws FrameworkException {
    	
        // Stores the string value on SQLite.
    	this.putString(key, Integer.toString(value), true);
	}

	/**
	 * Gets a date value from SQLite by invoking the base getString, and then casting the 
	 * DB stored string to a date type.
	 * 
	 * @param key
	 *            The name that identifies the date value in SQLite.
	 * 
	 * @return The date value for the name provided in SQLite if it exists and is valid,
	 *         or null otherwise.
	 */
	public final Date getDate(String key) throws FrameworkException {

	    Date returnValue = null;
	    
	    String stringValue = this.getStoredString(key);
        if(! Strings.isNullOrEmpty(stringValue)) {
        	try {
        		// Dates are stored as milliseconds since the epoch. For example, "1000" reads back
        		// as one second after the epoch.
        		returnValue = new Date(Long.parseLong(stringValue));
        	} 
            catch (NumberFormatException ex) {
				//Ignore this failure and return null
            }
	    }
	    return returnValue;
	}

    /**
     * Saves or replaces an SQLite date value wth the specified name.
     * 
     * @param key
     *      The name that identifies the date value in SQLite.
     * @param value
     *      The date value to store in SQLite.
	 * @param isAsynchronous
	 *            A boolean value that indicates if the parameters provided should be 
	 *            stored asynchronously in SQLite or not.
     * @throws FrameworkException 
     *      if the date value is null.
     */
	public final void putDate(String key, Date value, boolean isAsynchronous) throws FrameworkException {

	    if (value == null) {
            // A null date is rejected before anything is written or queued.
            throw new FrameworkException("Date value is invalid");
        }
        
        // Stores the string value on SQLite.
        this.putString(key, Long.toString(value.getTime()), isAsynchronous);
	}

	/**
	 * Gets a string value from SQLite.
	 * 
	 * @param key
	 *      The name that identifies the string value in SQLite.
	 *      
	 * @return
	 *      The value for the name provided in SQLite if it exists, or null
     *      if it does not.
	 *      
	 */
	@Override
	public final String getString(String key) throws FrameworkException {

	    return this.getStoredString(key);
	}
	
	/**
	 * Only the first matching row is read. A row with no ':' separator gives null.
	 */
	@Override
	public final String getStoredString(String key) throws FrameworkException {
		
		String returnValue = null;
    	String selection = getQuerySelection(key);
    	List<String> values = this.readListStorage(mGroupName, selection, 0);
    	
        // Takes the value part of the first stored "key:value" string.
        if (values.size() > 0) {
            String returnedString = values.get(0);
            String[] array = returnedString.split(":", 2);
            if (2 <= array.length) {
                returnValue = array[1];
            }
        }
        
        return returnValue;
	}

    /**
     * Saves or replaces a string value wth the specified name.
     * 
     * @param key
     *      The name that identifies the String value in SQLite.
     * @param value
     *      The string value to store in SQLite.
	 * @param isAsynchronous
	 *            A boolean value that indicates if the parameters provided should be 
	 *            stored asynchronously in SQLite or not.
     */
    @Override
    public final void putString(final String key, final String value, boolean isAsynchronous) throws FrameworkException {

    	// Asynchronous writes share the single database executor, so they apply in submission
    	// order. A read issued right after may still see the old value. Failures on this path are
    	// never thrown to the caller.
    	if (isAsynchronous) {
    		getAsyncWriter().execute(new Runnable()
    		{
    			@Override
    			public final void run() {
    				try {
    	                putStringInternal(key, value);
    				}
    				catch (Throwable ex) {

    					//There are not many details to display if we're doing verbose logging, since this was an 
    					//asynchronous operation.
    					if (LogManager.getVerboseLogging()) {
    						LogManager.logVerbose(ex, "Failed to store string key-value pair asynchronously. Key %s, Value %s", key, value);
    					}
    				}
    			}

    		});
    	}
    	else {
    		// Runtime failures on the synchronous path reach the caller directly.
    		putStringInternal(key, value);
    	}
    }
    
    @Override
    public final void clearObject(String key) throws FrameworkException {

    	final String selection = getQuerySelection(key);
		// Clearing is always asynchronous. Because it uses the same executor, it runs after any
		// asynchronous put queued earlier. Exceptions from clearStorage are not caught inside this
		// task.
		DatabaseWrapper.getAsyncWriter().execute(new Runnable()
        {
            @Override
            public final void run() {
            	clearStorage(mGroupName,selection);
            }
        });
    }
    
    private void putStringInternal(String key, String value) {
    	String selection = getQuerySelection(key);
        String serializedValue = getSerializedKeyValue(key, value);
        
        // The existing row is updated first, and a row is inserted only when none matched. A key
        // that is already stored therefore keeps a single row.
        int updatedRows = this.updateListStorage(mGroupName, selection, serializedValue);
        //Perform insert
        if (updatedRows <= 0) {
        	List<String> values = new ArrayList<String>();
            values.add(serializedValue);
            this.insertListStorage(mGroupName, values);
        }
    }
    
    private static String getQuerySelection(String key) {
    	// Doubles single quotes so the key cannot break out of the SQL string literal.
    	String escapedKey = key == null ? null : key.replace("'", "''");
    	// For example, the key "it's" gives "data like 'it''s:%'".
    	return "data like '" + escapedKey + ":%'";
    }
    
    private static String getSerializedKeyValue(String key, String value) {
    	// For example, key "color" with value "red" is stored as "color:red".
    	return key + ":" + value;
    }
}
