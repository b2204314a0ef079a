/*
 * Feeds a ViewPager with one page for each entry of the photo string array. Each page is inflated
 * from popup_item, and its image starts hidden. The image and the page's progress bar are then
 * handed to ListImageLoader.DisplayImage for that entry. Tapping either the page container or its
 * image stores that ImageView as the current one, which callers read back through getM_ImageView.
 * instantiateItem adds each page to the pager, and destroyItem removes the same object.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvotec.unicampus.accordo.R;

public class ViewPagerAdapter extends PagerAdapter 
{
	Context context;
    String[] strPhotos;
    LayoutInflater inflater;
    ListImageLoader imageLoader;
    /**
     * The ImageView from the last page that was tapped; it stays null until a tap happens.
     */
    ImageView m_ImageView;
    public ViewPagerAdapter(Context context,String[] strPhotos) 
    {
        this.context = context;
        this.strPhotos = strPhotos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ListImageLoader(context);
    }
    @Override
    public int getCount() 
    {
       return strPhotos.length;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) 
    {
        // The page object is the inflated root view itself, so a plain identity check is enough;
        // the cast relies on the popup_item root being a RelativeLayout.
        return view == ((RelativeLayout) object);
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) 
    {
        final View view = inflater.inflate(R.layout.popup_item, container,false);
        final RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.ll);
        
        rl.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// This looks up imageView1 again within rl, while the image's own listener uses
				// the view found from the page root.
				ImageView imageView = (ImageView) rl.findViewById(R.id.imageView1);
				setM_ImageView(imageView);
			}
		});
        final ImageView image = (ImageView) view.findViewById(R.id.imageView1);
        image.setVisibility(View.GONE);
        image.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View v)
        	{
        		setM_ImageView(image);
        	}
        });
        final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
        imageLoader.DisplayImage(strPhotos[position], image, bar);
        ((ViewPager) container).addView(view);
        return view;
    }
    
	public ImageView getM_ImageView() 
	{
		return m_ImageView;
	}
 
	public void setM_ImageView(ImageView m_ImageView) 
	{
		this.m_ImageView = m_ImageView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		 ((ViewPager) container).removeView((RelativeLayout) object);
	}
}
