/*
 * Feeds a checkable ListView with either condition or circumstance strings for one profile, chosen
 * by the type string passed in. It keeps its own list of checked strings, seeded from
 * ImmunisationManager. getView builds or reuses a row, then setViewData writes the title and
 * pushes the checked state onto the ListView. Callers change the checked list through the add,
 * remove and clear methods, then call updateData so the rows redraw.
 */
package com.zalnolin.immunizations.controll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.immunizations.R;
import com.zalnolin.immunizations.bll.ImmunisationManager;
import com.zalnolin.immunizations.fragments.ProfileSelectConditionsFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class ConditionsAdapter extends BaseAdapter {
    private Context mContext;
    public ArrayList<String> items;
    public ArrayList<String> checkedItems;
    private ListView parent;
    private String currentType;
    private String selectedProfileId;

    public ConditionsAdapter(Context context, ListView parent, String type, String selectedProfileId) {
        this.mContext = context;
        this.currentType = type;
        this.selectedProfileId = selectedProfileId;

        // Any type other than SELECT_CONDITIONS is handled as circumstances. The checked list is a
        // clone, so later edits here go to that clone rather than to the list the manager
        // returned.
        if (type.equals(ProfileSelectConditionsFragment.SELECT_CONDITIONS)) {
            this.items = ImmunisationManager.getInstance(this.mContext).getConditionsArray(selectedProfileId);
            this.checkedItems = (ArrayList<String>) ImmunisationManager.getInstance(this.mContext).getChecked_Conditions().clone();
        } else { //circumstances
            this.items = ImmunisationManager.getInstance(this.mContext).getCircumstanceArray(selectedProfileId);
            this.checkedItems = (ArrayList<String>) ImmunisationManager.getInstance(this.mContext).getChecked_Circums().clone();
        }

        this.parent = parent;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when no recycled row is offered. The holder is stored in the tag so later
        // binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.profile_select_conditions_list_item, null);

            holder.container = (CheckableLinearLayout) convertView;
            holder.tv_title = convertView.findViewById(R.id.title);
            holder.checkBox = convertView.findViewById(R.id.checkBox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An exception while filling the row is printed and swallowed. The row is still returned
        // and may show data from its previous position.
        try {
            setViewData(position, convertView, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The checked state is set on the ListView given to the constructor, not on the row's checkbox
     * view. It is set on every bind so that recycled rows match checkedItems.
     */
    private void setViewData(int position, View convertView, ViewHolder holder) throws JSONException {
        String subItem = items.get(position);

        holder.tv_title.setText(subItem);

        //Highlight selected item for selected profile

        if (isConditionChecked(subItem)) {
            parent.setItemChecked(position, true);
        } else {
            parent.setItemChecked(position, false);
        }
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Ids come from the string's hashCode, so two equal strings in items share one id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    public class ViewHolder {
        CheckableLinearLayout container;
        TextView tv_title;
        ImageView checkBox;
    }

    public boolean isConditionChecked(String condition) {
        return this.checkedItems.contains(condition);
    }

    public ArrayList<String> getCheckedConditions() {
        return this.checkedItems;
    }

    /**
     * Stops after the first equal entry, so a condition added twice needs two removals before
     * isConditionChecked turns false.
     */
    public void removeCheckedCondition(String condition) {
        for ( int i = 0; i < this.checkedItems.size(); ++i ) {
            if ( this.checkedItems.get( i ).equals( condition ) ) {
                this.checkedItems.remove( i );
                break;
            }
        }
    }

    /**
     * Duplicates are not rejected, so adding a condition that is already checked appends it again.
     */
    public void addCheckedConditions(String condition) {
        if ( this.checkedItems == null ) {
            this.checkedItems = new ArrayList<String>();
        }
        this.checkedItems.add( condition );
    }

    public void clearAllCheckedConditions() {
        this.checkedItems.clear();
    }
}
