/*
 * Backs an expandable list in which each group is a header string and its children are HTML
 * strings, looked up in a map by that header, with an optional date per group. The option value
 * changes the behaviour. For 0 and 2, each group's last child is held back as a base URL, so the
 * count drops by one and the child WebView loads its HTML against that URL. Option 0 also reshapes
 * text around "</head>", and option 1 colours headers by child count. Group rows are TextViews,
 * and child rows are WebViews that render the child string.
 */
package com.alleno.photo.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alleno.photo.R;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * May be null, meaning no group has a date; otherwise it is read by the same index as
     * _listDataHeader.
     */
    private List<String> _listDateHeader; // date titles
    // child data in format of header title, child title
    private Map<String, List<String>> _listDataChild;
    /**
     * 0 and 2 reserve the last child as base URL, 0 also splits at "</head>", and 1 colours
     * headers in getGroupView.
     */
    private int color_Option;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 List<String> listDateHeader, Map<String, List<String>> listChildData, int option) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDateHeader = listDateHeader;
        this._listDataChild = listChildData;
        this.color_Option = option;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the group index picks the header title, and the title keys the child
        // list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText, base_str;
        String group_str = (String) getChild(groupPosition, childPosition);
        if(this.color_Option == 0) {
            // Option 0 expects "</head>" in the text. Newlines in the head part are dropped and
            // newlines in the body become <br>, so "<head>a\nb</head>x\ny" becomes
            // "<head>ab</head>x<br>y".
            String[] split_str = group_str.split("</head>");
            split_str[0] = split_str[0].replace("\n", "");
            split_str[1] = split_str[1].replace("\n", "<br>");
            childText = split_str[0] + "</head>" + split_str[1];
        } else {
            // Other options turn every newline into <br> so line breaks survive HTML rendering.
            childText = group_str.replace("\n", "<br>");
        }

        // For options 0 and 2, the group's last entry is the base URL. getChildrenCount stops
        // one short, so that entry sits at index getChildrenCount.
        if(this.color_Option == 0 || this.color_Option == 2 ) {
            base_str = (String) getChild(groupPosition, getChildrenCount(groupPosition));
        } else {
            base_str = null;
        }

        // A recycled row is reused as is, and only a fresh one is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_child, null);
        }
        WebView childView = (WebView) convertView.findViewById(R.id.lblListItem);
        // Colour 0 is fully transparent, so the row background shows through the WebView.
        childView.getSettings().setDefaultFontSize(13);
        childView.setBackgroundColor(0);
        childView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Relative links in childText resolve against base_str, which is null for options without
        // a base entry.
        childView.loadDataWithBaseURL(base_str , childText, "text/html", "utf-8", null);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(this.color_Option == 0 || this.color_Option == 2 ) {
            // Example: a list of 4 entries reports 3 visible children, and index 3 stays as the
            // base URL.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size()-1;
        }
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    public Object getGroupDate(int groupPosition) {
        return this._listDateHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * A null date list counts as zero dates, which hides the date label in getGroupView.
     */
    public int getDateCount() {
        if(this._listDateHeader == null) {
            return 0;
        } else {
            return this._listDateHeader.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_parent, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        TextView dateLabel = (TextView) convertView.findViewById(R.id.lblListDate);
        TextView textCircle = (TextView) convertView.findViewById(R.id.textCircle);

        // Text colour is set only when dates exist; without them, the label keeps whatever colour
        // the layout or recycled view had.
        if(getDateCount() == 0) {
            dateLabel.setVisibility(View.GONE);
        } else {
            String date = (String) getGroupDate(groupPosition);
            dateLabel.setText(date);
            if( this.color_Option == 1)
            {
                // Option 1 highlights headers whose group shows more than one child; for example,
                // 2 children gives the accent colour and 1 gives dark grey.
                if (this.getChildrenCount(groupPosition) > 1) {
                    lblListHeader.setTextColor(Color.parseColor("#d63c00"));
                }
                else {
                    lblListHeader.setTextColor(Color.parseColor("#202020"));
                }
            } else {
                lblListHeader.setTextColor(Color.parseColor("#202020"));
            }
        }
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
