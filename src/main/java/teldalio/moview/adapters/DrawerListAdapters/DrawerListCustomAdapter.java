/*
 * Builds the rows of a navigation drawer list from an array of titles, choosing between two row
 * layouts by the label at the same index in MainActivity.hall_names. The four labels Hottest
 * Trailers, Reminders, SETTINGS and SEND FEEDBACK get an icon row, and the row at title.length - 4
 * also shows a divider; every other label gets a text-only row. The row whose index equals the int
 * stored under "position" in the given SharedPreferences is drawn with the selected text colour.
 * The caller must write that preference and refresh the list to move the highlight.
 */
package teldalio.moview.adapters.DrawerListAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import teldalio.moview.MainActivity;
import teldalio.moview.R;

public class DrawerListCustomAdapter extends BaseAdapter {

    // Declare Variables
    public Activity context;
    public String[] title;
    /**
     * Four icon resources for the special rows. They are indexed from the row's distance to the
     * end of hall_names, so images[0] belongs to the fourth-from-last entry.
     */
    public int[] images = {2130837669
            , 2130837667
            , 2130837668
            , 2130837666};

    public LayoutInflater inflater;

    private SharedPreferences sharedPrefs;

    public DrawerListCustomAdapter(Activity context,
                                   String[] title, SharedPreferences sharedPrefs) {
        this.context = context;
        this.title = title;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sharedPrefs = sharedPrefs;
    }

    @Override
    public int getCount() {
        // The row count follows title, while getView reads hall_names at the same index.
        // hall_names therefore needs at least as many entries as title.
        return this.title.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Defaults to -1 when nothing is stored, which matches no row, so no item is highlighted.
        int clickedPosition = sharedPrefs.getInt("position", -1);
        if (MainActivity.hall_names[position].equals("Hottest Trailers")
                || MainActivity.hall_names[position].equals("Reminders")
                || MainActivity.hall_names[position].equals("SETTINGS")
                || MainActivity.hall_names[position].equals("SEND FEEDBACK")
                ) {

            holder = new ViewHolder();
            view = inflater.inflate(2130903134, null);
            // Locate the views in the item layout
            holder.imgViewLogo = (ImageView) view.findViewById(R.id.drawerIcon);
            holder.txtViewTitle = (TextView) view.findViewById(2131624321);
            holder.divider = (RelativeLayout) view.findViewById(R.id.divider_relative_layout);
            view.setTag(holder);
            // Capture position and set to the ImageView
            if (holder.imgViewLogo != null) {
                // Maps the last four positions of hall_names onto images 0 to 3. With 10 names,
                // position 6 gives 6 - 10 + 4 = 0 and position 9 gives 3, so the four special
                // labels must be the final four entries.
                holder.imgViewLogo.setImageResource(images[position - MainActivity.hall_names.length + 4]);
            }
            // Capture position and set to the TextView
            if (position == title.length - 4) {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.txtViewTitle.setText(title[position]);
        } else {
            holder = new ViewHolder();
            view = inflater.inflate(2130903135, null);

            // Locate the TextView in the item layout
            holder.txtViewTitle = (TextView) view.findViewById(2131624321);
            view.setTag(holder);

            // Capture position and set to the TextView
            if (title[position].equalsIgnoreCase("bongo movies")) {
                holder.txtViewTitle.setText("Bongo Movies (Beta)");
            } else
                holder.txtViewTitle.setText(title[position]);

        }
        boolean isSelected = (clickedPosition == position);
        formatNavDrawerItem(isSelected, holder);

        return view;
    }

    private void formatNavDrawerItem(boolean isSelected, ViewHolder vh){
        // Picks one of two colour resources by selection state, and the next line resolves
        // whichever id was chosen here.
        int textColorId = isSelected ? 2131558706 : 2131558705;

        vh.txtViewTitle.setTextColor(isSelected ? context.getResources().getColor(textColorId) : context.getResources().getColor(textColorId));

    }

    /**
     * Holds the views found in one row. It is stored as the row's tag, but getView inflates and
     * fills a new holder on every call.
     */
    public static class ViewHolder {
        RelativeLayout divider;
        ImageView imgViewLogo;
        TextView txtViewTitle;
    }
}
