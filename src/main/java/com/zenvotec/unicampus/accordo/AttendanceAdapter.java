/*
 * Adapts a list of OnlineModelClass entries to rows showing each name and a Present or Absent
 * status. Rows are recycled through convertView. The caller's list is held by reference, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.zenvotec.unicampus.accordo;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {

    Context context;
    ArrayList<OnlineModelClass> arrayList;
    public AttendanceAdapter(Context _context,ArrayList<OnlineModelClass> _arrayList)
    {
        context=_context;
        arrayList=_arrayList;
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at that position, while the item id is simply the position.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        // Inflates with the parent but without attaching, as adapter rows require; a recycled row
        // is only refilled.
        if(null == row) {
            row= LayoutInflater.from(context).inflate(R.layout.attendance_custom_listitem, parent, false);
        }
        TextView tv_name=(TextView)row.findViewById(R.id.tv_name);
        TextView tv_status=(TextView)row.findViewById(R.id.tv_status);

        tv_name.setText(arrayList.get(position).getName());

        // Only the string "1", ignoring case, counts as present; any other value shows Absent in
        // red. The status must not be null.
        if (arrayList.get(position).getUserPresentStatus().equalsIgnoreCase("1"))
        {
            tv_status.setText("Present");
            // API 23 and later use ContextCompat.getColor; older versions use Resources.getColor.
            if(Build.VERSION.SDK_INT >= 23){
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.header_bg));
            }else {
                tv_status.setTextColor(context.getResources().getColor(R.color.header_bg));
            }
        }
        else
        {
            tv_status.setText("Absent");
            if(Build.VERSION.SDK_INT >= 23){
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.red));
            }else {
                tv_status.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
        return row;
    }
}
