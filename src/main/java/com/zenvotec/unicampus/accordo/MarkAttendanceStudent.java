/*
 * Records a student's attendance for an online class and then opens that class. onCreate reads
 * event and class details from the launching Intent and at once sends a
 * MarkOnlineClassPresentByStudent request with case "53" through AsyncTaskManager. When the
 * response text contains "success", joinClass decodes the class link and loads it in a
 * JavaScript-enabled WebView. Other non-empty responses produce no visible result.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class MarkAttendanceStudent extends Activity implements ITaskCompleteListener {

    AsyncTaskManager mAsyncTaskManager = null;
    KYCTask m_task;
    AlertClass m_alert;
    AppSettings m_appSettings;
    /**
     * Filled from Intent extras. classLink comes from "urlLink", and the others come from extras
     * of the same name. A missing extra leaves the field null.
     */
    String classLink, subject, teacher, timings, getEventStartTime, getEventEndTime, getEventStartDate, eventID;
    WebView webView;
    JSONObject jsonObject;
    private ProgressDialog progress;
    Button btn_MarkAttendance;
    TextView tv_subject, tv_techer, tv_timings, tv_date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mark_attendance_student);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        m_appSettings = new AppSettings(this);
        m_alert = new AlertClass(this);
        classLink = getIntent().getStringExtra("urlLink");
        subject = getIntent().getStringExtra("subject");
        teacher = getIntent().getStringExtra("teacher");
        timings = getIntent().getStringExtra("timings");

        getEventStartTime = getIntent().getStringExtra("getEventStartTime");
        getEventEndTime = getIntent().getStringExtra("getEventEndTime");
        getEventStartDate = getIntent().getStringExtra("getEventStartDate");
        eventID = getIntent().getStringExtra("eventID");

        // The request goes out as soon as the screen is created, with no user action.
        MarkOnlineClassPresentByStudent();
    }


    private void MarkOnlineClassPresentByStudent() {
        HashMap<String, String> reqparams = new HashMap<String, String>();
        reqparams.put("partnerId", m_appSettings.getAppSetting("PartnerID"));
        reqparams.put("eventID", eventID);
        // The student is identified by the USERNAME setting, not by a separate user id.
        reqparams.put("userID", m_appSettings.getAppSetting("USERNAME"));
        reqparams.put("eventDate", getEventStartDate);
        reqparams.put("eventStartTime", getEventStartTime);
        reqparams.put("eventEndTime", getEventEndTime);
        reqparams.put("academicyearid", m_appSettings.getAppSetting("AcademicYearID"));
        String strURL = m_appSettings.getAppSetting("SettingURL") + "MarkOnlineClassPresentByStudent/?";
        // Sent as the map's toString form, for example {eventID=5, partnerId=3, ...}, in HashMap
        // iteration order.
        String m_strRequest = reqparams.toString();
        String strCase = "53";
        String params[] = {strCase, strURL, m_strRequest};
        setupTask(params);
    }

    public Object onRetainNonConfigurationInstance() {
        return (mAsyncTaskManager.retainTask());
    }

    public void setupTask(String params[]) {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(), params);
        mAsyncTaskManager.setupTask(m_task);
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> base) {
        if (base.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            try {
                String strResponseContents = base.get().toString();
                strResponseContents = m_appSettings.convertStandardJSONString(strResponseContents);
                if (strResponseContents.equalsIgnoreCase(null) || strResponseContents.equalsIgnoreCase("")) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else {
                    // The test is a substring match, so any response containing "success" anywhere
                    // opens the class.
                    if (strResponseContents.contains("success")) {
                        joinClass();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void joinClass() {
        // loadUrl starts loading asynchronously, so this dialog is dismissed straight after the
        // call rather than when the page finishes.
        final ProgressDialog progressDialog = new ProgressDialog(MarkAttendanceStudent.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("File downloading ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // classLink is expected in URL-encoded form, and decoding turns "%3A%2F%2F" back into
        // "://". URI.create throws on a malformed result. Because joinClass runs inside
        // onTaskComplete's try block, that exception is only printed.
        String url = URLDecoder.decode(classLink);
        URI myuri = URI.create(url);

        Log.d("classLink", "Link:-" +url+ "myuri" +myuri);

        webView = (WebView) findViewById(R.id.webView_Join);
        // JavaScript, DOM storage and database storage are enabled so that a web-app style class
        // page can run inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.loadUrl(""+myuri);

        progressDialog.dismiss();
    }
}
