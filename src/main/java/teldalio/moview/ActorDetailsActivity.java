/*
 * Shows an actor's photo for the name passed in the launching intent's "name" extra. onCreate sets
 * the title and toolbar, then runs a background task that checks connectivity, probes the movie
 * database host and searches it for that name. Back on the UI thread, the first match's profile
 * image path is handed to Glide, which loads the photo into the image view. The floating button
 * only shows a fixed snackbar message.
 */
package teldalio.moview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONObject;

import teldalio.moview.gcm.JSONParser;

public class ActorDetailsActivity extends AppCompatActivity {
    private static final String TAG = ActorDetailsActivity.class.getSimpleName();
    private ImageView imageView;
    private String actorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actor_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // The extras bundle must exist: a launch with no extras makes getString throw here.
        actorName = bundle.getString("name");

        setTitle(actorName);
        imageView = (ImageView) findViewById(R.id.actorDetailsImage);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // With no active, connected network the task makes no request and returns null.
                if (netInfo != null && netInfo.isConnected()) {

                    try {
                        URL apiUrl = new URL("http://api.themoviedb.org");
                        HttpURLConnection urlconn = (HttpURLConnection) apiUrl
                                .openConnection();
                        // The probe gives up connecting after 3000 ms; a timeout surfaces as an
                        // IOException, which is logged below, and the task then returns null.
                        urlconn.setConnectTimeout(3000);
                        urlconn.connect();

                        // A 404 from the host root yields null; any other status leads on to the
                        // search request.
                        if (urlconn.getResponseCode() == 404) {
                            urlconn.disconnect();
                        } else {
                            urlconn.disconnect();
                            JSONParser jsonParser = new JSONParser();
                            String url = "http://api.themoviedb.org/3/search/person";
                            // The GET query carries the API key and the actor name; the object it
                            // returns is what onPostExecute receives.
                            Hashtable<String, String> params1 = new Hashtable<String, String>();
                            params1.put("api_key", "YOUR_TMDB_API_KEY");
                            params1.put("query", actorName);
                            return jsonParser.makeHttpRequest(url, "GET", params1);
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(JSONObject json) {
                try {
                    // A null result makes json.toString() throw, as does a response with no
                    // "results" array or an empty one. The catch below drops all of these, so the
                    // image view keeps its layout content.
                    Log.d(TAG, "Json received from api = " + json.toString());
                    String profilePath = json.getJSONArray("results").getJSONObject(0).getString("profile_path");

                    // The profile path is appended straight after "w396", so it needs its own
                    // leading slash. The source image goes into Glide's disk cache, and the
                    // placeholder shows until the photo arrives.
                    Glide.with(getApplicationContext())
                            .load("https://image.tmdb.org/t/p/w396"+profilePath)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.placeholder_movies)
                            .animate(R.anim.fade_in_detail)
                            .into(imageView);

                } catch (Exception ignored) {
                }
            }
        }.execute();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }
}
