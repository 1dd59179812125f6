/*
 * Switches the favorites screen between three fragment lists, one per tab view main_part1 to
 * main_part3. The lists are created on first use and kept in fields for reuse. beginCreate turns
 * on hasAnimation and selects the first tab. With animation on, btn_click hands the tap to
 * startSlip from the base class; otherwise it calls changePart, which swaps the attached fragment
 * in R.id.content.
 */
package com.ellavel.petsland_dog.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.fragment.NoSecondListFragment;
import com.ellavel.petsland_dog.fragment.PicListFragment;
import com.ellavel.petsland_dog.fragment.ShopGuideFragment;
import com.ellavel.setting.AbsFavoritesActivity;

public class FavoritesActivity extends AbsFavoritesActivity {

	ListFragment m_list_frag_1;
	PicListFragment m_list_frag_2;
	ListFragment m_list_frag_3;

	
	@Override
	public void beginCreate() {
		super.beginCreate();
		hasAnimation = true;
		btn_click(findViewById(R.id.main_part1));
	}

	@Override
	public void btn_click(View current_view) {
		// Tapping the tab that is already selected does nothing; otherwise the previous tab's
		// color is reset and the tapped one is recorded in m_Oldclick.
		if (m_Oldclick == null || m_Oldclick.getId() != current_view.getId()) {
			if (m_Oldclick != null) {
				m_Oldclick.setTextColor(getResources().getColor(R.color.second_n));
			}
			m_Oldclick = (TextView) current_view;
			if (!hasAnimation) {
				changePart(current_view, getSupportFragmentManager());
			} else {
				// Each tab slides its own m_MoveView entry, index 0 to 2 for parts 1 to 3.
				if (current_view.getId() == R.id.main_part1) {
					startSlip(current_view, m_MoveView[0]);
				} else if (current_view.getId() == R.id.main_part2) {
					startSlip(current_view, m_MoveView[1]);
				} else if (current_view.getId() == R.id.main_part3) {
					startSlip(current_view, m_MoveView[2]);
				}
			}
		}
	}

	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		((TextView) current_view).setTextColor(getResources().getColor(R.color.white)); 
		if (current_view.getId() == R.id.main_part1) {
			if (m_list_frag_1 == null) {
				m_list_frag_1 = NoSecondListFragment.newInstance("AbsFavoritesActivitylistitemfa");
			}
			// Only one list is attached at a time: the old fragment is removed in the same
			// transaction that adds the new one, and frag records which one is attached.
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			fragmentTransaction = fragmentManager.beginTransaction();
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = PicListFragment.newInstance("AbsFavoritesActivitylistitempicfa");
			}
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			fragmentTransaction = fragmentManager.beginTransaction();
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = ShopGuideFragment.newInstance("AbsFavoritesActivityshopfa");
			}
			frag = m_list_frag_3;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		}
	}


}
