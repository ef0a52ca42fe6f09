package teldalio.moview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

/**
 * The current hall on a map: from the "hall_name" extra (tbl_hall.hall_name) it adds the hall's
 * latitude and longitude (doubles) and shop_name (the marker title) to its intent, which
 * LocalMoviesMapDescription.onCreate then reads.
 */
public class MapDialogue extends LocalMoviesMapDescription {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String hallName = intent.getStringExtra("hall_name");
		MoviewDB db = ((MoviewApplication) getApplication()).getDatabaseInstance();
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT latitude, longitude FROM tbl_hall WHERE hall_name = ?", new String[]{hallName});
		if (cursor.moveToFirst()) {
			intent.putExtra("latitude", cursor.getDouble(0));
			intent.putExtra("longitude", cursor.getDouble(1));
		}
		cursor.close();
		intent.putExtra("shop_name", hallName);
		super.onCreate(savedInstanceState);
	}
}
