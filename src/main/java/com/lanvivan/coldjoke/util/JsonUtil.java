/*
 * Turns server JSON into JokeModel, ReplyModel and TopicModel objects. Each list method walks a
 * JSON array and hands every element to the matching single-item parser. A list method returns
 * null only when the array or an element object cannot be read. A single-item parser returns null
 * on any exception, so a list can hold null entries. Relative image and avatar paths get
 * CONST.URL.HOST prepended. A creation time is shown either as the server's relative text or as
 * the absolute time cut at its last colon.
 */
package com.lanvivan.coldjoke.util;

import android.text.TextUtils;

import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理josn
 */
public class JsonUtil {
    private static String TAG = "JsonUtil";
    /**
     * 得到jokelist
     * 
     * @param jsonResult
     * @return
     */
    public static ArrayList<JokeModel> getJokeInfoList(JSONObject jsonResult) {
        try {
            // A missing or non-array "jokes" key throws JSONException and makes the whole result
            // null, which callers must tell apart from an empty list.
            JSONArray jsonArray = jsonResult.getJSONArray("jokes");
            ArrayList<JokeModel> listTemp = new ArrayList<JokeModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A bad element comes back as null and is added as it is, so list positions stay
                // in step with the JSON array.
                JokeModel joke = getJokeInfo(jsonObject);
                listTemp.add(joke);
            }
            return listTemp;
        } catch (JSONException e) {
            return null;
        }
    }   
    /**
     * 得到回复信息list
     * 
     * @param jsonArray
     * @return
     */
    public static List<ReplyModel> getReplyInfoList(JSONArray jsonArray) {
        try {
            List<ReplyModel> listTemp = new ArrayList<ReplyModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Same null-entry rule as the joke list.
                ReplyModel reply = getReplyInfo(jsonObject);
                listTemp.add(reply);
            }
            return listTemp;
        } catch (JSONException e) {
            return null;
        }
    }  
    /**
     * 解析单个json
     */
    public static JokeModel getJokeInfo(JSONObject jsonObject) {
        JokeModel joke = new JokeModel();
        try {
            // Jokeid
            joke.setJokeId(jsonObject.getString("Jokeid"));
            // 根据返回数据类型和创建时间长短类型的不同，来整理returnTimeCreated
            String returnTime_slient = jsonObject.getString("created_cn");
            String returnTime_timecreated = jsonObject.getString("created");
            // Relative text containing 分钟 is kept, as are exactly 1小时前 and 2小时前; every other age
            // falls through to the absolute time.
            if (returnTime_slient.contains("分钟")) {
                // 1.判断类型是“…分钟前”，则把“…分钟前”填上去
            	joke.setTime(returnTime_slient);
            } else if (returnTime_slient.equals("1小时前")
                    || returnTime_slient.equals("2小时前")) {
                // 2.判断类型是若为"1小时前"或"2小时前"则把“…小时前”填上去
            	joke.setTime(returnTime_slient);
            } else {
                // 3.其他,取“2013-12-17 16”即可
                String setTime = returnTime_timecreated.substring(0,
                        returnTime_timecreated.lastIndexOf(":"));
                // setTime was cut just before the last ":", so "... 16:05" becomes "... 16". With
                // no ":" at all, lastIndexOf gives -1, substring throws, and the whole joke
                // becomes null.
                joke.setTime(setTime);
            }
            // 内容
            joke.setJokeText(jsonObject.getString("content"));
            // 笑话类型
            String jokeType = jsonObject.getString("type");
            joke.setType(jokeType);
            // Only image jokes read less_image_uri, and HOST is prepended without any check. The
            // "uri" and avatar fields below instead keep values that already start with http.
            if ("image".equals(jokeType)) {
                // 截取url，在上一层拼接
                String small_image_Url = jsonObject.getString("less_image_uri");
                small_image_Url=CONST.URL.HOST+small_image_Url;
                joke.setSmall_image_uri(small_image_Url); 
            }
            //笑话状态
            if(!jsonObject.isNull("status")){
                String status=  jsonObject.getString("status");
                Logger.i(TAG, "笑话状态status"+status);
                joke.setStatus(status);
            }
            // 截取图片
            String imgUrl = jsonObject.getString("uri");
            // An empty "uri" is stored as empty, a relative one gets HOST prepended, and one
            // starting with http is kept.
            if(!TextUtils.isEmpty(imgUrl)){
                imgUrl=imgUrl.startsWith("http")?imgUrl:CONST.URL.HOST+imgUrl;
        }
            joke.setImgUrl(imgUrl);
            // 赞
            joke.setGoodNum(jsonObject.getInt("like_count"));
            // 踩
            joke.setBadNum(jsonObject.getInt("unlike_count"));
            // 回复
            joke.setReplyNum(jsonObject.getInt("comment_count"));
            // 用户
            joke.setUserId(jsonObject.getString("Userid"));
            // 用户名称
            joke.setUserName(jsonObject.getString("user_name"));
            // 用户icon
            String userIcon = jsonObject.getString("user_cover_url_100x100");
            //用户头像不以http开头则补上HOST
            if (!userIcon.equals("") && !userIcon.startsWith("http")) {
				userIcon = CONST.URL.HOST + userIcon;
			}
            joke.setUserIcon(userIcon);
        }
		catch (Exception e) {
            // Any failure, including a missing required key, discards the partly filled model.
            joke = null;
        }
        return joke;
    }
    /**
     * 解析单个json
     */
    public static ReplyModel getReplyInfo(JSONObject jsonObject) {
        ReplyModel reply = new ReplyModel();
        try {
            //用户名称
            reply.setUserName(jsonObject.getString("user_name"));
            //用户id
            reply.setUserId(jsonObject.getString("Userid"));
            //回复内容
            reply.setReplyContent(jsonObject.getString("content"));
            //回复用户头像
            String reply_user_icon = jsonObject.getString("user_cover_url");
            // Same prefix rule as the joke avatar, but read from user_cover_url rather than the
            // 100x100 key.
            if(!reply_user_icon.equals("") && !reply_user_icon.startsWith("http")){
                reply_user_icon=CONST.URL.HOST+reply_user_icon;
            }
            reply.setUserIcon(reply_user_icon);
        }
        catch (Exception e) {
            reply = null;
        }
        return reply;
    }
    /**
     * 得到topicModel的List
     * 
     * @param jsonResult
     * @return
     */
    public static ArrayList<TopicModel> getTopicInfoList(JSONObject jsonResult) {
        try {
            // lenggatherArray
            JSONArray jsonArray = jsonResult.getJSONArray("gathers");
            ArrayList<TopicModel> listTemp = new ArrayList<TopicModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TopicModel topic = getTopicInfo(jsonObject);
                listTemp.add(topic);
            }
            return listTemp;
        } catch (JSONException e) {
            return null;
        }
    } 
    /**
     * 得到单个
     * 
     * @param jsonObject
     * @return
     */
    public static TopicModel getTopicInfo(JSONObject jsonObject) {
        TopicModel topictemp = null;
        try {
            topictemp = new TopicModel();
            // 专题itemid
            topictemp.setGatherId(jsonObject.getString("Gatherid"));
            // 内容
            topictemp.setSummary(jsonObject.getString("summary"));
            // 图片
            String imgUrl = jsonObject.getString("uri");
            if(!"".equals(imgUrl)){
                imgUrl=imgUrl.startsWith("http")?imgUrl:CONST.URL.HOST+imgUrl;
            }
            topictemp.setImgUrl(imgUrl);
            // 评论
            topictemp.setReplyNum(jsonObject.getInt("comment_count")+"");
            // type
            topictemp.setType(jsonObject.getString("type"));
            // title
            topictemp.setTitle(jsonObject.getString("title"));
            String returnTime_slient = jsonObject.getString("created_cn");
            String returnTime_timecreated = jsonObject.getString("created");
            // Same time rule as getJokeInfo: a "created" value without ":" throws, and the topic
            // becomes null.
            if (returnTime_slient.contains("分钟")) {
                // 1.判断类型是“…分钟前”，则把“…分钟前”填上去
                topictemp.setTimeCreated(returnTime_slient);
            } else if (returnTime_slient.equals("1小时前")
                    || returnTime_slient.equals("2小时前")) {
                // 2.判断类型是若为"1小时前"或"2小时前"则把“…小时前”填上去
                topictemp.setTimeCreated(returnTime_slient);
            } else {
                // 3.其他,取“2013-12-17 16”即可
                String setTime = returnTime_timecreated.substring(0,
                        returnTime_timecreated.lastIndexOf(":"));
                topictemp.setTimeCreated(setTime);
            }
        } catch (Exception e) {
            topictemp = null;
        }
        return topictemp;
    }
}
