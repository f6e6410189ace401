/*
 * Holds one search hit as four Strings: category id, item id, module name and title. No value is
 * checked, and any field never set stays null.
 */
package com.ps.prernasetu.model;

public class SearchModuleData {
    String category_id;
    String itemid;
    String module_name;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    String title;
}
