/*
 * Binds local series into poster cards for a RecyclerView. Each position gets a random height
 * ratio, cached in a static SparseArray, and a fallback colour from a seven-entry table. Glide
 * then loads the poster, and Palette recolours the card from the bitmap. A per-bind HashMap
 * carries title, synopsis, poster and any palette colour from the async callbacks to the click
 * handler. The click handler opens LocalSeriesDescriptionActivity, with shared-element transitions
 * on Lollipop and later and a slide animation below.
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
import teldalio.moview.LocalSeriesDescriptionActivity;
import teldalio.moview.R;
import teldalio.moview.databasesModels.LocalSeries;

public class LocalSeriesLibraryCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The cache is static, so ratios are shared by all instances of this adapter and outlive any
     * one of them. It is keyed by position, so a given slot keeps its height while scrolling
     * whatever series lands there.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
    /**
     * Indexed by position modulo 7; for example, position 9 uses index 2, holo_blue_dark.
     */
    private int[] colors = {android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark, android.R.color.holo_purple, R.color.accent_red, R.color.raspberry_red};
    private final Random mRandom = new Random();
    private Context mContext;
    private List<LocalSeries> localSeries;

    public LocalSeriesLibraryCardAdapter(Context c, List<LocalSeries> localSeries) {
        this.mContext = c;
        this.localSeries = localSeries;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context replaces the constructor's. It is later used for colours, Glide and
        // startActivity, and on Lollipop and later it is cast to Activity, so the parent must live
        // in an Activity.
        this.mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trailer_card_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final ViewHolder holder = ((ViewHolder) viewHolder);
        final LocalSeries series = localSeries.get(i);

        double positionHeight = getPositionRatio(i);

        // The map is created per bind and captured by both callbacks. "palette" is added only when
        // Palette finishes, so a click before that sends no palette extra.
        final HashMap<String, String> map = new HashMap<>();
        map.put("title", series.getTitle());
        map.put("synopsis", series.getSynopsis());
        map.put("poster", series.getPoster());

        final String imageurl = "http://www.poster-store.example/download?key="+series.getPoster();

        holder.title.setText(map.get("title"));
        holder.starring.setText(series.getType());
        // This fallback colour shows until a palette arrives and stays if no listed swatch is
        // found.
        holder.trailer_card_contents.setBackgroundColor(mContext.getResources().getColor(colors[i % 7]));

        holder.imageView.setVisibility(View.VISIBLE);
        ((DynamicHeightImageView)holder.imageView).setHeightRatio(positionHeight);
        final LinearLayout card_relative_layout = holder.trailer_card_contents;

        // The image is loaded as a Bitmap so Palette can read it; SOURCE caches the original
        // download on disk.
        Glide.with(mContext)
                .load(imageurl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .animate(R.anim.fade_in)
                .into(new BitmapImageViewTarget(holder.imageView) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                        // The call to super puts the bitmap into the image view before the colours
                        // are computed.
                        super.onResourceReady(bitmap, anim);
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Log.d("TrailerCardAdapter", "palette obtained");
                                // A holder bound to another row since then keeps that row's colour.
                                if (holder.getLayoutPosition() != i) return;
                                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                                Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                Palette.Swatch lightVibrantSwatch = palette.getLightVibrantSwatch();
                                Palette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
                                Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                                // The first non-null swatch in the order vibrant, dark vibrant,
                                // dark muted wins. Its colour is kept in the map as a decimal
                                // string for the click handler.
                                if (vibrantSwatch != null) {
                                    card_relative_layout.setBackgroundColor(vibrantSwatch.getRgb());
                                    map.put("palette", vibrantSwatch.getRgb() + "");
                                } else if (darkVibrantSwatch != null) {
                                    card_relative_layout.setBackgroundColor(darkVibrantSwatch.getRgb());
                                    map.put("palette", darkVibrantSwatch.getRgb() + "");
                                } else if (darkMutedSwatch != null) {
                                    card_relative_layout.setBackgroundColor(darkMutedSwatch.getRgb());
                                    map.put("palette", darkMutedSwatch.getRgb() + "");
                                }
                            }
                        });
                    }
                });

        holder.trailer_card_contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LocalSeriesDescriptionActivity.class);
                intent.putExtra("title", map.get("title"));
                intent.putExtra("type", "Vichekesho");
                intent.putExtra("poster", map.get("poster"));
                intent.putExtra("release_date", map.get("release_date"));
                intent.putExtra("synopsis", map.get("synopsis"));
                intent.putExtra("seriesId", series.getSeries_id());
                intent.putExtra("type", series.getType());
                // This passes the colour resource id, not the resolved colour value.
                intent.putExtra("color", colors[i % 7]);

                if (map.get("palette") != null) {
                    // Swatch RGB values carry full alpha, so they are negative ints, for example
                    // "-16777216". parseInt accepts the sign and round-trips the value.
                    intent.putExtra("palette", Integer.parseInt(map.get("palette")));
                }

                final CardView cardView;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView = holder.cardView;
                    String transitionName = mContext.getString(R.string.transition_trailer_card);
                    View viewStart = holder.imageView;
                    String transitionName1 = mContext.getString(R.string.transition_trailer_poster_image);
                    View viewStart1 = holder.title;
                    String transitionName2 = mContext.getString(R.string.transition_trailer_title);
                    View viewStart2 = holder.starring;
                    String transitionName3 = mContext.getString(R.string.transition_view_count);

                    // Each pair links a source view to a transition name; the destination activity
                    // must use the same names for the views to be matched: the type text, the
                    // title and the poster image.
                    Pair<View, String> pair1 = Pair.create(viewStart2, transitionName3);
                    Pair<View, String> pair2 = Pair.create(viewStart1, transitionName2);
                    Pair<View, String> pair3 = Pair.create(viewStart, transitionName1);

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, pair1, pair2, pair3);

                    mContext.startActivity(intent, options.toBundle());
                }else{
                    // Before Lollipop there are no shared elements, so a slide-in, slide-out pair
                    // of animations is used instead.
                    Bundle bundle = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_from_right, R.anim.exit_to_left).toBundle();
                    mContext.startActivity(intent, bundle);
                }
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public int getItemCount() {
        return localSeries.size();
    }

    /**
     * Holds the card's child views, looked up once when the holder is created.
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
            imageView = (ImageView) view.findViewById(R.id.trailer_poster_image);
            title = (TextView) view.findViewById(R.id.title);
            starring = (TextView) view.findViewById(R.id.starring);
            views = (TextView) view.findViewById(R.id.views);
            trailer_card_contents = (LinearLayout) view.findViewById(R.id.trailer_card_contents);
            cardView = (CardView) view.findViewById(R.id.trailer_card_layout);
        }
    }

    /**
     * Returns the cached ratio for a position, creating one on first use, so rebinding the same
     * position gives the same height.
     */
    private double getPositionRatio(final int position) {
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // first time this position is seen: generate a random ratio and cache it
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
            Log.d("'", "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble gives a value in [0, 1), which halving maps to [0, 0.5). Adding 1 gives [1.0,
        // 1.5); for example, 0.6 gives 1.3.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }
}
