/*
 * NoticeHandler that re-reads a notice as a CircleMessage. For type 306, it broadcasts a
 * kicked_circle Intent carrying the circle id and the circle name.
 */
package com.gz.lian.notice.handler;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.gz.lian.mode.BaseNotice;
import com.gz.lian.mode.CircleMessage;

public class CircleHandler implements NoticeHandler {
    @Override
    public void handler(Context context, BaseNotice baseNotice) {
		Gson gson = new Gson();
		// Round-tripping the notice through Gson JSON copies its fields into a CircleMessage. This
		// conversion runs for every notice type, not only type 306.
		CircleMessage circleMessage = gson.fromJson(gson.toJson(baseNotice), CircleMessage.class);
		if (baseNotice.type == 306) { // 被踢出圈子
			//  发广播通知
			Intent intent = new Intent();
			// Receivers match on the action string kicked_circle and read the extras under the
			// keys id and circle_name.
			intent.setAction("kicked_circle");
			intent.putExtra("id", circleMessage.getCircleID());
			intent.putExtra("circle_name", circleMessage.getCircleName());
			context.sendBroadcast(intent);
		}
    }
}
