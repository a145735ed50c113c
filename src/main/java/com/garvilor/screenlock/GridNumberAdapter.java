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
    private ArrayList<String> packagesList = new ArrayList<String>();
    private Context context;

    public GridNumberAdapter(Context context, int textViewResourceId, ArrayList<String> appsList) {
        super(context, textViewResourceId, appsList);
        this.context = context;
        packagesList = appsList;

        packagesList.size();
        Log.i("packsize", "" + packagesList.size());
    }

    @Override
    public int getCount() {
        return packagesList != null ? packagesList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return packagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_gallery, null);
        }
        TextView t = view.findViewById(R.id.imageViewLeft);
        LocalPreferences preferences = new LocalPreferences(context);
        preferences.getAppThemePosition();
        t.setText(packagesList.get(position));
        t.setVisibility(View.VISIBLE);

        if (packagesList.get(position).isEmpty()){
            t.setVisibility(View.INVISIBLE);
        }



        return view;
    }


    public interface LockListener {
        void lockAppAttPosition(int position);

        void unlockAppAtPosition(int position);
    }

}
