/*
 * Counts app launches in the private "apprater" preferences and decides when the rating card is
 * due by setting MainActivity.showRateCard to true. It is meant to run once per launch; once
 * "dontshowagain" is true it returns before counting anything.
 */
package teldalio.moview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppRater {

    public static void app_launched(Context mContext) 
    {

        Log.d("AppRater","App launched");
    	SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    
        // If value is true, rating requests have been turned off
        // and the Rating Card is never shown in the future
        if (prefs.getBoolean("dontshowagain", false)) {
        	Log.d("AppRater","Never show integrated rating requests");
            return ; 
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        int launch_count = prefs.getInt("launch_count", 0) + 1;
        editor.putInt("launch_count", launch_count);
        Log.d("AppRater","App launch count = "+launch_count);
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) 
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        
        Log.d("AppRater","REPEATE FACTOR = "+prefs.getInt("repeatFactor", 1));
        Log.d("AppRater","value = "+(prefs.getInt("repeatFactor", 1))*5);
        // With repeatFactor 1 the card is due from the 5th launch, with 2 from the 10th, and in
        // both cases only after 3 days have passed since the first recorded launch.
        if (launch_count >= (prefs.getInt("repeatFactor", 1))*5) 
        {

        	// The delay is computed in int arithmetic: 3 days gives 259,200,000 ms, and the
        	// constant must stay at 24 or less to fit in an int.
        	if(System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
            	MainActivity.showRateCard = true;
        }

        // One synchronous commit writes the counter and the first-launch date together.
        editor.commit();
    }

	final static int DAYS_UNTIL_PROMPT = 3;
    
}
