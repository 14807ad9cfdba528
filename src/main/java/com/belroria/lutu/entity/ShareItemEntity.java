/*
 * Share record marked with the table name t_share and filled from a JSON object. Every field
 * except userid and the inherited ones has a key of the same name.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;

import org.json.JSONObject;

@Table("t_share")
public class ShareItemEntity extends BaseEntity {
    @Column
    public int id;
    @Column
	public String sn;
    @Column
	public String time;
    @Column
	public int sm;
    @Column
	public String tu;
    @Column
	public String su;
    @Column
    public String gps;
    @Column
	public String sbox;
    @Column
	public int type;
    @Column
    public String date;
    @Column
    public String userid;
    public ShareItemEntity() {
    }
    public ShareItemEntity(JSONObject jsonObject) {
        // Missing keys give 0 or the empty string. userid is not read here and stays null, and
        // identity and the dates stay 0.
        this.id=jsonObject.optInt("id");
        this.sn=jsonObject.optString("sn");
        this.time=jsonObject.optString("time");
        this.sm=jsonObject.optInt("sm");
        this.tu=jsonObject.optString("tu");
        this.su=jsonObject.optString("su");
        this.gps=jsonObject.optString("gps");
        this.sbox=jsonObject.optString("sbox");
        this.type=jsonObject.optInt("type");
        this.date=jsonObject.optString("date");
    }
}
