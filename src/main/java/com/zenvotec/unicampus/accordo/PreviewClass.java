/*
 * Shows the address from the "URL" extra in a full-screen WebView with JavaScript enabled. PDF and
 * DOCX links are sent through the Google Docs viewer, and followed links stay inside the same
 * view.
 */
package com.zenvotec.unicampus.accordo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreviewClass extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.setWebViewClient(new MyBrowser());
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setJavaScriptEnabled(true);


        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The extra must be present; a missing value makes the calls below throw.
        final String file2 = getIntent().getStringExtra("URL");
        Log.d("file2",file2);
        // Documents are shown through the Google Docs viewer
        if (file2.toLowerCase().contains(".pdf") || file2.toLowerCase().contains(".docx"))
        {
            // Uri.encode keeps the document address's own ? and & characters inside the url
            // parameter.
            web.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(file2));
        }
        else
        {
            web.loadUrl(file2);
        }
        setContentView(web);

    }

    private class MyBrowser extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the link here and returning true keeps navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
