/*
 * Shows a paged income list whose kind is fixed by the "status_temp" argument, which selects one
 * of the tocome_ or income_ day, month or house URLs. Each successful response is parsed into
 * IncomeHouseInfo items when the status is 2, and into IncomeInfo items for any other status.
 * These feed IncomeHouseAdapter or IncomeAdapter, both on the same PullListViewHelper. Page 1 is
 * reloaded on every resume, and the helper's updateData callback loads further pages.
 */
package com.valdetor.house.admin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valdetor.house.admin.adapter.IncomeAdapter;
import com.valdetor.house.admin.adapter.IncomeHouseAdapter;
import com.valdetor.house.admin.bean.IncomeHouseInfo;
import com.valdetor.house.admin.bean.IncomeInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收入Fragment
 *
 */
public class IncomeFragment extends Fragment {
    private View mainView;
    private PullListViewHelper helper;
    private List<IncomeInfo> inList;//收入明细列表
    private List<IncomeHouseInfo> houseList;//收入房屋列表
    private IncomeAdapter inAdapter;
    private IncomeHouseAdapter houseAdapter;
    /**
     * Set from the fragment arguments in onCreateView. The values 0, 1, 2, 4 and 5 each select a
     * URL, and only 2 switches parsing and display to the house list.
     */
    private int status_temp = 0;
    private Gson gson;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        status_temp = getArguments().getInt("status_temp");
        mainView = inflater.inflate(R.layout.cell_list_view, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inList=new ArrayList<>();
        houseList=new ArrayList<>();
        gson=new Gson();
        // Both adapters start null, so the first successful response builds whichever one this
        // status uses.
        inAdapter=null;
        houseAdapter=null;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, whether or not the fragment is visible.
        getData(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(){
        helper= new PullListViewHelper(getActivity(), mainView) {
            @Override
            public void updateData(int page) {
                getData(page);
            }
            @Override
            public void OnItemClick(int position) {

            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setFooterDividersEnabled(false);
        helper.setEmptyText("暂无明细");
    }

    private void initinAdapter(){
        if(inAdapter==null){
            inAdapter=new IncomeAdapter(getActivity(),inList,status_temp);
            // For a given status_temp only one of the two adapters is ever attached, because
            // getData routes every response by that same fixed value.
            helper.setAdapter(inAdapter);
        }else{
            inAdapter.notifyDataSetChanged();
        }
    }

    private void initHouseAdapter(){
        if(houseAdapter==null){
            houseAdapter=new IncomeHouseAdapter(getActivity(),houseList);
            helper.setAdapter(houseAdapter);
        }else{
            houseAdapter.notifyDataSetChanged();
        }
    }

    public void cageTaskTemp(int cate_temp) {

    }
    /**
     * 获取列表数据
     * @param page
     */
    private void getData(final int page){
        String url="";
        if(status_temp==0){//待入帐收入天
            url= MyUrl.tocome_day_url;
        }else if(status_temp==1){//待入帐收入月
            url= MyUrl.tocome_month_url;
        }else if(status_temp==2){//待入帐收入房屋列表
            url= MyUrl.tocome_house_url;
        }else if(status_temp==4){//入账收入天
            url=MyUrl.income_day_url;
        }else if(status_temp==5){//入账收入月
            url=MyUrl.income_month_url;
        }
        Map<String,String> params=new HashMap<>();
        params.put("pageNo",page+"");
        // Resets the helper to page 1 before a refresh request is sent.
        if(page==1)helper.setPage(1);
        new MyHttpConn(getActivity()).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                helper.setRefreshComplete();
                // A successful page-1 response clears both lists, though only the one matching
                // status_temp is then filled.
                if(page==1){
                    inList.clear();
                    houseList.clear();
                }
                int lent=0;
                JSONObject data=json.optJSONObject("data");
                JSONArray datas=data.optJSONArray("datas");
                // If the "datas" array is missing, lent stays 0 and no rows are added.
                if(datas!=null){
                    lent=datas.length();
                    for(int i=0;i<lent;i++){
                         String gsonStr=datas.optString(i);
                        if(status_temp==2){
                            houseList.add(gson.fromJson(gsonStr,IncomeHouseInfo.class));
                        }else{
                            IncomeInfo info=gson.fromJson(gsonStr,IncomeInfo.class);
                            inList.add(info);
                        }
                    }
                }
                if(status_temp==2){//房屋收入列表
                    if(houseList.size()==0)helper.setEmptyShow();
                    else{
                        helper.setEmptyDismiss();
                        // The next page is offered only when this page returned more than
                        // MyStaticData.pageNum rows and "pageNo" has not reached "totalPage". For
                        // example, a response whose pageNo equals totalPage shows the finish
                        // marker however many rows it held.
                        if(lent>MyStaticData.pageNum && data.optInt("pageNo")!=data.optInt("totalPage")){
                            helper.setFinishDismiss();
                        }else{
                            helper.setFinishShow();
                        }
                    }
                    // The adapter is created or refreshed even when the house list is empty.
                    initHouseAdapter();
                }else{//收入明细列表
                    if(inList.size()==0)helper.setEmptyShow();
                    else{
                        helper.setEmptyDismiss();
                        if(lent>MyStaticData.pageNum && data.optInt("pageNo")!=data.optInt("totalPage")) helper.setFinishDismiss();
                        else helper.setFinishShow();
                    }
                    initinAdapter();
                }
            }
            @Override
            public void error(String msg, int code) {
                // Errors only stop the refresh indicator; both lists keep their current rows.
                helper.setRefreshComplete();
            }
        });
    }
}
