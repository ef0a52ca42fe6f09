/*
 * Binds a List of LocalFullMovie objects to poster cards in a RecyclerView and opens
 * LocalMoviesDescriptionIntent when a card is tapped. Each bind copies the movie's fields into a
 * per-bind HashMap, sets title, type and a background colour, and sizes the image by a random
 * height ratio cached per position. It then loads the poster with Glide as a Bitmap. When the
 * bitmap arrives, Palette derives a card colour asynchronously and writes it into the same map, so
 * a tap after that point also passes the colour on. The Context comes from the parent in
 * onCreateViewHolder and must be an Activity for transitions on API 21 and up.
 */
package teldalio.moview.adapters.cardAdapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import teldalio.moview.CustomeViews.DynamicHeightImageView;
import teldalio.moview.LocalMoviesDescriptionIntent;
import teldalio.moview.R;
import teldalio.moview.databasesModels.LocalFullMovie;

public class LocalMoviesLibraryCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<LocalFullMovie> localFullMovies;
    /**
     * Seven colour resources cycled by position % 7. The chosen resource id is also sent in the
     * intent as "color".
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

    private final Random mRandom = new Random();

    /**
     * Static, so ratios cached by one instance are reused by any other instance of this adapter
     * for the same position.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();

    public LocalMoviesLibraryCardAdapter( Context c, List<LocalFullMovie> localFullMovies) {
        mContext = c;
        // The context given here is replaced by the parent's in onCreateViewHolder before the
        // first bind.
        this.localFullMovies = localFullMovies;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(2130903140, parent,false);
        final ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final LocalFullMovie localFullMovie = localFullMovies.get(position);
        // Every row gets a cached random ratio, whatever the list size.
        double ratio = getPositionRatio(position);

        // A new map per bind, shared by this bind's Palette callback and click listener so both
        // see the same values. A later rebind creates a fresh map and a new listener.
        final HashMap<String, String> map = new HashMap<>();

        map.put("title", localFullMovie.getTitle());
        map.put("release_date", localFullMovie.getRelease_date());
        map.put("synopsis", localFullMovie.getSynopsis());
        map.put("youtube_id", localFullMovie.getYoutube_id());
        // The movie_id key holds the movie's episode id.
        map.put("movie_id", localFullMovie.getEpisode_id());
        map.put("poster", localFullMovie.getPoster());
        map.put("type", localFullMovie.getType());
        // Duration is stored as display text, so 120 becomes "120 min" and is passed on in that
        // form.
        map.put("duration", localFullMovie.getDuration() + " min");


        Log.d("TrailerCardAdapter","type = " + localFullMovie.getType());
        Log.d("TrailerCardAdapter","poster = " + localFullMovie.getPoster());
        // The poster key is appended to the download address for Glide.
        final String imageurl = "http://www.mschedule-tz.appspot.com/download?key=" + localFullMovie.getPoster();

            holder.title.setText(map.get("title"));
            holder.starring.setText(map.get("type"));
        // Sets a fallback background from colors by position: position 8 gives 8 % 7 = 1,
        // holo_orange_dark. A Palette result may replace it later.
        holder.trailer_card_contents.setBackgroundColor(mContext.getResources().getColor(colors[ (position % 7) ]));
        holder.imageView.setVisibility(View.VISIBLE);
        ((DynamicHeightImageView) holder.imageView).setHeightRatio(ratio);

            final LinearLayout card_relative_layout = holder.trailer_card_contents;
            // asBitmap delivers a Bitmap that Palette can sample, and calling
            // super.onResourceReady still puts the image into the view.
            Glide.with(mContext).load(imageurl)
                    .asBitmap()
                    .diskCacheStrategy(
                            DiskCacheStrategy.SOURCE).animate(2130968614) // uses the downloaded file
                    .into(new BitmapImageViewTarget(holder.imageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            super.onResourceReady(bitmap, anim);
                            // generateAsync computes the swatches off the main thread and calls
                            // back later, by which time this holder may show another row.
                            Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    Log.d("TrailerCardAdapter","palette obtained");
                                    // A holder bound to another row since then keeps that row's colour.
                                    if(holder.getLayoutPosition()!=position) return;
                                    Palette.Swatch mutedBackground = palette.getVibrantSwatch();
                                    Palette.Swatch mutedBackground1 = palette.getDarkVibrantSwatch();
                                    Palette.Swatch mutedBackground2 = palette.getLightVibrantSwatch();

                                    Palette.Swatch mutedBackground3 = palette.getDarkMutedSwatch();
                                    Palette.Swatch mutedBackground4 = palette.getLightMutedSwatch();

                                    // Swatches are tried in the order vibrant, dark vibrant, dark
                                    // muted. If none exists, the position-based colour stays and
                                    // no palette entry is stored.
                                    if (mutedBackground != null) {
                                        card_relative_layout.setBackgroundColor(mutedBackground.getRgb());
                                        // getRgb is a packed ARGB int kept as decimal text. Opaque
                                        // black is stored as "-16777216" and parsed back to the
                                        // same int at click time.
                                        map.put("palette", mutedBackground.getRgb() + "");
                                    } else if (mutedBackground1 != null) {
                                        card_relative_layout.setBackgroundColor(mutedBackground1.getRgb());
                                        map.put("palette", mutedBackground1.getRgb() + "");
                                    } else if (mutedBackground3 != null) {
                                        card_relative_layout.setBackgroundColor(mutedBackground3.getRgb());
                                        map.put("palette", mutedBackground3.getRgb() + "");
                                    }

                                }
                            });

                        }
                    })
            ;

        holder.trailer_card_contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every extra except color is read from the map built for this bind.
                Intent intent = new Intent(mContext,LocalMoviesDescriptionIntent.class);
                intent.putExtra("title", map.get("title"));
                intent.putExtra("type", map.get("type"));
                intent.putExtra("poster", map.get("poster"));
                intent.putExtra("movie_id", map.get("movie_id"));
                intent.putExtra("release_date", map.get("release_date"));
                intent.putExtra("synopsis", map.get("synopsis"));
                intent.putExtra("youtube_id", map.get("youtube_id"));
                intent.putExtra("duration", map.get("duration"));
                // Passes the colour resource id, not a resolved colour value.
                intent.putExtra("color",colors[ (position % 7) ]);

                // A tap before the Palette callback has run sends no palette extra.
                if (map.get("palette") != null) {
                    intent.putExtra("palette", Integer.parseInt(map.get("palette")));
                }

                // From API 21 the poster, title and type views are shared with the next screen
                // under their transition name string resources. The cast below needs mContext to
                // be an Activity.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    View cardView = holder.cardView;
                    String cardTransitionName = mContext.getString(2131165332);
                    View imageView = holder.imageView;
                    String imageTransitionName = mContext.getString(2131165333);
                    View movie_title = holder.title;
                    String movie_title_transition_name = mContext.getString(2131165363);
                    View movie_type = holder.starring;
                    String movie_type_transition_name = mContext.getString(2131165366);

                    Pair<View, String> p1 = Pair.create(cardView, cardTransitionName);
                    Pair<View, String> p2 = Pair.create(movie_type, movie_type_transition_name);
                    Pair<View, String> p3 = Pair.create(movie_title, movie_title_transition_name);
                    Pair<View, String> p4 = Pair.create(imageView, imageTransitionName);

                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation( (Activity) mContext, p2, p3, p4);
                    mContext.startActivity(intent, transitionActivityOptions.toBundle());
                } else {
                    // Older versions get a custom enter and exit animation pair instead of shared
                    // elements.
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
        // Each list element is one card, so the list must not change size without notifying the
        // adapter.
        return localFullMovies.size();
    }

    /**
     * Finds the card's views once per inflated layout. imageView must be a DynamicHeightImageView
     * and trailer_card_contents a LinearLayout, because onBindViewHolder casts them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;
        TextView starring;
        TextView views;
        LinearLayout trailer_card_contents;
        CardView cardView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.trailer_poster);
            title = (TextView) view.findViewById(R.id.title);
            starring = (TextView) view.findViewById(R.id.movie_type);
            views = (TextView) view.findViewById(R.id.movie_duration);
            trailer_card_contents = (LinearLayout) view.findViewById(R.id.trailer_card_contents);
            cardView = (CardView) view.findViewById(R.id.fab);
        }
    }
    private double getPositionRatio(final int position) {
        // 0.0 means no ratio is cached yet. Generated ratios are at least 1.0, so a stored one
        // never reads as missing.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
            Log.d("'", "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // A draw of 0.3 gives 0.3 / 2 + 1.0 = 1.15.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5
        // the width
    }
}
