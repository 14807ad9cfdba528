/*
 * Abstract Serializable base that gives every entity subclass three @Column long fields: identity,
 * createDate and updateDate.
 */
package com.belroria.lutu.entity;

import com.belroria.lutu.annotation.Column;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
    @Column
    public long identity;
    @Column
    public long createDate;
    @Column
    public long updateDate;

}
