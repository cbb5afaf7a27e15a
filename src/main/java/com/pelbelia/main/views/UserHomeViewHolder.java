/*
 * Builds and drives a user profile screen: a collapsing header holding a media carousel, a name
 * and stats block, follow and chat controls, and a one-tab pager beneath it. init must run first;
 * it binds the views, sets the controls for the viewer's own page or someone else's, creates the
 * carousel holder and builds the pager and its tab strip. loadData then fills the header from the
 * cached UserBean and the hosting activity's user JSON, and lazily loads the pager page. The
 * header's collapse offset, EventBus events and the carousel's popup dialog share the carousel
 * holder and the voice player view. Together they keep the carousel video and the voice clip from
 * playing over each other.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.ViewPagerAdapter;
import com.pelbelia.common.bean.LevelBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.custom.ScaleTransitionPagerTitleView;
import com.pelbelia.common.event.FollowEvent;
import com.pelbelia.common.event.HomeHeadClickEvent;
import com.pelbelia.common.event.VideoEvent;
import com.pelbelia.common.event.VoiceEvent;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.CommonIconUtil;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.StringUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.dynamic.custorm.VoicePlayView2;
import com.pelbelia.im.utils.VoiceMediaPlayerUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.main.dialog.ShowHomeDialogFragment;
import com.pelbelia.one.views.AbsUserHomeViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeViewHolder extends AbsMainViewHolder implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Both the pager's frame list and mViewHolders are sized from this, and it must match the
     * length of the titles array used by the tab strip.
     */
    private static final int PAGE_COUNT = 1;
    private UserBean mUserBean;
    private String mToUid;
    private RoundedImageView mAvatar;
    private TextView mName;
    private TextView mID;
    private TextView mFans;
    private TextView mFollowingCount;
    private TextView mCity;
    private TextView mCityStatus;
    private ImageView mSex;
    private TextView mSexTag;
    private ImageView mLevelAnchor;
    private View mVip;
    private TextView mVideoPrice;
    private TextView mVoicePrice;
    private ImageView mOnLine;
    private ImageView mBtnFollow;
    private ImageView mBtnChat;
    private ImageView mBtnGift;
    private AppBarLayout mAppBarLayout;
    private ViewPager mViewPager;
    private UserHomeDetailViewHolder mDetailViewHolder;//个人详情页面的管理类
    private UserDynamicViewHolder mDynamicViewHolder;//个人动态页面的管理类
    private UserHomeAlbumViewHolder mAlumbViewHolder;//相册页面的管理类
    private UserHomeVideoViewHolder mVideoViewHolder;//视频页面的管理类
    /**
     * Lazily filled holders, index-aligned with mViewList; a null slot means that page has not
     * been built yet.
     */
    private AbsUserHomeViewHolder[] mViewHolders;
    private List<FrameLayout> mViewList;
    private FrameLayout mUserHead;
    private TextView mTitleView;
    /**
     * Last alpha applied to the top title bar, from 0 when the header is fully expanded to 1 once
     * it is half collapsed.
     */
    private float mRate;
    private View mTopTitle;
    private Drawable mFollowDrawable;
    private Drawable mUnFollowDrawable;
    private View mBtnLive;
    private UserHomeFirstViewHolder homeFirstViewHolder;
    /**
     * isPlay and isStop make the carousel resume and pause fire once per expand or collapse, not
     * on every offset callback.
     */
    private boolean isPlay;
    private boolean isStop;
    /**
     * True while the carousel dialog is open, so a second head-click event cannot stack another
     * dialog.
     */
    private boolean isShowDialog;
    private MagicIndicator mIndicator;
    private TextView mBtnFollowNew;
    private View mBottom;
    private VoicePlayView2 mVoicePlayView;
    private TextView mBtnProfile;
    private VoiceMediaPlayerUtil mVoiceMediaPlayerUtil;

    public UserHomeViewHolder(Context context, ViewGroup parentView, String toUid, UserBean userBean) {
        super(context, parentView, toUid, userBean);
    }

    @Override
    protected void processArguments(Object... args) {
        super.processArguments(args);
        // Arguments arrive in constructor order: index 0 is the target uid, index 1 the UserBean.
        mToUid = (String) args[0];
        mUserBean = (UserBean) args[1];
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_user_home;
    }

    @Override
    public void init() {
        setStatusHeight();
        // Drawables for the image follow button, shown as not following and following by
        // setFollow.
        mUnFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.o_user_btn_follow_2_0);
        mFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.o_user_btn_follow_2_1);
        mBtnFollow = (ImageView) findViewById(R.id.btn_follow);
        mAvatar = (RoundedImageView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mID = (TextView) findViewById(R.id.id_val);
        mFans = (TextView) findViewById(R.id.fans);
        mFollowingCount = (TextView) findViewById(R.id.following_count);
        mCity = (TextView) findViewById(R.id.city);
        mCityStatus = (TextView) findViewById(R.id.city_status);
        mSexTag = (TextView) findViewById(R.id.sex_tag);
        mSex = (ImageView) findViewById(R.id.sex);
        mLevelAnchor = (ImageView) findViewById(R.id.level_anchor);
        mVip = findViewById(R.id.vip);
        mVideoPrice = (TextView) findViewById(R.id.price_video);
        mVoicePrice = (TextView) findViewById(R.id.price_voice);
        mOnLine = (ImageView) findViewById(R.id.on_line);
        mBtnChat = (ImageView) findViewById(R.id.btn_chat);
        mBtnGift = (ImageView) findViewById(R.id.btn_gift);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Offsets are reported back through onOffsetChanged, which fades the title bar and pauses
        // or resumes the carousel.
        mAppBarLayout.addOnOffsetChangedListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mUserHead = (FrameLayout) findViewById(R.id.fl_head);
        mTitleView = (TextView) findViewById(R.id.titleView);
        mTopTitle = findViewById(R.id.fl_top);
        mVoicePlayView = (VoicePlayView2) findViewById(R.id.voice_view);
        mBtnProfile = (TextView) findViewById(R.id.btn_profile);
        mBtnFollowNew = (TextView) findViewById(R.id.btn_follow_new);
        mBottom = findViewById(R.id.view_bottom);
        mBtnLive = findViewById(R.id.btn_live);

        //判断当前展示的个人主页是否为自己的主页，分别做处理
        if (mToUid.equals(CommonAppConfig.getInstance().getUid())) {

            // 自己的主页：显示"编辑资料"入口，隐藏私信等按钮
            mBtnFollowNew.setVisibility(View.VISIBLE);
            mBtnFollowNew.setText("编辑资料");
            mBtnFollowNew.setBackgroundResource(R.drawable.bg_follow_btn_gradient);

            // The edit icon is sized by hand to 16dp with setBounds, because setCompoundDrawables
            // uses the bounds as given and draws nothing without them.
            Drawable bianjiDrawable = ContextCompat.getDrawable(mContext, R.mipmap.bianji);
            if (bianjiDrawable != null) {
                int size = DpUtil.dp2px(16);
                bianjiDrawable.setBounds(0, 0, size, size);
                mBtnFollowNew.setCompoundDrawables(bianjiDrawable, null, null, null);
                mBtnFollowNew.setCompoundDrawablePadding(DpUtil.dp2px(8));
            }
            mBtnFollowNew.setPadding(DpUtil.dp2px(15), 0, DpUtil.dp2px(15), 0);

            View btnSendMsg = findViewById(R.id.btn_send_msg);
            if (btnSendMsg != null) {
                btnSendMsg.setVisibility(View.GONE);
            }
            mBtnProfile.setVisibility(View.GONE);
            mBottom.setVisibility(View.GONE);
        } else {
            //他人的主页，显示关注、私信等按钮
            mBtnFollowNew.setVisibility(View.VISIBLE);
            View btnSendMsg = findViewById(R.id.btn_send_msg);
            if (btnSendMsg != null) {
                btnSendMsg.setVisibility(View.VISIBLE);
            }

            // Clears any compound drawable so the follow button shows only text on another user's
            // page.
            mBtnFollowNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // When the global state flag equals 1, the gift and chat buttons are hidden on other
            // users' pages.
            if (CommonAppConfig.getInstance().getIsState() == 1) {
                mBtnGift.setVisibility(View.GONE);
                mBtnChat.setVisibility(View.GONE);
            }
            mBtnProfile.setVisibility(View.GONE);
        }
        //折叠后保留顶部标题栏的高度
        mTopTitle.post(new Runnable() {
            @Override
            public void run() {
                if (mTopTitle != null) {
                    int height = mTopTitle.getHeight();
                    if (height > 0) {
                        View appBarChild = findViewById(R.id.app_bar_child_view);
                        if (appBarChild != null) {
                            appBarChild.setMinimumHeight(height);
                        }
                    }
                }
            }
        });

        // The null check keeps a repeated init from adding a second carousel; release sets the
        // field back to null so a later init can rebuild it.
        if (homeFirstViewHolder == null) {
            homeFirstViewHolder = new UserHomeFirstViewHolder(mContext, mUserHead, mToUid);
            homeFirstViewHolder.addToParent();
            homeFirstViewHolder.subscribeActivityLifeCycle();
            homeFirstViewHolder.loadData();
        }
        //底部viewPager适配器需要的数据
        mViewHolders = new AbsUserHomeViewHolder[PAGE_COUNT];
        mViewList = new ArrayList<>();
        // Each page gets an empty full-size frame; the page's holder is only attached into it on
        // first load.
        for (int i = 0; i < PAGE_COUNT; i++) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mViewList.add(frameLayout);
        }

        mViewPager.setAdapter(new ViewPagerAdapter(mViewList));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //加载指定场景的数据
                loadPageData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicator = (MagicIndicator) findViewById(R.id.indicator);
        // One title for the single page; getCount reads this array, so it has to stay in step with
        // PAGE_COUNT.
        final String[] titles = new String[]{"个人信息"};
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.gray1));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.textColor));
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager != null) {
                            mViewPager.setCurrentItem(index);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A rounded 32dp by 6dp bar with a two-color gradient, lifted 6dp so it sits
                // behind the lower part of the title.
                GradientLinePagerIndicator indicator = new GradientLinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(DpUtil.dp2px(32));
                indicator.setLineHeight(DpUtil.dp2px(6));
                indicator.setRoundRadius(DpUtil.dp2px(8));
                indicator.setTranslationY(DpUtil.dp2px(-6));
                indicator.setGradientColors(0xff89f6e5, 0xfffff6d9);
                return indicator;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // An otherwise empty drawable whose only job is its 35dp intrinsic width, which
        // SHOW_DIVIDER_MIDDLE inserts as spacing between titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return DpUtil.dp2px(35);
            }
        });
        // Links the tab strip and the pager so that scrolling either one moves the other.
        ViewPagerHelper.bind(mIndicator, mViewPager);
        //注册当前布局为事件订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * 懒加载页面数据的方法
     *
     * @param position 页面位置
     */
    private void loadPageData(int position) {
        // position must be below PAGE_COUNT, since it indexes the array directly. On the first
        // call for a slot the holder is created, attached to that slot's frame and bound to the
        // activity lifecycle. Every call, first or repeated, ends in loadData, so selecting a page
        // always refreshes it.
        if (mViewHolders == null) return;
        AbsUserHomeViewHolder vh = mViewHolders[position];
        if (vh == null) {
            if (mViewList == null || position >= mViewList.size()) return;
            FrameLayout parent = mViewList.get(position);
            if (parent == null) return;
            // Only position 0 has a holder; any other position leaves vh null, so nothing is
            // stored and nothing loads.
            switch (position) {
                case 0://个人详情模块
                    mDetailViewHolder = new UserHomeDetailViewHolder(mContext, parent, mToUid);
                    vh = mDetailViewHolder;
                    break;
            }
            if (vh != null) {
                mViewHolders[position] = vh;
                vh.addToParent();
                vh.subscribeActivityLifeCycle();
            }
        }
        if (vh != null) {
            vh.loadData();
        }
    }

    @Override
    public void loadData() {
        //更新个人信息的声音数据
        JSONObject obj = ((UserHomeNewActivity) mContext).getUserObj();
        if (obj == null) return;
        // 音频数据
        String audioLength = obj.getString("audio_length");
        String audio = obj.getString("audio");
        // When audio is non-empty, audio_length must hold an integer string, because it is parsed
        // directly.
        if (!TextUtils.isEmpty(audio) && mVoicePlayView != null) {
            //音频要显示的话，把音频时长解析
            mVoicePlayView.setVisibility(View.VISIBLE);
            // The media player helper is created on the first call and reused by later calls.
            if (mVoiceMediaPlayerUtil == null) {
                mVoiceMediaPlayerUtil = new VoiceMediaPlayerUtil(mContext);
            }
            mVoicePlayView.setVoiceMediaPlayerUtil(mVoiceMediaPlayerUtil);
            mVoicePlayView.setVoiceInfo(Integer.parseInt(audioLength), audio);
        }

        // An empty target uid stops here, so neither the page nor the header fields are filled.
        if (TextUtils.isEmpty(mToUid)) {
            return;
        }

        if (mViewPager != null)
            loadPageData(mViewPager.getCurrentItem());
        if (mUserBean != null) {
            if (mName != null) {
                mName.setText(mUserBean.getUserNiceName());
            }
            if (mTitleView != null) {
                mTitleView.setText(mUserBean.getUserNiceName());
            }
            if (mID != null) {
                mID.setText(StringUtil.contact("ID:", mUserBean.getId()));
            }
            if (mFans != null) {
                mFans.setText(mUserBean.getFans() + "粉丝");
            }
            if (mFollowingCount != null) {
                mFollowingCount.setText(mUserBean.getFollows() + "关注");
            }
            //视频价格和语音通话价格
            CommonAppConfig appConfig = CommonAppConfig.getInstance();
            String coinName = appConfig.getCoinName();
            boolean openVideo = mUserBean.getIsvideo() == 1;
            boolean openVoice = mUserBean.getIsvoice() == 1;
            if (mBtnChat != null) {
                // The chat icon changes only when exactly one of video and voice calls is open.
                // With both open or both closed the icon from the layout stays.
                if (!openVideo && openVoice) {
                    mBtnChat.setImageResource(R.mipmap.o_user_btn_chat_voice);
                } else if (!openVoice && openVideo) {
                    mBtnChat.setImageResource(R.mipmap.o_user_btn_chat_video);
                }
            }
            if (mVideoPrice != null) {
                if (openVideo) {
                    // Open prices are shown through a format string as price plus coin name;
                    // closed ones show a fixed string instead.
                    mVideoPrice.setText(String.format(WordUtil.getString(R.string.user_home_video_price), StringUtil.contact(mUserBean.getVideoPrice(), coinName)));
                } else {
                    mVideoPrice.setText(R.string.user_home_price_close_video);
                }
            }
            if (mVoicePrice != null) {
                if (openVoice) {
                    mVoicePrice.setText(String.format(WordUtil.getString(R.string.user_home_voice_price), StringUtil.contact(mUserBean.getVoicePrice(), coinName)));
                } else {
                    mVoicePrice.setText(R.string.user_home_price_close_voice);
                }
            }
            if (mCityStatus != null) {
                String city = mUserBean.getCity();
                int onLineStatus = mUserBean.getOnLineStatus();
                String onLineText;
                // Status codes map to labels: 3 online, 2 chatting, 1 do not disturb, anything
                // else offline. The result is shown as city, a middle dot, then the label.
                if (onLineStatus == 3) {
                    onLineText = "在线";
                } else if (onLineStatus == 2) {
                    onLineText = "在聊";
                } else if (onLineStatus == 1) {
                    onLineText = "勿扰";
                } else {
                    onLineText = "离线";
                }
                mCityStatus.setText(city + "·" + onLineText);
            }
            ImgLoader.display(mContext, mUserBean.getAvatar(), mAvatar);
            if (mSexTag != null) {
                int sex = mUserBean.getSex();
                // A sex value other than 1 or 2 is replaced by a random one kept per user id, so
                // the same user always shows the same symbol.
                if (sex != 1 && sex != 2) {
                    sex = getFixedRandomSex(mUserBean.getId());
                }

                // The age is never read from the bean. It comes from getFixedRandomAge and stays
                // fixed per user id.
                int age = getFixedRandomAge(mUserBean.getId());

                // 1 gives the male symbol; 2, including a stored random 2, gives the female
                // symbol, as in "♀ 24".
                if (sex == 1) {
                    mSexTag.setText("♂ " + age);
                } else {
                    mSexTag.setText("♀ " + age);
                }
            }
            if (mLevelAnchor != null) {
                LevelBean levelBean = appConfig.getAnchorLevel(mUserBean.getLevelAnchor());
                if (levelBean != null) {
                    ImgLoader.display(mContext, levelBean.getThumb(), mLevelAnchor);
                }
            }
            if (mVip != null) {
                if (mUserBean.getIsvip() == 1) {
                    // Visibility is only set when it actually differs, which avoids a redundant
                    // layout request on repeated loads.
                    if (mVip.getVisibility() != View.VISIBLE) {
                        mVip.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mVip.getVisibility() != View.GONE) {
                        mVip.setVisibility(View.GONE);
                    }
                }
            }
            if (mOnLine != null) {
                mOnLine.setImageResource(CommonIconUtil.getOnLineIcon2(mUserBean.getOnLineStatus()));
            }
            // The follow state is read from getAttent2, while onFollowEvent writes it back through
            // setAttent.
            setFollow(mUserBean.getAttent2() == 1);
        }
        // The live button always becomes visible but is only enabled at full opacity for status 2.
        // Any other status, or a missing bean, which counts as 0, greys it to half opacity and
        // disables it.
        if (mBtnLive != null) {
            if (mBtnLive.getVisibility() != View.VISIBLE) {
                mBtnLive.setVisibility(View.VISIBLE);
            }
            int onLineStatus = 0;
            if (mUserBean != null) {
                onLineStatus = mUserBean.getOnLineStatus();
            }
            if (onLineStatus == 2) {
                mBtnLive.setEnabled(true);
                mBtnLive.setAlpha(1f);
            } else {
                mBtnLive.setEnabled(false);
                mBtnLive.setAlpha(0.5f);
            }
        }
    }


    /**
     * Only swaps the uid used by later loads, follow-event matching and the self check in
     * setFollow. Nothing is reloaded here.
     */
    public void setToUid(String toUid) {
        mToUid = toUid;
    }


    @Override
    public void onDestroy() {
        //解绑事件订阅者
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        release();
        super.onDestroy();
    }

    @Override
    public void release() {
        if (homeFirstViewHolder != null) {
            homeFirstViewHolder.removeFromParent();
        }
        // mVoicePlayView comes from init, so release relies on init having run. The voice view is
        // only released if it is still playing.
        if (mVoicePlayView.isPlaying()) {
            mVoicePlayView.release();
        }
        homeFirstViewHolder = null;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // verticalOffset is 0 when expanded and grows negative while collapsing. The factor 2
        // makes the title fully opaque at half the scroll range. For example, with a range of 600,
        // an offset of -150 gives 0.5 and -300 gives 1; deeper offsets are capped at 1.
        float rate = verticalOffset * -1 / (float) appBarLayout.getTotalScrollRange() * 2;
        if (rate >= 1) {
            rate = 1;
        }
        if (mRate != rate) {
            mRate = rate;
            mTopTitle.setAlpha(mRate);
        }
        // Pause fires once when the header reaches full collapse. isStop blocks repeats, and
        // clearing isPlay lets the next full expand resume.
        if (mRate == 1 && !isStop) {
            //折叠时暂停播放
            if (homeFirstViewHolder != null) {
                homeFirstViewHolder.setVideoPause(true);
            }
            isPlay = false;
            isStop = true;
        } else if (mRate == 0 && !isPlay) {
            //展开时恢复播放（只有在第一张轮播的条件下）
            if (homeFirstViewHolder != null && homeFirstViewHolder.mCurrentPos == 0) {
                homeFirstViewHolder.setVideoPause(false);
                if (mVoicePlayView != null && mVoicePlayView.isPlaying()) {
                    mVoicePlayView.pause();
                }
            }
            isPlay = true;
            isStop = false;
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent e) {
        // Only a follow of this page's user changes it. Keeps the cached user bean in step with
        // the button.
        if (!TextUtils.equals(e.getToUid(), mToUid)) {
            return;
        }
        setFollow(e.getIsAttention() == 1);
        if (mUserBean != null) {
            mUserBean.setAttent(e.getIsAttention());
        }

    }

    /*处理轮播条目的点击事件，弹出弹框*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeHeadClickEvent(HomeHeadClickEvent e) {
        // When a dialog is already open the event is ignored.
        if (!isShowDialog) {
            //弹框前暂停播放器
            if (homeFirstViewHolder != null) {
                homeFirstViewHolder.setVideoPause(true);
            }
            ShowHomeDialogFragment dialogFragment = new ShowHomeDialogFragment();
            dialogFragment.setOnDialogDismissListener(new ShowHomeDialogFragment.IOnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    //关闭弹框时恢复播放器状态
                    if (homeFirstViewHolder != null) {
                        // After the dialog closes, the video is paused unless the carousel is back
                        // on its first item. Its sound is then turned back on, and any voice clip
                        // is paused.
                        homeFirstViewHolder.setVideoPause(!(homeFirstViewHolder.mCurrentPos == 0));
                    }
                    isShowDialog = false;
                    if (homeFirstViewHolder != null) {
                        homeFirstViewHolder.setVideoMute(false);
                        if (mVoicePlayView != null && mVoicePlayView.isPlaying()) {
                            mVoicePlayView.pause();
                        }
                    }
                }
            });
            Bundle bundle = new Bundle();
            // The dialog receives the target uid and the carousel's current index so it can open
            // at the same item.
            bundle.putString("toUid", mToUid);
            if (homeFirstViewHolder != null) {
                bundle.putInt("position", homeFirstViewHolder.mCurrentPos);
            }
            dialogFragment.setArguments(bundle);
            // mContext must be an AbsActivity so its support fragment manager can host the dialog.
            // The flag is set only after show is called.
            dialogFragment.show(((AbsActivity) mContext).getSupportFragmentManager(), "ShowHomeDialogFragment");
            isShowDialog = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent e) {
        // The carousel video stays muted for as long as a voice clip plays, and its sound returns
        // when the voice clip stops.
        if (e.isPlaying()) {
            //语音播放时视频静音
            if (homeFirstViewHolder != null) {
                homeFirstViewHolder.setVideoMute(true);
            }
        } else {
            if (homeFirstViewHolder != null) {
                homeFirstViewHolder.setVideoMute(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEvent(VideoEvent e) {
        // When a video starts, a playing voice clip is paused and the carousel video's sound is
        // turned back on. A video event that reports not playing does nothing.
        if (e.isPlaying()) {
            //停止语音播放效果
            if (mVoicePlayView != null && mVoicePlayView.isPlaying()) {
                mVoicePlayView.pause();
                homeFirstViewHolder.setVideoMute(false);
            }
        }
    }

    /**
     * 设置关注
     */
    public void setFollow(boolean follow) {
        // The image follow button always shows the state. The text button is left alone on the
        // viewer's own page, where init gave it the edit label.
        boolean isSelf = mToUid != null && mToUid.equals(CommonAppConfig.getInstance().getUid());
        if (mBtnFollow != null) mBtnFollow.setImageDrawable(follow ? mFollowDrawable : mUnFollowDrawable);

        if (mBtnFollowNew != null && !isSelf) {
            if (follow) {
                mBtnFollowNew.setText("已关注");
                mBtnFollowNew.setBackgroundResource(R.drawable.bg_tag_gray);
            } else {
                mBtnFollowNew.setText("关注一下吧");
                mBtnFollowNew.setBackgroundResource(R.drawable.bg_follow_btn_gradient);
            }
            // The text is cleared of compound drawables on each call, so the follow text never
            // shows an icon.
            mBtnFollowNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /*
     * 关闭页面时停止语音播放
     * */
    public void voiceStop() {
        // Pauses rather than releases, so the clip can be played again later.
        if (mVoicePlayView != null && mVoicePlayView.isPlaying()) {
            mVoicePlayView.pause();
        }
    }

    private int getFixedRandomAge(String uid) {
        // An empty uid returns 25 without storing anything. Otherwise a stored value is reused,
        // with -1 meaning no value yet. A new age is drawn from 20 to 29, since nextInt(10) gives
        // 0 to 9, and saved under the key "age_" plus the uid.
        if (TextUtils.isEmpty(uid)) return 25;
        SharedPreferences sp = mContext.getSharedPreferences("user_random_data", Context.MODE_PRIVATE);
        String key = "age_" + uid;
        int age = sp.getInt(key, -1);
        if (age == -1) {
            age = new Random().nextInt(10) + 20;
            sp.edit().putInt(key, age).apply();
        }
        return age;
    }

    private int getFixedRandomSex(String uid) {
        // An empty uid returns 2 without storing anything. Otherwise 1 or 2 is drawn with equal
        // chance on first use and saved under the key "sex_" plus the uid, in the same preferences
        // file as the age.
        if (TextUtils.isEmpty(uid)) return 2;
        SharedPreferences sp = mContext.getSharedPreferences("user_random_data", Context.MODE_PRIVATE);
        String key = "sex_" + uid;
        int sex = sp.getInt(key, -1);
        if (sex == -1) {
            sex = new Random().nextBoolean() ? 1 : 2;
            sp.edit().putInt(key, sex).apply();
        }
        return sex;
    }
}
