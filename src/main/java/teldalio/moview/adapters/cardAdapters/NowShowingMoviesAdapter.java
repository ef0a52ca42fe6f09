package teldalio.moview.adapters.cardAdapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import teldalio.moview.MainActivity;
import teldalio.moview.R;

/**
 * Now-showing cards, bound as the coming-soon ones. When MainActivity.showRateCard is set as the
 * adapter is made, the rate card comes first and the movie cards follow it.
 */
public class NowShowingMoviesAdapter extends CommingSoonMoviesAdapter {

    private static final int TYPE_MOVIE = 0;
    private static final int TYPE_RATE_CARD = 1;

    private boolean showRateCard = MainActivity.showRateCard;

    public NowShowingMoviesAdapter(Cursor cursor) {
        super(cursor);
    }

    @Override
    public int getItemViewType(int position) {
        return (showRateCard && position == 0) ? TYPE_RATE_CARD : TYPE_MOVIE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MOVIE) {
            return super.onCreateViewHolder(parent, viewType);
        }
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.rate_card, parent, false);
        // The question spans every column of the grid.
        ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_MOVIE) {
            // Movie rows are numbered from the first movie card, so the rate card does not
            // shift the cursor row, the card colour or the "position" extra.
            super.onBindViewHolder(viewHolder, showRateCard ? position - 1 : position);
            return;
        }
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.enjoyLayout.setVisibility(View.GONE);
                holder.rateLayout.setVisibility(View.VISIBLE);
            }
        });
        holder.no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.enjoyLayout.setVisibility(View.GONE);
                holder.feedbackLayout.setVisibility(View.VISIBLE);
            }
        });
        holder.rate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teldalio.moview")));
                answerRateCard(true);
            }
        });
        holder.sendfeedback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mFeedbackDialog.show();
                answerRateCard(true);
            }
        });
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerRateCard(false);
            }
        };
        holder.cancel_rate_button.setOnClickListener(cancel);
        holder.cancel_feedback_button.setOnClickListener(cancel);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (showRateCard ? 1 : 0);
    }

    /**
     * Records the answer in the preferences AppRater reads and hides the card. Rating or sending
     * feedback stops the card for good; a cancel raises "repeatFactor", which moves the launch
     * count AppRater waits for up by 5.
     */
    private void answerRateCard(boolean dontShowAgain) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (dontShowAgain) {
            editor.putBoolean("dontshowagain", true);
        } else {
            editor.putInt("repeatFactor", prefs.getInt("repeatFactor", 1) + 1);
        }
        editor.commit();

        MainActivity.showRateCard = false;
        showRateCard = false;
        notifyItemRemoved(0);
    }
}
