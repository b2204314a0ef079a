/*
 * Records a push message passed in the launching intent as an unread notification in the local
 * database, then lists every stored notification for the current user. Read state is kept outside
 * the database, in the "PushNotifications" preferences file, as one boolean per message text: a
 * missing key or true counts as unread, false as read. Clicking a row writes false for that row's
 * text, commits it and asks the adapter to redraw. The adapter's getView reads the same
 * preferences to show or hide the unread indicator.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.DBHandler;
import com.zenvotec.unicampus.shared.MessagesRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Notifications extends Activity {

    DBHandler m_DbHandler =null;
    AppSettings m_appSettings = null;
    /**
     * Shared by onCreate, the click handler and the adapter; keys are message texts and values are
     * the unread flag.
     */
    SharedPreferences m_NotfSharedPreferences;
    SharedPreferences.Editor m_NotfEditor;
    ListView m_ListNotifications;
    LinearLayout ll_Message,ll_Notification;
    MessagesListAdapter m_Adapter;
    List<MessagesRow> m_lstNotifications;
    HashMap<String, String> hshNotfMap;
    String m_strDate="",m_strMessage="",m_strUserName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notifications);


        m_NotfSharedPreferences= getSharedPreferences("PushNotifications", MODE_PRIVATE);
        m_NotfEditor=m_NotfSharedPreferences.edit();
        m_DbHandler = new DBHandler(this);
        m_appSettings = new AppSettings(this);
        m_strUserName=m_appSettings.getAppSetting("USERNAME");
        /*Display Title*/
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.messages));
        m_ListNotifications = (ListView) findViewById(R.id.listView1);
        hshNotfMap=new HashMap<>();

        // This format gives five space-separated tokens (day, month, year, hh:mm, AM/PM), and the
        // adapter's getView relies on exactly that shape to pull out the time.
        Date dNow = Calendar.getInstance().getTime();
        SimpleDateFormat ft = new SimpleDateFormat("dd MM yyyy hh:mm a");
        m_strDate = ft.format(dNow);
        Bundle bundleObject = getIntent().getExtras();
        /*Check for value in Intent object and get push notification message*/
        if(bundleObject!=null){
            if(bundleObject.containsKey("MESSAGE")){
                m_strMessage=bundleObject.getString("MESSAGE");
                hshNotfMap.put("UserId",m_strUserName);
                hshNotfMap.put("Message",m_strMessage);
                hshNotfMap.put("Status","Unread");
                hshNotfMap.put("Date", m_strDate);
                // An empty MESSAGE extra is dropped, so opening this screen without a push message
                // adds nothing to the database.
                if(!m_strMessage.equalsIgnoreCase("")){
                    /*Save notification in local DB*/
                    m_DbHandler.saveNotification(hshNotfMap);
                }

            }

        }

        ll_Message = (LinearLayout) findViewById(R.id.ll_msg);
        ll_Notification = (LinearLayout) findViewById(R.id.ll_notf); 

        ll_Message.setBackgroundResource(R.color.header_bg);
        ll_Notification.setBackgroundResource(R.color.gray);
        m_lstNotifications = new ArrayList<>();
        /*Get notifications for current user from DB*/
        Cursor cursor=m_DbHandler.getNotifications1(m_strUserName);
        /*Prepare data for msgsList view*/
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and the list stays empty.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                // Columns are passed in the order 1, 3, 2, 4 with the fixed text "Unicampus" as
                // the third argument, so the constructor's argument order, not the column order,
                // decides which getter returns which column.
                MessagesRow objNotifcation=new MessagesRow(cursor.getString(1),cursor.getString(3),"Unicampus", cursor.getString(2),cursor.getString(4));
                m_lstNotifications.add(objNotifcation);
                // Only keys not yet present are set to true, so a message already marked read
                // (false) keeps that state on later visits. These puts stay pending in the editor
                // until the click handler commits.
                if(!m_NotfSharedPreferences.contains(cursor.getString(2).toString().trim())){
                    m_NotfEditor.putBoolean(cursor.getString(2).toString().trim(), true);
                }
                cursor.moveToNext();
            }
        }

        m_Adapter = new MessagesListAdapter(getApplicationContext(), R.layout.message_row, m_lstNotifications);
        m_ListNotifications.setAdapter(m_Adapter);
        m_ListNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /*
            When user clicks on any notification, mark it as read in cache and refresh the listview
             */
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
                    // tv_Body shows the item's subject, which is the same key getView uses to look
                    // up the read flag.
                    TextView tvBody = (TextView) arg1.findViewById(R.id.tv_Body);
                    String strBody = tvBody.getText().toString();
                    m_NotfEditor.putBoolean(strBody, false);
                    // Without this commit the change is not visible to getBoolean, and the redraw
                    // below would still show the row as unread.
                    m_NotfEditor.commit();

                    if (m_Adapter != null) {
                        m_Adapter.notifyDataSetChanged();
                    }
                }
        });

    }
    /**
     * Inner class so that getView can read the activity's preferences when it builds each row from
     * a MessagesRow.
     */
    public class MessagesListAdapter extends ArrayAdapter<MessagesRow> {
        private LayoutInflater inflater;
        private int resource;
        private Context context;

        public MessagesListAdapter(Context appContext, int textViewResourceId,List<MessagesRow> pMessagesLst) {
            super(appContext, textViewResourceId, pMessagesLst);
            resource = textViewResourceId;
            inflater = LayoutInflater.from(appContext);
            context = appContext;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout msgsRow;

            // A new row is inflated on every call instead of reusing convertView, so the image
            // background set for a read item never carries over to another row.
            msgsRow = (LinearLayout) inflater.inflate(resource, null);

            MessagesRow msgsItem = (MessagesRow) getItem(position);
            ImageView imgMsg = (ImageView) msgsRow.findViewById(R.id.img_msgs);
            TextView tvTo = (TextView) msgsRow.findViewById(R.id.tv_FromId);
            TextView tvBody = (TextView) msgsRow.findViewById(R.id.tv_Body);
            TextView tvDate = (TextView) msgsRow.findViewById(R.id.tv_MsgDate);
            TextView tvMsgs = (TextView) msgsRow.findViewById(R.id.tv_Msgs);

            String strDate = msgsItem.getDate();
            String strTime = "";
            // Splitting on spaces or hyphens turns a date built as in onCreate into five tokens,
            // and tokens 3 and 4 are the time and AM/PM; for example, a value ending in "09:15 PM"
            // shows 09:15 PM. Any other token count leaves the time empty.
            String[] strcDate = strDate.split("[ -]");
            if (strcDate != null && strcDate.length == 5) {
                strTime = strcDate[3] + " " + strcDate[4];
            }

            tvTo.setText(msgsItem.getBody());
            tvDate.setText(strTime);
            tvBody.setText(msgsItem.getSubject());

            /*Unread messages show the indicator; read ones hide it and change imageview background*/
            if(m_NotfSharedPreferences.getBoolean(msgsItem.getSubject(),true)){
            	tvMsgs.setVisibility(View.VISIBLE);
            }
            else{
            	tvMsgs.setVisibility(View.GONE);
            	imgMsg.setBackgroundResource(R.drawable.m6);
            }

            return msgsRow;

        }
    }

}
