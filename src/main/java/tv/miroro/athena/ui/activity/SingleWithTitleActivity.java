/*
 * Hosts one fragment under a title bar, both chosen by the intent's "type" extra. Only
 * TYPE_SELECT_COUNTRY_CODE gives a title and a fragment; any other type leaves the content area
 * empty. The back icon finishes with RESULT_CANCELED.
 */
package tv.miroro.athena.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.ImSelectCountryCodeFragment;

/**
 * 带标题的单 Fragment 容器页面
 */
public class SingleWithTitleActivity extends IMBaseActivity {

  public static final int TYPE_SELECT_COUNTRY_CODE = 1;

  private int type;
  private String name;
  private TextView titleView;

  @Override public void initView() {
    Intent intent = getIntent();
    if(intent!=null){
      // A missing extra gives -1, and a null intent leaves type at 0; neither matches a known
      // type.
      type = intent.getIntExtra("type",-1);
      name = intent.getStringExtra("name");
    }
    setContentView(R.layout.im_activity_single_with_title);
    findViewById(R.id.im_back_icon).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Reports cancellation, so a caller waiting for a result can tell backing out from a
        // selection.
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    titleView = (TextView) findViewById(R.id.im_tittle_name);
  }

  @Override public void initData() {
    if (type == TYPE_SELECT_COUNTRY_CODE) {
      titleView.setText(R.string.im_str_select_county_code);
    }

    Fragment fragment = null;
    if (type == TYPE_SELECT_COUNTRY_CODE) {
      fragment = createCountryCodeFragment();
    }
    // No fragment is added for unknown types.
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction().add(R.id.im_content, fragment).commit();
    }
  }


  private Fragment createCountryCodeFragment() {
    return ImSelectCountryCodeFragment.newInstance();
  }
}
