/*
 * Shows a splash image, decoded to fit the screen height, for one second and then finishes with
 * RESULT_OK. If decoding gives no bitmap, it finishes at once with the same result, so a waiting
 * caller continues either way.
 */
package com.valrazo.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.core.BaseActivity;
import com.core.utils.ImageUtil;
import com.core.utils.Utils;
import com.valrazo.R;

public class WelcomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		ImageView img = (ImageView) findViewById(R.id.welcome_img);
		int screenHeight = Utils.getScreenHeigh(this);
		Bitmap bitma = ImageUtil.decodeResource(this, R.drawable.welcome, screenHeight);
		if (bitma == null) {
			setResult(RESULT_OK);
			finish();
		} else {
			img.setImageBitmap(bitma);

			img.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 1000);

		}
	}
}
