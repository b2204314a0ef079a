/*
 * Drives one online fee payment from order setup to a result screen. onCreate reads the amount,
 * fine and fee-head data from the launching intent and at once posts a pending payment record. The
 * reply (task case 5) fills the merchant, order and checksum fields that Paytm_integration later
 * reads when the pay button is tapped. Each gateway outcome is flattened to JSON and posted by
 * SaveGatewayResponseDetailsPaytm (case 6). That reply is shown in a modal dialog whose OK button
 * ends the activity with result code 10.
 */
package com.zenvotec.unicampus.accordo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.shared.AlertClass;
import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.AsyncTaskManager;
import com.zenvotec.unicampus.shared.AuditLog;
import com.zenvotec.unicampus.shared.ITaskCompleteListener;
import com.zenvotec.unicampus.shared.KYCTask;
import com.zenvotec.unicampus.shared.TaskBase;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the task listener, so both server requests report back through
 * onTaskComplete and branch on the case number each one was sent with.
 */
public class PaymentOptions extends Activity implements ITaskCompleteListener {
    Button payMerchantDC;
    TextView et_payable_amt,tv_feeheader;
    Typeface m_TypeFace;
    /**
     * Intent values shown on screen and posted to the server. ntotalAmount keeps the text as
     * passed, for example "1500.00". m_total_fineamount is sent only with the response record.
     */
    String ntotalAmount="",m_total_fineamount="0.0",strfeeHeader="",Feeheadidueidpayingamount="",strPayment="";
    Spinner cardType,PaymentOption;
    /**
     * Set true only when option 3 or 4 is picked in the payment option spinner; every selection
     * resets it to false first.
     */
    boolean is_cardtype=false;
    AppSettings m_appSettings;
    AlertClass m_alert;
    AsyncTaskManager mAsyncTaskManager = null;
    KYCTask m_task;
    /**
     * Merchant and order parameters, all empty until a case 5 reply with a Table or Table1 array
     * arrives. Paytm_integration reads channelId, website, industryTypeId, mercunqref, callbackurl
     * and paytmChecksum from here.
     */
    String m_strURL,PartnerMerchantID = "",MerchantID ="",LoginID ="",Password ="",PaymentGatewayType ="",PRODID ="",CLIENTCODE ="",CUSTACC = "",BankID ="",BankDetails ="",Acc_Number = "",CreatedBy = "",
    paytmChecksum = "",channelId = "",website = "",industryTypeId = "",mercunqref ="",callbackurl ="" ;
    /**
     * Integer amount from the reply's txnAmount. Paytm_integration sends it, and the case 6 result
     * text shows it; both see 0 if no reply has set it.
     */
    int TXN_AMOUNT =0;
    /**
     * PaymentId, generatedReceiptNo, pgTransactionID and pgrequestid come from the case 5 reply
     * and go back with the response record. TXN_STATUS and RESPMSG come from the gateway callback
     * and decide the message in the case 6 dialog.
     */
    String  reqHashKey ="", respHashKey ="", PaymentId = "",generatedReceiptNo = "",pgTransactionID = "",pgrequestid ="",PaymentTransactionID ="",TXN_STATUS ="",RESPMSG ="";
    /**
     * Order matters here: the views are filled from the intent extras before
     * SaveGatewayFeePaymentDetailsByPG runs, because that request posts ntotalAmount and
     * Feeheadidueidpayingamount as read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paymentoptions);
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Passes whatever was retained across a configuration change to the task manager before
        // any new request is started.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

        m_alert = new AlertClass(this);
        m_appSettings = new AppSettings(this);
        m_TypeFace = Typeface.createFromAsset(getAssets(), "fonts/" + "Roboto-Light_1.ttf");

        // All four values come straight from the extras, with no default. strfeeHeader is
        // dereferenced a few lines below, so the caller has to supply fee_header.
        ntotalAmount=(getIntent().getStringExtra("amount"));
        m_total_fineamount=(getIntent().getStringExtra("Fine_amount"));
        strfeeHeader=getIntent().getStringExtra("fee_header");
        Feeheadidueidpayingamount=getIntent().getStringExtra("Feeheadidueidpayingamount");

        et_payable_amt  = (TextView)findViewById(R.id.et_nb_amt);
        et_payable_amt.setText(ntotalAmount);
        tv_feeheader=(TextView)findViewById(R.id.tv_feeheader);
        // Hyphen-joined fee heads become a readable list: "Tuition-Transport" is shown as
        // "Tuition, Transport".
        strfeeHeader=strfeeHeader.replace("-",", ");
        tv_feeheader.setText(strfeeHeader);
        // A marquee only scrolls on a single-line TextView that is selected, which is why all
        // three calls are made.
        tv_feeheader.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_feeheader.setSelected(true);
        tv_feeheader.setSingleLine(true);

        cardType = (Spinner)findViewById(R.id.sp_cardType);

        cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        PaymentOption = (Spinner)findViewById(R.id.sp_payment_option);
        // The option spinner starts hidden. Its listener still runs whenever its selection
        // changes.
        PaymentOption.setVisibility(View.GONE);
        PaymentOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

                // Each selection first hides and resets the card type spinner. Only positions 3
                // and 4 show it again, so moving away from a card option clears the card choice.
                cardType.setVisibility(View.GONE);
                cardType.setSelection(0);
                is_cardtype=false;
                switch (position)
                {
                    case 0:

                        break;

                    case 1:

                        break;

                    case 2:
                        //imps
                        Toast.makeText(PaymentOptions.this, "IMPS payment under processing...", Toast.LENGTH_SHORT).show();
                        // Jumps back to position 0, so the IMPS option can never stay selected.
                        PaymentOption.setSelection(0);
                        break;

                    case 3:
                    case 4:
                        cardType.setVisibility(View.VISIBLE);
                        is_cardtype=true;
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        payMerchantDC = (Button)findViewById(R.id.btn_payMerchantDC);
        payMerchantDC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uses whatever merchant and order fields the case 5 reply has set by now. A tap
                // before that reply arrives builds the order from the empty initial values and an
                // amount of 0.
                Paytm_integration();
            }
        });

        ImageView imagemenu = (ImageView) findViewById(R.id.tabBar).findViewById(R.id.menu);
        imagemenu.setVisibility(View.GONE);

        // Runs on every onCreate, so a fresh activity instance posts a new pending record.
        SaveGatewayFeePaymentDetailsByPG();
    }

    /**
     * Builds the pending payment record, signs it and sends it as task case 5. The reply gives the
     * order identifiers and the checksum that the payment step needs.
     */
    public void SaveGatewayFeePaymentDetailsByPG(){

        // Formats today's date as a two-digit day, an abbreviated month in the default locale and
        // a four-digit year.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String strdate = dateFormat.format(new Date());
        System.out.println("devlog  :"+strdate);


        Map<String, String> postData = new HashMap<String, String>();
        postData.put("admissionno",   m_appSettings.getAppSetting("AdmissionNo"));
        postData.put("DateOfPayment",strdate);
        postData.put("Amount",ntotalAmount);
        postData.put("Feeheadidueidpayingamount",Feeheadidueidpayingamount);

        postData.put("PaidBy","Parent");
        postData.put("ModeOfPayment","Online Payment");
        postData.put("Remarks","Payment");
        postData.put("Status","pending");

        postData.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
        postData.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
        postData.put("AccNo", "");
        postData.put("AdminUserId",   m_appSettings.getAppSetting("USERNAME"));
        postData.put("bankcharges", "");
        postData.put("Acpostingflag","True");
        postData.put("Haespostingflag","True");
        postData.put("Studentid",  m_appSettings.getAppSetting("USERNAME"));

        postData.put("pgtype", "Paytm");
        postData.put("mobile",  m_appSettings.getAppSetting("MobileNo"));
        postData.put("email",   m_appSettings.getAppSetting("EmailId"));
        // The EmailId value is put first and then replaced by a fixed address when empty. The
        // gateway order in Paytm_integration uses the same fallback.
        if(m_appSettings.getAppSetting("EmailId").isEmpty())
        {
            postData.put("email","payer@mail.example");
        }

        // signature is computed over all values joined with '|'
        String text = "";
        // Values are joined in HashMap iteration order, not in the order of the put calls, and
        // each value is followed by a pipe. Values "a" and "b" give "a|b|". The signature key is
        // added only after this loop, so it never signs itself.
        for (String key : postData.keySet()) {
            text += postData.get(key) + "|";
        }

        String hash = null;
        try {
            // The Base64 output ends in a line break, which trim removes before URL encoding. If
            // either exception is thrown, the message is sent without a signature entry.
            hash = URLEncoder.encode(SHA256(text).trim(), "UTF-8");
            postData.put("signature",hash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String m_strURL = "https://payservice.example/CloudPGPayService.svc/SaveGatewayFeePaymentDetailsByPG/?";
        // The first element, 5, is the value onTaskComplete tests in m_nCase to read the reply as
        // order setup. The third is the map's toString form, "{key=value, ...}".
        String params[] = {"5", m_strURL, postData.toString()};
        System.out.println("devlog  :"+ params[2]);
        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), "", "Payment options", params.toString());
        setupTask(params);
    }

    // Base64 of the SHA-256 digest
    public static String SHA256 (String text) throws NoSuchAlgorithmException {

        // Hashes the bytes of text in the platform default charset and returns the 32-byte digest
        // as Base64 text with a trailing line break.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(text.getBytes());
        return Base64.encodeToString(md.digest(), Base64.DEFAULT);
    }



    /**
     * Every request goes through here. The manager is reset before it receives a new KYCTask built
     * from resources and the three params; the reply arrives in onTaskComplete.
     */
    public void setupTask(String[] strparam)
    {
        mAsyncTaskManager.resetTask();
        m_task = new KYCTask(getResources(),strparam);
        mAsyncTaskManager.setupTask(m_task);
    }

    /**
     * Only request code 1 is handled. Its extras are logged, any paired key and value arrays are
     * written to the audit log, and the status extra is toasted.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent bundle)
    {
        super.onActivityResult(requestCode, resultCode, bundle);
        {
            System.out.println("RESULTCODE--->"+resultCode);
            System.out.println("REQUESTCODE--->"+requestCode);
            System.out.println("RESULT_OK--->"+Activity.RESULT_OK);
            String result =null;
            if (requestCode == 1)
            {
                System.out.println("---------INSIDE-------");
                if (bundle != null){
                    // Get the Intent's extras
                    Bundle extras = bundle.getExtras();
                    // Log the keys and values of each Extra for debugging
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            System.out.println("Key and values  :"+key + " ---  " + value.toString() + " ---  " + value.getClass().getName());

                        }
                    }

                     result = bundle.getStringExtra("status");
                    String[] responseKeyArray = bundle.getStringArrayExtra("responseKeyArray");
                    System.out.println("Key and values  :"+ bundle.getExtras().toString());
                    String[] responseValueArray = bundle.getStringArrayExtra("responseValueArray");
                    // The key and value arrays are zipped into one JSON object only when both
                    // exist and are the same length. Otherwise nothing is written to the audit
                    // log, but the status toast still appears.
                    if(responseKeyArray != null && responseValueArray != null && responseKeyArray.length == responseValueArray.length) {

                        JSONObject postData = new JSONObject();
                        for (int i = 0; i < responseValueArray.length; i++) {
                            try {
                                postData.put(responseKeyArray[i],responseValueArray[i]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        System.out.println("Key and values  :"+ postData);
                        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), "PAYMENT GATE WAY RESPONSE", "Payment options", postData.toString());
                    }

                    Map<String, String> map = (Map<String, String>) bundle.getSerializableExtra("Data");

                    // result stays null when the intent has no status extra.
                    Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                    System.out.println("RECEIVED BACK--->"+result);
                }
            }
        }
    }

    /**
     * Sends the order to the gateway SDK and relays every outcome. Success, failure and cancel
     * with a response bundle are posted to the server, while UI, network, authentication,
     * page-load and back-press errors only show a toast.
     */
    private void Paytm_integration()
    {
        try {
            // requestPermissions returns at once, so the payment starts whether or not the SMS
            // permissions are granted.
            if (ContextCompat.checkSelfPermission(PaymentOptions.this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PaymentOptions.this,
                        new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                        101);
            }
            // Uses the production service, so every order built here goes to the live gateway.
            PaytmPGService Service = PaytmPGService.getProductionService(); // for production
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("MID", MerchantID);
            paramMap.put("ORDER_ID", PaymentTransactionID);
            paramMap.put("CUST_ID", m_appSettings.getAppSetting("USERNAME"));
            paramMap.put("MOBILE_NO", m_appSettings.getAppSetting("MobileNo"));
            paramMap.put("EMAIL", m_appSettings.getAppSetting("EmailId"));
            if(m_appSettings.getAppSetting("EmailId").isEmpty())
            {
                 paramMap.put("EMAIL", "payer@mail.example");
            }
            paramMap.put("CHANNEL_ID", channelId);
            paramMap.put("TXN_AMOUNT", ntotalAmount);
            // This second put replaces the first, so the amount sent is the integer from the case
            // 5 reply, for example "1500" rather than the intent's "1500.00".
            paramMap.put("TXN_AMOUNT", ""+TXN_AMOUNT);
            paramMap.put("WEBSITE", website);
            paramMap.put("INDUSTRY_TYPE_ID", industryTypeId);
            paramMap.put("MERC_UNQ_REF", mercunqref);
            paramMap.put("CALLBACK_URL",callbackurl);
            paramMap.put("CHECKSUMHASH", paytmChecksum);

            PaytmOrder Order = new PaytmOrder(paramMap);

            // The order has to be initialised before startPaymentTransaction is called. The second
            // argument is null.
            Service.initialize(Order, null);

            System.out.append("Checksum Matched");
            // start payment service call here
            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback()
            {
                // Errors raised inside the payment screen only show a toast; nothing is posted to
                // the server.
                @Override
                public void someUIErrorOccurred(String inErrorMessage)
                {
                    Toast.makeText(getApplicationContext(), "UI Error " + inErrorMessage , Toast.LENGTH_LONG).show();
                }

                // Only a bundle that has STATUS is handled. TXN_STATUS is updated only when
                // RESPMSG is also present, and RESPMSG is read either way.
                @Override
                public void onTransactionResponse(Bundle inResponse)
                {
                    if (inResponse!=null && inResponse.containsKey("STATUS"))
                    {
                        if(inResponse.containsKey("RESPMSG")){
                            TXN_STATUS = inResponse.getString("STATUS");
                        }
                        RESPMSG = inResponse.getString("RESPMSG");

                        // Only TXN_SUCCESS and TXN_FAILURE, compared without regard to case, lead
                        // to a response post. Any other status ends here with nothing sent.
                        if(inResponse.getString("STATUS").equalsIgnoreCase("TXN_SUCCESS")) {

                            Toast.makeText(getApplicationContext(), "transaction Succuss", Toast.LENGTH_LONG).show();
                            if(inResponse != null){

                                // Copies every bundle entry into a JSON object by its string
                                // value. Both the success and failure paths post this same shape
                                // through SaveGatewayResponseDetailsPaytm.
                                Iterator<String> iterator = inResponse.keySet().iterator();
                                try {
                                    JSONObject postData1 = new JSONObject();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        postData1.put(key,inResponse.getString(key));
                                    }
                                    SaveGatewayResponseDetailsPaytm(postData1.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if(inResponse.getString("STATUS").equalsIgnoreCase("TXN_FAILURE"))
                        {
                            Toast.makeText(getApplicationContext(), "transaction failure", Toast.LENGTH_LONG).show();

                            if(inResponse != null){

                                Iterator<String> iterator = inResponse.keySet().iterator();
                                try {
                                    JSONObject postData1 = new JSONObject();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        postData1.put(key,inResponse.getString(key));
                                    }
                                    SaveGatewayResponseDetailsPaytm(postData1.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void networkNotAvailable()
                {
                    Toast.makeText(getApplicationContext(), "Network connection error: Check your internet connectivity", Toast.LENGTH_LONG).show();
                }

                @Override
                public void clientAuthenticationFailed(String inErrorMessage)
                {
                    Toast.makeText(getApplicationContext(), "Authentication failed: Server error" + inErrorMessage.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl)
                {
                    Toast.makeText(getApplicationContext(), "Unable to load webpage " + inErrorMessage.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onBackPressedCancelTransaction()
                {
                    Toast.makeText(getApplicationContext(), "Transaction cancelled" , Toast.LENGTH_LONG).show();
                }

                // Cancellation counts as a failure for the result dialog. The message then shows
                // RESPMSG, or "Transaction failure" when RESPMSG is empty.
                @Override
                public void onTransactionCancel(String inErrorMessage, Bundle inResponse)
                {
                    TXN_STATUS = "TXN_FAILURE";
                    Toast.makeText(getApplicationContext(), "Transaction Cancelled " + inErrorMessage, Toast.LENGTH_LONG).show();
                    // A cancel without a bundle is only toasted. No response record is posted, so
                    // no case 6 dialog follows.
                    if(inResponse != null){
                        Iterator<String> iterator = inResponse.keySet().iterator();
                        try {
                            JSONObject postData2 = new JSONObject();
                            while (iterator.hasNext()) {
                                String key = iterator.next();

                                postData2.put(key, inResponse.getString(key));
                            }
                            SaveGatewayResponseDetailsPaytm(postData2.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the gateway response as task case 6 with the identifiers stored from the case 5 reply
     * and the fine amount from the intent. Its reply leads to the closing dialog.
     */
    private void SaveGatewayResponseDetailsPaytm(String response){
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            // The JSON is URL-encoded before it goes into the map. If encoding fails, the raw JSON
            // is sent.
            response = URLEncoder.encode(response, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String strdate = dateFormat.format(new Date());
        System.out.println("devlog  :" + strdate);
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("Response", response);
        postData.put("Pgrequestid", pgrequestid);
        postData.put("Pgtransactionid", pgTransactionID);
        postData.put("Paymentid", PaymentId);

        postData.put("AcademicYearID", m_appSettings.getAppSetting("AcademicYearID"));
        postData.put("PartnerID", m_appSettings.getAppSetting("PartnerID"));
        postData.put("AdminUserID", m_appSettings.getAppSetting("USERNAME"));
        postData.put("admissionno", m_appSettings.getAppSetting("AdmissionNo"));
        postData.put("DateOfPayment", strdate);
        postData.put("generatedReceiptNo", generatedReceiptNo);
        postData.put("Remarks", "Payment");
        postData.put("fineamount", m_total_fineamount);
        String m_strURL = "https://payservice.example/CloudPGPayService.svc/SaveGatewayResponseDetailsPaytm/?";
        // Case 6 tells onTaskComplete to build the result dialog instead of reading order data.
        String params[] = {"6", m_strURL, postData.toString()};
        System.out.println("devlog  :" + params[2]);
        AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), "", "Payment options", params.toString());
        setupTask(params);
    }
    /**
     * Returns result code 10 with an empty intent. The slide animation is set after finish so that
     * it applies to leaving this screen.
     */
    private void CallingIntent()   {
        Intent data = new Intent();
        setResult(10, data);
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    /**
     * Dispatches server replies by task case: 5 fills the order fields, and 6 shows the outcome
     * and then ends the activity. Any exception here is caught and printed, leaving the screen as
     * it was.
     */
    @Override
    public void onTaskComplete(TaskBase<?, ?> _task) {
        if (_task.isCancelled()) {
            m_alert.ShowToast(getString(R.string.task_cancelled));
        } else {
            String responseText = "";
            try {
                int nType = ((KYCTask) _task).m_nCase;
                responseText = _task.get().toString();
                // The reply is normalised before it is logged and checked. An empty result shows
                // "Server Problem" for either case.
                responseText=m_appSettings.convertStandardJSONString(responseText);
                AuditLog.AuditLogWriter(m_appSettings.getAppSetting("USERNAME"), "", "Payment options", responseText);
                if (responseText == null || responseText.isEmpty()) {
                    m_alert.showAlert("Alert", "Server Problem");
                } else {
                    if (m_appSettings.isJSONValid(responseText)) {
                        JSONObject jObject = new JSONObject(responseText);
                        String value="";

                        // Table rows are read in order, so the last row wins for any repeated key.
                        // Table is read before Table1, so a MerchantID in Table1 replaces one from
                        // Table.
                        if(nType == 5){
                            if (jObject.has("Table")) {

                                JSONArray getArray = jObject.getJSONArray("Table");
                                for (int nCount = 0; nCount < getArray.length(); ++nCount) {
                                    JSONObject c = getArray.getJSONObject(nCount);

                                    if (c.has("PartnerMerchantID")) {
                                        PartnerMerchantID = c.getString("PartnerMerchantID");
                                    }
                                    if (c.has("MerchantID")) {
                                        MerchantID = c.getString("MerchantID");
                                    }

                                    if (c.has("LoginID")) {
                                        LoginID = c.getString("LoginID");
                                    }
                                    if (c.has("Password")) {
                                        Password = c.getString("Password");
                                    }

                                    if (c.has("PaymentGatewayType")) {
                                        PaymentGatewayType = c.getString("PaymentGatewayType");
                                    }

                                    if (c.has("PRODID")) {
                                        PRODID = c.getString("PRODID");
                                    }

                                    if (c.has("CLIENTCODE")) {
                                        CLIENTCODE = c.getString("CLIENTCODE");
                                    }
                                    if (c.has("CUSTACC")) {
                                        CUSTACC = c.getString("CUSTACC");
                                    }

                                    if (c.has("BankID")) {
                                        BankID = c.getString("BankID");
                                    }

                                    if (c.has("BankDetails")) {
                                        BankDetails = c.getString("BankDetails");
                                    }
                                    if (c.has("Acc_Number")) {
                                        Acc_Number = c.getString("Acc_Number");
                                    }
                                    if (c.has("CreatedBy")) {
                                        CreatedBy = c.getString("CreatedBy");
                                    }

                                }

                            }
                            if (jObject.has("Table1")) {

                                JSONArray getArray = jObject.getJSONArray("Table1");
                                for (int nCount1 = 0; nCount1 < getArray.length(); ++nCount1 ) {
                                    JSONObject d = getArray.getJSONObject(nCount1);


                                    if (d.has("PaymentId")) {
                                        PaymentId = d.getString("PaymentId");
                                    }
                                    if (d.has("generatedReceiptNo")) {

                                        generatedReceiptNo = d.getString("generatedReceiptNo");
                                    }
                                    if (d.has("pgTransactionID")) {
                                        pgTransactionID = d.getString("pgTransactionID");
                                    }
                                    if (d.has("pgrequestid")) {
                                        pgrequestid = d.getString("pgrequestid");
                                    }
                                    if (d.has("PaymentTransactionID")) {
                                        PaymentTransactionID = d.getString("PaymentTransactionID");
                                    }

                                    if (d.has("MerchantID")) {
                                        MerchantID = d.getString("MerchantID");
                                    }
                                    if (d.has("paytmChecksum")) {
                                        paytmChecksum = d.getString("paytmChecksum");
                                    }

                                    if (d.has("channelId")) {
                                        channelId = d.getString("channelId");
                                    }
                                    if (d.has("website")) {
                                        website = d.getString("website");
                                    }
                                    if (d.has("industryTypeId")) {
                                        industryTypeId = d.getString("industryTypeId");
                                    }
                                    if (d.has("mercunqref")) {
                                        mercunqref = d.getString("mercunqref");
                                    }
                                    if (d.has("txnAmount")) {
                                        TXN_AMOUNT = d.getInt("txnAmount");
                                    }
                                    if (d.has("callbackurl")) {
                                        callbackurl = d.getString("callbackurl");
                                    }

                                }

                                // PaymentTransactionID is checked as an integer: "42" passes
                                // silently, "0" or "-1" opens the error dialog, whose OK ends the
                                // activity, and "abc" only prints a stack trace.
                                if(!PaymentTransactionID.isEmpty()) {
                                    try {
                                        int sam = Integer.parseInt(PaymentTransactionID);
                                        if(sam > 0){

                                        }else{
                                            show_success_dialog("Internal Error Please try after some time");
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            // Only the first element of the req array is read, and only when the
                            // array is not empty.
                            if (jObject.has("req")) {

                                JSONArray getArray = jObject.getJSONArray("req");
                                if(getArray.length() > 0) {
                                    JSONObject e = getArray.getJSONObject(0);
                                    if (e.has("reqHashKey")) {
                                        reqHashKey = e.getString("reqHashKey");
                                    }
                                    if (e.has("respHashKey")) {
                                        respHashKey = e.getString("respHashKey");
                                    }
                                }
                            }
                        }else  if(nType == 6){
                            // optString gives an empty string for any missing key, so the message
                            // can always be built.
                            String ErrorCode = jObject.optString("ErrorCode");
                            String ErrorDescription = jObject.optString("ErrorDescription");
                            String Referencenumber = jObject.optString("Referencenumber");

                            // For a failed or cancelled payment, the server's ErrorDescription is
                            // replaced by the gateway's RESPMSG, or by "Transaction failure" if
                            // RESPMSG is empty.
                            if(TXN_STATUS.equalsIgnoreCase("TXN_FAILURE")){
                                if(RESPMSG.isEmpty())
                                {
                                    ErrorDescription = "Transaction failure";
                                }else{
                                    ErrorDescription = RESPMSG;
                                }
                            }

                            // With Referencenumber R1, TXN_AMOUNT 1500 and ErrorDescription
                            // Success, the dialog shows "Referencenumber :R1", "Amount :1500", a
                            // blank line, then "Success".
                            value="Referencenumber :"+Referencenumber+"\nAmount :"+TXN_AMOUNT+"\n\n"+ErrorDescription;
                            show_success_dialog(value);
                        }
                    }else{


                        // A non-JSON reply for case 6 is still shown in the closing dialog, so OK
                        // ends the activity. For other cases the text is shown in a plain alert.
                        if(nType == 6){
                            show_success_dialog(responseText);
                        }else {

                            m_alert.showAlert("Alert", responseText);
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows msg in a modal dialog that cannot be dismissed by back or by an outside touch. Its OK
     * button is the only way out, and it always ends the activity.
     */
    private void show_success_dialog(String amount) {
        final Dialog dialog = new Dialog(PaymentOptions.this, R.style.LightThemeSelector);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes every double quote, so a reply that arrived as a quoted JSON string displays as
        // plain text.
        amount = amount.replace("\"",""); // remove double quotes from the response
        String msg = amount;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_alert, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(R.color.transparent));

        TextView text_title = (TextView) dialog.findViewById(R.id.textView3);
        text_title.setText("Alert");

        // The title text is set but then hidden, so only the message and OK are visible.
        text_title.setVisibility(View.GONE);
        text_title.setTypeface(m_TypeFace);

        TextView text_msg = (TextView) dialog.findViewById(R.id.textView1);
        text_msg.setText(msg);
        text_msg.setTypeface(m_TypeFace);

        TextView text_ok = (TextView) dialog.findViewById(R.id.textView2);
        text_ok.setText(this.getResources().getString(R.string.common_ok).toUpperCase());
        text_ok.setTypeface(m_TypeFace);
        // Dismisses before CallingIntent finishes the activity, so the dialog does not outlive its
        // window.
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CallingIntent();

            }

        });
        dialog.show();
    }

}
