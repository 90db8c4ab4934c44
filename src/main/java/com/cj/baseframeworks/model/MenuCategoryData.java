package com.cj.baseframeworks.model;

import java.util.ArrayList;

/**
 * Category menu (API 1102, resultData), read with Gson: the top-level categories, each with its
 * sub-categories, and the on-air channels.
 */
public class MenuCategoryData {
    public ArrayList<CategoryItem> categories;
    public ArrayList<Item> channels;

    public static class Item {
        public String id;
        public String name;
    }

    public static class CategoryItem extends Item {
        public String url;
        public ArrayList<CategoryItem> items;
    }
}
