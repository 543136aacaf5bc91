/*
 * Keeps the joke lists behind the home screen's sorts and merges network replies into them.
 * getOlderListFromNet parses a reply's jokes array, appends the jokes to the list chosen by sort,
 * and writes the ones missing from listLocal to the jokes table, which it then rereads.
 * getNewerListFromNet parses a reply and puts the jokes at the front of listNew. For sort "new" it
 * skips ids already in listNew, and it records whether anything was added for hasNewerJokes. The
 * getters hand out the live lists, so callers see every later merge.
 */
package com.lanvivan.coldjoke.model;

import android.content.Context;

import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.db.JokeDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeData
{

    /**
     * Written only by getNewerListFromNet; false until its first call.
     */
    private boolean         hasNewerJokes = false;
    private Context         context;
    private List<JokeInfo>  listNew;
    private List<JokeInfo>  listPopular;
    private List<JokeInfo>  listShit;
    /**
     * Scratch list of parsed jokes not found in listLocal. It is filled and emptied within one
     * getOlderListFromNet call.
     */
    private List<JokeInfo>  listDiffrent;
    /**
     * Rows of the jokes table, loaded in the constructor and reloaded after each insert. Used here
     * only for the duplicate check in getOlderListFromNet.
     */
    private List<JokeInfo>  listLocal;

    /**
     * Id-keyed index of listNew. It is rebuilt at the start of each getNewerListFromNet and
     * cleared at its end.
     */
    private Map<String, JokeInfo> map;

    public JokeData(Context context)
    {
        this.context = context;

        listNew = new ArrayList<JokeInfo>();
        listPopular = new ArrayList<JokeInfo>();
        listShit = new ArrayList<JokeInfo>();
        listDiffrent = new ArrayList<JokeInfo>();
        // The table is read synchronously while the object is built, so construction waits on the
        // database.
        listLocal = JokeDbManager.getInstance(context).getListFromDb(JokeCONST.TB_NAME_JOKE);
    }


    public List<JokeInfo> getListNew()
    {
        return listNew;
    }

    public int getListNewSize()
    {
        return listNew.size();
    }

    public void clearListNew()
    {
        listNew.clear();
    }

    private void setOlderListNew(List<JokeInfo> listTemp)
    {
        listNew.addAll(listTemp);
    }

    /**
     * Keeps listTemp's order ahead of the old entries: [c, d] added to [a, b] gives [c, d, a, b].
     */
    private void setNewerListNew(List<JokeInfo> listTemp)
    {
        listNew.addAll(0, listTemp);
    }

    public List<JokeInfo> getListPopular()
    {
        return listPopular;
    }

    public int getListPopularSize()
    {
        return listPopular.size();
    }

    public void clearListPopular()
    {
        listPopular.clear();
    }

    private void setListPopular(List<JokeInfo> listTemp)
    {
        listPopular.addAll(listTemp);
    }

    public List<JokeInfo> getListShit()
    {
        return listShit;
    }

    public int getListShitSize()
    {
        return listShit.size();
    }

    public void clearListShit()
    {
        listShit.clear();
    }

    private void setListShit(List<JokeInfo> listTemp)
    {
        listShit.addAll(listTemp);
    }

    public List<JokeInfo> getListLocal()
    {
        return listLocal;
    }

    public int getListLocalSize()
    {
        return listLocal.size();
    }

    /**
     * Inserts the given jokes, then rereads the whole table into listLocal so the next duplicate
     * check sees them, and finally closes the database.
     */
    private void setListLocal(List<JokeInfo> listLocal)
    {
        JokeDbManager.getInstance(context).insertTbJokes(listLocal, JokeCONST.TB_NAME_JOKE, 0);
        this.listLocal = JokeDbManager.getInstance(context).getListFromDb(JokeCONST.TB_NAME_JOKE);
        JokeDbManager.getInstance(context).closeJokeDb();
    }


    public void getOlderListFromNet(JSONObject jsonResult, String sort)
    {
        // Empty, not null, when the reply has no jokes array.
        List<JokeInfo> listTemp = new ArrayList<JokeInfo>();
        try
        {
            JSONArray jsonArray = jsonResult.getJSONArray(JokeCONST.TB_NAME_JOKE);
            JSONObject jsonObject = null;

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JokeInfo jokeInfo = new JokeInfo();
                jsonObject = jsonArray.getJSONObject(i);

                int jokeId = jsonObject.getInt("Jokeid");

                jokeInfo.setJokeId(jsonObject.getInt("Jokeid"));
                jokeInfo.setUserId(jsonObject.getString("Userid"));
                jokeInfo.setGoodNum(jsonObject.getInt("like_count"));
                jokeInfo.setBadNum(jsonObject.getInt("unlike_count"));
                jokeInfo.setReplyNum(jsonObject.getInt("comment_count"));

                jokeInfo.setImgUrl(jsonObject.getString("uri"));
                jokeInfo.setJokeText(jsonObject.getString("content"));
                jokeInfo.setUserName(jsonObject.getString("user_name"));
                jokeInfo.setUserIcon(jsonObject.getString("user_cover_url"));
                jokeInfo.setType(jsonObject.getString("type"));

                // A joke already stored locally is still appended to listTemp and shown; it is
                // only kept out of the insert.
                if (!hasJokeInDb(jokeId, listLocal))
                    listDiffrent.add(jokeInfo);
                listTemp.add(jokeInfo);
            }

        }
        catch (JSONException e)
        {
            // When parsing stops on a JSON error, the jokes parsed before it stay in listTemp and
            // listDiffrent, and the merge and insert below still run with them.
            LOG.e(e);
        }

        // Any sort other than "new" or "popular" goes to listShit.
        if (sort.equals("new"))
        {
            setOlderListNew(listTemp);
        }
        else if (sort.equals("popular"))
        {
            setListPopular(listTemp);
        }
        else
        {
            setListShit(listTemp);
        }
        setListLocal(listDiffrent);
        // stored now: the next call collects only its own new jokes
        listDiffrent.clear();
    }

    public void getNewerListFromNet(JSONObject jsonResult, String sort)
    {
        // Only sort "new" fills the map, so for other sorts no joke is skipped, yet the result
        // still lands in listNew.
        map = new HashMap<String, JokeInfo>();
        if (sort.equals("new"))
        {
            for (JokeInfo jokeInfo : listNew)
            {
                map.put(String.valueOf(jokeInfo.getJokeId()), jokeInfo);
            }
        }

        LOG.i(context, "map size", String.valueOf(map.size()));

        // Empty, not null, when the reply has no jokes array.
        List<JokeInfo> listTemp = new ArrayList<JokeInfo>();
        try
        {
            JSONArray jsonArray = jsonResult.getJSONArray(JokeCONST.TB_NAME_JOKE);
            JSONObject jsonObject = null;
            int i = 0;
            int j = 0;

            for (i = 0; i < jsonArray.length(); i++)
            {
                JokeInfo jokeInfo = new JokeInfo();
                jsonObject = jsonArray.getJSONObject(i);

                int jokeId = jsonObject.getInt("Jokeid");

                // Ids are compared as decimal strings: jokeId 42 matches key "42" from
                // String.valueOf.
                if (!map.containsKey(String.valueOf(jokeId)))
                {
                    jokeInfo.setJokeId(jsonObject.getInt("Jokeid"));
                    jokeInfo.setUserId(jsonObject.getString("Userid"));
                    jokeInfo.setGoodNum(jsonObject.getInt("like_count"));
                    jokeInfo.setBadNum(jsonObject.getInt("unlike_count"));
                    jokeInfo.setReplyNum(jsonObject.getInt("comment_count"));

                    jokeInfo.setImgUrl(jsonObject.getString("uri"));
                    jokeInfo.setJokeText(jsonObject.getString("content"));
                    jokeInfo.setUserName(jsonObject.getString("user_name"));
                    jokeInfo.setUserIcon(jsonObject.getString("user_cover_url"));
                    jokeInfo.setType(jsonObject.getString("type"));

        
                    listTemp.add(jokeInfo);
                }
                else
                {
                    // j counts the duplicates skipped so far, and each skip logs the running
                    // count.
                    LOG.w(context, "map size", String.valueOf(j++));
                }
            }

        }
        catch (JSONException e)
        {
            LOG.e(e);
        }
        // True only if at least one joke was added. A reply of 10 jokes whose ids are all in
        // listNew leaves it false.
        if (listTemp.size()==0)
        {
            hasNewerJokes = false;
        }
        else
            hasNewerJokes = true;

        map.clear();
        setNewerListNew(listTemp);
    }

    public boolean hasNewerJokes()
    {
        return hasNewerJokes;
    }

    /**
     * Linear scan that stops at the first matching id; an empty list gives false.
     */
    private boolean hasJokeInDb(int jokeId, List<JokeInfo> list)
    {
        boolean z = false;
        int i = 0;
        while (i < list.size())
        {
            if (jokeId == list.get(i).getJokeId())
            {
                z = true;
                break;
            }                
            i++;
        }
        return z;
    }

}
