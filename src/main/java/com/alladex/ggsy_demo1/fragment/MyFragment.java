/*
 * Profile tab showing the user's avatar, nickname, signature and three counters (follows, fans,
 * images), read from the shared user record SQLTable.userinfo. onCreateView binds the views,
 * starts a POST for the counters, wires the click listeners and sets up the shop entry. findById
 * must run first, because both the listeners and the asynchronous response write to those views.
 * The response is parsed from XML into UserBuidler entries, and their counts are copied into the
 * text views and the user record, then saved to a local database. onResume re-reads the user
 * record, so edits made in other screens appear when this tab returns.
 */
package com.alladex.ggsy_demo1.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.ShopActivity;
import com.alladex.ggsy_demo1.ui.circle.AttentionsActivity;
import com.alladex.ggsy_demo1.ui.circle.FansActivity;
import com.alladex.ggsy_demo1.ui.my.MyTopicActivity;
import com.alladex.ggsy_demo1.ui.my.PersonalInfoActivity;
import com.alladex.ggsy_demo1.ui.my.SettingsAcitivity;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class MyFragment extends Fragment {
    private View view;
    private String headImageUrl = "";
    private TextView text_signature;
    private CircleImageViewHome headimage_imageView;
    private TextView text_attentionnum, text_fansnum, text_imagenum, text_nickname;
    private RelativeLayout layout_myTopic, layout_userinfo;
    private RelativeLayout settings_imageButton,layout_shop,layout_my_photos, layout_attentions, layout_fans;
    /**
     * Holds each parsed entry; the response handler only appends to it.
     */
    private List<UserBuidler> list_userbuilder = new ArrayList<UserBuidler>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_my, null);
        findById();
        // The counter request needs the user's code, which is read from SQLTable's user info for
        // this activity.
        getPersonOptionCount(SQLTable.getUserInfo(getActivity()).getuCode());
        click();
        initShop();
        return view;
    }

    private void initShop(){
        // The shop entry is the view with id back in the home_my layout.
        layout_shop = (RelativeLayout) view.findViewById(R.id.back);
        layout_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen is started with request code 1. A result code of 1 from it closes
        // the host activity.
        if (requestCode == 1 && resultCode == 1) {
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the stored image path differs from the last one that loaded. A failed
        // load shows the default image and leaves headImageUrl unchanged, so the next resume tries
        // again.
        if (SQLTable.userinfo.getHeadImage() != null && !headImageUrl.equals(SQLTable.userinfo.getHeadImage())) {
            Bitmap heand = FileUtil.getImageBitmap(SQLTable.userinfo.getHeadImage());
            if (heand == null) {
                headimage_imageView.setImageResource(R.drawable.default_headimage);
            } else {
                headImageUrl = SQLTable.userinfo.getHeadImage();
                headimage_imageView.setImageBitmap(heand);
            }
        }

        //更新个性签名
        if (SQLTable.userinfo.getSignature() != null && !SQLTable.userinfo.getSignature().equals("")) {
            text_signature.setText(SQLTable.userinfo.getSignature());
        }
        //更新昵称
        if (SQLTable.userinfo.getNickName() != null && !SQLTable.userinfo.getNickName().equals("")) {
            text_nickname.setText(SQLTable.userinfo.getNickName());
        }

        // Redisplays the counters from the user record, which the network response and other
        // screens may have updated.
        initPersonOptionCount();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 通过ID找控件
     */
    private void findById() {
        text_signature = (TextView) view.findViewById(R.id.home_my_signature);
        layout_myTopic = (RelativeLayout) view.findViewById(R.id.home_my_topic1);
        layout_userinfo = (RelativeLayout) view.findViewById(R.id.home_my_personalinfo);
        headimage_imageView = (CircleImageViewHome) view.findViewById(R.id.home_my_roundImageView);
        settings_imageButton = (RelativeLayout) view.findViewById(R.id.settings_imagebutton);
        text_nickname = (TextView) view.findViewById(R.id.home_my_text_nickname);
        text_attentionnum = (TextView) view.findViewById(R.id.home_my_text_attentionnum);
        text_fansnum = (TextView) view.findViewById(R.id.home_my_text_fansnum);
        text_imagenum = (TextView) view.findViewById(R.id.home_my_text_imagenum);
        layout_my_photos = (RelativeLayout) view.findViewById(R.id.home_my_photos);
        layout_attentions = (RelativeLayout) view.findViewById(R.id.home_my_attentions);
        layout_fans = (RelativeLayout) view.findViewById(R.id.home_my_fans);
    }

    /**
     * 注册点击事件
     */
    private void click() {
        settings_imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsAcitivity.class);
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        //头像
        if (SQLTable.userinfo.getHeadImage() != null) {
            // A successful load records the path in headImageUrl, so the first onResume does not
            // decode the same file again.
            Bitmap heand = FileUtil.getImageBitmap(SQLTable.userinfo.getHeadImage());
            if (heand == null) {
                headimage_imageView.setImageResource(R.drawable.default_headimage);
            } else {
                headImageUrl = SQLTable.userinfo.getHeadImage();
                headimage_imageView.setImageBitmap(heand);
            }
        } else {
            headimage_imageView.setImageResource(R.drawable.default_headimage);
        }
        layout_myTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyTopicActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        layout_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        layout_my_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MyTopicActivity.class);
                Bundle b = new Bundle();
                // The photos entry opens the same activity as the topics entry, but adds TType
                // "1".
                b.putString("TType", "1");
                intent.putExtras(b);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        layout_attentions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AttentionsActivity.class);
                // uCode is only added when it is known; sex is always "0".
                if (SQLTable.userinfo.getuCode() != null) {
                    intent.putExtra("uCode", SQLTable.userinfo.getuCode());
                }
                intent.putExtra("sex", "0");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        layout_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FansActivity.class);
                if (SQLTable.userinfo.getuCode() != null) {
                    intent.putExtra("uCode", SQLTable.userinfo.getuCode());
                }
                intent.putExtra("sex", "0");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Posts the user code and a token key. On success, the XML is parsed and every counter is
     * written to the screen, the user record and the database.
     */
    private void getPersonOptionCount(String uCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = NetWorkConfig.getPersonOptionCount;
        RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("tokenKey", "YOUR_TOKEN_KEY");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (content != null && !content.equals("")) {
                    // Expects root, then groups, then entries, then fields named Count, Type,
                    // TName or Url. Each child of a group becomes one UserBuidler. A node with
                    // none of those fields gives an entry with a null Type, which the loop below
                    // ignores.
                    Element root = XmlDom.getElementRoot(content);
                    NodeList nodelist = root.getChildNodes();
                    for (int i = 0; i < nodelist.getLength(); i++) {
                        Node node = nodelist.item(i);
                        NodeList nodelist_userbuilder = node.getChildNodes();
                        for (int j = 0; j < nodelist_userbuilder.getLength(); j++) {
                            UserBuidler userBuidler = new UserBuidler();
                            Node node_userbuilder = nodelist_userbuilder.item(j);

                            NodeList nodelist_content = node_userbuilder.getChildNodes();
                            for (int k = 0; k < nodelist_content.getLength(); k++) {
                                Node node_content = nodelist_content.item(k);

                                if (node_content.getNodeName().equals("Count")) {
                                    userBuidler.setCount(node_content.getTextContent());
                                } else if (node_content.getNodeName().equals("Type")) {
                                    userBuidler.setType(node_content.getTextContent());
                                } else if (node_content.getNodeName().equals("TName")) {
                                    userBuidler.setTName(node_content.getTextContent());
                                } else if (node_content.getNodeName().equals("Url")) {
                                    userBuidler.setUrl(node_content.getTextContent());
                                }
                            }

                            list_userbuilder.add(userBuidler);
                        }
                    }
                }

                // Type "0" is the follow count, "1" the fan count and "2" the image count. For
                // example, Type "1" with Count "12" sets the fan text and userinfo.fansnum to
                // "12".
                for (int i = 0; i < list_userbuilder.size(); i++) {
                    String cur_type = list_userbuilder.get(i).getType();
                    String cur_count = list_userbuilder.get(i).getCount();
                    if ("0".equals(cur_type)) {
                        if (cur_count != null) {
                            text_attentionnum.setText(cur_count);
                            SQLTable.userinfo.setAttentionnum(cur_count);
                        }
                    } else if ("1".equals(cur_type)) {
                        if (cur_count != null) {
                            text_fansnum.setText(cur_count);
                            SQLTable.userinfo.setFansnum(cur_count);
                        }
                    } else if ("2".equals(cur_type)) {
                        if (cur_count != null) {
                            text_imagenum.setText(cur_count);
                            SQLTable.userinfo.setImagenum(cur_count);
                        }
                    }
                    // Runs once per entry. It opens the database file, updates only the three
                    // counter columns of the user row and closes it. A DbException is ignored, so
                    // the on-screen values still change.
                    DbUtils dbUserinfo = DbUtils.create(view.getContext(), "/sdcard/weishe/", "userinfo.db");
                    try {
                        dbUserinfo.update(SQLTable.userinfo, "attentionnum", "fansnum", "imagenum");

                    } catch (DbException e) {
                    }
                    dbUserinfo.close();

                    initPersonOptionCount();
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Only non-null, non-empty values overwrite the text, so a blank field keeps its previous
     * text.
     */
    private void initPersonOptionCount(){
        //更新关注数/粉丝数/图片数
        String attentionnum = SQLTable.userinfo.getAttentionnum();
        String fansnum = SQLTable.userinfo.getFansnum();
        String imagenum = SQLTable.userinfo.getImagenum();
        if (attentionnum != null && !attentionnum.equals("")) {
            text_attentionnum.setText(attentionnum);
        }
        if (fansnum != null && !fansnum.equals("")) {
            text_fansnum.setText(fansnum);
        }
        if (imagenum != null && !imagenum.equals("")) {
            text_imagenum.setText(imagenum);
        }
    }

    /**
     * Holds one parsed counter entry, with every field kept as the raw text from the XML.
     */
    class UserBuidler {
        String Count;
        String Type;
        String TName;
        String Url;

        public String getCount() {
            return Count;
        }

        public void setCount(String count) {
            Count = count;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public String getTName() {
            return TName;
        }

        public void setTName(String TName) {
            this.TName = TName;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }
    }
}
