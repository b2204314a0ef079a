/*
 * Feeds a list view from a map of maps: each outer key becomes one row, and that key's inner map
 * supplies the admission number, student name and fee due shown in it. The constructor copies the
 * keys into an array so a row position can be turned into a key, and loads one light font that
 * every row's text views use.
 */
package com.zenvotec.unicampus.fee;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.unicampus.accordo.R;

import java.util.HashMap;
import java.util.Set;

public class MyFeedapter extends BaseAdapter {
	private Context mContext;
	private HashMap<String, HashMap<String, String>> lstValues;
	private HashMap<String, String> newLstValues;
	private Typeface m_TypeFace;
	private String[] mKeys;

	public MyFeedapter(Context context,
			HashMap<String, HashMap<String, String>> lstValues) {
		mContext = context;
		this.lstValues = lstValues;
		Set<String> keySet = this.lstValues.keySet();
		// Row order is the map's key iteration order at construction; mKeys is not rebuilt if the
		// map changes later.
		mKeys = keySet.toArray(new String[lstValues.size()]);
		m_TypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Light_1.ttf");
	}

	@Override
	public int getCount() {
		return lstValues.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup group) {
		ViewHolder holder = new ViewHolder();
		String key = mKeys[pos];

		View v = new View(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.fee_adapter, null);
		newLstValues = new HashMap<String, String>();
		newLstValues = lstValues.get(key);
		holder.tv_AdminNo = (TextView) v.findViewById(R.id.tv_AdminNo);
		holder.tv_studName = (TextView) v.findViewById(R.id.tv_studName);
		holder.tv_FeeDue = (TextView) v.findViewById(R.id.tv_FeeDue);
		holder.tv_Pay = (TextView) v.findViewById(R.id.tv_FeePay);

		holder.tv_AdminNo.setTypeface(m_TypeFace);
		holder.tv_studName.setTypeface(m_TypeFace);
		holder.tv_FeeDue.setTypeface(m_TypeFace);
		holder.tv_Pay.setTypeface(m_TypeFace);

		// Each inner map must contain these three keys; a missing one makes get return null, and
		// toString then throws a NullPointerException.
		holder.tv_AdminNo.setText(newLstValues.get("Admission No").toString());
		holder.tv_studName.setText(newLstValues.get("Student Name").toString());
		holder.tv_FeeDue.setText(newLstValues.get("Fee Due").toString());

		v.setTag(holder);
		return v;

	}

	private class ViewHolder {
		TextView tv_AdminNo, tv_studName, tv_FeeDue, tv_Pay;
	}

}
