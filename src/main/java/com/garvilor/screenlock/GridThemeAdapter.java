/*
 * Fills a grid with theme previews, where each Integer is a drawable resource id shown in the
 * cell's ImageView. Cells are recycled, and the position doubles as the item id.
 */
package com.garvilor.screenlock;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GridThemeAdapter extends ArrayAdapter<Integer> {
    private ArrayList<Integer> themesList = new ArrayList<Integer>();
    private Context context;

    public GridThemeAdapter(Context context, int textViewResourceId, ArrayList<Integer> themesList) {
        super(context, textViewResourceId, themesList);
        this.context = context;
        this.themesList = themesList;

        Log.i("packsize", "" + themesList.size());
    }

    @Override
    public int getCount() {
        // A null list is reported as zero items instead of throwing.
        return themesList != null ? themesList.size() : 0;
    }

    @Override
    public Integer getItem(int position) {
        return themesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The cell is inflated only when there is no recycled view to reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_gallery_theme, null);
        }
        ImageView imageView = view.findViewById(R.id.imageViewLeft);
        // Every bind sets the image again, so a recycled cell never keeps a previous theme's
        // picture; each entry must be a valid drawable id.
        imageView.setImageResource(themesList.get(position));



        return view;
    }


    public interface LockListener {
        void lockAppAttPosition(int position);

        void unlockAppAtPosition(int position);
    }

}
