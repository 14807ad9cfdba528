package com.belroria.lutu.imp;

/**
 * 记录的一条数据，例如是一个用户的信息，是一张图片的信息等
 * 
 *
 */
public interface Item {
}
