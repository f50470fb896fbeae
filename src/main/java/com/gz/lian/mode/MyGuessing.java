package com.gz.lian.mode;

import java.util.List;

public class MyGuessing {
    public long id;
    public String option_content;	//	第一个字符对应投注的选项(0:主胜，1：平，2：负） 后面是对应赔率
    public long match_start_time;	//	开始时间
    public float bet_diamond;	//	投注钻石数
    public long match_end_time;	//	结束时间
    public String append;//	    追击单ID
    public List<GuessItem.Team> team;
    public int match_status;	//	        赛事状态 0-未开始 1----进行中 2---已结束
    public int bet_status; //    该注的状态。0---未开奖，1---中奖，2----未中奖
}
