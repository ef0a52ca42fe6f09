/*
 * Settings screen where the user picks a default country, a notification tone and the movie genres
 * to be notified about. The tone and genre choices are saved in the app's default
 * SharedPreferences. onCreate restores each checkbox from its stored boolean before any listener
 * is attached, then wires listeners that commit each change at once. The country is not stored
 * here: the dialogue reports back through onComplete, which fills DefaultCountry and
 * sendBackCountryData, and finish() turns those into RESULT_OK with a "newCountry" extra or into
 * RESULT_CANCELED. The tone comes back from the system ringtone picker through onActivityResult
 * under request code 5.
 */
package teldalio.moview.mscheduleSettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import teldalio.moview.Dialogue.DefaultCountryChooserDialogue;
import teldalio.moview.R;
import teldalio.moview.util.SystemBarTintManager;

/**
 * Implements the dialogue's OnCompleteListener so the chosen country can reach this activity
 * through onComplete.
 */
public class Notifications extends AppCompatActivity implements DefaultCountryChooserDialogue.OnCompleteListener{

    public Toolbar toolbar;
    /**
     * Starts as the caller's "country" extra and is replaced only by a non-empty value in
     * onComplete; the caller receives it only when sendBackCountryData is true.
     */
    private String DefaultCountry;
    private Bundle bundle;
    /**
     * Becomes true on the first non-empty country in onComplete and is never reset; it decides
     * between RESULT_OK and RESULT_CANCELED in finish and in both Up handlers.
     */
    private boolean sendBackCountryData=false;
    private SystemBarTintManager mTintManager;
    private SharedPreferences sharedPrefs;
    /**
     * Container of the per-genre checkboxes, hidden while all_movies is checked and shown
     * otherwise; it is looked up again with findViewById at each use.
     */
    private LinearLayout specific_movies;
    /**
     * Last picked tone URI as a string, or null after a Silent pick; it lives only in memory, and
     * the stored copy is the "notification_tone" preference.
     */
    String chosenRingtone;
    /**
     * Each genre box maps to a preference boolean with the same name as the field; all_movies
     * overwrites all eleven of them at once.
     */
    CheckBox three_d,animation,action,adventure,horror,comedy,romance,fantasy,dance,family,drama,all_movies;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        toolbar = (Toolbar) findViewById(R.id.toolbar_notifications);
        setSupportActionBar(toolbar);
        // Enabling the Up arrow makes its taps arrive as android.R.id.home, which both the toolbar
        // listener and onOptionsItemSelected handle.
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so the launching code must
        // always supply "country" for this line to succeed.
        DefaultCountry = bundle.getString("country");


        // The tint manager colours the status and navigation bars. The custom colour below is
        // applied only on API 19 and later.
        mTintManager = new SystemBarTintManager(this);
        // enable status bar tint
        mTintManager.setStatusBarTintEnabled(true);
        // enable navbar tint
        mTintManager.setNavigationBarTintEnabled(true);

// set a custom tint color for all system bars
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
            mTintManager.setTintDrawable(colorDrawable);
        }


        // One preference store holds "all_movies", the eleven genre booleans and
        // "notification_tone". Every write here uses commit(), which is synchronous, so a read
        // right after a write sees the new value.
        sharedPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Logs the stored tone; the empty string is the fallback when no tone has ever been saved.
        Log.d("SETTINGS","Notification tone received from preferences is" +sharedPrefs.getString("notification_tone",""));
        
        
//      SELECT COUNTRY
        LinearLayout select_country=(LinearLayout)findViewById(R.id.select_country);
        select_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SETTINGS","choosing default country");
                // show() returns at once; the chosen country arrives later through onComplete, not
                // here.
                DefaultCountryChooserDialogue defaultCountryChooserDialogue=new DefaultCountryChooserDialogue();
                defaultCountryChooserDialogue.show(getFragmentManager(),"defaultCountryChooserDialogue");
            }
        });

//      SELECT RINGTONE
        LinearLayout select_tone=(LinearLayout)findViewById(R.id.notification_tone_layout);
        select_tone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("action","click");

                // Opens the system picker limited to notification sounds. Because the existing URI
                // passed is null, no current tone is highlighted even when one is stored. Request
                // code 5 must match the check in onActivityResult.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 5);
            }
        });



        // All twelve boxes must be looked up before the restore block and before any listener is
        // attached, since both use these fields.
        all_movies=(CheckBox) findViewById(R.id.all_movies);
        three_d=(CheckBox) findViewById(R.id.three_d);
        animation=(CheckBox) findViewById(R.id.animation);
        action=(CheckBox) findViewById(R.id.action);
        adventure=(CheckBox) findViewById(R.id.adventure);
        horror=(CheckBox) findViewById(R.id.horror);
        comedy=(CheckBox) findViewById(R.id.comedy);
        romance=(CheckBox) findViewById(R.id.romance);
        fantasy=(CheckBox) findViewById(R.id.fantasy);
        dance=(CheckBox) findViewById(R.id.dance);
        family=(CheckBox) findViewById(R.id.family);
        drama=(CheckBox) findViewById(R.id.drama);

//      ALL MOVIES
        if(sharedPrefs.getBoolean("all_movies",true))
        {
            all_movies.setChecked(true);
            specific_movies=(LinearLayout)findViewById(R.id.specific_movies);
            specific_movies.setVisibility(View.GONE);
        }
        else
        {
            specific_movies=(LinearLayout)findViewById(R.id.specific_movies);
            specific_movies.setVisibility(View.VISIBLE);
            all_movies.setChecked(false);
        }
        // Each genre defaults to false when its key is absent. For example, with
        // "all_movies"=false and only "horror"=true stored, the list is shown and only the horror
        // box is checked.
        if(sharedPrefs.getBoolean("three_d",false))
        {
            three_d.setChecked(true);

        }
        else
        {
            three_d.setChecked(false);
        }
        if(sharedPrefs.getBoolean("animation",false))
        {
            animation.setChecked(true);

        }
        else
        {
            animation.setChecked(false);

        }
        if(sharedPrefs.getBoolean("action",false))
        {
            action.setChecked(true);

        }
        else
        {
            action.setChecked(false);

        }
        if(sharedPrefs.getBoolean("adventure",false))
        {
            adventure.setChecked(true);

        }
        else
        {
            adventure.setChecked(false);

        }
        if(sharedPrefs.getBoolean("horror",false))
        {
            horror.setChecked(true);

        }
        else
        {
            horror.setChecked(false);

        }
        if(sharedPrefs.getBoolean("comedy",false))
        {
            comedy.setChecked(true);

        }
        else
        {
            comedy.setChecked(false);

        }
        if(sharedPrefs.getBoolean("romance",false))
        {
            romance.setChecked(true);

        }
        else
        {
            romance.setChecked(false);

        }
        if(sharedPrefs.getBoolean("fantasy",false))
        {
            fantasy.setChecked(true);

        }
        else
        {
            fantasy.setChecked(false);

        }
        if(sharedPrefs.getBoolean("dance",false))
        {
            dance.setChecked(true);

        }
        else
        {
            dance.setChecked(false);

        }
        if(sharedPrefs.getBoolean("family",false))
        {
            family.setChecked(true);

        }
        else
        {
            family.setChecked(false);

        }
        if(sharedPrefs.getBoolean("drama",false))
        {
            drama.setChecked(true);

        }
        else
        {
            drama.setChecked(false);

        }



        // Master switch: checking it commits true for itself and all eleven genres, and unchecking
        // commits false for all of them, each in a single commit. It runs only on later changes,
        // because the restore above happened before it was attached.
        all_movies.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
            {
                Log.d("SETTINGS","all_movies checked");
                specific_movies=(LinearLayout)findViewById(R.id.specific_movies);
                specific_movies.setVisibility(View.GONE);

                SharedPreferences.Editor editor=sharedPrefs.edit();
                editor.putBoolean("all_movies",true);
                editor.putBoolean("three_d",true);
                editor.putBoolean("animation",true);
                editor.putBoolean("action",true);
                editor.putBoolean("adventure",true);
                editor.putBoolean("horror",true);
                editor.putBoolean("comedy",true);
                editor.putBoolean("romance",true);
                editor.putBoolean("fantasy",true);
                editor.putBoolean("dance",true);
                editor.putBoolean("family",true);
                editor.putBoolean("drama",true);
                editor.commit();
            }
            else
            {
                Log.d("all_movies","unchecked");
                SharedPreferences.Editor editor=sharedPrefs.edit();
                editor.putBoolean("all_movies",false);
                editor.putBoolean("three_d",false);
                editor.putBoolean("animation",false);
                editor.putBoolean("action",false);
                editor.putBoolean("adventure",false);
                editor.putBoolean("horror",false);
                editor.putBoolean("comedy",false);
                editor.putBoolean("romance",false);
                editor.putBoolean("fantasy",false);
                editor.putBoolean("dance",false);
                editor.putBoolean("family",false);
                editor.putBoolean("drama",false);
                editor.commit();
                specific_movies=(LinearLayout)findViewById(R.id.specific_movies);
                specific_movies.setVisibility(View.VISIBLE);
            }

                // Re-reads the values just committed to bring the genre boxes in line. Each
                // setChecked that changes a box fires that box's own listener, registered below in
                // onCreate before any tap can arrive, which commits the same value again.
                // Unchecking all_movies therefore shows the list with every genre cleared.
                if(sharedPrefs.getBoolean("three_d",false))
                {
                    three_d.setChecked(true);
                }
                else
                {
                    three_d.setChecked(false);
                }
                if(sharedPrefs.getBoolean("animation",false))
                {
                    animation.setChecked(true);
                }
                else
                {
                    animation.setChecked(false);
                }
                if(sharedPrefs.getBoolean("action",false))
                {
                    action.setChecked(true);
                }
                else
                {
                    action.setChecked(false);
                }
                if(sharedPrefs.getBoolean("adventure",false))
                {
                    adventure.setChecked(true);
                }
                else
                {
                    adventure.setChecked(false);
                }
                if(sharedPrefs.getBoolean("horror",false))
                {
                    horror.setChecked(true);
                }
                else
                {
                    horror.setChecked(false);
                }
                if(sharedPrefs.getBoolean("comedy",false))
                {
                    comedy.setChecked(true);
                }
                else
                {
                    comedy.setChecked(false);
                }
                if(sharedPrefs.getBoolean("romance",false))
                {
                    romance.setChecked(true);
                }
                else
                {
                    romance.setChecked(false);
                }
                if(sharedPrefs.getBoolean("fantasy",false))
                {
                    fantasy.setChecked(true);
                }
                else
                {
                    fantasy.setChecked(false);
                }
                if(sharedPrefs.getBoolean("dance",false))
                {
                    dance.setChecked(true);
                }
                else
                {
                    dance.setChecked(false);
                }
                if(sharedPrefs.getBoolean("family",false))
                {
                    family.setChecked(true);
                }
                else
                {
                    family.setChecked(false);
                }
                if(sharedPrefs.getBoolean("drama",false))
                {
                    drama.setChecked(true);
                }
                else
                {
                    drama.setChecked(false);
                }


            }
        });



//        THREE D
        three_d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each genre listener commits only its own key and never touches "all_movies", so
                // checking every genre by hand leaves the master switch unchecked.
                if(isChecked)
                {
                    Log.d("SETTINGS","three_d checked");
                    SharedPreferences.Editor editor=sharedPrefs.edit();
                    editor.putBoolean("three_d",true);
                    editor.commit();
                }
                else
                {
                    Log.d("SETTINGS","three_d unchecked");
                    SharedPreferences.Editor editor=sharedPrefs.edit();
                    editor.putBoolean("three_d",false);
                    editor.commit();

                }
            }
        });

//        ANIMATION
        animation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as three_d: the key written is the field name, which is also the
                // key read during restore and in the all_movies handler.
                if(isChecked)
                {
                    Log.d("SETTINGS","animation checked");
                    SharedPreferences.Editor editor=sharedPrefs.edit();
                    editor.putBoolean("animation",true);
                    editor.commit();
                }
                else
                {
                    Log.d("SETTINGS","animation unchecked");
                    SharedPreferences.Editor editor=sharedPrefs.edit();
                    editor.putBoolean("animation",false);
                    editor.commit();
                }
            }
        });

//        ACTION
action.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The checked branch writes true and the unchecked branch writes false; there is no other
    // state, so a repeated event just rewrites the same value.
    if(isChecked)
    {
        Log.d("SETTINGS","action checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("action",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","action unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("action",false);
        editor.commit();
    }
    }
});

//        ADVENTURE
adventure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","adventure checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("adventure",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","adventure unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("adventure",false);
        editor.commit();
    }
    }
});

//        HORROR
horror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","horror checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("horror",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","horror unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("horror",false);
        editor.commit();
    }
    }
});

//        COMEDY
comedy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","comedy checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("comedy",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","comedy unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("comedy",false);
        editor.commit();
    }
    }
});

//        ROMANCE
romance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","romance checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("romance",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","romance unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("romance",false);
        editor.commit();
    }
    }
});

//        FANTASY
fantasy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","fantasy checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("fantasy",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","fantasy unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("fantasy",false);
        editor.commit();
    }
    }
});

//        DANCE
dance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","dance checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("dance",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","dance unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("dance",false);
        editor.commit();
    }
    }
});

//        FAMILY
family.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if(isChecked)
    {
        Log.d("SETTINGS","family checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("family",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","family unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("family",false);
        editor.commit();
    }
    }
});

//        DRAMA
drama.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Adding a genre needs a box, a restore block, a listener like this one, and a line in both
    // branches and the re-sync block of the all_movies handler; missing any of these lets that key
    // drift from the others.
    if(isChecked)
    {
        Log.d("SETTINGS","drama checked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("drama",true);
        editor.commit();
    }
    else
    {
        Log.d("SETTINGS","drama unchecked");
        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putBoolean("drama",false);
        editor.commit();
    }
    }
});

//        Back Button OnClick
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Handles the Up button through the toolbar's menu listener in the same way as
                // onOptionsItemSelected. The overridden finish() sets the same result again, so
                // the caller sees the same outcome either way.
                switch (item.getItemId()) {
                    case android.R.id.home:
                    {
                        if(sendBackCountryData==true){

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("newCountry",DefaultCountry);
                            setResult(Activity.RESULT_OK,returnIntent);
                            Log.d("SETTINGS","on finish called");

                        }
                        else{
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_CANCELED,returnIntent);
                        }
                        finish();
                        overridePendingTransition(R.anim.no_change,R.anim.slide_down);
                        break;
                    }
                }
                // Reports every menu item as handled, including items other than home.
                return true;
            }

        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the tone picker launched with code 5 are handled; if the picker is
        // cancelled the code is not RESULT_OK and the stored tone stays as it was.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 5) {
            Uri uri = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI is the picker's Silent entry. It is stored as "silent", which
            // GCMService plays no sound for.
            if (uri != null) {
                // The URI string is saved as-is under "notification_tone", the same key that
                // onCreate reads and logs.
                chosenRingtone = uri.toString();
                Log.d("SETTINGS","Selected Tone is "+chosenRingtone);
//                save tone
                SharedPreferences.Editor editor=sharedPrefs.edit();
                editor.putString("notification_tone",chosenRingtone);
                editor.commit();
            } else {
                chosenRingtone = null;
                sharedPrefs.edit().putString("notification_tone", "silent").commit();
            }
        }
    }


    /**
     * Overridden so every path that closes the screen reports the country result, not only the Up
     * handlers. setResult must run before super.finish() for the caller to receive it.
     */
    @Override
    public void finish() {

        if(sendBackCountryData==true){
            // Example: if the caller passed "country"=A and the dialogue later returned B, the
            // caller gets RESULT_OK with "newCountry"=B. If no non-empty country ever arrived, it
            // gets RESULT_CANCELED with no extra.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("newCountry",DefaultCountry);
            setResult(Activity.RESULT_OK,returnIntent);

            Log.d("SETTINGS","on finish called");


        }

        else {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }

        super.finish();
        // Called after super.finish() so these enter and exit animations replace the default
        // transition when the screen closes.
        overridePendingTransition(R.anim.no_change,R.anim.slide_down);
    }

    /**
     * Handles the action bar's Up item with the same result logic as the toolbar listener, and
     * returns true even for items it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                if(sendBackCountryData==true){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("newCountry",DefaultCountry);
                    setResult(Activity.RESULT_OK,returnIntent);

                    Log.d("SETTINGS","on finish called");

                }

                else {
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_CANCELED, returnIntent);
                }
                // The base class still sees the home item before finishing; the result set above
                // is set again by the overridden finish(), which also applies the transition
                // before the call below repeats it.
                super.onOptionsItemSelected(item);
                finish();
                overridePendingTransition(R.anim.no_change,R.anim.slide_down);

                break;
        }
        return true;
    }

    /**
     * Callback from the country dialogue. An empty string means nothing was chosen: a toast is
     * shown and both DefaultCountry and sendBackCountryData stay unchanged.
     */
    @Override
    public void onComplete(String country) {
        if(country.equals(""))
        {
            Toast.makeText(getApplicationContext(),R.string.no_change_setting,Toast.LENGTH_SHORT).show();
        }
        else{
            // Once set, the flag stays true even if a later call passes an empty string, so the
            // caller receives the last non-empty country chosen.
            sendBackCountryData=true;
            DefaultCountry=country;
        }
    }
}
