/*
 * Supplies a title bar fragment with a text label and a cancel button. By default the button sends
 * a back press to the host activity. setCancleButton stores a replacement listener, which is
 * applied at the next onResume.
 */
package com.lanvotor.selledor.controler.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvotor.selledor.R;

public class TitleFragment extends Fragment implements View.OnClickListener {

    private TextView titleText;
    private ImageButton titleCancleButton;
    private View view;
    private OnClickListener l;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_personlogin_title, container,
                false);
        titleCancleButton = (ImageButton) view.findViewById(R.id.cancelButton);
        titleText = (TextView) view.findViewById(R.id.persionText);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is chosen at resume time, so setCancleButton called after the fragment has
        // resumed takes effect only at its next resume.
        if (l != null) {
            titleCancleButton.setOnClickListener(l);
        } else {
            titleCancleButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Works only after onCreateView has run, since titleText is assigned there.
     */
    public void setTitleContent(String content) {
        titleText.setText(content);
    }

    public void setCancleButton(OnClickListener l) {
        this.l = l;
    }
}
