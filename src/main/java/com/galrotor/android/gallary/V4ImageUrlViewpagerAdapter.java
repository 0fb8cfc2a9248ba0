package com.galrotor.android.gallary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry is a String (a url) or an Integer (a drawable resource id). Anything else, null
 * included, gives a null page.
 */
public class V4ImageUrlViewpagerAdapter extends FragmentPagerAdapter{
	Object[] urls;
	public V4ImageUrlViewpagerAdapter(FragmentManager fm,Object ...urls) {
		super(fm);
		this.urls=urls;
	}

	List<Fragment> fragmentHolder=new ArrayList<Fragment>();

	@Override
	public Fragment getItem(int arg0) {
		// Fragments are appended, not placed at arg0. Positions must therefore first be asked for
		// in order 0, 1, 2 with none skipped, or list index and page drift apart.
		if(fragmentHolder.size()<=arg0){
			if(urls[arg0] instanceof String){
				System.out.println((String)urls[arg0]);
				fragmentHolder.add(new OnlyImageUrlFragment((String)urls[arg0]));
			}else if(urls[arg0] instanceof Integer){
				fragmentHolder.add(new OnlyImgIdFrgment((Integer)urls[arg0]));
			}else{
				System.out.println("传入为空");
				fragmentHolder.add(null);
			}
			
		}
		return fragmentHolder.get(arg0);
	}
	@Override
	public int getCount() {
		return urls.length;
	}

	
}
