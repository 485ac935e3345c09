package com.ixnoza.jokes.api;

/**
 * Body of the GetJokesNew call, sent as JSON by Gson.
 */
public class GetJokesRequest {
    private int catId;
    private int pageNo;
    private String sortBy;
    private String sortDirection;

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }
}
