/*
 * Lists people statistics per branch, with a branch picker and a footer of totals. The constructor
 * keeps the row maps (keyed by column names such as "Branch Name"), the branch names and the
 * totals maps. onCreateView turns the AutoCompleteTextView into a tap-to-open picker over a copy
 * of the branch names, shows every row through peopleAdapter, and builds the footer from the
 * totals. Picking position 0 shows all rows with the footer; any other pick shows only the
 * matching branch and hides the footer. setUserVisibleHint resets to all branches each time the
 * fragment becomes visible after its view exists.
 */
package com.zenvotec.unicampus.superadmin;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvotec.unicampus.accordo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PeopleFragment extends Fragment {
	peopleAdapter adapter;
	ListView listview;
	Context ctx;
	List<HashMap<String, String>> list_analytics;
	/**
	 * Static but assigned through this in the constructor, so every instance shares whichever
	 * branch list was passed last; dup_list_branches is static in the same way.
	 */
	static List<String> list_branches;
	AutoCompleteTextView auto_branches;
	Typeface m_TypeFace;
	List<HashMap<String, String>> total_list;
	LinearLayout ll_footer;
	List<HashMap<String, String>> list_branch_sort;
	static List<String> dup_list_branches;
	View footerView;
	/**
	 * setUserVisibleHint may run before the views exist; this flag keeps it from touching them
	 * until onCreateView has finished.
	 */
	boolean is_oncreateviewcalled = false;
	/**
	 * Stores the given references as they are, so later changes made by the caller to these lists
	 * show up in this fragment.
	 */
	public PeopleFragment(Context ctx2,
			List<HashMap<String, String>> list_analytics,
			List<String> list_branches, List<HashMap<String, String>> total_list) {
		this.ctx = ctx2;
		this.list_analytics = list_analytics;
		this.list_branches = list_branches;
		this.total_list = total_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.people_analytics, container, false);

		m_TypeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Light_1.ttf");
		// The dropdown adapter is backed by this copy, and the item click indexes into it, so
		// list_branches itself is never cleared by the reset in setUserVisibleHint.
		dup_list_branches = new ArrayList<String>();
		
		dup_list_branches.addAll(list_branches);
		auto_branches = (AutoCompleteTextView) v
				.findViewById(R.id.auto_branches);
		// TYPE_NULL stops the keyboard from editing the text, so the field acts as a picker; the
		// touch listener below opens the full dropdown on any touch.
		auto_branches.setInputType(InputType.TYPE_NULL);
		auto_branches.setThreshold(1);
		auto_branches.setSingleLine();
		auto_branches.setTextColor(ctx.getResources().getColor(R.color.black));
		auto_branches.setFocusableInTouchMode(true);
		auto_branches.setText("All Branches");
		auto_branches.setTypeface(m_TypeFace);
		nonusedViewsForTpeface(v);
		
		auto_branches.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 auto_branches.showDropDown();	
				// Returning false lets the normal touch handling (focus and cursor) still run
				// after the dropdown is shown.
				return false;
			}
		});
		auto_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View ttview,
					int position, long id) {
				 
				// Position is read from dup_list_branches; position 0 is handled as the choice
				// that shows all rows.
				String selected_item = dup_list_branches.get(position);
				System.out.println("listitems" + position + "   "
						+ selected_item);
				if (position == 0) {
					// Removing before adding means the footer ends up attached exactly once,
					// whether or not it was attached before.
					listview.removeFooterView(footerView);
					listview.addFooterView(footerView);
					if (footerView != null)
						footerView.setVisibility(View.VISIBLE);
					listview.setAdapter(new peopleAdapter(
							list_analytics));
				} else {
					// Keeps rows whose "Branch Name" equals the picked name exactly, with case
					// counted. For example, picking "North" keeps only rows with Branch Name
					// "North". If no row matches, the list is empty.
					list_branch_sort = new ArrayList<HashMap<String, String>>();
					if (list_branch_sort != null)
						list_branch_sort.clear();
					for (HashMap<String, String> map : list_analytics) {
						String branchname = map.get("Branch Name");
						if (selected_item.equals(branchname)) {
							list_branch_sort.add(map);
							System.out.println("listitems" + position + "   "
									+ list_branch_sort.toString());
						}
					}

					if (adapter != null)
						adapter = null;
					// The footer totals come from total_list and are not recomputed for the
					// filtered rows.
					footerView.setVisibility(View.GONE);
					adapter = new peopleAdapter(
							list_branch_sort);
					listview.setAdapter(adapter); 
					adapter.notifyDataSetChanged();
				}
				 
			}
		});
		ArrayAdapter<String> adt = new ArrayAdapter<String>(ctx,
				 R.layout.spinner_row,  R.id.textView1,
				dup_list_branches);

		auto_branches.setAdapter(adt);
		// listview is assigned only here, after the click listener above was registered; that
		// listener reads it only when an item is clicked.
		listview = (ListView) v
				.findViewById(R.id.list_people);
		adapter = new peopleAdapter(list_analytics);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		is_oncreateviewcalled = true;
		LayoutInflater inflater2 = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 footerView = inflater2.inflate(R.layout.lv_footer, null, false);
		 ll_footer = (LinearLayout)footerView.findViewById(R.id.ll_footer);
		// Adds one footer row per key in each totals map, but only for the four keys "Total
		// Students", "Total Absent Students", "Total Staff" and "Present Staff", matched ignoring
		// case. Views made for any other key are dropped. For example, {"Total
		// Students"="120","Total Staff"="15"} gives two rows. With no totals, the footer is never
		// attached here.
		if (total_list != null && total_list.size() > 0) {
			
			for (HashMap<String, String> map : total_list) {
				Set<String> total = map.keySet();
				for (String key : total) {
					System.out.println(key);
					LinearLayout ll = new LinearLayout(ctx);
					ll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.setOrientation(LinearLayout.HORIZONTAL);
					// Width 0 with weight 1 gives the key, the colon and the value a third of the
					// row each.
					TableRow.LayoutParams paramsLabel = new TableRow.LayoutParams(
							0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView tv_key = new TextView(ctx);
					TextView tv_colon = new TextView(ctx);
					TextView tv_value = new TextView(ctx);
					tv_key.setLayoutParams(paramsLabel);
					tv_colon.setLayoutParams(paramsLabel);
					tv_value.setLayoutParams(paramsLabel);
					
					tv_key.setTypeface(m_TypeFace);
					tv_colon.setTypeface(m_TypeFace);
					tv_value.setTypeface(m_TypeFace);
					
					if (key.equalsIgnoreCase("Total Students")) {
						tv_key.setText(key);
						tv_colon.setText(":");
						tv_value.setText(map.get(key));
						ll.addView(tv_key);
						ll.addView(tv_colon);
						ll.addView(tv_value);
						ll_footer.addView(ll);
					}else if (key.equalsIgnoreCase("Total Absent Students")) {
						tv_key.setText(key);
						tv_colon.setText(":");
						tv_value.setText(map.get(key));
						ll.addView(tv_key);
						ll.addView(tv_colon);
						ll.addView(tv_value);
						ll_footer.addView(ll);
					}else if (key.equalsIgnoreCase("Total Staff")) {
						tv_key.setText(key);
						tv_colon.setText(":");
						tv_value.setText(map.get(key));
						ll.addView(tv_key);
						ll.addView(tv_colon);
						ll.addView(tv_value);
						ll_footer.addView(ll);
					}else if (key.equalsIgnoreCase("Present Staff")) {
						tv_key.setText(key);
						tv_colon.setText(":");
						tv_value.setText(map.get(key));
						ll.addView(tv_key);
						ll.addView(tv_colon);
						ll.addView(tv_value);
						ll_footer.addView(ll);
					}
					
				
				}
			}
			listview.addFooterView(footerView);
		}
		
		// Calling the override now, after the flag is set, runs the reset once while the views
		// exist.
		setUserVisibleHint(true);
		return v;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		/** Called when the user reaches this fragment, e.g. on swipe */

		if (isVisibleToUser) {
			
			/** Check that onCreateView was called before the swipe */
			if(is_oncreateviewcalled)
			{
				/** Reset the branch list */
				if(dup_list_branches!=null)
				{
					dup_list_branches.clear();
					
					dup_list_branches.addAll(list_branches);
					/** Set default value to the autocomplete text view */
					auto_branches.setText("All Branches");
					
					/** Updating adapter */
					ArrayAdapter<String> adt = new ArrayAdapter<String>(ctx,
							 R.layout.spinner_row,  R.id.textView1,
							dup_list_branches);

					auto_branches.setAdapter(adt);
					auto_branches.dismissDropDown();
					
					/** Listing all items */
					if(list_analytics!=null && list_analytics.size()>0)
					{
						adapter = new peopleAdapter(list_analytics);
						listview.setAdapter(adapter);
						if (footerView != null)
							footerView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
			
			}
			
		}
	}
	/**
	 * Applies the font to the fixed header labels; it must run after m_TypeFace is assigned, as it
	 * is above the call in onCreateView.
	 */
	private void nonusedViewsForTpeface(View view){
		/** Set type face to the static header views */
		TextView tv_auto_branches = (TextView)view.findViewById(R.id.tv_auto_branches);
		TextView hd_br_name = (TextView)view.findViewById(R.id.hd_br_name);;
		TextView hd_ts = (TextView)view.findViewById(R.id.hd_ts);
		TextView hd_tas = (TextView)view.findViewById(R.id.hd_tas); 
		TextView hd_spp = (TextView)view.findViewById(R.id.hd_spp);
		TextView hd_tsf = (TextView)view.findViewById(R.id.hd_tsf);
		TextView hd_pstf = (TextView)view.findViewById(R.id.hd_pstf);
		TextView hd_stp = (TextView)view.findViewById(R.id.hd_stp);
		TextView tv_text = (TextView)view.findViewById(R.id.tv_text);
	    
		tv_auto_branches.setTypeface(m_TypeFace);
		hd_br_name.setTypeface(m_TypeFace);
		hd_ts.setTypeface(m_TypeFace);
		hd_tas.setTypeface(m_TypeFace);
		hd_spp.setTypeface(m_TypeFace);
		hd_tsf.setTypeface(m_TypeFace);
		hd_pstf.setTypeface(m_TypeFace);
		hd_stp.setTypeface(m_TypeFace);
		tv_text.setTypeface(m_TypeFace);
	    
		
	}

	/**
	 * Shows one row per map in list_ada. getItem always returns null and getItemId always returns
	 * 0, so callers cannot use them to recover a row. Views are recycled through ViewHolder.
	 */
	public class peopleAdapter extends BaseAdapter {
		List<HashMap<String, String>> list_ada;

		public peopleAdapter(List<HashMap<String, String>> list_ada) {
			this.list_ada = list_ada;
		}

		@Override
		public int getCount() {
			return list_ada.size();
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row;

			ViewHolder holder = null;
			// A row is inflated, looked up and given the font only when no recycled view is
			// offered. The holder is stored in the view's tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.people_analytics_item,
						parent, false);

				holder.branchname = (TextView) row.findViewById(R.id.branchname);
				holder.tv_ts = (TextView) row.findViewById(R.id.tv_ts);

				holder.tv_tas = (TextView) row.findViewById(R.id.tv_tas);
				holder.tv_spp = (TextView) row.findViewById(R.id.tv_spp);
				holder.tv_tsf = (TextView) row.findViewById(R.id.tv_tsf);
				holder.tv_pstf = (TextView) row.findViewById(R.id.tv_pstf);
				holder.tv_stp = (TextView) row.findViewById(R.id.tv_stp);

				holder.branchname.setTypeface(m_TypeFace);
				holder.tv_ts.setTypeface(m_TypeFace);
				holder.tv_tas.setTypeface(m_TypeFace);
				holder.tv_spp.setTypeface(m_TypeFace);
				holder.tv_tsf.setTypeface(m_TypeFace);
				holder.tv_pstf.setTypeface(m_TypeFace);
				holder.tv_stp.setTypeface(m_TypeFace);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				row = convertView;
			}

			 // All seven texts are set again on every bind, so a recycled row never keeps values
			 // from its previous position. A key missing from the map gives a null text.
			 holder.branchname.setText(list_ada.get(pos).get(
					"Branch Name"));
			 holder.tv_ts.setText(list_ada.get(pos).get(
					"Total Students"));
			 holder.tv_tas.setText(list_ada.get(pos).get(
					"Total Absent Students"));
			 holder.tv_spp.setText(list_ada.get(pos)
					.get("Student Present percentage"));
			 holder.tv_tsf.setText(list_ada.get(pos).get(
					"Total Staff"));
			 holder.tv_pstf.setText(list_ada.get(pos).get(
					"Present Staff"));
			 holder.tv_stp.setText(list_ada.get(pos).get(
					"Staff Present percentage"));

			return row;
		}

		class ViewHolder {
			TextView branchname;
			TextView tv_ts;
			TextView tv_tas;
			TextView tv_spp;
			TextView tv_tsf;
			TextView tv_pstf;
			TextView tv_stp;

		}
	}
}
