/*
 * Holds final, typed references to the password-input layout: the root LinearLayout, an EditText,
 * four View and TextView pairs, message TextViews, a description row and the nested title-bar
 * binding. A subclass constructor supplies each reference, and this class stores it unchanged
 * without doing any binding itself. Two subclasses shown here fill it from the same slot layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PasswordInputBindingBase extends ViewDataBinding {
  public final TextView appLockInputPasswordMsg;

  public final TextView appLockInputPasswordMsgWrong;

  public final LinearLayout passwordInputBaseLayout;

  public final TextView passwordForgetMsg;

  public final LinearLayout passwordInputDescLayout01;

  public final TextView passwordInputDescTv01;

  public final EditText passwordInputEt;

  public final TextView passwordInputTv01;

  public final TextView passwordInputTv02;

  public final TextView passwordInputTv03;

  public final TextView passwordInputTv04;

  public final View passwordInputView01;

  public final View passwordInputView02;

  public final View passwordInputView03;

  public final View passwordInputView04;

  /**
   * A child binding, not a view. Its own fields reach the views of the included title-bar layout.
   */
  public final TitleBarBindingBase titlebarLayout;

  /**
   * Parameters arrive in the order in which the subclasses cast their array slots. Many share the
   * TextView or View type, so swapping two of them would compile but bind the wrong view.
   */
  protected PasswordInputBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appLockInputPasswordMsg, TextView appLockInputPasswordMsgWrong,
      LinearLayout passwordInputBaseLayout, TextView passwordForgetMsg,
      LinearLayout passwordInputDescLayout01, TextView passwordInputDescTv01, EditText passwordInputEt,
      TextView passwordInputTv01, TextView passwordInputTv02, TextView passwordInputTv03,
      TextView passwordInputTv04, View passwordInputView01, View passwordInputView02,
      View passwordInputView03, View passwordInputView04, TitleBarBindingBase titlebarLayout) {
    // Both subclasses pass 1 here, reserving one observable slot for the title bar.
    super(_bindingComponent, _root, _localFieldCount);
    this.appLockInputPasswordMsg = appLockInputPasswordMsg;
    this.appLockInputPasswordMsgWrong = appLockInputPasswordMsgWrong;
    this.passwordInputBaseLayout = passwordInputBaseLayout;
    this.passwordForgetMsg = passwordForgetMsg;
    this.passwordInputDescLayout01 = passwordInputDescLayout01;
    this.passwordInputDescTv01 = passwordInputDescTv01;
    this.passwordInputEt = passwordInputEt;
    this.passwordInputTv01 = passwordInputTv01;
    this.passwordInputTv02 = passwordInputTv02;
    this.passwordInputTv03 = passwordInputTv03;
    this.passwordInputTv04 = passwordInputTv04;
    this.passwordInputView01 = passwordInputView01;
    this.passwordInputView02 = passwordInputView02;
    this.passwordInputView03 = passwordInputView03;
    this.passwordInputView04 = passwordInputView04;
    this.titlebarLayout = titlebarLayout;
  }
}
