/*
 * Builds a row of second-level tabs from the local `part_list` rows whose `part_type` equals
 * `parttype`, and shows one child list fragment for the chosen tab in `R.id.content_news`.
 * `onCreateView` leads through `initListFragment` and `findView` to `initSecond`. That method adds
 * a label per part, then after two short posted delays adds a slider image under each label and
 * clicks the first label. Clicks go through `dealSecondClieck` to `startSlipAnimation`, whose
 * animation end recolours the labels, swaps the sliders and runs the fragment transaction.
 * `oldview`, `oldmove` and `frag` hold the current label, slider and child fragment between
 * clicks.
 */
package com.ellavel.petsland_dog.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.utils.cache.DBHelper;

import java.util.List;

/**
 * 生活资讯的二级标签栏目
 * 
 */
public class LifeInformationFragment extends Fragment {

	/**
	 * Child fragments for the first four tabs, kept across clicks so a tab revisited reuses its
	 * fragment; each is refilled by tag from the fragment manager when one was restored.
	 */
	PicListFragment m_list_frag_2;
	ListFragment m_list_frag_1;
	ListFragment m_list_frag_3;
	ListFragment m_list_frag_4;
	LinearLayout container;
	/**
	 * Filter for the `part_list` query; it is saved with the instance state so a recreated
	 * fragment shows the same tabs.
	 */
	String parttype = null;
	/**
	 * Binds to the looper of the thread that constructs the fragment, so the posted runnables in
	 * `initSecond` run on that thread.
	 */
	Handler handler = new Handler();

	public LifeInformationFragment(String parttype) {
		this.parttype = parttype;
		mFragmentManager = getFragmentManager();
	}

	private static final String KEY_CONTENT = "LifeInformationFragment:parttype";

	/** Used when the system recreates the fragment; onCreateView restores its part type. */
	public LifeInformationFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	Context context;
	/** 二级-------------------------------------------------- **/
	View main_view;
	/**
	 * Holds one slider per label; `moves[i]` always lines up with `second_tv[i]` by index.
	 */
	LinearLayout move_items;// 二级菜单滑块的容器
	ImageView[] moves;
	View oldmove;
	View oldview;
	FrameLayout seccond_allitem;// 二级的容器所在布局中
	LinearLayout second_items;// 二级的容器
	View[] second_tv;// 临时存储二级菜单的项目
	/**
	 * Lets the first tab open once even though it is already marked current; see
	 * `dealSecondClieck`.
	 */
	boolean isfirst = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// 清理出结构重构布局
		if (main_view == null) {
			// Only the first call inflates and builds the tabs; later calls reuse `main_view`, so
			// the tabs and sliders are not built twice.
			main_view = inflater.inflate(R.layout.news_list, null);
			container = new LinearLayout(main_view.getContext());
			context = main_view.getContext();
			initListFragment(main_view.getContext(), main_view);
			container.addView(main_view);
		} else {
			// Detaches `main_view` from the old wrapper, since `addView` throws
			// `IllegalStateException` for a view that still has a parent.
			container.removeAllViews();
			container = new LinearLayout(main_view.getContext());
			context = main_view.getContext();
			container.addView(main_view);
		}
		return container;
	}

	/**
	 * 初始化二级菜单
	 */
	public void initListFragment(Context c, View main_view) {
		this.main_view = main_view;
		findView();
	}

	public void findView() {
		move_items = (LinearLayout) main_view.findViewById(R.id.move_items);
		seccond_allitem = (FrameLayout) main_view.findViewById(R.id.seccond_allitem);
		second_items = (LinearLayout) main_view.findViewById(R.id.second_items);
		initSecond();
	}

	public void initSecond() {
		List<part> parts = null;
		DBHelper dbh = DBHelper.getDBHelper();
		try {
			// On a query failure the trace is printed and `parts` stays null.
			parts = dbh.select_col("part_list", part.class, "part_type='" + parttype + "'", 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int count = parts.size();
		moves = new ImageView[count];
		second_tv = new View[count];
		boolean first = true;
		for (int i = 0; i < count; i++) {
			part p = parts.get(i);
			TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
			v.setText(p.part_name);
			second_tv[i] = v;
			if (first) {
				oldview = v;
				first = false;
			}
			// Ids are multiples of 1993: the first tab is 1993, the second 3986, the third 5979,
			// the fourth 7972, and `onAnimationEnd` picks the child fragment by these values.
			v.setId(1993 * (i + 1));
			v.setClickable(true);
			// The tag has the form `part_sa_index`: the index picks the slider in
			// `dealSecondClieck`, and the text before the underscore is passed to the new child
			// fragment.
			v.setTag(p.part_sa + "_" + i);
			v.setOnClickListener(dealSecondClieck);
			second_items.addView(v);
		}

		// The sliders are built in a posted runnable because `getWidth` returns 0 until the labels
		// have been laid out.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				boolean firstMove = true;
				for (int i = 0; i < count; i++) {
					int w = second_tv[i].getWidth();
					ImageView v = new ImageView(context);
					v.setBackgroundResource(R.drawable.list_second_move);
					moves[i] = v;
					if (firstMove) {
						oldmove = moves[i];
						firstMove = false;
					}
					// Each slider is as wide as its label so it sits under it; all start invisible
					// until a tab is chosen.
					moves[i].setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT));
					moves[i].setVisibility(View.INVISIBLE);
					move_items.addView(moves[i]);
				}
				// The first label is clicked only after the sliders exist, because `onClick`
				// indexes into `moves`.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// With no parts there is no first tab to open.
						if (oldview != null) {
							dealSecondClieck.onClick(oldview);
						}
					}
				}, 10);
			}
		}, 10);
	}

	public View.OnClickListener dealSecondClieck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the tab already shown does nothing, except the single initial open of tab
			// 1993, guarded by `isfirst`.
			if (oldview.getId() == v.getId()) {
				// 判断正在显示的是第一个
				if (oldview.getId() == 1993) {
					if (isfirst) {
						return;
					}
					isfirst = true;
				} else {
					return;
				}
			}
			// The index after the underscore in the tag selects the matching slider; for example,
			// a tag ending in `_2` uses `moves[2]`.
			startSlipAnimation(v, moves[Integer.parseInt(v.getTag().toString().split("_")[1])]);

		}
	};

	/**
	 * 启动动画
	 * 
	 * @param view
	 * @param move
	 */
	public void startSlipAnimation(final View view, final View move) {
		// The slide distance is the target slider's centre minus the current slider's centre. For
		// example, a current slider at left 0 with width 100 has its centre at 50, and a target at
		// left 200 with width 100 has its centre at 250, so the slide is 200 px.
		Animation animation = new TranslateAnimation(0, (move.getLeft() + move.getWidth() / 2) - (oldmove.getLeft() + oldmove.getWidth() / 2), 0, 0);
		animation.setDuration(200);
		// Without fill the moving slider snaps back when the slide ends; `updataCurView` then
		// hides it and shows the target, so the bar appears to have moved.
		animation.setFillAfter(false);
		animation.setFillBefore(false);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The screen may have been left or turned while the slide ran.
				if (!isAdded()) {
					return;
				}
				// This must run before `oldview` is reassigned, because `updataCurView` reads the
				// previous label.
				updataCurView(move);
				if (oldview != null) {
					((TextView) oldview).setTextColor(getResources().getColor(R.color.second_n));
				}
				((TextView) view).setTextColor(getResources().getColor(R.color.white));
				oldview = view;

				// The manager is fetched again here, since the one taken in the constructor may
				// not be attached.
				mFragmentManager = getFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				// Only the ids of the first four tabs switch a child fragment; a fifth or later
				// tab still slides and recolours but changes no content.
				if (view.getId() == 1993) {
					// A fragment restored with the screen is found by its tag, so a second copy is
					// not created.
					findresult = mFragmentManager.findFragmentByTag("1993");
					if (findresult != null) {
						m_list_frag_1 = (ShopGuideFragment) findresult;
					}
					if (m_list_frag_1 == null) {
						m_list_frag_1 = ShopGuideFragment.newInstance(view.getTag().toString().split("_")[0]);
					}
					// The shown child is removed in the same transaction that adds the new one, so
					// only one list occupies `R.id.content_news` at a time.
					if (frag != null)
						mFragmentTransaction.remove(frag);
					frag = m_list_frag_1;
					// a fragment restored with the screen is already added
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "1993");
					mFragmentTransaction.commit();
				} else if (view.getId() == 3986) {
					findresult = mFragmentManager.findFragmentByTag("3986");
					if (findresult != null) {
						m_list_frag_2 = (PicListFragment) findresult;
					}
					if (m_list_frag_2 == null) {
						m_list_frag_2 = PicListFragment.newInstance(view.getTag().toString().split("_")[0]);
					}
					if (frag != null)
						mFragmentTransaction.remove(frag);
					frag = m_list_frag_2;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "3986");
					mFragmentTransaction.commit();
				} else if (view.getId() == 5979) {
					findresult = mFragmentManager.findFragmentByTag("5979");
					if (findresult != null) {
						m_list_frag_3 = (NoSecondListFragment) findresult;
					}
					if (m_list_frag_3 == null) {
						m_list_frag_3 = NoSecondListFragment.newInstance(view.getTag().toString().split("_")[0]);
					}
					if (frag != null)
						mFragmentTransaction.remove(frag);
					frag = m_list_frag_3;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "5979");
					mFragmentTransaction.commit();
				} else if (view.getId() == 7972) {
					findresult = mFragmentManager.findFragmentByTag("7972");
					if (findresult != null) {
						m_list_frag_4 = (NoSecondListFragment) findresult;
					}
					if (m_list_frag_4 == null) {
						m_list_frag_4 = NoSecondListFragment.newInstance(view.getTag().toString().split("_")[0]);
					}
					if (frag != null)
						mFragmentTransaction.remove(frag);
					frag = m_list_frag_4;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "7972");
					mFragmentTransaction.commit();
				}

			}
		});
		// The animation runs on the slider currently visible, not on the target slider.
		oldmove.startAnimation(animation);
		second_items.invalidate();

	}

	Fragment findresult = null;
	/**
	 * The child fragment currently in `R.id.content_news`, removed on the next switch.
	 */
	Fragment frag = null;
	FragmentManager mFragmentManager;

	/**
	 * Hides the old slider and shows the new one. The first call only clears `isone`; later calls
	 * also set the previous label visible.
	 */
	private void updataCurView(View v) {
		oldmove.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		if (isone)
			isone = false;
		else
			oldview.setVisibility(View.VISIBLE);
		oldmove = (ImageView) v;
	}

	boolean isone = true;
}
