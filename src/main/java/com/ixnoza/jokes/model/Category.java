/*
 * Plain holder for one category's id, title, icon URL, language id and order, all kept as strings.
 * It is filled either by the five-argument constructor or field by field after the no-argument
 * one.
 */
package com.ixnoza.jokes.model;

public class Category {
    private String catId;
    private String catTitle;
    private String catIconUrl;
    private String langId;

    public String getCatOrder() {
        return catOrder;
    }

    public void setCatOrder(String catOrder) {
        this.catOrder = catOrder;
    }

    private String catOrder;

    public String getLangId() {
        return langId;
    }

    public void setLangId(String langId) {
        this.langId = langId;
    }

    /**
     * Arguments are stored as given with no checks, so any of them may be null; the order is text,
     * so "10" sorts before "2" if compared as strings.
     */
    public Category(String catId, String catTitle, String catIconUrl, String langId,String catOrder) {
        this.catId = catId;
        this.catTitle = catTitle;
        this.catIconUrl = catIconUrl;
        this.langId = langId;
        this.catOrder=catOrder;
    }

    public Category() {
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public String getCatIconUrl() {
        return catIconUrl;
    }

    public void setCatIconUrl(String catIconUrl) {
        this.catIconUrl = catIconUrl;
    }

}
