/*
 * Gives callers typed references to the 54 child widgets of the tts_setting_layout resource, so
 * they do not have to look up each id themselves. A caller either calls inflate, which builds the
 * view tree from that layout and hands its root to bind, or calls bind directly on a tree that was
 * inflated elsewhere. bind looks up every child id under the root. If any lookup finds nothing, it
 * stops and throws. Otherwise it passes all the views to the private constructor, so every
 * instance holds a complete set of non-null references. The root must be a ConstraintLayout,
 * because bind casts it after the lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvovik.ebook.common.b2c.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, because the constructor is private, and inflate also ends in
 * bind. Every field is final and set once, so a binding describes one fixed view tree for its
 * whole life. To work with a different tree, call bind on that tree and use the new object it
 * returns.
 */
public final class TtsSettingBinding
{
	/**
	 * Holds the same object passed to bind, cast to ConstraintLayout. It is private and exposed
	 * through getRoot; code outside this class reaches child widgets through the public fields.
	 */
	private final ConstraintLayout rootView;

	/**
	 * Returns the root that was given to bind. After inflate with attachToParent true, this is
	 * still the inflated layout root and not the parent it was added to. LayoutInflater.inflate
	 * with attachToRoot true behaves differently: it returns the parent.
	 */
	@NonNull
	public ConstraintLayout getRoot()
	{
		return rootView;
	}

	/**
	 * Found under tts_setting_back_button. It is one of 2 ImageButton fields; the other,
	 * closeButton, comes from tts_setting_close_button, so a swap between these two could only be
	 * caught by checking the ids.
	 */
	@NonNull
	public final ImageButton backButton;

	/**
	 * Typed as plain View because bind looks up bottom_view_v as View. It is the first id bind
	 * checks, so if the root holds none of the expected children, the error names this id.
	 */
	@NonNull
	public final View bottomView;

	/**
	 * The builtin, child, man and woman groups share one shape in bind: a CheckBox from an _cb id,
	 * a ConstraintLayout from an _cl id, another from an _setting_cl id, a View from an _setting_v
	 * id, and a TextView whose id starts with tts_setting_.
	 */
	@NonNull
	public final CheckBox builtinCheckBox;

	/**
	 * Comes from tts_builtin_cl, while builtinSettingLayout comes from tts_builtin_setting_cl.
	 * Both are ConstraintLayout, so swapping them in the constructor call would still compile and
	 * bind the wrong container.
	 */
	@NonNull
	public final ConstraintLayout builtinLayout;

	@NonNull
	public final ConstraintLayout builtinSettingLayout;

	/**
	 * Typed as plain View, like every field whose id ends in _setting_v; bind performs no narrower
	 * cast for these 11 View fields.
	 */
	@NonNull
	public final View builtinSettingView;

	@NonNull
	public final TextView builtinTextView;

	/**
	 * From tts_setting_builtin_tv2. The builtin group is the only group with a second TextView,
	 * and bind checks this id right after tts_setting_builtin_tv.
	 */
	@NonNull
	public final TextView builtinTextView2;

	@NonNull
	public final CheckBox childCheckBox;

	/**
	 * From tts_child_cl. manLayout and womanLayout follow the same pattern, each from its own
	 * group's _cl id.
	 */
	@NonNull
	public final ConstraintLayout childLayout;

	@NonNull
	public final ConstraintLayout childSettingLayout;

	@NonNull
	public final View childSettingView;

	@NonNull
	public final TextView childTextView;

	/**
	 * The chinese char, exceptional tag and read bracket groups share a second shape: a
	 * ConstraintLayout from an _setting_cl id, a View from an _setting_v id, a ToggleButton from
	 * an _tb id, and a TextView from a tts_setting_..._tv id.
	 */
	@NonNull
	public final ConstraintLayout chineseCharSettingLayout;

	@NonNull
	public final View chineseCharSettingView;

	@NonNull
	public final TextView chineseCharTextView;

	/**
	 * Typed ToggleButton. findChildViewById is generic, so if tts_chinese_char_tb held some other
	 * widget class, the assignment in bind would throw ClassCastException instead of the
	 * missing-view exception.
	 */
	@NonNull
	public final ToggleButton chineseCharToggle;

	@NonNull
	public final ImageButton closeButton;

	@NonNull
	public final ConstraintLayout exceptionalTagSettingLayout;

	@NonNull
	public final View exceptionalTagSettingView;

	@NonNull
	public final TextView exceptionalTagTextView;

	@NonNull
	public final ToggleButton exceptionalTagToggle;

	/**
	 * From main_title_v, the second id bind checks. mainTitleTextView is unrelated to it in lookup
	 * order: it comes from tts_setting_main_title_tv much later.
	 */
	@NonNull
	public final View mainTitleView;

	@NonNull
	public final TextView mainTitleTextView;

	@NonNull
	public final CheckBox manCheckBox;

	@NonNull
	public final ConstraintLayout manLayout;

	@NonNull
	public final ConstraintLayout manSettingLayout;

	@NonNull
	public final View manSettingView;

	@NonNull
	public final TextView manTextView;

	@NonNull
	public final ConstraintLayout readBracketSettingLayout;

	@NonNull
	public final View readBracketSettingView;

	@NonNull
	public final TextView readBracketTextView;

	@NonNull
	public final ToggleButton readBracketToggle;

	/**
	 * Declared before speedClearTextView, and the constructor takes them in the same order. bind,
	 * however, looks up tts_setting_speed_title_tv well before tts_speed_clear_tv.
	 */
	@NonNull
	public final TextView speedTitleTextView;

	@NonNull
	public final TextView speedClearTextView;

	/**
	 * From tts_speed_down_bt, which shares its prefix with speedDownLayout (tts_speed_down_ll, a
	 * LinearLayout). speedUpButton and speedUpLayout use tts_speed_up_bt and tts_speed_up_ll in
	 * the same way.
	 */
	@NonNull
	public final Button speedDownButton;

	@NonNull
	public final LinearLayout speedDownLayout;

	/**
	 * From tts_speed_setting_box_cl. speedSettingLayout comes from tts_speed_setting_cl, so these
	 * two ConstraintLayout ids differ only by the _box part.
	 */
	@NonNull
	public final ConstraintLayout speedSettingBoxLayout;

	@NonNull
	public final ConstraintLayout speedSettingLayout;

	@NonNull
	public final View speedSettingView;

	@NonNull
	public final TextView speedTextView;

	@NonNull
	public final Button speedUpButton;

	@NonNull
	public final LinearLayout speedUpLayout;

	/**
	 * One of 3 Button fields. The other two come from tts_speed_down_bt and tts_speed_up_bt; this
	 * one comes from tts_setting_voice_bt.
	 */
	@NonNull
	public final Button voiceButton;

	/**
	 * From tts_setting_voice_cl, not tts_voice_setting_cl. That second id feeds
	 * voiceSettingLayout, so the two ids differ only in the order of setting and voice.
	 */
	@NonNull
	public final ConstraintLayout voiceLayout;

	@NonNull
	public final TextView voiceTitleTextView;

	@NonNull
	public final TextView voiceTextView;

	@NonNull
	public final ConstraintLayout voiceSettingLayout;

	@NonNull
	public final View voiceSettingView;

	/**
	 * From tts_woman_cb, one of the last ids bind checks. womanTextView comes from
	 * tts_setting_woman_tv, which is checked earlier along with the other tts_setting_ text views.
	 */
	@NonNull
	public final CheckBox womanCheckBox;

	@NonNull
	public final ConstraintLayout womanLayout;

	@NonNull
	public final ConstraintLayout womanSettingLayout;

	@NonNull
	public final View womanSettingView;

	@NonNull
	public final TextView womanTextView;

	/**
	 * Only bind calls this constructor. It copies each argument into the matching field without
	 * checks and relies on bind having already ruled out null. The arguments are positional, and
	 * besides the root there are 14 TextView, 15 ConstraintLayout and 11 View parameters, so a
	 * swapped pair compiles and silently binds the wrong widget.
	 */
	private TtsSettingBinding(@NonNull ConstraintLayout rootView,
		                         @NonNull ImageButton backButton,
		                         @NonNull View bottomView,
		                         @NonNull CheckBox builtinCheckBox,
		                         @NonNull ConstraintLayout builtinLayout,
		                         @NonNull ConstraintLayout builtinSettingLayout,
		                         @NonNull View builtinSettingView,
		                         @NonNull TextView builtinTextView,
		                         @NonNull TextView builtinTextView2,
		                         @NonNull CheckBox childCheckBox,
		                         @NonNull ConstraintLayout childLayout,
		                         @NonNull ConstraintLayout childSettingLayout,
		                         @NonNull View childSettingView,
		                         @NonNull TextView childTextView,
		                         @NonNull ConstraintLayout chineseCharSettingLayout,
		                         @NonNull View chineseCharSettingView,
		                         @NonNull TextView chineseCharTextView,
		                         @NonNull ToggleButton chineseCharToggle,
		                         @NonNull ImageButton closeButton,
		                         @NonNull ConstraintLayout exceptionalTagSettingLayout,
		                         @NonNull View exceptionalTagSettingView,
		                         @NonNull TextView exceptionalTagTextView,
		                         @NonNull ToggleButton exceptionalTagToggle,
		                         @NonNull View mainTitleView,
		                         @NonNull TextView mainTitleTextView,
		                         @NonNull CheckBox manCheckBox,
		                         @NonNull ConstraintLayout manLayout,
		                         @NonNull ConstraintLayout manSettingLayout,
		                         @NonNull View manSettingView,
		                         @NonNull TextView manTextView,
		                         @NonNull ConstraintLayout readBracketSettingLayout,
		                         @NonNull View readBracketSettingView,
		                         @NonNull TextView readBracketTextView,
		                         @NonNull ToggleButton readBracketToggle,
		                         @NonNull TextView speedTitleTextView,
		                         @NonNull TextView speedClearTextView,
		                         @NonNull Button speedDownButton,
		                         @NonNull LinearLayout speedDownLayout,
		                         @NonNull ConstraintLayout speedSettingBoxLayout,
		                         @NonNull ConstraintLayout speedSettingLayout,
		                         @NonNull View speedSettingView,
		                         @NonNull TextView speedTextView,
		                         @NonNull Button speedUpButton,
		                         @NonNull LinearLayout speedUpLayout,
		                         @NonNull Button voiceButton,
		                         @NonNull ConstraintLayout voiceLayout,
		                         @NonNull TextView voiceTitleTextView,
		                         @NonNull TextView voiceTextView,
		                         @NonNull ConstraintLayout voiceSettingLayout,
		                         @NonNull View voiceSettingView,
		                         @NonNull CheckBox womanCheckBox,
		                         @NonNull ConstraintLayout womanLayout,
		                         @NonNull ConstraintLayout womanSettingLayout,
		                         @NonNull View womanSettingView,
		                         @NonNull TextView womanTextView)
	{
		// rootView stays private while every child is a public final field, so callers can read
		// widgets directly but cannot replace them.
		this.rootView = rootView;
		this.backButton = backButton;
		this.bottomView = bottomView;
		this.builtinCheckBox = builtinCheckBox;
		this.builtinLayout = builtinLayout;
		this.builtinSettingLayout = builtinSettingLayout;
		this.builtinSettingView = builtinSettingView;
		this.builtinTextView = builtinTextView;
		this.builtinTextView2 = builtinTextView2;
		this.childCheckBox = childCheckBox;
		this.childLayout = childLayout;
		this.childSettingLayout = childSettingLayout;
		this.childSettingView = childSettingView;
		this.childTextView = childTextView;
		this.chineseCharSettingLayout = chineseCharSettingLayout;
		this.chineseCharSettingView = chineseCharSettingView;
		this.chineseCharTextView = chineseCharTextView;
		this.chineseCharToggle = chineseCharToggle;
		this.closeButton = closeButton;
		this.exceptionalTagSettingLayout = exceptionalTagSettingLayout;
		this.exceptionalTagSettingView = exceptionalTagSettingView;
		this.exceptionalTagTextView = exceptionalTagTextView;
		this.exceptionalTagToggle = exceptionalTagToggle;
		this.mainTitleView = mainTitleView;
		this.mainTitleTextView = mainTitleTextView;
		this.manCheckBox = manCheckBox;
		this.manLayout = manLayout;
		this.manSettingLayout = manSettingLayout;
		this.manSettingView = manSettingView;
		this.manTextView = manTextView;
		this.readBracketSettingLayout = readBracketSettingLayout;
		this.readBracketSettingView = readBracketSettingView;
		this.readBracketTextView = readBracketTextView;
		this.readBracketToggle = readBracketToggle;
		this.speedTitleTextView = speedTitleTextView;
		this.speedClearTextView = speedClearTextView;
		this.speedDownButton = speedDownButton;
		this.speedDownLayout = speedDownLayout;
		this.speedSettingBoxLayout = speedSettingBoxLayout;
		this.speedSettingLayout = speedSettingLayout;
		this.speedSettingView = speedSettingView;
		this.speedTextView = speedTextView;
		this.speedUpButton = speedUpButton;
		this.speedUpLayout = speedUpLayout;
		this.voiceButton = voiceButton;
		this.voiceLayout = voiceLayout;
		this.voiceTitleTextView = voiceTitleTextView;
		this.voiceTextView = voiceTextView;
		this.voiceSettingLayout = voiceSettingLayout;
		this.voiceSettingView = voiceSettingView;
		this.womanCheckBox = womanCheckBox;
		this.womanLayout = womanLayout;
		this.womanSettingLayout = womanSettingLayout;
		this.womanSettingView = womanSettingView;
		this.womanTextView = womanTextView;
	}

	/**
	 * Builds the view tree from R.layout.tts_setting_layout with the given inflater and returns a
	 * binding over it. The inflater's context decides which theme and resources the new views use.
	 */
	@NonNull
	public static TtsSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
	{
		// Inflates with attachToRoot false even when attaching is requested, so the call returns
		// the layout root itself. When a parent is given, it still supplies the LayoutParams for
		// that root.
		View root = inflater.inflate(R.layout.tts_setting_layout, parent, false);
		// When attachToParent is true, parent must not be null, because addView is called on it.
		// The root is appended as the last child of parent.
		if (attachToParent)
		{
			parent.addView(root);
		}
		// bind runs after addView. So if a required view is missing, the root is already attached
		// to parent when the exception is thrown.
		return bind(root);
	}

	// Finds every required child view; throws naming the first one that is missing.
	@NonNull
	public static TtsSettingBinding bind(@NonNull View rootView)
	{
		// id always holds the resource id of the lookup in progress. Each lookup assigns id first,
		// so when a lookup returns null and control falls out of every enclosing if, the throw at
		// the end reports exactly that id.
		int id;
		// Lookups run in alphabetical order of the resource entry names, not in field or
		// constructor order. This decides which id is reported when several are missing: if both
		// tts_child_cb and tts_woman_cb are absent, the message names tts_child_cb.
		id = R.id.bottom_view_v;
		// findChildViewById returns null when no view with this id is found under rootView. That
		// null is the only failure signal the checks below react to.
		View bottomView = ViewBindings.findChildViewById(rootView, R.id.bottom_view_v);
		// Each null check wraps the next lookup, and no if has an else branch. A null at any depth
		// skips the remaining lookups and the return, leaving the throw after the outermost block
		// as the only way out.
		if (bottomView != null)
		{
			id = R.id.main_title_v;
			View mainTitleView = ViewBindings.findChildViewById(rootView, R.id.main_title_v);
			if (mainTitleView != null)
			{
				id = R.id.tts_builtin_cb;
				// The generic result is cast to CheckBox at this assignment. A widget of the wrong
				// class under tts_builtin_cb therefore throws ClassCastException here instead of
				// producing the missing-view message.
				CheckBox builtinCheckBox = ViewBindings.findChildViewById(rootView, R.id.tts_builtin_cb);
				if (builtinCheckBox != null)
				{
					id = R.id.tts_builtin_cl;
					ConstraintLayout builtinLayout = ViewBindings.findChildViewById(rootView, R.id.tts_builtin_cl);
					if (builtinLayout != null)
					{
						id = R.id.tts_builtin_setting_cl;
						ConstraintLayout builtinSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_builtin_setting_cl);
						if (builtinSettingLayout != null)
						{
							id = R.id.tts_builtin_setting_v;
							View builtinSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_builtin_setting_v);
							if (builtinSettingView != null)
							{
								id = R.id.tts_child_cb;
								CheckBox childCheckBox = ViewBindings.findChildViewById(rootView, R.id.tts_child_cb);
								if (childCheckBox != null)
								{
									id = R.id.tts_child_cl;
									ConstraintLayout childLayout = ViewBindings.findChildViewById(rootView, R.id.tts_child_cl);
									if (childLayout != null)
									{
										id = R.id.tts_child_setting_cl;
										ConstraintLayout childSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_child_setting_cl);
										if (childSettingLayout != null)
										{
											id = R.id.tts_child_setting_v;
											View childSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_child_setting_v);
											if (childSettingView != null)
											{
												// The chinese char group starts here. Its three ids
												// and those of the exceptional tag group below sort
												// before tts_man_, so they are checked before the
												// man group.
												id = R.id.tts_chinese_char_setting_cl;
												ConstraintLayout chineseCharSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_chinese_char_setting_cl);
												if (chineseCharSettingLayout != null)
												{
													id = R.id.tts_chinese_char_setting_v;
													View chineseCharSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_chinese_char_setting_v);
													if (chineseCharSettingView != null)
													{
														id = R.id.tts_chinese_char_tb;
														ToggleButton chineseCharToggle = ViewBindings.findChildViewById(rootView, R.id.tts_chinese_char_tb);
														if (chineseCharToggle != null)
														{
															id = R.id.tts_exceptional_tag_setting_cl;
															ConstraintLayout exceptionalTagSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_exceptional_tag_setting_cl);
															if (exceptionalTagSettingLayout != null)
															{
																id = R.id.tts_exceptional_tag_setting_v;
																View exceptionalTagSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_exceptional_tag_setting_v);
																if (exceptionalTagSettingView != null)
																{
																	id = R.id.tts_exceptional_tag_tb;
																	ToggleButton exceptionalTagToggle = ViewBindings.findChildViewById(rootView, R.id.tts_exceptional_tag_tb);
																	if (exceptionalTagToggle != null)
																	{
																		id = R.id.tts_man_cb;
																		CheckBox manCheckBox = ViewBindings.findChildViewById(rootView, R.id.tts_man_cb);
																		if (manCheckBox != null)
																		{
																			id = R.id.tts_man_cl;
																			ConstraintLayout manLayout = ViewBindings.findChildViewById(rootView, R.id.tts_man_cl);
																			if (manLayout != null)
																			{
																				id = R.id.tts_man_setting_cl;
																				ConstraintLayout manSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_man_setting_cl);
																				if (manSettingLayout != null)
																				{
																					id = R.id.tts_man_setting_v;
																					View manSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_man_setting_v);
																					if (manSettingView != null)
																					{
																						id = R.id.tts_read_bracket_setting_cl;
																						ConstraintLayout readBracketSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_read_bracket_setting_cl);
																						if (readBracketSettingLayout != null)
																						{
																							id = R.id.tts_read_bracket_setting_v;
																							View readBracketSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_read_bracket_setting_v);
																							if (readBracketSettingView != null)
																							{
																								id = R.id.tts_read_bracket_tb;
																								ToggleButton readBracketToggle = ViewBindings.findChildViewById(rootView, R.id.tts_read_bracket_tb);
																								if (readBracketToggle != null)
																								{
																									// From here through tts_setting_woman_tv, bind
																									// checks every tts_setting_ id. These include the
																									// text views of all groups, both ImageButtons, and
																									// the voice button and layout.
																									id = R.id.tts_setting_back_button;
																									ImageButton backButton = ViewBindings.findChildViewById(rootView, R.id.tts_setting_back_button);
																									if (backButton != null)
																									{
																										id = R.id.tts_setting_builtin_tv;
																										TextView builtinTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_builtin_tv);
																										if (builtinTextView != null)
																										{
																											id = R.id.tts_setting_builtin_tv2;
																											TextView builtinTextView2 = ViewBindings.findChildViewById(rootView, R.id.tts_setting_builtin_tv2);
																											if (builtinTextView2 != null)
																											{
																												id = R.id.tts_setting_child_tv;
																												TextView childTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_child_tv);
																												if (childTextView != null)
																												{
																													id = R.id.tts_setting_chinese_char_tv;
																													TextView chineseCharTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_chinese_char_tv);
																													if (chineseCharTextView != null)
																													{
																														id = R.id.tts_setting_close_button;
																														ImageButton closeButton = ViewBindings.findChildViewById(rootView, R.id.tts_setting_close_button);
																														if (closeButton != null)
																														{
																															id = R.id.tts_setting_exceptional_tag_tv;
																															TextView exceptionalTagTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_exceptional_tag_tv);
																															if (exceptionalTagTextView != null)
																															{
																																id = R.id.tts_setting_main_title_tv;
																																TextView mainTitleTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_main_title_tv);
																																if (mainTitleTextView != null)
																																{
																																	id = R.id.tts_setting_man_tv;
																																	TextView manTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_man_tv);
																																	if (manTextView != null)
																																	{
																																		id = R.id.tts_setting_read_bracket_tv;
																																		TextView readBracketTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_read_bracket_tv);
																																		if (readBracketTextView != null)
																																		{
																																			id = R.id.tts_setting_speed_title_tv;
																																			TextView speedTitleTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_speed_title_tv);
																																			if (speedTitleTextView != null)
																																			{
																																				id = R.id.tts_setting_voice_bt;
																																				Button voiceButton = ViewBindings.findChildViewById(rootView, R.id.tts_setting_voice_bt);
																																				if (voiceButton != null)
																																				{
																																					id = R.id.tts_setting_voice_cl;
																																					ConstraintLayout voiceLayout = ViewBindings.findChildViewById(rootView, R.id.tts_setting_voice_cl);
																																					if (voiceLayout != null)
																																					{
																																						id = R.id.tts_setting_voice_title_tv;
																																						TextView voiceTitleTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_voice_title_tv);
																																						if (voiceTitleTextView != null)
																																						{
																																							id = R.id.tts_setting_voice_tv;
																																							TextView voiceTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_voice_tv);
																																							if (voiceTextView != null)
																																							{
																																								id = R.id.tts_setting_woman_tv;
																																								TextView womanTextView = ViewBindings.findChildViewById(rootView, R.id.tts_setting_woman_tv);
																																								if (womanTextView != null)
																																								{
																																									// tts_speed_ ids sort after every tts_setting_ id.
																																									// That is why speedClearTextView is checked here,
																																									// far from speedTitleTextView.
																																									id = R.id.tts_speed_clear_tv;
																																									TextView speedClearTextView = ViewBindings.findChildViewById(rootView, R.id.tts_speed_clear_tv);
																																									if (speedClearTextView != null)
																																									{
																																										id = R.id.tts_speed_down_bt;
																																										Button speedDownButton = ViewBindings.findChildViewById(rootView, R.id.tts_speed_down_bt);
																																										if (speedDownButton != null)
																																										{
																																											id = R.id.tts_speed_down_ll;
																																											LinearLayout speedDownLayout = ViewBindings.findChildViewById(rootView, R.id.tts_speed_down_ll);
																																											if (speedDownLayout != null)
																																											{
																																												id = R.id.tts_speed_setting_box_cl;
																																												ConstraintLayout speedSettingBoxLayout = ViewBindings.findChildViewById(rootView, R.id.tts_speed_setting_box_cl);
																																												if (speedSettingBoxLayout != null)
																																												{
																																													id = R.id.tts_speed_setting_cl;
																																													ConstraintLayout speedSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_speed_setting_cl);
																																													if (speedSettingLayout != null)
																																													{
																																														id = R.id.tts_speed_setting_v;
																																														View speedSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_speed_setting_v);
																																														if (speedSettingView != null)
																																														{
																																															id = R.id.tts_speed_text_tv;
																																															TextView speedTextView = ViewBindings.findChildViewById(rootView, R.id.tts_speed_text_tv);
																																															if (speedTextView != null)
																																															{
																																																id = R.id.tts_speed_up_bt;
																																																Button speedUpButton = ViewBindings.findChildViewById(rootView, R.id.tts_speed_up_bt);
																																																if (speedUpButton != null)
																																																{
																																																	id = R.id.tts_speed_up_ll;
																																																	LinearLayout speedUpLayout = ViewBindings.findChildViewById(rootView, R.id.tts_speed_up_ll);
																																																	if (speedUpLayout != null)
																																																	{
																																																		// tts_voice_setting_cl is checked here, separately
																																																		// from tts_setting_voice_cl earlier. Both are
																																																		// ConstraintLayout, so passing them in each other's
																																																		// constructor position would compile.
																																																		id = R.id.tts_voice_setting_cl;
																																																		ConstraintLayout voiceSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_voice_setting_cl);
																																																		if (voiceSettingLayout != null)
																																																		{
																																																			id = R.id.tts_voice_setting_v;
																																																			View voiceSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_voice_setting_v);
																																																			if (voiceSettingView != null)
																																																			{
																																																				id = R.id.tts_woman_cb;
																																																				CheckBox womanCheckBox = ViewBindings.findChildViewById(rootView, R.id.tts_woman_cb);
																																																				if (womanCheckBox != null)
																																																				{
																																																					id = R.id.tts_woman_cl;
																																																					ConstraintLayout womanLayout = ViewBindings.findChildViewById(rootView, R.id.tts_woman_cl);
																																																					if (womanLayout != null)
																																																					{
																																																						id = R.id.tts_woman_setting_cl;
																																																						ConstraintLayout womanSettingLayout = ViewBindings.findChildViewById(rootView, R.id.tts_woman_setting_cl);
																																																						if (womanSettingLayout != null)
																																																						{
																																																							// The last of the 54 lookups. Only when this one
																																																							// also succeeds does bind build the binding.
																																																							id = R.id.tts_woman_setting_v;
																																																							View womanSettingView = ViewBindings.findChildViewById(rootView, R.id.tts_woman_setting_v);
																																																							if (womanSettingView != null)
																																																							{
																																																								// The cast to ConstraintLayout happens only after
																																																								// all 54 lookups succeed, so a root of another class
																																																								// passes the lookups and then fails here with
																																																								// ClassCastException. Arguments follow constructor
																																																								// order, not lookup order. To add a view, add a new
																																																								// id assignment, lookup and nested check above, plus
																																																								// a parameter, field and assignment at the same
																																																								// position in the constructor.
																																																								return new TtsSettingBinding((ConstraintLayout) rootView,
																																																										backButton,
																																																										bottomView,
																																																										builtinCheckBox,
																																																										builtinLayout,
																																																										builtinSettingLayout,
																																																										builtinSettingView,
																																																										builtinTextView,
																																																										builtinTextView2,
																																																										childCheckBox,
																																																										childLayout,
																																																										childSettingLayout,
																																																										childSettingView,
																																																										childTextView,
																																																										chineseCharSettingLayout,
																																																										chineseCharSettingView,
																																																										chineseCharTextView,
																																																										chineseCharToggle,
																																																										closeButton,
																																																										exceptionalTagSettingLayout,
																																																										exceptionalTagSettingView,
																																																										exceptionalTagTextView,
																																																										exceptionalTagToggle,
																																																										mainTitleView,
																																																										mainTitleTextView,
																																																										manCheckBox,
																																																										manLayout,
																																																										manSettingLayout,
																																																										manSettingView,
																																																										manTextView,
																																																										readBracketSettingLayout,
																																																										readBracketSettingView,
																																																										readBracketTextView,
																																																										readBracketToggle,
																																																										speedTitleTextView,
																																																										speedClearTextView,
																																																										speedDownButton,
																																																										speedDownLayout,
																																																										speedSettingBoxLayout,
																																																										speedSettingLayout,
																																																										speedSettingView,
																																																										speedTextView,
																																																										speedUpButton,
																																																										speedUpLayout,
																																																										voiceButton,
																																																										voiceLayout,
																																																										voiceTitleTextView,
																																																										voiceTextView,
																																																										voiceSettingLayout,
																																																										voiceSettingView,
																																																										womanCheckBox,
																																																										womanLayout,
																																																										womanSettingLayout,
																																																										womanSettingView,
																																																										womanTextView);
																																																							}
																																																						}
																																																					}
																																																				}
																																																			}
																																																		}
																																																	}
																																																}
																																															}
																																														}
																																													}
																																												}
																																											}
																																										}
																																									}
																																								}
																																							}
																																						}
																																					}
																																				}
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only when some lookup returned null. getResourceName returns the full
		// package:type/entry name of id, so a missing tts_man_cl gives a message ending in
		// :id/tts_man_cl. Because the exception type is NullPointerException, callers that catch
		// only other exception types will not intercept it.
		throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
	}
}
