/*
 * Binds a list of strings to simple title rows and highlights one chosen position. selectedItem
 * begins as INVALID_POSITION, so no row is highlighted until setSelectedItem is called. That call
 * only stores the position, and a following updateData call makes the list rebind and repaint.
 * Each holder also records its row's title, so code with a row view can fetch the title from the
 * tag through getTitle.
 */
package com.zalnolin.immunizations.controll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.immunizations.R;

import java.util.List;

import org.json.JSONException;

public class ListFragmentAdapter extends BaseAdapter {

    private int selectedItem = ListView.INVALID_POSITION;
    private Context mContext;
    public List<String> items;
    private ListView parent;

    public ListFragmentAdapter(Context context, ListView parent, List<String> data) {
        this.mContext = context;
        this.parent = parent;
        this.items = data;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when the list offers no view to recycle. The tag then carries the holder
        // for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_fragment_item, null);
            holder.container = (LinearLayout) convertView;
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any binding exception is printed and swallowed, and the row is returned unchanged.
        try {
            setViewData(position, convertView, holder);
            highlightItem(position, convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private void setViewData(int position, View convertView, ViewHolder holder) throws JSONException {
        String title = this.items.get(position);
        holder.tv_title.setText(title);
        holder.title = title;
    }

    /**
     * A recycled row keeps its last background, so white is written explicitly for every row that
     * is not selected. Otherwise an old highlight would reappear at a new position.
     */
    private void highlightItem(int position, View convertView) {
        if(position == selectedItem) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.lw_item_selected_bg));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
    }

    public void updateData() {
        notifyDataSetChanged();
    }

    public void setSelectedItem(final int position) {
        this.selectedItem = position;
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
     * The id is the title's hashCode, so duplicate titles share an id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    public class ViewHolder {
        LinearLayout container;
        TextView tv_title;

        String title;

        public String getTitle() {
            return title;
        }
    }
}
