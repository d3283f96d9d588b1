/*
 * Paging criteria that Gson serialises by field name. An unset keyword is left out, while the
 * unset ints are sent as 0.
 */
package com.a720.flood.comm.base;

/**
 * 分页查询条件
 */
public class BasePage {
    private int currentPage;
    private int pageSize;
    private String keyword;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
