/*
 * Builds a full-screen translucent dialog entirely in code: a dimmed RelativeLayout holds the
 * picture, scaled to fit inside a margin, and a close button loaded from assets in the top-right
 * corner. The constructor does all of the setup. The only way out is onClick, which posts the
 * stored message to the handler and then dismisses the dialog.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.AngleUtil;

/**
 * Shows a picture turned for the tab (90 degrees for tab 1, -90 for tab 2) with a close button.
 * Closing sends the handler the message id it was given.
 */
final class PictureDialog extends Dialog implements View.OnClickListener {

	private Handler closeHandler;
	private int messageId;

	public PictureDialog(Context context, Bitmap picture, int tab, Handler closeHandler, boolean isTablet) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.closeHandler = closeHandler;
		// The tab number doubles as the message code, so closing the tab 2 picture delivers a
		// message whose what is 2.
		this.messageId = tab;
		// Only the close button closes it, so the caller always gets its message.
		setCancelable(false);
		// requestWindowFeature must run before setContentView below, because Android throws if a
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RelativeLayout layout = new RelativeLayout(context);
		// Black with alpha 0xCC of 0xFF, so the screen underneath stays faintly visible around the
		// picture.
		layout.setBackgroundColor(Color.parseColor("#cc000000"));

		ImageView image = new ImageView(context);
		if (tab == 1)
			image.setImageDrawable(AngleUtil.rotateDrawable(picture, 90));
		else if (tab == 2)
			image.setImageDrawable(AngleUtil.rotateDrawable(picture, -90));
		else
			image.setImageBitmap(picture);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// For example, 35 dp at density 2.0 gives 70 px on every side, which also leaves room for
		// the close button in the corner.
		int margin = (int) dpToPx(context, isTablet ? 50 : 35);
		imageParams.setMargins(margin, margin, margin, margin);
		layout.addView(image, imageParams);

		Button closeButton = new Button(context);
		closeButton.setBackgroundDrawable(AngleUtil.loadDrawableFromAssets(context, "images/close_button_icon.png"));
		int size = (int) dpToPx(context, isTablet ? 40 : 28);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.setMargins(0, (int) dpToPx(context, 5), (int) dpToPx(context, 5), 0);
		closeButton.setOnClickListener(this);
		layout.addView(closeButton, closeParams);

		setContentView(layout);
	}

	@Override
	public final void onClick(View v) {
		// An empty message carries only its what code, the tab number taken from the constructor.
		closeHandler.sendEmptyMessage(messageId);
		dismiss();
	}

	private static float dpToPx(Context context, float dp) {
		// applyDimension multiplies dp by the display density, and Math.round snaps the result to
		// a whole pixel. For example, 28 dp at density 1.5 gives 42.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
