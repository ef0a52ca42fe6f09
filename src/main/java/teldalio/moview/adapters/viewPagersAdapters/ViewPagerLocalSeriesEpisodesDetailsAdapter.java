/*
 * Pages through the episodes of one season, creating one EpisodeFragment per list entry, with the
 * page count equal to the list size. Page titles combine the season number with the position
 * counted from 1.
 */
package teldalio.moview.adapters.viewPagersAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import teldalio.moview.CustomeViews.SmartFragmentStatePagerAdapter;
import teldalio.moview.Fragments.EpisodeFragment;
import teldalio.moview.databasesModels.LocalSeriesEpisode;

public class ViewPagerLocalSeriesEpisodesDetailsAdapter extends SmartFragmentStatePagerAdapter  {

    private List<LocalSeriesEpisode> localSeriesEpisodeList;

    private int season;
    private static final String TAG = ViewPagerLocalSeriesEpisodesDetailsAdapter.class.getSimpleName();


    public ViewPagerLocalSeriesEpisodesDetailsAdapter(FragmentManager fm, List<LocalSeriesEpisode> localSeriesEpisodeList, int season) {
        super(fm);
        this.localSeriesEpisodeList = localSeriesEpisodeList;
        this.season = season;
    }

    @Override
    public int getCount() {
        return localSeriesEpisodeList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The episode number is the position plus 1, padded to two digits. For example, with
        // season 2, position 0 gives "2x01" and position 9 gives "2x10".
        return  season + "x" + ( ((position + 1) < 10) ? "0" + (position + 1) : (position + 1));
    }

    @Override
    public Fragment getItem(int position) {


        LocalSeriesEpisode localSeriesEpisode =localSeriesEpisodeList.get(position);


        // The duration is turned into text by concatenation. Every other argument is passed as the
        // episode model returns it.
        return (EpisodeFragment.newInstance(localSeriesEpisode.getTitle(),
                localSeriesEpisode.getYoutube_id(),
                localSeriesEpisode.getRelease_date(),
                localSeriesEpisode.getDuration() + "",
                localSeriesEpisode.getSynopsis(),
                localSeriesEpisode.getEpisode_id()));

    }


}
