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
	public Fragment getItem(int arg0) {
		// Each fragment is kept at its own position, so positions may be asked for in any order.
		while(fragmentHolder.size()<=arg0){
			fragmentHolder.add(null);
		}
		if(fragmentHolder.get(arg0)==null){
			if(urls[arg0] instanceof String){
				System.out.println((String)urls[arg0]);
				fragmentHolder.set(arg0, new OnlyImageUrlFragment((String)urls[arg0]));
			}else if(urls[arg0] instanceof Integer){
				fragmentHolder.set(arg0, new OnlyImgIdFrgment((Integer)urls[arg0]));
			}else{
				System.out.println("传入为空");
				fragmentHolder.set(arg0, new Fragment());
			}
			
		}
		return fragmentHolder.get(arg0);
	}
	@Override
	public int getCount() {
		return urls.length;
	}

	
}
