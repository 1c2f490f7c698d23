/*
 * Builds the left-hand menu of the collection screen and reports each tap to one registered
 * OnMenuCheckedListener as a Channel. Five fixed radio buttons come from the layout and share
 * onClick, which sends a Channel holding only the button text as its title. onCreateView also
 * looks for the channel titled "便民" in the application's first-class menu and passes it to
 * initTab. initTab fetches that channel's URL and adds one more button per JSON array entry. Each
 * added button sends the full Channel parsed from the server.
 */
package com.calbedor.tibetqs.collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbedor.mobile.R;
import com.calbedor.tibetqs.QsApplication;
import com.calbedor.types.Channel;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QSCollectLeftMenuFragment extends Fragment implements View.OnClickListener{
    private RadioButton mWeibo;
    private RadioButton mWeixin;
    private RadioButton mPreference;
    private RadioButton mActive;
    private RadioButton mYellowPage;
    private RadioGroup radioGroup;

    private String mCurrentColumn="微博";

    private OnMenuCheckedListener mOnMenuCheckedListener;

    /**
     * Receives the Channel behind whichever menu button was tapped, fixed or loaded.
     */
    public interface OnMenuCheckedListener{
        void onMenuChecked(Channel channel);
    }

    /**
     * Forwards the tap only when a listener is set, so taps made before setOnMenuCheckedListener
     * are dropped.
     */
    private void onMenuChecked(Channel channel) {
        if (mOnMenuCheckedListener!=null){
            mOnMenuCheckedListener.onMenuChecked(channel);
        }
    }

    @Override
    public void onClick(View view) {
        // A fixed button has no backing Channel, so only the title is filled in from the button
        // text and every other Channel field keeps its default.
        Channel channel = new Channel();
        channel.setTitle(((RadioButton)view).getText().toString());
        onMenuChecked(channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.left_layout_collect,null);
        mWeibo = (RadioButton) view.findViewById(R.id.check_weibo);
        mWeixin = (RadioButton) view.findViewById(R.id.check_weixin);
        mPreference = (RadioButton) view.findViewById(R.id.check_preference);
        mActive = (RadioButton) view.findViewById(R.id.check_active);
        mYellowPage = (RadioButton) view.findViewById(R.id.check_yellowpage);
        mWeibo.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mPreference.setOnClickListener(this);
        mActive.setOnClickListener(this);
        mYellowPage.setOnClickListener(this);

        radioGroup = (RadioGroup) view.findViewById(R.id.qs_collect_left);
        // The first-class menu or its channel list may be absent. In either case no buttons are
        // added and only the five fixed ones show.
        if (QsApplication.app().getFirstClassMenu()!=null){
            channelList = QsApplication.app().getFirstClassMenu().getChannelList();
            if (channelList!=null&&channelList.size()>0){
                for (int i=0;i<channelList.size();i++){
                    // Only the first channel titled "便民" is loaded; the break ends the search
                    // there.
                    if(channelList.get(i).getTitle().equals("便民")){
                        initTab(channelList.get(i));
                        break;
                    }
                }
            }
        }
        return view;
    }

    private void initTab(final Channel channel) {
        final RemoteDataService rd = new RemoteDataService(getActivity());
        // The load is asynchronous, so the extra buttons appear when onDataLoad runs, which can be
        // after the view is already on screen.
        rd.loadJSON(channel.getUrl(), new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String _result) {
                try {
                    JSONArray array = new JSONArray(_result);
                    for (int i = 0; i < array.length(); i++) {
                        final Channel c=new Channel(array.getJSONObject(i));
                        // An entry is skipped when the fragment has lost its activity by the time
                        // data arrives, because inflating the button needs that context.
                        if(getActivity()!=null){
                            RadioButton btn =(RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.left_collect_item,null);
                            btn.setText(c.getTitle());
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each button captures its own parsed Channel c, so the
                                    // listener gets every field the server sent.
                                    onMenuChecked(c);
                                }
                            });
                            radioGroup.addView(btn);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON ends the loop, but buttons added for earlier entries stay in
                    // the group.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Filled from the first-class menu in onCreateView; starts empty.
     */
    private ArrayList<Channel> channelList=new ArrayList<>();
    public void setOnMenuCheckedListener(OnMenuCheckedListener onMenuCheckedListener) {
        mOnMenuCheckedListener = onMenuCheckedListener;
    }
}
