/*
 * Base fragment that also acts as a click listener; its onClick does nothing until a subclass
 * overrides it.
 */
package com.ellano.stylist.base;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
