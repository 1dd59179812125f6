package com.ellavel.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;

/**
 * Base of the favourites screen (layout st_shoucang): three tabs main_part1..3 (android:onClick
 * btn_click) over the container content, each with a marker main_partN_move under it that slides
 * to the chosen tab. The subclass switches the shown part in changePart and picks the first tab in
 * beginCreate.
 */
public abstract class AbsFavoritesActivity extends FragmentActivity {
	/** The tab chosen last. */
	public TextView m_Oldclick;
	/** Whether a tab change slides the marker (startSlip) before the part changes. */
	public boolean hasAnimation = false;
	/** Markers of the three tabs; the visible one marks the current tab. */
	public View[] m_MoveView;
	/** The fragment shown in content. */
	public Fragment frag;
	/** The marker that is visible now. */
	View m_OldMoveView;

	public abstract void changePart(View v, FragmentManager fm);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_shoucang);
		findViewById(R.id.shoucang_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		beginCreate();
	}

	/**
	 * Hook run once the layout is set: finds the tab markers, with the first one showing. A subclass
	 * sets its flags and opens its first tab after calling this.
	 */
	public void beginCreate() {
		m_MoveView = new View[] { findViewById(R.id.main_part1_move), findViewById(R.id.main_part2_move),
				findViewById(R.id.main_part3_move) };
		for (View mv : m_MoveView) {
			mv.setVisibility(View.INVISIBLE);
		}
		m_MoveView[0].setVisibility(View.VISIBLE);
		m_OldMoveView = m_MoveView[0];
	}

	/**
	 * Tab tap (android:onClick of main_part1..3): the subclass shows the tab's part, through
	 * startSlip when hasAnimation is set.
	 */
	public abstract void btn_click(View v);

	/** Hides the old marker (keeping its room) and shows current_move. */
	void updataCurView(View current_move) {
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		m_OldMoveView = current_move;
	}

	/**
	 * Slides the visible marker over to move (by the gap between their left edges), then shows move
	 * in its place and calls changePart for the tab current. When move is already the visible marker
	 * there is nothing to slide and the part changes at once.
	 */
	public void startSlip(final View current, final View move) {
		if (move == m_OldMoveView) {
			changePart(current, getSupportFragmentManager());
			return;
		}
		TranslateAnimation anim = new TranslateAnimation(0, move.getLeft() - m_OldMoveView.getLeft(), 0, 0);
		anim.setDuration(400);
		anim.setFillAfter(false);
		anim.setFillBefore(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// the marker only moves; the swap waits for the end
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// runs once
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updataCurView(move);
				changePart(current, getSupportFragmentManager());
			}
		});
		m_OldMoveView.startAnimation(anim);
	}
}
