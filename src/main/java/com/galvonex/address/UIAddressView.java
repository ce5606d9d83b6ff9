/*
 * The constructor builds everything at once: the popup, then proList from the asset, then the
 * views and list adapter. showPopup dims the screen with an overlay view and opens the popup. The
 * dismiss listener removes that overlay again. A row tap at level 1 or 2 stores the pick, clears
 * the deeper picks, fills the next list from the row's sub array and slides the underline to the
 * next tab. A tap at level 3 dismisses the popup and reports all three picks. Tab taps switch the
 * level back and forth without clearing anything.
 */
package com.galvonex.address;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom popup for picking a province, a city and then a district from the assets file
 * data/district.txt; the three-level sibling of UIAddressViewCity. The subclass receives the chosen
 * ids and names through successData.
 */
public abstract class UIAddressView {

	private AssetManager asset;
	/**
	 * The top-level province array, parsed once from the asset.
	 */
	private JSONArray json;

	/**
	 * The activity's content frame; imageMark is added here while the popup is open.
	 */
	private FrameLayout contentView;
	private View mainView;
	private PopupWindow popup;
	private DisplayMetrics metrics;

	private TextView cell_address_pro, cell_address_city, cell_address_area,
			cell_address_dir;
	private ImageView imageMark;
	private ImageView cell_address_cancel;
	private View cell_address_line;
	private ListView cell_address_list;

	/**
	 * Paint of the province tab, used to measure every label, so underline widths assume all three
	 * tabs share its text size.
	 */
	private TextPaint paint;

	// 1，2，3
	private int level = 1;

	/**
	 * Tabs in level order: index i belongs to level i + 1.
	 */
	private List<TextView> areaTexts;
	private AddressAreaAdapter areaAdapter;
	/**
	 * proList is filled once; cityList and areaList are cleared and refilled on each pick above
	 * them.
	 */
	private List<AddressInfo> proList, cityList, areaList;

	// line_x
	private int lineX = 0, detaX = 0;
	/**
	 * Needed for its window (content frame), inflater, resources and assets.
	 */
	private Activity mContext;
	/**
	 * Static, so the value is shared by every instance.
	 */
	public static int ids = 0;
	/**
	 * Start as placeholders with id 0; adrInfo2 and adrInfo3 become null when a higher level is
	 * picked again.
	 */
	private AddressInfo adrInfo1 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo2 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo3 = new AddressInfo(0, "请选择");

	/** Remembered list row per level, indexed by level - 1, for scrollList. */
	private int[] positions = new int[3];

	public UIAddressView(Activity context) {
		asset = context.getAssets();
		this.mContext = context;
		initAddress();
	}

	private void initAddress() {
		// The content frame is found under the decor view's first child, where the activity's own
		// views live.
		ViewGroup decorView = (ViewGroup) mContext.getWindow().getDecorView();
		contentView = decorView.getChildAt(0).findViewById(
				android.R.id.content);
		mainView = mContext.getLayoutInflater().inflate(R.layout.cell_address_area, null);
		metrics = mContext.getResources().getDisplayMetrics();

		areaTexts = new ArrayList<TextView>();
		proList = new ArrayList<AddressInfo>();
		cityList = new ArrayList<AddressInfo>();
		areaList = new ArrayList<AddressInfo>();

		// Extra offset for the first underline slide only, made before the tabs are laid out.
		detaX = dipToPix(12);

		// Order matters: initPopup needs mainView and metrics, and getJsonData must fill proList
		// before initView gives it to the first adapter.
		initPopup();
		getJsonData();
		initView();
	}

	private void initPopup() {
		popup = new PopupWindow(mainView,
				LayoutParams.MATCH_PARENT, metrics.heightPixels * 3 / 5, true);
		popup.setBackgroundDrawable(new ColorDrawable(mContext.getResources()
				.getColor(R.color.black_tranl)));
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_animation);
		popup.setOnDismissListener(new OnDismissListener() {

			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				if (contentView != null) {
					// Runs for every way the popup closes (cancel, final pick or outside touch),
					// so the dimming overlay never stays behind.
					contentView.removeView(imageMark);
				}
			}
		});
	}

	private void initView() {
		// A full-screen view showing the black_tranl colour, laid over the content to dim it while
		// the popup is open.
		imageMark = new ImageView(mContext);
		imageMark.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageMark.setImageResource(R.color.black_tranl);

		cell_address_pro = mainView.findViewById(R.id.cell_address_pro);
		cell_address_city = mainView.findViewById(R.id.cell_address_city);
		cell_address_area = mainView.findViewById(R.id.cell_address_area);
		cell_address_dir = mainView.findViewById(R.id.cell_address_dir);
		cell_address_line = mainView.findViewById(R.id.cell_address_line);
		cell_address_list = mainView.findViewById(R.id.cell_address_area_list);
		cell_address_cancel = mainView.findViewById(R.id.cell_address_cancel);

		areaTexts.add(cell_address_pro);
		areaTexts.add(cell_address_city);
		areaTexts.add(cell_address_area);

		cell_address_pro.setOnClickListener(onclick);
		cell_address_city.setOnClickListener(onclick);
		cell_address_area.setOnClickListener(onclick);
		cell_address_dir.setOnClickListener(onclick);
		cell_address_cancel.setOnClickListener(onclick);

		paint = cell_address_pro.getPaint();
		// This first slide uses detaX and, with level still 1, colours the province tab red.
		lineSlide(cell_address_pro, "请选择");

		areaAdapter = new AddressAreaAdapter(mContext, proList);
		cell_address_list.setAdapter(areaAdapter);

		cell_address_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 选择 省
						if (level == 1) {
							// A new province drops the old city and area, so a stale pick can't
							// reach successData.
							cityList.clear();
							areaList.clear();
							adrInfo2 = null;
							adrInfo3 = null;

							adrInfo1 = proList.get(position);
							// Saved so scrollList can bring this row back into view when the user
							// returns to this level.
							positions[0] = position;
							cell_address_pro.setText(adrInfo1.name);
							// Only a province with cities moves on to the city level.
							if (adrInfo1.hasChild == 1) {
								level = 2;
								// Appends into cityList, which was just cleared above.
								fillList(adrInfo1.sub, cityList);
								initAdapter(cityList);
								cell_address_city.setVisibility(View.VISIBLE);
								// Hides an area tab left from an earlier city pick.
								cell_address_area.setVisibility(View.GONE);
								cell_address_city.setText("请选择");
								// Posted: lineSlide reads getLeft(), valid only after layout.
								cell_address_city.post(new Runnable() {
									@Override
									public void run() {
										lineSlide(cell_address_city, "请选择");
									}
								});
								// Returning keeps the popup open at the next level; a province
								// without children falls through, so the popup stays at level 1
								// showing its name.
								return;
							}

							// 选择 城市
						} else if (level == 2) {
							areaList.clear();
							adrInfo3 = null;

							adrInfo2 = cityList.get(position);
							positions[1] = position;
							cell_address_city.setText(adrInfo2.name);
							// Only a city with areas moves on to the area level.
							if (adrInfo2.hasChild == 1) {
								level = 3;
								fillList(adrInfo2.sub, areaList);
								initAdapter(areaList);
								cell_address_area.setVisibility(View.VISIBLE);
								cell_address_area.setText("请选择");
								cell_address_area.post(new Runnable() {
									@Override
									public void run() {
										lineSlide(cell_address_area, "请选择");
									}
								});
								return;
							}

							// 选择 地区
						} else if (level == 3) {
							adrInfo3 = areaList.get(position);
							positions[2] = position;
							cell_address_area.setText(adrInfo3.name);
							// Only the width changes here: the underline is already under the area
							// tab.
							lineWidth(adrInfo3.name);
							// ids is written before dismiss, so it already holds the area id when
							// the popup closes.
							ids = adrInfo3.id;
							dismiss();
							// areaList has rows only after a city pick filled it, and that pick
							// also set adrInfo2, so adrInfo2 is never null here.
							successData(adrInfo1.id, adrInfo2.id, adrInfo3.id,
									adrInfo1.name, adrInfo2.name, adrInfo3.name);
						}
					}

				});
	}

	/**
	 * A tab tap only switches the shown level and list; the picks and the lists below are kept, so
	 * the user can go back up and return.
	 */
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 选择 省
			if (v.getId() == R.id.cell_address_pro) {
				if (level != 1) {
					level = 1;
					// ids follows the level being viewed, not only the final area pick.
					ids = adrInfo1.id;
					lineSlide(cell_address_pro, adrInfo1.name);
					initAdapter(proList);
				}
				// 选择 城市
			} else if (v.getId() == R.id.cell_address_city) {
				if (level != 2) {
					level = 2;
					if (adrInfo2 != null) {
						ids = adrInfo2.id;
						lineSlide(cell_address_city, adrInfo2.name);
					} else {
						lineSlide(cell_address_city, "请选择");
					}
					initAdapter(cityList);
				}
				// 选择地区
			} else if (v.getId() == R.id.cell_address_area) {
				if (level != 3) {
					level = 3;
					if (adrInfo3 != null) {
						ids = adrInfo3.id;
						lineSlide(cell_address_area, adrInfo3.name);
					} else {
						lineSlide(cell_address_area, "请选择");
					}
					initAdapter(areaList);
				}
			} else if (v.getId() == R.id.cell_address_cancel) {
				dismiss();
			}
		}
	};

	public void showPopup() {
		// Must be matched by a dismiss, since the overlay is removed only in the dismiss listener.
		contentView.addView(imageMark);
		popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	private void dismiss() {
		popup.dismiss();
	}

	/**
	 * Appends each object of sub in order and never clears list; callers clear first.
	 */
	private void fillList(JSONArray sub, List<AddressInfo> list) {
		int lent = sub.length();
		for (int i = 0; i < lent; i++) {
			list.add(AddressInfo.fromJson(sub.optJSONObject(i)));
		}
	}

	private void initAdapter(List<AddressInfo> list) {
		// A new adapter on every switch makes the ListView show the other level's list; scrollList
		// then restores that level's row.
		areaAdapter = new AddressAreaAdapter(mContext, list);
		cell_address_list.setAdapter(areaAdapter);
		scrollList();
	}

	/** 线框宽度 **/
	private void lineWidth(String addr) {
		// Width is the label's drawn length in pixels at the province tab's text size.
		int width = (int) paint.measureText(addr);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell_address_line
				.getLayoutParams();
		lp.width = width;
		cell_address_line.setLayoutParams(lp);
	}

	private void lineSlide(View view, String addr) {
		selectText();
		// The tab's text starts 10 dp inside the tab.
		int x = (view.getLeft() + dipToPix(10)) + detaX;
		ObjectAnimator anim = ObjectAnimator.ofFloat(cell_address_line,
				"translationX", new float[] { lineX, x }).setDuration(200);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.start();
		// Cleared so the extra offset applies to the first slide only.
		detaX = 0;
		lineX = x;
		lineWidth(addr);
	}

	private void getJsonData() {
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = asset.open("data/district.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String temp = "";
			while ((temp = br.readLine()) != null) {
				// Lines are joined without separators; outside string values a newline is only
				// whitespace in JSON.
				sb.append(temp);
			}
			br.close();
			json = new JSONArray(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a read or parse error, with json still unset.
		fillList(json, proList);
	}

	/** Colours the tab of the current level red and the other two normally. */
	private void selectText() {
		// Expects level to be updated before it is called, which every caller of lineSlide does.
		for (int i = 0; i < 3; i++) {
			areaTexts.get(i).setTextColor(mContext.getResources().getColor(
					i + 1 == level ? R.color.lipo_addr_red : R.color.lipo_addr_text));
		}
	}

	private void scrollList() {
		// Positions are indexed by level - 1: level 1 uses positions[0].
		int position = positions[level - 1];
		// The chosen row is kept four rows below the top.
		if (position > 4) {
			// Row 10 gives setSelection(6), so rows 6 to 9 sit above it; rows 0 to 4 need no
			// scroll because the new list starts at the top.
			cell_address_list.setSelection(position - 4);
		}
	}

	/** dip转为PX **/
	private int dipToPix(float dipValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// which becomes 11.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 获取 省市区的ID和名称
	 */
	public abstract void successData(int provinceId, int cityId, int regionId,
			String provinceTxt, String cityTxt, String areaTxt);

}
