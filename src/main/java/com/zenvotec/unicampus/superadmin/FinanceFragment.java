/*
 * Lists per-branch fee dues, fee payments, expenses and account balance, with a branch picker
 * above and a totals footer below. onCreateView fills dup_list_branches from list_branches, binds
 * all of list_analytics to a FinanceAdapter and adds a footer of rows from total_list. Choosing
 * any entry but the first rebinds the list to that branch's rows and hides the footer; the first
 * entry brings back every row and the footer. setUserVisibleHint restores that full view each time
 * the page becomes visible, once the views exist.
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

public class FinanceFragment extends Fragment {
    FinanceAdapter adapter ;
    ListView listview ;
    View footerView ;
    LinearLayout ll_footer ;
    List<String> dup_list_branches;
    AutoCompleteTextView auto_branches;
    List<String> list_branches ;
    List<HashMap<String, String>> list_branch_sort ;
    List<HashMap<String, String>> total_list ;
    List<HashMap<String, String>> list_analytics ;
    Typeface m_TypeFace ;
    Context ctx ;
    /**
     * The lists are kept as given, not copied; onCreateView reads list_branches and
     * list_analytics, so both must be non-null by then, while total_list may be null.
     */
    public FinanceFragment(Context ctx, List<HashMap<String, String>> list_analytics, List<String> list_branches,
                           List<HashMap<String, String>> total_list) {
        this.ctx = ctx ;
        this.list_analytics = list_analytics ;
        this.list_branches = list_branches ;
        this.total_list = total_list ;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finance_analytics, container, false);

        // Loaded first because nonusedViewsForTpeface, the list rows and the footer rows all read
        // m_TypeFace.
        m_TypeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light_1.ttf");

        dup_list_branches = new ArrayList<String>() ;
        dup_list_branches.addAll(list_branches) ;
        listview = (ListView)view.findViewById(R.id.list_people);
        adapter = new FinanceAdapter(list_analytics);
        listview.setAdapter(adapter);
        nonusedViewsForTpeface(view);

        auto_branches = (AutoCompleteTextView) view.findViewById(R.id.auto_branches);
        // With no input type the keyboard never opens; the text changes only through code or a
        // dropdown choice.
        auto_branches.setInputType(InputType.TYPE_NULL);
        // A threshold of 1 is the smallest allowed; the dropdown here is opened directly by the
        // touch listener rather than by typing.
        auto_branches.setThreshold(1);
        auto_branches.setSingleLine();
        auto_branches.setTextColor(com.paytm.pgsdk.R.color.black);
        auto_branches.setFocusableInTouchMode(true);
        auto_branches.setText("All Branches");
        auto_branches.setTypeface(m_TypeFace);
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
                // The item position is mapped into dup_list_branches, the same list the dropdown
                // adapter shows, so both must keep the same order.
                String cat_data = dup_list_branches.get(position) ;
                System.out.println("listitems" + position + "   " + cat_data);

                // The first entry shows all branches together with the totals footer
                if(position ==0){

                    // Detaching then reattaching guarantees a single footer, whether onCreateView
                    // added it or, with empty totals, did not.
                    listview.removeFooterView(footerView);
                    listview.addFooterView(footerView);
                    footerView.setVisibility(View.VISIBLE);
                    listview.setAdapter(new FinanceAdapter(list_analytics));

                }else {

                    // Exact, case-sensitive match on "Branch Name", kept in list_analytics order.
                    // Example: choosing "East" over rows East, West, East leaves two maps; a name
                    // with no rows yields an empty list.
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

                    // The footer's totals cover every branch, so it is hidden while one branch is
                    // shown; it stays attached so the first entry can show it again.
                    footerView.setVisibility(View.GONE);

                    // list_analytics itself is never filtered, so the full list can be rebound
                    // later.
                    adapter = new FinanceAdapter(list_branch_sort);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

        });
        ArrayAdapter categoryAdapter = new ArrayAdapter(ctx, R.layout.spinner_row, R.id.textView1, dup_list_branches);
        auto_branches.setAdapter(categoryAdapter);


        // Inflated without a parent; addFooterView attaches it to the list.
        footerView =  ((LayoutInflater)ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.lv_footer, null, false);
         ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        // Each map in total_list contributes one row per recognised key; with no totals the footer
        // is never added here.
        if(total_list != null && total_list.size() >0 ) {
            for (HashMap<String, String> map : total_list) {
                for (String key : map.keySet()) {
                    System.out.println(key);
                    LinearLayout newLayout = new LinearLayout(ctx);
                    newLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    newLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Zero width with weight 1 shares the row equally among label, colon and
                    // value; TableRow.LayoutParams is a LinearLayout.LayoutParams, so it fits this
                    // LinearLayout.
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

                    // Four keys are recognised, compared ignoring case, with the stored key as
                    // label: {"Expenses"="5000"} gives "Expenses : 5000". Unrecognised keys build
                    // views that are never attached, and row order follows HashMap iteration.
                    if (key.equalsIgnoreCase("Fee Dues")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);

                    } else if (key.equalsIgnoreCase("Fee Payments")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);

                    } else if (key.equalsIgnoreCase("Expenses")) {
                        tv1.setText(key);
                        tv2.setText(":");
                        tv3.setText(map.get(key));
                        newLayout.addView(tv1);
                        newLayout.addView(tv2);
                        newLayout.addView(tv3);
                        ll_footer.addView(newLayout);

                    } else if (key.equalsIgnoreCase("Account Balance")) {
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

        // On becoming visible the page is reset to the full list: dropdown text, dropdown entries,
        // list adapter and footer.
        if (menuVisible)
        {
            // Both null checks skip the reset until onCreateView has built the views; the branch
            // copy is refilled from list_branches so later changes to that list appear.
            if (dup_list_branches != null) {
                dup_list_branches.clear();
                dup_list_branches.addAll(list_branches);
                if (auto_branches != null) {
                    auto_branches.setText("All Branches");
                    ArrayAdapter categoryAdapter = new ArrayAdapter(ctx, R.layout.spinner_row, R.id.textView1, dup_list_branches);
                    auto_branches.setAdapter(categoryAdapter);
                    auto_branches.dismissDropDown();

                    adapter = new FinanceAdapter(list_analytics);
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Sets m_TypeFace on the header and label views, which neither the adapter nor the footer code
     * reaches.
     */
    private void nonusedViewsForTpeface(View view){
        TextView tv_auto_branches = (TextView)view.findViewById(R.id.tv_auto_branches);
        TextView hd_br_name = (TextView)view.findViewById(R.id.hd_br_name);
        TextView hd_fd = (TextView)view.findViewById(R.id.hd_fd);
        TextView hd_fp = (TextView)view.findViewById(R.id.hd_fp);
        TextView hd_exp = (TextView)view.findViewById(R.id.hd_exp);
        TextView hd_ac_bal = (TextView)view.findViewById(R.id.hd_ac_bal);
        tv_auto_branches.setTypeface(m_TypeFace);
        hd_br_name.setTypeface(m_TypeFace);
        hd_fd.setTypeface(m_TypeFace);
        hd_fp.setTypeface(m_TypeFace);
        hd_exp.setTypeface(m_TypeFace);
        hd_ac_bal.setTypeface(m_TypeFace);
    }



    /**
     * Maps each entry of list_ada to one finance_analytics_item row, reading "Branch Name", "Fee
     * Dues", "Fee Payments", "Expenses" and "Account Balance"; an absent key leaves its cell
     * blank.
     */
    public class FinanceAdapter extends BaseAdapter {

        List<HashMap<String, String>> list_ada;

        public FinanceAdapter(List<HashMap<String, String>> list_ada) {
            this.list_ada = list_ada;

        }

        @Override
        public int getCount() {
            return list_ada.size();
        }

        /**
         * Neither items nor ids are exposed; the list is drawn only from getCount and getView.
         */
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
            // Inflating and finding the five text views happens only for a fresh row; recycled
            // rows reuse the ViewHolder stored in their tag.
            if (convertView == null) {

                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate( R.layout.finance_analytics_item, parent,
                        false);
                holder.branchname = (TextView) convertView
                        .findViewById(R.id.branchname);
                holder.tv_feedues = (TextView) convertView.findViewById(R.id.tv_feedues);
                holder.tv_feepay= (TextView) convertView.findViewById(R.id.tv_feepay);
                holder.tv_expences = (TextView) convertView.findViewById(R.id.tv_expences);
                holder.tv_acbalance = (TextView) convertView.findViewById(R.id.tv_acbalance);
                holder.branchname.setTypeface(m_TypeFace);
                holder.tv_feedues.setTypeface(m_TypeFace);
                holder.tv_feepay.setTypeface(m_TypeFace);
                holder.tv_expences.setTypeface(m_TypeFace);
                holder.tv_acbalance.setTypeface(m_TypeFace);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All five fields are set on every call, so a recycled row never keeps text from its
            // earlier position.
            holder.branchname.setText(list_ada.get(position).get("Branch Name"));
            holder.tv_feedues.setText(list_ada.get(position).get("Fee Dues"));
            holder.tv_feepay.setText(list_ada.get(position).get("Fee Payments"));
            holder.tv_expences.setText(list_ada.get(position).get("Expenses"));
            holder.tv_acbalance.setText(list_ada.get(position).get("Account Balance"));

            return convertView;
        }

        class ViewHolder {
            TextView branchname;
            TextView tv_feedues;
            TextView tv_feepay;
            TextView tv_expences;
            TextView tv_acbalance;

        }
    }

}
