/*
 * Tab screen: reads the part_list rows for its parttype, makes one clickable text tab per row, and
 * under them a row of indicator images. onCreateView inflates the layout once and reuses it on
 * later calls; initSecond builds the tabs and then, through two delayed posts, sizes the
 * indicators to the laid-out tabs and clicks the first tab. A click runs startSlipAnimation, whose
 * end handler moves the visible indicator, recolours the tabs and swaps the child fragment in
 * content_news. oldview, oldmove and frag hold the current tab, indicator and child, shared by
 * these steps.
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
 * 时尚界面
 * 
 */
public class FashionFragment extends Fragment {
	public LinearLayout container;
	public LinearLayout move_items;
	public FrameLayout seccond_allitem;
	public LinearLayout second_items;

	public Context context;
	public String parttype = null;
	Handler handler = new Handler();
	public View main_view;

	/**
	 * Lets the automatic first click in initSecond through even though the first tab already
	 * counts as current.
	 */
	boolean isfirst = false;

	public View.OnClickListener dealSecondClieck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 重复点击同一项时，只有第一项的首次点击继续执行
			if (oldview != null && oldview.getId() == v.getId()) {
				if (oldview.getId() != 1 * 1992 || isfirst) {
					return;
				}
				isfirst = true;
			}
			// The tag's second underscore-separated piece is the tab index i set in initSecond,
			// which picks the indicator at the same index.
			startSlipAnimation(v, moves[Integer.parseInt(v.getTag().toString().split("_")[1])]);
		}
	};

	/**
	 * moves[i] is the indicator under tab second_tv[i]; both arrays have one slot per part row.
	 */
	ImageView[] moves;
	View[] second_tv;
	/**
	 * oldview is the selected tab text and oldmove its visible indicator; both are swapped when a
	 * slide ends.
	 */
	View oldview;
	View oldmove;

	public FragmentManager mFragmentManager;

	public InstantFragment m_list_frag_1;// 首页
	public ListFragment m_list_frag_2;
	public PicListFragment m_list_frag_3;
	public PicListFragment m_list_frag_4;
	/**
	 * True until the first updataCurView call, which therefore skips re-showing the previous tab.
	 */
	boolean isone = true;

	public FashionFragment(String parttype) {
		this.parttype = parttype;
		mFragmentManager = this.getFragmentManager();
	}

	private static final String KEY_CONTENT = "FashionFragment:parttype";

	/** Used when the system recreates the fragment; onCreateView restores its part type. */
	public FashionFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores the part type only into an instance recreated with no value set.
		if (parttype == null && savedInstanceState != null) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// The layout and tabs are built only once; later calls wrap the kept main_view in a new
		// LinearLayout.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.news_list, null);
			container = new LinearLayout(main_view.getContext());
			context = main_view.getContext();
			initListFragment(main_view.getContext(), main_view);
			container.addView(main_view);
		} else {
			// Clearing the old wrapper detaches main_view, since a view already having a parent
			// cannot be added to another.
			container.removeAllViews();
			container = new LinearLayout(main_view.getContext());
			context = main_view.getContext();
			container.addView(main_view);
		}
		return container;
	}

	public void initListFragment(Context ctx, View main_view) {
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
		// Marks the first row so oldview starts as the first tab.
		boolean first = true;
		List<part> parts = null;
		DBHelper db = DBHelper.getDBHelper();
		try {
			parts = db.select_col("part_list", part.class, "part_type="
					+ quoteLiteral(parttype), 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int count = parts.size();
		moves = new ImageView[count];
		second_tv = new View[count];
		for (int i = 0; i < count; i++) {
			part p = parts.get(i);
			TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
			v.setText(p.part_name);
			second_tv[i] = v;
			if (first) {
				oldview = v;
				first = false;
			}
			// Ids are multiples of 1992: tab 0 gets 1992 and tab 3 gets 7968, the values the slide
			// end handler and the fragment tags test.
			v.setId(1992 * (i + 1));
			v.setClickable(true);
			// Tag format is part_sa, underscore, index: the index selects the indicator and the
			// part_sa is passed to new child fragments.
			v.setTag(p.part_sa + "_" + i);
			v.setOnClickListener(dealSecondClieck);
			second_items.addView(v);
		}
		// getWidth is 0 until a view is laid out, so indicators are made in a later post to take
		// each tab's real width.
		handler.postDelayed(new Runnable() {
			public void run() {
				boolean firstMove = true;
				for (int i = 0; i < count; i++) {
					int w = second_tv[i].getWidth();
					ImageView iv = new ImageView(context);
					iv.setBackgroundResource(R.drawable.list_second_move);
					moves[i] = iv;
					if (firstMove) {
						oldmove = moves[i];
						firstMove = false;
					}
					moves[i].setLayoutParams(new LinearLayout.LayoutParams(w,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					moves[i].setVisibility(View.INVISIBLE);
					move_items.addView(moves[i]);
				}
				// The first tab is clicked only in a second post, after the indicators exist,
				// since the click needs moves and oldmove.
				handler.postDelayed(new Runnable() {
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

	public void startSlipAnimation(final View view, final View move) {
		// Slides the current indicator by the gap between the two indicator centres: old at left
		// 0, width 100 (centre 50), target at left 100, width 120 (centre 160), moves 110 pixels
		// over 200 ms.
		TranslateAnimation an = new TranslateAnimation(0, (move.getLeft() + move.getWidth() / 2)
				- (oldmove.getLeft() + oldmove.getWidth() / 2), 0, 0);
		an.setDuration(200);
		// Without fill the indicator snaps back when the slide ends, and updataCurView then shows
		// the target indicator instead.
		an.setFillAfter(false);
		an.setFillBefore(false);
		an.setAnimationListener(new Animation.AnimationListener() {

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
				updataCurView(move);
				if (oldview != null) {
					((TextView) oldview).setTextColor(getResources().getColor(R.color.second_n));
				}
				((TextView) view).setTextColor(getResources().getColor(R.color.white));
				oldview = view;
				// The manager is fetched again here, on every slide end.
				mFragmentManager = getFragmentManager();
				FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
				// Only the first four tab ids open a child; for any other tab only the indicator
				// and colours change.
				if (view.getId() == 1 * 1992) {
					// Tags equal the tab ids, so a child kept by the fragment manager across
					// recreation is found and reused rather than built again.
					findresult = mFragmentManager.findFragmentByTag("1992");
					if (findresult != null) {
						m_list_frag_1 = (InstantFragment) findresult;
					}
					if (m_list_frag_1 == null) {
						m_list_frag_1 = InstantFragment.newInstance_2();
					}
					// Removes the child that was showing before the new one is added in the same
					// transaction.
					if (frag != null) {
						mFragmentTransaction.remove(frag);
					}
					frag = m_list_frag_1;
					// a fragment restored with the screen is already added
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "1992");
					mFragmentTransaction.commit();
				} else if (view.getId() == 2 * 1992) {
					findresult = mFragmentManager.findFragmentByTag("3984");
					if (findresult != null) {
						m_list_frag_2 = (NoSecondListFragment) findresult;
					}
					if (m_list_frag_2 == null) {
						m_list_frag_2 = NoSecondListFragment
								.newInstance((view.getTag().toString().split("_"))[0]);
					}
					if (frag != null) {
						mFragmentTransaction.remove(frag);
					}
					frag = m_list_frag_2;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "3984");
					mFragmentTransaction.commit();
				} else if (view.getId() == 3 * 1992) {
					findresult = mFragmentManager.findFragmentByTag("5976");
					if (findresult != null) {
						m_list_frag_3 = (PicListFragment) findresult;
					}
					if (m_list_frag_3 == null) {
						m_list_frag_3 = PicListFragment
								.newInstance((view.getTag().toString().split("_"))[0]);
					}
					if (frag != null) {
						mFragmentTransaction.remove(frag);
					}
					frag = m_list_frag_3;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "5976");
					mFragmentTransaction.commit();
				} else if (view.getId() == 4 * 1992) {
					findresult = mFragmentManager.findFragmentByTag("7968");
					if (findresult != null) {
						m_list_frag_4 = (PicListFragment) findresult;
					}
					if (m_list_frag_4 == null) {
						m_list_frag_4 = PicListFragment
								.newInstance((view.getTag().toString().split("_"))[0]);
					}
					if (frag != null) {
						mFragmentTransaction.remove(frag);
					}
					frag = m_list_frag_4;
					if (!frag.isAdded())
						mFragmentTransaction.add(R.id.content_news, frag, "7968");
					mFragmentTransaction.commit();
				}
			}
		});
		oldmove.startAnimation(an);
		second_items.invalidate();
	}

	/**
	 * findresult is scratch for tag lookups; frag is the child now shown in content_news.
	 */
	Fragment findresult=null;
	Fragment frag = null;

	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Hides the current indicator, shows v, and makes v the new oldmove; after the first call it
	 * also sets oldview visible.
	 */
	private void updataCurView(View v) {
		oldmove.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		if(isone)isone=false;else{
			oldview.setVisibility(View.VISIBLE);
		}
		oldmove = (ImageView) v;
	}
}
