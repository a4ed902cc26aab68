/*
 * Turns a JSON reply into recharge rows: each element of the array at RcdLists.RcdList becomes one
 * map holding its riqi, shijian, jinE and qudao values under the same keys, in array order.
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

// 充值记录数据提取
public class GetRechargeList {

	Activity activity;

	public GetRechargeList(Activity activity) {
		this.activity = activity;
	}

	public List<Map<String, Object>> getListData(String tmpJsonString) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String jsonString = tmpJsonString;
		
		try {

			JSONArray jsonArray = new JSONObject(jsonString)
					.getJSONObject("RcdLists")
					.getJSONArray("RcdList");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject tmpJsonObject = jsonArray.optJSONObject(i);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("riqi", tmpJsonObject.get("riqi"));
				map.put("shijian", tmpJsonObject.get("shijian"));
				map.put("jinE", tmpJsonObject.get("jinE"));
				map.put("qudao", tmpJsonObject.get("qudao"));

				list.add(map);

			}

		} catch (JSONException e1) {
			// Any JSONException, including a key missing from one element, stops the loop; the
			// rows built before it are returned, and a top-level failure gives an empty list.
			e1.printStackTrace();
		}

		return list;
	}
}
