/*
 * Base class for ListView adapters that holds an Activity and a list of items and answers count,
 * item and id lookups, so subclasses only implement getView.
 */
package com.lanrevik.bail.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    public Activity currentActivity;
    public ArrayList<T> currentArray;

    public SimpleListAdapter(Activity aactivity, ArrayList<T> aarray)
    {
        currentActivity = aactivity;
        // The list is copied here, so later changes by the caller don't reach the adapter, whereas
        // reflush keeps the caller's own list.
        currentArray = new ArrayList<>(aarray);
    }

    @Override
    public int getCount() {
        return currentArray.size();
    }

    @Override
    public Object getItem(int i) {
        return currentArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes when it moves.
        return i;
    }

    @Override
    abstract public View getView(int i, View view, ViewGroup viewGroup);

    public void reflush(ArrayList<T> aarray)
    {
        currentArray = aarray;
        this.notifyDataSetChanged();
    }

}
