/*
 * Builds the RemoteViews content for either a home-screen widget or a notification, laid out as up
 * to six item columns, each with an icon and up to three label rows. create() reads preferences
 * once, picks the layout resource and per-row icon and text sizes for the widget size, converts
 * icon sizes to pixels and instantiates the RemoteViews in v. build() must then be called on that
 * same object: it fills background skin, text colors, icons, label texts, sizes and, for widgets,
 * click actions into v. Callers read the finished RemoteViews and the resolved display mode
 * through the public fields.
 */
package kr.meldarix.carrierplan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class Views {
	private final static int TYPE_WIDGET = 1;
	private final static int TYPE_NOTIFICATION = 2;

	/**
	 * Number of label rows per column; build's label id table and labelTextList have exactly this
	 * many rows, and iconSize and labelSize are indexed by row.
	 */
	protected final static int ROW = 3;
	/**
	 * Number of item columns; every id array in build and the item array are walked with this
	 * bound.
	 */
	protected final static int COL = 6;

	private Context context;
	private Resources resources;
	private Application application;
	private Preferences preferences;

	/**
	 * Null until create() finishes; build() only writes into it.
	 */
	public RemoteViews v;

	private int type;
	private int layout;
	/**
	 * After create(), DISPLAY_START never remains here, because it is replaced by the sync or
	 * content mode.
	 */
	public int display;
	/**
	 * True only for the vertical 1x1 and 2x2 layouts; build() then skips its pass that hides or
	 * shows label rows.
	 */
	private boolean vertical;
	private int[] iconSize = new int[ROW];
	private int[] labelSize = new int[ROW];
	private int labelCount = 0;
	/**
	 * Label kind per row; create() overwrites rows 1 and 2 with LABEL_NONE in vertical layouts, so
	 * only row 0 gets text there.
	 */
	private int[] labelType;
	private int[] item;
	/**
	 * Placeholder used for any cell without a value; becomes C.EMPTY when the hide-NA preference
	 * is on, so missing values show as blank.
	 */
	private String naText = C.NA;

	public static Views createWidget(Context context, int display, int size) {
		return create(context, TYPE_WIDGET, display, size);
	}

	/**
	 * The size argument is fixed, but the notification branch in create() sets its own layout and
	 * sizes and never reads it.
	 */
	public static Views createNotification(Context context) {
		return create(context, TYPE_NOTIFICATION, AppWidgetProvider.DISPLAY_UPDATE, AppWidgetProvider.SIZE_4x1);
	}

	/**
	 * The order of steps matters: label settings are loaded from preferences before the size
	 * switch so that vertical layouts can override them, and sizes are finalized before the
	 * RemoteViews is made.
	 */
	private static Views create(Context context, int type, int display, int size) {
		Views views = new Views();
		views.context = context;
		views.application = (Application)views.context.getApplicationContext();
		views.preferences = views.application.getPreferences();
		views.resources = views.application.getResources();
		// Chosen once here so that build() seeds every cell with the same placeholder.
		views.naText = (views.preferences.isWidgetLabelNaHide() == false) ? C.NA : C.EMPTY;

		views.labelType = views.preferences.getWidgetLabels();
		views.labelCount = views.preferences.getWidgetLabelCount();
		views.item = views.preferences.getWidgetItems();
		views.type = type;

		// check alteration_condition
		views.display = display;
		// DISPLAY_START is resolved here into sync (when the animation preference is on) or
		// content, so later code sees only a concrete mode.
		if(views.display == AppWidgetProvider.DISPLAY_START) {
			views.display = (views.preferences.isSyncWidgetAnimation()) ? AppWidgetProvider.DISPLAY_SYNC : AppWidgetProvider.DISPLAY_CONTENT;
		}

		//check widget_size
		switch(views.type) {
			case TYPE_WIDGET:
				switch(size) {
					case AppWidgetProvider.SIZE_1x1: // 1x1
						// Vertical 1x1 keeps a single label row: rows 1 and 2 are forced to
						// LABEL_NONE and labelCount to 1, so build() uses iconSize[0] and
						// labelSize[0].
						if(views.preferences.isWidgetHorizontal() == false) {
							views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_1x1_v : R.layout.widget_base_v;
							views.iconSize[0] = 18;
							views.labelSize[0] = 10;
							views.labelType[1] = C.LABEL_NONE;
							views.labelType[2] = C.LABEL_NONE;
							views.labelCount = 1;
							views.vertical = true;
						} else {
							// Horizontal 1x1 keeps the preference label rows, with sizes shrinking
							// from row 0 to row 2.
							views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_1x1_h : R.layout.widget_base_h;
							views.iconSize[0] = 15;
							views.iconSize[1] = 12;
							views.iconSize[2] = 10;
							views.labelSize[0] = 6;
							views.labelSize[1] = 6;
							views.labelSize[2] = 6;
						}
						break;
					case AppWidgetProvider.SIZE_2x1: // 2x1
						views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_2x1_h : R.layout.widget_base_h;
						views.iconSize[0] = 25;
						views.iconSize[1] = 20;
						views.iconSize[2] = 15;
						views.labelSize[0] = 12;
						views.labelSize[1] = 10;
						views.labelSize[2] = 8;
						break;
					case AppWidgetProvider.SIZE_2x2: // 2x2
						// Same vertical/horizontal split as 1x1, with larger sizes; in horizontal
						// 2x2 all three icon sizes are equal.
						if(views.preferences.isWidgetHorizontal() == false) {
							views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_2x2_v : R.layout.widget_base_v;
							views.iconSize[0] = 40;
							views.labelSize[0] = 22;
							views.labelType[1] = C.LABEL_NONE;
							views.labelType[2] = C.LABEL_NONE;
							views.labelCount = 1;
							views.vertical = true;
						} else {
							views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_2x2_h : R.layout.widget_base_h;
							views.iconSize[0] = 36;
							views.iconSize[1] = 36;
							views.iconSize[2] = 36;
							views.labelSize[0] = 12;
							views.labelSize[1] = 10;
							views.labelSize[2] = 10;
						}
						break;
					case AppWidgetProvider.SIZE_3x1: // 3x1
						views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_3x1_h : R.layout.widget_base_h;
						views.iconSize[0] = 40;
						views.iconSize[1] = 30;
						views.iconSize[2] = 20;
						views.labelSize[0] = 12;
						views.labelSize[1] = 10;
						views.labelSize[2] = 8;
						break;
					case AppWidgetProvider.SIZE_4x1: // 4x1
						views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_4x1_h : R.layout.widget_base_h;
						views.iconSize[0] = 40;
						views.iconSize[1] = 30;
						views.iconSize[2] = 20;
						views.labelSize[0] = 12;
						views.labelSize[1] = 10;
						views.labelSize[2] = 8;
						break;
					// An unknown size is only logged; layout and sizes keep their initial values.
					default:
						Trace.error("size = " + size);
						break;
				}	
				break;

			// A notification shows one label row: only index 0 gets nonzero sizes and labelCount
			// is forced to 1, matching build() processing a single row for non-widget types.
			case TYPE_NOTIFICATION:
				views.layout = (views.preferences.isWidgetFill() == false) ? R.layout.widget_4x1_h : R.layout.widget_base_h;
				views.iconSize[0] = 28;
				views.iconSize[1] = 0;
				views.iconSize[2] = 0;
				views.labelSize[0] = 12;
				views.labelSize[1] = 0;
				views.labelSize[2] = 0;
				views.labelCount = 1;
				break;
			default:
				Trace.error("type = " + views.type);
				break;
		}

		// set text_size
		if(views.preferences.getWidgetTextSize() > 0) {
			views.labelSize[0] = views.labelSize[1] = views.labelSize[2] = views.preferences.getWidgetTextSize();	
		}

		// set image_size
		if(views.preferences.getWidgetImageSize() > 0) {
			views.iconSize[0] = views.iconSize[1] = views.iconSize[2] = views.application.toPixel(views.preferences.getWidgetImageSize());	
		} else {
			// Otherwise the per-size defaults above are stored unconverted and converted here, so
			// each branch converts exactly once.
			views.iconSize[0] = views.application.toPixel(views.iconSize[0]);
			views.iconSize[1] = views.application.toPixel(views.iconSize[1]);
			views.iconSize[2] = views.application.toPixel(views.iconSize[2]);
		}

		// Created last so that the layout chosen above is the one inflated.
		views.v = new RemoteViews(views.context.getPackageName(), views.layout);

		return views;
	}

	/**
	 * Expects a Views from create(), since it reads the preferences, sizes, label settings and v
	 * set there; all output goes into views.v.
	 */
	public static void build(Views views) {
		// resource id
		int[] layout = new int[] { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6 };
		int[] icon = new int[] { R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6 };
		int[][] label = new int[][] {
			new int[] { R.id.label11, R.id.label21, R.id.label31, R.id.label41, R.id.label51, R.id.label61 },
			new int[] { R.id.label12, R.id.label22, R.id.label32, R.id.label42, R.id.label52, R.id.label62 },
			new int[] { R.id.label13, R.id.label23, R.id.label33, R.id.label43, R.id.label53, R.id.label63 },
		};

		// affect various conditions
		String[][] labelTextList = new String[][] {
			new String[] { views.naText, views.naText, views.naText, views.naText, views.naText, views.naText },
			new String[] { views.naText, views.naText, views.naText, views.naText, views.naText, views.naText },
			new String[] { views.naText, views.naText, views.naText, views.naText, views.naText, views.naText }
		};

		// The fail-disable preference counts every result as success, so text never switches to
		// the invalid color.
		boolean freeResultSuccess = views.preferences.isFreeResultSuccess() || views.preferences.isWidgetFailDisable();
		boolean billResultSuccess = views.preferences.isBillResultSuccess() || views.preferences.isWidgetFailDisable();
		boolean pointResultSuccess = views.preferences.isPointResultSuccess() || views.preferences.isWidgetFailDisable();
		// The time item counts as current if either the free or the bill result succeeded.
		boolean timeResultSuccess = freeResultSuccess || billResultSuccess;

		// Default colors; most skins below recompute them with their own success color, still
		// falling back to text_invalid on failure.
		int freeTextColor = views.resources.getColor( (freeResultSuccess) ? R.color.text_normal : R.color.text_invalid);
		int billTextColor = views.resources.getColor( (billResultSuccess) ? R.color.text_normal : R.color.text_invalid);
		int pointTextColor = views.resources.getColor( (pointResultSuccess) ? R.color.text_normal : R.color.text_invalid);
		int timeTextColor = views.resources.getColor( (timeResultSuccess) ? R.color.text_normal : R.color.text_invalid);

		// Widgets and notifications keep separate skin preferences.
		int skin = (views.type == TYPE_WIDGET) ? views.preferences.getWidgetSkin() : views.preferences.getNotificationSkin();
		switch(skin) {
			case 0: // default
				views.v.setImageViewResource(R.id.background, R.drawable.widget_background_default);
				break;
			case 1: // transparent, white text
				views.v.setImageViewResource(R.id.background, R.drawable.transparent);
				freeTextColor = views.resources.getColor( (freeResultSuccess) ? R.color.text_white : R.color.text_invalid);
				billTextColor = views.resources.getColor( (billResultSuccess) ? R.color.text_white : R.color.text_invalid);
				pointTextColor = views.resources.getColor( (pointResultSuccess) ? R.color.text_white : R.color.text_invalid);
				timeTextColor = views.resources.getColor( (timeResultSuccess) ? R.color.text_white : R.color.text_invalid);
				break;
			case 2: // transparent, black text
				views.v.setImageViewResource(R.id.background, R.drawable.transparent);
				freeTextColor = views.resources.getColor( (freeResultSuccess) ? R.color.text_black : R.color.text_invalid);
				billTextColor = views.resources.getColor( (billResultSuccess) ? R.color.text_black : R.color.text_invalid);
				pointTextColor = views.resources.getColor( (pointResultSuccess) ? R.color.text_black : R.color.text_invalid);
				timeTextColor = views.resources.getColor( (timeResultSuccess) ? R.color.text_black : R.color.text_invalid);
				break;
			case 3: // sense
				views.v.setImageViewResource(R.id.background, R.drawable.widget_background_sense);
				break;
			case 4: // white
				views.v.setImageViewResource(R.id.background, R.drawable.widget_background_white);
				freeTextColor = views.resources.getColor( (freeResultSuccess) ? R.color.text_black : R.color.text_invalid);
				billTextColor = views.resources.getColor( (billResultSuccess) ? R.color.text_black : R.color.text_invalid);
				pointTextColor = views.resources.getColor( (pointResultSuccess) ? R.color.text_black : R.color.text_invalid);
				timeTextColor = views.resources.getColor( (timeResultSuccess) ? R.color.text_black : R.color.text_invalid);
				break;
			case 5: // gallery
				views.v.setImageViewResource(R.id.background, R.drawable.widget_background_gallery);
				break;
			case 9: // custom colors
				// Custom skin: a single-pixel bitmap filled with the chosen background color
				// serves as the background image.
				Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(views.preferences.getWidgetBackgroundColor());
				views.v.setImageViewBitmap(R.id.background, bitmap);
				// The custom foreground color applies whatever the success flags are, so failures
				// are not colored differently under this skin.
				freeTextColor = views.preferences.getWidgetForegroundColor();
				billTextColor = views.preferences.getWidgetForegroundColor();
				pointTextColor = views.preferences.getWidgetForegroundColor();
				timeTextColor = views.preferences.getWidgetForegroundColor();
				break;
			default:
				Trace.error("skin = " + views.preferences.getWidgetSkin());
				break;
		}

		// background_settings
		views.v.setInt(R.id.background, "setImageAlpha", views.preferences.getWidgetTransparent());

		// content_settings
		views.v.setFloat(R.id.content, "setWeightSum", views.preferences.getWidgetItemCount());

		// affect various conditions
		boolean iconShow = !views.preferences.isWidgetIconHide();
		// Columns whose item is ITEM_NONE are removed with GONE; icon visibility follows one
		// shared preference for all columns.
		for(int i=0; i<COL; i++) {
			views.v.setViewVisibility(layout[i], (views.item[i] != C.ITEM_NONE) ? View.VISIBLE : View.GONE);
			views.v.setViewVisibility(icon[i], (iconShow) ? View.VISIBLE : View.GONE);

			switch(views.item[i]) {
				case C.ITEM_PHONE: // phone
					// A BitmapDrawable held by the application is used when present; otherwise the
					// bundled resource is used.
					if(views.application.PhoneDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.PhoneDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_phone);
					}
					break;
				case C.ITEM_MESSAGE: // message
					if(views.application.MessageDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.MessageDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_message);
					}
					break;
				case C.ITEM_DATA: // data (3g)
				// Both data kinds share one icon.
				case C.ITEM_DATA_WIBRO: // data (wibro)
					if(views.application.DataDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.DataDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_data);
					}
					break;
				case C.ITEM_CONTROL: // control
					if(views.application.ControlDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.ControlDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_control);
					}
					break;
				case C.ITEM_POINT: // point
					if(views.application.PointDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.PointDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_point);
					}
					break;
				case C.ITEM_BILL: // bill
					if(views.application.BillDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.BillDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_bill);
					}
					break;
				case C.ITEM_PAY: // pay
					// Pay falls back to the bill resource when no bitmap is available.
					if(views.application.PayDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.PayDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_bill);
					}
					break;
				case C.ITEM_TIME: // time
					if(views.application.TimeDrawable instanceof BitmapDrawable) {
						views.v.setImageViewBitmap(icon[i], ((BitmapDrawable)views.application.TimeDrawable).getBitmap());
					} else {
						views.v.setImageViewResource(icon[i], R.drawable.widget_item_time);
					}
					break;
				default:
					break;
			}				
		}

		// affect label_type & label_text & label_text_color
		int labelLine = (views.type == TYPE_WIDGET) ? ROW : 1;
		for(int i=0; i<labelLine; i++) {
			switch(views.labelType[i]) {
				// Normal labels give a text for every item kind except ITEM_NONE, which keeps the
				// placeholder.
				case C.LABEL_NORMAL:
					for(int j=0; j<COL; j++) {
						switch(views.item[j]) {
							case C.ITEM_PHONE:
								labelTextList[i][j] = views.preferences.getFreePhoneWidget1();
								break;
							case C.ITEM_MESSAGE:
								labelTextList[i][j] = views.preferences.getFreeMessageWidget1();
								break;
							case C.ITEM_DATA:
								labelTextList[i][j] = views.preferences.getFreeData3gWidget1();
								break;
							case C.ITEM_DATA_WIBRO:
								labelTextList[i][j] = views.preferences.getFreeDataWibroWidget1();
								break;
							case C.ITEM_CONTROL:
								labelTextList[i][j] = views.preferences.getFreeControlWidget1();
								break;
							case C.ITEM_POINT:
								labelTextList[i][j] = views.preferences.getPointWidget1();
								break;
							case C.ITEM_BILL:
								// A bill total of -1 means no total is known and shows the
								// placeholder; otherwise it is formatted as a price.
								labelTextList[i][j] = (views.preferences.getBillTotal() != -1) ? Preferences.formatPrice(views.preferences.getBillTotal()) : views.naText;
								break;
							case C.ITEM_TIME:
								{
									Calendar freeTimeSuccess = views.preferences.getFreeTimeSuccess();
									Calendar billTimeSuccess = views.preferences.getBillTimeSuccess();

									// latest of the two success times
									Calendar calendar = (freeTimeSuccess != null && billTimeSuccess != null) ? ((freeTimeSuccess.after(billTimeSuccess)) ? freeTimeSuccess : billTimeSuccess) : (freeTimeSuccess != null) ? freeTimeSuccess : billTimeSuccess;
									// "kk" is the 24-hour hour counted 1 to 24.
									labelTextList[i][j] = (calendar != null) ? DateFormat.format("kk:mm", calendar).toString() : "??:??";
								}
								break;
							case C.ITEM_NONE:
								break;
							default:
								Trace.error("item = " + i + "x" + j + " / " + views.item[j]);
								break;
						}
					}
					break;
				// Limit labels fill only phone and message; all other items keep the placeholder.
				case C.LABEL_LIMIT:
					for(int j=0; j<COL; j++) {
						switch(views.item[j]) {
							case C.ITEM_PHONE:
								labelTextList[i][j] = views.preferences.getFreePhoneWidget2();
								break;
							case C.ITEM_MESSAGE:
								labelTextList[i][j] = views.preferences.getFreeMessageWidget2();
								break;
							case C.ITEM_DATA:
							case C.ITEM_DATA_WIBRO:
							case C.ITEM_CONTROL:
							case C.ITEM_POINT:
							case C.ITEM_BILL:
							case C.ITEM_TIME:
							case C.ITEM_NONE:
								break;
							default:
								Trace.error("item = " + i + "x" + j + " / " + views.item[j]);
								break;
						}	
					}
					break;
				// This label kind fills only phone and the two data items; message and the rest
				// keep the placeholder.
				case C.LABEL_TING:
					for(int j=0; j<COL; j++) {
						switch(views.item[j]) {
							case C.ITEM_PHONE:
								labelTextList[i][j] = views.preferences.getFreePhonePriceWidget1();
								break;
							case C.ITEM_DATA:
								labelTextList[i][j] = views.preferences.getFreeData3gPriceWidget1();
								break;
							case C.ITEM_DATA_WIBRO:
								labelTextList[i][j] = views.preferences.getFreeDataWibroWidget1();
								break;
							case C.ITEM_MESSAGE:
							case C.ITEM_CONTROL:
							case C.ITEM_POINT:
							case C.ITEM_BILL:
							case C.ITEM_TIME:
							case C.ITEM_NONE:
								break;
							default:
								Trace.error("item = " + i + "x" + j + " / " + views.item[j]);
								break;
						}	
					}
					break;
				case C.LABEL_NONE:
					break;
				default:
					Trace.error("label.type = " + views.labelType[i]);
					break;
			}
		}

		// affect label_hide
		if(views.vertical == false) {
			for(int i=0; i<labelLine; i++) {
				for(int j=0; j<COL; j++) {
					views.v.setViewVisibility(label[i][j], (views.labelType[i] != C.LABEL_NONE) ? View.VISIBLE : View.GONE);
				}
			}	
		}

		// set max & set text_view
		int labelIndex = views.labelCount - 1;
		labelIndex = (labelIndex >=0 ) ? labelIndex : 0;
		int iconSize = views.iconSize[labelIndex];
		int labelSize = views.labelSize[labelIndex];

		if(C.FALSE && views.type != TYPE_WIDGET) {
			freeTextColor = billTextColor = pointTextColor = timeTextColor = views.resources.getColor(R.color.text_black);
		}

		for(int i=0; i<labelLine; i++) {
			for(int j=0; j<COL; j++) {
				// Icon limits are per column, so they are set once, on the first row pass.
				if(i == 0) {
					views.v.setInt(icon[j], AppWidgetProvider.ImageView_SetMaxWidth, iconSize);
					views.v.setInt(icon[j], AppWidgetProvider.ImageView_SetMaxHeight, iconSize);	
				}

				// Texts equal to C.NA, including those returned by the preference getters, are
				// swapped for naText, so the hide-NA preference covers them too.
				views.v.setTextViewText(label[i][j], (!C.NA.equals(labelTextList[i][j])) ? labelTextList[i][j] : views.naText);
				// All free-allowance items share one color; ITEM_NONE columns keep the layout's
				// color.
				switch(views.item[j]) {
					case C.ITEM_PHONE:
					case C.ITEM_MESSAGE:
					case C.ITEM_DATA:
					case C.ITEM_CONTROL:
					case C.ITEM_DATA_WIBRO:
						views.v.setTextColor(label[i][j], freeTextColor);
						break;
					case C.ITEM_BILL:
						views.v.setTextColor(label[i][j], billTextColor);
						break;
					case C.ITEM_POINT:
						views.v.setTextColor(label[i][j], pointTextColor);
						break;
					case C.ITEM_TIME:
						views.v.setTextColor(label[i][j], timeTextColor);
						break;
					case C.ITEM_NONE:
						break;
					default:
						Trace.error("item = " + i + "x" + j + " : " + views.item[j]);
						break;
				}
				// Every processed cell, hidden ones included, gets the same text size.
				views.v.setFloat(label[i][j], AppWidgetProvider.TextView_SetTextSize, labelSize);
			}
		}

		// affect action
		if(views.type == TYPE_WIDGET) {
			// Widget action preference 0 to 4 selects what a tap opens or starts; any other value
			// leaves no click action.
			switch(views.preferences.getWidgetAction()) {
				case 0:
					views.v.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(views.context, 0, new Intent(views.context, MainActivity.class), 0));
					break;
				case 1:
					views.v.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(views.context, 0, new Intent(views.context, PreferenceActivity.class), 0));
					break;
				case 2:
					// Value 2 starts Service with the sync action instead of opening a screen.
					views.v.setOnClickPendingIntent(R.id.widget, PendingIntent.getService(views.context, 0, C.create(C.ACTION_SYNC, views.context, Service.class), 0));
					break;
				case 3:
					views.v.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(views.context, 0, new Intent(views.context, SelectActivity.class), 0));
					break;
				case 4:
					views.v.setOnClickPendingIntent(R.id.widget, C.getIconpackPendingIntent(views.context));
					break;
				default:
					break;
			}

			// With the config preference off, the button shows a transparent image, but its click
			// intent below is attached either way.
			views.v.setImageViewResource(R.id.config, (views.preferences.isWidgetConfig()) ? android.R.drawable.ic_input_add : android.R.color.transparent);
			Intent intent = new Intent(views.context, PreferenceActivity.class);
			// The intent carries PreferenceActivity.DATA_WIDGET as its data URI.
			intent.setData(Uri.parse(PreferenceActivity.DATA_WIDGET));
			views.v.setOnClickPendingIntent(R.id.config, PendingIntent.getActivity(views.context, 0, intent, 0));
		}		
	}
}
