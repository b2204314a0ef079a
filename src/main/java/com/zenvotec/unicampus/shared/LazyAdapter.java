/*
 * Binds each position to a row showing an image for data[position] and a shortened text from
 * desc[position]. getView inflates or reuses a row, sets the text and typeface, passes the URL,
 * image view and a fallback drawable to ImageLoader, and installs click listeners. Those listeners
 * set the bImage and bText flags, which can be read through isbImage and isbText.
 */
package com.zenvotec.unicampus.shared;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.unicampus.accordo.R;

public class LazyAdapter extends BaseAdapter {
	 
    private Activity activity;
    private String[] data;
    private String[] desc;
    /**
     * Static, so every instance shares one inflater, which is replaced each time an adapter is
     * constructed.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    boolean bImage=false;
    boolean bText=false;
    Typeface typeFace;
     
    public LazyAdapter(Activity a, String[] d, String[] desc, Typeface tf) {
        activity = a;
        data=d;
        this.desc = desc;
        typeFace = tf;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
    public int getCount() {
        // The count comes from data alone, so desc must have at least as many entries.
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
        final TextView text;
        final ImageView image;
        if(convertView==null)
            vi = inflater.inflate(R.layout.events_icon, null);
        
        text=(TextView)vi.findViewById(R.id.textView1);
        image=(ImageView)vi.findViewById(R.id.imageView1);
        
        // Listeners are reset on every bind, so a reused row does not keep an older listener; each
        // listener sets both flags, one true and one false.
        text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				setbImage(false);
				setbText(true);
				
				
			}
		});
        
        image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				setbImage(true);
				setbText(false);
				
			}
		});
        
        String strDesc = desc[position];
        
        
        // A description over 40 characters keeps its first 40 and gains '...', so a 45-character
        // text shows as 43 characters.
        if(strDesc.length() > 40) {
        	strDesc = strDesc.substring(0, 40);
        	strDesc += "...";
        }
        
        text.setText(strDesc); 
        text.setLines(2);
        text.setTypeface(typeFace);
        imageLoader.DisplayImage(data[position], image, R.drawable.events_home_ic_latest);       
        return vi;
    }

	public boolean isbImage() {
		return bImage;
	}

	public void setbImage(boolean bImage) {
		this.bImage = bImage;
	}

	public boolean isbText() {
		return bText;
	}

	public void setbText(boolean bText) {
		this.bText = bText;
	}
}
