/*
 * Binds rows of a Cursor of upcoming movies to poster cards in a RecyclerView and opens the movie
 * description screen when a card is tapped. Each bind moves the cursor to the row's position,
 * reads the movie's columns, loads the poster with Glide into a DynamicHeightImageView and sizes
 * it by a height ratio. With three or more rows the ratio is random per position and cached, so a
 * card keeps its height when rebound; with fewer rows every card uses 1.6. The Context is taken
 * from the parent in onCreateViewHolder and must be an Activity for the transition on API 21 and
 * up.
 */
package teldalio.moview.adapters.cardAdapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Random;

import teldalio.moview.CustomeViews.DynamicHeightImageView;
import teldalio.moview.MainActivity;
import teldalio.moview.MovieDescriptionIntent;
import teldalio.moview.R;

public class CommingSoonMoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Cursor mCursor;
    Context mContext;
    private static final String TAG = NowShowingMoviesAdapter.class.getSimpleName();
    /**
     * Seven background colour resources; cards cycle through them by position % 7.
     */
    private int[] colors = {
            android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark,
            android.R.color.holo_purple,
            2131558478,
            2131558479,
    };
    private boolean setStaggered = true;
    private static final double[] ratios = { 1.2, 1.4, 1.1, 1.5, 1.0, 1.22, 1.33, 1.14, 1.37 };
    private final Random mRandom = new Random();

    /**
     * Static, so cached ratios are shared by every instance of this adapter in the process and are
     * keyed only by position.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();

    public CommingSoonMoviesAdapter( Cursor cursor) {
        mCursor = cursor;
        // A cursor of 0, 1 or 2 rows gets uniform heights: two movies both use ratio 1.6 instead
        // of random ones. The count is read only here, so the choice is not revisited if the
        // cursor's data changes later.
        if (mCursor.getCount() < 3){
            setStaggered = false;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The constructor takes no Context, so the parent's is kept here for Glide, resources and
        // starting activities in onBindViewHolder.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(2130903105, parent,false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Moves the shared cursor, and every column read below depends on this position. That is
        // why the values are copied into finals now rather than read from the cursor inside the
        // click handler, after other rows have moved it.
        mCursor.moveToPosition(position);
        double ratio;

        if (setStaggered){
            ratio = getPositionRatio(position);
        }else {
            ratio = 1.6;
        }

        final String thumbName = mCursor.getString(mCursor.getColumnIndex("poster"));
        final String age = mCursor.getString(mCursor.getColumnIndex("age"));
        final String title = mCursor.getString(mCursor.getColumnIndex("title"));
        final String starring = mCursor.getString(mCursor.getColumnIndex("starring"));
        final String director = mCursor.getString(mCursor.getColumnIndex("director"));
        final String type = mCursor.getString(mCursor.getColumnIndex("type"));
        final String synopsis = mCursor.getString(mCursor.getColumnIndex("synopsis"));
        final String duration = mCursor.getString(mCursor.getColumnIndex("duration"));
        final String youtube_id = mCursor.getString(mCursor.getColumnIndex("youtube_id"));
        final String movie_id = mCursor.getString(mCursor.getColumnIndex("movie_id"));
        final String start_date = mCursor.getString(mCursor.getColumnIndex("start_date"));
        final String screen_shots = mCursor.getString(mCursor.getColumnIndex("screen_shot"));

        // The poster column value is appended as the download key to form the image address.
        final String imageurl = "http://www.mschedule-tz.appspot.com/download?key=" + mCursor.getString(mCursor.getColumnIndex("poster"));
        holder.imageView.setVisibility(View.VISIBLE);
        ((DynamicHeightImageView) holder.imageView).setHeightRatio(ratio);

        // Glide's SOURCE strategy caches the unmodified download on disk rather than resized
        // copies.
        Glide.with(mContext).load(imageurl)
                .diskCacheStrategy(
                        DiskCacheStrategy.SOURCE).animate(2130968614) // uses the downloaded file
                .into(holder.imageView);

        // A null title shows no text and no 3D banner.
        try {
            // For a 3D title, "3D", parentheses and hyphens are removed anywhere in the text, and
            // the banner view marks it instead. "Avatar (3D)" becomes "Avatar " and "Spider-Man
            // 3D" becomes "SpiderMan ".
            if (title != null && title.contains("3D")) {
                String title1 = title.replace("3D", "");
                title1 = title1.replace("(", "");
                title1 = title1.replace(")", "");
                title1 = title1.replace("-", "");
                holder.synopsis_textView.setText(title1);
                holder.bunner_3d.setVisibility(View.VISIBLE);
            } else {
                holder.synopsis_textView.setText(title);
                holder.bunner_3d.setVisibility(View.GONE);
            }
            // Cycles the seven colours by position: position 9 gives 9 % 7 = 2, holo_blue_dark.
            holder.card.setBackgroundColor(mContext.getResources().getColor(colors[position % 7]));
        } catch (Exception e) {

        }

        // Reached even when the block above threw, since its exceptions are caught and ignored, so
        // every card still gets a click listener. The position is copied into a final for the
        // anonymous listener.
        final int pos = position;
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every extra comes from values captured at bind time, except MainActivity.hall,
                // which is read when the card is tapped.
                Intent intent = new Intent(mContext, MovieDescriptionIntent.class);
                intent.putExtra("position", pos);
                intent.putExtra("poster_name", thumbName);
                intent.putExtra("synopsis", synopsis);
                intent.putExtra("starrings", starring);
                intent.putExtra("directors", director);
                intent.putExtra("duration", duration);
                intent.putExtra("age", age);
                intent.putExtra("type", type);
                intent.putExtra("screen_shots", screen_shots);
                intent.putExtra("title", title);
                intent.putExtra("youtube_id",youtube_id);
                intent.putExtra("movie_id", movie_id);
                intent.putExtra("hall", MainActivity.hall);
                intent.putExtra("start_date", start_date);

                //start Activity with cardView transition
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21 the card is shared with the next screen under a transition name
                    // string resource. The cast below needs mContext to be an Activity.
                    View cardView = holder.card;
                    String transitionName = mContext.getString(2131165332);
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation( (Activity) mContext, cardView, transitionName);
                    mContext.startActivity(intent, transitionActivityOptions.toBundle());
                } else {
                    // Older versions get a custom enter and exit animation pair instead of a
                    // shared-element transition.
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(mContext, 2130968587,
                                    2130968591).toBundle();
                    mContext.startActivity(intent, bndlanimation);
                }
            }
        });

    }
    @Override
    public long getItemId(int position) {
        // The item id is the adapter position itself.
        return position;
    }

    @Override
    public int getItemCount() {
        // Each cursor row is one card.
        return mCursor.getCount();
    }

    /**
     * Looks up the card's views once per inflated layout. The layout must supply a RelativeLayout
     * card and an image view that is a DynamicHeightImageView, because onBindViewHolder casts
     * both.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout card;
        ImageView imageView;
        TextView synopsis_textView;
        View bunner_3d;
        LinearLayout rate_button;
        LinearLayout yes_button;
        LinearLayout no_button;
        LinearLayout cancel_rate_button;
        LinearLayout sendfeedback_button;
        LinearLayout cancel_feedback_button;
        RelativeLayout enjoyLayout;
        RelativeLayout rateLayout;
        RelativeLayout feedbackLayout;
        CardView dialogueLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            card  = (RelativeLayout) itemView.findViewById(R.id.comming_soon_card);
            imageView = (ImageView) itemView.findViewById(R.id.comming_soon_screen_shot);
            synopsis_textView = (TextView) itemView.findViewById(R.id.synopsis);
            bunner_3d = itemView.findViewById(R.id.three_D_banner);
            dialogueLayout = (CardView) itemView.findViewById(R.id.dialogue_layout);
            rateLayout = (RelativeLayout) itemView.findViewById(R.id.rate_layout);
            feedbackLayout = (RelativeLayout) itemView.findViewById(R.id.send_feedback_layout);
            enjoyLayout = (RelativeLayout) itemView.findViewById(R.id.enjoy_layout);
            cancel_feedback_button = (LinearLayout) itemView.findViewById(R.id.cancel_feedback_button);
            sendfeedback_button = (LinearLayout) itemView.findViewById(R.id.sendfeedback_button);
            rate_button = (LinearLayout) itemView.findViewById(R.id.rate_button);
            cancel_rate_button = (LinearLayout) itemView.findViewById(R.id.cancel_rate_button);
            yes_button = (LinearLayout) itemView.findViewById(R.id.yes_button);
            no_button = (LinearLayout) itemView.findViewById(R.id.no_button);

        }
    }

    private double getPositionRatio(final int position) {
        // 0.0 is the miss value. A generated ratio is at least 1.1, so a stored entry is never
        // mistaken for a missing one.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            // SparseArray.append is fastest when keys arrive in increasing order, as positions do
            // on a first scroll down; otherwise it falls back to an ordinary insert.
            sPositionHeightRatios.append(position, ratio);
            Log.d("'", "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble() lies in [0, 1); halving gives [0, 0.5) and adding 1.1 shifts it, so a draw
        // of 0.4 gives 1.3.
        return (mRandom.nextDouble() / 2.0) + 1.1; // height will be 1.1 - 1.6
        // the width
    }
}
