/*
 * Routes home-screen taps. Each of the four part views opens MainActivity with its own id as type
 * and the matching move-view id as move. List item taps open an article or the image viewer,
 * depending on the item's sugfrom.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.R;
import com.ellavel.ui.AbsHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AbsHomeActivity {

	@Override
	public void dothings(View v) {
		if (v.getId() == R.id.main_part1) {
			Intent i1 = new Intent();
			i1.setClass(HomeActivity.this, MainActivity.class);
			// The branches differ only in this pair of ids, e.g. part 2 passes main_part2 and
			// main_part2_move.
			i1.putExtra("type", R.id.main_part1);
			i1.putExtra("move", R.id.main_part1_move);
			startActivity(i1);
		} else if (v.getId() == R.id.main_part2) {
			Intent i2 = new Intent();
			i2.setClass(HomeActivity.this, MainActivity.class);
			i2.putExtra("type", R.id.main_part2);
			i2.putExtra("move", R.id.main_part2_move);
			startActivity(i2);
		} else if (v.getId() == R.id.main_part3) {
			Intent i3 = new Intent();
			i3.setClass(HomeActivity.this, MainActivity.class);
			i3.putExtra("type", R.id.main_part3);
			i3.putExtra("move", R.id.main_part3_move);
			startActivity(i3);
		} else if (v.getId() == R.id.main_part4) {
			Intent i4 = new Intent();
			i4.setClass(HomeActivity.this, MainActivity.class);
			i4.putExtra("type", R.id.main_part4);
			i4.putExtra("move", R.id.main_part4_move);
			startActivity(i4);
		}
	}

	@Override
	public void itemClick(Listitem li, int current_index, List current_items) {
		Intent i = new Intent();
		// sugfrom 0 opens an article, with the list shared through the static
		// ShareApplication.items. sugfrom 1 opens the image viewer with a PicItem of the picture
		// group (nid), its read mark, title and icon.
		switch (li.sugfrom) {
		case 0:
			ShareApplication.items = current_items;
			i.setClass(HomeActivity.this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			break;
		case 1:
			PicItem pic = new PicItem();
			pic.nid = li.nid;
			pic.n_mark = li.n_mark;
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(HomeActivity.this, ImageDetailActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("content", pic);
			// Unlike case 0, the list travels as an extra here, so current_items must be an
			// ArrayList for this cast.
			i.putExtra("current_items", (ArrayList) current_items);
			break;
		}
		startActivity(i);
	}

}
