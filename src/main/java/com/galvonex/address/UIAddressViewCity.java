/*
 * Shows a bottom popup for picking a province and then a city from a district list in JSON, read
 * from the app's assets. The constructor inflates the layout, builds the popup and a dimming
 * overlay, parses the asset into the province list, and runs initData. Tapping a row at level 1
 * builds cityList from that province's sub array and moves to level 2. Tapping a row at level 2
 * records the city, closes the popup and reports it through the abstract successData. The tabs
 * above the list switch levels using lists already built, an underline view slides under the
 * active tab, and the id setters preselect an address by rerunning initData.
 */
package com.galvonex.address;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
 * Subclasses supply successData to receive the chosen ids; each instance is bound to one Activity
 * window.
 */
public abstract class UIAddressViewCity {

	private AssetManager asset;
	/**
	 * Top-level array of province objects, set only by getJsonData.
	 */
	private JSONArray json;

	private ViewGroup decorView;
	private FrameLayout contentView;
	private LayoutInflater inflater;
	private View mainView;
	private PopupWindow popup;
	private DisplayMetrics metrics;

	private TextView cell_address_pro, cell_address_city, cell_address_area,
			cell_address_dir;
	private ImageView imageMark;
	private ImageView cell_address_cancel;
	private View cell_address_line;
	public ListView cell_address_list;

	private TextPaint paint;

	// 1，2，3
	private int level = 1;

	/**
	 * Holds the province, city and area tabs in that order, so index level - 1 is the tab for the
	 * current level.
	 */
	private List<TextView> areaTexts;
	private AddressAreaAdapter areaAdapter;
	/**
	 * proList is filled once from the asset, while cityList and areaList are cleared and refilled
	 * whenever a province or preset ids change.
	 */
	private List<AddressInfo> proList, cityList, areaList;

	
	// line_x
	private int lineX = 0, detaX = 0;
	private int pro_id, city_id, dir_id;
	private Activity mContext;
	public static  int ids=0;
	/**
	 * Placeholders with id 0 and the prompt text; a province pick sets adrInfo2 and adrInfo3 to
	 * null, which the tab click handler checks before reading names.
	 */
	private AddressInfo adrInfo1 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo2 = new AddressInfo(0, "请选择");
	private AddressInfo adrInfo3 = new AddressInfo(0, "请选择");

	/**
	 * Remembered list row per level, indexed by level - 1. It is used by scrollList to bring the
	 * chosen row back into view.
	 */
	private int[] positions = new int[3];

	/**
	 * initAddress reads the first child of the window's decor view, so the activity's window must
	 * already have one.
	 */
	public UIAddressViewCity(Activity context) {
		asset = context.getAssets();
		this.mContext = context;
		initAddress();
	}

	private void initAddress() {

		decorView = (ViewGroup) mContext.getWindow().getDecorView();
		contentView = decorView.getChildAt(0).findViewById(
				android.R.id.content);
		inflater = mContext.getLayoutInflater();
		mainView = inflater.inflate(R.layout.cell_address_area, null);
		metrics = mContext.getResources().getDisplayMetrics();

		areaTexts = new ArrayList<TextView>();
		proList = new ArrayList<AddressInfo>();
		cityList = new ArrayList<AddressInfo>();
		areaList = new ArrayList<AddressInfo>();

		detaX = dipToPix(12);

		// initData runs last because it searches proList, which getJsonData fills.
		initPopup();
		initView();
		getJsonData();
		initData();

	}

	public void initPopup() {
		// The popup is focusable and takes three fifths of the screen height, for example 1152 px
		// on a 1920 px tall screen.
		popup = new PopupWindow(mainView,
				LayoutParams.MATCH_PARENT, metrics.heightPixels*3/5, true);

		popup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.black_tranl)));

		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.popup_animation);
		// Removing the overlay here undoes the addView in showPopup, so every way of closing the
		// popup also clears the dimming.
		popup.setOnDismissListener(new OnDismissListener() {

			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				if (contentView != null) {
					contentView.removeView(imageMark);
				}
			}
		});

	}

	private void initView() {
		// Full-window dimming view placed behind the popup while it shows.
		imageMark = new ImageView(mContext);
		imageMark.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageMark.setImageResource(R.color.black_tranl);

		cell_address_pro = mainView
				.findViewById(R.id.cell_address_pro);
		cell_address_city = mainView
				.findViewById(R.id.cell_address_city);

		cell_address_area = mainView
				.findViewById(R.id.cell_address_area);
		cell_address_dir = mainView
				.findViewById(R.id.cell_address_dir);

		cell_address_line = mainView
				.findViewById(R.id.cell_address_line);

		cell_address_list = mainView
				.findViewById(R.id.cell_address_area_list);
		cell_address_cancel = mainView
				.findViewById(R.id.cell_address_cancel);

		areaTexts.add(cell_address_pro);
		areaTexts.add(cell_address_city);
		areaTexts.add(cell_address_area);

		cell_address_pro.setOnClickListener(onclick);
		cell_address_city.setOnClickListener(onclick);
		cell_address_area.setOnClickListener(onclick);
		cell_address_dir.setOnClickListener(onclick);
		cell_address_cancel.setOnClickListener(onclick);

		paint = cell_address_pro.getPaint();
		// pro_id is still 0 during construction, so the underline always starts under the province
		// tab at the prompt's width.
		if (pro_id == 0) {
			lineSlide(cell_address_pro, "请选择");
		}

		areaAdapter = new AddressAreaAdapter(mContext, proList);
		cell_address_list.setAdapter(areaAdapter);

		cell_address_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 选择 省
						if (level == 1) {

							cityList.clear();

							areaList.clear();
							adrInfo2 = null;
							adrInfo3 = null;

							adrInfo1 = proList.get(position);
							positions[0] = position;

							cell_address_pro.setText(adrInfo1.name);
							// Only a province with cities moves on to the city level.
							if (adrInfo1.hasChild == 1) {
								level = 2;

								int lent = adrInfo1.sub.length();
								for (int i = 0; i < lent; i++) {
									JSONObject jsonObj = adrInfo1.sub
											.optJSONObject(i);
									AddressInfo address = AddressInfo
											.fromJson(jsonObj);
									cityList.add(address);
								}

								areaAdapter = new AddressAreaAdapter(
										mContext,
										cityList);
								cell_address_list
										.setAdapter(areaAdapter);

								cell_address_city
										.setVisibility(View.VISIBLE);
								cell_address_area
										.setVisibility(View.GONE);
								cell_address_city.setText("请选择");
								// Posted so that lineSlide reads the city tab's getLeft after the
								// tab, which was just made visible, has been laid out.
								cell_address_city.post(new Runnable() {
									@Override
									public void run() {
										lineSlide(cell_address_city,
												"请选择");
									}
								});
								// A province without children skips this branch: it stays at level
								// 1 with its name shown, and nothing is reported.
								return;
							}

							// 选择 城市
						} else if (level == 2) {

							adrInfo2 = cityList.get(position);
							positions[1] = position;

							cell_address_city.setText(adrInfo2.name);
							lineWidth(adrInfo2.name);
							UIAddressView.ids=adrInfo2.id;
							// The popup closes before the callback fires; successData gets the
							// province id, the city id and the city name.
							dismiss();
							successData(adrInfo1.id, adrInfo2.id, adrInfo2.name);
						}
					}

				});
	}

	private void initData() {
		// With pro_id 0 nothing is preselected; otherwise the matching province and city are
		// looked up and their lists rebuilt.
		if (pro_id != 0) {
			// Each setter runs this again, so the lists are rebuilt rather than appended to.
			cityList.clear();
			areaList.clear();
			int lent1 = proList.size();
			for (int i = 0; i < lent1; i++) {
				if (pro_id == proList.get(i).id) {
					adrInfo1 = proList.get(i);
					positions[0] = i;
					cell_address_pro.setText(adrInfo1.name);
				}

			}
			if (adrInfo1.hasChild == 1) {
				int lent = adrInfo1.sub.length();
				for (int i = 0; i < lent; i++) {
					JSONObject jsonObj = adrInfo1.sub.optJSONObject(i);
					AddressInfo address = AddressInfo.fromJson(jsonObj);

					cityList.add(address);
					if (city_id == address.id) {
						adrInfo2 = address;
						positions[1] = i;
						cell_address_city.setText(address.name);
						cell_address_city.setVisibility(View.VISIBLE);
					}

				}
			}

			// The area list is built only when a city id is set; the popup switches to level 3 and
			// shows that list only when dir_id matches an area.
			if (city_id != 0 && adrInfo2.hasChild == 1) {
				int lent = adrInfo2.sub.length();
				for (int i = 0; i < lent; i++) {
					JSONObject jsonObj = adrInfo2.sub.optJSONObject(i);
					AddressInfo address = AddressInfo.fromJson(jsonObj);

					areaList.add(address);
					if (dir_id == address.id) {
						positions[2] = i;
						cell_address_area.setVisibility(View.VISIBLE);
						adrInfo3 = address;
						cell_address_area.setText(adrInfo3.name);
						level = 3;
						// Posted so the measurement and translation happen after the newly visible
						// area tab is laid out.
						cell_address_area.post(new Runnable() {
							@Override
							public void run() {
								initLine(adrInfo3.name, adrInfo1.name
										+ adrInfo2.name);
							}
						});
						UIAddressView.ids=address.id;
						areaAdapter = new AddressAreaAdapter(mContext,
								areaList);
						cell_address_list
								.setAdapter(areaAdapter);

					}
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Tapping the tab for the current level does nothing; another tab switches level, moves the
	 * underline and shows that level's existing list.
	 */
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 选择 省
			if (v.getId() == R.id.cell_address_pro) {
				if (level == 1) {
					return;
				} else {
					level = 1;
					UIAddressView.ids = adrInfo1.id;
					lineSlide(cell_address_pro, adrInfo1.name);
					initAdapter(proList);
				}
				// 选择 城市
			} else if (v.getId() == R.id.cell_address_city) {
				if (level == 2) {
					return;
				} else {
					level = 2;
					// adrInfo2 is null right after a new province pick, so the prompt text sizes
					// the underline.
					if (adrInfo2 != null) {
						UIAddressView.ids = adrInfo2.id;
						lineSlide(cell_address_city, adrInfo2.name);
					} else {
						lineSlide(cell_address_city, "请选择");
					}
					initAdapter(cityList);
				}
				// 选择地区
			} else if (v.getId() == R.id.cell_address_area) {
				if (level == 3) {
					return;
				} else {
					level = 3;
					if (adrInfo3 != null) {
						UIAddressView.ids = adrInfo3.id;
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

	/**
	 * The overlay is added before the popup shows and is removed again by the dismiss listener.
	 */
	public void showPopup() {
		contentView.addView(imageMark);
		popup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popup.dismiss();
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	/**
	 * A new adapter is set each time, and then the list scrolls to the row remembered for the
	 * current level.
	 */
	private void initAdapter(List<AddressInfo> list) {
		areaAdapter = new AddressAreaAdapter(mContext,
				list);
		cell_address_list.setAdapter(areaAdapter);
		scrollList();
	}

	/**
	 * Places the underline under the area tab without a visible slide: its width is the area
	 * name's width and it jumps, over 20 ms, to 62dp plus the text width of the province and city
	 * names joined.
	 */
	private void initLine(String addr, String addr2) {
		selectText();
		int width = (int) paint.measureText(addr);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell_address_line
				.getLayoutParams();
		lp.width = width;
		cell_address_line.setLayoutParams(lp);

		detaX = 0;
		// For example, at density 2 with a joined name 200 px wide, lineX = 124 + 200 = 324.
		lineX = dipToPix(62) + (int) paint.measureText(addr2);

		ObjectAnimator anim = ObjectAnimator.ofFloat(cell_address_line,
				"translationX", new float[] { 0, lineX }).setDuration(20);
		anim.start();
	}

	/** 线框宽度 **/
	private void lineWidth(String addr) {
		int width = (int) paint.measureText(addr);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell_address_line
				.getLayoutParams();
		lp.width = width;
		cell_address_line.setLayoutParams(lp);
	}

	/**
	 * Slides the underline for 200 ms from the last lineX to the tab's left edge plus 10dp plus
	 * detaX, then stores that x as the next start point and resizes the underline to the text; at
	 * density 2 with left 300 and detaX 0, x = 300 + 20 = 320.
	 */
	private void lineSlide(View view, String addr) {
		selectText();
		int left = view.getLeft();
		int x = (left + dipToPix(10)) + detaX;
		ObjectAnimator anim = ObjectAnimator.ofFloat(cell_address_line,
				"translationX", new float[] { lineX, x }).setDuration(200);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.start();
		detaX = 0;
		lineX = x;
		lineWidth(addr);
		anim.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	/**
	 * Lines are joined without separators before JSON parsing; if reading or parsing fails, the
	 * exception is printed, json stays null and the json.length call throws a
	 * NullPointerException.
	 */
	private void getJsonData() {
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			is = asset.open("data/district.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String temp = "";
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			json = new JSONArray(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int lent = json.length();

		for (int i = 0; i < lent; i++) {
			JSONObject jsonObj = json.optJSONObject(i);
			proList.add(AddressInfo.fromJson(jsonObj));
		}

	}

	/**
	 * Colours the tab at index level - 1 red and the other two normally; the dir tab is not part of
	 * areaTexts.
	 */
	private void selectText() {
		// Only the first three tabs are recoloured, so level must be 1 to 3 here.
		for (int i = 0; i < 3; i++) {
			if (i + 1 == level) {
				areaTexts.get(i).setTextColor(
						mContext.getResources().getColor(
								R.color.lipo_addr_red));
			} else {
				areaTexts.get(i).setTextColor(
						mContext.getResources().getColor(
								R.color.lipo_addr_text));
			}

		}

	}

	/**
	 * Keeps the chosen row about fifth from the top: row 10 selects row 6, while rows 0 to 4 leave
	 * the list where it is.
	 */
	private void scrollList() {
		int position = positions[level - 1];
		if (position > 4) {
			cell_address_list.setSelection(position - 4);
		}
	}

	/** 设置 省id**/
	public void setPro_id(int pro_id) {
		// Stored for initData, which matches it against province ids; the constructor ran it
		// with no ids yet, so it runs again here.
		this.pro_id = pro_id;
		initData();
	}

	/** 设置 城市id**/
	public void setCity_id(int city_id) {
		this.city_id = city_id;
		initData();
	}

	/** 设置 地区id**/
	public void setDir_id(int dir_id) {
		this.dir_id = dir_id;
		// initData reaches the area level only when pro_id and city_id are already set, so this
		// setter takes effect only after the other two.
		initData();
	}

	/** dip转为PX **/
	public int dipToPix(float dipValue) {
		// Rounds to the nearest pixel; for example 12dp at density 3 gives 36.5, which truncates
		// to 36.
		float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 获取 省市的ID
	 */
	public abstract void successData(int proId, int cityId, String cityName);

}
