/*
 * Shows one paged list of card-writing tasks, and the "status_temp" argument picks which MyUrl
 * endpoint getData calls. PullListViewHelper drives paging: its updateData callback calls getData,
 * and each successful response is parsed with Gson into infoList, which the adapter built in
 * initAdapter displays. Page 1 is loaded only when the view exists and the fragment is visible. It
 * is loaded again whenever the detail screen opened from a row returns.
 */
package com.valdetor.house.admin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.CardTaskDetailActivity;
import com.valdetor.house.admin.adapter.CardTaskAdapter;
import com.valdetor.house.admin.bean.CardTaskInfo;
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
 * 写卡任务Fragment
 *
 */
public class CardTaskFragment extends Fragment {

    private View mainView;
    private PullListViewHelper helper;

    /**
     * Together with isCreate, this gates page-1 loads. setUserVisibleHint can arrive before the
     * view exists, so a load happens only when both flags are true, whether from onResume or from
     * the hint.
     */
    private boolean isVisibleToUser = false;//此fragment是否可见
    private boolean isCreate = false;//onActivityCreated是否调用过
    /**
     * Passed to MyHttpConn on every request; it stays true until the first successful response
     * sets it false.
     */
    private boolean isFrist=true;

    private CardTaskAdapter adapter;

    /**
     * Read from the fragment arguments in onCreateView. In getData, 0, 1, 2 and 3 select the
     * apply, written, finished and canceled task URLs. The same value is handed to the adapter and
     * to the detail screen.
     */
    private int status_temp = 0;
    private List<CardTaskInfo> infoList;
    private Gson gson;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       // getArguments() must be non-null here; if the "status_temp" key is missing, getInt returns
       // 0.
       status_temp = getArguments().getInt("status_temp");
        mainView = inflater.inflate(R.layout.cell_list_view, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        // A fresh list and a null adapter make initAdapter build a new adapter over this list on
        // the first load after the view is created.
        infoList=new ArrayList<>();
        adapter=null;
        gson=new Gson();
        initPull();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCreate && isVisibleToUser)
            getData(1);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isCreate && isVisibleToUser)
            getData(1);
    }

    private void initPull() {
        helper = new PullListViewHelper(getActivity(), mainView) {

            @Override
            public void updateData(int page) {
                getData(page);
            }

            @Override
            public void OnItemClick(int position) {
                // The click position is used directly as an index into infoList.
                CardTaskInfo info = infoList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), CardTaskDetailActivity.class);
                intent.putExtra("status_temp",status_temp);
                intent.putExtra("entry_temp",1);
                intent.putExtra("task_id",info.getId());
                // Request code 1078 is matched in onActivityResult to reload page 1 when the
                // detail screen closes.
                startActivityForResult(intent,1078);
                getActivity().overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,com.galvonex.mylibrary.R.anim.push_right_out);
            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg,
                DisplayUtil.dip2px(getActivity(), 8),R.color.main_bg);
        helper.setEmptyText("暂无写卡任务");
        helper.setImageIcon(R.drawable.rechare_bg_icon);
    }

    private void initAdapter() {
        // The first call binds a new adapter to the helper; later calls only call
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CardTaskAdapter(getActivity(),infoList,status_temp);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCreate = false;
    }

    /**
     * 写卡任务列表网络获取
     *
     * @param page
     */
    private void getData(final int page) {
        String url = "";
        if (status_temp == 0) {
            url = MyUrl.card_task_apply_url;
        } else if (status_temp == 1) {
            url = MyUrl.card_task_written_url;
        } else if (status_temp == 2) {
            url = MyUrl.card_task_finished_url;
        } else if (status_temp == 3) {
            url = MyUrl.card_task_canceled_url;
        }
        Map<String, String> params = new HashMap<>();

        params.put("pageNo", page + "");

        // Resets the helper to page 1 before a refresh request is sent.
        if (page == 1) helper.setPage(page);
        new MyHttpConn(getActivity(),isFrist).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {

                isFrist=false;
                JSONObject data = json.optJSONObject("data");

                helper.setRefreshComplete();
                // Old rows are cleared only when a page-1 response succeeds, so a failed refresh
                // leaves the current list on screen; later pages are appended.
                if (page == 1) infoList.clear();
                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                // If the "datas" array is missing, lent stays 0 and nothing is added; with an
                // empty list, the empty text is then shown.
                if (datas != null) {

                    lent = datas.length();

                    for (int i = 0; i < lent; i++) {
                        String gsonStr = datas.optString(i);
                        infoList.add(gson.fromJson(gsonStr,CardTaskInfo.class));
                    }
                }
                if (infoList.size() == 0)
                    helper.setEmptyShow();
                else {
                    helper.setEmptyDismiss();
                    // More pages are offered only when this page held more than
                    // MyStaticData.pageNum items and "pageNo" differs from "totalPage". For
                    // example, a page of exactly pageNum items shows the finish marker, and so
                    // does the page whose number equals totalPage.
                    if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage"))
                        helper.setFinishDismiss();
                    else
                        helper.setFinishShow();
                }
                initAdapter();
            }
            @Override
            public void error(String msg, int code) {
                // Only the pull indicator is stopped; the list and the page state are left as they
                // were.
                helper.setRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Page 1 is reloaded whatever resultCode the detail screen returns.
        if(requestCode==1078){
            getData(1);
        }
    }


}
