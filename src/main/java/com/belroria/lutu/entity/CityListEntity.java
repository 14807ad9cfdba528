/*
 * City record marked with the table name t_city. Its five own fields and the inherited BaseEntity
 * fields all carry @Column.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.annotation.Column;
import com.belroria.lutu.annotation.Table;

@Table("t_city")
public class CityListEntity extends BaseEntity {
    @Column
    public int id;
    @Column
    public String code;
    @Column
    public String city;
    @Column
    public String gps;
    @Column
    public int radius;

    public CityListEntity(){

    }

    /**
     * Sets only the five city fields, so the inherited identity and date fields stay 0.
     */
    public CityListEntity(int id, String code, String city, String gps, int radius) {
        this.id = id;
        this.code = code;
        this.city = city;
        this.gps = gps;
        this.radius = radius;
    }
}
