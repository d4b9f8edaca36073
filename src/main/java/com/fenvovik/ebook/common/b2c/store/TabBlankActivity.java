/*
 * An Activity whose screen is just the store_tab_blank layout, with no further logic.
 */
package com.fenvovik.ebook.common.b2c.store;

import android.app.Activity;
import android.os.Bundle;

import com.fenvovik.ebook.common.b2c.R;

public class TabBlankActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Activity requires the superclass onCreate call before any further setup.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.store_tab_blank);
  }
}
