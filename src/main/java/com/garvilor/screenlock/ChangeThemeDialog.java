/*
 * Shows a grid of background images in a dialog. Picking one stores its grid position as the app
 * theme through LocalPreferences, then finishes the owning activity and opens HomeScreen so the
 * choice takes effect on creation.
 */
package com.garvilor.screenlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class ChangeThemeDialog extends Dialog {

	Activity mContext;

	public ChangeThemeDialog(Activity context) {
		super(context);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_theme_dialog);
		GridView gridView = findViewById(R.id.gridView1);

		// Only the grid position is saved, not the drawable id, so each image's place in this list
		// is the value LocalPreferences receives.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.bg00);
		list.add(R.drawable.bg_theme_2);
		list.add(R.drawable.bg_theme_3);
		list.add(R.drawable.bg_theme_5);
		list.add(R.drawable.bg_theme_6);
		list.add(R.drawable.bg_theme_7);
		list.add(R.drawable.bg_theme_8);
		list.add(R.drawable.bg_theme_9);

		GridThemeAdapter adapter = new GridThemeAdapter(mContext,
				R.layout.layout_gallery_theme, list);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				new LocalPreferences(mContext).saveAppTheme(position);
				// The activities shown here call setTheme only in onCreate, so the owner is
				// finished and HomeScreen started fresh for the new theme to apply.
				mContext.finish();
				mContext.startActivity(new Intent(mContext,HomeScreen.class));
			}
		});

	}

}
