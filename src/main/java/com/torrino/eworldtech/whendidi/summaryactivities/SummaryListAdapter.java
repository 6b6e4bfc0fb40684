/*
 * Shows an ordered map of titles to text rows as an expandable list, each key a group and its list
 * the group's children. The group order is copied from the map's key order when the adapter is
 * made. Every lookup goes through that copy back into the map.
 */
package com.torrino.eworldtech.whendidi.summaryactivities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The summary's periods as groups, each with its rows as children.
 */
public class SummaryListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater m_inflater;
	private final List<String> m_groups;
	private final Map<String, List<String>> m_summary;

	public SummaryListAdapter(LayoutInflater inflater, Map<String, List<String>> summary) {
		m_inflater = inflater;
		m_summary = summary;
		// Only the key order is copied; the map itself is kept by reference, so changes to its row
		// lists show up in child lookups.
		m_groups = new ArrayList<String>(summary.keySet());
	}

	@Override
	public int getGroupCount() {
		return m_groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return m_summary.get(m_groups.get(groupPosition)).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return m_groups.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return m_summary.get(m_groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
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
		return textView(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return textView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are read-only text and cannot be selected.
		return false;
	}

	private View textView(int layout, String text, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; both layouts carry the text1 view that receives the
		// text.
		View view = convertView != null ? convertView : m_inflater.inflate(layout, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(text);
		return view;
	}
}
