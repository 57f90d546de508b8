/*
 * Runs the topic search screen: a keyword from the edit box or from a saved history row is stored
 * in the local history table and sent to the server, and the parsed results fill a refreshable
 * list. The action button either closes the screen or searches, depending on whether the edit box
 * has text. getTopic posts the request, and its response is parsed on a saveData worker thread.
 * The parsed rows are merged into topicTableList on the UI thread, and the worker then sends codes
 * 5 and 6 to mhHandler. The adapters send their own codes to mhHandler to delete history rows or
 * to open the comment, detail and photo screens. onActivityResult writes the counts and purchase
 * state that those screens return back into topicTableList.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.adapter.IndexListAdapter3;
import com.alladex.ggsy_demo1.adapter.SearchHistoryAdapter;
import com.alladex.ggsy_demo1.common.TopicUp;
import com.alladex.ggsy_demo1.dbtable.SearchHistoryTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RefreshListView;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 搜索界面
 */
public class SearchTopicActivity extends BaseActivity {
    private EditText serchEdit;        //输入搜索的内容
    private Button search;            //取消或者是搜索
    private ListView historyList;    //显示历史搜索记录
    private LinearLayout searchlayout;    //历史搜索的布局
    private RefreshListView topicList;    //显示搜索出来的话题
    /**
     * 清除历史搜索
     */
    private Button clearHistory;
    /**
     * 清空输入的内容的
     */
    private ImageButton clearTitle;
    //传过去查看大图的
    public static int TO_SHOWPHOTO = 4;
    //这个值是用来标示输入框里面是否有字段来用的
    private int falge = 0;
    //将标志定义
    private final int PULLUP = 1;
    /**
     * Mode values passed to getTopic and carried into saveData: DEFAULT for a new search, PULLUP
     * for pull-to-refresh, DROP_DOWN for load-more.
     */
    private final int DROP_DOWN = 0;
    private final int DEFAULT = -1;
    /**
     * Reset to 1 by a new search or a refresh and incremented by load-more. It is sent to the
     * server as a string.
     */
    private int pageNumber = 1;//搜索网络请求需要用到页数
    /**
     * In-memory copy of the category "0" history rows shown by searchAdapter. saveSearchDB keeps
     * the newest entry at index 0.
     */
    private List<SearchHistoryTable> searchHistory = new ArrayList<SearchHistoryTable>();
    private SearchHistoryAdapter searchAdapter;
    /**
     * Backing list of indexListAdapter. Item clicks and onActivityResult index into it directly,
     * so it is only changed on the UI thread.
     */
    private List<TopicTable> topicTableList = new ArrayList<TopicTable>();//底下展示的搜索列表
    /**
     * Replaced with a fresh list by each saveData thread before parsing, and read back in that
     * thread's UI runnable.
     */
    private List<TopicTable> downTopicList = new ArrayList<TopicTable>();
    private IndexListAdapter3 indexListAdapter;
    private DisplayImageOptions topicoptions;    //头像和封面显示用的
    private DisplayImageOptions headOptions;
    /**
     * Stays null until the first search or history click, so refresh and load-more send no request
     * before then.
     */
    private String key = null;//存储上次搜索框搜索的东西
    //handler处理
    Handler mhHandler = new Handler() {
        // Codes 0, 1, 2 and 4 come from the adapters that receive this handler. Code 5 is
        // dispatched by saveData and code 6 is sent by saveData.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://循环遍历控件的时候，点击删除的标志
                    // The message carries the list index in arg1 and the history title in obj. The
                    // title is then used to find and delete the matching category "0" row.
                    searchHistory.remove(msg.arg1);
                    searchAdapter.notifyDataSetChanged();
                    //从本地数据库中删除
                    SearchHistoryTable historySearch = null;
                    // The user database is opened for this single operation and closed once the
                    // delete has run.
                    DbUtils userInfoDb = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
                    try {
                        historySearch = userInfoDb.findFirst(Selector.from(SearchHistoryTable.class)
                                .where(WhereBuilder.b("title", "=", msg.obj.toString()).and("category", "=", "0")));
                    } catch (DbException e1) {

                    }
                    if (historySearch != null) {
                        try {
                            userInfoDb.delete(historySearch);
                        } catch (DbException e) {
                        }
                    }
                    userInfoDb.close();
                    break;
                case 0:    //评论
                    // The bundle is forwarded to the comment screen with request code 1.
                    // onActivityResult adds one to the comment count at the returned "position".
                    Intent comment = new Intent(getApplicationContext(), SendCommentActivity.class);
                    comment.putExtras(msg.getData());
                    startActivityForResult(comment, 1);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case 2:    //跳转到详情界面
                    Bundle b = msg.getData();
                    // "0" opens the journal detail, "1" the wish detail and "2" the topic detail.
                    // Any other value leaves intent null, so nothing is started.
                    String type = b.getString("TType");    //类型标志
                    Intent intent = null;
                    if (type.equals("0")) {                    //类型标志 =0是日记
                        intent = new Intent(getApplicationContext(), TopicDetail_JournalActivity.class);
                    } else if (type.equals("1")) {            //类型标志=1心愿
                        intent = new Intent(getApplicationContext(), TibetDetailActivity3.class);
                    } else if (type.equals("2")) {            //类型标志 =2话题
                        intent = new Intent(getApplicationContext(), TopicDetail_TopicActivity.class);
                    }
                    if (intent != null) {
                        intent.putExtras(b);
                        // The value 11 marks this screen as the origin. The same value is given to
                        // IndexListAdapter3 and to result-list clicks.
                        intent.putExtra("topicFrom", 11);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                case 6://结束刷新
                    // Ends the list's refresh or load-more indicator.
                    topicList.onRefreshFinish();
                    break;
                case 5://更新列表
                    // Redraws the result list after saveData has changed topicTableList.
                    indexListAdapter.notifyDataSetChanged();
                    break;
                case 4://跳转到大图的地方
                    Bundle photoBundle = msg.getData();
                    int currindex = photoBundle.getInt("curIndex");
                    // Request code TO_SHOWPHOTO routes the viewer's purchase-state result to the
                    // last branch of onActivityResult.
                    Intent photoIntent = new Intent(getApplicationContext(), ShowPhotoActivity4.class);
                    photoIntent.putExtras(photoBundle);
                    photoIntent.putExtra("curIndex", currindex);
                    photoIntent.putExtra("topicFrom", 11);//跳转界面
                    startActivityForResult(photoIntent, TO_SHOWPHOTO);
                    break;
            }
        }

    }
            ;

    @Override
    public void initContentView() {
        // initViews dereferences the views found here and the adapters use the layout, so this
        // must run before initViews.
        setContentView(R.layout.search_layout);
        findById();
        click();
    }

    //找控件
    private void findById() {
        serchEdit = (EditText) findViewById(R.id.search_editText_content);
        search = (Button) findViewById(R.id.search_btn_cancle);
        clearHistory = (Button) findViewById(R.id.search_btn_clearHistory);
        clearTitle = (ImageButton) findViewById(R.id.search_btn_cleartitle);
        searchlayout = (LinearLayout) findViewById(R.id.search_listview_layout);
        historyList = (ListView) findViewById(R.id.search_list_history);
        topicList = (RefreshListView) findViewById(R.id.search_topic_listView);
    }


    private void click() {
        //取消按钮
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // falge is kept by the text watcher: 0 means the box is empty, so the button
                // closes the screen.
                if (falge == 0) {//如果没有内容是点击取消，结束该界面
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } else {//不为空，点击的时候，就是搜索
                    key = serchEdit.getText().toString();
                    if (key != null) {
                        // Trimming means input made only of spaces produces the empty-content
                        // toast instead of a search, for example "  cats " becomes "cats".
                        key = key.trim();//去除不必要的空格
                        if (key.isEmpty()) {//提示
                            UtilToast.showToastShort(getResources().getString(R.string.please_input_search_content), getApplicationContext());
                        } else {    //搜索
                            searchlayout.setVisibility(View.GONE);
                            // The keyword is moved to the front of the history before the results
                            // are cleared and requested.
                            saveSearchDB(key);
                            // Results are cleared here because a DEFAULT response appends without
                            // clearing. Otherwise a new search would add to the old results.
                            topicTableList.removeAll(topicTableList);
                            indexListAdapter.notifyDataSetChanged();
                            // Without a network the list stays cleared and no request or toast is
                            // made.
                            if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {//正常下载
                                pageNumber = 1;//请求第一页
                                getTopic(key, pageNumber, DEFAULT);
                            }
                        }
                    }
                }
            }
        });
        //历史搜索的点击
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history click runs the same search path as the button, using the stored title
                // instead of the edit box.
                searchlayout.setVisibility(View.GONE);
                topicTableList.removeAll(topicTableList);
                indexListAdapter.notifyDataSetChanged();
                if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
                    // The title is read by position before saveSearchDB reorders searchHistory, so
                    // the clicked entry is the one searched.
                    key = searchHistory.get(position).getTitle();
                    pageNumber = 1;
                    getTopic(searchHistory.get(position).getTitle(), pageNumber, DEFAULT);
                }
                // The history row is saved even when there is no network, which moves it to the
                // front.
                saveSearchDB(searchHistory.get(position).getTitle());
            }
        });
        //清除历史的记录
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every category "0" history row from the database, then empties the
                // in-memory list so the history view shows nothing.
                DbUtils userInfoDb = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
                List<SearchHistoryTable> list_local = null;
                try {
                    list_local = userInfoDb.findAll(Selector.from(SearchHistoryTable.class).where(WhereBuilder.b("category", "=", "0")));
                } catch (DbException e1) {

                }
                if (list_local != null) {
                    try {
                        userInfoDb.deleteAll(list_local);
                    } catch (DbException e) {
                    }
                }
                userInfoDb.close();
                searchHistory.removeAll(searchHistory);
                searchAdapter.notifyDataSetChanged();
            }
        });

        //清除输入的内容
        clearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires afterTextChanged, which hides this button and switches the
                // action button back to cancel.
                serchEdit.setText("");
            }
        });
    }


    @Override
    public void initViews() {
        //显示历史搜索布局
        searchlayout.setVisibility(View.VISIBLE);
        //历史搜索
        searchAdapter = new SearchHistoryAdapter(this, searchHistory, mhHandler);
        historyList.setAdapter(searchAdapter);
        //封面图片展示参数
        topicoptions = Options.getTopicoptionsNoDisk();
        headOptions = Options.getHeadOptionsNoDisk();
        indexListAdapter = new IndexListAdapter3(SearchTopicActivity.this, topicTableList, topicoptions, headOptions, mhHandler, 11);
        topicList.setAdapter(indexListAdapter);
        // Both callbacks check the network and key first. Offline, they show a toast and end the
        // indicator so the list does not stay in its loading state.
        topicList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {//正常下载
                    if (key != null) {
                        // With PULLUP, saveData clears the list before adding page 1, so the
                        // refresh replaces the results.
                        pageNumber = 1;//请求第一页
                        getTopic(key, pageNumber, PULLUP);
                    }
                } else {
                    UtilToast.showToast_Network_unaviable(getApplicationContext());
                    topicList.onRefreshFinish();//提示网络异常
                }
            }

            @Override
            public void onLoadMoring() {
                // 加载更多
                if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {//正常下载
                    if (key != null) {
                        // With DROP_DOWN, rows are appended, for example page 2 after page 1. The
                        // counter advances before the request is sent.
                        pageNumber++;//请求下一页
                        getTopic(key, pageNumber, DROP_DOWN);
                    }
                } else {
                    UtilToast.showToast_Network_unaviable(getApplicationContext());
                    topicList.onRefreshFinish();//提示网络异常
                }
            }
        });
        getSearchFromDB();
        //输入文本编辑框
        serchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Any character, including a space, sets falge to 1. Blank input is rejected
                // later, on click, after trimming.
                if (text.toString().length() > 0) {
                    search.setText("搜索");                    //输入框里面的内容，搜索
                    clearTitle.setVisibility(View.VISIBLE);    //清空按钮显示
                    falge = 1;                                //输入框里面的内容改为=1标志
                } else {
                    clearTitle.setVisibility(View.GONE);    //清空内容按钮隐藏
                    search.setText("取消");                        //取消
                    falge = 0;                                //输入框里面的内容标志为=0
                }
            }
        });

        //搜索结果的点击
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                //点击的item需要区分，第一个是头部，最后一个是提示，中间是话题点击
                if ((position == 0) || (position == (topicTableList.size() + 1)) || topicTableList.get(position - 1).getTcode() == null) {
                    return;
                } else {
                    Topic topicentity = new Topic();
                    Intent intent = null;
                    // Content is copied only for types "0" and "2", and the sale and bought flags
                    // only for type "1". The remaining fields are copied for every type.
                    if (topicTableList.get(position - 1).getTType().equals("0")) {
                        intent = new Intent(getApplicationContext(), TopicDetail_JournalActivity.class);
                        topicentity.setContent(topicTableList.get(position - 1).getContent());
                    } else if (topicTableList.get(position - 1).getTType().equals("1")) {
                        intent = new Intent(getApplicationContext(), TibetDetailActivity3.class);
                        if (topicTableList.get(position - 1).getIsSail() != null) {
                            topicentity.setIsSail(topicTableList.get(position - 1).getIsSail());
                        }
                        if (topicTableList.get(position - 1).getIsSail() != null) {
                            topicentity.setIsBuyed(topicTableList.get(position - 1).getIsBuyed());
                        }
                    } else if (topicTableList.get(position - 1).getTType().equals("2")) {
                        intent = new Intent(getApplicationContext(), TopicDetail_TopicActivity.class);
                        topicentity.setContent(topicTableList.get(position - 1).getContent());
                    }
                    topicentity.setTType(topicTableList.get(position - 1).getTType());
                    topicentity.setNickName(topicTableList.get(position - 1).getNickName());
                    topicentity.setTCode(topicTableList.get(position - 1).getTcode());
                    topicentity.setSeverHeadImage(topicTableList.get(position - 1).getSeverHeadimage());
                    topicentity.setCreateDate(topicTableList.get(position - 1).getCreateTime());
                    topicentity.setTitle(topicTableList.get(position - 1).getTitle());
                    topicentity.setGood(topicTableList.get(position - 1).getPraiseNumber());
                    topicentity.setCom(topicTableList.get(position - 1).getCommentNumber());
                    topicentity.setPraise(topicTableList.get(position - 1).isPraise());
                    topicentity.setFalg(topicTableList.get(position - 1).getFalg());
                    topicentity.setBigphonenetworkurl(topicTableList.get(position - 1).getBigphonenetworkurl());
                    topicentity.setUCode(topicTableList.get(position - 1).getuCode());
                    topicentity.setSmallPhotonetwork(topicTableList.get(position - 1).getSmallphotonetwork());
                    // cFrom is copied only when it is non-null and non-empty. saveData sets it on
                    // every downloaded row.
                    if (topicTableList.get(position - 1).getcFrom() != null) {
                        if (!topicTableList.get(position - 1).getcFrom().equals("")) {
                            topicentity.setcFrom(topicTableList.get(position - 1).getcFrom());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("topicentity", topicentity);
                    bundle.putBoolean("isScroll", false);
                    if (intent != null) {
                        intent.putExtras(bundle);
                        intent.putExtra("topicFrom", 11);    //跳转页面标志
                        // The index into topicTableList goes with the intent, and the detail
                        // screen's result uses it to update the same row.
                        intent.putExtra("position", position - 1);        //便于返回之后更新ui
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        //返回处理
        if ((requestCode == 1) && (resultCode == 1) && (i != null)) {
            //返回的时候，更新话题的评论数
            int pos = i.getExtras().getInt("position");
            // Adds one to the stored count, for example "5" becomes "6". The stored value must be
            // a decimal string, because Integer.parseInt throws otherwise.
            topicTableList.get(pos).setCommentNumber(String.valueOf(Integer.parseInt(topicTableList.get(pos).getCommentNumber()) + 1));
            indexListAdapter.notifyDataSetChanged();
        }
        // The detail screen returns absolute comment and praise counts and the praise flag. These
        // replace the row's values rather than being added to them.
        if (requestCode == 2 && (resultCode == 1) && i != null) {
            int pos = i.getExtras().getInt("position");
            String comment = i.getExtras().getString("comment");
            String good = i.getExtras().getString("good");
            boolean isPraise = i.getExtras().getBoolean("goodbyme");
            topicTableList.get(pos).setCommentNumber(comment);
            topicTableList.get(pos).setPraiseNumber(good);
            topicTableList.get(pos).setPraise(isPraise);
            indexListAdapter.notifyDataSetChanged();
        }
        // Result code 4 carries a new purchase state. Only the first row whose tcode matches is
        // updated.
        if ((requestCode == 2) && (resultCode == 4) && (i != null)) {
            String isBuyed = i.getStringExtra("isBuyed");
            String tcode = i.getStringExtra("tcode");
            if (tcode != null && isBuyed != null) {
                for (int k = 0; k < topicTableList.size(); k++) {
                    if (topicTableList.get(k).getTcode().equals(tcode)) {
                        topicTableList.get(k).setIsBuyed(isBuyed);
                        break;
                    }
                }
            }
        }
        // The photo viewer returns purchase state the same way, under request code TO_SHOWPHOTO.
        if ((requestCode == TO_SHOWPHOTO) && (resultCode == 4) && (i != null)) {
            String isBuyed = i.getStringExtra("isBuyed");
            String tcode = i.getStringExtra("tcode");
            if (tcode != null && isBuyed != null) {
                for (int k = 0; k < topicTableList.size(); k++) {
                    if (topicTableList.get(k).getTcode().equals(tcode)) {
                        topicTableList.get(k).setIsBuyed(isBuyed);
                        break;
                    }
                }
            }
        }
    }

    /*
     * 读取本地的历史搜索记录
     */
    private void getSearchFromDB() {
        // Stays null if the query throws, in which case nothing is added.
        List<SearchHistoryTable> list_local = null;//存储历史搜索的本地数据
        DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
        try {
            list_local = dbUserinfo.findAll(Selector.from(SearchHistoryTable.class).where("category", "=", "0"));
        } catch (DbException e1) {

        }
        if ((list_local != null) && (list_local.size() != 0)) {//对历史搜索的记录进行添加
            // Rows are appended in the reverse of the order findAll returns, so [a, b, c] becomes
            // [c, b, a].
            for (int i = list_local.size() - 1; i >= 0; i--) {
                searchHistory.add(list_local.get(i));
            }
            searchAdapter.notifyDataSetChanged();
        }
        dbUserinfo.close();
    }


    /*
     * 将历史顺延存储的时候，需要去重
     */
    private void saveSearchDB(String content) {
        // Moves a keyword to the front of the history, adding it if it is absent, so each title
        // appears at most once in category "0".
        SearchHistoryTable historySearch = null;
        DbUtils userInfoDb = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
        try {
            historySearch = userInfoDb.findFirst(Selector.from(SearchHistoryTable.class)
                    .where(WhereBuilder.b("title", "=", content).and("category", "=", "0")));
        } catch (DbException e) {
        }
        // Existing keyword: its row is deleted and its list entry removed, then both are added
        // back. For example, with history [b, a], searching "a" gives [a, b].
        if (historySearch != null) {//搜索表里面存在，将数据删除，并将在列表内的删除
            try {
                userInfoDb.delete(historySearch);
            } catch (DbException e) {
            }
            try {
                userInfoDb.delete(historySearch);
            } catch (DbException e) {
            }
            // Only the first list entry with the same title is removed, then the loop stops.
            for (int i = 0; i < searchHistory.size(); i++) {
                if (historySearch.getTitle().equals(searchHistory.get(i).getTitle())) {
                    searchHistory.remove(i);
                    break;
                }
            }
        } else {//不存在增加
            // A new row takes its title from the edit box text as typed, not from content, and is
            // stored under category "0".
            historySearch = new SearchHistoryTable();
            historySearch.setTitle(serchEdit.getText().toString());
            historySearch.setCategory("0");
        }
        // Both branches end here: the entry goes to index 0 and the row is saved again.
        searchHistory.add(0, historySearch);
        searchAdapter.notifyDataSetChanged();
        try {
            userInfoDb.save(historySearch);
        } catch (DbException e) {
        }
        userInfoDb.close();
    }

    /**
     * 话题搜索
     *
     * @param key        搜索的内容
     * @param indexpage  加载页数
     * @param headFalge  -1=搜索，1=刷新，0=加载更多
     */
    private void getTopic(String key, int indexpage, final int headFalge) {
        //创建AsyncHttpClient对象
        AsyncHttpClient client = new AsyncHttpClient();
        // The request carries the keyword, the current user's code and the page number.
        RequestParams params = NetWorkParams.getOnlyTopiSerch(key
                , SQLTable.userinfo.getuCode(), String.valueOf(indexpage));
        client.post(NetWorkConfig.getOnlyTopiSerch, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {    //开始执行前
                        // Only a new search shows the full-screen progress dialog. Refresh and
                        // load-more use the list's own indicator.
                        if (headFalge == DEFAULT) {    //搜索的时候展示加载界面
                            LogoDialog.show_Logo_Progress(SearchTopicActivity.this);
                        }

                    }

                    @Override
                    public void onSuccess(String content) {    //成功是执行的
                        if (headFalge == DEFAULT) {    //加载界面取消
                            LogoDialog.dismiss();
                        }

                        // Parsing and list building run on a worker thread, and the UI is updated
                        // later through runOnUiThread and mhHandler.
                        new saveData(content, headFalge).start();
                    }

                    @Override
                    public void onFailure(Throwable error) {    //失败是执行的
                        if (headFalge == DEFAULT) {
                            LogoDialog.dismiss();
                        }
                        // In every mode a failure shows the network toast and ends the list
                        // indicator. pageNumber keeps its value.
                        UtilToast.showToast_Network_ungeilivable(getApplicationContext());
                        topicList.onRefreshFinish();
                    }

                });

    }

    /**
     * Worker that parses one response and merges it into the result list according to the mode it
     * was given.
     */
    class saveData extends Thread {
        String content = null;    //下载的数据
        int headFalge = DEFAULT;    //标志加载更多还是重载

        public saveData(String content, int headFalge) {
            this.content = content;
            this.headFalge = headFalge;
        }

        @Override
        public void run() {
            downTopicList = new ArrayList<TopicTable>();
            // topicAllUp fills downTopicList and returns a count. Any count of zero or less takes
            // the no-results branch.
            int count = TopicUp.topicAllUp(content, downTopicList);    //解析下载的数据
            if (count > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only PULLUP clears the list here. DEFAULT relies on the caller having
                        // cleared it, and DROP_DOWN appends.
                        if (headFalge == PULLUP) {        //标志重载，将原来的数据清空
                            topicTableList.removeAll(topicTableList);
                        }
                        for (int i = 0; i < downTopicList.size(); i++) {
                            // Each downloaded row gets the same fixed source label before it is
                            // added.
                            downTopicList.get(i).setcFrom("微摄");
                            topicTableList.add(downTopicList.get(i));
                        }
                        // dispatchMessage runs code 5 right away on this UI thread, so the adapter
                        // is notified before code 6, which is queued, ends the indicator.
                        mhHandler.dispatchMessage(mhHandler.obtainMessage(5));    //随列表一起更新
                        mhHandler.sendEmptyMessage(6);
                    }
                });
            } else {
                // The handler was created with the activity on the main thread, so code 6 sent
                // from this worker is handled on the UI thread.
                mhHandler.sendEmptyMessage(6);
                //展示提示错误的
                runOnUiThread(new Runnable() {
                    public void run() {
                        // New searches and refreshes report no results. Load-more reports that
                        // there is no more data.
                        if (headFalge == DEFAULT || headFalge == PULLUP) {
                            UtilToast.showToastShort(getResources().getString(R.string.no_search_content), getApplicationContext());
                        } else {
                            UtilToast.showToastShort(getResources().getString(R.string.no_more_data), getApplicationContext());
                        }
                    }
                });
            }

        }

    }
}
