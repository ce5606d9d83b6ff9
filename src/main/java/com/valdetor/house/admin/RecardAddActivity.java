/*
 * Collects a card number, a tenant and optional public and private amounts, and posts either a
 * write-card task or, when entry_temp is 2, a recharge task for card_id. The title button first
 * shows a confirmation dialog; confirming calls addCard, and the server's reply code picks the
 * next dialog. The field code is shared between the reply handlers and showPromptDialog. It holds
 * either the last reply code or the marker 201 or 369, so one sure handler can open card
 * management or the blacklist, or submit again. On reply 1801 the existing task ids go into
 * strList, which showCancelDialog and cancelTask then use to view or cancel those tasks.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.valdetor.house.admin.views.MyPromptSingleDialog;
import com.valdetor.house.admin.views.MyThreeButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecardAddActivity extends BaseActivity {
	private EditText recard_add_no, recard_add_money, recard_add_money_personal;// 卡号
	private View recard_add_tenant, recard_add_next, recard_add_cash;// 租客
	private TextView recard_add_tenant_name, cell_title_name, cell_title_sure;
	private ImageView cell_title_back, cell_title_commit;
	private List<String> strList;
	/**
	 * cardNO may be null when no "card_no" extra was passed. tenant_id comes from the intent or
	 * from the tenant picker's result. card_id is only sent on the recharge path. card_task_id is
	 * filled from a successful reply and read by showBackDialog.
	 */
	private String tenant_id, card_id, card_task_id, tenant_name, cardNO = "";//cardNO外部传进来的卡号
	private Intent intent;
	/**
	 * Values outside 0 to 2 match neither branch in initView, so the tenant row keeps its layout
	 * defaults.
	 */
	private int entry_temp;// 0管理租客，1管理卡片进来，2充值进来
	/**
	 * Holds the last server reply code, or the marker 201 or 369. onClickSure in showPromptDialog
	 * reads it to choose its action, so it must be set before that dialog is shown.
	 */
	private int code;
	private String dialogTitle = "温馨提示";
	// 点击监听器
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The tenant row only gets this listener when entry_temp is 1. Request code 1073 is
			// the one onActivityResult matches to read the picked tenant.
			case R.id.recard_add_tenant:
				Intent intentD = new Intent();
				intentD.setClass(RecardAddActivity.this,
						ManagerTenantActivity.class);
				intentD.putExtra("entry_temp", 3);
				startActivityForResult(intentD, 1073);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recard_add);
		intent = getIntent();
		cardNO = intent.getStringExtra("card_no");
		entry_temp = intent.getIntExtra("entry_temp", 0);
		tenant_id = intent.getStringExtra("tenant_id");
		card_id = intent.getStringExtra("card_id");
		tenant_name = intent.getStringExtra("tenant_name");
		strList = new ArrayList<String>();
		initTitle();
		initView();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_sure.setVisibility(View.VISIBLE);
		if (entry_temp == 2) {
			cell_title_name.setText("充值（创建自助充值任务）");
			cell_title_sure.setText("充值");
		} else {
			cell_title_name.setText("添加新卡");
			cell_title_sure.setText("开卡");
		}
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the recharge path at least one amount must be filled before confirming. The
				// other path checks no amounts here and goes straight to the write-card
				// confirmation.
				if (entry_temp == 2) {
					String publicMoney = recard_add_money.getText().toString()
							.trim();
					String periveMoney = recard_add_money_personal.getText()
							.toString().trim();
					if ("".equals(publicMoney) && "".equals(periveMoney)) {
						ToastView.setToasd(mContent, "请输入充值金额");
					} else {
						// Marker 201 makes the confirm button of the next dialog call addCard.
						code = 201;
						showPromptDialog(
								"充值将创建充值任务，创建完成后，需持卡在智能充值终端或管理员读卡器进行写卡操作，完成充值",
								"取消", "确认充值");
					}
				} else {
					sureTask();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		recard_add_tenant = findViewById(R.id.recard_add_tenant);
		recard_add_next = findViewById(R.id.recard_add_next);
		recard_add_tenant_name = findViewById(R.id.recard_add_tenant_name);
		recard_add_no = findViewById(R.id.recard_add_no);
		recard_add_money = findViewById(R.id.recard_add_money);
		recard_add_money_personal = findViewById(R.id.recard_add_money_personal);
		recard_add_cash = findViewById(R.id.recard_add_cash);
		// A card number passed in from the selection list is shown and locked, so only the amounts
		// and tenant remain editable.
		if (cardNO != null && !"".equals(cardNO)) {
			recard_add_no.setText(cardNO);
			recard_add_no.setEnabled(false);
		}

		// For entry 0 and 2 the tenant passed in is fixed. The picker is disabled, so tenant_id
		// stays the intent value.
		if (entry_temp == 0 || entry_temp == 2) {
			recard_add_tenant_name.setText(tenant_name);
			recard_add_next.setVisibility(View.GONE);
			recard_add_tenant.setOnClickListener(null);
		} else if (entry_temp == 1) {
			recard_add_tenant_name.setText("");
			recard_add_next.setVisibility(View.VISIBLE);
			recard_add_tenant.setOnClickListener(onclick);
		}
		// The same flag_mark value "1" also decides, on reply 1801, whether the three-button
		// cancel dialog or a plain notice is shown.
		if ("1".equals(MyStaticData.flag_mark)) {
			recard_add_cash.setVisibility(View.VISIBLE);
		} else {
			recard_add_cash.setVisibility(View.GONE);
		}

	}

	/***
	 * 显示单按钮提示框
	 * 
	 * @param content
	 */
	private void showSingleDialog(String content) {
		MyPromptSingleDialog dialog = new MyPromptSingleDialog(
				RecardAddActivity.this, dialogTitle, content);
		dialog.show();
	}

	/***
	 * 显示提示框，确认后按code执行操作
	 * 
	 * @param content
	 * @param cancel
	 * @param sure
	 */
	private void showPromptDialog(String content, String cancel, String sure) {
		MyPromptDialog dialog = new MyPromptDialog(RecardAddActivity.this,
				dialogTitle, content) {
			@Override
			public void onClickSure() {
				// 1704 and 1706 come from addCard's reply. 369 is set after a successful cancel,
				// and 201 before a recharge; both of these submit the form again.
				if (code == 1704) {
					startIntent(ManagerCardActivity.class);
				} else if (code == 1706) {
					startIntent(BlacklistActivity.class);
				} else if (code == 369) {
					addCard();
				} else if (code == 201) {
					addCard();
				}
			}
		};
		dialog.setButtonContent(cancel, sure);
		dialog.show();
	}

	/**
	 * 显示返回选择card
	 */
	private void showBackDialog() {
		MyPromptDialog dialog = new MyPromptDialog(RecardAddActivity.this,
				dialogTitle, "写卡任务已创建，请在充值终端进行写卡操作") {
			@Override
			public void onClickSure() {
				Intent intentD = new Intent();
				intentD.setClass(mContent, CardTaskDetailActivity.class);
				intentD.putExtra("status_temp", 1);
				intentD.putExtra("entry_temp", 1);
				intentD.putExtra("task_id", card_task_id);
				startActivity(intentD);
				// Passes the name under which RecardSelectActivity registers itself in its
				// onCreate, so the two strings must match.
				BaseApplication.removeActivity("RecardSelectActivity");
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		dialog.setButtonContent("我知道了", "查看写卡任务");
		dialog.setCancleClick(new MyPromptDialog.CancleClick() {
			@Override
			public void onClickCancel() {
				BaseApplication.removeActivity("RecardSelectActivity");
				finishActivity();
			}
		});
		dialog.show();
	}

	/**
	 * 确认创建写卡任务
	 */
	private void sureTask() {
		MyPromptDialog dialog = new MyPromptDialog(RecardAddActivity.this,
				dialogTitle,
				"写卡将创建写卡任务，创建完成后，需持卡在智能充值终端或管理员读卡器进行写卡操作，完成写卡") {
			@Override
			public void onClickSure() {
				addCard();
			}
		};
		dialog.setButtonContent("取消", "确认写卡");
		dialog.show();
	}

	/**
	 * 显示三个按钮框
	 */
	private void showCancelDialog() {
		// The left button only closes the dialog. The middle one cancels the tasks in strList.
		// Sure opens the detail of the existing task the latest 1801 reply listed.
		MyThreeButtonDialog dialog = new MyThreeButtonDialog(mContent,
				dialogTitle, "当前卡片已经创建了写卡任务，需要先取消此任务，才可进行本次写卡操作。") {
			@Override
			public void onClickTwoButton() {
				cancelTask();
			}

			@Override
			public void onClickSure() {
				Intent intentD = new Intent();
				intentD.setClass(mContent, CardTaskDetailActivity.class);
				intentD.putExtra("status_temp", 1);
				intentD.putExtra("entry_temp", 1);
				intentD.putExtra("task_id", strList.get(strList.size() - 1));
				startActivity(intentD);
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}

			@Override
			public void onClickCancel() {

			}
		};
		dialog.setButtonContent("取消", "取消已有任务", "查看已有任务");
		dialog.show();
	}

	/**
	 * 处理选择房客的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker request 1073 with returned data updates tenant_id and the shown tenant
		// name.
		if (data != null && requestCode == 1073) {
			tenant_id = data.getStringExtra("tenant_id");
			recard_add_tenant_name.setText(data.getStringExtra("tenant_name"));
		}
	}

	/**
	 * 创建写卡任务
	 */
	private void addCard() {
		String cardOutNo = recard_add_no.getText().toString().trim();
		String publicAmount = recard_add_money.getText().toString().trim();
		String privateAmount = recard_add_money_personal.getText().toString()
				.trim();
		// Checks run in order: card number first, then tenant. On either failure a toast is shown
		// and no request is sent.
		if ("".equals(cardOutNo)) {
			ToastView.setToasd(RecardAddActivity.this, "请输入卡号");
		} else if (tenant_id == null || "".equals(tenant_id)) {
			ToastView.setToasd(RecardAddActivity.this, "请选择房客");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			String url = "";
			// Recharge posts to the recharge URL and adds cardId. Every other entry posts to the
			// add URL without it.
			if (entry_temp == 2) {
				url = MyUrl.card_manager_recharge_url;
				params.put("cardId", card_id);
			} else {
				url = MyUrl.card_manager_add_url;
			}
			params.put("cardOutNo", cardOutNo);
			params.put("renderId", tenant_id);
			// Empty amounts are left out of the request. For example, public "50" and private ""
			// send only publicAmount=50.
			if (!"".equals(privateAmount)) {
				params.put("privateAmount", privateAmount);
			}
			if (!"".equals(publicAmount)) {
				params.put("publicAmount", publicAmount);
			}
			new MyHttpConn(this).postDataS(url, params,
					new MyHttpConn.OnResponseListener() {
						@Override
						public void success(JSONObject json) {
							// The reply code overwrites code, so a 1704 or 1706 reply is what the
							// following showPromptDialog's confirm button acts on.
							code = json.optInt("code");
							if (code == 1) {
								JSONObject data = json.optJSONObject("data");
								// This id is what "查看写卡任务" in showBackDialog opens in
								// CardTaskDetailActivity.
								card_task_id = data.optString("id");
								showBackDialog();
							} else if (code == 1702) {
								showSingleDialog("您输入的卡号不存在，请输入正确的卡号。");
							} else if (code == 1703) {
								showSingleDialog("卡片有其他用户使用，您暂时没有写卡权限。若有疑问请咨询客服。");
							} else if (code == 1704) {
								showPromptDialog("卡片已存在，您可以在卡片管理中查看，操作。",
										"取消", "查看卡片管理");
							} else if (code == 1706) {
								showPromptDialog("当前卡片已经被拉黑，请在卡片黑名单中进行处理",
										"取消", "查看拉片黑名单");
							} else if (code == 1803) {
								showSingleDialog("充值金额不正确，请重新输入。");
							} else if (code == 1801) {
								// On 1801 the ids of the existing tasks are kept in strList for
								// cancelTask, in place of those of an earlier 1801.
								strList.clear();
								JSONArray data = json.optJSONArray("data");
								if (data != null) {
									int lent = data.length();
									for (int i = 0; i < lent; i++) {
										JSONObject jsonObj = data
												.optJSONObject(i);
										strList.add(jsonObj.optString("id"));
									}
								}
								if ("1".equals(MyStaticData.flag_mark)) {
									showCancelDialog();
								} else {
									showSingleDialog("当前卡片已经创建了写卡任务，请联系房东处理");
								}
							} else {
								// Any code not handled above shows the server's "message" text as
								// a toast.
								ToastView.setToasd(mContent,
										json.optString("message"));
							}
						}

						@Override
						public void error(String msg, int code) {

						}
					});
		}
	}

	/**
	 * 取消任务
	 */
	private void cancelTask() {
		// Reached from the middle button of showCancelDialog, so strList holds the ids from the
		// latest 1801 reply.
		if (strList.size() != 0) {
			String url = MyUrl.card_task_cancel_url;
			Map<String, String> params = new HashMap<String, String>();
			for (String strId : strList) {
				// Joins all ids with commas into one "ids" value. For example, strList ["7","9"]
				// gives ids="7,9".
				params.put("ids", params.containsKey("ids") ? params.get("ids") + "," + strId : strId);
			}
			new MyHttpConn(this).postData(url, params,
					new MyHttpConn.OnResponseListener() {
						@Override
						public void success(JSONObject json) {
							// Marker 369 makes "继续" call addCard again with the fields as they
							// currently stand.
							code = 369;
							showPromptDialog("写卡任务已删除，是否继续", "取消", "继续");
						}

						@Override
						public void error(String msg, int code) {
						}
					});
		} else {
			ToastView.setToasd(mContent, "没有任务。");
		}
	}

}
