package com.gz.lian.mode;

import java.util.List;

public class GuessItem {
    public long id;	//	        id
    public String season_title;	//	        赛季/运动会总名称
    public String season;	//	    赛季/运动会
    public String title;	//	        标题名称
    public long match_start_time;	//	    赛事开始时间
    public long match_end_time;	//	    赛事结束时间
    public long guess_start_time;	//	        竞猜开始时间
    public long guess_end_time;	//	        竞猜结束时间
    public int match_status;	//	        赛事状态 0-未开始 1----进行中 2---已结束
    public int guess_status;	//	        竞猜状态 0-未开始 1-进行中 2---已结束
    public float total_diamond;	//	        总投注额
    public int guess_num;	//	          份数
    public String chain_address;	//	    竞猜合约地址
    public String block_url;	//	    竞猜地址
    public List<Team> team;
    public List<Bet> bet_content;	//		投注选项


    public static class Team {
        public long team_i;
        public String team_name;	//	        球队名称
        public String team_logo;	//	        球队logo
        public String team_score;	//	        比分
    }

    public static class Bet {
        public int option;	//	-	选项
        public String content;	//	-	带赔率的选项内容
        public float diamond;	//	-	投注数额
    }
}
