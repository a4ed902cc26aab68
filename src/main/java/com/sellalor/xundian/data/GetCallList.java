/*
 * Turns a JSON reply into rows for a history list: each element of the array at RcdLists.RcdList
 * becomes one map holding its beijiao, riqishijian, shichang and koufei values under the same
 * keys, in array order.
 */
package com.sellalor.xundian.data;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 到历史清单页面的数据提取
public class GetCallList {

	Activity activity;

	public GetCallList(Activity activity) {
		this.activity = activity;
	}

	public List<Map<String, Object>> getListData(String tmpJsonString) {
		
		List<Map<String, Object>> list =  new ArrayList<Map<String, Object>>();

		String jsonString = tmpJsonString;
		
		
		try {

			JSONArray jsonArray = new JSONObject(jsonString)
					.getJSONObject("RcdLists")
					.getJSONArray("RcdList");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject tmpJsonObject = jsonArray.optJSONObject(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("beijiao", tmpJsonObject.get("beijiao"));
				map.put("riqishijian", tmpJsonObject.get("riqishijian"));
				map.put("shichang", tmpJsonObject.get("shichang"));
				map.put("koufei", tmpJsonObject.get("koufei"));

				list.add(map);

			}

		} catch (JSONException e1) {
			// A parse failure or a missing key in any element ends the walk; rows added before it
			// are still returned, and input that fails at the top level gives an empty list.
			e1.printStackTrace();

		}

		return list;

	}

}
