/*
 * Binds rows of a movie Cursor to cards of varying height in a RecyclerView and opens a detail
 * screen when a card is tapped. Each bind moves the shared cursor to the row's position and copies
 * its columns into a HashMap. It gives the poster view a height ratio kept per position in a
 * static table and colours the card with one of seven cycled colours. When the poster bitmap
 * arrives, Palette may replace that colour and store it in the map, which the click listener reads
 * when building the intent. Ratios are generated once per position and reused by every instance of
 * the adapter.
 */
package teldalio.moview.adapters.cardAdapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import java.util.Random;

import teldalio.moview.CustomeViews.DynamicHeightImageView;
import teldalio.moview.R;
import teldalio.moview.TrailerDescriptionIntent;

public class TrailerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Static, so ratios outlive any one adapter: position 3 keeps the same ratio in a newly
     * created adapter within the same process. Keys are positions, not movies.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
    /**
     * Source of the height ratios, used only when a position has none stored yet.
     */
    private final Random mRandom=new Random();
    /**
     * Resource ids cycled by position % 7. Bind resolves them to colours for the card background,
     * while the intent gets the id.
     */
    private int colors[] = {android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark, android.R.color.holo_purple, R.color.amber, R.color.blue_grey};
    /**
     * Read by every bind and by getItemCount, so it must stay open and hold the listed rows while
     * the list is shown.
     */
    private Cursor cr;

    public TrailerCardAdapter(Context context,Cursor cr)
    {
        mContext = context;
        this.cr=cr;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the constructor's context with the RecyclerView's. The click handler later
        // casts it to Activity on API 21 and above.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trailer_card_view, parent, false);
        ViewHolder vh = new ViewHolder(view);
       return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // New for each bind and captured by both the palette callback and the click listener,
        // which is how the palette colour reaches the intent.
        final HashMap<String,String> map=new HashMap<>();

        // The cursor is shared across binds, so it must be moved to this row before any column
        // read.
        cr.moveToPosition(position);
        // The first bind of a position fixes its ratio, and later binds of that position get the
        // same value back.
        final double positionHeight=getPositionRatio(position);
        map.put("title",cr.getString(cr.getColumnIndex("title")));
        map.put("no_views",cr.getString(cr.getColumnIndex("views")));
        // Trailer ids are space separated; for example "abc def" gives a count of 2.
        String[] trls=cr.getString(cr.getColumnIndex("youtube_id")).split(" ");
        map.put("no_trailers",""+trls.length);
        map.put("type",cr.getString(cr.getColumnIndex("type")));
        map.put("starring",cr.getString(cr.getColumnIndex("starring")));
        map.put("director",cr.getString(cr.getColumnIndex("director")));
        map.put("release_date",cr.getString(cr.getColumnIndex("release_date")));
        map.put("synopsis",cr.getString(cr.getColumnIndex("synopsis")));
        map.put("trailers",cr.getString(cr.getColumnIndex("youtube_id")));
        map.put("movie_id",cr.getString(cr.getColumnIndex("movie_id")));
        map.put("poster",cr.getString(cr.getColumnIndex("poster")));
        final String imageurl = "http://www.images.example/download?key="+ cr.getString(cr.getColumnIndex("poster"));
        holder.title.setText(map.get("title"));
        holder.starring.setText(map.get("type"));
        // Resolves the cycled id to a colour, which stays if Palette finds no vibrant, dark
        // vibrant or dark muted swatch. For example row 12 uses index 5, R.color.amber.
        holder.trailer_card_contents.setBackgroundColor(mContext.getResources().getColor(colors[position%7]));
        holder.imageView.setVisibility(View.VISIBLE);
        ((DynamicHeightImageView)holder.imageView).setHeightRatio(positionHeight);
        final LinearLayout card_relative_layout = holder.trailer_card_contents;
        // The custom target exposes the decoded bitmap for Palette after super.onResourceReady has
        // shown it.
        Glide.with(mContext).load(imageurl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(R.anim.fadein)
                .into(new BitmapImageViewTarget(holder.imageView) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);
                        // Generation runs asynchronously, so the listener may run after the holder
                        // was rebound to another row.
                        Palette.from(bitmap)
                                .generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        Log.d("TrailerCardAdapter","palette obtained");
                                        // A holder bound to another row since then keeps that row's colour.
                                        if(holder.getLayoutPosition()!=position) return;
                                        Palette.Swatch vibrant=palette.getVibrantSwatch();
                                        Palette.Swatch darkVibrantSwatch=palette.getDarkVibrantSwatch();
                                        Palette.Swatch lightVibrantSwatch=palette.getLightVibrantSwatch();
                                        Palette.Swatch darkMutedSwatch=palette.getDarkMutedSwatch();
                                        Palette.Swatch mutedSwatch=palette.getLightMutedSwatch();

                                        // The first swatch found wins, in the order vibrant, dark
                                        // vibrant, dark muted; if none is found, the cycled colour
                                        // set above stays.
                                        if(vibrant!=null){
                                            card_relative_layout.setBackgroundColor(vibrant.getRgb());
                                            // Stored as a decimal string, which the click listener
                                            // turns back into an int with Integer.parseInt.
                                            map.put("palette",vibrant.getRgb()+"");
                                        }else if(darkVibrantSwatch!=null){
                                            card_relative_layout.setBackgroundColor(darkVibrantSwatch.getRgb());
                                            map.put("palette",darkVibrantSwatch.getRgb()+"");
                                        }else if(darkMutedSwatch!=null){
                                            card_relative_layout.setBackgroundColor(darkMutedSwatch.getRgb());
                                            map.put("palette",darkMutedSwatch.getRgb()+"");
                                        }

                                    }
                                });

                    }
                });
        // Set again on every bind, so a recycled holder opens the row it currently shows.
        holder.trailer_card_contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TrailerDescriptionIntent.class);
                intent.putExtra("title",map.get("title"));
                intent.putExtra("type",map.get("type"));
                intent.putExtra("starring",map.get("starring"));
                intent.putExtra("director",map.get("director"));
                intent.putExtra("trailers",map.get("trailers"));
                intent.putExtra("poster",map.get("poster"));
                intent.putExtra("movie_id",map.get("movie_id"));
                intent.putExtra("no_views", map.get("no_views"));
                intent.putExtra("release_date",map.get("release_date"));
                intent.putExtra("synopsis",map.get("synopsis"));
                // Positions 0 and 7 both send holo_green_dark, because the index is position % 7.
                intent.putExtra("color",colors[position%7]);

                // Sent only if Palette finished before the tap and found one of the three
                // swatches.
                if(map.get("palette")!=null){
                    intent.putExtra("palette", Integer.parseInt(map.get("palette")));
                }

                if(Build.VERSION.SDK_INT >= 21){

                    //Get reference to Shared elements...
                    View cardSharedView = holder.cardView;
                    String cardTransitionName =mContext.getString(R.string.card_transition_name);

                    View posterSharedView = holder.imageView;
                    String photoTransitionName =mContext.getString(R.string.poster_transition_name);

                    View movieTitleSharedView = holder.title;
                    String movieTitleTransitionName =mContext.getString(R.string.type_transition_name);

                    View movieTypeSharedView = holder.starring;
                    String movieTypeTransitionName =mContext.getString(R.string.star_transition_name);

                    Pair<View,String> cardPair=Pair.create(cardSharedView,cardTransitionName);
                    Pair<View,String> starringPair=Pair.create(movieTypeSharedView,movieTypeTransitionName);
                    // The title view carries type_transition_name, and the starring view, which
                    // shows the type, carries star_transition_name.
                    Pair<View,String> typePair=Pair.create(movieTitleSharedView,movieTitleTransitionName);
                    Pair<View,String> photoPair=Pair.create(posterSharedView,photoTransitionName);



                    // The cast throws unless mContext is an Activity.
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, cardPair,starringPair,typePair,photoPair);
                    mContext.startActivity(intent, transitionActivityOptions.toBundle());
                }else{
                    // Older versions get a slide animation instead of shared elements.
                    Bundle translateBundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
                    mContext.startActivity(intent, translateBundle);
                }

            }
        });
    }
    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when rows before an item change.
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty cursor gives zero cards.
        return cr.getCount();
    }


    /**
     * Returns the stored ratio for a position, or creates and stores one. Zero works as the
     * missing marker because generated ratios are at least 1.0; for example, the first call for
     * position 4 might store 1.27, and later calls return 1.27.
     */
    private double getPositionRatio(final int position) {
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            // SparseArray.append is fastest when the key is larger than all stored keys, as with
            // positions that first appear while scrolling down.
            sPositionHeightRatios.append(position, ratio);
            Log.d("'", "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble is in [0, 1); halving gives [0, 0.5) and adding 1 gives [1.0, 1.5). For
        // example 0.6 becomes 1.3.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }

    /**
     * Looks up the card's views once in the constructor so that each bind reuses them.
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
            imageView = (ImageView) view.findViewById(R.id.card_image);
            // Looked up by the design library's title id, so the layout's title TextView must use
            // that id.
            title = (TextView) view.findViewById(android.support.design.R.id.title);
            starring = (TextView) view.findViewById(R.id.card_starring);
            views = (TextView) view.findViewById(R.id.card_views);
            trailer_card_contents = (LinearLayout) view.findViewById(R.id.trailer_card_contents);
            // Used only as a shared element in the API 21 transition.
            cardView=(CardView)view.findViewById(R.id.trailer_card_view);
        }
    }
}
