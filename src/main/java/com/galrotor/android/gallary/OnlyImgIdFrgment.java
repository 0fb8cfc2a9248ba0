package com.galrotor.android.gallary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one drawable resource, decoded to a new bitmap every time the view is created.
 */
public class OnlyImgIdFrgment extends Fragment {
	int imgId;
	OnlyImgIdFrgment(int id){
		imgId=id;
		// kept in the arguments, which the system hands back to the empty constructor's instance
		Bundle arguments=new Bundle();
		arguments.putInt("imgId", id);
		setArguments(arguments);
	}
	/**
	 * Leaves imgId at 0 until the arguments are read in onCreateView.
	 */
	public OnlyImgIdFrgment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(inflater.getContext(), null);
		if(getArguments()!=null) imgId=getArguments().getInt("imgId");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}
