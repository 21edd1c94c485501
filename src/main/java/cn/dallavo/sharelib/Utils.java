/*
 * Shows the ShareSDK one-key share screen: it initialises the SDK with the context, fills a
 * OnekeyShare with a title, link, text, optional local image, comment and site name, then shows
 * it. The same URL is used both as the title link and as the shared URL.
 */
package cn.dallavo.sharelib;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class Utils {

    public static void showShare(Context context, String shareUrl, String shareText, String shareImagePath){
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(context.getString(R.string.share_title));
        // titleUrl跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(shareText);
        // imagePath是图片的本地路径
        if (shareImagePath!=null && !shareImagePath.equals("")){
            oks.setImagePath(shareImagePath);
        }
        oks.setUrl(shareUrl);
        oks.setComment("评论");
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.share_company_name));
        // 启动分享GUI
        oks.show(context);

    }
}
