/*
 * Lists per-branch SMS balance, enquiries and new admissions, with a branch picker above and a
 * footer of totals below. onCreateView copies the branch names into dup_list_branches, binds all
 * of list_analytics to a CommunicationAdapter and builds footer rows from total_list. Picking any
 * dropdown entry after the first swaps in an adapter over that branch's rows and hides the footer;
 * the first entry restores the full list and the footer. setUserVisibleHint repeats this reset
 * whenever the page becomes visible, once onCreateView has run.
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

public class CommunicationFragment extends Fragment {
    CommunicationAdapter adapter ;
    ListView listview ;
    List<String> dup_list_branches;
    AutoCompleteTextView auto_branches;
    List<String> list_branches ;
    List<HashMap<String, String>> list_branch_sort ;
    List<HashMap<String, String>> list_analytics ;
    List<HashMap<String, String>> total_list ;
    View footerView ;
    LinearLayout ll_footer ;
    Context ctx ;
    Typeface m_TypeFace ;
    /**
     * Stores the caller's lists by reference, so later reads see whatever they hold at that time;
     * list_branches must be non-null by the time onCreateView copies its contents.
     */
    public CommunicationFragment(Context ctx, List<HashMap<String, String>> list_analytics, List<String> list_branches,
                                 List<HashMap<String, String>> total_list) {
        this.ctx = ctx ;
        this.list_analytics = list_analytics ;
        this.list_branches = list_branches ;
        this.total_list = total_list ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communication_analytics, container, false);
        m_TypeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light_1.ttf");
        // A separate copy backs the dropdown; setUserVisibleHint refills it, and its being
        // non-null is how that method knows the views exist.
        dup_list_branches = new ArrayList<String>() ;
        dup_list_branches.addAll(list_branches) ;
        listview = (ListView)view.findViewById(R.id.list_people);
        adapter = new CommunicationAdapter(list_analytics);
        listview.setAdapter(adapter);
        auto_branches = (AutoCompleteTextView) view.findViewById(R.id.auto_branches);
        // TYPE_NULL keeps the soft keyboard closed, so the field works as a pick-only selector.
        auto_branches.setInputType(InputType.TYPE_NULL);
        auto_branches.setThreshold(1);
        auto_branches.setSingleLine();
        auto_branches.setTextColor(com.paytm.pgsdk.R.color.black);
        auto_branches.setFocusableInTouchMode(true);
        auto_branches.setText("All Branches");
        auto_branches.setTypeface(m_TypeFace);
        nonusedViewsForTpeface(view) ;
        // Returning false lets the view's own touch handling continue; the dropdown is opened on
        // each touch event received, not only on a tap.
        auto_branches.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                auto_branches.showDropDown();
                return false;
            }
        });

        auto_branches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes dup_list_branches directly, so the dropdown's order must match
                // that list for the chosen name to be the one shown.
                String cat_data = dup_list_branches.get(position) ;
                System.out.println("listitems" + position + "   " + cat_data);

                // The first entry shows all branches together with the totals footer
                if(position ==0){

                    // Removing first keeps the footer attached at most once, even if onCreateView
                    // already added it; footerView is assigned later in onCreateView, which has
                    // finished before any click arrives.
                    listview.removeFooterView(footerView);
                    listview.addFooterView(footerView);
                    footerView.setVisibility(View.VISIBLE);
                    listview.setAdapter(new CommunicationAdapter(list_analytics));

                }else {

                    // Keeps rows whose "Branch Name" equals the chosen name exactly, in list
                    // order: for "North" over rows North, South, North, the first and third maps
                    // remain; a name with no rows gives an empty list.
                    list_branch_sort = new ArrayList<HashMap<String, String>>() ;

                    if(list_branch_sort!=null){

                        list_branch_sort.clear();

                    }

                    for(HashMap<String,String> mapobj : list_analytics){

                        if(cat_data.equals(mapobj.get("Branch Name"))){

                            list_branch_sort.add(mapobj);
                            System.out.println("listitems"+ position +"   "+list_branch_sort.toString());

                        }

                    }


                    if(adapter!=null){

                        adapter =null ;
                    }
                    // Hidden rather than removed, so choosing the first entry can show it again in
                    // the same place.
                    footerView.setVisibility(View.GONE);

                    adapter = new CommunicationAdapter(list_branch_sort);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

        });
        ArrayAdapter categoryAdapter = new ArrayAdapter(ctx, R.layout.spinner_row, R.id.textView1, dup_list_branches);
        auto_branches.setAdapter(categoryAdapter);
        footerView =  ((LayoutInflater)ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.lv_footer, null, false);
        ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        // Footer rows are built only from a non-empty total_list; otherwise onCreateView never
        // adds the footer, though picking the first entry still attaches the empty one.
        if(total_list != null && total_list.size() >0 ) {
            for (HashMap<String, String> map : total_list) {
                for (String key : map.keySet()) {
                    System.out.println(key);
                    LinearLayout newLayout = new LinearLayout(ctx);
                    newLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    newLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Width 0 and weight 1 give three equal columns (label, colon, value); the one
                    // params object is shared by all three views.
                    TableRow.LayoutParams tv_params = new TableRow.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    TextView tv1 = new TextView(ctx);
                    TextView tv2 = new TextView(ctx);
                    TextView tv3 = new TextView(ctx);
                    tv1.setLayoutParams(tv_params);
                    tv2.setLayoutParams(tv_params);
                    tv3.setLayoutParams(tv_params);
                    tv1.setTypeface(m_TypeFace);
                    tv2.setTypeface(m_TypeFace);
                    tv3.setTypeface(m_TypeFace);

                    // Keys match ignoring case, and the label keeps the stored spelling: {"SMS
                    // Balance"="120"} yields "SMS Balance : 120". Row order follows HashMap
                    // iteration; any other key leaves its new views unattached.
                    if (key.equalsIgnoreCase("SMS Balance")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);

                    } else if (key.equalsIgnoreCase("Enquiries")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);

                    } else if (key.equalsIgnoreCase("New Admissions")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);
                    }
                }
            }
            listview.addFooterView(footerView);
        }
        return view ;
    }

    @Override
    public void setUserVisibleHint(boolean menuVisible)
    {
        super.setUserVisibleHint(menuVisible);
        if (menuVisible)
        {
            // dup_list_branches is only set in onCreateView, so null means the views are not built
            // yet and the reset is skipped; onCreateView starts in that same state anyway.
            if (dup_list_branches != null) {
                dup_list_branches.clear();
                dup_list_branches.addAll(list_branches);
                auto_branches.setText("All Branches");
                ArrayAdapter categoryAdapter = new ArrayAdapter(ctx, R.layout.spinner_row, R.id.textView1, dup_list_branches);
                auto_branches.setAdapter(categoryAdapter);
                auto_branches.dismissDropDown();

                adapter = new CommunicationAdapter(list_analytics);
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Applies m_TypeFace to the layout's header and label views, so it must run after the typeface
     * is loaded.
     */
    private void nonusedViewsForTpeface(View view){
        TextView tv_auto_branches = (TextView)view.findViewById(R.id.tv_auto_branches);
        TextView hd_br_name = (TextView)view.findViewById(R.id.hd_br_name);
        TextView hd_sms = (TextView)view.findViewById(R.id.hd_sms);
        TextView hd_enq = (TextView)view.findViewById(R.id.hd_enq);
        TextView hd_adm = (TextView)view.findViewById(R.id.hd_adm);
        TextView tv_text = (TextView)view.findViewById(R.id.tv_text);
        tv_auto_branches.setTypeface(m_TypeFace);
        hd_br_name.setTypeface(m_TypeFace);
        hd_sms.setTypeface(m_TypeFace);
        hd_enq.setTypeface(m_TypeFace);
        hd_adm.setTypeface(m_TypeFace);
        tv_text.setTypeface(m_TypeFace);

    }

    /**
     * Builds one comm_analytics_item row per map, reading "Branch Name", "SMS Balance",
     * "Enquiries" and "New Admissions"; a missing key leaves that cell empty.
     */
    public class CommunicationAdapter extends BaseAdapter {

        List<HashMap<String, String>> list_ada;
        public CommunicationAdapter(List<HashMap<String, String>> list_ada) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only when no recycled row is given; the ViewHolder
            // kept as the tag lets recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate( R.layout.comm_analytics_item, parent,
                        false);
                holder.branchname = (TextView) convertView
                        .findViewById(R.id.branchname);
                holder.tv_sms = (TextView) convertView.findViewById(R.id.tv_sms);
                holder.tv_enq= (TextView) convertView.findViewById(R.id.tv_enq);
                holder.tv_adm = (TextView) convertView.findViewById(R.id.tv_adm);
                holder.branchname.setTypeface(m_TypeFace);
                holder.tv_sms.setTypeface(m_TypeFace);
                holder.tv_enq.setTypeface(m_TypeFace);
                holder.tv_adm.setTypeface(m_TypeFace);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rebinding on every call overwrites text left from the recycled row's previous
            // position.
            holder.branchname.setText(list_ada.get(position).get("Branch Name"));
            holder.tv_sms.setText(list_ada.get(position).get("SMS Balance"));
            holder.tv_enq.setText(list_ada.get(position).get("Enquiries"));
            holder.tv_adm.setText(list_ada.get(position).get("New Admissions"));

            return convertView;
        }

        class ViewHolder {
            TextView branchname;
            TextView tv_sms;
            TextView tv_enq;
            TextView tv_adm;
        }
    }

}
