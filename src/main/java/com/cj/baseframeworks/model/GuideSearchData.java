package com.cj.baseframeworks.model;

import java.util.ArrayList;

/**
 * Guide search data (API 1111, resultData), read with Gson and shown by SearchDialog.
 */
public class GuideSearchData {
    public String guideText;
    public ArrayList<String> keywords;
}
