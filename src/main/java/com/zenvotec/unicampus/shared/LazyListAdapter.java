/*
 * Shows one image per URL in data. Each row holds an image view and a progress bar, and
 * ListImageLoader.DisplayImage receives both.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvotec.unicampus.accordo.R;

public class LazyListAdapter extends BaseAdapter {
	 
    private Activity activity;
    private String[] data;
    /**
     * Static, so all instances share one inflater, which is replaced by each new adapter.
     */
    private static LayoutInflater inflater=null;
    public ListImageLoader imageLoader; 
	 
	public LazyListAdapter(Activity a, String[] d) {
	        activity = a;
	        data=d;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader=new ListImageLoader(activity.getApplicationContext());
	}
	
	public int getCount() {
        // The row count is the URL array's length; getItem and getItemId return the position
        // itself.
        return data.length;
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        final ImageView image;
        ProgressBar progress;
        if(convertView==null)
            vi = inflater.inflate(R.layout.popup_item, null);
        
       
        image=(ImageView)vi.findViewById(R.id.imageView1);
        // Each bind hides the image first, so a reused row starts hidden before the loader is
        // handed the view and the progress bar.
        image.setVisibility(View.GONE);
        progress = (ProgressBar)vi.findViewById(R.id.progressBar1);
        
        imageLoader.DisplayImage(data[position], image, progress);       
        return vi;
    }
}
