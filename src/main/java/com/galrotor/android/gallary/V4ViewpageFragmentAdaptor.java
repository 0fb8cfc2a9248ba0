/*
 * Serves a fixed set of fragments to a ViewPager, with an optional extra final page held in
 * lastFragment. Depending on the constructor, the array comes from the fragments passed in or from
 * layout ids wrapped in GallaryFragment. getCount adds one page when lastFragment is set, and
 * getItem returns it at the final position.
 */
package com.galrotor.android.gallary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class V4ViewpageFragmentAdaptor extends FragmentPagerAdapter{
	Fragment[] fragments;
	Fragment lastFragment;
	public V4ViewpageFragmentAdaptor(FragmentManager supportFragmentManager,Fragment ...v4fragments){
		super(supportFragmentManager);
		// At least one fragment must be passed. The last one splits off as lastFragment, so three
		// fragments give a two-entry array and a count of three. With none, length-1 is -1 and the
		// array creation throws NegativeArraySizeException.
		fragments=new Fragment[v4fragments.length-1];
		for (int i = 0; i < v4fragments.length-1; i++) {
			fragments[i]=v4fragments[i];
		}
		
		lastFragment=v4fragments[v4fragments.length-1];
	}
	public V4ViewpageFragmentAdaptor(FragmentManager supportFragmentManager,Fragment lastFragment,int ...layoutIds){
		super(supportFragmentManager);
		this.lastFragment=lastFragment;
		fragments=new Fragment[layoutIds.length];
		for (int i = 0; i < layoutIds.length; i++) {
			fragments[i]=new GallaryFragment(layoutIds[i]);
			
		}
	}
	public V4ViewpageFragmentAdaptor(FragmentManager supportFragmentManager,int ...layoutIds){
		super(supportFragmentManager);
		fragments=new Fragment[layoutIds.length];
		for (int i = 0; i < layoutIds.length; i++) {
			fragments[i]=new GallaryFragment(layoutIds[i]);
		}
	}
	@Override
	public Fragment getItem(int position) {
		if(lastFragment!=null){
			// With lastFragment set, the final position equals fragments.length. Every lower
			// position indexes the array directly.
			if(position!=this.getCount()-1){
				return fragments[position];
			}else{
				return lastFragment;
			}
		}else{
			return fragments[position];
		}
		
	}
	@Override
	public int getCount() {
		 if(lastFragment!=null){
			 return fragments.length+1;
		 }else{
			 return fragments.length;
	 }
	}

}
