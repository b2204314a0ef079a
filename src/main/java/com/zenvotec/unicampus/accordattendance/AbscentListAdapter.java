/*
 * Adapts a list of student maps to details_list_row rows in a ListView. Each row holds two
 * roll/name pairs in two containers, and both pairs get the same values. The map's Attendance
 * value decides which container is visible, so the student appears in either the present or the
 * absent style. Views are looked up once per inflated row and cached in a ViewHolder tag, so a
 * recycled row only has its text, typeface and visibility reset.
 */
package com.zenvotec.unicampus.accordattendance;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.unicampus.accordo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListAdapter 
 *
 */
public class AbscentListAdapter extends BaseAdapter {
	
	/** The m_ context. */
	private Context mContext;
	Typeface mTypeFace;
	/** The student items. */
	private ArrayList<HashMap<String,String>> lstValues;
	
	/** The inflater. */
	LayoutInflater inflater;	
	
	/**
	 * Instantiates a new list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param lstItems
	 *            the student items
	 * @param TypeFace
	 *            the typeface
	 */
	public AbscentListAdapter(Context context, ArrayList<HashMap<String,String>> lstItems,Typeface TypeFace) {
		
		this.mContext = context;
		// The adapter keeps the caller's list object itself, so its count and rows follow that
		// list; after changing the list, the caller should call notifyDataSetChanged.
		this.lstValues = lstItems;
		this.mTypeFace = TypeFace;
		inflater = LayoutInflater.from(mContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		
		return lstValues.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		
		// getView reads rows straight from lstValues, so nothing here relies on getItem or
		// getItemId.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {
		
	
		/** The row views. */
		TextView no,name,no1,name1;
		LinearLayout ll_present, ll_abscent;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position
	 * @param convertView
	 *            the convert view
	 * @param parent
	 *            the parent
	 * @return the view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		HashMap<String,String> hshItems  = (HashMap<String,String>) lstValues.get(position);
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are cached in a holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the root's layout parameters are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.details_list_row, null);
			holder.no = (TextView) convertView.findViewById(R.id.tv_classname);
			holder.name = (TextView) convertView.findViewById(R.id.tv_sectionname);
			
			holder.no1 = (TextView) convertView.findViewById(R.id.tv_classname1);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_sectionname1);
			
			holder.ll_present = (LinearLayout) convertView.findViewById(R.id.ll_present);
			holder.ll_abscent = (LinearLayout) convertView.findViewById(R.id.ll_abscent);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		
		holder.no.setText(hshItems.get("RollNo"));
		holder.no.setTypeface(mTypeFace);
		
		holder.name.setText(hshItems.get("StudentName"));
		holder.name.setTypeface(mTypeFace);
		
		// Both pairs get identical text, so whichever container stays visible shows the same
		// student.
		holder.no1.setText(hshItems.get("RollNo"));
		holder.no1.setTypeface(mTypeFace);
		
		holder.name1.setText(hshItems.get("StudentName"));
		holder.name1.setTypeface(mTypeFace);
		
		String strAttendance = hshItems.get("Attendance");
		
		// Attendance must be non-null here, or equalsIgnoreCase throws; "A" or "a" shows the
		// absent container, and any other value, such as the default "P", shows the present one.
		// Both branches set both visibilities, so a recycled row never keeps the previous
		// student's state.
		if(strAttendance.equalsIgnoreCase("A")){
			holder.ll_present.setVisibility(View.GONE);
			holder.ll_abscent.setVisibility(View.VISIBLE);			
		}else{
			holder.ll_present.setVisibility(View.VISIBLE);
			holder.ll_abscent.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
