/*
 * Backs an ExpandableListView. The list asks for counts and items, and each group title is looked
 * up in the child map to find that group's rows. Group rows use the platform's single-line
 * expandable item layout. Child rows are built in code as a label and a right-aligned count, then
 * reused through the TextView pair stored in their tag.
 */
package crystal.mobile.wallet.olms.ui.fragments;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Day summary groups (one title each) with a label and count per child row. The title list and the
 * child map are the caller's own collections, kept by reference: the caller refills them in place
 * and calls notifyDataSetChanged. A title with no entry in the map has no children.
 */
public class SummaryExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groupTitles;
    /**
     * Keyed by group title, so two groups with the same title show the same children.
     */
    private Map<String, List<ChildItem>> children;

    public SummaryExpandableAdapter(Context context, List<String> groupTitles, Map<String, List<ChildItem>> children) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.children = children;
    }

    public static class ChildItem {
        private int count;
        private String label;

        public ChildItem(int count, String label) {
            this.count = count;
            this.label = label;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title missing from the map gives 0 children, so that group expands to nothing.
        List<ChildItem> items = children.get(groupTitles.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        // Throws if the title has no entry in the map. getChildrenCount returns 0 for such a
        // title, so a row index is normally never asked for it.
        return children.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change whenever the data changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false applies its layout params without attaching the view
            // yet.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView label;
        TextView count;
        if (convertView == null) {
            // 8 dp in pixels. At density 2 this is 16, giving the row paddings of 64 on the left,
            // 32 on the right and 16 at top and bottom.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding * 4, padding, padding * 2, padding);
            label = new TextView(context);
            count = new TextView(context);
            count.setGravity(Gravity.END);
            // Zero width with weight 1 lets the label take all the space the count leaves, which
            // keeps the count at the right edge.
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(count, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The two TextViews are kept in the tag, so a reused row is filled without searching
            // it for its views.
            row.setTag(new TextView[]{label, count});
            convertView = row;
        } else {
            // A reused row is expected to be one built above, carrying the TextView pair in its
            // tag.
            TextView[] views = (TextView[]) convertView.getTag();
            label = views[0];
            count = views[1];
        }
        ChildItem item = getChild(groupPosition, childPosition);
        label.setText(item.getLabel());
        count.setText(String.valueOf(item.getCount()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected or clicked.
        return false;
    }
}
