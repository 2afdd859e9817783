/*
 * Builds a translucent, title-less dialog whose image, title and two buttons are set from
 * constructor arguments and applied in onCreate. The constructor only stores values. onCreate
 * inflates the layout, fills the views, and then hides the image, the title or either button
 * depending on which arguments were given. A button that has text but no listener gets a handler
 * that cancels the dialog.
 */
package com.lanvotor.selledor.controler.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotor.selledor.R;

public class CustomDialog extends Dialog implements
		DialogInterface {

	private Context context;

	private boolean isShowImage;
	private boolean isCancel;

	private String title;
	private String message;

	private String positiveButtonMsg;
	private String negativeButtonMsg;
	private android.view.View.OnClickListener positiveButtonOnClickListender;

	private android.view.View.OnClickListener negativeButtonOnClickListender;

	public CustomDialog(Context context, boolean isShowImage, boolean isCancel,
			String title, String message, String negativeButtonMsg,
			android.view.View.OnClickListener negativeButtonOnClickListender,
			String positiveButtonMsg,
			android.view.View.OnClickListener positiveButtonOnClickListender) {
		// The style resource is passed to Dialog so the window takes its translucent, no-title
		// look instead of the default dialog theme.
		super(context, R.style.Translucent_NoTitle);
		this.context = context;
		this.isShowImage = isShowImage;
		this.isCancel = isCancel;
		this.title = title;
		this.message = message;
		this.negativeButtonMsg = negativeButtonMsg;
		this.negativeButtonOnClickListender = negativeButtonOnClickListender;
		this.positiveButtonMsg = positiveButtonMsg;
		this.positiveButtonOnClickListender = positiveButtonOnClickListender;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isCancel controls both the back key and taps outside the window, so false leaves the
		// buttons as the only way to close the dialog.
		this.setCancelable(isCancel);
		this.setCanceledOnTouchOutside(isCancel);
		Window window = this.getWindow();
		window.setContentView(R.layout.activity_custom_dialog);

		ImageView dialogImagView = (ImageView) window
				.findViewById(R.id.dialog_iv);
		TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
		TextView dialogMsg = (TextView) window.findViewById(R.id.dialog_msg);
		Button okBtn = (Button) window.findViewById(R.id.OK_Button);
		Button otherBtn = (Button) window.findViewById(R.id.other_Button);
		// These first assignments are overwritten below: the button blocks set the same listener
		// again when it is non-null, or replace a null one with the cancel handler.
		okBtn.setOnClickListener(positiveButtonOnClickListender);
		otherBtn.setOnClickListener(negativeButtonOnClickListender);

		Animation ivAnimation = AnimationUtils.loadAnimation(context,
				R.anim.dialog_rotate);
		dialogImagView.startAnimation(ivAnimation);
		dialogTitle.setText(title);
		dialogMsg.setText(message);
		okBtn.setText(positiveButtonMsg);
		otherBtn.setText(negativeButtonMsg);

		if (!isShowImage) {
			dialogImagView.setVisibility(View.GONE);
		} else {
			dialogImagView.setVisibility(View.VISIBLE);
		}

		// Only a null title hides the title view; an empty string keeps it visible with no text.
		// The message view is never hidden.
		if (title == null) {
			dialogTitle.setVisibility(View.GONE);
		} else {
			dialogTitle.setVisibility(View.VISIBLE);
		}

		// other button
		if (negativeButtonMsg != null) {
			otherBtn.setVisibility(View.VISIBLE);
			if (negativeButtonOnClickListender != null) {
				otherBtn.setOnClickListener(negativeButtonOnClickListender);
			} else {
				// 设置点击button关闭
				setCancelThisButtonClick(otherBtn);
			}
		} else {
			otherBtn.setVisibility(View.GONE);
		}

		// OK button
		if (positiveButtonMsg != null) {
			okBtn.setVisibility(View.VISIBLE);
			if (positiveButtonOnClickListender != null) {
				okBtn.setOnClickListener(positiveButtonOnClickListender);
			} else {
				// 设置点击button关闭
				setCancelThisButtonClick(okBtn);
			}
		} else {
			okBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets a visible button with no listener still close the dialog; cancel() also runs any cancel
	 * listener registered on the dialog.
	 */
	private void setCancelThisButtonClick(Button button) {

		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
