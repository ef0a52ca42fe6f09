/*
 * Binds rows of a movie Cursor to top-ten cards in a RecyclerView and opens a detail screen when a
 * card is tapped. Each bind moves the shared cursor to the row's position and copies its columns
 * into a HashMap. It then fills the text views and loads the poster twice: once as the card image,
 * and once into a background view that Palette tints with a colour taken from the poster. The
 * click listener reads the same map, so the palette colour reaches the detail screen only if
 * Palette finished before the tap.
 */
package teldalio.moview.adapters.cardAdapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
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

import teldalio.moview.R;
import teldalio.moview.TrailerDescriptionIntent;

public class TopTenTrailerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced with the parent's context in each onCreateViewHolder. The click handler starts
     * activities from it and, on API 21 and above, casts it to Activity, so it must be one there.
     */
    private Context mContext;
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
    /**
     * Seven resource ids indexed by position % 7 for the "color" extra; for example row 9 uses
     * index 2, holo_blue_dark. The id itself is sent, not a resolved colour value.
     */
    private int colors[] = {android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
            android.R.color.holo_red_dark, android.R.color.holo_purple, R.color.amber, R.color.blue_grey};
    /**
     * Read by every bind and by getItemCount, so it must stay open and hold the listed rows while
     * the list is shown.
     */
    private Cursor cr;

    public TopTenTrailerCardAdapter(Context context,Cursor cr)
    {
        mContext = context;
        this.cr=cr;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overwrites the constructor's context, so later binds and clicks use the context of the
        // RecyclerView that asked for the holder.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_ten_trailer_card_view, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // New for each bind and captured by both the palette callback and the click listener. This
        // lets the listener pick up "palette" once the asynchronous callback has stored it.
        final HashMap<String,String> map=new HashMap<>();

        // The cursor is shared across binds, so it must be moved to this row before any column
        // read.
        cr.moveToPosition(position);
        map.put("title",cr.getString(cr.getColumnIndex("title")));
        map.put("no_views",cr.getString(cr.getColumnIndex("views")));
        // Trailer ids are stored space separated, and the count is the number of pieces; for
        // example "abc def" gives 2.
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
        // The row's poster key is appended to a fixed download address, and both Glide loads below
        // use this URL.
        final String imageurl = "http://www.images.example/download?key="+ cr.getString(cr.getColumnIndex("poster"));
        holder.title.setText(map.get("title"));
        // The starring view shows the "type" column; the starring column itself is only passed on
        // in the intent.
        holder.starring.setText(map.get("type"));
        holder.views.setText("Views:" + map.get("no_views"));
        holder.imageView.setVisibility(View.VISIBLE);

        final LinearLayout trailer_card_contents = holder.trailer_card_contents;
        // Foreground poster. DiskCacheStrategy.SOURCE keeps the downloaded original data on disk
        // rather than transformed results, and the fadein animation plays when the image arrives.
        Glide.with(mContext).load(imageurl)
                .asBitmap()
                .placeholder(R.drawable.moview)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(R.anim.fadein)
                .into(holder.imageView);

        final ImageView backgroundView=holder.backgroundImage;
         // The background copy shows dark grey until the bitmap arrives, with no earlier row's filter.
         backgroundView.clearColorFilter();
         // A custom target gives the adapter the decoded bitmap; super.onResourceReady still puts
         // it into the view before Palette reads it.
         Glide.with(mContext).load(imageurl)
                .asBitmap()
                .placeholder(R.color.md_grey_900)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(R.anim.fadein)
                .into(new BitmapImageViewTarget(holder.backgroundImage){
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                        super.onResourceReady(bitmap, anim);
                        // Generation runs asynchronously and the listener is called later,
                        // possibly after the holder has been recycled.
                        Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Log.d("TrailerCardAdapter","palette obtained");
                                // A holder bound to another row since then keeps that row's colour.
                                if(holder.getLayoutPosition()!=position) return;
                                Palette.Swatch vibrant=palette.getVibrantSwatch();
                                Palette.Swatch darkVibrantSwatch=palette.getDarkVibrantSwatch();
                                Palette.Swatch lightVibrantSwatch=palette.getLightVibrantSwatch();
                                Palette.Swatch darkMutedSwatch=palette.getDarkMutedSwatch();
                                Palette.Swatch mutedSwatch=palette.getMutedSwatch();

                                // The first swatch found wins, in the order muted, dark muted,
                                // dark vibrant, vibrant. MULTIPLY darkens the image toward that
                                // colour. If no swatch is found, the image stays unfiltered.
                                if(mutedSwatch!=null){
                                    // The colour int is kept as a decimal string, which the click
                                    // listener turns back into an int with Integer.parseInt;
                                    // negative ARGB values keep their minus sign and parse back
                                    // unchanged.
                                    map.put("palette",mutedSwatch.getRgb()+"");
                                    backgroundView.setColorFilter(mutedSwatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                }else if(darkMutedSwatch!=null){
                                    map.put("palette",darkMutedSwatch.getRgb()+"");
                                    backgroundView.setColorFilter(darkMutedSwatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                }else if(darkVibrantSwatch!=null){
                                    map.put("palette",darkVibrantSwatch.getRgb()+"");
                                    backgroundView.setColorFilter(darkVibrantSwatch.getRgb(), PorterDuff.Mode.MULTIPLY);
                                }else if(vibrant!=null){
                                    backgroundView.setColorFilter(vibrant.getRgb(),PorterDuff.Mode.MULTIPLY);
                                    map.put("palette",vibrant.getRgb()+"");
                                }

                            }
                        });





                    }
                });

        // Set again on every bind, so a recycled holder opens the row it currently shows, using
        // that bind's map.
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
                // Positions cycle through the seven ids; for example positions 0 and 7 both send
                // holo_green_dark.
                intent.putExtra("color",colors[position%7]);

                // Absent when Palette has not yet finished or found none of the four swatches, so
                // the detail screen then gets no palette extra.
                if(map.get("palette")!=null){
                    intent.putExtra("palette", Integer.parseInt(map.get("palette")));
                }

                // API 21 and above use shared-element transitions, in which views are matched by
                // transition name. Older versions take the plain slide branch below.
                if(Build.VERSION.SDK_INT >= 21){
                    //Get reference to Shared elements...
                    View posterSharedView = holder.imageView;
                    String photoTransitionName =mContext.getString(R.string.poster_transition_name);

                    View movieTitleSharedView = holder.title;
                    String movieTitleTransitionName =mContext.getString(R.string.type_transition_name);

                    View movieTypeSharedView = holder.starring;
                    String movieTypeTransitionName =mContext.getString(R.string.star_transition_name);

                    // The names follow the string resources rather than the views: the title view
                    // carries type_transition_name, and the starring view, which shows the type,
                    // carries star_transition_name.
                    Pair<View,String> starringPair=Pair.create(movieTypeSharedView,movieTypeTransitionName);
                    Pair<View,String> typePair=Pair.create(movieTitleSharedView,movieTitleTransitionName);
                    Pair<View,String> photoPair=Pair.create(posterSharedView,photoTransitionName);

                    // The cast throws unless mContext is an Activity. The options carry the three
                    // shared views: poster, title and type.
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, starringPair,typePair,photoPair);
                    mContext.startActivity(intent, transitionActivityOptions.toBundle());
                }else{
                    // Without shared elements, the new screen slides in from the right while the
                    // current one slides out to the left.
                    Bundle translateBundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.slide_in_right, R.anim.slide_out_left).toBundle();
                    mContext.startActivity(intent, translateBundle);
                }

            }
        });
    }
    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes if rows before it are added to or removed
        // from the cursor.
        return position;
    }

    @Override
    public int getItemCount() {
        // The card count follows the cursor's row count, so an empty cursor shows no cards.
        return cr.getCount();
    }

    /**
     * Looks up the card's views once in the constructor so that each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView backgroundImage;
        TextView title;
        TextView starring;
        TextView views;
        LinearLayout trailer_card_contents;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.card_image);
            backgroundImage=(ImageView)view.findViewById(R.id.background_image);
            title = (TextView) view.findViewById(R.id.card_title);
            starring = (TextView) view.findViewById(R.id.top_ten_card_starring);
            views = (TextView) view.findViewById(R.id.top_ten_card_views);
            // Every id must exist in top_ten_card_view; otherwise findViewById returns null and
            // binding throws when it uses that field.
            trailer_card_contents = (LinearLayout) view.findViewById(R.id.top_ten_card_contents);
        }
    }
}
