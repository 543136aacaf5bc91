/*
 * Holds app-wide constants, grouped into static nested classes: URLs, storage paths, HTTP
 * settings, preference keys, task delays, notification ids, message codes, regex patterns and size
 * limits. Many values are built from others at class initialisation, so paths chain from COM.NAME
 * and OP codes are offsets from ERR_OME (1 << 8 = 256), giving SUCC 273, FAIL 272 and BACK 275. OP
 * codes from different bases interleave (CANCEL 274, BACK 275, HELP 276), so a new code must be
 * checked against every existing one; at present no two share a value. Sizes are in bytes:
 * FILE.BUFFER_SIZE is 4096, HTTP.BUFFER_SIZE 8192 and LOGGER.LOG_MAX_LENGTH 1048576.
 */
package com.lanvivan.base.util;

import android.net.Uri;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 基本常量
 */
public final class BaseCONST {
  /**
   * With this constructor private and the class final, BaseCONST can be neither created nor
   * subclassed, and callers only read the static fields of its nested classes, such as
   * BaseCONST.DIR.DATA; BITMAP.MAX_BITMAP_PIXELS there works out to 2048 * 2048 = 4194304 pixels.
   */
  private BaseCONST() {
    // 阻止实例化
  }

  /**
   * NAME is reused as DIR.ROOT and LOGGER.TAG. Changing it moves every directory and file path
   * below, and also changes the default log tag. Every DIR and FILE path starts with
   * File.separator, for example FILE.LOG is "/LanviVan/data/temp/coldjoke.log" where the
   * separator is '/'. SPLASH, CACHE, TEMP, ICON, IMG, TOPIC and SIDEAD all sit under DATA. Editing
   * DATA therefore moves all of them together, along with LOG, LOG_ERR and SHARE under TEMP.
   */
  public static class COM {
    /**
     * 公司名称
     */
    public static final String NAME = "LanviVan";
  }
  
  public static class URL {
    /**
     * 本地打包mini浏览器主页网址
     */
    public static final String LOCAL_HOST = "file:///android_asset";

    /**
     * 帮助网址
     */
    public static final String HELP = LOCAL_HOST + "/help.html";

    /**
     * 错误网址
     */
    public static final String ERROR = LOCAL_HOST + "/error.html";
    
    /**
     * 空白网址
     */
    public static final String BLANK = "about:blank";
  }

  /**
   * 配置相关常量
   * 
   */
  public static class Config {
    /**
     * 开发模式
     */
    public static final boolean DEVELOPER_MODE = false;

    /**
     * 日间模式标志
     */
    public static final int THEME_DAY = 0;

    /**
     * 夜间模式标志
     */
    public static final int THEME_NIGHT = 1;
  }

  /**
   * 目录名称相关常量
   * 
   */
  public static class DIR {
    /**
     * 根目录
     */
    public static final String ROOT = File.separator + COM.NAME;
    /**
     * 备份目录
     */
    public static final String BACKUP = ROOT + File.separator + "backup";
    /**
     * 保存目录
     */
    public static final String SAVE = ROOT + File.separator + "save";
    /**
     * 数据目录
     */
    public static final String DATA = ROOT + File.separator + "data";
    /**
     * 开屏目录
     */
    public static final String SPLASH = DATA + File.separator + "splash";
    /**
     * 缓存目录
     */
    public static final String CACHE = DATA + File.separator + "cache";
    /**
     * 临时目录
     */
    public static final String TEMP = DATA + File.separator + "temp";
    /**
     * 头像目录
     */
    public static final String ICON = DATA + File.separator + "icon";
    /**
     * 图片目录
     */
    public static final String IMG = DATA + File.separator + "image";
    /**
     * 图文专题目录
     */
    public static final String TOPIC = DATA + File.separator + "topic";
    /**
     * 广告目录
     */
    public static final String SIDEAD = DATA + File.separator + "sideAd";
  }

  /**
   * 文件名称相关常量
   */
  public static class FILE {
    /**
     * 日志文件
     */
    public static final String LOG = DIR.TEMP + File.separator
        + "coldjoke.log";
    /**
     * 错误日志文件
     */
    public static final String LOG_ERR = DIR.TEMP + File.separator
        + "coldjoke.err";
    /**
     * 分享图片文件
     */
    public static final String SHARE = DIR.TEMP + File.separator + "share.jpg";

    /**
     * APK扩展名
     */
    public static final String APK_EXTENSION = ".apk";
    /**
     * JPG扩展名
     */
    public static final String JPG_EXTENSION = ".jpg";
    /**
     * 临时文件扩展名
     */
    public static final String TEMP_EXTENSION = ".tmp";

    /**
     * 缓冲区大小 单位为byte
     */
    public static final int BUFFER_SIZE = 1 * 1024 * 4;
  }

  /**
   * HTTP相关常量
   * 
   */
  public static class HTTP {
    /**
     * 连接超时 单位毫秒
     */
    public static final int CONNECT_TIMEOUT = 10 * 1000;
    /**
     * 请求超时 单位毫秒
     */
    public static final int SO_TIMEOUT = 10 * 1000;
    /**
     * 请求缓冲区大小 单位为byte
     */
    public static final int BUFFER_SIZE = 1024 * 8;
    /**
     * 命令分割正则表达式
     */
    public static final String CMD_SPLIT = ":|,";
    /**
     * 命令匹配模式
     */
    public static final Pattern CMD_PATTERN = Pattern
        .compile("#t\\d+(:[\\w|.]+(,[\\w|.]+)*)?(?=#|$)");
    /**
     * COOKIE KEY
     */
    public static final String COOKIE_KEY = "cookie=";
  }
  
  /**
   * API字符串
   */
  public static class API {
    /**
     * 安装命令
     */
    public static final String INSTALL_CMD = "application/vnd.android.package-archive";
    /**
     * 解析APK文件类
     */
    public static final String PACKAGE_PARSER = "android.content.pm.PackageParser";
    /**
     * 获取apn列表
     */
    public static Uri URI_PREFERAPN = Uri
        .parse("content://telephony/carriers/preferapn");
    /**
     * 获取资源对象类
     */
    public static final String ASSET_MANAGER = "android.content.res.AssetManager";
    /**
     * 获取壁纸服务类
     */
    public static final String LIVEWALLPAPER_SIGN = "android.service.wallpaper.WallpaperService";
  }

  /**
   * 日志相关常量
   * 
   */
  public static class LOGGER {
    /**
     * 默认日志标签
     */
    public static final String TAG = COM.NAME;
    /**
     * 日志最大长度 单位为byte
     */
    public static final long LOG_MAX_LENGTH = 1024 * 1024;
  }

  /**
   * 广播通知相关常量
   * 
   */
  public static class NOTIFICATION {
    /**
     * 版本检查通知编号
     */
    public static final int UPDATE_NOTIFY_ID = 0x160;
    /**
     * 文件下载通知编号
     */
    public static final int DOWNLOAD_NOTIFY_ID = 0x161;
    /**
     * 版本检查通知的更新间隔天数
     */
    public static final long UPDATE_INTERVAL_DAY = 1;
    /**
     * Push推送消息通知编号
     */
    public static final int PUSH_NOTIFY_ID = 0x162;
  }

  /**
   * 配置文件键相关常量
   * 
   */
  public static class KEY {
    /**
     * 站点配置键
     */
    public static final String SITE = "site";
    /**
     * UID
     */
    public static final String UID = "UID";
    /**
     * 是否已经登录
     */
    public static final String IS_LOGIN = "IS_LOGIN";
    /**
     * 登录用户ID
     */
    public static final String USER_ID = "USER_ID";
    /**
     * 登录用户密码
     */
    public static final String USER_PASSWORD = "USER_PASSWORD";
    /**
     * 登录用户名
     */
    public static final String USER_NAME = "USER_NAME";
    /**
     * 登陆用户邮箱
     */
    public static final String USER_EMAIL = "USER_EMAIL";
    /**
     * 是否自动登录
     */
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    /**
     * 是否记住密码
     */
    public static final String USER_REMEMBER_PWD = "USER_REMEMBER_PWD";
    /**
     * 用户图标地址
     */
    public static final String USER_ICON = "USER_ICON";
    /**
     * 第三方登陆token
     */
    public static final String ACCESSTOKEN = "ACCESSTOKEN";
    /**
     * 第三方登陆过期时间
     */
    public static final String ACCESSEXPIRES = "ACCESSEXPIRES";
    /**
     * 当前用户session_id
     */
    public static final String USER_SESSION_ID = "USER_SEESION_ID";

    /**
     * 夜间模式
     */
    public static final String NIGHT_MODE = "NIGHT_MODE";
    /**
     * 主题标示
     */
    public static final String THEME = "THEME";
    /**
     * 版本号
     */
    public static final String VERSION_CODE = "VERSION_CODE";
    /**
     * 是否禁用静默诊断
     */
    public static final String DISABLE_DIAGNOSIS = "DISABLE_DIAGNOSIS";
    /**
     * 最后一次通知的时间
     */
    public static final String LAST_NOTIFY_TIME = "LAST_NOTIFY_TIME";
    /**
     * 文件夹是否已清理
     */
    public static final String FOLDER_CLEARED = "FOLDER_CLEARED";
    /**
     * 是否已创建快捷方式
     */
    public static final String SETUP_SHORTCUT = "SETUP_SHORTCUT";
    /**
     * 是否使用第三方登录
     */
    public static final String IS_OAUTH_USER = "IS_OAUTH_USER";
    /**
     * 是否显示用户指引
     */
    public static final String SHOW_GUIDE = "SHOW_GUIDE";
    /**
     * 是否首次使用
     */
    public static final String IS_FIRST_USEING = "IS_FIRST_USEING";

    /**
     * 日志是否正在报告
     */
    public static final String LOG_REPORTING = "LOG_REPORTING";
    /**
     * 日志是否已经报告
     */
    public static final String LOG_REPORTED = "LOG_REPORTED";
  }

  /**
   * 定时任务相关常量
   * 
   */
  public static class TASK {
    /**
     * 本地日志上报时间 (延迟) 单位为秒
     */
    public static final int LOG_REPORT_SECOND = 4;
    /**
     * 清空文件夹 (延迟) 单位为秒
     */
    public static final int CLEAR_DIRS_SECOND = 3;
    /**
     * 快捷方式初始化时间 (延迟) 单位为秒
     */
    public static final int SHORTCUT_SETUP_SECOND = 1;
    /**
     * 配置上报时间 (延迟) 单位为秒
     */
    public static final int CONF_REPORT_SECOND = 2;
    /**
     * 启动页同步时间配置 (延迟) 单位为秒
     */
    public static final int SPLASH_SYNC_SECOND = 5;
    /**
     * 启动页显示时间配置 (延迟) 单位为秒
     */
    public static final int SPLASH_SECOND = 1;
    /**
     * 一键入网初始化 (延迟) 单位为秒
     */
    public static final int ONEKEY_ONLINE_INIT_SECOND = 6;
    /**
     * 加载缓慢提示 (延迟) 单位为秒
     */
    public static final int LOAD_SLOW_SECOND = 10;
  }

  /**
   * 操作常量
   * 
   */
  public static class OP {
    /**
     * 内存溢出
     */
    public static final int ERR_OME = 1 << 8;
    /**
     * 无存储卡相关操作
     */
    public static final int ERR_NOSD = ERR_OME + 1;
    /**
     * 网络连接出错
     */
    public static final int ERR_NET = ERR_OME + 2;
    /**
     * 文件读写出错
     */
    public static final int ERR_IO = ERR_OME + 3;
    /**
     * 系统错误
     */
    public static final int ERR_SYS = ERR_OME + 4;
    /**
     * 空间不足类型
     */
    public static final int ERR_OUT_OF_STORE = ERR_OME + 5;

    /**
     * 显示dialog alert
     */
    public static final int ALERT = ERR_OME + 23;
    
    /**
     * 返回操作项
     */
    public static final int BACK = ERR_OME + 19;
    
    /**
     * 导航操作
     */
    public static final int NAVIGATION = BACK + 5;
    /**
     * 导航直接跳转
     */
    public static final int NAVIGATE = BACK + 32;
    /**
     * 导航直接跳转回首页
     */
    public static final int BACK_HOME = BACK + 29;
    /**
     * 导航隐藏面板
     */
    public static final int HIDE_NAV = BACK + 30;
    /**
     * 导航回退
     */
    public static final int POP_NAV = BACK + 31;

    /**
     * 没有笑话内容
     */
    public static final int NO_JOKES = BACK + 35;
    /**
     * 无更新内容提示
     */
    public static final int NO_UPDATE = BACK + 33;
    /**
     * 需要更新提示
     */
    public static final int REQUIRE_UPDATE = BACK + 34;
    /**
     * 强制更新提示
     */
    public static final int REQUIRE_UPDATE_FORCE = BACK + 37;
    
    /**
     * 成功
     */
    public static final int SUCC = ERR_OME + 17;
    /**
     * 失败
     */
    public static final int FAIL = SUCC - 1;
    
    /**
     * 发表评论重复
     */
    public static final int COMMENT_REPEAT = FAIL + 39;

    /**
     * 取消
     */
    public static final int CANCEL = FAIL + 2;
    /**
     * 帮助
     */
    public static final int HELP = FAIL + 4;
    /**
     * 登出
     */
    public static final int LOGOUT = FAIL + 5;
    /**
     * 加载缓慢
     */
    public static final int SLOW = FAIL + 6;
    
    /**
     * 预加载文章完成
     */
    public static final int EVENT_GET_PRE_ARTICLE_FINISH = FAIL + 51;
    /**
     * 预加载漫画完成
     */
    public static final int EVENT_GET_PRE_COMIC_FINISH = FAIL + 52;
    /**
     * 全部预加载完成
     */
    public static final int EVENT_GET_PRE_ALL_FINISH = FAIL + 53;
    /**
     * 获取待评判笑话成功
     */
    public static final int EVENT_GET_JUDGE_JOKE_SUCC = FAIL + 54;
    /**
     * 获取待评判笑话失败
     */
    public static final int EVENT_GET_JUDGE_JOKE_FAIL = FAIL + 55;
    /**
     * 没有更多待评判笑话
     */
    public static final int EVENT_GET_JUDGE_JOKE_NO_MORE = FAIL + 56;
    /**
     * 输入框进入
     */
    public static final int EVENT_INPUT_IN = FAIL + 57;
    /**
     * 输入框退出
     */
    public static final int EVENT_INPUT_OUT = FAIL + 64;
    /**
     * 输入完成
     */
    public static final int EVENT_INPUT_DONE = FAIL + 65;

    /**
     * 隐藏欢迎页
     */
    public static final int SPLASH_GONE = FAIL + 9;

    /**
     * 通知初始化指引已经完成
     */
    public static final int GUIDE_DONE = SPLASH_GONE + 7;
  }

  /**
   * 网络APN相关常量
   * 
   */
  public static class NETWORK {
    /**
     * 移动网络
     */
    public static final String MOBILE = "MOBILE";
    /**
     * WIFI网络
     */
    public static final String WIFI = "WIFI";
    /**
     * CMWAP网络
     */
    public static final String CMWAP = "CMWAP";
    /**
     * CTWAP网络
     */
    public static final String CTWAP = "CTWAP";
    /**
     * UNIWAP网络
     */
    public static final String UNIWAP = "UNIWAP";
    /**
     * 其他网络
     */
    public static final String OTHER = "OTHER";
    /**
     * 禁用网络
     */
    public static final String DISABLED = "DISABLED";
  }
  
  /**
   * Launcher快捷方式
   *
   */
  public static class SHORTCUT {
    /**
     * 创建快捷方式
     */
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * 删除快捷方式
     */
    public static final String ACTION_DEL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * 是否允许多次创建
     */
    public static final String SHORTCUT_DUPLICATE = "duplicate";
  }

  /**
   * 开屏相关常量
   * 
   */
  public static class SPLASH {
    /**
     * 图片资源匹配分辨率参数的正则表达式
     */
    public static final String SPLASH_REGEX_V = "-\\d+(?=.(png|jpg|jpeg))";
    
    /**
     * 图片资源完整文件名的正则表达式
     */
    public static final String SPLASH_REGEX_FULL = "\\d{4}-\\d{2}-\\d{2}-\\d+.(png|jpg|jpeg)$";
    
    /**
     * 图片资源分辨率匹配模式
     */
    public static final Pattern SPLASH_PATTERN_V = Pattern
        .compile("\\d+(?=.(png|jpg|jpeg))");
  }

  /**
   * 位图相关常量
   * 
   **/
  public static class BITMAP {
    /**
     * 单个图片最大 width*height的长度 超出后压缩
     */
    public static final int MAX_BITMAP_PIXELS = 2048 * 2048;
  }
}
