/*
 * Shows the user's groups and the friends in each as an expandable list, reading them from a
 * per-user local database and refreshing them from the server when the list is pulled down. On
 * each resume, getAttentionGroupFromDB rebuilds parentList, the list the adapter was built with,
 * from the stored group and friend tables. A refresh first fetches the group list, then requests
 * each group's friends one at a time by index, and SaxParseService parses each reply and starts
 * the next request. After the last group, a worker thread syncs friends and groups into the
 * database and messages the handler, which ends the refresh and reloads the list from the
 * database.
 */
package com.alladex.ggsy_demo1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.CricleExpandableListAdapter;
import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.entity.CircleGroup;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.circle.FriendRecommendActivity;
import com.alladex.ggsy_demo1.ui.circle.GroupManageActivity;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.uitls.ImageUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.view.RefreshExpandableListView_2;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class CircleFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RefreshExpandableListView_2 expandablelist;
    private CricleExpandableListAdapter expandListAdapter;
    /**
     * Backing list passed to the adapter in onCreateView. It is cleared and refilled in place and
     * never reassigned, so the adapter and the child-click listener work on the same entries.
     */
    private List<CircleGroup> parentList = new ArrayList<CircleGroup>();
    public final String STATE_NO_NETWORK = "0";
    public final String STATE_LISTVIEW_NOTIFY_REFRESHCOMPLETE = "1";
    public final String STATE_LISTVIEW_NOTIFY = "2";
    private TextView text_instruction;
    /**
     * Collects every friend parsed during one refresh, across all groups. saveFriendToDB writes it
     * as a whole after the last group's reply.
     */
    private List<Friends> list_friend_new = new ArrayList<Friends>();
    /**
     * Groups from the latest server reply, in reply order. Its indexes drive the getFriendsByGCode
     * chain and SaxParseService.CurIndex.
     */
    private List<CircleGroup> list_group_new = new ArrayList<CircleGroup>();
    private int headImagedownLoadnum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_circle, null);
        findByID();
        expandListAdapter = new CricleExpandableListAdapter(getActivity(), parentList);
        expandablelist.setAdapter(expandListAdapter);
        TextView groupmanage = (TextView) view.findViewById(R.id.groupmanage);
        // Opens group management with a slide-up animation while this screen stays in place.
        groupmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), GroupManageActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list show what the database holds now, including
        // rows written while another screen was in front.
        loadListData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cricle_btn_addNewFriends:
                startActivity(new Intent(getActivity(), FriendRecommendActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    private void findByID() {
        text_instruction = (TextView) view.findViewById(R.id.home_circle_instruction);
        expandablelist = (RefreshExpandableListView_2) view.findViewById(R.id.cricle_expandableList);
        // The fragment itself handles this button, in onClick.
        view.findViewById(R.id.cricle_btn_addNewFriends).setOnClickListener(this);
        expandablelist.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                text_instruction.setVisibility(View.GONE);
                list_friend_new = new ArrayList<Friends>();
                list_group_new = new ArrayList<CircleGroup>();
                headImagedownLoadnum = 0;
                getAttentionGroups();
            }

            @Override
            public void onLoadMoring() {
            }
        });
    }

    private void loadListData() {
        getAttentionGroupFromDB();
        expandablelist.setGroupIndicator(null);
        expandablelist.setDivider(null);

        expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), UserinfoDetailActivity2.class);
                // The parentList index is groupPosition minus one, so group position 1 reads
                // parentList entry 0. childPosition indexes that group's child list directly.
                String headImagePath = parentList.get(groupPosition - 1).getChildList().get(childPosition).getUserheadUrl();
                String uCode = parentList.get(groupPosition - 1).getChildList().get(childPosition).getUCode();
                String gCode = parentList.get(groupPosition - 1).getChildList().get(childPosition).getGroupCode();
                String nickName = parentList.get(groupPosition - 1).getChildList().get(childPosition).getNickName();
                // The head image extra is added only for a non-empty URL. The uCode, gCode and
                // nickName extras are always set, even when null.
                if (headImagePath != null && !headImagePath.equals("")) {
                    intent.putExtra("headImage", headImagePath);
                }
                intent.putExtra("uCode", uCode);
                intent.putExtra("gCode", gCode);
                intent.putExtra("nickName", nickName);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Returning false reports the click as not consumed, after the detail screen has
                // already been started.
                return false;
            }
        });
    }


    private void getAttentionGroupFromDB() {
        // Opens the database for the current user's code. It is closed near the end of this
        // method, after all reads.
        DbUtils dbUserinfo = SQLTable.openUserInfo(getActivity(), SQLTable.getUserInfo(getActivity()).getuCode(), SQLTable.DB_USER);
        List<GroupTable> localGroup_list = null;
        List<CircleGroup> tempGroup_list = new ArrayList<CircleGroup>();

        try {
            // If reading the group table throws, localGroup_list stays null and parentList ends up
            // empty.
            localGroup_list = dbUserinfo.findAll(GroupTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (localGroup_list != null) {
            for (int i = 0; i < localGroup_list.size(); i++) {
                CircleGroup group = new CircleGroup();
                group.setCount(localGroup_list.get(i).getCount());
                group.setCreateDate(localGroup_list.get(i).getCreateDate());
                group.setGCode(localGroup_list.get(i).getGCode());
                group.setGName(localGroup_list.get(i).getGName());

                // A friend is attached to a group when its groupcode column equals that group's
                // GCode. A stored friend whose group code matches no stored group is never shown.
                WhereBuilder builder = WhereBuilder.b("groupcode", "=", localGroup_list.get(i).getGCode());
                Selector selector = Selector.from(FriendsTable.class);
                selector = selector.where(builder);

                List<FriendsTable> list_friendtable = null;
                try {
                    list_friendtable = dbUserinfo.findAll(selector);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                List<Friends> list_friends = new ArrayList<Friends>();
                if (list_friendtable != null) {
                    for (int j = 0; j < list_friendtable.size(); j++) {
                        Friends friend = new Friends();
                        friend.setNickName(list_friendtable.get(j).getNickName());
                        friend.setUserHead(list_friendtable.get(j).getUserHead());
                        friend.setUserheadUrl(list_friendtable.get(j).getUserHeadUrl());
                        friend.setUCode(list_friendtable.get(j).getUCode());
                        friend.setGroupCode(list_friendtable.get(j).getGroupCode());
                        friend.setGroupName(list_friendtable.get(j).getGroupName());
                        list_friends.add(friend);
                    }
                }
                group.setChildList(list_friends);
                tempGroup_list.add(group);
            }
        }
        dbUserinfo.close();
        // Removing the list from itself empties it, and the loop below refills the same object.
        parentList.removeAll(parentList);
        for (int i = 0; i < tempGroup_list.size(); i++) {
            parentList.add(tempGroup_list.get(i));
        }
        // Notifying after the refill redraws the list from the new contents of parentList.
        expandListAdapter.notifyDataSetChanged();
    }

    // Syncs stored groups with the server list: updates matches, saves new ones, deletes the rest
    private void saveGroupToDB(List<CircleGroup> list) {
        // Server entities are converted to table rows first, and the database is opened only after
        // this loop.
        List<GroupTable> currentGroup_list = new ArrayList<GroupTable>();
        List<GroupTable> preGroup_list = null;
        for (int i = 0; i < list.size(); i++) {
            GroupTable group = new GroupTable();
            group.setCount(list.get(i).getCount());
            group.setCreateDate(list.get(i).getCreateDate());
            group.setGCode(list.get(i).getGCode());
            group.setGName(list.get(i).getGName());
            currentGroup_list.add(group);
        }

        // The user code comes from SQLTable.userinfo, the same field the refresh requests send.
        DbUtils dbUserinfo = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
        try {
            preGroup_list = dbUserinfo.findAll(GroupTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When findAll yields null, every server group is inserted with no comparison.
        if (preGroup_list == null) {
            for (int i = 0; i < currentGroup_list.size(); i++) {
                try {
                    dbUserinfo.save(currentGroup_list.get(i));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Example: stored A, B, C and server B, D. B is updated, D has no match and is saved,
            // and A and C are left in preGroup_list and deleted below.
            for (int i = 0; i < currentGroup_list.size(); i++) {
                int flag = 1;
                for (int j = 0; j < preGroup_list.size(); j++) {
                    if (currentGroup_list.get(i).getGCode().equals(preGroup_list.get(j).getGCode())) {
                        flag = 0;
                        try {
                            preGroup_list.get(j).setCount(currentGroup_list.get(i).getCount());
                            preGroup_list.get(j).setCreateDate(currentGroup_list.get(i).getCreateDate());
                            preGroup_list.get(j).setGName(currentGroup_list.get(i).getGName());
                            dbUserinfo.update(preGroup_list.get(j));
                            // Removing the matched stored row means that whatever remains after
                            // the outer loop is a group the server no longer returned. The break
                            // keeps flag at 0 for this server group.
                            preGroup_list.remove(j);
                            break;
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        flag = 1;
                    }
                }
                // A flag of 1 means the inner loop found no stored row with this GCode, so the
                // group is inserted as new.
                if (flag == 1) {
                    try {
                        dbUserinfo.save(currentGroup_list.get(i));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rows still in preGroup_list matched no server group and are deleted.
            if (preGroup_list.size() != 0 && preGroup_list != null) {
                for (int i = 0; i < preGroup_list.size(); i++) {
                    try {
                        dbUserinfo.delete(preGroup_list.get(i));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        dbUserinfo.close();
    }

    // Syncs stored friends with the server list; removed friends also lose their cached head image
    private void saveFriendToDB(List<Friends> list) {
        List<FriendsTable> currentFriend_list = new ArrayList<FriendsTable>();
        List<FriendsTable> preFriend_list = null;
        for (int i = 0; i < list.size(); i++) {
            FriendsTable friend = new FriendsTable();
            friend.setNickName(list.get(i).getNickName());
            friend.setUCode(list.get(i).getUCode());
            friend.setGroupCode(list.get(i).getGroupCode());
            friend.setGroupName(list.get(i).getGroupName());
            friend.setUserHead(list.get(i).getUserHead());
            friend.setUserHeadUrl(list.get(i).getUserheadUrl());
            friend.setIntroduction(list.get(i).getIntroduction());
            currentFriend_list.add(friend);
        }

        // Opens the same per-user database that saveGroupToDB uses. The two methods run one after
        // the other on the worker thread.
        DbUtils dbUserinfo = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
        try {
            preFriend_list = dbUserinfo.findAll(FriendsTable.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (preFriend_list == null) {
            for (int i = 0; i < currentFriend_list.size(); i++) {
                try {
                    dbUserinfo.save(currentFriend_list.get(i));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            for (int i = 0; i < currentFriend_list.size(); i++) {
                int flag = 1;
                for (int j = 0; j < preFriend_list.size(); j++) {
                    // Friends are matched by UCode, so a friend who moved to another group is
                    // updated in place with the new group code and name, not inserted twice.
                    if (currentFriend_list.get(i).getUCode().equals(preFriend_list.get(j).getUCode())) {
                        flag = 0;
                        try {
                            preFriend_list.get(j).setNickName(currentFriend_list.get(i).getNickName());
                            preFriend_list.get(j).setGroupCode(currentFriend_list.get(i).getGroupCode());
                            preFriend_list.get(j).setGroupName(currentFriend_list.get(i).getGroupName());
                            preFriend_list.get(j).setUserHeadUrl(currentFriend_list.get(i).getUserHeadUrl());
                            preFriend_list.get(j).setUserHead(currentFriend_list.get(i).getUserHead());
                            preFriend_list.get(j).setIntroduction(currentFriend_list.get(i).getIntroduction());
                            dbUserinfo.update(preFriend_list.get(j));
                            // Dropping the matched row leaves only friends missing from the server
                            // list for the delete loop below.
                            preFriend_list.remove(j);
                            break;
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        flag = 1;
                    }
                }
                if (flag == 1) {
                    try {
                        dbUserinfo.save(currentFriend_list.get(i));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (preFriend_list != null && preFriend_list.size() != 0) {
                for (int i = 0; i < preFriend_list.size(); i++) {
                    try {
                        dbUserinfo.delete(preFriend_list.get(i));
                        // The local head image path is read from the row after its database
                        // delete, and the file is removed only when that path is non-null.
                        String headImageNeedToDelete = preFriend_list.get(i).getUserHead();
                        if (headImageNeedToDelete != null) {
                            ImageUtil.deleteFile(headImageNeedToDelete);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        dbUserinfo.close();
    }

    private void getAttentionGroups() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Both requests send the user code together with a token key parameter.
        params.put("uCode", SQLTable.userinfo.getuCode());
        params.put("tokenKey", "YOUR_TOKEN_KEY");
        String url = NetWorkConfig.getAttentionGroup;
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // Each grandchild of the root element becomes one CircleGroup. For example, root >
                // list > item with GName, Count, GCode and CreateDate children gives one group per
                // item, and child names other than these four are ignored.
                if (content != null) {
                    Element root = XmlDom.getElementRoot(content);
                    NodeList nodelist = root.getChildNodes();
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        NodeList nodelist_1 = nodelist.item(i).getChildNodes();
                        for (int j = 0; j < nodelist_1.getLength(); j++) {
                            NodeList nodelist_2 = nodelist_1.item(j).getChildNodes();
                            CircleGroup group = new CircleGroup();
                            for (int k = 0; k < nodelist_2.getLength(); k++) {
                                Node node = nodelist_2.item(k);
                                if (node.getNodeName().equals("GName")) {
                                    group.setGName(node.getTextContent());
                                } else if (node.getNodeName().equals("Count")) {
                                    // Count must be a decimal integer, or parseInt throws
                                    // NumberFormatException inside this callback.
                                    group.setCount(Integer.parseInt(node.getTextContent()));
                                } else if (node.getNodeName().equals("GCode")) {
                                    group.setGCode(node.getTextContent());
                                } else if (node.getNodeName().equals("CreateDate")) {
                                    group.setCreateDate(node.getTextContent());
                                }
                            }
                            list_group_new.add(group);
                        }
                    }
                    // With at least one group, the friend requests start at index 0. With none,
                    // the refresh ends here and nothing is written to the database.
                    if (list_group_new.size() > 0) {
                        getFriendsByGCode(0);
                    } else {
                        expandablelist.onRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed group request only ends the refresh indicator, and the list keeps its
                // current contents.
                expandablelist.onRefreshFinish();
            }
        });
    }


    /**
     * Requests friends for the group at list_group_new index. The next request is started either
     * from SaxParseService.endDocument on success or from onFailure, so requests run strictly one
     * after another.
     */
    private void getFriendsByGCode(final int index) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("gCode", list_group_new.get(index).getGCode());
        params.put("tokenKey", "YOUR_TOKEN_KEY");

        String url = NetWorkConfig.getUserUserInfoByGCode;
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    try {
                        // The reply string is wrapped in a UTF-8 reader and passed to
                        // SaxParseService, whose constructor parses it synchronously inside this
                        // callback.
                        InputStream input = new ByteArrayInputStream(content.getBytes());
                        InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
                        InputSource inputResource = new InputSource(inputReader);
                        new SaxParseService(inputResource, index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Example with three groups: a failure at index 0 or 1 requests the next group,
                // while a failure at index 2 only ends the refresh, so the database sync and
                // reload in endDocument do not happen for that refresh.
                if (index < list_group_new.size() - 1) {
                    getFriendsByGCode(index + 1);
                }
                if (index == list_group_new.size() - 1) {
                    expandablelist.onRefreshFinish();
                }
            }
        });
    }

    public void closeAllGroup() {
        // The loop collapses positions 0 to count minus 2. For example, a count of 5 collapses
        // positions 0 through 3.
        int gorupcount = expandablelist.getCount();
        for (int i = 0; i < gorupcount - 1; i++) {
            expandablelist.collapseGroup(i);
        }
    }

    /**
     * SAX handler that builds one Friends per UserUserInfo element, tags it with the group at
     * CurIndex, then either starts the next group's request or, for the last group, saves
     * everything.
     */
    class SaxParseService extends DefaultHandler {
        private List<Friends> list_child = null;
        private Friends friend = null;
        private String preTag = null;
        private int CurIndex;

        /**
         * Constructor used for the instance that actually receives parse events. It only records
         * which group the reply belongs to.
         */
        public SaxParseService(int CurIndex) {
            this.CurIndex = CurIndex;
        }

        // Parses the stream with a separate handler instance for the given group index
        public SaxParseService(InputSource xmlStream, int CurIndex) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // Parsing with this inner instance means list_child and all callbacks below belong to
            // it, not to the object the caller created.
            SaxParseService handler = new SaxParseService(CurIndex);
            parser.parse(xmlStream, handler);
        }

        @Override
        public void startDocument() throws SAXException {
            // Each document gets its own child list, so one group's friends never carry over into
            // the next group.
            list_child = new ArrayList<Friends>();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            if ("UserUserInfo".equals(qName)) {
                friend = new Friends();
            }
            // Records the element just opened, so characters knows which field the following text
            // fills.
            preTag = qName;
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if ("UserUserInfo".equals(qName)) {
                // The group code and name are copied onto the friend only when non-empty.
                // Otherwise the friend keeps whatever values it already had.
                if (list_group_new.get(CurIndex).getGCode() != null && !list_group_new.get(CurIndex).getGCode().equals("")) {
                    friend.setGroupCode(list_group_new.get(CurIndex).getGCode());
                }
                if (list_group_new.get(CurIndex).getGName() != null && !list_group_new.get(CurIndex).getGName().equals("")) {
                    friend.setGroupName(list_group_new.get(CurIndex).getGName());
                }
                // The friend goes into both the refresh-wide list, for the database sync, and this
                // group's child list.
                list_friend_new.add(friend);
                list_child.add(friend);
                friend = null;
            }
            // Clearing preTag at every end tag keeps text between elements, such as whitespace,
            // out of the friend's fields.
            preTag = null;
        }

        @Override
        public void endDocument() throws SAXException {
            // Attaches the parsed children only when CurIndex still points at an existing,
            // non-null group.
            if (list_group_new != null && list_group_new.size() > CurIndex && list_group_new.get(CurIndex) != null)
                list_group_new.get(CurIndex).setChildList(list_child);
            // Only the last group's document triggers the save. Every earlier document chains to
            // the next index instead.
            if (CurIndex == list_group_new.size() - 1) {
                new Thread() {
                    @Override
                    public void run() {
                        // The database writes run off the UI thread. Friends are saved before
                        // groups, and message 1 is sent only after both have finished.
                        saveFriendToDB(list_friend_new);
                        saveGroupToDB(list_group_new);
                        handler.sendEmptyMessage(1);
                    }
                }.start();
            }
            else {
                // Moves the chain on to the next group's request from inside this parse callback.
                getFriendsByGCode(CurIndex + 1);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // Text is routed by the most recent start tag. UserHead text is stored as the head
            // URL, not as the local head path.
            if (preTag != null) {
                String content = new String(ch, start, length);
                if ("UCode".equals(preTag)) {
                    friend.setUCode(content);
                } else if ("NickName".equals(preTag)) {
                    friend.setNickName(content);
                } else if ("UserHead".equals(preTag)) {
                    friend.setUserheadUrl(content);
                } else if ("Introduction".equals(preTag)) {
                    friend.setIntroduction(content);
                }
            }
        }
    }

    /**
     * Receives message 1 from the save thread so that the list-view work below runs on the
     * handler's thread, not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                expandablelist.onRefreshFinish();
                // Reloading from the database shows the synced rows, and group order follows the
                // table, not the server reply.
                getAttentionGroupFromDB();
            }
        }
    };
}
