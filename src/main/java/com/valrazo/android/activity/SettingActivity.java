/*
 * Shows the signed-in user's settings: onCreate fills the nickname field and avatar from
 * UserManager, and onClick routes each tapped row. Changing the avatar takes two steps. onClick
 * opens a camera or gallery picker, then onActivityResult finds the chosen file's path in
 * cameraPhotoPath, shows it and passes it to uploadPhoto. The nickname is sent only in onPause,
 * and only when the trimmed text differs from the cached one. Logout clears the user, calls
 * finishAll and opens the login page.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.core.BaseActivity;
import com.core.FragmentContainerActivity;
import com.core.utils.FileUtils;
import com.core.utils.LogUtil;
import com.core.utils.PhotoUtils;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.AddressListFragment;
import com.valrazo.android.model.ApiUserDetail;
import com.valrazo.android.model.ItemUser;
import com.valrazo.android.view.CommonDialog;

import java.io.File;

import okhttp.zhy.http.okhttp.callback.ResultCallback;

/**
 * 设置页面
 * 
 * */
public class SettingActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {
	EditText editName;
	ImageView avatarView;
	/**
	 * Shared by the picker and onActivityResult. For the camera it holds the path returned by
	 * PhotoUtils.pickPhoto, which the SELECT_CAMERA branch checks for a file. For a gallery pick
	 * it is replaced by the path read from the media store.
	 */
	private String cameraPhotoPath;
	/**
	 * Request codes given to PhotoUtils.pickPhoto and matched in onActivityResult. They must
	 * differ from each other and from the code 2 used to start the login page.
	 */
	private static final int SELECT_PHOTO = 32912;
	private static final int SELECT_CAMERA = 32913;
	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.action_back).setOnClickListener(this);
		findViewById(R.id.avatar).setOnClickListener(this);
		findViewById(R.id.editname).setOnClickListener(this);
		findViewById(R.id.address).setOnClickListener(this);
		findViewById(R.id.cleardata).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.contactus).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);

		// The nickname field is the same view given a click listener above. Its key listener hides
		// the keyboard when Enter is pressed.
		editName = (EditText) findViewById(R.id.editname);
		editName.setOnKeyListener(this);
		avatarView = (ImageView) findViewById(R.id.avatar);
		ItemUser user = UserManager.getInstance().getCurrentUser();
		// With no cached user the field starts empty. onPause compares against the same empty
		// string, so an untouched field sends nothing.
		editName.setText(user == null ? "" : user.nickname);
		String avatarUrl = UserManager.getInstance().getAvatarUrl();
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, ValrazoApplication.getInstance().get60AvatarOptions());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.i("onActivityResult, requestCode=" + requestCode + " resultCode=" + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PHOTO:
			if (data != null && data.getData() != null) {
				// A picture whose file the provider cannot name leaves no path: nothing is sent.
				cameraPhotoPath = null;
				// Queries the content provider for the picked image's file-system path column,
				// because the display and upload below take a path, not a Uri.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// moveToFirst is false for an empty result, which leaves the path null.
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					cameraPhotoPath = cursor.getString(columnIndex);
				}
				// The cursor is closed whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
				if (!TextUtils.isEmpty(cameraPhotoPath)) {
					ImageLoader.getInstance().displayImage("file://" + cameraPhotoPath, avatarView,
							ValrazoApplication.getInstance().get60AvatarOptions());
					uploadPhoto(cameraPhotoPath);
				}
			}

			break;
		case SELECT_CAMERA:
			// Success depends only on the result code and on a file existing at the path saved
			// when the camera started. The returned intent is not read.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(cameraPhotoPath) && ( new File(cameraPhotoPath)).exists()) {
				ImageLoader.getInstance().displayImage("file://" + cameraPhotoPath, avatarView,
						ValrazoApplication.getInstance().get60AvatarOptions());
				uploadPhoto(cameraPhotoPath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause runs each time the page leaves the foreground, so an edited nickname is sent on
		// leaving. Text that equals the cached nickname after trimming sends nothing.
		String content = editName.getText().toString().trim();
		ItemUser user = UserManager.getInstance().getCurrentUser();
		// After logout no user is cached, and there is none to send a nickname for.
		if (UserManager.getInstance().isLogined() && !content.equals(user == null ? "" : user.nickname)) {
			// An empty string goes as the first argument with the new nickname. Only a failure is
			// reported; the reply body is not used.
			UserManager.getInstance().uploadProfile("", content, new ResultCallback<ApiUserDetail>() {

				@Override
				public void onError(Request request, Exception e) {
					ToastManager.show(SettingActivity.this, "提交资料失败!");

				}

				@Override
				public void onResponse(ApiUserDetail result) {

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();

			break;
		case R.id.avatar: {
			// The other buttons are indexed in the order their titles are given: 0 is the camera
			// and 1 the gallery.
			ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从手机相册选择")
					.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet, int index) {
							if (index == 0) {
								// Only the camera call's return value is kept, because the
								// SELECT_CAMERA result is checked against this path.
								cameraPhotoPath = PhotoUtils.pickPhoto(SettingActivity.this, PhotoUtils.CAMERA, SELECT_CAMERA);

							} else if (index == 1) {
								PhotoUtils.pickPhoto(SettingActivity.this, PhotoUtils.GALLERY, SELECT_PHOTO);
							}

						}
					}).show();
		}

			break;
		case R.id.address: {
			Bundle args = new Bundle();
			// The address list opens in a generic fragment host, which gets the current uid under
			// AddressListFragment.KEY_UID.
			args.putLong(AddressListFragment.KEY_UID, UserManager.getInstance().getUid());
			FragmentContainerActivity.startFragment(this, AddressListFragment.class.getName(), args);
			
			
		}
			break;
		case R.id.cleardata:
			// Clears the image loader's memory and disk caches, then deletes each entry directly
			// inside the temp directory. File.delete removes only empty directories, so non-empty
			// subdirectories stay.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			for (File file : new File(FileUtils.getTempDir()).listFiles()) {
				file.delete();
			}
			ToastManager.show(this, "缓存已清除");
			break;
		case R.id.feedback: {

			launch(FeedbackActivity.class);
		}

			break;
		case R.id.contactus: {
			launch(ContactUsActivity.class);
		}
			break;
		case R.id.logout: {

			final CommonDialog dialog = new CommonDialog(this);
			// Taps outside the dialog do not close it, so only its buttons end it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("提示").setContent("确认退出?").setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The user is logged out before finishAll runs. The login page is then started
					// with request code 2.
					UserManager.getInstance().logout();
					finishAll();
					startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class), 2);
				}
			}).show();

		}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Enter only hides the keyboard. Returning false lets the field handle the key as well,
		// and the name itself is saved in onPause.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			final String content = ((EditText) v).getText().toString().trim();
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}

		}
		return false;
	}
	
	/**
	 * Sends the local path to UserManager.editPorifle. A failure toast uses the application
	 * context, so it does not depend on this activity still being open. The preview already shown
	 * stays either way.
	 */
	private void uploadPhoto(String photoPath) {
		UserManager.getInstance().editPorifle(photoPath, new ResultCallback<ApiUserDetail>() {
			@Override
			public void onError(Request request, Exception e) {

				ToastManager.show(ValrazoApplication.getInstance(), "上传图片失败");

			}

			@Override
			public void onResponse(ApiUserDetail result) {
				ItemUser dat = result.dat;

			}
		});
	}

}
