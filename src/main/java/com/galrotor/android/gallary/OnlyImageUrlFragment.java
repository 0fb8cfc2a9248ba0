/*
 * Shows one image from a url, loaded by Universal Image Loader into an ImageView built in code.
 * The url is kept in the arguments Bundle, so an instance recreated through the empty constructor
 * still finds it.
 */
package com.galrotor.android.gallary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OnlyImageUrlFragment extends Fragment {
	String url;
	ImageView imageView;
	OnlyImageUrlFragment(String url){
		this.url=url;
		// kept in the arguments, which the system hands back to the empty constructor's instance
		Bundle arguments=new Bundle();
		arguments.putString("url", url);
		setArguments(arguments);
	}
	public OnlyImageUrlFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("oncreate图片了");
		// The view is built once per instance and then reused, so a later onCreateView on the same
		// instance starts no new load.
		if(imageView==null){
			System.out.println("第一次加载这个图");
			if(getArguments()!=null) url=getArguments().getString("url");
			imageView = new ImageView(inflater.getContext(), null);
			 ImageLoader.getInstance().displayImage(url, imageView);
		}
		return imageView;
	}
}
