/*
 * Builds the JSON request bodies sent for weight and activity data, and parses JSON server
 * replies. Every builder is static and returns a string. Weight lists become nested arrays, while
 * single edits become objects with short keys. JSONException is logged or printed rather than
 * thrown, so callers get a partly filled body instead of an error.
 */
package com.jx.fitness.Util;

import android.util.Log;

import com.jx.fitness.data.UserActivityRecord;
import com.jx.fitness.data.WeightData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json帮助类
 */
public class JsonHelper {
    /**
     * Each record becomes a two-element array of time then weight; for example, Time 1000 and
     * Weight 65.5 give [[1000,65.5]]. An empty list returns an empty string, not "[]".
     */
    public static String FormWeightJson(List<WeightData> datas) {

        if(datas.isEmpty()) {
            return "";
        }
        JSONArray dataArray = new JSONArray();
        for(WeightData data : datas) {
            JSONArray weight = new JSONArray();
            weight.put(data.Time);
            try {
                // The double overload of put throws for NaN or infinite weights, and the pair then
                // keeps only its time.
                weight.put(data.Weight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataArray.put(weight);
        }

        return dataArray.toString();
    }

    /**
     * Unlike FormWeightJson, an empty list returns null here. Each string is added as one array
     * element.
     */
    public static String FormWeightDeltaJson(List<String> datas) {
        if(datas.isEmpty()) {
            return null;
        }
        JSONArray dataArray = new JSONArray();
        for(String data : datas) {
            dataArray.put(data);
        }
        return dataArray.toString();
    }

    /**
     * Add and delete bodies share the time key and differ in cmd: 0 here and 1 in
     * FormWeightDelJson, which also omits weight.
     */
    public static String FormWeightAddJson(long time, double weight) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("cmd", 0);
            json.put("weight", weight);
        } catch (JSONException e) {
            Log.d("FormWeightAddJson", "weight delta form err");
        }
        return json.toString();
    }



    public static String FormWeightDelJson(long time) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("cmd", 1);
        } catch (JSONException e) {
            Log.d("FormWeightAddJson", "weight delta form err");
        }
        return json.toString();
    }

    //解析http返回结果
    public static JSONObject HttpResParser(String res) {
        // Returns null when res is not a JSON object, so callers must check the result before
        // reading fields.
        JSONObject result = null;
        try {
            result = new JSONObject(res);
        } catch (JSONException e) {
            Log.d("HttpResParser", "http res parse error");
        }
        return result;
    }

    public static String FormActivityJson(UserActivityRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", record.Name);
            json.put("des", record.Description);
            json.put("start", record.StartTime);
            json.put("end", record.EndTime);
            json.put("src", record.SourceId);
            json.put("fre", record.TimesEveryWeek);
        } catch (JSONException e) {
            Log.d("FormActivityJson", "activity form err");
        }
        return json.toString();
    }

    public static String FormDelActivityJson(UserActivityRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", record.ObjId);
        } catch (JSONException e) {
            Log.d("FormDelActivityJson", "del activity form err");
        }
        return json.toString();
    }

    /**
     * Records without an ObjId are skipped. A non-empty list whose ids are all null therefore
     * yields "[]", while an empty list yields "".
     */
    public static String FormCheckActivityJson(List<UserActivityRecord> records) {
        if (records.isEmpty()) {
            return "";
        }
        JSONArray dataArray = new JSONArray();
        for(UserActivityRecord data : records) {
            if (data.ObjId != null) {
                dataArray.put(data.ObjId);
            }
        }
        return dataArray.toString();
    }

    /**
     * Uses the same keys as FormActivityJson plus id, but without src.
     */
    public static String FormUpadteActivityJson(UserActivityRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", record.ObjId);
            json.put("name", record.Name);
            json.put("des", record.Description);
            json.put("start", record.StartTime);
            json.put("end", record.EndTime);
            json.put("fre", record.TimesEveryWeek);
        } catch (JSONException e) {
            Log.d("FormDelActivityJson", "update activity form err");
        }
        return json.toString();
    }

}
