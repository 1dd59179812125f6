/*
 * Runs a five-tab main screen that swaps one content fragment, and has buttons that open the
 * settings and photo screens. onClick resets the icon of the previously chosen tab to its normal
 * image and records the new one. It then either calls changePart directly or, when hasAnimation is
 * set, starts a slide over the matching move view. changePart highlights the icon, recovers or
 * creates that tab's fragment by tag, replaces the fragment held in frag, and commits. onCreate
 * also starts a download and rewrites a stored coordinate pair before requesting a lookup for it,
 * and onDestroy releases the application's map manager.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.LocationListener;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.app.MyShareApplication;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.fragment.FashionFragment;
import com.ellavel.petsland_dog.fragment.LifeInformationFragment;
import com.ellavel.petsland_dog.fragment.SplendidPhotoFragment;
import com.ellavel.petsland_dog.fragment.TinyVoiceFragment;
import com.ellavel.petsland_dog.fragment.TrainListFragment;
import com.ellavel.petsland_dog.utli.DownLoad;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.cache.PerfHelper;

public class MainActivity extends AbsMainActivity implements View.OnClickListener{
	
	/**
	 * One cached fragment per tab, filled on first selection or from a tag lookup, and reused on
	 * later selections.
	 */
	FashionFragment m_list_frag_1;
	LifeInformationFragment m_list_frag_2;
	ListFragment m_list_frag_3;
	ListFragment m_list_frag_4;
	ListFragment m_list_frag_5;
	/**
	 * Icon of the currently selected tab; it stays null until the first selection, which lets
	 * onClick tell a repeated tap from a switch.
	 */
	ImageView m_Oldclick;
	LocationListener mLocationListener = null;
	/**
	 * Gets the "location" value in onCreate before that value is rewritten, so it holds the pair
	 * as it was before this start.
	 */
	String loc="";
	public void setting(View v) {
		Intent settting = new Intent();
		settting.setClass(MainActivity.this, SettingActivity.class);
		startActivity(settting);
	}
	ImageView photo;
	public void take_photo(View v){
		Intent intent =new Intent(MainActivity.this, TakePhotoActivity.class);
		startActivity(intent);
	}
	@Override
	public void beginCreate() {
		// The photo button and all five tab listeners are set up before the base class's own
		// creation step runs.
		sethasHome(false);
		setHasAnimation(true);
		photo = (ImageView)findViewById(R.id.photo_btn);
		findViewById(R.id.main_part1).setOnClickListener(this);
		findViewById(R.id.main_part2).setOnClickListener(this);
		findViewById(R.id.main_part3).setOnClickListener(this);
		findViewById(R.id.main_part4).setOnClickListener(this);
		findViewById(R.id.main_part5).setOnClickListener(this);
		super.beginCreate();
	}

	@Override
	public void dothings(View current_view) {
	
	}
	/**
	 * Scratch result of the most recent tag lookup in changePart.
	 */
	Fragment findresult = null;
	
	@Override
	public ImageView[] initMoveView(int sum) {
		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen gets back the tab fragment it showed; it counts as the one shown, so
		// it is removed when another tab is chosen and not added twice.
		frag = getSupportFragmentManager().findFragmentById(R.id.content);
		// Selects the tab named by the "type" extra (HomeActivity's part buttons), else the first;
		// m_Oldclick is still null here, so no earlier icon is reset.
		onClick(findViewById(getIntent().getIntExtra("type", R.id.main_part1)));
		// A new download is started on every creation of this activity, including recreation.
		DownLoad dl = new DownLoad();
		dl.begin();
		loc = MyPerfHelper.getStringData("location");
		Log.i("in");
		// The pair is read from a different key than the one written below; with fewer than two
		// comma-separated parts, nothing is stored or requested. For example, "a,b" is stored as
		// "b,a".
		String loca = PerfHelper.getStringData("p_location");
		if(loca!=null && !"".equals(loca)){
			String[] temps = loca.split(",");
			if(temps.length>=2){
				// stored pair is written back in swapped order
				MyPerfHelper.setInfo("location",temps[1]+","+temps[0]);
				// A failed lookup is only printed and onCreate carries on.
				try {
					JsonDao.getLocation("http://api.weather.example/weather.php?action=get.regeo&region="+temps[1]+","+temps[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View current_view) {
		if (m_Oldclick != null) {
			// Tapping the tab that is already selected returns at once, so no transaction or
			// animation runs again.
			if (m_Oldclick.getId() == current_view.getId())
				return;
			else {
				// Restores the normal drawable of the previous tab; an id outside the five leaves
				// its image as it is.
				if (m_Oldclick.getId() == R.id.main_part1)
					m_Oldclick.setImageResource(R.drawable.main_part_1_n);
				else if (m_Oldclick.getId() == R.id.main_part2)
					m_Oldclick.setImageResource(R.drawable.main_part_2_n);
				else if (m_Oldclick.getId() == R.id.main_part3)
					m_Oldclick.setImageResource(R.drawable.main_part_3_n);
				else if (m_Oldclick.getId() == R.id.main_part4)
					m_Oldclick.setImageResource(R.drawable.main_part_4_n);
				else if (m_Oldclick.getId() == R.id.main_part5)
					m_Oldclick.setImageResource(R.drawable.main_part_5_n);
			}
		}
		// Stored before the switch so the next tap can reset it; the cast requires every caller to
		// pass an ImageView.
		m_Oldclick = (ImageView) current_view;
		if (!hasAnimation)
			changePart(current_view, getSupportFragmentManager());
		else {
			// Each tab id maps to the move view at the same position as in initMoveView.
			if (current_view.getId() == R.id.main_part1)
				startSlip(current_view, m_MoveView[0]);
			else if (current_view.getId() == R.id.main_part2)
				startSlip(current_view, m_MoveView[1]);
			else if (current_view.getId() == R.id.main_part3)
				startSlip(current_view, m_MoveView[2]);
			else if (current_view.getId() == R.id.main_part4)
				startSlip(current_view, m_MoveView[3]);
			else if (current_view.getId() == R.id.main_part5)
				startSlip(current_view, m_MoveView[4]);
		}
	}

	public void changePart(View current_view,FragmentManager fragmentManager) {
		// Each branch follows the same steps with its own tag and fragment; for an id outside the
		// five, the transaction is begun but never committed.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (current_view.getId() == R.id.main_part1) {
			// Only the fourth tab shows the photo button; every other tab hides it.
			photo.setVisibility(View.INVISIBLE);
			((ImageView) current_view)
					.setImageResource(R.drawable.main_part1_h);
			// After the activity is recreated, the manager may already hold the tab's fragment
			// under this tag, and taking it keeps a second copy from being added.
			findresult = fragmentManager.findFragmentByTag("2131427540");
			if (findresult != null)
				m_list_frag_1 = (FashionFragment) findresult;
			if (m_list_frag_1 == null)
				m_list_frag_1 = new FashionFragment("clss");
		
			// The old fragment is removed rather than hidden, so its view is torn down. Because
			// the cached field keeps the instance, a later selection adds it again.
			if (frag != null && frag != m_list_frag_1)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_1;
			// A fragment found by tag is already added, so only a new or removed one is added
			// here.
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag, "2131427540");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {
			photo.setVisibility(View.INVISIBLE);
			((ImageView) current_view)
					.setImageResource(R.drawable.main_part2_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag("2131427541");
			if (findresult != null)
				m_list_frag_2 = (LifeInformationFragment) findresult;
			if (m_list_frag_2 == null)
				m_list_frag_2 = new LifeInformationFragment("shzz");
		
			if (frag != null && frag != m_list_frag_2)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_2;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag,"2131427541");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			photo.setVisibility(View.INVISIBLE);
			((ImageView) current_view)
					.setImageResource(R.drawable.main_part3_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag("2131427542");
			if (findresult != null)
				m_list_frag_3 = (TrainListFragment) findresult;
			if (m_list_frag_3 == null)
				m_list_frag_3 = TrainListFragment.newInstance("yhxl");
			if (frag != null && frag != m_list_frag_3)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_3;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag,
						"2131427542");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part4) {
			photo.setVisibility(View.VISIBLE);
			((ImageView) current_view)
					.setImageResource(R.drawable.main_part4_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag("2131427543");
			if (findresult != null)
				m_list_frag_4 = (SplendidPhotoFragment) findresult;
			if (m_list_frag_4 == null)
				m_list_frag_4 = SplendidPhotoFragment.newInstance("zipailist");
			if (frag != null && frag != m_list_frag_4)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_4;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag,"2131427543");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part5) {
			photo.setVisibility(View.INVISIBLE);
			((ImageView) current_view)
					.setImageResource(R.drawable.main_part5_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag("2131427544");
			if (findresult != null)
				m_list_frag_5 = (TinyVoiceFragment) findresult;
			if (m_list_frag_5 == null)
				m_list_frag_5 = TinyVoiceFragment.newInstance("wsy");
			if (frag != null && frag != m_list_frag_5)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_5;
			if (!frag.isAdded())
				fragmentTransaction.add(R.id.content, frag,"2131427544");
			fragmentTransaction.commit();
		}
	}
	/**
	 * Destroys the application-wide map manager and clears the reference; the null check makes a
	 * repeated call do nothing.
	 */
	protected void onDestroy() {
		MyShareApplication app = (MyShareApplication) getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}
		super.onDestroy();
	}
}
