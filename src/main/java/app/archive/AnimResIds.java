package app.archive;

import com.dorbenix.pf2earchive.R;

/**
 * Exposes the menu and loading animations outside the app package.
 */
public abstract class AnimResIds
{
	/**
	 * Plain static ints, not final: assigning one changes the id every later reader gets.
	 */
	static public int fab_open_anim = R.anim.fab_open_anim;
	static public int fab_close_anim = R.anim.fab_close_anim;
	static public int menu_show_anim = R.anim.menu_show_anim;
	static public int menu_hide_anim = R.anim.menu_hide_anim;
	static public int loading_animation = R.anim.loading_animation;
}
