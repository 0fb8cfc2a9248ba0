/*
 * Inflates a list row once, stores its holder in the row's tag and caches child views by id. An
 * adapter's getView calls get, then getView for each child, then returns getConverView.
 */
package com.galrotor.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list row's views, found once and kept in the row's tag.
 */
public class ViewHolder {
    /**
     * Keyed by view id and filled lazily, so findViewById runs at most once per id as long as it
     * finds a view.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads the holder back from this tag; a row without it would cast to null.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConverView() {
        return convertView;
    }
}
