/*
 * Lets the user set a device name, either by typing it or by picking an entry in the first grid
 * and optionally one in the second grid that is appended to it, then sends the trimmed name
 * through the shared SocketDataManager. onCreate reads the extras, builds the title, edit box and
 * grids, and registers a socket callback. The save button calls modifyDeviceName, which shows a
 * wait dialog and sends the name; a "changeName" reply closes the dialog, returns the sent text to
 * the caller and finishes. choice1 and choice2 track the highlighted grid positions, and
 * isClickTwo tells the text watcher that an edit came from the second grid.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.NoScrollGirdView;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TextButtonAdapter;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.KeyBoardUtils;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateModifyNameActivity extends BaseActivity {
	private ImageView cell_title_back,cell_title_commit;
	private TextView cell_title_name,cell_title_sure;
	private View operate_modify_name_type;
	private EditText operate_modify_name_edit;
	private ImageView operate_modify_name_clear;
	private NoScrollGirdView operate_modify_name_gird1;
	private NoScrollGirdView operate_modify_name_gird2;
	private List<TextInfo> infoList1,infoList2;
	private TextButtonAdapter adapter1,adapter2;
	/**
	 * Highlighted positions in infoList1 and infoList2, with -1 meaning none; they are kept in
	 * step with each entry's isChoiced flag by clear1, clear2 and the grid click handlers.
	 */
	private int choice1,choice2;
	/**
	 * content keeps the trimmed name last sent, so the reply handler returns exactly that text
	 * rather than anything from the reply.
	 */
	private String device_name,content;
	private SocketDataManager socketDat;
	private LinkWaitDialog waitDialog;
	/**
	 * Set just before the second grid writes into the edit box, so the watcher keeps both
	 * selections for that one change; the watcher resets it right after.
	 */
	private boolean isClickTwo;
	private Intent intent;
	private int device_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_modify_name);
		
		intent=getIntent();
		// A missing extra gives 0, which makes initView show the type section.
		device_type=intent.getIntExtra("device_type", 0);
		device_name=intent.getStringExtra("device_name");
		isClickTwo=false;
		
		socketDat=SocketDataManager.getInstance();
		// keyDismiss is empty, so dismissing the wait dialog this way leaves the pending request
		// and the callback in place.
		waitDialog=new LinkWaitDialog(this){
			@Override
			public void keyDismiss() {
				
			}
		};
		
		// Must be -1 before initView, because setting the initial text fires the watcher before
		// the lists exist, and only the -1 check keeps it from calling clear1 or clear2.
		choice1=-1;choice2=-1;
		initTitle();
		initView();
		initAdapter();
		socketDevice();
	}
	
	private void initTitle(){
		cell_title_back=findViewById(R.id.cell_title_back);
		cell_title_commit=findViewById(R.id.cell_title_commit);
		cell_title_name=findViewById(R.id.cell_title_name);
		cell_title_sure=findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("设定终端名称");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_sure.setText("保存");
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyBoard();
				modifyDeviceName();
			}
		});
	}
	
	private void initView(){
		operate_modify_name_type=findViewById(R.id.operate_modify_name_type);
		operate_modify_name_edit=findViewById(R.id.operate_modify_name_edit);
		operate_modify_name_clear=findViewById(R.id.operate_modify_name_clear);
		operate_modify_name_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only for non-blank text, so a name of just spaces hides it.
				if("".equals(operate_modify_name_edit.getText().toString().trim())){
					operate_modify_name_clear.setVisibility(View.GONE);
				}else{
					operate_modify_name_clear.setVisibility(View.VISIBLE);
				}
				
				// Any change not flagged by the second grid, including typing, the clear icon and
				// first-grid clicks, unhighlights both grids; the flag then drops back to false so
				// it covers a single change only.
				if(!isClickTwo){
					if(choice1>-1)clear1();
					if(choice2>-1)clear2();
				}
				isClickTwo=false;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		operate_modify_name_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty text fires the watcher, which hides this icon and drops any grid
				// selection.
				operate_modify_name_edit.setText("");
			}
		});
		if(device_type==0){
			operate_modify_name_type.setVisibility(View.VISIBLE);
		}else{
			operate_modify_name_type.setVisibility(View.GONE);
		}
		
		operate_modify_name_edit.setText(device_name);
	}
	
	private void initAdapter(){
		operate_modify_name_gird1=findViewById(R.id.operate_modify_name_gird1);
		operate_modify_name_gird2=findViewById(R.id.operate_modify_name_gird2);
		
		infoList1=new ArrayList<TextInfo>();
		infoList2=new ArrayList<TextInfo>();
		
		infoList1.add(new TextInfo("0", "客厅",0));
		infoList1.add(new TextInfo("1", "厨房", 0));
		infoList1.add(new TextInfo("2", "卫生间", 0));
		infoList1.add(new TextInfo("3", "卧室", 0));
		
		infoList2.add(new TextInfo("0", "电",0));
		infoList2.add(new TextInfo("1", "冷水",0));
		infoList2.add(new TextInfo("2", "热水",0));
		infoList2.add(new TextInfo("3", "洗衣机",0));
		infoList2.add(new TextInfo("4", "燃气",0));
		
		adapter1=new TextButtonAdapter(this,infoList1);
		adapter2=new TextButtonAdapter(this,infoList2);
		operate_modify_name_gird1.setAdapter(adapter1);
		operate_modify_name_gird2.setAdapter(adapter2);
		
		operate_modify_name_gird1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				closeKeyBoard();
				
				TextInfo info=infoList1.get(position);
				// The text is set before the new position is stored, so the watcher's clearing
				// hits the previous pick, not this one; an area pick also drops any second-grid
				// pick.
				operate_modify_name_edit.setText(info.name);
				
				clear1();
				choice1=position;
				clear2();
				info.isChoiced=1;
				adapter1.notifyDataSetChanged();
			}
		});
		operate_modify_name_gird2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				closeKeyBoard();
				// The second grid only appends to an area, so without a first-grid pick it shows a
				// toast and leaves the text alone.
				if(choice1<0){
					ToastView.setToasd(mContent, "请先选择区域");
					return ;
				}
				// Example: area at position 1 and item at position 2 put the two names side by
				// side with no separator, and both stay highlighted because the flag stops the
				// watcher clearing them.
				isClickTwo=true;
				clear2();
				TextInfo info=infoList2.get(position);
				operate_modify_name_edit.setText(infoList1.get(choice1).name+info.name);
				
				choice2=position;
				info.isChoiced=1;
				adapter2.notifyDataSetChanged();
			}
		});
	}
	

	private void clear1(){
		// The range check turns calls with no selection (-1) into no-ops, and the adapter check
		// covers calls made before initAdapter builds the adapters.
		if(choice1>=0&&choice1<infoList1.size()){
			infoList1.get(choice1).isChoiced=0;
			if(adapter1!=null)adapter1.notifyDataSetChanged();
			choice1=-1;
		}
	}

	private void clear2(){
		if(choice2>=0&&choice2<infoList2.size()){
			infoList2.get(choice2).isChoiced=0;
			if(adapter2!=null)adapter2.notifyDataSetChanged();
			choice2=-1;
		}
	}
	
    // 关闭软键盘
	private void closeKeyBoard(){
		KeyBoardUtils.closeKeybord(operate_modify_name_edit,mContent);
	}
	
	private void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseSendData(int code,String response) {
				// An unparseable reply leaves json null and is ignored, so the wait dialog stays
				// showing.
				JSONObject json=null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json!=null){
					String type=json.optString("type");
					// Only a "changeName" reply acts; other types and everything arriving through
					// responseData are ignored.
					if("changeName".equals(type)){
						if(waitDialog.isShowing())waitDialog.dismiss();
						
						Intent intentY=new Intent();
						intentY.putExtra("device_content", content);
						// Hands the caller the name that was sent, under result code 10576.
						setResult(10576, intentY);
						finish();
						overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
					}
				}
			}
			
			@Override
			public void responseData(int code,String response) {
				
			}
		});
	}
	
	private void modifyDeviceName(){
		content=operate_modify_name_edit.getText().toString().trim();
		// A blank name after trimming gets a toast and no request is sent.
		if("".equals(content)){
			ToastView.setToasd(mContent, "请输入终端名称");
		}else{
			waitDialog.show();
			socketDat.modifyDeviceName(null, content);
		}
	}
}
