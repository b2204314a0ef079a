/*
 * Shows a per-student attendance list for a class. onCreate builds a request from the "paramids"
 * map passed in the launching Intent and hands it, tagged with case 46, to an AsyncTaskManager
 * that runs a KYCTask. When the task finishes, onTaskComplete parses the JSON reply into the
 * shared list field, one map per student. It then attaches an AttendanceAdapter that reads that
 * same field to fill each row. The list is only assigned in onTaskComplete, so the adapter must
 * not be attached before then.
 */
package com.zenvotec.unicampus.accordattendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.accordo.R;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSelectedStudentList extends Activity implements ITaskCompleteListener
{
    ListView l_view;
    HashMap<String, String> params;
    /**
     * Rows of the report, each a map with the keys SlNo, RollNo, StudentName, Attendance and, when
     * a matching key exists, totalClasessAttended; null until the first case-46 reply is parsed.
     */
    List<HashMap<String, String>> list;
    AsyncTaskManager mAsyncTaskManager = null;
    KYCTask m_task;
    AppSettings m_appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classselectedlist);
        l_view=(ListView)findViewById(R.id.list_class);
        // The extra must be a HashMap<String,String>; if it is absent, params is null and
        // params.toString() below throws.
        params = (HashMap<String, String>)getIntent().getSerializableExtra("paramids");
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Passes the object retained across the last configuration change, if any, to the task
        // manager.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_appSettings = new AppSettings(this);
        String strURL;
        String U_Url = m_appSettings.getAppSetting("SettingURL");
        strURL = U_Url + "ViewSubjectWiseAttendanceReport/" + "?";
        // HashMap.toString gives the "{key=value, ...}" form, and that text is the task's
        // parameter string; entry order is not fixed.
        String param=params.toString();
        // The case code "46" matches the only branch handled in onTaskComplete's switch on
        // m_nCase.
        String[] taskParams = new String[] {"46", strURL, param};
        setupTask(taskParams);
    }

    public void setupTask(String[] params)
    {
        // Clears any earlier task before registering the new one; completion comes back to
        // onTaskComplete because the manager was built with this activity as its listener.
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), params);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task)
    {
        if (task.isCancelled())
        {

            ShowToast(getString(R.string.task_cancelled));
        } else
        {
            try {
                // Only case 46 is handled; for any other case code the JSON is parsed but nothing
                // changes.
                int m_nCase = ((KYCTask) task).m_nCase;
                String strResponse = m_appSettings.convertStandardJSONString(task.get().toString());
                if ((!strResponse.equalsIgnoreCase(null) || !strResponse.equalsIgnoreCase("")) && m_appSettings.isJSONValid(strResponse)) {
                    JSONObject jObj = new JSONObject(strResponse);
                    switch (m_nCase) {
                        case 46:
                            list = new ArrayList<HashMap<String, String>>();
                            if (list != null) {
                                list.clear();
                            }
                            JSONArray j_Details = jObj.getJSONArray("");
                            for (int i = 0; i < j_Details.length(); i++) {
                                JSONObject explrObject = j_Details.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("SlNo", explrObject.optString("SlNo"));
                                map.put("RollNo", explrObject.optString("Roll No"));
                                map.put("StudentName", explrObject.optString("Student Name"));
                                // Scans every key instead of doing a fixed lookup, so any key that
                                // contains this text, even with extra words around it, fills
                                // totalClasessAttended; if several keys match, the last one
                                // iterated wins.
                                for (Iterator<String> keys = explrObject.keys(); keys.hasNext();) {
                                    String key = keys.next();
                                    if (key.contains("Total Clasess Attended"))
                                        map.put("totalClasessAttended", explrObject.optString(key));
                                }
                                map.put("Attendance", explrObject.optString("Attendance (%)"));
                                list.add(map);

                            }
                            // A new adapter is set on each reply; it reads the list field
                            // directly, so it shows the list just built.
                            AttendanceAdapter adapter = new AttendanceAdapter();
                            l_view.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

            } catch (InterruptedException e)
            {
                // Failures are only logged; the list view keeps whatever it showed before.
                e.printStackTrace();
            } catch (ExecutionException e)
            {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    public void ShowToast(String toastText)
    {
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Reads the outer activity's list field directly instead of holding its own copy, so getCount
     * throws if list is still null.
     */
    public class  AttendanceAdapter  extends BaseAdapter
    {

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's map.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View row= getLayoutInflater().inflate(R.layout.selecteclass_item, null, true);
            TextView tv_rollno=(TextView)row.findViewById(R.id.tv_rollno);
            TextView tv_sname=(TextView)row.findViewById(R.id.tv_sname);
            TextView tv_totclsstake=(TextView)row.findViewById(R.id.tv_attendence);
            TextView tv_att_per=(TextView)row.findViewById(R.id.tv_att_per);
            // Row fields come from the map keys written in onTaskComplete; a missing key shows as
            // empty text.
            tv_rollno.setText(list.get(position).get("RollNo"));
            tv_sname.setText(list.get(position).get("StudentName"));
            tv_totclsstake.setText(list.get(position).get("totalClasessAttended"));
            tv_att_per.setText(list.get(position).get("Attendance"));
            return  row;
        }
    }
}
