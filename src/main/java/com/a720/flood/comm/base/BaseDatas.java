/*
 * Gson target for a server payload that wraps one list of T.
 */
package com.a720.flood.comm.base;

import java.util.List;

/**
 * 列表数据：{"list":[...]}
 */
public class BaseDatas<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
