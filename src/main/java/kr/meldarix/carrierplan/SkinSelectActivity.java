/*
 * Lets the user pick a replacement image for each of seven icon slots (phone, message, data,
 * control, bill, point, time) and saves the chosen ones as PNG files. Each select button opens a
 * chooser dialog keyed by the button's view id. The chosen source is then started for a result:
 * the gallery picker, SkinApplicationActivity, or an external icon-pack pick action.
 * onActivityResult shows the returned image in that slot's ImageView and sets the slot's flag.
 * Apply renders each flagged ImageView to a bitmap, writes it to the path from C, asks A to reload
 * the icons and closes the activity.
 */
package kr.meldarix.carrierplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;

public class SkinSelectActivity extends BaseActivity {

	/**
	 * Request codes put the source in the tens digit (1 application, 2 image file, 3 icon pack)
	 * and the slot in the units digit. All 21 values must stay distinct, because onActivityResult
	 * tells source and slot apart by this number alone.
	 */
	private static final int REQUEST_CODE_APPLICATION_PHONE = 11;
	private static final int REQUEST_CODE_APPLICATION_MESSAGE = 12;
	private static final int REQUEST_CODE_APPLICATION_DATA = 13;
	private static final int REQUEST_CODE_APPLICATION_CONTROL = 14;
	private static final int REQUEST_CODE_APPLICATION_BILL = 15;
	private static final int REQUEST_CODE_APPLICATION_TIME = 16;
	private static final int REQUEST_CODE_APPLICATION_POINT = 17;

	private static final int REQUEST_CODE_FILE_PHONE = 21;
	private static final int REQUEST_CODE_FILE_MESSAGE = 22;
	private static final int REQUEST_CODE_FILE_DATA = 23;
	private static final int REQUEST_CODE_FILE_CONTROL = 24;
	private static final int REQUEST_CODE_FILE_BILL = 25;
	private static final int REQUEST_CODE_FILE_TIME = 26;
	private static final int REQUEST_CODE_FILE_POINT = 27;

	/**
	 * Implicit action served by an external icon-pack app; when no app handles it, starting it
	 * throws, which the dialog's case 2 catches.
	 */
	private static final String ACTION_BETTERANDROID = "com.betterandroid.launcher2.icons.PICK_ICON_ACTION";

	private static final int REQUEST_CODE_BETTERANDROID_PHONE = 31;
	private static final int REQUEST_CODE_BETTERANDROID_MESSAGE = 32;
	private static final int REQUEST_CODE_BETTERANDROID_DATA = 33;
	private static final int REQUEST_CODE_BETTERANDROID_CONTROL = 34;
	private static final int REQUEST_CODE_BETTERANDROID_BILL = 35;
	private static final int REQUEST_CODE_BETTERANDROID_TIME = 36;
	private static final int REQUEST_CODE_BETTERANDROID_POINT = 37;

	/**
	 * Ad view from the layout; the activity forwards its create, resume, pause and destroy
	 * callbacks to it.
	 */
	private Ad ad;

	private ImageView phone_icon;
	private Button phone_select;

	private ImageView message_icon;
	private Button message_select;

	private ImageView data_icon;
	private Button data_select;

	private ImageView control_icon;
	private Button control_select;

	private ImageView bill_icon;
	private Button bill_select;

	private ImageView point_icon;
	private Button point_select;

	private ImageView time_icon;
	private Button time_select;

	private Button apply;

	/**
	 * A flag becomes true once a picker returns RESULT_OK for its slot. Apply writes only flagged
	 * slots, so a slot the user never touched keeps its existing icon file.
	 */
	private boolean phone_set;
	private boolean message_set;
	private boolean data_set;
	private boolean control_set;
	private boolean bill_set;
	private boolean time_set;
	private boolean point_set;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_select);

		phone_icon = (ImageView) findViewById(R.id.phone_icon);
		phone_select = (Button) findViewById(R.id.phone_select);

		message_icon = (ImageView) findViewById(R.id.message_icon);
		message_select = (Button) findViewById(R.id.message_select);

		data_icon = (ImageView) findViewById(R.id.data_icon);
		data_select = (Button) findViewById(R.id.data_select);

		control_icon = (ImageView) findViewById(R.id.control_icon);
		control_select = (Button) findViewById(R.id.control_select);

		bill_icon = (ImageView) findViewById(R.id.bill_icon);
		bill_select = (Button) findViewById(R.id.bill_select);

		point_icon = (ImageView) findViewById(R.id.point_icon);
		point_select = (Button) findViewById(R.id.point_select);

		time_icon = (ImageView) findViewById(R.id.time_icon);
		time_select = (Button) findViewById(R.id.time_select);

		apply = (Button) findViewById(R.id.apply);

		// Apply writes every flagged slot in one try block. The first failure stops the remaining
		// writes, skips the reload and finish, and leaves the user on this screen with their
		// choices intact.
		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// When the storage check fails, nothing is written and the activity stays
					// open.
					if (Application
							.doIconStorageCheck(SkinSelectActivity.this)) {

						if (phone_set) {
							// Each write renders the ImageView exactly as shown, at its laid-out
							// size, and encodes it as PNG into the slot's path from C; PNG is
							// lossless, so the quality argument of 100 has no effect.
							final FileOutputStream out = new FileOutputStream(
									C.getPhonePath());
							toBitmap(phone_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (message_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getMessagePath());
							toBitmap(message_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (data_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getDataPath());
							toBitmap(data_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (control_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getControlPath());
							toBitmap(control_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (bill_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getBillPath());
							toBitmap(bill_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (point_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getPointPath());
							toBitmap(point_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						if (time_set) {
							final FileOutputStream out = new FileOutputStream(
									C.getTimePath());
							toBitmap(time_icon).compress(
									Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}

						// Runs only after every flagged file has been written, so the reload sees
						// the whole new set at once.
						A.doIconReload(true);

						finish();
					}
				} catch (Throwable e) {
					// The failure is sorted by searching the stack-trace text for the messages
					// that file-open errors carry. The specific messages are tested before the
					// plain FileNotFoundException check, because those errors usually arrive as
					// FileNotFoundException too. For example, opening a path on read-only storage
					// gives a message ending in "(Read-only file system)", which matches the first
					// branch and never reaches the generic one.
					final String trace = Log.getStackTraceString(e);

					if (trace.indexOf("(Read-only file system)") >= 0) {
						Toast.makeText(SkinSelectActivity.this, "SD 카드가 읽기 전용 상태인 것으로 보입니다",
								Toast.LENGTH_LONG).show();
					} else if (trace.indexOf("(Permission denied)") >= 0) {
						Toast.makeText(SkinSelectActivity.this, "권한이 없습니다",
								Toast.LENGTH_LONG).show();
					} else if (trace.indexOf("(Is a directory)") >= 0) {
						Toast.makeText(SkinSelectActivity.this,
								"아이콘 파일과 같은 이름의 디렉토리가 존재합니다",
								Toast.LENGTH_LONG).show();
					} else if (trace
							.indexOf("java.io.FileNotFoundException") >= 0) {
						Toast.makeText(SkinSelectActivity.this,
								"파일을 찾을 수 없습니다",
								Toast.LENGTH_LONG).show();
					} else {
						// Only failures that match none of the known messages are logged, shown as
						// the generic apply error and sent through the icon-pack report.
						Trace.error(e);
						Toast.makeText(SkinSelectActivity.this,
								R.string.e_skin_activity_apply_error,
								Toast.LENGTH_LONG).show();
						Application.doIconPackReport(SkinSelectActivity.this);
					}
				}
			}
		});

		// All seven buttons share one listener, which tells them apart by view id.
		phone_select.setOnClickListener(mListener);
		message_select.setOnClickListener(mListener);
		data_select.setOnClickListener(mListener);
		control_select.setOnClickListener(mListener);
		bill_select.setOnClickListener(mListener);
		point_select.setOnClickListener(mListener);
		time_select.setOnClickListener(mListener);

		ad = (Ad) findViewById(R.id.ad);
		ad.onCreate(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The two P flags are passed through to control test-ad hiding and ad info display.
		ad.onResume(this, P.isTestAdHide(),
				P.isTestAdInfoShow());
	}

	@Override
	public void onPause() {
		ad.onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		ad.onDestory(this);
		super.onDestroy();
	}

	/**
	 * The id is the select button's view id, passed through showDialog. The item listener closes
	 * over it, so choosing an item starts the picker for that button's slot. The platform caches
	 * managed dialogs per id, so this runs once per button.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("아이콘 선택");
		builder.setItems(new String[] { "이미지 파일", "어플리케이션 아이콘",
				"Open Home/Better Cut 아이콘팩" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// which is the index of the tapped item in the array above: 0 image file, 1
				// application icon, 2 icon pack.
				switch (which) {
				case 0:
					switch (id) {
					case R.id.phone_select:
						// The gallery picker returns a content URI in data.getData(), which
						// getDrawable decodes on return.
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_PHONE);
						break;

					case R.id.message_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_MESSAGE);
						break;

					case R.id.data_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_DATA);
						break;

					case R.id.bill_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_BILL);
						break;

					case R.id.point_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_POINT);
						break;

					case R.id.time_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_TIME);
						break;

					case R.id.control_select:
						startActivityForResult(new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FILE_CONTROL);
						break;

					default:
						break;
					}
					break;

				case 1:
					switch (id) {
					case R.id.phone_select:
						// SkinApplicationActivity is expected to return a ResolveInfo under
						// EXTRA_RESOLVE_INFO, which onActivityResult turns into the app's icon.
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_PHONE);
						break;

					case R.id.message_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_MESSAGE);
						break;

					case R.id.data_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_DATA);
						break;

					case R.id.bill_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_BILL);
						break;

					case R.id.point_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_POINT);
						break;

					case R.id.time_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_TIME);
						break;

					case R.id.control_select:
						startActivityForResult(new Intent(SkinSelectActivity.this, SkinApplicationActivity.class), REQUEST_CODE_APPLICATION_CONTROL);
						break;

					default:
						break;
					}

					break;

				case 2:
					// Only this branch is wrapped, because the implicit action may have no
					// handler; ActivityNotFoundException is caught here and a toast is shown.
					try {
						switch (id) {
						case R.id.phone_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_PHONE);
							break;

						case R.id.message_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_MESSAGE);
							break;

						case R.id.data_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_DATA);
							break;

						case R.id.bill_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_BILL);
							break;

						case R.id.point_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_POINT);
							break;

						case R.id.time_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_TIME);
							break;

						case R.id.control_select:
							startActivityForResult(new Intent(ACTION_BETTERANDROID), REQUEST_CODE_BETTERANDROID_CONTROL);
							break;

						default:
							break;
						}
					} catch (Exception e) {
						Toast.makeText(SkinSelectActivity.this,
								"아이콘팩을 찾을 수 없습니다", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});

		return builder.show();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Results other than RESULT_OK leave both the icon and its flag unchanged and are only
		// traced.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_APPLICATION_PHONE:
				// The icon is loaded from the returned ResolveInfo through the package manager and
				// replaces the slot's current image.
				phone_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				phone_set = true;
				break;

			case REQUEST_CODE_APPLICATION_MESSAGE:
				message_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				message_set = true;
				break;

			case REQUEST_CODE_APPLICATION_DATA:
				data_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				data_set = true;
				break;

			case REQUEST_CODE_APPLICATION_CONTROL:
				control_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				control_set = true;
				break;

			case REQUEST_CODE_APPLICATION_BILL:
				bill_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				bill_set = true;
				break;

			case REQUEST_CODE_APPLICATION_TIME:
				time_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				time_set = true;
				break;

			case REQUEST_CODE_APPLICATION_POINT:
				point_icon.setImageDrawable(((ResolveInfo) data
						.getParcelableExtra(SkinApplicationActivity.EXTRA_RESOLVE_INFO))
						.loadIcon(getPackageManager()));
				point_set = true;
				break;

			case REQUEST_CODE_FILE_PHONE:
				// The flag is set even when decoding fails. getDrawable then returns the icon's
				// current image, so apply re-saves what the slot already shows.
				phone_icon.setImageDrawable(getDrawable(this, data.getData(), phone_icon));
				phone_set = true;
				break;

			case REQUEST_CODE_FILE_MESSAGE:
				message_icon
						.setImageDrawable(getDrawable(this, data.getData(), message_icon));
				message_set = true;
				break;

			case REQUEST_CODE_FILE_DATA:
				data_icon.setImageDrawable(getDrawable(this, data.getData(), data_icon));
				data_set = true;
				break;

			case REQUEST_CODE_FILE_CONTROL:
				control_icon
						.setImageDrawable(getDrawable(this, data.getData(), control_icon));
				control_set = true;
				break;

			case REQUEST_CODE_FILE_BILL:
				bill_icon.setImageDrawable(getDrawable(this, data.getData(), bill_icon));
				bill_set = true;
				break;

			case REQUEST_CODE_FILE_TIME:
				time_icon.setImageDrawable(getDrawable(this, data.getData(), time_icon));
				time_set = true;
				break;

			case REQUEST_CODE_FILE_POINT:
				point_icon.setImageDrawable(getDrawable(this, data.getData(), point_icon));
				point_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_PHONE:
				// The flag is set even if no bitmap came back; the slot then keeps and later
				// re-saves its previous image.
				setBetterAndroid(phone_icon, data);
				phone_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_MESSAGE:
				setBetterAndroid(message_icon, data);
				message_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_DATA:
				setBetterAndroid(data_icon, data);
				data_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_CONTROL:
				setBetterAndroid(control_icon, data);
				control_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_BILL:
				setBetterAndroid(bill_icon, data);
				bill_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_TIME:
				setBetterAndroid(time_icon, data);
				time_set = true;
				break;

			case REQUEST_CODE_BETTERANDROID_POINT:
				setBetterAndroid(point_icon, data);
				point_set = true;
				break;

			default:
				// Codes outside the 21 known values are only logged.
				Trace.error("requestCode = " + requestCode);
				break;
			}
		} else {
			if (Trace.TRACE) {
				Trace.d("requestCode = " + requestCode + ", resultCode = "
						+ resultCode + ", data = " + data);
			}
		}
	}

	/**
	 * The icon-pack app's image is read from the "data" extra and must be a Bitmap. Anything else
	 * leaves the icon unchanged and shows an unsupported-format toast.
	 */
	private void setBetterAndroid(final ImageView icon, final Intent intent) {
		if (Trace.TRACE) {
			Trace.d("intent = " + intent);
		}

		final Object obj = intent.getExtras().get("data");

		if (obj != null && obj instanceof Bitmap) {
			icon.setImageBitmap((Bitmap) obj);
		} else {
			Trace.error("obj = " + obj);
			Toast.makeText(this, "지원하지 않는 파일 형식입니다", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * content: and file: URIs are opened through the ContentResolver, and anything else is treated
	 * as a filesystem path. If decoding fails or an exception is caught and logged, an
	 * unsupported-format toast is shown and the icon's current image is returned.
	 */
	private static Drawable getDrawable(final Context context, final Uri uri, final ImageView icon) {
		final String scheme = uri.getScheme();
		Drawable drawable = null;

		if (ContentResolver.SCHEME_CONTENT.equals(scheme)
				|| ContentResolver.SCHEME_FILE.equals(scheme)) {
			try {
				final InputStream in = context.getContentResolver().openInputStream(uri);
				// The inner finally closes the stream even if decoding throws; the outer catch
				// then logs the error and leaves drawable null, which falls through to the
				// fallback below.
				try {
					drawable = Drawable.createFromStream(in, null);
				} finally {
					in.close();
				}
			} catch (Throwable e) {
				Trace.error(e);
			}
		} else {
			// Any other URI is used whole as a path; for example, a scheme-less "/sdcard/a.png" is
			// decoded straight from that file, and a failed decode returns null.
			drawable = Drawable.createFromPath(uri.toString());
		}

		if (drawable == null) {
			Toast.makeText(context, "지원하지 않는 파일 형식입니다", Toast.LENGTH_LONG).show();
			// The fallback is the slot's own current image, so the caller's setImageDrawable
			// leaves the picture as it was.
			drawable = icon.getDrawable();
		}

		return drawable;
	}

	/**
	 * Draws the view into an ARGB_8888 bitmap of its current width and height, so padding and
	 * background are saved too. A view with zero width or height makes createBitmap throw, and
	 * apply's handler catches that in its generic branch.
	 */
	private static Bitmap toBitmap(final View view) {
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);

		final Canvas c = new Canvas(bitmap);

		view.draw(c);

		return bitmap;
	}

	/**
	 * Set up as a field initializer, so it already exists when onCreate attaches it to the
	 * buttons.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_select:
			case R.id.message_select:
			case R.id.data_select:
			case R.id.bill_select:
			case R.id.point_select:
			case R.id.time_select:
			case R.id.control_select:
				// showDialog passes the button id on to onCreateDialog, which uses it to pick the
				// slot.
				showDialog(v.getId());
				break;
			default:
				Trace.error("id = " + v.getId());
			}
		}
	};

}
