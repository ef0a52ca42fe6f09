/*
 * Holds one episode row of tbl_local_series_episode. setModel reads every column by name from the
 * cursor's current row. setWatched is the only other setter. The getters return whatever was
 * stored, so a new model that was never filled returns null strings and zero ints.
 */
package teldalio.moview.databasesModels;

import android.database.Cursor;

public class LocalSeriesEpisode
{
	private String series_id;
	private String episode_id;
	private String youtube_id;
	private String title;
	private int duration;
	private String release_date;
	private String version;
	private String synopsis;
	/**
	 * Stored as an int; the tests use 0 for unwatched and 1 for watched.
	 */
	private int watched;
	private int season;
	
	public String getSeries_id()
	{
		return series_id;
	}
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
	public String getVersion()
	{
		return version;
	}
	public String getSynopsis()
	{
		return synopsis;
	}
	public int getWatched()
	{
		return watched;
	}
	/**
	 * Changes only this object, not the table; the stored flag has to be updated in the database
	 * separately.
	 */
	public void setWatched(int watched)
	{
		this.watched = watched;
	}
	public int getSeason()
	{
		return season;
	}
	
	/** Fills the model from the cursor's current row of tbl_local_series_episode. */
	public static void setModel(Cursor cursor, LocalSeriesEpisode model)
	{
		model.series_id = cursor.getString(cursor.getColumnIndex("series_id"));
		model.episode_id = cursor.getString(cursor.getColumnIndex("episode_id"));
		model.youtube_id = cursor.getString(cursor.getColumnIndex("youtube_id"));
		model.title = cursor.getString(cursor.getColumnIndex("title"));
		model.duration = cursor.getInt(cursor.getColumnIndex("duration"));
		model.release_date = cursor.getString(cursor.getColumnIndex("release_date"));
		model.version = cursor.getString(cursor.getColumnIndex("version"));
		model.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
		model.watched = cursor.getInt(cursor.getColumnIndex("watched"));
		model.season = cursor.getInt(cursor.getColumnIndex("season"));
	}
}
