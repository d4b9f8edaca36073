/*
 * Reads the META_LIST array from metadata.json in a comic's root once, at construction, and hands
 * it out unchanged.
 */
package com.garrevio.viewer.framework.comic.page;

import com.garrevio.viewer.control.comic.util.ViewUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元数据读取
 * 
 */
public class MetadataReader
{
    /**
     * Stays null when the file is missing, unreadable or has no META_LIST array.
     */
    private JSONArray metaList = null;
    
    /**
     * 构造函数
     */
    public MetadataReader(String rootPath) {
        String metaPath = rootPath + "/metadata.json";
        if (new File(metaPath).exists()) {
            metaList = readMetaArray(metaPath);
        }
    }
    
    /**
     * 读取元数据列表
     */
    private JSONArray readMetaArray(String path) {
        try {
            JSONObject obj = ViewUtils.readJsonFile(path);
            if (obj == null) {
                return null;
            }
            
            // getJSONArray throws when the key is absent or not an array, and the catch then gives
            // null.
            return obj.getJSONArray("META_LIST");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取元数据列表
     */
    public JSONArray getMetaList() {
        return metaList;
    }
}
