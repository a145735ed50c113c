/*
 * Fills a grid with strings, one TextView cell per list entry; an empty string leaves its cell
 * hidden but still occupying its slot. The adapter keeps the same list object it hands to
 * ArrayAdapter, so changes to that list show up in both.
 */
package com.garvilor.screenlock;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridNumberAdapter extends ArrayAdapter<String> {
    private ArrayList<String> numbersList = new ArrayList<String>();
    private Context context;

    public GridNumberAdapter(Context context, int textViewResourceId, ArrayList<String> numbersList) {
        super(context, textViewResourceId, numbersList);
        this.context = context;
        this.numbersList = numbersList;

        Log.i("packsize", "" + numbersList.size());
    }

    @Override
    public int getCount() {
        // A null list is reported as zero items instead of throwing.
        return numbersList != null ? numbersList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return numbersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids change whenever entries shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The cell is inflated only when there is no recycled view to reuse.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_gallery, null);
        }
        TextView t = view.findViewById(R.id.imageViewLeft);
        t.setText(numbersList.get(position));
        // Visibility is reset on every bind because a recycled cell may have been hidden earlier
        // for an empty entry.
        t.setVisibility(View.VISIBLE);

        if (numbersList.get(position).isEmpty()){
            // INVISIBLE keeps the cell's space. For example, ["1", "", "3"] shows 1, a blank slot,
            // then 3.
            t.setVisibility(View.INVISIBLE);
        }



        return view;
    }


    public interface LockListener {
        void lockAppAttPosition(int position);

        void unlockAppAtPosition(int position);
    }

}
