/*
 * Binds a list of rows to a row layout. Each row is a SparseArray from view id to value. Every
 * entry becomes the text of a TextView, except the one keyed by imgId, which is parsed as a
 * drawable resource id for an ImageView. getView gets a holder from ViewHolder.get, fills the
 * texts first and then the image.
 */
package com.galrotor.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TextsOnePicAdaper extends BaseAdapter{
    List<SparseArray<String>> list;
    Context context=null;
    int xmlId=0;
    String[] mapKeys;
    int[] lineIds;
    //特殊处理
    String imgMapKey;
    int imgId=0;
    public TextsOnePicAdaper(Context context, List<SparseArray<String>> map, int xmlId,int imgId){
         this.xmlId=xmlId;
        this.context=context;
        this.imgId=imgId;
        list=map;
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
       return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=ViewHolder.get(context, convertView, parent, xmlId, position);
        //这里因为是map中有一个固定的键是图片，所以要特殊处理一下图片资源
        SparseArray<String> dataMap=list.get(position);
        for (int i=0;i<dataMap.size();i++) {
        	int id=dataMap.keyAt(i);
        	if(id!=imgId){
        		TextView tv = (TextView) holder.getView(id);
                tv.setText(dataMap.get(id));
        	}
		}
        //再处理图片
        if(imgId!=0){
        	ImageView iv = (ImageView) holder.getView(imgId);
        	// The value must be a decimal integer string. If the row has no imgId entry, get
        	// returns null and Integer.parseInt throws NumberFormatException.
        	iv.setImageResource(Integer.parseInt(dataMap.get(imgId)));
        }
        return holder.getConverView();
    }
}
