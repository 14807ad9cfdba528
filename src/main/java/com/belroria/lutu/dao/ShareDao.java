/*
 * Saves share items built from JSON under a user id and reads them back highest id first through
 * AbstractDao.getAll. getAll creates the table on first use and maps rows into ShareItemEntity
 * objects. Paging uses a SQL LIMIT string of offset and count.
 */
package com.belroria.lutu.dao;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.entity.ShareItemEntity;

import java.util.List;

import org.json.JSONObject;

public class ShareDao extends AbstractDao {

    /**
     * The entity is built from the JSON and then tagged with userid so the per-user queries below
     * find it.
     */
    public static void addShareDao(JSONObject json,String userid) {
        ShareItemEntity shareItemEntity = new ShareItemEntity(json);
        shareItemEntity.userid = userid;
        insert(shareItemEntity);
    }

    /**
     * Highest id among the signed-in user's items, taken from the first row of the id-descending
     * query; 0 when the user has none. The user id comes from Deeper's current user, not a
     * parameter.
     */
    public static int getMaxId(){
        int id = 0;
        List<ShareItemEntity> list = getAll(ShareItemEntity.class, false, "userid=?", new String[]{Deeper.getInstance().mUser.getUserid()},
                null, null, "id DESC", "5");
        if (list != null && list.size() > 0) {
            id = list.get(0).id;
        }
        return id;
    }

    public static List<ShareItemEntity> getShareItems(String userid){

        // Returns at most the ten items with the highest ids for this user.
        List<ShareItemEntity> list = getAll(ShareItemEntity.class, false, "userid=?", new String[]{userid},
                null, null, "id DESC", "10");

        return list;
    }

    public static List<ShareItemEntity> getShareItems(String userid,String position){

        // position is the row offset: for position "20" the limit becomes "20,10", skipping twenty
        // rows and returning the next ten.
        List<ShareItemEntity> list = getAll(ShareItemEntity.class, false, "userid=?", new String[]{userid},
                null, null, "id DESC", position+",10");

        return list;
    }
}
