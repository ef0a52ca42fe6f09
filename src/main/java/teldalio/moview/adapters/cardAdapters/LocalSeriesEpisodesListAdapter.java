/*
 * Shows one season's episodes as list rows, each with its one-based number, title, release date,
 * duration and a watched checkbox. Rows are recycled through a ViewHolder kept in the row's tag.
 * Tapping the checkbox writes every column of that episode back to tbl_local_series_episode, keyed
 * by episode_id, with watched set to 1 or 0. It then mirrors the new value in the in-memory
 * episode and sets the static updateData flag on LocalSeriesEpisodesListActivity.
 */
package teldalio.moview.adapters.cardAdapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import teldalio.moview.LocalSeriesEpisodesListActivity;
import teldalio.moview.MainActivity;
import teldalio.moview.MoviewDB;
import teldalio.moview.R;
import teldalio.moview.databasesModels.LocalSeriesEpisode;

public class LocalSeriesEpisodesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MoviewDB db;
    private Activity context;
    private List<LocalSeriesEpisode> localSeriesEpisodeList;
    private int season;
    private String poster, seriesId, seriesTitle;

    public LocalSeriesEpisodesListAdapter(Activity context, List<LocalSeriesEpisode> localSeriesEpisodeList, String poster, MoviewDB db, String seriesId, int season, String seriesTitle) {
        this.db = db;
        this.context = context;
        this.localSeriesEpisodeList = localSeriesEpisodeList;
        this.poster = poster;
        this.seriesId = seriesId;
        this.season = season;
        this.seriesTitle = seriesTitle;

        // The inflater is fetched once from the activity and reused for every new row that getView
        // builds.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the child views of one row so a recycled row skips the findViewById lookups; an
     * instance is stored as the row view's tag.
     */
    public static class ViewHolder {
        TextView title;
        TextView releaseDate;
        TextView duration;
        TextView position;
        LinearLayout details;
        CheckBox watched;
    }

    @Override
    public int getCount() {
        return localSeriesEpisodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final LocalSeriesEpisode localSeriesEpisode = localSeriesEpisodeList.get(position);

        // A null convertView means there is no row to recycle, so a fresh card is inflated and its
        // holder attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.episode_card, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.releaseDate = (TextView) convertView.findViewById(R.id.mov_release_date);
            holder.duration = (TextView) convertView.findViewById(R.id.mov_duration);
            holder.details = (LinearLayout) convertView.findViewById(R.id.episode_details);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.watched = (CheckBox) convertView.findViewById(R.id.watched);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are zero-based, so the first row shows "1".
        holder.position.setText((position+1) + "");

        holder.position.setTypeface(MainActivity.Roboto_Bold);
        holder.title.setTypeface(MainActivity.Roboto_Bold);
        holder.releaseDate.setTypeface(MainActivity.Roboto_Regular);
        holder.duration.setTypeface(MainActivity.Rosario_Regular);

        holder.title.setText(localSeriesEpisode.getTitle());
        holder.releaseDate.setText(localSeriesEpisode.getRelease_date());
        holder.duration.setText(localSeriesEpisode.getDuration() + " min");
        // Only the value 1 counts as watched; any other value unchecks the box. Both branches set
        // the state on every bind, so a recycled row never keeps the previous episode's tick.
        if (localSeriesEpisode.getWatched() == 1) {
            holder.watched.setChecked(true);
        } else {
            holder.watched.setChecked(false);
        }

        // The listener is replaced on every bind so that it captures this row's episode rather
        // than the one the recycled view showed before.
        holder.watched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised before the write, so it is set even when the update below
                // throws.
                LocalSeriesEpisodesListActivity.updateData = true;
                // Every column is put again, so the update rewrites the whole row with the model's
                // values and only watched differs between the two branches.
                ContentValues values = new ContentValues();

                values.put("series_id", localSeriesEpisode.getSeries_id());
                values.put("episode_id", localSeriesEpisode.getEpisode_id());
                values.put("youtube_id", localSeriesEpisode.getYoutube_id());
                values.put("title", localSeriesEpisode.getTitle());
                values.put("duration", localSeriesEpisode.getDuration());
                values.put("release_date", localSeriesEpisode.getRelease_date());
                values.put("version", localSeriesEpisode.getVersion());
                values.put("season", localSeriesEpisode.getSeason());
                values.put("synopsis", localSeriesEpisode.getSynopsis());

                // A CheckBox has already toggled itself when onClick runs, so isChecked reports
                // the state the user just chose.
                if (((CheckBox) v).isChecked()) {
                    Snackbar.make(context.findViewById(android.R.id.content), "Sehemu hii imeshangaliwa", Snackbar.LENGTH_LONG).show();
                    values.put("watched", 1);

                    try {
                        // The in-memory value changes only if update returns without throwing; an
                        // exception is printed and swallowed.
                        db.update("tbl_local_series_episode", values, "episode_id = ?", new String[]{String.valueOf(localSeriesEpisode.getEpisode_id())});
                        localSeriesEpisode.setWatched(1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unchecking writes 0 with no snackbar.
                    values.put("watched", 0);

                    try {
                        db.update("tbl_local_series_episode", values, "episode_id = ?", new String[]{String.valueOf(localSeriesEpisode.getEpisode_id())});
                        localSeriesEpisode.setWatched(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return convertView;
    }
}
