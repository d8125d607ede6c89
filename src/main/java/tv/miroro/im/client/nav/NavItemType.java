/*
 * Holds only int constants, which Java makes public static final, so they are read as
 * NavItemType.TYPE_H5 and so on without any implementing class. The values fall in blocks: 1 to 16
 * plus 99, deprecated 100 to 115, 200 to 203, 300 to 305, 501 to 513, 600, 700, 800 to 805 and a
 * deprecated 100000. All values are currently distinct, which a switch using them as case labels
 * needs in order to compile.
 */
package tv.miroro.im.client.nav;

/**
 * The 1 to 16 block skips 13 and 14, and NavItem's type field defaults to -1, which matches no
 * constant here.
 */
public interface NavItemType {

    /**
     * 房间详情
     */
    int TYPE_ROOM_DETAIL = 1;
    /**
     * 导航项列表
     */
    int TYPE_NAV_ITEM_LIST = 2;
    /**
     * 视频详情
     */
    int TYPE_VIDEO_DETAIL = 3;
    /**
     * 游戏专区的详情
     */
    int TYPE_GAME_ZONE_DETAIL = 4;
    /**
     * 个人资料详情
     */
    int TYPE_PROFILE_DETAIL = 5;
    /**
     * 麦聊房间
     */
    int TYPE_MIC_ROOM = 6;
    /**
     * 麦聊同意
     */
    int TYPE_MIC_ROOM_AGREE = 7;
    /**
     * 活动详情项
     */
    int TYPE_HAPPENING_DETAIL = 8;
    /**
     * 用户群组
     */
    int TYPE_GROUP = 9;
    /**
     * QQ群项
     */
    int TYPE_QQ_GROUP = 10;
    /**
     * 麦聊邀请
     */
    int TYPE_MIC_ROOM_INVITE_NEW = 11;
    /**
     * 麦聊邀请后同意
     */
    int TYPE_MIC_ROOM_AGREE_NEW = 12;
    /**
     * 互动直播
     */
    int TYPE_MIC_LIVE = 15;
    /**
     * 游戏h5页面
     */
    int TYPE_GAME_H5 = 16;
    /**
     * h5页面
     */
    int TYPE_H5 = 99;


    /**
     * 忽略游戏邀请
     */
    @Deprecated
    int TYPE_GAME_INVITATION_IGNORE = 100000;
    /**
     * 旧的游戏邀请类型
     */
    @Deprecated
    int TYPE_GAME_INVITATION = 303;
    /**
     * 302, 304 and 305 share the deprecated status of 303, while 300 and 301 in the same block are
     * not deprecated.
     */
    @Deprecated
    int TYPE_GAME_INVITATION_NO_DIALOG = 302;
    @Deprecated
    int TYPE_GAME_INVITATION_AGREE_NO_DIALOG = 304;
    @Deprecated
    int TYPE_GAME_INVITATION_AGREE = 305;
    /**
     * 趣玩评论类型
     */
    int TYPE_MICROOM_COMMENT = 301;
    /**
     * 趣玩点赞类型
     */
    int TYPE_MICROOM_LIKE = 300;
    /**
     * 腾讯接口的一些权限
     */
    int TYPE_TENCENT_NO_PERMISSION = 200;
    /**
     * These share the block comment above 200, and none of 200 to 203 is deprecated.
     */
    int TYPE_TENCENT_GROUP_APPLY = 201;
    int TYPE_TENCENT_GROUP_APPLY_AGREED = 202;
    int TYPE_TENCENT_GROUP_APPLY_REFUSED = 203;
    /**
     * 直播PK邀请
     */
    int TYPE_LIVE_PK_INVITE= 800;
    /**
     * 直播PK同意邀请
     */
    int TYPE_LIVE_PK_PERMIT_INVITE = 801;
    /**
     * 直播PK连接警告
     */
    int TYPE_LIVE_PK_ALERT_CONNECT = 802;
    /**
     * 直播PK拒绝连接
     */
    int TYPE_LIVE_PK_DENY_CONNECT = 803;

    /**
     * 直播PK拒绝邀请
     */
    int TYPE_LIVE_PK_DENY_INVITE = 804;
    /**
     * 直播PK开始
     */
    int TYPE_LIVE_PK_START = 805;

    /**
     * 旧版IM系统的一些东西
     */
    @Deprecated
    int TYPE_IM_GROUP_CHAT = 100;
    /**
     * The deprecated group codes skip 102, 103 and 107 to 109.
     */
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY = 101;
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY_AGREE_FOR_OPERATOR = 104;
    @Deprecated
    int TYPE_INVITED_TO_GROUP_APPLY_BE_AGREED = 105;
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY = 106;
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY_BE_AGREED = 110;
    @Deprecated
    int TYPE_JOIN_TO_GROUP_APPLY_AGREED_FOR_OPERATOR = 111;
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER = 112;
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_INVITED_USER = 113;
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_BE_AGREED_FOR_OPERATOR = 114;
    @Deprecated
    int TYPE_BE_INVITED_TO_GROUP_BY_NOT_MANAGER_AGREED = 115;

    /**
     * 互动直播相关的一些东西
     */
    int TYPE_MICLIVE_USER_RECIEVE_INVITE = 501;//用户收到邀请
    int TYPE_MICLIVE_MASTER_RECIEVE_INVITE_REFLECT = 502;//主播收到邀请反馈
    int TYPE_MICLIVE_USER_PREPARE_PERFORM = 503;//用户准备表演
    int TYPE_MICLIVE_USER_APPLY_BE_PERMITTED = 504;//用户申请被同意
    int TYPE_MICLIVE_MASTER_HAS_USER_QUIT_PERFORM = 505;//主播收到有用户退出表演
    int TYPE_MICLIVE_USER_BE_KICKED_FROM_QUEUE = 506;//用户被踢出队列
    int TYPE_MICLIVE_USER_LIVE_IS_RECOVER = 507;//直播恢复
    int TYPE_MICLIVE_MASTER_RECIEVE_PERFORM_ALERT = 508;//主播收到表演警告
    int TYPE_MICLIVE_USER_RECIEVE_CHECK_NOT_PASS = 509;//收到审核没通过提示
    int TYPE_MICLIVE_MASTER_RECIEVE_NEXT_PERFORMER = 510;//主播收到下一个表演者
    int TYPE_MICLIVE_MASTER_RECIEVER_CONTINUE_ONLINE_INVITE = 511;//主播收到继续在线邀请
    /**
     * The block jumps from 511 to 513; no constant has the value 512.
     */
    int TYPE_MICLIVE_MASTER_RECIEVER_APPLY = 513;//主播收到申请

    /**
     * 防沉迷
     */
    int TYPE_ANTIADDICTION_WARN = 600;//防沉迷警告

    /**
     * 升级通知
     */
    int TYPE_USER_LEVEL_UP = 700;

}
