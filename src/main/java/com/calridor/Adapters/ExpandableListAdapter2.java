/*
 * Feeds an ExpandableListView from two collections: a list of DataModel rows that fixes the group
 * order, and a map from each row to its URL strings. Group positions index the list, and child
 * lookups go through the map with that row as the key, so the map must hold the same DataModel
 * instances the list holds. Group views show the row's query text, coloured by its unique and plag
 * strings. Child views show one URL each. Both are built from stock Android layouts, and a
 * recycled view is reused when the list passes one in.
 */
package com.calridor.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calridor.Model.DataModel;

import java.util.HashMap;
import java.util.List;

/**
 * Sentences as groups (red when not unique, green when is_plag is "0", as in the PDF rows) and
 * their source URLs as children.
 */
public class ExpandableListAdapter2 extends BaseExpandableListAdapter {
    private final Context context;
    private final List<DataModel> listDataHeader;
    /**
     * Keyed by DataModel, which overrides neither equals nor hashCode, so lookups match by object
     * identity.
     */
    private final HashMap<DataModel, List<String>> listDataChild;

    public ExpandableListAdapter2(Context context, List<DataModel> listDataHeader,
                                  HashMap<DataModel, List<String>> listDataChild, boolean allRetry) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        // A row absent from the map counts as having no URLs rather than failing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are only positions, so they change when the lists change; returning false tells the
        // list not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        DataModel item = listDataHeader.get(groupPosition);
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(item.getQuery());
        // Putting the literal first keeps a null unique string from throwing; null or any other
        // value falls through to the plag check.
        if ("false".equals(item.getUnique()))
            text.setTextColor(Color.parseColor("#ED3237"));
        else
            text.setTextColor(Color.parseColor("0".equals(item.getPlag()) ? "#1CBC59" : "#000000"));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
