package teldalio.moview;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Dialog-styled screen (theme in the manifest) with the ticket price of the hall named by the
 * "hall_name" extra, the drawer's display name (tbl_hall.hall_name).
 */
public class PriceDialog extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_dialog);

		String hallName = getIntent().getStringExtra("hall_name");
		((TextView) findViewById(R.id.price_hall_name)).setText(hallName);

		MoviewDB db = ((MoviewApplication) getApplication()).getDatabaseInstance();
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT price FROM tbl_hall WHERE hall_name = ?", new String[]{hallName});
		if (cursor.moveToFirst()) {
			((TextView) findViewById(R.id.price_value)).setText(cursor.getString(0));
		}
		cursor.close();
	}
}
