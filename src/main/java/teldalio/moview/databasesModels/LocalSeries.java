/*
 * Holds one row of tbl_local_series. The fields are set only by setModel, which looks each column
 * up by name. The cursor must already be on the wanted row, and setModel never moves it.
 */
package teldalio.moview.databasesModels;

import android.database.Cursor;

public class LocalSeries
{
	private String series_id;
	private String poster;
	private String title;
	private String synopsis;
	private String type;
	
	public String getSeries_id()
	{
		return series_id;
	}
	public String getPoster()
	{
		return poster;
	}
	public String getTitle()
	{
		return title;
	}
	public String getSynopsis()
	{
		return synopsis;
	}
	public String getType()
	{
		return type;
	}
	
	/** Fills the model from the cursor's current row of tbl_local_series. */
	public static void setModel(Cursor cursor, LocalSeries model)
	{
		model.series_id = cursor.getString(cursor.getColumnIndex("series_id"));
		model.poster = cursor.getString(cursor.getColumnIndex("poster"));
		model.title = cursor.getString(cursor.getColumnIndex("title"));
		model.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
		model.type = cursor.getString(cursor.getColumnIndex("type"));
	}
}
