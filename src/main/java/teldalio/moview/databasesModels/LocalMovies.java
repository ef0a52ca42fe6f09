package teldalio.moview.databasesModels;

import android.database.Cursor;

public class LocalMovies
{
	private String title;
	
	public String getTitle()
	{
		return title;
	}
	
	/** Fills the model from the cursor's current row of tbl_local_movies. */
	public static void setModel(Cursor cursor, LocalMovies model)
	{
		model.title = cursor.getString(cursor.getColumnIndex("title"));
	}
}
