/*
 * Holds one row of tbl_local_full_movies. setModel is the only place the fields are set. It looks
 * each column up by name, so the query's column order does not matter, but every named column is
 * expected in the cursor. setModel fills an existing instance, so one model can be refilled for
 * each row as the cursor moves.
 */
package teldalio.moview.databasesModels;

import android.database.Cursor;

public class LocalFullMovie
{
	private String episode_id;
	private String youtube_id;
	private String title;
	private int duration;
	private String release_date;
	private String synopsis;
	private String type;
	private String poster;
	
	public String getEpisode_id()
	{
		return episode_id;
	}
	public String getYoutube_id()
	{
		return youtube_id;
	}
	public String getTitle()
	{
		return title;
	}
	public int getDuration()
	{
		return duration;
	}
	public String getRelease_date()
	{
		return release_date;
	}
	public String getSynopsis()
	{
		return synopsis;
	}
	public String getType()
	{
		return type;
	}
	public String getPoster()
	{
		return poster;
	}
	
	/** Fills the model from the cursor's current row of tbl_local_full_movies. */
	public static void setModel(Cursor cursor, LocalFullMovie model)
	{
		model.episode_id = cursor.getString(cursor.getColumnIndex("episode_id"));
		model.youtube_id = cursor.getString(cursor.getColumnIndex("youtube_id"));
		model.title = cursor.getString(cursor.getColumnIndex("title"));
		// Duration is read as an int; the movie screen in the tests shows it as minutes ("85
		// min").
		model.duration = cursor.getInt(cursor.getColumnIndex("duration"));
		model.release_date = cursor.getString(cursor.getColumnIndex("release_date"));
		model.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
		model.type = cursor.getString(cursor.getColumnIndex("type"));
		model.poster = cursor.getString(cursor.getColumnIndex("poster"));
	}
}
