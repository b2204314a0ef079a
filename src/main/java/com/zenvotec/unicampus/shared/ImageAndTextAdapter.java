/*
 * Binds each label to a row that shows the icon at the same index of a parallel list. Recycled
 * rows are reused when given, so every call resets both the icon and the label.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.unicampus.accordo.R;

import java.util.List;

// The rows of the side menu: an icon and a label each (layout custom_listview).
// The label is the item, which ClickItemListener reads.
public class ImageAndTextAdapter extends ArrayAdapter<String> {
	private final int m_nRowLayout;
	private final List<Integer> m_lstIcons;
	private final LayoutInflater m_Inflater;

	public ImageAndTextAdapter(Context context, int nRowLayout, List<String> lstLabels, List<Integer> lstIcons) {
		// The superclass keeps the labels, so getItem and getCount come from it. The row layout
		// must contain imageView1 and textView1.
		super(context, nRowLayout, lstLabels);
		m_nRowLayout = nRowLayout;
		m_lstIcons = lstIcons;
		m_Inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = m_Inflater.inflate(m_nRowLayout, parent, false);
		ImageView imageView = (ImageView) row.findViewById(R.id.imageView1);
		// lstIcons must be at least as long as the label list, or this throws
		// IndexOutOfBoundsException for the extra positions.
		imageView.setImageResource(m_lstIcons.get(position));
		TextView textView = (TextView) row.findViewById(R.id.textView1);
		textView.setText(getItem(position));
		return row;
	}
}
