/*
 * Runs one web-service request off the main thread and passes the raw string response to a
 * ResponseListner, optionally behind a modal progress dialog. The listener is either the context
 * itself or one given explicitly. Call showProgress before execute if a dialog is wanted, and pass
 * the request target as the first execute argument. For case 111 the task also rewrites a location
 * list kept in shared preferences and clears TrackingService.isCalling before notifying the
 * listener.
 */
package com.zenvotec.transport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zenvotec.unicampus.shared.KYCWSClient;

import org.json.JSONException;

public class TransportTask extends AsyncTask<String, Object, String> {

    String strkeyValuePairs,LocationId;
    int ncase;
    boolean isShowprogress = false;
    /**
     * Static, so each construction replaces the context that every instance uses, including the
     * one onPostExecute reads preferences from.
     */
    static Context ctx;
    MyProgressDialog mProgressDialog;
    ResponseListner responseListener;

    public TransportTask(Context ctx, int ncase, String strkeyValuePairs) {
        this.ctx = ctx;
        this.ncase = ncase;
        this.strkeyValuePairs = strkeyValuePairs;
        // The context must be an Activity that implements ResponseListner, or this cast throws
        // ClassCastException inside the constructor.
        this.responseListener = (ResponseListner) (Activity) ctx;
    }

    public TransportTask(Context ctx, int ncase, String strkeyValuePairs, ResponseListner responseListner) {
        this.ctx = ctx;
        this.ncase = ncase;
        this.strkeyValuePairs = strkeyValuePairs;
        this.responseListener = responseListner;
    }
    /**
     * LocationId is read only by the case-111 branch of onPostExecute.
     */
    public TransportTask(Context ctx, int ncase, String strkeyValuePairs, ResponseListner responseListner,String LocationId) {
        this.ctx = ctx;
        this.ncase = ncase;
        this.strkeyValuePairs = strkeyValuePairs;
        this.responseListener = responseListner;
        this.LocationId = LocationId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created even when it stays hidden, so onPostExecute can call isShowing
        // without a null check; showProgress only takes effect if it is called before execute.
        mProgressDialog = new MyProgressDialog(ctx);
        if (isShowprogress) {
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String strResponse = new KYCWSClient("").GetResponse1(params[0], strkeyValuePairs);
        return strResponse;
    }

    @Override
    protected void onPostExecute(String strResult) {
        super.onPostExecute(strResult);
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        try {
            if(ncase==111) {
                SharedPreferences pref = ctx.getSharedPreferences("locatons", Context.MODE_PRIVATE);
                String Ids = pref.getString("locations", "");

                // Mark the sent location entry as processed
                if (Ids.contains(Checking_locationId(LocationId))) {

                    // String.replace swaps every occurrence, e.g. LocationId "17" turns
                    // "LocationId":"17" into "LocationId":"-1" throughout the stored string.
                    String REPLACE = Ids.replace(Checking_locationId(LocationId), Checking_locationId("-1"));
                    SharedPreferences.Editor editor1 = pref.edit();
                    editor1.putString("locations", REPLACE);
                    editor1.commit();

                }
                TrackingService.isCalling=false;

            }

            // This runs for every case code, but is skipped if any step above throws, because both
            // catch blocks only print the trace.
            responseListener.onTaskComplete(strResult, ncase);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    public void showProgress(boolean isShow) {
        isShowprogress = isShow;
    }

    /**
     * Builds the exact quoted key/value fragment that is searched for, so a stored entry matches
     * only with this spelling and quoting.
     */
    private String Checking_locationId(String LocationId){

        return "\"LocationId\":\"" + LocationId +"\"";
    }


}
