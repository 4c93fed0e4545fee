/*
 * Constants for the recipe search database: the database file names, a zip archive name, a key
 * array and the schema version number.
 */
package jp.co.quadevel.RecipeSearchLib;

public class DBConst
{ 
	public static final String DB_NAME = "RecipeSearch.DB"; 
	public static final String DB_NAME_IOS = "SR4A.sqlite"; 
	public static final String DB_ZIP_FILE = "RecipeSearchDB.zip"; 
	/**
	 * Eight placeholder entries followed by a final empty entry.
	 */
	public static final String DB_KEY[] =	{	
			"PLACEHOLDER_DB_KEY_1",
			"PLACEHOLDER_DB_KEY_2",
			"PLACEHOLDER_DB_KEY_3",
			"PLACEHOLDER_DB_KEY_4",
			"PLACEHOLDER_DB_KEY_5",
			"PLACEHOLDER_DB_KEY_6",
			"PLACEHOLDER_DB_KEY_7",
			"PLACEHOLDER_DB_KEY_8",
			""
	};
	public static final int  DB_VERSION = 1;
}
