/*
 * Brings the local database in line with a content server in one pass. loadNew collects the ids
 * already stored in five tables and posts them with the app version. It then applies each section
 * of the JSON reply in its own try block: movies, series with episodes, full movies, local movies,
 * distributors, trailers, halls and countries. Sections insert rows, update rows whose stored
 * version or presence differs, or delete ids the server lists as expired or no longer sends, and a
 * failing section is logged while the later ones still run. quote, quoteList and charTrim turn
 * server strings into escaped SQL literals.
 */
package teldalio.moview.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import teldalio.moview.MainActivity;
import teldalio.moview.MoviewDB;

public class ContentLoarder
{
	private static final String TAG = ContentLoarder.class.getSimpleName();
	/**
	 * Replaced at the start of loadNew by a new MoviewDB built from the passed context, so the
	 * instance given to the constructor is not the one the sync writes through.
	 */
	MoviewDB db;
	public static String path;
	public ContentLoarder(MoviewDB db)
	{
		this.db = db;
		// path is static, so each new instance overwrites the one shared value with the external
		// storage root followed by /mschedule/.
		ContentLoarder.path = Environment.getExternalStorageDirectory()
				.toString()
				+ "/mschedule/";
	}
	
	/**
	 * Runs on the calling thread, since the request returns the parsed reply directly. Id
	 * collection and the request sit outside any try, while each reply section after them has its
	 * own catch, so one failing section does not stop the later ones.
	 */
	public void loadNew(Context context)
	{
		String url = "http://www.content-server.example/load_servlet";
		//1 - Make a Json request to get data from the server				
		db = new MoviewDB(context);
		Cursor cr = db.query("SELECT movie_id FROM tbl_movie");
	    // Each id list is built by appending the column value and a comma: stored ids 4 and 9 give
	    // "4,9,".
	    String cur_ids = "";
        String trl_ids = "",hall_ids = "",local_ids = "",distributors_ids = "";
        //Getting current movies ids
        while (cr.moveToNext())
	    {
	    	cur_ids += cr.getString(cr.getColumnIndex("movie_id")) +",";
	    }	    
	    cr.close();
	    // Removes the final character, the trailing comma, so "4,9," becomes "4,9"; an empty
	    // string has no match and stays empty. Only cur_ids is trimmed here, and the other four
	    // lists are sent with their trailing comma.
	    cur_ids = cur_ids.replaceFirst(".$","");

	    //Getting current trailer ids
	    cr = db.query("SELECT movie_id FROM tbl_trailer");
	    while (cr.moveToNext())
	    {
	    	trl_ids += cr.getString(cr.getColumnIndex("movie_id")) + ",";	
	    }
	    cr.close();
	    //Getting current Halls ids
	    cr = db.query("SELECT hall_id FROM tbl_hall");
	    while(cr.moveToNext())
	    {
	    	hall_ids += cr.getString(cr.getColumnIndex("hall_id")) + ",";
	    }		
	    cr.close();
	    
	    //Getting distributors ids
	    cr = db.query("SELECT distributor_id FROM tbl_distributor");
	    while(cr.moveToNext())
	    {
	    	distributors_ids += cr.getString(cr.getColumnIndex("distributor_id"))+",";
	    }
	    cr.close();
	    
	    //Getting local movies ids
	    cr = db.query("SELECT movie_id FROM tbl_local_movies");
	    while(cr.moveToNext())
	    {
	    	local_ids += cr.getString(cr.getColumnIndex("movie_id")) + ",";
	    }
	    cr.close();
	  
	    Log.d(TAG,"local_ids = "+local_ids);
	    Log.d(TAG,"distributors = "+distributors_ids);
	    
	    Hashtable<String, String> params = new Hashtable<String, String>();
	    // The app version is sent as decimal text, and each of the five id lists goes under its
	    // own key.
	    params.put("version_number", ""+MainActivity.getAppVersion(context.getApplicationContext()));
        params.put("cur_ids", cur_ids);
        params.put("trl_ids",trl_ids);
        params.put("hall_ids", hall_ids);
        params.put("local_ids", local_ids);
        params.put("distributors_ids", distributors_ids);
        
        JSONParser jParser = new JSONParser();
        JSONObject json = jParser.makeHttpRequest(url, "POST", params);
        
	    //2 - Parse the Json String and return data
	    try
	    {
	    	// optString returns "" for a missing key, so an absent expired_id just skips deletion,
	    	// unlike the getString calls used for the other expired lists, which throw into their
	    	// catch.
	    	String expired_id = json.optString("expired_id");
	    	if(expired_id.isEmpty() == false)
    		{
	    		// Double quotes are stripped before splitting, so "12","15" becomes the ids 12 and
	    		// 15, each deleted by its own escaped statement.
	    		expired_id = expired_id.replace("\"", "");
	    		String eid[] = expired_id.split(",");
    			if(eid.length > 0)
    			{
    				for(String s:eid)
    				{
    					//Removing all expired movies from the tbl_movies table
    					db.execQuery("DELETE FROM tbl_movie WHERE movie_id = "+quote(s));
    				}
    			}
    		}
	    	// getJSONArray throws when "movie" is missing, which jumps to the catch and skips all
	    	// movie inserts, while the expired deletions above have already run.
	    	JSONArray movie = json.getJSONArray("movie");
	    	
		    int count = movie.length();
		    
		    // One missing key in any movie throws out of the whole loop: movies before it stay
		    // inserted, and those after it are skipped for this run.
		    for (int x = 0; x < count; x++)
		    {
		    	JSONObject obj = movie.getJSONObject(x);
		    	String title = obj.getString("title");
		    	String synopsis  = obj.getString("synopsis");
		    	String age = obj.getString("age");
		    	String starring = obj.getString("starring");
		    	String director = obj.getString("director");
		    	String showtime = obj.getString("show_time");
		    	String type = obj.getString("type");
		    	String youtube_id = obj.getString("youtube_id");
		    	String duration = obj.getString("duration");
		    	String poster = obj.getString("poster");
		    	String status = obj.getString("status");
		    	String hall = obj.getString("hall");
		    	String holiday = obj.getString("holiday");
		    	String movie_id = obj.getString("movie_id");
		    	String screen_shots = obj.getString("screen_shots");
		    	// The INSERT built next names no columns, so '' fills the first column and the
		    	// sixteen quoted values must match tbl_movie's column order exactly.
		    	String start_date = obj.getString("start_date");
		  		//3 - Insert to a database table the parsed data
		  		String sql = "INSERT INTO tbl_movie VALUES(''," + quote(movie_id) + "," + quote(poster) + "," + quote(title) + "," + quote(age) + "," + quote(starring) + "," + quote(duration) + "," + quote(showtime) + "," + quote(type) + "," + quote(youtube_id) + "," + quote(synopsis) + "," + quote(director) + "," + quote(status) + "," + quote(holiday) + "," + quote(hall) + "," + quote(start_date) + "," + quote(screen_shots) + ");";		  		
		  		db.execQuery(sql);		  		
		    }
	    }
	    catch (Exception e)
	    {  
	        e.printStackTrace();
	    }
	    
	    try
	    {
	    	// Series and episodes are upserted by version: a missing row is inserted, a row with a
	    	// different version string is overwritten, and an equal version leaves the row,
	    	// including its watched value, untouched.
	    	JSONArray series = json.getJSONArray("series");
	    	int size = series.length();
	    	String seriesIds = "";
	    	String episodesIds = "";
	    	for (int i = 0 ; i < size ; i++)
	    	{
	    		JSONObject object = series.getJSONObject(i);
	    		// The id is recorded before the inner try, so a series whose upsert fails still
	    		// counts as present and escapes the NOT IN deletion below.
	    		seriesIds += quote(object.getString("id"))+",";
	    		ContentValues seriesContentValues = new ContentValues();
	    		seriesContentValues.put("series_id", object.getString("id"));
	    		seriesContentValues.put("poster", object.getString("poster"));
	    		seriesContentValues.put("title", object.getString("name"));
	    		seriesContentValues.put("synopsis", object.getString("synopsis"));
	    		seriesContentValues.put("version", object.getString("version"));
	    		seriesContentValues.put("type", object.getString("type"));
	    		// A failure in one series is caught here and the loop moves on to the next series;
	    		// that series' episodes after the failing point are not processed.
	    		try
	    		{
	    			Cursor seriesVersionCursor = db.query("SELECT version FROM tbl_local_series WHERE series_id = "+quote(object.getString("id")));
	    			if(seriesVersionCursor.getCount() > 0)
	    			{
	    				seriesVersionCursor.moveToFirst();
	    				String version = seriesVersionCursor.getString(seriesVersionCursor.getColumnIndex("version"));
	    				if(!version.equals(object.getString("version")))
	    				{
	    					db.update("tbl_local_series", seriesContentValues, "series_id = "+quote(object.getString("id")), null);
	    				}
	    			}
	    			else
	    			{
	    				db.insert("tbl_local_series", null, seriesContentValues);
	    			}
	    			seriesVersionCursor.close();
	    			JSONArray episodes = object.getJSONArray("episodes");
	    			int count = episodes.length();
	    			for (int j = 0 ; j < count ; j++)
	    			{
	    				JSONObject episode = episodes.getJSONObject(j);	    				
	    				episodesIds += quote(episode.getString("episode_id"))+",";
	    				ContentValues episodeContentValues = new ContentValues();
	    				episodeContentValues.put("series_id", object.getString("id"));	    				
	    				episodeContentValues.put("episode_id", episode.getString("episode_id"));
	    				episodeContentValues.put("youtube_id", episode.getString("youtube_id"));
	    				episodeContentValues.put("title", episode.getString("episode_name"));
	    				// getInt needs a numeric duration; anything else throws into the inner
	    				// catch and ends this series' processing.
	    				episodeContentValues.put("duration", episode.getInt("duration"));
	    				episodeContentValues.put("release_date", episode.getString("date"));
	    				episodeContentValues.put("version", episode.getString("version"));
	    				episodeContentValues.put("synopsis", episode.getString("synopsis"));
	    				// watched is set to 0 on both insert and version-changed update, so a new
	    				// version of an episode shows as unwatched again.
	    				episodeContentValues.put("watched", 0);
	    				episodeContentValues.put("season", episode.getString("season"));
	    				episodeContentValues.put("episode_number", episode.getString("episode_number"));
	    				Cursor episodeVersionCursor = db.query("SELECT version FROM tbl_local_series_episode WHERE episode_id = "+quote(episode.getString("episode_id")));
		    			if(episodeVersionCursor.getCount() > 0)
		    			{
		    				episodeVersionCursor.moveToFirst();
		    				String version = episodeVersionCursor.getString(episodeVersionCursor.getColumnIndex("version"));	
		    				if(!version.equals(episode.getString("version")))
		    				{
		    					db.update("tbl_local_series_episode", episodeContentValues, "episode_id = "+quote(episode.getString("episode_id")), null);
		    				}
		    			}
		    			else
		    			{	
		    				db.insert("tbl_local_series_episode", null, episodeContentValues);
		    			}
		    			episodeVersionCursor.close();
	    			}
	    		}
	    		catch (Exception e)
	    		{
					e.printStackTrace();
				}
	    	}	 
	    	// The trailing comma is removed, and every local series and episode whose id was not
	    	// in the reply is deleted, so the reply is treated as the full set. If "series" is
	    	// missing, getJSONArray throws first and nothing is deleted.
	    	seriesIds = seriesIds.replaceFirst(".$","");
	    	episodesIds = episodesIds.replaceFirst(".$","");
	    	db.execQuery("DELETE FROM tbl_local_series WHERE series_id NOT IN ("+seriesIds+")");
	    	db.execQuery("DELETE FROM tbl_local_series_episode WHERE episode_id NOT IN ("+episodesIds+")");
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
		}
	    
	    try
	    {
	    	// Full movies use the same version-based upsert, keyed on episode_id, which holds the
	    	// item's id, followed by a NOT IN delete. With no inner try, one bad entry aborts the
	    	// rest of this section, including the delete.
	    	JSONArray movies = json.getJSONArray("youtubes");
	    	int size = movies.length();
	    	String movieIds = "";
	    	for (int j = 0 ; j < size ; j++)
	    	{
	    		JSONObject movie = movies.getJSONObject(j);
	    		movieIds += quote(movie.getString("id"))+",";
	    		ContentValues movieContentValues = new ContentValues();
	    		movieContentValues.put("episode_id", movie.getString("id"));
	    		movieContentValues.put("youtube_id", movie.getString("youtube_id"));
	    		movieContentValues.put("title", movie.getString("name"));
	    		movieContentValues.put("duration", movie.getInt("duration"));
	    		movieContentValues.put("release_date", movie.getString("date"));
	    		movieContentValues.put("version", movie.getString("version"));
	    		movieContentValues.put("synopsis", movie.getString("synopsis"));
	    		movieContentValues.put("type", movie.getString("type"));
	    		movieContentValues.put("poster", movie.getString("poster"));
	    		movieContentValues.put("watched", 0);
    			Cursor movieVersionCursor = db.query("SELECT version FROM tbl_local_full_movies WHERE episode_id = "+quote(movie.getString("id")));
    			if(movieVersionCursor.getCount() > 0)
    			{
    				movieVersionCursor.moveToFirst();
    				String version = movieVersionCursor.getString(movieVersionCursor.getColumnIndex("version"));
    				if(!version.equals(movie.getString("version")))
    				{
    					db.update("tbl_local_full_movies", movieContentValues, "episode_id = "+quote(movie.getString("id")), null);
    				}
    			}
    			else
    			{
    				db.insert("tbl_local_full_movies", null, movieContentValues);
    			}
    			movieVersionCursor.close();
	    	}	    	
	    	movieIds = movieIds.replaceFirst(".$","");
	    	db.execQuery("DELETE FROM tbl_local_full_movies WHERE episode_id NOT IN ("+movieIds+")");
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    //Parsing local Movies data
	    try
	    {
	    	// Local movies are inserted with no existence check, unlike the version-based sections
	    	// above.
	    	JSONArray localMovies = json.getJSONArray("local_movies");
		    Log.d(TAG,"local movies = " + localMovies.toString());
		    
		    int count = localMovies.length();
		    			    
		    for (int x = 0; x < count; x++)
		    {
		    	JSONObject obj = localMovies.getJSONObject(x);
		    	ContentValues movieContentValues = new ContentValues();
		    	movieContentValues.put("movie_id", obj.getString("movie_id"));
		    	movieContentValues.put("youtube_id", obj.getString("youtube_id"));
		    	movieContentValues.put("title", obj.getString("title"));
		    	// Column names differ from JSON keys here: views comes from "view" and
		    	// distributor_id from "distributor".
		    	movieContentValues.put("views", obj.getString("view"));
		    	movieContentValues.put("release_date", obj.getString("release_date"));
		    	movieContentValues.put("price", obj.getString("price"));
		    	movieContentValues.put("synopsis", obj.getString("synopsis"));
		    	movieContentValues.put("type", obj.getString("type"));
		    	movieContentValues.put("poster", obj.getString("poster"));
		    	movieContentValues.put("director", obj.getString("director"));
		    	movieContentValues.put("starring", obj.getString("starring"));
		    	movieContentValues.put("distributor_id", obj.getString("distributor"));
		    	
		  		//3 - Insert to a database table the parsed data
		  		db.insert("tbl_local_movies", null, movieContentValues);
		  		
		    }
		    
		    // getString throws if expired_local is missing, landing in the catch after the inserts
		    // have already run.
		    String expiredLocal = json.getString("expired_local");
	    	if(expiredLocal.isEmpty() == false)
    		{
	    		expiredLocal = expiredLocal.replace("\"", "");
	    		// charTrim drops leading and trailing commas, so ",5,8," becomes "5,8", which
	    		// quoteList then turns into '5','8' for the IN clause.
	    		expiredLocal = charTrim(expiredLocal, ',');
	    		//Now, removing it(them) from the database
	    		db.execQuery("DELETE FROM tbl_local_movies WHERE movie_id IN ("+quoteList(expiredLocal)+")");
    		}
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
		} 	    
	    
	    //Parsing Distributors data
	    try
	    {
	    	// Distributors are inserted with no existence check; "id" maps to distributor_id and
	    	// "name" to user_name.
	    	JSONArray distributors = json.getJSONArray("distributors");
		    Log.d(TAG,"Distributors "+distributors.toString());
		    
		    int count = distributors.length();
		    
		    for (int x = 0; x < count; x++)
		    {
		    	JSONObject obj = distributors.getJSONObject(x);
		    	ContentValues distributorsContentValues = new ContentValues();
		    	distributorsContentValues.put("distributor_id", obj.getString("id"));
		    	distributorsContentValues.put("country", obj.getString("country"));
		    	distributorsContentValues.put("longitude", obj.getString("longitude"));
		    	distributorsContentValues.put("latitude", obj.getString("latitude"));
		    	distributorsContentValues.put("user_name", obj.getString("name"));
		    	distributorsContentValues.put("phone_number", obj.getString("phone_number"));
		    	distributorsContentValues.put("distributor_name", obj.getString("distributor_name"));
		    	
		  		db.insert("tbl_distributor", null, distributorsContentValues);
		    }
	    }
	    
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    // Expired distributors have their own try, so they are still deleted when the distributors
	    // array failed. Errors here are logged by message only.
	    try
	    {
	    	//Deleting all expired distributors
		    String expired_distributors = json.getString("expired_distributors");
		    if(expired_distributors.isEmpty() == false)
		    {
		    	Log.d(TAG," expired Distributor ids are "+expired_distributors);
		    	expired_distributors = expired_distributors.replace("\"", "");
				String eid[] = expired_distributors.split(",");
				//Now, removing it(them) from the database
				for(String s:eid)
            	{
            		Log.d(TAG,"expired Distributor being deleted id = "+s);
            		db.execQuery("DELETE FROM tbl_distributor WHERE distributor_id ="+quote(s));
            	}
		    }
	    }
	    catch (Exception e) 
	    {	       
	    	Log.d(TAG,"error "+e.getMessage());
		}    
	  
	    try
	    {
	    	//Parsing trailers in d json object
		    JSONArray trailer = json.getJSONArray("trailer");
		    Log.d(TAG,"No of Trailers Received"+trailer.length());
		    int count = trailer.length();
		    
		    for (int x = 0; x < count; x++)
		    {
		    	// This INSERT also names no columns: '' first, then ten quoted values that must
		    	// match tbl_trailer's column order.
		    	JSONObject obj = trailer.getJSONObject(x);
		    	String sql_entry = "INSERT INTO tbl_trailer VALUES ('',"+quote(obj.getString("movie_id"))+","+quote(obj.getString("poster"))+","+quote(obj.getString("title"))+","+quote(obj.getString("starring"))+","+quote(obj.getString("type"))+","+quote(obj.getString("trailers"))+","+quote(obj.getString("views"))+","+quote(obj.getString("synopsis"))+","+quote(obj.getString("release_date"))+","+quote(obj.getString("director"))+")";
		    	db.execQuery(sql_entry);
		    }
		    
		    //Deleting all expired ids
		    String expired_trailer = json.getString("expired_trailer");
		    if(expired_trailer.isEmpty() == false)
		    {
		    	expired_trailer = expired_trailer.replace("\"", "");
				expired_trailer = charTrim(expired_trailer, ',');	    		
		    	Log.d(TAG,"expired trailer id(s) = "+expired_trailer);
		    	//Now, removing it(them) from the database
		    	db.execQuery("DELETE FROM tbl_trailer WHERE movie_id IN ("+quoteList(expired_trailer)+")");
		    }
	    }
	    catch (Exception e) 
	    {	       
	    	e.printStackTrace();
		}
	    
	    //Handling Halls Received
	    try 
	    {
	    	//Parsing hall in d json object
	    	JSONArray hall = json.getJSONArray("halls");
		    Log.d(TAG,"No Halls "+hall.length());
		    int count = hall.length();
		    for (int x = 0; x < count; x++)
		    {
		    	JSONObject obj = hall.getJSONObject(x); 
		    	// An existing hall gets its price, coordinates and both names overwritten but
		    	// keeps its stored country, while a new hall is inserted with country. The inner
		    	// try keeps the loop going after a failed hall, and cr1 is closed after that catch
		    	// on both paths.
		    	String sql = "SELECT * FROM tbl_hall WHERE hall_id = "+quote(obj.getString("id"));
		    	Cursor cr1 = db.query(sql);
		    	try
		    	{
		    		if(cr1.moveToFirst())
		    		{
		    			String sql1 = "UPDATE tbl_hall SET price = "+quote(obj.getString("price"))+",latitude = "+quote(obj.getString("latitude"))+", longitude = "+quote(obj.getString("longitude"))+", hall_name = "+quote(obj.getString("hall_name"))+", hall = "+quote(obj.getString("name"))+" WHERE hall_id = "+quote(obj.getString("id"));
		    			db.execQuery(sql1);
		    		}
		    		else
		    		{
		    			String sql1 = "INSERT INTO tbl_hall (hall_id,hall_name,hall,price,latitude,longitude,country)VALUES ("+quote(obj.getString("id"))+","+quote(obj.getString("hall_name"))+","+quote(obj.getString("name"))+","+quote(obj.getString("price"))+","+quote(obj.getString("latitude"))+","+quote(obj.getString("longitude"))+","+quote(obj.getString("country"))+")";
		    			db.execQuery(sql1);
		    			Log.d(TAG,"Hall Inserted "+obj.getString("hall_name")+"| country "+obj.getString("country"));		    			
		    		}
		    	}
		    	catch (Exception e) 
		    	{			
					e.printStackTrace();
				}
		    	cr1.close();
		    }
		    
		  //Deleting all expired halls ids
    	    String expired_halls = json.getString("expired_halls");
    	    // Each expired hall id is deleted by its own escaped statement, inside the halls try,
    	    // so a missing halls array or expired_halls key skips it.
    	    if(expired_halls.isEmpty() == false)
    	    {
    	    	Log.d(TAG," expired halls ids are "+expired_halls);
    	    	expired_halls = expired_halls.replace("\"", "");
    			String eid[] = expired_halls.split(",");
    			
    			for(String s:eid)
            	{
            		Log.d(TAG,"expired HALL being deleted id = "+s);
            		db.execQuery("DELETE FROM tbl_hall WHERE hall_id="+quote(s));	
            	}
    	    }		   
		} 
	    catch (Exception e)
	    {           
	        e.printStackTrace();
	    }
	    //Handling countries Received
	    try
	    {
	    	JSONArray countries = json.getJSONArray("countries");
		    Log.d(TAG,"No. of Countries "+countries.length());
		    int count = countries.length();
		    for (int x = 0; x < count; x++)
		    {
		    	JSONObject obj = countries.getJSONObject(x);
		    	Log.d(TAG,"Country received = "+obj.getString("name"));
		    	// Each country insert has its own try, so a failing insert is logged and the
		    	// remaining countries are still attempted.
		    	String sql_entry = "INSERT INTO tbl_country VALUES (''," + quote(obj.getString("name")) + ")";
		    	try
		    	{
		    		db.execQuery(sql_entry);
		    	}
		    	catch (Exception e) 
		    	{		    		
		    		Log.d(TAG,"inserting Country in a loop error "+e.getMessage());
				}
		    }
		    }catch (Exception e)
		    {			
			e.printStackTrace();
		}
	    
	}//End of method
	
	/**
	 * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles embedded ones, so
	 * O'Neil becomes 'O''Neil' and can be concatenated into SQL as a literal.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * Splits on commas, trims each item, quotes it and rejoins with commas: "5, 8" becomes
	 * '5','8'.
	 */
	private static String quoteList(String list) {
		StringBuilder sb = new StringBuilder();
		for (String item : list.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(quote(item.trim()));
		}
		return sb.toString();
	}
	
	/**
	 * Trims whitespace, then moves st past leading ch and len back past trailing ch. The st < len
	 * guard stops a string of only ch, such as ",,,", at "" rather than crossing. Returns the same
	 * string when nothing was removed and null for null.
	 */
	public static String charTrim(String str, char ch) {
    	// Navigate to the first and the last index of the character to be trimmed
    	if (str == null) {
    		return null;
    	}
    	str = str.trim();
    	final int strLen = str.length();
        int len = strLen;
        int st = 0;
        char[] val = str.toCharArray();
        while ((st < len) && (val[st] == ch)) 
        {
            st++;
        }
        while ((st < len) && (val[len - 1] == ch)) 
        {
            len--;
        }
        return ((st > 0) || (len < strLen)) ? str.substring(st, len) : str;
    }
}
