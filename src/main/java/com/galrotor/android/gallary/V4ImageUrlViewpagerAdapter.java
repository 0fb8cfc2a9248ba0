package com.galrotor.android.gallary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry is a String (a url) or an Integer (a drawable resource id). Anything else, null
 * included, gives an empty page.
 */
public class V4ImageUrlViewpagerAdapter extends FragmentPagerAdapter{
	Object[] urls;
	public V4ImageUrlViewpagerAdapter(FragmentManager fm,Object ...urls) {
		super(fm);
		this.urls=urls;
	}

	List<Fragment> fragmentHolder=new ArrayList<Fragment>();

	@Override
	public Fragment getItem(int position) {
		// Each fragment is kept at its own position, so positions may be asked for in any order.
		while(fragmentHolder.size()<=position){
			fragmentHolder.add(null);
		}
		if(fragmentHolder.get(position)==null){
			if(urls[position] instanceof String){
				System.out.println((String)urls[position]);
				fragmentHolder.set(position, new OnlyImageUrlFragment((String)urls[position]));
			}else if(urls[position] instanceof Integer){
				fragmentHolder.set(position, new OnlyImgIdFrgment((Integer)urls[position]));
			}else{
				System.out.println("传入为空");
				fragmentHolder.set(position, new Fragment());
			}
			
		}
		return fragmentHolder.get(position);
	}
	@Override
	public int getCount() {
		return urls.length;
	}

	
}
